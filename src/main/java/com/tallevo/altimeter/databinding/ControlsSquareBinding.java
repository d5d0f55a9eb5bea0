/*
 * Binds the square controls layout. It has the same root, location TextView, unit Spinner, query
 * ImageButton and pressure MechanicalCounter as the controls layout binding, but no weather form
 * field. inflate reads the layout and passes it to bind, which casts the root and looks up the
 * four children in order. Construction succeeds only when all four exist; otherwise the first
 * missing id is named in a NullPointerException.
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

public final class ControlsSquareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root view itself.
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

  private ControlsSquareBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout controls,
      @NonNull TextView locationId, @NonNull Spinner pressureUnit,
      @NonNull ImageButton query, @NonNull MechanicalCounter referencePressure) {
    this.rootView = rootView;
    this.controls = controls;
    this.locationId = locationId;
    this.pressureUnit = pressureUnit;
    this.query = query;
    this.referencePressure = referencePressure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsSquareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsSquareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controls_square, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsSquareBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      // Taken by cast, so no id is recorded for it. If the root is not a LinearLayout, a
      // ClassCastException escapes before id is assigned.
      LinearLayout controls = (LinearLayout) rootView;

      // The order location_id, pressure_unit, query, reference_pressure decides which id is named
      // when several are missing. With query and reference_pressure both absent, the message names
      // query.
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
      // The assignment casts the found view to MechanicalCounter, so a view of another type with
      // this id throws ClassCastException.
      MechanicalCounter referencePressure = ViewBindings.findChildViewById(rootView, id);
      if (referencePressure == null) {
        break missingId;
      }

      return new ControlsSquareBinding((LinearLayout) rootView, controls, locationId, pressureUnit,
          query, referencePressure);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
