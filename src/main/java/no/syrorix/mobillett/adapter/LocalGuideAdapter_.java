/*
 * Concrete LocalGuideAdapter that stores the given context, copies it into the inherited context
 * field and then runs afterInject. Both getInstance_ overloads create a new instance, and the
 * second ignores its fragment argument.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class LocalGuideAdapter_
    extends LocalGuideAdapter
{

    private Context context_;

    private LocalGuideAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LocalGuideAdapter_ getInstance_(Context context) {
        return new LocalGuideAdapter_(context);
    }

    public static LocalGuideAdapter_ getInstance_(Context context, Object rootFragment) {
        return new LocalGuideAdapter_(context);
    }

    private void init_() {
        context = context_;
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
