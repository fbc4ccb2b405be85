/*
 * Lets the user pick an existing patient from a searchable server list and book an appointment for
 * them inside AddAppointmentActivity. onCreate asks for the first page of 50 patients. Each text
 * edit sends a name-key search or, on empty text, reloads that page, and every reply goes through
 * createPatientListRecyclerView. Tapping a patient stores it and asks the activity to show its
 * booking button. onBookAppointmentClicked checks the selection and the activity's date-time list,
 * asks for an optional comment, sends a create-appointment request, and on success finishes the
 * activity with RESULT_OK. The casts require the host to be an AddAppointmentActivity.
 */
package com.fennelix.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DateTimeModel;
import com.fennelix.rest.models.requests.AppointmentRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.activity.AddAppointmentActivity;
import com.fennelix.ui.adapter.ExistingUserPatientListAdapter;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.Utils;

import java.util.List;

public class ExistingUserFragment extends BaseFragment {

    /**
     * Page index and page size for the unfiltered request: page 1, at most 50 patients.
     */
    private static final int PATIENT_DATA_PAGE_NUMBER = 1;
    private static final int PATIENT_DEFAULT_LIMIT = 50;

    LogFactory.Log log = LogFactory.getLog(ExistingUserFragment.class);

    @BindView(R.id.existingUserRecyclerView)
    RecyclerView existingUserRecyclerView;

    /**
     * Lives as long as the fragment, so a new view built in onCreateView can reattach an adapter
     * that an earlier reply already filled.
     */
    private ExistingUserPatientListAdapter existingUserPatientListAdapter;

    @BindView(R.id.searchEditText)
    EditText searchEditText;

    @BindView(R.id.searchImageView)
    ImageView searchImageView;

    /**
     * Patient chosen for booking. It is cleared on every text change, and onBookAppointmentClicked
     * refuses to book while it is null.
     */
    private Patient selectedPatient;

    /**
     * A non-empty text searches by that text and an empty text reloads the default page; either
     * way any earlier selection is dropped.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            log.verbose("searchTextWatcher onTextChanged s " + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            log.verbose("searchTextWatcher afterTextChanged s ");
            selectedPatient = null;
            if (s.length() != 0) {
                filterPatientListByKey(s.toString());
            } else {
                fetchPatientListFromServer();
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_existing_user_layout, container, false);
        ButterKnife.bind(this, view);
        // When a reply came before this view, the divider and adapter are attached here; otherwise
        // createPatientListRecyclerView attaches them. Either way, each new RecyclerView gets one
        // divider.
        if (existingUserPatientListAdapter != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            existingUserRecyclerView.setLayoutManager(linearLayoutManager);
            existingUserRecyclerView.addItemDecoration(new DividerItemDecoration(existingUserRecyclerView.getContext(),
                    linearLayoutManager.getOrientation()));
            existingUserRecyclerView.setAdapter(existingUserPatientListAdapter);
        }
        searchEditText.addTextChangedListener(searchTextWatcher);

        // The keyboard's search key does what the search icon does. Returning true consumes every
        // editor action, not only search.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String filteredValue = searchEditText.getText().toString();
                    filterPatientListByKey(filteredValue);
                    Utils.hideKeyBoard(getActivity());
                }

                return true;
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent before any view exists; the reply fills the adapter, which onCreateView attaches if
        // it is already there.
        fetchPatientListFromServer();
    }

    @OnClick(R.id.searchImageView)
    public void onSearchImageViewClicked() {
        String filteredValue = searchEditText.getText().toString();
        filterPatientListByKey(filteredValue);
        Utils.hideKeyBoard(getActivity());
    }

    public void onBookAppointmentClicked() {
        // Booking needs both a selected patient and at least one date-time. A red snackbar reports
        // whichever is missing first, and nothing is sent.
        if (selectedPatient == null) {
            ((AddAppointmentActivity) getActivity())
                    .showSnackBarWithColor(getString(R.string.empty_selected_patient),
                            ContextCompat.getColor(getActivity(), R.color.red));
            return;
        }
        // The list comes from the host activity and goes unchanged into the request body of
        // whichever dialog button is pressed.
        final List<DateTimeModel> dateTimeList = ((AddAppointmentActivity) getActivity()).getDateTimeList();

        log.verbose("onExistingUserBookAppointmentClicked");

        if (dateTimeList.isEmpty()) {
            ((AddAppointmentActivity) getActivity())
                    .showSnackBarWithColor(getString(R.string.empty_date_time_list),
                            ContextCompat.getColor(getActivity(), R.color.red));
            return;
        }

        // Both buttons lead to a booking; only the comment text differs. The date-time list
        // captured above is the one sent, even if the dialog stays open for a while.
        DialogHelper.OnDialogButtonClickWithMessage dialogButtonClickWithMessage =
                new DialogHelper.OnDialogButtonClickWithMessage() {
                    @Override
                    public void onPositiveButtonClickedWithMessage(String message) {

                        log.verbose("onPositiveButtonClickedWithMessage message: " + message);
                        callBookAppointmentRequest(message, dateTimeList);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                        log.verbose("onNegativeButtonClicked ");
                        callBookAppointmentRequest("", dateTimeList);
                    }
                };

        // Books with the entered comment on "yes", without a comment on "no"
        DialogHelper.showCustomAlertDialog(getActivity(), R.layout.dialog_comment_layout,
                getString(R.string.dialog_yes), getString(R.string.dialog_no),
                dialogButtonClickWithMessage, false);
    }


    private void callBookAppointmentRequest(final String message,
                                            final List<DateTimeModel> dateTimeList) {
        // Reads the selectedPatient field when the dialog button is pressed, not when the dialog
        // was opened.
        requestBookAppointmentToServer(dateTimeList, selectedPatient, message);
    }

    private void requestBookAppointmentToServer(List<DateTimeModel> dateTimeList,
                                                Patient selectedPatient, String message) {

        // The health center id is a field of the activity, while the doctor id comes from a
        // getter. Long.parseLong throws NumberFormatException unless each of these strings, and
        // the patient id, holds a decimal number. An empty health center id instead shows a
        // generic error snackbar and sends nothing.
        String doctorHealthCenterId = ((AddAppointmentActivity) getActivity()).doctorHealthCenterId;
        String doctorUserId = ((AddAppointmentActivity) getActivity()).getDoctorId();
        if (!TextUtils.isEmpty(doctorHealthCenterId)) {
            Long healthCenterId = Long.parseLong(doctorHealthCenterId);
            Long doctorId = Long.parseLong(doctorUserId);
            Long currentPatientId = Long.parseLong(selectedPatient.getId());

            ((AddAppointmentActivity) getActivity()).showProgressDialog();

            // The body carries the patient both as its numeric id and as the whole object,
            // together with the date-times and the comment.
            AppointmentRequest.CreateAppointmentRequestBody appointmentRequestBody = new AppointmentRequest.CreateAppointmentRequestBody
                    (dateTimeList, healthCenterId, doctorId, currentPatientId, selectedPatient, message);

            AppointmentRequestService.get().createAppointmentRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object object) {
                    log.verbose("showCustomAlertDialog createAppointmentRequest onSuccess");
                    // The fragment may have been detached before the reply arrived. In that case
                    // the reply is ignored entirely, including hiding the progress dialog.
                    if (getActivity() == null) {
                        return;
                    }
                    ((AddAppointmentActivity) getActivity()).hideProgressDialog();
                    // Success returns RESULT_OK with no extras and closes the booking screen.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

                @Override
                public void onFailure(String error) {

                    log.verbose("showCustomAlertDialog createAppointmentRequest onFailure err: " + error);
                    // On failure the server's error text is shown in red, and the activity stays
                    // open so the user can try again.
                    if (getActivity() == null) {
                        return;
                    }
                    ((AddAppointmentActivity) getActivity()).hideProgressDialog();
                    ((AddAppointmentActivity) getActivity()).showSnackBarWithColor(error,
                            ContextCompat.getColor(getActivity(), R.color.red));
                }
            }, appointmentRequestBody);
        } else {
            ((AddAppointmentActivity) getActivity()).showSnackBarWithColor("Something went wrong, please try again later",
                    ContextCompat.getColor(getActivity(), R.color.red));
        }
    }

    private void filterPatientListByKey(final String filterKey) {

        log.verbose("filterPatientListByKey filterKey: " + filterKey);

        PatientRequestService.get().fetchPatientListByNameKey(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {

                log.verbose("filterPatientListByKey onSuccess");

                // Replies are applied in the order they arrive, so the last search reply to come
                // back decides what the list shows.
                List<Patient> patientList = (List<Patient>) object;

                createPatientListRecyclerView(patientList);
            }

            @Override
            public void onFailure(String error) {
                log.verbose("filterPatientListByKey onFailure");
            }
        }, filterKey);
    }

    private void fetchPatientListFromServer() {
        PatientRequestService.get().fetchPatientListRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object obj) {
                log.verbose("fetchPatientListFromServer onSuccess");

                List<Patient> patientList = (List<Patient>) obj;
                log.verbose("fetchPatientListFromServer patientList: " + patientList);
                createPatientListRecyclerView(patientList);
            }

            @Override
            public void onFailure(String error) {
                log.verbose("fetchPatientListFromServer onFailure error: " + error);
            }
        }, PATIENT_DATA_PAGE_NUMBER, PATIENT_DEFAULT_LIMIT);
    }


    private void createPatientListRecyclerView(List<Patient> patientList) {

        // The first reply sets up the layout manager, the divider, the adapter and its click
        // listener. Later replies only replace the adapter's data and redraw it.
        if (existingUserPatientListAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            existingUserRecyclerView.setLayoutManager(linearLayoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(existingUserRecyclerView.getContext(),
                    linearLayoutManager.getOrientation());
            existingUserRecyclerView.addItemDecoration(dividerItemDecoration);

            existingUserPatientListAdapter = new ExistingUserPatientListAdapter(getActivity());
            existingUserPatientListAdapter.setOnItemClickListener(new ExistingUserPatientListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(final Patient patient) {
                    log.verbose("setOnItemClickListener onItemClicked patient: " + patient);
                    // When one patient item is clicked all other items are cleared
                    existingUserPatientListAdapter.notifyDataSetChanged();
                    // Stores the pick for onBookAppointmentClicked, and the next line lets the
                    // activity reveal its booking button.
                    selectedPatient = patient;
                    ((AddAppointmentActivity) getActivity()).showBookAppointmentButton();
                }
            });
            existingUserPatientListAdapter.setPatientList(patientList);
            existingUserRecyclerView.setAdapter(existingUserPatientListAdapter);
        } else {
            existingUserPatientListAdapter.setPatientList(patientList);
            existingUserPatientListAdapter.notifyDataSetChanged();
        }

    }
}
