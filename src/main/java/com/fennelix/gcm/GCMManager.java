package com.fennelix.gcm;

import android.os.AsyncTask;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.GCMTokenRequest;
import com.fennelix.utils.SharedPreferenceKeyConstants;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers this device's push token with the backend for the logged-in user.
 */
public class GCMManager {

    /** The push sender this app's messages come from, and the scope of its tokens. */
    private static final String SENDER_ID = "fennelix";
    private static final String SCOPE = "GCM";

    private static GCMManager gcmManager;

    LogFactory.Log log = LogFactory.getLog(GCMManager.class);

    private GCMManager() {
    }

    public static GCMManager getInstance() {
        if (gcmManager == null) {
            gcmManager = new GCMManager();
        }
        return gcmManager;
    }

    /**
     * Sent on every call, because the backend binds the token to whichever user is logged in.
     * The outcome is kept in GCMPreferenceManager. InstanceID refuses the main thread, so the
     * token is fetched, and sent, in the background.
     */
    public void sendGCMTokenToServer() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fetchAndSendToken();
                return null;
            }
        }.execute();
    }

    private void fetchAndSendToken() {
        final GCMPreferenceManager gcmPreference = App.get().getGCMPreference();
        final String gcmToken;
        try {
            gcmToken = InstanceID.getInstance(App.getAppContext()).getToken(SENDER_ID, SCOPE);
        } catch (IOException e) {
            log.error("GCM token not available", e);
            gcmPreference.setTokenSentToServer(false);
            return;
        }
        if (!gcmToken.equals(gcmPreference.getGCMToken())) {
            gcmPreference.setGCMToken(gcmToken);
            gcmPreference.setTokenSentToServer(false);
        }
        String authorization = "Token " + App.get().getDefaultAppSharedPreferences()
                .getString(SharedPreferenceKeyConstants.TOKEN, "");
        App.get().getApiFactory().getBaseApi()
                .registerGCMTokenToServer(authorization, new GCMTokenRequest(gcmToken))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            log.verbose("registerGCMTokenToServer successful");
                            gcmPreference.setTokenSentToServer(true);
                        } else {
                            log.error("registerGCMTokenToServer failed, code: " + response.code());
                            gcmPreference.setTokenSentToServer(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        log.error("registerGCMTokenToServer failed", t);
                        gcmPreference.setTokenSentToServer(false);
                    }
                });
    }
}
