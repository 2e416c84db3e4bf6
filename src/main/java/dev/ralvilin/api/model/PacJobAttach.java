package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

/**
 * A photo attached to a job or zone. The type is a PacJobAttachType value.
 */
@Parcel
public class PacJobAttach {
    /**
     * attachId, pacId and type are 0 when absent, because Gson leaves primitives at their default.
     */
    @SerializedName("attach_id")
    int attachId;
    @SerializedName("pac_id")
    int pacId;
    @SerializedName("type")
    int type;
    @SerializedName("name")
    String name;
    /**
     * Server path holding "../"; see DataUtils.generatePacJobAttachURL.
     */
    @SerializedName("path")
    String path;
    /**
     * The only field that goes into a Parcel by Java serialization instead of a typed write.
     */
    @SerializedName("created_date")
    Date createdDate;

    public int getAttachId() {
        return attachId;
    }

    public int getPacId() {
        return pacId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
