/*
 * Holds the app's fixed values as public static fields of one class with no methods: server
 * endpoint URLs built on a shared base, timing and distance thresholds, JSON keys for request and
 * response bodies, HTTP header names, local table and column names, status and error code strings,
 * and HTML text pieces for the mark-in, mark-out and form dialogs. Other classes read the fields
 * directly. Fields declared final and set from literals or literal concatenations are compile-time
 * constants, so their values are copied into each class that uses them when that class is
 * compiled. Fields without final are read at run time, and any class can reassign them, with the
 * change seen by every reader.
 */
package com.galsavik.lbs.mhere.data;

/**
 * This class is to provide constant values
 */
public class MHereConstants {

    /**
     * Base for every endpoint URL in this class. It ends in a slash, so each path is appended
     * without a leading one; a path starting with "/" would produce a double slash. This field and
     * every URL built from it are final and formed only from literals, so Java inlines them into
     * callers, and changing the base means recompiling every class that uses them.
     */
    public static final String domain_name = "https://portal.example/";
    /**
     * Each endpoint is plain concatenation onto domain_name; for example,
     * add_work_location_details is domain_name followed by "addWorkLocationDetails.json".
     */
    public static final String add_work_location_details = domain_name + "addWorkLocationDetails.json";
    public static final String edit_work_location_details = domain_name + "editWorkLocationDetails.json";
    public static final String common_app_id = "YOUR_COMMON_APP_ID";
    public static final String all_work_location_assigned_to_employee = domain_name + "getEmployeeWorkLocationDetails.json";
    public static final String remove_work_location_for_employee = domain_name + "deleteWorkLocationMapping.json";
    public static final String delete_manager_created_work_location_url = domain_name + "deleteWorkLocationDetails.json";
    public static final String assign_work_location_url_to_multiple_employee = domain_name + "assignWorkLocationToMultiEmployee.json";
    public static final String assign_multiple_work_location_url_to_single_employee = domain_name + "assignMultiWorkLocationsToEmployee.json";
    /**
     * Intervals are written as seconds × 1000, that is milliseconds, here 40 × 1000 = 40,000 ms.
     * The products are evaluated in int arithmetic and only then widened to long. Every product in
     * this class stays below Integer.MAX_VALUE (about 2.1 billion), but a span such as 30 × 24 ×
     * 60 × 60 × 1000 would overflow unless one factor carried an L suffix.
     */
    public static long LOCATION_SERVICE_START_INTERVAL = 40 * 1000;
    public static long ATTENDANCE_SERVICE_START_INTERVAL = 60 * 1000;
    public static long POI_SERVICE_START_INTERVAL = 120 * 1000;
    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes.
     */
    public static long LOCATION_SERVICE_MAX_LAST_LOCATION_TIMEDIFFERENCE = 10 * 60 * 1000;
    /**
     * The distance thresholds carry no unit in this class.
     * POI_FETCH_MAX_LAST_LOCATION_DISTANCEDIFFERENCE (3000) is larger than this one (2000), and
     * LOCATION_DISTANCE is 100.
     */
    public static float POI_SERVICE_MAX_LAST_LOCATION_DISTANCE = 2000;
    /**
     * 180 × 60 × 1000 = 10,800,000 ms, three hours, eighteen times the ten-minute location limit
     * above.
     */
    public static long POI_SERVICE_MAX_LAST_LOCATION_TIMEDIFFERENCE = 180 * 60 * 1000;
    public static float POI_FETCH_MAX_LAST_LOCATION_DISTANCEDIFFERENCE = 3000;
    public static float LOCATION_DISTANCE = 100;
    /**
     * The repeat intervals are 600,000 ms (ten minutes) for location, 60,000 ms (one minute) for
     * attendance and 120,000 ms (two minutes) for POI. They are set apart from the START_INTERVAL
     * values above, which are 40, 60 and 120 seconds.
     */
    public static long LOCATION_SERVICE_REPEAT_INTERVAL = 10 * 60 * 1000;
    public static long ATTENDANCE_SERVICE_REPEAT_INTERVAL = 60 * 1000;
    public static long POI_SERVICE_REPEAT_INTERVAL = 2 * 60 * 1000;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour. TEAM_LIST_EXPIRY_INTERVAL below has the same value.
     */
    public static long SYNC_REPEAT_TIME = 60 * 60 * 1000;
    /**
     * The regular and fastest native update intervals are both 5,000 ms, so the two rates are
     * equal.
     */
    public static long NATIVE_LOCATION_UPDATE_INTERVAL = 5 * 1000;
    public static long NATIVE_LOCATION_FASTEST_UPDATE_INTERVAL = 5 * 1000;
    public static long TEAM_LIST_EXPIRY_INTERVAL = 60 * 60 * 1000;

    /**
     * ALARM_MANAGER's value, "IS_ALARM_MANAGER", differs from its field name, so code should refer
     * to the field rather than retype the string.
     */
    public static final String ALARM_MANAGER = "IS_ALARM_MANAGER" ;
    public static final String LOCATION_SYNC= "LOCATION_SYNC" ;

    /**
     * These three fields are final with literal values, so unlike most int fields here they are
     * compile-time constants that can serve as switch case labels. MISC_PERMISSION and
     * PUSH_TYPE_GENERIC share the value 0.
     */
    public static final int MISC_PERMISSION = 0, PUSH_TYPE_GENERIC = 0, FOREGROUND_SERVICE_NOTIFICATION_ID2 = 299;

    public static String ANALYTICS_ON = "analytics_on";
    /**
     * The ON/OFF pairs use 1 and 2 rather than 0 and 1. An int field that was never set keeps
     * Java's default of 0, which matches neither value and so can be told apart from a real
     * choice.
     */
    public static int LOC_SYNC_ON = 1;
    public static int LOC_SYNC_OFF = 2;

    /**
     * 31 × 1000 = 31,000 ms, one second past NETWORK_TIMEOUT (30,000 ms) further down. The repeat
     * interval below is 600,000 ms, ten minutes.
     */
    public static long CONNECTION_TIMEOUT_START_INTERVAL = 31 * 1000;
    public static long CONNECTION_TIMEOUT_REPEAT_INTERVAL = 10 * 60 * 1000;
    /**
     * These are message texts, not exception classes, so matching them takes String.equals on the
     * text.
     */
    public static String CONNECT_TIMEOUT_EXCEPTION = "Connect Timeout Exception";
    public static String SOCKET_TIMEOUT_EXCEPTION = "Socket Timeout Exception";
    public static String EXCEPTION = "Connection Exception";

    public static int REMINDER_ON = 1;
    public static int REMINDER_OFF = 2;

    public static String DATABASE_NAME = "mHere_db";
    public static int DATABASE_VERSION = 1;

    /**
     * MARKIN and MARKOUT (1, 2) and CHECKIN and CHECKOUT (101, 102) are separate numberings.
     * C_CHECKIN and C_CHECKOUT are the strings "1" and "2", which match MARKIN and MARKOUT, not
     * CHECKIN and CHECKOUT. These ints are not final, so they cannot be switch case labels.
     */
    public static int MARKIN = 1, MARKOUT = 2, CHECKIN = 101, CHECKOUT = 102, SHIFT = 5;
    public static String C_CHECKIN = "1";
    public static String C_CHECKOUT = "2";
    public static String EMPTY_RESULT = "Empty Result";
    /**
     * PENDING and NOTIFY_UPDATE are both 3, and NOTIFY_MARKIN and NOTIFY_MARKOUT reuse 1 and 2
     * from MARKIN and MARKOUT. A bare int therefore does not tell which group it came from.
     */
    public static int NOTIFY_MARKIN = 1, NOTIFY_MARKOUT = 2, NOTIFY_UPDATE = 3, PENDING = 3, NOTIFY_MI = 4, NOTIFY_GENERIC_PUSH = 5;
    /**
     * WIFI_INFO_WITHNULL contains a newline, so it only equals text that has the same line break
     * between "WiFiDetails:" and "Null".
     */
    public static String ANDROID = "A", MULTIPLE_OFFICES_EMPLOYEE = "mo", FIELD_EMPLOYEE = "femp", NON_FIELD_EMPLOYEE = "nfemp", FH_EMPLOYEE = "FH", UNAUTHORIZED_EMPLOYEE = "unauth",
            UNKNOWN_MAC = "Unknown MAC", WIFI_INFO_WITHNULL = "WiFiDetails:\nNull", TEAM_MEMBER = "tm";
    public static float DEFAULT_STROKE_WIDTH = 2f;
    /**
     * 86,400,000 ms = 24 × 60 × 60 × 1000, one day, written as a single literal that still fits in
     * an int.
     */
    public static long ONE_DAY = 86400000;
    /**
     * STATUS_CHECKEDIN_CHECKOUT ("IO") is the letters "I" and "O" joined. A check with
     * startsWith("I") or contains("O") would also match it, so statuses must be compared with
     * equals.
     */
    public static String STATUS_CHECKEDIN = "I",
            STATUS_CHECKEDOUT = "O", STATUS_PENDING = "P", STATUS_CHECKEDIN_CHECKOUT = "IO", STATUS_ONLEAVE = "L";
    /**
     * CHECKEDIN, CHECKEDOUT and ONLEAVE are 1, 2 and 4. SUCCESS and EDITTEXT_MAXLENGTH share the
     * value 200, and BSSID_LIST_CEIL is 20.
     */
    public static int CHECKEDIN = 1, CHECKEDOUT = 2, ONLEAVE = 4, SUCCESS = 200, EDITTEXT_MAXLENGTH = 200, BSSID_LIST_CEIL = 20;
    /**
     * The query pieces are joined in order: a base URL, "?lat=", the latitude, "&lon=", the
     * longitude. For example, base + "?lat=" + "12.97" + "&lon=" + "77.59" ends in
     * "?lat=12.97&lon=77.59".
     */
    public static String RGC_URL_PARAM_PART1 = "?lat=",
            RGC_URL_PARAM_PART2 = "&lon=";
    /**
     * This piece starts with "&", so it can only follow a query that already opened with "?", such
     * as one built from POI_URL_EXTRA_PART1 and PART2.
     */
    public static String POI_URL_EXTRA_PART_REQ_PARAMS = "&op=1,3,8,9,10,15";
    /**
     * Joined as "?location=" + L + "&radius=" + R. The values are inserted as given, so any value
     * containing "&", "=" or spaces must be URL-encoded first.
     */
    public static String POI_URL_EXTRA_PART1 = "?location=",
            POI_URL_EXTRA_PART2 = "&radius=";
    /**
     * Same pattern for field lookups: "?field=" + name + "&value=" + value, which needs the same
     * encoding of the inserted parts.
     */
    public static String POI_URL_MY_EXTRA_PART1 = "?field=",
            POI_URL_MY_EXTRA_PART2 = "&value=";
    /**
     * TRUE and FALSE are strings, so flags stored with them must be compared as text or converted
     * with Boolean.parseBoolean; they are not boolean values. JKEY_RESPONSE,
     * JKEY_ERROR_DESCRIPTION, JKEY_ERROR_MSG and JKEY_CODE are JSON keys, while the others are
     * preference or extra names.
     */
    public static String FAKE_LOCATION = "fakeLocation", VERSION_PRE = "version",
            ANDROIDID = "androidid", ANDROID_DEVICE_ID = "device_id", APPVERSION = "app_version", UNIFIED_LOCATION = "Unified", LAST_BEST_LOCATION = "LastBest", TRUE = "true", FALSE = "false", KEY_LOCATION_UPDATED = "locationupdated", E_UPDATED_LOCATION = "updatedLocation", JKEY_RESPONSE = "response",
            JKEY_ERROR_DESCRIPTION = "description", JKEY_ERROR_MSG = "message", JKEY_CODE = "code";
    /**
     * The EXPIRED_AT_ codes run from 201 to 243 with no gaps or repeats, and
     * EXPIRED_AT_GET_COVID_URL stands apart at 1004. Each value therefore names exactly one
     * constant, and a new code keeps that property only if it takes an unused number such as 244.
     * INVALIDATE_TOKEN (2) lies outside this range.
     */
    public static int INVALIDATE_TOKEN = 2, EXPIRED_AT_UNIFIEDLOCATION = 201,
            EXPIRED_AT_REVERSEGEOCODING = 202, EXPIRED_AT_CHECKIN = 203, EXPIRED_AT_CHECKOUT = 204, EXPIRED_AT_SETLOCATION = 205,
            EXPIRED_AT_GETIDENTITY = 206, EXPIRED_AT_ADDIDENTITY = 207, EXPIRED_AT_UPDATEIDENTITY = 208, EXPIRED_AT_CUSTOMPOI = 209,
            EXPIRED_AT_GETTMIDENTITY = 210, EXPIRED_AT_GETLASTLOCATION = 211, EXPIRED_AT_TEAMMEMBERDATA = 212, EXPIRED_AT_TEAMMEMBERSEARCH = 213, EXPIRED_AT_CUSTOMPOI_AROUND_LOCATED = 214,
            EXPIRED_AT_GET_MY_LEAVE_DATA = 215, EXPIRED_AT_CUSTOMPOI_WID = 216, EXPIRED_AT_LOCATE_MEMBER = 217, EXPIRED_AT_MISCELLANEOUS = 218, EXPIRED_AT_CUSTOMPOI_ID = 219,
            EXPIRED_AT_REGISTER_FR = 220, EXPIRED_AT_VERIFY_FR = 221, EXPIRED_AT_SKIPAUTH = 222, EXPIRED_AT_SAVE_VERIFY_FR_RESPONSE = 223, EXPIRED_AT_SAVE_UPLOAD_RESPONSE_RESPONSE = 224,
            EXPIRED_AT_SAVE_USER_REFERENCE_FR_RESPONSE = 225, EXPIRED_AT_FR_FEEDBACK = 226, EXPIRED_AT_MY_LOGS = 227, EXPIRED_AT_GET_MANAGER_CREATED_WORK_LOCATION = 228,
            EXPIRED_AT_DELETE_MANAGER_CREATED_WORK_LOCATION = 229, EXPIRED_AT_ASSIGN_WORK_LOCATION_MULTIPLE_EMPLOYEES = 230, EXPIRED_AT_GET_WORK_LOCATION_ASSIGNED_TO_EMPLOYESS = 231,
            EXPIRED_AT_REMOVE_WORK_LOCATION_ASSIGNED_TO_EMPLOYEE = 232, EXPIRED_AT_ASSIGN_MULTIPLE_WORK_LOCATION_TO_SINGLE_EMPLOYEE = 233, EXPIRED_AT_ADD_WORK_LOCATION = 234,
            EXPIRED_AT_EDIT_WORK_LOCATION = 235, EXPIRED_AT_GET_SYSTEM_WORK_LOCATION = 236, EXPIRED_AT_GET_WORK_LOCATION_DETAILS = 237,
            EXPIRED_AT_SEARCH_EMP_TERMINAL = 238, EXPIRED_AT_GET_FORMS_METADATA = 239, EXPIRED_AT_GET_BANNERS = 240, EXPIRED_AT_SAVE_FCM_TOKEN = 241,
            EXPIRED_AT_GET_MY_PROFILE = 242, EXPIRED_AT_GET_MANAGER_APPROVAL = 243,EXPIRED_AT_GET_COVID_URL = 1004;

    /**
     * LOGIN_JKEY_NAME and LOGIN_JKEY_POI_NAME are both "name", and several strings repeat across
     * these groups. The key alone does not say which object a value belongs to; that depends on
     * which JSON object the lookup is made on.
     */
    public static String LOGIN_JKEY_AGENTCODE = "agentCode",
            LOGIN_JKEY_POI = "poi", LOGIN_JKEY_AD = "advertisement",
            LOGIN_JKEY_POI_ADDRESS = "fullAddress",
            LOGIN_JKEY_WORKLOCATION_ID = "workLocationId",
            LOGIN_JKEY_ACCESSTOKEN = "accessToken", LOGIN_JKEY_AD_MSG = "msg",
            LOGIN_JKEY_POI_CATEGORY = "category",
            LOGIN_JKEY_AD_SHOWBANNER = "showBanner",
            LOGIN_JKEY_POI_SUB_CATEGORY = "subCategory",
            LOGIN_JKEY_AD_URL = "url",
            LOGIN_JKEY_POI_CITY = "city",
            LOGIN_JKEY_AD_IMAGEURL = "imageUrl",
            LOGIN_JKEY_POI_STATE = "state",
            LOGIN_JKEY_POI_COUNTRY = "country",
            LOGIN_JKEY_POI_LAT = "lat",
            LOGIN_JKEY_POI_LON = "lon",
            LOGIN_JKEY_POI_RADIUS = "radius",
            LOGIN_JKEY_POI_NAME = "name",
            LOGIN_JKEY_NAME = "name", LOGIN_JKEY_EMPTYPE = "empType",
            LOGIN_JKEY_EMAILID = "emailId",
            LOGIN_JKEY_MOBILENUMBER = "mobileNumber",
            LOGIN_JKEY_EMPID = "empId",LOGIN_JKEY_SCOPE = "scope";
    public static String LOGIN_BODY_REQUEST = "LoginRequest",
            LOGIN_BODY_DEVICE_ID = "deviceId",
            LOGIN_BODY_DEVICE_ID_TYPE = "deviceIdType",
            LOGIN_BODY_DEVICE_MODEL = "deviceModel",
            LOGIN_BODY_DEVICE_OS = "deviceOs",
            LOGIN_BODY_DEVICE_PIN = "devicePin",
            LOGIN_BODY_OS_VERSION = "osVersion";

    /**
     * ATTND_BODY_FR_STATUS ("fr_status") and ATTND_BODY_XCALLID ("xcallid") hold the same strings
     * as JKEY_FR_STATUS and JKEY_XCALLID further down.
     */
    public static String ATTND_BODY_ATTENDANCE_REQUEST = "AttendanceRequest",
            ATTND_BODY_ACTION = "action",
            ATTND_BODY_CITY = "city",
            ATTND_BODY_COUNTRY = "country",
            ATTND_BODY_FR_STATUS = "fr_status",
            ATTND_BODY_LAT = "lat",
            ATTND_BODY_LON = "lon",
            ATTND_BODY_LOCATION_ADDRESS = "locationAddress",
            ATTND_BODY_STATE = "state",
            ATTND_BODY_WORKLOCATION_ID = "workLocationId",
            ATTND_BODY_XCALLID = "xcallid";
    /**
     * ATTND_JKEY_REQUEST_TYPE holds "action", the same text as ATTND_BODY_ACTION above, despite
     * its different name.
     */
    public static String ATTND_JKEY_EXPIRESRESPONSE = "accessTokenExpiresResponse",
            ATTND_JKEY_REQUESTID = "requestId",
            ATTND_JKEY_REQUESTTIME = "requestTime",
            ATTND_JKEY_REQUEST_TYPE = "action",
            ATTND_JKEY_TIMESTAMP = "timestamp";

    public static int DB_FETCH_TIME = 1000;

    /**
     * Each of these code constants holds its own name as its value, giving a compile-checked
     * identifier for the code string. They are plain String fields, so comparisons must use
     * equals; == only holds when both sides are the same object.
     */
    public static String MI0101 = "MI0101", MI0102 = "MI0102", MI0103 = "MI0103", MI0104 = "MI0104";
    public static String LI0101 = "LI0101", LI0102 = "LI0102";
    public static String LI0107 = "LI0107";
    /**
     * FRP_JKEY_X_CALL_ID ("X-Callid") and FRP_JKEY_X_CALLID ("xcallid") differ in case and hyphen,
     * so a case-sensitive lookup such as one on a JSON object treats them as different keys.
     */
    public static String FRP_JKEY_MATCH_PERCENTAGE = "matchPercentage", UL0008 = "UL0008",
            FRP_JKEY_LIVE_PERCENTAGE = "livePercentage", FRP_JKEY_X_CALL_ID = "X-Callid";
    public static String FRP_JKEY_RESPONSE_CODE = "responseCode",
            FRP_JKEY_STATUS = "status", FRP_JKEY_ERROR = "error", FRP_JKEY_USER_EXITS = "user_exists";
    public static String FRP_KEY_UPLOAD_REFERENCE_REQUEST = "FRPUploadRequest",
            FRP_JKEY_REQUEST_TIME = "frpRequestTime",
            FRP_JKEY_X_CALLID = "xcallid";
    /**
     * The upload fields ("image", "image2") use the same names as VERIFY_FR_IMAGE and
     * VERIFY_FR_IMAGE_2 below, and UPLOAD_FR_IMEI equals IMEI ("imei").
     */
    public static String UPLOAD_FR_IMAGE = "image", UPLOAD_FR_IMAGE2 = "image2",
            UPLOAD_FR_IMEI = "imei";

    /**
     * This field is final with a literal value, so it is a compile-time constant that can be
     * matched in a switch. The number 400 serves only as a tag.
     */
    public static final int REQUEST_CODE_VERIFY_FR = 400;
    public static String VERIFY_FR_IMAGE = "image",
            VERIFY_FR_SIGNATURE = "signature", VERIFY_FR_GESTURE = "gesture",
            VERIFY_FR_GESTURE_2 = "gesture2",
            VERIFY_FR_LANDMARK = "landmarks",
            VERIFY_FR_VERSION = "version", VERIFY_FR_LANDMARK_2 = "landmarks2",
            VERIFY_FR_OVAL = "oval", VERIFY_FR_IMAGE_2 = "image2",
            VERIFY_FR_EXTENSION = "extension",
            VERIFY_FR_DELAY = "delay";

    /**
     * In-time and out-time keys come in three spellings each: "frpInTime", "inTime" and "intime"
     * (likewise for out-time). The _FR and _RESPONSE forms differ only in case, so one cannot
     * stand in for the other in a case-sensitive lookup.
     */
    public static String FRP_KEY_CHECK_REFERENCE_REQUEST = "FRPCheckReference",
            FRP__KEY_SINGLE_GESTURE_REQUEST = "FRPSingleGestureRequest",
            FRP_JKEY_REFERENCE_KEY = "referenceKey",
            FRP_JKEY_REFERENCE_BUCKET = "referenceBucket",
            FRP_JKEY_IN_TIME = "frpInTime",
            FRP_JKEY_OUT_TIME = "frpOutTime",
            FRP_JKEY_IN_TIME_FR = "inTime",
            FRP_JKEY_IN_TIME_RESPONSE = "intime",
            FRP_JKEY_OUT_TIME_FR = "outTime",
            FRP_JKEY_OUT_TIME_RESPONSE = "outtime";
    public static String FRP_JKEY_RESPONSE_TIME = "frpResponseTime",
            FRP_JKEY_LATENCY = "latency";

    /**
     * fr_environment is the string "1", not an int, so comparisons against it must be string
     * comparisons.
     */
    public static final String fr_environment = "1";
    public static final String fr_environment_domain = domain_name + "production.frservice.example";
    /**
     * Each GESTURE_NUMBER_n holds n, for n from 1 to 9.
     */
    public static int GESTURE_NUMBER_1 = 1, GESTURE_NUMBER_2 = 2,
            GESTURE_NUMBER_3 = 3, GESTURE_NUMBER_4 = 4, GESTURE_NUMBER_5 = 5,
            GESTURE_NUMBER_6 = 6, GESTURE_NUMBER_7 = 7, GESTURE_NUMBER_8 = 8,
            GESTURE_NUMBER_9 = 9;

    /**
     * JVAL_SUCCESS and JVAL_ERROR are values rather than keys; they are the texts that can appear
     * under the "status" key. The FR codes are held as strings such as "FR400", not as numbers.
     */
    public static String JKEY_STATUS = "status",
            JVAL_SUCCESS = "success", JVAL_ERROR = "error", JKEY_MSG = "message",
            JKEY_OTPENABLED = "otpenabled", JKEY_APPVERSION = "appVersion",
            JKEY_APPVERSION_ISMANDATORY = "isMandatory",
            JKEY_APPVERSION_ISCURRENTVERSION = "isCurrentVersion", TYPE = "type", JKEY_FR_RESPONSE = "frLoginResponseVO",
            JKEY_FRENABLED = "frenabled",
            JKEY_REFERNCESUPLOADED = "referenceUploaded",
            JKEY_NOOFUPLOADATTEMPTS = "noOfUploadAttempts",
            JKEY_FRUPLOADMANDATORY = "isFRUploadMandatory",
            JKEY_LOGIN_FLOW = "loginFlow",
            JKEY_COMMENTSIZE = "commentSize", JKEY_FRFEEDBACKENABALED = "frFeedbackEnabled",
            JKEY_XCALLID = "xcallid",
            JKEY_FR_STATUS = "fr_status",
            JKEY_CODE_FR400 = "FR400",
            JKEY_CODE_FR401 = "FR401",
            JKEY_CODE_FR404 = "FR404",
            JKEY_CODE_FR406 = "FR406",
            JKEY_CODE_FR409 = "FR409",
            JKEY_CODE_FR410 = "FR410",
            JKEY_CODE_FR424 = "FR424",
            JKEY_CODE_FR500 = "FR500";
    /**
     * JKEY_CODE_200 is the text "200", while SUCCESS above is the int 200. A code read as a string
     * matches only the former, and one read as a number matches only the latter.
     */
    public static String JKEY_CODE_200 = "200";
    public static int MANDATORY_LOGOUT = 26;
    public static String REFRESH_ERROR_CODE_TOKEN_REFRESH_FAIL = "RT0101";
    /**
     * RGC_H_VAL_BEARER is "Bearer" with no trailing space, so an Authorization value built from it
     * needs a space inserted before the token. The same header names and "Bearer" recur in the
     * POI_, SL_ and UL_ groups.
     */
    public static String RGC_JKEY_STATUS = "status",
            RGC_JKEY_SUCCESS = "success", RGC_JKEY_RESPONSE = "response",
            RGC_JKEY_FULLADDRESS = "fullAddress", RGC_JKEY_COUNTRY = "country",
            RGC_JKEY_STATE = "state", RGC_JKEY_CITY = "city",
            RGC_JKEY_PINCODE = "postalCode", RGC_JKEY_LAT = "lat",
            RGC_JKEY_LON = "lon", RGC_JKEY_VAL_ERROR = "Validation error",
            RGC_JKEY_ADDRESS = "address",
            RGC_H_UID = "uid", RGC_H_VAL_BEARER = "Bearer",
            RGC_H_AUTHORIZATION = "Authorization",
            RGC_H_APIKEY = "X-API-Key";
    /**
     * Each POI response key has a table column further down with a "poi_" prefix in lower case;
     * for example, "contactNumber" pairs with "poi_contactnumber".
     */
    public static String POI_JKEY_STATUS = "status",
            POI_JKEY_SUCCESS = "success", POI_JKEY_POILIST = "poiList",
            POI_JKEY_POIID = "poiId", POI_JKEY_POI = "poi",
            POI_JKEY_NAME = "name", POI_JKEY_CATEGORY = "category",
            POI_JKEY_DESCRIPTION = "description", POI_JKEY_SUBCATEGORY = "subCategory",
            POI_JKEY_LAT = "lat", POI_JKEY_LON = "lon",
            POI_JKEY_RADIUS = "radius", POI_JKEY_EMAIL = "email",
            POI_JKEY_CONTACTNUMBER = "contactNumber",
            POI_JKEY_WEBSITE = "website", POI_JKEY_FULLADDRESS = "fullAddress",
            POI_JKEY_STREET = "street", POI_JKEY_LOCALITY = "locality",
            POI_JKEY_PINCODE = "pincode", POI_JKEY_CITY = "city",
            POI_JKEY_STATE = "state", POI_JKEY_COUNTRY = "country",
            POI_JKEY_AREA = "area", POI_JKEY_SITENAME = "siteName",
            POI_JKEY_CATEGORYIMAGEREFERENCE = "categoryImageReference",
            POI_JKEY_POIIMAGEREFERENCE = "poiImageReference",
            POI_JKEY_ATTRIBUTE = "attribute",

            POI_JKEY_VAL_ERROR = "Validation error",
            POI_H_UID = "uid", POI_H_VAL_BEARER = "Bearer",
            POI_H_AUTHORIZATION = "Authorization",
            POI_H_APIKEY = "X-API-Key";
    /**
     * SL_JKEY_LOCATIONREQUEST ("LocationRequest") follows the same naming pattern as
     * LOGIN_BODY_REQUEST ("LoginRequest") and ATTND_BODY_ATTENDANCE_REQUEST ("AttendanceRequest").
     */
    public static String SL_JKEY_STATUS = "status", SL_JKEY_SUCCESS = "success",
            SL_JKEY_LOCATION_TIME = "locationTime", SL_JKEY_LAT = "lat",
            SL_JKEY_LON = "lon", SL_JKEY_VAL_ERROR = "Validation error",
            SL_JKEY_ISADDRESSNEEDED = "isAddressNeeded",
            SL_JKEY_DEST_SUB_ID = "destSubscriberIdentity",
            SL_JKEY_LOCATIONREQUEST = "LocationRequest",
            SL_H_UID = "uid",
            SL_H_VAL_BEARER = "Bearer",
            SL_H_AUTHORIZATION = "Authorization",
            SL_JKEY_ERROR_MARGIN = "errorMargin",
            SL_H_APIKEY = "X-API-Key";

    public static String RESEND_JKEY_TIMESTAMP = "timestamp";
    public static String REFRESH_JKEY_AGENTCODE = "agentCode",
            REFRESH_JKEY_ACCESSTOKEN = "accessToken";
    /**
     * These are column names for the table named by POI_TABLE. POI_ATTRIBUTE's value,
     * "poi_ATTRIBUTE", keeps upper case, so any case-sensitive match against it must use that
     * exact spelling.
     */
    public static String POI_ID = "poi_id";
    public static String POI_NAME = "poi_name";
    public static String POI_DESCRIPTION = "poi_description";
    public static String POI_CATEGORY = "poi_category";
    public static String POI_SUBCATEGORY = "poi_subcategory";
    public static String POI_LAT = "poi_lat";
    public static String POI_LON = "poi_lon";
    public static String POI_RADIUS = "poi_radius";
    public static String POI_EMAIL = "poi_email";
    public static String POI_CONTACTNUMBER = "poi_contactnumber";
    public static String POI_WEBSITE = "poi_website";
    public static String POI_FULLADDRESS = "poi_fulladdress";
    public static String POI_STREET = "poi_street";
    public static String POI_LOCALITY = "poi_locality";
    public static String POI_PINCODE = "poi_pincode";
    public static String POI_CITY = "poi_city";
    public static String POI_STATE = "poi_state";
    public static String POI_COUNTRY = "poi_country";
    public static String POI_AREA = "poi_area";
    public static String POI_SITENAME = "poi_sitename";
    public static String POI_CATREF = "poi_catref";
    public static String POI_IMGREF = "poi_imgref";
    public static String POI_ATTRIBUTE = "poi_ATTRIBUTE";
    public static String POI_TABLE = "poi_table";
    public static String IMEI = "imei";
    /**
     * POI_CAT_RETAILER holds "ChannelPartner", and POI_CAT_ASSETS holds "Asset" in the singular,
     * so category checks must use these values, not the field names.
     */
    public static String POI_CAT_OFFICES = "Offices",
            POI_CAT_ASSETS = "Asset", POI_CAT_RETAILER = "ChannelPartner";

    /**
     * These are column names for the table named by RR_TABLE, each prefixed "rr_".
     */
    public static String RR_RequestID = "rr_RequestID";
    public static String RR_RequestTimeStamp = "rr_RequestTimeStamp";
    public static String RR_RequestType = "rr_RequestType";
    public static String RR_TABLE = "resendrequest_table";

    /**
     * These are column names for the table named by TM_TABLE, each prefixed "tm_". Punch-in and
     * punch-out each keep a time, an address, a latitude, a longitude and a location id.
     */
    public static String TM_Pernr = "tm_Pernr";
    public static String TM_EName = "tm_EName";
    public static String TM_EMail = "tm_EMail";
    public static String TM_MobileNumber = "tm_MobileNumber";
    public static String TM_DomainID = "tm_DomainID";
    public static String TM_PictureURL = "tm_PictureURL";
    public static String TM_DayType = "tm_DayType";
    public static String TM_LastStatus = "tm_LastStatus";
    public static String TM_ShiftStart = "tm_ShiftStart";
    public static String TM_ShiftEnd = "tm_ShiftEnd";
    public static String TM_PunchIn = "tm_PunchIn";
    public static String TM_PunchInAdd = "tm_PunchInAdd";
    public static String TM_PunchInLat = "tm_PunchInLat";
    public static String TM_PunchInLon = "tm_PunchInLon";
    public static String TM_PunchInLocID = "tm_PunchInLocID";
    public static String TM_PunchOut = "tm_PunchOut";
    public static String TM_PunchOutAdd = "tm_PunchOutAdd";
    public static String TM_PunchOutLat = "tm_PunchOutLat";
    public static String TM_PunchOutLon = "tm_PunchOutLon";
    public static String TM_PunchOutLocID = "tm_PunchOutLocID";
    public static String TM_TABLE = "teammember_table";

    /**
     * Many MISC_ keys hold the same strings as the EMP_ keys below; for example,
     * MISC_JKEY_EMP_PUNCH_IN_TIME and EMP_JKEY_PUNCH_IN_TIME are both "punchInTime". A renamed
     * server field therefore has to be changed in both groups.
     */
    public static String MISC_JKEY_MYDATA = "myData",
            MISC_JKEY_POI = "poi",
            MISC_JKEY_AD_IMAGEURL = "imageUrl", MISC_JKEY_AD_MSG = "msg",
            MISC_JKEY_EMP_WORKLOCATION_ID = "workLocationId",
            MISC_JKEY_AD_SHOWBANNER = "showBanner", MISC_JKEY_AD = "advertisement",
            MISC_JKEY_POI_CATEGORY = "category",
            MISC_JKEY_AD_URL = "url",
            MISC_JKEY_POI_SUB_CATEGORY = "subCategory",
            MISC_JKEY_POI_RADIUS = "radius",
            MISC_JKEY_POI_CITY = "city",
            MISC_JKEY_POI_NAME = "name",
            MISC_JKEY_POI_STATE = "state",
            MISC_JKEY_POI_LON = "lon",
            MISC_JKEY_POI_COUNTRY = "country",
            MISC_JKEY_POI_LAT = "lat",
            MISC_JKEY_POI_FULLADDRESS = "fullAddress",
            MISC_JKEY_POI_ID = "poiId",
            MISC_JKEY_EMP_DOMAIN_ID = "domainId",
            MISC_JKEY_EMP_EMAILID = "emailId",
            MISC_JKEY_EMP_EMPID = "empId",
            MISC_JKEY_EMP_NAME = "name", MISC_JKEY_EMP_PUNCH_OUT_LON = "punchOutLon",
            MISC_JKEY_EMP_PUNCH_OUT_LAT = "punchOutLat",
            MISC_JKEY_EMP_PUNCH_OUT_TIME = "punchOutTime",
            MISC_JKEY_EMP_PUNCH_OUT_ADDRESS = "punchOutAddress",
            MISC_JKEY_EMP_PUNCH_IN_LAT = "punchInLat", MISC_JKEY_EMP_PUNCH_IN_LON = "punchInLon",
            MISC_JKEY_EMP_PUNCH_IN_TIME = "punchInTime",
            MISC_JKEY_EMP_PUNCH_IN_ADDRESS = "punchInAddress",
            MISC_JKEY_EMP_DAY_TYPE = "dayType",
            MISC_JKEY_EMP_SHIFT_END_TIME = "shiftEndTime",
            MISC_JKEY_EMP_SHIFT_START_TIME = "shiftStartTime",
            MISC_JKEY_EMP_MOBILENUMBER = "mobileNumber",
            MISC_JKEY_EMP_EMPTYPE = "empType",
            MISC_JKEY_EMP_EMPLOYEE_IMAGE_URL = "employeeImageUrl",
            MISC_JKEY_TEAMVIEW = "teamView";

    /**
     * Compared with the MISC_ group, this group adds EMP_JKEY_TEAMSEARCH ("teamSearch").
     */
    public static String EMP_JKEY_SHIFT_END_TIME = "shiftEndTime",
            EMP_JKEY_SHIFT_START_TIME = "shiftStartTime",
            EMP_JKEY_PUNCH_OUT_LON = "punchOutLon",
            EMP_JKEY_PUNCH_OUT_LAT = "punchOutLat",
            EMP_JKEY_PUNCH_OUT_TIME = "punchOutTime",
            EMP_JKEY_PUNCH_OUT_ADDRESS = "punchOutAddress",
            EMP_JKEY_PUNCH_IN_LAT = "punchInLat", EMP_JKEY_PUNCH_IN_LON = "punchInLon",
            EMP_JKEY_PUNCH_IN_TIME = "punchInTime",
            EMP_JKEY_PUNCH_IN_ADDRESS = "punchInAddress",
            EMP_JKEY_DAY_TYPE = "dayType",
            EMP_JKEY_EMAILID = "emailId",
            EMP_JKEY_NAME = "name",
            EMP_JKEY_EMPID = "empId", EMP_JKEY_DOMAIN_ID = "domainId",
            EMP_JKEY_MOBILENUMBER = "mobileNumber",
            EMP_JKEY_EMPTYPE = "empType",
            EMP_JKEY_EMPLOYEE_IMAGE_URL = "employeeImageUrl",
            EMP_JKEY_TEAMVIEW = "teamView",
            EMP_JKEY_TEAMSEARCH = "teamSearch", EMP_JKEY_WORKLOCATION_ID = "workLocationId";

    /**
     * The text ends with ": ", so a timestamp can be appended directly without extra spacing.
     */
    public static String LAST_UPDATED = "Last updated : ";
    /**
     * History keys spell the coordinates out in full, as "latitude" and "longitude", unlike the
     * "lat"/"lon" keys elsewhere.
     */
    public static String LOC_JKEY_LOCHISTORYRESPONSE = "locationHistoryResponse",
            LOC_JKEY_TIMESTAMP = "timestamp", LOC_JKEY_LAT = "latitude",
            LOC_JKEY_ADDRESS = "address", LOC_JKEY_LON = "longitude",
            LOC_JKEY_ERROR_MARGIN = "errorMargin";
    /**
     * The GL_ and UL_ groups use "lng" for longitude, while the RGC_, POI_, SL_ and ATTND_ groups
     * use "lon". A parser for one group cannot reuse another group's longitude key.
     */
    public static String GL_JKEY_LOCATION = "location",
            GL_JKEY_LAT = "lat", GL_JKEY_LON = "lng",
            GL_JKEY_SUCCESS = "success", GL_JKEY_STATUS = "status",
            GL_H_APIKEY = "X-API-Key",
            GL_JKEY_MACADDRESS = "macAddress", GL_JKEY_SIGNAL_STR = "signalStrength",
            GL_JKEY_CELLID = "cellId",
            GL_JKEY_MNC = "mobileNetworkCode", GL_JKEY_MCC = "mobileCountryCode",
            GL_JKEY_LAC = "locationAreaCode",
            GL_JKEY_CELLTOWERS = "cellTowers",
            GL_JKEY_WIFIACCESSPOINTS = "wifiAccessPoints";
    public static String UL_JKEY_SUCCESS = "success", UL_JKEY_STATUS = "status",
            UL_JKEY_TIMESTAMP = "timestamp", UL_JKEY_LAT = "lat",
            UL_JKEY_LON = "lng", UL_JKEY_VAL_ERROR = "Validation error",
            UL_JKEY_LOCATION = "location",
            UL_JKEY_ERROR_MARGIN = "errorMargin",
            UL_H_UID = "uid", UL_H_VAL_BEARER = "Bearer",
            UL_H_AUTHORIZATION = "Authorization",
            UL_H_APIKEY = "X-API-Key";

    public static String PUSH_MESSAGE = "alert";
    public static String PUSH_TITLE = "alertTitle";
    public static String PUSH_TYPE = "alertType";
    /**
     * DEFAULT_MARKIN_HOUR and DEFAULT_MARKIN_MIN (10, 0) match DEFAULT_MARK_IN_TIME "10:00", and
     * the mark-out pair (19, 0) matches "19:00". The ints and strings are set separately, so
     * changing a default means updating both.
     */
    public static int DEFAULT_MARKIN_HOUR = 10,
            DEFAULT_MARKIN_MIN = 0, DEFAULT_MARKOUT_HOUR = 19, DEFAULT_MARKOUT_MIN = 0, NAVIGATION_DRAWER_LAST_POSITION = 0;
    /**
     * 20 × 1000 = 20,000 ms.
     */
    public static long WAITTIME_BEFORE_NEXT_SELF_MAPUPDATE = 20 * 1000;
    public static String DEFAULT_MARK_IN_TIME = "10:00", DEFAULT_MARK_OUT_TIME = "19:00";
    public static int DEFAULT_MAP_TYPE = 1, MI_RGC = 3, MO_RGC = 4;
    /**
     * The own-location zoom (15.5) is closer in than INITIAL_MAP_ZOOM (7.0) below.
     */
    public static float DEFAULT_MY_LOCATION_ZOOM = 15.5f;
    /**
     * YES, NO and N are lower case, and equals is case-sensitive, so "Yes" matches none of them.
     */
    public static String YES = "yes", NO = "no", N = "n";
    public static float INITIAL_MAP_ZOOM = 7.0f;
    /**
     * This field is final with a literal value, so it is a compile-time float constant of 500.
     */
    public static final float ACCURACY_ALLOWED = 500;
    public static String COMING_SOON_MESSAGE = "Coming Soon", NOT_AVAILABLE = "N/A";
    /**
     * HEADER_DEVICEOS and HEADER_DEVICE_OS are both "device_os", HEADER_APPVERSION and
     * HEADER_APP_VERSION are both "app_version", and HEADER_APPID and HEADER_APP_ID are both
     * "app_id". Each pair therefore names a single header.
     */
    public static String HEADER_OS = "os", HEADER_MOBILENUMBER = "mobilenumber",
            HEADER_VERSION = "version",
            HEADER_HEID = "heid", HEADER_TYPE = "type", HEADER_OSVERSION = "osVersion",
            HEADER_DEVICEIDTYPE = "deviceIDType", HEADER_DEVICEOS = "device_os",
            HEADER_DEVICE_OS = "device_os",
            HEADER_DEVICEID = "deviceID",
            HEADER_DEVICEMODEL = "deviceModel", HEADER_CONTENTTYPE = "Content-type",
            HEADER_APPLICATIONID = "applicationID",
            HEADER_APPVERSION = "app_version", HEADER_APP_VERSION = "app_version",
            HEADER_APPID = "app_id", HEADER_APP_ID = "app_id",
            HEADER_ACCESS_TOKEN = "access_token", HEADER_AGENT_CODE = "agent_code",
            HEADER_OTP = "OTP", HEADER_XCALLID = "xCallId";
    /**
     * These are MIME values for the "Content-type" header. The XML value carries a charset and the
     * JSON and form-data values do not.
     */
    public static String HEADER_SSOTOKEN = "ssoToken",
            HEADER_VAL_XML_TYPE = "text/xml; charset=utf-8",
            HEADER_VAL_JSON_TYPE = "application/json",
            HEADER_VAL_FORMDATA_TYPE = "multipart/form-data";
    public static String OTPNumber = "OTPNumber";
    /**
     * OTPlength is 6, an int, while OTPNumber above is a key name.
     */
    public static int OTPlength = 6;
    /**
     * Like the other code constants, each of these holds its own name as its value.
     */
    public static String PO0203 = "PO0203";
    public static String PO0202 = "PO0202";
    public static String PO0201 = "PO0201";
    public static String LM0103 = "LM0103";
    public static String LM0102 = "LM0102";
    public static String LM0101 = "LM0101";
    /**
     * The dialog pieces contain HTML tags (<br>, <b>), so they only format correctly when rendered
     * as HTML; shown as plain text, the tags appear literally.
     */
    public static String CHECKIN_DIALOG1_PRE_NONAME = "You are marking in from : <br><br><b>Office Name:</b>";
    public static String CHECKIN_DIALOG1_PRE_NONAME2 = "You are marking in from : <br><br><b>Location:</b>";
    public static String CHECKIN_DIALOG1_PRE_NONAME_NOFENCE = "You are marking in from: <br><br>";
    /**
     * The WITHNAME pieces are joined in order, and an opening <b> in one piece is closed by the
     * next. For example, "Dear <b>" + name + CHECKIN_DIALOG1_PRE_WITHNAME_PART2 + office +
     * CHECKIN_DIALOG1_PRE_WITHNAME_PART3 + address shows the name in bold, then bold "Office Name:
     * " and "Office Address: " labels. Leaving out PART2 would leave the bold tag open.
     */
    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART1 = "Dear <b>";
    /**
     * PART3 to PART5 hold the same strings as CHECKIN_DIALOG2_NONAME_PART1 to PART3 below.
     */
    public static String CHECKIN_DIALOG2_WITHNAME_PART3 = "<br><br><b>MarkIn location</b>: <br>",
            CHECKIN_DIALOG2_WITHNAME_PART4 = "<br><br><b>Your base location</b>: <br>",
            CHECKIN_DIALOG2_WITHNAME_PART5 = "<br><br><b>MarkIn address</b>: <br>";
    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART2 = "</b>, you are marking in from: <br><br><b>Office Name: </b>";
    public static String CHECKIN_DIALOG2_NONAME_PART1 = "<br><br><b>MarkIn location</b>: <br>",
            CHECKIN_DIALOG2_NONAME_PART2 = "<br><br><b>Your base location</b>: <br>",
            CHECKIN_DIALOG2_NONAME_PART3 = "<br><br><b>MarkIn address</b>: <br>";
    /**
     * The PART22 and PART32 pieces are the "Location" and "Address" forms of the "Office Name" and
     * "Office Address" labels, used in the same positions.
     */
    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART22 = "</b>, you are marking in from: <br><br><b>Location: </b>";
    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART3 = "<br><br><b>Office Address: </b>";

    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART32 = "<br><br><b>Address: </b>";
    /**
     * The NOFENCE pieces end with two line breaks and no label, so the text that follows them
     * starts on a new block without a bold heading.
     */
    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART2_NOFENCE = "</b>, you are marking in from: <br><br>";

    /**
     * "Dear <b>" + name + ",</b><br><br>" closes the bold after the comma and leaves a blank line
     * before the location parts.
     */
    public static String CHECKIN_DIALOG2_WITHNAME_PART1 = "Dear <b>";
    public static String CHECKIN_DIALOG2_WITHNAME_PART2 = ",</b><br><br>";

    /**
     * The MULTIPOIS pieces end in a colon and contain no labels after it.
     */
    public static String CHECKIN_DIALOG1_PRE_NONAME_PART1_MULTIPOIS = "Kindly select your office location to markin:";
    public static String CHECKIN_DIALOG1_PRE_WITHNAME_PART2_MULTIPOIS = "</b>, kindly select your office location to markin:";
    public static String CHECKIN_DIALOG1_PRE_NONAME_PART2 = "<br><br><b>Office Address: </b>";
    public static String CHECKIN_DIALOG1_PRE_NONAME_PART22 = "<br><br><b>Address: </b>";
    /**
     * 41 × 1000 = 41,000 ms, which counted in DIALOG_TICK_TIMER steps of 1,000 ms is 41 steps.
     */
    public static long DIALOG_CD_TIMER = 41 * 1000;
    public static long DIALOG_TICK_TIMER = 1000;
    /**
     * WIFI_CELLTOWER_TIMER is 7,000 ms, DELAY_TO_MISC is 5 × 1000 = 5,000 ms, and
     * LOCATE_ON_MAP_DELAY is 1,000 ms. These are ints, unlike the long intervals above.
     */
    public static int DEFAULT_SIGNAL_STRENGTH = 9999, LOCATE_ON_MAP_DELAY = 1000,
            WIFI_CELLTOWER_TIMER = 7000, DELAY_TO_MISC = 5 * 1000;
    /**
     * NETWORK_TIMEOUT is 30 × 1000 = 30,000 ms. REQUEST_TIME_OUT and REFRESH_TIME_OUT at the end
     * of the class are 31,000 ms, one second longer.
     */
    public static int ALL = 0, NETWORK_TIMEOUT = 30 * 1000, DELAY_TO_START_GEOLOCATION_MAP_UPDATE = 6 * 1000;
    public static String SELECTED_ACTION_EMPLID = "EMPIDSEARCH", SELECTED_ACTION_MOBILE_NUMBER = "MOBILESEARCH";

    /**
     * 300,000 ms, five minutes.
     */
    public static long OLD = 300000;
    /**
     * The form-fill pieces follow the same join order and bold-tag pairing as the check-in pieces,
     * with "filling form" in place of "marking in".
     */
    public static String FORM_FILL_DIALOG1_PRE_WITHNAME_PART2 = "</b>, you are filling form from: <br><br><b>Office Name: </b>";
    public static String FORM_FILL_DIALOG1_PRE_NONAME_PART1_MULTIPOIS = "Kindly select your office location to fill form:";

    /**
     * The mark-out pieces mirror the mark-in ones with "marking out" and "MarkOut", and are joined
     * in the same order.
     */
    public static String CHECKOUT_DIALOG1_PRE_NONAME = "You are marking out from : <br><br><b>Office Name:</b>";
    public static String CHECKOUT_DIALOG1_PRE_NONAME2 = "You are marking out from : <br><br><b>Location:</b>";
    public static String CHECKOUT_DIALOG1_PRE_NONAME_NOFENCE = "You are marking out from: <br><br>";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART1 = "Dear <b>";
    public static String CHECKOUT_DIALOG1_PRE_NONAME_PART2 = "<br><br><b>Office Address: </b>";
    public static String CHECKOUT_DIALOG1_PRE_NONAME_PART22 = "<br><br><b>Address: </b>";
    public static String CHECKOUT_DIALOG1_PRE_NONAME_PART1_MULTIPOIS = "Kindly select your office location to markout:";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART2 = "</b>, you are marking out from : <br><br><b>Office Name:</b>";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART22 = "</b>, you are marking out from : <br><br><b>Location:</b>";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART2_MULTIPOIS = "</b>, kindly select your office location to markout:";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART2_NOFENCE = "</b>, you are marking out from: <br><br>";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART3 = "<br><br><b>Office Address: </b>";
    public static String CHECKOUT_DIALOG1_PRE_WITHNAME_PART32 = "<br><br><b>Address: </b>";
    /**
     * These hold the same strings as CHECKOUT_DIALOG2_WITHNAME_PART3 to PART5 below.
     */
    public static String CHECKOUT_DIALOG2_NONAME_PART1 = "<br><br><b>MarkOut location</b>: <br>",
            CHECKOUT_DIALOG2_NONAME_PART2 = "<br><br><b>Your base location</b>: <br>",
            CHECKOUT_DIALOG2_NONAME_PART3 = "<br><br><b>MarkOut address</b>: <br>";
    public static String CHECKOUT_DIALOG2_WITHNAME_PART1 = "Dear <b>";
    public static String CHECKOUT_DIALOG2_WITHNAME_PART2 = ",</b><br><br>";
    public static String CHECKOUT_DIALOG2_WITHNAME_PART3 = "<br><br><b>MarkOut location</b>: <br>",
            CHECKOUT_DIALOG2_WITHNAME_PART4 = "<br><br><b>Your base location</b>: <br>",
            CHECKOUT_DIALOG2_WITHNAME_PART5 = "<br><br><b>MarkOut address</b>: <br>";
    /**
     * This message contains a <br>, so it needs the same HTML rendering as the dialog pieces.
     */
    public static String CHECKIN_CHECKOUT_NONCONFIRM = "Network seems slow.<br>Unable to confirm, you may like to retry.";
    public static String CHECKIN_DIALOG1_PRE_NONAME_ERR = "You are marking in.";
    public static String CHECKOUT_DIALOG1_PRE_NONAME_ERR = "You are marking out.";
    public static String FORM_FILL_DIALOG1_PRE_NONAME = "You are filling form from : <br><br><b>Office Name:</b>";
    public static String FORM_FILL_DIALOG1_PRE_NONAME2 = "You are filling form from : <br><br><b>Location:</b>";
    public static String FORM_FILL_DIALOG1_PRE_NONAME_ERR = "You are filling form.";
    public static String FORM_FILL_DIALOG1_PRE_WITHNAME_PART22 = "</b>, you are filling form from: <br><br><b>Location: </b>";
    public static String FORM_FILL_DIALOG1_PRE_WITHNAME_PART2_MULTIPOIS = "</b>, kindly select your office location to fill form:";
    /**
     * CIPHER_ENCPRT_MODE is a standard Java transformation string in algorithm/mode/padding form,
     * the kind Cipher.getInstance accepts. With GCM, a key must never be used twice with the same
     * IV. NAV_BAR_TEXT_TTF is a font file name.
     */
    public static String LOGIN_HEADER_USERNAME = "username", LOGIN_HEADER_PASSWORD = "password", CIPHER_ENCPRT_MODE = "AES/GCM/NoPadding", NAV_BAR_TEXT_TTF = "MYRIADAT.TTF";
    /**
     * These fields are final string literals, so they are compile-time constants that can serve as
     * case labels in a switch on a String. All fourteen values are distinct, which such a switch
     * requires.
     */
    public static final String NAV_ID_HOME = "HOME", NAV_ID_MY_TEAM = "MYTEAM",
            NAV_ID_TOUR = "TOUR", NAV_ID_LOGOUT = "LOGOUT", NAV_ID_FEEDBACK = "FEEDBACK", NAV_ID_FORMS = "FORMS", NAV_ID_MANAGER_APPROVAL = "MANAGERAPPROVAL", NAV_ID_REGISTER_FACE = "REGISTERFACE",
            NAV_ID_ABOUT_US = "ABOUTUS", NAV_ID_ATTENDANCE_TERMINAL = "ATTENDANCETERMINQL", NAV_ID_MY_INFO = "MYINFO", NAV_ID_MY_LOGS = "MYLOGS", NAV_ID_SETTINGS = "SETTINGS", NAV_ID_WORK_LOCATION = "WORKLOCATION";
    /**
     * Each code constant holds its own name as its value, and comparisons must use equals.
     */
    public static String AT0101 = "AT0101", AT0103 = "AT0103", AT0102 = "AT0102", AT0104 = "AT0104", AT0105 = "AT0105", AT0106 = "AT0106", AT0107 = "AT0107", AT0115 = "AT0115", AT0120 = "AT0120";
    public static String DT0001 = "DT0001", LO0001 = "LO0001", LO0002 = "LO0002", LO0003 = "LO0003";
    public static String UL0001 = "UL0001", UL0003 = "UL0003", UL0006 = "UL0006", UL0002 = "UL0002", UL0007 = "UL0007", UL0005 = "UL0005", UL0004 = "UL0004";
    public static String TS0101 = "TS0101", TS0102 = "TS0102", SO0104 = "SO0104", SO0103 = "SO0103", SO0102 = "SO0102", SO0101 = "SO0101", RG0001 = "RG0001", RG0002 = "RG0002", RG0003 = "RG0003";
    public static String SO0105 = "SO0105", SO0106 = "SO0106", SO0107 = "SO0107", RE0101 = "RE0101", RT0102 = "RT0102";
    public static String AT0202 = "AT0202", AT0203 = "AT0203", AT0204 = "AT0204", AT0205 = "AT0205", AT0206 = "AT0206", AT0207 = "AT0207", AT0208 = "AT0208";

    /**
     * The WFH endpoints, like the profileservice, location, dailyclosureform and announcements
     * paths further down, have no ".json" suffix, so each path must be kept exactly as written.
     */
    public static final String addHomeAddress = domain_name + "wfh/addEmployeeAddress";
    public static final String getHomeAddress = domain_name + "wfh/getEmployeeAddressDetails";
    public static final String getpoi_url = domain_name + "getCustomPoi.json";
    public static final String feedbackFR_url = domain_name + "feedbackfr.json";
    public static final String getprofile_url = domain_name + "getprofile.json";
    public static final String getMyProfile_url = domain_name + "profileservice/getMyProfile";
    public static final String get_my_log_day = domain_name + "getMyLog.json";
    /**
     * app_id holds the same text as HEADER_APP_ID ("app_id").
     */
    public static String comment = "comment", app_id = "app_id", decision = "decision";
    /**
     * These lower-case fields repeat the LOGIN_BODY_ values ("deviceId", "deviceModel" and so on),
     * and xcallid equals JKEY_XCALLID.
     */
    public static String deviceId = "deviceId", deviceIdType = "deviceIdType", deviceModel = "deviceModel", deviceOs = "deviceOs", osVersion = "osVersion", xcallid = "xcallid";
    public static final String requestotp_url = domain_name + "requestOtp.json";
    public static final String get_skip_auth_url = domain_name + "getskipauth.json";
    public static final String resend_url = domain_name + "resend.json";
    public static final String loginVerifyOTP_url = domain_name + "loginVerifyOTP.json";
    public static final String refreshtoken_url = domain_name + "getAccessToken.json";
    public static final String logout_url = domain_name + "appLogout.json";
    public static final String login_url = domain_name + "appLogin.json";
    public static final String miscellaneous_url = domain_name + "miscellaneous.json";
    public static final String teamview_url = domain_name + "getTeamView.json";
    public static final String unifiedlocation_url = domain_name + "getUnifiedLocation.json";
    public static final String locatemember_url = domain_name + "getlastlocation.json";
    public static final String searchview_url = domain_name + "getTeamSearch.json";
    public static final String setlocation_url = domain_name + "location/setMyLocation";
    public static final String loginResendOTP_url = domain_name + "loginResendOTP.json";
    public static final String revgeocode_url = domain_name + "rgc.json";
    public static final String attendance_url = domain_name + "markInMarkOut.json";
    public static final String mydata_url = domain_name + "getMyData.json";
    public static final String get_employee_image = domain_name + "referenceimage.json";
    public static final String verifyFR_url = domain_name + "verifyfr.json";
    public static final String uploadReference_url = domain_name + "uploadreference.json";
    public static final String save_upload_reference_url = domain_name + "saveUploadReference.json";
    public static final String save_verify_fr_url = domain_name + "saveSingleGestureResponse.json";
    public static final String save_reference_url = domain_name + "saveReferenceApiResponse.json";
    /**
     * forms_link has no trailing slash. mark_in_out_forms_link and manager_approval_link end with
     * "/", so a path segment is appended directly to them.
     */
    public static final String forms_link = domain_name + "hybrid/list-of-form";
    public static final String mark_in_out_forms_link = domain_name + "hybrid/mark-in-out-form/";
    public static final String manager_approval_link = domain_name + "static/";
    public static final String get_covid_url = domain_name + "symptomCheckerUrl.json";
    public static final String get_employee_search = domain_name + "terminalSearch.json";
    public static final String get_manager_work_location_url = domain_name + "getManagerWorkLocation.json";
    public static final String get_managerapprovalstatus_forms = domain_name + "managerApprovalStatus.json";
    public static final String get_meta_data_forms = domain_name + "dailyclosureform/getDayClosureFormMetaData";
    public static final String get_my_banner = domain_name + "announcements/getOfferDetails";
    public static final String save_fcm_token = domain_name + "announcements/saveFCMToken";
    public static final String region_url = domain_name + "location/validateRegion";

    public static String NO_ADDRESS = "No address found";
    /**
     * Positions start at -1, which no zero-based index can equal. They are non-final, so any class
     * can change them and every reader sees the new value.
     */
    public static int POI_LIST_MARKOUT_DIALOGUE_POSITION = -1;
    public static int POI_LIST_CURRENT_ITEM = 0, POI_LIST_MARKINOUT_DIALOGUE = 0;
    /**
     * expandedPosition also starts at -1 and is shared through the same mutable static field.
     */
    public static int expandedPosition = -1;
    public static String SUNSET = "sunset";
    /**
     * MODE_SUB (122) and MODE_NO_SUB (121) are distinct int tags.
     */
    public static int MODE_SUB = 122, MODE_NO_SUB = 121;
    /**
     * TEN_SECONDS is 10 × 1000 = 10,000 ms and FIVE_SECONDS is 5,000 ms.
     */
    public static int TEN_SECONDS = 10 * 1000, FIVE_SECONDS = 5 * 1000;
    /**
     * MAX_AGE_OF_LOCATION is 3 × 20 × 1000 = 60,000 ms, one minute. READJUST_CAM_TIME is 1,000 ms
     * and AUTO_CAPTURE_DELAY is 5,000 ms.
     */
    public static int READJUST_CAM_TIME = 1 * 1000, MAX_AGE_OF_LOCATION = 3 * 20 * 1000, AUTO_CAPTURE_DELAY = 5 * 1000;
    public static int SPLASH_DELAY = 1 * 1000;
    /**
     * GET_REQUEST (901) and POST_REQUEST (902) are distinct int tags, not HTTP status codes.
     */
    public static int GET_REQUEST = 901, POST_REQUEST = 902;
    /**
     * 40 × 1000 = 40,000 ms, a shorter limit than MAX_AGE_OF_LOCATION's 60,000 ms.
     */
    public static long MAX_AGE_OF_LOCATION_FOR_CHECKIN_CHECKOUT = 40 * 1000;
    /**
     * The default radius is the string "200" and must be parsed, for example with
     * Integer.parseInt, before numeric use. The office radii below are already ints.
     */
    public static String DEFAULT_CIRCULAR_ZONE_RADIUS = "200";
    public static int OFFICE_LOCATIONS_RADIUS_NF = 5000, OFFICE_LOCATIONS_RADIUS_F = 5000;
    public static int CHECKIN_CHECKOUT_DISABLED_TIME = 1000;
    /**
     * In 30000 + 1000L, the L suffix makes the sum a long, 31,000 ms, for both REQUEST_TIME_OUT
     * and REFRESH_TIME_OUT. MARK_REMINDER_BUFFER is 30,000 ms and SESSION_EXPIRY_BUFFER_TIME is
     * 10,000 ms.
     */
    public static long MARK_REMINDER_BUFFER = 30 * 1000, SESSION_EXPIRY_BUFFER_TIME = 10 * 1000, REQUEST_TIME_OUT = 30000 + 1000L, REFRESH_TIME_OUT = 30000 + 1000L;
}
