package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

/**
 * Response with the terms of use as text.
 */
public class TermsWrapper extends WrapperObject {

    @SerializedName("terms")
    public String terms;
}
