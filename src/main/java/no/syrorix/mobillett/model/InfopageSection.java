/*
 * Serializable, Gson-mapped section with a numeric id and a name. Unlike the id, the name can be
 * replaced after deserialization through its setter.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfopageSection implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;

    @SerializedName("infopageSectionId")
    private int infopageSectionId;

    public int getInfopageSectionId() {
        return infopageSectionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
