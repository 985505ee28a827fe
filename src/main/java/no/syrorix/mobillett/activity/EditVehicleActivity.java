/*
 * Lets the user add a vehicle, or change or delete the one passed as an extra, depending on
 * whether vehicle is null. Save and confirmed delete each open a registered loading dialog and run
 * their request through parkAndRideAPI on a background thread. Each request then reports to
 * onRequestEnd on the UI thread, which dismisses the dialog and either finishes with RESULT_OK or
 * toasts the error text.
 */
package no.syrorix.mobillett.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Vehicle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Adds a vehicle (no vehicle passed) or edits or deletes the one passed. The screen closes when the
 * server has accepted the change; CarsListActivity reloads its list on resume.
 */
@EActivity(R.layout.edit_vehicle_activity)
public class EditVehicleActivity extends MobillettActivity {

    /**
     * Filled into the country field only for a new vehicle; only the number is checked, so an
     * emptied country is sent as it is.
     */
    private static final String DEFAULT_LICENSE_COUNTRY = "NO";

    @Extra
    protected Vehicle vehicle;

    @ViewById(R.id.et_license_country)
    protected EditText licenseCountryInput;

    @ViewById(R.id.et_license_number)
    protected EditText licenseNumberInput;

    @ViewById(R.id.btn_delete_vehicle)
    protected Button deleteButton;

    /**
     * Set by each save or confirmed delete, and dismissed by onRequestEnd when the request ends.
     */
    private ProgressDialog progressDialog;

    @AfterViews
    protected void init() {
        if (vehicle == null) {
            licenseCountryInput.setText(DEFAULT_LICENSE_COUNTRY);
            // With no vehicle there is nothing to delete, so the delete button is hidden;
            // deleteVehicle is therefore only reached with a vehicle.
            deleteButton.setVisibility(View.GONE);
        } else {
            licenseCountryInput.setText(vehicle.getLicenseCountry());
            licenseNumberInput.setText(vehicle.getLicenseNumber());
        }
    }

    @Click(R.id.btn_save_vehicle)
    protected void onSaveClick() {
        // Both fields are trimmed, so a number of only spaces counts as empty and is refused
        // below.
        String licenseCountry = licenseCountryInput.getText().toString().trim();
        String licenseNumber = licenseNumberInput.getText().toString().trim();

        if (TextUtils.isEmpty(licenseNumber)) {
            licenseNumberInput.setError(getString(R.string.screens_vehicle_number_empty));
            return;
        }

        progressDialog = createRegisteredLoadingDialog();
        if (vehicle == null) {
            saveVehicle(new Vehicle(licenseCountry, licenseNumber), true);
        } else {
            // The passed vehicle is changed in place, so whatever else it holds goes with the PUT
            // unchanged.
            vehicle.setLicenseCountry(licenseCountry);
            vehicle.setLicenseNumber(licenseNumber);
            saveVehicle(vehicle, false);
        }
    }

    @Click(R.id.btn_delete_vehicle)
    protected void onDeleteClick() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.screens_vehicle_delete_confirm)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = createRegisteredLoadingDialog();
                        deleteVehicle(vehicle);
                    }
                })
                .show();
    }

    @Background
    protected void saveVehicle(Vehicle changedVehicle, boolean isNew) {
        try {
            // isNew picks a POST for a new vehicle and a PUT for an existing one.
            if (isNew) {
                parkAndRideAPI.postVehicle(changedVehicle);
            } else {
                parkAndRideAPI.putVehicle(changedVehicle);
            }
            onRequestEnd(null);
        } catch (RestServiceException e) {
            e.printStackTrace();
            // Only RestServiceException is caught; its message is meant for the user and is
            // toasted by onRequestEnd.
            onRequestEnd(e.getMessage());
        }
    }

    @Background
    protected void deleteVehicle(Vehicle deletedVehicle) {
        try {
            parkAndRideAPI.deleteVehicle(deletedVehicle);
            onRequestEnd(null);
        } catch (RestServiceException e) {
            e.printStackTrace();
            onRequestEnd(e.getMessage());
        }
    }

    /**
     * A null error means the server accepted the change, and the screen closes.
     */
    @UiThread
    protected void onRequestEnd(String error) {
        // The dialog is dismissed before the finishing check, so it does not stay open when the
        // user has already left the screen.
        dismissAndUnregisterDialog(progressDialog);
        if (isFinishing()) {
            return;
        }
        if (error == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }
}
