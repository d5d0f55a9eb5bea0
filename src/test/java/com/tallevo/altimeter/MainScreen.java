/*
 * Drives the main activity the way the launcher would. start saves the layout choice, makes sure
 * the shadow sensor manager has a pressure sensor and launches; send delivers readings to every
 * registered listener; idle advances the main looper so that posted work runs before a check.
 * Tests that need no sensor call launch directly.
 */
package com.tallevo.altimeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the main activity as the launcher does, with Robolectric's sensor manager holding a
 * pressure sensor (or none), and feeds it readings.
 */
class MainScreen {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SensitiveAltimeterActivity.class);
    }

    static void addPressureSensor() {
        // The guard keeps repeated starts in one test from adding a second pressure sensor.
        if (sensorManager().getDefaultSensor(Sensor.TYPE_PRESSURE) == null)
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
    }

    static ActivityController<SensitiveAltimeterActivity> launch(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // before idle lets its first layout pass run.
        ActivityController<SensitiveAltimeterActivity> c =
                Robolectric.buildActivity(SensitiveAltimeterActivity.class, intent).setup();
        idle();
        return c;
    }

    /** Launches with a pressure sensor on the layout that indicatorType picks. */
    static SensitiveAltimeterActivity start(int indicatorType) {
        // Committed synchronously before the launch, so the activity reads the chosen layout as it
        // starts.
        prefs().edit().putInt("indicator_type", indicatorType).commit();
        addPressureSensor();
        return launch(launcherIntent()).get();
    }

    static void send(float... pressures) {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_PRESSURE);
        for (float p : pressures) {
            // Each value becomes one event with values[0] set to the pressure in hPa; all events
            // share the same timestamp.
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] {p}).setTimestamp(1).build());
        }
        // Idles once after all the readings, so whatever they posted runs together before the
        // caller checks.
        idle();
    }

    static void idle() {
        // Layout passes (spinner selections among them) run on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
