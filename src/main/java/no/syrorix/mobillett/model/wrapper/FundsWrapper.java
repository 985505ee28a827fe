package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import no.syrorix.mobillett.model.User;

/**
 * Response of fetchFunds: the user with the current funds.
 */
public class FundsWrapper extends WrapperObject {

    @SerializedName("authed")
    public boolean isAuthenticated;

    @SerializedName("user")
    public User user;
}
