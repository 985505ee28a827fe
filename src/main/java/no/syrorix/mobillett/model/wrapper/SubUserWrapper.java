package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.SubUser;

/**
 * Response of the sub-user calls: the whole list of the user's sub-users.
 */
public class SubUserWrapper extends WrapperObject {

    @SerializedName("subusers")
    public List<SubUser> subUserList;
}
