/*
 * Binds the altitude entry layout: an EditText for the altitude, two TextViews for its unit and
 * label, and two Buttons. All sit under a LinearLayout root that is also exposed as weatherRoot.
 * inflate reads the layout and passes it to bind, which looks up the five children in order and
 * then takes the root by cast. If any child is missing, a NullPointerException names the first one
 * not found.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class EnteraltBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText altitude;

  @NonNull
  public final TextView altitudeUnit;

  @NonNull
  public final TextView labelAltitude;

  @NonNull
  public final Button set;

  @NonNull
  public final Button set1;

  /**
   * The same object as the private root returned by getRoot.
   */
  @NonNull
  public final LinearLayout weatherRoot;

  private EnteraltBinding(@NonNull LinearLayout rootView, @NonNull EditText altitude,
      @NonNull TextView altitudeUnit, @NonNull TextView labelAltitude, @NonNull Button set,
      @NonNull Button set1, @NonNull LinearLayout weatherRoot) {
    this.rootView = rootView;
    this.altitude = altitude;
    this.altitudeUnit = altitudeUnit;
    this.labelAltitude = labelAltitude;
    this.set = set;
    this.set1 = set1;
    this.weatherRoot = weatherRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnteraltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnteraltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.enteralt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnteraltBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    // Children are found in the order altitude, altitude_unit, label_altitude, set, set1. If set
    // and set1 are both absent, id stops at R.id.set and that name is reported.
    missingId: {
      id = R.id.altitude;
      EditText altitude = ViewBindings.findChildViewById(rootView, id);
      if (altitude == null) {
        break missingId;
      }

      id = R.id.altitude_unit;
      TextView altitudeUnit = ViewBindings.findChildViewById(rootView, id);
      if (altitudeUnit == null) {
        break missingId;
      }

      id = R.id.label_altitude;
      TextView labelAltitude = ViewBindings.findChildViewById(rootView, id);
      if (labelAltitude == null) {
        break missingId;
      }

      id = R.id.set;
      Button set = ViewBindings.findChildViewById(rootView, id);
      if (set == null) {
        break missingId;
      }

      id = R.id.set1;
      Button set1 = ViewBindings.findChildViewById(rootView, id);
      if (set1 == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed, and sets no id. It is the root itself, so it
      // cannot be missing once bind has a non-null view.
      LinearLayout weatherRoot = (LinearLayout) rootView;

      // A root of another type has already failed at the weatherRoot cast above, so this cast
      // cannot throw.
      return new EnteraltBinding((LinearLayout) rootView, altitude, altitudeUnit, labelAltitude,
          set, set1, weatherRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
