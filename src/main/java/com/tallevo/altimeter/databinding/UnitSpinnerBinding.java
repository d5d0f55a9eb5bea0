/*
 * Inflates or wraps the unit_spinner layout, whose top view is itself a TextView, and exposes that
 * TextView both as the root and as spinnerTarget. No child lookups are needed, so bind only
 * rejects a null view and casts it.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.tallevo.altimeter.R;

public final class UnitSpinnerBinding implements ViewBinding {
  private final TextView rootView;

  /**
   * Same object as rootView, not a child of it.
   */
  public final TextView spinnerTarget;

  private UnitSpinnerBinding(TextView rootView, TextView spinnerTarget) {
    this.rootView = rootView;
    this.spinnerTarget = spinnerTarget;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static UnitSpinnerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UnitSpinnerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.unit_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitSpinnerBinding bind(View rootView) {
    // With no child lookups there is no missing-view error to raise, and the cast below would let
    // null through into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView spinnerTarget = (TextView) rootView;
    return new UnitSpinnerBinding((TextView) rootView, spinnerTarget);
  }
}
