/*
 * Settings screen for the altimeter that copies values between the app's default SharedPreferences
 * and a set of widgets. onViewCreated loads the preference store, then the init helpers fill
 * spinners, checkboxes and number fields from stored values or given defaults and attach
 * listeners. Spinners and checkboxes write to the store as soon as they change, while number
 * fields open a dialog that stores the entered value and rewrites the field text. The Save button
 * gathers the spinners, checkboxes and the two float fields into one editor, applies it and
 * finishes the activity with RESULT_OK. Every helper and listener reads pref, so it must be
 * assigned before any of them runs.
 */
package com.tallevo.altimeter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

public class AltimeterPreferenceFragment extends Fragment {
	/**
	 * Preference keys shared by this screen and any code reading the same store; each maps to one
	 * widget below.
	 */
	public static String PREF_INDICATOR_TYPE = "indicator_type";
	public static String PREF_WARNING_ALTITUDE = "warning_altitude";
	public static String PREF_CORRECTION_ENABLE = "correction_enable";
	public static String PREF_CORRECTION_VALUE = "correction_value";
	public static String PREF_KEEP_SCREEN_ON = "keep_screen_on";
	public static String PREF_ALTITUDE_UNIT = "altitude_unit";
	public static String PREF_SENSOR_PERIOD = "sensor_period";
	public static String PREF_SMOOTHING = "smoothing";
	public static String PREF_SOUND_UPDATE = "sound_update";

	/**
	 * pref is assigned in onViewCreated; editor is shared and replaced by each listener and by
	 * SaveListener before use.
	 */
	SharedPreferences pref = null;
	SharedPreferences.Editor editor = null;

	/**
	 * Opens an integer dialog for a tapped field, seeding it from the field text in base 10 or
	 * from 0 when the text does not parse.
	 */
	private class IntNumberClickListener implements View.OnClickListener {
		String key = null;

		public IntNumberClickListener(String key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			TextView target = (TextView)v;
			int n = 0;

			if (target != null) {
				try {
					n = Integer.parseInt(target.getText().toString(),
						10);
				} catch (NumberFormatException nfe) {
				};
			};

			IntNumberDialog d = new IntNumberDialog(getActivity());
			d.setKey(key);
			// setTarget runs after setNumber and parses the field text again, so the value the
			// dialog shows comes from the field.
			d.setNumber(n);
			d.setTarget(target);
			d.setTitle(target.getContentDescription());
			d.show();
		}
	}

	/**
	 * Float counterpart of IntNumberClickListener, seeding the dialog from the field text or 0.0.
	 */
	private class FloatNumberClickListener implements View.OnClickListener {
		String key = null;

		public FloatNumberClickListener(String key) {
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			TextView target = (TextView)v;
			float n = 0.0f;

			if (target != null) {
				try {
					n = Float.parseFloat(target.getText().toString());
				} catch (NumberFormatException nfe) {
				};
			};

			FloatNumberDialog d = new FloatNumberDialog(getActivity());
			d.setKey(key);
			d.setNumber(n);
			d.setTarget(target);
			d.setTitle(target.getContentDescription());
			d.show();
		}
	}

	/**
	 * Stores the selected position index, not the item text, so stored values depend on the order
	 * of the array resource.
	 */
	public void saveSpinner(int resID, String key) {
		Spinner j = (Spinner)getView().findViewById(resID);
		if (j == null) return;
		editor.putInt(key, j.getSelectedItemPosition());
	}

	public void saveCheckBox(int resID, String key) {
		CheckBox j = (CheckBox)getView().findViewById(resID);
		if (j == null) return;
		editor.putBoolean(key, j.isChecked());
	}

	/**
	 * Returns false without writing when the view is missing or the text is not an integer, moving
	 * focus to the field in the second case.
	 */
	public boolean saveEditInt(int resID, String key) {
		int n;

		TextView j = (TextView)getView().findViewById(resID);
		if (j == null) return false;

		try {
			n = Integer.parseInt(j.getText().toString());
		} catch (NumberFormatException nfe) {
			j.requestFocus();
			return false;
		};

		editor.putInt(key, n);
		return true;
	}

	/**
	 * Like saveEditInt, but also selects the whole text so the user can retype it at once.
	 */
	public boolean saveEditFloat(int resID, String key) {
		float f;

		EditText j = (EditText)getView().findViewById(resID);
		if (j == null) return false;

		try {
			f = Float.parseFloat(j.getText().toString());
		} catch (NumberFormatException nfe) {
			j.requestFocus();
			j.selectAll();
			return false;
		};

		editor.putFloat(key, f);
		return true;
	}

	public void initSpinner(int resID, int arrayID, String key, int def) {
		Spinner j = (Spinner)getView().findViewById(resID);
		if (j == null) return;

		// A stored value overrides def; if the key holds another type the getter throws
		// ClassCastException and def is kept.
		try {
			def = pref.getInt(key, def);
		} catch (ClassCastException cce) {
		};

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			getActivity(), arrayID, R.layout.unit_spinner);
		adapter.setDropDownViewResource(R.layout.unit_spinner_dropdown);

		j.setAdapter(adapter);
		j.setSelection(def);
		j.setOnItemSelectedListener(new PrefSelectedListener(key));
	}

	public void initEditInt(int resID, String key, int def) {
		TextView j = (TextView)getView().findViewById(resID);
		if (j == null) return;

		try {
			def = pref.getInt(key, def);
		} catch (ClassCastException cce) {
		};

		j.setText(Integer.toString(def));
		j.setOnClickListener(new IntNumberClickListener(key));
	}

	public void initEditFloat(int resID, String key, float def) {
		TextView j = (TextView)getView().findViewById(resID);
		if (j == null) return;

		try {
			def = pref.getFloat(key, def);
		} catch (ClassCastException cce) {
		};

		// "%f" gives six decimals, e.g. 10000 becomes "10000.000000"; Locale.US keeps '.' as the
		// separator so Float.parseFloat can read the text back.
		j.setText(String.format(Locale.US, "%f", def));
		j.setOnClickListener(new FloatNumberClickListener(key));
	}

	public void initCheckBox(int resID, String key, boolean def) {
		CheckBox j = (CheckBox)getView().findViewById(resID);
		if (j == null) return;

		try {
			def = pref.getBoolean(key, def);
		} catch (ClassCastException cce) {
		};

		j.setChecked(def);
		j.setOnCheckedChangeListener(new PrefCheckBoxListener(key));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_indicator, parent, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must come before the init calls, which all read pref.
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Defaults are spinner positions: index 1 for the indicator type, and the activity's feet
		// constant for the unit.
		initSpinner(R.id.indicator_type, R.array.indicator_types, PREF_INDICATOR_TYPE, 1);
		initSpinner(R.id.altitude_unit, R.array.altitude_units, PREF_ALTITUDE_UNIT, SensitiveAltimeterActivity.ALTITUDE_UNIT_FT);

		initEditInt(R.id.sensor_period, PREF_SENSOR_PERIOD, 50);
		initEditInt(R.id.smoothing, PREF_SMOOTHING, 20);

		initEditFloat(R.id.warning, PREF_WARNING_ALTITUDE, 10000.f);

		initCheckBox(R.id.correction_enable, PREF_CORRECTION_ENABLE, false);
		initEditFloat(R.id.correction_value, PREF_CORRECTION_VALUE, 0.f);

		initCheckBox(R.id.keep_on, PREF_KEEP_SCREEN_ON, false);
		initCheckBox(R.id.sound_update, PREF_SOUND_UPDATE, true);

		// The save button is looked up on the inflated view directly, not through the null-checked
		// helpers.
		view.findViewById(R.id.save).setOnClickListener(new SaveListener());
	}

	/**
	 * Writes the chosen spinner position under its key as soon as a selection is made.
	 */
	class PrefSelectedListener implements AdapterView.OnItemSelectedListener {
		String key;

		PrefSelectedListener(String key) {
			this.key = key;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// A fresh editor per event; apply writes to memory at once and to disk in the
			// background.
			editor = pref.edit();
			editor.putInt(key, pos);
			editor.apply();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Writes the new checked state under its key on every toggle.
	 */
	class PrefCheckBoxListener implements CheckBox.OnCheckedChangeListener {
		String key = null;

		PrefCheckBoxListener(String k) {
			this.key = k;
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean value) {
			editor = pref.edit();
			editor.putBoolean(key, value);
			editor.apply();
		};
	}

	class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// One editor collects all values so the single apply below writes them together.
			editor = pref.edit();

			saveSpinner(R.id.indicator_type, PREF_INDICATOR_TYPE);
			saveSpinner(R.id.altitude_unit, PREF_ALTITUDE_UNIT);

			saveEditFloat(R.id.warning, PREF_WARNING_ALTITUDE);

			saveCheckBox(R.id.correction_enable, PREF_CORRECTION_ENABLE);
			saveEditFloat(R.id.correction_value, PREF_CORRECTION_VALUE);

			saveCheckBox(R.id.keep_on, PREF_KEEP_SCREEN_ON);
			saveCheckBox(R.id.sound_update, PREF_SOUND_UPDATE);

			editor.apply();

			// RESULT_OK tells the launching activity that settings were saved.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		};
	}

	/* A class to inflate a layout and show a dialog to configure
	   a single setting which can be represented by an integer value. */

	public class IntNumberDialog extends Dialog {
		/**
		 * number holds the value between calls: it is set by setNumber or setTarget before show,
		 * then formatted into editNumber when onCreate runs.
		 */
		Context myContext = null;

		EditText editNumber = null;
		TextView target = null;
		Button buttonSet = null;
		String key = null;

		String format = "%d";

		int number = 0;

		public IntNumberDialog(Context context) {
			super(context);
			myContext = context;
		}

		public IntNumberDialog(Context context, int theme) {
			super(context, theme);
			myContext = context;
		}

		public IntNumberDialog(Context context, boolean cancelable,
							   OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			myContext = context;
		}

		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * Both parses run in turn; for "50" each yields 50, for "12.6" the integer parse fails and
		 * the float parse rounds to 13, and if both fail number keeps its earlier value.
		 */
		public void setTarget(TextView t) {
			this.target = t;

			if (t != null) {
				try {
					this.number = Integer.parseInt(
						target.getText().toString(), 10);
				} catch (NumberFormatException nfe) {
				};
				try {
					this.number = Math.round(Float.parseFloat(
						target.getText().toString()));
				} catch (NumberFormatException nfe) {
				};
			};
		}

		/**
		 * editNumber exists only after onCreate, so before show this updates only the stored
		 * number.
		 */
		public void setNumber(int n) {
			this.number = n;

			if (editNumber != null) {
				editNumber.setText(Integer.toString(n));
			}
		}

		/**
		 * Tries an integer parse, then a rounded float parse ("7.5" gives 8); if both fail the
		 * previous number is kept and still written back.
		 */
		public void updateSetting() {
			boolean parsed = false;

			try {
				this.number = Integer.parseInt(editNumber.getText().toString(), 10);
				parsed = true;
			} catch (NumberFormatException nfe) {
			};

			if (parsed == false) {
				try {
					this.number = Math.round(Float.parseFloat(
						editNumber.getText().toString()));
				} catch (NumberFormatException nfe) {
				};
			};

			if (target != null)
				target.setText(Integer.toString(this.number));

			if (key != null) {
				// Local editor that shadows the fragment's editor field.
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(key, this.number);
				editor.apply();
			}

			dismiss();
		}

		@Override
		public void onCreate (Bundle savedInstanceState) {
			// Runs when the dialog is first shown, so the number set beforehand is copied into the
			// new EditText here.
			setContentView(R.layout.preference_number);

			editNumber = (EditText)findViewById(R.id.number);
			if (editNumber != null) {
				editNumber.setText(String.format(Locale.US, format, this.number));
				editNumber.setSelectAllOnFocus(true);
			};

			buttonSet = (Button)findViewById(R.id.set);
			if (buttonSet != null) {
				buttonSet.setOnClickListener(new ButtonSetListener());
			};

			setCancelable(true);
		}

		private class ButtonSetListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				updateSetting();
			};
		}
	}

	/* A class to inflate a layout and show a dialog to configure
	   a single setting which can be represented by a float value. */

	public class FloatNumberDialog extends Dialog {
		/**
		 * Float version of IntNumberDialog with the same call order: setKey, setNumber, setTarget,
		 * then show.
		 */
		Context myContext = null;

		EditText editNumber = null;
		TextView target = null;
		Button buttonSet = null;

		String key = null;

		String format = "%f";

		float number = 0.f;

		public FloatNumberDialog(Context context) {
			super(context);
			myContext = context;
		}

		public FloatNumberDialog(Context context, int theme) {
			super(context, theme);
			myContext = context;
		}

		public FloatNumberDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			myContext = context;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setTarget(TextView t) {
			this.target = t;

			if (t == null) return;

			// Unlike the integer dialog, a parse failure here is not caught and propagates to the
			// caller.
			this.number = Float.parseFloat(target.getText().toString());
		}

		public void setNumber(float n) {
			this.number = n;

			if (editNumber != null) {
				// Float.toString gives e.g. "10000.0", while onCreate formats with "%f" as
				// "10000.000000".
				editNumber.setText(Float.toString(n));
			}
		}

		/**
		 * Keeps the previous number if the text does not parse, then updates the field, stores the
		 * value under key and closes.
		 */
		public void updateSetting() {
			try {
				this.number = Float.parseFloat(editNumber.getText().toString());
			} catch (NumberFormatException nfe) {
			};

			if (target != null)
				target.setText(Float.toString(this.number));

			if (key != null) {
				SharedPreferences.Editor e = pref.edit();
				e.putFloat(key, this.number);
				e.apply();
			}

			dismiss();
		}

		@Override
		public void onCreate (Bundle savedInstanceState) {
			setContentView(R.layout.preference_number);

			editNumber = (EditText)findViewById(R.id.number);
			if (editNumber != null) {
				editNumber.setText(String.format(Locale.US, format, this.number));
				editNumber.setSelectAllOnFocus(true);
			};

			buttonSet = (Button)findViewById(R.id.set);
			if (buttonSet != null) {
				buttonSet.setOnClickListener(new ButtonSetListener());
			};

			setCancelable(true);
		}

		private class ButtonSetListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				updateSetting();
			};
		}
	}

	/**
	 * Callback for a host that wants to be told when preferences change.
	 */
	public interface AltimeterPreferenceListener {
		public void PreferencesChanged ();
	}
}
