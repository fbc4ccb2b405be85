/*
 * Shows one invoice that arrives in the intent under "invoice": its line items, header details and
 * totals. onCreate inflates the layout, binds views, reads the extra, starts the detail request
 * and then builds the adapter. When InvoiceRelatedService answers, showInvoiceView fills the
 * doctor and health center header through docHcId, loads the products into the adapter and sums
 * the totals. Two buttons pass the same invoice on, either to payment acceptance or to payment
 * history, and close this screen.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.rest.models.responses.BillingListResponseView;
import com.fennelix.rest.models.responses.InvoiceDetailResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.InvoiceRelatedService;
import com.fennelix.ui.adapter.BillingDetailAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class BillingItemDetailActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(BillingItemDetailActivity.class);
    @BindView(R.id.docNameText)
    TextView docNameText;
    @BindView(R.id.hcNameText)
    TextView hcNameText;
    @BindView(R.id.hcPhoneText)
    TextView hcPhoneText;
    @BindView(R.id.invoiceIdText)
    TextView invoiceIdText;
    @BindView(R.id.invoiceDateText)
    TextView invoiceDateText;
    @BindView(R.id.invoiceToText)
    TextView invoiceToText;
    @BindView(R.id.invoiceDetailRecyclerView)
    RecyclerView invoiceDetailRecyclerView;
    @BindView(R.id.subTotalText)
    TextView subTotalText;
    @BindView(R.id.taxText)
    TextView taxText;
    @BindView(R.id.discountText)
    TextView discountText;
    @BindView(R.id.grandTotalText)
    TextView grandTotalText;
    @BindView(R.id.acceptPayBtn)
    Button acceptPayBtn;
    @BindView(R.id.payDetailBtn)
    Button payDetailBtn;
    private BillingDetailAdapter billingDetailAdapter;
    private BillingListResponseView.Invoices invoice;
    /**
     * "0.##" prints at most two decimals and no trailing zeros, with no grouping: 12.50 prints as
     * "12.5", 7.0 as "7" and 3.456 as "3.46".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * Opens payment acceptance only while something is still owed; otherwise it shows a red
     * snackbar.
     */
    @OnClick(R.id.acceptPayBtn)
    public void onAcceptPaymentButtonClicked() {
        if (invoice != null) {
            // Both amounts are strings and are parsed here, so a non-numeric value throws
            // NumberFormatException. Example: totalAmount "500" and amountPaid "200" give 300,
            // which opens the acceptance screen; "500" and "500" give 0, which shows
            // no_due_amount.
            double remainingAmount = Double.parseDouble(invoice.totalAmount) - Double.parseDouble(invoice.amountPaid);
            if (remainingAmount > 0) {
                Intent intent = new Intent(this, BillingAcceptPaymentActivity.class);
                intent.putExtra("invoice", invoice);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the next
                // screen skips it.
                finish();
            } else {
                showSnackBarWithColor(getString(R.string.no_due_amount), ContextCompat.getColor(this, R.color.red));
            }
        } else {
            showSnackBarWithColor(getString(R.string.error_something_went_wrong), ContextCompat.getColor(this, R.color.red));
        }

    }

    @OnClick(R.id.payDetailBtn)
    public void onPaymentDetailButtonClicked() {
        // Passes the invoice on under the same "invoice" key this screen read it from.
        Intent intent = new Intent(this, BillingPaymentDetailActivity.class);
        intent.putExtra("invoice", invoice);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setActionBarBackEnable();

        setActionBarTitle(getString(R.string.toolbar_title_billing_item_detail));

        setContentView(R.layout.activity_billing_detail_layout);

        // Binding must come before the steps below, since they write to the bound views.
        ButterKnife.bind(this);

        getIntentExtras();

        // The request is started before the adapter exists. showInvoiceView uses
        // billingDetailAdapter, so initBillingRecyclerView must already have run when a response
        // is delivered.
        fetchInvoiceDetail();

        initBillingRecyclerView();

    }

    private void getIntentExtras() {
        // Yields null when the extra is missing; each method that uses invoice checks for null
        // first.
        invoice = (BillingListResponseView.Invoices) getIntent().getSerializableExtra("invoice");

        log.verbose("invoice: " + invoice);

    }

    private void initBillingRecyclerView() {
        log.verbose("init billing recycler view");

        billingDetailAdapter = new BillingDetailAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        invoiceDetailRecyclerView.setLayoutManager(linearLayoutManager);
        invoiceDetailRecyclerView.setAdapter(billingDetailAdapter);
    }

    private void fetchInvoiceDetail() {
        if (invoice != null) {
            log.verbose("fetch invoice detail");
            // The dialog is hidden in both callbacks, so a success and a failure each close it.
            showProgressDialog();
            InvoiceRelatedService.get().getInvoiceDetailRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object response) {
                    log.verbose("invoice detail on success");
                    hideProgressDialog();
                    // The service hands back an untyped Object, and the detail response is cast
                    // here.
                    showInvoiceView((InvoiceDetailResponse) response);
                }

                @Override
                public void onFailure(String error) {
                    log.verbose("invoice detail on failure");
                    hideProgressDialog();
                    showSnackBarWithColor(error, ContextCompat.getColor(BillingItemDetailActivity.this, R.color.red));
                }
            }, invoice.id);
        } else {
            showSnackBarWithColor(getString(R.string.error_something_went_wrong), ContextCompat.getColor(BillingItemDetailActivity.this, R.color.red));
        }

    }

    /**
     * Fills the screen from one detail response. Parts whose data is missing are left as they are,
     * and no error is shown for them.
     */
    private void showInvoiceView(InvoiceDetailResponse response) {
        log.verbose("show invoice view: " + response);
        // Both the doctor and the doctor–health-center record are looked up by the same docHcId.
        // The header is written only when both are found; otherwise the three header texts keep
        // their layout values.
        DoctorsListModel doctorsListModel = DoctorsListModel.getDoctorUsingDocHcId(response.docHcId);
        DoctorHealthCenterModel docHcIDModel = DoctorHealthCenterModel.getDoctorHealthCenter(response.docHcId);
        if (docHcIDModel != null && doctorsListModel != null) {
            log.verbose("docHCID model: " + docHcIDModel + " doc model: " + doctorsListModel);
            docNameText.setText(doctorsListModel.getFullName());
            hcNameText.setText(docHcIDModel.healthCenterModel.name);
            hcPhoneText.setText(docHcIDModel.healthCenterModel.mobileNumber);
        }
        // The invoice number, date and patient come from the intent's invoice, not from the detail
        // response.
        if (invoice != null) {
            invoiceIdText.setText(invoice.invoiceNumber);
            invoiceDateText.setText(invoice.invoiceDate);
            invoiceToText.setText(invoice.patientName);
        }
        // With null products, neither the list nor the totals are touched.
        if (response.products != null) {
            log.verbose("list: " + response.products);
            billingDetailAdapter.setList(response.products);
            // setList alone does not redraw the RecyclerView; the notify call makes it rebind its
            // rows.
            billingDetailAdapter.notifyDataSetChanged();
            showTotalCalculatedValues(response.products);
        }
    }

    private void showTotalCalculatedValues(List<InvoiceDetailResponse.Products> list) {
        log.verbose("show total calculated values");
        // An empty list skips the totals, so the four amount texts keep their layout values.
        if (list != null && list.size() != 0) {
            double finalSubTotal = 0, finalTaxRate = 0, finalDiscount = 0, finalTotal = 0;
            for (InvoiceDetailResponse.Products product : list) {
                //sub total calculation
                finalSubTotal = finalSubTotal + (Double.parseDouble(product.cost) * Double.parseDouble(product.quantity));
                // The strings cost, quantity, discount and tax are parsed for each product and
                // passed to the shared price helpers, whose per-line results are summed. Any
                // unparsable field throws and stops the totals.
                finalTaxRate = finalTaxRate + Utils.calculateTaxPrice(Double.parseDouble(product.cost), Double.parseDouble(product.quantity), Double.parseDouble(product.discount), Double.parseDouble(product.tax), true);
                finalDiscount = finalDiscount + Utils.calculateDiscountPrice(Double.parseDouble(product.cost), Double.parseDouble(product.quantity), Double.parseDouble(product.discount), true);
                finalTotal = finalTotal + (Utils.calculateTotalPrice(Double.parseDouble(product.cost), Double.parseDouble(product.quantity), Double.parseDouble(product.discount), Double.parseDouble(product.tax), true));
            }
            // A total of exactly zero prints as "0"; other totals use decimalFormat, so 1250.5
            // becomes "1250.5".
            String subtotal = finalSubTotal != 0 ? decimalFormat.format(finalSubTotal) : "0";
            String tax = finalTaxRate != 0 ? decimalFormat.format(finalTaxRate) : "0";
            String discount = finalDiscount != 0 ? decimalFormat.format(finalDiscount) : "0";
            String grandTotal = finalTotal != 0 ? decimalFormat.format(finalTotal) : "0";

            // Each amount is placed into the rupee_text resource pattern through String.format.
            subTotalText.setText(String.format(getString(R.string.rupee_text), subtotal));
            taxText.setText(String.format(getString(R.string.rupee_text), tax));
            discountText.setText(String.format(getString(R.string.rupee_text), discount));
            grandTotalText.setText(String.format(getString(R.string.rupee_text), grandTotal));
            log.verbose("final subtotal: " + subtotal + " final tax: " + tax + " final Discount: " + discount + " final Grand Total: " + grandTotal);

        }

    }
}
