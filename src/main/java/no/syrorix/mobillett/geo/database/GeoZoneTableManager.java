/*
 * Defines the zone table (zone id plus name) and reads it back as Zone objects for
 * GeoDatabaseManager. Each query first checks that the database is open, then selects columns
 * named by the constants here and maps rows through getZoneObjectFromCursor.
 */
package no.syrorix.mobillett.geo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import no.syrorix.mobillett.model.Zone;

public class GeoZoneTableManager {

    public static final String GEOZONE_TABLE_NAME = "geozone_table";
    public static final String DATABASE_GEOZONE_CREATE =
            "create table " + GEOZONE_TABLE_NAME + "(" +
                    "local_id integer primary key autoincrement, " +
                    "main_id integer, " +
                    "name text not null);";
    public static final String DATABASE_GEOZONE_DROP = "drop table if exists " + GEOZONE_TABLE_NAME;
    /**
     * The placeholder order (main_id, name) fixes bind indices 1 and 2 in
     * GeoDatabaseManager.addGeoData.
     */
    public static final String DATABASE_GEOZONE_INSERT = "INSERT INTO " + GEOZONE_TABLE_NAME +
            " (main_id, name) VALUES (?, ?)";

    public static final String GEOZONE_LOCAL_ID = "local_id";
    public static final String GEOZONE_MAIN_ID = "main_id";
    public static final String GEOZONE_NAME = "name";

    public static final String[] QUERY_GEOZONE_ARRAY = {GEOZONE_LOCAL_ID, GEOZONE_MAIN_ID, GEOZONE_NAME};

    /**
     * Builds a Zone from main_id and name only; local_id is selected by QUERY_GEOZONE_ARRAY but
     * ignored.
     */
    public static Zone getZoneObjectFromCursor(final Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(GEOZONE_MAIN_ID));
        String name = cursor.getString(cursor.getColumnIndex(GEOZONE_NAME));
        return new Zone(id, name);
    }

    /**
     * Rows are sorted by main_id ascending: stored ids 7, 2, 5 come back as 2, 5, 7. Returns an
     * empty list when there are no rows or no open database, which is what
     * GeoDatabaseManager.isEmpty tests.
     */
    public static ArrayList<Zone> queryAllZoneRecords(SQLiteDatabase database) {
        ArrayList<Zone> geoZoneArray = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GEOZONE_TABLE_NAME, QUERY_GEOZONE_ARRAY, null, null,
                    null, null, GEOZONE_MAIN_ID + " ASC", null);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    do {
                        Zone geoZone = getZoneObjectFromCursor(cursor);
                        geoZoneArray.add(geoZone);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return geoZoneArray;
    }

    /**
     * A miss returns a default Zone from the no-argument constructor rather than null. With
     * duplicate main_id values, the first row returned wins.
     */
    public static Zone queryZoneRecordsbyId(SQLiteDatabase database, final int zoneId) {
        Zone geoZone = new Zone();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GEOZONE_TABLE_NAME, QUERY_GEOZONE_ARRAY, GEOZONE_MAIN_ID + "=?", new String[]{String.valueOf(zoneId)},
                    null, null, null, null);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    geoZone = getZoneObjectFromCursor(cursor);
                }
                cursor.close();
            }
        }
        return geoZone;
    }

    /**
     * Returns an empty string when the database is null or closed, or when no zone has this id.
     */
    public static String queryZoneNameById(SQLiteDatabase database, final int zoneId) {
        String name = "";
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GeoZoneTableManager.GEOZONE_TABLE_NAME, new String[]{GEOZONE_NAME}, GEOZONE_MAIN_ID + "=?",
                    new String[]{String.valueOf(zoneId)}, null, null, null, null);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(GEOZONE_NAME));
                }
                cursor.close();
            }
        }
        return name;
    }
}
