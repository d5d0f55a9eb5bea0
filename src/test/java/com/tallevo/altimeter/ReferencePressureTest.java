/*
 * Checks the ways the reference pressure can change here: the Standard button and menu item, the
 * counter's PressureDialog, the known-altitude dialog, dragging the dial, and saving across a
 * restart, plus the counter's layout when built from a bare text size. Dialogs are found with
 * ShadowDialog.getLatestDialog, so each helper idles after the click that opens one.
 */
package com.tallevo.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReferencePressureTest {

    /**
     * Standard sea-level pressure in hPa, the value both Standard controls set.
     */
    static final float STANDARD = 1013.25F;

    /** Types text into the dialog's field and presses its Set button. */
    static Dialog enter(int fieldId, String text) {
        // Depends on the dialog just opened being the latest one; a dialog opened in between would
        // receive the text instead.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(fieldId)).setText(text);
        // performClick runs the Set listener at once; the idle afterwards lets any redraw posted
        // by the new reference run.
        d.findViewById(R.id.set).performClick();
        MainScreen.idle();
        return d;
    }

    static Dialog openCounterDialog(SensitiveAltimeterActivity a) {
        a.pressureCounter.performClick();
        MainScreen.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void standardButtonAndMenuSetStandardPressure() {
        // A saved reference of 990 is read at start, which gives the Standard button something to
        // change.
        MainScreen.prefs().edit().putFloat("reference_pressure", 990F).commit();
        SensitiveAltimeterActivity a = MainScreen.start(1);
        assertEquals(990F, a.referencePressure, 0.001F);
        a.findViewById(R.id.standard).performClick();
        assertEquals(STANDARD, a.referencePressure, 0.001F);
        assertEquals(STANDARD, a.pressureCounter.value, 0.001F);

        // Moved off standard again so that the menu item's effect can be seen.
        a.listener.setReferencePressure(1000F);
        shadowOf(a).clickMenuItem(R.id.standard);
        assertEquals(STANDARD, a.referencePressure, 0.001F);
    }

    @Test
    public void counterDialogTakesTheNumberInTheShownUnit() {
        SensitiveAltimeterActivity a = MainScreen.start(1);
        Dialog d = openCounterDialog(a);
        assertTrue(d instanceof PressureDialog);
        // The standard 1013.25 hPa shows as 1013 because hPa uses the whole-number format.
        assertEquals("1013", ((EditText) d.findViewById(R.id.pressure)).getText().toString());

        enter(R.id.pressure, "1020");
        // A number that parses dismisses the dialog and becomes the reference, in hPa.
        assertFalse(d.isShowing());
        assertEquals(1020F, a.referencePressure, 0.001F);

        // Text that isn't a number changes nothing and the dialog stays open.
        d = openCounterDialog(a);
        enter(R.id.pressure, "high");
        assertTrue(d.isShowing());
        assertEquals(1020F, a.referencePressure, 0.001F);
        d.dismiss();

        // In inHg a number above 1000 is read as hundredths.
        a.pressureUnit.setSelection(SensitiveAltimeterActivity.PRESSURE_UNIT_INHG);
        MainScreen.idle();
        d = openCounterDialog(a);
        // 1020 hPa / 33.86388 hPa per inHg ≈ 30.12, shown with two decimals.
        assertEquals("30.12", ((EditText) d.findViewById(R.id.pressure)).getText().toString());
        enter(R.id.pressure, "2992");
        // The typed 2992 becomes 29.92 inHg, and 29.92 × 33.86388 ≈ 1013.21 hPa.
        assertEquals(29.92F * 33.86388F, a.referencePressure, 0.01F);
    }

    @Test
    public void knownAltitudeInFeetSetsTheReference() {
        SensitiveAltimeterActivity a = MainScreen.start(1);
        MainScreen.send(1000);
        // The menu click goes through the activity's options-menu handler; the idle lets the
        // dialog show.
        shadowOf(a).clickMenuItem(R.id.known_altitude);
        MainScreen.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AltitudeDialog);
        // With no altitude unit saved the dialog reads feet, so the typed value is scaled from
        // feet.
        assertEquals("feet", ((TextView) d.findViewById(R.id.altitude_unit)).getText().toString());

        enter(R.id.altitude, "1000");
        assertFalse(d.isShowing());
        // 1000 ft × 0.3048 = 304.8 m; the new reference makes the current 1000 hPa reading show
        // exactly that altitude.
        assertEquals(304.8F, a.altitude, 0.1F);
        assertEquals(AtmosphereModel.getReference(1000F, 304.8F), a.referencePressure, 0.01F);
    }

    @Test
    public void draggingRoundTheDialTurnsTheReference() {
        SensitiveAltimeterActivity a = MainScreen.start(1);
        View dial = (View) a.alt;
        // The touch points sit on a circle around the centre, with a radius of half the smaller
        // half-dimension.
        float cx = dial.getWidth() / 2F, cy = dial.getHeight() / 2F, r = Math.min(cx, cy) / 2;
        long t = SystemClock.uptimeMillis();
        // A quarter turn clockwise (from three to six o'clock) is a quarter knob rotation: +2.5 hPa.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        // A single move jumps from the three o'clock point to six o'clock, and the up event ends
        // the drag at the same spot.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx, cy + r, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy + r, 0));
        // Both the stored reference and the counter move to 1013.25 + 2.5 = 1015.75.
        assertEquals(STANDARD + 2.5F, a.referencePressure, 0.01F);
        assertEquals(STANDARD + 2.5F, a.pressureCounter.value, 0.01F);
    }

    @Test
    public void unitAndReferenceSurviveARestart() {
        // Launched without a sensor, since the restart check needs only what is saved.
        ActivityController<SensitiveAltimeterActivity> c = MainScreen.launch(MainScreen.launcherIntent());
        SensitiveAltimeterActivity a = c.get();
        a.listener.setReferencePressure(1020F);
        a.pressureUnit.setSelection(SensitiveAltimeterActivity.PRESSURE_UNIT_INHG);
        MainScreen.idle();
        // 1020 hPa × 0.029529987 inHg per hPa ≈ 30.12, with two digits after the decimal point.
        assertEquals(1020F * 0.029529987F, a.pressureCounter.value, 0.001F);
        assertEquals(2, a.pressureCounter.point);
        // The full shutdown gives the activity its chance to save the state that the fresh launch
        // below reads back.
        c.pause().stop().destroy();

        a = MainScreen.launch(MainScreen.launcherIntent()).get();
        assertEquals(1020F, a.referencePressure, 0.001F);
        assertEquals(SensitiveAltimeterActivity.PRESSURE_UNIT_INHG, a.pressureUnit.getSelectedItemPosition());
        assertEquals(1020F * 0.029529987F, a.pressureCounter.value, 0.001F);
    }

    @Test
    public void aCounterGivenOnlyATextSizeLaysOutWithAGapForTheDot() {
        SensitiveAltimeterActivity a = MainScreen.start(0);
        // Built with only a textSize attribute; the checks pin the derived digit gap and the dot
        // width to 7 px for 40 px text.
        MechanicalCounter c = new MechanicalCounter(a, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "40px").build());
        c.setPoint(2);
        // UNSPECIFIED is 0, a spec with no size, so the counter picks its own size; the layout
        // call then sizes the dot view.
        c.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
        assertEquals(40, c.textSize);
        assertEquals(7, c.digitGap);
        assertEquals(7, c.dot.getWidth());
    }
}
