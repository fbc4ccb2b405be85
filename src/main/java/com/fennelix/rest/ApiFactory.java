/*
 * Builds one OkHttp client and a Retrofit service for BaseApi during construction, so getBaseApi
 * is ready as soon as the object exists. The client restricts hostnames, logs a 401 and broadcasts
 * it to ErrorCodeReceiver, and uses long timeouts. Retrofit pairs that client with the base URL
 * and a Gson converter.
 */
package com.fennelix.rest;

import com.fennelix.app.Constants;
import android.content.Intent;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.receiver.ErrorCodeReceiver;
import com.fennelix.rest.api.BaseApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    private static final String accept = "application/json";
    private static final String contentType = "application/json";
    LogFactory.Log log = LogFactory.getLog(ApiFactory.class);
    private BaseApi baseApi;
    private OkHttpClient okClient;

    public ApiFactory() {
        init();
    }

    private void init() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Fixed to "release", so the body-logging interceptor below is not added.
        String buildType = "release";
        if (!buildType.equals("release")) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(logging);
        }

        httpClient.addInterceptor(new okhttp3.Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

                Request original = chain.request();
                String token = App.get().getDefaultAppSharedPreferences().getString("token", "");
                String authHeaderString = "Token " + token;
                original.newBuilder()
                        .header("Content-Type", contentType)
                        .header("Accept", accept)
                        .header("Authorization", authHeaderString)
                        .method(original.method(), original.body());

                // The response is returned to the caller whatever its code; a 401 also triggers
                // the broadcast.
                okhttp3.Response response = chain.proceed(original);

                if (response.code() == 401) {
                    log.error("code 401 Unauthorized");
                    // An explicit intent aimed at ErrorCodeReceiver, carrying the status code
                    // under "error_code", which that receiver compares against 401.
                    Intent intent = new Intent(App.getAppContext(), ErrorCodeReceiver.class);
                    intent.putExtra("error_code", response.code());
                    App.getAppContext().sendBroadcast(intent);
                }
                return response;
            }
        });

        // A connection is accepted only when the host equals Constants.HOST_NAME, ignoring case,
        // and the platform default verifier also accepts the session for it; otherwise the
        // connection fails.
        httpClient.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return hostname.equalsIgnoreCase(Constants.HOST_NAME)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });

        // Five-minute connect and read timeouts, so a stalled server holds a call open that long
        // before it fails.
        httpClient.connectTimeout(5L, TimeUnit.MINUTES);
        httpClient.readTimeout(5L, TimeUnit.MINUTES);

        okClient = httpClient.build();

        // okClient has to be built before this call, because createGsonConverterClient hands it to
        // Retrofit.
        baseApi = createGsonConverterClient().create(BaseApi.class);
    }

    /**
     * Relative endpoint paths in BaseApi resolve against Constants.BASE_URL, and Gson maps request
     * and response bodies to and from JSON.
     */
    private Retrofit createGsonConverterClient() {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();
    }

    public BaseApi getBaseApi() {
        return baseApi;
    }
}
