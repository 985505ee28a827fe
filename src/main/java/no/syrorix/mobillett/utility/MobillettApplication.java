/*
 * Holds the app's process-wide in-memory state: the logged-in user, configuration, fetched tickets
 * and reservations, credit cards, zone data and ticket types, plus a few static helpers. onCreate
 * sets up preferences, screen density, the HTTP response cache, the MobilePay SDK and a persisted
 * Instance ID. Ticket types are stored through setTicketTypes, which pre-groups them into
 * per-category lists of PeriodTicketTypeArray buckets sorted by duration in minutes;
 * getTicketTypesArray later hands out copies of those lists. The static lastTicketFetchTimestamp,
 * written by setTickets and clearTickets, drives isTicketFetchRequired. Configuration is cached in
 * memory and mirrored to Preferences.
 */
package no.syrorix.mobillett.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.karumi.dexter.Dexter;

import dk.danskebank.mobilepay.sdk.Country;
import dk.danskebank.mobilepay.sdk.MobilePay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.model.Config;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.ExtendedMessage;
import no.syrorix.mobillett.model.ForceUpdate;
import no.syrorix.mobillett.model.GeoZoneCluster;
import no.syrorix.mobillett.model.PeriodTicketTypeArray;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Superuser;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TicketZoneSimple;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.ZoneDataObject;

public class MobillettApplication extends Application {


    /**
     * 1000 * 60 * 90 = 5,400,000 ms; isTicketFetchRequired compares the age of the last ticket
     * fetch against this limit.
     */
    public static final int MAX_TIME_IN_MS_SINCE_LAST_TICKET_FETCH = 1000 * 60 * 90; //90 minutter.
    private static final String TAG = MobillettApplication.class.getSimpleName();
    /**
     * Static, so every caller shares it; clearTickets resets it to 0, which makes the next
     * isTicketFetchRequired call return true.
     */
    public static long lastTicketFetchTimestamp;
    /**
     * Static copy of the display density so convertFromDipsToPixels can be static; it stays 0
     * until onCreate runs.
     */
    private static float density;
    /**
     * Starts as an empty string, so getGcmToken returns null only if setGcmToken was given null.
     */
    private String gcmRegistrationId = "";
    private User user;
    private Config config;
    /**
     * Master list of ticket types; setTicketTypes replaces it only with a non-null list.
     */
    private List<TicketType> ticketTypes;
    private List<PeriodTicketTypeArray> mPeriodTicketTypesArray;
    private List<PeriodTicketTypeArray> mSimpleZonePeriodTicketTypesArray;
    private List<PeriodTicketTypeArray> mPeriodAndCombiTicketTypesArray;
    private List<PeriodTicketTypeArray> mYouthPassTicketTypesArray;
    private List<PeriodTicketTypeArray> mCombiPassTicketTypesArray;
    private List<PeriodTicketTypeArray> mPeriodBoatTicketTypesArray;
    private List<PeriodTicketTypeArray> mSpecialTicketTypesArray;
    private List<ExtendedMessage> mExtendedMessageArray;

    private ZoneDataObject zoneSingleDataObject;
    private ZoneDataObject zonePeriodDataObject;
    private Superuser superuser;
    private List<Ticket> tickets;
    private List<Reservation> reservations;
    private List<CreditCard> creditCards;
    private GeoZoneCluster geoZoneCluster;
    private List<TicketZoneSimple> mTicketZoneSimple;
    private ForceUpdate forceUpdate;
    private Preferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because the Instance ID block below reads and writes through it, and
        // isLoggedIn relies on it.
        prefs = new Preferences(this);
        density = getResources().getDisplayMetrics().density;
        // Installed before any network use so later HttpURLConnection requests can be answered
        // from the cache.
        initHTTPCache();
        Dexter.initialize(this);

        String mPMerchantId = getString(R.string.mobile_pay_merchant_id);
        // The SDK is initialised only when a merchant id is configured; with an empty string
        // MobilePay is left uninitialised.
        if (!TextUtils.isEmpty(mPMerchantId)) {
            MobilePay.getInstance().init(mPMerchantId, Country.NORWAY);
        }


        // Initialize Instance ID
        if (prefs.getInstanceId().isEmpty()) {
            // Runs only while no Instance ID is stored, so the ID is fetched once and later
            // launches reuse the persisted value.
            prefs.setInstanceId(InstanceID.getInstance(this).getId());
            Log.d(TAG, "New InstanceID: " + prefs.getInstanceId());
        }

    }


    /**
     * Checks only the in-memory field: it is false until getConfig has loaded a stored config or
     * setConfig was called, even if Preferences already holds one.
     */
    public boolean isHealthy() {
        return config != null;
    }


    private void initHTTPCache() {
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored under the app's cache directory in the
            // http folder.
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (Exception e) {
            Log.i(TAG, "HTTP response cache installation failed:" + e);
        }
    }

    public User getCurrentUser() {
        return user;
    }

    public boolean isLoggedIn() {
        // Requires both stored credentials and a user object in memory; after a process restart
        // with saved credentials this is false until setUser is called.
        return getPrefs().credentialsExist() && getCurrentUser() != null;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Superuser getSuperuser() {
        return superuser;
    }

    public void setSuperuser(Superuser superuser) {
        this.superuser = superuser;
    }


    /**
     * Filters the stored master list; returns an empty list when no ticket types have been set.
     */
    public ArrayList<TicketType> getTicketTypes(List<TicketTypeCategoryEnum> ticketTypeCategoryEnums) {
        return getTicketTypes(ticketTypes, ticketTypeCategoryEnums);
    }


    /**
     * Returns a new list holding each type whose category is in the filter, in input order; a null
     * type list gives an empty result, while the filter list must be non-null because contains is
     * called on it.
     */
    public ArrayList<TicketType> getTicketTypes(List<TicketType> ticketTypes, List<TicketTypeCategoryEnum> ticketTypeCategoryEnums) {
        ArrayList<TicketType> ticketTypesLocal = new ArrayList<>();

        if (ticketTypes != null) {
            for (TicketType ticketType : ticketTypes) {
                if (ticketTypeCategoryEnums.contains(ticketType.getTicketCategoryEnum())) {
                    ticketTypesLocal.add(ticketType);
                }
            }
        }
        return ticketTypesLocal;
    }



    /**
     * True if any stored ticket type has exactly this category; false when none were set.
     */
    public boolean isTicketTypeIncluded(TicketTypeCategoryEnum ticketTypeCategoryEnum) {
        boolean isTicketType = false;
        if (ticketTypes != null) {
            for (TicketType ticketType : ticketTypes) {
                if (ticketType.getTicketCategoryEnum() == ticketTypeCategoryEnum) {
                    isTicketType = true;
                }
            }
        }

        return isTicketType;
    }


    /**
     * Shorthand that always marks the fetch time as now.
     */
    public void setTickets(List<Ticket> tickets, List<Reservation> reservations) {
        setTickets(tickets, reservations, true);
    }

    /**
     * Called when tickets are fetched.
     * Stores the tickets in memory.
     *
     * @param tickets    Tickets.
     * @param updateTime Should fetch time be updated. Might not have succeeded..
     */
    public void setTickets(List<Ticket> tickets, List<Reservation> reservations, boolean updateTime) {
        if (updateTime) {
            lastTicketFetchTimestamp = System.currentTimeMillis();
        }
        this.tickets = tickets;
        this.reservations = reservations;
    }

    /**
     * Swaps in the reservation with the same id, which moves it to the end of the list; the method
     * returns right after the first match, so the loop never continues over the changed list. If
     * no id matches, nothing is added.
     */
    public void replaceReservation(Reservation reservation) {
        for (Reservation r : reservations) {
            if (r.getId().equals(reservation.getId())) {
                reservations.remove(r);
                reservations.add(reservation);
                return;
            }
        }
    }

    public void clearTickets() {
        // Resetting to 0 makes the next isTicketFetchRequired call return true.
        lastTicketFetchTimestamp = 0;
        this.tickets = null;
        this.reservations = null;
    }

    public List<Ticket> getTickets() {
        // A null list yields a fresh empty list, so anything a caller adds to it is not stored.
        return tickets == null ? new ArrayList<Ticket>() : tickets;
    }

    public List<Reservation> getReservations() {
        return reservations == null ? new ArrayList<Reservation>() : reservations;
    }

    public void removeTicket(int ticketId) {
        // getTicketById returns null when tickets is null, so remove is only reached on a stored
        // list.
        Ticket ticket = getTicketById(ticketId);
        if (ticket != null) {
            tickets.remove(ticket);
        }
    }

    /**
     * Linear search by id; returns the first match, or null when there is no list or no match.
     */
    public Ticket getTicketById(int ticketId) {
        if (tickets != null) {
            for (Ticket ticket : tickets) {
                if (ticket.getId() == ticketId) {
                    return ticket;
                }
            }
        }
        return null;
    }

    public int getIdOfLatestTicket() {
        // -1 means no ticket list is stored; an empty list, or one whose ids are all 0 or less,
        // gives 0. For ids 12, 40 and 7 the result is 40.
        int latestId = -1;
        if (tickets != null) {
            latestId = 0;
            for (Ticket ticket : tickets) {
                if (ticket.getId() > latestId) {
                    latestId = ticket.getId();
                }
            }
        }

        return latestId;
    }

    public boolean hasActiveTickets() {

        for (Ticket t : getTickets()) {
            // A ticket counts as active only while time is left, it is activated, it belongs to
            // this device and it is not refunded; the first such ticket ends the scan.
            if (t.getSecondsLeft() > 0 && t.isActivated() && !t.isOwnedByOtherDevice() && !t.isRefunded())
                return true;
        }
        return false;
    }

    public Preferences getPrefs() {
        return prefs;
    }


    public void setTicketTypes(List<TicketType> ticketTypes) {
        // A null argument keeps the previous master list, yet every grouped list below is rebuilt
        // from the argument and so becomes empty.
        if (ticketTypes != null)
            this.ticketTypes = ticketTypes;

        // The PERIOD grouping also takes hourly, youth and simple-zone period types; each grouping
        // call builds its own independent list.
        mPeriodTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.PERIOD,
                        TicketTypeCategoryEnum.PERIOD_HOURS,
                        TicketTypeCategoryEnum.YOUTH_IN_PERIOD,
                        TicketTypeCategoryEnum.SIMPLE_ZONE_PERIOD));

        mSimpleZonePeriodTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.SIMPLE_ZONE_PERIOD));


        mPeriodAndCombiTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.PERIOD,
                        TicketTypeCategoryEnum.PERIOD_HOURS,
                        TicketTypeCategoryEnum.YOUTH_IN_PERIOD,
                        TicketTypeCategoryEnum.COMBI_TICKET));

        mYouthPassTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.YOUTH_IN_PERIOD));

        mCombiPassTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.COMBI_TICKET));

        mPeriodBoatTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.BOAT_FERRY_PERIOD));


        mSpecialTicketTypesArray = selectPeriodTicketsFromArray(ticketTypes,
                Arrays.asList(TicketTypeCategoryEnum.SPECIAL_TICKET));
    }


    /**
     * Groups matching types into buckets keyed by their duration string, then sorts the buckets by
     * minutes; a null type list gives an empty result without sorting.
     */
    public List<PeriodTicketTypeArray> selectPeriodTicketsFromArray(List<TicketType> ticketTypes, List<TicketTypeCategoryEnum> filter) {

        List<PeriodTicketTypeArray> periodTickets = new ArrayList<>();

        if (ticketTypes != null) {
            for (TicketType ticketType : ticketTypes) {
                if (filter.contains(ticketType.getTicketCategoryEnum())) {
                    getTicketArrayForKey(ticketType.getmDuration(), ticketType.getmMinutes(), periodTickets).add(ticketType);
                }
            }
            sortPeriodTicketArray(periodTickets);
        }
        return periodTickets;
    }

    /**
     * Same grouping and sorting as selectPeriodTicketsFromArray, but every type is included with
     * no category filter.
     */
    public List<PeriodTicketTypeArray> sortTicketsFromArray(List<TicketType> ticketTypes) {

        ArrayList<PeriodTicketTypeArray> periodTickets = new ArrayList<>();

        if (ticketTypes != null) {
            for (TicketType ticketType : ticketTypes) {
                getTicketArrayForKey(ticketType.getmDuration(), ticketType.getmMinutes(), periodTickets).add(ticketType);
            }
            sortPeriodTicketArray(periodTickets);
        }
        return periodTickets;
    }


    /**
     * Returns the bucket whose key equals mDuration, or appends a new one; the bucket's minute
     * value comes from the first type seen with that key, so later types with the same key but
     * other minutes do not change it. mDuration must be non-null since equals is called on it.
     */
    private PeriodTicketTypeArray getTicketArrayForKey(String mDuration, int mMinutes, List<PeriodTicketTypeArray> periodTickets) {

        PeriodTicketTypeArray tempPeriod;
        for (Iterator<PeriodTicketTypeArray> it = periodTickets.iterator(); it.hasNext(); ) {
            tempPeriod = it.next();
            if (mDuration.equals(tempPeriod.getmTicketPeriodKey()))
                return tempPeriod;
        }

        tempPeriod = new PeriodTicketTypeArray();
        tempPeriod.setmTicketPeriodKey(mDuration);
        tempPeriod.setmTicketMinutesDuration(mMinutes);
        periodTickets.add(tempPeriod);
        return tempPeriod;
    }

    /**
     * Bubble sort ascending by minutes, repeated until a full pass makes no move; only strictly
     * greater neighbours are swapped, so buckets with equal minutes keep their order. For minutes
     * 60, 30, 1440 the first pass gives 30, 60, 1440 and a second pass confirms it.
     */
    private void sortPeriodTicketArray(List<PeriodTicketTypeArray> periodTickets) {
        boolean done = false;
        while (!done) {
            done = true;
            // For an empty list size() - 1 is -1, so the loop body never runs and done stays true.
            for (int itemCounter = 0; itemCounter < periodTickets.size() - 1; itemCounter++) {
                if (periodTickets.get(itemCounter).getmTicketMinutesDuration() > periodTickets.get(itemCounter + 1).getmTicketMinutesDuration()) {
                    PeriodTicketTypeArray tempPeriodArray = periodTickets.get(itemCounter);
                    // Removing and then re-inserting at itemCounter + 1 swaps the pair in place.
                    periodTickets.remove(itemCounter);
                    periodTickets.add(itemCounter + 1, tempPeriodArray);
                    done = false;
                }
            }
        }

    }


    public Config getConfig() {
        // Loads from Preferences on first access; while the stored config is null, each call tries
        // the load again.
        if (config == null) {
            config = new Preferences(this).getConfig();
        }
        return config;

    }

    public void setConfig(Config config) {
        // Persists before updating memory so the stored copy matches what getConfig later returns.
        Preferences prefs = new Preferences(this);
        prefs.setConfig(config);
        this.config = config;
    }


    public void setCreditCards(List<CreditCard> creditCards) {
        this.creditCards = creditCards;
    }

    public List<CreditCard> getCreditCards() {
        return creditCards == null ? new ArrayList<CreditCard>() : creditCards;
    }


    /**
     * Truncates toward zero: 10 dips at density 2.625 gives 26.25 and returns 26; returns 0 before
     * onCreate has set the density.
     */
    public static int convertFromDipsToPixels(int dips) {
        return (int) (dips * density);
    }


    public void restartApp(Activity activity) {
        Intent mStartActivity = new Intent(this, SplashScreenActivity_.class);
        // CLEAR_TOP, NEW_TASK and, from API 11, CLEAR_TASK together start the splash screen in a
        // fresh task with the old activities removed; the calling activity is then finished.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
        activity.finish();
    }


    public String getGcmToken() {
        return gcmRegistrationId;
    }

    public void setGcmToken(String registrationId) {
        this.gcmRegistrationId = registrationId;
    }

    /**
     * Returns a new list copying the pre-grouped buckets for the category, so callers may reorder
     * or remove entries without touching the stored list; the bucket objects themselves are
     * shared. YOUTH_IN_PERIOD and PERIOD_YOUTH map to the same youth list, and categories without
     * a case, such as PERIOD_HOURS, get an empty list.
     */
    public List<PeriodTicketTypeArray> getTicketTypesArray(TicketTypeCategoryEnum ticketTypeCategoryEnum) {

        List<PeriodTicketTypeArray> periodTicketTypesArray;
        switch (ticketTypeCategoryEnum) {
            case PERIOD:
                // The PERIOD list includes hourly, youth and simple-zone period types, as grouped
                // in setTicketTypes.
                periodTicketTypesArray = mPeriodTicketTypesArray != null ? new ArrayList<>(mPeriodTicketTypesArray) : new ArrayList<PeriodTicketTypeArray>();
                break;
            case YOUTH_IN_PERIOD:
            case PERIOD_YOUTH:
                periodTicketTypesArray = mYouthPassTicketTypesArray != null ? new ArrayList<>(mYouthPassTicketTypesArray) : new ArrayList<PeriodTicketTypeArray>();
                break;
            case COMBI_TICKET:
                periodTicketTypesArray = mCombiPassTicketTypesArray != null ? new ArrayList<>(mCombiPassTicketTypesArray) : new ArrayList<PeriodTicketTypeArray>();
                break;
            case BOAT_FERRY_PERIOD:
                periodTicketTypesArray = mPeriodBoatTicketTypesArray != null ? new ArrayList<>(mPeriodBoatTicketTypesArray) : new ArrayList<PeriodTicketTypeArray>();
                break;
            case SPECIAL_TICKET:
                periodTicketTypesArray = mSpecialTicketTypesArray != null ? new ArrayList<>(mSpecialTicketTypesArray) : new ArrayList<PeriodTicketTypeArray>();
                break;
            case SIMPLE_ZONE_PERIOD:
                periodTicketTypesArray = mSimpleZonePeriodTicketTypesArray != null ? new ArrayList<>(mSimpleZonePeriodTicketTypesArray) : new ArrayList<PeriodTicketTypeArray>();
                break;
            default:
                periodTicketTypesArray = new ArrayList<>();
                break;
        }
        return periodTicketTypesArray;
    }


    public List<ExtendedMessage> getExtendedMessageArray() {
        return mExtendedMessageArray;
    }

    public void setExtendedMessageArray(List<ExtendedMessage> mExtendedMessageArray) {
        this.mExtendedMessageArray = mExtendedMessageArray;
    }

    public ZoneDataObject getSingleZoneDataObject() {
        return zoneSingleDataObject;
    }

    public void setSingleZoneDataObject(ZoneDataObject zoneDataObject) {
        this.zoneSingleDataObject = zoneDataObject;
    }

    public ZoneDataObject getPeriodZoneDataObject() {
        return zonePeriodDataObject;
    }

    public void setPeriodZoneDataObject(ZoneDataObject zoneDataObject) {
        this.zonePeriodDataObject = zoneDataObject;
    }

    public List<TicketZoneSimple> getTicketZoneSimple() {
        return mTicketZoneSimple == null ? new ArrayList<TicketZoneSimple>(0) : mTicketZoneSimple;
    }

    public void setTicketZoneSimple(List<TicketZoneSimple> mTicketZoneSimple) {
        this.mTicketZoneSimple = mTicketZoneSimple;
    }


    public GeoZoneCluster getGeoZoneCluster() {
        return geoZoneCluster;
    }

    public void setGeoZoneCluster(GeoZoneCluster geoZoneCluster) {
        this.geoZoneCluster = geoZoneCluster;
    }

    /**
     * Linear search by card id; returns null when no cards are stored or none matches.
     */
    public CreditCard getCreditCardById(int cardId) {
        if (creditCards != null && creditCards.size() > 0) {
            int size = creditCards.size();
            for (int counter = 0; counter < size; counter++) {
                if (cardId == creditCards.get(counter).getCardId()) {
                    return creditCards.get(counter);
                }
            }
        }
        return null;
    }


    public static boolean isTicketFetchRequired() {
        // Math.abs also treats a clock set far back as stale. With the timestamp at 0, as right
        // after start or clearTickets, the difference is huge and a fetch is required.
        return Math.abs(System.currentTimeMillis() - lastTicketFetchTimestamp) > MAX_TIME_IN_MS_SINCE_LAST_TICKET_FETCH;
    }


    /**
     * Asks the package manager for the package; NameNotFoundException means it is not installed,
     * and any other outcome counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean found = true;

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public static Intent getAppIntent(Context context, String packageName) throws Exception {
        try {
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (appIntent != null) {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.setData(Uri.parse("market://details?id=" + packageName));
            }

            return appIntent;
        } catch (Exception e) {
            throw new Exception("Missing package");
        }
    }

    public void setForceUpdate(ForceUpdate forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public ForceUpdate getForceUpdate() {
        return forceUpdate;
    }
}
