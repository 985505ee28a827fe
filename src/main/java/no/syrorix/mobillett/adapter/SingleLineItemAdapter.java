/*
 * Generic list adapter that shows each item as one line of text, taken from the item's toString,
 * in a SingleLineItemView. No layout resource is passed to the superclass because getView builds
 * the rows itself.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import no.syrorix.mobillett.view.SingleLineItemView;
import no.syrorix.mobillett.view.SingleLineItemView_;

import org.androidannotations.annotations.EBean;

@EBean
public class SingleLineItemAdapter<T> extends ArrayAdapter<T> {

    public SingleLineItemAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SingleLineItemView view;
        if (convertView == null) {
            view = SingleLineItemView_.build(getContext());
        } else {
            // Recycled views must be SingleLineItemView_ instances, or the cast throws.
            view = (SingleLineItemView_) convertView;
        }
        // A null item throws NullPointerException here, because toString is called on it directly.
        view.setItemName(getItem(position).toString());
        return view;
    }
}
