/*
 * Checks the side menu's information entries against the stub server's data without logging in.
 * The info list opens a page in a dialog, the other-apps list starts an installed app or its store
 * page, and the local guide lists its rows. Each test starts SideMenuActivity_, picks an item with
 * chooseSideMenuItem and reads what the screens show through texts.
 */
package no.syrorix.mobillett;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

import no.syrorix.mobillett.activity.LocalGuideActivity_;
import no.syrorix.mobillett.activity.OtherAppsActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Info and prices, other apps and the local guide, each from the side menu.
 */
public class InformationTest extends AccountFlows {

    /** Also the test of InfoAndPricesFragment. */
    @Test
    public void infoPagesListedAndOneOpened() throws Exception {
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_items_info);
        // Tapping a row of the info list opens its page in a dialog, and the dialog's text must
        // hold both the title and the page body.
        tapRow((ViewGroup) main.findViewById(R.id.lvInformation), "Slik bruker du appen");

        String page = text(dialog());
        assertTrue(page, page.contains("Slik bruker du appen"));
        assertTrue(page, page.contains("Velg sonene du skal reise i, velg billett og betal."));
        // The fragment's visible texts must also include the other info rows, and the version line
        // must read Versjon followed by one word without spaces.
        List<String> shown = texts(main.findViewById(R.id.fragment_content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Enkeltbilletter", "Periodebilletter", "Storsonen")));
        assertTrue(shown.toString(), texts(main.findViewById(R.id.tvVersion)).get(0).matches("Versjon \\S+"));
    }

    /** Also the test of OtherAppsActivity: an installed app opens, another its store page. */
    @Test
    public void otherAppsOpenInstalledAppOrStorePage() throws Exception {
        ComponentName bikes = new ComponentName("no.example.vestviksykkel", "no.example.vestviksykkel.Start");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // Registers a launchable activity for the bike app, so the package manager sees it as
        // installed with a launcher entry; the parking app gets none and counts as not installed.
        packages.addActivityIfNotPresent(bikes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(bikes, launcher);

        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_item_other_apps);
        OtherAppsActivity_ others = next(main, OtherAppsActivity_.class);
        ViewGroup list = others.findViewById(R.id.other_apps_list);

        tapRow(list, "Vestvik Sykkel");
        assertTrue(texts(row(list, "Vestvik Sykkel")).contains(app().getString(R.string.label_installed)));
        // getNextStartedActivity takes the intent off the queue, so each check reads the launch
        // caused by the tap just before it.
        assertEquals(bikes, shadowOf(others).getNextStartedActivity().getComponent());
        tapRow(list, "Nordvik Parkering");
        assertTrue(!texts(row(list, "Nordvik Parkering")).contains(app().getString(R.string.label_installed)));
        // Without the app installed, the tap opens a market link carrying the package id.
        assertEquals("market://details?id=no.example.nordvikparkering", shadowOf(others).getNextStartedActivity().getDataString());
    }

    /** Also the test of LocalGuideActivity: it lists the guide's rows. */
    @Test
    public void localGuideListsItsRows() throws Exception {
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_item_local_guide);
        LocalGuideActivity_ guide = next(main, LocalGuideActivity_.class);
        // Lets pending work run so the RecyclerView binds and lays out its rows before they are
        // counted.
        settle();
        RecyclerView rows = guide.findViewById(R.id.local_guide_list);
        // getChildCount counts the rows laid out on screen; the first one carries the guide's
        // title.
        assertEquals(5, rows.getChildCount());
        assertEquals(app().getString(R.string.side_menu_local_guide), texts(rows.getChildAt(0)).get(0));
    }
}
