package no.syrorix.mobillett;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.activity.VehicleSelectionActivity_;
import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;
import no.syrorix.mobillett.model.BoatStop;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.service.InitializationService_;
import no.syrorix.mobillett.view.PaymentOptionsRadioView;
import stubserver.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the ticket-buying tests share: starting the app as a seed user, choosing zones on the map
 * as the user does, and answering dialogs.
 */
abstract class BuyFlows extends AppTest {

    // Taps inside the zone polygons of res/raw/shape_wgs84.json.
    static final LatLng NORDVIK = new LatLng(59.0, 5.60);
    static final LatLng FJELLSTAD = new LatLng(59.0, 5.70);
    static final LatLng VESTBYGD = new LatLng(58.95, 5.60);
    static final LatLng AUSTMARKA = new LatLng(58.95, 5.80);
    static final LatLng LINDELAND = new LatLng(58.90, 5.70);
    static final LatLng HOLMOY = new LatLng(59.0, 5.79);

    protected ActivityController<SideMenuActivity_> frontController;
    protected SideMenuActivity_ front;

    /**
     * Starts the app logged in as the given user (null: logged out) and opens the main screen
     * once setup and the geo data initialisation the splash starts have run.
     */
    protected SideMenuActivity_ start(String number, String password) throws Exception {
        return start(number, password, true);
    }

    /** As start, but with initialize false the geo data initialisation has not run yet. */
    protected SideMenuActivity_ start(String number, String password, boolean initialize) throws Exception {
        // A phone's screen is in touch mode, where no text field takes the focus on its own.
        new Instrumentation().setInTouchMode(true);
        if (number != null) {
            storeCredentials(number, password);
        }
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        if (initialize) {
            initializeGeoData();
        }
        frontController = Robolectric.buildActivity(SideMenuActivity_.class, next[0]).setup();
        front = frontController.get();
        settle();
        return front;
    }

    /** Runs the geo data initialisation the splash started (Robolectric only records a started service). */
    protected void initializeGeoData() {
        for (Intent service : shadowOf(app()).getAllStartedServices()) {
            if (service.getComponent().getClassName().equals(InitializationService_.class.getName())) {
                Robolectric.buildIntentService(InitializationService_.class, service).create().handleIntent();
            }
        }
    }

    protected View view(int id) {
        return front.findViewById(id);
    }

    /** What the main screen's content shows. */
    protected String shown() {
        return plain(texts(view(R.id.fragment_content)).toString());
    }

    /** The text with each run of white space (also no-break spaces) as one space. */
    protected static String plain(String text) {
        return text.replaceAll("[\\s\\u00A0\\u202F]+", " ");
    }

    /** Waits until the main screen's content shows the text. */
    protected void waitForShown(final String text) throws Exception {
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shown().contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + shown());
        }
    }

    /** Taps a ticket type row of the front page (each tap adds one ticket). */
    protected void tapType(int row) {
        ((RecyclerView) view(R.id.ticket_type_list)).getChildAt(row).performClick();
    }

    /** Picks the payment channel in the buy drawer of the front page. */
    protected void chooseChannel(PaymentEnum channel) {
        view(R.id.buy_drawer_drag_handle).performClick();
        ViewGroup rows = (ViewGroup) view(R.id.payment_options);
        for (int i = 0; i < rows.getChildCount(); i++) {
            PaymentOptionsRadioView row = (PaymentOptionsRadioView) rows.getChildAt(i);
            if (row.getPaymentMethod() == channel) {
                row.performClick();
            }
        }
        view(R.id.buy_drawer_drag_handle).performClick();
    }

    protected static String text(AlertDialog dialog) {
        return plain(texts(dialog.getWindow().getDecorView()).toString());
    }

    /** Taps the zone bar's change button; gives the request the main screen made. */
    protected ShadowActivity.IntentForResult changeZone() {
        return startFromFront(R.id.change_zone_button);
    }

    /** Picks a row of the vehicle list the zone bar opened (0 bus, 1 fast boat); gives the next screen. */
    protected <T extends Activity> T chooseVehicle(ShadowActivity.IntentForResult request, int row, Class<T> next) {
        VehicleSelectionActivity_ vehicles = follow(VehicleSelectionActivity_.class, request.intent);
        ListView list = vehicles.findViewById(R.id.vehicle_list);
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        return next(vehicles, next);
    }

    /** Opens the map from the zone bar (bus), taps the points and confirms; returns the map screen. */
    protected ZoneMapSelectionActivity_ chooseOnMap(LatLng... taps) throws Exception {
        ShadowActivity.IntentForResult request = changeZone();
        ZoneMapSelectionActivity_ map = chooseVehicle(request, 0, ZoneMapSelectionActivity_.class);
        tap(map, taps[0]);
        if (taps.length > 1) {
            // After the first pick the to side is active, unless a trip was chosen before: then
            // the user ticks "to" first.
            View to = map.findViewById(R.id.zone_to_check_box);
            if (to.isEnabled()) {
                to.performClick();
            }
            tap(map, taps[1]);
        }
        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, map);
        return map;
    }

    /** Opens the period tickets for bus and train and chooses the two zones on the map. */
    protected void choosePeriodZones(LatLng from, LatLng to) throws Exception {
        chooseSideMenuItem(front, R.id.side_menu_item_automat_period_chooser);
        ShadowActivity.IntentForResult request = startFromFront(R.id.bt_period_bus_train);
        ZoneMapSelectionActivity_ map = follow(ZoneMapSelectionActivity_.class, request.intent);
        tap(map, from, to);
        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, map);
    }

    /** What the footer of a map screen says. */
    protected static String footer(Activity map) {
        return plain(texts(map.findViewById(R.id.zone_map_footer)).toString());
    }

    /** Delivers what the finished screen answered to the main screen, which then comes back. */
    protected void returnTo(ShadowActivity.IntentForResult request, Activity finished) throws Exception {
        shadowOf(front).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        frontController.resume();
        settle();
    }

    /** Taps the map of a zone map screen at the given points. */
    protected void tap(ZoneMapSelectionActivity_ map, LatLng... points) throws Exception {
        final GoogleMap[] googleMap = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.zone_map_fragment);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                googleMap[0] = ready;
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return googleMap[0] != null;
            }
        });
        for (LatLng point : points) {
            googleMap[0].click(point);
        }
    }

    /** Taps a button of the main screen that opens a screen for a result; gives the request. */
    protected ShadowActivity.IntentForResult startFromFront(int button) {
        view(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(front).getNextStartedActivityForResult();
        shadowOf(front).getNextStartedActivity();
        frontController.pause();
        return request;
    }

    /** What a screen shows. */
    protected static String screen(Activity activity) {
        return plain(texts(activity.getWindow().getDecorView()).toString());
    }

    /** The names a boat stop list offers. */
    protected static String names(ListView stops) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((BoatStop) stops.getAdapter().getItem(i)).getName());
        }
        return "[" + names + "]";
    }

    /** Taps the row of a boat stop list that names the stop. */
    protected static void pick(ListView stops, String name) {
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            if (((BoatStop) stops.getAdapter().getItem(i)).getName().equals(name)) {
                stops.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + names(stops));
    }

    /** Pays with the option on the payment screen, checks the confirmation's text and confirms it. */
    protected void payWith(Activity payment, int option, String confirmation) throws Exception {
        payment.findViewById(option).performClick();
        AlertDialog confirm = dialog();
        assertTrue(text(confirm), text(confirm).contains(confirmation));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitUntilFinishing(payment);
    }

    /** The ticket the server sold last. */
    protected Store.Ticket newestTicket() {
        List<Store.Ticket> tickets = server.state().tickets();
        return tickets.get(tickets.size() - 1);
    }
}
