/*
 * Lists the payments recorded against one invoice that arrives as the "invoice" extra. onCreate
 * binds views, then getIntentExtras shows the invoice total and the amount still due.
 * fetchInvoiceDetail asks BillingRequestService for the payment list, and the result goes to
 * initPaymentDetailRecyclerView. A pull-to-refresh repeats the same fetch.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.BillingListResponseView;
import com.fennelix.rest.models.responses.InvoicePayDetailListResponseView;
import com.fennelix.rest.service.BillingRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.adapter.PaymentDetailListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;

import java.text.DecimalFormat;
import java.util.List;

public class BillingPaymentDetailActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(BillingPaymentDetailActivity.class);
    @BindView(R.id.paymentDetailSwipeRefreshLayout)
    SwipeRefreshLayout paymentDetailSwipeRefreshLayout;
    @BindView(R.id.paymentDetailRecyclerView)
    RecyclerView paymentDetailRecyclerView;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    @BindView(R.id.totalCostTextView)
    TextView totalCostTextView;
    @BindView(R.id.dueAmountTextView)
    TextView dueAmountTextView;
    private PaymentDetailListAdapter paymentDetailListAdapter;
    private BillingListResponseView.Invoices invoice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBackEnable();
        setActionBarTitle(getString(R.string.toolbar_title_payment_detail));
        setContentView(R.layout.activity_billing_payment_detail_layout);
        ButterKnife.bind(this);

        // Must follow ButterKnife.bind, because getIntentExtras writes to totalCostTextView and
        // dueAmountTextView.
        getIntentExtras();
        fetchInvoiceDetail();
        paymentDetailSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchInvoiceDetail();
                // The swipe spinner is stopped as soon as the request starts; the progress dialog
                // from fetchInvoiceDetail shows the loading instead.
                paymentDetailSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void fetchInvoiceDetail() {
        log.verbose("fetch invoice detail");
        // Without an invoice, no request is made and only the invalid_invoice snackbar appears.
        if (invoice == null) {
            showSnackBarWithColor(getString(R.string.invalid_invoice), ContextCompat.getColor(BillingPaymentDetailActivity.this, R.color.red));
        } else {
            showProgressDialog();
            BillingRequestService.get().fetchPaymentDetailOfInvoiceRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object response) {
                    log.verbose("on success : " + response);
                    hideProgressDialog();
                    // The untyped response is cast to a list of payment entries without a check.
                    initPaymentDetailRecyclerView((List<InvoicePayDetailListResponseView>) response);
                }

                @Override
                public void onFailure(String error) {
                    log.verbose("on failure error : " + error);
                    hideProgressDialog();
                    showSnackBarWithColor(error, ContextCompat.getColor(BillingPaymentDetailActivity.this, R.color.red));
                }
            }, invoice.id);

        }
    }

    private void getIntentExtras() {
        // Null when the extra is absent, in which case neither amount text is written.
        invoice = (BillingListResponseView.Invoices) getIntent().getSerializableExtra("invoice");

        log.verbose("get intent extras invoice: " + invoice);
        if (invoice != null) {
            // The total is shown as the raw string, without reformatting.
            totalCostTextView.setText(String.format(getString(R.string.rupee_text), invoice.totalAmount));
            // Parsing throws if either amount is not numeric. For example, "1000" minus "250.75"
            // gives 749.25.
            double remainingAmount = Double.parseDouble(invoice.totalAmount) - Double.parseDouble(invoice.amountPaid);
            log.verbose("remaining amount: " + remainingAmount);
            // A due amount of exactly zero passes the integer 0 to the pattern. Any other value is
            // formatted with at most two decimals, so 749.25 stays "749.25" and 300.0 becomes
            // "300".
            dueAmountTextView.setText(String.format(getString(R.string.rupee_text), remainingAmount != 0 ? new DecimalFormat("0.##").format(remainingAmount) : 0));
        }
    }

    private void initPaymentDetailRecyclerView(List<InvoicePayDetailListResponseView> list) {
        // Only a null list shows the empty text; an empty, non-null list shows the RecyclerView
        // with no rows.
        if (list == null) {
            emptyTextView.setVisibility(View.VISIBLE);
            paymentDetailRecyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            paymentDetailRecyclerView.setVisibility(View.VISIBLE);
            // The first result creates the adapter and layout manager. Later refreshes reuse them
            // and only swap the list and notify.
            if (paymentDetailListAdapter == null) {
                paymentDetailListAdapter = new PaymentDetailListAdapter(this);
                paymentDetailListAdapter.setPaymentDetailList(list);
                paymentDetailRecyclerView.setAdapter(paymentDetailListAdapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                paymentDetailRecyclerView.setLayoutManager(linearLayoutManager);
            } else {
                paymentDetailListAdapter.setPaymentDetailList(list);
                paymentDetailListAdapter.notifyDataSetChanged();
            }

        }

    }
}
