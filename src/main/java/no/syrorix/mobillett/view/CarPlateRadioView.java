/*
 * Shows a vehicle's license plate next to a radio button as a list row. bind(Vehicle) only
 * refreshes the plate. bind(Vehicle, int, int) also checks the button when the row position equals
 * the selected position: position 2 with selected 2 checks it, and position 3 leaves it unchecked.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.Vehicle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.license_plate_radio_view)
public class CarPlateRadioView extends RelativeLayout implements ViewWrapper.Binder<Vehicle> {

    @ViewById(R.id.car_plate_view)
    protected LicensePlateItemView carPlateView;
    @ViewById(R.id.radio_button)
    protected RadioButton radioButton;

    public CarPlateRadioView(Context context) {
        super(context);
    }

    public CarPlateRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarPlateRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void init() {
        // remove the clickable background (ripple) of the embedded plate view
        final View root = carPlateView.findViewById(R.id.clickable_root);
        // The lookup returns null if the plate layout has no view with that id, and then nothing
        // is changed.
        if (root != null) {
            root.setBackground(null);
        }
    }

    @Override
    public void bind(Vehicle vehicle) {
        carPlateView.bind(vehicle);
    }

    public void bind(Vehicle vehicle, int position, int selected) {
        carPlateView.bind(vehicle);
        radioButton.setChecked((position == selected));
    }
}
