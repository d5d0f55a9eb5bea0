/*
 * Checks the main activity's altitude path: steady readings through each of the three layouts, the
 * smoothing window, the pressure correction, the case with no sensor, and a saved sensor period.
 * Each test writes its preferences before starting the activity through MainScreen, so the
 * activity starts with them.
 */
package com.tallevo.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AltitudeTest {

    static String text(SensitiveAltimeterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachLayoutShowsTheAltitudeOfSteadyReadings() {
        // Indicator types 0, 1 and 2 pick the layouts: type 1 has no metre and feet fields, and
        // type 0 has no dial (alt is null) and shows the pressure as text instead.
        for (int type = 0; type <= 2; type++) {
            SensitiveAltimeterActivity a = MainScreen.start(type);
            MainScreen.send(1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000);
            // 1000 hPa against the standard 1013.25 hPa reference is about 110.9 m in the standard
            // atmosphere, shown rounded as 111 m and as 364 ft (110.9 × 3.28084 ≈ 363.8).
            assertEquals(110.9F, a.altitude, 0.2F);
            if (type == 1) {
                assertNull(a.findViewById(R.id.meters));
            } else {
                assertEquals("111", text(a, R.id.meters));
                assertEquals("364", text(a, R.id.feet));
            }
            if (type == 0) {
                assertNull(a.alt);
                assertEquals("1000.0", text(a, R.id.pressure));
                assertEquals("hPa", text(a, R.id.pressure_label));
            } else {
                assertEquals(110.9F, ((ClassicIndicator) a.alt).altitude, 0.2F);
            }
        }
    }

    @Test
    public void smoothingAveragesTheWindow() {
        // With a window of 4, the last four readings are averaged: (1000 + 1000 + 1000 + 1004) / 4
        // = 1001.
        MainScreen.prefs().edit().putInt("smoothing", 4).commit();
        SensitiveAltimeterActivity a = MainScreen.start(0);
        MainScreen.send(1000, 1000, 1000, 1004);
        assertEquals(1001.0F, a.listener.pressure, 0.001F);
        assertEquals("1001.0", text(a, R.id.pressure));
    }

    @Test
    public void correctionShiftsThePressure() {
        // The correction is added to each reading: 1000 + 13.25 = 1013.25, equal to the standard
        // reference, so the altitude is 0 m.
        MainScreen.prefs().edit().putBoolean("correction_enable", true)
                .putFloat("correction_value", 13.25F).commit();
        SensitiveAltimeterActivity a = MainScreen.start(1);
        MainScreen.send(1000);
        assertEquals(1013.25F, a.listener.pressure, 0.001F);
        assertEquals(0.0F, a.altitude, 0.01F);
    }

    @Test
    public void withoutSensorTheNoticeShowsAndTheAltitudeIsNaN() {
        // Launched without addPressureSensor, so no sensor is found: a toast appears and both the
        // activity and the dial hold NaN in place of an altitude.
        SensitiveAltimeterActivity a = MainScreen.launch(MainScreen.launcherIntent()).get();
        assertNull(a.pressureSensor);
        assertEquals("No pressure sensor", ShadowToast.getTextOfLatestToast());
        assertTrue(Float.isNaN(a.altitude));
        assertTrue(Float.isNaN(((ClassicIndicator) a.alt).altitude));
    }

    @Test
    public void savedSensorPeriodIsUsedAfterRestart() {
        // Stored under the fragment's key before the start; the checks then show the activity
        // picked up 40 and registered its listener with the pressure sensor.
        MainScreen.prefs().edit().putInt(AltimeterPreferenceFragment.PREF_SENSOR_PERIOD, 40).commit();
        SensitiveAltimeterActivity a = MainScreen.start(1);
        assertEquals(40, a.sensorPeriod);
        Sensor sensor = MainScreen.sensorManager().getDefaultSensor(Sensor.TYPE_PRESSURE);
        assertTrue(shadowOf(MainScreen.sensorManager()).hasListener(a.listener, sensor));
        assertNotNull(a.pressureSensor);
    }
}
