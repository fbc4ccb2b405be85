/*
 * Shows one patient's appointments in a pull-to-refresh list and lets the user add, open, change
 * the status of, reschedule or bill an appointment. The patient comes from the host activity,
 * which is cast to PatientsDetailViewPagerActivity for the progress dialog and snackbars, so the
 * fragment works only inside that activity. On view creation it fetches the patient's appointments
 * for all stored health centers and builds a new adapter from the result. A status change patches
 * the cached appointmentList in place and rebuilds the adapter. A reschedule, add or edit fetches
 * the list from the server again. selectedAppointment carries the tapped appointment from the
 * reschedule button to the date/time dialog callback.
 */
package com.fennelix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.fennelix.ui.activity.AddAppointmentPatientActivity;
import com.fennelix.ui.activity.NewAppointmentActivity;
import com.fennelix.ui.activity.NewBillingActivity;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.adapter.AppointmentListAdapter;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.RescheduleDialogHelper;

import java.util.List;

public class PatientsAppointmentFragment extends Fragment {

    @BindView(R.id.appointmentsRecyclerView)
    RecyclerView appointmentsRecyclerView;
    @BindView(R.id.appointmentsSwipeRefreshLayout)
    SwipeRefreshLayout appointmentsSwipeRefreshLayout;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    @BindView(R.id.addAppointmentButton)
    FloatingActionButton addAppointmentButton;
    @BindView(R.id.appointmentContainerLayout)
    ViewGroup appointmentContainerLayout;
    @BindView(R.id.searchAppointmentEditText)
    EditText searchAppointmentEditText;
    @BindView(R.id.searchImageView)
    ImageView searchImageView;

    /**
     * Both request codes are handled the same way in onActivityResult: a successful result
     * triggers a new fetch.
     */
    private static final int REQUEST_CODE_ADD_PATIENT = 201;
    private static final int REQUEST_CODE_UPDATE_APPOINTMENT = 432;
    /**
     * Read from the host in onCreateView. The first fetch calls getId() on it, so it must not be
     * null by then.
     */
    private Patient patientDetail;
    private LogFactory.Log log = LogFactory.getLog(PatientsAppointmentFragment.class);
    /**
     * Set when a reschedule button is tapped and read later by the dialog callback. Tapping
     * reschedule on a second appointment before the dialog returns replaces it.
     */
    private Appointment selectedAppointment;
    /**
     * The last list received from the server. Status updates change these elements in place, so
     * the adapter built from it reflects the change.
     */
    private List<Appointment> appointmentList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_patient_appointments_layout, container, false);
        // Binding has to come before initAppointmentRecyclerView, which uses the bound views.
        ButterKnife.bind(this, view);
        // The cast fails if the host is a different activity.
        patientDetail = ((PatientsDetailViewPagerActivity)
                getActivity()).patientDetail;
        initAppointmentRecyclerView();
        return view;
    }

    @OnClick({R.id.addAppointmentButton})
    public void onAddAppointmentButtonClicked() {
        log.verbose("onAddAppointmentButtonClicked");
        Intent intent = new Intent(getActivity(), AddAppointmentPatientActivity.class);
        intent.putExtra("patient", patientDetail);
        // The result comes back through onActivityResult with REQUEST_CODE_ADD_PATIENT.
        startActivityForResult(intent, REQUEST_CODE_ADD_PATIENT);
    }

    private void initAppointmentRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        appointmentsRecyclerView.setLayoutManager(layoutManager);
        appointmentsRecyclerView.setHasFixedSize(true);
        appointmentsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPatientRelatedAppointmentListFromServer();
                // The swipe spinner stops as soon as the request is sent, not when it finishes;
                // the activity's progress dialog covers the wait instead.
                appointmentsSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Initial load when the view is created.
        fetchPatientRelatedAppointmentListFromServer();
    }

    private void fetchPatientRelatedAppointmentListFromServer() {
        log.verbose("fetchPatientRelatedAppointmentListFromServer");
        // This value may be null when no health centers are stored; it is passed to the service
        // unchanged.
        String healthCenterIdsInCommaSeparated = getHealthCenterIdsInCommaSeparated();
        ((PatientsDetailViewPagerActivity) getActivity()).
                showProgressDialog();
        // Both callbacks wrap their UI work in try/catch because the response may arrive after the
        // fragment is detached. In that case getActivity() returns null, the cast-and-call throws,
        // and the error is logged and dropped.
        PatientRequestService.get().fetchAppointmentListOfPatient(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                try {
                    log.verbose("fetchAppointmentListOfPatient onSuccess");
                    ((PatientsDetailViewPagerActivity) getActivity()).
                            hideProgressDialog();
                    AppointmentsResponse appointmentsResponse = (AppointmentsResponse) response;
                    // If the response or its data is null, the screen keeps whatever list it
                    // showed before.
                    if (appointmentsResponse != null) {
                        AppointmentsResponse.AppointmentListResponse appointmentListResponse =
                                appointmentsResponse.getData();
                        if (appointmentListResponse != null) {
                            appointmentList = appointmentListResponse.getAppointmentList();
                            showPatientDataToRecyclerView(appointmentList);
                        }
                    }
                } catch (Exception e) {
                    log.error("activity finished & prevent null pointer exception: " + e);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                try {
                    log.verbose("fetchAppointmentListOfPatient onFailure");
                    ((PatientsDetailViewPagerActivity) getActivity()).
                            hideProgressDialog();
                    ((PatientsDetailViewPagerActivity) getActivity()).
                            showSnackBarWithColor(errorMessage,
                                    ContextCompat.getColor(getContext(), R.color.red));
                } catch (Exception e) {
                    log.error("activity finished & prevent null pointer exception: " + e);
                }
            }
        }, patientDetail.getId(), healthCenterIdsInCommaSeparated);
    }

    /**
     * Joins the stored health center ids with ", ", so ids a, b and c give "a, b, c". A null or
     * empty stored list gives null. The join uses TextUtils.isEmpty on the result so far to decide
     * whether a separator is needed.
     */
    private String getHealthCenterIdsInCommaSeparated() {
        List<HealthCenterModel> healthCenterList = HealthCenterModel.getHealthCenterModelList();
        String healthCenterId = null;
        if (healthCenterList != null && !healthCenterList.isEmpty()) {
            for (HealthCenterModel data : healthCenterList) {
                if (TextUtils.isEmpty(healthCenterId)) {
                    healthCenterId = data.id;
                } else {
                    healthCenterId += ", " + data.id;
                }
            }
            return healthCenterId;
        } else {
            return null;
        }

    }

    private void showPatientDataToRecyclerView(List<Appointment> appointmentList) {
        log.verbose("showPatientDataToRecyclerView appointmentList: " + appointmentList);
        // The list must be non-null. An empty list hides the RecyclerView and shows the
        // empty-state text instead.
        if (appointmentList.size() == 0) {
            appointmentsRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            appointmentsRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
            // A new adapter is built on every call, so both listeners are attached again each time
            // the list changes.
            AppointmentListAdapter appointmentListAdapter = new AppointmentListAdapter(getActivity());
            // getClass() is the runtime class, so the name passed is this fragment's own simple
            // name.
            appointmentListAdapter.addAppointmentListData(appointmentList, getClass().getSimpleName());
            appointmentListAdapter.setOnStatusChangeListener(onStatusChangeListener);
            appointmentListAdapter.setOnItemClickListener(new AppointmentListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Appointment appointment) {
                    Intent intent = new Intent(getActivity(), NewAppointmentActivity.class);
                    // Converts the appointment date from year-month-day digits to day, full month
                    // name, year for the next screen.
                    intent.putExtra("selected_date",
                            DateConversionUtils.convertSimpleDateFormat(appointment.getDate(),
                                    "yyyy-MM-dd", "dd-MMMM-yyyy"));
                    intent.putExtra("appointment", appointment);
                    // An edit that returns RESULT_OK triggers a new fetch through
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_UPDATE_APPOINTMENT);
                }
            });
            appointmentsRecyclerView.setAdapter(appointmentListAdapter);
        }
    }

    /**
     * Copies the server's status onto every cached element whose id matches, then rebuilds the
     * adapter from the cache without a new fetch. Nothing happens if the cache is null or empty or
     * the appointment is null. Each cached element needs a non-null id for the equals call.
     */
    private void updateStatusOfAppointment(Appointment appointment) {
        log.verbose("updateStatusOfAppointment appointment: " + appointment);
        if (appointmentList != null && !appointmentList.isEmpty() && appointment != null) {
            for (Appointment appointmentElement : appointmentList) {
                if (appointmentElement.getId().equals(appointment.getId())) {
                    appointmentElement.setStatus(appointment.getStatus());
                }
            }
            showPatientDataToRecyclerView(appointmentList);
        }
    }

    /**
     * The adapter passes one listener instance to each new adapter, and that listener handles all
     * four row buttons.
     */
    private AppointmentListAdapter.OnStatusChangeListener onStatusChangeListener =
            new AppointmentListAdapter.OnStatusChangeListener() {
        @Override
        public void onStatusChangeButtonClicked(final String appointmentId, final String status) {
            // The status text is substituted into the localized confirmation string.
            String message = String.format(getString(R.string.are_you_sure_change_status), status);
            DialogHelper.showDialog(getActivity(), message, getString(R.string.dialog_yes),
                    getString(R.string.dialog_no), new DialogHelper.OnDialogButtonClick() {
                        @Override
                        public void onPositiveButtonClicked() {
                            log.verbose("onStatusChangeListener onStatusChangeButtonClicked onPositiveButtonClicked");
                            log.verbose("onStatusChangeListener appointmentId: " + appointmentId + "status: " + status);
                            ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();
                            // The service takes the status first and then the appointment id.
                            AppointmentRequestService.get().updateAppointmentStatus(new CallbackInterface() {
                                @Override
                                public void onSuccess(Object response) {
                                    log.verbose("Appointment Activity updateAppointmentStatus onSuccess: " + response);
                                    // If the fragment is no longer attached when the reply
                                    // arrives, it returns before touching the host or the views.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                                    AppointmentResponse appointmentResponse = (AppointmentResponse) response;
                                    if (appointmentResponse != null) {
                                        // Assumes getData() is non-null whenever the response is;
                                        // the returned appointment's status is then merged into
                                        // the cache.
                                        Appointment appointment = appointmentResponse.getData().appointment;
                                        updateStatusOfAppointment(appointment);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    log.verbose("Appointment Activity updateAppointmentStatus onFailure: " + errorMessage);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                                    ((PatientsDetailViewPagerActivity) getActivity()).
                                            showSnackBarWithColor(errorMessage, ContextCompat.getColor(getActivity(), R.color.red));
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
            // Stored in the field because the dialog callback reads selectedAppointment later, not
            // this parameter.
            selectedAppointment = appointment;
            if (selectedAppointment != null) {
                String previousDate = selectedAppointment.getDate();
                String previousTime = selectedAppointment.getTime();
                // The appointment's doctor-health-center view and its health center must both be
                // non-null here.
                String healthCenterId = selectedAppointment.getDoctorHealthCentersResponseView().
                        getHealthCenter().getId();
                // The health center id is mapped to a doctor-health-center id, and that id is what
                // the dialog receives as its healthCenterId argument.
                String doctorHealthCenterId = HealthCenterModel.getDoctorHCIdFromHealthCenterModel(healthCenterId);
                log.verbose("onRescheduleButtonClicked previousDate: " + previousDate + " previousTime " + previousTime +
                        " healthCenterId " + healthCenterId);
                fetchTimeSlotAndShowDialog(previousDate, previousTime, doctorHealthCenterId);
            } else {
                ((PatientsDetailViewPagerActivity) getActivity()).
                        showSnackBarWithColor(getString(R.string.error_something_went_wrong), ContextCompat.getColor(getActivity(), R.color.red));
            }
        }

        @Override
        public void onNewBillingButtonClicked(Appointment appointment) {
            log.verbose("Appointment: " + appointment);
            // A null appointment is ignored silently. Only the appointment's patient is handed to
            // the billing screen.
            if (appointment != null) {
                Intent intent = new Intent(getActivity(), NewBillingActivity.class);
                intent.putExtra("patient", appointment.getPatient());
                startActivity(intent);
            }
        }

        @Override
        public void onPrescriptionButtonClicked(Appointment appointment) {
            //do nothing
        }
    };

    /**
     * Converts the stored values into the dialog's formats: the date from yyyy-MM-dd to
     * dd-MMMM-yyyy, and the time from HH:mm:ss to hh:mm a, so 14:30:00 becomes 02:30 PM. These
     * become the dialog's starting values.
     */
    private void fetchTimeSlotAndShowDialog(String previousDate, String previousTime, String healthCenterId) {
        String selectedDate = DateConversionUtils.convertSimpleDateFormat(previousDate,
                "yyyy-MM-dd", "dd-MMMM-yyyy");
        String time = DateConversionUtils.convertSimpleDateFormat(previousTime,
                "HH:mm:ss", "hh:mm a");
        log.verbose("showRescheduleAlertDialog: " + " previousDate " + previousDate + " previousTime " + previousTime);
        RescheduleDialogHelper.showRescheduleAlertDialog(getActivity(), new RescheduleDialogHelper.OnDateTimeSelectedListener() {
            @Override
            public void onDateTimeSelected(String date, String time) {
                log.verbose("showRescheduleAlertDialog onDateTimeSelected dateText: " + date + " timeText: " + time);
                // Uses the field selectedAppointment, meaning the last appointment whose
                // reschedule button was tapped.
                RescheduleAppointmentRequest(selectedAppointment, date, time);
            }
        }, selectedDate, time, healthCenterId, true);
    }

    /**
     * Changes the appointment in place before sending it, so the cached list entry carries the new
     * date and time during the request. On failure the previous values are restored; on success
     * the whole list is fetched again.
     */
    private void RescheduleAppointmentRequest(Appointment selectedAppointment, String dateText, String timeText) {
        log.verbose("RescheduleAppointmentRequest selectedAppointment: " + selectedAppointment +
                " dateText " + dateText + " timeText " + timeText);
        // Converts the dialog's date from dd-MMMM-yyyy to MM-dd-yyyy for the request, and the time
        // from hh:mm a back to HH:mm:ss, so 02:30 PM becomes 14:30:00.
        String convertedDate = DateConversionUtils.convertSimpleDateFormat(dateText,
                "dd-MMMM-yyyy", "MM-dd-yyyy");
        String convertedTime = DateConversionUtils.convertSimpleDateFormat(timeText,
                "hh:mm a", "HH:mm:ss");
        log.verbose("RescheduleAppointmentRequest convertedDate: " + convertedDate + " convertedTime " + convertedTime);
        // Final copies give the callback access to the object and to its previous values for the
        // rollback.
        final Appointment rescheduledAppointment = selectedAppointment;
        final String previousDate = selectedAppointment.getDate();
        final String previousTime = selectedAppointment.getTime();
        selectedAppointment.setDate(convertedDate);
        selectedAppointment.setTime(convertedTime);
        // Copies id into appointmentId on the object that is sent to the service.
        selectedAppointment.setAppointmentId(selectedAppointment.getId());
        ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();
        AppointmentRequestService.get().reScheduleAppointmentRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("reScheduleAppointmentRequest onSuccess");
                if (getActivity() == null) {
                    return;
                }
                ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity) getActivity()).
                        showSnackBarWithColor(getString(R.string.update_success_msg),
                                ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                // Reloads from the server instead of patching the cache, so the list shows the
                // server's stored values.
                fetchPatientRelatedAppointmentListFromServer();
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("reScheduleAppointmentRequest onFailure");
                // The rollback runs before the detached check, so the cached object is restored
                // even when no screen is left to update.
                rescheduledAppointment.setDate(previousDate);
                rescheduledAppointment.setTime(previousTime);
                if (getActivity() == null) {
                    return;
                }
                ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity) getActivity()).
                        showSnackBarWithColor(errorMessage, ContextCompat.getColor(getActivity(),
                                R.color.red));
            }
        }, selectedAppointment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results do nothing beyond the super call.
        if (resultCode == Activity.RESULT_OK &&
                (requestCode == REQUEST_CODE_ADD_PATIENT
                        || requestCode == REQUEST_CODE_UPDATE_APPOINTMENT)) {
            fetchPatientRelatedAppointmentListFromServer();
        }
    }
}
