/*
 * Adapter for a list of stop search results. Each row shows a result's name, and for entries whose
 * stop id is not -1 it also shows the stop name. Rows are inflated from the layout id given at
 * construction or reused, and a tap passes the row's SearchStopsData to the listener supplied at
 * construction, if there is one.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.geo.SearchStopsData;
import no.syrorix.mobillett.interfaces.BusStopsAndZonesListener;

public class BusStopsAndZonesArrayAdapter extends ArrayAdapter<SearchStopsData> {

    /**
     * Layout resource inflated for new rows; the same id is also handed to the superclass.
     */
    private int mResourceId;
    private BusStopsAndZonesListener mBusStopsAndZonesListener;

    public BusStopsAndZonesArrayAdapter(Context context, int resource, BusStopsAndZonesListener busStopsAndZonesListener) {
        super(context, resource);
        mResourceId = resource;
        mBusStopsAndZonesListener = busStopsAndZonesListener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        if(convertView == null) {
            view = layoutInflater.inflate(mResourceId, parent, false);
        } else {
            view = convertView;
        }

        final SearchStopsData searchStopsData = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.tvZoneOrBusName);
        TextView zoneName = (TextView) view.findViewById(R.id.tvZoneName);

        name.setText(searchStopsData.getName());
        zoneName.setText(searchStopsData.getBusStopName());
        // A stop id of -1 hides the second line, so such entries show only their name. The VISIBLE
        // branch brings that line back on a recycled row that had it hidden.
        if (searchStopsData.getBusStopId() == -1) {
            zoneName.setVisibility(View.GONE);
        } else {
            zoneName.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBusStopsAndZonesListener != null) {
                    mBusStopsAndZonesListener.onStopItemClicked(searchStopsData);
                }
            }
        });

        return view;
    }
}
