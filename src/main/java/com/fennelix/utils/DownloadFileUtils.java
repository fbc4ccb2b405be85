package com.fennelix.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadFileUtils {

    public static final String DOCUMENT_FOLDER_NAME = "Documents";
    private static final String DOWNLOAD_FOLDER_NAME = "FenneLix" + File.separator;
    public static final String PDF_FOLDER_NAME = "Prescription" + File.separator;
    private static ProgressDialog progressDialog;
    private static LogFactory.Log log = LogFactory.getLog(DownloadFileUtils.class);
    private static DownloadManager downloadManager;
    /**
     * Id of the latest enqueued download; the receiver unregisters itself only on the broadcast
     * carrying this id.
     */
    private static long downloadReference;
    /**
     * Fallback MIME type from the last downloadAndOpenChooser call, used when the file extension
     * yields none.
     */
    private static String mediaType;
    private static String mimeType;
    private static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.verbose("downloadReceiver");
            try {
                // Hides the spinner on every broadcast that reaches the receiver, before checking
                // which download finished.
                hideProgressDialog();
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // 0 is used when the broadcast carries no id.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = downloadManager.query(query);
                    try {
                    // An empty cursor means there is no row for that id, so nothing is opened,
                    // though the finally block still runs.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                            String downloadedUriStr = c.getString(columnIndex);
                            log.verbose("downloaded Uri String: " + downloadedUriStr);

                            // The local URI is a string; File is used only to take its last path
                            // segment as the file name.
                            File downloadedFile = new File(downloadedUriStr);
                            String downloadedFileName = downloadedFile.getName();
                            String extension = MimeTypeMap.getFileExtensionFromUrl(downloadedFileName);
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String type = mime.getMimeTypeFromExtension(extension);
                            if (type == null) {
                                if (mediaType != null) {
                                    type = mediaType;
                                } else {
                                    type = "*/*";
                                }
                            }
                            Intent openIntent = new Intent();
                            openIntent.setAction(Intent.ACTION_VIEW);
                            openIntent.setDataAndType(Uri.parse(downloadedUriStr), type);
                            // A failure here, such as no app able to view the type, is caught by
                            // the outer catch and only printed.
                            context.startActivity(openIntent);
                        }
                    }
                    } finally {
                        // Runs even when opening fails. The receiver stays registered through
                        // completions of other downloads and is removed only when the tracked one
                        // finishes.
                        c.close();
                        if (downloadId == downloadReference) {
                            context.unregisterReceiver(this);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Saves fileName in the app's external Downloads directory, allowed over Wi-Fi and mobile
     * data, including roaming, with a visible system notification while it runs. Calling again
     * before completion replaces downloadReference and mediaType, so only the newer download is
     * tracked.
     */
    public static void downloadAndOpenChooser(Context context, String downloadUrl, String fileName, String mediaType) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setTitle(fileName);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadReference = downloadManager.enqueue(request);

        IntentFilter downloadCompleteFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, downloadCompleteFilter);

        DownloadFileUtils.mediaType = mediaType;
        // A new ProgressDialog is built on every call, replacing the static one.
        initProgressBar(context);
        showProgressDialog(context);
    }

    /**
     * Devices at KitKat or lower get the dialog style through a ContextThemeWrapper, others
     * through the constructor's theme argument. The spinner can't be cancelled by the user, and a
     * failure here is only logged.
     */
    @SuppressLint("RestrictedApi")
    private static void initProgressBar(Context context) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(new ContextThemeWrapper(context, R.style.CustomProgressDialogStyleKitkat));
            } else {
                progressDialog = new ProgressDialog(context, R.style.CustomProgressDialogStyle);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        } catch (Exception e) {
            log.error("Download File Utils exception: " + e);
        }
    }

    private static void showProgressDialog(Context context) {
        showProgressDialog(context.getString(R.string.progress_dialog_downloading_msg), false);
    }

    /**
     * Does nothing while the dialog is already showing, so repeated calls don't reset the message.
     * Any exception, including one from a null progressDialog, is swallowed.
     */
    protected static void showProgressDialog(String dialogue, boolean cancelable) {
        try {
            if (progressDialog.isShowing()) {
                ;// do nothing
            } else {
                progressDialog.setMessage(dialogue);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Method to hide the progress dialog.
     */
    private static void hideProgressDialog() {
        // The null check covers a broadcast arriving before any dialog was built; errors from
        // dismiss are swallowed.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the body in 4 KB chunks to filename in the app's external PDF_FOLDER_NAME folder.
     * Returns true only once the whole stream is copied and flushed.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String filename) {
        try {
            // An existing file with the same name is truncated and overwritten.
            File outputFile = new File(App.get().getExternalFilesDir(PDF_FOLDER_NAME), filename);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(outputFile);

                while (true) {
                    // read may return fewer than 4096 bytes, and only that count is written. A
                    // 10000-byte body that arrives as 4096, 4096 and 1808 logs totals of 4096,
                    // 8192 and 10000.
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    log.verbose("downloaded size " + fileSizeDownloaded);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // A read or write failure returns false and leaves the partly written file on
                // disk.
                return false;
            } finally {
                // The streams are closed after the return value is chosen. If close throws, the
                // outer catch turns even a completed copy into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
