/*
 * Declares the HTTP calls the app makes through Retrofit, each a POST to a path resolved against
 * the base URL the Retrofit instance was built with. Form-encoded methods turn each @Field
 * parameter into a form field, and multipart methods send each RequestBody as a named part and
 * each MultipartBody.Part as a part holding its own headers, such as a file upload. A method
 * returns an unexecuted Call that the caller must execute or enqueue; the reply is decoded into
 * ObjectResponse, ListResponse or one of the custom list types by the converter registered on the
 * Retrofit instance. The calls cover login, map tracking, job handling, push tokens, geocoding and
 * refuel records.
 */
package dev.ralvilin.api.service;

import dev.ralvilin.api.model.customresponse.AssetList;
import dev.ralvilin.api.model.customresponse.PacJobList;
import dev.ralvilin.api.model.customresponse.PacJobRefuelList;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.api.model.response.ObjectResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {
    /**
     * Interface fields are implicitly static and final. The paths have no leading slash, so
     * Retrofit appends them to the base URL's path instead of replacing it.
     */
    public static String API_PREFIX_MOBILE = "mobile/";
    /**
     * Evaluates to "mobile/pacjob/refuel/", so getRefuelList posts to
     * mobile/pacjob/refuel/getRefuelList.
     */
    public static String API_PREFIX_MOBILE_REFUEL = API_PREFIX_MOBILE + "pacjob/refuel/";

    /*#################### with username & password #######################*/
    @FormUrlEncoded
    @POST("authen/login")
    Call<ObjectResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("locale") String locale
    );

    /**
     * Same path and fields as getLastParkList below; the two differ only in decoding the reply as
     * a single object or a list, so the caller picks the one whose shape matches the reply.
     */
    @FormUrlEncoded
    @POST("map/getLastPark")
    Call<ObjectResponse> getLastPark(
            @Field("imei") String imei,
            @Field("parkType") String parkType
    );

    @FormUrlEncoded
    @POST("map/getLastPark")
    Call<ListResponse> getLastParkList(
            @Field("imei") String imei,
            @Field("parkType") String parkType
    );

    /**
     * Date and time go as four separate strings, with any formatting left to the caller.
     */
    @FormUrlEncoded
    @POST("map/getHistory")
    Call<ObjectResponse> getObjectHistory(
            @Field("imei") String imei,
            @Field("startDate") String startDate,
            @Field("startTime") String startTime,
            @Field("endDate") String endDate,
            @Field("endTime") String endTime
    );

    @POST("map/getAssetList")
    Call<AssetList> getAssetList();

    @FormUrlEncoded
    @POST("map/getObjectList")
    Call<ListResponse> getObjectList(
            @Field("now_page") int now_page,
            @Field("filter_name") String filter_name,
            @Field("asset") Integer asset
    );

    /**
     * Multiple ids travel in the single id_list string, so joining them is the caller's job; null
     * filters are left out of the form like any null field.
     */
    @FormUrlEncoded
    @POST("map/getRealTimeDataMobile")
    Call<ListResponse> getRealTimeData(
            @Field("now_page") int now_page,
            @Field("filter_name") String filter_name,
            @Field("asset") Integer asset,
            @Field("filter_status") String filter_status,
            @Field("id_list") String id_list
    );

    /**
     * All IMEIs are packed into one imei_list string field and the expiry entries come back as a
     * ListResponse.
     */
    @FormUrlEncoded
    @POST("map/getObjectExpireData")
    Call<ListResponse> getVehicleExpireList(
            @Field("imei_list") String imei_list
    );

    /**
     * Sends only the stored verified token; the reply is decoded as a single ObjectResponse.
     */
    @FormUrlEncoded
    @POST("mobile/profile/checkVerifiedToken")
    Call<ObjectResponse> checkVerifiedToken(
            @Field("verified_token") String verified_token
    );

    /**
     * The concatenated path is "mobile/pacjob/getPacJobList". Every filter is a String, so an
     * unused one can be passed as null and is then omitted.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/getPacJobList")
    Call<PacJobList> getPacJobList(
            @Field("filter_name") String filter_name,
            @Field("filter_status") String filter_status,
            @Field("receive_date_from") String receive_date_from,
            @Field("receive_date_to") String receive_date_to,
            @Field("shipping_date_from") String shipping_date_from,
            @Field("shipping_date_to") String shipping_date_to,
            @Field("now_page") int now_page
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/getPacJobDetailById")
    Call<ObjectResponse> getPacJobDetail(
            @Field("pac_id") int pac_id
    );

    /**
     * Posts to the same path as getSignaturePathByZoneId; this one sends a type field, the other
     * sends zone_id instead, and the server receives whichever one was set.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getSignaturePath")
    Call<ObjectResponse> getSignaturePath(
            @Field("pac_id") int pac_id,
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getSignaturePath")
    Call<ObjectResponse> getSignaturePathByZoneId(
            @Field("pac_id") int pac_id,
            @Field("zone_id") int zone_id
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/signature/getOilTicketSignaturePath")
    Call<ObjectResponse> getPacJobOilTicketSignaturePath(
            @Field("ticket_id") int ticket_id,
            @Field("type") String type
    );

    /**
     * Sends three integer ids; getPacJobDetail takes the same pac_id to look up a single job.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/closePacJobZone")
    Call<ObjectResponse> closePacJobZone(
            @Field("pac_id") int pac_id,
            @Field("pac_zone_id") int pac_zone_id,
            @Field("pac_option_id") int pac_option_id
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/savePacJobSatisfactionRating")
    Call<ObjectResponse> savePacJobSatisfactionRating(
            @Field("pac_id") int pac_id,
            @Field("pac_zone_id") int pac_zone_id,
            @Field("pac_option_id") int pac_option_id,
            @Field("rating") int rating
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/deletePacJobPhoto")
    Call<ObjectResponse> deletePacJobPhoto(
            @Field("pac_id") int pac_id,
            @Field("att_id") int att_id
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/savePacJobZoneDriverRemark")
    Call<ObjectResponse> savePacJobZoneDriverRemark(
            @Field("pac_id") int pac_id,
            @Field("zone_id") int zone_id,
            @Field("remark") String remark
    );

    /**
     * The whole list of option values goes as one string field, unlike the other job calls here,
     * which send separate typed fields.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/saveServiceEstimation")
    Call<ListResponse> saveServiceEstimation(
            @Field("pacjob_option_value_list") String pacjob_option_value_list
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/getCurrentLocationByObject")
    Call<ObjectResponse> getCurrentLocationByObject(
            @Field("object_id") int object_id
    );

    /**
     * latlng is a single string field; the same field name is used by getCurrentAddress and both
     * geocode calls.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/updatePacJobZoneLocation")
    Call<ObjectResponse> updatePacJobZoneLocation(
            @Field("pac_id") int pac_id,
            @Field("zone_id") int zone_id,
            @Field("latlng") String latlng
    );

    /**
     * Token rows are keyed by device_id; deleteFireBaseToken below sends only the same device_id.
     */
    @FormUrlEncoded
    @POST("mobile/firebase/saveToken")
    Call<ObjectResponse> saveFireBaseToken(
            @Field("device_id") String device_id,
            @Field("firebase_token") String firebase_token
    );

    @FormUrlEncoded
    @POST("mobile/firebase/deleteToken")
    Call<ObjectResponse> deleteFireBaseToken(
            @Field("device_id") String device_id
    );

    @FormUrlEncoded
    @POST("mobile/address/getCurrentAddress")
    Call<ObjectResponse> getCurrentAddress(
            @Field("latlng") String latlng
    );

    /**
     * object_id, object_type and a location string are posted together; how the location text is
     * laid out is left to the caller.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/notificationZoneByJob")
    Call<ObjectResponse> sendLocationForNotificationZoneByJob(
            @Field("object_id") int object_id,
            @Field("object_type") int object_type,
            @Field("location") String location
    );

    /**
     * Esri and Google geocoding take the same latlng field and differ only in path, so a caller
     * can switch providers without changing its arguments.
     */
    @FormUrlEncoded
    @POST("service/esri/getGeoCode")
    Call<ObjectResponse> getGeoCodeFromEsri(
            @Field("latlng") String latlng
    );

    @FormUrlEncoded
    @POST("service/google/getGeoCode")
    Call<ObjectResponse> getGeoCodeFromGoogle(
            @Field("latlng") String latlng
    );

    /**
     * No parameters: an empty POST whose reply is decoded as a list.
     */
    @POST("mobile/common/getVehicleStatusList")
    Call<ListResponse> getVehicleStatusList();

    /**
     * encoded = true puts baseType into the path without escaping, so a value containing "/" adds
     * segments: "a/b" posts to transport/jobCard/a/b. A null is_include_path leaves that field
     * out.
     */
    @FormUrlEncoded
    @POST("transport/jobCard/{form}")
    Call<ObjectResponse> getPacJobDoc(
            @Path(value = "form", encoded = true) String baseType,
            @Field("ref") int refID,
            @Field("type") String innerType,
            @Field("is_include_path") Boolean is_include_path
    );

    /**
     * Both ids are primitive ints and are therefore always sent.
     */
    @FormUrlEncoded
    @POST("transport/getViewJob")
    Call<ObjectResponse> getViewJob(
            @Field("ref") int refID,
            @Field("route") int route
    );

    /*#################### REFUEL #######################*/
    @POST(API_PREFIX_MOBILE_REFUEL + "getRefuelSelectData")
    Call<ObjectResponse> getRefuelSelectData();

    /**
     * object_id is an Integer, so null leaves the vehicle filter out while now_page is always
     * sent.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_REFUEL + "getRefuelList")
    Call<PacJobRefuelList> getRefuelList(
            @Field("object_id") Integer object_id,
            @Field("filter_date_from") String filter_date_from,
            @Field("filter_date_to") String filter_date_to,
            @Field("now_page") int now_page
    );

    /**
     * Each RequestBody carries its own media type. Retrofit omits null parts, so unused attachment
     * slots can be null. Unlike createRefuel this sends refuel_id and has no latlng.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_REFUEL + "updateRefuel")
    Call<ObjectResponse> updateRefuel(
            @Part("object_id") RequestBody object_id,
            @Part("refuel_id") RequestBody refuel_id,
            @Part("amount_litre") RequestBody amount_litre,
            @Part("amount_money") RequestBody amount_money,
            @Part("object_mileage") RequestBody object_mileage,
            @Part("remark") RequestBody remark,
            @Part("tax_no") RequestBody tax_no,
            @Part("date") RequestBody date,
            @Part("gas_station_id") RequestBody gas_station_id,
            @Part("gas_station_name") RequestBody gas_station_name,
            @Part("phase_id") RequestBody phase_id,
            @Part MultipartBody.Part attachment_1,
            @Part MultipartBody.Part attachment_2,
            @Part MultipartBody.Part attachment_3
    );

    /**
     * Same parts as updateRefuel except for the missing refuel_id and the extra latlng part at the
     * end, a RequestBody like the other text fields.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE_REFUEL + "createRefuel")
    Call<ObjectResponse> createRefuel(
            @Part("object_id") RequestBody object_id,
            @Part("amount_litre") RequestBody amount_litre,
            @Part("amount_money") RequestBody amount_money,
            @Part("object_mileage") RequestBody object_mileage,
            @Part("remark") RequestBody remark,
            @Part("tax_no") RequestBody tax_no,
            @Part("date") RequestBody date,
            @Part("gas_station_id") RequestBody gas_station_id,
            @Part("gas_station_name") RequestBody gas_station_name,
            @Part("phase_id") RequestBody phase_id,
            @Part MultipartBody.Part attachment_1,
            @Part MultipartBody.Part attachment_2,
            @Part MultipartBody.Part attachment_3,
            @Part("latlng") RequestBody latlng
    );

    /**
     * Fetches one refuel record by its integer id.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE_REFUEL + "getRefuelDetailById")
    Call<ObjectResponse> getRefuelDetailById(
            @Field("refuel_id") int refuel_id
    );

    /**
     * Sends the direction id, a position within that direction's list and the check-in point as a
     * string.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/checkInBreakPoint")
    Call<ObjectResponse> checkInBreakPoint(
            @Field("direction_id") int direction_id,
            @Field("direction_list_order") int direction_list_order,
            @Field("check_in_point") String check_in_point
    );

    /**
     * Sends only the id; saveMileageAndCheckOutJob uses a different path and adds mileage and
     * location.
     */
    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/saveCheckOutJob")
    Call<ObjectResponse> checkoutJob(
            @Field("id") int id
    );

    @FormUrlEncoded
    @POST(API_PREFIX_MOBILE + "pacjob/saveMileageAndCheckOutJob")
    Call<ObjectResponse> saveMileageAndCheckOutJob(
            @Field("id") int id,
            @Field("mileage") int mileage,
            @Field("location") String location
    );

    /**
     * The file part's field name and file name come from how the caller builds the
     * MultipartBody.Part, not from this declaration.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadPacJobPhoto")
    Call<ObjectResponse> uploadPacJobPhoto(
            @Part("pac_id") RequestBody pac_id,
            @Part("zone_id") RequestBody zone_id,
            @Part("photo_type") RequestBody photo_type,
            @Part MultipartBody.Part file
    );

    /**
     * Same part layout as uploadPacJobPhoto with type in place of photo_type.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadPacJobSignature")
    Call<ObjectResponse> uploadPacJobSignature(
            @Part("pac_id") RequestBody pac_id,
            @Part("zone_id") RequestBody zone_id,
            @Part("type") RequestBody type,
            @Part MultipartBody.Part file
    );

    /**
     * Takes ticket_id where uploadPacJobSignature takes zone_id; the rest of the part layout is
     * the same.
     */
    @Multipart
    @POST(API_PREFIX_MOBILE + "pacjob/uploadOilTicketSignature")
    Call<ObjectResponse> uploadPacJobOilTicketSignature(
            @Part("pac_id") RequestBody pac_id,
            @Part("ticket_id") RequestBody ticket_id,
            @Part("type") RequestBody type,
            @Part MultipartBody.Part file
    );

}
