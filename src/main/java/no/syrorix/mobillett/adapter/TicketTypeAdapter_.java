/*
 * Concrete TicketTypeAdapter built by getInstance_. It copies the given context into the inherited
 * field and runs afterInject to create the Preferences, and rebind repeats both steps with a new
 * context.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;

public final class TicketTypeAdapter_
    extends TicketTypeAdapter
{

    private Context context_;

    private TicketTypeAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static TicketTypeAdapter_ getInstance_(Context context) {
        return new TicketTypeAdapter_(context);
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
