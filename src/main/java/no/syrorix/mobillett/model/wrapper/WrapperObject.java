package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of the server responses. error is null on success; otherwise it holds a text for the user.
 * Subclasses declare their own JSON keys; no key may be declared twice in one class hierarchy.
 */
public class WrapperObject implements Serializable {

    @SerializedName("error")
    public String error;
}
