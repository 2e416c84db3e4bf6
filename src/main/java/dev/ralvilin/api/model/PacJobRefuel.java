/*
 * Holds one refuel record: driver and object ids, litres and money, mileage, location and nearby
 * point, gas station, phase, tax number, dates and attachments. Gson fills the package-private
 * fields from JSON using the keys in @SerializedName, and @Parcel lets Parceler copy the same
 * fields through PacJobRefuel$$Parcelable without going through the accessors. The getters and
 * setters only read or assign a field with no checks, so any value, null included, is accepted and
 * kept as given.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PacJobRefuel {

    /**
     * Fields are package-private so PacJobRefuel$$Parcelable, in the same package, can read and
     * assign them directly.
     */
    @SerializedName("refuel_id")
    int id;
    @SerializedName("refuel_no")
    String no;
    @SerializedName("refuel_driver_id")
    int driverId;
    @SerializedName("refuel_object_id")
    int objectId;
    /**
     * The numeric fields are primitives, so a key missing from the JSON leaves 0 or 0.0 and zero
     * can't be told apart from absent here.
     */
    @SerializedName("refuel_amount_litre")
    double amountLitre;
    @SerializedName("refuel_amount_money")
    double amountMoney;
    /**
     * Stored as a double even when set through the int overload of setObjectMileage.
     */
    @SerializedName("refuel_object_mileage")
    double objectMileage;
    @SerializedName("refuel_location_latlng")
    String locationLatlng;
    @SerializedName("refuel_location_address")
    String locationAddress;
    @SerializedName("refuel_location_poi")
    String locationPoi;
    @SerializedName("refuel_location_poi_distance")
    double locationPoiDistance;
    @SerializedName("refuel_remark")
    String remark;
    /**
     * In a parcel this travels as a serialized Date, so a null date survives the round trip as
     * null.
     */
    @SerializedName("created_date")
    Date createdDate;
    @SerializedName("created_by")
    String createdBy;
    /**
     * May be null when the key is absent; the parcel code keeps null and an empty list distinct.
     */
    @SerializedName("refuel_attach_list")
    List<PacJobRefuelAttach> pacJobRefuelAttachList;
    @SerializedName("refuel_gas_station_id")
    int gasStationId;
    @SerializedName("refuel_gas_station_name")
    String gasStationName;
    @SerializedName("refuel_date")
    Date refuelDate;
    @SerializedName("refuel_phase_id")
    int phaseId;
    @SerializedName("refuel_phase_name")
    String phaseName;
    @SerializedName("refuel_tax_no")
    String taxNo;

    /**
     * Accessors below only read or assign their field, so the parcel code, which bypasses them,
     * sees exactly the same state.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public double getAmountLitre() {
        return amountLitre;
    }

    public void setAmountLitre(double amountLitre) {
        this.amountLitre = amountLitre;
    }

    public double getAmountMoney() {
        return amountMoney;
    }

    public void setAmountMoney(double amountMoney) {
        this.amountMoney = amountMoney;
    }

    public double getObjectMileage() {
        return objectMileage;
    }

    public void setObjectMileage(double objectMileage) {
        this.objectMileage = objectMileage;
    }

    /**
     * Overload for whole-number mileage; every int widens exactly to double, so
     * setObjectMileage(150) and setObjectMileage(150.0) store the same value.
     */
    public void setObjectMileage(int objectMileage) {
        this.objectMileage = objectMileage;
    }

    public String getLocationLatlng() {
        return locationLatlng;
    }

    public void setLocationLatlng(String locationLatlng) {
        this.locationLatlng = locationLatlng;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getLocationPoi() {
        return locationPoi;
    }

    public void setLocationPoi(String locationPoi) {
        this.locationPoi = locationPoi;
    }

    public double getLocationPoiDistance() {
        return locationPoiDistance;
    }

    public void setLocationPoiDistance(double locationPoiDistance) {
        this.locationPoiDistance = locationPoiDistance;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this record.
     */
    public List<PacJobRefuelAttach> getPacJobRefuelAttachList() {
        return pacJobRefuelAttachList;
    }

    /**
     * Keeps the caller's list by reference with no copy; later changes to that list show up here
     * and in any parcel written afterwards.
     */
    public void setPacJobRefuelAttachList(List<PacJobRefuelAttach> pacJobRefuelAttachList) {
        this.pacJobRefuelAttachList = pacJobRefuelAttachList;
    }

    public int getGasStationId() {
        return gasStationId;
    }

    public void setGasStationId(int gasStationId) {
        this.gasStationId = gasStationId;
    }

    public String getGasStationName() {
        return gasStationName;
    }

    public void setGasStationName(String gasStationName) {
        this.gasStationName = gasStationName;
    }

    public Date getRefuelDate() {
        return refuelDate;
    }

    public void setRefuelDate(Date refuelDate) {
        this.refuelDate = refuelDate;
    }

    public int getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(int phaseId) {
        this.phaseId = phaseId;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }
}
