/*
 * Dialog for choosing and editing a list of four-character station codes, kept as one
 * comma-separated string under the key "stations" in the preferences file of the same name.
 * onCreate loads that list into an adapter-backed ListView. A click selects a row and copies it
 * into the text field, Add and Delete change the list at the selected index and save it, and a
 * long press overwrites a row with the field's text. Each edit of the field is copied into the
 * target TextView when one is set, and the nearest-station button hands off to another activity
 * through an intent.
 */
package com.tallevo.altimeter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class StationDialog extends Dialog {
	
	Context context;
	List<String> stations;
	ArrayAdapter<String> stationListAdapter;
	Button buttonAdd;
	Button buttonDelete;
	Button buttonNearest;
	EditText editLocation;
	String location_code;
	TextView target;
	SharedPreferences pref;
	/**
	 * Row view and index of the current selection; -1 means none, which makes Add append instead
	 * of insert.
	 */
	View oldSelection = null;
	int selected = -1;

	public StationDialog(Context context) {
		super(context);
		this.context = context;
	}

	public StationDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}
	
	public StationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setTarget(TextView view) {
		target = view;
	}

	public void setLocation(String location) {
		location_code = location;
	}

	/**
	 * onCreate replaces this list with the one loaded from preferences.
	 */
	public void setStationList(String stations[]) {
		this.stations = new ArrayList<String>(Arrays.asList(stations));
	}

	/**
	 * Joins with commas, so a code must not contain one; an empty list stores an empty string, and
	 * commit writes synchronously.
	 */
	void saveList() {
		Iterator<String> iter = stations.iterator();
		StringBuilder sb = new StringBuilder();
		while (iter.hasNext()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(iter.next());
		}
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("stations", sb.toString());
		edit.commit();
	}

	/**
	 * Refills the adapter from stations; every change to stations needs this before it shows.
	 */
	void updateList() {
		Iterator<String> iter = stations.iterator();
		stationListAdapter.clear();
		while (iter.hasNext()) {
			stationListAdapter.add(iter.next());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.station);
		setTitle(R.string.station_list);

		if( target != null ){
			// The target's current text takes priority over a code given to setLocation.
			location_code = target.getText().toString();
		}

		pref = context.getSharedPreferences("stations", Context.MODE_PRIVATE);
		String str = pref.getString("stations", "");
		stations = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so an empty string or one made only of commas gives
		// an empty list.
		StringTokenizer st = new StringTokenizer(str, ",");
		while (st.hasMoreTokens()) {
			stations.add(st.nextToken());
		}

		buttonAdd = (Button) findViewById(R.id.add);
		buttonDelete = (Button) findViewById(R.id.delete);
		buttonNearest = (Button) findViewById(R.id.nearest);
		buttonDelete.setEnabled(false);
		editLocation = (EditText) findViewById(R.id.location);
		// The watcher is attached before the code is appended, so the append already runs it: this
		// enables Add for a four-character code and writes the code back to the target.
		editLocation.addTextChangedListener(new LocationWatch());
		editLocation.append(location_code);
		stationListAdapter = new ArrayAdapter<String>(context,
				R.layout.list_item, R.id.location_name);
		
		ListView lv = (ListView) findViewById(R.id.stations);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setSelector(R.drawable.selector);
		lv.setAdapter(stationListAdapter);
		lv.setLongClickable(true);
		lv.setOnItemClickListener(new StationListClickListener());
		lv.setOnItemLongClickListener(new StationListLongClickListener());
		
		buttonAdd.setOnClickListener(new OnClickAdd());
		buttonDelete.setOnClickListener(new OnClickDelete());
		
		if( buttonNearest != null ){
			buttonNearest.setOnClickListener(new OnClickNearest());
		}
		updateList();
	}

	class StationListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView stationList = (ListView) findViewById(R.id.stations);
			String code = (String) stationList.getItemAtPosition(position);
			if (target != null) {
				target.setText(code);
			}

			stationList.setSelection(position);
			// The previous row goes back to the plain background and the clicked row gets the
			// selector, leaving one highlighted row.
			if (oldSelection != null) {
				oldSelection.setBackgroundDrawable(
					view.getContext().getResources().getDrawable(R.drawable.edittext));
			}
			oldSelection = view;
			selected = position;
			view.setBackgroundDrawable(
				view.getContext().getResources().getDrawable(R.drawable.selector));

			stationList.setSelection(position);
			buttonDelete.setEnabled(true);
			// Clearing first also passes an empty field through the watcher; the append then
			// restores it with the row's code.
			editLocation.setText("");
			editLocation.append(stations.get(position));
		}
	}

	class OnClickDelete implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if( selected >= 0 ){
				stations.remove(selected);
				// After removal the index points at the row that followed, and only when it runs
				// past the end is the selection cleared: with A, B and C and C selected, two rows
				// remain and nothing is selected.
				if( stations.size() <= selected ){
					selected = -1;
					if( oldSelection != null ){
						ListView lv = (ListView) findViewById(R.id.stations);
						oldSelection.setBackgroundDrawable(
							lv.getContext().getResources().getDrawable(R.drawable.edittext));
					}
					buttonDelete.setEnabled(false);
				}
			}
			updateList();
			saveList();
		}
	}

	class StationListLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			EditText edit = (EditText) findViewById(R.id.location);
			// Changes only the in-memory list; it is saved with the next Add or Delete.
			stations.set(position, edit.getText().toString());
			updateList();
			// Returning false reports the long press as not consumed.
			return false;
		}
	}

	class OnClickAdd implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String station = editLocation.getText().toString();
			// Inserts before the selected row: with A and B and B selected, adding X gives A, X,
			// B, and the selected index then refers to X.
			if( selected >= 0 ){
				stations.add(selected, station);
			} else {
				stations.add(station);
			}
			updateList();
			saveList();
		}
	}

	class OnClickNearest implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("com.tallevo.weatherstations.stationlist");
            try{
            	((Activity) context).startActivityForResult(intent, SensitiveAltimeterActivity.REQUEST_CODE_STATIONS);
				StationDialog.this.dismiss();
            } catch( ActivityNotFoundException aNFE ) {
            	Dialog aDialog = new Dialog(context);
            	aDialog.setContentView(R.layout.weatherstations);
            	aDialog.setTitle(getContext().getString(R.string.weather_stations));
            	aDialog.setCancelable(true);
            	aDialog.show();
            }
		}
	}


	private class LocationWatch implements TextWatcher{
	
		@Override
		public void afterTextChanged(Editable s) {
			// Add is enabled only for exactly four characters, so a three-letter entry leaves it
			// disabled.
			StationDialog.this.buttonAdd.setEnabled(s.length() == 4);
			if( target != null ){
				location_code = s.toString();
				target.setText(location_code);
			}
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
	}
}
