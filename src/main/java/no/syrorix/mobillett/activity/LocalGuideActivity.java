/*
 * Shows the local guide as a vertical, top-to-bottom list with a divider line between rows. The
 * rows come from LocalGuideAdapter, injected as a bean and attached once the views are bound.
 */
package no.syrorix.mobillett.activity;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.LocalGuideAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the local guide rows of LocalGuideAdapter.
 */
@EActivity(R.layout.local_guide_activity)
public class LocalGuideActivity extends MobillettActivity {

    @ViewById(R.id.local_guide_list)
    protected RecyclerView guideList;

    @Bean
    protected LocalGuideAdapter adapter;

    @AfterViews
    protected void init() {
        guideList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The divider direction matches the vertical layout manager, so lines fall between rows.
        guideList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        guideList.setAdapter(adapter);
    }
}
