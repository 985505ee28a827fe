package no.syrorix.mobillett.model.wrapper;

/**
 * The values confirmed in a user data dialog. Fields the dialog does not ask for are null.
 */
public class UserDialogWrapper {

    private final String userFirstName;
    private final String userLastName;
    private final String userEmail;
    private final String userPassword;

    public UserDialogWrapper(String userFirstName, String userLastName, String userEmail, String userPassword) {
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.userEmail = userEmail;
        this.userPassword = userPassword;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
