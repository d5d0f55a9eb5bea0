/*
 * Wraps the about screen's view tree: a ScrollView root plus a LinearLayout, five TextViews and an
 * ImageView found under it, each held in a final field so callers do not repeat lookups. Either
 * inflate overload reads the about layout and passes the result to bind, which finds every child
 * by id and builds the instance. bind can also be called directly on a view inflated elsewhere.
 * Construction fails with an exception that names the first child it could not find.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class AboutBinding implements ViewBinding {
  /**
   * Root of the layout. It is private and reached only through getRoot, which returns it typed as
   * a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout aboutRoot;

  @NonNull
  public final TextView labelAbout;

  @NonNull
  public final TextView labelCopyright;

  @NonNull
  public final TextView labelCredit;

  @NonNull
  public final TextView labelCreditUrl;

  @NonNull
  public final TextView labelPage;

  @NonNull
  public final ImageView picture;

  private AboutBinding(@NonNull ScrollView rootView, @NonNull LinearLayout aboutRoot,
      @NonNull TextView labelAbout, @NonNull TextView labelCopyright,
      @NonNull TextView labelCredit, @NonNull TextView labelCreditUrl,
      @NonNull TextView labelPage, @NonNull ImageView picture) {
    this.rootView = rootView;
    this.aboutRoot = aboutRoot;
    this.labelAbout = labelAbout;
    this.labelCopyright = labelCopyright;
    this.labelCredit = labelCredit;
    this.labelCreditUrl = labelCreditUrl;
    this.labelPage = labelPage;
    this.picture = picture;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Builds a detached view; the same as calling inflate(inflater, null, false).
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent without attaching lets the inflater give the root layout params that suit
    // that parent. addView then attaches it only when asked, so the tree is added at most once.
    // With attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    // The labelled block exits on the first null lookup, and id still holds that child's id. For
    // example, if label_copyright is absent, the two lookups before it succeed, id stays at
    // R.id.label_copyright, and the code below reports that name.
    missingId: {
      id = R.id.about_root;
      LinearLayout aboutRoot = ViewBindings.findChildViewById(rootView, id);
      if (aboutRoot == null) {
        break missingId;
      }

      id = R.id.label_about;
      TextView labelAbout = ViewBindings.findChildViewById(rootView, id);
      if (labelAbout == null) {
        break missingId;
      }

      id = R.id.label_copyright;
      TextView labelCopyright = ViewBindings.findChildViewById(rootView, id);
      if (labelCopyright == null) {
        break missingId;
      }

      id = R.id.label_credit;
      TextView labelCredit = ViewBindings.findChildViewById(rootView, id);
      if (labelCredit == null) {
        break missingId;
      }

      id = R.id.label_credit_url;
      TextView labelCreditUrl = ViewBindings.findChildViewById(rootView, id);
      if (labelCreditUrl == null) {
        break missingId;
      }

      id = R.id.label_page;
      TextView labelPage = ViewBindings.findChildViewById(rootView, id);
      if (labelPage == null) {
        break missingId;
      }

      id = R.id.picture;
      ImageView picture = ViewBindings.findChildViewById(rootView, id);
      if (picture == null) {
        break missingId;
      }

      // Reached only when all seven children were found. The cast throws ClassCastException if the
      // root is not a ScrollView.
      return new AboutBinding((ScrollView) rootView, aboutRoot, labelAbout, labelCopyright,
          labelCredit, labelCreditUrl, labelPage, picture);
    }
    // Turns the numeric id into its full resource name, giving a message like "Missing required
    // view with ID: <package>:id/label_copyright".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
