/*
 * Gson fills the list from "countrycodes"; the inherited error field tells of failure.
 */
package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.CountryCallingCode;

/**
 * Response of getCountryCodes.
 */
public class CountryCallingCodeWrapper extends WrapperObject {

    /**
     * Null when the key is missing.
     */
    @SerializedName("countrycodes")
    public List<CountryCallingCode> countryCallingCodeList;
}
