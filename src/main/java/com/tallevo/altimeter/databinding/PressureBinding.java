/*
 * Inflates or wraps the pressure layout and gives typed access to its LinearLayout root, exposed
 * as weatherRoot, and four children: a TextView, an EditText, a Button and a nested LinearLayout.
 * The inflate overloads produce the view tree and hand it to bind. bind requires every child and
 * reports the first missing ID in the order label_directory, pressure, set, weather_buttons.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class PressureBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView labelDirectory;

  public final EditText pressure;

  public final Button set;

  public final LinearLayout weatherButtons;

  /**
   * Same object as the private rootView that getRoot returns.
   */
  public final LinearLayout weatherRoot;

  private PressureBinding(LinearLayout rootView, TextView labelDirectory, EditText pressure,
      Button set, LinearLayout weatherButtons, LinearLayout weatherRoot) {
    this.rootView = rootView;
    this.labelDirectory = labelDirectory;
    this.pressure = pressure;
    this.set = set;
    this.weatherButtons = weatherButtons;
    this.weatherRoot = weatherRoot;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PressureBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PressureBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the view its parent-specific layout params.
    // The view is added only on the next lines, and only if attachToParent is set, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.pressure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PressureBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      TextView labelDirectory = ViewBindings.findChildViewById(rootView, R.id.label_directory);
      if (labelDirectory == null) {
        id = R.id.label_directory;
        break missingId;
      }
      EditText pressure = ViewBindings.findChildViewById(rootView, R.id.pressure);
      if (pressure == null) {
        id = R.id.pressure;
        break missingId;
      }
      Button set = ViewBindings.findChildViewById(rootView, R.id.set);
      if (set == null) {
        id = R.id.set;
        break missingId;
      }
      LinearLayout weatherButtons = ViewBindings.findChildViewById(rootView, R.id.weather_buttons);
      if (weatherButtons == null) {
        id = R.id.weather_buttons;
        break missingId;
      }
      // With all four children present, a root that is not a LinearLayout now causes a
      // ClassCastException instead of the missing-view error.
      LinearLayout weatherRoot = (LinearLayout) rootView;

      return new PressureBinding((LinearLayout) rootView, labelDirectory, pressure, set,
          weatherButtons, weatherRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
