/*
 * Describes a vehicle by license country and license number, plus an id that Gson reads from the
 * "vehicleId" key. It extends Resource, so getSelfLink can look up its "self" link in the
 * inherited link data. toString shows the license number, prefixed by the alias when the alias is
 * non-empty.
 */
package no.syrorix.mobillett.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

public class Vehicle extends Resource {

    @SerializedName("vehicleId")
    private String vehicleId;
    @SerializedName("licenseCountry")
    private String licenseCountry;
    @SerializedName("licenseNumber")
    private String licenseNumber;


    public Vehicle() {

    }

    public Vehicle(String licenseCountry, String licenseNumber) {
        this.licenseCountry = licenseCountry;
        this.licenseNumber = licenseNumber;
    }

    public String getLicenseCountry() {
        return licenseCountry;
    }

    public void setLicenseCountry(String licenseCountry) {
        this.licenseCountry = licenseCountry;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * This always returns "", so toString always takes its first branch and yields licenseNumber
     * alone.
     */
    public String getAlias() {
        return "";
    }

    public String getId() {
        return vehicleId;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(getAlias()) ?
                licenseNumber : getAlias() + " " + licenseNumber;
    }

    /**
     * Resolves the "self" relation as a Link typed to Vehicle. It is declared to throw
     * NoSuchLinkException, which callers must catch or pass on.
     */
    public Link<Vehicle> getSelfLink() throws NoSuchLinkException {
        return getLink(Vehicle.class, "self");
    }
}
