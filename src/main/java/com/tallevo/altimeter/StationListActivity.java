/*
 * Shows weather stations from the shared StationList as a filtered, sorted list and returns the
 * tapped station's code to the calling activity. On start the local station database is read only
 * when the stored db_version is 28; otherwise an update runs in StationDatabaseService, and
 * UpdateProgressHandler polls that service until it finishes, then reloads. GPS fixes recompute
 * distances and are saved as "latitude"/"longitude" preferences, which reSort and onResume later
 * read back. listUpdate rebuilds the adapter rows from the current order in sdb.index whenever
 * distances, order or permissions change.
 */
package com.tallevo.altimeter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

//
// Activity having a list of weather stations
//

public class StationListActivity extends AppCompatActivity {

    StationList sdb;
    SharedPreferences pref;
    StationDatabaseHelper helper;
    Dialog locationDialog;

    Dialog updateDialog;
    UpdateProgressHandler handler = null;
    StationDatabaseService databaseService = null;
    StationDatabaseServiceConnection connection = null;
    ProgressDialog updateProgress = null;
    boolean updateRequested = false;
    boolean db_changed = false;

    ListView stationList;
    ImageButton buttonReSort;
    LocationManager locationManager;
    StationListAdapter adapter;
    MyListener locationListener;

    boolean listDisplayed = false;
    String search_string = "";

    /**
     * Overwritten in onCreate from "max_distance" (default 0); any value of 0 or less turns the
     * distance filter off in listUpdate, and it is compared directly against sdb.distance, so it
     * uses the same unit.
     */
    int maxDistance = 1000000;
    int maxNumber = 1;
    int altUnit = 0;

    /**
     * Scales a stored distance to nautical miles for display, taking it as metres: 18520 becomes
     * 10 nm.
     */
    float m_to_nm = 1.0f / 1852.0f;
    float ft_in_m = 3.28084f;

    /**
     * Request code for the location permission; onRequestPermissionsResult matches on it.
     */
    final int MY_PERMISSIONS_GNSS = 4;


    /**
     * Saved as "by_distance" in onPause and read back in onCreate, but onResume sets it to true
     * again.
     */
    boolean byDistance = false;
    boolean reSortEnabled =  true;

    /**
     * NaN until the first GPS fix, and UpdateProgressHandler passes them to updateDistances even
     * while they are still NaN.
     */
    double currentLat = Double.NaN;
    double currentLon = Double.NaN;

    Menu activityMenu;


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * With the permission granted, GPS updates are asked for at most every 60 s and 1000 m.
     * Without it, either a rationale dialog is shown (Enable asks again, cancel falls back to
     * non-distance order) or the permission is requested directly; the answer comes back in
     * onRequestPermissionsResult.
     */
    void enableOrRequest() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    60000, 1000, locationListener);
        }else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.location_rationale);
                builder.setOnCancelListener(new RationaleCancelListener());
                builder.setPositiveButton("Enable", new ButtonEnableListener());
                AlertDialog alert = builder.create();
                alert.show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_GNSS);

                // The callback method gets the result of the request.
            }

        }

    }

    /**
     * Keeps the flag, the optional button and the sort menu item in step; invalidateOptionsMenu
     * makes onCreateOptionsMenu run again and read the new flag.
     */
    private void setReSortEnabled(boolean state) {

        reSortEnabled = state;

        if (buttonReSort != null) {

            buttonReSort.setEnabled(reSortEnabled);
        }

        invalidateOptionsMenu();
    }

    /**
     * Sorts by the position last saved in preferences, not by currentLat/currentLon; re-sorting
     * then stays disabled until MyListener gets the next fix.
     */
    private void reSort() {

        double lat = pref.getFloat("latitude", Float.NaN);
        double lon = pref.getFloat("longitude", Float.NaN);

        sdb.updateDistances(lat, lon);
        sdb.sortStations(true);
        listUpdate();

        byDistance = true;
        setReSortEnabled(false);
    }

    /**
     * Returns the number of rows shown. Stations are visited in the order of the first
     * sdb.stations entries of sdb.index, and rows that are too far away, unnamed or not matching
     * the search are skipped.
     */
    public int listUpdate() {

        adapter.clear();

        if (sdb.index == null) {

            return 0;
        }

        for (int i = 0; i < sdb.stations; i++) {

            int index = sdb.index[i];

            if (maxDistance > 0) {

                // The list may run in code order, so a far station is skipped, not the rest of the
                // list. A station without a known distance (infinite) is skipped as well.
                if (sdb.distance[index] > maxDistance) {

                    continue;
                }
            }

            if (sdb.names[index] == null) {

                continue;
            }

            // An empty search string means no name filter; otherwise the match is a
            // case-insensitive substring, so "ber" matches "Berlin".
            if (!search_string.isEmpty()) {

                if(!sdb.names[index].toUpperCase().contains(search_string.toUpperCase())) {

                    continue;
                }
            }

            String dist, degree;

            // Dashes appear only when the distance limit is off, because with a limit an infinite
            // distance is skipped above.
            if (Float.isInfinite(sdb.distance[index])) {

                dist = " ----- nm";
            } else {

                // Rounds to whole nautical miles in a five-wide field, so 18520 gives "    10 nm".
                dist = String.format(" %5d nm", Math.round(sdb.distance[index] * m_to_nm));
            }

            // A bearing above 360 marks an unknown bearing.
            if (sdb.bearing0[index] > 360.0F) {

                degree = " ---- ----";
            } else {

                // Rounding then shifting negatives: -45.4 becomes -45, then 315, which falls in
                // the NW band. Each band is 45° wide around a compass point, and 338–360 also maps
                // to N, so 100 gives " 100° (E) ".
                int deg = Math.round(sdb.bearing0[index]);
                if (deg < 0) deg += 360;

                degree = String.format(Locale.US, " %03d°", deg);
                if ((deg >= 0) && (deg <= 22)) degree += " (N) ";
                if ((deg >= 23) && (deg <= 67)) degree += " (NE)";
                if ((deg >= 68) && (deg <= 112)) degree += " (E) ";
                if ((deg >= 113) && (deg <= 157)) degree += " (SE) ";
                if ((deg >= 158) && (deg <= 202)) degree += " (S) ";
                if ((deg >= 203) && (deg <= 247)) degree += " (SW)";
                if ((deg >= 248) && (deg <= 292)) degree += " (W) ";
                if ((deg >= 293) && (deg <= 337)) degree += " (NW)";
                if ((deg >= 338) && (deg <= 360)) degree += " (N) ";
            }

            sdb.str[index] = String.format("\n%s", sdb.names[index]);
            adapter.add(new StationListItem(sdb.codes[index], sdb.names[index], dist, degree));
            // Once any row has been shown, MyListener may enable re-sorting.
            listDisplayed = true;

            // The limit is checked after adding a row, so even with maxNumber 0 one matching row
            // is shown; with the default 250, at most 250 rows appear.
            if ( adapter.getCount() >= maxNumber ) {
                break;
            }
        }

        return adapter.getCount();
    }

    /** Called when the activity is first created. */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations);

        // Prepared here but shown only at the end of onCreate, and hidden by the first fix or in
        // onPause.
        locationDialog = new Dialog(this);
        locationDialog.setContentView(R.layout.dialog_location);

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults: 250 rows, no distance limit, altitude in metres.
        maxNumber = pref.getInt("max_number", 250);
        maxDistance = pref.getInt("max_distance", 0);
        altUnit = pref.getInt(AltimeterPreferenceFragment.PREF_ALTITUDE_UNIT, SensitiveAltimeterActivity.ALTITUDE_UNIT_M);

        handler = new UpdateProgressHandler();

        stationList = (ListView) findViewById(android.R.id.list);
        stationList.setLongClickable(true);
        helper = new StationDatabaseHelper(this);
        sdb = StationList.getInstance();
        int cnt = 0;

        // 28 is the value UpdateProgressHandler stores after a finished update. Any other stored
        // version, or a read that finds no stations, triggers a fresh update.
        if (pref.getInt("db_version", -1) == 28) {

            cnt = sdb.readDatabase(helper.getReadableDatabase());
        }

        if (cnt <= 0) {

            helper.close();
            startDatabaseUpdate();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyListener();

        adapter = new StationListAdapter(this, R.layout.list_item);
        stationList.setAdapter(adapter);
        adapter.setNotifyOnChange(true);
        stationList.setOnItemClickListener(new StationClickListener());
        stationList.setOnItemLongClickListener(new StationLongClickListener());

        double lat = pref.getFloat("latitude", Float.NaN);
        double lon = pref.getFloat("longitude", Float.NaN );
        byDistance = pref.getBoolean("by_distance", false);

        // Preference floats default to NaN, so a missing saved position shows the location dialog
        // whenever distance order is wanted.
        if (byDistance && ((Double.isNaN(lat) || (Double.isNaN(lon))))) {

            locationDialog.show();
        }
    }

    @Override
    public void onDestroy() {

        // Updates are removed only when the permission is held, the same condition under which
        // they were requested.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            locationManager.removeUpdates(locationListener);
        }

        helper.close();

        if (updateDialog != null) {
            updateDialog.dismiss();
        }

        // Lets go of the service and stops polling it.
        if (connection != null) {
            unbindService(connection);
        }
        handler.removeMessages(0);

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Saves the sort mode, stops GPS and hides (rather than dismisses) the dialogs so the
        // activity holds nothing active while paused.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("by_distance", byDistance);
        editor.apply();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            locationManager.removeUpdates(locationListener);
        }

        if (updateDialog != null) {

            updateDialog.hide();
        }

        if (locationDialog != null) {

            locationDialog.hide();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Starts from the station count already loaded; a re-read happens only when db_changed is
        // set.
        int success = sdb.stations;
        double lat, lon;

        if (db_changed) {

            db_changed = false;
            success = sdb.readDatabase(helper.getReadableDatabase());
        }

        byDistance = true;

        // Location is started only when stations exist. The list below is still re-sorted with the
        // saved position, which may be NaN.
        if (success > 0) {

            setReSortEnabled(false);
            enableOrRequest();
        }

        lat = pref.getFloat("latitude", Float.NaN);
        lon = pref.getFloat("longitude", Float.NaN);

        sdb.updateDistances(lat, lon);
        sdb.sortStations(byDistance);
        listUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.station_list, menu);

        if ( menu != null ) {

            // The sort item is visible only while re-sorting is enabled.
            MenuItem item = menu.findItem(R.id.sort);

            if (item != null) {

                item.setVisible(reSortEnabled);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Kept so RationaleCancelListener can show the sort item without rebuilding the menu.
        activityMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch( item.getItemId() ) {

            case R.id.sort:
                reSort();
                break;
            case R.id.update:
                startDatabaseUpdate();
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSIONS_GNSS:
                // The result array can be empty when the request is interrupted, which counts as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // requestLocationUpdates throws SecurityException without the permission; that
                    // case is ignored here.
                    try {

                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                60000, 1000, locationListener);
                    } catch (SecurityException e) {

                        /* Ignore */
                    }
                } else {

                    // On denial, distance order is dropped and the list is rebuilt in non-distance
                    // order.
                    byDistance = false;
                    setReSortEnabled(false);
                    sdb.sortStations(false);
                    listUpdate();
                }
                break;
            default: break;
        }
    }

    void startDatabaseUpdate() {

        // Tells onServiceConnected to start an update once the binding completes.
        updateRequested = true;
        // The connection of an earlier update is let go; the new one gets its own callback.
        if (connection != null) {
            unbindService(connection);
        }
        connection = new StationDatabaseServiceConnection();

        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later on the
        // main thread.
        bindService(new Intent(this, StationDatabaseService.class),
                connection, Context.BIND_AUTO_CREATE);

    }

    /**
     * The binder is cast to the service's own binder type, so the service must run in this
     * process.
     */
    private class StationDatabaseServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            StationDatabaseService.StationDatabaseServiceBinder binder
                    = ( StationDatabaseService.StationDatabaseServiceBinder ) service;
            databaseService = binder.getService();

            if ( updateRequested ) {

                Intent intent = new Intent(StationListActivity.this,
                        StationDatabaseService.class);

                // Also starting the service (as a foreground service from Android O on) lets it
                // run on beyond the binding. updateStart then begins the update, and message 0
                // starts the polling loop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    startForegroundService(intent);
                } else {

                    startService(intent);
                }
                databaseService.updateStart();
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            databaseService = null;
        }
    }

    /**
     * Each message checks the service once. If it is not done, the handler shows or updates the
     * progress dialog and posts message 0 again at once, so polling repeats on the main looper
     * until done() is true. databaseService must be set before the first message, which is why
     * only onServiceConnected sends it.
     */
    class UpdateProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if( databaseService.done() ) {

                if (updateProgress != null) {

                    updateProgress.hide();
                }

                // Records version 28 so the next onCreate reads the database instead of updating
                // it, then reloads, re-sorts and starts location.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("db_version", 28);
                editor.apply();
                sdb.readDatabase(helper.getReadableDatabase());
                sdb.updateDistances(currentLat, currentLon);
                sdb.sortStations(byDistance);
                listUpdate();

                enableOrRequest();
                return;
            }

            if (updateProgress == null) {

                updateProgress = new ProgressDialog(StationListActivity.this);
                updateProgress.setOnCancelListener(new ProgressCancelListener());
                updateProgress.setCancelable(true);
                updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                updateProgress.setTitle("Preparing database");
            }

            updateProgress.show();

            int length = databaseService.getContentLength();
            int step = databaseService.getUpdateProgress();

            // Max and progress are set only once the service reports a content length above 0;
            // before that the dialog shows without a scale.
            if (length > 0) {

                updateProgress.setMessage("Preparing database");
                updateProgress.setMax(length);
                updateProgress.setProgress(step);
            }

            sendEmptyMessage(0);
        }
    }

    /**
     * Cancelling the progress dialog ends the activity; the pending poll messages are removed in
     * onDestroy.
     */
    class ProgressCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {

            updateProgress.dismiss();
            updateProgress = null;
            finish();
        }
    }

    /**
     * Saves the code as "station_id" and returns it to the caller under the extra "station".
     */
    class StationClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            StationListItem item = adapter.getItem(position);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("station_id", item.code);
            editor.apply();

            Intent result = new Intent();
            result.putExtra("station", item.code);

            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * Looks up the station by code and opens a geo URI with its position as both centre and query.
     * Locale.ENGLISH forces a dot decimal separator, so 51.5/-0.12 gives
     * "geo:51.500000,-0.120000?q=51.500000,-0.120000".
     */
    class StationLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            int index = sdb.getIndex(adapter.getItem(position).code);

            String geostring = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f",
                    sdb.station_lat[index], sdb.station_lon[index],
                    sdb.station_lat[index], sdb.station_lon[index]);

            Intent googleMap = new Intent(Intent.ACTION_VIEW, Uri.parse(geostring));
            startActivity(googleMap);

            return false;
        }
    }

    /**
     * Sets the fields directly instead of calling setReSortEnabled and shows the sort item through
     * the menu kept by onPrepareOptionsMenu, then falls back to non-distance order.
     */
    class RationaleCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {

            byDistance = false;
            reSortEnabled = true;

            if (buttonReSort != null) {

                buttonReSort.setEnabled(true);
            }

            if (activityMenu != null) {

                activityMenu.findItem(R.id.sort).setVisible(true);
            }

            sdb.sortStations(false);
            listUpdate();
        }
    }

    class ButtonEnableListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Uses the same request code, so the answer reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(StationListActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_GNSS);
        }
    }

    /**
     * Each fix recomputes distances and refreshes the row text but does not re-sort. The order
     * stays until the user re-sorts, which this listener enables once a list has been shown.
     */
    class MyListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            SharedPreferences.Editor editor = pref.edit();

            currentLat = location.getLatitude();
            currentLon = location.getLongitude();

            if (locationDialog.isShowing()) {
                locationDialog.hide();
            }

            if (listDisplayed) {

                setReSortEnabled(true);
            }

            sdb.updateDistances(currentLat, currentLon);
            listUpdate();

            // The position is saved as floats, so later reads through preferences carry float
            // precision only.
            editor.putFloat("latitude", (float) currentLat);
            editor.putFloat("longitude", (float) currentLon);

            editor.apply();
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }

    private class StationListAdapter extends ArrayAdapter<StationListItem> {

        int layoutId;
        Context context;
        LayoutInflater inflater;

        StationListAdapter(Context context, int layoutResourceId) {

            super(context, layoutResourceId);
            this.context = context;
            this.layoutId = layoutResourceId;
        }

        @Override
        public long getItemId(int i) {

            StationListItem item = getItem(i);

            if (item == null) {

                return 0;
            }

            // Row ids come from StationList.keyForCode on the station code; a missing item gives
            // 0.
            return item.key;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            StationListItem item = getItem(position);

            if (inflater == null) {

                // The inflater is fetched once, on first use, from the enclosing activity.
                inflater = (LayoutInflater)  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // A recycled row view is reused; only a null view is inflated.
            if (view == null) { view = inflater.inflate(layoutId, null); }

            TextView info = (TextView) view.findViewById(R.id.location_info);
            TextView name = (TextView) view.findViewById(R.id.location_name);

            // Code, distance and heading texts are joined as they are, each of the last two
            // carrying its own leading space.
            info.setText(item.code + item.distance + item.heading);
            name.setText(item.name);

            return view;
        }
    }

    private class StationListItem {

        int key;
        String code;
        String name;
        String distance;
        String heading;

        StationListItem(String code_, String name_, String distance_, String heading_) {

            code = code_;
            name = name_;
            distance = distance_;
            heading = heading_;
            // The key is computed once from the code, when the item is built.
            key = StationList.keyForCode(code);
        }

        /**
         * ArrayAdapter uses toString, so the station name stands for the item.
         */
        @Override
        public String toString() {

            return name;
        }
    }

}
