/*
 * Inflates or wraps the settings_metar layout and gives typed access to its LinearLayout root,
 * also exposed as weatherRoot. It also holds two Buttons, two EditTexts, two TextViews and a
 * nested LinearLayout. Both inflate overloads build the tree and pass it to bind, which resolves
 * the seven children in field order. bind aborts on the first missing one with a
 * NullPointerException naming its resource; otherwise it casts the root and constructs the
 * binding.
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

public final class SettingsMetarBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Found by R.id.default_settings and checked first, so its absence is reported ahead of any
   * other missing view.
   */
  public final Button defaultSettings;

  public final EditText directory;

  public final TextView labelDirectory;

  public final TextView labelSuffix;

  public final Button save;

  public final EditText suffix;

  public final LinearLayout weatherButtons;

  /**
   * Not found by ID: bind fills it with the root itself, so it always equals rootView.
   */
  public final LinearLayout weatherRoot;

  /**
   * Private, so instances come only from bind; arguments are stored as given with no checks.
   */
  private SettingsMetarBinding(LinearLayout rootView, Button defaultSettings, EditText directory,
      TextView labelDirectory, TextView labelSuffix, Button save, EditText suffix,
      LinearLayout weatherButtons, LinearLayout weatherRoot) {
    this.rootView = rootView;
    this.defaultSettings = defaultSettings;
    this.directory = directory;
    this.labelDirectory = labelDirectory;
    this.labelSuffix = labelSuffix;
    this.save = save;
    this.suffix = suffix;
    this.weatherButtons = weatherButtons;
    this.weatherRoot = weatherRoot;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SettingsMetarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsMetarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, if any, only informs the layout params of the inflated root. The addView on the
    // next lines does the attaching, and it runs only for attachToParent true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.settings_metar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsMetarBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      Button defaultSettings = ViewBindings.findChildViewById(rootView, R.id.default_settings);
      if (defaultSettings == null) {
        id = R.id.default_settings;
        break missingId;
      }
      EditText directory = ViewBindings.findChildViewById(rootView, R.id.directory);
      if (directory == null) {
        id = R.id.directory;
        break missingId;
      }
      TextView labelDirectory = ViewBindings.findChildViewById(rootView, R.id.label_directory);
      if (labelDirectory == null) {
        id = R.id.label_directory;
        break missingId;
      }
      TextView labelSuffix = ViewBindings.findChildViewById(rootView, R.id.label_suffix);
      if (labelSuffix == null) {
        id = R.id.label_suffix;
        break missingId;
      }
      Button save = ViewBindings.findChildViewById(rootView, R.id.save);
      if (save == null) {
        id = R.id.save;
        break missingId;
      }
      EditText suffix = ViewBindings.findChildViewById(rootView, R.id.suffix);
      if (suffix == null) {
        id = R.id.suffix;
        break missingId;
      }
      LinearLayout weatherButtons = ViewBindings.findChildViewById(rootView, R.id.weather_buttons);
      if (weatherButtons == null) {
        id = R.id.weather_buttons;
        break missingId;
      }
      // The cast occurs only after every child is found; a root of another type then throws
      // ClassCastException rather than the missing-view error.
      LinearLayout weatherRoot = (LinearLayout) rootView;

      return new SettingsMetarBinding((LinearLayout) rootView, defaultSettings, directory,
          labelDirectory, labelSuffix, save, suffix, weatherButtons, weatherRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
