/*
 * Holds one line of a ticket's contents parsed from JSON: a quantity, an amount, and type and
 * person-category names, with the amount also offered as a formatted string through FormatTools.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import no.syrorix.mobillett.utility.FormatTools;

public class TicketElement implements Serializable {
    @SerializedName("quantity")
    private int quantity;

    @SerializedName("amount")
    private float amount;

    @SerializedName("typeFullName")
    private String typeFullName;

    @SerializedName("typeName")
    private String typeName;

    @SerializedName("personCategoryName")
    private String personCategoryName;

    @SerializedName("tickettype")
    private int ticketTypeId;

    public int getQuantity() {
        return quantity;
    }

    public float getAmount() {
        return amount;
    }

    public String getAmountFormatted() {
        return FormatTools.monetary(amount);
    }

    /**
     * Replaces the parsed amount; getAmountFormatted then formats the new value.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getPersonCategoryName() {
        return personCategoryName;
    }
}
