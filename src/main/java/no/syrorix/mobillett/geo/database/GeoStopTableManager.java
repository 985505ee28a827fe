/*
 * Holds the SQL text and column names for the bus-stop table and turns its rows into BusStop
 * objects. GeoDatabaseManager runs the CREATE, DROP and INSERT strings. The static query methods
 * take a database, look stops up by stop id or zone id, and convert each row through
 * getStopObjectFromCursor.
 */
package no.syrorix.mobillett.geo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import no.syrorix.mobillett.model.BusStop;

public class GeoStopTableManager {

    public static final String GEOSTOP_TABLE_NAME = "geostop_table";
    /**
     * main_id holds the stop's own id and has no unique constraint. local_id is only a row key and
     * is never read back into a BusStop.
     */
    public static final String DATABASE_GEOSTOP_CREATE =
        "create table " + GEOSTOP_TABLE_NAME + "(" +
            "local_id integer primary key autoincrement, " +
            "main_id integer, " +
            "name text not null, " +
            "zone_id integer, " +
            "stop_utm_x integer, " +
            "stop_utm_y integer, " +
            "gps_latitude real, " +
            "gps_longitude real);";
    public static final String DATABASE_GEOSTOP_DROP = "drop table if exists " + GEOSTOP_TABLE_NAME;
    /**
     * The placeholder order here fixes the bind indices 1 to 7 used in
     * GeoDatabaseManager.addGeoData.
     */
    public static final String DATABASE_GEOSTOP_INSERT = "INSERT INTO " + GEOSTOP_TABLE_NAME +
        " (main_id, name, zone_id, stop_utm_x, stop_utm_y, gps_latitude, gps_longitude) VALUES (?, ?, ?, ?, ?, ?, ?)";

    public static final String GEOSTOP_LOCAL_ID = "local_id";
    public static final String GEOSTOP_MAIN_ID = "main_id";
    public static final String GEOSTOP_NAME = "name";
    public static final String GEOSTOP_ZONE_ID = "zone_id";
    public static final String GEOSTOP_UTM_X_CORD = "stop_utm_x";
    public static final String GEOSTOP_UTM_Y_CORD = "stop_utm_y";
    public static final String GEOSTOP_GPS_LATITUDE = "gps_latitude";
    public static final String GEOSTOP_GPS_LONGITUDE= "gps_longitude";

    public static final String[] QUERY_GEOSTOP_ARRAY = {GEOSTOP_LOCAL_ID, GEOSTOP_MAIN_ID, GEOSTOP_NAME, GEOSTOP_ZONE_ID,
        GEOSTOP_UTM_X_CORD, GEOSTOP_UTM_Y_CORD, GEOSTOP_GPS_LATITUDE, GEOSTOP_GPS_LONGITUDE};

    /**
     * Needs a cursor on a row whose projection includes every column read here. local_id is in
     * QUERY_GEOSTOP_ARRAY but is skipped. UTM values come back as int and GPS values as double.
     */
    public static BusStop getStopObjectFromCursor(final Cursor cursor) {
        BusStop stopObject = new BusStop();
        stopObject.setStopId(cursor.getInt(cursor.getColumnIndex(GEOSTOP_MAIN_ID)));
        stopObject.setName(cursor.getString(cursor.getColumnIndex(GEOSTOP_NAME)));
        stopObject.setZoneId(cursor.getInt(cursor.getColumnIndex(GEOSTOP_ZONE_ID)));
        stopObject.setGeoX(cursor.getInt(cursor.getColumnIndex(GEOSTOP_UTM_X_CORD)));
        stopObject.setGeoY(cursor.getInt(cursor.getColumnIndex(GEOSTOP_UTM_Y_CORD)));
        stopObject.setStopLatLng(new LatLng(cursor.getDouble(cursor.getColumnIndex(GEOSTOP_GPS_LATITUDE)),
                                cursor.getDouble(cursor.getColumnIndex(GEOSTOP_GPS_LONGITUDE))));
        return stopObject;
    }

    /**
     * Returns an empty string when the database is null or closed, or when no row matches. If
     * several rows share the id, the first row the query returns wins.
     */
    public static String queryStopNameById(SQLiteDatabase database, final int stopId) {
        String name = "";
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GEOSTOP_TABLE_NAME, new String[]{GEOSTOP_NAME}, GEOSTOP_MAIN_ID + "=?", new String[]{String.valueOf(stopId)},
                    null, null, null, null);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(GEOSTOP_NAME));
                }
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Never returns null. A miss gives a fresh BusStop with default fields, so a missing stop
     * can't be told apart by a null check.
     */
    public static BusStop queryStopById(SQLiteDatabase database, final int stopId) {
        BusStop geoStop = new BusStop();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GEOSTOP_TABLE_NAME, QUERY_GEOSTOP_ARRAY, GEOSTOP_MAIN_ID + "=?", new String[]{String.valueOf(stopId)},
                    null, null, null, null);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    geoStop = getStopObjectFromCursor(cursor);
                }
                cursor.close();
            }
        }
        return geoStop;
    }

    /**
     * Collects every stop in the zone in no set order, since no ORDER BY is given. An empty list
     * means no stop matched or the database was null or closed. The database is the second
     * parameter here, unlike the other query methods.
     */
    public static ArrayList<BusStop> queryStopByZoneIdRecords(final int zoneId, SQLiteDatabase database) {
        ArrayList<BusStop> geoStopArray = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GEOSTOP_TABLE_NAME, QUERY_GEOSTOP_ARRAY, GEOSTOP_ZONE_ID + "=?", new String[]{String.valueOf(zoneId)},
                    null, null, null, null);
            if (!cursor.isClosed()) {
                // moveToFirst guards against an empty result, so the do/while body only runs on a
                // valid row.
                if (cursor.moveToFirst()) {
                    do {
                        BusStop geoStop = getStopObjectFromCursor(cursor);
                        geoStopArray.add(geoStop);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return geoStopArray;
    }

}
