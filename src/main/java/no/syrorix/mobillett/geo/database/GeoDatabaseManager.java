/*
 * Keeps one SQLite database of zones, stops and zone-to-zone relations, plus a JSON list of
 * recently used zones kept in preferences. insertGeoData wipes the three tables and refills them
 * in one transaction. The read methods open the database and pass it to static table helpers,
 * which build model objects from cursors. The favorites methods never touch SQLite: they read,
 * sort and rewrite one JSON string through LastUsedZonesPreferences_.
 */
package no.syrorix.mobillett.geo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.BusStop;
import no.syrorix.mobillett.model.Zone;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.ZoneRelation;
import no.syrorix.mobillett.prefs.LastUsedZonesPreferences_;

public class GeoDatabaseManager extends SQLiteOpenHelper {

    private static GeoDatabaseManager instance = null;

    /**
     * One shared helper per process, and synchronized so two threads can't both create it. Only
     * the first caller's context builds it; later context arguments are ignored.
     */
    public static synchronized GeoDatabaseManager getInstance(final Context context) {
        if (instance == null) {
            instance = new GeoDatabaseManager(context);
        }
        return instance;
    }

    private static final String DATABASE_NAME = "GeoDatabase";

    private GeoDatabaseManager(Context context) {
        // The schema version comes from a resource integer. Raising it makes SQLiteOpenHelper call
        // onUpgrade on the next open, which throws away the stored geo data until insertGeoData
        // runs again.
        super(context, DATABASE_NAME, null, context.getResources().getInteger(R.integer.geo_database_version));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GeoZoneTableManager.DATABASE_GEOZONE_CREATE);
        db.execSQL(GeoStopTableManager.DATABASE_GEOSTOP_CREATE);
        // The relation table name is spelled out as a literal here and again in onUpgrade,
        // insertGeoData and addGeoData, so all four must match.
        db.execSQL("create table geozone_relation_table(local_id integer primary key autoincrement, transportmeansid integer, fromzoneid integer, tozoneid integer, distance integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // all geo tables are dropped and rebuilt from scratch
        db.execSQL(GeoZoneTableManager.DATABASE_GEOZONE_DROP);
        db.execSQL(GeoStopTableManager.DATABASE_GEOSTOP_DROP);
        db.execSQL("drop table if exists geozone_relation_table");
        onCreate(db);
    }

    /**
     * Replaces all geo data. The three deletes and addGeoData's inserts share one transaction, so
     * if an insert throws, the old data stays.
     */
    public void insertGeoData(final ArrayList<Zone> geoZoneArray, final ArrayList<ZoneRelation> geoZoneRelationArray,
                              final ArrayList<BusStop> geoStopArray) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            deleteAllRecords(GeoZoneTableManager.GEOZONE_TABLE_NAME, database);
            deleteAllRecords("geozone_relation_table", database);
            deleteAllRecords(GeoStopTableManager.GEOSTOP_TABLE_NAME, database);
            addGeoData(geoZoneArray, geoZoneRelationArray, geoStopArray, database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only the zone table is checked, and every zone row is loaded just to count them. Stops or
     * relations on their own still count as empty.
     */
    public boolean isEmpty() {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<Zone> geoZoneArrayList = GeoZoneTableManager.queryAllZoneRecords(database);
        return geoZoneArrayList.size() == 0 ? true : false;
    }

    /**
     * Opens its own transaction. When insertGeoData calls it, that transaction is nested in the
     * outer one, and the rows are kept only when the outer transaction also ends successfully.
     * Does nothing when database is null.
     */
    private void addGeoData(final ArrayList<Zone> geoZoneArray, final ArrayList<ZoneRelation> geoZoneRelationArray,
                            final ArrayList<BusStop> geoStopArray, SQLiteDatabase database) {
        if (database != null) {
            database.beginTransaction();
            SQLiteStatement geoZoneStatement = database.compileStatement(GeoZoneTableManager.DATABASE_GEOZONE_INSERT);
            SQLiteStatement geoStopStatement = database.compileStatement(GeoStopTableManager.DATABASE_GEOSTOP_INSERT);
            SQLiteStatement geoZoneRelationStatement = database.compileStatement("INSERT INTO geozone_relation_table (transportmeansid, fromzoneid, tozoneid, distance) VALUES (?, ?, ?, ?)");

            try {
                // Bind indices follow the column order of each INSERT string: zones (main_id,
                // name), stops (main_id, name, zone_id, utm x, utm y, latitude, longitude),
                // relations (transportmeansid, fromzoneid, tozoneid, distance). A null name makes
                // bindString throw, which rolls back the whole replacement.
                for (Zone geoZone : geoZoneArray) {
                    geoZoneStatement.bindLong(1, geoZone.getZoneId());
                    geoZoneStatement.bindString(2, geoZone.getName());
                    geoZoneStatement.execute();
                    // Each statement is compiled once and reused for every row, so the bindings
                    // are cleared before the next row is bound.
                    geoZoneStatement.clearBindings();
                }

                for (BusStop geoStop : geoStopArray) {
                    geoStopStatement.bindLong(1, geoStop.getStopId());
                    geoStopStatement.bindString(2, geoStop.getName());
                    geoStopStatement.bindLong(3, geoStop.getZoneId());
                    geoStopStatement.bindLong(4, geoStop.getGeoX());
                    geoStopStatement.bindLong(5, geoStop.getGeoY());
                    // getStopLatLng must be non-null for every stop, or this throws and the
                    // replacement is rolled back.
                    geoStopStatement.bindDouble(6, geoStop.getStopLatLng().latitude);
                    geoStopStatement.bindDouble(7, geoStop.getStopLatLng().longitude);
                    geoStopStatement.execute();
                    geoStopStatement.clearBindings();
                }

                for (ZoneRelation geoZoneRelation : geoZoneRelationArray) {
                    geoZoneRelationStatement.bindLong(1, geoZoneRelation.getTransportmeansId());
                    geoZoneRelationStatement.bindLong(2, geoZoneRelation.getFromZoneId());
                    geoZoneRelationStatement.bindLong(3, geoZoneRelation.getToZoneId());
                    geoZoneRelationStatement.bindLong(4, geoZoneRelation.getDistance());
                    geoZoneRelationStatement.execute();
                    geoZoneRelationStatement.clearBindings();
                }

                database.setTransactionSuccessful();
            } finally {
                // The statements are closed before endTransaction, whether the inserts finished or
                // threw.
                geoZoneStatement.close();
                geoStopStatement.close();
                geoZoneRelationStatement.close();
                database.endTransaction();
            }
        }
    }

    /**
     * A null where-clause deletes every row. Returns true whenever the database is non-null, even
     * if the table was already empty.
     */
    private boolean deleteAllRecords(final String geoTable, SQLiteDatabase database) {
        boolean result = false;
        if (database != null) {
            database.delete(geoTable, null, null);
            result = true;
        }
        return result;
    }

    /**
     * When no zone matches, this returns whatever the no-argument Zone constructor builds, not
     * null.
     */
    public Zone getZone(final int zoneId) {
        SQLiteDatabase database = getReadableDatabase();
        return GeoZoneTableManager.queryZoneRecordsbyId(database, zoneId);
    }

    /**
     * Returns an empty string when no zone has that id.
     */
    public String getZoneName(final int zoneId) {
        SQLiteDatabase database = getReadableDatabase();
        return GeoZoneTableManager.queryZoneNameById(database, zoneId);
    }

    public String getBusStopName(final int stopId) {
        SQLiteDatabase database = getReadableDatabase();
        return GeoStopTableManager.queryStopNameById(database, stopId);
    }

    /**
     * When no stop matches, this returns a default BusStop rather than null.
     */
    public BusStop getBusStop(final int stopId) {
        SQLiteDatabase database = getReadableDatabase();
        return GeoStopTableManager.queryStopById(database, stopId);
    }

    public ArrayList<ZoneRelation> getAllZoneRelations() {
        SQLiteDatabase database = getReadableDatabase();
        return GeoZoneRelationTableManager.queryAllZoneRelationRecords(database);
    }

    /**
     * Parses the stored JSON list and sorts it newest first by timestamp. A null parse result
     * becomes an empty, modifiable list, so callers can still sort it and add to it.
     */
    public List<ZoneDataObject> getLastFavorites(Context context) {
        Type listType = new TypeToken<ArrayList<ZoneDataObject>>() {
        }.getType();
        List<ZoneDataObject> favorites = GsonSingleton.getInstance().fromJson(new LastUsedZonesPreferences_(context).lastUsedZones().get(), listType);
        if (favorites == null) favorites = new ArrayList<>();
        Collections.sort(favorites, new Comparator<ZoneDataObject>() {
            @Override
            public int compare(ZoneDataObject lhs, ZoneDataObject rhs) {
                // Descending order: timestamps 100 and 250 come out as 250, 100.
                return lhs.getTimeStamp() == rhs.getTimeStamp() ? 0 : lhs.getTimeStamp() > rhs.getTimeStamp() ? -1 : 1;
            }
        });
        return favorites;
    }

    /**
     * Collections.sort is stable, so entries with equal counters keep the newest-first order from
     * getLastFavorites. For example, counters 3, 1, 3 put both 3s first, with the more recent one
     * leading.
     */
    public List<ZoneDataObject> getBestFavorites(Context context) {
        List<ZoneDataObject> favorites = getLastFavorites(context);
        Collections.sort(favorites, new Comparator<ZoneDataObject>() {
            @Override
            public int compare(ZoneDataObject lhs, ZoneDataObject rhs) {
                return lhs.getFavoriteCounter() == rhs.getFavoriteCounter() ? 0 : lhs.getFavoriteCounter() > rhs.getFavoriteCounter() ? -1 : 1;
            }
        });
        return favorites;
    }

    public void wipeFavorites(Context context) {
        // Overwrites the stored list in place instead of removing the key.
        new LastUsedZonesPreferences_(context).edit().lastUsedZones().put("").apply();
    }

    /**
     * Reads the newest-first list and keeps at most its ten newest entries. It then either appends
     * zdo with counter 1 or bumps the counter and timestamp of the matching entry. Matching uses
     * ZoneDataObject.equals.
     */
    public void insertFavorite(ZoneDataObject zdo, Context context) {
        Gson gson = GsonSingleton.getInstance();
        LastUsedZonesPreferences_ prefs = new LastUsedZonesPreferences_(context);
        List<ZoneDataObject> favorites = getLastFavorites(context);
        // subList is a view of the list, and adding to it grows the view. So the saved list can
        // hold 11 entries: with 12 stored and a new zone, 10 are kept plus the new one.
        favorites = favorites.subList(0, Math.min(10, favorites.size()));
        if (!favorites.contains(zdo)) {
            zdo.setTimeStamp(System.currentTimeMillis());
            zdo.setFavoriteCounter(1);
            favorites.add(zdo);
        } else {
            for (ZoneDataObject favorite : favorites) {
                if (zdo.equals(favorite)) {
                    favorite.setFavoriteCounter(favorite.getFavoriteCounter() + 1);
                    favorite.setTimeStamp(System.currentTimeMillis());
                }
            }
        }
        // The whole list is rewritten as one JSON string on every call.
        prefs.edit().lastUsedZones().put(gson.toJson(favorites)).apply();
    }
}
