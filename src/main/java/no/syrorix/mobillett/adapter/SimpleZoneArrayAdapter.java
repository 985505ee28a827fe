/*
 * List adapter that fills itself at construction with the simple ticket zones held by the
 * application object, and shows each one in a SimpleZoneItemView.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import no.syrorix.mobillett.model.TicketZoneSimple;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.SimpleZoneItemView;
import no.syrorix.mobillett.view.SimpleZoneItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class SimpleZoneArrayAdapter extends ArrayAdapter<TicketZoneSimple> {

    public SimpleZoneArrayAdapter(Context context) {
        super(context, 0);
        // Requires the application context to be a MobillettApplication, or the cast throws
        // ClassCastException.
        List<TicketZoneSimple> zones = ((MobillettApplication) getContext().getApplicationContext()).getTicketZoneSimple();
        for (TicketZoneSimple zone : zones) {
            add(zone);
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SimpleZoneItemView view;
        if (convertView == null) {
            view = SimpleZoneItemView_.build(getContext());
        } else {
            // A recycled row is cast to SimpleZoneItemView_, so only views built here may be
            // passed back in.
            view = (SimpleZoneItemView_) convertView;
        }
        view.bind(getItem(position));
        return view;
    }
}
