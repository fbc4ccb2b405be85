/*
 * Defines string key constants for user profile fields, tokens, staff permission, a selected
 * status item and doctor lists. As interface fields they are implicitly public static final, so
 * every user shares one spelling.
 */
package com.fennelix.utils;

public interface SharedPreferenceKeyConstants {

    String TOKEN = "token";

    String FIRST_NAME = "first_name";
    String LAST_NAME = "last_name";
    String EMAIL = "email";
    String FULL_NAME = "full_name";
    String PROFILE_PIC = "profile_pic";
    String USERNAME = "username";
    String ID = "id";
    String MOBILE_NUMBER = "mobile_number";
    String USER_ID = "user_id";
    String GROUP_NAME = "group_name";
    String MODULE_NAME = "module_name";
    String GENDER = "gender";
    String LAST_LOGIN = "last_login";
    /**
     * The key is camel case, unlike the snake case of the rest, so code should use this constant
     * rather than retyping the name.
     */
    String DOB = "dateOfBirth";
    String DATE_JOINED = "date_joined";
    String EXTRA_SETTING = "extra_setting";
    String FTE_STEP = "fte_step";
    String STAFF_TOKEN = "staff_token";
    String STAFF_PERMISSION = "staff_permission";
    String SELECTED_STATUS_ITEM = "status";
    String DEFAULT_STATUS_ITEM = "all";
    String READ_PHONE_STATE_PERMISSION_GRANTED = "read_phone_state_permission_granted";

    String DOCTOR_HEALTH_CENTER_LIST = "doctor_health_center_list";
    String DOCTOR_LIST = "doctor_list";
}
