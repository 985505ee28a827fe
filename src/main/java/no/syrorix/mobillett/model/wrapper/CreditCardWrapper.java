package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.User;

/**
 * Response of the credit card calls: all stored cards of the user, and the user.
 */
public class CreditCardWrapper extends WrapperObject {

    @SerializedName("creditcards")
    public List<CreditCard> creditCardList;

    @SerializedName("user")
    public User user;
}
