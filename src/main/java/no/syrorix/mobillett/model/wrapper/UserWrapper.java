package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import no.syrorix.mobillett.model.User;

/**
 * Response that carries the updated user.
 */
public class UserWrapper extends WrapperObject {

    @SerializedName("user")
    public User user;
}
