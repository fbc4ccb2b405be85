/*
 * Stateless static helpers used across screens: email and phone checks, connection, service and
 * camera queries, a Play Store launch, a storage permission request and MIME lookup. Image file
 * paths come from one private builder under named external directories of App.get(). Price
 * arithmetic is layered, with total built on tax and tax built on discount, so a change to the
 * discount rule moves all three results.
 */
package com.fennelix.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for validation, device checks, media files and billing arithmetic.
 */
public class Utils {
    private static LogFactory.Log log = LogFactory.getLog(Utils.class);

    /**
     * Only this type value yields a file; getOutputMediaFile returns null for any other, so
     * callers of the three public file helpers must pass 1.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Passed to requestPermissions so the activity's permission result callback can match the
     * answer to this request.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 120;

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 10 to 13 characters of a phone number, e.g. "9876543210" or "02226001234".
     */
    public static boolean isValidMobile(String phone) {
        // The length counts every character, including '+', spaces or dashes, so "+91 98765 43210"
        // at 15 characters is rejected whatever the pattern says.
        return !TextUtils.isEmpty(phone) && phone.length() >= 10 && phone.length() <= 13
                && Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no network at all; a network that exists but is not
        // connected also counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the app's page in the Play Store app, or on the Play Store web site when no store app
     * is installed.
     */
    public static void launchPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            log.verbose("launchPlayStore no store app, opening web page");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceSupportCamera() {
        PackageManager packageManager = App.get().getPackageManager();
        // FEATURE_CAMERA_ANY covers front or external cameras; FEATURE_CAMERA, the back camera, is
        // checked as well.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns true when reading external storage is granted; otherwise asks for it and returns
     * false, so the user repeats the action once it is granted.
     */
    public static boolean checkReadExternalStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // requestPermissions returns at once; the user's answer arrives later in the activity's
        // permission result callback with code 120.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
        return false;
    }

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
    }

    public static String getCurrentDateInStringFormat(String pattern) {
        // The default locale means digits and month names follow the device language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static File getDocumentOutputMediaFile(int type) {
        return getOutputMediaFile("documents", type);
    }

    public static File getPrescriptionOutputMediaFile(int type) {
        return getOutputMediaFile("prescriptions", type);
    }

    public static File getProfilePicOutputMediaFile(int type) {
        return getOutputMediaFile("profile", type);
    }

    /**
     * A new timestamped IMG_*.jpg path in the app's external files directory of that name.
     */
    private static File getOutputMediaFile(String directoryName, int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        // getExternalFilesDir gives an app-specific directory of that name, creating it if needed.
        File mediaStorageDir = App.get().getExternalFilesDir(directoryName);
        // Locale.US keeps the digits ASCII; the 17 digits run down to milliseconds, so two calls
        // in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
    }

    /**
     * True for a number above zero, e.g. "12.5" or ".25"; false for "", "0" or text.
     */
    public static boolean isTextToShown(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // parseDouble trims surrounding whitespace, so " 7 " counts as shown; "-3" and "NaN"
            // compare as not above zero.
            return Double.parseDouble(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The discount on price × quantity: a percentage of it when inPercent, else the amount itself.
     */
    public static double calculateDiscountPrice(double price, double quantity, double discount, boolean inPercent) {
        // A flat discount ignores quantity: price 200, quantity 5, discount 10 gives 100 in
        // percent mode but 10 otherwise.
        return inPercent ? price * quantity * discount / 100 : discount;
    }

    /**
     * Tax is charged on the subtotal less the discount.
     */
    public static double calculateTaxPrice(double price, double quantity, double discount, double tax, boolean inPercent) {
        // Example: price 200, quantity 5 gives 1000; a 10 percent discount is 100; tax 5 gives
        // (1000 - 100) * 5 / 100 = 45.
        return (price * quantity - calculateDiscountPrice(price, quantity, discount, inPercent)) * tax / 100;
    }

    /**
     * Subtotal less discount plus tax, e.g. 1000 - 100 + 45 = 945.
     */
    public static double calculateTotalPrice(double price, double quantity, double discount, double tax, boolean inPercent) {
        // The discount is worked out twice, here and inside calculateTaxPrice, from the same
        // inputs, so both uses always agree.
        return price * quantity - calculateDiscountPrice(price, quantity, discount, inPercent)
                + calculateTaxPrice(price, quantity, discount, tax, inPercent);
    }
}
