/*
 * List row for a Vehicle, shown with a car icon through the shared ListItemView layout. bind
 * prefers the alias as the title and moves the license number to the subtitle. Without an alias
 * the number is the title and no subtitle is shown.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Vehicle;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.list_item_view)
public class LicensePlateItemView extends ListItemView<Vehicle> {

    public LicensePlateItemView(Context context) {
        super(context);
    }

    public LicensePlateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LicensePlateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(Vehicle vehicle) {
        String name = vehicle.getLicenseNumber();
        String info = null;
        // Example: alias Family car with number AB12345 gives title Family car and subtitle
        // AB12345; an empty or null alias gives title AB12345 and a null subtitle, which
        // ListItemView hides.
        if (!TextUtils.isEmpty(vehicle.getAlias())) {
            name = vehicle.getAlias();
            info = vehicle.getLicenseNumber();
        }
        bind(R.drawable.ic_directions_car_black_24dp, name, info);
    }
}
