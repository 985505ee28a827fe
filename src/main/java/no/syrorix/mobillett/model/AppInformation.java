/*
 * Value holder pairing an app's package id with a title, subtitle and drawable resource id, set in
 * the constructor and read through getters.
 */
package no.syrorix.mobillett.model;

import android.support.annotation.DrawableRes;

public class AppInformation {

    String packageId;
    String title;
    String subTitle;

    /**
     * Annotated so lint checks that only drawable resource ids are passed in.
     */
    @DrawableRes
    int drawableRes;

    public AppInformation(String packageId, String title, String subTitle, @DrawableRes int drawableRes) {
        this.packageId = packageId;
        this.title = title;
        this.subTitle = subTitle;
        this.drawableRes = drawableRes;
    }

    public int getImageResource() {
        return drawableRes;
    }

    public String getAppTitle() {
        return title;
    }

    public String getAppSubTitle()
    {
        return subTitle;
    }

    public String getPackageId() {
        return packageId;
    }
}
