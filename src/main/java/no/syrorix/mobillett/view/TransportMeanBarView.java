/*
 * Inflates its own icon-and-text row in the constructor, so the view works both from XML and when
 * built in code. bind maps a zone choice's transport means to an icon and a fallback text, and
 * unbind clears both.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;

/**
 * Shows the transport means of a zone choice: its icon and its description, or the plain name
 * of the means when the choice carries no description.
 */
public class TransportMeanBarView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;

    public TransportMeanBarView(Context context) {
        this(context, null);
    }

    public TransportMeanBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain to this one, so every path inflates the layout. Passing
     * true attaches the layout's children to this LinearLayout before the two views are looked up.
     */
    public TransportMeanBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.transport_mean_bar_view, this, true);
        iconView = (ImageView) findViewById(R.id.iv_transport_mean_icon);
        nameView = (TextView) findViewById(R.id.tv_transport_mean_name);
    }

    public void bind(ZoneDataObject zoneDataObject) {
        TransMeansEnum transportMean = zoneDataObject.getTransportMean();
        // Holds the fallback text, used only when the zone choice has an empty description.
        int nameRes;
        // Every means other than the boats, UNKNOWN included, shows as bus.
        if (transportMean == TransMeansEnum.FAST_BOAT) {
            iconView.setImageResource(R.drawable.ic_mini_boat);
            nameRes = R.string.transport_means_fast_boat;
        } else if (transportMean == TransMeansEnum.FERRY) {
            iconView.setImageResource(R.drawable.ic_mini_ferry);
            nameRes = R.string.transport_means_ferry;
        } else if (transportMean == TransMeansEnum.BUS_TRAIN) {
            iconView.setImageResource(R.drawable.ic_mini_bus);
            nameRes = R.string.transport_means_bus_train;
        } else {
            iconView.setImageResource(R.drawable.ic_mini_bus);
            nameRes = R.string.transport_means_bus;
        }

        String description = zoneDataObject.getTransportMeanDescription();
        // The description must not be null, since isEmpty is called on it. For example, FERRY with
        // "" shows the ferry icon and the transport_means_ferry text, while FERRY with a
        // description shows the ferry icon and that description.
        if (description.isEmpty()) {
            nameView.setText(nameRes);
        } else {
            nameView.setText(description);
        }
    }

    /**
     * Leaves no icon or text from the last zone on a reused view until bind runs again.
     */
    public void unbind() {
        iconView.setImageDrawable(null);
        nameView.setText("");
    }
}
