/*
 * Lists the prescription visits of the patient held by the host PatientsDetailViewPagerActivity,
 * and lets the user filter, refresh, add and download them. onCreateView binds the views, takes
 * the patient from the host in initViews, and sets up the adapter and swipe refresh. It then
 * starts FetchRxListFromServerAsyncTask, which joins the locally stored doctor health center ids
 * on a background thread; back on the main thread it asks PatientRequestService for the patient's
 * visits and hands them to showRxRecyclerView. Tapping a row asks FileDownloadRequestService for a
 * download URL and passes it to DownloadFileUtils, and a successful return from
 * AddPrescriptionActivity starts a fresh fetch.
 */
package com.fennelix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.models.responses.ResponseViews;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.FileDownloadRequestService;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.activity.AddPrescriptionActivity;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.adapter.RxListAdapter;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.DownloadFileUtils;

import java.util.List;

/*
 * Displays the prescriptions of patients
 */
public class PrescriptionsFragment extends BaseFragment {

    LogFactory.Log log = LogFactory.getLog(PrescriptionsFragment.class);
    /**
     * Matched in onActivityResult to tell the add-prescription result apart from other results
     * delivered to this fragment.
     */
    private static final int REQUEST_CODE_ADD_PRESCRIPTION = 354;
    @BindView(R.id.searchImageView)
    ImageView searchImageView;
    @BindView(R.id.searchRxEditText)
    EditText searchRxEditText;
    @BindView(R.id.rxSwipeRefreshLayout)
    SwipeRefreshLayout rxSwipeRefreshLayout;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    @BindView(R.id.rxRecyclerView)
    RecyclerView rxRecyclerView;
    @BindView(R.id.addRxButton)
    FloatingActionButton addRxButton;

    /**
     * Copied from the host activity in initViews; it is sent to AddPrescriptionActivity, and its
     * id is parsed by every fetch, so it must be set before a fetch reaches onPostExecute.
     */
    private Patient patientDetail;
    /**
     * Null until initRecyclerView runs, which is why the search paths check it before filtering.
     */
    private RxListAdapter rxListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_prescriptions_layout, container, false);
        // Binding must come first, because initViews and initRecyclerView use the bound fields.
        ButterKnife.bind(this, view);
        // initViews runs before the fetch is started so that patientDetail is already set when
        // onPostExecute parses its id.
        initViews();
        initRecyclerView();
        // A new fetch runs each time the view is created, so recreating the view reloads the list
        // from the server.
        new FetchRxListFromServerAsyncTask().execute();
        return view;
    }

    /**
     * Clear search box
     */
    public void clearPrescriptionSearchField() {

        // The field is null before ButterKnife binds the view and after the binding's unbind
        // clears it.
        if (searchRxEditText != null) {

            log.verbose("clearSearchField");


            // Setting the text fires the TextWatcher added in initViews, so the adapter is also
            // filtered with an empty string.
            searchRxEditText.setText("");

        }
    }

    /**
     * on add prescription button clicked
     */
    @OnClick(R.id.addRxButton)
    public void onAddPrescriptionButtonClicked() {

        log.verbose("onAddPrescriptionButtonClicked");

        Intent addRxIntent = new Intent(getActivity(), AddPrescriptionActivity.class);

        //put Patient data
        addRxIntent.putExtra("patient", patientDetail);

        // The request code lets onActivityResult refetch the list only when this launch comes back
        // with RESULT_OK.
        startActivityForResult(addRxIntent, REQUEST_CODE_ADD_PRESCRIPTION);
    }

    private void initRecyclerView() {

        log.verbose("initRecyclerView");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rxRecyclerView.setLayoutManager(linearLayoutManager);

        //add divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(rxRecyclerView.getContext(), linearLayoutManager.getOrientation());
        rxRecyclerView.addItemDecoration(itemDecoration);

        //listen to the swipe to refresh & do async call to fetch RX patient data
        rxSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Each pull starts a separate fetch whose own progress dialog shows the wait, so
                // the swipe spinner is stopped at once rather than when the data arrives.
                new FetchRxListFromServerAsyncTask().execute();

                //stop refreshing
                rxSwipeRefreshLayout.setRefreshing(false);
            }
        });

        rxListAdapter = new RxListAdapter(getActivity());

        // onItemClickListener is set by a field initializer, so it already exists by the time
        // onCreateView reaches this line.
        rxListAdapter.setOnItemClickListener(onItemClickListener);

        rxRecyclerView.setAdapter(rxListAdapter);
    }

    /**
     * search image view button clicked
     */
    @OnClick(R.id.searchImageView)
    public void onSearchImageViewClicked() {

        // The TextWatcher already filters on each change; this reapplies the current text, and an
        // empty box shows an error instead of filtering.
        String searchString = searchRxEditText.getText().toString();

        if (!TextUtils.isEmpty(searchString)) {

            if (rxListAdapter != null) {
                rxListAdapter.filter(searchString);
            }

        } else {//empty search text
            searchRxEditText.setError(getString(R.string.empty_search_text));
        }

    }

    /**
     * initialize views
     */
    private void initViews() {

        log.verbose("initialize views");

        // The cast throws ClassCastException under any other host; the reference is copied once
        // here, so a later reassignment of the host's field is not seen.
        patientDetail = ((PatientsDetailViewPagerActivity) getActivity()).patientDetail;

        // rxListAdapter is still null at this point because initRecyclerView runs next, hence the
        // null check inside the watcher.
        searchRxEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                log.verbose("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                log.verbose("onTextChanged entered String " + charSequence);

                // Runs on every change, so typing "ab" filters first by "a" and then by "ab".
                if (rxListAdapter != null) {
                    rxListAdapter.filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                log.verbose("afterTextChanged");
            }
        });
    }

    /**
     * show rx recycler view
     *
     * @param visits to be shown
     */
    private void showRxRecyclerView(List<ResponseViews.FetchRxListResponse.Data.Visits> visits) {

        log.verbose("showRxRecyclerView visitList: " + visits);

        // The empty case only swaps visibility and leaves the adapter's previous list in place,
        // hidden behind emptyTextView.
        if (visits == null || visits.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            rxRecyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            rxRecyclerView.setVisibility(View.VISIBLE);

            rxListAdapter.setRxList(visits);
            rxListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result other than RESULT_OK, leaves the list as it is.
        if (requestCode == REQUEST_CODE_ADD_PRESCRIPTION) {

            if (resultCode == Activity.RESULT_OK) {
                new FetchRxListFromServerAsyncTask().execute();
            }
        }
    }

    /**
     * OnItemClickListener
     */
    RxListAdapter.OnItemClickListener onItemClickListener = new RxListAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(ResponseViews.FetchRxListResponse.Data.Visits visits) {

            ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();

            log.verbose("onItemClickListener visits: " + visits + " id " + visits.createdDate);

            App.get().getDefaultAppSharedPreferences().getString("token", "");

            // For a createdDate of "X" the name is "Prescription_X"; it is handed to
            // downloadAndOpenChooser together with the URL.
            final String rxFileName = "Prescription" + "_" + visits.createdDate;

            // visits.id must be a decimal int string; otherwise parseInt throws here after the
            // progress dialog is already shown, and no request is sent.
            int rxId = Integer.parseInt(visits.id);

            //fetch prescription download url
            FileDownloadRequestService.get().getPrescriptionDownloadUrl(new CallbackInterface() {
                @Override
                public void onSuccess(Object result) {

                    log.verbose("getPrescriptionDownloadUrl onSuccess");

                    // The response can arrive after the fragment is detached; with no activity,
                    // hiding the dialog and opening the file are both skipped.
                    if (getActivity() == null) {
                        return;
                    }

                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();

                    // The success result is cast to String as the download URL; any other type
                    // throws here.
                    String modifiedUrl = (String) result;
                    log.verbose("Modified Url: " + modifiedUrl);

                    String mimeType = null;

                    // Only URLs containing "?Signature" get a MIME type. Otherwise mimeType stays
                    // null when passed to downloadAndOpenChooser.
                    if (!TextUtils.isEmpty(modifiedUrl) && modifiedUrl.contains("?Signature")) {

                        // The query string is dropped before the lookup. For example,
                        // ".../rx.pdf?Signature=..." gives "pdf", then "application/pdf". Despite
                        // its name, mimeType holds that MIME type.
                        String url = modifiedUrl.split("\\?")[0];
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    }

                    DownloadFileUtils.downloadAndOpenChooser(getActivity(), modifiedUrl,
                            rxFileName, mimeType);
                }

                @Override
                public void onFailure(String error) {

                    log.verbose("getPrescriptionDownloadUrl onFailure err " + error);

                    // Same detached-fragment guard as in onSuccess, so no snackbar is shown
                    // without an activity.
                    if (getActivity() == null) {
                        return;
                    }

                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                    //show snackbar here
                    ((PatientsDetailViewPagerActivity) getActivity())
                            .showSnackBarWithColor(error, ContextCompat.getColor(
                                    getActivity(), R.color.red));
                }
            }, rxId);
        }
    };

    /*
     * Async task to fetch RxList from server
     */
    public class FetchRxListFromServerAsyncTask extends AsyncTask<Object, Object, String> {

        /**
         * Runs on the main thread before doInBackground; getActivity() must return the attached
         * host, since the cast result is used directly.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();

        }

        @Override
        protected String doInBackground(Object... params) {

            //retrieve of doctorHealthcenter table
            List<DoctorHealthCenterModel> doctorHealthCenterModelList = DoctorHealthCenterModel.getDoctorHealthCenterList(null);

            // Stays null when the table has no rows, and that null is passed as the ids argument
            // of fetchRxListFromServer.
            String doctorHealthCenterIds = null;

            if (doctorHealthCenterModelList != null && !doctorHealthCenterModelList.isEmpty()) {

                //appending the doctor health center ids
                for (int i = 0; i < doctorHealthCenterModelList.size(); i++) {

                    // Ids are joined with commas in list order, so "4", "9", "12" give "4,9,12";
                    // because the check is isEmpty rather than null, a leading empty id is
                    // replaced by the next one, so "", "7" give "7".
                    String healthCenterId = doctorHealthCenterModelList.get(i).getDoctorHealthCenterId();
                    if (TextUtils.isEmpty(doctorHealthCenterIds)) {
                        doctorHealthCenterIds = healthCenterId;
                    } else {
                        doctorHealthCenterIds += ("," + healthCenterId);
                    }
                }
            }
            return doctorHealthCenterIds;
        }

        @Override
        protected void onPostExecute(String doctorHealthCenterIds) {
            // onPostExecute runs on the main thread, so the request starts from there;
            // patientDetail.getId() must hold a decimal long, or parseLong throws before any
            // request.
            super.onPostExecute(doctorHealthCenterIds);

            //parse the patientId from patientDetail
            long patientId = Long.parseLong(patientDetail.getId());

            log.verbose("onPostExecute doctorHealthCenterIds: " + doctorHealthCenterIds + " patientId: " + patientId);

            PatientRequestService.get().fetchRxListFromServer(new CallbackInterface() {
                @Override
                public void onSuccess(Object object) {

                    // If the fragment has been detached, getActivity() is null and the first call
                    // on it throws; the catch logs this so a late response does not crash, and it
                    // also catches a result that is not a FetchRxListResponse.Data.
                    try {
                        log.verbose("fetchRxListFromServer onSuccess");

                        ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();

                        ResponseViews.FetchRxListResponse.Data rxListFromServer = (ResponseViews.FetchRxListResponse.Data) object;

                        //show patients rx recycler view
                        showRxRecyclerView(rxListFromServer.visitList);
                    } catch (Exception e) {
                        log.error("activity finished & prevent null pointer exception: " + e);
                    }
                }

                @Override
                public void onFailure(String error) {

                    // Same guard as onSuccess, covering both the dialog and the snackbar calls.
                    try {
                        log.verbose("fetchRxListFromServer onFailure error: " + error);

                        ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                        //show failure error
                        ((PatientsDetailViewPagerActivity) getActivity())
                                .showSnackBarWithColor(error, ContextCompat.getColor(
                                        getActivity(), R.color.red));

                    } catch (Exception e) {
                        log.error("activity finished & prevent null pointer exception: " + e);
                    }
                }

            }, patientId, doctorHealthCenterIds);
        }
    }
}
