/*
 * Holds the station list in memory as parallel arrays filled from the stations table, reached
 * through one shared instance. readDatabase loads each row, mapping missing values to sentinels
 * and indexing rows by a packed integer key of the station code. updateDistances fills distance
 * and bearing from a given position, and sortStations reorders the index array by distance or by
 * code so callers walk stations through index. All arrays share the row position as their
 * subscript, and updateDistances and sortStations do nothing until readDatabase has run.
 */
package com.tallevo.altimeter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Comparator;

public class StationList {
    private static final String TAG = "StationList";

    private static StationList instance = null;

    Cursor cursor;

    int stations = 0;

    String codes [] = null;
    String names [] = null;
    String str[] = null;
    float  distance [];
    double station_lat [] = null;
    double station_lon [] = null;
    int    station_alt [] = null;
    /**
     * Display order: index[k] is the row of the k-th station after sortStations.
     */
    Integer index [] = null;

    float bearing0 [];

    DistanceComparator compDistance;
    NameComparator compName;

    SparseIntArray codeIndex;   // index by weather station ID packed into an int key

    private StationList() {
        stations = 0;
        codes = null;
        names = null;
        str = null;
        station_lat = null;
        station_lon = null;
        station_alt = null;
        index = null;
        distance = null;

        compDistance = new DistanceComparator();
        compName = new NameComparator();
    }

    /**
     * Rounds to whole arc-seconds, the unit toString expects; 47.9183 degrees gives 172506.
     */
    public static int toSeconds(double degrees) {
        return (int) Math.round(degrees * 3600.0);
    }

    /**
     * Splits each arc-second count into degrees, minutes and seconds by repeated division by 60.
     * For 172506: 6 seconds, 2875 left, 55 minutes, 47 degrees, giving 47°55'06"N. Zero gets a
     * blank hemisphere letter, and degrees above 99 print with three digits.
     */
    public static String toString(int ilat, int ilon) {
        int lat = ilat;

        int ns = ' ';
        if (lat > 0) {
            ns = 'N';
        }
        if (lat < 0) {
            ns = 'S';
            lat = -lat;
        }

        int lat_seconds = lat % 60;
        lat /= 60;
        int lat_minutes = lat % 60;
        lat /= 60;
        int lat_degrees = lat;

        int lon = ilon;

        int ew = ' ';
        if (lon > 0) {
            ew = 'E';
        }
        if (lon < 0) {
            ew = 'W';
            lon = -lon;
        }

        int lon_seconds = lon % 60;
        lon /= 60;
        int lon_minutes = lon % 60;
        lon /= 60;
        int lon_degrees = lon;

        return String.format("%02d\u00B0%02d\'%02d\"%c %02d\u00B0%02d\'%02d\"%c",
                lat_degrees, lat_minutes, lat_seconds, (char) ns,
                lon_degrees, lon_minutes, lon_seconds, (char) ew);
    }

    public void updateDistances(double lat, double lon) {
        float r[] = new float[2];

        if (index == null) {
            return;
        }

        // Every entry is reset first, so with no position, or for a station without coordinates,
        // distance stays infinite and sorts last; 999 lies outside the range of real bearings.
        for (int i = 0; i < stations; ++i) {
            distance[i] = Float.POSITIVE_INFINITY;
            bearing0[i] = 999.0F;
        }

        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return;
        }

        for (int i = 0; i < stations; ++i) {
            if (Double.isNaN(station_lat[i]) || Double.isNaN(station_lon[i])) {
                continue;
            }
            // r[0] receives the distance in metres and r[1] the initial bearing in degrees.
            Location.distanceBetween(lat, lon, station_lat[i], station_lon[i], r);
            distance[i] = r[0];
            bearing0[i] = r[1];
        }
    }

    /**
     * Compares rows by distance; two infinite distances compare equal.
     */
    class DistanceComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer n1, Integer n2) {
            if (distance[n1] < distance[n2]) {
                return -1;
            } else if (distance[n1] > distance[n2]) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders rows by station code, not by station name.
     */
    class NameComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer n1, Integer n2) {
            if (codes[n1].compareTo(codes[n2]) < 0) {
                return -1;
            } else if (codes[n1].compareTo(codes[n2]) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public void sortStations(boolean byDistance) {
        if (index == null) {
            return;
        }

        // index is reset to row order before each sort; Arrays.sort on objects is stable, so tied
        // rows keep their row order.
        for (int i = 0; i < stations; ++i) {
            index[i] = i;
        }
        if (byDistance) {
            Arrays.sort(index, compDistance);
        } else {
            Arrays.sort(index, compName);
        }
    }

    /**
     * Returns -1 before readDatabase has run or when no station has this key.
     */
    public int getIndex(int key) {
        if (codeIndex == null) {
            return -1;
        }
        return codeIndex.get(key, -1);
    }

    public int getIndex(String code) {
        return getIndex(keyForCode(code));
    }

    /**
     * Packs each character into the next 8 bits, so "A12B" gives (65<<24)+(49<<16)+(50<<8)+66 =
     * 1093743170. Codes longer than four characters shift their first characters out of the int,
     * so different codes can share a key, and readDatabase then keeps the later row.
     */
    public static int keyForCode(String code) {
        char cc[] = code.toCharArray();
        int key = 0;
        for (int i = 0, n = cc.length; i < n; ++i) {
            int c = cc[i];
            key = (key << 8) + c;
        }
        return key;
    }

    public int readDatabase(SQLiteDatabase database) {
        // Reads every row with no filter or ordering, so row order is the database's.
        cursor = database.query("stations", new String[]{"id","name","latitude","longitude","elevation"}, null, null, null, null, null);
        stations = 0;

        int n = cursor.getCount();

        codeIndex = new SparseIntArray(n);
        codes = new String[n];
        names = new String[n];
        str = new String[n];
        station_lat = new double[n];
        station_lon = new double[n];
        station_alt = new int[n];
        index = new Integer[n];
        distance = new float[n];
        bearing0 = new float[n];

        cursor.moveToFirst();
        for (int i = 0; i < n; ++i) {
            int key;
            index[i] = i;
            codes[i] = cursor.getString(0);
            key = keyForCode(codes[i]);
            codeIndex.put(key, i);
            // Null columns become sentinels: empty name, NaN coordinates that updateDistances
            // skips, and Integer.MAX_VALUE altitude.
            if (cursor.isNull(1)) {
                names[i] = "";
            } else {
                names[i] = cursor.getString(1);
            }
            if (cursor.isNull(2)) {
                station_lat[i] = Double.NaN;
            } else {
                station_lat[i] = cursor.getDouble(2);
            }
            if (cursor.isNull(3)) {
                station_lon[i] = Double.NaN;
            } else {
                station_lon[i] = cursor.getDouble(3);
            }
            if (cursor.isNull(4)) {
                station_alt[i] = Integer.MAX_VALUE;
            } else {
                station_alt[i] = cursor.getInt(4);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // The count is published only after every array is filled, so the loops elsewhere cover no
        // half-loaded rows.
        stations = n;

        return n;
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static StationList getInstance() {
        if (instance == null) {
            instance = new StationList();
        }
        return instance;
    }
}
