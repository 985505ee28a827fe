package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

/**
 * Response of setNewPassword. isAuthenticated is true when the new password was stored.
 */
public class NewPasswordWrapper extends WrapperObject {

    @SerializedName("authed")
    public boolean isAuthenticated;
}
