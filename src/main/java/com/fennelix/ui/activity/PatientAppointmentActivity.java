/*
 * Shows one patient's appointments in a list and lets the user add, open, change the status of,
 * reschedule or bill them. The patient arrives in the "patient" intent extra, and its id, together
 * with the ids of the stored health centers, drives every list fetch. Each fetch replaces the
 * shared appointmentList field and pushes it into one adapter, which is created on the first
 * non-empty result and reused afterwards. Status changes are patched into the cached list once the
 * server answers. A successful reschedule, a pull to refresh, or an OK result from the add or edit
 * screen reloads the whole list from the server.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.rest.models.responses.Appointment;
import com.fennelix.rest.models.responses.AppointmentResponse;
import com.fennelix.rest.models.responses.AppointmentsResponse;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.adapter.AppointmentListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.RescheduleDialogHelper;

import java.util.List;

public class PatientAppointmentActivity extends BaseAppCompatActivity {

    /**
     * These views are assigned by ButterKnife.bind(this) in onCreate, so they stay null until that
     * call has run after setContentView.
     */
    @BindView(R.id.searchAppointmentEditText)
    EditText searchAppointmentEditText;
    @BindView(R.id.searchImageView)
    ImageView searchImageView;
    @BindView(R.id.appointmentsSwipeRefreshLayout)
    SwipeRefreshLayout appointmentsSwipeRefreshLayout;
    @BindView(R.id.appointmentsRecyclerView)
    RecyclerView appointmentsRecyclerView;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    @BindView(R.id.addAppointmentButton)
    FloatingActionButton addAppointmentButton;
    @BindView(R.id.appointmentContainerLayout)
    ViewGroup appointmentContainerLayout;

    /**
     * Request code for the add-appointment screen; onActivityResult reloads the list when this
     * code or the edit code returns RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_PATIENT = 201;
    private static final int REQUEST_CODE_UPDATE_APPOINTMENT = 312;
    private static final int DEFAULT_LIMIT_OF_APPOINTMENT = 10;

    /**
     * Read from the launching intent; its id is sent with every list fetch, and it is passed on to
     * the add screen.
     */
    private Patient patientDetail;
    /**
     * Built on the first non-empty list and kept for later loads, so listeners are attached only
     * once.
     */
    private AppointmentListAdapter patientAppointmentListAdapter;
    /**
     * Last list the server returned; updateStatusOfAppointment edits its items in place and
     * redraws from it.
     */
    private List<Appointment> appointmentList;
    /**
     * Appointment whose reschedule button was tapped last; the date-time dialog callback reads
     * this field rather than a parameter.
     */
    private Appointment selectedAppointment;

    private LogFactory.Log log = LogFactory.getLog(PatientAppointmentActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_appointments_layout);
        // Binding must follow setContentView so that the annotated ids exist in the inflated
        // layout.
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_patient_appointment));
        setActionBarBackEnable();
        // The caller must put a Patient under "patient"; the first fetch, started at the end of
        // onCreate, reads its id.
        patientDetail = (Patient) getIntent().getSerializableExtra("patient");
        // Must come after patientDetail is set, because it starts the first fetch.
        initAppointmentRecyclerView();
    }

    @OnClick(R.id.addAppointmentButton)
    public void onAddAppointmentButtonClicked() {
        log.verbose("onAddAppointmentButtonClicked");
        Intent intent = new Intent(PatientAppointmentActivity.this, AddAppointmentPatientActivity.class);
        intent.putExtra("patient", patientDetail);
        // The result returns to onActivityResult, which reloads the list on RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE_ADD_PATIENT);
    }

    private void initAppointmentRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PatientAppointmentActivity.this);
        appointmentsRecyclerView.setLayoutManager(linearLayoutManager);
        appointmentsRecyclerView.setHasFixedSize(true);
        // A pull only starts a new fetch; the swipe spinner is cleared at once, and the fetch's
        // progress dialog shows the wait instead.
        appointmentsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPatientRelatedAppointmentListFromServer();
                appointmentsSwipeRefreshLayout.setRefreshing(false);
            }
        });
        fetchPatientRelatedAppointmentListFromServer();
    }

    /**
     * Loads the patient's appointments for the stored health centers; the progress dialog is shown
     * before the call and hidden in both callbacks.
     */
    private void fetchPatientRelatedAppointmentListFromServer() {
        log.verbose("fetchPatientRelatedAppointmentListFromServer");
        // This is null when no health centers are stored, and it is passed on as is.
        String commaSeparatedHealthCenterIds = getCommaSeparatedHealthCenterIds();
        showProgressDialog();
        PatientRequestService.get().fetchAppointmentListOfPatient(new CallbackInterface() {
            @Override
            public void onSuccess(Object responseObject) {
                log.verbose("fetchAppointmentListOfPatient onSuccess");
                hideProgressDialog();
                AppointmentsResponse appointmentsResponse = (AppointmentsResponse) responseObject;
                // A null response or null data only hides the dialog and leaves the current list
                // on screen.
                if (appointmentsResponse != null) {
                    AppointmentsResponse.AppointmentListResponse appointmentListResponse = appointmentsResponse.getData();
                    if (appointmentListResponse != null) {
                        // Replaces the cache that later status updates patch in place.
                        appointmentList = appointmentListResponse.getAppointmentList();
                        showPatientDataToRecyclerView(appointmentList);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("fetchAppointmentListOfPatient onFailure");
                hideProgressDialog();
                // On error the list already on screen is kept and the message is shown in red.
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(PatientAppointmentActivity.this, R.color.red));
            }
        }, patientDetail.getId(), commaSeparatedHealthCenterIds);
    }

    /**
     * Joins the stored health center ids with ", "; for example, ids a, b, c give "a, b, c", and a
     * null or empty list gives null.
     */
    private String getCommaSeparatedHealthCenterIds() {
        String idsString = null;
        List<HealthCenterModel> healthCenterModels = HealthCenterModel.getHealthCenterModelList();
        if (healthCenterModels != null && !healthCenterModels.isEmpty()) {
            for (HealthCenterModel item : healthCenterModels) {
                // Because the check is on emptiness, an empty first id does not leave a leading
                // separator: ids "", b give "b".
                if (TextUtils.isEmpty(idsString)) {
                    idsString = item.id;
                } else {
                    idsString = idsString + ", " + item.id;
                }
            }
        }
        return idsString;
    }

    /**
     * Switches between the empty message and the list, then hands the items to the adapter along
     * with this class's simple name; the list must not be null.
     */
    private void showPatientDataToRecyclerView(List<Appointment> appointmentList) {
        log.verbose("showPatientDataToRecyclerView appointmentList: " + appointmentList);
        if (appointmentList.size() == 0) {
            appointmentsRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            appointmentsRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
            // The first non-empty result builds the adapter and wires its listeners; later calls
            // only pass the new list to the same adapter.
            if (patientAppointmentListAdapter == null) {
                patientAppointmentListAdapter = new AppointmentListAdapter(PatientAppointmentActivity.this);
                patientAppointmentListAdapter.addAppointmentListData(appointmentList, getClass().getSimpleName());
                patientAppointmentListAdapter.setOnStatusChangeListener(onStatusChangeListener);
                patientAppointmentListAdapter.setOnItemClickListener(new AppointmentListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClicked(Appointment appointmentItem) {
                        Intent intent = new Intent(PatientAppointmentActivity.this, NewAppointmentActivity.class);
                        // The stored date is in yyyy-MM-dd form, while the edit screen expects
                        // dd-MMMM-yyyy with the month written out.
                        intent.putExtra("selected_date", DateConversionUtils.convertSimpleDateFormat(appointmentItem.getDate(), "yyyy-MM-dd", "dd-MMMM-yyyy"));
                        intent.putExtra("appointment", appointmentItem);
                        startActivityForResult(intent, REQUEST_CODE_UPDATE_APPOINTMENT);
                    }
                });
                appointmentsRecyclerView.setAdapter(patientAppointmentListAdapter);
                patientAppointmentListAdapter.notifyDataSetChanged();
            } else {
                patientAppointmentListAdapter.addAppointmentListData(appointmentList, getClass().getSimpleName());
                patientAppointmentListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles the adapter's per-row buttons: a status change after a yes/no dialog, a reschedule
     * through a date-time dialog, billing in a new screen, and prescription, which only logs.
     */
    private AppointmentListAdapter.OnStatusChangeListener onStatusChangeListener = new AppointmentListAdapter.OnStatusChangeListener() {
        @Override
        public void onStatusChangeButtonClicked(final String appointmentId, final String status) {
            // The chosen status is filled into the string resource's format placeholder to build
            // the confirmation text.
            String message = String.format(getString(R.string.are_you_sure_change_status), status);
            DialogHelper.showDialog(PatientAppointmentActivity.this, message, getString(R.string.dialog_yes), getString(R.string.dialog_no), new DialogHelper.OnDialogButtonClick() {
                @Override
                public void onPositiveButtonClicked() {
                    // Only the yes button sends the update; no only logs.
                    log.verbose("onStatusChangeListener onStatusChangeButtonClicked onPositiveButtonClicked");
                    log.verbose("onStatusChangeListener appointmentId: " + appointmentId + "status: " + status);
                    showProgressDialog();
                    AppointmentRequestService.get().updateAppointmentStatus(new CallbackInterface() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            log.verbose("Appointment Activity updateAppointmentStatus onSuccess: " + responseObject);
                            hideProgressDialog();
                            AppointmentResponse appointmentResponse = (AppointmentResponse) responseObject;
                            // On success, only the returned status is copied into the cached list,
                            // and no new fetch is made.
                            if (appointmentResponse != null) {
                                Appointment appointment = appointmentResponse.getData().appointment;
                                updateStatusOfAppointment(appointment);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            log.verbose("Appointment Activity updateAppointmentStatus onFailure: " + errorMessage);
                            hideProgressDialog();
                            showSnackBarWithColor(errorMessage, ContextCompat.getColor(PatientAppointmentActivity.this, R.color.red));
                        }
                    }, status, appointmentId);
                }

                @Override
                public void onNegativeButtonClicked() {
                    log.verbose("onStatusChangeListener onStatusChangeButtonClicked onNegativeButtonClicked");
                }
            }, false);
        }

        @Override
        public void onRescheduleButtonClicked(Appointment appointment) {
            log.verbose("onRescheduleButtonClicked appointment: " + appointment);
            // Stored in the field because the dialog callback in fetchTimeSlotAndShowDialog reads
            // it there later.
            selectedAppointment = appointment;
            if (selectedAppointment != null) {
                String previousDate = selectedAppointment.getDate();
                String previousTime = selectedAppointment.getTime();
                // Maps the appointment's health center id to the doctor-health-center id that the
                // slot dialog needs.
                String doctorHealthCenterId = HealthCenterModel.getDoctorHCIdFromHealthCenterModel(selectedAppointment.getDoctorHealthCentersResponseView().getHealthCenter().getId());
                log.verbose("onRescheduleButtonClicked previousDate: " + previousDate + " previousTime " + previousTime + " doctorHealthCenterId " + doctorHealthCenterId);
                fetchTimeSlotAndShowDialog(previousDate, previousTime, doctorHealthCenterId);
            } else {
                showSnackBarWithColor(getString(R.string.error_something_went_wrong), ContextCompat.getColor(PatientAppointmentActivity.this, R.color.red));
            }
        }

        @Override
        public void onPrescriptionButtonClicked(Appointment appointment) {
            log.verbose("appointment: " + appointment);
        }

        @Override
        public void onNewBillingButtonClicked(Appointment appointment) {
            log.verbose("Appointment: " + appointment);
            // Opens billing for the appointment's own patient; a null appointment does nothing.
            if (appointment != null) {
                Intent intent = new Intent(PatientAppointmentActivity.this, NewBillingActivity.class);
                intent.putExtra("patient", appointment.getPatient());
                startActivity(intent);
            }
        }
    };

    /**
     * Copies the new status onto every cached item with the same id, then redraws; nothing happens
     * if the cache is empty or the appointment is null.
     */
    private void updateStatusOfAppointment(Appointment appointment) {
        log.verbose("updateStatusOfAppointment appointment: " + appointment);
        if (appointmentList != null && !appointmentList.isEmpty() && appointment != null) {
            for (Appointment item : appointmentList) {
                if (item.getId().equals(appointment.getId())) {
                    item.setStatus(appointment.getStatus());
                }
            }
            showPatientDataToRecyclerView(appointmentList);
        }
    }

    /**
     * Converts the stored server formats to the dialog's display formats (for example, time
     * 14:30:00 becomes 02:30 PM) and opens the reschedule dialog pre-filled with them.
     */
    private void fetchTimeSlotAndShowDialog(String previousDate, String previousTime, String doctorHealthCenterId) {
        String previousDateWithValidFormat = DateConversionUtils.convertSimpleDateFormat(previousDate, "yyyy-MM-dd",
                "dd-MMMM-yyyy");
        String previousTimeWithValidFormat = DateConversionUtils.convertSimpleDateFormat(previousTime, "HH:mm:ss",
                "hh:mm a");
        log.verbose("showRescheduleAlertDialog: " + " previousDate " + previousDate + " previousTime " + previousTime);
        RescheduleDialogHelper.showRescheduleAlertDialog(PatientAppointmentActivity.this, new RescheduleDialogHelper.OnDateTimeSelectedListener() {
            @Override
            public void onDateTimeSelected(String selectedDate, String selectedTime) {
                log.verbose("showRescheduleAlertDialog onDateTimeSelected dateText: " + selectedDate + " timeText: " + selectedTime);
                // The chosen values come back in the dialog's display formats and are converted
                // again before sending.
                RescheduleAppointmentRequest(selectedAppointment, selectedDate, selectedTime);
            }
        }, previousDateWithValidFormat, previousTimeWithValidFormat, doctorHealthCenterId, true);
    }

    /**
     * Converts the dialog's date from dd-MMMM-yyyy to MM-dd-yyyy and its time from hh:mm a to
     * HH:mm:ss (for example, 02:30 PM becomes 14:30:00), then sends the changed appointment
     * object.
     */
    private void RescheduleAppointmentRequest(Appointment selectedAppointment, String selectedDate, String selectedTime) {
        log.verbose("RescheduleAppointmentRequest selectedAppointment: " + selectedAppointment
                + " dateText " + selectedDate + " timeText " + selectedTime);
        String selectedDateWithValidFormat = DateConversionUtils.convertSimpleDateFormat(selectedDate, "dd-MMMM-yyyy",
                "MM-dd-yyyy");
        String selectedTimeWithValidFormat = DateConversionUtils.convertSimpleDateFormat(selectedTime, "hh:mm a",
                "HH:mm:ss");
        log.verbose("RescheduleAppointmentRequest convertedDate: " + selectedDateWithValidFormat
                + " convertedTime " + selectedTimeWithValidFormat);
        // The appointment object is changed in place before the request is sent. If the request
        // fails, its old date and time are put back.
        final String previousDate = selectedAppointment.getDate();
        final String previousTime = selectedAppointment.getTime();
        selectedAppointment.setDate(selectedDateWithValidFormat);
        selectedAppointment.setTime(selectedTimeWithValidFormat);
        // Copies the record's id into its appointment id before the object is sent.
        selectedAppointment.setAppointmentId(selectedAppointment.getId());
        showProgressDialog();
        AppointmentRequestService.get().reScheduleAppointmentRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object responseObject) {
                log.verbose("reScheduleAppointmentRequest onSuccess");
                hideProgressDialog();
                showSnackBarWithColor(getString(R.string.update_success_msg), ContextCompat.getColor(PatientAppointmentActivity.this, R.color.colorPrimaryDark));
                // Reloads the whole list so the moved appointment shows its new slot.
                fetchPatientRelatedAppointmentListFromServer();
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("reScheduleAppointmentRequest onFailure");
                selectedAppointment.setDate(previousDate);
                selectedAppointment.setTime(previousTime);
                hideProgressDialog();
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(PatientAppointmentActivity.this, R.color.red));
            }
        }, selectedAppointment);
    }

    /**
     * Reloads only when the add or edit screen returns RESULT_OK; canceled results and other
     * request codes change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((RESULT_OK == resultCode) && (requestCode == REQUEST_CODE_ADD_PATIENT || requestCode == REQUEST_CODE_UPDATE_APPOINTMENT)) {
            fetchPatientRelatedAppointmentListFromServer();
        }
    }
}
