/*
 * Inflates or wraps the settings_indicator layout and holds typed references to its LinearLayout
 * root and nineteen children found by ID: two Spinners, three CheckBoxes, thirteen TextViews and
 * one GridLayout. Both inflate overloads end in bind, which resolves the children one after
 * another in alphabetical field order. It stops at the first absent ID and reports it by resource
 * name in a NullPointerException. Only when all nineteen are present does it build the binding.
 */
package com.tallevo.altimeter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallevo.altimeter.R;

public final class SettingsIndicatorBinding implements ViewBinding {
  /**
   * Top-level view returned by getRoot; optionsRoot points at the same object.
   */
  private final LinearLayout rootView;

  /**
   * Bound to R.id.altitude_unit; the Spinner type is enforced when bind assigns the lookup result,
   * so that ID on a different widget type throws ClassCastException.
   */
  public final Spinner altitudeUnit;

  public final CheckBox correctionEnable;

  /**
   * Found by R.id.correction_value and typed as a plain TextView, so any TextView subclass in the
   * layout satisfies it.
   */
  public final TextView correctionValue;

  public final Spinner indicatorType;

  public final CheckBox keepOn;

  public final TextView labelAltitudeUnit;

  public final TextView labelCorrectionEnable;

  public final TextView labelCorrectionValue;

  public final TextView labelIndicatorType;

  public final TextView labelKeepOn;

  public final TextView labelRate;

  public final TextView labelSmoothing;

  public final TextView labelSoundUpdate;

  public final TextView labelWarning;

  /**
   * The only GridLayout in the binding, found by R.id.options_indicator_type.
   */
  public final GridLayout optionsIndicatorType;

  /**
   * Not a child lookup: bind assigns the root cast to LinearLayout, so this equals rootView and is
   * never null.
   */
  public final LinearLayout optionsRoot;

  /**
   * Bound to R.id.sensor_period, one of the four lookups done after the root cast.
   */
  public final TextView sensorPeriod;

  public final TextView smoothing;

  public final CheckBox soundUpdate;

  public final TextView warning;

  /**
   * Stores each argument unchanged. The parameter order must match the argument order in bind
   * exactly, because many neighboring parameters share the TextView type and a swap would still
   * compile.
   */
  private SettingsIndicatorBinding(LinearLayout rootView, Spinner altitudeUnit,
      CheckBox correctionEnable, TextView correctionValue, Spinner indicatorType, CheckBox keepOn,
      TextView labelAltitudeUnit, TextView labelCorrectionEnable, TextView labelCorrectionValue,
      TextView labelIndicatorType, TextView labelKeepOn, TextView labelRate,
      TextView labelSmoothing, TextView labelSoundUpdate, TextView labelWarning,
      GridLayout optionsIndicatorType, LinearLayout optionsRoot, TextView sensorPeriod,
      TextView smoothing, CheckBox soundUpdate, TextView warning) {
    this.rootView = rootView;
    this.altitudeUnit = altitudeUnit;
    this.correctionEnable = correctionEnable;
    this.correctionValue = correctionValue;
    this.indicatorType = indicatorType;
    this.keepOn = keepOn;
    this.labelAltitudeUnit = labelAltitudeUnit;
    this.labelCorrectionEnable = labelCorrectionEnable;
    this.labelCorrectionValue = labelCorrectionValue;
    this.labelIndicatorType = labelIndicatorType;
    this.labelKeepOn = labelKeepOn;
    this.labelRate = labelRate;
    this.labelSmoothing = labelSmoothing;
    this.labelSoundUpdate = labelSoundUpdate;
    this.labelWarning = labelWarning;
    this.optionsIndicatorType = optionsIndicatorType;
    this.optionsRoot = optionsRoot;
    this.sensorPeriod = sensorPeriod;
    this.smoothing = smoothing;
    this.soundUpdate = soundUpdate;
    this.warning = warning;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SettingsIndicatorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsIndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the given parent but attach set to false lets the parent shape the layout
    // params while keeping control of when the view joins the hierarchy.
    View root = inflater.inflate(R.layout.settings_indicator, parent, false);
    // Only this branch touches parent, so inflate(inflater) with its null parent works, but
    // attachToParent true with a null parent throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsIndicatorBinding bind(View rootView) {
    // A missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // Lookups run in the same order as the fields; if, say, both keep_on and label_rate are
      // absent, the error names keep_on because it is checked first.
      Spinner altitudeUnit = ViewBindings.findChildViewById(rootView, R.id.altitude_unit);
      if (altitudeUnit == null) {
        id = R.id.altitude_unit;
        break missingId;
      }
      CheckBox correctionEnable = ViewBindings.findChildViewById(rootView, R.id.correction_enable);
      if (correctionEnable == null) {
        id = R.id.correction_enable;
        break missingId;
      }
      TextView correctionValue = ViewBindings.findChildViewById(rootView, R.id.correction_value);
      if (correctionValue == null) {
        id = R.id.correction_value;
        break missingId;
      }
      Spinner indicatorType = ViewBindings.findChildViewById(rootView, R.id.indicator_type);
      if (indicatorType == null) {
        id = R.id.indicator_type;
        break missingId;
      }
      CheckBox keepOn = ViewBindings.findChildViewById(rootView, R.id.keep_on);
      if (keepOn == null) {
        id = R.id.keep_on;
        break missingId;
      }
      TextView labelAltitudeUnit = ViewBindings.findChildViewById(rootView, R.id.label_altitude_unit);
      if (labelAltitudeUnit == null) {
        id = R.id.label_altitude_unit;
        break missingId;
      }
      TextView labelCorrectionEnable = ViewBindings.findChildViewById(rootView,
          R.id.label_correction_enable);
      if (labelCorrectionEnable == null) {
        id = R.id.label_correction_enable;
        break missingId;
      }
      TextView labelCorrectionValue = ViewBindings.findChildViewById(rootView,
          R.id.label_correction_value);
      if (labelCorrectionValue == null) {
        id = R.id.label_correction_value;
        break missingId;
      }
      TextView labelIndicatorType = ViewBindings.findChildViewById(rootView,
          R.id.label_indicator_type);
      if (labelIndicatorType == null) {
        id = R.id.label_indicator_type;
        break missingId;
      }
      TextView labelKeepOn = ViewBindings.findChildViewById(rootView, R.id.label_keep_on);
      if (labelKeepOn == null) {
        id = R.id.label_keep_on;
        break missingId;
      }
      TextView labelRate = ViewBindings.findChildViewById(rootView, R.id.label_rate);
      if (labelRate == null) {
        id = R.id.label_rate;
        break missingId;
      }
      TextView labelSmoothing = ViewBindings.findChildViewById(rootView, R.id.label_smoothing);
      if (labelSmoothing == null) {
        id = R.id.label_smoothing;
        break missingId;
      }
      TextView labelSoundUpdate = ViewBindings.findChildViewById(rootView, R.id.label_sound_update);
      if (labelSoundUpdate == null) {
        id = R.id.label_sound_update;
        break missingId;
      }
      TextView labelWarning = ViewBindings.findChildViewById(rootView, R.id.label_warning);
      if (labelWarning == null) {
        id = R.id.label_warning;
        break missingId;
      }
      GridLayout optionsIndicatorType = ViewBindings.findChildViewById(rootView,
          R.id.options_indicator_type);
      if (optionsIndicatorType == null) {
        id = R.id.options_indicator_type;
        break missingId;
      }
      // This cast sits between the optionsIndicatorType and sensorPeriod lookups. A root that is
      // not a LinearLayout therefore throws ClassCastException before the last four children are
      // checked, even if one of them is missing.
      LinearLayout optionsRoot = (LinearLayout) rootView;

      TextView sensorPeriod = ViewBindings.findChildViewById(rootView, R.id.sensor_period);
      if (sensorPeriod == null) {
        id = R.id.sensor_period;
        break missingId;
      }
      TextView smoothing = ViewBindings.findChildViewById(rootView, R.id.smoothing);
      if (smoothing == null) {
        id = R.id.smoothing;
        break missingId;
      }
      CheckBox soundUpdate = ViewBindings.findChildViewById(rootView, R.id.sound_update);
      if (soundUpdate == null) {
        id = R.id.sound_update;
        break missingId;
      }
      TextView warning = ViewBindings.findChildViewById(rootView, R.id.warning);
      if (warning == null) {
        id = R.id.warning;
        break missingId;
      }
      // Reached only after all nineteen lookups succeeded, so every child field of the new binding
      // is non-null.
      return new SettingsIndicatorBinding((LinearLayout) rootView, altitudeUnit, correctionEnable,
          correctionValue, indicatorType, keepOn, labelAltitudeUnit, labelCorrectionEnable,
          labelCorrectionValue, labelIndicatorType, labelKeepOn, labelRate, labelSmoothing,
          labelSoundUpdate, labelWarning, optionsIndicatorType, optionsRoot, sensorPeriod, smoothing,
          soundUpdate, warning);
    }
    // Converts the numeric ID saved at the failing check into its full resource name for a
    // readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
