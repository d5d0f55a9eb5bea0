/*
 * Checks the station picker opened from the main screen's code field: when Add is enabled, adding,
 * selecting, deleting and replacing saved codes, the list surviving a reopen, and the Nearest
 * button handing off to the station list for a result. Saved codes are read back from the stations
 * shared preferences as one comma-separated string.
 */
package com.tallevo.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StationDialogTest {

    /**
     * Each test gets a new main activity; code is the field that the picker writes the chosen code
     * into.
     */
    SensitiveAltimeterActivity a = MainScreen.start(1);
    TextView code = (TextView) a.findViewById(R.id.location_id);

    StationDialog open() {
        code.performClick();
        MainScreen.idle();
        return (StationDialog) ShadowDialog.getLatestDialog();
    }

    static String saved() {
        // Empty when nothing has been saved yet.
        return MainScreen.app().getSharedPreferences("stations", 0).getString("stations", "");
    }

    static void type(StationDialog d, String text) {
        ((EditText) d.findViewById(R.id.location)).setText(text);
    }

    static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so the text matches the adapter's data without
        // a layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.location_name)).getText().toString();
    }

    @Test
    public void addSelectDeleteAndReplaceStations() {
        StationDialog d = open();
        Button add = (Button) d.findViewById(R.id.add);
        Button delete = (Button) d.findViewById(R.id.delete);
        ListView list = (ListView) d.findViewById(R.id.stations);

        // Here SEA leaves Add disabled and KSEA enables it, and the typed code is already copied
        // to the main screen's field.
        type(d, "SEA");
        assertFalse(add.isEnabled());
        type(d, "KSEA");
        assertTrue(add.isEnabled());
        assertEquals("KSEA", code.getText().toString());
        add.performClick();
        type(d, "KBFI");
        add.performClick();
        // Codes are saved in the order they were added.
        assertEquals("KSEA,KBFI", saved());
        assertEquals(2, list.getCount());
        assertEquals("KBFI", row(list, 1));

        // Selecting an entry puts it in the edit box and the code field.
        assertFalse(delete.isEnabled());
        // Row 0 is KSEA; Delete stays disabled until a row is selected.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("KSEA", code.getText().toString());
        assertEquals("KSEA", ((EditText) d.findViewById(R.id.location)).getText().toString());
        assertTrue(delete.isEnabled());

        delete.performClick();
        // Deleting the selected KSEA leaves only KBFI, both saved and shown.
        assertEquals("KBFI", saved());
        assertEquals(1, list.getCount());

        // A long press replaces the entry with the edit box's text.
        type(d, "KPAE");
        // The long-press listener is called directly with a null view; only the position is used.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("KPAE", row(list, 0));

        // The saved list comes back the next time the picker opens.
        d.dismiss();
        d = open();
        // Reopening rebuilds the list from the saved string, which still holds one entry.
        assertEquals(1, ((ListView) d.findViewById(R.id.stations)).getCount());
    }

    @Test
    public void addStartsDisabledWhenTheCodeFieldIsEmpty() {
        assertEquals("", code.getText().toString());
        // A new main activity's code field is empty, so the picker opens with Add disabled.
        assertFalse(open().findViewById(R.id.add).isEnabled());
    }

    @Test
    public void nearestOpensTheStationListAndItsResultLandsInTheCodeField() {
        StationDialog d = open();
        d.findViewById(R.id.nearest).performClick();
        // Nearest closes the picker before the station list starts.
        assertFalse(d.isShowing());

        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SensitiveAltimeterActivity.REQUEST_CODE_STATIONS, started.requestCode);
        // Resolved through the package manager to show that the intent targets
        // StationListActivity.
        ResolveInfo info = a.getPackageManager().resolveActivity(started.intent, 0);
        assertEquals(StationListActivity.class.getName(), info.activityInfo.name);

        // A result holding station=KPDX is delivered as if the list had returned it, and it lands
        // in the code field.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("station", "KPDX"));
        assertEquals("KPDX", code.getText().toString());
    }
}
