/*
 * Inflates or wraps the preference_number layout and exposes its LinearLayout root as weatherRoot,
 * along with a nested LinearLayout, a label, an EditText and a Button. Both inflate paths end in
 * bind, which resolves children in the order altitude_buttons, label, number, set. The first one
 * not found ends the search, and its resource name goes into a NullPointerException message.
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

public final class PreferenceNumberBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout altitudeButtons;

  public final TextView label;

  public final EditText number;

  public final Button set;

  /**
   * Refers to the same view as rootView, not a separate child.
   */
  public final LinearLayout weatherRoot;

  private PreferenceNumberBinding(LinearLayout rootView, LinearLayout altitudeButtons,
      TextView label, EditText number, Button set, LinearLayout weatherRoot) {
    this.rootView = rootView;
    this.altitudeButtons = altitudeButtons;
    this.label = label;
    this.number = number;
    this.set = set;
    this.weatherRoot = weatherRoot;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PreferenceNumberBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceNumberBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching is left to the addView
    // call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.preference_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceNumberBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Each lookup searches under rootView by ID; a view with the right ID but another type fails
      // the typed assignment with ClassCastException rather than returning null.
      LinearLayout altitudeButtons = ViewBindings.findChildViewById(rootView, R.id.altitude_buttons);
      if (altitudeButtons == null) {
        id = R.id.altitude_buttons;
        break missingId;
      }
      TextView label = ViewBindings.findChildViewById(rootView, R.id.label);
      if (label == null) {
        id = R.id.label;
        break missingId;
      }
      EditText number = ViewBindings.findChildViewById(rootView, R.id.number);
      if (number == null) {
        id = R.id.number;
        break missingId;
      }
      Button set = ViewBindings.findChildViewById(rootView, R.id.set);
      if (set == null) {
        id = R.id.set;
        break missingId;
      }
      LinearLayout weatherRoot = (LinearLayout) rootView;

      return new PreferenceNumberBinding((LinearLayout) rootView, altitudeButtons, label, number,
          set, weatherRoot);
    }
    // Turns the numeric ID into its full resource name, so a missing set button, for example, is
    // reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
