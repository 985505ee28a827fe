/*
 * Title row with an optional subtitle. setTitles() turns null into empty text and hides the
 * subtitle line when it is empty.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_administer)
public class AdministerView extends RelativeLayout {
    @ViewById(R.id.tv_administer_subtitle)
    protected TextView subTitleView;

    @ViewById(R.id.tv_administer_title)
    protected TextView titleView;

    public AdministerView(Context context) {
        super(context);
    }

    public AdministerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdministerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this only after view injection. For example, setTitles("A", null) and setTitles("A",
     * "") both leave the subtitle empty and GONE.
     */
    public void setTitles(String title, String subTitle) {
        titleView.setText(title != null ? title : "");
        subTitleView.setText(subTitle != null ? subTitle : "");
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }
}
