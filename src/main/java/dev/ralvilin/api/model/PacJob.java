/*
 * Holds one job record decoded from JSON by Gson, with each field bound to its JSON key through
 * @SerializedName, and lets it be passed between Android components through Parceler's @Parcel
 * code generation. Plain values, dates and nested lists of zone, direction, attachment, option,
 * oil ticket, product and standard records sit side by side. Each is exposed by a getter and
 * setter that neither copies nor checks its value. The only logic is isOneDest and isMultiDest,
 * which classify the job by comparing pacJobType with the two type constants on every call. No
 * call order is required; any field may be read or written at any time.
 */
package dev.ralvilin.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PacJob {
    /**
     * Because an int defaults to 0, a job whose JSON lacks pac_job_status reads as STATUS_NORMAL.
     * The values jump from 1 to 98, so a test like status > STATUS_CLOSED_OLD would match both 98
     * and 99 at once.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_CLOSED_OLD = 1;
    public static final int STATUS_CLOSED = 98;
    public static final int STATUS_CANCEL = 99;

    /**
     * Only 0 and 1 are defined; isOneDest and isMultiDest compare against these.
     */
    public static final int PACJOB_TYPE_ONE_DEST = 0;
    public static final int PACJOB_TYPE_MULTI_DEST = 1;

    public static final String PACJOB_VIEW_DOC_TYPE_FILE = "F";
    public static final String PACJOB_VIEW_DOC_TYPE_BASE64 = "S";

    /**
     * Gson matches each key string exactly, case included. Renaming the Java field is harmless,
     * but changing a key string silently leaves that field at its default. The keys mix the
     * pac_job_ and pac_jobcol_ prefixes and differ in letter case, so each must be copied exactly
     * as it appears in the JSON.
     */
    @SerializedName("pac_id")
    int pacId;

    @SerializedName("object_id")
    int objectId;

    @SerializedName("pac_jobcol_CustomerId")
    int customerId;

    @SerializedName("pac_jobcol_ReceivedId")
    int receivedId;

    @SerializedName("pac_job_type")
    int pacJobType;

    @SerializedName("pac_jobcol_CustomerName")
    String customerName;

    /**
     * Kept apart from workName further down, which comes from its own key; nothing here derives
     * one from the other.
     */
    @SerializedName("pac_job_work_type_name")
    String workTypeName;

    @SerializedName("pac_jobcol_CustomerEmail")
    String customerEmail;

    @SerializedName("pac_jobcol_ContactName")
    String contactName;

    @SerializedName("pac_jobcol_ContactTel")
    String contactTel;

    @SerializedName("pac_jobcol_CustomerFax")
    String customerFax;

    @SerializedName("pac_jobcol_AddressReceived")
    String addressReceived;

    @SerializedName("pac_jobcol_AddressDelivery")
    String addressDelivery;

    @SerializedName("pac_jobcol_TransportOrderNo")
    String transportOrderNo;

    @SerializedName("pac_jobcol_BatchNo")
    String batchNo;

    /**
     * Weight and the amounts that follow are doubles, so a missing key reads as 0.0,
     * indistinguishable from a real zero. Sums of them carry binary floating-point rounding; for
     * example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    @SerializedName("pac_jobcol_Weight")
    double weight;

    @SerializedName("pac_jobcol_jobprice")
    double jobPrice;

    @SerializedName("pac_jobcol_wage")
    double wage;

    @SerializedName("pac_jobcol_Expressway")
    double expressWay;

    @SerializedName("pac_jobcol_PoliceCharge")
    double policeCharge;

    @SerializedName("pac_jobcol_dropPointPrice")
    double dropPointPrice;

    @SerializedName("pac_jobcol_productName")
    String productName;

    @SerializedName("pac_jobcol_Dimension")
    String dimension;

    @SerializedName("pac_jobcol_GoodDescription")
    String goodDescription;

    @SerializedName("pac_jobcol_LicensePlate")
    String licensePlate;

    @SerializedName("pac_jobcol_Remark")
    String remark;

    @SerializedName("pac_jobcol_Remark_confirm")
    int remarkConfirm;

    /**
     * Held as text, not a number. Gson turns a JSON number here into its string form, so 3 arrives
     * as "3" and no numeric check is made.
     */
    @SerializedName("pac_jobcol_Pieces")
    String pieces;

    /**
     * Date fields are parsed by whatever date handling the Gson instance has, which this class
     * does not set. A missing key leaves null, so callers must check before formatting.
     */
    @SerializedName("pac_jobcol_OrderDate")
    Date orderDate;

    @SerializedName("pac_jobcol_Username")
    String username;

    @SerializedName("pac_jobcol_DriverName")
    String driverName;

    @SerializedName("pac_jobcol_Company")
    String company;

    @SerializedName("pac_jobcol_Assign")
    String assign;

    @SerializedName("pac_jobcol_CustomerSendDocs")
    String customerSendDocs;

    @SerializedName("pac_job_status")
    int status;

    @SerializedName("pac_job_vendor_type")
    int vendorType;

    @SerializedName("pac_jobcol_SignatureDriverDate")
    Date signatureDriverDate;

    @SerializedName("pac_jobcol_SignatureSenderDate")
    Date signatureSenderDate;

    @SerializedName("pac_jobcol_SignatureReceiverDate")
    Date signatureReceiverDate;

    @SerializedName("pac_jobcol_checkout_log")
    int checkoutLog;

    /**
     * Nested arrays decode into lists whose elements follow their own class's annotations. A
     * missing key leaves the field null rather than an empty list, so loops over it need a null
     * check.
     */
    @SerializedName("pac_job_zone")
    List<PacJobZone> pacjobZone;

    @SerializedName("pac_job_direction")
    List<PacJobDirection> pacjobDirection;

    /**
     * A single nested object rather than a list; it stays null when the key is absent.
     */
    @SerializedName("pac_job_customer")
    PacJobCustomer pacjobCustomer;

    @SerializedName("pac_jobcol_AddDate")
    Date pacjobAddDate;

    //User
    @SerializedName("pac_jobcol_AddBy")
    String pacjobAddBy;

    @SerializedName("pac_job_workname")
    String workName;

    @SerializedName("pac_jobcol_carType")
    String carType;

    @SerializedName("pac_jobcol_ShipmentNo")
    String shipmentNo;

    @SerializedName("pac_jobcol_LicensePlateTrailer")
    String licensePlateTrailer;

    @SerializedName("pac_job_object_name")
    String objectName;

    @SerializedName("pac_job_object_driver_name")
    String objectDriverName;

    @SerializedName("pac_job_attachment")
    List<PacJobAttach> pacjobAttach;

    @SerializedName("pac_job_option")
    List<PacJobOption> pacjobOptionList;

    /**
     * Option values arrive in their own list next to pacjobOptionList. This class keeps the two
     * separate and never links an option to its values.
     */
    @SerializedName("pac_job_option_value")
    List<PacJobOptionValue> pacjobOptionValueList;

    /**
     * Text like pieces, so a reading such as 12345 arrives as "12345", and nothing here rejects a
     * non-numeric value.
     */
    @SerializedName("pac_jobcol_milage_checkout")
    String mileageCheckOut;

    /**
     * Unlike mileageCheckOut, this is parsed as a number, so a non-numeric string under this key
     * makes decoding throw instead of storing the text.
     */
    @SerializedName("pac_jobcol_earnings_estimate")
    double driverEarningsEstimate;

    @SerializedName("pac_job_oil_ticket")
    List<PacJobOilTicket> pacjobOilTicketList;

    @SerializedName("pac_job_product")
    List<PacJobProduct> pacjobProductList;

    @SerializedName("pac_job_standard")
    List<PacJobStandard> pacjobStandardList;

    //track
    @SerializedName("pac_job_object_last_time")
    Date objectLastTime;

    /**
     * Stored apart from objectLastTime, and nothing here keeps the two in step, so either may be
     * null while the other is set.
     */
    @SerializedName("pac_job_object_last_position")
    String objectLastPosition;

    /**
     * The accessors below touch fields directly. A list or object returned by a getter is the
     * stored instance itself, so editing it edits this job.
     */
    public int getPacId() {
        return pacId;
    }

    public void setPacId(int pacId) {
        this.pacId = pacId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Both type checks at the end read the type through this getter rather than the field.
     */
    public int getPacJobType() {
        return pacJobType;
    }

    /**
     * The type checks are computed on each call, not cached, so a new value takes effect
     * immediately; setting 1 makes isMultiDest true and isOneDest false.
     */
    public void setPacJobType(int pacJobType) {
        this.pacJobType = pacJobType;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getShipmentNo() {
        return shipmentNo;
    }

    public void setShipmentNo(String shipmentNo) {
        this.shipmentNo = shipmentNo;
    }

    public String getLicensePlateTrailer() {
        return licensePlateTrailer;
    }

    public void setLicensePlateTrailer(String licensePlateTrailer) {
        this.licensePlateTrailer = licensePlateTrailer;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getCustomerFax() {
        return customerFax;
    }

    public void setCustomerFax(String customerFax) {
        this.customerFax = customerFax;
    }

    public String getCustomerSendDocs() {
        return customerSendDocs;
    }

    public void setCustomerSendDocs(String customerSendDocs) {
        this.customerSendDocs = customerSendDocs;
    }

    public String getTransportOrderNo() {
        return transportOrderNo;
    }

    public void setTransportOrderNo(String transportOrderNo) {
        this.transportOrderNo = transportOrderNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getJobPrice() {
        return jobPrice;
    }

    public void setJobPrice(double jobPrice) {
        this.jobPrice = jobPrice;
    }

    public double getWage() {
        return wage;
    }

    public void setWage(double wage) {
        this.wage = wage;
    }

    public double getExpressWay() {
        return expressWay;
    }

    public void setExpressWay(double expressWay) {
        this.expressWay = expressWay;
    }

    public double getPoliceCharge() {
        return policeCharge;
    }

    public void setPoliceCharge(double policeCharge) {
        this.policeCharge = policeCharge;
    }

    public double getDropPointPrice() {
        return dropPointPrice;
    }

    public void setDropPointPrice(double dropPointPrice) {
        this.dropPointPrice = dropPointPrice;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getGoodDescription() {
        return goodDescription;
    }

    public void setGoodDescription(String goodDescription) {
        this.goodDescription = goodDescription;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getReceivedId() {
        return receivedId;
    }

    public void setReceivedId(int receivedId) {
        this.receivedId = receivedId;
    }

    public String getAddressReceived() {
        return addressReceived;
    }

    public void setAddressReceived(String addressReceived) {
        this.addressReceived = addressReceived;
    }

    public String getAddressDelivery() {
        return addressDelivery;
    }

    public void setAddressDelivery(String addressDelivery) {
        this.addressDelivery = addressDelivery;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRemarkConfirm() {
        return remarkConfirm;
    }

    public void setRemarkConfirm(int remarkConfirm) {
        this.remarkConfirm = remarkConfirm;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAssign() {
        return assign;
    }

    public void setAssign(String assign) {
        this.assign = assign;
    }

    public String getPieces() {
        return pieces;
    }

    public void setPieces(String pieces) {
        this.pieces = pieces;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int; nothing restricts it to the STATUS_ constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getVendorType() {
        return vendorType;
    }

    public void setVendorType(int vendorType) {
        this.vendorType = vendorType;
    }

    public Date getSignatureDriverDate() {
        return signatureDriverDate;
    }

    public void setSignatureDriverDate(Date signatureDriverDate) {
        this.signatureDriverDate = signatureDriverDate;
    }

    public Date getSignatureSenderDate() {
        return signatureSenderDate;
    }

    public void setSignatureSenderDate(Date signatureSenderDate) {
        this.signatureSenderDate = signatureSenderDate;
    }

    public Date getSignatureReceiverDate() {
        return signatureReceiverDate;
    }

    public void setSignatureReceiverDate(Date signatureReceiverDate) {
        this.signatureReceiverDate = signatureReceiverDate;
    }

    /**
     * May return null when the JSON had no zone array, since nothing here substitutes an empty
     * list.
     */
    public List<PacJobZone> getPacjobZone() {
        return pacjobZone;
    }

    /**
     * Stores the caller's list without copying, so later changes the caller makes to that list
     * show up in this job too.
     */
    public void setPacjobZone(List<PacJobZone> pacjobZone) {
        this.pacjobZone = pacjobZone;
    }

    public List<PacJobDirection> getPacjobDirection() {
        return pacjobDirection;
    }

    public void setPacjobDirection(List<PacJobDirection> pacjobDirection) {
        this.pacjobDirection = pacjobDirection;
    }

    /**
     * Returns null when pac_job_customer was absent, so chained calls on the result need a guard.
     */
    public PacJobCustomer getPacjobCustomer() {
        return pacjobCustomer;
    }

    public void setPacjobCustomer(PacJobCustomer pacjobCustomer) {
        this.pacjobCustomer = pacjobCustomer;
    }

    public Date getPacjobAddDate() {
        return pacjobAddDate;
    }

    public void setPacjobAddDate(Date pacjobAddDate) {
        this.pacjobAddDate = pacjobAddDate;
    }

    public String getPacjobAddBy() {
        return pacjobAddBy;
    }

    public void setPacjobAddBy(String pacjobAddBy) {
        this.pacjobAddBy = pacjobAddBy;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectDriverName() {
        return objectDriverName;
    }

    public void setObjectDriverName(String objectDriverName) {
        this.objectDriverName = objectDriverName;
    }

    /**
     * Same sharing rule as the other lists: adding to the returned list adds an attachment to this
     * job.
     */
    public List<PacJobAttach> getPacjobAttach() {
        return pacjobAttach;
    }

    public void setPacjobAttach(List<PacJobAttach> pacjobAttach) {
        this.pacjobAttach = pacjobAttach;
    }

    public List<PacJobOption> getPacjobOptionList() {
        return pacjobOptionList;
    }

    public void setPacjobOptionList(List<PacJobOption> pacjobOptionList) {
        this.pacjobOptionList = pacjobOptionList;
    }

    public List<PacJobOptionValue> getPacjobOptionValueList() {
        return pacjobOptionValueList;
    }

    public void setPacjobOptionValueList(List<PacJobOptionValue> pacjobOptionValueList) {
        this.pacjobOptionValueList = pacjobOptionValueList;
    }

    public String getObjectLastPosition() {
        return objectLastPosition;
    }

    public void setObjectLastPosition(String objectLastPosition) {
        this.objectLastPosition = objectLastPosition;
    }

    /**
     * Null when the tracking time was not sent; objectLastPosition may still be set.
     */
    public Date getObjectLastTime() {
        return objectLastTime;
    }

    public void setObjectLastTime(Date objectLastTime) {
        this.objectLastTime = objectLastTime;
    }

    public int getCheckoutLog() {
        return checkoutLog;
    }

    public void setCheckoutLog(int checkoutLog) {
        this.checkoutLog = checkoutLog;
    }

    /**
     * Returns the raw text; callers that need a number must parse it and handle null or
     * non-numeric text themselves.
     */
    public String getMileageCheckOut() {
        return mileageCheckOut;
    }

    public void setMileageCheckOut(String mileageCheckOut) {
        this.mileageCheckOut = mileageCheckOut;
    }

    public List<PacJobOilTicket> getPacjobOilTicketList() {
        return pacjobOilTicketList;
    }

    public void setPacjobOilTicketList(List<PacJobOilTicket> pacjobOilTicketList) {
        this.pacjobOilTicketList = pacjobOilTicketList;
    }

    /**
     * Returns 0.0 both when the estimate is zero and when the key was absent.
     */
    public double getDriverEarningsEstimate() {
        return driverEarningsEstimate;
    }

    public void setDriverEarningsEstimate(double driverEarningsEstimate) {
        this.driverEarningsEstimate = driverEarningsEstimate;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public List<PacJobProduct> getPacjobProductList() {
        return pacjobProductList;
    }

    /**
     * Replaces the stored reference outright; the previous list, if any, is no longer referenced
     * by this job.
     */
    public void setPacjobProductList(List<PacJobProduct> pacjobProductList) {
        this.pacjobProductList = pacjobProductList;
    }

    public List<PacJobStandard> getPacjobStandardList() {
        return pacjobStandardList;
    }

    /**
     * Passing null clears the list, and later getter callers then receive null.
     */
    public void setPacjobStandardList(List<PacJobStandard> pacjobStandardList) {
        this.pacjobStandardList = pacjobStandardList;
    }

    /**
     * A pacJobType other than 0 or 1 makes both this check and isOneDest return false.
     */
    public boolean isMultiDest() {
        // Exact equality is used, so this and isOneDest can never both be true for the same job.
        return getPacJobType() == PACJOB_TYPE_MULTI_DEST;
    }

    /**
     * PACJOB_TYPE_ONE_DEST is also the int default, so a job parsed without "pac_job_type" returns
     * true here.
     */
    public boolean isOneDest() {
        // Only the stored type number decides. The zone and direction lists are not consulted, so
        // their sizes do not change the answer.
        return getPacJobType() == PACJOB_TYPE_ONE_DEST;
    }
}
