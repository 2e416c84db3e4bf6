/*
 * Holds one zone record with its type, point and point type, check type and check point, oil rate,
 * list order, parent, dates, driver remark and attachments. Gson maps JSON keys to the
 * package-private fields, and PacJobZone$$Parcelable copies those fields straight across, so the
 * accessors are plain reads and writes with no validation. The constants name int codes; their
 * names pair them with zoneType, zonePointType and zoneCheckType, though nothing in this class
 * checks the fields against them.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PacJobZone {

    // 0 คือ พื้นที่ต้นทาง,1 คือ พื้นที่ปลายทาง
    public static final int ZONE_TYPE_RECEIVE = 0;
    /**
     * Matches zoneType.
     */
    public static final int ZONE_TYPE_SHIPPING = 1;

    /**
     * Only one point-type code is named; any other int can still be stored in zonePointType.
     */
    public static final int ZONE_POINT_TYPE_POI = 1;

    /**
     * Likewise the only named check-type code; zoneCheckType accepts any int.
     */
    public static final int ZONE_CHECK_TYPE_START_POINT = 1;

    /**
     * Fields are package-private so PacJobZone$$Parcelable can reach them without accessors.
     */
    @SerializedName("zone_id")
    int zoneId;
    /**
     * The Date fields cross a parcel as serialized objects, so a null date comes back as null.
     */
    @SerializedName("zone_date")
    Date zoneDate;
    @SerializedName("zone_user_id")
    int zoneUserId;
    @SerializedName("zone_point_type")
    int zonePointType;
    @SerializedName("zone_detail")
    String zoneDetail;
    @SerializedName("zone_point")
    String zonePoint;
    @SerializedName("zone_check_type")
    int zoneCheckType;
    @SerializedName("zone_type")
    int zoneType;
    /**
     * The only double field; like the int fields it is 0 when the JSON lacks its key.
     */
    @SerializedName("zone_oil_rate")
    double zoneOilRate;
    @SerializedName("zone_check_point")
    String zoneCheckPoint;
    @SerializedName("active_status")
    int activeStatus;
    /**
     * An int, so an absent parent arrives as 0 rather than null.
     */
    @SerializedName("parent_id")
    int parentId;
    @SerializedName("pac_id")
    int pacId;
    @SerializedName("zone_name")
    String zoneName;
    @SerializedName("zone_list_order")
    int zoneListOrder;
    @SerializedName("zone_signature_date")
    Date zoneSignatureDate;
    /**
     * JSON key zone_attachment differs from the field name; null when absent, which the parcel
     * code keeps distinct from an empty list.
     */
    @SerializedName("zone_attachment")
    List<PacJobAttach> zoneAttach;
    @SerializedName("zone_driver_remark")
    String zoneDriverRemark;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public Date getZoneDate() {
        return zoneDate;
    }

    public void setZoneDate(Date zoneDate) {
        this.zoneDate = zoneDate;
    }

    public int getZoneUserId() {
        return zoneUserId;
    }

    public void setZoneUserId(int zoneUserId) {
        this.zoneUserId = zoneUserId;
    }

    public int getZonePointType() {
        return zonePointType;
    }

    public void setZonePointType(int zonePointType) {
        this.zonePointType = zonePointType;
    }

    public String getZoneDetail() {
        return zoneDetail;
    }

    public void setZoneDetail(String zoneDetail) {
        this.zoneDetail = zoneDetail;
    }

    public String getZonePoint() {
        return zonePoint;
    }

    public void setZonePoint(String zonePoint) {
        this.zonePoint = zonePoint;
    }

    public int getZoneCheckType() {
        return zoneCheckType;
    }

    public void setZoneCheckType(int zoneCheckType) {
        this.zoneCheckType = zoneCheckType;
    }

    public int getZoneType() {
        return zoneType;
    }

    /**
     * Accepts any int; nothing limits it to ZONE_TYPE_RECEIVE or ZONE_TYPE_SHIPPING.
     */
    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public double getZoneOilRate() {
        return zoneOilRate;
    }

    public void setZoneOilRate(double zoneOilRate) {
        this.zoneOilRate = zoneOilRate;
    }

    public String getZoneCheckPoint() {
        return zoneCheckPoint;
    }

    public void setZoneCheckPoint(String zoneCheckPoint) {
        this.zoneCheckPoint = zoneCheckPoint;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getZoneListOrder() {
        return zoneListOrder;
    }

    public void setZoneListOrder(int zoneListOrder) {
        this.zoneListOrder = zoneListOrder;
    }

    public Date getZoneSignatureDate() {
        return zoneSignatureDate;
    }

    public void setZoneSignatureDate(Date zoneSignatureDate) {
        this.zoneSignatureDate = zoneSignatureDate;
    }

    /**
     * Returns the live list, so a caller's changes alter this zone.
     */
    public List<PacJobAttach> getZoneAttach() {
        return zoneAttach;
    }

    /**
     * Stores the given list by reference without copying it.
     */
    public void setZoneAttach(List<PacJobAttach> zoneAttach) {
        this.zoneAttach = zoneAttach;
    }

    public String getZoneDriverRemark() {
        return zoneDriverRemark;
    }

    public void setZoneDriverRemark(String zoneDriverRemark) {
        this.zoneDriverRemark = zoneDriverRemark;
    }
}
