/*
 * Shows a searchable list of patients from the server and returns the one the user taps to the
 * calling activity. onCreate requests the first page of up to 50 patients. Each edit of the search
 * box sends a name-key search, or reloads that default page when the box becomes empty. Every
 * reply goes through createPatientListRecyclerView, which builds the adapter once and afterwards
 * only swaps its list. Replies are dropped when the view is gone or the search text has moved on,
 * and onAddPatientClicked passes selectedPatient back as the "patient" extra before finishing the
 * activity.
 */
package com.fennelix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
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
import butterknife.Unbinder;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.adapter.ExistingUserPatientListAdapter;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.Utils;

import java.util.List;

public class ExistingUserBillingPatientFragment extends BaseFragment {

    /**
     * Page index and page size for the unfiltered request, so the default list is page 1 with at
     * most 50 entries.
     */
    private static final int PATIENT_DATA_PAGE_NUMBER = 1;
    private static final int PATIENT_DEFAULT_LIMIT = 50;

    LogFactory.Log log = LogFactory.getLog(ExistingUserBillingPatientFragment.class);

    @BindView(R.id.existingUserRecyclerView)
    RecyclerView existingUserRecyclerView;

    /**
     * Outlives the view, because onDestroyView only detaches it. A recreated view can then
     * reattach the already loaded list without waiting for a new reply.
     */
    private ExistingUserPatientListAdapter existingUserPatientListAdapter;

    @BindView(R.id.searchEditText)
    EditText searchEditText;

    @BindView(R.id.searchImageView)
    ImageView searchImageView;

    @BindView(R.id.cancelImageView)
    ImageView cancelImageView;

    /**
     * Patient last tapped in the list. It is reset to null on every text change, so a selection
     * never outlives the list it was made in, and it may still be null when onAddPatientClicked
     * runs.
     */
    private Patient selectedPatient;

    /**
     * Handle from the binding in onCreateView. Unbinding in onDestroyView nulls the bound view
     * fields, which is why the server callbacks test them for null.
     */
    private Unbinder unbinder;

    /**
     * Every edit starts a server request. A non-empty text searches by that text and shows the
     * clear icon, while an empty text hides the icon and reloads the default page.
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
            // The list is about to be replaced, so a tap made in the old list must not be
            // returned.
            selectedPatient = null;
            if (s.length() != 0) {
                cancelImageView.setVisibility(View.VISIBLE);
                filterPatientListByKey(s.toString());
            } else {
                cancelImageView.setVisibility(View.GONE);
                fetchPatientListFromServer();
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_existing_user_billing_pat_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The adapter exists here only when a reply arrived before this view was created;
        // otherwise layout manager and adapter are set up later in createPatientListRecyclerView.
        if (existingUserPatientListAdapter != null) {
            existingUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            existingUserRecyclerView.setAdapter(existingUserPatientListAdapter);
        }
        searchEditText.addTextChangedListener(searchTextWatcher);

        // The keyboard's search key runs the same search as the search icon. Returning true for
        // every action id consumes all editor actions, not only search.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching first means the adapter kept in the field is no longer attached to the
        // RecyclerView that is being torn down.
        existingUserRecyclerView.setAdapter(null);
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request starts before any view exists. Its reply may land before or after
        // onCreateView, and both orders end with the list shown.
        fetchPatientListFromServer();
    }

    @OnClick(R.id.cancelImageView)
    public void onCancelImageClicked() {
        // The empty text reaches the watcher, which hides this icon and reloads the default list.
        searchEditText.setText("");
    }

    @OnClick(R.id.searchImageView)
    public void onSearchImageViewClicked() {
        String filteredValue = searchEditText.getText().toString();
        filterPatientListByKey(filteredValue);
        Utils.hideKeyBoard(getActivity());
    }

    private void filterPatientListByKey(final String filterKey) {

        log.verbose("filterPatientListByKey filterKey: " + filterKey);

        PatientRequestService.get().fetchPatientListByNameKey(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {

                log.verbose("filterPatientListByKey onSuccess");

                // Drops a reply when the view is gone or the text changed after the request was
                // sent. For example, typing "ab" sends "a" and then "ab"; if the reply for "a"
                // arrives last, the box holds "ab", so that reply is ignored.
                if (searchEditText == null || !filterKey.equals(searchEditText.getText().toString())) {
                    return;
                }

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

                // While a search text is present, the unfiltered reply is ignored so it cannot
                // replace filtered results. With no view it falls through, and
                // createPatientListRecyclerView returns early.
                if (searchEditText != null && searchEditText.length() != 0) {
                    return;
                }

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

        // A reply after onDestroyView has nowhere to go and is discarded; it is not stored for the
        // next view.
        if (existingUserRecyclerView == null) {
            return;
        }

        // The first reply creates the layout manager, the adapter and its click listener. Later
        // replies reuse the adapter and only replace its data.
        if (existingUserPatientListAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            existingUserRecyclerView.setLayoutManager(linearLayoutManager);

            existingUserPatientListAdapter = new ExistingUserPatientListAdapter(getActivity());
            existingUserPatientListAdapter.setOnItemClickListener(new ExistingUserPatientListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(final Patient patient) {
                    log.verbose("setOnItemClickListener onItemClicked patient: " + patient);
                    // When one patient item is clicked all other items are cleared
                    existingUserPatientListAdapter.notifyDataSetChanged();
                    // Kept for onAddPatientClicked; the next text change clears it again.
                    selectedPatient = patient;
                }
            });
            existingUserPatientListAdapter.setPatientList(patientList);
            existingUserRecyclerView.setAdapter(existingUserPatientListAdapter);
        } else {
            existingUserPatientListAdapter.setPatientList(patientList);
            existingUserPatientListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Reports RESULT_OK with the current selection, which may be null, under the key "patient",
     * then closes the host activity. It needs the fragment to be attached, because getActivity()
     * is used without a check.
     */
    public void onAddPatientClicked() {
        Intent intent = new Intent();
        intent.putExtra("patient", selectedPatient);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
