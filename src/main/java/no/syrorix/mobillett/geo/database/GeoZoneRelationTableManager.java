package no.syrorix.mobillett.geo.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import no.syrorix.mobillett.model.ZoneRelation;

/**
 * Static helpers for geozone_relation_table. The table name and columns equal the literals that
 * GeoDatabaseManager uses for the same table.
 */
public class GeoZoneRelationTableManager {

    public static final String GEOZONE_RELATION_TABLE_NAME = "geozone_relation_table";

    public static final String GEOZONE_RELATION_LOCAL_ID = "local_id";
    public static final String GEOZONE_RELATION_TRANSPORTMEANS_ID = "transportmeansid";
    public static final String GEOZONE_RELATION_FROM_ZONE_ID = "fromzoneid";
    public static final String GEOZONE_RELATION_TO_ZONE_ID = "tozoneid";
    public static final String GEOZONE_RELATION_DISTANCE = "distance";

    public static final String[] QUERY_GEOZONE_RELATION_ARRAY = {GEOZONE_RELATION_LOCAL_ID, GEOZONE_RELATION_TRANSPORTMEANS_ID,
            GEOZONE_RELATION_FROM_ZONE_ID, GEOZONE_RELATION_TO_ZONE_ID, GEOZONE_RELATION_DISTANCE};

    /**
     * Reads the current cursor row. local_id is not copied into the ZoneRelation.
     */
    public static ZoneRelation getZoneRelationObjectFromCursor(final Cursor cursor) {
        return new ZoneRelation(cursor.getInt(cursor.getColumnIndex(GEOZONE_RELATION_TRANSPORTMEANS_ID)),
                cursor.getInt(cursor.getColumnIndex(GEOZONE_RELATION_FROM_ZONE_ID)),
                cursor.getInt(cursor.getColumnIndex(GEOZONE_RELATION_TO_ZONE_ID)),
                cursor.getInt(cursor.getColumnIndex(GEOZONE_RELATION_DISTANCE)));
    }

    /**
     * Every relation in insertion order. The result is an empty list when the table is empty or
     * the database is closed.
     */
    public static ArrayList<ZoneRelation> queryAllZoneRelationRecords(SQLiteDatabase database) {
        ArrayList<ZoneRelation> relationArray = new ArrayList<>();
        if (database != null && database.isOpen()) {
            Cursor cursor = database.query(GEOZONE_RELATION_TABLE_NAME, QUERY_GEOZONE_RELATION_ARRAY, null, null,
                    null, null, GEOZONE_RELATION_LOCAL_ID + " ASC", null);
            if (!cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    do {
                        relationArray.add(getZoneRelationObjectFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return relationArray;
    }
}
