/*
 * Lists simple ticket zones and returns the tapped one as a ZoneDataObject result. The injected
 * adapter bean fills the list. A tap builds a new data object whose from and to zones are both the
 * tapped zone, marks it as a stor zone area on bus, and finishes with RESULT_OK carrying it under
 * the zone data extra key.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.widget.ListView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SimpleZoneArrayAdapter;
import no.syrorix.mobillett.model.TicketZoneSimple;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.simple_zone_list_activity)
public class SimpleZoneListActivity extends MobillettActivity {

    @Extra(ZoneDataObject.EXTRA_ZONE_DATA)
    protected ZoneDataObject zoneDataObject;

    @ViewById(R.id.simple_zone_list_view)
    protected ListView zoneListView;

    @Bean
    protected SimpleZoneArrayAdapter zoneListAdapter;

    @AfterViews
    protected void init() {
        zoneListView.setAdapter(zoneListAdapter);
    }

    @ItemClick(R.id.simple_zone_list_view)
    protected void onZoneSelected(TicketZoneSimple clickedZone) {

        // A new local object shadows the injected extra, so the incoming data is neither changed
        // nor returned.
        ZoneDataObject zoneDataObject = new ZoneDataObject();
        zoneDataObject.setStorZoneArea(true);
        zoneDataObject.setStorZoneName(clickedZone.getName());
        zoneDataObject.setZoneFromId(clickedZone.getTicketZoneId());
        zoneDataObject.setZoneToId(clickedZone.getTicketZoneId());

        // This should always be bus
        zoneDataObject.setTransportMeansId(TransMeansEnum.BUS);

        // The generated intent builder serves only to put the object under the extra key; this
        // intent is never started.
        Intent result = SimpleZoneListActivity_.intent(SimpleZoneListActivity.this)
                .zoneDataObject(zoneDataObject)
                .get();
        setResult(RESULT_OK, result);
        finish();
    }
}
