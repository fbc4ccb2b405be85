package com.fennelix.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push registration token and whether the backend has accepted it. Stored apart from
 * the default preferences, so logout (which clears those) leaves it in place.
 */
public class GCMPreferenceManager {

    private static final String PREF_GCM = "gcm-pref";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_TOKEN_SENT_TO_SERVER = "gcm_token_sent_to_server";

    private final SharedPreferences preferences;

    public GCMPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREF_GCM, Context.MODE_PRIVATE);
    }

    public String getGCMToken() {
        return preferences.getString(KEY_GCM_TOKEN, null);
    }

    public void setGCMToken(String token) {
        preferences.edit().putString(KEY_GCM_TOKEN, token).apply();
    }

    public void setTokenSentToServer(boolean sent) {
        preferences.edit().putBoolean(KEY_TOKEN_SENT_TO_SERVER, sent).apply();
    }
}
