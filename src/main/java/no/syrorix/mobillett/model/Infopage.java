/*
 * Gson-deserialized info page holding a title, content, section id and update time. It is
 * Serializable with a fixed version id, and toString returns only the title, which is what
 * string-based displays show.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Infopage implements Serializable {
    /**
     * Fixed so that serialized pages stay readable while the class shape remains compatible.
     */
    private final static long serialVersionUID = 1L;

    @SerializedName("title")
    private String title;

    /**
     * Uses the same JSON key as the id in InfopageSection.
     */
    @SerializedName("infopageSectionId")
    private int infopageSectionId;

    @SerializedName("content")
    private String content;

    @SerializedName("updateTime")
    private int updateTime;

    public String getTitle() {
        return title;
    }

    public int getInfopageSectionId() {
        return infopageSectionId;
    }

    public String getContent() {
        return content;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return title;
    }
}
