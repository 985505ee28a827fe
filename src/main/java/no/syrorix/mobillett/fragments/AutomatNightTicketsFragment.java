/*
 * Lists night tickets by asking the application for ticket types in a one-element category list
 * holding only NIGHT. Everything else about the listing is inherited.
 */
package no.syrorix.mobillett.fragments;

import java.util.Collections;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;

import org.androidannotations.annotations.EFragment;

/**
 * Night tickets: the listed ticket types of the night category.
 */
@EFragment(R.layout.automat_listed_ticket_layout)
public class AutomatNightTicketsFragment extends AutomatListedTicketsFragment {

    @Override
    protected List<TicketType> getTypes() {
        return mobillettApplication.getTicketTypes(Collections.singletonList(TicketTypeCategoryEnum.NIGHT));
    }
}
