package no.syrorix.mobillett;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.adapter.TicketPagerAdapter;
import no.syrorix.mobillett.utility.Preferences;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the ticket, park-and-ride and reminder tests: the seed user Kari, the pages of the
 * tickets screen, the ticket menu, dialogs, toasts, taps and purchases made before the app starts.
 */
public abstract class TicketsAppTest extends AppTest {

    protected static final String KARI = "41234567";
    protected static final String KARI_PASSWORD = "passord1";
    /** Zone text of Kari's active single ticket, the newest of her seeded tickets. */
    protected static final String KARI_ZONES = "Nordvik – Storvik";

    protected SideMenuActivity_ startAsKari() throws Exception {
        storeCredentials(KARI, KARI_PASSWORD);
        return startApp(SideMenuActivity_.class);
    }

    protected Store.User kari() {
        return server.state().user("47", KARI);
    }

    /** Kari's newest ticket that is activated (her active single ticket) or not (her period ticket). */
    protected Store.Ticket kariTicket(boolean activated) {
        Store.Ticket found = null;
        for (Store.Ticket ticket : server.state().tickets()) {
            if (ticket.ownerId == kari().id && (ticket.activatedAt != null) == activated
                    && (found == null || ticket.purchasedAt > found.purchasedAt)) {
                found = ticket;
            }
        }
        return found;
    }

    /** The page of the tickets screen that the user sees (an empty view when there is none). */
    protected static View shownPage(SideMenuActivity_ main) {
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (pager != null && pager.isAdded()) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                    return page.getView();
                }
            }
        }
        return new View(RuntimeEnvironment.getApplication());
    }

    protected View waitForPage(final SideMenuActivity_ main, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(shownPage(main)).contains(text);
            }
        });
        return shownPage(main);
    }

    /** Swipes the tickets screen to the page of the ticket. */
    protected View swipeToTicket(SideMenuActivity_ main, int ticketId) {
        ViewPager pager = main.findViewById(R.id.ticket_pager);
        // Without the scroll animation, which needs drawing to go on.
        pager.setCurrentItem(((TicketPagerAdapter) pager.getAdapter()).getPositionForTicketId(ticketId), false);
        shadowOf(Looper.getMainLooper()).idle();
        return shownPage(main);
    }

    protected Dialog waitForDialog(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** A finger tap on the middle of the view, through the views above it in its window. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the item of the ticket's ⋮ menu; fails when the menu or the item is not offered. */
    protected void chooseFromTicketMenu(SideMenuActivity_ main, View page, int itemId) {
        if (!offeredInTicketMenu(main, page, itemId)) {
            fail("not in the ticket menu: " + main.getResources().getResourceEntryName(itemId));
        }
    }

    /** Opens the ticket's ⋮ menu and taps the item if it is offered; true if it was. */
    protected boolean offeredInTicketMenu(SideMenuActivity_ main, View page, int itemId) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        int before = windows.size();
        tap(page.findViewById(R.id.ticket_menu));
        windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        if (windows.size() == before) {
            fail("the ticket menu did not open");
        }
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Kari buys one adult single ticket on this phone, as an earlier purchase with the app would
     * have; the form gives the channel and the trip.
     */
    protected Store.Ticket kariBought(String channelAndTrip) throws Exception {
        int before = server.state().tickets().size();
        postAsKari("/api/buyTicket", "application/x-www-form-urlencoded", "device_id="
                + new Preferences(app()).getInstanceId() + "&type_1=1&quantity_1=1&" + channelAndTrip);
        List<Store.Ticket> tickets = server.state().tickets();
        assertEquals(before + 1, tickets.size());
        return tickets.get(before);
    }

    /** Posts to the server as Kari's other client would (HTTP Basic); the answer must be 200. */
    protected void postAsKari(String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString((KARI + ":" + KARI_PASSWORD).getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", contentType);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
