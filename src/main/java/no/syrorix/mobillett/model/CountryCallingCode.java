/*
 * Gson-mapped pair of a country name and its numeric calling code, exposed through getters.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

public class CountryCallingCode {
    @SerializedName("name")
    private String name;

    @SerializedName("callCode")
    private int callCode;

    public int getCountryCode() {
        return callCode;
    }

    public String getCountryName() {
        return name;
    }
}
