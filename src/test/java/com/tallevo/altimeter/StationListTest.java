/*
 * Exercises the station list end to end against the bundled list of eight stations. It covers
 * building the table through the real StationDatabaseService, reading it back on later starts,
 * sorting by code or by distance, the distance limit, long presses that open a geo address,
 * returning a tapped code, and the updater's handling of a broken file. Location fixes come
 * through the shadow location manager, and a permission denial is simulated by calling
 * onRequestPermissionsResult directly. Most tests build and then restart, so they begin from a
 * table that already exists.
 */
package com.tallevo.altimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    /** Binds the real service, as the system would, and starts the list until it is idle. */
    static ActivityController<StationListActivity> startList() {
        // Registering this service's binder means the activity's bindService call is answered with
        // it.
        StationDatabaseService service = Robolectric.buildService(StationDatabaseService.class).create().get();
        shadowOf(MainScreen.app()).setComponentNameAndServiceForBindService(
                new ComponentName(MainScreen.app(), StationDatabaseService.class), service.onBind(null));
        ActivityController<StationListActivity> c = Robolectric.buildActivity(StationListActivity.class).setup();
        // The idle runs work posted during setup, such as the bind callback, before the test looks
        // at the list.
        MainScreen.idle();
        return c;
    }

    static ListView list(StationListActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    static String info(StationListActivity a, int position) {
        ListView l = list(a);
        // A row's info text holds the code, the distance in nm and the bearing fields, with dashes
        // when no fix is known.
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.location_info))
                .getText().toString();
    }

    /** Long-presses a row and returns the map address that it opens. */
    static String longPress(StationListActivity a, int position) {
        ListView l = list(a);
        l.getOnItemLongClickListener().onItemLongClick(l, null, position, 0);
        // The long press starts a view activity whose data is a geo address with the row's
        // coordinates.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    static void deny(StationListActivity a) {
        // Answers the location permission request as denied without showing any prompt.
        a.onRequestPermissionsResult(a.MY_PERMISSIONS_GNSS,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered location listeners; the idle lets the
        // list react.
        shadowOf((LocationManager) MainScreen.app().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        MainScreen.idle();
    }

    static ActivityController<StationListActivity> buildThenRestart() {
        // The first start builds the table and the restart reads it, which is the state most tests
        // begin from.
        startList().pause().stop().destroy();
        return startList();
    }

    @Test
    public void firstStartBuildsTheTableAndALaterStartReadsIt() {
        ActivityController<StationListActivity> c = startList();
        StationListActivity a = c.get();
        // The first start records version 28 of the bundled list and builds the table through the
        // service.
        assertEquals(28, MainScreen.prefs().getInt("db_version", -1));
        assertTrue(a.databaseService.done());
        SQLiteDatabase db = new StationDatabaseHelper(a).getReadableDatabase();
        // Eight stations, seen as table rows, StationList entries and list rows alike.
        assertEquals(8, db.query("stations", null, null, null, null, null, null).getCount());
        Cursor eddf = db.query("stations", new String[] {"name"}, "id = ?", new String[] {"EDDF"}, null, null, null);
        assertTrue(eddf.moveToFirst());
        assertEquals("Frankfurt am Main Airport", eddf.getString(0));
        assertEquals(8, a.sdb.stations);
        assertEquals(8, list(a).getCount());

        c.pause().stop().destroy();
        c = startList();
        a = c.get();
        // On a restart with the same db_version, no service is bound.
        assertNull(a.databaseService);
        assertEquals(8, list(a).getCount());
        // With no fix yet, the distance and bearing show dashes.
        assertTrue(info(a, 0), info(a, 0).matches("\\w{4} ----- nm ---- ----"));

        // Update rebuilds the table, each time it is chosen.
        for (int i = 0; i < 2; i++) {
            // A row is deleted before each Update to show that the rebuild restores it, and the
            // second pass shows that a finished update can run again.
            db.delete("stations", "id = ?", new String[] {"KSEA"});
            shadowOf(a).clickMenuItem(R.id.update);
            MainScreen.idle();
            assertEquals(8, db.query("stations", null, null, null, null, null, null).getCount());
        }
        // Closing lets go of every connection.
        c.pause().stop().destroy();
        // After destroy, no service connection is left bound.
        assertTrue(shadowOf(MainScreen.app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aDistanceLimitKeepsTheNearStationsInCodeOrderAndALongPressFollowsTheRow() {
        // Saved at Sea-Tac, with a limit of 300 km.
        MainScreen.prefs().edit().putFloat("latitude", 47.45F).putFloat("longitude", -122.31F)
                .putInt("max_distance", 300000).commit();
        // A saved position with a 300000 m limit; after the denial, rows are ordered by code and
        // filtered by distance from that position.
        StationListActivity a = buildThenRestart().get();
        deny(a);
        // Four stations lie within 300 km of Sea-Tac: KBFI first and KSEA last in code order.
        assertEquals(4, list(a).getCount());
        assertTrue(info(a, 0), info(a, 0).startsWith("KBFI"));
        assertTrue(info(a, 3), info(a, 3).startsWith("KSEA"));
        // Position 2 holds KPDX, whose coordinates appear in the geo address with six decimals,
        // twice.
        assertEquals("geo:45.588700,-122.597500?q=45.588700,-122.597500", longPress(a, 2));
    }

    @Test
    public void anUpdaterKeepsWholeNamesAndNothingOfABrokenFile() throws Exception {
        SQLiteDatabase db = new StationDatabaseHelper(MainScreen.app()).getWritableDatabase();
        File file = File.createTempFile("stations", ".xml");
        file.deleteOnExit();
        // Built with no context or handler and run on the test thread; setDirectory points it at
        // the temporary file.
        StationDatabaseUpdater u = new StationDatabaseUpdater(null, null);
        u.setDirectory(file.toURI().toString());

        Files.writeString(file.toPath(), "<station-list><station id=\"KXYZ\" latitude=\"1\" longitude=\"2\">"
                + "<name>Smith &amp; Jones Field</name></station></station-list>");
        u.setDatabase(db);
        u.run();
        assertEquals("", u.getError());
        Cursor names = db.query("stations", new String[] {"name"}, null, null, null, null, null);
        assertTrue(names.moveToFirst());
        assertEquals("Smith & Jones Field", names.getString(0));

        // Truncated XML: the run must still finish, report an error, end its transaction and leave
        // the table empty.
        Files.writeString(file.toPath(), "<station-list><station id=\"KXYZ\"><name>Smith");
        u.setDatabase(db);
        u.run();
        assertTrue(u.done());
        assertFalse(u.getError().isEmpty());
        assertFalse(db.inTransaction());
        assertEquals(0, db.query("stations", null, null, null, null, null, null).getCount());
    }

    @Test
    public void aFixPutsDistancesOnTheRowsAndSortPutsTheNearestFirst() {
        // Granted before the start, so the list can listen for location without asking.
        shadowOf(MainScreen.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StationListActivity a = buildThenRestart().get();
        // Next to Boeing Field, about 9 km north of Sea-Tac.
        fix(47.53, -122.30);
        // The fix enables re-sorting, and Sort then orders the rows by distance.
        assertTrue(a.reSortEnabled);
        shadowOf(a).clickMenuItem(R.id.sort);
        MainScreen.idle();
        // KBFI is under a nautical mile away. KSEA is about 9 km south, 9 / 1.852 ≈ 4.9, shown as
        // 5 nm at bearing 186°. EDDF is the farthest.
        assertEquals("KBFI     0 nm", info(a, 0).substring(0, 13));
        assertEquals("KSEA     5 nm 186° (S) ", info(a, 1));
        assertTrue(info(a, 7), info(a, 7).startsWith("EDDF"));
    }

    @Test
    public void afterUpdateALongPressOpensTheStationItsRowShows() {
        shadowOf(MainScreen.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StationListActivity a = buildThenRestart().get();
        // A fix near Frankfurt puts EDDF first; Update then rebuilds the table, and the long press
        // must still open the EDDF shown at row 0.
        fix(50.03, 8.57);
        shadowOf(a).clickMenuItem(R.id.sort);
        shadowOf(a).clickMenuItem(R.id.update);
        MainScreen.idle();
        assertTrue(info(a, 0), info(a, 0).startsWith("EDDF"));
        assertEquals("geo:50.033300,8.570600?q=50.033300,8.570600", longPress(a, 0));
    }

    @Test
    public void denialSortsByCode() {
        StationListActivity a = startList().get();
        deny(a);
        // Denied, with no saved position, all eight stations show in code order: EDDF first and
        // KSFO last.
        assertEquals(8, list(a).getCount());
        assertEquals("EDDF ----- nm ---- ----", info(a, 0));
        assertTrue(info(a, 7).startsWith("KSFO"));
    }

    @Test
    public void tapReturnsTheCodeAndLongPressOpensTheMap() {
        StationListActivity a = buildThenRestart().get();
        ListView l = list(a);
        // In code order, KPDX is row 3.
        int kpdx = 3;
        assertTrue(info(a, kpdx).startsWith("KPDX"));

        l.getOnItemLongClickListener().onItemLongClick(l, null, kpdx, 0);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:45.588700,-122.597500?q=45.588700,-122.597500", map.getDataString());

        // A tap finishes with RESULT_OK, returns the code as the station extra and saves it as
        // station_id.
        l.performItemClick(null, kpdx, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("KPDX", shadowOf(a).getResultIntent().getStringExtra("station"));
        assertEquals("KPDX", MainScreen.prefs().getString("station_id", ""));
    }

    @Test
    public void stationListRules() {
        // The key for a four-character code is pinned to one fixed int.
        assertEquals(0x41313242, StationList.keyForCode("A12B"));

        SQLiteDatabase db = new StationDatabaseHelper(MainScreen.app()).getWritableDatabase();
        // XNOP has null coordinates, which covers a station without a position.
        String[][] rows = {{"KSEA", "47.4447", "-122.3136"}, {"XNOP", null, null}, {"KPDX", "45.5887", "-122.5975"}};
        for (String[] row : rows) {
            ContentValues cv = new ContentValues();
            cv.put("id", row[0]);
            cv.put("latitude", row[1]);
            cv.put("longitude", row[2]);
            db.insert("stations", null, cv);
        }
        StationList sdb = StationList.getInstance();
        // readDatabase returns the row count, and getIndex follows insertion order.
        assertEquals(3, sdb.readDatabase(db));
        assertEquals(1, sdb.getIndex("XNOP"));
        // Seen from near Portland, KPDX is nearest; XNOP's distance is infinite, so it sorts last.
        sdb.updateDistances(45.6, -122.6);
        sdb.sortStations(true);
        assertEquals("KPDX", sdb.codes[sdb.index[0]]);
        assertEquals("XNOP", sdb.codes[sdb.index[2]]);
        assertTrue(Float.isInfinite(sdb.distance[1]));
    }
}
