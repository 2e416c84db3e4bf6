/*
 * Constants shared across the app: server selectors, app modes, activity request codes, intent
 * bundle keys, shared-preference keys, property-file keys, date patterns, display signs, file
 * names and storage directories. The server numbers are matched against the SERVER_ACTIVE property
 * by AppProperties. DIR_APP_ROOT, DIR_APP_TMP, DIR_APP_DB and FILE_NO_MEDIA are used by
 * Controller.initialAppDirectory. Preference and bundle keys are looked up by their exact text, so
 * that text has to stay the same for saved or passed values to be found.
 */
package dev.ralvilin.common;

import android.os.Environment;

import java.io.File;

/**
 * Static final int and String fields with literal initialisers are compile-time constants, so the
 * compiler copies their values into the calling classes; changing one means recompiling those
 * callers too.
 */
public class AppConstant {

    // ************************************************************************************************************************************************************************
    // Server
    // ************************************************************************************************************************************************************************
    public static final int SERVER_TEST = 1;
    /**
     * Together with SERVER_TEST above, these are the numbers AppProperties compares with the
     * parsed SERVER_ACTIVE property: 1 selects test, 2 UAT and 3 production, and any other number
     * falls to each switch's default.
     */
    public static final int SERVER_UAT = 2;
    public static final int SERVER_PROD = 3;
    /**
     * Negative, so it can never equal a zero-based adapter position; ADAPTER_SELECT_ALL further
     * down is its string counterpart.
     */
    public static final int ADAPTER_SELECT_ALL_INT = -1;

    // ************************************************************************************************************************************************************************
    // MAP
    // ************************************************************************************************************************************************************************
    public static int MAP_DEFAULT_MARKER_SIZE = 52;

    // ************************************************************************************************************************************************************************
    // APP MODE
    // ************************************************************************************************************************************************************************
    public static final int APP_MODE_VEHICLE = 1;
    public static final int APP_MODE_PACJOB = 2;
    public static final int APP_MODE_VEHICLE_HISTORY = 3;


    // ************************************************************************************************************************************************************************
    // REQUEST CODE
    // ************************************************************************************************************************************************************************
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 1;

    /**
     * Request codes come back unchanged in the activity result, so each must differ from the
     * others, including REQUEST_CODE_CAPTURE_IMAGE; separate create and edit codes let one handler
     * tell the two refuel flows apart.
     */
    public static final int REQUEST_CODE_REFUEL_EDIT = 88;
    public static final int REQUEST_CODE_REFUEL_CREATE = 89;
    public static final int REQUEST_CODE_PICK_PHOTO_RETURN_DOC = 90;
    public static final int REQUEST_CODE_PICK_PHOTO = 91;
    public static final int REQUEST_CODE_DETAIL = 98;


    // ************************************************************************************************************************************************************************
    // BUNDLE_KEY_
    // ************************************************************************************************************************************************************************
    public static final String BUNDLE_KEY_NOTIFICATION_MESSAGE_ID = "google.message_id";
    /**
     * The message-id key above is the extra name Firebase Cloud Messaging uses; the keys from here
     * down are app-defined names that the sender and the reader of an Intent or Bundle must both
     * use.
     */
    public static final String BUNDLE_KEY_FROM_NOTIFICATION = "FROM_NOTIFICATION";
    public static final String BUNDLE_KEY_MENU_MODE = "MENU_MODE";

    public static final String BUNDLE_KEY_ZONE_ID = "ZONE_ID";
    public static final String BUNDLE_KEY_OBJECT_ID = "OBJECT_ID";
    public static final String BUNDLE_KEY_VERIFIED_TOKEN_UNMATCHED = "VERIFIED_TOKEN_UNMATCHED";

    public static final String BUNDLE_KEY_PHOTO_TYPE = "PHOTO_TYPE";
    public static final String BUNDLE_KEY_PHOTO_PATH = "PHOTO_PATH";


    // ************************************************************************************************************************************************************************
    // constant variable
    // ************************************************************************************************************************************************************************
    public static final String BUNDLE_KEY_PACJOB = "PACJOB";
    public static final String BUNDLE_KEY_PACJOB_ID = "PACJOB_ID";
    public static final String BUNDLE_KEY_PACJOB_STATUS_CODE = "PACJOB_STATUS_CODE";
    public static final String BUNDLE_KEY_PACJOB_ZONE = "PACJOB_ZONE";
    public static final String BUNDLE_KEY_PACJOB_ATTACH_LIST = "PACJOB_ATTACH_LIST";
    public static final String BUNDLE_KEY_PACJOB_ATTACH_POSITION = "PACJOB_ATTACH_POSITION";
    public static final String BUNDLE_KEY_PACJOB_ATTACH_TYPE_FILTER = "PACJOB_ATTACH_TYPE_FILTER";

    public static final String BUNDLE_KEY_REFUEL = "REFUEL";
    public static final String BUNDLE_KEY_REFUEL_EDITOR_MODE = "REFUEL_EDITOR_MODE";

    /**
     * Distance limits: check-in allows the widest radius, then signature, then "nearby".
     */
    public static final float DEFAULT_DISTANCE_FOR_CHECK_IN = 1000;
    public static final float DEFAULT_DISTANCE_FOR_SIGNATURE = 300;
    public static final float DISTANCE_NEARBY_AT = 200;
    public static final String EMPTY_STRING = "";

    public static final int DEFAULT_DATE_RANGE_DIFF = 7;
    public static final String FLAG_YES = "Y";
    public static final String FLAG_NO = "N";
    /**
     * These are date patterns in which uppercase MM is the month, lowercase mm the minutes and HH
     * a 24-hour hour, so changing the case changes the field that is read. The _2 variant adds the
     * time down to seconds.
     */
    public static final String JSON_DATE_TIME_FORMAT = "yyyy-MM-dd ";
    public static final String JSON_DATE_TIME_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

    /**
     * Status labels come in two parallel sets of three, suffixed _TH and _EN like LOCALE_TH and
     * LOCALE_EN; a status added to one set needs a partner in the other to keep the sets aligned.
     */
    public static final String VEHICLE_STATUS_ENGINE_ON_TH = "เครื่องยนต์ทำงาน";
    public static final String VEHICLE_STATUS_ENGINE_OFF_TH = "ดับเครื่องยนต์";
    public static final String VEHICLE_STATUS_PARKING_TH = "จอดรถ";
    public static final String VEHICLE_STATUS_ENGINE_ON_EN = "Engine On";
    public static final String VEHICLE_STATUS_ENGINE_OFF_EN = "Engine Off";
    public static final String VEHICLE_STATUS_PARKING_EN = "Parking";

    public static final String SIGNATURE_IMAGE_TEMP_FILE_NAME = "signature_temp_";
    /**
     * Same text as Controller.APP_PACKAGE, which Controller passes to SharedPreferenceUtils.init,
     * and every PREF_KEY below begins with this text plus a dot. Saved values are found only by
     * exact key text, so editing a key string leaves data stored under the old text unread.
     */
    public static final String PREF_KEY_NAME = "dev.ralvilin";
    public static final String PREF_KEY_API_SERVER = "dev.ralvilin.API_SERVER";
    public static final String PREF_KEY_LOCALE = "dev.ralvilin.LOCALE";
    public static final String PREF_KEY_AUTHEN_TOKEN = "dev.ralvilin.AUTHEN_TOKEN";
    public static final String PREF_KEY_API = "dev.ralvilin.URL_API";
    public static final String PREF_KEY_USER_NAME = "dev.ralvilin.USER_NAME";
    public static final String PREF_KEY_USER_USERNAME = "dev.ralvilin.USER_USERNAME";
    public static final String PREF_KEY_USER_PASSWORD = "dev.ralvilin.USER_PASSWORD";
    public static final String PREF_KEY_USER_GROUP = "dev.ralvilin.USER_GROUP";
    public static final String PREF_KEY_IS_FIREBASE_TOKEN_SAVED = "dev.ralvilin.IS_FIREBASE_TOKEN_SAVED";
    public static final String PREF_KEY_USER_IS_PAC_JOB = "dev.ralvilin.USER_IS_PAC_JOB";
    public static final String PREF_KEY_USER_IS_VENDOR = "dev.ralvilin.USER_IS_VENDOR";
    public static final String PREF_KEY_USER_VERIFIED_TOKEN = "dev.ralvilin.USER_VERIFIED_TOKEN";
    public static final String PREF_KEY_USER_VERIFIED_TOKEN_IS_UNMATCHED = "dev.ralvilin.USER_VERIFIED_TOKEN_IS_UNMATCHED";
    public static final String PREF_KEY_USER_OBJECT_LICENSE = "dev.ralvilin.USER_OBJECT_LICENSE";
    public static final String PREF_KEY_USER_OBJECT_ID = "dev.ralvilin.USER_OBJECT_ID";
    public static final String PREF_KEY_USER_ZONE = "dev.ralvilin.USER_ZONE";
    public static final String PREF_KEY_FIREBASE_TOKEN = "dev.ralvilin.FIREBASE_TOKEN";
    public static final String PREF_KEY_LAST_LOCATION = "dev.ralvilin.LAST_LOCATION";
    public static final String PREF_KEY_CURRENT_MODE = "dev.ralvilin.CURRENT_MODE";
    public static final String PREF_KEY_FILTER_VEHICLE_ASSET = "dev.ralvilin.FILTER_VEHICLE_ASSET";
    public static final String PREF_KEY_FILTER_VEHICLE_STATUS = "dev.ralvilin.FILTER_VEHICLE_STATUS";
    public static final String PREF_KEY_FILTER_VEHICLE_TEXT = "dev.ralvilin.FILTER_VEHICLE_TEXT";
    public static final String PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_FROM = "dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM";
    public static final String PREF_KEY_FILTER_PACJOB_RECEIVE_DATE_TO = "dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO";
    public static final String PREF_KEY_FILTER_PACJOB_SHIPPING_DATE_FROM = "dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_FROM";
    public static final String PREF_KEY_FILTER_PACJOB_SHIPPING_DATE_TO = "dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_TO";
    public static final String PREF_KEY_FILTER_PACJOB_STATUS = "dev.ralvilin.FILTER_PACJOB_STATUS";
    public static final String PREF_KEY_FILTER_PACJOB_TEXT = "dev.ralvilin.FILTER_PACJOB_TEXT";

    public static final String PREF_KEY_FILTER_REFUEL_CREATED_DATE_FROM = "dev.ralvilin.FILTER_REFUEL_CREATED_DATE_FROM";
    public static final String PREF_KEY_FILTER_REFUEL_CREATED_DATE_TO = "dev.ralvilin.FILTER_REFUEL_CREATED_DATE_TO";

    public static final String PREF_KEY_SELECT_PACJOB_GAS_STATION = "dev.ralvilin.SELECT_PACJOB_GAS_STATION";
    public static final String PREF_KEY_SELECT_REFUEL_PHASE = "dev.ralvilin.SELECT_REFUEL_PHASE";
    public static final String PREF_KEY_SELECT_REFUEL_LAST_UPDATE = "dev.ralvilin.SELECT_REFUEL_LAST_UPDATE";


    public static final String GOOGLE_DOC_VIEW_URL = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    /**
     * Same file name as AppProperties.PROPERTIES_FILE, so Controller and AppProperties each read
     * app.properties on their own. Controller.checkFirebaseCrash reads IS_DEV through these keys,
     * while AppProperties uses its own literal keys such as SERVER_ACTIVE.
     */
    public static final String PROPERTIES_FILE_NAME = "app.properties";
    public static final String PROPERTIES_KEY_API_SERVER = "API_SERVER";
    public static final String PROPERTIES_KEY_API_IS_DEV = "IS_DEV";
    public static final String PROPERTIES_KEY_USER_SERVER = "USER_SERVER";
    public static final String PROPERTIES_KEY_URL_IMAGE_PREFIX = "URL_IMAGE_PREFIX";
    public static final String PROPERTIES_KEY_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";
    public static final String PROPERTIES_KEY_API_DEV_DOMAIN = "API_DEV_DOMAIN";
    public static final String PROPERTIES_KEY_URL_DATA_PREFIX = "URL_DATA_PREFIX";
    public static final String PROPERTIES_KEY_URL_FILE_PREFIX = "URL_FILE_PREFIX";
    /**
     * LOCALE_TH is the value Controller.initialLocale saves when no locale is stored;
     * LOCALE_TH_FULL is the language_country form of the same language.
     */
    public static final String LOCALE_TH = "th";
    public static final String LOCALE_TH_FULL = "th_TH";
    public static final String LOCALE_EN = "en";
    public static final String USERGROUP_SHIPPING = "shipping";
    public static final String USERGROUP_DRIVER = "driver";


    /**
     * Same text as the last folder of DIR_APP_TMP but a separate constant, so changing one leaves
     * the other unchanged.
     */
    public static final String TEMP_FILE_NAME = "temp";

    public static final String APP_DATE_FORMAT = "dd/MM/yyyy HH:mm";
    public static final String APP_DATE_FORMAT_2 = "dd/MM/yyyy";
    public static final String APP_TIME_FORMAT = "HH:mm";
    public static final String APP_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

    /**
     * The int product 3600 * 1000 * 6 is 21,600,000, six hours if read as milliseconds; it fits in
     * an int and is exact once widened to float.
     */
    public static final float DEFAULT_REFUEL_LAST_UPDATE_CHECK = 3600 * 1000 * 6;
    /**
     * Underscores instead of slashes keep the formatted date free of path separators, so it can go
     * into a file name.
     */
    public static final String APP_DATE_FORMAT_FOR_FILE = "yyyy_MM_dd";
    public static final String VEHICLE_UPDATE_TIME_FORMAT = "HH:mm:ss (dd/MM/yyyy)";
    public static final String TEMP_JPEG_NAME = "temp.jpeg";
    public static final float MAP_DEFAULT_ZOOM = 5.55f;
    public static final float MAP_VEHICLE_ZOOM = 16f;
    public static final String MAP_DEFAULT_INIT_MAP_CENTER = "14.9082492,101.1026373";
    /**
     * At 5000 it is wider than DEFAULT_DISTANCE_FOR_CHECK_IN at 1000, and it sits outside the
     * three-step order described for the distance limits.
     */
    public static final float DEFAULT_DISTANCE_FOR_ALERT_CHECK_IN = 5000;

    public static final String SIGN_CELSIUS = "°C";
    public static final String SIGN_SLASH = "/";
    public static final String SIGN_DASH = "-";
    public static final String SIGN_RADIUS = "°";
    public static final String SIGN_VOLT = "V.";
    public static final String FILE_PATH_PREFIX_2 = "file://";
    public static final String FILE_PATH_PREFIX = "file:///";
    public static final String TAG_JOB_SERVICE_PACJOB_SEND_LOCATION = "JOB_SERVICE_PACJOB_SEND_LOCATION";
    /**
     * A .nomedia file tells the Android media scanner to skip its directory;
     * Controller.initialAppDirectory writes one into DIR_APP_TMP.
     */
    public static final String FILE_NO_MEDIA = ".nomedia";

    public static final String ADAPTER_SELECT_ALL = "ADAPTER_SELECT_ALL";
    public static final String DOWNLOAD_FILENAME_PREFIX = "THGPS";
    public static final String EXTENSION_ZIP = ".zip";
    public static final String EXTENSION_JSON = ".json";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_JPG = ".jpeg";
    public static final String EXTENSION_HTML = ".html";
    public static final long BACK_PRESSED_DURATION = 2000;
    /**
     * 3600 * 1000 is 3,600,000, computed as an int and then widened to long, one hour if read as
     * milliseconds.
     */
    public static final long VERIFIED_TOKEN_CHECK_TIME_INTERVAL = 3600 * 1000;
    public static final String PREF_KEY_LAST_VERIFIED_TOKEN_CHECK_TIME = "dev.ralvilin.LAST_VIRIFIED_CHECK_TIME";




    // ************************************************************************************************************************************************************************
    // APPLICATION DIRECTORY
    // ************************************************************************************************************************************************************************
    public static final String DIR_APP_ROOT = Environment.getExternalStorageDirectory() + File.separator + "thgps";
    /**
     * These paths are not compile-time constants: they are built once, during class
     * initialisation, from the external storage root. With root R, DIR_APP_ROOT is R/thgps,
     * DIR_APP_DB is R/thgps/db and DIR_APP_TMP is R/thgps/temp.
     */
    public static final String DIR_APP_DB = DIR_APP_ROOT + File.separator + "db";
    public static final String DIR_APP_TMP = DIR_APP_ROOT + File.separator + "temp";
    public static final String DIR_DCIM = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
    public static final String DIR_DCIM_THGPS = DIR_DCIM + File.separator + "thgps";
    /**
     * Uses getAbsolutePath, unlike the entries above, which concatenate the File object and so
     * take its getPath text.
     */
    public static final String DIR_EXTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();


}
