package com.tallevo.altimeter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The weather station table that StationDatabaseUpdater fills and StationList reads.
 */
public class StationDatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "stations.db";
    static final int DATABASE_VERSION = 1;

    public StationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stations (id TEXT, name TEXT, latitude REAL, longitude REAL, elevation INTEGER)");
    }

    /**
     * The table is rebuilt from the bundled list, so an upgrade only recreates it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS stations");
        onCreate(db);
    }
}
