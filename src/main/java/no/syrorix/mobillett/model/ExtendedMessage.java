package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message from the server that is shown once to the logged-in user. Its id is sent back
 * through setExtendMessageRead after it has been shown.
 */
public class ExtendedMessage implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("user_message_id")
    private int mUserMessageId;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    public int getmUserMessageId() {
        return mUserMessageId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
