package no.syrorix.mobillett.geo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import no.syrorix.mobillett.geo.SearchStopsData;
import no.syrorix.mobillett.model.BusStop;
import no.syrorix.mobillett.model.Zone;

/**
 * Singleton full-text search over zones and bus stops. Each row is found by the words of its
 * name, the extra search word given for its kind, and for a stop the name of its zone.
 */
public class SearchBusZoneVirtualTable extends SQLiteOpenHelper {

    private static SearchBusZoneVirtualTable instance = null;

    public static synchronized SearchBusZoneVirtualTable getInstance(final Context context) {
        if (instance == null) {
            instance = new SearchBusZoneVirtualTable(context);
        }
        return instance;
    }

    private static final String DATABASE_NAME = "SearchBusZone";
    private static final int DATABASE_VERSION = 1;

    public static final String FTS_TABLE_NAME = "search_bus_zone_fts";
    public static final String SEARCH_TEXT = "search_text";
    public static final String NAME = "name";
    public static final String BUS_STOP_NAME = "bus_stop_name";
    public static final String BUS_STOP_ID = "bus_stop_id";
    public static final String ZONE_ID = "zone_id";

    private static final String FTS_TABLE_CREATE = "create virtual table " + FTS_TABLE_NAME + " using fts3(" +
            SEARCH_TEXT + ", " + NAME + ", " + BUS_STOP_NAME + ", " + BUS_STOP_ID + ", " + ZONE_ID + ");";
    private static final String FTS_TABLE_DROP = "drop table if exists " + FTS_TABLE_NAME;
    private static final String FTS_TABLE_INSERT = "INSERT INTO " + FTS_TABLE_NAME +
            " (" + SEARCH_TEXT + ", " + NAME + ", " + BUS_STOP_NAME + ", " + BUS_STOP_ID + ", " + ZONE_ID + ") VALUES (?, ?, ?, ?, ?)";

    private static final String[] QUERY_ARRAY = {NAME, BUS_STOP_NAME, BUS_STOP_ID, ZONE_ID};

    /**
     * Each zone comes first, followed by its stops.
     */
    private static final String ORDER = ZONE_ID + " ASC, " + BUS_STOP_ID + " ASC";

    private SearchBusZoneVirtualTable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(FTS_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(FTS_TABLE_DROP);
        onCreate(db);
    }

    /**
     * Replaces all rows with the given zones and stops.
     */
    public void addData(ArrayList<Zone> zones, ArrayList<BusStop> stops, String zoneExtraName, String stopExtraName) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(FTS_TABLE_NAME, null, null);
            SQLiteStatement statement = database.compileStatement(FTS_TABLE_INSERT);
            Map<Integer, String> zoneNames = new HashMap<>();
            for (Zone zone : zones) {
                zoneNames.put(zone.getZoneId(), zone.getName());
                statement.bindString(1, toSearchText(zone.getName() + " " + zoneExtraName + " " + zone.getZoneId()));
                statement.bindString(2, zone.getName());
                statement.bindString(3, "");
                statement.bindLong(4, -1);
                statement.bindLong(5, zone.getZoneId());
                statement.execute();
                statement.clearBindings();
            }
            for (BusStop stop : stops) {
                String zoneName = zoneNames.containsKey(stop.getZoneId()) ? zoneNames.get(stop.getZoneId()) : "";
                statement.bindString(1, toSearchText(stop.getName() + " " + stopExtraName + " " + zoneName));
                statement.bindString(2, stop.getName());
                statement.bindString(3, zoneName);
                statement.bindLong(4, stop.getStopId());
                statement.bindLong(5, stop.getZoneId());
                statement.execute();
                statement.clearBindings();
            }
            statement.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Every row, zones and stops.
     */
    public ArrayList<SearchStopsData> getAll() {
        return query(null, null, null);
    }

    /**
     * Rows that have a word starting with each word of the query. An empty or null query gives
     * every row. Columns are the projection; null selects the columns a result row needs.
     */
    public ArrayList<SearchStopsData> getWordMatches(String query, String[] columns) {
        String match = toMatchQuery(query);
        if (match.isEmpty()) {
            return query(columns, null, null);
        }
        return query(columns, SEARCH_TEXT + " MATCH ?", new String[]{match});
    }

    private ArrayList<SearchStopsData> query(String[] columns, String selection, String[] selectionArgs) {
        ArrayList<SearchStopsData> result = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(FTS_TABLE_NAME, columns != null ? columns : QUERY_ARRAY, selection, selectionArgs,
                null, null, ORDER);
        if (cursor.moveToFirst()) {
            do {
                result.add(new SearchStopsData(
                        cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(BUS_STOP_NAME)),
                        cursor.getInt(cursor.getColumnIndex(BUS_STOP_ID)),
                        cursor.getInt(cursor.getColumnIndex(ZONE_ID))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Lower case words separated by single spaces. The full-text tokenizer folds only ASCII
     * letters, so stored text and queries are folded here the same way.
     */
    static String toSearchText(String text) {
        StringBuilder words = new StringBuilder();
        if (text != null) {
            for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    if (words.length() > 0) {
                        words.append(' ');
                    }
                    words.append(word);
                }
            }
        }
        return words.toString();
    }

    /**
     * A full-text query where every word of the text is a prefix that must match, for example
     * "Nord sen" gives "nord* sen*". Empty when the text holds no word.
     */
    static String toMatchQuery(String text) {
        String words = toSearchText(text);
        return words.isEmpty() ? "" : words.replace(" ", "* ") + "*";
    }
}
