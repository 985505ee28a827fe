/*
 * Lets the user pick a from stop and a to stop from a searchable list of boat stops, filtered by
 * the allowed transport means and ticket category, and returns the pair as a ZoneDataObject
 * result. Starting values come from the required zone extra in afterInject. The list is refilled
 * from the stop table on resume and on each initialization broadcast while resumed. Search-view
 * events start a background search through mDatabaseWorker, and its result replaces the list
 * contents; a tapped row fills whichever side the search view reports as active.
 */
package no.syrorix.mobillett.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.StopArrayAdapter;
import no.syrorix.mobillett.geo.database.SearchBoatStopVirtualTable;
import no.syrorix.mobillett.interfaces.ZoneSearchViewListener;
import no.syrorix.mobillett.model.BoatStop;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneChoiceState;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.service.InitializationService;
import no.syrorix.mobillett.view.ZoneSearchView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.zone_list_selection_activity)
@OptionsMenu(R.menu.zone_menu)
public class ZoneListSelectionActivity extends MobillettActivity implements ZoneSearchViewListener {
    /**
     * The running search task, null when idle. Every search trigger checks it and silently drops
     * the event while a search runs; onPostExecute sets it back to null.
     */
    protected DatabaseWorker mDatabaseWorker;
    @ViewById(R.id.zone_search_list)
    protected ListView searchList;
    @ViewById(R.id.zone_list_search_view)
    protected ZoneSearchView searchView;
    protected StopArrayAdapter mStopArrayAdapter;
    protected String mFromName;
    /**
     * -1 means no stop chosen; onZoneSelectionDoneClick needs both ids set to something other than
     * -1.
     */
    protected int mFromId = -1;
    protected String mToName;
    protected int mToId = -1;
    protected ZoneChoiceState mZoneChoiceState = ZoneChoiceState.NONE_CHOSEN;
    /**
     * Set in onPause so that a search finishing after the pause leaves the adapter untouched.
     */
    protected boolean isStopped = false;
    /**
     * While UNKNOWN, the activity cannot finish. It is set from the extra or from the tapped to
     * stop, and clearTo resets it.
     */
    protected TransMeansEnum transMeansId = TransMeansEnum.UNKNOWN;
    /**
     * Used when the caller passes no list: fast boat and ferry.
     */
    @Extra
    protected List<TransMeansEnum> transMeanToShow = TransMeansEnum.asArrayList(TransMeansEnum.FAST_BOAT, TransMeansEnum.FERRY);
    @Extra(ZoneDataObject.EXTRA_ZONE_DATA)
    protected ZoneDataObject zoneDataObject;
    @Extra
    protected TicketTypeCategoryEnum ticketTypeCategory;
    /**
     * Refreshes the view when an initialization event is broadcast.
     */
    private BroadcastReceiver initializationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStopArrayAdapter = new StopArrayAdapter(this);
    }

    @AfterInject
    protected void afterInject() {
        if (zoneDataObject == null) {
            throw new IllegalArgumentException("no.syrorix.mobillett.model.ZoneDataObject.extra.ZONE_DATA_OBJECT cannot be null in " + ZoneListSelectionActivity.class.getSimpleName() + " extras");
        }
        transMeansId = zoneDataObject.getTransportMean();
        // If the extra's transport mean is not in the list, the preset stops are ignored and both
        // ids stay -1.
        if (!transMeanToShow.contains(transMeansId)) {
            transMeansId = TransMeansEnum.UNKNOWN;
        } else {
            // The state becomes BOTH_CHOSEN only when both ids are set, but ids and names are
            // copied even when only one is.
            if (zoneDataObject.getStopFromId() != -1 && zoneDataObject.getStopToId() != -1) {
                mZoneChoiceState = ZoneChoiceState.BOTH_CHOSEN;
            }
            mFromId = zoneDataObject.getStopFromId();
            mToId = zoneDataObject.getStopToId();
            mFromName = zoneDataObject.getZoneFromName();
            mToName = zoneDataObject.getZoneToName();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A released Enter key tries to finish, and the key is still handed to super.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            onZoneSelectionDoneClick();
        }
        return super.onKeyUp(keyCode, event);
    }

    @AfterViews
    protected void init() {
        searchView.setZoneSearchListener(this);
        searchList.setAdapter(mStopArrayAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                onBoatStopItemClicked(mStopArrayAdapter.getItem(position));
            }
        });
    }

    private void refreshView() {
        // For example, with the extra rejected in afterInject, transMeansId is UNKNOWN, so both
        // sides are cleared unless the list itself contains UNKNOWN. Because clearFrom runs first,
        // getAll then receives -1 as the from id.
        if (!transMeanToShow.contains(transMeansId)) {
            clearTo();
            clearFrom();
        }
        ArrayList<BoatStop> stops = SearchBoatStopVirtualTable.getInstance(getApplicationContext()).getAll(mFromId, transMeanToShow, ticketTypeCategory);
        mStopArrayAdapter.clear();
        mStopArrayAdapter.addAll(stops);
        updateSearchView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        refreshView();
        // The receiver is registered after the refresh and unregistered first in onPause, so
        // broadcasts refresh the list only while the activity is resumed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(initializationReceiver, new IntentFilter(InitializationService.INITIALIZATION_EVENT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(initializationReceiver);
        super.onPause();
        isStopped = true;
    }

    @OptionsItem(R.id.menu_ok_btn)
    protected void onZoneSelectionDoneClick() {
        // If any of the three conditions fails, the click does nothing and the activity stays
        // open.
        if (mFromId != -1 && mToId != -1 && transMeansId != TransMeansEnum.UNKNOWN) {
            ZoneDataObject zdo = new ZoneDataObject();
            zdo.setStopFromId(mFromId);
            zdo.setStopToId(mToId);
            zdo.setZoneFromName(mFromName);
            zdo.setZoneToName(mToName);
            zdo.setTransportMeansId(transMeansId);
            // The result intent comes from the generated builder for this activity and carries zdo
            // as the zone extra.
            setResult(RESULT_OK, ZoneListSelectionActivity_
                    .intent(this)
                    .zoneDataObject(zdo)
                    .get());
            finish();
        }
    }

    protected void updateSearchView() {
        // A null to name is shown as empty text; the from name is passed as it is.
        searchView.setZoneNames(mFromName, mToName == null ? "" : mToName);
    }

    @Override
    public void fromFocusChanged(boolean hasFocus, String query) {
        if (hasFocus && mDatabaseWorker == null) {
            // From-side searches pass -1 as the from filter, while to-side searches pass the
            // current mFromId.
            mDatabaseWorker = new DatabaseWorker(query, -1, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void toFocusChanged(boolean hasFocus, String query) {
        if (hasFocus && mDatabaseWorker == null) {
            mDatabaseWorker = new DatabaseWorker(query, mFromId, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void toTextChanged(String query) {
        if (mDatabaseWorker == null) {
            mDatabaseWorker = new DatabaseWorker(query, mFromId, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void toItemSelected(String query) {
        if (mDatabaseWorker == null) {
            // Selecting an item searches with an empty query rather than the given text.
            mDatabaseWorker = new DatabaseWorker("", mFromId, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void toDonePressed() {
        onZoneSelectionDoneClick();
    }

    @Override
    public void toCheckBoxPressed() {
        if (mDatabaseWorker == null) {
            mDatabaseWorker = new DatabaseWorker("", mFromId, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void fromTextChanged(String query) {
        if (mDatabaseWorker == null) {
            mDatabaseWorker = new DatabaseWorker(query, -1, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void fromItemSelected(String query) {
        if (mDatabaseWorker == null) {
            mDatabaseWorker = new DatabaseWorker("", mFromId, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void fromDonePressed() {
    }

    @Override
    public void fromCheckBoxPressed() {
        if (mDatabaseWorker == null) {
            mDatabaseWorker = new DatabaseWorker("", -1, transMeanToShow);
            mDatabaseWorker.execute();
        }
    }

    @Override
    public void clearTo() {
        // The transport mean is reset as well, because it comes from the chosen to stop in
        // onBoatStopItemClicked.
        mZoneChoiceState = ZoneChoiceState.clearTo(mZoneChoiceState);
        mToName = "";
        mToId = -1;
        this.transMeansId = TransMeansEnum.UNKNOWN;
        updateSearchView();
    }

    @Override
    public void clearFrom() {
        mFromId = -1;
        mZoneChoiceState = ZoneChoiceState.clearFrom(mZoneChoiceState);
        mFromName = "";
        updateSearchView();
    }

    @Override
    public void switchPressed(String fromActual, String toActual) {
        // Text from the first "(" onward is dropped, so "Harbour (3)" becomes "Harbour " with its
        // trailing space kept. The names swap sides.
        mFromName = toActual.contains("(") ? toActual.substring(0, toActual.indexOf("(")) : toActual;
        mToName = fromActual.contains("(") ? fromActual.substring(0, fromActual.indexOf("(")) : fromActual;
        mZoneChoiceState = ZoneChoiceState.switchStates(mZoneChoiceState);
        // The ids are swapped through a temporary; transMeansId is kept as it is.
        int to = mFromId;
        mFromId = mToId;
        mToId = to;
        updateSearchView();
    }

    public void onBoatStopItemClicked(BoatStop boatStop) {
        // A true value takes the from branch.
        if (searchView.isFromOrTo()) {
            mFromId = boatStop.getStopId();
            mFromName = boatStop.getName();
            // A new from stop clears the to side, whose searches are filtered by mFromId, and
            // moves the search to the to field.
            clearTo();
            searchView.switchSearchTO();

        } else {
            mToId = boatStop.getStopId();
            mToName = boatStop.getName();
            // Only a to stop sets the transport mean that onZoneSelectionDoneClick checks.
            this.transMeansId = boatStop.getTransMeansId();
        }
        updateSearchView();
    }

    /**
     * Shows a progress dialog, runs getWordMatches off the UI thread with the query, from id and
     * means captured at creation, then replaces the list contents on the UI thread.
     */
    private class DatabaseWorker extends AsyncTask<Void, Void, ArrayList<BoatStop>> {
        private String mQuery;
        private int mFrom;
        private List<TransMeansEnum> mMeans;
        private ProgressDialog dialog;

        public DatabaseWorker(String query, int from, List<TransMeansEnum> means) {
            mQuery = query;
            mFrom = from;
            mMeans = means;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and cannot be cancelled by the user, so it stays open
            // until onPostExecute closes it.
            dialog = ProgressDialog.show(ZoneListSelectionActivity.this, null, getResources().getString(R.string.progress_wait), true, false);
        }

        @Override
        protected ArrayList<BoatStop> doInBackground(Void... params) {
            return SearchBoatStopVirtualTable.getInstance(getApplicationContext())
                    .getWordMatches(mQuery, null, mFrom, mMeans, ticketTypeCategory);
        }

        @Override
        protected void onPostExecute(ArrayList<BoatStop> boatStops) {
            // If the activity is paused or the result is null, the list is left as it was. The
            // dialog is still closed and mDatabaseWorker is still cleared, so later events can
            // start a new search.
            if (!isStopped && mStopArrayAdapter != null && boatStops != null) {
                mStopArrayAdapter.clear();
                mStopArrayAdapter.addAll(boatStops);
            }
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            mDatabaseWorker = null;
        }
    }
}
