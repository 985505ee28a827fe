package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.Superuser;
import no.syrorix.mobillett.model.User;

/**
 * Response of the login and of the request for a one-time code.
 */
public class AuthenticateWrapper extends WrapperObject {

    @SerializedName("authed")
    public boolean isAuthenticated;

    @SerializedName("user")
    public User user;

    @SerializedName("superuser")
    public Superuser superuser;

    @SerializedName("creditcards")
    public List<CreditCard> creditCardList;
}
