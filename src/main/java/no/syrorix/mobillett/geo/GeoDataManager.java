package no.syrorix.mobillett.geo;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.geo.database.SearchBoatStopVirtualTable;
import no.syrorix.mobillett.geo.database.SearchBusZoneVirtualTable;
import no.syrorix.mobillett.model.GeoFileExceptions;
import no.syrorix.mobillett.model.StopRelation;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.xmlpull.v1.XmlPullParserException;

public class GeoDataManager {

    private static final String TAG = GeoDataManager.class.getSimpleName();
    private GeoDataXmlParser mGeoDataXmlParser = new GeoDataXmlParser(); // data set by parsing xml


    /**
     * Parse geo data xml file into the database and search tables
     *
     * @param context           using xml parser
     * @param application       the MobillettApplication
     * @param boatRoutes        boat routes
     * @param boatRoutesPeriod  boat route periods
     * @param geoFileExceptions Geo file exceptions
     * @param forceUpdate       force update status
     */
    public void loadXmlGeoData(Context context, MobillettApplication application, List<StopRelation> boatRoutes, List<StopRelation> boatRoutesPeriod,
                               GeoFileExceptions geoFileExceptions, boolean forceUpdate) {

        try {
            /* Fill in sqlite db to search and show info */
            GeoDatabaseManager geoDatabaseManager = GeoDatabaseManager.getInstance(context.getApplicationContext());
            // Application context is used so these singletons do not hold on to an activity.
            SearchBusZoneVirtualTable searchZoneVirtualTable = SearchBusZoneVirtualTable.getInstance(context.getApplicationContext());
            SearchBoatStopVirtualTable searchBoatStopVirtualTable = SearchBoatStopVirtualTable.getInstance(context.getApplicationContext());

                /* Check if boat routes requested or db is empty or init geo data from xml file */
            if ((boatRoutes != null && !boatRoutes.isEmpty()) || geoDatabaseManager.isEmpty() ||
                    searchZoneVirtualTable.getAll().size() == 0 || forceUpdate) {
                // Must run before the getters below, which read the lists this parse fills.
                mGeoDataXmlParser.parse(context, R.xml.geo, geoFileExceptions, boatRoutes, boatRoutesPeriod);

                /* add data to db*/
                geoDatabaseManager.insertGeoData(mGeoDataXmlParser.getGeoZoneArrayList(),
                        mGeoDataXmlParser.getGeoZoneRelationArrayList(),
                        mGeoDataXmlParser.getGeoStopArrayList());
                            /* add data to virtual table*/
                searchZoneVirtualTable.addData(mGeoDataXmlParser.getGeoZoneArrayList(),
                        mGeoDataXmlParser.getGeoStopArrayList(), application.getResources().getString(R.string.zone_extra_name_for_search_view),
                        application.getResources().getString(R.string.stop_extra_name_for_search_view));

                            /* Add boat stops (data only)*/
                searchBoatStopVirtualTable.addBoatStops(mGeoDataXmlParser.getGeoBoatArrayList(), boatRoutes, boatRoutesPeriod);
            }

        } catch (IOException |
                NumberFormatException |
                XmlPullParserException e) {
            // Only these three exception types are caught. They are logged and not rethrown, so
            // the caller gets no signal, and earlier inserts may already be done.
            Log.e(TAG, e.getMessage());
        }

    }
}
