/*
 * Shows one zone's name as a row of the simple zone list. AndroidAnnotations generates a subclass
 * that inflates the layout and fills zoneNameView, which bind then writes to.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TicketZoneSimple;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One row of the simple zone list: the zone name.
 */
@EViewGroup(R.layout.simple_zone_item_view)
public class SimpleZoneItemView extends LinearLayout {

    @ViewById(R.id.tv_simple_zone_name)
    protected TextView zoneNameView;

    public SimpleZoneItemView(Context context) {
        super(context);
    }

    /**
     * zoneNameView is null until the generated subclass has inflated the layout, so bind works on
     * rows built through that subclass.
     */
    public void bind(TicketZoneSimple zone) {
        zoneNameView.setText(zone.getName());
    }
}
