/*
 * Activity where the user picks a from zone and a to zone, either by tapping zone polygons that a
 * GeoJSON layer draws over a Google map or by choosing stops and zones from a search list, and
 * gets back the selection with the distance between them. onCreate builds the helpers and restores
 * the working selection. init wires the search view, requests the map when Play Services is
 * available, and rebuilds zoneChoiceState from the selection's ids. onMapReady loads every zone
 * feature into featureMap. Map taps, search picks and clear or switch actions then edit
 * selectedZDO and zoneChoiceState in place, followed by refreshMap and a camera move. The OK menu
 * item or the Enter key returns a copy of the selection as the activity result.
 */
package no.syrorix.mobillett.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonGeometry;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.geojson.GeoJsonPolygon;
import com.google.maps.android.geojson.GeoJsonPolygonStyle;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.BusStopsAndZonesArrayAdapter;
import no.syrorix.mobillett.dijkstra.MobillettDijkstraCalculation;
import no.syrorix.mobillett.exception.FeatureNotFoundException;
import no.syrorix.mobillett.geo.CenterOfPolygon;
import no.syrorix.mobillett.geo.GeoJsonStyle;
import no.syrorix.mobillett.geo.GeoJsonUtil;
import no.syrorix.mobillett.geo.SearchStopsData;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.geo.database.SearchBusZoneVirtualTable;
import no.syrorix.mobillett.interfaces.BusStopsAndZonesListener;
import no.syrorix.mobillett.listener.SimpleZoneSearchViewListener;
import no.syrorix.mobillett.model.BusStop;
import no.syrorix.mobillett.model.GeoZoneCluster;
import no.syrorix.mobillett.model.Zone;
import no.syrorix.mobillett.model.ZoneChoiceState;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.utility.ImageUtils;
import no.syrorix.mobillett.view.ZoneMapFooter;
import no.syrorix.mobillett.view.ZoneSearchView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

/**
 * Zone map selection GUI, where you choose two zones and get the distance between them.
 * Displays a Google map and overlays a geoJson layer (shapefile).
 */

@EActivity(R.layout.zone_choice_layout)
@OptionsMenu(R.menu.zone_menu)

public class ZoneMapSelectionActivity extends MobillettActivity implements
                                        BusStopsAndZonesListener,
                                        OnMapReadyCallback,
                                        GoogleMap.OnMapClickListener {
    /**
     * Tag for the debug log lines written when a map tap hits no zone or a camera update fails.
     */
    private static final String TAG = ZoneMapSelectionActivity.class.getSimpleName();

    // configuration set from other activities looking to receive zone information.
    @Extra(ZoneDataObject.EXTRA_ZONE_DATA)
    protected ZoneDataObject zoneDataObject;

    /**
     * Working selection that every handler edits in place. It is saved by the annotation and also
     * by onSaveInstanceState under the extra key, and only a copy of it is handed back as the
     * result.
     */
    @InstanceState
    protected ZoneDataObject selectedZDO;

    // which of the two boxes will be filled
    @InstanceState
    protected ZoneChoiceState zoneChoiceState;

    /**
     * Map fragment. It is asked for the map only when Play Services reports success, so on other
     * devices map stays null.
     */
    @FragmentById(R.id.zone_map_fragment)
    protected SupportMapFragment mSupportMapFragment;

    @ViewById(R.id.zone_search_list)
    protected ListView searchList;

    @ViewById(R.id.zone_list_search_view)
    protected ZoneSearchView searchView;

    /**
     * Panel shown in place of the map when Play Services is not available.
     */
    @ViewById(R.id.google_play_services_error)
    protected ViewGroup googlePlayServicesErrorView;

    @ViewById(R.id.google_play_services_error_button)
    protected Button googlePlayServicesErrorButton;

    @ViewById(R.id.zone_map_footer)
    protected ZoneMapFooter mapFooter;

    /**
     * Null until onMapReady runs. refreshMap and panZoomToSelection skip their map work while it
     * is null.
     */
    private GoogleMap map;
    private BusStopsAndZonesArrayAdapter adapter;

    /**
     * Zone features keyed by the numeric zone id read from the shapefile property. It is used for
     * hit testing, styling, bounding boxes and marker centres, and it is replaced wholesale when
     * the layer loads.
     */
    private Map<Integer, GeoJsonFeature> featureMap = new HashMap<Integer, GeoJsonFeature>();
    private GeoJsonLayer featureLayer;
    /**
     * Computes the shortest zone distance once both sides are chosen and the pair is not treated
     * as the cluster area.
     */
    private MobillettDijkstraCalculation dijkstra;
    /**
     * Supplies the none, from, to and both polygon styles used when painting the selection.
     */
    private GeoJsonStyle featureStyle;
    /**
     * Zone ids painted by the previous updatePolygonSelection. They are kept so the next call can
     * reset exactly those polygons to the plain style before painting the new selection.
     */
    @InstanceState
    protected int featureFromId;
    @InstanceState
    protected int featureToId;

    /**
     * Markers currently on the map. updateBusStopsMarkers removes them and draws new ones on every
     * refresh.
     */
    private Marker markerFrom = null, markerTo = null;

    /**
     * Permission callbacks for fine location. A grant turns on the my-location layer only if the
     * map already exists. Because onMapReady starts the check only after map is set, a grant from
     * that request finds the map ready.
     */
    private EmptyPermissionListener permissionListener = new EmptyPermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            super.onPermissionGranted(response);
            if (map != null) {
                map.setMyLocationEnabled(true);
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            super.onPermissionRationaleShouldBeShown(permission, token);
            // Continuing the token lets the system dialog appear without showing any rationale
            // screen first.
            token.continuePermissionRequest();
        }
    };

    /**
     * Standard activity setup
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // zoneChoiceState is reset here so that init can build it up again from the ids in the
        // selection.
        dijkstra = new MobillettDijkstraCalculation(ZoneMapSelectionActivity.this);
        featureStyle = new GeoJsonStyle(this);
        adapter = new BusStopsAndZonesArrayAdapter(this, R.layout.search_busstop_list_item, this);
        zoneChoiceState = ZoneChoiceState.NONE_CHOSEN;

        // restore the selection from the saved instance state
        if (savedInstanceState != null) {
            // Reads the same key that onSaveInstanceState writes and works on a copy of the stored
            // object.
            ZoneDataObject serialized = (ZoneDataObject) savedInstanceState.getSerializable(ZoneDataObject.EXTRA_ZONE_DATA);
            if (serialized != null) {
                this.selectedZDO = serialized.copy();
            }
        }
        // Resumes a permission request that was interrupted, for example by a rotation, using the
        // same listener.
        Dexter.continuePendingRequestIfPossible(permissionListener);
    }

    /**
     * Activate selection of OK button after enter key has been pressed
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter acts like the OK menu item, and the key is still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            onZoneSelectionDoneClick();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Initialize selection of settings and preferences
     */
    @AfterViews
    protected void init() {
        // The result list stays hidden until a search field gains focus.
        searchView.setZoneSearchListener(searchListener);
        searchList.setAdapter(adapter);
        searchList.setVisibility(View.GONE);

        // Without Play Services, getMapAsync is never called, so the map-dependent steps in
        // refreshMap never run.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            googlePlayServicesErrorView.setVisibility(View.GONE);
            mSupportMapFragment.getMapAsync(this);
        } else {
            googlePlayServicesErrorView.setVisibility(View.VISIBLE);
            setupGooglePlayServicesErrorViews();
        }

        // use extra if no state has been set
        if (selectedZDO == null) {
            // With no saved state, the caller's extra must be present. Only a copy is edited.
            selectedZDO = zoneDataObject.copy();
        }
        // The state is built from whichever ids are set. For example, a from id of 5 with a to id
        // of -1 adds only the from side.
        if (selectedZDO.getZoneFromId() != -1) {
            zoneChoiceState = ZoneChoiceState.addFrom(zoneChoiceState);
        }
        if (selectedZDO.getZoneToId() != -1) {
            zoneChoiceState = ZoneChoiceState.addTo(zoneChoiceState);
        }
        // A cluster-area selection keeps both ids at -1 but still counts as a complete choice.
        if (selectedZDO.getZoneFromId() == -1 && selectedZDO.getZoneToId() == -1 && selectedZDO.isStorZoneArea()) {
            zoneChoiceState = ZoneChoiceState.BOTH_CHOSEN;
        }
    }

    /**
     * Shows the fix-it button only when Google reports the error as user-resolvable. The button
     * fires the resolution intent that Google supplies, and a cancelled intent is only printed.
     */
    private void setupGooglePlayServicesErrorViews() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();

        int status = googleApi.isGooglePlayServicesAvailable(this);
        boolean errorResolvable = googleApi.isUserResolvableError(status);

        googlePlayServicesErrorButton.setVisibility(errorResolvable ? View.VISIBLE : View.GONE);

        if (errorResolvable) {
            final PendingIntent errorResolutionPendingIntent = googleApi.getErrorResolutionPendingIntent(this, status, 0);
            googlePlayServicesErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (errorResolutionPendingIntent != null) {
                            errorResolutionPendingIntent.send(0);
                        }
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate reads back.
        outState.putSerializable(ZoneDataObject.EXTRA_ZONE_DATA, selectedZDO);
        super.onSaveInstanceState(outState);
    }

    /**
     * Setup map when ready
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The layer must be loaded first, because refreshMap and the camera move look polygons up
        // in featureMap. The permission check comes last so its grant callback finds map set.
        this.map = googleMap;
        this.addGeoJsonLayer();
        this.map.setOnMapClickListener(this);
        this.refreshMap();
        this.panZoomToSelection();
        // Skips a new check while the request resumed in onCreate is still running.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(permissionListener, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onMapClick(LatLng pos) {
        // Stops any camera animation in progress before the selection changes and a new pan
        // starts.
        map.stopAnimation();
        try {
            // find all zone polygons that can possibly contain click
            Map<Integer, GeoJsonFeature> featureCandidates = GeoJsonUtil.getFeaturesWithPointInBoundingBox(featureMap, pos);
            int zoneId = getZoneId(featureCandidates, pos);
            Zone geoZone = GeoDatabaseManager.getInstance(getApplicationContext()).getZone(zoneId);
            // The database name is used when present. Otherwise a label such as "(<zone text> 12)"
            // is built from the zone id.
            String name = (geoZone != null && !geoZone.getName().isEmpty()) ? geoZone.getName() : "(" + getString(R.string.zone) + " " + zoneId + ")";
            // Leaves cluster mode before writing, so the new pick starts a fresh choice.
            leaveClusterArea();
            // When isFromOrTo is true, the tap fills the from side. That side is cleared before
            // the tapped zone's id and name are written.
            if (searchView.isFromOrTo()) {
                selectedZDO.clearFrom();
                selectedZDO.setZoneFromId(zoneId);
                selectedZDO.setZoneFromName(name);
                zoneChoiceState = ZoneChoiceState.addFrom(zoneChoiceState);
            } else {
                selectedZDO.clearTo();
                selectedZDO.setZoneToId(zoneId);
                selectedZDO.setZoneToName(name);
                zoneChoiceState = ZoneChoiceState.addTo(zoneChoiceState);
            }
            // After the first from pick, focus moves to the to field so that the next tap fills
            // the destination.
            if (searchView.isFromOrTo() && zoneChoiceState == ZoneChoiceState.FROM_CHOSEN) {
                searchView.switchSearchTO();
            }
            refreshMap();
            panZoomToSelection();
        } catch (FeatureNotFoundException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /*
     * Find a zone ID where pos is inside either a polygon or multipolygon area.
     * Throws FeatureNotFoundException if pos is not inside any of the candidate zones.
     */
    private int getZoneId(Map<Integer, GeoJsonFeature> candidates, LatLng pos) throws FeatureNotFoundException {
        // Returns the first candidate whose polygon, or any part of whose multipolygon, contains
        // the point. If zones overlap, the winner depends on HashMap iteration order.
        for (Map.Entry<Integer, GeoJsonFeature> entry : candidates.entrySet()) {
            GeoJsonGeometry geometry = entry.getValue().getGeometry();
            if (geometry instanceof GeoJsonPolygon) {
                if (GeoJsonUtil.isPointInsidePolygon((GeoJsonPolygon) geometry, pos)) {
                    return entry.getKey();
                }
            } else if (geometry instanceof GeoJsonMultiPolygon) {
                for (GeoJsonPolygon polygon : ((GeoJsonMultiPolygon) geometry).getPolygons()) {
                    if (GeoJsonUtil.isPointInsidePolygon(polygon, pos)) {
                        return entry.getKey();
                    }
                }
            }
        }
        throw new FeatureNotFoundException();
    }

    @OptionsItem(R.id.menu_ok_btn)
    protected void onZoneSelectionDoneClick() {
        // Does nothing until the selection counts as selected. Otherwise it returns a copy in an
        // intent built by the generated builder under the zone-data extra.
        if (selectedZDO.isZoneSelected()) {
            ZoneDataObject result = selectedZDO.copy();
            setResult(RESULT_OK, ZoneMapSelectionActivity_.intent(this).zoneDataObject(result).get());
            finish();
        }
    }

    /**
     * Handle user pressing Back
     */
    @Override
    public void onBackPressed() {
        // A first Back closes an open result list and brings back the footer. Only a Back with the
        // list hidden leaves the activity.
        searchView.resetFocus();
        if (this.searchList.getVisibility() == View.VISIBLE) {
            this.searchList.setVisibility(View.GONE);
            this.mapFooter.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Update zone selection when item from search results list is clicked
     */
    @Override
    public void onStopItemClicked(SearchStopsData searchStopData) {
        // A search pick stores the zone, the stop id and the name for the active side. Unlike a
        // map tap, it always moves focus to the to field afterwards.
        leaveClusterArea();
        if (searchView.isFromOrTo()) {
            selectedZDO.setZoneFromId(searchStopData.getZoneId());
            selectedZDO.setStopFromId(searchStopData.getBusStopId());
            selectedZDO.setZoneFromName(searchStopData.getName());
            zoneChoiceState = ZoneChoiceState.addFrom(zoneChoiceState);
        } else {
            selectedZDO.setZoneToId(searchStopData.getZoneId());
            selectedZDO.setStopToId(searchStopData.getBusStopId());
            selectedZDO.setZoneToName(searchStopData.getName());
            zoneChoiceState = ZoneChoiceState.addTo(zoneChoiceState);
        }
        searchView.switchSearchTO();
        refreshMap();
        panZoomToSelection();
    }

    /*
     * The cluster area keeps no zone ids, so a pick made while it is selected, on the map or in
     * the search list, starts the choice over instead of counting the empty other side as chosen.
     */
    private void leaveClusterArea() {
        if (selectedZDO.isStorZoneArea()) {
            selectedZDO.setStorZoneArea(false);
            zoneChoiceState = ZoneChoiceState.NONE_CHOSEN;
        }
    }

    /*
     * Adds the geoJson layer and moves camera to encompass all data
     */
    private void addGeoJsonLayer() {
        try {
            // Parses the raw GeoJSON resource. On an IOException or JSONException, the stack trace
            // is printed and the layer and featureMap are not set.
            featureLayer = new GeoJsonLayer(map, R.raw.shape_wgs84, this);
            featureMap = new HashMap<Integer, GeoJsonFeature>();

            Iterator<GeoJsonFeature> features = featureLayer.getFeatures().iterator();

            while (features.hasNext()) {
                GeoJsonFeature feature = features.next();
                // default border style
                feature.setPolygonStyle(featureStyle.none);

                try {
                    // Features whose id property does not parse as an integer are left out of
                    // featureMap. A repeated id overwrites the earlier feature.
                    featureMap.put(Integer.parseInt(feature.getProperty(getString(R.string.shapefile_zone_id_property_name))), feature);
                } catch (NumberFormatException e) {}
            }
            featureLayer.addLayerToMap();

            // The first, unanimated camera fit is posted to run later instead of immediately. A
            // bounds update with padding fails while the map view has no size yet.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    moveCameraToSelection(false);
                }
            });
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Pan and/or Zoom to selected LatLngBounds on the map (or until all shapes are visible if no selection)
     */
    private void panZoomToSelection() {
        if (map != null) {
            moveCameraToSelection(true);
        }
    }

    /*
     * Moves the camera so it includes all the zones that have been selected
     * @param  animate  animate the camera change
     */
    private void moveCameraToSelection(boolean animate) {
        // Collects the points to frame. Each chosen side adds its zone's bounding-box corners, or
        // the stop position if the zone is not in featureMap. For example, if from zone 3 is found
        // and to zone 8 is missing but has stop 120, the box spans zone 3 and that stop.
        GeoDatabaseManager geoDB = GeoDatabaseManager.getInstance(getApplicationContext());
        LatLngBounds latLngBoundsBox;
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        LatLngBounds limit;
        // See if we have data for from-zone or from-stop
        int idFrom = selectedZDO.getZoneFromId();
        if (idFrom != -1) {
            limit = GeoJsonUtil.getBoundingBox(featureMap.get(idFrom));
            if (limit != null) {
                // add zone to boundary builder
                latLngBuilder.include(limit.northeast).include(limit.southwest);
            } else {
                // zone data was not found, try bus stop
                int idStopFrom = selectedZDO.getStopFromId();
                if (idStopFrom != -1) {
                    // add stop to boundary builder
                    latLngBuilder.include(geoDB.getBusStop(idStopFrom).getStopLatLng());
                }
            }
        }

        // See if we have data for to-zone or to-stop
        int idTo = selectedZDO.getZoneToId();
        if (idTo != -1) {
            limit = GeoJsonUtil.getBoundingBox(featureMap.get(idTo));
            if (limit != null) {
                // add zone to boundary builder
                latLngBuilder.include(limit.northeast).include(limit.southwest);
            } else {
                // zone data was not found, try bus stop
                int idStopTo = selectedZDO.getStopToId();
                if (idStopTo != -1) {
                    // add stop to boundary builder
                    latLngBuilder.include(geoDB.getBusStop(idStopTo).getStopLatLng());
                }
            }
        }

        // build the boundary box if any points were found
        try {
            // The builder throws IllegalStateException when nothing was included. The fallback is
            // the bounds of all features, and null if that also fails.
            latLngBoundsBox = latLngBuilder.build();
        } catch (IllegalStateException e) {
            // no data was found for either from-zone or to-zone, fall back to all features
            try {
                latLngBoundsBox = GeoJsonUtil.getBoundingBox(featureLayer.getFeatures());
            } catch (IllegalStateException ex) {
                latLngBoundsBox = null;
            }
        }

        // Failures here, such as null bounds, are logged and leave the camera where it was.
        try {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBox, getResources().getDimensionPixelOffset(R.dimen.map_padding)));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBox, getResources().getDimensionPixelOffset(R.dimen.map_padding)));
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /*
     * Updates the map:
     * Sets the distance
     * Updates the polygon selection style
     * Updates the selection markers
     */
    private void refreshMap() {
        // Distance and cluster handling run first because they may switch the selection to the
        // cluster area and clear its ids, which styling and markers then read. The search names
        // and footer update even before the map exists.
        if (map != null) {
            updateDistanceAndClusterState();
            updatePolygonSelection();
            updateBusStopsMarkers();
        }
        updateSearchView();
        mapFooter.bind(zoneChoiceState, selectedZDO);
    }

    private void updateSearchView() {
        // In cluster mode, both fields show the cluster name. Otherwise a side shows its name only
        // when its id is set.
        if (selectedZDO.isStorZoneArea()) {
            GeoZoneCluster gzc = mobillettApplication.getGeoZoneCluster();
            String name = gzc != null ? gzc.getZoneClusterName() : "";
            searchView.setZoneNames(name, name);
        } else {
            searchView.setZoneNames(
                    selectedZDO.getZoneFromId() != -1 ? selectedZDO.getZoneFromName() : "",
                    selectedZDO.getZoneToId() != -1 ? selectedZDO.getZoneToName() : ""
            );
        }
    }

    /*
     * Updates the Polygon selection and style
     * Removes old selection and sets the style
     */
    private void updatePolygonSelection() {
        final GeoZoneCluster zoneCluster = mobillettApplication.getGeoZoneCluster();

        // remove old selection
        setPolygonStyle(featureFromId, featureStyle.none);
        setPolygonStyle(featureToId, featureStyle.none);

        // clear a previous zone cluster selection
        if (zoneCluster != null && !selectedZDO.isStorZoneArea()
                && featureMap.get(zoneCluster.getCenterZoneId()).getPolygonStyle().equals(featureStyle.both)) {
            for (Integer zoneId : zoneCluster.getZoneClusterList()) {
                setPolygonStyle(zoneId, featureStyle.none);
            }
        }

        // In cluster mode, every cluster zone is painted with the both style. Equal from and to
        // ids paint one zone as both, and when both ids are -1, setPolygonStyle ignores them.
        if (selectedZDO.isStorZoneArea()) {
            setPolygonStyle(featureFromId, featureStyle.none);
            setPolygonStyle(featureToId, featureStyle.none);
            for (Integer zoneId : zoneCluster.getZoneClusterList()) {
                setPolygonStyle(zoneId, featureStyle.both);
            }

        } else if (selectedZDO.getZoneFromId() == selectedZDO.getZoneToId()) {
            setPolygonStyle(selectedZDO.getZoneToId(), featureStyle.both);
        } else {
            setPolygonStyle(selectedZDO.getZoneFromId(), featureStyle.from);
            setPolygonStyle(selectedZDO.getZoneToId(), featureStyle.to);
        }

        // save new selected geo zone ids
        featureFromId = selectedZDO.getZoneFromId();
        featureToId = selectedZDO.getZoneToId();
    }

    /*
     * Set the polygon style
     * if -1 or GeoJsonFeature is null, no action
     */
    private void setPolygonStyle(int id, GeoJsonPolygonStyle polygonStyle) {
        // -1 means no selection, and ids missing from featureMap are also skipped.
        if (id != -1) {
            GeoJsonFeature feature = featureMap.get(id);
            if (feature != null) {
                feature.setPolygonStyle(polygonStyle);
            }
        }
    }

    /*
     * Updates the fromAndTo marker on the map
     * Removes old fromAndTo marker and inserts the new fromAndTo marker on the map
     */
    private void updateBusStopsMarkers() {
        if (markerFrom != null) {
            markerFrom.remove();
        }
        if (markerTo != null) {
            markerTo.remove();
        }
        // There are three layouts. Cluster mode gets one labelled marker at the centre zone. Equal
        // zones get one from/to marker. Otherwise, each side gets its own marker, at the chosen
        // stop when a stop id is set and at the zone centre when it is not.
        if (selectedZDO.isStorZoneArea() || selectedZDO.getZoneFromId() != -1 || selectedZDO.getZoneToId() != -1) {
            if (selectedZDO.isStorZoneArea()) {
                final GeoZoneCluster gzc = mobillettApplication.getGeoZoneCluster();
                GeoJsonFeature feature = featureMap.get(gzc.getCenterZoneId());
                LatLng point = CenterOfPolygon.centerOfThePolygon(feature);
                markerFrom = addMarker(point, false, false, true);
            } else if (selectedZDO.getZoneFromId() == selectedZDO.getZoneToId() && featureMap.get(selectedZDO.getZoneToId()) != null) {
                // calc center point of zone and set marker to both
                GeoJsonFeature feature = featureMap.get(selectedZDO.getZoneToId());
                LatLng point = CenterOfPolygon.centerOfThePolygon(feature);
                markerFrom = addMarker(point, false, true, false);
            } else {
                // set separate from/to markers at the selected stops or zone centers
                GeoDatabaseManager geoDB = GeoDatabaseManager.getInstance(getApplicationContext());
                // paint from-marker for the specified bus stop if any is selected
                if (selectedZDO.getStopFromId() != -1) {
                    BusStop busStop = geoDB.getBusStop(selectedZDO.getStopFromId());
                    if (busStop != null && busStop.getStopLatLng() != null) {
                        markerFrom = addMarker(busStop.getStopLatLng(), true, false, false);
                    }
                } else if (selectedZDO.getZoneFromId() != -1) {
                    // no bus stop selected, paint marker in center of the zone
                    GeoJsonFeature feature = featureMap.get(selectedZDO.getZoneFromId());
                    markerFrom = addMarker(CenterOfPolygon.centerOfThePolygon(feature), true, false, false);
                }

                // paint to-marker for the specified bus stop if any is selected
                if (selectedZDO.getStopToId() != -1) {
                    BusStop busStop = geoDB.getBusStop(selectedZDO.getStopToId());
                    if (busStop != null && busStop.getStopLatLng() != null) {
                        markerTo = addMarker(busStop.getStopLatLng(), false, false, false);
                    }
                } else if (selectedZDO.getZoneToId() != -1) {
                    // no bus stop selected, paint marker in center of the zone
                    GeoJsonFeature feature = featureMap.get(selectedZDO.getZoneToId());
                    LatLng point = CenterOfPolygon.centerOfThePolygon(feature);
                    markerTo = addMarker(point, false, false, false);
                }
            }
        }
    }

    /*
     * Inserts a marker on the map
     */
    private Marker addMarker(LatLng point, boolean fromOrTo, boolean isBoth, boolean isStor) {
        // Returns null when no point is given. The label is chosen in priority order: cluster
        // name, then from/to, then from, then to. Only the to label uses the to colours.
        final GeoZoneCluster gzc = mobillettApplication.getGeoZoneCluster();
        if (point == null) {
            return null;
        }
        BitmapDescriptor bm = null;
        if (isStor) {
            String name = gzc != null ? gzc.getZoneClusterName() : "";
            bm = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawTextToBitmap(this, name, ContextCompat.getColor(this, R.color.zone_from_color), ContextCompat.getColor(this, R.color.zone_from_selected_text_color)));
        } else if (isBoth) {
            bm = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawTextToBitmap(this, getString(R.string.box_from) + "/" + getString(R.string.box_to), ContextCompat.getColor(this, R.color.zone_from_color), ContextCompat.getColor(this, R.color.zone_from_selected_text_color)));
        } else if (fromOrTo) {
            bm = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawTextToBitmap(this, getString(R.string.box_from), ContextCompat.getColor(this, R.color.zone_from_color), ContextCompat.getColor(this, R.color.zone_from_selected_text_color)));
        } else {
            bm = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawTextToBitmap(this, getString(R.string.box_to), ContextCompat.getColor(this, R.color.zone_to_color), ContextCompat.getColor(this, R.color.zone_to_selected_text_color)));
        }

        return map.addMarker(new MarkerOptions().position(point).icon(bm));
    }

    /*
     * Set the distance and cluster state on the selected Zone data object
     */
    private void updateDistanceAndClusterState() {
        final GeoZoneCluster gzc = mobillettApplication.getGeoZoneCluster();
        // Runs only once both sides are chosen. If a cluster exists and either cluster mode is
        // already on or both zones belong to the cluster, the ids are cleared, the distance is set
        // to 1 and the cluster flag and name are set. For example, zones 4 and 9 in the cluster
        // give distance 1 and ids of -1.
        if (zoneChoiceState == ZoneChoiceState.BOTH_CHOSEN) {
            if (gzc != null && (selectedZDO.isStorZoneArea() || gzc.containsZones(selectedZDO.getZoneFromId(), selectedZDO.getZoneToId()))) {
                this.selectedZDO.clearFrom();
                this.selectedZDO.clearTo();
                this.selectedZDO.setZoneDistance(1);
                this.selectedZDO.setStorZoneArea(true);
                this.selectedZDO.setStorZoneName(gzc.getZoneClusterName());
            } else {
                this.selectedZDO.setStorZoneArea(false);
                this.selectedZDO.setStorZoneName("");

                try {
                    // Zone pairs with no path get a distance of -1 instead of failing the refresh.
                    int distance = dijkstra.getShortestDistance(selectedZDO.getZoneFromId(), selectedZDO.getZoneToId());
                    this.selectedZDO.setZoneDistance(distance);
                } catch (PathNotFoundException e) {
                    this.selectedZDO.setZoneDistance(-1);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Search-view callbacks. Focus on either field shows the result list over the footer and fills
     * it with matches for the current text. Text changes refill the list. Done on the to field
     * also tries to finish, while Done on the from field only closes the list.
     */
    public SimpleZoneSearchViewListener searchListener = new SimpleZoneSearchViewListener() {

        @Override
        public void fromFocusChanged(boolean hasFocus, String cur) {
            searchList.setVisibility(View.VISIBLE);
            mapFooter.setVisibility(View.GONE);
            adapter.clear();
            adapter.addAll(SearchBusZoneVirtualTable.getInstance(getApplicationContext()).getWordMatches(cur, null));
        }

        @Override
        public void toFocusChanged(boolean hasFocus, String cur) {
            searchList.setVisibility(View.VISIBLE);
            mapFooter.setVisibility(View.GONE);
            adapter.clear();
            adapter.addAll(SearchBusZoneVirtualTable.getInstance(getApplicationContext()).getWordMatches(cur, null));
        }

        @Override
        public void toDonePressed() {
            searchList.setVisibility(View.GONE);
            mapFooter.setVisibility(View.VISIBLE);
            onZoneSelectionDoneClick();
        }

        @Override
        public void fromDonePressed() {
            searchList.setVisibility(View.GONE);
            mapFooter.setVisibility(View.VISIBLE);
        }

        @Override
        public void clearTo() {
            // The state and the selection are cleared together, so that refreshMap styles, labels
            // and frames the remaining side.
            zoneChoiceState = ZoneChoiceState.clearTo(zoneChoiceState);
            selectedZDO.clearTo();
            refreshMap();
            panZoomToSelection();
        }

        @Override
        public void clearFrom() {
            zoneChoiceState = ZoneChoiceState.clearFrom(zoneChoiceState);
            selectedZDO.clearFrom();
            refreshMap();
            panZoomToSelection();
        }

        @Override
        public void switchPressed(String from, String to) {
            // Swaps the sides of the selection and of the state together. No camera move follows,
            // because the same zones stay selected.
            selectedZDO.switchDirection();
            zoneChoiceState = ZoneChoiceState.switchStates(zoneChoiceState);
            mapFooter.bind(zoneChoiceState, selectedZDO);
            refreshMap();
        }

        @Override
        public void fromCheckBoxPressed() {
        }

        @Override
        public void toTextChanged(String cur) {
            adapter.clear();
            adapter.addAll(SearchBusZoneVirtualTable.getInstance(getApplicationContext()).getWordMatches(cur,null));
        }

        @Override
        public void fromTextChanged(String cur) {
            adapter.clear();
            adapter.addAll(SearchBusZoneVirtualTable.getInstance(getApplicationContext()).getWordMatches(cur,null));
        }

        @Override
        public void fromItemSelected(String cur) {
        }
    };

}
