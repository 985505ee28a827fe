/*
 * Wraps the list of ticket types from an answer and offers a static filter that picks out those of
 * one category.
 */
package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;

public class TicketTypeWrapper extends WrapperObject {

    @SerializedName("tickettypes")
    public List<TicketType> ticketTypes;


    /**
     * Builds a new list, in input order, of only the types whose category enum is the same
     * constant. The input is left unchanged, and no match gives an empty list, not null.
     */
    public static List<TicketType> getTicketTypesByTicketTypeCategory(
            List<TicketType> ticketTypes,
            TicketTypeCategoryEnum ticketTypeCategory) {
        List<TicketType> filteredList = new ArrayList<>();
        for (TicketType ticketType : ticketTypes) {
            if (ticketType.getTicketCategoryEnum() == ticketTypeCategory) {
                filteredList.add(ticketType);
            }
        }
        return filteredList;
    }


}
