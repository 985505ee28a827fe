package no.syrorix.mobillett.network;

import com.google.gson.annotations.SerializedName;

/**
 * A received push message, kept as JSON in the notification preferences until dismissed.
 */
public class NotificationMessage {

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    public NotificationMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
