/*
 * Shows the user's favorite zones in a vertical RecyclerView with dividers. The list can switch
 * between a most-used list from getBestFavorites and a last-used list from getLastFavorites on
 * GeoDatabaseManager. isMostUsedMode records which list is shown, and the two button handlers
 * reload only when the mode actually changes. Nothing is loaded without a current user. Item
 * clicks go to the FavoritesNavigationCallback stored by setMenuClickCallback, which has to be set
 * before the first click. refreshFavorites rebuilds the list and the empty-state text.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Represents favorites list view
 */
@EViewGroup(R.layout.favorites_navigation_layout)
public class FavoritesNavigationView extends RelativeLayout {
    public static final String ACTION_ZONE_SELECTED = "no.syrorix.mobillett.action.ZONE_SELECTED";

    @Bean
    protected FavoritesZoneObjectAdapter adapter;
    @ViewById(R.id.favorites_navigation_listview)
    protected RecyclerView listView;
    @ViewById(R.id.favorites_no_items_textview)
    protected TextView mNoItemTextView;

    private GeoDatabaseManager mGeoDatabaseManager;
    private FavoritesNavigationCallback listener;
    /**
     * True means the best favorites are shown and false means the last favorites. init starts the
     * view in the true state.
     */
    private boolean isMostUsedMode;
    private MobillettApplication application;

    public FavoritesNavigationView(final Context context) {
        this(context, null);
    }

    public FavoritesNavigationView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoritesNavigationView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void init() {

        // Runs after the view fields are bound, so listView and mNoItemTextView are non-null here.
        // The cast assumes the application context is a MobillettApplication.
        application = (MobillettApplication) getContext().getApplicationContext();
        mGeoDatabaseManager = GeoDatabaseManager.getInstance(getContext().getApplicationContext());
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        listView.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
        adapter.setOnItemClickListener(new RecyclerViewAdapterBase.OnItemClickListener<ZoneDataObject, FavoriteItemView>() {

            @Override
            public void onItemClick(int position, final FavoriteItemView view, final ZoneDataObject item) {
                // Forwards only the tapped item. The position and the view are ignored.
                listener.onFavoritesNavigationItemClick(item);
            }
        });

        // Without a user from getCurrentUser nothing is loaded, and the adapter stays empty.
        if(application.getCurrentUser() != null) {
            adapter.clear();
            adapter.addAll(mGeoDatabaseManager.getLastFavorites(getContext()));
        }

        // Set after the last-used list was loaded. Because refreshFavorites below reloads
        // according to the mode, the best favorites are what ends up displayed.
        isMostUsedMode = true;

        // This visibility is overwritten by refreshFavorites at the end of init, which shows the
        // text exactly when the list is empty.
        if(adapter.getItemCount() != 0 && application.getCurrentUser() != null) {
            mNoItemTextView.setVisibility(View.VISIBLE);
        } else {
            mNoItemTextView.setVisibility(View.GONE);
        }

        refreshFavorites();
    }

    @Click(R.id.favorites_most_used_button)
    protected void onMostUsedButtonClick(){
        // Clicking the mode that is already active does nothing. With no user the mode still
        // flips, but the list keeps its old contents.
        if (!isMostUsedMode){
            isMostUsedMode = true;
            if(application.getCurrentUser() != null) {
                adapter.clear();
                adapter.addAll(mGeoDatabaseManager.getBestFavorites(getContext()));
            }
        }
    }

    @Click(R.id.favorites_last_used_button)
    protected void onLastUsedButtonClick(){
        if (isMostUsedMode){
            isMostUsedMode = false;
            if (application.getCurrentUser() != null)
            {adapter.clear();
                adapter.addAll(mGeoDatabaseManager.getLastFavorites(getContext()));}
        }
    }

    /**
     * Must be called before any item is clicked.
     */
    public void setMenuClickCallback(final FavoritesNavigationCallback listener) {
        this.listener = listener;
    }

    /**
     * Picks the empty-state message from the login state, then reloads the list for the current
     * mode. For example, when logged out the list ends with 0 items, so the no-login message is
     * shown.
     */
    public void refreshFavorites(){

        if(application.getCurrentUser() != null) {
            mNoItemTextView.setText(getResources().getString(R.string.no_item_in_favorites_text));
        } else{
            mNoItemTextView.setText(getResources().getString(R.string.no_item_in_favorites_no_login_text));
        }

        // Clearing before the checks means a missing user or manager leaves the list empty instead
        // of stale.
        adapter.clear();
        if(isMostUsedMode){
            if (mGeoDatabaseManager != null && adapter != null) {
                if(application.getCurrentUser() != null) {
                    adapter.clear();
                    adapter.addAll(mGeoDatabaseManager.getBestFavorites(getContext()));
                }
            }
        } else {
            if (mGeoDatabaseManager != null && adapter != null) {
                if (application.getCurrentUser() != null) {
                    adapter.clear();
                    adapter.addAll(mGeoDatabaseManager.getLastFavorites(getContext()));
                }
            }
        }

        if(adapter.getItemCount() == 0){
            mNoItemTextView .setVisibility(View.VISIBLE);
        }else{
            mNoItemTextView.setVisibility(View.GONE);
        }
    }
}
