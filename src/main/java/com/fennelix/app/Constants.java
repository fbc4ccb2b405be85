/*
 * Collects application-wide constants: server URL parts and derived endpoints, date and time
 * patterns, intent extra keys, request codes, setup step numbers and drawer labels. Fields of an
 * interface are implicitly public static final, so the string concatenations below are
 * compile-time constants.
 */
package com.fennelix.app;

public interface Constants
{
    String WEB_VIEW_URL_EXTRA           = "web_view_url";

    String SCHEME                       = "https://";
    String HOST_NAME                    = "api.clinicdesk.example";
    String PORT_NAME                    = "";
    String UPLOAD_DOCUMENT_RESOURCE_NAME = "patientresources";
    /**
     * Both this and DOWNLOAD_URL are SCHEME, HOST_NAME, a colon and PORT_NAME with no trailing
     * slash, so paths appended to them must start with a slash, as DENTAL_ORDERS_LIST_URL does.
     */
    String PROFILE_PIC_BASE_URL         = SCHEME + HOST_NAME + ":" + PORT_NAME;
    String DOWNLOAD_URL                 = SCHEME + HOST_NAME + ":" + PORT_NAME;
    String UPLOAD_HEALTH_CENTER_IMAGE_RESOURCE_NAME = "healthCentres";
    String WEB_VIEW_TITLE_EXTRA = "web_view_title";
    String MEDIA_TYPE_IMAGE             = "image/png";
    /**
     * The request codes 211, 1331 and 101 all differ, so a result handler comparing against them
     * can tell the requests apart.
     */
    int PICK_FILE_REQUEST = 211;
    int INTENT_EXTRA_CAMERA_PICK_REQUEST = 1331;
    String PRESCRIPTION = "prescription";
    String INTENT_EXTRA_SELECTED_DATE = "selected_date";
    int    INTENT_EXTRA_PROFILE_INTENT      = 101;
    String INTENT_EXTRA_GENDER = "gender";
    String SUCCESS = "success";
    /**
     * Patterns use SimpleDateFormat letters: MMMM is the full month name and MMM the short one, hh
     * is a 12-hour clock with a as the AM/PM marker, and HH is a 24-hour clock.
     */
    String DISPLAY_DATE_FORMAT = "dd-MMMM-yyyy";
    String TIME_SLOTS_NOT_AVAILABLE = "time slots for selected date is not available";
    String DISPLAY_TIME_FORMAT = "hh:mm a";
    String SERVER_DATE_FORMAT = "MM-dd-yyyy";
    String SERVER_TIME_FORMAT = "HH:mm:ss";
    String SERVER_TIME_HOUR_MIN_FORMAT = "HH:mm";
    String DISPLAY_DATE_TIME_FORMAT = "dd-MMMM-yyyy hh:mm a";
    /**
     * String.format pattern that pads each field to two digits, so minutes 5 and seconds 7 give
     * 05:07.
     */
    String COUNTDOWN_TIMER_FORMAT      = "%02d:%02d";
    int MIN_LENGTH_PASSWORD = 6;
    String GENDER_MALE = "male";
    String GENDER_FEMALE = "female";
    /**
     * The T and Z are quoted, so they are read and written as literal characters rather than
     * parsed as a time zone.
     */
    String UTC_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    String UTC_TIME__SECONDS_DECIMAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
    String DATE_FORMAT_COMMA_SEPARATED  = "MMM dd, yyyy";
    String THREE_LETTER_MONTH_FORMAT = "dd MMM yy";
    String THREE_LETTER_MONTH_TIME_FORMAT = "dd MMM yy hh:mm a";
    String FAILURE = "";
    /**
     * Unlike PROFILE_PIC_BASE_URL, this ends with a slash, so the billing paths below are appended
     * without a leading one.
     */
    String BASE_URL = SCHEME + HOST_NAME + ":" + PORT_NAME + "/";
    String BILLING_LIST_URL = BASE_URL + "api/bl/invoices/";
    /**
     * Setup step numbers rise from 1 to 4, with 4 being the value named for all steps completed.
     */
    int FTE_STEP_ADD_SPECIALITY_REMAINING = 1;
    int FTE_STEP_ADD_HEALTH_CENTER_REMAINING = 2;
    int FTE_STEP_ADD_CLINIC_REMAINING = 3;
    int FTE_STEP_ALL_STEPS_COMPLETED = 4;
    String INTENT_EXTRA_ERROR_CODE = "error_code";
    String MESSAGE = "message";
    String BILLING_DUE_AMOUNT_LIST_URL = BASE_URL + "api/bl/invoices/due/";
    String HEALTH_CENTER_DETAIL_DOWNLOAD = "profile_photo";
    String INTENT_EXTRA_FULL_SCREEN_IMAGE_TITLE = "full_screen_image_title";
    String BUILD_TYPE_RELEASE = "release";
    String TYPE_DOCTOR = "doctor";
    String CONTACT_EMAIL = "support@clinicdesk.example";
    String MAIL_TO = "mailto:";
    String CONTACT_NUMBER = "+910000000000";
    String YEAR_MONTH_DATE_FORMAT = "yyyy-MM-dd";
    String DATE_OF_BIRTH_FORMAT = "dd-MM-yyyy";
    String STAFF_LOGIN = "staff";
    String PATIENT_APPOINTMENT_DATE_FORMAT = "dd-MM-yyyy";
    String INTENT_EXTRA_PATIENT_DETAIL_BY_NUMBER = "patient_detail_using_number";
    String INTENT_EXTRA_PHONE_NUMBER = "phone_number";
    String PATIENT = "patient";
    /**
     * Same value as PATIENT, just as INTENT_EXTRA_APPOINTMENT equals APPOINTMENT, so these keys
     * address the same Bundle entry.
     */
    String INTENT_EXTRA_PATIENT = "patient";
    String INTENT_EXTRA_PATIENT_NAME = "patient_name";
    String WEB_VIEW_LONG_PRESS_ENABLED = "web_view_long_press_enabled";
    String WEB_VIEW_NEED_ACTION_BACK = "web_view_back_button_needed";
    String PHONE_RECEIVER_TIME_FORMAT = "h:mm a";
    String BILLING = "billing";
    String BILLING_ACCEPT_PAYMENT = "billing_accept_payment";
    String BILLING_PAYMENT_DETAIL = "billing_payment_detail";
    String BILLING_REMAINDER = "billing_remainder";
    String BILLING_ITEM_DETAIL = "billing_item_Detail";
    String DENTAL_ORDERS_LIST_URL = DOWNLOAD_URL + "/dentist/lab_order/list";
    String INVENTORY = "inventory";
    String INTENT_EXTRA_PRODUCT = "selected_product";
    String STATUS = "status";
    String INTENT_EXTRA_INVOICE = "invoice";
    String INTENT_EXTRA_APPOINTMENT = "appointment";
    String INTENT_EXTRA_NEW_APPOINTMENT = "new_appointment";
    String APPOINTMENT = "appointment";
    String INTENT_EXTRA_CALLING_CLASS_SIMPLE_NAME = "callingClassName";
    /**
     * Drawer labels are plain English strings, so any code that matches drawer items against them
     * must use exactly this text.
     */
    String DRAWER_PATIENTS = "Patients";
    String DRAWER_APPOINTMENTS = "Appointments";
    String DRAWER_BILLINGS = "Billings";
    String DRAWER_DENTAL_LAB = "Dental Lab";
    String DRAWER_HOME = "Home";
    String DRAWER_SETTINGS = "Settings";
    String DRAWER_HELP = "Help";
    String DRAWER_RATE_US = "Rate Us";
    String DRAWER_LOGOUT = "Logout";
    String INTENT_EXTRA_HEALTH_CENTER_DETAIL = "health_center_model";
    String INTENT_EXTRA_DOC_HC_ID = "doctorHealthCenterIdInternal";
    String INTENT_EXTRA_HEALTH_CENTER_ID = "health_center_id";
    String INTENT_EXTRA_DOCTOR_ID = "doctor_id";
    String SETTING = "setting";
    String IS_NEGATIVE_INVENTORY_ALLOWED = "isNegativeInventoryAllowed";
    String DRAWER_CHANGE_PASSWORD = "Change Password";
}
