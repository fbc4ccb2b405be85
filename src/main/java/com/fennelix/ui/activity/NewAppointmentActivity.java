/*
 * Books a new appointment, or updates an existing one when an "appointment" extra is passed.
 * onCreate binds the views and reads the extras, then builds the spinners. Choosing a clinic
 * resolves a doctor-health-center id in the background, which triggers a fetch of slot times, and
 * it also reloads the doctor list. The user picks a patient through AddPatientBillingActivity,
 * adds one or more date-time entries to dateTimeList (each shown as a removable row), and sets
 * charges. The book button then validates these and sends either a create request with every entry
 * or a reschedule request that edits appointmentDetail in place, finishing with RESULT_OK on
 * success.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DateTimeModel;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.models.SlotDataModel;
import com.fennelix.rest.models.requests.AppointmentRequest;
import com.fennelix.rest.models.responses.Appointment;
import com.fennelix.rest.models.responses.DoctorModelResponseView;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.adapter.AppointmentStatusAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.RescheduleDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class NewAppointmentActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(NewAppointmentActivity.class);
    /**
     * Identifies results coming back from AddPatientBillingActivity; onActivityResult accepts a
     * patient only when the request code matches.
     */
    private static final int REQUEST_CODE_ADD_PATIENT = 231;

    @BindView(R.id.clinicSpinner)
    Spinner clinicSpinner;

    @BindView(R.id.timeTextView)
    TextView timeTextView;

    @BindView(R.id.timeContainer)
    ViewGroup timeContainer;

    @BindView(R.id.manualTimeTextView)
    TextView manualTimeTextView;

    /**
     * Picking a manual time clears the slot time, so only one of the two time fields holds a
     * value. Booking and adding read the slot time first and fall back to the manual one.
     */
    @OnClick(R.id.manualTimeTextView)
    public void onManualTimeClicked() {
        DatePickerDialog.showTimePickerDialog(NewAppointmentActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String time) {
                manualTimeTextView.setText(time);
                timeTextView.setText("");
            }
        }, "hh:mm a", null, false);
    }

    @BindView(R.id.referBySpinner)
    Spinner referBySpinner;

    @BindView(R.id.prefixReferName)
    TextView prefixReferName;

    @BindView(R.id.referByEditText)
    EditText referByEditText;

    @BindView(R.id.freeChargesRadioGroup)
    RadioGroup freeChargesRadioGroup;

    @BindView(R.id.chargesEditText)
    EditText chargesEditText;

    @BindView(R.id.doctorSpinner)
    Spinner doctorSpinner;

    @BindView(R.id.doctorContainer)
    ViewGroup doctorContainer;

    @BindView(R.id.patientNameLayout)
    ViewGroup patientNameLayout;

    @BindView(R.id.addPatientBtnContainer)
    ViewGroup addPatientBtnContainer;

    @BindView(R.id.patientNameText)
    TextView patientNameText;

    @BindView(R.id.patientNumText)
    TextView patientNumText;

    @BindView(R.id.commentEditText)
    EditText commentEditText;

    @BindView(R.id.addDateTimeButton)
    ImageView addDateTimeButton;

    @BindView(R.id.dynamicViewContainer)
    ViewGroup dynamicViewContainer;

    @BindView(R.id.statusSpinner)
    Spinner aptStatusSpinner;

    @BindView(R.id.bookAppointmentBtn)
    Button bookAppointmentBtn;

    /**
     * Comes from the "patient" result extra or from the appointment being updated. Booking stops
     * with an error while it is null.
     */
    private Patient selectedPatient;
    /**
     * Slots from the most recent fetch, handed to the slot picker dialog. It is replaced on every
     * date pick and every clinic resolution, and it is null when the callback delivers null.
     */
    private List<SlotDataModel> slotDataModelList;

    /**
     * The add button and the patient row both open the same picker, so a chosen patient can be
     * replaced later. The result is handled in onActivityResult.
     */
    @OnClick(R.id.addPatientBtnContainer)
    public void onAddPatientButtonClicked() {
        log.verbose("on add patient button clicked");
        log.verbose("on add patient button clicked");
        Intent intent = new Intent(this, AddPatientBillingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_PATIENT);
    }

    @OnClick(R.id.patientNameLayout)
    public void onPatientNameLayoutClicked() {
        log.verbose("on patient name layout clicked");
        Intent intent = new Intent(this, AddPatientBillingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_PATIENT);
    }


    /**
     * Checks run in this order: patient, then date-time entries, then charges when "paid" is
     * checked. The first failed check shows a red snackbar and stops.
     */
    @OnClick(R.id.bookAppointmentBtn)
    public void onBookAppointmentButtonClicked() {
        log.verbose("on book appointment button clicked");

        if (selectedPatient == null) {
            showSnackBarWithColor(getString(R.string.empty_selected_patient), ContextCompat.getColor(this, R.color.red));
            return;
        }
        String dateStr = dateTextView.getText().toString();
        String timeStr = timeTextView.getText().toString();
        String manualTimeStr = manualTimeTextView.getText().toString();
        // Uses the same rule as onAddDateTimeClicked: the slot time wins, and the manual time is
        // used only when the slot time is empty.
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = manualTimeStr;
        }
        // A date and time that were filled in but never added become the first entry here, so a
        // single appointment needs no tap on the add icon. The pair is added only while the list
        // is empty; once entries exist, the typed pair is not added.
        if (!TextUtils.isEmpty(dateStr) && !TextUtils.isEmpty(timeStr) && dateTimeList.isEmpty()) {
            manualTimeTextView.setText("");
            addDateTimeViewDynamically(dateStr, timeStr);
        }


        log.verbose("onExistingUserBookAppointmentClicked");
        if (dateTimeList.isEmpty()) {
            showSnackBarWithColor(getString(R.string.empty_date_time_list), ContextCompat.getColor(this, R.color.red));
            return;
        }
        String charges = chargesEditText.getText().toString();
        // Charges are required only for paid bookings. A free booking passes this check with the
        // field empty.
        if (radioBtnPaid.isChecked() && TextUtils.isEmpty(charges)) {
            showSnackBarWithColor(getString(R.string.empty_charges_entered), ContextCompat.getColor(this, R.color.red));
            return;
        }
        requestBookAppointmentToServer(dateTimeList, selectedPatient);
        // The request is asynchronous, so this runs before its outcome is known; on success the
        // screen finishes anyway.
        timeTextView.setText("");
    }

    @BindView(R.id.dateContainer)
    ViewGroup dateContainer;

    @BindView(R.id.dateTextView)
    TextView dateTextView;
    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;

    @BindView(R.id.radioBtnPaid)
    RadioButton radioBtnPaid;

    @BindView(R.id.radioBtnFree)
    RadioButton radioBtnFree;

    /**
     * Value of the "selected_date" extra. It fills the date field at start and is the date used
     * for slots when that field is empty.
     */
    private String preSelectedDate;
    /**
     * Set by FetchDoctorHealthCenterAsyncTask for the selected clinic. Slot fetches use it, and
     * booking falls back to it when no doctor is selected.
     */
    private String doctorHealthCenterId;
    /**
     * The doctor last chosen in the doctor spinner. When it is non-null, booking takes its id and
     * docHcId instead of the clinic fallback.
     */
    private DoctorsListModel doctorModel;
    /**
     * Non-null switches the whole screen into update mode: titles, locked controls, the
     * seven-status spinner and the reschedule request.
     */
    private Appointment appointmentDetail;
    private HealthCenterModel healthCenterModel;
    /**
     * Kept parallel to the refer-by spinner labels, so spinner position i maps to prefix i.
     */
    private List<String> referByPrefixNameList;

    /**
     * A new date clears the slot time, because slots belong to one date, and refetches slots using
     * the current doctorHealthCenterId. The "dd-MMMM-yyyy" format set here is the one the update
     * path later parses.
     */
    @OnClick(R.id.dateContainer)
    public void onDateTextClicked() {
        DatePickerDialog.showDatePicker(NewAppointmentActivity.this, false, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date) {
                dateTextView.setText(date);
                timeTextView.setText("");
                fetchTimeSlotFromApi(date, doctorHealthCenterId, new OnSlotTimeReceiveListener() {
                    @Override
                    public void onSlotTimeReceived(List<SlotDataModel> slotDataModelList) {
                        NewAppointmentActivity.this.slotDataModelList = slotDataModelList;
                        if (NewAppointmentActivity.this.slotDataModelList == null) {
                            showSnackBarWithColor(getString(R.string.slot_not_available_msg), ContextCompat.getColor(NewAppointmentActivity.this, R.color.red));
                        }
                    }
                });
            }
        }, "dd-MMMM-yyyy", null);
    }

    /**
     * Shows whatever slotDataModelList holds at the time of the tap. Choosing a slot clears the
     * manual time, which mirrors onManualTimeClicked.
     */
    @OnClick(R.id.timeContainer)
    public void onTimeTextClicked() {
        RescheduleDialogHelper.showCustomDialogForSlotTime(this, slotDataModelList, new RescheduleDialogHelper.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String time) {
                log.verbose(" showCustomDialogForSlotTime onTimeSelected: " + time);
                timeTextView.setText(time);
                manualTimeTextView.setText("");
            }
        });
    }

    /**
     * A missing date is reported before a missing time. A duplicate is found by comparing the text
     * date + " " + time, ignoring case, with each entry's getDateTime(). On success both time
     * fields are cleared but the date is kept, so several times on one date can be added one after
     * another.
     */
    @OnClick(R.id.addDateTimeButton)
    public void onAddDateTimeClicked() {
        String dateStr = dateTextView.getText().toString();
        String timeStr = timeTextView.getText().toString();
        String manualTimeStr = manualTimeTextView.getText().toString();
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = manualTimeStr;
        }
        log.verbose("onAddMoreViewClicked dateStr: " + dateStr + "timeStr: " + timeStr);
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(timeStr)) {
            if (TextUtils.isEmpty(dateStr)) {
                showSnackBarWithColor(getString(R.string.empty_date), ContextCompat.getColor(this, R.color.red));
            } else {
                showSnackBarWithColor(getString(R.string.empty_time), ContextCompat.getColor(this, R.color.red));
            }
        } else {
            if (dateTimeList != null && !dateTimeList.isEmpty()) {
                String dateTimeStr = dateStr + " " + timeStr;
                for (DateTimeModel model : dateTimeList) {
                    if (dateTimeStr.equalsIgnoreCase(model.getDateTime())) {
                        showSnackBarWithColor(getString(R.string.date_already_selected), ContextCompat.getColor(this, R.color.red));
                        return;
                    }
                }
            }
            timeTextView.setText("");
            manualTimeTextView.setText("");
            addDateTimeViewDynamically(dateStr, timeStr);
        }
    }

    /**
     * Entries to be booked. Each entry has a matching row in dynamicViewContainer, and that row's
     * cancel icon removes both. The create path sends them all; the update path only uses the last
     * entry's time as a fallback.
     */
    private ArrayList<DateTimeModel> dateTimeList = new ArrayList<>();

    /**
     * Does not check for duplicates; callers do that. The scroll view holding the rows is made
     * visible the first time an entry is added.
     */
    private void addDateTimeViewDynamically(String dateStr, String timeStr) {

        if (horizontalScrollView.getVisibility() == View.GONE) {
            horizontalScrollView.setVisibility(View.VISIBLE);
        }

        log.verbose("add date-time -> date: " + dateStr + "time: " + timeStr);
        // The status is captured when the entry is added: position 0 gives "confirm" and any other
        // position gives "arrived". For a new appointment the spinner lists confirm then check-in,
        // so choosing check-in yields "arrived". Changing the spinner later does not alter entries
        // already added.
        String aptStatusItemSelected = aptStatusSpinner.getSelectedItemPosition() == 0 ? "confirm" : "arrived";
        final DateTimeModel dateTimeModel = new DateTimeModel(dateStr, timeStr, aptStatusItemSelected);
        if (dateTimeList == null) {
            dateTimeList = new ArrayList<>();
        }
        dateTimeList.add(dateTimeModel);


        LayoutInflater inflater = getLayoutInflater();
        // The row is inflated without a parent. Its own date and time views shadow the screen's
        // fields of the same names inside this method.
        final View rowView = inflater.inflate(R.layout.inflater_date_time_list_item_row, null, false);
        TextView dateTextView = (TextView) rowView.findViewById(R.id.dateTextView);
        TextView timeTextView = (TextView) rowView.findViewById(R.id.timeTextView);
        ImageView imgCancelView = (ImageView) rowView.findViewById(R.id.imgCancelView);
        dateTextView.setText(dateStr);
        timeTextView.setText(timeStr);

        // The listener holds this exact row and model, so a tap removes only this entry, both from
        // the screen and from dateTimeList.
        imgCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicViewContainer.removeView(rowView);
                dateTimeList.remove(dateTimeModel);
            }
        });
        dynamicViewContainer.addView(rowView);
    }

    /**
     * Order matters here. The refer-by list must exist before getIntentExtras, because
     * showPatientInfoView, called there in update mode, reads it. The extras must be read before
     * the clinic and status spinners are built, because both branch on appointmentDetail.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_appointment_layout);
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_new_appointment_screen));
        setActionBarBackEnable();
        initReferBySpinner();
        getIntentExtras();
        initViews();
        initClinicSpinnerView();
        initAppointmentStatusSpinner();
    }

    /**
     * Hides the charges field for free bookings and shows it for paid ones. The text stays in the
     * field while it is hidden.
     */
    private void initViews() {
        log.verbose("initViews");
        freeChargesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // hide the charges field when the free option is checked
                chargesEditText.setVisibility(radioBtnFree.isChecked() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Prefixes and labels are added in the same order, so a selection maps straight to its prefix.
     * For example, position 2 shows "Dr:" beside the refer-by text.
     */
    private void initReferBySpinner() {
        referByPrefixNameList = new ArrayList<>();
        referByPrefixNameList.add("Adv:");
        referByPrefixNameList.add("Br:");
        referByPrefixNameList.add("Dr:");
        referByPrefixNameList.add("Pat:");
        referByPrefixNameList.add("Other:");
        log.verbose("init Refer by Spinner");
        List<String> referByList = new ArrayList<>();
        referByList.add(getString(R.string.text_advertise));
        referByList.add(getString(R.string.text_brochure));
        referByList.add(getString(R.string.text_doctor));
        referByList.add(getString(R.string.text_patient));
        referByList.add(getString(R.string.text_other));
        ArrayAdapter<String> referByAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, referByList);
        referByAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
        referBySpinner.setAdapter(referByAdapter);
        referBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                log.verbose("refer by Item Selected Position: " + position);
                prefixReferName.setText(referByPrefixNameList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * In update mode the spinner lists seven statuses and preselects the appointment's current
     * one. In new mode it offers only confirm and check-in, starting at position 0. The server
     * statuses "arrived" and "checked_in" map to position 2 and "noshow" maps to position 5. Any
     * other status is capitalised in its first letter, for example "confirm" becomes "Confirm",
     * and matched against the labels, so it is found only when a resource label has exactly that
     * text.
     */
    private void initAppointmentStatusSpinner() {
        log.verbose("init appointment Spinner");
        List<String> aptStatusList = new ArrayList<>();
        int itemPositionSelected = 0;
        AppointmentStatusAdapter statusAdapter;
        if (appointmentDetail != null) {
            aptStatusList.add(getString(R.string.appointment_status_pending));
            aptStatusList.add(getString(R.string.appointment_status_confirm));
            aptStatusList.add(getString(R.string.appointment_status_arrived) + "(" + getString(R.string.appointment_status_check_in) + ")");
            aptStatusList.add(getString(R.string.appointment_status_engage));
            aptStatusList.add(getString(R.string.appointment_status_cancel));
            aptStatusList.add(getString(R.string.appointment_status_no_show));
            aptStatusList.add(getString(R.string.appointment_status_complete));
            String currentAptStatus = appointmentDetail.getStatus();
            if (currentAptStatus.equalsIgnoreCase("arrived") || currentAptStatus.equalsIgnoreCase("checked_in") || currentAptStatus.equalsIgnoreCase("noshow")) {
                if (currentAptStatus.equalsIgnoreCase("noshow"))
                    itemPositionSelected = 5;
                else
                    itemPositionSelected = 2;
            } else {
                String capitalizedAptStatus = currentAptStatus.substring(0, 1).toUpperCase() + currentAptStatus.substring(1);
                log.verbose("capStatus: " + capitalizedAptStatus);
                itemPositionSelected = aptStatusList.indexOf(capitalizedAptStatus);
            }
            statusAdapter = new AppointmentStatusAdapter(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, aptStatusList, itemPositionSelected);
        } else {
            aptStatusList.add(getString(R.string.appointment_status_confirm));
            aptStatusList.add(getString(R.string.appointment_status_check_in));
            statusAdapter = new AppointmentStatusAdapter(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, aptStatusList);
        }

        statusAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
        aptStatusSpinner.setAdapter(statusAdapter);
        aptStatusSpinner.setSelection(itemPositionSelected);
    }

    /**
     * Joins the date and time with a space and parses the result as "yyyy-MM-dd HH:mm:ss", so the
     * inputs must already be in those forms. It is true only when that moment is strictly later
     * than now.
     */
    private boolean isAppointmentDateTimeIsFuture(String date, String time) {
        return DateConversionUtils.convertStringToMillis(date + " " + time, "yyyy-MM-dd HH:mm:ss") > DateConversionUtils.getCurrentTimeInMillis();
    }

    /**
     * Runs each time a doctor-health-center id is resolved. In update mode a past appointment
     * skips the fetch, since its date and time controls are locked.
     */
    private void fetchTimeOfAppointment() {
        log.verbose(" fetch time of appointment");
        if (appointmentDetail != null) {
            if (!isAppointmentDateTimeIsFuture(appointmentDetail.getDate(), appointmentDetail.getTime())) {
                return;
            }
        }

        // The fetch uses the date field, falling back to the selected_date extra when the field
        // is empty. This also applies after a clinic change.
        String slotDate = dateTextView.getText().toString();
        if (TextUtils.isEmpty(slotDate)) {
            slotDate = preSelectedDate;
        }
        fetchTimeSlotFromApi(slotDate, doctorHealthCenterId, new OnSlotTimeReceiveListener() {
            @Override
            public void onSlotTimeReceived(List<SlotDataModel> slotDataModelList) {
                log.verbose("fetchTimeSlotFromApi onSlotTimeReceived slotDataModelList: " + slotDataModelList);
                NewAppointmentActivity.this.slotDataModelList = slotDataModelList;
                if (NewAppointmentActivity.this.slotDataModelList == null) {
                    showSnackBarWithColor(getString(R.string.slot_not_available_msg), ContextCompat.getColor(NewAppointmentActivity.this, R.color.red));
                }
            }
        });
    }

    /**
     * In update mode the stored "HH:mm:ss" time is converted to the "hh:mm a" form the time field
     * uses, for example "14:30:00" becomes "02:30 PM". Non-empty charges select "paid", and the
     * add icon is hidden. Date, time, charges and payment controls stay editable only while the
     * appointment lies in the future. The patient row is shown disabled, so the patient cannot be
     * changed.
     */
    private void getIntentExtras() {
        preSelectedDate = getIntent().getStringExtra("selected_date");
        log.verbose("Pre Selected date: " + preSelectedDate);
        dateTextView.setText(preSelectedDate);
        appointmentDetail = (Appointment) getIntent().getSerializableExtra("appointment");
        if (appointmentDetail != null) {
            setActionBarTitle(getString(R.string.toolbar_title_update_appointment_screen));
            bookAppointmentBtn.setText(getString(R.string.toolbar_title_update_appointment_screen));
            addDateTimeButton.setVisibility(View.GONE);
            String aptTime = DateConversionUtils.convertSimpleDateFormat(appointmentDetail.getTime(), "HH:mm:ss", "hh:mm a");
            log.verbose("apt Time: " + aptTime);
            timeTextView.setText(aptTime);
            String charges = appointmentDetail.getCharges();
            log.verbose("charges: " + charges);
            if (!TextUtils.isEmpty(charges)) {
                radioBtnPaid.setChecked(true);
                chargesEditText.setText(charges);
            }

            String reason = appointmentDetail.getReason();
            if (!TextUtils.isEmpty(reason)) {
                commentEditText.setText(reason);
            }
            final boolean isFutureDateAppointment = isAppointmentDateTimeIsFuture(appointmentDetail.getDate(), appointmentDetail.getTime());
            if (isFutureDateAppointment) {
                dateTextView.setTextColor(ContextCompat.getColor(this, R.color.greyDark));
                timeTextView.setTextColor(ContextCompat.getColor(this, R.color.greyDark));
                dateContainer.setEnabled(true);
                timeContainer.setEnabled(true);
                manualTimeTextView.setEnabled(true);
                chargesEditText.setEnabled(true);
                radioBtnPaid.setEnabled(true);
                radioBtnFree.setEnabled(true);
            } else {
                dateTextView.setTextColor(ContextCompat.getColor(this, R.color.grey_lighter));
                timeTextView.setTextColor(ContextCompat.getColor(this, R.color.grey_lighter));
                dateContainer.setEnabled(false);
                timeContainer.setEnabled(false);
                manualTimeTextView.setEnabled(false);
                chargesEditText.setEnabled(false);
                radioBtnPaid.setEnabled(false);
                radioBtnFree.setEnabled(false);
            }
            selectedPatient = appointmentDetail.getPatient();
            showPatientInfoView(selectedPatient, false);
        }
    }

    /**
     * In update mode the clinic spinner is disabled and receives the appointment's health-center
     * id with a disabled-looking layout; the load is skipped when that id is empty. In new mode
     * the spinner is enabled and loads with no preselection.
     */
    private void initClinicSpinnerView() {
        if (appointmentDetail != null) {
            clinicSpinner.setEnabled(false);
            String healthCenterId = appointmentDetail.getDoctorHealthCentersResponseView().getHealthCenter().getId();
            if (!TextUtils.isEmpty(healthCenterId)) {
                new FetchClinicListAsyncTask(
                        clinicSpinner,
                        R.layout.custom_spinner_item_disable_layout,
                        healthCenterId
                ).execute();
            }
        } else {
            clinicSpinner.setEnabled(true);
            new FetchClinicListAsyncTask(
                    clinicSpinner,
                    android.R.layout.simple_spinner_item
            ).execute();
        }
        // Each clinic selection clears the time of a new appointment (an update keeps the
        // appointment's own time), resolves the doctor-health-center id off the main thread (which
        // then refetches slots), and reloads the doctor spinner.
        clinicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                log.verbose("initClinicSpinnerView onItemSelected position " + position);
                if (appointmentDetail == null)
                    timeTextView.setText("");
                // The clinic is looked up by spinner position. Its id drives both the background
                // id resolution and the doctor list.
                healthCenterModel = HealthCenterModel.get(position);
                log.verbose("healthCenterModel " + healthCenterModel);
                // The task and the doctor list load independently, so slots may arrive before or
                // after the doctors.
                new FetchDoctorHealthCenterAsyncTask().execute(healthCenterModel.id);
                initDoctorSpinnerView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * In update mode the spinner is disabled and, when the appointment has a doctor, that doctor's
     * id is passed to the loader. The listener is set again on every clinic selection and replaces
     * the previous one.
     */
    private void initDoctorSpinnerView() {
        if (appointmentDetail != null) { // previously selected doctor
            doctorSpinner.setEnabled(false);
            DoctorModelResponseView doctorModel = appointmentDetail.getDoctorHealthCentersResponseView().getDoctorModel();
            if (doctorModel != null) {
                String doctorId = doctorModel.getId();
                log.verbose("previous Doctor Id: " + doctorId);
                new FetchDoctorsListAsyncTask(doctorSpinner, healthCenterModel.id, R.layout.custom_spinner_item_disable_layout, doctorId).execute();
            } else {
                new FetchDoctorsListAsyncTask(doctorSpinner, healthCenterModel.id, android.R.layout.simple_spinner_item).execute();
            }
        } else {
            doctorSpinner.setEnabled(true);
            new FetchDoctorsListAsyncTask(doctorSpinner, healthCenterModel.id, android.R.layout.simple_spinner_item).execute();
        }
        doctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                log.verbose("initDoctorSpinnerView onItemSelected position " + position);
                // The doctor is taken from the filtered list at the same position. Once it is set,
                // booking uses this doctor's ids rather than the clinic fallback.
                doctorModel = DoctorsListModel.getDoctor(doctorFilteredListBasedOnHealthCenterId, position);
                log.verbose("doctorModel " + doctorModel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                log.verbose("initDoctorSpinnerView onNothingSelected");
            }
        });
    }

    /**
     * Hides the whole doctor section when the selected clinic reports no doctors.
     */
    @Override
    protected void isDoctorListAvailableForHealthCenter(boolean isDoctorListAvailable) {
        doctorContainer.setVisibility(isDoctorListAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the id away from the main thread, using only the first argument. onPostExecute runs
     * on the main thread, stores the id and then starts the slot fetch, so slots always follow the
     * id just stored.
     */
    private class FetchDoctorHealthCenterAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... healthCenterModelIdArr) {
            return HealthCenterModel.getDoctorHCIdFromHealthCenterModel(healthCenterModelIdArr[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            doctorHealthCenterId = s;
            fetchTimeOfAppointment();
        }
    }

    /**
     * Swaps the add button for the patient row. isEnabled decides whether the row can be tapped to
     * pick again and whether its text is dark or light grey. Refer-by is stored as "prefix: text".
     * It is split on ":"; the first part plus ":" selects the spinner position and the trimmed
     * second part fills the edit text. For example, "Pat: sample" gives the prefix "Pat:" at
     * position 3 and the text "sample". An empty refer-by resets everything to the first option.
     */
    private void showPatientInfoView(Patient patient, boolean isEnabled) {
        log.verbose("show patient info view");
        if (patient != null) {
            addPatientBtnContainer.setVisibility(View.GONE);
            patientNameLayout.setVisibility(View.VISIBLE);
            patientNameLayout.setEnabled(isEnabled);
            patientNameText.setText(patient.getFullName());
            patientNumText.setText(patient.getNumber());

            patientNameText.setTextColor(!isEnabled ? ContextCompat.getColor(this, R.color.grey_lighter) : ContextCompat.getColor(this, R.color.greyDark));
            patientNumText.setTextColor(!isEnabled ? ContextCompat.getColor(this, R.color.grey_lighter) : ContextCompat.getColor(this, R.color.greyDark));

            String referBy = patient.getReferBy();
            log.verbose("refer by: " + referBy);
            if (!TextUtils.isEmpty(referBy)) {
                String[] referByParts = referBy.split(":");
                String prefix = referByParts[0] + ":";
                String suffix = referByParts[1].trim();
                log.verbose("prefix: " + prefix + " suffix: " + suffix);
                referBySpinner.setSelection(referByPrefixNameList.indexOf(prefix));
                referByEditText.setText(suffix);
                referByEditText.setSelection(suffix.length());
                prefixReferName.setText(prefix);
            } else {
                referBySpinner.setSelection(0);
                referByEditText.setText("");
                prefixReferName.setText(referByPrefixNameList.get(0));
            }
        }
    }

    /**
     * Only an OK result that carries data replaces the patient; a cancelled pick keeps the
     * previous one. A picked patient's row stays enabled so it can be changed again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADD_PATIENT && resultCode == RESULT_OK && data != null) {
            selectedPatient = (Patient) data.getSerializableExtra("patient");
            showPatientInfoView(selectedPatient, true);
        }
    }

    /**
     * Resolves the doctor-health-center and doctor ids, parses them to numbers, then branches. An
     * update edits appointmentDetail in place and reschedules it. A new booking sends every
     * date-time entry in one create request.
     */
    private void requestBookAppointmentToServer(List<DateTimeModel> dateTimeList, Patient patient) {
        String doctorHealthCenterId, doctorId;
        // With no doctor selected, booking uses the id resolved for the selected clinic in
        // FetchDoctorHealthCenterAsyncTask, or the first entry of getDoctorHealthCenterList(null)
        // when none is resolved yet, and the doctor id stored under the "id" preference.
        if (doctorModel == null) {
            doctorHealthCenterId = NewAppointmentActivity.this.doctorHealthCenterId;
            List<DoctorHealthCenterModel> doctorHealthCenterModelList = DoctorHealthCenterModel.getDoctorHealthCenterList(null);
            if (TextUtils.isEmpty(doctorHealthCenterId) && doctorHealthCenterModelList != null) {
                doctorHealthCenterId = doctorHealthCenterModelList.get(0).getDoctorHealthCenterId();
            }
            doctorId = App.get().getDefaultAppSharedPreferences().getString("id", "");
        } else {
            doctorId = doctorModel.id;
            doctorHealthCenterId = doctorModel.docHcId;
        }
        // Both ids are required before anything is sent; without them the user sees a generic
        // error.
        if (TextUtils.isEmpty(doctorHealthCenterId) || TextUtils.isEmpty(doctorId)) {
            showSnackBarWithColor("Something went wrong, please try again later", ContextCompat.getColor(this, R.color.red));
            return;
        }
        // The ids and the patient id must be decimal strings, because Long.parseLong throws on
        // anything else.
        Long doctorHealthCenterIdLong, doctorIdLong, patientIdLong;
        doctorHealthCenterIdLong = Long.parseLong(doctorHealthCenterId);
        doctorIdLong = Long.parseLong(doctorId);
        patientIdLong = Long.parseLong(patient.getId());
        String reason = commentEditText.getText().toString();
        // Shown once here; each success and each failure callback below hides it.
        showProgressDialog();
        if (appointmentDetail != null) {
            String timeStr = timeTextView.getText().toString();
            // As in booking, a manual time is used when no slot time is set. A first one has
            // already been moved into the date-time rows, and its field cleared, by then.
            if (TextUtils.isEmpty(timeStr)) {
                timeStr = manualTimeTextView.getText().toString();
            }
            // The last entry's time is converted from "HH:mm" to "hh:mm a", so the single
            // conversion below handles every source the same way.
            if (TextUtils.isEmpty(timeStr) && !dateTimeList.isEmpty()) {
                timeStr = DateConversionUtils.convertSimpleDateFormat(dateTimeList.get(dateTimeList.size() - 1).getTime(), "HH:mm", "hh:mm a");
            }
            String dateStr = dateTextView.getText().toString();
            // The date goes from the picker's "dd-MMMM-yyyy" form to "MM-dd-yyyy". The time goes
            // from "hh:mm a" to "HH:mm:ss", for example "02:30 PM" becomes "14:30:00".
            dateStr = DateConversionUtils.convertSimpleDateFormat(dateStr, "dd-MMMM-yyyy", "MM-dd-yyyy");
            timeStr = DateConversionUtils.convertSimpleDateFormat(timeStr, "hh:mm a", "HH:mm:ss");
            log.verbose("RescheduleAppointmentRequest convertedDate: " + dateStr + " convertedTime " + timeStr);
            appointmentDetail.setDate(dateStr);
            appointmentDetail.setTime(timeStr);
            String fee = chargesEditText.getText().toString();
            String referBy = referByEditText.getText().toString();
            log.verbose("fee: " + fee + " refer by: " + referBy);

            // An empty charges field leaves the stored fee and charges unchanged; a filled one
            // sets both to the same value.
            if (!TextUtils.isEmpty(fee)) {
                appointmentDetail.setFee(fee);
                appointmentDetail.setCharges(fee);
            }
            // Stored as prefix + " " + text, for example "Dr:" and "sample" give "Dr: sample".
            // showPatientInfoView splits that form back apart.
            if (!TextUtils.isEmpty(referBy)) {
                String combined = prefixReferName.getText().toString() + " " + referBy;
                log.verbose("combined name: " + combined);
                appointmentDetail.getPatient().setReferBy(combined);
            }
            appointmentDetail.setReason(reason);

            // The labels at positions 2 and 5 do not lower-case to server values, so they map
            // explicitly to "arrived" and "noshow". Every other label has only its first letter
            // lower-cased, for example "Confirm" becomes "confirm".
            String status = aptStatusSpinner.getSelectedItem().toString();
            log.verbose("status: " + status);
            if (aptStatusSpinner.getSelectedItemPosition() == 2 || aptStatusSpinner.getSelectedItemPosition() == 5) {
                if (aptStatusSpinner.getSelectedItemPosition() == 2) {
                    appointmentDetail.setStatus("arrived");
                } else
                    appointmentDetail.setStatus("noshow");
            } else {
                String lowerCaseStatus = status.substring(0, 1).toLowerCase() + status.substring(1);
                log.verbose("lower case: " + lowerCaseStatus);
                appointmentDetail.setStatus(lowerCaseStatus);
            }

            appointmentDetail.setType("");
            appointmentDetail.setAppointmentId(appointmentDetail.getId());

            // Success returns RESULT_OK and closes the screen. Failure keeps it open and shows the
            // server's message, so the user can retry.
            AppointmentRequestService.get().reScheduleAppointmentRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object result) {
                    hideProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String errMessage) {
                    hideProgressDialog();
                    showSnackBarWithColor(errMessage, ContextCompat.getColor(NewAppointmentActivity.this, R.color.red));
                }
            }, appointmentDetail);
        } else {
            // Receives every date-time entry together with the parsed ids. Each entry carries the
            // status captured when it was added.
            AppointmentRequest.CreateAppointmentRequestBody body = new AppointmentRequest.CreateAppointmentRequestBody(dateTimeList,
                    doctorHealthCenterIdLong.longValue(),
                    doctorIdLong.longValue(),
                    patientIdLong.longValue(),
                    patient,
                    reason);

            String fee = chargesEditText.getText().toString();
            String referBy = referByEditText.getText().toString();
            log.verbose("fee: " + fee + " refer by: " + referBy);

            // A fee is sent only for paid bookings with a non-empty field. A free booking never
            // carries a fee, even if text remains in the hidden field.
            if (!radioBtnFree.isChecked() && !TextUtils.isEmpty(fee)) {
                body.setFee(fee);
            }
            if (!TextUtils.isEmpty(referBy)) {
                String combined = prefixReferName.getText().toString() + " " + referBy;
                log.verbose("combined name: " + combined);
                patient.setReferBy(combined);
            }

            // As in the update path, success closes the screen with RESULT_OK, and failure leaves
            // it open with the error shown.
            AppointmentRequestService.get().createAppointmentRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object result) {
                    log.verbose("showCustomAlertDialog createAppointmentRequest onSuccess");
                    hideProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String errMessage) {
                    log.verbose("showCustomAlertDialog createAppointmentRequest onFailure err: " + errMessage);
                    hideProgressDialog();
                    showSnackBarWithColor(errMessage, ContextCompat.getColor(NewAppointmentActivity.this, R.color.red));
                }
            }, body);
        }
    }
}
