/*
 * List item that shows an app's icon, title and subtitle, plus a flag that is visible only when
 * that app's package is installed. It implements ViewWrapper.Binder, so an adapter can call bind()
 * once per item.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.AppInformation;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.app_information_item_view)
public class AppInformationView extends FrameLayout implements ViewWrapper.Binder<AppInformation>{
    @ViewById(R.id.image)
    protected ImageView appIconView;

    @ViewById(R.id.title)
    protected TextView appTitle;

    @ViewById(R.id.sub_title)
    protected TextView appSubTitle;

    /**
     * This flag is the only part of the item whose visibility changes.
     */
    @ViewById(R.id.installed_flag)
    protected ViewGroup installedFlag;


    public AppInformationView(Context context) {
        this(context, null, 0);
    }

    public AppInformationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * data must be non-null. The installed check calls MobillettApplication.isPackageInstalled
     * with the item's package id again on every bind.
     */
    @Override
    public void bind(AppInformation data) {
        appIconView.setImageResource(data.getImageResource());
        appTitle.setText(data.getAppTitle());
        appSubTitle.setText(data.getAppSubTitle());
        installedFlag.setVisibility(MobillettApplication.isPackageInstalled(getContext(), data.getPackageId()) ? VISIBLE: GONE);
    }

    private boolean isPackageInstalled(String packagename) {

        try {
            getContext().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
