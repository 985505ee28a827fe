/*
 * Fills a favorite-zone row. bind shows either a from/to zone pair or a single stor zone name, and
 * picks a vehicle icon from the transport mean. It also wires the switch button to reverse the
 * bound object's direction in place and redraw the row. The view fields are filled by id through
 * the ViewById annotations, and that must happen before bind is called.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.favorites_list_item)
public class FavoriteItemView extends RelativeLayout implements ViewWrapper.Binder<ZoneDataObject> {

    @ViewById(R.id.favorites_from_textview)
    protected TextView fromName;
    @ViewById(R.id.favorites_to_textview)
    protected TextView toName;
    @ViewById(R.id.favorites_from_zone_textview)
    protected TextView fromZoneNameTextView;
    @ViewById(R.id.favorites_to_zone_textview)
    protected TextView toZoneNameTextView;
    @ViewById(R.id.favorites_switch_from_to_button)
    protected ViewGroup switchButton;
    @ViewById(R.id.favorites_switch_image)
    protected ImageView switchImageView;
    @ViewById(R.id.favorite_zone_from_to_layout)
    protected RelativeLayout fromToLayout;
    @ViewById(R.id.favorite_stor_zone_layout)
    protected RelativeLayout storZoneLayout;
    @ViewById(R.id.favorites_stor_name_text_view)
    protected TextView storZoneName;
    @ViewById(R.id.favorites_vehicle_image)
    protected ImageView vehicleImageView;
    @ViewById(R.id.favorites_stor_zone_vehicle_image)
    protected ImageView storVehicleImageView;

    private FavoritesNavigationCallback listener;

    public FavoriteItemView(final Context context) {
        this(context, null);
    }

    public FavoriteItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(final ZoneDataObject zoneDataObject) {
        // Reset on every bind because a reused row may have been changed before.
        vehicleImageView.setVisibility(View.VISIBLE);

        // The two layouts are mutually exclusive. When isStorZoneArea is true only storZoneLayout
        // shows, and when it is false only fromToLayout shows.
        fromToLayout.setVisibility(zoneDataObject.isStorZoneArea()?View.GONE:View.VISIBLE);
        storZoneLayout.setVisibility(zoneDataObject.isStorZoneArea()?View.VISIBLE:View.GONE);
        // These views are updated only when a stor zone name exists. With a null name the previous
        // text and icon stay in place.
        if(zoneDataObject.getStorZoneName() != null) {
            storZoneName.setText(zoneDataObject.getStorZoneName());
            storVehicleImageView.setImageResource(R.drawable.ic_mini_bus);
        }

        // FAST_BOAT gives the boat icon and FERRY gives the ferry icon. Every other value,
        // including null, gives the bus icon.
        if(zoneDataObject.getTransportMean() == TransMeansEnum.FAST_BOAT){
            vehicleImageView.setImageResource(R.drawable.ic_mini_boat);
        } else if(zoneDataObject.getTransportMean() == TransMeansEnum.FERRY){
            vehicleImageView.setImageResource(R.drawable.ic_mini_ferry);
        } else {
            vehicleImageView.setImageResource(R.drawable.ic_mini_bus);
        }

        // The zone names are set even when the from/to layout is hidden, so the row is ready if a
        // later bind shows it.
        fromZoneNameTextView.setText(zoneDataObject.getZoneFromName());
        toZoneNameTextView.setText(zoneDataObject.getZoneToName());
        // Each bind replaces the previous listener, so a click always acts on the object bound
        // most recently.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This changes the shared data object itself, so the swapped direction stays in
                // the adapter's list. Rebinding then redraws the row before the rotation animation
                // plays on the switch icon.
                zoneDataObject.switchDirection();
                bind(zoneDataObject);
                Animation switchAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotation);
                switchImageView.startAnimation(switchAnim);
            }
        });
    }
}
