package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import no.syrorix.mobillett.model.Superuser;
import no.syrorix.mobillett.model.User;

/**
 * Response of removeSuperUser: the updated user and its superuser (null once removed).
 */
public class SuperUserWrapper extends WrapperObject {

    @SerializedName("user")
    public User user;

    @SerializedName("superuser")
    public Superuser superuser;
}
