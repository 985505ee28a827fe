/*
 * Base activity that hosts a left navigation drawer and a right favorites drawer, and swaps
 * fragments into the main content area by drawer menu item id. After the views are injected, init
 * wires up the toolbar, menus and drawer toggle and picks the first screen; onResume then
 * refreshes the login-dependent menu entries and shows any queued extended messages one at a time.
 * A login result leads through terms acceptance to a background ticket download, and the finished
 * download is announced by a local broadcast. Subclasses supply the front page navigation and the
 * state reset used on logout.
 */
package no.syrorix.mobillett.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.UpdateManager;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.customviews.overlays.info.ExtendedMessageOverlay;
import no.syrorix.mobillett.fragments.AutomatFragmentZone;
import no.syrorix.mobillett.fragments.InfoAndPricesFragment_;
import no.syrorix.mobillett.fragments.SettingsFragment_;
import no.syrorix.mobillett.fragments.TicketPagerFragment_;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.interfaces.ExtendedMessageOverlayListener;
import no.syrorix.mobillett.model.ExtendedMessage;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.utility.FavoriteTicketsHandler;
import no.syrorix.mobillett.utility.NotificationCreditCardUtility;
import no.syrorix.mobillett.utility.NotificationScheduledReceiver;
import no.syrorix.mobillett.view.favorites.FavoritesNavigationCallback;
import no.syrorix.mobillett.view.favorites.FavoritesNavigationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class AbstractSideMenuActivity extends MainActivity implements ExtendedMessageOverlayListener, FavoritesNavigationCallback, NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = AbstractSideMenuActivity.class.getSimpleName();

    /**
     * Request codes matched by the onLoginResult and onTermsResult handlers below.
     */
    public static final int REQUEST_LOGIN = 0;
    public static final int REQUEST_TERMS = 1;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.favorite_nav_view)
    protected FavoritesNavigationView favoritesNavigationView;

    @ViewById(R.id.drawer_layout)
    protected DrawerLayout drawerLayout;

    @ViewById(R.id.navigation_view)
    protected NavigationView navigationView;
    /**
     * Id of the checked drawer item, kept in saved instance state so init can restore the same
     * screen after recreation; 0 means nothing selected yet.
     */
    @InstanceState
    protected int selectedMenuItemId = 0;
    /**
     * Ticket to open in the ticket pager, passed as an intent extra; a nonzero value also sends a
     * fresh start to the tickets screen, and it is reset to 0 once handed to the pager.
     */
    @Extra
    protected int selectedTicketId;
    /**
     * Loading dialog shown from startTicketDataDownload until onTicketDataDownloadEnd dismisses
     * it.
     */
    private ProgressDialog ticketDownloadProgress;
    /**
     * The extended message dialog currently shown, dismissed by onFinishedExtendedMessage before
     * the next one is shown.
     */
    private Dialog extendedMessageDialog;

    @AfterViews
    protected void init() {
        setSupportActionBar(toolbar);
        favoritesNavigationView.setMenuClickCallback(this);

        // Both menu resources are inflated into one menu, so their order sets the item order;
        // forceMenuUpdate touches the last item of this combined menu.
        navigationView.inflateMenu(R.menu.side_menu);
        navigationView.inflateMenu(R.menu.side_menu_common);
        navigationView.setNavigationItemSelectedListener(this);

        // The toggle ties the toolbar's navigation icon to the left drawer; syncState makes the
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
          R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // An empty fragment list means a fresh start. Otherwise the system has already restored
        // the fragments, and calling navigateTo again would replace them, so only the title is
        // taken back from the checked item.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.size() == 0) {
            // Start screen priority: the saved selection first, then tickets if any are active or
            // a ticket id was passed, otherwise the subclass front page.
            if (selectedMenuItemId != 0) {
                navigateTo(selectedMenuItemId);
            } else if (mobillettApplication.hasActiveTickets() || selectedTicketId != 0) {
                navigateTo(R.id.side_menu_item_tickets);
            } else {
                navigateToFrontPage();
            }
        } else {
            MenuItem item = getMenu().findItem(getSelectedMenuItemId());
            if (item != null) {
                setTitle(item.getTitle());
            }
        }
    }

    @Override
    public void onFavoritesNavigationItemClick(ZoneDataObject item) {
        // Closes the favorites drawer and lets FavoriteTicketsHandler process the zone. It then
        // broadcasts ACTION_ZONE_SELECTED locally with the zone as an extra, so that listening
        // screens can react.
        drawerLayout.closeDrawer(GravityCompat.END);
        FavoriteTicketsHandler.handleClusterZoneTicket(item, mobillettApplication);
        Intent intent = new Intent();
        intent.setAction(FavoritesNavigationView.ACTION_ZONE_SELECTED);
        intent.putExtra(ZoneDataObject.EXTRA_ZONE_DATA, item);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login state may have changed while the activity was paused, for example in
        // LoginActivity, so the menu entries are refreshed on each resume.
        updateLoginState();
        forceMenuUpdate();

        // The credit card notification check runs only when no extended message was shown on this
        // resume, so the two never appear together.
        if (!checkAndShowExtendedMessages()) {
            NotificationCreditCardUtility.checkNotificationsForCreditCards(mobillettApplication.getCreditCards(), mobillettApplication, this);
        }
        setVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back press handling in order: the favorites drawer, the left drawer, the fragment back
        // stack, and then the front page. Default handling runs only when navigateToFrontPage
        // returns false.
        if (favoritesNavigationView.isShown()) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            // A pushed fragment may have set its own title through changeFragment, so the title
            // reverts to the checked drawer item's title.
            setTitle(getMenu().findItem(getSelectedMenuItemId()).getTitle());
        } else if (!navigateToFrontPage()) {
            super.onBackPressed();
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        }
    }

    protected int getSelectedMenuItemId() {
        return selectedMenuItemId;
    }

    protected void setSelectedMenuItemId(@IdRes int menuItemId) {
        this.selectedMenuItemId = menuItemId;
        // The id must exist in the menu, because the findItem result is used without a null check.
        getMenu().findItem(menuItemId).setChecked(true);
    }

    public void setSelectedTicketId(int ticketId) {
        this.selectedTicketId = ticketId;
    }

    public void navigateTo(@IdRes final int menuItemId) {
        // Clearing the back stack first gives the new screen a fresh history. Fragment cases go
        // through changeFragment and change the selection; activity and dialog cases leave it
        // unchanged.
        clearFragmentBackStack();
        Fragment fragment;
        switch (menuItemId) {
            case R.id.side_menu_item_tickets:
                fragment = TicketPagerFragment_
                  .builder()
                  .selectedTicketId(selectedTicketId)
                  .build();
                changeFragment(fragment, menuItemId);
                // The ticket id is used once, so later visits to the tickets screen do not reopen
                // the same ticket.
                selectedTicketId = 0;
                break;

            case R.id.side_menu_item_settings:
                fragment = SettingsFragment_
                  .builder()
                  .build();
                changeFragment(fragment, menuItemId);
                break;

            case R.id.side_menu_items_info:
                fragment = InfoAndPricesFragment_
                  .builder()
                  .build();
                changeFragment(fragment, menuItemId);
                break;

            case R.id.side_menu_item_other_apps:
                OtherAppsActivity_.intent(this).start();
                break;

            case R.id.side_menu_item_local_guide:
                LocalGuideActivity_.intent(this).start();
                break;

            case R.id.side_menu_items_logout:
                // Logout asks for confirmation; doLogOut runs only on the positive button, and
                // cancel just closes the dialog.
                new AlertDialog.Builder(this)
                  .setTitle(R.string.msg_confirm_logout_title)
                  .setMessage(R.string.msg_confirm_logout)
                  .setNegativeButton(R.string.btn_cancel, null)
                  .setPositiveButton(R.string.btn_logout, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          doLogOut();
                      }
                  })
                  .show();
                break;

            case R.id.side_menu_items_login:
                // Login is started for a result that onLoginResult handles; the front page is
                // shown behind it in the meantime.
                LoginActivity_.intent(this).startForResult(REQUEST_LOGIN);
                navigateToFrontPage();
                break;

            default:
                break;
        }
    }

    /**
     * Show fragment in main content
     */
    public void changeFragment(Fragment fragment, int menuItemId) {
        // Delegates with no title override and no back stack entry, so the title comes from the
        // drawer item.
        changeFragment(fragment, menuItemId, null, false);
    }

    /**
     * Show fragment in main content
     */
    public void changeFragment(Fragment fragment, int menuItemId, String title, boolean addToBackStack) {
        Log.i(TAG, "changeFragment()");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.fragment_content, fragment);
        if (addToBackStack) {
            // The entry is named after the fragment class, so back press returns to the previous
            // fragment; navigateTo and drawer selection clear these entries.
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        fragmentTransaction.commit();
        // A null title falls back to the checked drawer item's title; the item id must be present
        // in the menu.
        setSelectedMenuItemId(menuItemId);
        setTitle(title == null ? getMenu().findItem(getSelectedMenuItemId()).getTitle() : title);

        // The favorites drawer can be swiped open only on AutomatFragmentZone screens that have
        // one; on every other screen it is locked closed.
        if (fragment instanceof AutomatFragmentZone && AutomatFragmentZone.hasFavoritesDrawer(this)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
    }

    @Override
    public void onTimeChangedBroadcastReceived() {
        // If this activity received a time changed broadcast, set tickets fetch needed
        setTicketsFetchNeeded(true);
    }

    public void doLogOut() {
        // Logout order: the server session, the user, stored credentials, tickets, favorites and
        // the scheduled alarm are cleared, then the subclass state. The menu is refreshed after
        // the user is null so that login shows again. The synchronous broadcast lets receivers
        // update the user status before this method returns.
        logOutFromServer();
        mobillettApplication.setUser(null);
        mobillettApplication.getPrefs().emptyCredentials();
        mobillettApplication.clearTickets();
        GeoDatabaseManager.getInstance(mobillettApplication).wipeFavorites(this);
        NotificationScheduledReceiver.cancelAlarm(mobillettApplication);
        clearState();
        updateLoginState();
        forceMenuUpdate();
        navigateToFrontPage();
        LocalBroadcastManager.getInstance(mobillettApplication).sendBroadcastSync(new Intent().setAction(GcmIntentService.ACTION_RELOAD_USERSTATUS));
    }

    private void updateLoginState() {
        // The login and logout items are mutually exclusive, both visible and enabled, depending
        // on whether a current user exists.
        boolean isLoggedIn = mobillettApplication.getCurrentUser() != null;
        Menu menu = getMenu();
        menu.findItem(R.id.side_menu_items_login).setVisible(!isLoggedIn);
        menu.findItem(R.id.side_menu_items_login).setEnabled(!isLoggedIn);
        menu.findItem(R.id.side_menu_items_logout).setVisible(isLoggedIn);
        menu.findItem(R.id.side_menu_items_logout).setEnabled(isLoggedIn);
    }

    protected void setVisibility() {
        // The special and night automat items appear only when the application includes that
        // ticket category; park and ride follows a boolean resource.
        updateMenuPointVisibility(TicketTypeCategoryEnum.SPECIAL_TICKET, R.id.side_menu_item_automat_special);
        updateMenuPointVisibility(TicketTypeCategoryEnum.NIGHT, R.id.side_menu_item_automat_night);
        getMenu().findItem(R.id.side_menu_item_park_and_ride).setVisible(getResources().getBoolean(R.bool.has_park_and_ride));
    }

    private void updateMenuPointVisibility(TicketTypeCategoryEnum type, int menuPointId) {
        boolean hasTicketType = mobillettApplication.isTicketTypeIncluded(type);
        MenuItem menuItem = getMenu().findItem(menuPointId);
        // The item may be absent from the inflated menus, in which case nothing changes.
        if (menuItem != null) {
            menuItem.setEnabled(hasTicketType);
            menuItem.setVisible(hasTicketType);
        }
    }

    private void forceMenuUpdate() {
        setVisibility();
        Menu menu = getMenu();
        // Setting the last item's title to its current value makes the menu report a change, so
        // the navigation view redraws the new visibility states.
        MenuItem lastItem = menu.getItem(menu.size() - 1);
        lastItem.setTitle(lastItem.getTitle());
    }

    private void checkForUpdates() {
        try {
            UpdateManager.register(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Subclass hook that resets screen state during doLogOut, before the menu refresh and front
     * page navigation.
     */
    protected abstract void clearState();

    /**
     * Shows the subclass front page; a false return lets onBackPressed fall through to default
     * handling.
     */
    protected abstract boolean navigateToFrontPage();

    @OnActivityResult(REQUEST_LOGIN)
    protected void onLoginResult(int resultCode) {
        // On OK with a logged-in user, the terms screen comes first if the terms are not accepted;
        // otherwise ticket data downloads right away. A cancelled login does nothing.
        if (resultCode == RESULT_OK) {
            User user = mobillettApplication.getCurrentUser();
            if (user != null) {
                if (!user.isTermsAccepted()) {
                    TermsActivity_.intent(this).startForResult(REQUEST_TERMS);
                } else {
                    startTicketDataDownload();
                }
            }
        }
    }

    @OnActivityResult(REQUEST_TERMS)
    protected void onTermsResult(int resultCode) {
        // Declining the terms logs the user out entirely.
        if (resultCode == RESULT_OK) {
            startTicketDataDownload();
        } else {
            doLogOut();
        }
    }

    protected void startTicketDataDownload() {
        // The dialog is created on the UI thread before the background download starts.
        ticketDownloadProgress = createRegisteredLoadingDialog();
        downloadTicketData();
    }

    @Background
    protected void downloadTicketData() {
        try {
            mobillettApplication.setTicketTypes(mobillettAPI.getTicketTypes().ticketTypes);
            // Tickets and park and ride reservations are stored together in one call.
            mobillettApplication.setTickets(mobillettAPI.getTickets(), parkAndRideAPI.getReservations());
        } catch (Exception e) {
            mobillettApplication.setTicketTypes(new ArrayList<>());
            mobillettApplication.setTickets(new ArrayList<>(), new ArrayList<>());
            onTicketDataDownloadError(e);
            e.printStackTrace();
        }
        onTicketDataDownloadEnd();
    }

    @UiThread
    protected void onTicketDataDownloadError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void onTicketDataDownloadEnd() {
        // The reload broadcast is delivered synchronously, so receivers have finished before the
        // dialog is dismissed.
        LocalBroadcastManager.getInstance(mobillettApplication).sendBroadcastSync(new Intent().setAction(GcmIntentService.ACTION_RELOAD_TICKETS));
        dismissAndUnregisterDialog(ticketDownloadProgress);
    }

    protected Menu getMenu() {
        return navigationView.getMenu();
    }

    protected boolean checkAndShowExtendedMessages() {
        // Shows only the first queued message, and only while a user is logged in. The message is
        // removed from the queue and marked read before it is displayed, so it is not shown again.
        // Returns whether a message was shown; the remaining messages follow one by one through
        // onFinishedExtendedMessage.
        boolean shown = false;
        if (this.mobillettApplication.getExtendedMessageArray() != null &&
          this.mobillettApplication.getExtendedMessageArray().size() > 0 &&
          this.mobillettApplication.getCurrentUser() != null) {
            // Take the next message, mark it as read and show it
            final ExtendedMessage extendedMessage = this.mobillettApplication.getExtendedMessageArray().get(0);
            this.mobillettApplication.getExtendedMessageArray().remove(extendedMessage);
            this.setExtendMessageRead(extendedMessage);
            extendedMessageDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            // The dialog is registered here and later released through dismissAndUnregisterDialog.
            registerDialog(extendedMessageDialog);

            // Show the message in a translucent dialog over the current screen
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.extended_message_overlay_layout, null);
            ExtendedMessageOverlay extendedMessageOverlay = (ExtendedMessageOverlay) layout.findViewById(R.id.extendedMessageOverlay);
            extendedMessageOverlay.setExtendedMessageListener(this);
            extendedMessageOverlay.setExtendedMessage(extendedMessage);
            extendedMessageDialog.setContentView(layout);
            extendedMessageDialog.show();
            shown = true;
        }
        return shown;
    }

    @Override
    public void onFinishedExtendedMessage() {
        // Dismissing one message chains straight into showing the next queued message, until the
        // queue is empty.
        dismissAndUnregisterDialog(extendedMessageDialog);
        checkAndShowExtendedMessages();
    }

    @Background
    protected void setExtendMessageRead(ExtendedMessage extendedMessage) {
        try {
            // A failure here is only printed, because the message has already been removed from
            // the local queue.
            this.mobillettAPI.setExtendMessageRead(extendedMessage.getmUserMessageId());
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
    }

    public void toggleFavoriteSideView() {
        // Does nothing while the left drawer is open; otherwise it toggles the favorites drawer
        // and reloads its list.
        if (!this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                this.drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                this.drawerLayout.openDrawer(GravityCompat.END);
            }
            this.favoritesNavigationView.refreshFavorites();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
        // Both drawers are closed, and navigation runs 300 ms later, after they begin closing.
        // Returning true marks the tapped item as selected.
        clearFragmentBackStack();
        drawerLayout.closeDrawers();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateTo(menuItem.getItemId());
            }
        }, 300);
        return true;
    }

    private void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Clears the stack only when it has entries. The count is read once before the loop
        // because each pop lowers it. For example, with 2 entries there are two immediate pops,
        // and then an empty Fragment fills the content area until navigateTo replaces it.
        if (fm.getBackStackEntryCount() > 0) {
            int entryCount = fm.getBackStackEntryCount();
            for (int i = 0; i < entryCount; ++i) {
                fm.popBackStackImmediate();
            }
            fm.beginTransaction().replace(R.id.fragment_content, new Fragment()).commit();
        }
    }
}
