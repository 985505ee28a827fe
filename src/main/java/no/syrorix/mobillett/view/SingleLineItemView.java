/*
 * A one-line list row that shows an item name in a text view bound from its layout.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_single_line_item)
public class SingleLineItemView extends LinearLayout {

	@ViewById(R.id.tv_item_name)
	protected TextView itemNameView;

    public SingleLineItemView(Context context) {
        super(context);
    }

	public void setItemName(String name) {
		// A null name, or a call made before the text view is bound, leaves the current text
		// unchanged.
		if (itemNameView != null && name != null) {
			itemNameView.setText(name);
		}
	}
}
