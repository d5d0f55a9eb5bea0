/*
 * Binds the station code screen: a LinearLayout root holding an EditText for the code, a TextView
 * for the location name and three Buttons. inflate reads the layout and passes the tree to bind,
 * which finds the five children in a fixed order. It returns an instance only when every child is
 * present; otherwise it throws a NullPointerException that names the first missing id. The fields
 * are final, so a binding always refers to the views it was built from.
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

public final class ActivityStationCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText locationCode;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final Button nearest;

  @NonNull
  public final Button selectStation;

  @NonNull
  public final Button showMap;

  private ActivityStationCodeBinding(@NonNull LinearLayout rootView,
      @NonNull EditText locationCode, @NonNull TextView locationName, @NonNull Button nearest,
      @NonNull Button selectStation, @NonNull Button showMap) {
    this.rootView = rootView;
    this.locationCode = locationCode;
    this.locationName = locationName;
    this.nearest = nearest;
    this.selectStation = selectStation;
    this.showMap = showMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params from that
    // parent. addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.activity_station_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStationCodeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; a missing one is reported by its resource name.
    int id;
    // Lookup order is location_code, location_name, nearest, select_station, show_map. If both
    // nearest and show_map are absent, id stops at R.id.nearest, so only that name is reported.
    missingId: {
      id = R.id.location_code;
      EditText locationCode = ViewBindings.findChildViewById(rootView, id);
      if (locationCode == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.nearest;
      Button nearest = ViewBindings.findChildViewById(rootView, id);
      if (nearest == null) {
        break missingId;
      }

      id = R.id.select_station;
      Button selectStation = ViewBindings.findChildViewById(rootView, id);
      if (selectStation == null) {
        break missingId;
      }

      id = R.id.show_map;
      Button showMap = ViewBindings.findChildViewById(rootView, id);
      if (showMap == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new ActivityStationCodeBinding((LinearLayout) rootView, locationCode, locationName,
          nearest, selectStation, showMap);
    }
    // Turns the id left by the failed step into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
