/*
 * Screen shown when the app requires an update, reading the ForceUpdate held by
 * MobillettApplication. After the views are bound, init shows the ForceUpdate text or a default
 * notice. The update button opens the ForceUpdate link through an intent built by
 * MobillettGcmListenerService, and the other button asks the hosting SideMenuActivity to navigate
 * to the tickets menu item. Both click handlers catch any exception and show a short toast
 * instead.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.model.ForceUpdate;
import no.syrorix.mobillett.network.MobillettGcmListenerService;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.force_update_view)
public class ForceUpdateView extends RelativeLayout {

    @ViewById(R.id.update_notice)
    protected TextView updateNoticeView;

    @ViewById(R.id.update_button)
    protected Button updateButton;

    public ForceUpdateView(Context context) {
        this(context, null, 0);
    }

    public ForceUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void init() {
        // If the application holds no ForceUpdate, the notice keeps the text from the layout; a
        // ForceUpdate with null text shows the default required-update string.
        ForceUpdate forceUpdate = ((MobillettApplication) getContext().getApplicationContext()).getForceUpdate();
        if (forceUpdate != null) {
            updateNoticeView.setText(forceUpdate.forceUpdateText != null ? forceUpdate.forceUpdateText: getContext().getString(R.string.force_update_required));
        }
    }

    @Click(R.id.update_button)
    protected void onUpdateButtonClick() {
        try {
            // Read again at click time rather than kept from init; a null ForceUpdate or a failure
            // building or starting the intent ends in the catch and the generic error toast.
            ForceUpdate forceUpdate = ((MobillettApplication) getContext().getApplicationContext()).getForceUpdate();
            Intent intent = MobillettGcmListenerService.getViewIntent(forceUpdate.forceUpdateLink);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Click(R.id.to_ticket_list_button)
    protected void onTicketListButtonClick() {
        try {
            // The cast throws ClassCastException when the context is not a SideMenuActivity; the
            // catch then shows that exception's message as the toast.
            SideMenuActivity sideMenuActivity = (SideMenuActivity) getContext();
            sideMenuActivity.navigateTo(R.id.side_menu_item_tickets);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
