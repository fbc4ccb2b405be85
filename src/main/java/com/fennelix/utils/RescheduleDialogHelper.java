/*
 * Shows a dialog for choosing a new date and time slot, prefilled with the current appointment,
 * and hands the chosen pair to a callback once neither is empty. Every shown date starts a slot
 * request through fetchTimeSlotFromApi, and the result goes into the static slotModels, which the
 * time field reads when it opens the slot list dialog. slotModels is cleared before each request,
 * and a response is dropped when its date no longer matches the date field. Because the list is
 * static, it is shared by every dialog opened from this class.
 */
package com.fennelix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.SlotDataModel;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.adapter.SlotTimeListAdapter;

import java.util.List;

public class RescheduleDialogHelper {

    static LogFactory.Log log = LogFactory.getLog(RescheduleDialogHelper.class);

    /**
     * Holds null while a request is pending or after a failure; in that state the slot picker
     * opens nothing.
     */
    private static List<SlotDataModel> slotModels;

    public static void showRescheduleAlertDialog(final Activity activity, final OnDateTimeSelectedListener callback, final String currentAppointmentDate,
                                                 String currentAppointmentTime, final String doctorHealthCenterId, boolean cancelable) {
        // Returns before inflating anything when the activity is already finishing.
        if (activity.isFinishing())
            return;

        View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_reschedule_layout, null);
        final TextView reScheduleDateTextView = (TextView) view.findViewById(R.id.reScheduleDateTextView);
        final TextView reScheduleTimeTextView = (TextView) view.findViewById(R.id.reScheduleTimeTextView);
        Button reScheduleUpdateButton = (Button) view.findViewById(R.id.reScheduleUpdateButton);
        final LinearLayout progressBarLayout = (LinearLayout) view.findViewById(R.id.progressBarLayout);
        final TextView slotTimeNotAvailableText = (TextView) view.findViewById(R.id.slotTimeNotAvailableText);
        ImageView closeButton = (ImageView) view.findViewById(R.id.closeButton);


        // Prefilled values let update succeed without any change, and the first slot request uses
        // currentAppointmentDate.
        reScheduleDateTextView.setText(currentAppointmentDate);
        reScheduleTimeTextView.setText(currentAppointmentTime);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // cancelable decides whether the back key can dismiss the dialog; the close icon dismisses
        // it either way.
        dialog.setCancelable(cancelable);
        if (activity.isFinishing())
            return;

            dialog.show();
            progressBarLayout.setVisibility(View.VISIBLE);
            // Cleared before the request so that slots from an earlier dialog or date cannot be
            // picked while this one loads.
            slotModels = null;
            fetchTimeSlotFromApi(currentAppointmentDate, doctorHealthCenterId, new OnSlotTimeReceiveListener() {
                @Override
                public void onSlotTimeReceived(List<SlotDataModel> slotDataModelList) {

                    // TextUtils.equals compares the String with the field's CharSequence by
                    // content, so a response for a date the user has since replaced is dropped.
                    if (!TextUtils.equals(currentAppointmentDate, reScheduleDateTextView.getText()))
                        return;
                    slotModels = slotDataModelList;
                    progressBarLayout.setVisibility(View.GONE);
                    // A null list comes from onFailure. An empty list only hides the progress
                    // layout without showing the banner, and the slot picker then opens nothing.
                    if (slotModels == null)
                        showSlotNotAvailableView(activity, slotTimeNotAvailableText);
                }
            });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The date is checked before the time, so only one error shows at a time. The callback
        // fires after the dialog is dismissed and receives the texts exactly as displayed.
        reScheduleUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = reScheduleDateTextView.getText().toString();
                String time = reScheduleTimeTextView.getText().toString();
                if (TextUtils.isEmpty(date)) {
                    reScheduleDateTextView.setError(activity.getString(R.string.empty_date));
                } else if (TextUtils.isEmpty(time)) {
                    reScheduleTimeTextView.setError(activity.getString(R.string.empty_time));
                } else {
                    dialog.dismiss();
                    callback.onDateTimeSelected(date, time);
                }
            }
        });

        // Passes the current slotModels; while they are loading or after a failure they are null
        // and the tap does nothing.
        reScheduleTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.verbose("reScheduleTimeTextView onClick");
                showCustomDialogForSlotTime(activity, slotModels, new OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String timeText) {

                        log.verbose("showRescheduleAlertDialog showCustomDialogForSlotTime timeText: " + timeText);
                        reScheduleTimeTextView.setText(timeText);
                        reScheduleTimeTextView.setError(null);
                    }
                });
            }
        });

        reScheduleDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.verbose("showRescheduleAlertDialog reScheduleDateTextView onClick");
                // The date format given here must match the input pattern fetchTimeSlotFromApi
                // uses for its conversion.
                DatePickerDialog.showDatePicker(activity, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final String formattedDate) {
                        log.verbose("reScheduleDateTextView showDatePicker formatted Date: " + formattedDate);

                        reScheduleDateTextView.setText(formattedDate);
                        // The old time belongs to the previous date's slots, so it is cleared and
                        // update will ask for a time again.
                        reScheduleTimeTextView.setText("");
                        reScheduleDateTextView.setError(null);
                        progressBarLayout.setVisibility(View.VISIBLE);
                        slotModels = null;
                        // Each date change starts a new fetch. A response for a date that is no
                        // longer shown is ignored.
                        fetchTimeSlotFromApi(formattedDate, doctorHealthCenterId, new OnSlotTimeReceiveListener() {
                            @Override
                            public void onSlotTimeReceived(List<SlotDataModel> slotDataModelList) {

                                if (!TextUtils.equals(formattedDate, reScheduleDateTextView.getText()))
                                    return;
                                slotModels = slotDataModelList;
                                progressBarLayout.setVisibility(View.GONE);
                                if (slotModels == null)
                                    showSlotNotAvailableView(activity, slotTimeNotAvailableText);

                            }
                        });
                    }
                }, "dd-MMMM-yyyy", null);
            }
        });
    }

    /**
     * Slides the message in, then a background thread waits 1.5 s and hides it through
     * runOnUiThread, since views may only be changed on the main thread. An interrupt ends the
     * wait early and the message is hidden at once.
     */
    private static void showSlotNotAvailableView(final Activity activity, final TextView slotTimeNotAvailableText) {
        log.verbose("");
        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_up);
        slotTimeNotAvailableText.startAnimation(slideUpAnimation);
        slotTimeNotAvailableText.setVisibility(View.VISIBLE);

        new Thread() {
            public void run() {

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slotTimeNotAvailableText.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }


    /**
     * Does nothing for a null or empty list. Otherwise it shows a title-less dialog as wide as the
     * window that lists the slots; picking one dismisses the dialog and reports that slot's time
     * string.
     */
    public static void showCustomDialogForSlotTime(final Activity activity, List<SlotDataModel> slotDataModelList, final OnTimeSelectedListener
            onTimeSelectedListener) {

        if (slotDataModelList == null || slotDataModelList.isEmpty())
            return;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_slot_time_layout);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // copyFrom keeps the dialog's existing window attributes, so only the width and height
        // change.
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView slotTimeRecyclerView = (RecyclerView) dialog.findViewById(R.id.slotTimeRecyclerView);
        slotTimeRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        SlotTimeListAdapter slotTimeListAdapter = new SlotTimeListAdapter(activity, slotDataModelList);
        slotTimeListAdapter.setOnItemClickListener(new SlotTimeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(String slotTime) {

                log.verbose("showCustomDialogForSlotTime onItemClicked selected slotTime: " + slotTime);
                // The dialog is dismissed before the time is reported, and the isShowing check
                // guards the dismiss.
                if (dialog.isShowing())
                    dialog.dismiss();

                onTimeSelectedListener.onTimeSelected(slotTime);
            }
        });

        slotTimeRecyclerView.setAdapter(slotTimeListAdapter);
        // The dialog is not shown if the activity began finishing while it was being built.
        if (activity.isFinishing())
            return;

        dialog.show();
    }

    /**
     * Starts the request and returns null at once. Slots arrive only through the listener: the
     * list on success, null on failure.
     */
    private static List<SlotDataModel> fetchTimeSlotFromApi(String selectedDate, String doctorHealthCenterId, final OnSlotTimeReceiveListener
            onSlotTimeReceiveListener) {

        // Turns the picker's day, full month name and year pattern into the numeric month-day-year
        // form sent to the service.
        String convertedDate = DateConversionUtils.convertSimpleDateFormat(selectedDate, "dd-MMMM-yyyy", "MM-dd-yyyy");

        AppointmentRequestService.get().requestNewAppointmentSlots(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {

                log.verbose("fetchTimeSlotFromApi requestNewAppointmentSlots onSuccess");
                // This is an unchecked cast, so the success payload must be a List of
                // SlotDataModel.
                List<SlotDataModel> slotModels = (List<SlotDataModel>) object;
                log.verbose("fetchTimeSlotFromApi onSuccess slotDataModelList: " + slotModels);
                onSlotTimeReceiveListener.onSlotTimeReceived(slotModels);
            }

            @Override
            public void onFailure(String error) {
                log.verbose("fetchTimeSlotFromApi requestNewAppointmentSlots onFailure error: " + error);
                onSlotTimeReceiveListener.onSlotTimeReceived(null);
            }
        }, convertedDate, doctorHealthCenterId, 0);
        return null;
    }
    /**
     * Receives the date and time texts as shown in the dialog: either the passed-in values or the
     * picker's dd-MMMM-yyyy date together with a time from the slot list.
     */
    public interface OnDateTimeSelectedListener {

        void onDateTimeSelected(String date, String time);
    }

    public interface OnTimeSelectedListener {

        void onTimeSelected(String timeText);
    }

    /**
     * A null list signals that the request failed.
     */
    public interface OnSlotTimeReceiveListener {
        void onSlotTimeReceived(List<SlotDataModel> slotDataModel);
    }
}
