/*
 * Builds and submits a new patient invoice. onCreate binds the views, requests the last invoice
 * number, fills the clinic, discount-type and payment-type spinners, and shows any patient passed
 * in the launching intent; picking a clinic reloads the doctor spinner. Patients and products come
 * back from two child activities through onActivityResult, and each product is appended to
 * selectedProductModelList. That list drives the recycler view and every recomputation of
 * subtotal, tax, discount, total, amount paid and amount due. Edits to the extra discount, its
 * type and the amount paid rerun those sums through listeners, and the save button turns the shown
 * figures into a CreateInvoiceRequest.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.models.SelectedProductModel;
import com.fennelix.rest.models.requests.CreateInvoiceRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.InvoiceRelatedService;
import com.fennelix.ui.adapter.ProductItemAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.RecyclerItemTouchHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the swipe listener from RecyclerItemTouchHelper, so swiping a product row lands in
 * onSwiped, which removes the product and offers an undo.
 */
public class NewBillingActivity extends BaseAppCompatActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    @BindView(R.id.invoiceDateText)
    TextView invoiceDateText;

    @BindView(R.id.addPatientBtnContainer)
    ViewGroup addPatientBtnContainer;

    @BindView(R.id.patientNameLayout)
    ViewGroup patientNameLayout;

    @BindView(R.id.patientNameText)
    TextView patientNameText;

    @BindView(R.id.patientNumText)
    TextView patientNumText;

    @BindView(R.id.productRecyclerView)
    RecyclerView productRecyclerView;

    /**
     * The product, totals, payment-due and remarks containers and the save button are shown or
     * hidden together by initProductRecyclerView, according to whether any product is selected.
     */
    @BindView(R.id.productContainerLayout)
    ViewGroup productContainerLayout;

    @BindView(R.id.totalLayoutContainer)
    ViewGroup totalLayoutContainer;

    @BindView(R.id.paymentDueContainer)
    ViewGroup paymentDueContainer;

    @BindView(R.id.saveButton)
    Button saveButton;

    @BindView(R.id.clinicSpinner)
    Spinner clinicSpinner;

    @BindView(R.id.doctorSpinner)
    Spinner doctorSpinner;

    /**
     * Prefilled by getInvoiceId once the server answers, but it stays editable.
     */
    @BindView(R.id.invoiceIdText)
    EditText invoiceIdText;

    @BindView(R.id.payTypeSpinner)
    Spinner payTypeSpinner;

    @BindView(R.id.cardNameEditText)
    EditText cardNameEditText;

    @BindView(R.id.cardNumberEditText)
    EditText cardNumberEditText;

    @BindView(R.id.percentageTypeSpinner)
    Spinner percentageTypeSpinner;

    @BindView(R.id.extraDiscEditText)
    EditText extraDiscEditText;

    /**
     * Holds cardNameEditText and cardNumberEditText; it is visible only while the third payment
     * type is selected.
     */
    @BindView(R.id.cardEntryContainer)
    ViewGroup cardEntryContainer;

    @BindView(R.id.remarksEditText)
    EditText remarksEditText;

    /**
     * These four text views double as state: onSaveButtonClicked and the amount-paid watcher parse
     * their shown text back into numbers.
     */
    @BindView(R.id.taxText)
    TextView taxText;

    @BindView(R.id.discountText)
    TextView discountText;

    @BindView(R.id.subTotalText)
    TextView subTotalText;

    @BindView(R.id.totalText)
    TextView totalText;

    /**
     * Rewritten by every total recomputation, and each rewrite fires amountPaidTextWatcher, which
     * refreshes amountDueText.
     */
    @BindView(R.id.amountPaidEditText)
    EditText amountPaidEditText;

    @BindView(R.id.amountDueText)
    TextView amountDueText;

    @BindView(R.id.remarksContainer)
    ViewGroup remarksContainer;

    @Override
    protected void fetchAppointmentListForLoggedInDoctor() {
        // Whenever the base activity invokes this hook, the chosen doctor is cleared. A later save
        // then uses the id and name from shared preferences and the first doctor–health-center
        // entry.
        doctorModel = null;
    }

    LogFactory.Log log = LogFactory.getLog(NewBillingActivity.class);
    /**
     * Set when a clinic is picked; its id scopes the doctor list, and it is handed to the add-item
     * screen.
     */
    private HealthCenterModel healthCenterModel;
    /**
     * Null until a doctor is picked; onSaveButtonClicked branches on this null in two places.
     */
    private DoctorsListModel doctorModel;
    /**
     * The two request codes let onActivityResult tell which child activity is returning.
     */
    private int REQUEST_CODE_ADD_PATIENT = 312;
    private int REQUEST_CODE_ADD_ITEM = 313;
    private Patient selectedPatient;
    /**
     * Created in onCreate before any watcher is attached, since fetchTotalAmount iterates it
     * without a null check.
     */
    private List<SelectedProductModel> selectedProductModelList;
    /**
     * True while the first entry of percentageTypeSpinner is selected; it decides how the extra
     * discount applies to the total.
     */
    private boolean isDiscountInPercent = true;
    /**
     * The pattern has one minimum integer digit and at most two decimals. So 7.0 prints as "7" and
     * 0.5 as "0.5", and Double.parseDouble still reads both back at save.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");
    /**
     * Created by the first initProductRecyclerView call and reused after that.
     */
    private ProductItemAdapter productItemAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBackEnable();
        setActionBarTitle(getString(R.string.toolbar_title_new_billing));
        setContentView(R.layout.activity_new_billing_layout);
        // Binding must come before every call below, because all of them touch @BindView fields.
        ButterKnife.bind(this);
        initViews();
        getInvoiceId();
        initClinicSpinnerView();
        initDiscountTypeSpinner();
        initPayTypeSpinner();
        // Uses the launching intent, so a caller can preselect a patient through the "patient"
        // extra.
        showPatientInfoView(getIntent());
        selectedProductModelList = new ArrayList<>();
        // Watchers are attached last, after the list exists, because the discount watcher
        // recomputes over selectedProductModelList.
        extraDiscEditText.addTextChangedListener(extraDiscountTextWatcher);
        amountPaidEditText.addTextChangedListener(amountPaidTextWatcher);
    }

    /**
     * Offers a percentage (position 0) or a flat amount (position 1) for the extra discount.
     */
    private void initDiscountTypeSpinner() {
        log.verbose(" init discount type spinner");
        List<String> discountTypeList = new ArrayList<>();
        discountTypeList.add(getString(R.string.percentage));
        discountTypeList.add(getString(R.string.inr));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1, discountTypeList);
        adapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
        percentageTypeSpinner.setAdapter(adapter);

        percentageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching the type re-applies the number already typed, so a typed 10 becomes 10
                // percent or a flat 10 of discount; an empty field counts as 0.
                isDiscountInPercent = position == 0;
                String extraDiscount = extraDiscEditText.getText().toString();
                double extraDiscountDouble = TextUtils.isEmpty(extraDiscount) ? 0 : Double.parseDouble(extraDiscount);
                fetchTotalAmount(extraDiscountDouble);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initPayTypeSpinner() {
        log.verbose(" init payment type spinner");
        List<String> paymentTypeList = new ArrayList<>();
        paymentTypeList.add(getString(R.string.payment_type_cash));
        paymentTypeList.add(getString(R.string.payment_type_credit));
        paymentTypeList.add(getString(R.string.payment_type_card));
        paymentTypeList.add(getString(R.string.payment_type_paytm));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                android.R.id.text1, paymentTypeList);
        adapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
        payTypeSpinner.setAdapter(adapter);

        payTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 is the card entry, added third above; only then are card name and
                // number asked for.
                cardEntryContainer.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Asks the server for the latest invoice number and proposes the next one; the progress dialog
     * stays up until either callback runs.
     */
    private void getInvoiceId() {
        log.verbose("get invoice id ");
        showProgressDialog();
        InvoiceRelatedService.get().getInvoiceIdRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {
                hideProgressDialog();
                log.verbose("on success: " + object);
                if (object != null) {
                    String response = (String) object;
                    if (!TextUtils.isEmpty(response)) {
                        // Example: a response of "41" yields 42, and with a stored first name
                        // starting with A the field reads "A-42".
                        long invoiceNumber = Long.parseLong(response);
                        invoiceNumber = invoiceNumber + 1;
                        String invoiceNumberStr = App.get().getDefaultAppSharedPreferences().getString("first_name", "")
                                .subSequence(0, 1) + "-" + invoiceNumber;
                        log.verbose(" invoice number: " + invoiceNumberStr);
                        invoiceIdText.setText(invoiceNumberStr);
                        // Puts the cursor at the end so the user can edit the suggested number
                        // directly.
                        invoiceIdText.setSelection(invoiceNumberStr.length());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                log.verbose(" on failure: " + error);
                // On failure the field is left as it was, for the user to fill in.
                hideProgressDialog();
            }
        });
    }

    private void initViews() {
        // Shows today in the dd-MMMM-yyyy pattern that onSaveButtonClicked parses back, so the two
        // patterns must change together.
        invoiceDateText.setText(Utils.getCurrentDateInStringFormat("dd-MMMM-yyyy"));
    }

    @OnClick(R.id.invoiceDateText)
    public void onInvoiceDateClicked() {
        log.verbose("invoice date clicked");

        // Uses the same display pattern as initViews so the save-time date conversion can read the
        // picked date.
        DatePickerDialog.showDatePicker(NewBillingActivity.this, false, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date) {
                log.verbose("on date set : " + date);
                invoiceDateText.setText(date);
            }
        }, "dd-MMMM-yyyy", null);
    }

    @OnClick(R.id.addPatientBtn)
    public void onAddPatientButtonClicked() {
        log.verbose("on add patient button clicked");
        Intent intent = new Intent(this, AddPatientBillingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_PATIENT);
    }

    /**
     * The add button and the patient row open the same picker, so tapping the shown name replaces
     * the patient.
     */
    @OnClick(R.id.patientNameLayout)
    public void onPatientNameLayoutClicked() {
        log.verbose("on patient name layout clicked");
        Intent intent = new Intent(this, AddPatientBillingActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_PATIENT);
    }

    @OnClick(R.id.addItemBtnContainer)
    public void onAddItemBtnContainerClicked() {
        Intent intent = new Intent(this, AddItemsBillingActivity.class);
        // Sends the current healthCenterModel under "health_center_model"; it is null until the
        // clinic spinner reports a selection.
        intent.putExtra("health_center_model", healthCenterModel);
        startActivityForResult(intent, REQUEST_CODE_ADD_ITEM);
    }

    /**
     * Collects the shown figures and selections into a CreateInvoiceRequest and posts it; it needs
     * a patient and at least one product first.
     */
    @OnClick(R.id.saveButton)
    public void onSaveButtonClicked() {
        // If either condition fails, control falls to the messages at the end of the method.
        if (selectedPatient != null && selectedProductModelList != null && selectedProductModelList.size() != 0) {

            String extraDiscount = extraDiscEditText.getText().toString();
            String amountPaid = amountPaidEditText.getText().toString();
            String taxAmount = taxText.getText().toString();
            String discountAmount = discountText.getText().toString();
            String subTotalAmount = subTotalText.getText().toString();
            // payType is the visible label of the selected entry, not its position.
            String payType = payTypeSpinner.getSelectedItem().toString();
            // Converts the displayed date to yyyy-MM-dd for the request.
            String invoiceDate = DateConversionUtils.convertSimpleDateFormat(invoiceDateText.getText().toString(), "dd-MMMM-yyyy", "yyyy-MM-dd");
            String cardName = "";
            String cardNumber = "";
            // Card details are required only when the selected label matches the card label,
            // ignoring case; an empty name or number stops the save with a red message.
            if (payTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.payment_type_card))) {
                cardName = cardNameEditText.getText().toString();
                cardNumber = cardNumberEditText.getText().toString();
                if (TextUtils.isEmpty(cardName) || TextUtils.isEmpty(cardNumber)) {
                    showSnackBarWithColor(getString(R.string.error_card_details), ContextCompat.getColor(this, R.color.red));
                    return;
                }

            }

            String associateDocId;
            String doctorName;
            // With no doctor chosen, the logged-in user's id and full name from shared preferences
            // are used instead.
            if (doctorModel != null) {
                associateDocId = doctorModel.id;
                doctorName = doctorModel.getFullName();
            } else {
                associateDocId = App.get().getDefaultAppSharedPreferences().getString("id", "");
                doctorName = App.get().getDefaultAppSharedPreferences().getString("full_name", "");
            }

            double extraDiscountAmt = TextUtils.isEmpty(extraDiscount) ? 0 : Double.parseDouble(extraDiscount);
            // Rebuilds the net amount from the shown figures, e.g. subtotal 200, discount 20 and
            // tax 18 give 198.
            double netTotal = (Double.parseDouble(subTotalAmount) - Double.parseDouble(discountAmount)) + Double.parseDouble(taxAmount);
            // A percentage extra discount is turned into an amount on that net total by treating
            // it as one unit; a flat discount is sent as typed.
            double extraDiscountAmount = isDiscountInPercent ? Utils.calculateDiscountPrice(netTotal, 1.0, extraDiscountAmt, isDiscountInPercent) : extraDiscountAmt;

            String totalAmount = totalText.getText().toString();
            // The invoice id field's current text, edited or not, becomes the slug.
            String slug = invoiceIdText.getText().toString();
            String firstName = selectedPatient.getFirstName();
            String lastName = selectedPatient.getLastName();
            String patientEmail = selectedPatient.getEmail();
            String patientId = selectedPatient.getId();
            String patientMobileNumber = selectedPatient.getNumber();
            String patientName = selectedPatient.getFullName();
            // The invoice name is the patient's full name, a hyphen, and the invoice date
            // reformatted to MMM dd, yyyy.
            String invoiceName = selectedPatient.getFullName() + "-" + DateConversionUtils.convertSimpleDateFormat(invoiceDate, "yyyy-MM-dd", "MMM dd, yyyy");
            String docHcId;
            // Without a chosen doctor, the first entry of the local doctor–health-center list
            // supplies the id; if that list is null, docHcId stays null.
            if (doctorModel == null) {
                docHcId = null;
                List<DoctorHealthCenterModel> doctorHealthCenterModelList = DoctorHealthCenterModel.getDoctorHealthCenterList(null);
                if (doctorHealthCenterModelList != null) {
                    docHcId = doctorHealthCenterModelList.get(0).getDoctorHealthCenterId();
                }
            } else {
                docHcId = doctorModel.docHcId;
            }

            CreateInvoiceRequest createInvoiceRequest = new CreateInvoiceRequest();
            createInvoiceRequest.setExtraDiscount(extraDiscount);
            createInvoiceRequest.setAmountPaid(amountPaid);
            createInvoiceRequest.setTaxAmount(taxAmount);
            createInvoiceRequest.setDiscountAmount(discountAmount);
            createInvoiceRequest.setSubTotal(subTotalAmount);
            createInvoiceRequest.setPayType(payType);
            // Both payment fields receive the same spinner label.
            createInvoiceRequest.setPaymentMode(payType);
            createInvoiceRequest.setInvoiceDate(invoiceDate);
            createInvoiceRequest.setAssociateDocId(associateDocId);
            createInvoiceRequest.setExtraDiscountAmount(extraDiscountAmount);
            createInvoiceRequest.setTotalAmount(totalAmount);
            createInvoiceRequest.setSlug(slug);
            createInvoiceRequest.setFirstName(firstName);
            createInvoiceRequest.setLastName(lastName);
            createInvoiceRequest.setPatientEmail(patientEmail);
            createInvoiceRequest.setPatId(patientId);
            createInvoiceRequest.setPatientMobileNumber(patientMobileNumber);
            createInvoiceRequest.setCardName(cardName);
            createInvoiceRequest.setCardNumber(cardNumber);
            createInvoiceRequest.setPatientName(patientName);
            createInvoiceRequest.setName(invoiceName);
            createInvoiceRequest.setSendEmail(false);
            createInvoiceRequest.setDocHcId(docHcId);
            createInvoiceRequest.setProductModelList(selectedProductModelList);
            createInvoiceRequest.setDoctorName(doctorName);
            String remarks = remarksEditText.getText().toString();
            createInvoiceRequest.setRemarks(remarks);
            // The dialog stays up until the create call answers.
            showProgressDialog();
            InvoiceRelatedService.get().createInvoiceRequest(new CallbackInterface() {

                @Override
                public void onSuccess(Object response) {
                    hideProgressDialog();
                    showSnackBarWithColor(getString(R.string.update_success_msg), ContextCompat.getColor(NewBillingActivity.this, R.color.colorPrimaryDark));
                    // Success closes the screen right after showing the message.
                    finish();
                }

                @Override
                public void onFailure(String error) {
                    hideProgressDialog();
                    log.verbose("on failure error: " + error);
                    // Failure keeps every entry in place, so the user can correct it and save
                    // again.
                    showSnackBarWithColor(error, ContextCompat.getColor(NewBillingActivity.this, R.color.red));
                }

            }, createInvoiceRequest);

        } else if (selectedPatient == null) {
            // Reached when no patient is selected; the final branch means the product list was
            // empty.
            showSnackBarWithColor(getString(R.string.select_patient_first), ContextCompat.getColor(this, R.color.red));
        } else {
            showSnackBarWithColor(getString(R.string.empty_product_selection), ContextCompat.getColor(this, R.color.red));
        }

    }

    private void initClinicSpinnerView() {
        // The async task receives the spinner to fill.
        new FetchClinicListAsyncTask(clinicSpinner).execute();
        clinicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                log.verbose("initClinicSpinnerView onItemSelected position " + position);
                // HealthCenterModel.get(position) maps the spinner position back to a model, so
                // the spinner order must match that lookup. Every selection, including the first
                // one the spinner reports, rebuilds the doctor spinner.
                healthCenterModel = HealthCenterModel.get(position);
                log.verbose("healthCenterModel " + healthCenterModel);
                initDoctorSpinnerView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initDoctorSpinnerView() {
        // Starts a fresh doctor fetch for the clinic id and re-registers the listener each time a
        // clinic is chosen.
        new FetchDoctorsListAsyncTask(doctorSpinner, healthCenterModel.id).execute();
        doctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                log.verbose("initDoctorSpinnerView onItemSelected position " + position);

                // The position indexes doctorFilteredListBasedOnHealthCenterId, so that list must
                // hold the doctors in the same order the spinner shows them.
                doctorModel = DoctorsListModel.getDoctor(doctorFilteredListBasedOnHealthCenterId, position);
                log.verbose("doctorModel " + doctorModel);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                log.verbose("initDoctorSpinnerView onNothingSelected");

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; a cancelled picker leaves the screen as it was.
        if (requestCode == REQUEST_CODE_ADD_PATIENT && resultCode == RESULT_OK) {
            showPatientInfoView(data);
        } else if (requestCode == REQUEST_CODE_ADD_ITEM && resultCode == RESULT_OK) {
            // Each returned product is appended, so picking the same product twice gives two rows.
            SelectedProductModel selectedProductModel = (SelectedProductModel) data.getSerializableExtra("selected_product");
            if (selectedProductModel != null) {
                log.verbose("selected product model: " + selectedProductModel);

                selectedProductModelList.add(selectedProductModel);
                // Rebuilds visibility and totals for the longer list.
                initProductRecyclerView();
            }
        }
    }

    private void showPatientInfoView(Intent data) {
        log.verbose("show patient info view");
        // Reads the "patient" extra; with no intent or no patient, the views stay as they were and
        // the add-patient button keeps showing.
        if (data != null) {
            selectedPatient = (Patient) data.getSerializableExtra("patient");
            if (selectedPatient != null) {
                addPatientBtnContainer.setVisibility(View.GONE);
                patientNameLayout.setVisibility(View.VISIBLE);
                patientNameText.setText(selectedPatient.getFullName());
                patientNumText.setText(selectedPatient.getNumber());
            }
        }
    }

    /**
     * Shows the product, totals, payment, remarks and save sections only when products exist, then
     * binds the list to the recycler view.
     */
    private void initProductRecyclerView() {
        log.verbose("init product Recycler view");
        if (selectedProductModelList == null || selectedProductModelList.size() == 0) {
            productContainerLayout.setVisibility(View.GONE);
            totalLayoutContainer.setVisibility(View.GONE);
            paymentDueContainer.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            remarksContainer.setVisibility(View.GONE);
        } else {
            productContainerLayout.setVisibility(View.VISIBLE);
            totalLayoutContainer.setVisibility(View.VISIBLE);
            paymentDueContainer.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            remarksContainer.setVisibility(View.VISIBLE);
            showTotalCalculatedValues();
        }
        // Setup runs once, because repeating it would add another divider and another swipe helper
        // for every added product.
        if (productItemAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            productRecyclerView.setLayoutManager(linearLayoutManager);
            productRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            productItemAdapter = new ProductItemAdapter(this);
            productItemAdapter.setPlusMinusClickListener(new ProductItemAdapter.OnPlusMinusListener() {
                @Override
                public void onPlusClicked(List<SelectedProductModel> items) {
                    showTotalCalculatedValues();
                }

                @Override
                public void onMinusClicked(List<SelectedProductModel> items) {
                    showTotalCalculatedValues();
                }
            });
            productItemAdapter.setList(selectedProductModelList);
            productRecyclerView.setAdapter(productItemAdapter);
            // Swipes left or right are reported to this activity's onSwiped.
            RecyclerItemTouchHelper recyclerItemTouchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerItemTouchHelper);
            itemTouchHelper.attachToRecyclerView(productRecyclerView);

        } else {
            // Later calls only hand over the list again and redraw all rows.
            productItemAdapter.setList(selectedProductModelList);
            productItemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Recomputes every figure from the product list; with no products it changes nothing, and the
     * previous figures stay on screen.
     */
    private void showTotalCalculatedValues() {
        log.verbose("show total calculated values");
        if (selectedProductModelList == null || selectedProductModelList.size() == 0) {
            // DO NOTHING
        } else {
            double subTotal = 0;
            double totalTax = 0;
            double totalDiscount = 0;
            double totalAmount = 0;

            for (SelectedProductModel selectedProductModel : selectedProductModelList) {
                // Product fields are strings and are parsed on each pass, e.g. MRP "100" and
                // quantity "2" add 200 to the subtotal before any discount or tax.
                subTotal += Double.parseDouble(selectedProductModel.getMrp()) * Double.parseDouble(selectedProductModel.getQuantity());
                // Tax, discount and line total each use the product's own discount mode.
                totalTax += Utils.calculateTaxPrice(
                        Double.parseDouble(selectedProductModel.getMrp()),
                        Double.parseDouble(selectedProductModel.getQuantity()),
                        Double.parseDouble(selectedProductModel.getDiscount()),
                        Double.parseDouble(selectedProductModel.getTax()),
                        selectedProductModel.isDiscountInPercent());
                totalDiscount += Utils.calculateDiscountPrice(
                        Double.parseDouble(selectedProductModel.getMrp()),
                        Double.parseDouble(selectedProductModel.getQuantity()),
                        Double.parseDouble(selectedProductModel.getDiscount()),
                        selectedProductModel.isDiscountInPercent());
                totalAmount += Utils.calculateTotalPrice(
                        Double.parseDouble(selectedProductModel.getMrp()),
                        Double.parseDouble(selectedProductModel.getQuantity()),
                        Double.parseDouble(selectedProductModel.getDiscount()),
                        Double.parseDouble(selectedProductModel.getTax()),
                        selectedProductModel.isDiscountInPercent());
            }

            subTotalText.setText(decimalFormat.format(subTotal));
            taxText.setText(totalTax != 0 ? decimalFormat.format(totalTax) : "0");
            discountText.setText(totalDiscount != 0 ? decimalFormat.format(totalDiscount) : "0");
            String extraDiscount = extraDiscEditText.getText().toString();
            // The extra discount is applied once to the summed total, as a single unit with no
            // tax, in the mode chosen in percentageTypeSpinner.
            totalAmount = Utils.calculateTotalPrice(totalAmount, 1.0, TextUtils.isEmpty(extraDiscount) ? 0 : Double.parseDouble(extraDiscount), 0, isDiscountInPercent);
            totalText.setText(decimalFormat.format(totalAmount));

            // totalText is set first because this setText fires amountPaidTextWatcher, which reads
            // totalText to work out the amount due. The amount paid defaults to the full total.
            amountPaidEditText.setText(decimalFormat.format(totalAmount));
        }
    }

    /**
     * Refreshes only the total and the amount paid for a new extra discount, since subtotal, tax
     * and discount do not depend on it.
     */
    private void fetchTotalAmount(double extraDiscountAmount) {
        double totalAmount = 0;
        // Sums line totals the same way showTotalCalculatedValues does; with an empty list the sum
        // is 0.
        for (SelectedProductModel selectedProductModel : selectedProductModelList) {
            totalAmount += Utils.calculateTotalPrice(
                    Double.parseDouble(selectedProductModel.getMrp()),
                    Double.parseDouble(selectedProductModel.getQuantity()),
                    Double.parseDouble(selectedProductModel.getDiscount()),
                    Double.parseDouble(selectedProductModel.getTax()),
                    selectedProductModel.isDiscountInPercent());
        }

        double finalAmount = 0;
        finalAmount = Utils.calculateTotalPrice(totalAmount, 1.0, extraDiscountAmount, 0, isDiscountInPercent);

        log.verbose("final total: " + finalAmount + " extra discount: " + extraDiscountAmount);
        // Keeps the same order as showTotalCalculatedValues: total before amount paid, so the due
        // amount is computed against the new total.
        totalText.setText(decimalFormat.format(finalAmount));
        amountPaidEditText.setText(decimalFormat.format(finalAmount));
    }

    /**
     * Keeps amountDueText equal to the shown total minus the amount paid, treating either empty
     * field as 0.
     */
    private TextWatcher amountPaidTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            log.verbose("amount paid text watcher: " + charSequence);
            String totalAmount = totalText.getText().toString();
            final double paidAmount = !TextUtils.isEmpty(charSequence) ? Double.parseDouble(charSequence.toString()) : 0;
            final double totalAmountDouble = !TextUtils.isEmpty(totalAmount) ? Double.parseDouble(totalAmount) : 0;
            // Example: a total of "250" and a payment of "200" give 50, and paying more than the
            // total gives a negative amount due.
            final double remainingAmount = totalAmountDouble - paidAmount;
            log.verbose("remaining amount: " + remainingAmount);
            // An exact payment gives 0.0, which String.valueOf shows as "0.0" rather than the
            // formatted "0".
            String remainingAmountStr = remainingAmount != 0 ? decimalFormat.format(remainingAmount) : String.valueOf(remainingAmount);
            amountDueText.setText(remainingAmountStr);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Recomputes the total whenever the extra discount text changes, using the type picked in
     * percentageTypeSpinner.
     */
    private TextWatcher extraDiscountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            log.verbose("extra Discount" + s);
            // An empty field counts as 0, so the total is recomputed without an extra discount.
            if (!TextUtils.isEmpty(s)) {
                double extraDiscount = Double.parseDouble(s.toString());
                fetchTotalAmount(extraDiscount);

            } else {
                fetchTotalAmount(0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        if (viewHolder instanceof ProductItemAdapter.ViewHolder) {
            // get the removed item name to display it in snack bar
            String name = selectedProductModelList.get(viewHolder.getAdapterPosition()).getName();

            // backup of removed item for undo purpose
            final SelectedProductModel deletedItem = selectedProductModelList.get(viewHolder.getAdapterPosition());
            // The item and index are captured before removal, because afterwards that position no
            // longer refers to the removed product.
            final int deletedIndex = viewHolder.getAdapterPosition();

            // remove the item from recycler view
            productItemAdapter.removeItem(viewHolder.getAdapterPosition());
            // Totals are recomputed before the empty check; once the last product is gone, the old
            // figures stay and the sections below are hidden.
            showTotalCalculatedValues();
            if (selectedProductModelList != null && selectedProductModelList.isEmpty()) {
                productContainerLayout.setVisibility(View.GONE);
                totalLayoutContainer.setVisibility(View.GONE);
                paymentDueContainer.setVisibility(View.GONE);
                remarksContainer.setVisibility(View.GONE);
            }

            // showing snack bar with Undo option
            Snackbar snackbar = Snackbar
                    .make(snackBarAnchorView, name + " removed from cart!", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            // Uses the Snackbar's own text view to turn the message white on the red background.
            TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            snackbar.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // undo is selected, restore the deleted item
                    productItemAdapter.restoreItem(deletedItem, deletedIndex);
                    // Restoring reruns the totals and reopens the sections that removing the last
                    // product hid.
                    showTotalCalculatedValues();
                    if (productContainerLayout.getVisibility() == View.GONE) {
                        productContainerLayout.setVisibility(View.VISIBLE);
                        totalLayoutContainer.setVisibility(View.VISIBLE);
                        paymentDueContainer.setVisibility(View.VISIBLE);
                        remarksContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.show();
        }
    }

}
