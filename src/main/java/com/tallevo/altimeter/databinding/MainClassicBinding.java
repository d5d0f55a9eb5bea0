/*
 * Binds the classic main layout: a LinearLayout root holding a ThreePointerIndicator. inflate
 * reads the layout and passes it to bind. bind requires the indicator and takes the root by cast,
 * exposing it both through getRoot and through the public root field.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

import info.altimeter.ThreePointerIndicator;

public final class MainClassicBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ThreePointerIndicator altimeter;

  @NonNull
  public final LinearLayout root;

  private MainClassicBinding(@NonNull LinearLayout rootView,
      @NonNull ThreePointerIndicator altimeter, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.altimeter = altimeter;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainClassicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_classic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainClassicBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      // The indicator is the only child looked up. If it is missing, id still holds R.id.altimeter
      // and the exception names it.
      id = R.id.altimeter;
      // Assigning the generic lookup result to ThreePointerIndicator casts it, so a view of
      // another type with this id throws ClassCastException.
      ThreePointerIndicator altimeter = ViewBindings.findChildViewById(rootView, id);
      if (altimeter == null) {
        break missingId;
      }

      // root and rootView end up as the same LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      return new MainClassicBinding((LinearLayout) rootView, altimeter, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
