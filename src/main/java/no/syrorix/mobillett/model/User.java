/*
 * Holds a signed-in user's account data as Gson fills it from JSON, using the key named in each
 * @SerializedName. Callers read it through getters, and a few setters let the app update funds,
 * email, terms and subuser state in place. getProfileName builds a display title from the first
 * and last names. When both are missing or empty, it falls back to the phone number stored in the
 * app's preferences.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;

public class User implements Serializable {

    @SerializedName("is_company_user")
    private boolean isCompanyUser;
    @SerializedName("company_user_company_id")
    private int usersCompanyId;
    @SerializedName("company_user_company_name")
    private String usersCompanyName;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("email")
    private String email;
    @SerializedName("funds")
    private float funds;
    @SerializedName("is_subuser")
    private boolean isSubuser;
    @SerializedName("accepted_terms")
    private boolean termsAccepted;
    @SerializedName("last_refill")
    private String lastRefill;
    @SerializedName("used_personal_password")
    private boolean usedPersonalPassword;


    /**
     * Gson can create the object through this no-argument constructor and then set each field that
     * has a matching JSON key.
     */
    public User() {

    }

    /**
     * The company fields are not parameters here, so they keep their defaults: false, 0 and null.
     */
    public User(int userId, String firstname, String lastname, String email, float funds, boolean isSubuser, boolean termsAccepted, String lastRefill,
                boolean usedPersonalPassword) {
        this.userId = userId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.funds = funds;
        this.isSubuser = isSubuser;
        this.termsAccepted = termsAccepted;
        this.lastRefill = lastRefill;
        this.usedPersonalPassword = usedPersonalPassword;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;

    }

    public float getFunds() {
        return funds;
    }

    /**
     * The funds value goes through FormatTools.monetary, so the display format is decided there
     * and not by this class.
     */
    public String getFundsFormatted() {
        return FormatTools.monetary(funds);
    }

    public void setFunds(float funds) {
        this.funds = funds;
    }

    public boolean isSubuser() {
        return isSubuser;
    }

    public void setSubuser(boolean subuser) {
        this.isSubuser = subuser;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    public boolean usedPersonalPassword() {
        return usedPersonalPassword;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public boolean isCompanyUser() {
        return isCompanyUser;
    }

    public String getUsersCompanyName() {
        return usersCompanyName;
    }


    /**
     * The name branch is taken when at least one name is non-null and non-empty. Each non-null
     * name is then appended, so firstname "Anna" with a null lastname gives "Anna " with a
     * trailing space. The data argument is only read in the fallback branch.
     */
    public String getProfileName(MobillettApplication data) {
        String title = "";
        String firstname = getFirstname();
        String lastname = getLastname();

        if ((firstname != null && !firstname.equals("")) || (lastname != null && !lastname.equals(""))) {
            if (firstname != null) {
                title += firstname + " ";
            }
            if (lastname != null) {
                title += lastname;
            }
        } else {
            // This branch runs only when both names are null or "". It needs data and its prefs to
            // be non-null, since the number is read from there.
            title = FormatTools.formattedMobileNumber(data.getPrefs().getNumber());
        }

        return title;
    }
}
