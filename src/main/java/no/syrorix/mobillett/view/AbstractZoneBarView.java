/*
 * Shows the chosen from/to zones or a single cluster zone. It lets the user swap the direction and
 * ask for a zone change through a ZoneBarListener, and it works out a default ZoneDataObject.
 * After the views are injected, init() sets the transport-mean bar and the switch wrapper from the
 * subclass hooks. Each bind() call then picks one of three states (empty, from/to or cluster),
 * binds or unbinds the transport bar, and sets the switch button's visibility. The default is the
 * application's single zone object if there is one. Otherwise it is the first recent favorite, and
 * failing that a new object filled from the GeoZoneCluster.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.interfaces.ZoneBarListener;
import no.syrorix.mobillett.model.GeoZoneCluster;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.utility.FavoriteTicketsHandler;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Base class for handling zone selection.
 */
@EViewGroup
public abstract class AbstractZoneBarView extends FrameLayout {

    @ViewById(R.id.tvZoneFromArea)
    protected TextView mFromZoneTextView;
    @ViewById(R.id.tvZoneToArea)
    protected TextView mToZoneTextView;
    @ViewById(R.id.zone_switch_button)
    protected ImageButton switchDirectionButton;
    @ViewById(value = R.id.change_zone_button)
    protected FloatingActionButton changeZoneButton;
    @ViewById(R.id.zone_to_from_layout)
    protected ViewGroup zoneToFromLayout;
    @ViewById(R.id.simple_zone_layout)
    protected LinearLayout simpleZoneLayout;
    @ViewById(R.id.no_zone_selected)
    protected TextView emptyView;
    @ViewById(R.id.simple_zone_title)
    protected TextView simpelZoneNameView;
    @ViewById(R.id.zone_wrapper)
    protected ViewGroup zoneWrapper;
    @ViewById(R.id.transport_mean_bar_view)
    protected TransportMeanBarView transportMeanBarView;
    @ViewById(R.id.zone_switch_button_wrapper)
    protected ViewGroup switchDirectionButtonWrapper;
    /**
     * This listener receives the click callbacks. When it is null, the change-zone button is
     * hidden and direction swaps are not reported.
     */
    protected ZoneBarListener zoneBarListener;

    public AbstractZoneBarView(Context context) {
        this(context, null);
    }

    public AbstractZoneBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractZoneBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both visibilities depend only on the subclass hooks, so they are set once here. bind() later
     * switches only the inner button between VISIBLE and INVISIBLE, so a wrapper hidden here stays
     * hidden.
     */
    @AfterViews
    protected void init() {
        transportMeanBarView.setVisibility(isTransportMeanVisible() ? View.VISIBLE : View.GONE);
        switchDirectionButtonWrapper.setVisibility(!isDirectionReversible() ? View.GONE : View.VISIBLE);
    }

    public void setListener(ZoneBarListener zoneBarListener) {
        this.zoneBarListener = zoneBarListener;
        // The change button is visible only while a listener is set, so setListener(null) hides it
        // again.
        changeZoneButton.setVisibility(zoneBarListener != null ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.zone_switch_button)
    protected void onSwitchDirectionButtonClick() {
        // The wrapper is already GONE when the direction is not reversible, but the click is still
        // checked against the hook.
        if (isDirectionReversible()) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotation);
            switchDirectionButton.startAnimation(rotateAnimation);
            // Only the displayed names are swapped, because this view keeps no bound
            // ZoneDataObject. The listener callback is the only way the swap reaches any model.
            String zoneFrom = mFromZoneTextView.getText().toString();
            mFromZoneTextView.setText(mToZoneTextView.getText().toString());
            mToZoneTextView.setText(zoneFrom);

            if (zoneBarListener != null) {
                zoneBarListener.onZoneSwitchDirectionClicked();
            }
        }
    }

    /**
     * This returns true for every category. The method is public and non-final, so subclasses can
     * narrow it.
     */
    public boolean isZoneBarVisible(TicketTypeCategoryEnum type) {
        return true;
    }

    public boolean isDisclaimerVisible(TicketTypeCategoryEnum type) {
        return true;
    }

    /**
     * When the intent has no zone extra, an empty ZoneDataObject is returned instead of null. The
     * data argument itself must be non-null.
     */
    public ZoneDataObject getZoneDataObject(Intent data) {
        ZoneDataObject zoneDataObject = (ZoneDataObject) data.getSerializableExtra(ZoneDataObject.EXTRA_ZONE_DATA);
        if (zoneDataObject == null) {
            zoneDataObject = new ZoneDataObject();
        }
        return zoneDataObject;
    }

    public abstract boolean isZoneSelectionEnabled(TicketTypeCategoryEnum type);

    /**
     * In edit mode this returns null without touching the application. Otherwise it tries three
     * sources in order. First the application's single zone object, returned as it is. If that is
     * null, the first recent favorite, passed through handleClusterZoneTicket. If there are no
     * favorites, a fresh object set to the cluster when a cluster exists.
     */
    public ZoneDataObject getDefaultZoneDataObject(TicketTypeCategoryEnum type) {
        ZoneDataObject defaultZoneDataObject = null;
        if (!isInEditMode()) {
            MobillettApplication application = (MobillettApplication) getContext().getApplicationContext();
            GeoZoneCluster geoZoneCluster = application.getGeoZoneCluster();
            defaultZoneDataObject = application.getSingleZoneDataObject();
            if (defaultZoneDataObject == null) {
                //first priority of ZO
                defaultZoneDataObject = getBestFavoriteTicket(application);

                //second priority of ZO
                if (defaultZoneDataObject == null) {
                    //add default values
                    defaultZoneDataObject = createDefaultTicket(geoZoneCluster);

                } else {
                    // Only a favorite taken from the database goes through the cluster handling. A
                    // default built by createDefaultTicket skips it.
                    FavoriteTicketsHandler.handleClusterZoneTicket(defaultZoneDataObject, application);
                }
            }
        }
        return defaultZoneDataObject;
    }

    /**
     * This builds a cluster zone with BUS as transport and the cluster's zone count as distance,
     * or returns null when there is no cluster. Unlike getDefaultZoneDataObject, it does not check
     * isInEditMode.
     */
    public ZoneDataObject getDefaultClusterZoneDataObject() {
        ZoneDataObject defaultZoneDataObject = null;
        MobillettApplication application = (MobillettApplication) getContext().getApplicationContext();
        GeoZoneCluster geoZoneCluster = application.getGeoZoneCluster();
        if (geoZoneCluster != null) {
            ZoneDataObject.Builder defaultZoneDataObjectBuilder = new ZoneDataObject.Builder()
                    .storZone()
                    .storZoneName(geoZoneCluster.getZoneClusterName())
                    .transportMean(TransMeansEnum.BUS)
                    .zoneDistance(geoZoneCluster.getNumberOfZones());
            defaultZoneDataObject = defaultZoneDataObjectBuilder.build();
        }
        return defaultZoneDataObject;
    }

    /**
     * The first entry of getLastFavorites is taken as the best one. An empty list gives null,
     * which makes the caller fall back to createDefaultTicket.
     */
    private ZoneDataObject getBestFavoriteTicket(MobillettApplication application) {
        ZoneDataObject defaultZoneDataObject = null;
        GeoDatabaseManager db = GeoDatabaseManager.getInstance(application);
        List<ZoneDataObject> zoneDataObjects = db
                .getLastFavorites(getContext());
        if (zoneDataObjects.size() > 0) {
            defaultZoneDataObject = zoneDataObjects.get(0);
        }
        return defaultZoneDataObject;
    }

    @NonNull
    private ZoneDataObject createDefaultTicket(GeoZoneCluster geoZoneCluster) {
        ZoneDataObject defaultZoneDataObject;
        defaultZoneDataObject = new ZoneDataObject();
        //if cluster zone use that in defaults
        setToClusterZoneIfExists(defaultZoneDataObject, geoZoneCluster);
        return defaultZoneDataObject;
    }

    /**
     * Without a cluster, the object keeps ZoneDataObject's own defaults. With one, both the from
     * and to ids point at the cluster's centre zone.
     */
    private void setToClusterZoneIfExists(ZoneDataObject zoneDataObject, GeoZoneCluster geoZoneCluster) {
        //if cluster zone
        if (geoZoneCluster != null) {
            zoneDataObject.setStorZoneArea(true);
            zoneDataObject.setStorZoneName(geoZoneCluster.getZoneClusterName());
            zoneDataObject.setZoneDistance(geoZoneCluster.getNumberOfZones());
            zoneDataObject.setZoneFromId(geoZoneCluster.getCenterZoneId());
            zoneDataObject.setZoneToId(geoZoneCluster.getCenterZoneId());
            zoneDataObject.setTransportMeansId(TransMeansEnum.BUS);
        }
    }

    @Click(R.id.change_zone_button)
    protected void onChangeZoneButtonClick() {
        if (zoneBarListener != null) {
            zoneBarListener.onZoneChangeClicked();
        }

    }

    /**
     * A null argument is replaced by a non-cluster object with empty names. Whether it then counts
     * as selected depends on the default ids that isZoneSelected checks.
     */
    public void bind(ZoneDataObject zoneDataObject) {
        if (zoneDataObject == null) {
            zoneDataObject = new ZoneDataObject();
            zoneDataObject.setStorZoneArea(false);
            zoneDataObject.setZoneFromName("");
            zoneDataObject.setZoneToName("");
            zoneDataObject.setStorZoneName("");
        }

        updateZoneDisplay(isZoneSelected(zoneDataObject),
                zoneDataObject.isStorZoneArea(),
                zoneDataObject.getZoneFromName(),
                zoneDataObject.getZoneToName(),
                zoneDataObject.getStorZoneName());

        // The bar is unbound when hidden, so it does not keep showing data from an earlier bind.
        if (isTransportMeanVisible()) {
            transportMeanBarView.bind(zoneDataObject);
        } else {
            transportMeanBarView.unbind();
        }

        // The switch button is set last, from the same object that updateZoneDisplay used.
        switchDirectionButton.setVisibility(getSwitchDirectionButtonVisibility(zoneDataObject));
    }

    /**
     * The button is made INVISIBLE rather than GONE, so the layout keeps its space. A cluster zone
     * always hides it. For example, with equal stop ids and zones 5 and 5 named "A" and "A" the
     * button is hidden; with names "A" and "B", or zones 5 and 6, it is shown.
     */
    private int getSwitchDirectionButtonVisibility(ZoneDataObject zoneDataObject) {
        int visibility = View.INVISIBLE;
        if (!zoneDataObject.isStorZoneArea()) {
            if (zoneDataObject.getStopFromId() == zoneDataObject.getStopToId()) {
                //stops are equal
                if (zoneDataObject.getZoneFromId() == zoneDataObject.getZoneToId()) {
                    //zones are equal
                    if (!zoneDataObject.getZoneFromName().equals(zoneDataObject.getZoneToName())) {
                        //zonenames are not equal
                        visibility = View.VISIBLE;
                    }
                } else {
                    //zones not equal - always display
                    visibility = View.VISIBLE;
                }
            } else {
                //stops not equal - always visible
                visibility = View.VISIBLE;
            }
        }
        return visibility;
    }

    /**
     * -1 marks an unset id. An object counts as selected when both zone ids are set, or both stop
     * ids are set, or it is a cluster zone. For example, zones 3 and -1 with stops -1 and -1 gives
     * false.
     */
    public boolean isZoneSelected(ZoneDataObject zoneDataObject) {
        return zoneDataObject != null && ((zoneDataObject.getZoneFromId() != -1 && zoneDataObject.getZoneToId() != -1) ||
                (zoneDataObject.getStopToId() != -1 && zoneDataObject.getStopFromId() != -1)
                || zoneDataObject.isStorZoneArea());
    }


    /**
     * zoneWrapper is always shown. Exactly one of the empty view, the from/to layout and the
     * cluster layout becomes visible, and only that layout's text is updated.
     */
    private void updateZoneDisplay(boolean isZoneSelected, boolean isClusterZone, String zoneFromName, String zoneToName, String storZoneName) {
        zoneWrapper.setVisibility(View.VISIBLE);
        if (!isZoneSelected) {
            emptyView.setVisibility(View.VISIBLE);
            zoneToFromLayout.setVisibility(View.GONE);
            simpleZoneLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            if (isClusterZone) {
                zoneToFromLayout.setVisibility(View.GONE);
                simpleZoneLayout.setVisibility(View.VISIBLE);
                simpelZoneNameView.setText(storZoneName);
            } else {
                mFromZoneTextView.setText(zoneFromName);
                mToZoneTextView.setText(zoneToName);
                zoneToFromLayout.setVisibility(View.VISIBLE);
                simpleZoneLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This hook controls both the switch wrapper's visibility and whether switch clicks do
     * anything.
     */
    protected abstract boolean isDirectionReversible();

    /**
     * This hook is read both in init() and on each bind(), so its answer should not change during
     * the view's life.
     */
    protected abstract boolean isTransportMeanVisible();

    public abstract Intent getZoneSelectionIntent(Context context, ZoneDataObject zoneDataObject, TicketTypeCategoryEnum ticketType);
}
