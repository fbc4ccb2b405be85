/*
 * Collects a health center's weekly opening slots during sign-up and sends them in one request.
 * onResume loads the clinic list to get doctorHealthCenterId. The add icon checks the from and to
 * times and the selected weekdays, then appends a TimeScheduleModel to timeScheduleModelList,
 * which the recycler adapter shows. The done button sends that list, or a single slot read
 * straight from the fields when the list is empty. The time pickers write into the two text views,
 * and both the add and done paths read those texts. A successful send stores sign-up step 4 in
 * shared preferences and restarts the task at LoginActivity.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.TimeScheduleModel;
import com.fennelix.rest.models.requests.SignUpRequest;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.ClinicRequestService;
import com.fennelix.rest.service.SignUpRequestService;
import com.fennelix.ui.adapter.AddClinicTimeScheduleAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.DialogHelper;
import com.touchboarder.weekdaysbuttons.WeekdaysDataItem;
import com.touchboarder.weekdaysbuttons.WeekdaysDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The bound views are null until ButterKnife.bind runs in onCreate; timeScheduleModelList is the
 * one list that both the adapter and the done handler read.
 */
public class SignUpAddClinicTimeScheduleActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(SignUpAddClinicTimeScheduleActivity.class);
    @BindView(R.id.fromTimeTextView)
    TextView fromTimeTextView;
    @BindView(R.id.toTimeTextView)
    TextView toTimeTextView;
    @BindView(R.id.emptyDurationTextView)
    TextView emptyDurationTextView;
    @BindView(R.id.addDateTimeIcon)
    ImageView addDateTimeIcon;
    @BindView(R.id.addAvailableTimeRecyclerView)
    RecyclerView addAvailableTimeRecyclerView;
    private AddClinicTimeScheduleAdapter addClinicTimeScheduleAdapter;
    /**
     * Stays empty until the clinic list load succeeds, and onDoneButtonClicked refuses to send
     * while it is empty.
     */
    private String doctorHealthCenterId;
    private WeekdaysDataSource weekdaysDataSource;
    /**
     * Holds the Calendar day first, then is rewritten to the widget's index before that day is
     * preselected.
     */
    private int dayOfWeek;
    /**
     * The same instance is handed to the adapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private List<TimeScheduleModel> timeScheduleModelList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must run before the two init helpers, because both use the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_clinic_time_schedule_layout);
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_add_schedule));
        setActionBarBackEnable();
        initWeekDayWidget();
        initTimeSlotRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the clinic list and refreshes
        // the id.
        fetchDoctorHealthCenterId();
    }

    private void fetchDoctorHealthCenterId() {
        log.verbose("fetchDoctorHealthCenterId");
        showProgressDialog();
        ClinicRequestService.get().loadClinicList(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // Only the first entry's id is used; an empty list makes get(0) throw, the
                    // catch handles it, and doctorHealthCenterId stays as it was.
                    List<DoctorHealthCenterModel> doctorHealthCenterHealthCenterList = DoctorHealthCenterModel.getDoctorHealthCenterList(null);
                    if (doctorHealthCenterHealthCenterList != null) {
                        doctorHealthCenterId = doctorHealthCenterHealthCenterList.get(0).getDoctorHealthCenterId();
                    }
                    hideProgressDialog();
                } catch (Exception e) {
                    // Any exception still dismisses the progress dialog, so it is never left on
                    // screen.
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(String err) {
                hideProgressDialog();
            }
        }, false);
    }

    private void initTimeSlotRecyclerView() {
        log.verbose("init time slot recycler view");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts item 0 at the bottom, so later slots appear above earlier ones.
        linearLayoutManager.setReverseLayout(true);
        addAvailableTimeRecyclerView.setLayoutManager(linearLayoutManager);
        addClinicTimeScheduleAdapter = new AddClinicTimeScheduleAdapter(this);
        addAvailableTimeRecyclerView.setAdapter(addClinicTimeScheduleAdapter);
        // Created once per activity instance, so added slots build up until they are cancelled.
        timeScheduleModelList = new ArrayList<>();
    }

    @OnClick(R.id.doneButton)
    public void onDoneButtonClicked(View view) {
        if (isTooEarlyMultipleClicks(view)) return;
        // Defaults to the slots added so far; when none were added, it is replaced below by a
        // one-element list built from the fields.
        List<TimeScheduleModel> scheduleList = timeScheduleModelList;
        if (timeScheduleModelList.isEmpty()) {
            String toTime, fromTime;
            fromTime = fromTimeTextView.getText().toString();
            toTime = toTimeTextView.getText().toString();
            log.verbose("fromTime: " + fromTime + " toTime: " + toTime);
            List<WeekdaysDataItem> selectedDays = weekdaysDataSource.getWeekdaysItems();
            String daysInWeek = "";
            String label = "", daysLabel = "";
            boolean isDaysSelected = false;
            // Builds daysInWeek from the selected items' positions joined by "," and daysLabel
            // from each label's first three characters joined by ", "; for example positions 1 and
            // 3 labelled Monday and Wednesday give "1,3" and "Mon, Wed". A label shorter than
            // three characters makes substring throw.
            for (WeekdaysDataItem item : selectedDays) {
                if (item.isSelected()) {
                    int position = item.getPosition();
                    label = item.getLabel().substring(0, 3);
                    log.verbose("position: " + position);
                    if (TextUtils.isEmpty(daysInWeek)) {
                        daysInWeek = daysInWeek + position;
                        daysLabel = daysLabel + label;
                    } else {
                        daysInWeek = daysInWeek + "," + position;
                        daysLabel = daysLabel + ", " + label;
                    }
                    isDaysSelected = true;
                }
            }
            if (TextUtils.isEmpty(fromTime) || TextUtils.isEmpty(toTime) || !isDaysSelected) {
                // If all three are missing, one combined message is shown; otherwise only the
                // first missing value is reported, checked in the order from, to, days.
                if (TextUtils.isEmpty(fromTime) && TextUtils.isEmpty(toTime) && !isDaysSelected)
                    showSnackBarWithColor(getString(R.string.empty_clinic_detail), ContextCompat.getColor(this, R.color.red));
                else {
                    if (TextUtils.isEmpty(fromTime))
                        showSnackBarWithColor(getString(R.string.empty_from_time), ContextCompat.getColor(this, R.color.red));
                    else if (TextUtils.isEmpty(toTime))
                        showSnackBarWithColor(getString(R.string.empty_to_time), ContextCompat.getColor(this, R.color.red));
                    else
                        showSnackBarWithColor(getString(R.string.empty_days_in_week), ContextCompat.getColor(this, R.color.red));
                }
                return;
            }
            TimeScheduleModel timeScheduleModel = new TimeScheduleModel();
            timeScheduleModel.setFromTime(fromTime);
            timeScheduleModel.setToTime(toTime);
            timeScheduleModel.setDaysInWeek(daysInWeek);
            timeScheduleModel.setLabelLocalUseOnly(daysLabel);
            scheduleList = new ArrayList<>();
            scheduleList.add(timeScheduleModel);
        }
        // Submission needs the id from fetchDoctorHealthCenterId. The slot built above is not
        // kept in the list, so a later tap reads the fields again.
        if (TextUtils.isEmpty(doctorHealthCenterId)) {
            showSnackBarWithColor(getString(R.string.empty_doctor_health_center_id), ContextCompat.getColor(this, R.color.red));
            return;
        }
        if (!scheduleList.isEmpty()) {
            showProgressDialog();
            // Only the from time, to time and days string go into the request; the display label
            // stays on the device.
            List<SignUpRequest.CreateTimeScheduleForHCRequestBody.Schedule> list = new ArrayList<>();
            for (TimeScheduleModel timeScheduleModel : scheduleList) {
                String fromTime = timeScheduleModel.getFromTime();
                String toTime = timeScheduleModel.getToTime();
                String daysInWeek = timeScheduleModel.getDaysInWeek();
                list.add(new SignUpRequest.CreateTimeScheduleForHCRequestBody.Schedule(fromTime, toTime, daysInWeek));
            }
            SignUpRequest.CreateTimeScheduleForHCRequestBody createTimeScheduleForHCRequestBody = new SignUpRequest.CreateTimeScheduleForHCRequestBody(doctorHealthCenterId, list);
            SignUpRequestService.get().createTimeScheduleForHealthCenter(new CallbackInterface() {
                @Override
                public void onSuccess(Object response) {
                    log.verbose("createTimeScheduleForHealthCenter onSuccess");
                    hideProgressDialog();
                    // On success the screen waits for the OK tap before it leaves.
                    DialogHelper.showOkDialog(SignUpAddClinicTimeScheduleActivity.this, getString(R.string.add_time_schedule_success_msg), new DialogHelper.OnDialogOkClick() {
                        @Override
                        public void onOkClicked() {
                            // Records sign-up progress under the key fte_step as 4 before moving
                            // on.
                            App.get().getDefaultSharedPrefEditor().putInt("fte_step", 4).apply();
                            Intent intent = new Intent(SignUpAddClinicTimeScheduleActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes this activity and every earlier one
                            // in the task, so Back from the login screen does not return to
                            // sign-up.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    log.verbose("createTimeScheduleForHealthCenter onFailure err: " + err);
                    hideProgressDialog();
                    // The error text is shown as received; the list and the fields are kept so the
                    // user can tap done again.
                    showSnackBarWithColor(err, ContextCompat.getColor(SignUpAddClinicTimeScheduleActivity.this, R.color.red));
                }
            }, createTimeScheduleForHCRequestBody);
        }
    }

    @OnClick(R.id.addDateTimeIcon)
    public void onAddButtonClicked(View view) {
        // Debounces repeated taps on the same view, as every click handler here does.
        if (isTooEarlyMultipleClicks(view)) return;
        String fromTime, toTime;
        fromTime = fromTimeTextView.getText().toString();
        toTime = toTimeTextView.getText().toString();
        log.verbose("fromTime: " + fromTime + " toTime: " + toTime);
        // The checks run in order (both times, from, to, then days), and each failure returns, so
        // only the first problem is reported.
        if (TextUtils.isEmpty(fromTime) && TextUtils.isEmpty(toTime)) {
            showSnackBarWithColor(getString(R.string.empty_time), ContextCompat.getColor(this, R.color.red));
            return;
        }
        if (TextUtils.isEmpty(fromTime)) {
            showSnackBarWithColor(getString(R.string.empty_from_time), ContextCompat.getColor(this, R.color.red));
            return;
        }
        if (TextUtils.isEmpty(toTime)) {
            showSnackBarWithColor(getString(R.string.empty_to_time), ContextCompat.getColor(this, R.color.red));
            return;
        }
        List<WeekdaysDataItem> selectedDays = weekdaysDataSource.getWeekdaysItems();
        String daysInWeek = "";
        String label = "", daysLabel = "";
        boolean isDaysSelected = false;
        // Uses the same joining as the done handler, so a stored daysInWeek can be compared with a
        // newly built one.
        for (WeekdaysDataItem item : selectedDays) {
            if (item.isSelected()) {
                int position = item.getPosition();
                label = item.getLabel().substring(0, 3);
                log.verbose("position: " + position);
                if (TextUtils.isEmpty(daysInWeek)) {
                    daysInWeek = daysInWeek + position;
                    daysLabel = daysLabel + label;
                } else {
                    daysInWeek = daysInWeek + "," + position;
                    daysLabel = daysLabel + ", " + label;
                }
                isDaysSelected = true;
            }
        }
        if (!isDaysSelected) {
            showSnackBarWithColor(getString(R.string.empty_days_in_week), ContextCompat.getColor(this, R.color.red));
            return;
        }
        // Rejects only an exact repeat: the same days string and both times equal to that slot's
        // formatted times. Overlapping times, or the same times on other days, are accepted.
        if (!timeScheduleModelList.isEmpty())
            for (TimeScheduleModel timeScheduleModel : timeScheduleModelList) {
                String daysInWeekLocal = timeScheduleModel.getDaysInWeek();
                String fromDisplay = timeScheduleModel.getFormattedFromTime();
                String toDisplay = timeScheduleModel.getFormattedToTime();
                if (daysInWeek.equals(daysInWeekLocal) && fromTime.equals(fromDisplay) && toTime.equals(toDisplay)) {
                    showSnackBarWithColor(getString(R.string.slot_already_selected), ContextCompat.getColor(this, R.color.red));
                    return;
                }
            }
        TimeScheduleModel timeScheduleModel = new TimeScheduleModel();
        timeScheduleModel.setFromTime(fromTime);
        timeScheduleModel.setToTime(toTime);
        timeScheduleModel.setDaysInWeek(daysInWeek);
        timeScheduleModel.setLabelLocalUseOnly(daysLabel);
        timeScheduleModelList.add(timeScheduleModel);
        // Pushes the grown list to the adapter and shows the list if it was hidden.
        addToSlotRecyclerView();
    }

    @OnClick(R.id.fromTimeTextView)
    public void onFromDateButtonClicked(View view) {
        if (isTooEarlyMultipleClicks(view)) return;
        openTimePickerDialog(fromTimeTextView);
    }

    @OnClick(R.id.toTimeTextView)
    public void onToDateButtonClicked(View view) {
        if (isTooEarlyMultipleClicks(view)) return;
        openTimePickerDialog(toTimeTextView);
    }

    private void openTimePickerDialog(TextView timeTextView) {
        // Times use the pattern "hh:mm a", the same pattern the comparison below parses with.
        DatePickerDialog.showTimePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String selectedTime) {
                // One picker serves both fields, and the id of the passed view decides which field
                // gets the result.
                if (timeTextView.getId() == fromTimeTextView.getId())
                    fromTimeTextView.setText(selectedTime);
                else {
                    // The to time is checked against the from time only when a from time is
                    // already set; changing the from time afterwards is not checked against the to
                    // time.
                    String fromTime = fromTimeTextView.getText().toString();
                    if (!TextUtils.isEmpty(fromTime)) {
                        long fromTimeMillis = DateConversionUtils.convertStringToMillis(fromTime, "hh:mm a");
                        long toTimeMillis = DateConversionUtils.convertStringToMillis(selectedTime, "hh:mm a");
                        // Only a strictly earlier time is rejected and equal times pass; for
                        // example a from time of 10:00 AM and a to time of 09:30 AM clears the to
                        // field and shows an error.
                        if (toTimeMillis < fromTimeMillis) {
                            showSnackBarWithColor(getString(R.string.error_before_time_selected), ContextCompat.getColor(SignUpAddClinicTimeScheduleActivity.this, R.color.red));
                            toTimeTextView.setText("");
                            return;
                        }
                    }
                    toTimeTextView.setText(selectedTime);
                }
            }
        }, "hh:mm a", null, false);
    }

    private void addToSlotRecyclerView() {
        log.verbose("add to slot recycler view");
        // The first slot swaps the empty-state text for the list, and the cancel handler swaps
        // them back when the last slot is removed.
        if (addAvailableTimeRecyclerView.getVisibility() == View.GONE) {
            addAvailableTimeRecyclerView.setVisibility(View.VISIBLE);
            emptyDurationTextView.setVisibility(View.GONE);
        }
        addClinicTimeScheduleAdapter.setTimeScheduleList(timeScheduleModelList);
        // The listener is set again on each add; a cancel removes the slot at the adapter position
        // straight from the shared list.
        addClinicTimeScheduleAdapter.setOnCancelListener(new AddClinicTimeScheduleAdapter.OnCancelClickListener() {
            @Override
            public void onCancelButtonClicked(int position) {
                timeScheduleModelList.remove(position);
                addClinicTimeScheduleAdapter.notifyDataSetChanged();
                if (timeScheduleModelList.size() == 0) {
                    addAvailableTimeRecyclerView.setVisibility(View.GONE);
                    emptyDurationTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        addClinicTimeScheduleAdapter.notifyDataSetChanged();
    }

    private void initWeekDayWidget() {
        Calendar calendarInstance = Calendar.getInstance();
        dayOfWeek = calendarInstance.get(Calendar.DAY_OF_WEEK);
        // Builds a Monday-first row with three-letter labels; its callbacks only log, and the
        // selection is read later through getWeekdaysItems.
        weekdaysDataSource = new WeekdaysDataSource(this, R.id.weekdaysStub)
                .setDrawableType(2)
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setSelectedColorRes(R.color.colorPrimaryDark)
                .setUnselectedColor(ContextCompat.getColor(this, R.color.grey_light))
                .setTextColorUnselectedRes(R.color.white)
                .setFontTypeFace(Typeface.MONOSPACE)
                .setFontBaseSize(14)
                .setNumberOfLetters(3)
                .start(new WeekdaysDataSource.Callback() {
                    @Override
                    public void onWeekdaysItemClicked(int i, WeekdaysDataItem weekdaysDataItem) {
                        log.verbose("onWeekdaysItemClicked weekdaysDataItem: " + weekdaysDataItem.getCalendarDayId());
                    }

                    @Override
                    public void onWeekdaysSelected(int i, ArrayList<WeekdaysDataItem> arrayList) {
                        log.verbose("onWeekdaysSelected attachId: " + i);
                    }
                });
        // Map the Calendar day (Sunday = 1) to the widget's Monday-first index
        if (dayOfWeek >= Calendar.SUNDAY) {
            // Worked values: Sunday (1) becomes 6, Monday (2) becomes 0 and Saturday (7) becomes
            // 5.
            if (dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = dayOfWeek + 5;
            } else {
                dayOfWeek = dayOfWeek - 2;
            }
        }

        // Today is preselected, so a user who picks only times still sends today's weekday.
        weekdaysDataSource.setSelectedDays(dayOfWeek);
    }
}
