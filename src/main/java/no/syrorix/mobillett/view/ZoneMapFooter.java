/*
 * Fills the map screen's footer with text that tells the user how far the from and to zone choice
 * has come. The two text views are bound from the map_zone_footer layout. Callers pass the current
 * ZoneChoiceState and a ZoneDataObject to bind, and the zone data is read only once both zones are
 * chosen.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.ZoneChoiceState;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Footer in map activity, shows which zones are chosen
 */
@EViewGroup(R.layout.map_zone_footer)
public class ZoneMapFooter extends FrameLayout {
    @ViewById(R.id.zone_footer_zone_info_textview)
    protected TextView zoneTextView;
    @ViewById(R.id.zone_footer_extra_info_textview)
    protected TextView extraZoneTextView;

    public ZoneMapFooter(Context context) {
        this(context, null, 0);
    }

    public ZoneMapFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneMapFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call rewrites the footer from scratch for the given state. The zone data is used only
     * in BOTH_CHOSEN, so the other states never read it.
     */
    public void bind(ZoneChoiceState state, ZoneDataObject zdo) {
        // setup according to state for map

        switch (state) {
            case NONE_CHOSEN:
                // If no zones has been selected
                this.extraZoneTextView.setText(R.string.map_footer_choose_from_zone_text);
                this.zoneTextView.setText(R.string.map_footer_no_zone_text);
                break;
            case FROM_CHOSEN:
                this.zoneTextView.setText(R.string.map_footeer_one_zone_chosen);
                this.extraZoneTextView.setText(R.string.map_footer_choose_to_zone_text);
                break;
            // A chosen to zone on its own counts as one chosen zone too, and the second line then
            // asks for the missing from zone.
            case TO_CHOSEN:
                this.zoneTextView.setText(R.string.map_footeer_one_zone_chosen);
                this.extraZoneTextView.setText(R.string.map_footer_choose_from_zone_text);
                break;
            case BOTH_CHOSEN:
                // A zone distance of -1 skips every branch below, so the texts from the previous
                // call stay on screen.
                if (zdo.getZoneDistance() != -1) {
                    // If only one zone has been chosen
                    if (zdo.getZoneDistance() == 1) {
                        // If the user has selected one zone
                        if (zdo.isStorZoneArea()) {
                            // With a distance of 1 inside a stor zone area, the area name takes
                            // the main line and the one-zone text moves to the second line.
                            this.zoneTextView.setText(zdo.getStorZoneName());
                            this.extraZoneTextView.setText(R.string.map_footeer_one_zone_chosen);
                        } else {
                            this.zoneTextView.setText(R.string.map_footeer_one_zone_chosen);
                            this.extraZoneTextView.setText("  ");
                        }
                    } else {
                        // If the user has selected more than one zone
                        this.zoneTextView.setText(getContext().getString(R.string.map_footeer_more_zone_chosen, zdo.getZoneDistance()));
                        // For more than one zone the count goes in as a format argument to the
                        // more-zone string, so distance 3 fills it with 3. The second line is
                        // emptied.
                        this.extraZoneTextView.setText("");
                    }
                }
        }
    }

}
