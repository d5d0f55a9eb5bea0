/*
 * Inflates or wraps the unit_spinner_dropdown layout, whose top-level view is a single TextView
 * that serves as both the root and spinnerTarget; bind checks only for null and then casts.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.tallevo.altimeter.R;

public final class UnitSpinnerDropdownBinding implements ViewBinding {
  private final TextView rootView;

  /**
   * Points at the root TextView itself; bind assigns both fields from the same cast.
   */
  public final TextView spinnerTarget;

  private UnitSpinnerDropdownBinding(TextView rootView, TextView spinnerTarget) {
    this.rootView = rootView;
    this.spinnerTarget = spinnerTarget;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static UnitSpinnerDropdownBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UnitSpinnerDropdownBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.unit_spinner_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitSpinnerDropdownBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here; the message for a null root is
    // just the parameter name.
    TextView spinnerTarget = (TextView) rootView;
    return new UnitSpinnerDropdownBinding((TextView) rootView, spinnerTarget);
  }
}
