/*
 * Inflates or wraps the main_hybrid layout and keeps typed handles to its LinearLayout root, a
 * ThreePointerIndicator and two TextViews found by the feet and meters IDs. Inflation feeds into
 * bind, which checks the children in the order altimeter, feet, meters and stops at the first
 * absent one.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

import info.altimeter.ThreePointerIndicator;

public final class MainHybridBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ThreePointerIndicator altimeter;

  public final TextView feet;

  public final TextView meters;

  /**
   * Alias of rootView; both fields point at the same LinearLayout.
   */
  public final LinearLayout root;

  private MainHybridBinding(LinearLayout rootView, ThreePointerIndicator altimeter, TextView feet,
      TextView meters, LinearLayout root) {
    this.rootView = rootView;
    this.altimeter = altimeter;
    this.feet = feet;
    this.meters = meters;
    this.root = root;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static MainHybridBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainHybridBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is deferred: the inflater only borrows parent for layout params, and the explicit
    // addView below runs when attachToParent is true, so a null parent is then not allowed.
    View root = inflater.inflate(R.layout.main_hybrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainHybridBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      ThreePointerIndicator altimeter = ViewBindings.findChildViewById(rootView, R.id.altimeter);
      if (altimeter == null) {
        id = R.id.altimeter;
        break missingId;
      }
      TextView feet = ViewBindings.findChildViewById(rootView, R.id.feet);
      if (feet == null) {
        id = R.id.feet;
        break missingId;
      }
      TextView meters = ViewBindings.findChildViewById(rootView, R.id.meters);
      if (meters == null) {
        id = R.id.meters;
        break missingId;
      }
      // Casting fails with ClassCastException if the layout's top view is not a LinearLayout; this
      // happens only after all three children are found.
      LinearLayout root = (LinearLayout) rootView;

      return new MainHybridBinding((LinearLayout) rootView, altimeter, feet, meters, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
