/*
 * Drives the settings screen the way a user does, from a main activity on the dial layout that is
 * created anew for each test. openSettings clicks the menu item, takes the intent the main
 * activity asked to start for a result, and builds the settings activity from it. Tests then
 * change widgets and check both the saved preferences and the main activity that is still running.
 * The last test checks that a destroyed main activity no longer reacts.
 */
package com.tallevo.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A field initialiser, so each test method gets a new main activity with a pressure sensor on
     * layout 1.
     */
    SensitiveAltimeterActivity main = MainScreen.start(1);

    /** Opens the settings screen from the main activity's menu, as the user does. */
    AltimeterPreferenceActivity openSettings() {
        shadowOf(main).clickMenuItem(R.id.indicator);
        // peek leaves the intent queued, so a test can later take it with
        // getNextStartedActivityForResult and answer it.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(SensitiveAltimeterActivity.REQUEST_CODE_PREFERENCES, started.requestCode);
        AltimeterPreferenceActivity s =
                Robolectric.buildActivity(AltimeterPreferenceActivity.class, started.intent).setup().get();
        MainScreen.idle();
        return s;
    }

    /** Taps a number field, types into its dialog and presses Set. */
    static void enterNumber(Activity s, int fieldId, String text) {
        // Tapping a number field opens a dialog whose edit box is R.id.number; Set is pressed with
        // no idle in between.
        s.findViewById(fieldId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.number)).setText(text);
        d.findViewById(R.id.set).performClick();
    }

    @Test
    public void saveReturnsOkAndTheMainScreenRestartsOnTheChosenLayout() {
        AltimeterPreferenceActivity s = openSettings();
        ((Spinner) s.findViewById(R.id.indicator_type)).setSelection(0);
        MainScreen.idle();
        s.findViewById(R.id.save).performClick();
        assertTrue(s.isFinishing());
        // Save finishes with RESULT_OK, and the choice is already saved in preferences by then.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(0, MainScreen.prefs().getInt("indicator_type", -1));

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Handing RESULT_OK back makes the main activity finish and start itself again; launching
        // that restart intent shows the chosen layout.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        SensitiveAltimeterActivity again = MainScreen.launch(restart).get();
        // Layout 0 has no dial but does have the pressure label.
        assertNull(again.alt);
        assertNotNull(again.findViewById(R.id.pressure_label));
    }

    @Test
    public void numberDialogsAndCheckBoxesWriteTheirKeys() {
        AltimeterPreferenceActivity s = openSettings();
        TextView smoothing = (TextView) s.findViewById(R.id.smoothing);
        enterNumber(s, R.id.smoothing, "12");
        assertEquals(12, MainScreen.prefs().getInt("smoothing", -1));
        assertEquals(12, main.listener.filterSize);
        // The number dialog's title is the setting's own label.
        assertEquals(s.getString(R.string.smoothing), ShadowDialog.getLatestDialog().getWindow().getAttributes().getTitle().toString());
        // Unparsable text keeps the old number.
        enterNumber(s, R.id.smoothing, "many");
        // After text that doesn't parse, both the saved value and the field's text stay at 12.
        assertEquals(12, MainScreen.prefs().getInt("smoothing", -1));
        assertEquals("12", smoothing.getText().toString());

        // A fractional value is stored as a float under warning_altitude.
        enterNumber(s, R.id.warning, "5000.5");
        assertEquals(5000.5F, MainScreen.prefs().getFloat("warning_altitude", 0), 0.001F);

        // A click on the check box saves true, and the running main activity's correction flag
        // follows.
        s.findViewById(R.id.correction_enable).performClick();
        assertTrue(MainScreen.prefs().getBoolean("correction_enable", false));
        assertTrue(main.correctionEnable);
    }

    @Test
    public void changesReachTheRunningMainScreen() {
        AltimeterPreferenceActivity s = openSettings();
        ((Spinner) s.findViewById(R.id.altitude_unit)).setSelection(SensitiveAltimeterActivity.ALTITUDE_UNIT_M);
        MainScreen.idle();
        ClassicIndicator dial = (ClassicIndicator) main.alt;
        // Metres mean a factor of 1 and the unit name m on the dial.
        assertEquals(1.0F, dial.altUnit, 0);
        assertEquals("m", dial.unitName);

        s.findViewById(R.id.keep_on).performClick();
        // Keep-on sets the keep-screen-on flag on the main activity's window while settings are
        // still open.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aboutShowsThePicture() {
        shadowOf(main).clickMenuItem(R.id.about);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView picture = (ImageView) d.findViewById(R.id.picture);
        // The about dialog's picture must be created from the aneroid drawable resource.
        assertEquals(R.drawable.aneroid, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsChanges() {
        // A second main activity is launched and destroyed before the settings change, so that
        // only main should follow the change.
        ActivityController<SensitiveAltimeterActivity> c = MainScreen.launch(MainScreen.launcherIntent());
        SensitiveAltimeterActivity closed = c.get();
        c.pause().stop().destroy();
        enterNumber(openSettings(), R.id.sensor_period, "100");
        assertEquals(100, main.sensorPeriod);
        assertTrue(shadowOf(MainScreen.sensorManager()).hasListener(main.listener));
        // The new period of 100 reaches main, which stays registered, while the destroyed
        // activity's listener is gone.
        assertFalse(shadowOf(MainScreen.sensorManager()).hasListener(closed.listener));
    }
}
