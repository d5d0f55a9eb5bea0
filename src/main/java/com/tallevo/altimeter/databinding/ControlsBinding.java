/*
 * Binds the controls layout. It holds the LinearLayout root, a location TextView, a unit Spinner,
 * a query ImageButton, a MechanicalCounter for the reference pressure and, when present, a weather
 * form. inflate reads the layout and passes the tree to bind, which casts the root, looks up four
 * required children in order and then one optional child. A missing required child ends
 * construction with a NullPointerException that names it. A missing weather form only leaves
 * weatherForm null, so callers must null-check that field before use.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

import info.altimeter.MechanicalCounter;

public final class ControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root view, because bind casts the root instead of searching for it by
   * id.
   */
  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final TextView locationId;

  @NonNull
  public final Spinner pressureUnit;

  @NonNull
  public final ImageButton query;

  @NonNull
  public final MechanicalCounter referencePressure;

  /**
   * Null when the inflated tree has no weather_form child. It is the only field here that may be
   * null.
   */
  @Nullable
  public final LinearLayout weatherForm;

  private ControlsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout controls,
      @NonNull TextView locationId, @NonNull Spinner pressureUnit,
      @NonNull ImageButton query, @NonNull MechanicalCounter referencePressure,
      @Nullable LinearLayout weatherForm) {
    this.rootView = rootView;
    this.controls = controls;
    this.locationId = locationId;
    this.pressureUnit = pressureUnit;
    this.query = query;
    this.referencePressure = referencePressure;
    this.weatherForm = weatherForm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      // controls is the root itself, taken by cast rather than by id lookup. A root of another
      // type throws ClassCastException before any child is searched.
      LinearLayout controls = (LinearLayout) rootView;

      id = R.id.location_id;
      TextView locationId = ViewBindings.findChildViewById(rootView, id);
      if (locationId == null) {
        break missingId;
      }

      id = R.id.pressure_unit;
      Spinner pressureUnit = ViewBindings.findChildViewById(rootView, id);
      if (pressureUnit == null) {
        break missingId;
      }

      id = R.id.query;
      ImageButton query = ViewBindings.findChildViewById(rootView, id);
      if (query == null) {
        break missingId;
      }

      id = R.id.reference_pressure;
      // The generic lookup result is cast to MechanicalCounter when assigned, so a view of another
      // type with this id throws ClassCastException.
      MechanicalCounter referencePressure = ViewBindings.findChildViewById(rootView, id);
      if (referencePressure == null) {
        break missingId;
      }

      // The weather form is optional in this layout
      LinearLayout weatherForm = ViewBindings.findChildViewById(rootView, R.id.weather_form);

      // controls and the first argument are the same view, passed twice.
      return new ControlsBinding((LinearLayout) rootView, controls, locationId, pressureUnit, query,
          referencePressure, weatherForm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
