/*
 * Shows a form for recording a payment against one invoice passed in through the launching intent,
 * and posts it to the billing service. onCreate wires the views, loads the invoice, fills the
 * read-only fields, and sets up the payment-type spinner and icon animations. A text watcher keeps
 * the due amount in step with the amount being typed. The confirm handler validates the input,
 * builds an AcceptPaymentRequest from the invoice and form values, and on success returns
 * RESULT_OK to the caller and closes. Amounts arrive as strings on the invoice and are parsed with
 * Double.parseDouble before any arithmetic.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.AcceptPaymentRequest;
import com.fennelix.rest.models.responses.BillingListResponseView;
import com.fennelix.rest.service.BillingRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.base.BaseAppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BillingAcceptPaymentActivity extends BaseAppCompatActivity {

    /**
     * Logger for this class; the steps below write verbose traces through it, including the built
     * request and the service's responses.
     */
    LogFactory.Log log = LogFactory.getLog(BillingAcceptPaymentActivity.class);
    @BindView(R.id.amountReceivingIcon)
    ImageView amountReceivingIcon;
    @BindView(R.id.payTypeIcon)
    ImageView payTypeIcon;
    @BindView(R.id.commentIcon)
    ImageView commentIcon;
    @BindView(R.id.amountReceivingEditText)
    EditText amountReceivingEditText;
    @BindView(R.id.amountDueEditText)
    EditText amountDueEditText;
    @BindView(R.id.payTypeSpinner)
    Spinner payTypeSpinner;
    @BindView(R.id.commentEditText)
    EditText commentEditText;
    @BindView(R.id.invoiceIdEditText)
    EditText invoiceIdEditText;
    @BindView(R.id.patientNameEditText)
    EditText patientNameEditText;
    @BindView(R.id.totalAmountPaidEditText)
    EditText totalAmountPaidEditText;
    @BindView(R.id.invoiceAmountEditText)
    EditText invoiceAmountEditText;
    @BindView(R.id.cardInfoLayout)
    ViewGroup cardInfoLayout;
    @BindView(R.id.cardNameIcon)
    ImageView cardNameIcon;
    @BindView(R.id.cardNumberIcon)
    ImageView cardNumberIcon;
    @BindView(R.id.cardNameEditText)
    EditText cardNameEditText;
    @BindView(R.id.cardNumberEditText)
    EditText cardNumberEditText;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    /**
     * Invoice taken from the intent extra by getIntentExtras; initViews and onConfirmButtonClicked
     * both read its id, totalAmount and amountPaid.
     */
    private BillingListResponseView.Invoices invoice;
    /**
     * "0.##" keeps at most two decimals and one integer digit, so 12.5 shows as "12.5" and
     * 0.75 as "0.75".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.toolbar_title_accept_payment));
        setActionBarBackEnable();
        // The layout has to be inflated before ButterKnife.bind looks up the annotated views, and
        // getIntentExtras must run before initViews because initViews reads invoice.
        setContentView(R.layout.activity_billing_accept_pay_layout);
        ButterKnife.bind(this);
        getIntentExtras();
        initViews();
        initPaymentTypeSpinner();
        setFocusListener();
    }

    @OnClick(R.id.confirmButton)
    public void onConfirmButtonClicked() {
        String patient = patientNameEditText.getText().toString();
        String totalPaidString = amountReceivingEditText.getText().toString();
        // Due is what the invoice still lacks before this payment: with totalAmount "500" and
        // amountPaid "200" it is 300.0.
        double dueAmount = Double.parseDouble(invoice.totalAmount) - Double.parseDouble(invoice.amountPaid);
        double totalPaid = Double.parseDouble(invoice.amountPaid);
        String payType = payTypeSpinner.getSelectedItem().toString();
        String comment = commentEditText.getText().toString();
        String cardHolderName = cardNameEditText.getText().toString();
        String cardNumber = cardNumberEditText.getText().toString();
        // A blank field or a lone "." would make Double.parseDouble throw further down, so both
        // are rejected here with an inline error and nothing is sent.
        if (TextUtils.isEmpty(totalPaidString) || ".".equals(totalPaidString)) {
            amountReceivingEditText.setError(getString(R.string.error_amount_receiving));
            return;
        }
        // Card holder and number are only required when the chosen type matches the card label,
        // compared ignoring case; other types send whatever text those fields hold.
        if (payType.equalsIgnoreCase(getString(R.string.payment_type_card))) {
            if (TextUtils.isEmpty(cardHolderName)) {
                cardNameEditText.setError(getString(R.string.error_card_holder_name));
                return;
            }
            if (TextUtils.isEmpty(cardNumber)) {
                cardNumberEditText.setError(getString(R.string.error_card_number));
                return;
            }
        }

        // The new running total adds the entered amount to what was already paid: amountPaid "200"
        // plus an entry of "150" gives 350.0.
        double amountPaidNow = totalPaid + Double.parseDouble(totalPaidString);
        log.verbose("amount paid now: " + amountPaidNow);
        AcceptPaymentRequest acceptPaymentRequest = new AcceptPaymentRequest();
        acceptPaymentRequest.setInvoice(invoice);
        acceptPaymentRequest.setInvoiceId(invoice.id);
        acceptPaymentRequest.setPatientName(patient);
        acceptPaymentRequest.setAmountPaid(String.valueOf(amountPaidNow));
        acceptPaymentRequest.setTotalAmount(invoice.amountPaid);
        // setTotalPaid carries the raw entered text, while setAmountPaid above carries the new
        // running total.
        acceptPaymentRequest.setTotalPaid(totalPaidString);
        acceptPaymentRequest.setPayType(payType);
        acceptPaymentRequest.setCardName(cardHolderName);
        acceptPaymentRequest.setCardNumber(cardNumber);
        acceptPaymentRequest.setTitle("Accept Payment");
        acceptPaymentRequest.setDueAmount(String.valueOf(dueAmount));
        acceptPaymentRequest.setPaymentMode(payType);
        acceptPaymentRequest.setComment(comment);
        log.verbose("accept payment request: " + acceptPaymentRequest);
        // The progress dialog stays up until one of the two callbacks hides it.
        showProgressDialog();
        BillingRequestService.get().acceptPaymentRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("accept payment on success: " + response);
                hideProgressDialog();
                // RESULT_OK tells the launching screen the payment went through before this
                // activity closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String error) {
                log.verbose("accept payment on failure: " + error);
                hideProgressDialog();
                // On failure the form stays open with its values, so the user can correct them and
                // confirm again; the service's error text is shown in red.
                showSnackBarWithColor(error, ContextCompat.getColor(BillingAcceptPaymentActivity.this, R.color.red));
            }
        }, invoice.id, acceptPaymentRequest);
    }

    private void initPaymentTypeSpinner() {
        log.verbose("init payment type spinner");
        List<String> spinnerItemList = new ArrayList<String>();

        // Items are added in a fixed order and the selection listener below tests position 2, so
        // the card entry must stay third in this list.
        spinnerItemList.add(getString(R.string.payment_type_cash));
        spinnerItemList.add(getString(R.string.payment_type_credit));
        spinnerItemList.add(getString(R.string.payment_type_card));
        spinnerItemList.add(getString(R.string.payment_type_paytm));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                android.R.id.text1, spinnerItemList);
        spinnerAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
        payTypeSpinner.setAdapter(spinnerAdapter);
        payTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                log.verbose("item selected position: " + position);
                // Card fields appear only for position 2, the card label; any other choice hides
                // them.
                cardInfoLayout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initViews() {
        log.verbose("initialize views");
        // With no invoice extra every field stays blank and no watcher is attached.
        if (invoice != null) {
            invoiceIdEditText.setText(invoice.invoiceNumber);
            log.verbose("invoice id: " + invoice.id);
            patientNameEditText.setText(invoice.patientName);
            // rupee_text is a format string given the raw amount string, so the amount shows
            // exactly as stored on the invoice, unrounded.
            totalAmountPaidEditText.setText(String.format(getString(R.string.rupee_text), invoice.amountPaid));
            // remainingAmount is final so the watcher below can capture it; it is fixed at the
            // balance before this payment and does not change as the user types.
            final double remainingAmount = Double.parseDouble(invoice.totalAmount) - Double.parseDouble(invoice.amountPaid);
            log.verbose("remaining amount: " + remainingAmount);
            invoiceAmountEditText.setText(String.format(getString(R.string.rupee_text), invoice.totalAmount));
            amountDueEditText.setText(decimalFormat.format(remainingAmount));
            amountReceivingEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String textChange = s.toString();
                    log.verbose("text change: " + textChange);
                    // Empty text and a lone "." cannot be parsed, so they reset the due field to
                    // the full remaining balance. Otherwise, with 300 remaining, typing "120"
                    // shows "180" and typing "350" shows "-50".
                    if (!TextUtils.isEmpty(textChange) && !".".equals(textChange)) {
                        double totalChanged = remainingAmount - Double.parseDouble(textChange);
                        amountDueEditText.setText(decimalFormat.format(totalChanged));
                    } else {
                        amountDueEditText.setText(decimalFormat.format(remainingAmount));
                    }
                }
            });
        }

    }

    private void getIntentExtras() {
        log.verbose("get intent extras");
        // getSerializableExtra returns null when no "invoice" extra was put on the intent, which
        // leaves invoice null.
        invoice = (BillingListResponseView.Invoices) getIntent().getSerializableExtra("invoice");
    }

    private void setFocusListener() {
        // The focus listener only reacts to later changes, so a field that already holds focus at
        // creation gets its icon faded in here.
        if (amountReceivingEditText.hasFocus()) {
            Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.image_fade_in);
            amountReceivingIcon.startAnimation(anim1);
        }

        // Each of the four watched fields fades in its own icon on focus and clears that animation
        // on blur; payTypeIcon is never animated here.
        amountReceivingEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim1 = AnimationUtils.loadAnimation(BillingAcceptPaymentActivity.this, R.anim.image_fade_in);
                    amountReceivingIcon.startAnimation(anim1);
                } else {
                    amountReceivingIcon.clearAnimation();
                }
            }
        });

        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim1 = AnimationUtils.loadAnimation(BillingAcceptPaymentActivity.this, R.anim.image_fade_in);
                    commentIcon.startAnimation(anim1);
                } else {
                    commentIcon.clearAnimation();
                }
            }
        });

        cardNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim1 = AnimationUtils.loadAnimation(BillingAcceptPaymentActivity.this, R.anim.image_fade_in);
                    cardNameIcon.startAnimation(anim1);
                } else {
                    cardNameIcon.clearAnimation();
                }
            }
        });

        cardNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim1 = AnimationUtils.loadAnimation(BillingAcceptPaymentActivity.this, R.anim.image_fade_in);
                    cardNumberIcon.startAnimation(anim1);
                } else {
                    cardNumberIcon.clearAnimation();
                }
            }
        });
    }
}
