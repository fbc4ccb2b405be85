/*
 * Shows a compact dialog of patient details for an incoming phone number, both passed as intent
 * extras: the number and a JSON object of patient fields. onCreate sizes the window to full width
 * and content height, binds the views, and hands both extras to fetchPatientDetailUsingNumber.
 * That method parses the JSON and reformats the appointment date and time. It picks city or first
 * address line, shows the due-amount row only when there is an amount, and fills the views.
 * checkStringValidation turns any empty value, or one containing "null", into the N/A text.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.GlideUtils;

import org.json.JSONObject;

/**
 * Activity to receive Phone number
 * and Displays the result in dialog.
 */

public class PhoneReceiverDialogActivity extends Activity {

    LogFactory.Log log = LogFactory.getLog(PhoneReceiverDialogActivity.class);

    @BindView(R.id.nameText)
    TextView patientNameText;

    @BindView(R.id.contactText)
    TextView patientNumberText;

    @BindView(R.id.addressText)
    TextView patientAddressText;

    @BindView(R.id.dueAmountText)
    TextView DueAmountText;

    @BindView(R.id.lastApptText)
    TextView lastAppointmentText;

    @BindView(R.id.nextApptText)
    TextView nextAppointmentText;

    @BindView(R.id.closeButton)
    ImageView closeButton;

    @BindView(R.id.profileIcon)
    ImageView profileImage;

    @BindView(R.id.dueAmountLayout)
    LinearLayout dueAmountLayout;

    private String receivedPhoneNumber;
    private String patientDetailJSON;

    @OnClick({R.id.closeButton})
    public void onCloseButtonClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone_receiver_layout);

        // Set after setContentView so the dialog spans the screen width but is only as tall as its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ButterKnife.bind(this);

        receivedPhoneNumber = getIntent().getStringExtra("phone_number");
        patientDetailJSON = getIntent().getStringExtra("patient_detail_using_number");
        fetchPatientDetailUsingNumber(receivedPhoneNumber, patientDetailJSON);
    }

    private void fetchPatientDetailUsingNumber(String receivedPhoneNumber, String patientDetail) {
        // With either extra missing or empty, nothing is parsed and the views keep their layout
        // defaults.
        if (TextUtils.isEmpty(receivedPhoneNumber) || TextUtils.isEmpty(patientDetail))
            return;

        log.verbose("fetchPatientDetailUsingNumber phoneNumber: " + receivedPhoneNumber + " patient detail: " + patientDetail);

        try {
            JSONObject patientDetailJSONObject = new JSONObject(patientDetail);

            // optString gives "" for a missing key, and the text "null" for a JSON null value,
            // which is why later checks look for "null".
            String firstName = patientDetailJSONObject.optString("first_name");
            String lastName = patientDetailJSONObject.optString("last_name");
            String patientCity = patientDetailJSONObject.optString("city");
            String patientAddress1 = patientDetailJSONObject.optString("address_line1");
            String dueAmount = patientDetailJSONObject.optString("due_amount");
            String patientImage = patientDetailJSONObject.optString("profile");
            String lastAppointment = patientDetailJSONObject.optString("last_appointment");
            String nextAppointment = patientDetailJSONObject.optString("next_appointment");
            String nextAppointmentTime = patientDetailJSONObject.optString("next_appointment_time");
            String lastAppointmentTime = patientDetailJSONObject.optString("last_appointment_time");

            String defaultFormat = "dd MMM yy";
            String defaultTimeFormat = "h:mm a";

            // Reformats only when both date and time pass checkStringValidation. A time of
            // "14:30:00" becomes "2:30 PM", appended in brackets after the converted date.
            if (!checkStringValidation(lastAppointment).equalsIgnoreCase(getString(R.string.text_na)) && !checkStringValidation(lastAppointmentTime).equalsIgnoreCase(getString(R.string.text_na))) {
                String lastConvertedDate = DateConversionUtils.convertSimpleDateFormat(lastAppointment, "yyyy-MM-dd", defaultFormat);
                log.verbose("local last appointment: " + lastAppointment);
                String lastConvertedTime = DateConversionUtils.convertSimpleDateFormat(lastAppointmentTime, "HH:mm:ss", defaultTimeFormat);
                log.verbose("local last appointment time: " + lastAppointmentTime);
                lastAppointment = lastConvertedDate + " (" + lastConvertedTime + ")";
            }

            if (!checkStringValidation(nextAppointment).equalsIgnoreCase(getString(R.string.text_na)) && !checkStringValidation(nextAppointmentTime).equalsIgnoreCase(getString(R.string.text_na))) {
                String nextConvertedDate = DateConversionUtils.convertSimpleDateFormat(nextAppointment, "yyyy-MM-dd", defaultFormat);
                log.verbose("local next appointment: " + nextConvertedDate);
                String nextConvertedTime = DateConversionUtils.convertSimpleDateFormat(nextAppointmentTime, "HH:mm:ss", defaultTimeFormat);
                log.verbose("local next appointment time: " + nextConvertedTime);
                nextAppointment = nextConvertedDate + " (" + nextConvertedTime + ")";
            }

            // With both names missing this is a single space, which checkStringValidation passes
            // through unchanged. A name containing "null" shows as N/A.
            String patientName = firstName + " " + lastName;
            String patientImageFinal = patientImage;

            // The base URL is prefixed only when a picture value exists; otherwise the empty
            // string goes to Glide with the default icon as placeholder.
            if (!TextUtils.isEmpty(patientImage)) {
                patientImageFinal = Constants.PROFILE_PIC_BASE_URL + patientImage;
            }

            String patientAddressFinal = patientCity;

            // City is preferred, and the first address line is used only when city is empty.
            if (TextUtils.isEmpty(patientCity)) {
                patientAddressFinal = patientAddress1;
            }

            // The due-amount row is hidden for an empty value or a JSON null, and shown for any
            // other value, which is formatted into text_due_amount.
            if (TextUtils.isEmpty(dueAmount) || dueAmount.equals("null")) {
                dueAmountLayout.setVisibility(View.GONE);
            } else {
                dueAmountLayout.setVisibility(View.VISIBLE);
            }

            patientNameText.setText(checkStringValidation(patientName));
            patientNumberText.setText(checkStringValidation(receivedPhoneNumber));
            patientAddressText.setText(checkStringValidation(patientAddressFinal));
            DueAmountText.setText(String.format(getString(R.string.text_due_amount), checkStringValidation(dueAmount)));
            lastAppointmentText.setText(checkStringValidation(lastAppointment));
            nextAppointmentText.setText(checkStringValidation(nextAppointment));

            GlideUtils.showGlideImage(PhoneReceiverDialogActivity.this, profileImage, patientImageFinal, R.drawable.default_user_icon, false, null);

        } catch (Exception e) {
            log.verbose("fetchPatientDetailUsingNumber exception: " + e);
        }
    }

    /**
     * Returns the N/A text for null or empty input, or for any string that contains "null"
     * anywhere (for example "nullable"). Any other string is returned unchanged.
     */
    private String checkStringValidation(String receivedString) {
        String finalString;
        if (!TextUtils.isEmpty(receivedString)) {

            if (receivedString.contains("null")) {
                finalString = getString(R.string.text_na);
            } else {
                finalString = receivedString;
            }

        } else {
            finalString = getString(R.string.text_na);
        }

        return finalString;
    }
}
