/*
 * Holds one vehicle record as decoded from server JSON by Gson and carried between Android
 * components through Parceler. Each scalar field has a @SerializedName mapping it to a snake_case
 * JSON key; realTimeData, vehicleExpire and lastParkList have none, so Gson matches them by field
 * name unless the Gson instance sets a naming policy. Fields are package-private, so
 * Vehicle$$Parcelable in the same package reads and writes them directly rather than through the
 * accessors. Getters and setters are plain pass-throughs with no validation, conversion or
 * copying.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * Vehicle$$Parcelable creates instances with new Vehicle(), relying on the implicit no-argument
 * constructor; adding a constructor with parameters and no no-argument one would break that read.
 */
@Parcel
public class Vehicle {
    /**
     * The int fields stay 0 when the JSON omits their key, which cannot be told apart from a real
     * 0 sent by the server.
     */
    @SerializedName("object_id")
    int objectId;
    @SerializedName("object_asset_id")
    int objectAssetId;
    /**
     * JSON keys match case-sensitively, so this one must stay "object_IMEI" with uppercase
     * letters, unlike the other keys.
     */
    @SerializedName("object_IMEI")
    String objectIMEI;
    @SerializedName("object_overspeed")
    int objectOverSpeed;
    @SerializedName("object_park_limit")
    int objectParkLimit;
    @SerializedName("object_number")
    String objectNumber;
    @SerializedName("object_name")
    String objectName;
    @SerializedName("object_car_model")
    String objectCarModel;
    @SerializedName("object_number_province")
    String objectNumberProvince;
    /**
     * These two use the "categories_" prefix rather than "object_", matching the server's key
     * names.
     */
    @SerializedName("categories_id")
    int categoriesId;
    @SerializedName("categories_icon")
    String categoriesIcon;
    @SerializedName("object_car_type")
    String objectCarType;
    @SerializedName("object_user_username")
    String objectUserUsername;
    @SerializedName("object_driver")
    String objectDriver;
    /**
     * The key is "object_simnumber" with no underscore between sim and number; any rename must
     * match the JSON exactly.
     */
    @SerializedName("object_simnumber")
    String objectSimNumber;
    @SerializedName("object_car_chassis")
    String objectCarChassis;
    @SerializedName("object_overtemp")
    String objectOverTemp;
    @SerializedName("object_last_state")
    String objectLastState;
    @SerializedName("object_last_position")
    String objectLastPosition;
    /**
     * Parsed by whatever date handling the Gson instance is configured with; when parcelled it
     * travels through Java serialization.
     */
    @SerializedName("object_last_time")
    Date objectLastTime;

    RealTimeData realTimeData;
    VehicleExpire vehicleExpire;
    /**
     * May be null; the parcel format keeps null and empty apart, so code reading it must handle
     * both.
     */
    List<LastPark> lastParkList;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectAssetId() {
        return objectAssetId;
    }

    public void setObjectAssetId(int objectAssetId) {
        this.objectAssetId = objectAssetId;
    }

    public String getObjectIMEI() {
        return objectIMEI;
    }

    public void setObjectIMEI(String objectIMEI) {
        this.objectIMEI = objectIMEI;
    }

    public int getObjectOverSpeed() {
        return objectOverSpeed;
    }

    public void setObjectOverSpeed(int objectOverSpeed) {
        this.objectOverSpeed = objectOverSpeed;
    }

    public int getObjectParkLimit() {
        return objectParkLimit;
    }

    public void setObjectParkLimit(int objectParkLimit) {
        this.objectParkLimit = objectParkLimit;
    }

    public String getObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(String objectNumber) {
        this.objectNumber = objectNumber;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectCarModel() {
        return objectCarModel;
    }

    public void setObjectCarModel(String objectCarModel) {
        this.objectCarModel = objectCarModel;
    }

    public String getObjectNumberProvince() {
        return objectNumberProvince;
    }

    public void setObjectNumberProvince(String objectNumberProvince) {
        this.objectNumberProvince = objectNumberProvince;
    }

    public int getCategoriesId() {
        return categoriesId;
    }

    public void setCategoriesId(int categoriesId) {
        this.categoriesId = categoriesId;
    }

    public String getCategoriesIcon() {
        return categoriesIcon;
    }

    public void setCategoriesIcon(String categoriesIcon) {
        this.categoriesIcon = categoriesIcon;
    }

    public String getObjectCarType() {
        return objectCarType;
    }

    public void setObjectCarType(String objectCarType) {
        this.objectCarType = objectCarType;
    }

    public String getObjectUserUsername() {
        return objectUserUsername;
    }

    public void setObjectUserUsername(String objectUserUsername) {
        this.objectUserUsername = objectUserUsername;
    }

    public String getObjectDriver() {
        return objectDriver;
    }

    public void setObjectDriver(String objectDriver) {
        this.objectDriver = objectDriver;
    }

    public String getObjectSimNumber() {
        return objectSimNumber;
    }

    public void setObjectSimNumber(String objectSimNumber) {
        this.objectSimNumber = objectSimNumber;
    }

    public String getObjectCarChassis() {
        return objectCarChassis;
    }

    public void setObjectCarChassis(String objectCarChassis) {
        this.objectCarChassis = objectCarChassis;
    }

    public String getObjectOverTemp() {
        return objectOverTemp;
    }

    public void setObjectOverTemp(String objectOverTemp) {
        this.objectOverTemp = objectOverTemp;
    }

    public String getObjectLastState() {
        return objectLastState;
    }

    public void setObjectLastState(String objectLastState) {
        this.objectLastState = objectLastState;
    }

    public String getObjectLastPosition() {
        return objectLastPosition;
    }

    public void setObjectLastPosition(String objectLastPosition) {
        this.objectLastPosition = objectLastPosition;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this Vehicle's value.
     */
    public Date getObjectLastTime() {
        return objectLastTime;
    }

    public void setObjectLastTime(Date objectLastTime) {
        this.objectLastTime = objectLastTime;
    }

    public RealTimeData getRealTimeData() {
        return realTimeData;
    }

    public void setRealTimeData(RealTimeData realTimeData) {
        this.realTimeData = realTimeData;
    }

    public VehicleExpire getVehicleExpire() {
        return vehicleExpire;
    }

    public void setVehicleExpire(VehicleExpire vehicleExpire) {
        this.vehicleExpire = vehicleExpire;
    }

    /**
     * Returns the live list reference and the setter stores the given reference, so changes to the
     * list on either side are seen by the Vehicle.
     */
    public List<LastPark> getLastParkList() {
        return lastParkList;
    }

    public void setLastParkList(List<LastPark> lastParkList) {
        this.lastParkList = lastParkList;
    }
}
