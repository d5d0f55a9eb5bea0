/*
 * Binds the digital main layout: a LinearLayout root with four TextViews for feet, meters,
 * pressure and its label, plus a FrameLayout. inflate reads the layout and passes it to bind,
 * which looks up the children in order, takes the root by cast and builds the instance. The first
 * missing child is named in a NullPointerException.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class MainDigitalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView feet;

  @NonNull
  public final TextView meters;

  @NonNull
  public final TextView pressure;

  @NonNull
  public final TextView pressureLabel;

  /**
   * The same view as the private root, exposed as a public field.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final FrameLayout space1;

  private MainDigitalBinding(@NonNull LinearLayout rootView, @NonNull TextView feet,
      @NonNull TextView meters, @NonNull TextView pressure, @NonNull TextView pressureLabel,
      @NonNull LinearLayout root, @NonNull FrameLayout space1) {
    this.rootView = rootView;
    this.feet = feet;
    this.meters = meters;
    this.pressure = pressure;
    this.pressureLabel = pressureLabel;
    this.root = root;
    this.space1 = space1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainDigitalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDigitalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_digital, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainDigitalBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookup order is feet, meters, pressure, pressure_label, space1. With meters and space1
      // both absent, id stops at R.id.meters and only meters is named.
      id = R.id.feet;
      TextView feet = ViewBindings.findChildViewById(rootView, id);
      if (feet == null) {
        break missingId;
      }

      id = R.id.meters;
      TextView meters = ViewBindings.findChildViewById(rootView, id);
      if (meters == null) {
        break missingId;
      }

      id = R.id.pressure;
      TextView pressure = ViewBindings.findChildViewById(rootView, id);
      if (pressure == null) {
        break missingId;
      }

      id = R.id.pressure_label;
      TextView pressureLabel = ViewBindings.findChildViewById(rootView, id);
      if (pressureLabel == null) {
        break missingId;
      }

      // The cast falls between lookups. A root of another type throws ClassCastException here,
      // after the four TextViews were found but before space1 is checked.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.space1;
      // space1 is the last required child and the only FrameLayout.
      FrameLayout space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      return new MainDigitalBinding((LinearLayout) rootView, feet, meters, pressure, pressureLabel,
          root, space1);
    }
    // id holds the id of the lookup that failed. It never refers to the root, because the root is
    // never looked up by id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
