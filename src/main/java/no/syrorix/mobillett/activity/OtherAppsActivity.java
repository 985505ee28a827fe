/*
 * Builds the list of other apps from four resource arrays read in parallel and shows it in a
 * vertical RecyclerView with dividers, or an empty-state text when none are configured. The
 * activity is its adapter's click listener, so a row tap comes back to onItemClick, which starts
 * whatever intent MobillettApplication.getAppIntent returns for that package id.
 */
package no.syrorix.mobillett.activity;

import android.content.res.TypedArray;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.OtherAppsAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.AppInformation;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.AppInformationView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the apps named in the other_apps_* resource arrays (same index in each). A tap opens the
 * app, or its store page when it is not installed.
 */
@EActivity(R.layout.other_apps_activity)
public class OtherAppsActivity extends MobillettActivity implements RecyclerViewAdapterBase.OnItemClickListener<AppInformation, AppInformationView> {

    @Bean
    protected OtherAppsAdapter adapter;

    @ViewById(R.id.other_apps_list)
    protected RecyclerView appsList;

    @ViewById(R.id.other_apps_empty)
    protected TextView emptyView;

    /**
     * Runs once the views are bound. The empty check comes after addAll so it sees the loaded
     * count: zero package ids gives the empty text and no rows. It is decided only here, so later
     * adapter changes do not update it.
     */
    @AfterViews
    protected void init() {
        adapter.setOnItemClickListener(this);
        adapter.addAll(loadApps());

        appsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appsList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        appsList.setAdapter(adapter);

        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads entry i of every array for package i, so the titles, subtitles and icons arrays must
     * each hold at least as many entries as the package ids array.
     */
    private List<AppInformation> loadApps() {
        String[] packageIds = getResources().getStringArray(R.array.other_apps_package_ids);
        String[] titles = getResources().getStringArray(R.array.other_apps_titles);
        String[] subTitles = getResources().getStringArray(R.array.other_apps_sub_titles);
        TypedArray icons = getResources().obtainTypedArray(R.array.other_apps_icons);

        List<AppInformation> apps = new ArrayList<>(packageIds.length);
        for (int i = 0; i < packageIds.length; i++) {
            // getResourceId gives 0 when an icon entry is missing or is not a resource reference.
            apps.add(new AppInformation(packageIds[i], titles[i], subTitles[i], icons.getResourceId(i, 0)));
        }
        // Hands the typed array back to the resources; it must not be read after this.
        icons.recycle();
        return apps;
    }

    @Override
    public void onItemClick(int position, AppInformationView view, AppInformation data) {
        try {
            startActivity(MobillettApplication.getAppIntent(this, data.getPackageId()));
        } catch (Exception e) {
            // No launcher for the app and no store to open its page.
            Toast.makeText(this, R.string.screens_other_apps_open_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
