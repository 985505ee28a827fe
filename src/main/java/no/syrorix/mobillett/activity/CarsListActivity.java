/*
 * Screen listing the user's vehicles and opening EditVehicleActivity to add or edit one. Each
 * onResume reloads the list through a BackgroundLoader that runs prApi.getVehicles, with the
 * content hidden behind a progress bar while it loads. On success the adapter's items are
 * replaced, and on failure the exception message is shown in a toast. Row taps arrive through the
 * adapter's click listener and start the edit screen with that vehicle.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.LicensePlateAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.model.Vehicle;
import no.syrorix.mobillett.task.BackgroundLoader;
import no.syrorix.mobillett.task.BackgroundTask;
import no.syrorix.mobillett.view.LicensePlateItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cars_list)
public class CarsListActivity extends MobillettActivity implements RecyclerViewAdapterBase.OnItemClickListener<Vehicle, LicensePlateItemView> {

    /**
     * Request codes for starting the edit screen; coming back from it resumes this screen, and
     * that reloads the list.
     */
    private static final int REQUEST_ADD_CAR = 0;
    private static final int REQUEST_EDIT_CAR = 1;

    @Bean
    protected LicensePlateAdapter adapter;

    @Bean
    protected MobillettAPI api;
    @Bean
    protected ParkAndRideAPI prApi;

    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;
    @ViewById(R.id.cars_list)
    protected RecyclerView carsList;
    @ViewById(R.id.content_wrapper)
    protected ViewGroup contentWrapper;

    @AfterViews
    protected void init() {
        adapter.setOnItemClickListener(this);

        carsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        carsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Keeps the list out of nested scrolling with any enclosing scrolling parent.
        carsList.setNestedScrollingEnabled(false);
        carsList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The load sits in onResume, not init, so the vehicles are fetched again each time the
        // screen comes back, including after the edit screen closes.
        BackgroundTask<List<Vehicle>> backgroundTask = new BackgroundTask<List<Vehicle>>() {
            @Override
            public void onLoadStart() {
                contentWrapper.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public List<Vehicle> onLoadExecute() throws Exception {
                return prApi.getVehicles();
            }

            @Override
            public void onLoadSuccess(List<Vehicle> data) {
                // Clearing first keeps rows from piling up over repeated resumes.
                adapter.clear();
                adapter.addAll(data);
            }


            @Override
            public void onLoadError(Exception e) {
               Toast.makeText(CarsListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadEnd(Context context) {
                progressBar.setVisibility(View.GONE);
                contentWrapper.setVisibility(View.VISIBLE);
            }
        };

        BackgroundLoader<List<Vehicle>> backgroundLoader = new BackgroundLoader<>(this, backgroundTask);
        backgroundLoader.start();
    }

    @Click(R.id.btn_add_car)
    protected void onAddCarClick() {
        EditVehicleActivity_.intent(this).startForResult(REQUEST_ADD_CAR);
    }

    @Override
    public void onItemClick(int position, LicensePlateItemView view, Vehicle vehicle) {
        // The tapped vehicle is passed as an extra so the edit screen works on that vehicle.
        EditVehicleActivity_.intent(this).vehicle(vehicle).startForResult(REQUEST_EDIT_CAR);
    }
}
