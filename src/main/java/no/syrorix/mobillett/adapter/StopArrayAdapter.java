package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.BoatStop;
import no.syrorix.mobillett.model.TransMeansEnum;

/**
 * Shows boat stop search results, one row per stop with its name and the boat type serving it.
 * Row clicks are handled by the list's item click listener.
 */
public class StopArrayAdapter extends ArrayAdapter<BoatStop> {

    public StopArrayAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.stop_list_item, parent, false);
        } else {
            view = convertView;
        }

        BoatStop boatStop = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.tv_stop_name);
        TextView transportMeans = (TextView) view.findViewById(R.id.tv_stop_transport_means);

        name.setText(boatStop.getName());
        // The same stop name may appear once for the ferry and once for the fast boat.
        if (boatStop.getTransMeansId() == TransMeansEnum.FERRY) {
            transportMeans.setText(R.string.transport_means_ferry);
        } else if (boatStop.getTransMeansId() == TransMeansEnum.FAST_BOAT) {
            transportMeans.setText(R.string.transport_means_fast_boat);
        } else {
            transportMeans.setText("");
        }

        return view;
    }
}
