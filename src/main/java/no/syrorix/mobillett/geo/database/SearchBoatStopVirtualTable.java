/*
 * Keeps boat stops and boat routes in the SearchBoatStop SQLite database and answers searches over
 * them. Stops live in a plain table, their folded names in an fts3 table keyed by docid, and
 * routes in a table with a period flag. addBoatStops rewrites stops and routes in a single
 * transaction. getWordMatches builds a selection that combines route membership in either
 * direction, an optional transport means filter and a prefix word match, then returns BoatStop
 * objects sorted by name. All callers share one helper through getInstance.
 */
package no.syrorix.mobillett.geo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.model.BoatStop;
import no.syrorix.mobillett.model.StopRelation;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TransMeansEnum;

/**
 * Singleton search over boat stops, with the boat routes for single and period tickets. Stops are
 * kept in a plain table, their names in a full-text table whose docid is the stop id. A route
 * runs both ways.
 */
public class SearchBoatStopVirtualTable extends SQLiteOpenHelper {

    /**
     * Created lazily and kept for the life of the process.
     */
    private static SearchBoatStopVirtualTable instance = null;

    /**
     * Synchronized, so concurrent first calls still create only one helper.
     */
    public static synchronized SearchBoatStopVirtualTable getInstance(final Context context) {
        if (instance == null) {
            instance = new SearchBoatStopVirtualTable(context);
        }
        return instance;
    }

    private static final String DATABASE_NAME = "SearchBoatStop";
    /**
     * When this number is raised above the stored version, onUpgrade drops and recreates every
     * table. The stored stops and routes are then gone until addBoatStops runs again.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String BOATSTOP_TABLE_NAME = "boatstop_table";
    public static final String BOATSTOP_FTS_TABLE_NAME = "boatstop_fts";
    public static final String BOAT_ROUTE_TABLE_NAME = "boat_route_table";

    public static final String BOATSTOP_STOP_ID = "stop_id";
    public static final String BOATSTOP_NAME = "name";
    public static final String BOATSTOP_TRANSPORTMEANS_ID = "transportmeans_id";
    public static final String BOATSTOP_FTS_DOCID = "docid";
    public static final String BOATSTOP_FTS_SEARCH_TEXT = "search_text";
    public static final String BOAT_ROUTE_FROM_STOP_ID = "from_stop_id";
    public static final String BOAT_ROUTE_TO_STOP_ID = "to_stop_id";
    /**
     * 1 for a route of period tickets, 0 for a route of single tickets.
     */
    public static final String BOAT_ROUTE_PERIOD = "period";

    /**
     * An integer primary key is the rowid, so inserting an existing stop id replaces that row.
     * When the input holds duplicate ids, the last one wins.
     */
    private static final String BOATSTOP_CREATE = "create table " + BOATSTOP_TABLE_NAME + "(" +
            BOATSTOP_STOP_ID + " integer primary key, " +
            BOATSTOP_NAME + " text not null, " +
            BOATSTOP_TRANSPORTMEANS_ID + " integer);";
    /**
     * A single searchable column. Its docid is set to the stop id so results can be joined back to
     * the stop table.
     */
    private static final String BOATSTOP_FTS_CREATE = "create virtual table " + BOATSTOP_FTS_TABLE_NAME +
            " using fts3(" + BOATSTOP_FTS_SEARCH_TEXT + ");";
    /**
     * There is no unique constraint, so a route given twice is stored twice. The IN subqueries in
     * getWordMatches make such duplicates harmless.
     */
    private static final String BOAT_ROUTE_CREATE = "create table " + BOAT_ROUTE_TABLE_NAME + "(" +
            "local_id integer primary key autoincrement, " +
            BOAT_ROUTE_FROM_STOP_ID + " integer, " +
            BOAT_ROUTE_TO_STOP_ID + " integer, " +
            BOAT_ROUTE_PERIOD + " integer);";

    private static final String BOATSTOP_INSERT = "INSERT OR REPLACE INTO " + BOATSTOP_TABLE_NAME +
            " (" + BOATSTOP_STOP_ID + ", " + BOATSTOP_NAME + ", " + BOATSTOP_TRANSPORTMEANS_ID + ") VALUES (?, ?, ?)";
    private static final String BOATSTOP_FTS_INSERT = "INSERT OR REPLACE INTO " + BOATSTOP_FTS_TABLE_NAME +
            " (" + BOATSTOP_FTS_DOCID + ", " + BOATSTOP_FTS_SEARCH_TEXT + ") VALUES (?, ?)";
    private static final String BOAT_ROUTE_INSERT = "INSERT INTO " + BOAT_ROUTE_TABLE_NAME +
            " (" + BOAT_ROUTE_FROM_STOP_ID + ", " + BOAT_ROUTE_TO_STOP_ID + ", " + BOAT_ROUTE_PERIOD + ") VALUES (?, ?, ?)";

    private static final String[] QUERY_BOATSTOP_ARRAY = {BOATSTOP_STOP_ID, BOATSTOP_NAME, BOATSTOP_TRANSPORTMEANS_ID};

    private SearchBoatStopVirtualTable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BOATSTOP_CREATE);
        db.execSQL(BOATSTOP_FTS_CREATE);
        db.execSQL(BOAT_ROUTE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + BOATSTOP_TABLE_NAME);
        db.execSQL("drop table if exists " + BOATSTOP_FTS_TABLE_NAME);
        db.execSQL("drop table if exists " + BOAT_ROUTE_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Replaces all boat stops. A route list replaces the stored routes of its kind; a null list
     * (routes not fetched) keeps them.
     */
    public void addBoatStops(ArrayList<BoatStop> boatStops, List<StopRelation> boatRoutes, List<StopRelation> boatRoutesPeriod) {
        // If any step throws, endTransaction runs without setTransactionSuccessful and everything
        // rolls back, leaving the old stops and routes.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Both stop tables are always cleared. Routes are cleared only per kind, in
            // replaceRoutes.
            database.delete(BOATSTOP_TABLE_NAME, null, null);
            database.delete(BOATSTOP_FTS_TABLE_NAME, null, null);
            SQLiteStatement stopStatement = database.compileStatement(BOATSTOP_INSERT);
            SQLiteStatement ftsStatement = database.compileStatement(BOATSTOP_FTS_INSERT);
            for (BoatStop boatStop : boatStops) {
                stopStatement.bindLong(1, boatStop.getStopId());
                // SQLiteStatement.bindString rejects null, so a stop with a null name makes the
                // whole transaction roll back.
                stopStatement.bindString(2, boatStop.getName());
                stopStatement.bindLong(3, boatStop.getTransMeansId().toInt());
                stopStatement.execute();
                // Clears the bound values before the next stop, so nothing carries over between
                // rows.
                stopStatement.clearBindings();
                ftsStatement.bindLong(1, boatStop.getStopId());
                // Folded the same way as queries in toMatchQuery. For example, "Nord-Sen" is
                // stored as "nord sen".
                ftsStatement.bindString(2, SearchBusZoneVirtualTable.toSearchText(boatStop.getName()));
                ftsStatement.execute();
                ftsStatement.clearBindings();
            }
            stopStatement.close();
            ftsStatement.close();
            // Each call deletes only rows with its own period flag, so the two kinds are replaced
            // independently.
            replaceRoutes(database, boatRoutes, false);
            replaceRoutes(database, boatRoutesPeriod, true);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void replaceRoutes(SQLiteDatabase database, List<StopRelation> routes, boolean period) {
        // A null list keeps the stored routes of this kind, while an empty list deletes them and
        // inserts nothing.
        if (routes == null) {
            return;
        }
        String periodValue = period ? "1" : "0";
        database.delete(BOAT_ROUTE_TABLE_NAME, BOAT_ROUTE_PERIOD + " = ?", new String[]{periodValue});
        SQLiteStatement statement = database.compileStatement(BOAT_ROUTE_INSERT);
        for (StopRelation route : routes) {
            statement.bindLong(1, route.getFromStopId());
            statement.bindLong(2, route.getToStopId());
            statement.bindLong(3, period ? 1 : 0);
            statement.execute();
            statement.clearBindings();
        }
        statement.close();
    }

    /**
     * All stops of the given transport means that can be chosen: with fromStopId -1 every stop on
     * a route, otherwise the stops a route links to that origin.
     */
    public ArrayList<BoatStop> getAll(int fromStopId, List<TransMeansEnum> transMeans, TicketTypeCategoryEnum ticketTypeCategory) {
        // A null query folds to no words, so no name filter is added.
        return getWordMatches(null, null, fromStopId, transMeans, ticketTypeCategory);
    }

    /**
     * Like getAll, keeping only stops with a word starting with each word of the query. The
     * category picks the routes: period routes for BOAT_FERRY_PERIOD, single routes for any
     * other category, both kinds when it is null. A null transport means list does not filter.
     * Columns are the projection; null selects the columns a BoatStop needs.
     */
    public ArrayList<BoatStop> getWordMatches(String query, String[] columns, int fromStopId, List<TransMeansEnum> transMeans,
                                              TicketTypeCategoryEnum ticketTypeCategory) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();

        // Route kinds to use.
        String routeKind;
        // With no category, both flag values are allowed and the clause needs two arguments.
        // Otherwise it needs one.
        if (ticketTypeCategory == null) {
            routeKind = BOAT_ROUTE_PERIOD + " IN (?, ?)";
        } else {
            routeKind = BOAT_ROUTE_PERIOD + " = ?";
        }

        if (fromStopId == -1) {
            // The UNION of both route ends lists every stop that appears on a route of the chosen
            // kinds, whichever end it is on.
            selection.append(BOATSTOP_STOP_ID + " IN (SELECT " + BOAT_ROUTE_FROM_STOP_ID + " FROM " + BOAT_ROUTE_TABLE_NAME +
                    " WHERE " + routeKind + " UNION SELECT " + BOAT_ROUTE_TO_STOP_ID + " FROM " + BOAT_ROUTE_TABLE_NAME +
                    " WHERE " + routeKind + ")");
            addRouteKindArgs(args, ticketTypeCategory);
            // routeKind appears twice in the clause, so its arguments are added twice. With a null
            // category the arguments become "0", "1", "0", "1".
            addRouteKindArgs(args, ticketTypeCategory);
        } else {
            // Because a route runs both ways, the origin is looked for in both columns and the
            // stop at the other end is returned.
            selection.append(BOATSTOP_STOP_ID + " IN (SELECT " + BOAT_ROUTE_TO_STOP_ID + " FROM " + BOAT_ROUTE_TABLE_NAME +
                    " WHERE " + BOAT_ROUTE_FROM_STOP_ID + " = ? AND " + routeKind + " UNION SELECT " + BOAT_ROUTE_FROM_STOP_ID +
                    " FROM " + BOAT_ROUTE_TABLE_NAME + " WHERE " + BOAT_ROUTE_TO_STOP_ID + " = ? AND " + routeKind + ")");
            // Arguments follow the placeholders left to right. For example, origin 501 with
            // BOAT_FERRY_PERIOD gives "501", "1", "501", "1".
            args.add(String.valueOf(fromStopId));
            addRouteKindArgs(args, ticketTypeCategory);
            args.add(String.valueOf(fromStopId));
            addRouteKindArgs(args, ticketTypeCategory);
        }

        if (transMeans != null) {
            selection.append(" AND " + BOATSTOP_TRANSPORTMEANS_ID + " IN (");
            // Adds one placeholder and one argument per transport means, in list order.
            for (int i = 0; i < transMeans.size(); i++) {
                selection.append(i == 0 ? "?" : ", ?");
                args.add(String.valueOf(transMeans.get(i).toInt()));
            }
            selection.append(")");
        }

        // Each query word becomes a prefix term. For example, "Nord sen" matches only stops whose
        // folded name has words starting with "nord" and with "sen".
        String match = SearchBusZoneVirtualTable.toMatchQuery(query);
        if (!match.isEmpty()) {
            selection.append(" AND " + BOATSTOP_STOP_ID + " IN (SELECT " + BOATSTOP_FTS_DOCID + " FROM " + BOATSTOP_FTS_TABLE_NAME +
                    " WHERE " + BOATSTOP_FTS_SEARCH_TEXT + " MATCH ?)");
            // Added last, to match the position of the MATCH placeholder at the end of the
            // selection.
            args.add(match);
        }

        ArrayList<BoatStop> result = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // Sorted by the stored name with SQLite's default text ordering.
        Cursor cursor = database.query(BOATSTOP_TABLE_NAME, columns != null ? columns : QUERY_BOATSTOP_ARRAY, selection.toString(),
                args.toArray(new String[args.size()]), null, null, BOATSTOP_NAME + " ASC");
        // No matching rows gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                result.add(new BoatStop(cursor.getInt(cursor.getColumnIndex(BOATSTOP_STOP_ID)),
                        cursor.getString(cursor.getColumnIndex(BOATSTOP_NAME)),
                        TransMeansEnum.fromInteger(cursor.getInt(cursor.getColumnIndex(BOATSTOP_TRANSPORTMEANS_ID)))));
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed. The database stays open for the shared helper.
        cursor.close();
        return result;
    }

    /**
     * Must add exactly as many values as routeKind has placeholders: two for a null category, one
     * otherwise.
     */
    private static void addRouteKindArgs(ArrayList<String> args, TicketTypeCategoryEnum ticketTypeCategory) {
        if (ticketTypeCategory == null) {
            args.add("0");
            args.add("1");
        } else {
            // Only BOAT_FERRY_PERIOD selects the period routes. Any other category selects the
            // single-ticket routes.
            args.add(ticketTypeCategory == TicketTypeCategoryEnum.BOAT_FERRY_PERIOD ? "1" : "0");
        }
    }

    /**
     * The name of the boat stop, or "" when there is none with this id.
     */
    public String getStopNameById(int stopId) {
        String name = "";
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(BOATSTOP_TABLE_NAME, new String[]{BOATSTOP_NAME}, BOATSTOP_STOP_ID + " = ?",
                new String[]{String.valueOf(stopId)}, null, null, null);
        // stop_id is the primary key, so at most one row can match.
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(BOATSTOP_NAME));
        }
        cursor.close();
        return name;
    }
}
