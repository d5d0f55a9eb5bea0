/*
 * Drives a barometric altimeter screen. Raw samples from the device pressure sensor pass through
 * PressureListener, which can add a fixed correction, averages them over a sliding window and
 * turns them into an altitude against a reference pressure; updateIndicator then pushes that
 * altitude to the dial and text views. The reference pressure is the shared state everything else
 * adjusts: the menu, the standard button, the dial knob, the pressure dialog and a weather report
 * fetched by station code all route it through PressureListener.setReferencePressure. Pressure is
 * kept in hPa internally and converted only for display. Settings are read from default shared
 * preferences in onCreate, several are re-read when they change, and the reference pressure is
 * saved whenever the activity pauses or stops.
 */
package com.tallevo.altimeter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class SensitiveAltimeterActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Created in onCreate and released in onDestroy; soundRing and soundFail are the IDs it
     * returns for the success and failure sounds of a weather update.
     */
    SoundPool pool = null;
    
    /**
     * Mirrors the sound-update preference; each pool.play call in TransferComplete checks it
     * first.
     */
    boolean enableSoundUpdate = false;
    
    int soundRing;
    int soundFail;
    
    AltitudeIndicator alt;
    
    PressureListener listener;
    SensorManager mngr;
    Sensor pressureSensor;
    MechanicalCounter pressureCounter;
    Spinner pressureUnit;
    SharedPreferences pref;
    
    PrefChangeListener prefListener;
    KnobListener knobListener;

    PressureDialog pressureDialog;
    PressureSetListener pressureSetListener;

    Dialog metarDialog;
    StationDialog stationDialog;
    
    TextView textPressureLabel;
    TextView textPressure;
    TextView textMeters;
    TextView textFeet;

    Button standardButton;
    Button updateButton;

    TextView locationEdit;

    String location_code;
    String weatherDirectory;
    String weatherSuffix;

    // Units and conversion coefficients
    float Unit = 1.0F;
    /**
     * Unit multiplies a value in the selected display unit to get hPa, and rUnit multiplies hPa to
     * get the display unit. Both are taken from pressureUnits and pressureUnitsR at the same
     * index, so they stay reciprocal.
     */
    float rUnit = 1.0F;
    
    /**
     * Last computed altitude in metres. It is NaN when there is no sensor and 0 when either
     * pressure is not positive.
     */
    float altitude = 0.0F;
    /**
     * Long.MIN_VALUE means nothing has been shown yet, so the first reading is displayed
     * unsmoothed; after that, updateIndicator blends each new value with the previous display.
     */
    long indicationMeters = Long.MIN_VALUE;
    long indicationFeet = Long.MIN_VALUE;

    /**
     * Weight of the previously displayed integer in the text readouts; the new altitude gets the
     * remaining 0.75.
     */
    float hysteresis = 0.25F;

    /**
     * Reference (sea-level setting) pressure in hPa; PRESSURE_STANDARD_ATMOSPHERE is 1013.25.
     */
    float referencePressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
    boolean referenceChanging = false;
    
    boolean correctionEnable = false;
    /**
     * When correctionEnable is set, this many hPa are added to every nonzero raw sample before
     * smoothing.
     */
    float correctionDelta = 0.0F;

    boolean keep_on = false;

    /**
     * Each entry is hPa per unit for hPa, mmHg and inHg, indexed by the PRESSURE_UNIT_* constants;
     * pressureUnitsR holds the inverses. For example, 29.92 inHg * 33.86388 is about 1013.2 hPa.
     */
    static final float []pressureUnits = {1.0F, 1.3332237F, 33.86388F};
    static final float []pressureUnitsR = {1.0F, 0.7500617F, 0.029529987F};

    static final int REQUEST_CODE_PREFERENCES = 1;
    static final int REQUEST_CODE_STATIONS = 7;
    
    int indicatorType = 0;
    
    /**
     * Index into pressureUnits and pressureUnitNames for the pressure unit on screen. It starts at
     * -1 and is overwritten from preferences in onCreate before anything is drawn.
     */
    int currentUnitIndex = -1;
    int altitudeUnitIndex = 1;
    int smoothingPeriod = 1;
    int sensorPeriod = 0;

    float warningAltitude = 10000.0F;

    static final int ALTITUDE_UNIT_M = 0;
    static final int ALTITUDE_UNIT_FT = 1;
    
    /**
     * Metres per unit and units per metre for metres and feet, indexed by ALTITUDE_UNIT_M and
     * ALTITUDE_UNIT_FT; altitudeUnitNames uses the same order.
     */
    static final float []altitudeUnits = {1.0F, 0.3048F};
    static final float []altitudeUnitsR = {1.0F, 3.28084F};
    static final String []altitudeUnitNames = {"m", "feet"};
    
    /**
     * Static because updateIndicator and the spinner adapter share it. It is filled from resources
     * in onCreate and must follow the PRESSURE_UNIT_* order.
     */
    static String []pressureUnitNames;

    static final int PRESSURE_UNIT_HPA = 0;
    static final int PRESSURE_UNIT_MMHG = 1;
    static final int PRESSURE_UNIT_INHG = 2;
    
    WeatherReceiver client;
    /**
     * time holds the current moment and reportTime the observation time parsed from a weather
     * report. Both use GMT, so their difference is a true elapsed time.
     */
    GregorianCalendar time;
    GregorianCalendar reportTime;

    static final int []sensorDelays = {SensorManager.SENSOR_DELAY_NORMAL, 
                                       SensorManager.SENSOR_DELAY_UI,
                                       SensorManager.SENSOR_DELAY_GAME,
                                       SensorManager.SENSOR_DELAY_FASTEST};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Resets the reference to standard atmosphere, the same action as StandardClickListener.
        case R.id.standard:
            referencePressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
            listener.setReferencePressure(referencePressure);
            return true;

        case R.id.known_altitude: {
            // The dialog gets the altitude unit and the pressure listener, so a known altitude
            // entered there can set the reference pressure through that listener.
            AltitudeDialog altDialog = new AltitudeDialog(this);
            altDialog.setUnitIndex(altitudeUnitIndex);
            altDialog.setListener(listener);
            altDialog.show();
            return true;
        }

        case R.id.indicator: {
            Intent intent = new Intent(this, AltimeterPreferenceActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PREFERENCES);
            return true;
        }

        case R.id.metar_settings: {
            // Kept in a field rather than a local so WeatherSaveClickListener and
            // WeatherDefaultClickListener can read its edit fields later.
            metarDialog = new Dialog(this);
            metarDialog.setContentView(R.layout.metar);
            metarDialog.setTitle(getString(R.string.weather_source));
            metarDialog.setCancelable(true);

            EditText t = (EditText) metarDialog.findViewById(R.id.directory);
            t.setText(weatherDirectory);
            t = (EditText) metarDialog.findViewById(R.id.suffix);
            t.setText(weatherSuffix);

            Button b = (Button) metarDialog.findViewById(R.id.save);
            b.setOnClickListener(new WeatherSaveClickListener());
            b = (Button) metarDialog.findViewById(R.id.default_settings);
            b.setOnClickListener(new WeatherDefaultClickListener());

            metarDialog.show();
            return true;
        }

        case R.id.about: {
            Dialog aboutDialog = new Dialog(this);
            aboutDialog.setContentView(R.layout.about);
            aboutDialog.setTitle(getString(R.string.app_name));
            ImageView picture = (ImageView) aboutDialog.findViewById(R.id.picture);
            picture.setImageResource(R.drawable.aneroid);
            aboutDialog.setCancelable(true);
            aboutDialog.show();
            return true;
        }

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private class StandardClickListener implements View.OnClickListener {
        public void onClick(View v) {
            referencePressure = SensorManager.PRESSURE_STANDARD_ATMOSPHERE;
            listener.setReferencePressure(referencePressure);
        }
    }

    /**
     * Reads both edit fields into the fields the query uses, persists them with a synchronous
     * commit, then closes the dialog. The null check covers a click arriving when no dialog has
     * been built.
     */
    private class WeatherSaveClickListener implements View.OnClickListener {
        public void onClick(View v) {
            SharedPreferences.Editor editor = pref.edit();
            if (metarDialog != null) {
                EditText t = (EditText) metarDialog.findViewById(R.id.directory);
                weatherDirectory = t.getEditableText().toString();
                
                t = (EditText) metarDialog.findViewById(R.id.suffix);
                weatherSuffix = t.getEditableText().toString();

                editor.putString("weather_directory", weatherDirectory);
                editor.putString("weather_suffix", weatherSuffix);
                editor.commit();

                metarDialog.dismiss();
            }
        }
    }

    /**
     * Only refills the edit fields with the resource defaults; nothing is stored until Save is
     * pressed.
     */
    private class WeatherDefaultClickListener implements View.OnClickListener {
        public void onClick(View v) {
            EditText t = (EditText) metarDialog.findViewById(R.id.directory);
            t.setText(getString(R.string.default_directory));
            t = (EditText) metarDialog.findViewById(R.id.suffix);
            t.setText(getString(R.string.default_suffix));
        }
    }

    private class StationClickListener implements View.OnClickListener {
        public void onClick(View v) {
            selectStation();
        }
    }

    private class QueryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The code is upper-cased with Locale.US so locale-specific case rules cannot change
            // the letters. The normalised text is written back to the field.
            location_code = locationEdit.getText().toString().toUpperCase(Locale.US);
            locationEdit.setText(location_code);
            // Only a four-character code starts a query; the client gets the current directory and
            // suffix each time, so edits from the weather-source dialog apply at once. Any other
            // length opens the station picker instead.
            if (location_code.length() == 4) {
                client.setDirectory(weatherDirectory);
                client.setSuffix(weatherSuffix);
                client.setLocation(location_code);
                client.startQuery();
            } else {
                selectStation();
            }

            // The code is saved even when it was not queried, so the field shows the same text
            // after a restart.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("location_code", location_code);
            editor.apply();
        }
    }

    private class PressureSetListener implements View.OnClickListener {
        public void onClick(View v) {
            EditText editPressure = null;

            // Called with pressureDialog possibly null or lacking the field, so both lookups are
            // guarded before parsing.
            if (pressureDialog != null) editPressure = (EditText) pressureDialog.findViewById(R.id.pressure);
            if (editPressure != null) {
                try {
                    float number = Float.parseFloat(editPressure.getEditableText().toString());
                    // Lets inHg be typed without a decimal point: 2992 is above 1000 and becomes
                    // 29.92, while 29.92 is used as is.
                    if ((currentUnitIndex == PRESSURE_UNIT_INHG) &&
                         (number > 1000)) number *= 0.01;
                    // Converts the typed value to hPa. Unparseable input is swallowed and leaves
                    // the dialog open.
                    referencePressure = Unit * number;
                    listener.setReferencePressure(referencePressure);
                    pressureDialog.dismiss();
                } catch (NumberFormatException e) {}
            }
        }
    }

    private class CounterClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A new dialog is built on each tap, with the current unit index and hPa factor so it
            // can show and accept values in the displayed unit.
            pressureDialog = new PressureDialog(SensitiveAltimeterActivity.this);
            pressureDialog.setUnitIndex(currentUnitIndex);
            pressureDialog.setUnit(Unit);
            pressureDialog.setListener(listener);
            pressureDialog.show();
        }
    }

    /**
     * Opens the station picker aimed at locationEdit and pre-set to the current code; the chosen
     * station is expected to be written into that field.
     */
    private void selectStation() {
        stationDialog = new StationDialog(SensitiveAltimeterActivity.this);
        stationDialog.setTarget(locationEdit);
        stationDialog.setLocation(location_code);
        stationDialog.show();
    }

    private class KnobListener implements AltitudeIndicator.OnKnobTurnListener {
        /**
         * Each knob step moves the reference by 10 hPa per unit of delta; a delta of 0.5 adds 5
         * hPa. A zero delta still refreshes the counter, so the counter always matches
         * referencePressure.
         */
        public void onKnobTurn(AltitudeIndicator obj, float delta, float newAngle) {
            if (delta != 0.0F) {
                referencePressure += 10.0F * delta;
                listener.setReferencePressure(referencePressure);
                referenceChanging = true;
                updateIndicator();
            }
            pressureCounter.setValue(referencePressure * rUnit);
        }
    }

    private class UnitListener implements AdapterView.OnItemSelectedListener {
        /**
         * Positions 0 to 2 switch both conversion factors, set two decimal places on the counter
         * for inHg and none otherwise, redraw the counter in the new unit and persist the index.
         * Any other position falls through to default and changes nothing.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {    
            switch (pos) {
              case PRESSURE_UNIT_HPA:
              case PRESSURE_UNIT_MMHG:
              case PRESSURE_UNIT_INHG:
                Unit = pressureUnits[pos];
                rUnit = pressureUnitsR[pos];
                currentUnitIndex = pos;

                if(currentUnitIndex == PRESSURE_UNIT_INHG) {
                    pressureCounter.setPoint(2);
                } else {
                    pressureCounter.setPoint(0);
                }
                pressureCounter.setValue(referencePressure * rUnit);

                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("pressure_unit", currentUnitIndex);
                editor.commit();
              default:
            }
        }
      
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to hPa, so the unit index always has a valid value.
            parent.setSelection(PRESSURE_UNIT_HPA);
        }

    }

    static class TransferCompleteHandler extends Handler {
        private final WeakReference<SensitiveAltimeterActivity> activityReference; 

        TransferCompleteHandler(SensitiveAltimeterActivity activity) {

            /*
             * Use weak reference to the activity in the handler in order 
             * to prevent memory leaks.
             */
            activityReference = new WeakReference<SensitiveAltimeterActivity>(activity);
        }

        /**
         * Runs on the thread whose looper the handler was created on, here the UI thread in
         * onCreate, so TransferComplete may touch views. It does nothing once the activity has
         * been collected.
         */
        public void handleMessage(Message msg) {
            SensitiveAltimeterActivity activity = activityReference.get();

            if (activity != null) activity.TransferComplete();
        }
    }

    TransferCompleteHandler complete;

    /**
     * Handles the end of a weather query. It takes the report text from the client, optionally
     * reads a timestamp, scans for an altimeter group, and then either applies the pressure or
     * reports failure by toast and sound.
     */
    void TransferComplete() {
        boolean foundSetting = false;
        boolean foundTime = false;
        String info = client.getData();
        String message = "";
        float p = 0.0F;

        // A null result means the query failed; the client's error text is shown.
        if (info == null) {
            if ((pool != null) && (enableSoundUpdate))
                    pool.play(soundFail, 1.0F, 1.0F, 0, 0, 1.0F);
            Toast.makeText(this, "Failed to receive weather data\n" + client.getError(), Toast.LENGTH_LONG).show();
        }
        else {
            // A timestamp is accepted only when the text has a newline at index 16, with year,
            // month, day, hour and minute at fixed character positions. The month is reduced by
            // one because GregorianCalendar months start at 0. A bad number leaves foundTime
            // false.
            if (info.length() > 16 && info.charAt(16) == '\n') {
                try {
                    int year = Integer.parseInt(info.substring(0, 4));
                    int month = Integer.parseInt(info.substring(5, 7));
                    int day = Integer.parseInt(info.substring(8, 10));
                    int hour = Integer.parseInt(info.substring(11, 13));
                    int min = Integer.parseInt(info.substring(14, 16));
                    reportTime.set(year, month - 1, day, hour, min);
                    foundTime = true;
                } catch (NumberFormatException e) {}
            }
            
            // Tokens split on whitespace are never empty, so charAt(0) is safe. If several groups
            // match, the last one wins.
            StringTokenizer st = new StringTokenizer(info);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // An A group gives inches of mercury in hundredths: A2992 gives 2992, which
                // becomes 29.92 inHg or about 1013.2 hPa. The spinner is switched to inHg to
                // match.
                if ((token.charAt(0) == 'A') && (token.length() == 5))
                    try {
                        int x = Integer.parseInt(token.substring(1));
                        pressureUnit.setSelection(PRESSURE_UNIT_INHG);
                        p = x * 0.01F * pressureUnits[PRESSURE_UNIT_INHG];
                        foundSetting = true;
                    } catch (NumberFormatException e) {}
                // A Q group gives hPa directly: Q1013 gives 1013 hPa, and the spinner is switched
                // to hPa.
                if ((token.charAt(0) == 'Q') && (token.length() == 5))
                    try {
                        int x = Integer.parseInt(token.substring(1));
                        pressureUnit.setSelection(PRESSURE_UNIT_HPA);
                        p = x;
                        foundSetting = true;
                    } catch (NumberFormatException e) {}
            }

            time.setTime(new Date());
                
            if (foundSetting) {
                if ((pool != null) && (enableSoundUpdate))
                    pool.play(soundRing, 1.0F, 1.0F, 0, 0, 1.0F);
                if (foundTime) {
                    // Both calendars are GMT, so the difference divided by 60000 is whole minutes
                    // since the observation; for example, 1,800,000 ms gives 30.
                    long diff = (time.getTimeInMillis() - reportTime.getTimeInMillis()) / 60000;
                    message = String.format(Locale.US, "\nobserved %d minutes ago" , diff);
                }
                Toast.makeText(this, "Weather report received" + message, Toast.LENGTH_SHORT).show();

                // p is already in hPa; the counter is redrawn using whatever rUnit is current when
                // this runs.
                referencePressure = p;
                listener.setReferencePressure(p);
                pressureCounter.setValue(referencePressure * rUnit);
            } else {
                if ((pool != null) && (enableSoundUpdate))
                    pool.play(soundFail, 1.0F, 1.0F, 0, 0, 1.0F);
                Toast.makeText(this, "No altimeter setting in weather report", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Refreshes every display that exists in the chosen layout, each guarded by a null check, from
     * altitude and the smoothed sensor pressure.
     */
    private void updateIndicator() {
        if (alt != null) alt.setAltitude(altitude);
        
        if (textPressure != null) {
            float x = listener.pressure * rUnit;
            
            // Decimal places shrink as the value grows so the width stays similar: 29.921 inHg,
            // 760.00 mmHg, 1013.2 hPa.
            if (x < 100.0F)
                textPressure.setText(String.format(Locale.US, "%.3f", x));
            else if (x < 1000.0F)
                textPressure.setText(String.format(Locale.US, "%.2f", x));
            else
                textPressure.setText(String.format(Locale.US, "%.1f", x));
        }

        if (textPressureLabel != null) {
            textPressureLabel.setText(pressureUnitNames[currentUnitIndex]);
        }

        if (textMeters != null) {
            float x = altitude;
            // Blends with the previous display: if 100 was shown and the new altitude is 104, the
            // result is 100*0.25 + 104*0.75 = 103.
            if (indicationMeters != Long.MIN_VALUE)
                x = indicationMeters * hysteresis + x * (1 - hysteresis);
            indicationMeters = Math.round(x);
            textMeters.setText(String.valueOf(indicationMeters));
        }

        if (textFeet != null) {
            // Feet are derived from metres with 3.28084 and smoothed separately against their own
            // previous display.
            float x = altitude * altitudeUnitsR[ALTITUDE_UNIT_FT];
            if (indicationFeet != Long.MIN_VALUE)
                x = indicationFeet * hysteresis + x * (1 - hysteresis);
            indicationFeet = Math.round(x);
            textFeet.setText(String.valueOf(indicationFeet));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before setContentView because the indicator type picks one of three
        // layouts. Views missing from a layout come back null and are skipped later.
        super.onCreate(savedInstanceState);

        pool = new SoundPool(8, AudioManager.STREAM_NOTIFICATION, 0);
        soundRing = pool.load(this, R.raw.ring, 1);
        soundFail = pool.load(this, R.raw.failure, 1);

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        prefListener = new PrefChangeListener();
        pref.registerOnSharedPreferenceChangeListener(prefListener);

        // Reading a stored value of a different type throws ClassCastException, so each typed read
        // falls back to its default.
        try {
        indicatorType = pref.getInt(AltimeterPreferenceFragment.PREF_INDICATOR_TYPE, 1);
        } catch (ClassCastException e) {
            indicatorType = 1;
        }

        if (indicatorType == 0) setContentView(R.layout.digital);
        if (indicatorType == 1) setContentView(R.layout.classic);
        if (indicatorType == 2) setContentView(R.layout.hybrid);

        enableSoundUpdate = pref.getBoolean(AltimeterPreferenceFragment.PREF_SOUND_UPDATE, false);
        keep_on = pref.getBoolean(AltimeterPreferenceFragment.PREF_KEEP_SCREEN_ON, false);
        if (keep_on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        knobListener = new KnobListener();

        // Unit and rUnit are set to hPa here; the spinner's selection callback later replaces them
        // to match currentUnitIndex.
        currentUnitIndex = pref.getInt("pressure_unit", 0);
        Unit = 1;
        rUnit = 1;

        time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        reportTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        
        // The handler is created on the UI thread and handed to the client, which uses it to
        // trigger TransferComplete when a query ends.
        complete = new TransferCompleteHandler(this);
        client = new WeatherReceiver(complete);
        
        alt = (AltitudeIndicator) findViewById(R.id.altimeter);
        textPressure = (TextView) findViewById(R.id.pressure);
        textPressureLabel = (TextView) findViewById(R.id.pressure_label);
        textMeters = (TextView) findViewById(R.id.meters);
        textFeet = (TextView) findViewById(R.id.feet);

        /*
         * By default, correctionEnable is 'false'.
         */
        correctionEnable = pref.getBoolean(AltimeterPreferenceFragment.PREF_CORRECTION_ENABLE, false);
        
        try {
        correctionDelta = pref.getFloat(AltimeterPreferenceFragment.PREF_CORRECTION_VALUE, 0.0F);
        } catch (java.lang.ClassCastException e) {
            correctionDelta = 0.0F;
        }

        try {
        smoothingPeriod = pref.getInt(AltimeterPreferenceFragment.PREF_SMOOTHING, 8);
        } catch (java.lang.ClassCastException e) {
            smoothingPeriod = 8;
        }

        try {
        altitudeUnitIndex = pref.getInt(AltimeterPreferenceFragment.PREF_ALTITUDE_UNIT, ALTITUDE_UNIT_FT);
        } catch (java.lang.ClassCastException e) {
            altitudeUnitIndex = ALTITUDE_UNIT_FT;
        }

        try {
        warningAltitude = pref.getFloat(AltimeterPreferenceFragment.PREF_WARNING_ALTITUDE, 10000.0F);
        } catch (java.lang.ClassCastException e) {
            warningAltitude = 10000.0F;
        }

        
        if (alt != null) {
            // The dial receives units per metre, so it can scale the metre altitude itself.
            alt.setUnit(altitudeUnitsR[altitudeUnitIndex], altitudeUnitNames[altitudeUnitIndex]);
            alt.setWarning(warningAltitude);
            alt.setKnobTurnListener(knobListener);
        }
        
        // Used without a null check here and in the listeners, so each layout is expected to
        // contain this counter.
        pressureCounter = (MechanicalCounter) findViewById(R.id.reference_pressure);
        pressureCounter.setOnClickListener(new CounterClickListener());
        pressureCounter.setClickable(true);
        pressureSetListener = new PressureSetListener();

        // The stored value is in milliseconds; registerListener below receives it times 1000 as
        // microseconds, so the default 125 becomes 125000 µs.
        sensorPeriod = pref.getInt(AltimeterPreferenceFragment.PREF_SENSOR_PERIOD, 125);

        pressureUnitNames = getResources().getStringArray(R.array.pressure_units);

        pressureUnit = (Spinner) findViewById(R.id.pressure_unit);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.unit_spinner, pressureUnitNames);
        adapter.setDropDownViewResource(R.layout.unit_spinner_dropdown);
        pressureUnit.setAdapter(adapter);
        pressureUnit.setOnItemSelectedListener(new UnitListener());
        // Selecting the saved index makes the spinner call UnitListener, which sets the real
        // conversion factors. The decimal point is set here too so the counter is right before
        // that callback runs.
        pressureUnit.setSelection(currentUnitIndex);
        if(currentUnitIndex == PRESSURE_UNIT_INHG) {
            pressureCounter.setPoint(2);
        } else {
            pressureCounter.setPoint(0);
        }

        locationEdit = (TextView) findViewById(R.id.location_id);
        location_code = pref.getString("location_code", "");
        locationEdit.setText(location_code);
        locationEdit.setOnClickListener(new StationClickListener());
        
        // Resource defaults are used only when the preferences hold no value.
        weatherDirectory = getString(R.string.default_directory);
        weatherSuffix = getString(R.string.default_suffix);

        weatherDirectory = pref.getString("weather_directory", weatherDirectory);
        weatherSuffix = pref.getString("weather_suffix", weatherSuffix);
        
        standardButton = (Button) findViewById(R.id.standard);
        if (standardButton != null)
            standardButton.setOnClickListener(new StandardClickListener());

        updateButton = (Button) findViewById(R.id.query);
        if (updateButton != null)
            updateButton.setOnClickListener(new QueryClickListener());
        
        // The listener must exist before the reference is applied and the sensor is registered,
        // because both call into it.
        listener = new PressureListener();
        listener.setSmoothing(smoothingPeriod);
        listener.reset();

        // Restores the reference saved in onPause or onStop, or standard atmosphere on first run.
        referencePressure = pref.getFloat("reference_pressure", SensorManager.PRESSURE_STANDARD_ATMOSPHERE);
        listener.setReferencePressure(referencePressure);

        mngr = (SensorManager) getSystemService(SENSOR_SERVICE);
        pressureSensor = mngr.getDefaultSensor(Sensor.TYPE_PRESSURE);

        if (pressureSensor != null)
            mngr.registerListener(listener, pressureSensor, sensorPeriod * 1000);
        else Toast.makeText(this, "No pressure sensor", Toast.LENGTH_LONG).show();

        // Starts the weather client once for the activity's life; onDestroy interrupts it.
        client.start();
    }

    /********************************************************************************
     * Unregister the sensor listener and save the reference pressure parameter.
     ********************************************************************************/
    @Override
    public void onStop() {
        mngr.unregisterListener(listener);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("reference_pressure", referencePressure);
        editor.apply();
        super.onStop();
    }
    
    /********************************************************************************
     * Unregister the sensor listener and save the reference pressure parameter.
     ********************************************************************************/
    @Override
    public void onPause() {
        mngr.unregisterListener(listener);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("reference_pressure", referencePressure);
        editor.apply();
        super.onPause();
    }

    /********************************************************************************
     * Stop following preference changes, end the weather thread and free the sounds.
     ********************************************************************************/
    @Override
    public void onDestroy() {
        pref.unregisterOnSharedPreferenceChangeListener(prefListener);
        client.interrupt();
        pool.release();
        super.onDestroy();
    }

    /********************************************************************************
     * Re-register the sensor pressure event listener.
     ********************************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Resetting makes the first reading after resume refill the whole filter, so stale samples
        // from before the pause are not averaged in.
        listener.reset();
        if (pressureSensor != null)
            mngr.registerListener(listener, pressureSensor, sensorPeriod * 1000);
        else Toast.makeText(this, "No pressure sensor", Toast.LENGTH_LONG).show();
    }

    /********************************************************************************
     * Restart the activity after the preferences screen, or take the selected station.
     ********************************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Restarting with the same intent runs onCreate again, so a new indicator type, which
        // selects the layout, takes effect. NO_ANIMATION hides the swap.
        if (requestCode == REQUEST_CODE_PREFERENCES && resultCode == RESULT_OK) {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
        }
        if (requestCode == REQUEST_CODE_STATIONS && resultCode == RESULT_OK) {
            // The chosen station only fills the field; no query is started here.
            locationEdit.setText(data.getStringExtra("station"));
        }
    }

    /********************************************************************************
     * Respond to the changes of preferences without restarting the activity.
     ********************************************************************************/
    class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals(AltimeterPreferenceFragment.PREF_SOUND_UPDATE)) {
                enableSoundUpdate = sharedPreferences.getBoolean(key, false);
            }

            if (key.equals(AltimeterPreferenceFragment.PREF_ALTITUDE_UNIT)) {
                // Re-reads the altitude unit and passes the dial its new factor and name.
                altitudeUnitIndex = pref.getInt(key, ALTITUDE_UNIT_FT);
                if (alt!= null) alt.setUnit(altitudeUnitsR[altitudeUnitIndex], altitudeUnitNames[altitudeUnitIndex]);
            }
            if (key.equals(AltimeterPreferenceFragment.PREF_SENSOR_PERIOD)) {
                // The sampling period can only change by unregistering and registering again with
                // the new value in microseconds.
                sensorPeriod = pref.getInt(key, sensorPeriod);
                mngr.unregisterListener(listener);
                mngr.registerListener(listener, pressureSensor, sensorPeriod * 1000);
            }
            if (key.equals(AltimeterPreferenceFragment.PREF_SMOOTHING)) {
                smoothingPeriod = pref.getInt(key, 8);
                // setSmoothing allocates a new window and forces a refill, so the average restarts
                // at the new length.
                listener.setSmoothing(smoothingPeriod);
            }

            if (key.equals(AltimeterPreferenceFragment.PREF_KEEP_SCREEN_ON)) {
                keep_on = pref.getBoolean(key, false);
                if (keep_on) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            if (key.equals(AltimeterPreferenceFragment.PREF_CORRECTION_ENABLE)) {
                correctionEnable = pref.getBoolean(key, correctionEnable);
            }
            if (key.equals(AltimeterPreferenceFragment.PREF_CORRECTION_VALUE)) {
                correctionDelta = pref.getFloat(key, correctionDelta);
            }
        }
    }

    /**
     * Turns raw sensor samples into a smoothed pressure in hPa and an altitude, and keeps the
     * reference pressure last applied in p0.
     */
    public class PressureListener implements SensorEventListener {
        float pressure = 0.0F;
        int filterSize = 0;
        int filterIndex = 0;
        float []filterArray;
        float filterSizeR = 1;
        boolean inReset = true;
        
        /**
         * Sizes the moving-average window to n samples, with at least 1, and marks the filter for
         * refilling from the next sample.
         */
        public void setSmoothing(int n) {
            if (n < 1) n = 1;
            filterIndex = 0;
            filterSize = n;
            filterSizeR = 1.0F / n;
            filterArray = new float[filterSize];
            inReset = true;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        float p0 = 0.0F;
        
        /**
         * Ignores NaN, negative values and repeats of the last accepted value. Otherwise it stores
         * the reference in the activity, redraws the counter, and recomputes altitude from the
         * current smoothed pressure, or NaN when the device has no sensor.
         */
        public void setReferencePressure(float p) {
            
            if (Float.isNaN(p)) return;
            if (p < 0) return;
            if (p == p0) return;
            referencePressure = p;
            pressureCounter.setValue(referencePressure * rUnit);
            p0 = p;
            if (pressureSensor == null)
                altitude = Float.NaN;
            else
                altitude = AtmosphereModel.getAltitude(p0, pressure);
            updateIndicator();
        }

        public void onSensorChanged(SensorEvent event) {
            // A zero reading is treated as no data and only arms a refill, so it never enters the
            // average.
            float p = event.values[0];
            
            if (p == 0.0F) {
                inReset = true;
            } else {

                if (correctionEnable) {p += correctionDelta;}

                // After a reset, the whole window is filled with the first sample so the average
                // starts at that value instead of ramping up from zeros. With a window of 4
                // holding 1000 and a new 1004, the next average is 4004/4 = 1001.
                if (inReset) {
                    inReset = false;
                    pressure = p;
                    filterIndex = 0;
                    for (int i = 0; i < filterArray.length; i++) filterArray[i] = p;
                } else {
                    // filterIndex is a circular write position over the window; it wraps before
                    // and after each write so it stays in range even after the window is resized.
                    if (filterIndex >= filterArray.length) filterIndex = 0;
                    filterArray[filterIndex++] = p;

                    if (filterIndex >= filterArray.length) filterIndex = 0;

                    float sum = 0.0F;
                    for (int i = 0; i < filterArray.length; i++) {
                        sum += filterArray[i];
                    }
                    pressure = sum * filterSizeR;
                }

                // Altitude is computed only when both the reference and the smoothed pressure are
                // positive; otherwise it is shown as 0.
                if ((p0 > 0.0f) && (pressure > 0.0f)) {
                    altitude = AtmosphereModel.getAltitude(p0, pressure);
                } else {
                    altitude = 0.0F;
                }
                updateIndicator();
            }
        }

        public void reset() {
            inReset = true;
        }
    }
}
