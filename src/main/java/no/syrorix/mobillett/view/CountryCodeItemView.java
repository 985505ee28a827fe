/*
 * List row that shows the country name of a calling code, and acts as a ViewWrapper.Binder so a
 * wrapper can hand it each CountryCallingCode.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.CountryCallingCode;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.country_code_list_item)
public class CountryCodeItemView extends RelativeLayout implements ViewWrapper.Binder<CountryCallingCode> {

    @ViewById(R.id.country_code_name)
    protected TextView countryCodeName;

    public CountryCodeItemView(Context context) {
        // Every constructor chains to the three-argument one, passing null attributes and a zero
        // default style where none are given.
        this(context, null, 0);
    }

    public CountryCodeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(CountryCallingCode countryCallingCode) {
        // Must run after the countryCodeName field has been injected from the layout.
        countryCodeName.setText(countryCallingCode.getCountryName());
    }
}
