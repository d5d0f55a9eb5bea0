/*
 * Inflates or wraps the station_code layout and keeps typed references to its LinearLayout root,
 * an EditText found by R.id.location and a Button found by R.id.nearest. bind checks location
 * before nearest and throws a NullPointerException naming the first one absent.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class StationCodeBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditText location;

  public final Button nearest;

  /**
   * Unlike the other LinearLayout-rooted bindings in this package, there is no public alias for
   * the root; getRoot is the only way to reach it.
   */
  private StationCodeBinding(LinearLayout rootView, EditText location, Button nearest) {
    this.rootView = rootView;
    this.location = location;
    this.nearest = nearest;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static StationCodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StationCodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only contributes layout params during inflation; the view is added to it
    // separately below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.station_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StationCodeBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      EditText location = ViewBindings.findChildViewById(rootView, R.id.location);
      if (location == null) {
        id = R.id.location;
        break missingId;
      }
      Button nearest = ViewBindings.findChildViewById(rootView, R.id.nearest);
      if (nearest == null) {
        id = R.id.nearest;
        break missingId;
      }
      // The root cast happens inline; a non-LinearLayout root throws ClassCastException here,
      // after both children were found.
      return new StationCodeBinding((LinearLayout) rootView, location, nearest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
