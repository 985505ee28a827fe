/*
 * Tile in a list of durations that shows a number with its label beneath, bound from a Duration
 * through ViewWrapper.Binder. The three @ViewById fields are assigned from duration_item_view
 * after inflation, so bind and setSelected need that to have happened. bind resets the tile to
 * unselected, and setSelected swaps the background drawable and both text colors between the
 * selected and unselected looks.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.Duration;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.duration_item_view)
public class DurationItemView extends FrameLayout implements ViewWrapper.Binder<Duration> {

    @ViewById(R.id.duration_background)
    protected ViewGroup backgroundView;

    @ViewById(R.id.duration_value)
    protected TextView durationView;

    @ViewById(R.id.duration_label)
    protected TextView durationLabelView;

    public DurationItemView(Context context) {
        this(context, null, 0);
    }

    public DurationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DurationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(Duration duration) {
        // The integer value is turned into text here, so a Duration value of 30 shows as "30".
        durationView.setText(Integer.toString(duration.getDurationValue()));
        durationLabelView.setText(duration.getDurationLabel());
        // A reused tile may still look selected, so binding starts it unselected; any selection
        // must be applied after bind.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Keeps the framework's selected state in step with the custom drawable and colors set
        // below.
        super.setSelected(isSelected);
        backgroundView.setBackgroundResource(isSelected ? R.drawable.fab_background_selected : R.drawable.fab_background_unselected);
        durationView.setTextColor(ContextCompat.getColor(getContext(),isSelected ? R.color.accent_contrast_text_color : android.R.color.primary_text_light));
        // The condition is negated, but the mapping matches durationView: accent contrast color
        // when selected, light primary text color otherwise.
        durationLabelView.setTextColor(ContextCompat.getColor(getContext(), !isSelected ? android.R.color.primary_text_light : R.color.accent_contrast_text_color));
    }
}
