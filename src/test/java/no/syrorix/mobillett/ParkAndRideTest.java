package no.syrorix.mobillett;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.CarsListActivity_;
import no.syrorix.mobillett.activity.EditVehicleActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.fragments.AutomatParkAndRideFragment;
import no.syrorix.mobillett.fragments.SettingsFragment;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Park and ride: reserve from the side menu, check in and out, cancel, and the user's cars.
 */
public class ParkAndRideTest extends TicketsAppTest {

    private static final String PLATE = "EL12345";
    private static final String LOT = "Storvik innfartsparkering";

    /** The side menu's park-and-ride item reserves a place for the chosen car. */
    @Test
    public void reservePlaceFromSideMenu() throws Exception {
        final SideMenuActivity_ main = startAsKari();
        View screen = openParkAndRide(main);
        assertTrue(texts(screen).contains(app().getString(R.string.parking_lot_capacity, 120, 120)));

        ((RecyclerView) screen.findViewById(R.id.ticket_type_list)).getChildAt(0).performClick();
        screen.findViewById(R.id.buy_button).performClick();

        View page = waitForPage(main, PLATE);
        assertTrue(texts(page).contains(LOT));
        assertTrue(texts(page).contains(app().getString(R.string.time_left_of_reservation)));
        Store.Reservation reservation = server.state().reservations().get(0);
        assertEquals("Reserved", reservation.status);
        assertEquals(kariCar().id, reservation.vehicleId);
    }

    /** Check in and check out through the reservation's links; the page keeps the car and lot it fetched. */
    @Test
    public void checkInAndCheckOut() throws Exception {
        final Store.Reservation reservation = kariReserves();
        final SideMenuActivity_ main = startAsKari();
        waitForPage(main, PLATE).findViewById(R.id.check_in).performClick();
        waitForPage(main, app().getString(R.string.parking_lot_closes_at));
        assertEquals("CheckedIn", reservation.status);
        assertTrue(texts(shownPage(main)).containsAll(Arrays.asList(PLATE, LOT)));

        shownPage(main).findViewById(R.id.check_out).performClick();
        waitForPage(main, app().getString(R.string.thank_you_for_visiting));
        assertEquals("CheckedOut", reservation.status);
        assertTrue(texts(shownPage(main)).containsAll(Arrays.asList(PLATE, LOT)));
    }

    /** Cancelling the reservation; the tickets are fetched again and the reservation is gone. */
    @Test
    public void cancelReservation() throws Exception {
        Store.Reservation reservation = kariReserves();
        final SideMenuActivity_ main = startAsKari();
        waitForPage(main, PLATE).findViewById(R.id.cancel).performClick();

        waitForPage(main, KARI_ZONES);
        assertEquals("Cancelled", reservation.status);
        assertTrue(app().getReservations().isEmpty());
    }

    /** My cars (and the test of EditVehicleActivity's save): add, edit and delete a car. */
    @Test
    public void addEditAndDeleteCars() throws Exception {
        SideMenuActivity_ main = startAsKari();
        openParkAndRide(main).findViewById(R.id.edit_cars).performClick();
        ActivityController<CarsListActivity_> list = Robolectric.buildActivity(CarsListActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitForText(list.get().getWindow().getDecorView(), PLATE);

        list.get().findViewById(R.id.btn_add_car).performClick();
        saveVehicle(list, "ab 12345");
        waitForText(list.get().getWindow().getDecorView(), "AB12345");
        assertEquals(2, server.state().vehicles().size());

        ((RecyclerView) list.get().findViewById(R.id.cars_list)).getChildAt(0).performClick();
        saveVehicle(list, "EL54321");
        waitForText(list.get().getWindow().getDecorView(), "EL54321");
        assertEquals("EL54321", kariCar().licenseNumber);

        ((RecyclerView) list.get().findViewById(R.id.cars_list)).getChildAt(0).performClick();
        EditVehicleActivity_ edit = next(list.get(), EditVehicleActivity_.class);
        edit.findViewById(R.id.btn_delete_vehicle).performClick();
        AlertDialog confirm = (AlertDialog) waitForDialog(app().getString(R.string.screens_vehicle_delete_confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilFinishing(edit);
        assertEquals(1, server.state().vehicles().size());
        assertEquals("AB12345", server.state().vehicles().get(0).licenseNumber);
    }

    /**
     * Refusals: a car that already has a reservation cannot get another (the server's text
     * shows and the screen comes back); a car without a number is not saved.
     */
    @Test
    public void reserveTwiceAndCarWithoutNumberAreRefused() throws Exception {
        kariReserves();
        SideMenuActivity_ main = startAsKari();
        final View screen = openParkAndRide(main);
        screen.findViewById(R.id.buy_button).performClick();
        waitForToast("Bilen " + PLATE + " har allerede en aktiv reservasjon.");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_wrapper).getVisibility());
        assertEquals(1, server.state().reservations().size());

        screen.findViewById(R.id.edit_cars).performClick();
        CarsListActivity_ list = next(main, CarsListActivity_.class);
        list.findViewById(R.id.btn_add_car).performClick();
        EditVehicleActivity_ edit = next(list, EditVehicleActivity_.class);
        edit.findViewById(R.id.btn_save_vehicle).performClick();
        assertEquals(app().getString(R.string.screens_vehicle_number_empty),
                String.valueOf(((EditText) edit.findViewById(R.id.et_license_number)).getError()));
        settle();
        assertFalse(edit.isFinishing());
        assertEquals(1, server.state().vehicles().size());
    }

    /** Error path: logged out, the park-and-ride screen hides its content and asks for a log-in. */
    @Test
    public void parkAndRideNeedsLogin() throws Exception {
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_item_park_and_ride);
        waitForDialog(app().getString(R.string.msg_tl_nologin));
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(screen instanceof AutomatParkAndRideFragment);
        assertEquals(View.GONE, screen.getView().findViewById(R.id.content_wrapper).getVisibility());
    }

    /** The user leaves the park-and-ride screen before its cars and its parking lot have come. */
    @Test
    public void leaveParkAndRideBeforeItHasLoaded() throws Exception {
        SideMenuActivity_ main = startAsKari();
        leaveBeforeTheAnswer(main, sideMenuItem(main, R.id.side_menu_item_park_and_ride), loading(main), false);
    }

    /** Error path: the user leaves the park-and-ride screen while it loads, and the network goes. */
    @Test
    public void leaveParkAndRideWhileItLoadsOffline() throws Exception {
        SideMenuActivity_ main = startAsKari();
        leaveBeforeTheAnswer(main, sideMenuItem(main, R.id.side_menu_item_park_and_ride), loading(main), true);
    }

    /** Error path: the user leaves while the reservation is on its way, and the network goes. */
    @Test
    public void leaveWhileReservingOffline() throws Exception {
        SideMenuActivity_ main = startAsKari();
        View screen = openParkAndRide(main);
        ((RecyclerView) screen.findViewById(R.id.ticket_type_list)).getChildAt(0).performClick();
        leaveBeforeTheAnswer(main, click(screen.findViewById(R.id.buy_button)), shows(main, R.id.progress_overlay), true);
    }

    /** Error path: the user leaves the reservation while its check-in is on its way, and the network goes. */
    @Test
    public void leaveWhileCheckingInOffline() throws Exception {
        kariReserves();
        SideMenuActivity_ main = startAsKari();
        leaveBeforeTheAnswer(main, click(waitForPage(main, PLATE).findViewById(R.id.check_in)), shows(main, R.id.progress_overlay), true);
    }

    /** Error path: the user leaves the reservation while its cancelling is on its way, and the network goes. */
    @Test
    public void leaveWhileCancellingOffline() throws Exception {
        kariReserves();
        SideMenuActivity_ main = startAsKari();
        leaveBeforeTheAnswer(main, click(waitForPage(main, PLATE).findViewById(R.id.cancel)), shows(main, R.id.progress_overlay), true);
    }

    /**
     * With the server holding back its answers, the user takes the step, waits until the screen
     * shows that it waits, and leaves for Settings; with offline true the network then goes. The
     * answers come after the screen has left, and Settings stays.
     */
    private void leaveBeforeTheAnswer(SideMenuActivity_ main, Runnable step, Callable<Boolean> waiting, boolean offline) throws Exception {
        // The server answers no request while the test holds its state.
        synchronized (server.state()) {
            step.run();
            waitUntil(waiting);
            chooseSideMenuItem(main, R.id.side_menu_item_settings);
            if (offline) {
                server.stop();
            }
        }
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof SettingsFragment);
    }

    /** The view with the id shows. */
    private static Callable<Boolean> shows(final SideMenuActivity_ main, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = main.findViewById(id);
                return view != null && view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The park-and-ride screen shows that its cars and its parking lot are on their way. */
    private Callable<Boolean> loading(final SideMenuActivity_ main) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                View disclaimer = main.findViewById(R.id.disclaimer);
                return shows(main, R.id.ticket_progress_bar).call() && disclaimer != null
                        && texts(disclaimer).contains(app().getString(R.string.loading));
            }
        };
    }

    private static Runnable sideMenuItem(final SideMenuActivity_ main, final int itemId) {
        return new Runnable() {
            @Override
            public void run() {
                chooseSideMenuItem(main, itemId);
            }
        };
    }

    private static Runnable click(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                view.performClick();
            }
        };
    }

    private View openParkAndRide(SideMenuActivity_ main) throws Exception {
        chooseSideMenuItem(main, R.id.side_menu_item_park_and_ride);
        final Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(screen instanceof AutomatParkAndRideFragment);
        waitForText(screen.getView(), PLATE);
        return screen.getView();
    }

    private Store.Vehicle kariCar() {
        for (Store.Vehicle vehicle : server.state().vehicles()) {
            if (vehicle.userId == kari().id) {
                return vehicle;
            }
        }
        return null;
    }

    /** Kari reserved a place for her car earlier. */
    private Store.Reservation kariReserves() throws Exception {
        postAsKari("/parkandride/reservations", "application/json",
                "{\"parkingLotId\": \"1\", \"vehicleId\": \"" + kariCar().id + "\"}");
        return server.state().reservations().get(0);
    }

    /** Types the number on the edit screen the list opened and saves; the list comes back and reloads. */
    private void saveVehicle(ActivityController<CarsListActivity_> list, String number) throws Exception {
        EditVehicleActivity_ edit = next(list.get(), EditVehicleActivity_.class);
        ((EditText) edit.findViewById(R.id.et_license_number)).setText(number);
        edit.findViewById(R.id.btn_save_vehicle).performClick();
        waitUntilFinishing(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        list.pause().resume();
    }

    private void waitForText(final View root, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }
}
