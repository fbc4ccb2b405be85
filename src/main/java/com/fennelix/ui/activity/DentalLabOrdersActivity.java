/*
 * Shows a paged list of dental lab orders that the user narrows with a clinic spinner, a due-date
 * picker, an overdue check box, a status drawer and three search fields in the toolbar menu. Every
 * filter change resets the shared page counter to 1, rebuilds the request map in getQueryParams
 * from the current widget state, and calls fetchDentalOrdersList with a flag to clear the list.
 * Results go through initRecyclerView, which either replaces or extends the list. An endless
 * scroll listener raises the page counter and appends later pages until the server's page count is
 * reached. getQueryParams reads the options menu, so requests must not be built before
 * onCreateOptionsMenu has stored it.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DrawerModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.rest.models.responses.DentalLabOrderListResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DentalLabRequestService;
import com.fennelix.ui.adapter.DentalLabOrderListAdapter;
import com.fennelix.ui.adapter.StatusFilterAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DentalLabOrdersActivity extends BaseDrawerActivity {

    /**
     * Keys of the query map sent with each list request. getQueryParams always adds page and
     * limit, and adds each of the others only when its filter has a value.
     */
    private static final String QUERY_PARAMS_DOCTOR_HEALTH_CENTER_ID = "doctorHealthCenter_id";

    private static final String QUERY_PARAMS_SEARCH_BY_PATIENT = "patient__label__icontains";

    private static final String QUERY_PARAMS_SEARCH_BY_LAB_NAME = "lab__name__icontains";

    private static final String QUERY_PARAMS_SEARCH_BY_WORK_TYPE = "workType__icontains";

    private static final String QUERY_PARAMS_DELIVERY_DATE_LTE = "deliveryDate__lte";

    private static final String QUERY_PARAMS_DELIVERY_DATE = "deliveryDate";

    private static final String QUERY_PARAM_STATUS = "status__icontains";

    private static final String QUERY_PARAM_PAGE = "pageNo";

    private static final String QUERY_PARAMS_LIMIT = "limit";

    /**
     * These hints also identify the field in the onQueryTextSubmit switch, so the three strings
     * must stay distinct.
     */
    private static final String SEARCH_PATIENT = "Search Patient";
    private static final String SEARCH_LAB_NAME = "Search Lab Name";
    private static final String SEARCH_WORK = "Search Work";

    /**
     * The drawer opened from the END edge holds the status filter list. toggleStatusDrawer opens
     * and closes it.
     */
    @BindView(R.id.filterDrawerLayout)
    DrawerLayout filterDrawerLayout;
    @BindView(R.id.rightNavigationView)
    NavigationView rightNavigationView;

    @BindView(R.id.dueDateContainer)
    ViewGroup dueDateContainer;
    @BindView(R.id.dueDateText)
    TextView dueDateText;
    @BindView(R.id.deleteDueDateIcon)
    ImageView deleteDueDateIcon;

    @BindView(R.id.overdueContainer)
    ViewGroup overdueContainer;
    @BindView(R.id.overdueCheckBox)
    CheckBox overdueCheckBox;

    @BindView(R.id.statusRecyclerView)
    RecyclerView statusRecyclerView;

    @BindView(R.id.dentalOrdersSwipeRefreshLayout)
    SwipeRefreshLayout dentalOrdersSwipeRefreshLayout;

    @BindView(R.id.dentalOrdersRecyclerView)
    RecyclerView dentalOrdersRecyclerView;

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    @BindView(R.id.dentalLabClinicSpinner)
    Spinner dentalLabClinicSpinner;

    /**
     * Set from the clinic spinner's selection. It is only used to look up the doctor health-centre
     * id.
     */
    private HealthCenterModel healthCenterModel;

    private DentalLabOrderListAdapter dentalOrderAdapter;

    /**
     * Rows accumulated across loaded pages. It is handed to the adapter with setList, and replaced
     * or extended by initRecyclerView.
     */
    private List<DentalLabOrderListResponse.Data> list;

    private SearchView mSearchView;
    private SearchView mSearchViewLab;
    private SearchView mSearchViewWork;

    /**
     * Stays null or empty until a clinic lookup completes. While empty, requests carry no
     * health-centre filter.
     */
    private String selectedDocHCId;

    /**
     * Empty means no status filter. The status drawer sets it to the lowercased status, or to
     * empty for "all".
     */
    private String selectedStatus;

    /**
     * Stored by onCreateOptionsMenu. getQueryParams reads the three search fields through it.
     */
    private Menu searchMenu;

    private LogFactory.Log log = LogFactory.getLog(DentalLabOrdersActivity.class);

    /**
     * Despite the name, this is the current page number. Every filter change and onStop reset it
     * to 1, and the scroll listener increments it before appending the next page.
     */
    private int DEFAULT_PAGE_TO_LOAD = 1;
    private int PER_PAGE_DATA_LIMIT = 100;
    /**
     * Overwritten by each successful response's page count. Until the first response arrives, it
     * keeps the scroll listener from requesting more pages.
     */
    private int TOTAL_PAGES_TO_LOAD = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dental_lab_orders_layout;
    }

    @OnClick(R.id.dueDateContainer)
    public void onDueButtonClicked() {
        log.verbose("on due button clicked");
        // The picker returns the date in the "dd-MMMM-yyyy" pattern (day, full month name, year).
        // getQueryParams later converts that pattern back to "yyyy-MM-dd".
        DatePickerDialog.showDatePicker(this, false, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date) {
                dueDateText.setText(date);
                deleteDueDateIcon.setVisibility(View.VISIBLE);
                // The listener is detached while unchecking so that the check box's own reload
                // handler does not run. The single reload below then applies the chosen date with
                // overdue off, which keeps the two date filters mutually exclusive.
                overdueCheckBox.setOnCheckedChangeListener(null);
                overdueCheckBox.setChecked(false);
                overdueCheckBox.setOnCheckedChangeListener(onOverdueCheckChangeListener);
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchDentalOrdersList(getQueryParams(), true);
            }
        }, "dd-MMMM-yyyy", null);
    }

    /**
     * Clearing the text is enough to drop the filter, because getQueryParams only sends a due date
     * when this text is non-empty.
     */
    @OnClick(R.id.deleteDueDateIcon)
    public void onDeleteDueDateIconClicked() {
        log.verbose("on delete Due Date Icon clicked");
        dueDateText.setText("");
        deleteDueDateIcon.setVisibility(View.GONE);
        DEFAULT_PAGE_TO_LOAD = 1;
        fetchDentalOrdersList(getQueryParams(), true);
    }

    @OnClick(R.id.addDentalOrderBtn)
    public void onAddDentalOrderBtnClicked() {
        showSnackBarWithColor(getString(R.string.under_development), ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @OnClick(R.id.overdueContainer)
    public void onOverDueContainerClicked() {
        // Flips the check box for clicks on the surrounding row, then clears any due date and
        // reloads. Setting the check box also reaches onOverdueCheckChangeListener, which performs
        // the same clearing and reload.
        boolean isChecked = overdueCheckBox.isChecked();
        log.verbose("is overdue checked: " + isChecked);
        overdueCheckBox.setChecked(!isChecked);

        DEFAULT_PAGE_TO_LOAD = 1;
        dueDateText.setText("");
        deleteDueDateIcon.setVisibility(View.GONE);
        fetchDentalOrdersList(getQueryParams(), true);
    }

    /**
     * Shared by initViews and onDueButtonClicked, which detaches and reattaches it. Any change
     * clears the due date, because the overdue and due-date filters are not combined by the UI.
     */
    CompoundButton.OnCheckedChangeListener onOverdueCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            log.verbose("isChecked: " + isChecked);
            dueDateText.setText("");
            deleteDueDateIcon.setVisibility(View.GONE);
            DEFAULT_PAGE_TO_LOAD = 1;
            fetchDentalOrdersList(getQueryParams(), true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before the init calls below, because they all use the bound views.
        // onCreate itself starts no list fetch. The first load comes from a clinic selection
        // through FetchDoctorHealthCenterIdAsyncTask.
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.title_dental_lab));
        setToolbarIcon(R.drawable.filter_icon);

        initViews();
        initClinicSpinnerView();
        initStatusFilterRecyclerView();
        shakeAnimationForFilterIcon();
    }

    @Override
    protected void onToolbarImageClicked() {
        super.onToolbarImageClicked();
        toggleStatusDrawer();
    }

    private void shakeAnimationForFilterIcon() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        toolbarImageView.startAnimation(shake);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With the counter reset here, onRestart's reload fetches page 1 and replaces the list
        // rather than appending.
        DEFAULT_PAGE_TO_LOAD = 1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        fetchDentalOrdersList(getQueryParams(), true);
    }

    private void initViews() {
        log.verbose("init views");
        dentalOrdersSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once. The progress dialog shown by
                // fetchDentalOrdersList indicates loading instead.
                dentalOrdersSwipeRefreshLayout.setRefreshing(false);
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchDentalOrdersList(getQueryParams(), true);
            }
        });

        overdueCheckBox.setOnCheckedChangeListener(onOverdueCheckChangeListener);
    }

    private void initClinicSpinnerView() {
        // The task fills the spinner with clinics. Selecting one maps the spinner position to a
        // HealthCenterModel by index.
        BaseAppCompatActivity.FetchClinicListAsyncTask fetchClinicListAsyncTask =
                new BaseAppCompatActivity.FetchClinicListAsyncTask(dentalLabClinicSpinner);
        fetchClinicListAsyncTask.execute();

        dentalLabClinicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                log.verbose("initClinicSpinnerView onItemSelected position " + position);
                healthCenterModel = HealthCenterModel.get(position);
                log.verbose("healthCenterModel " + healthCenterModel);
                // With no model at that position, no lookup runs, and selectedDocHCId keeps its
                // previous value.
                if (healthCenterModel != null) {
                    new FetchDoctorHealthCenterIdAsyncTask().execute(healthCenterModel.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                log.verbose("on nothing selected");
            }
        });
    }

    /**
     * Looks up the doctor health-centre id off the main thread, stores it, then reloads the list.
     * The page counter is reset to 1 here.
     */
    private class FetchDoctorHealthCenterIdAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return HealthCenterModel.getDoctorHCIdFromHealthCenterModel(strings[0]);
        }

        @Override
        protected void onPostExecute(String doctorHCId) {
            super.onPostExecute(doctorHCId);
            // Storing the id here makes every later getQueryParams call include the doctor
            // health-centre filter. A null or empty result sends no such filter.
            selectedDocHCId = doctorHCId;
            DEFAULT_PAGE_TO_LOAD = 1;
            fetchDentalOrdersList(getQueryParams(), true);
        }
    }

    /**
     * Shows the patient search field's current text as a toast. It reads that field through
     * searchMenu, so the menu must already exist.
     */
    private void closeSearchView() {

        log.verbose("close Search view whatever opened");

        MenuItem searchItem = searchMenu.findItem(R.id.action_search);
        MenuItem workItem = searchMenu.findItem(R.id.action_work);
        MenuItem labNameItem = searchMenu.findItem(R.id.action_lab_name);

        SearchView searchView = (SearchView) searchItem.getActionView();

        String toastMsg = searchView.getQuery().toString();

        showToastMessage(toastMsg);
    }

    /**
     * Builds the request from the current state of the widgets and fields. The search fields are
     * read from the menu's action views, and the due date is read from dueDateText.
     */
    private Map<String, Object> getQueryParams() {
        Map<String, Object> queryParams = new HashMap<>();

        queryParams.put(QUERY_PARAM_PAGE, DEFAULT_PAGE_TO_LOAD);
        queryParams.put(QUERY_PARAMS_LIMIT, PER_PAGE_DATA_LIMIT);

        if (!TextUtils.isEmpty(selectedDocHCId)) {
            queryParams.put(QUERY_PARAMS_DOCTOR_HEALTH_CENTER_ID, selectedDocHCId);
        }

        MenuItem searchItem = searchMenu.findItem(R.id.action_search);
        MenuItem workItem = searchMenu.findItem(R.id.action_work);
        MenuItem labNameItem = searchMenu.findItem(R.id.action_lab_name);

        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchView workView = (SearchView) workItem.getActionView();
        SearchView labNameView = (SearchView) labNameItem.getActionView();

        String searchViewQuery = searchView.getQuery().toString();
        String workViewQuery = workView.getQuery().toString();
        String labNameViewQuery = labNameView.getQuery().toString();
        log.verbose("search patient: " + searchViewQuery + " search work: " + workViewQuery + " search lab: " + labNameViewQuery);

        // Only one text search is sent, in the order patient, work type, lab name. For example,
        // with patient empty, work "crown" and lab "x", only workType__icontains=crown is added.
        if (!TextUtils.isEmpty(searchViewQuery)) {
            queryParams.put(QUERY_PARAMS_SEARCH_BY_PATIENT, searchViewQuery);
        } else if (!TextUtils.isEmpty(workViewQuery)) {
            queryParams.put(QUERY_PARAMS_SEARCH_BY_WORK_TYPE, workViewQuery);
        } else if (!TextUtils.isEmpty(labNameViewQuery)) {
            queryParams.put(QUERY_PARAMS_SEARCH_BY_LAB_NAME, labNameViewQuery);
        }

        // Overdue sends today's date as an upper bound on delivery date, formatted as
        // "yyyy-MM-dd".
        if (overdueCheckBox.isChecked()) {
            String currentDate = Utils.getCurrentDateInStringFormat("yyyy-MM-dd");
            log.verbose("current Date: " + currentDate);
            queryParams.put(QUERY_PARAMS_DELIVERY_DATE_LTE, currentDate);
        }

        String populatedDueDate = dueDateText.getText().toString();
        log.verbose("due Date: " + populatedDueDate);
        if (!TextUtils.isEmpty(populatedDueDate)) {
            // The displayed "dd-MMMM-yyyy" text is converted to "yyyy-MM-dd" before it is sent as
            // an exact delivery date.
            String convertedFormatDueDate = DateConversionUtils.convertSimpleDateFormat(populatedDueDate,
                    "dd-MMMM-yyyy", "yyyy-MM-dd");
            log.verbose("due Date: " + convertedFormatDueDate);
            queryParams.put(QUERY_PARAMS_DELIVERY_DATE, convertedFormatDueDate);
        }

        if (!TextUtils.isEmpty(selectedStatus)) {
            log.verbose("selected Status: " + selectedStatus);
            queryParams.put(QUERY_PARAM_STATUS, selectedStatus);
        }

        return queryParams;
    }

    /**
     * The progress dialog shown here is hidden in both callbacks. clearListAndReload is carried
     * into the callback to decide whether the page replaces or extends the list.
     */
    private void fetchDentalOrdersList(Map<String, Object> queryParams, final boolean clearListAndReload) {
        log.verbose("fetch dental orders list");
        showProgressDialog();

        final String dentalLabUrl = Constants.DENTAL_ORDERS_LIST_URL;
        log.verbose("dental Lab Url: " + dentalLabUrl);
        log.verbose("query params: " + queryParams);
        DentalLabRequestService.get().fetchDentalOrdersList(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {
                log.verbose("on success: " + object);
                hideProgressDialog();
                DentalLabOrderListResponse dentalLabOrderListResponse = (DentalLabOrderListResponse) object;
                log.verbose("dental Lab Response: " + dentalLabOrderListResponse);
                // Remembered for the scroll listener's bound check. For example, 3 pages lets the
                // counter go from 1 to 2 to 3, and then stop.
                TOTAL_PAGES_TO_LOAD = dentalLabOrderListResponse.page.numOfPages;
                List<DentalLabOrderListResponse.Data> dentalOrdersDataList = dentalLabOrderListResponse.dataList;
                initRecyclerView(dentalOrdersDataList, clearListAndReload);
            }

            @Override
            public void onFailure(String error) {
                log.error("on failure: " + error);
                hideProgressDialog();
                // On failure only the visibility changes. The rows already held in list and the
                // adapter are left as they were.
                dentalOrdersRecyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }, dentalLabUrl, queryParams);
    }

    private void initRecyclerView(List<DentalLabOrderListResponse.Data> orderList, boolean clearListAndReload) {
        log.verbose("init RecyclerView for dental Lab orders");
        // Visibility depends only on the page just received, not on the rows already accumulated.
        if (orderList == null || orderList.isEmpty()) {
            dentalOrdersRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            dentalOrdersRecyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }

        // Dropping the old list before recreating it turns a filter reload into a replacement.
        // When the flag is false, the new page is appended to the existing rows.
        if (clearListAndReload) {
            list = null;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        if (orderList != null) {
            list.addAll(orderList);
        }

        // The adapter, layout manager and scroll listener are set up only once. Later calls just
        // hand the adapter the current list, so scroll listeners never pile up.
        if (dentalOrderAdapter == null) {
            dentalOrderAdapter = new DentalLabOrderListAdapter(this);
            dentalOrderAdapter.setList(list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            dentalOrdersRecyclerView.setLayoutManager(linearLayoutManager);
            dentalOrdersRecyclerView.setAdapter(dentalOrderAdapter);

            EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                    // Requires more than one page and a current page below the total. For example,
                    // with a total of 1 nothing more is fetched, and with a total of 4 on page 4
                    // loading stops.
                    if (TOTAL_PAGES_TO_LOAD != 1 && DEFAULT_PAGE_TO_LOAD < TOTAL_PAGES_TO_LOAD) {
                        DEFAULT_PAGE_TO_LOAD++;
                        fetchDentalOrdersList(getQueryParams(), false);
                    }
                }
            };
            dentalOrdersRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
            dentalOrderAdapter.notifyDataSetChanged();
        } else {
            dentalOrderAdapter.setList(list);
            dentalOrderAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Stored before inflation, because getQueryParams and closeSearchView look up the search
        // items through this reference.
        searchMenu = menu;
        getMenuInflater().inflate(R.menu.search_view_menu_item, menu);

        MenuItem search = menu.findItem(R.id.action_search);
        MenuItem labName = menu.findItem(R.id.action_lab_name);
        MenuItem work = menu.findItem(R.id.action_work);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchViewLab = (SearchView) menu.findItem(R.id.action_lab_name).getActionView();
        mSearchViewWork = (SearchView) menu.findItem(R.id.action_work).getActionView();
        // All three fields are set up the same way. Disabling iconified mode shows each one as an
        // open text box when its item is expanded.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        mSearchViewLab.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchViewLab.setIconifiedByDefault(false);
        mSearchViewWork.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchViewWork.setIconifiedByDefault(false);

        ImageView imgCloseBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        ImageView imgCloseBtnLab = (ImageView) mSearchViewLab.findViewById(R.id.search_close_btn);
        ImageView imgCloseBtnWork = (ImageView) mSearchViewWork.findViewById(R.id.search_close_btn);
        // The tag lets the single shared close listener know which SearchView it belongs to.
        imgCloseBtn.setTag(mSearchView);
        imgCloseBtnLab.setTag(mSearchViewLab);
        imgCloseBtnWork.setTag(mSearchViewWork);
        imgCloseBtn.setOnClickListener(onMenuItemCloseClickListener);
        imgCloseBtnLab.setOnClickListener(onMenuItemCloseClickListener);
        imgCloseBtnWork.setOnClickListener(onMenuItemCloseClickListener);

        search.setOnActionExpandListener(onActionExpandListener);
        labName.setOnActionExpandListener(onActionExpandListener);
        work.setOnActionExpandListener(onActionExpandListener);

        return super.onCreateOptionsMenu(menu);
    }

    private MenuItem.OnActionExpandListener onActionExpandListener = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            log.verbose("search expanded");
            SearchView view = (SearchView) item.getActionView();
            // Each expansion starts with an empty query, so text from an earlier search in this
            // field is cleared.
            view.setQuery("", false);
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            log.verbose("search collapse");
            // Collapsing reloads with whatever search text is still held in the views. The page
            // counter is reset to 1 here.
            DEFAULT_PAGE_TO_LOAD = 1;
            fetchDentalOrdersList(getQueryParams(), true);
            return true;
        }
    };

    private View.OnClickListener onMenuItemCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The SearchView comes from the tag set in onCreateOptionsMenu. Its query is emptied
            // before the reload so that getQueryParams no longer sends that search.
            SearchView mSearchSV = (SearchView) view.getTag();
            EditText searchText = (EditText) findViewById(R.id.search_src_text);
            searchText.setText("");
            mSearchSV.setQuery("", false);
            DEFAULT_PAGE_TO_LOAD = 1;
            fetchDentalOrdersList(getQueryParams(), true);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Choosing one search collapses the other two and installs a submit listener whose
            // hint names the field to search.
            case R.id.action_search:
                mSearchViewLab.onActionViewCollapsed();
                mSearchViewWork.onActionViewCollapsed();
                showSearchHintWithQuery(item, SEARCH_PATIENT);

                break;
            case R.id.action_lab_name:
                mSearchView.onActionViewCollapsed();
                mSearchViewWork.onActionViewCollapsed();
                showSearchHintWithQuery(item, SEARCH_LAB_NAME);

                break;
            case R.id.action_work:
                mSearchView.onActionViewCollapsed();
                mSearchViewLab.onActionViewCollapsed();
                showSearchHintWithQuery(item, SEARCH_WORK);

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearchHintWithQuery(MenuItem item, final String searchHint) {

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                log.verbose("on query submit: " + query);


                DEFAULT_PAGE_TO_LOAD = 1;
                // The map is built first with the current filters. The switch then puts the
                // submitted text under the key chosen by the hint, overwriting any value
                // getQueryParams derived for that same key.
                Map<String, Object> queryParams = getQueryParams();

                // The hint identifies which field the submitted query searches
                switch (searchHint){
                    case SEARCH_PATIENT:
                        queryParams.put(QUERY_PARAMS_SEARCH_BY_PATIENT, query);
                        break;
                    case SEARCH_LAB_NAME:
                        queryParams.put(QUERY_PARAMS_SEARCH_BY_LAB_NAME, query);
                        break;
                    case SEARCH_WORK:
                        queryParams.put(QUERY_PARAMS_SEARCH_BY_WORK_TYPE, query);
                        break;
                    default:
                        break;
                }

                fetchDentalOrdersList(queryParams, true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    private void initStatusFilterRecyclerView() {
        // The saved preference, which defaults to "all", only chooses which item is highlighted at
        // start. selectedStatus stays unset until an item is clicked.
        String savedStatus = App.get().getDefaultAppSharedPreferences().getString("status", "all");
        final List<DrawerModel> drawerModelList = new ArrayList<>();
        // Six entries, in the order all, pending, sent, accept, reject, cancel. The adapter
        // reports the status as a string, and that string is used rather than the position.
        drawerModelList.add(new DrawerModel(R.string.appointment_status_all, R.drawable.status_small_icon_all));
        drawerModelList.add(new DrawerModel(R.string.appointment_status_pending, R.drawable.status_small_icon_pending));
        drawerModelList.add(new DrawerModel(R.string.appointment_status_sent, R.drawable.status_small_icon_confirm));
        drawerModelList.add(new DrawerModel(R.string.appointment_status_accept, R.drawable.status_small_icon_approved));
        drawerModelList.add(new DrawerModel(R.string.appointment_status_reject, R.drawable.status_small_icon_checked_in));
        drawerModelList.add(new DrawerModel(R.string.appointment_status_cancel, R.drawable.status_small_icon_cancel));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        statusRecyclerView.setLayoutManager(linearLayoutManager);
        statusRecyclerView.setItemAnimator(new DefaultItemAnimator());

        final StatusFilterAdapter statusFilterAdapter = new StatusFilterAdapter(this, drawerModelList);
        if (!TextUtils.isEmpty(savedStatus)) {
            statusFilterAdapter.selectedItemIndex(savedStatus);
        }
        statusFilterAdapter.setOnItemViewClickListener(new StatusFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position, String status) {
                log.verbose("statusFilterAdapter setOnItemViewClickListener position: " + position + " status: " + status);
                statusFilterAdapter.selectedItemIndex(status);
                statusFilterAdapter.notifyDataSetChanged();

                // "all" in any case maps to empty, which omits the status parameter. Other
                // statuses are sent lowercased, for example "Pending" becomes "pending".
                selectedStatus = status.equalsIgnoreCase("all") ? "" : status.toLowerCase();
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchDentalOrdersList(getQueryParams(), true);
                // The drawer is open whenever an item can be clicked, so toggling here closes it
                // after a choice.
                DentalLabOrdersActivity.this.toggleStatusDrawer();
            }
        });
        statusRecyclerView.setAdapter(statusFilterAdapter);
    }

    // Toggles the status filter drawer
    private void toggleStatusDrawer() {
        // END is the same edge the filter drawer is opened from. The current state decides whether
        // to close it or open it.
        if (filterDrawerLayout.isDrawerOpen(Gravity.END)) {
            filterDrawerLayout.closeDrawer(Gravity.END);
        } else {
            filterDrawerLayout.openDrawer(Gravity.END);
        }
    }
}
