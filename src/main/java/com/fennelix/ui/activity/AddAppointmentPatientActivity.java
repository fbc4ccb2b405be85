/*
 * Lets a user book an appointment for the patient passed in the launching intent by picking a
 * clinic from a spinner, a date and a slot time, collecting one or more date/time rows, then
 * sending them with an optional comment. Selecting a clinic or a date refetches the slots for the
 * shown date and current clinic into slotDataModelList, which the time picker dialog lists. Rows
 * added so far live both in dateTimeList and as views in dateTimeLinearLayout. On a clinic switch
 * the list is parked in dateTimeListMap under the previous clinic's doctor health center id, and
 * the new clinic's saved rows are rebuilt. Booking sends dateTimeList, and on success the screen
 * returns RESULT_OK and finishes.
 */
package com.fennelix.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DateTimeModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.models.SlotDataModel;
import com.fennelix.rest.models.requests.AppointmentRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.adapter.SlotTimeListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddAppointmentPatientActivity extends BaseAppCompatActivity {
    LogFactory.Log log = LogFactory.getLog(AddAppointmentPatientActivity.class);

    @BindView(R.id.dateTextView) TextView dateTextView;
    @BindView(R.id.timeTextView) TextView timeTextView;
    @BindView(R.id.newAppointmentClinicSpinner) AppCompatSpinner newAppointmentClinicSpinner;
    @BindView(R.id.emptyTextView) TextView emptyTextView;
    @BindView(R.id.dateTimeLinearLayout) LinearLayout dateTimeLinearLayout;
    @BindView(R.id.bookAppointmentButton) Button bookAppointmentButton;
    @BindView(R.id.dateTimeCardView) CardView dateTimeCardView;

    /**
     * Slots returned by the last fetch for the shown date and clinic; set to null when that fetch
     * fails, so the time picker then reports that no slots are available.
     */
    private List<SlotDataModel> slotDataModelList;
    /**
     * doctorHealthCenterModelId is the id of the clinic now selected; previousDoctorHealthCenterId
     * is the id whose rows get parked when the selection changes. Both are later parsed as
     * numbers.
     */
    private String doctorHealthCenterModelId, previousDoctorHealthCenterId;

    /**
     * Date/time entries for the current clinic. It starts empty, becomes null right after a clinic
     * switch, and is recreated by addDateTimeViewDynamically when the next row is added.
     */
    private ArrayList<DateTimeModel> dateTimeList = new ArrayList<>();
    private HealthCenterModel healthCenterModel;
    /**
     * Patient read from the intent; its id is parsed to a long when booking.
     */
    private Patient patientDetail;
    // Selected date/time entries kept per doctor health center id
    private SparseArrayCompat<List<DateTimeModel>> dateTimeListMap = new SparseArrayCompat<>();
    // Next id handed to a date/time entry and its row
    private int nextDateTimeId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.title_new_appointment));
        setActionBarBackEnable();
        // The layout must be set before binding, and binding must happen before getIntentExtras
        // writes to dateTextView.
        setContentView(R.layout.activity_new_appointment_patient_layout);
        ButterKnife.bind(this);

        getIntentExtras();
        initClinicSpinnerView();
    }

    private void getIntentExtras() {
        // Reads the patient stored under the key "patient". The date field starts at today in
        // dd-MMMM-yyyy, the same pattern fetchTimeSlotFromApi parses back.
        patientDetail = (Patient) getIntent().getSerializableExtra("patient");
        String currentDate = Utils.getCurrentDateInStringFormat("dd-MMMM-yyyy");
        dateTextView.setText(currentDate);
    }

    private void initClinicSpinnerView() {
        FetchClinicListAsyncTask asyncTask = new FetchClinicListAsyncTask(newAppointmentClinicSpinner);
        asyncTask.execute();

        // Each selection clears the chosen time, records which clinic's rows to park, switches the
        // current id, refetches slots and rebuilds the row list for the new clinic.
        newAppointmentClinicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                log.verbose("initClinicSpinnerView onItemSelected position " + position);
                timeTextView.setText("");
                healthCenterModel = HealthCenterModel.get(position);
                log.verbose("healthCenterModel " + healthCenterModel);

                if (healthCenterModel != null) {
                    // On the first selection no id is set yet, so previous and current both become
                    // the new clinic's id; after that, previous is the clinic being left. Example:
                    // switching from id 7 to id 9 gives previous 7 and current 9.
                    previousDoctorHealthCenterId = TextUtils.isEmpty(doctorHealthCenterModelId) ? HealthCenterModel
                            .getDoctorHCIdFromHealthCenterModel(healthCenterModel.id)
                            : doctorHealthCenterModelId;

                    doctorHealthCenterModelId = HealthCenterModel.getDoctorHCIdFromHealthCenterModel(healthCenterModel.id);
                    fetchTimeSlotFromApi();
                }

                // The current list, or an empty one if it was null, is stored under the previous
                // id, and dateTimeList is then cleared so rows added next belong only to the new
                // clinic. append falls back to put, replacing the entry, when the key is not above
                // all existing keys.
                Integer idNumber = Integer.parseInt(previousDoctorHealthCenterId);
                if (dateTimeList == null)
                    dateTimeList = new ArrayList<>();
                dateTimeListMap.append(idNumber, dateTimeList);
                dateTimeList = null;

                // First-selection trace: the empty starting list is stored under the new id and
                // read straight back, so the else branch shows the empty message and hides the row
                // layout.
                if (dateTimeListMap.size() != 0 && !TextUtils.isEmpty(doctorHealthCenterModelId)) {
                    List<DateTimeModel> savedDateTimeList = dateTimeListMap.get(Integer.parseInt(doctorHealthCenterModelId));
                    dateTimeLinearLayout.removeAllViews();
                    if (savedDateTimeList != null && !savedDateTimeList.isEmpty()) {
                        // Saved entries are re-added from last to first. Each call creates a fresh
                        // DateTimeModel with a new id in a new dateTimeList, so the parked list is
                        // read but not reused.
                        for (int i = savedDateTimeList.size() - 1; i >= 0; i--) {
                            DateTimeModel dateTimeObject = savedDateTimeList.get(i);
                            // Stored dates are converted from MM-dd-yyyy and times from HH:mm into
                            // the dd-MMMM-yyyy and hh:mm a forms shown in rows.
                            String date = DateConversionUtils.convertSimpleDateFormat(dateTimeObject.getDate(), "MM-dd-yyyy",
                                    "dd-MMMM-yyyy");

                            String time = DateConversionUtils.convertSimpleDateFormat(dateTimeObject.getTime(), "HH:mm",
                                    "hh:mm a");

                            addDateTimeViewDynamically(date, time);
                        }
                    } else {
                        emptyTextView.setVisibility(View.VISIBLE);
                        dateTimeLinearLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @OnClick(R.id.timeTextView)
    public void onTimeViewClicked(View v) {
        if (isTooEarlyMultipleClicks(v))
            return;
        // Uses whatever slot list the last fetch left behind; a null or empty list makes the
        // dialog method show a message instead of a dialog.
        showCustomDialogForSlotTime(slotDataModelList);
    }

    @OnClick(R.id.addTextView)
    public void onAddMoreViewClicked(View v) {
        if (isTooEarlyMultipleClicks(v))
            return;

        String dateStr = dateTextView.getText().toString();
        String timeStr = timeTextView.getText().toString();
        log.verbose("onAddMoreViewClicked dateStr: " + dateStr + "timeStr: " + timeStr);

        // A date and a time are both required. The date is checked first, so when both are empty
        // only the missing-date message shows.
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(timeStr)) {
            if (TextUtils.isEmpty(dateStr)) {
                showSnackBarWithColor(getString(R.string.empty_date), ContextCompat.getColor(this, R.color.red));
            } else {
                showSnackBarWithColor(getString(R.string.empty_time), ContextCompat.getColor(this, R.color.red));
            }
            return;

        }

        // Duplicates are found by joining the date and time with a space and comparing, ignoring
        // case, against each entry's getDateTime(). A null or empty list skips the check.
        if (dateTimeList != null && !dateTimeList.isEmpty()) {
            String dateTimeStr = dateStr + " " + timeStr;
            for (DateTimeModel dateTimeModel : dateTimeList) {
                if (dateTimeStr.equalsIgnoreCase(dateTimeModel.getDateTime())) {
                    showSnackBarWithColor(getString(R.string.date_already_selected), ContextCompat.getColor(this, R.color.red));
                    return;
                }
            }
        }
        // Adding the row also clears the time field, so a slot must be picked again before another
        // row can be added.
        addDateTimeViewDynamically(dateStr, timeStr);
    }

    @OnClick(R.id.dateTextView)
    public void onDateButtonClicked(View v) {
        if (isTooEarlyMultipleClicks(v))
            return;

        // The picker returns the date in dd-MMMM-yyyy. A new date clears any error on the field
        // and refetches slots for that date.
        DatePickerDialog.showDatePicker(this, false, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String selectedDate) {
                dateTextView.setText(selectedDate);
                dateTextView.setError(null);
                fetchTimeSlotFromApi();
            }
        }, "dd-MMMM-yyyy", null);
    }

    @OnClick(R.id.bookAppointmentButton)
    public void onBookAppointmentButtonClicked(View v) {
        if (isTooEarlyMultipleClicks(v))
            return;

        final String dateText = dateTextView.getText().toString();
        final String timeText = timeTextView.getText().toString();
        log.verbose("onBookAppointmentClicked");

        // There are three cases. An empty list needs the current date and time fields, which then
        // become the single entry. A null list, as right after a clinic switch, is refused. A
        // non-empty list is booked as is.
        if (dateTimeList != null && dateTimeList.isEmpty()) {
            if (TextUtils.isEmpty(dateText) || TextUtils.isEmpty(timeText)) {
                int emptyMsgId = TextUtils.isEmpty(dateText) ? R.string.empty_date_time_list : R.string.empty_time_list;
                showSnackBarWithColor(getString(emptyMsgId), ContextCompat.getColor(this, R.color.red));
                return;
            }
        } else if (dateTimeList == null) {
            showSnackBarWithColor(getString(R.string.empty_appointment_select), ContextCompat.getColor(this, R.color.red));
            return;
        }

        // Both dialog buttons book: Yes passes the typed comment and No passes an empty one.
        DialogHelper.showCustomAlertDialog(this, R.layout.dialog_comment_layout, getString(R.string.dialog_yes),
                getString(R.string.dialog_no), new DialogHelper.OnDialogButtonClickWithMessage() {
                    @Override
                    public void onPositiveButtonClickedWithMessage(String commentMessage) {
                        log.verbose("onPositiveButtonClickedWithMessage message: " + commentMessage);
                        checkDateTimeListAndRequestToServer(dateText, timeText, commentMessage);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        log.verbose("onNegativeButtonClicked ");
                        checkDateTimeListAndRequestToServer(dateText, timeText, "");
                    }
                }, false);
    }

    /**
     * Reached only with a non-null dateTimeList. With no rows added, the current fields are
     * wrapped in one entry built without an id and booked.
     */
    private void checkDateTimeListAndRequestToServer(String dateText, String timeText, String commentMessage) {
        if (dateTimeList.isEmpty() && !TextUtils.isEmpty(dateText) && !TextUtils.isEmpty(timeText)) {
            DateTimeModel dateTimeModel = new DateTimeModel(dateText, timeText, "confirm");
            dateTimeList.add(dateTimeModel);
        }
        requestBookAppointmentToServer(dateTimeList, patientDetail, commentMessage);

        // When a comment was given, the soft keyboard is toggled after the request is sent.
        if (!TextUtils.isEmpty(commentMessage)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void requestBookAppointmentToServer(List<DateTimeModel> dateTimeList, Patient patientDetail, String commentMessage) {
        // Without a clinic id there is nothing to book against. Both ids below are parsed as
        // longs, so they must be numeric.
        if (TextUtils.isEmpty(doctorHealthCenterModelId)) {
            showSnackBarWithColor("Something went wrong, please try again later", ContextCompat.getColor(this, R.color.red));
            return;
        }

        Long doctorHealthCenterId = Long.parseLong(doctorHealthCenterModelId);
        Long patientIdInLong = Long.parseLong(patientDetail.getId());
        // The progress dialog is hidden in both callbacks. Success returns RESULT_OK to the caller
        // and closes this screen; failure shows the server message and keeps the rows.
        showProgressDialog();
        AppointmentRequest.CreateAppointmentRequestBody createAppointmentRequestBody = new AppointmentRequest.CreateAppointmentRequestBody(
                dateTimeList, doctorHealthCenterId.longValue(), patientIdInLong.longValue(), patientDetail, commentMessage);

        AppointmentRequestService.get().createAppointmentRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {
                log.verbose("showCustomAlertDialog createAppointmentRequest onSuccess");
                hideProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String err) {
                log.verbose("showCustomAlertDialog createAppointmentRequest onFailure err: " + err);
                hideProgressDialog();
                showSnackBarWithColor(err, ContextCompat.getColor(AddAppointmentPatientActivity.this, R.color.red));
            }
        }, createAppointmentRequestBody);
    }

    private void addDateTimeViewDynamically(String dateStr, String timeStr) {
        // The list is null after a clinic switch; a fresh list starts the new clinic's entries.
        if (dateTimeList == null)
            dateTimeList = new ArrayList<>();

        // The first row after an empty state swaps the placeholder for the row layout.
        if (emptyTextView.getVisibility() == View.VISIBLE) {
            emptyTextView.setVisibility(View.GONE);
            dateTimeLinearLayout.setVisibility(View.VISIBLE);
        }

        // A per-screen counter serves as both the row's view id and the entry's id. The
        // cancel handler relies on them matching.
        final int index = nextDateTimeId++;
        DateTimeModel dateTimeModel = new DateTimeModel(index, dateStr, timeStr, "confirm");
        dateTimeList.add(dateTimeModel);

        // Inflated without a parent; it is attached to dateTimeLinearLayout at the end of this
        // method.
        final View rowView = getLayoutInflater().inflate(R.layout.inflater_date_time_list_patient_item_row, null, false);
        log.verbose("list inserted item index: " + index);
        rowView.setId(index);
        // These locals shadow the activity's fields of the same names, which is why the last line
        // uses this.timeTextView.
        final TextView dateTextView = (TextView) rowView.findViewById(R.id.dateTextView);
        final TextView timeTextView = (TextView) rowView.findViewById(R.id.timeTextView);
        ImageView cancelImageView = (ImageView) rowView.findViewById(R.id.imgCancelView);
        dateTextView.setText(dateStr);
        timeTextView.setText(timeStr);

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row view and then the first entry whose id equals the row's id,
                // taken from whatever list dateTimeList holds at click time. When that list
                // empties, the placeholder returns.
                dateTimeLinearLayout.removeView(rowView);
                int id = rowView.getId();
                log.verbose("id presented: " + id);
                for (int i = 0; i < dateTimeList.size(); i++) {
                    if (id == dateTimeList.get(i).getId()) {
                        dateTimeList.remove(i);
                        break;
                    }
                }

                if (dateTimeList.isEmpty()) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    dateTimeLinearLayout.setVisibility(View.GONE);
                }
            }
        });

        dateTimeLinearLayout.addView(rowView);
        this.timeTextView.setText("");
    }

    private void showCustomDialogForSlotTime(List<SlotDataModel> slotDataModelList) {
        // A null list comes from a failed fetch; an empty one means the date has no slots.
        if (slotDataModelList == null || slotDataModelList.isEmpty()) {
            showSnackBarWithColor("time slots for selected date is not available", ContextCompat.getColor(this, R.color.red));
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_slot_time_layout);

        // Copies the dialog window's attributes, then widens it to the full screen width, with its
        // height fitting the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.slotTimeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SlotTimeListAdapter adapter = new SlotTimeListAdapter(this, slotDataModelList);
        adapter.setOnItemClickListener(new SlotTimeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(String slotTime) {
                log.verbose("showCustomDialogForSlotTime onItemClicked selected slotTime: " + slotTime);
                // Picking a slot closes the dialog and puts the slot text into the time field,
                // clearing any error there.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                timeTextView.setText(slotTime);
                timeTextView.setError(null);
            }
        });

        recyclerView.setAdapter(adapter);
        dialog.show();
    }

    private void fetchTimeSlotFromApi() {
        String dateTextStrInDDMMYYYY = dateTextView.getText().toString();
        // The shown date is converted from dd-MMMM-yyyy to MM-dd-yyyy for the request, and the
        // current clinic id and a 0 are passed with it.
        String dateStrInMMDDYYY = DateConversionUtils.convertSimpleDateFormat(dateTextStrInDDMMYYYY,
                "dd-MMMM-yyyy", "MM-dd-yyyy");
        showProgressDialog();
        AppointmentRequestService.get().requestNewAppointmentSlots(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {
                log.verbose("fetchTimeSlotFromApi requestNewAppointmentSlots onSuccess");
                hideProgressDialog();
                // The payload is cast unchecked to a slot list and replaces the previous list. The
                // time field is not cleared here.
                slotDataModelList = (List<SlotDataModel>) object;
                log.verbose("fetchTimeSlotFromApi onSuccess slotDataModelList: " + slotDataModelList);
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("fetchTimeSlotFromApi requestNewAppointmentSlots onFailure error: " + errorMessage);
                hideProgressDialog();
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(AddAppointmentPatientActivity.this, R.color.red));
                slotDataModelList = null;
            }
        }, dateStrInMMDDYYY, doctorHealthCenterModelId, 0);
    }
}
