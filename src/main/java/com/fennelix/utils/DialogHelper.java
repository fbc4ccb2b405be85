/*
 * Builds and shows AlertDialogs for the app's common prompts and reports button presses through
 * three small callback interfaces. The dialogs with custom layouts first check that the Activity
 * is not finishing, then inflate the layout and create the dialog. They check again before showing
 * it and attaching click listeners to the inflated views. Most button handlers dismiss the dialog
 * before invoking the callback; the OTP dialog calls back first and then dismisses. showOTPDialog
 * also publishes its input field through the static otpDialogInput and runs a two-minute countdown
 * that stops when the dialog is dismissed.
 */
package com.fennelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DialogHelper {
    private static AlertDialog noNetworkAlertDialog;
    /** The input of the OTP dialog shown last, which BaseAppCompatActivity fills from the SMS. */
    public static EditText otpDialogInput;
    static LogFactory.Log log = LogFactory.getLog(DialogHelper.class);

    /**
     * Shortcut for an OK dialog that can't be closed with back or an outside touch.
     */
    public static void showOkDialog(final Context context, String message,
                                    final OnDialogOkClick onDialogOkClick) {
        showOkDialog(context, message, onDialogOkClick, false);
    }

    public static void showOkDialog(final Context context, String message,
                                    final OnDialogOkClick onDialogOkClick, boolean cancelable) {

        // setCancelable is called twice on the builder, and the later call with cancelable wins. A
        // cancelled dialog closes without calling onDialogOkClick, which may be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();
                                if (onDialogOkClick != null) {
                                    onDialogOkClick.onOkClicked();
                                }
                            }
                        }).setCancelable(cancelable);

        builder.create().show();
    }

    /**
     * Shows a title, a message and one OK button from a custom layout, and shows nothing if the
     * Activity is finishing. Cancelling by back or an outside touch closes the dialog without
     * calling onDialogOkClick, which may be null.
     */
    public static void showTitleDialog(final Activity context, String title, String message, final OnDialogOkClick onDialogOkClick, boolean cancelable) {
        if (!context.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, because AlertDialog attaches the view itself through
            // setView.
            View dialogView = inflater.inflate(R.layout.alert_dialog_title_message_layout, null);
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleText);
            TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageText);
            Button okButton = (Button) dialogView.findViewById(R.id.okButton);
            titleTextView.setText(title);
            messageTextView.setText(message);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(cancelable);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(cancelable);

            // Checked again right before show(), because showing a dialog on a finishing Activity
            // can throw WindowManager.BadTokenException.
            if (!context.isFinishing()) {
                alertDialog.show();

                // The OK button belongs to the custom layout, not to AlertDialog, so it has to
                // dismiss the dialog itself.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (null != onDialogOkClick) {
                            onDialogOkClick.onOkClicked();
                        }
                    }
                });
            }
        }
    }

    /**
     * Take photo maps to onPositiveButtonClicked and choose from gallery to
     * onNegativeButtonClicked. Cancel and the close icon only dismiss and report nothing.
     * onDialogOkClick is called without a null check, so it must not be null.
     */
    public static void showGalleryChooserDialog(final Activity context, final OnDialogButtonClick onDialogOkClick, boolean cancelable) {
        if (!context.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.alert_dialog_capture_photo_layout, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(dialogView);
            TextView takePhotoTextView = (TextView) dialogView.findViewById(R.id.takePhotoTextView);
            TextView chooseGalleryTextView = (TextView) dialogView.findViewById(R.id.chooseGalleryTextView);
            Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
            ImageView closeButton = (ImageView) dialogView.findViewById(R.id.closeButton);

            alertDialogBuilder.setCancelable(cancelable);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(cancelable);

            if (!context.isFinishing()) {
                alertDialog.show();

                takePhotoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        onDialogOkClick.onPositiveButtonClicked();
                    }
                });

                chooseGalleryTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        onDialogOkClick.onNegativeButtonClicked();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * resourceId must be a layout containing an EditText with id editTextDialogUserInput; its text
     * is passed to onPositiveButtonClickedWithMessage. An empty entry keeps the dialog open and
     * sets the empty_comment error on the field.
     */
    public static void showCustomAlertDialog(final Activity activity, int resourceId, String positiveText, String negativeTxt, final OnDialogButtonClickWithMessage onDialogOkClick, boolean cancelable) {
        if (!activity.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(resourceId, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(dialogView);
            final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
            // The builder's setCancelable(false) is overridden by
            // alertDialog.setCancelable(cancelable) after create().
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                // This listener is replaced after show(). AlertDialog closes
                                // itself after any listener given to the builder, so a listener
                                // here could not keep the dialog open on empty input.
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                }
                            })
                    .setNegativeButton(negativeTxt,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    // Negative closes through cancel() and then reports, whatever
                                    // was typed.
                                    dialog.cancel();
                                    onDialogOkClick.onNegativeButtonClicked();
                                }
                            });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(cancelable);

            if (!activity.isFinishing()) {
                alertDialog.show();

                // getButton returns the button only once the dialog is shown, so this override
                // must follow show(). A View.OnClickListener set directly skips the automatic
                // dismiss, which lets the empty-text branch keep the dialog open.
                alertDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String comment = userInput.getText().toString();
                        if (!TextUtils.isEmpty(comment)) {
                            alertDialog.dismiss();
                            onDialogOkClick.onPositiveButtonClickedWithMessage(comment);
                        } else {
                            userInput.setError(activity.getString(R.string.empty_comment));
                        }
                    }
                });
            }
        }
    }

    /**
     * Confirm maps to onPositiveButtonClicked and Do it later to onNegativeButtonClicked. A back
     * or outside-touch cancel, when cancelable allows it, reports neither.
     */
    public static void showNotificationConfirmStatusDialog(final Activity activity, String title, String message, final OnDialogButtonClick onDialogOkClick, boolean cancelable) {
        log.verbose("showNotificationConfirmStatusDialog context: " + activity + " title: " + title + " message " + message);
        if (!activity.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.alert_dialog_notification_confirm_appt_layout, null);
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleText);
            TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageText);
            Button doItLaterButton = (Button) dialogView.findViewById(R.id.doItLaterButton);
            Button confirmButton = (Button) dialogView.findViewById(R.id.confirmButton);
            titleTextView.setText(title);
            messageTextView.setText(message);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(cancelable);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(cancelable);

            if (!activity.isFinishing()) {
                alertDialog.show();

                doItLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        onDialogOkClick.onNegativeButtonClicked();
                    }
                });

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        onDialogOkClick.onPositiveButtonClicked();
                    }
                });
            }
        }
    }

    /**
     * Shows the OTP entry dialog with a countdown; hintOTPMessage appears as the field's hint only
     * once the countdown ends. Submitting empty text sets the empty_otp error and keeps the dialog
     * open.
     */
    public static void showOTPDialog(final Activity activity, final OnDialogButtonClickWithMessage onDialogOkClick, String hintOTPMessage, boolean cancelable) {
        if (!activity.isFinishing()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.alert_dialog_otp_layout, null);
            final TextView timeText = (TextView) dialogView.findViewById(R.id.timeText);
            final EditText userInput = (EditText) dialogView.findViewById(R.id.editTextDialogUserInput);
            // Overwritten on every call, so it points at the newest OTP field and keeps pointing
            // at it after that dialog is dismissed.
            otpDialogInput = userInput;
            Button submitButton = (Button) dialogView.findViewById(R.id.submitButton);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setView(dialogView);

            // As in the other dialogs, this builder flag is overridden by the dialog's own
            // setCancelable(cancelable) below.
            alertDialogBuilder.setCancelable(false);

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(cancelable);

            if (!activity.isFinishing()) {
                alertDialog.show();

                // Two-minute countdown ticking once a second. When it ends, the timer text is
                // hidden and hintOTPMessage is shown as the input field's hint.
                final CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stops the timer when the Activity is finishing, so it no longer updates
                        // a view on a closing screen.
                        if (activity.isFinishing()) {
                            cancel();
                            return;
                        }
                        // Splits the remaining time into minutes within the hour and seconds
                        // within the minute. For 95000 ms, toMinutes gives 1 and toHours 0, so
                        // minutes are 1; toSeconds gives 95, minus 60, so seconds are 35 and the
                        // text reads "01:35".
                        String time = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        timeText.setText(time);
                    }

                    public void onFinish() {
                        timeText.setVisibility(View.GONE);
                        userInput.setHint(hintOTPMessage);
                    }
                }.start();

                // Submit, back and outside touch all end in a dismiss, so the countdown stops with
                // the dialog and onFinish never runs after the dialog has closed.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        countDownTimer.cancel();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String otp = userInput.getText().toString();
                        if (!TextUtils.isEmpty(otp)) {
                            // The callback runs while the dialog is still showing. The dismiss
                            // that follows also stops the countdown through the dismiss listener.
                            onDialogOkClick.onPositiveButtonClickedWithMessage(otp);
                            alertDialog.dismiss();
                        } else {
                            userInput.setError(activity.getString(R.string.empty_otp));
                        }
                    }
                });
            }
        }
    }

    /**
     * Message dialog with two builder buttons; each one dismisses the dialog and then calls the
     * matching callback, so onDialogOkClick must not be null. The later setCancelable(cancelable)
     * replaces the earlier false, and a cancel reports neither button.
     */
    public static void showDialog(final Context context, String message, String positiveText, String negativeText,
                                  final OnDialogButtonClick onDialogOkClick, boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();
                                onDialogOkClick.onPositiveButtonClicked();
                            }
                        })
                .setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();
                                onDialogOkClick.onNegativeButtonClicked();
                            }
                        }).setCancelable(cancelable);
        builder.create().show();

    }

    /**
     * Callback for single-button dialogs; showOkDialog and showTitleDialog accept null for it.
     */
    public interface OnDialogOkClick {
        void onOkClicked();
    }

    /**
     * Callback for the text-entry dialogs. From this class's dialogs the message is never empty,
     * because both refuse empty input before calling it.
     */
    public interface OnDialogButtonClickWithMessage {
        void onPositiveButtonClickedWithMessage(String message);

        void onNegativeButtonClicked();

    }

    /**
     * Two-choice callback; each show method decides which on-screen button maps to positive and
     * which to negative.
     */
    public interface OnDialogButtonClick {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
