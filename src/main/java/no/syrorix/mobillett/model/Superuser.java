package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user whose account pays for a sub-user.
 */
public class Superuser implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
