/*
 * Screen that downloads country calling codes, lists them and returns the tapped one to the
 * caller. init sets up the list and its click listener and then starts the first download.
 * downloadCountryCodes runs api.getCountryCallingCodes through a BackgroundLoader, and tapping the
 * empty view starts it again as a retry. A tapped row is returned with RESULT_OK, with its code
 * and country name stored under the two public extra keys.
 */
package no.syrorix.mobillett.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.CountryCodeAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.model.CountryCallingCode;
import no.syrorix.mobillett.task.BackgroundLoader;
import no.syrorix.mobillett.task.BackgroundTask;
import no.syrorix.mobillett.view.CountryCodeItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.country_code_activity)
public class CountryCodeActivity extends MobillettActivity {

    /**
     * Keys read by callers; AddSubUserActivity reads the code key as an int.
     */
    public static final String COUNTRY_CODE_EXTRA_NAME = "country_code_extra_name";
    public static final String COUNTRY_NAME_EXTRA_NAME = "country_name_extra_name";

    @Bean
    protected MobillettAPI api;
    @Bean
    protected CountryCodeAdapter adapter;

    @ViewById(R.id.country_code_list_view)
    protected RecyclerView listView;
    @ViewById(R.id.empty_view)
    protected TextView emptyView;
    @ViewById(R.id.progressBar)
    protected ProgressBar progressBar;

    @AfterViews
    protected void init() {
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);
        // Tells the list that its size does not depend on its contents, which lets it skip some
        // layout passes when items change.
        listView.setHasFixedSize(true);

        this.adapter.setOnItemClickListener(new RecyclerViewAdapterBase.OnItemClickListener<CountryCallingCode, CountryCodeItemView>() {
            @Override
            public void onItemClick(int position, CountryCodeItemView view, CountryCallingCode countryCallingCode) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(COUNTRY_CODE_EXTRA_NAME, countryCallingCode.getCountryCode());
                returnIntent.putExtra(COUNTRY_NAME_EXTRA_NAME, countryCallingCode.getCountryName());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        downloadCountryCodes();
    }

    /**
     * The same method also handles taps on the empty view, which is shown only when a load ended
     * with no rows, so a tap there retries the download.
     */
    @Click(R.id.empty_view)
    protected void downloadCountryCodes() {
        BackgroundTask<List<CountryCallingCode>> backgroundTask = new BackgroundTask<List<CountryCallingCode>>() {

            @Override
            public void onLoadStart() {
                // Clearing here means a retry starts from an empty list.
                adapter.clear();

                emptyView.setVisibility(View.GONE);
                // The default message is set again before each load; onLoadError may swap in the
                // exception message, and that message shows once the load ends with no rows.
                emptyView.setText(R.string.no_country_codes_found);

                listView.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public List<CountryCallingCode> onLoadExecute() throws Exception {
                return api.getCountryCallingCodes();
            }

            @Override
            public void onLoadSuccess(List<CountryCallingCode> data) {
                adapter.addAll(data);
            }

            @Override
            public void onLoadError(Exception e) {
                emptyView.setText(e.getMessage());
            }

            @Override
            public void onLoadEnd(Context context) {
                progressBar.setVisibility(View.GONE);

                // Exactly one of the empty view and the list is shown; an error and an empty
                // result both leave the adapter empty and bring up the empty view.
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        };
        BackgroundLoader<List<CountryCallingCode>> backgroundLoader = new BackgroundLoader<>(this, backgroundTask);
        backgroundLoader.start();
    }
}
