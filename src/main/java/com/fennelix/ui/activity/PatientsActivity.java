/*
 * Shows a searchable, pull-to-refresh list of patients loaded from the server, and sends taps on a
 * row or its icons to other screens. Every load path (resume, typing, keyboard search, swipe and
 * scrolling to the end) checks the search box: if it has text, a name-key search runs, and if it
 * is empty, a paged fetch runs. Both results go to initPatientRecyclerView. Each request takes a
 * new id from latestListRequestId, and its success result is shown only if no later request has
 * started, so a late response cannot overwrite a newer one. The adapter and scroll listener are
 * built on the first non-null result and reused after that.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.app.Constants;
import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.adapter.PatientsAdapter;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.EndlessRecyclerViewScrollListener;

import java.util.List;

public class PatientsActivity extends BaseDrawerActivity {
    LogFactory.Log log = LogFactory.getLog(PatientsActivity.class);

    @BindView(R.id.patientsRecyclerView)
    RecyclerView patientsRecyclerView;

    @BindView(R.id.searchEditText)
    EditText searchEditText;

    @BindView(R.id.patientsSwipeRefreshLayout)
    SwipeRefreshLayout patientsSwipeRefreshLayout;

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @BindView(R.id.addPatientBtn)
    FloatingActionButton addPatientBtn;

    /**
     * DEFAULT_PAGE_LIMIT is both the first limit and the step added on each load-more. PAGE_LIMIT
     * holds the grown limit: 50, then 100, then 150 after two scrolls to the end.
     */
    private int DEFAULT_PAGE_LIMIT = 50;
    private int PAGE_LIMIT = 50;
    private static int DEFAULT_PAGE_TO_LOAD = 1;

    private PatientsAdapter patientsAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    /**
     * Id of the most recent list or search request. Only its result is shown.
     */
    private int latestListRequestId = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patients_layout;
    }

    private final TextWatcher searchTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            log.verbose("searchTextWatcher onTextChanged s " + s);

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs after every edit. A non-empty box runs a name search for the current text, and
        // clearing the box reloads page 1 with the default limit of 50.
        public void afterTextChanged(Editable s) {
            log.verbose("searchTextWatcher afterTextChanged s ");

            if(s.length() != 0) {
                filterPatientListByKey(s.toString());
            } else {
                fetchPatientListFromApi(DEFAULT_PAGE_TO_LOAD, DEFAULT_PAGE_LIMIT);
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any view field below is used, because those fields stay null until the
        // generated binding sets them.
        ButterKnife.bind(this);

        setActionBarTitle(getString(R.string.toolbar_title_patients));

        searchEditText.addTextChangedListener(searchTextWatcher);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search and hides the keyboard.
                // Returning true for every action consumes the event, so the editor's default
                // action handling does not run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String filterKey = searchEditText.getText().toString();
                    filterPatientListByKey(filterKey);

                    /** close soft Keyboard */
                    Utils.hideKeyBoard(PatientsActivity.this);
                }

                return true;
            }
        });


        patientsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                String searchQuery = searchEditText.getText().toString();
                if(!TextUtils.isEmpty(searchQuery)) {
                    filterPatientListByKey(searchQuery);
                } else {
                    fetchPatientListFromApi(DEFAULT_PAGE_TO_LOAD, DEFAULT_PAGE_LIMIT);
                }
                // Stops the swipe spinner at once. The new list arrives later through the request
                // callback.
                patientsSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity comes to the front, including after onCreate and after
        // returning from any screen started here, so the list is reloaded with the current search
        // term kept.
        String filterKey = searchEditText.getText().toString();

        if(!TextUtils.isEmpty(filterKey)) {
            filterPatientListByKey(filterKey);
        } else {
            fetchPatientListFromApi(DEFAULT_PAGE_TO_LOAD, DEFAULT_PAGE_LIMIT);
        }

    }

    /**
     * Call to open the create patient screen
     * @param view
     *
     */
    @OnClick(R.id.addPatientBtn)
    public void onAddPatientButtonClicked(View view) {

        if (isTooEarlyMultipleClicks(view)) {
            // Too Early Multiple Clicks
            return;
        }

        Intent createPatientIntent = new Intent(PatientsActivity.this, CreatePatientActivity.class);
        startActivity(createPatientIntent);
    }

    /**
     * Called when patients list found and initialize the list adapter
     * visible the patients list and hide the empty view
     * @param patientsList
     *
     */
    private void initPatientRecyclerView(List<Patient> patientsList) {

        // A null result shows the empty view. An empty but non-null list still shows the recycler
        // view, with no rows.
        if(patientsList == null) {
            emptyTextView.setVisibility(View.VISIBLE);
            patientsRecyclerView.setVisibility(View.GONE);

           return;
        }

        emptyTextView.setVisibility(View.GONE);
        patientsRecyclerView.setVisibility(View.VISIBLE);

        // The adapter, layout manager, click listener and scroll listener are created only once.
        // Later results take the else branch, so the scroll listener is never added twice.
        if(patientsAdapter == null) {

            patientsAdapter = new PatientsAdapter(PatientsActivity.this);
            patientsAdapter.setPatientList(patientsList);
            patientsRecyclerView.setAdapter(patientsAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            patientsRecyclerView.setLayoutManager(layoutManager);

            /* Create the endless recycler view scroll listener
                to load more data from server*/
            EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {

                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // With a search term present, reaching the end repeats the same name search
                    // instead of paging.
                    String filterKey = searchEditText.getText().toString();
                    if(!TextUtils.isEmpty(filterKey)) {
                        filterPatientListByKey(filterKey);
                    } else {
                        // Load-more does not ask for page 2. It asks again for page 1 with a limit
                        // 50 larger, so the whole list comes back longer, for example 100 rows
                        // after the first scroll, and replaces the adapter's list.
                        PAGE_LIMIT = PAGE_LIMIT + DEFAULT_PAGE_LIMIT;
                        fetchPatientListFromApi(DEFAULT_PAGE_TO_LOAD, PAGE_LIMIT);
                    }
                }
            };

            patientsAdapter.setOnItemClickListener(new PatientsAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Patient patient, int id) {

                    log.verbose("setOnItemClickListener onItemClicked patient: " + patient + "id: " + id);

                    // The id tells which part of the row was tapped and is routed by
                    // checkIdAndOpenSelectedView.
                    checkIdAndOpenSelectedView(patient, id);
                }

                @Override
                public void onProfileImageClicked(ImageView profileImageView, String logoUrl, String title, String gender) {
                    log.verbose("onProfileImageClicked imageUrl ");
                    showPictureInFullScreen(logoUrl, profileImageView, title, gender, true);
                }
            });

            patientsRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        } else {
            // Replaces the whole list and redraws every row. Scroll position is kept by the
            // existing layout manager.
            patientsAdapter.setPatientList(patientsList);
            patientsAdapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * Checking view id and open the selected item specific view
     * @param patient
     * @param id
     *
     * */
    private void checkIdAndOpenSelectedView(Patient patient, int id) {
        // Each known icon id opens its own screen with the patient as the "patient" extra. Any
        // other id falls to the default case and opens the patient detail pager.
        switch (id) {
            case R.id.newRxImageView:
                Intent prescriptionIntent = new Intent(PatientsActivity.this, PrescriptionsActivity.class);
                prescriptionIntent.putExtra("patient", patient);
                startActivity(prescriptionIntent);
                break;

            case R.id.newApptImageView:
                Intent appointmentIntent = new Intent(PatientsActivity.this, PatientAppointmentActivity.class);
                appointmentIntent.putExtra("patient", patient);
                startActivity(appointmentIntent);
                break;

            case R.id.newDocImageView:
                Intent documentIntent = new Intent(PatientsActivity.this, DocumentsActivity.class);
                documentIntent.putExtra("patient", patient);
                startActivity(documentIntent);
                break;

            case R.id.messageImageView:
                Intent messageIntent = new Intent(PatientsActivity.this, MessageActivity.class);
                messageIntent.putExtra("patient", patient);
                startActivity(messageIntent);
                break;

                default:
                    Intent detailIntent = new Intent(PatientsActivity.this, PatientsDetailViewPagerActivity.class);
                    detailIntent.putExtra("patient", patient);
                    startActivity(detailIntent);
                    break;

        }

    }

    /*fetch patient list by limit*/

    /**
     *
     *   Call the Get request to fetch patients list by limit
     *
     *   @param limit
     *          limit based fetch patients

     * */
    private void fetchPatientListFromApi(int pageNo, int limit) {

        log.verbose("fetchPatientListFromApi page: " +pageNo);
        showProgressDialog();
        // The id is taken before the request starts so the callback can compare against it. For
        // example, if this fetch takes id 3 and a search then takes id 4, this fetch's late
        // success is ignored because 3 is not 4.
        final int requestId = ++latestListRequestId;
        PatientRequestService.get().fetchPatientListRequest(new CallbackInterface() {

                    @Override
                    public void onSuccess(Object patientsList) {

                        log.verbose("fetchPatientListRequest onSuccess");

                        // The progress dialog is hidden even for a stale response, because each
                        // fetch shows it.
                        hideProgressDialog();

                        if (requestId == latestListRequestId) {
                            initPatientRecyclerView((List<Patient>) patientsList);
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                        log.verbose("fetchPatientListRequest onFailure err: " +error);

                        hideProgressDialog();

                        // Failure switches to the empty view without checking the request id.
                        emptyTextView.setVisibility(View.VISIBLE);
                        patientsRecyclerView.setVisibility(View.GONE);

                    }
                },
                pageNo, limit);
    }

    /**
     *
     *   Filter patient name based requested key
     *
     *   @param filterKey
     *          Key of the search patient
     */
    private void filterPatientListByKey(String filterKey) {
        log.verbose("filterPatientListByKey filterKey: " +filterKey);
        // Shares the counter with fetchPatientListFromApi, so a search and a page fetch each make
        // the other's older result stale. No progress dialog is shown for searches.
        final int requestId = ++latestListRequestId;

        PatientRequestService.get().fetchPatientListByNameKey(new CallbackInterface() {

                    @Override
                    public void onSuccess(Object patientsList) {

                        log.verbose("filterPatientListByKey onSuccess");
                        if (requestId == latestListRequestId) {
                            initPatientRecyclerView((List<Patient>) patientsList);
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                        // Failure only logs, so whatever list is on screen stays visible.
                        log.verbose("filterPatientListByKey onFailure");
                    }
                },
                filterKey);

    }

    /**
     * Show profile  picture in FullScreen.
     *
     * @param logoUrl
     *          The Url of the profile picture
     * @param logoImageView
     *          The Image View of the profile picture in the patients list
     * @param title
     *          The title of the profile picture
     * @param gender
     *          The gender is used to show the default image is not available
     * @param isTransitionEnable
     *          Whether to animate the image view into the full screen view
     */
    private void showPictureInFullScreen(String logoUrl, ImageView logoImageView, String title, String gender, boolean isTransitionEnable) {
        log.verbose("logoUrl: " + logoUrl);

        // A null or empty URL shows a red snackbar instead of opening the viewer.
        if (!TextUtils.isEmpty(logoUrl)){
            Intent fullScreenIntent = new Intent(PatientsActivity.this, FullScreenImageActivity.class);
            fullScreenIntent.putExtra(Constants.PROFILE_PIC_BASE_URL, logoUrl);
            fullScreenIntent.putExtra("callingClassName", PatientsActivity.class.getSimpleName());
            // Setting the title to fullScreen GetCall back from intent-extra
            fullScreenIntent.putExtra("full_screen_image_title", title);
            fullScreenIntent.putExtra("gender", gender);

            // Checking the SDK version and adding screen transition with image view
            if(isTransitionEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Starts the viewer with request code 101. The tapped image view is the shared
                // element, under the transition name from R.string.activity_image_trans.
                startActivityForResult(fullScreenIntent, 101, ActivityOptionsCompat.makeSceneTransitionAnimation(PatientsActivity.this, logoImageView, getString(R.string.activity_image_trans)).toBundle());
            } else {// Until LOLLIPOP transition put directly
                startActivity(fullScreenIntent);
            }
        }else {
            showSnackBarWithColor(getString(R.string.profile_not_available_msg), ContextCompat.getColor(PatientsActivity.this, R.color.red));
        }
    }
}
