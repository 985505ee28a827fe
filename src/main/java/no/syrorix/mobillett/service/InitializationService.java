package no.syrorix.mobillett.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.geo.GeoDataManager;
import no.syrorix.mobillett.model.GeoFileExceptions;
import no.syrorix.mobillett.model.GeoZoneCluster;
import no.syrorix.mobillett.model.StopRelation;
import no.syrorix.mobillett.model.wrapper.RoutesWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

/**
 * Prepares the geo data after the setup call: fetches the boat routes, fills the geo database and
 * search tables, sets the zone cluster, and then broadcasts "initialization-event" so that open
 * screens refresh.
 */
@EIntentService
public class InitializationService extends IntentService {

    public static final String INITIALIZATION_EVENT = "initialization-event";

    private static final String TAG = InitializationService.class.getSimpleName();

    @Bean
    protected MobillettAPI mobillettAPI;

    public InitializationService() {
        super(InitializationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @ServiceAction
    protected void initializeAction(GeoFileExceptions geoFileExceptions, List<GeoZoneCluster> geoZoneClusters) {
        MobillettApplication app = (MobillettApplication) getApplicationContext();
        Preferences prefs = app.getPrefs();

        // Routes that could not be fetched stay null, and the stored routes are kept.
        List<StopRelation> boatRoutes = null;
        List<StopRelation> boatRoutesPeriod = null;
        try {
            boatRoutes = getRoutes(mobillettAPI.getBoatRoutes());
            boatRoutesPeriod = getRoutes(mobillettAPI.getBoatRoutesPeriod());
        } catch (RestServiceException e) {
            Log.e(TAG, "Boat routes not fetched: " + e.getMessage());
        }

        // A new version of the geo file exceptions rebuilds the geo data.
        boolean forceUpdate = geoFileExceptions != null && geoFileExceptions.getVersion() != prefs.getGeoExceptionsVersion();
        new GeoDataManager().loadXmlGeoData(this, app, boatRoutes, boatRoutesPeriod, geoFileExceptions, forceUpdate);
        if (forceUpdate) {
            prefs.setGeoExceptionsVersion(geoFileExceptions.getVersion());
        }

        // The app holds one cluster: the first one sent, or none.
        app.setGeoZoneCluster(geoZoneClusters != null && !geoZoneClusters.isEmpty() ? geoZoneClusters.get(0) : null);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(INITIALIZATION_EVENT));
    }

    private static List<StopRelation> getRoutes(RoutesWrapper routesWrapper) {
        return routesWrapper != null && routesWrapper.error == null ? routesWrapper.routes : null;
    }
}
