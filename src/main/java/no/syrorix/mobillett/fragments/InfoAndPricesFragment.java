/*
 * Fills the information screen once its views are bound: the version line, the contact buttons
 * whose addresses the config holds, and the stored info pages. The pages are read from file on a
 * background thread and handed back to the UI thread for the adapter. Tapping a page opens its
 * content in a dialog. Each contact button builds an intent from the config and opens it, with a
 * short message when no app can handle it.
 */
package no.syrorix.mobillett.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import no.syrorix.android.restserviceutils.UserAgentFormatter;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SingleLineItemAdapter;
import no.syrorix.mobillett.model.Config;
import no.syrorix.mobillett.model.Infopage;
import no.syrorix.mobillett.utility.InfopageFileHandler;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.InfoButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Information and prices: the info pages stored at setup, the app version, buttons to call, write
 * to or visit the operator (addresses from the setup config) and the open source licences.
 */
@EFragment(R.layout.information_fragment)
public class InfoAndPricesFragment extends Fragment {

    @ViewById(R.id.lvInformation)
    protected ListView listView;

    @ViewById(R.id.tvVersion)
    protected TextView versionView;

    @ViewById(R.id.btnInfoCall)
    protected InfoButtonView callButton;

    @ViewById(R.id.btnInfoFb)
    protected InfoButtonView facebookButton;

    @ViewById(R.id.btnInfoEmail)
    protected InfoButtonView emailButton;

    @ViewById(R.id.btnInfoWeb)
    protected InfoButtonView webButton;

    @Bean
    protected SingleLineItemAdapter<Infopage> singleLineItemAdapter;

    @AfterViews
    protected void afterViews() {
        listView.setAdapter(singleLineItemAdapter);
        versionView.setText(getString(R.string.screens_info_version, UserAgentFormatter.getVersion(getActivity())));

        // A button without an address in the config would do nothing, so it is not shown.
        Config config = getConfig();
        // A null config hides all four buttons, so their click handlers, which read the config
        // without a null check, cannot be reached.
        callButton.setVisibility(config != null && !TextUtils.isEmpty(config.getInfoCallUrl()) ? View.VISIBLE : View.GONE);
        facebookButton.setVisibility(config != null && !TextUtils.isEmpty(config.getInfoFacebookUrl()) ? View.VISIBLE : View.GONE);
        emailButton.setVisibility(config != null && !TextUtils.isEmpty(config.getInfoEmail()) ? View.VISIBLE : View.GONE);
        webButton.setVisibility(config != null && !TextUtils.isEmpty(config.getInfoWebUrl()) ? View.VISIBLE : View.GONE);

        // Passes the application context, which stays valid while the background load runs even if
        // the activity goes away.
        fetchAdapterData(getActivity().getApplicationContext());
    }

    @Background
    protected void fetchAdapterData(Context context) {
        refreshInfoPricesList(InfopageFileHandler.loadInfopages(context));
    }

    /**
     * Skipped once the view is destroyed, so a load that finishes after the user leaves the screen
     * does not update the list.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void refreshInfoPricesList(List<Infopage> infoPageItems) {
        // Clearing first means a repeated load replaces the pages instead of adding them a second
        // time.
        singleLineItemAdapter.clear();
        singleLineItemAdapter.addAll(infoPageItems);
    }

    /**
     * Shows the page's content; HTML markup in it is rendered.
     */
    @ItemClick(R.id.lvInformation)
    protected void onItemClick(Infopage infopage) {
        // A page without content shows an empty message instead of passing null to Html.fromHtml.
        String content = infopage.getContent() != null ? infopage.getContent() : "";
        new AlertDialog.Builder(getActivity())
                .setTitle(infopage.getTitle())
                .setMessage(Html.fromHtml(content))
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    @Click(R.id.btnInfoCall)
    protected void onInfoCallClick() {
        // A config value of "12345678" becomes "tel:12345678", while one already starting with
        // "tel:" is used as it is. ACTION_DIAL only opens the dialer with the number filled in and
        // does not place the call.
        String number = getConfig().getInfoCallUrl();
        openIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(number.startsWith("tel:") ? number : "tel:" + number)));
    }

    @Click(R.id.btnInfoFb)
    protected void onInfoFbClick() {
        openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getConfig().getInfoFacebookUrl())));
    }

    @Click(R.id.btnInfoEmail)
    protected void onInfoEmailClick() {
        // The config holds a bare address, so the mailto: scheme is added; with ACTION_SENDTO,
        // only apps that send to that scheme answer.
        openIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getConfig().getInfoEmail())));
    }

    @Click(R.id.btnInfoWeb)
    protected void onInfoWebClick() {
        openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getConfig().getInfoWebUrl())));
    }

    @Click(R.id.licenses_button)
    protected void onLicensesButtonClick() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.screens_info_licenses_title)
                .setMessage(R.string.screens_info_licenses_text)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    private Config getConfig() {
        return ((MobillettApplication) getActivity().getApplicationContext()).getConfig();
    }

    /**
     * An intent that no installed app can handle throws ActivityNotFoundException, which is caught
     * and shown as a short toast.
     */
    private void openIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.screens_info_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
