/*
 * Plain data record for an oil ticket. Gson fills it from snake_case JSON keys, and
 * PacJobOilTicket$$Parcelable copies it field by field into and out of a Parcel. Fields are
 * package-private so that wrapper, in the same package, can read and set them directly. The
 * getters and setters read and assign with no checks.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class PacJobOilTicket {
    public PacJobOilTicket() {
    }

    /**
     * Adding or removing a field here needs matching changes in both write and read of the
     * wrapper, at the same position in each. Otherwise later values are read into the wrong
     * fields.
     */
    @SerializedName(value = "ticket_id")
    int ticketId;
    @SerializedName(value = "ticket_pac_id")
    int ticketPacId;
    @SerializedName(value = "ticket_gas_station_id")
    int ticketGasStationId;
    @SerializedName(value = "ticket_number")
    String ticketNumber;
    @SerializedName(value = "ticket_detail")
    String ticketDetail;
    @SerializedName(value = "ticket_liter")
    double ticketLiter;
    @SerializedName(value = "ticket_remark")
    String ticketRemark;
    /**
     * Gson turns the two dates from JSON strings into Date objects using the date format set on
     * the Gson instance; HttpManager sets one. In a Parcel these dates are written as serialized
     * Date objects.
     */
    @SerializedName(value = "ticket_signature_driver_date")
    Date ticketSignatureDriverDate;
    @SerializedName(value = "ticket_signature_issuer_date")
    Date ticketSignatureIssuerDate;
    /**
     * Numeric fields whose key is left out of the JSON stay 0.
     */
    @SerializedName(value = "ticket_status")
    int ticketStatus;
    @SerializedName(value = "ticket_name")
    String ticketName;
    @SerializedName(value = "ticket_tel")
    String ticketTel;
    @SerializedName(value = "ticket_zone_name")
    String ticketZoneName;
    @SerializedName(value = "ticket_zone_latlng")
    String ticketZoneLatLng;

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public int getTicketPacId() {
        return ticketPacId;
    }

    public void setTicketPacId(int ticketPacId) {
        this.ticketPacId = ticketPacId;
    }

    public int getTicketGasStationId() {
        return ticketGasStationId;
    }

    public void setTicketGasStationId(int ticketGasStationId) {
        this.ticketGasStationId = ticketGasStationId;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getTicketDetail() {
        return ticketDetail;
    }

    public void setTicketDetail(String ticketDetail) {
        this.ticketDetail = ticketDetail;
    }

    public double getTicketLiter() {
        return ticketLiter;
    }

    public void setTicketLiter(double ticketLiter) {
        this.ticketLiter = ticketLiter;
    }

    public String getTicketRemark() {
        return ticketRemark;
    }

    public void setTicketRemark(String ticketRemark) {
        this.ticketRemark = ticketRemark;
    }

    public Date getTicketSignatureDriverDate() {
        return ticketSignatureDriverDate;
    }

    public void setTicketSignatureDriverDate(Date ticketSignatureDriverDate) {
        this.ticketSignatureDriverDate = ticketSignatureDriverDate;
    }

    public Date getTicketSignatureIssuerDate() {
        return ticketSignatureIssuerDate;
    }

    public void setTicketSignatureIssuerDate(Date ticketSignatureIssuerDate) {
        this.ticketSignatureIssuerDate = ticketSignatureIssuerDate;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTicketTel() {
        return ticketTel;
    }

    public void setTicketTel(String ticketTel) {
        this.ticketTel = ticketTel;
    }

    public String getTicketZoneName() {
        return ticketZoneName;
    }

    public void setTicketZoneName(String ticketZoneName) {
        this.ticketZoneName = ticketZoneName;
    }

    public String getTicketZoneLatLng() {
        return ticketZoneLatLng;
    }

    public void setTicketZoneLatLng(String ticketZoneLatLng) {
        this.ticketZoneLatLng = ticketZoneLatLng;
    }
}
