/*
 * Shows a paged list of invoices fetched from the billing service and lets the user open an
 * invoice's details, accept a payment or send a payment reminder. The list can be filtered by
 * doctor, patient and date range, and can be switched to a due-amount list. Every filter change
 * goes through getQueryParams, which builds the request map from shared fields, and then
 * fetchBillingListFromApi, which picks the URL and hands the result to initBillingRecyclerView.
 * The page counter, the total page count and the accumulated invoice list are shared across these
 * calls: filter changes reset the page to 1 and replace the list, while scroll paging increments
 * the page and appends. The chosen patient comes back through onActivityResult, and the toolbar
 * icon's tag records whether a patient filter is active.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.rest.models.requests.PaymentRemainderRequest;
import com.fennelix.rest.models.responses.BillingListResponseView;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.BillingRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.adapter.BillingListAdapter;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawer screen built on activity_billing_layout; the bound view fields stay null until
 * ButterKnife.bind runs in onCreate.
 */
public class BillingActivity extends BaseDrawerActivity {

    @BindView(R.id.fromDateText)
    TextView fromDateText;

    @BindView(R.id.toDateText)
    TextView toDateText;

    @BindView(R.id.billingDocSpinner)
    Spinner billingDocSpinner;

    @BindView(R.id.billingSwipeRefreshLayout)
    SwipeRefreshLayout billingSwipeRefreshLayout;

    @BindView(R.id.billingRecyclerView)
    RecyclerView billingRecyclerView;

    @BindView(R.id.emptyTextView)
    View emptyTextView;

    @BindView(R.id.addBillingBtn)
    FloatingActionButton addBillingBtn;

    @BindView(R.id.dueAmountCheckBox)
    AppCompatCheckBox dueAmountCheckBox;

    @BindView(R.id.dueAmountLinearLayout)
    ViewGroup dueAmountLinearLayout;

    LogFactory.Log log = LogFactory.getLog(BillingActivity.class);
    /**
     * Dates in yyyy-MM-dd form sent to the server; toDateServerFormat starts as today in
     * initViews, while fromDateServerFormat stays null until a from date is picked.
     */
    private String toDateServerFormat, fromDateServerFormat;
    /**
     * Page number the next request asks for, despite the constant-style name; filter changes,
     * refresh and onStop reset it to 1, and scroll paging increments it.
     */
    private int DEFAULT_PAGE_TO_LOAD = 1;
    /**
     * Invoices per page, sent as the limit parameter.
     */
    private int PER_PAGE_DATA_LIMIT = 10;
    /**
     * Page count from the last successful response; the scroll listener compares the page counter
     * against it to stop paging.
     */
    private int TOTAL_PAGES_TO_LOAD = 1;
    private BillingListAdapter billingListAdapter;
    /**
     * Patient chosen on the search screen; when set, its id filters the request, and the toolbar
     * cancel icon clears it.
     */
    private Patient selectedPatient;
    /**
     * Doctor picked in the spinner; while it is null, no doctor filter is sent.
     */
    private DoctorsListModel doctorModel;
    /**
     * Request codes that let onActivityResult tell a patient search apart from a completed
     * payment.
     */
    private final int REQUEST_CODE_SEARCH_PATIENT = 23;
    private final int REQUEST_CODE_ACCEPT_PAYMENT = 453;
    /**
     * Invoices accumulated across pages and handed to the adapter on every update; a clearing
     * fetch replaces it with a new list.
     */
    private List<BillingListResponseView.Invoices> list = null;

    private final String QUERY_PARAM_PAGE = "page";
    private final String QUERY_PARAM_LIMIT = "limit";
    private final String QUERY_PARAM_PATIENT_ID = "patId";
    private final String QUERY_PARAM_DATE = "date";
    private final String QUERY_PARAM_DATE_LESS_THAN_EQUAL = "date__lte";
    private final String QUERY_PARAM_DATE_GREATER_THAN_EQUAL = "date__gte";
    private final String QUERY_PARAM_ASSOCIATE_DOCTOR_ID = "associateDocId";

    @OnClick(R.id.addBillingBtn)
    public void onAddBillingButtonClicked() {
        log.verbose("on add billing button clicked");
        startActivity(new Intent(this, NewBillingActivity.class));
    }

    @Override
    protected void onToolbarImageClicked() {
        super.onToolbarImageClicked();
        Integer tagObject = (Integer) toolbarImageView.getTag();
        // an untagged toolbar image matches no icon
        int tag = (tagObject == null) ? 2 : tagObject;

        // The tag holds the drawable id set together with the icon, so it tells which action the
        // icon currently stands for: search opens the patient search, and cancel drops the patient
        // filter, restores the title and reloads the list.
        switch (tag) {
            case R.drawable.search_person_icon_white:
                openSearchPatientScreen();
                break;
            case R.drawable.cancel_enable_icon:
                setActionBarTitle(getString(R.string.toolbar_title_billing));
                selectedPatient = null;
                fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
                setToolbarIcon(R.drawable.search_person_icon_white);
                toolbarImageView.setTag(R.drawable.search_person_icon_white);
                break;
        }
    }

    /**
     * Toggles the toolbar icon between search and cancel and stores the new drawable id in the
     * tag. onCreate calls it with no tag set, which gives the search icon, and
     * showSelectedPatientInfo calls it to switch from search to cancel.
     */
    private void setSubTitleIcon() {
        Integer tagObject = (Integer) toolbarImageView.getTag();
        // an untagged toolbar image falls through to the default search icon
        int tag = (tagObject == null) ? 2 : tagObject;
        switch (tag) {
            case R.drawable.search_person_icon_white:
                setToolbarIcon(R.drawable.cancel_enable_icon);
                toolbarImageView.setTag(R.drawable.cancel_enable_icon);
                break;
            case R.drawable.cancel_enable_icon:
                setToolbarIcon(R.drawable.search_person_icon_white);
                toolbarImageView.setTag(R.drawable.search_person_icon_white);
                break;
            default:
                setToolbarIcon(R.drawable.search_person_icon_white);
                toolbarImageView.setTag(R.drawable.search_person_icon_white);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billing_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before the calls below, which all touch the bound views.
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_billing));
        setSubTitleIcon();
        initDocSpinner();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the screen returns to the foreground, for instance after a new invoice
        // is added; onStop has already reset the page counter to 1, so the reload replaces the
        // list with the first page.
        fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
    }

    private void initDocSpinner() {
        log.verbose("init doc spinner");
        new FetchDoctorsListAsyncTask(billingDocSpinner, null).execute();
        billingDocSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                log.verbose("initDoctorSpinnerView onItemSelected position " + position);
                // doctorFilteredListBasedOnHealthCenterId is an inherited field; the model at the
                // picked position becomes the doctor filter in getQueryParams, and the list
                // reloads from page 1.
                doctorModel = DoctorsListModel.getDoctor(doctorFilteredListBasedOnHealthCenterId, position);
                log.verbose("doctorModel " + String.valueOf(doctorModel));
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initViews() {
        log.verbose("init views");
        // Today's date is shown in dd-MMMM-yyyy (full month name) and stored in yyyy-MM-dd
        // (two-digit month), so by default the request carries only an upper date bound.
        String defaultToDateEditTextDate = Utils.getCurrentDateInStringFormat("dd-MMMM-yyyy");
        toDateText.setText(defaultToDateEditTextDate);
        toDateServerFormat = DateConversionUtils.convertSimpleDateFormat(defaultToDateEditTextDate, "dd-MMMM-yyyy", "yyyy-MM-dd");
        Map<String, Object> queryParams = getQueryParams();

        //swipe refresh layout
        billingSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
                // The pull-to-refresh spinner stops at once; the progress dialog shown by the
                // fetch marks the loading instead.
                billingSwipeRefreshLayout.setRefreshing(false);
            }
        });

        dueAmountLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //invert the value of due amount checkbox each time the user clicks on linear layout
                boolean status = !dueAmountCheckBox.isChecked();
                dueAmountCheckBox.setChecked(status);
                // Resetting to page 1 and clearing keeps pages from the full-list URL and the
                // due-amount URL out of the same list.
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchBillingListFromApi(getQueryParams(), true, status);
            }
        });

        // Direct taps on the check box switch between the full list and the due-amount list in the
        // same way.
        dueAmountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DEFAULT_PAGE_TO_LOAD = 1;
                fetchBillingListFromApi(getQueryParams(), true, isChecked);
            }
        });

        //fetch invoices from server
        fetchBillingListFromApi(queryParams, true, dueAmountCheckBox.isChecked());

    }

    @OnClick(R.id.fromDateText)
    public void onFromDateTextClicked() {
        // The picked date arrives in dd-MMMM-yyyy, the same form shown in the text view, and is
        // stored in yyyy-MM-dd for the date__gte parameter.
        DatePickerDialog.showDatePicker(this, false, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date) {
                fromDateText.setText(date);
                DEFAULT_PAGE_TO_LOAD = 1;
                fromDateServerFormat = DateConversionUtils.convertSimpleDateFormat(date, "dd-MMMM-yyyy", "yyyy-MM-dd");
                fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
            }

        }, "dd-MMMM-yyyy", null);
    }

    @OnClick(R.id.toDateText)
    public void onToDateTextClicked() {
        // Same flow as the from date, but it feeds the date__lte parameter.
        DatePickerDialog.showDatePicker(this, false, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date) {
                toDateText.setText(date);
                DEFAULT_PAGE_TO_LOAD = 1;
                toDateServerFormat = DateConversionUtils.convertSimpleDateFormat(date, "dd-MMMM-yyyy", "yyyy-MM-dd");
                fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
            }

        }, "dd-MMMM-yyyy", null);
    }

    /**
     * An empty page switches to the empty view and leaves the stored list as it was. Otherwise the
     * page is appended to this.list, which is emptied first when shouldClearList is true. The
     * adapter, layout manager, scroll listener and item click listener are set up only on the
     * first non-empty page; later pages just hand the list to the adapter and refresh it.
     */
    private void initBillingRecyclerView(List<BillingListResponseView.Invoices> list, boolean shouldClearList) {

        if (list != null && list.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            billingRecyclerView.setVisibility(View.GONE);
            return;
        }
        emptyTextView.setVisibility(View.GONE);
        billingRecyclerView.setVisibility(View.VISIBLE);

        // Setting the list to null makes the next step create a fresh ArrayList, so the old pages
        // are dropped in one step.
        if (shouldClearList)
            this.list = null;

        if (this.list == null)
            this.list = new ArrayList<>();

        this.list.addAll(list);

        if (billingListAdapter == null) {
            billingListAdapter = new BillingListAdapter(this);
            billingListAdapter.setBillingList(this.list);
            billingRecyclerView.setAdapter(billingListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            billingRecyclerView.setLayoutManager(layoutManager);
            // Paging example: with 10 invoices per page and a total of 3 pages, page 1 is shown
            // first. Scrolling near the end raises the counter to 2 and fetches without clearing,
            // so page 2 is appended. Page 3 follows the same way, after which the counter equals
            // the total and no further request is made.
            EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // A single-page result has nothing more to load.
                    if (TOTAL_PAGES_TO_LOAD == 1) {
                        return;
                    }
                    // Stops once the last page the server reported has been loaded. Otherwise the
                    // counter is bumped before the next page is requested.
                    if (DEFAULT_PAGE_TO_LOAD >= TOTAL_PAGES_TO_LOAD) {
                        return;
                    }
                    DEFAULT_PAGE_TO_LOAD++;
                    fetchBillingListFromApi(getQueryParams(), false, dueAmountCheckBox.isChecked());
                }
            };
            billingListAdapter.setOnItemClickListener(new BillingListAdapter.OnItemClickListener() {

                @Override
                public void onItemClicked(BillingListResponseView.Invoices invoices, String action) {
                    log.verbose("on item clicked: invoice: " + invoices.id);
                    // The action string sent by the adapter decides what happens; any string not
                    // matched here does nothing.
                    switch (action) {
                        case "billing_payment_detail":

                            Intent intent = new Intent(BillingActivity.this, BillingPaymentDetailActivity.class);
                            intent.putExtra("invoice", invoices);
                            startActivity(intent);
                            break;

                        case "billing_remainder":
                            // Amounts arrive as strings, and the due amount is total minus paid:
                            // 500 and 200 give 300, so the reminder dialog opens, while 500 and
                            // 500 give 0, so the tap is ignored.
                            double dueAmount = Double.parseDouble(invoices.totalAmount) - Double
                                    .parseDouble(invoices.amountPaid);
                            if (dueAmount > 0) {
                                showRemainderCustomDialog(invoices, dueAmount);
                            }
                            break;

                        case "billing_item_Detail":
                            Intent billingItemDetailIntent = new Intent(BillingActivity.this, BillingItemDetailActivity.class);
                            billingItemDetailIntent.putExtra("invoice", invoices);
                            startActivity(billingItemDetailIntent);
                            break;

                        case "billing_accept_payment":
                            dueAmount = Double.parseDouble(invoices.totalAmount) - Double
                                    .parseDouble(invoices.amountPaid);
                            if (dueAmount > 0) {
                                // Started for a result so that a completed payment reloads the
                                // list in onActivityResult.
                                Intent acceptPaymentIntent = new Intent(BillingActivity.this, BillingAcceptPaymentActivity.class);
                                acceptPaymentIntent.putExtra("invoice", invoices);
                                startActivityForResult(acceptPaymentIntent, REQUEST_CODE_ACCEPT_PAYMENT);
                            }
                            break;
                    }
                }
            });
            billingRecyclerView.addOnScrollListener(scrollListener);
        } else {
            billingListAdapter.setBillingList(this.list);
            billingListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a confirmation dialog from a custom layout. The message fills the
     * payment_remainder_message format with the due amount, the invoice number and the stored
     * full_name preference, which is empty when that preference is unset.
     */
    private void showRemainderCustomDialog(final BillingListResponseView.Invoices invoice, double dueAmount) {
        log.verbose("show remainder custom dialog");
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_remainder_payment, null);
        final TextView title = dialogView.findViewById(R.id.payRemainderTitle);
        final TextView message = dialogView.findViewById(R.id.payRemainderMessage);
        final Button yesBtn = dialogView.findViewById(R.id.yesBtn);
        final Button noBtn = dialogView.findViewById(R.id.noBtn);

        String senderName = App.get().getDefaultAppSharedPreferences().getString("full_name", "");
        title.setText(invoice.patientName); // the title holds the patient's name
        String message1 = String.format(getString(R.string.payment_remainder_message), dueAmount, invoice.invoiceNumber, senderName);
        message.setText(message1);

        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is going away.
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(dialogView);
            alertDialog.setCancelable(false);
            final AlertDialog dialog = alertDialog.create();
            // Both the builder and the dialog are non-cancelable, so back presses and outside
            // touches are ignored and only the yes and no buttons close it.
            dialog.setCancelable(false);
            dialog.show();
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open behind the progress dialog until the reminder request
                    // for this invoice id finishes, and it is dismissed on either outcome; a
                    // failure shows the service's message in red.
                    showProgressDialog();
                    BillingRequestService.get().sendPaymentRemainderRequest(new CallbackInterface() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            dialog.dismiss();
                            hideProgressDialog();

                            showSnackBarWithColor(getString(R.string.message_sent_successfully), ContextCompat.getColor(BillingActivity.this, R.color.colorPrimaryDark));
                        }

                        @Override
                        public void onFailure(String message) {
                            dialog.dismiss();
                            hideProgressDialog();
                            showSnackBarWithColor(message, ContextCompat.getColor(BillingActivity.this, R.color.red));
                        }
                    }, new PaymentRemainderRequest(invoice.id));
                }
            });
            //end confirm button clicked

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Builds a fresh map from the current fields on each call, so callers must call it after
     * changing a filter rather than reuse an older map. Page and limit are always present, and the
     * doctor and patient ids only when set. For dates, a from date alone gives date__gte, a to
     * date alone gives date__lte, both give a closed range, and with neither no date key is added.
     */
    private Map<String, Object> getQueryParams() {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put(QUERY_PARAM_PAGE, DEFAULT_PAGE_TO_LOAD);
        queryParams.put(QUERY_PARAM_LIMIT, PER_PAGE_DATA_LIMIT);

        if (doctorModel != null)
            queryParams.put(QUERY_PARAM_ASSOCIATE_DOCTOR_ID, doctorModel.id);

        if (selectedPatient != null) {
            queryParams.put(QUERY_PARAM_PATIENT_ID, selectedPatient.getId());
        }
        if (!TextUtils.isEmpty(fromDateServerFormat) && TextUtils.isEmpty(toDateServerFormat)) {
            queryParams.put(QUERY_PARAM_DATE_GREATER_THAN_EQUAL, fromDateServerFormat);
        } else if (TextUtils.isEmpty(fromDateServerFormat) && !TextUtils.isEmpty(toDateServerFormat)) {
            queryParams.put(QUERY_PARAM_DATE_LESS_THAN_EQUAL, toDateServerFormat);
        } else if (!TextUtils.isEmpty(fromDateServerFormat) && !TextUtils.isEmpty(toDateServerFormat)) {
            queryParams.put(QUERY_PARAM_DATE_GREATER_THAN_EQUAL, fromDateServerFormat);
            queryParams.put(QUERY_PARAM_DATE_LESS_THAN_EQUAL, toDateServerFormat);
        }

        return queryParams;
    }

    //fetch billing list
    private void fetchBillingListFromApi(final Map<String, Object> queryParams, final boolean shouldClearList, boolean checkBoxStatus) {
        log.verbose("fetch billing list from api");
        if (queryParams == null) {
            return;
        }
        showProgressDialog();
        String apiUrl;
        if (checkBoxStatus) {
            apiUrl = Constants.BILLING_DUE_AMOUNT_LIST_URL;
        } else {
            apiUrl = Constants.BILLING_LIST_URL;
        }
        BillingRequestService.get().fetchBillingListRequest(apiUrl, new CallbackInterface() {
            @Override
            public void onSuccess(Object responseObject) {
                log.verbose("fetch billing list on success");
                hideProgressDialog();
                if (responseObject != null) {
                    BillingListResponseView billingListResponseView = (BillingListResponseView) responseObject;
                    // The total page count is updated from every successful response, so a filter
                    // that narrows the results also narrows the paging.
                    TOTAL_PAGES_TO_LOAD = billingListResponseView.numberOfPages;
                    initBillingRecyclerView(billingListResponseView.getInvoices(), shouldClearList);
                }
            }

            @Override
            public void onFailure(String message) {
                log.verbose("fetch billing list on failure");
                // On failure, only the progress dialog is hidden; the current list and the page
                // counter stay as they were.
                hideProgressDialog();
            }
        }, queryParams);
    }


    private void openSearchPatientScreen() {
        log.verbose("open search patient screen: ");
        Intent intent = new Intent(this, SearchPatientActivity.class);
        // The search screen is expected to return the chosen patient as the serializable extra
        // named patient.
        startActivityForResult(intent, REQUEST_CODE_SEARCH_PATIENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the current patient filter in place.
        if (requestCode == REQUEST_CODE_SEARCH_PATIENT && resultCode == RESULT_OK) {
            Patient patient = (Patient) data.getSerializableExtra("patient");
            log.verbose("patient selected on activity result: " + patient);
            showSelectedPatientInfo(patient);
        } else if (requestCode == REQUEST_CODE_ACCEPT_PAYMENT && resultCode == RESULT_OK) {
            fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
        }
    }

    private void showSelectedPatientInfo(Patient patient) {
        this.selectedPatient = patient;
        log.verbose("show selected patient information");
        // The title shows the patient's name and the icon flips to cancel, which later lets
        // onToolbarImageClicked clear this filter.
        setActionBarTitle(selectedPatient.getFullName());
        setSubTitleIcon();
        fetchBillingListFromApi(getQueryParams(), true, dueAmountCheckBox.isChecked());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets paging so that the next onResume reload starts again from page
        // 1.
        DEFAULT_PAGE_TO_LOAD = 1;
    }
}
