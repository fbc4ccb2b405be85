/*
 * Runs a two-step password reset: the user enters a phone number, the forgot-password request is
 * sent, and on success the container's phone form is swapped for an OTP and new-password form
 * whose Done button sends the reset request. userName is captured at the proceed step and reused
 * by both the Resend button and the final reset call, so every later request targets the number
 * entered before the OTP form appeared. The OTP-form fields stay null until
 * inflateConfirmOTPLayout runs, and the listeners that read them are attached only then. A
 * successful reset unregisters the OTP receiver and closes the activity.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.LoginRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.Utils;

/*
 * Activity to show forgot password workflow screens
 */
public class ForgotPasswordActivity extends BaseAppCompatActivity {
    @BindView(R.id.phoneEditText)
    EditText phoneEditText;
    @BindView(R.id.forgotPasswordLayout)
    LinearLayout forgotPasswordLayout;
    @BindView(R.id.forgetPasswordContainerLayout)
    LinearLayout forgetPasswordContainerLayout;
    /**
     * Set only by initResetPasswordUI after a successful forgot-password response; null before
     * then, and replaced each time the OTP form is inflated again.
     */
    private EditText otpEditText;
    private Button resendOTPButton;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private Button doneButton;
    /**
     * Number typed at the proceed step; Resend and the reset request both send this stored value,
     * not whatever the phone field holds later.
     */
    private String userName;
    LogFactory.Log log = LogFactory.getLog(ForgotPasswordActivity.class);

    /**
     * Called when the activity is starting
     *
     * @param bundle if the activity is re-initialized after previously being shut down then this
     *               Bundle contains the data it most recently supplied in
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forgot_password_layout);
        ButterKnife.bind(this);
        // Pressing the keyboard's Done action runs the same path as the proceed button, including
        // the multiple-click check, and consumes the event; any other action returns false so
        // default handling continues.
        phoneEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onProceedButtonClicked(v);
                return true;
            }
            return false;
        });
        showCustomAnimation();
    }

    /**
     * Opening the activity, loading custom animation
     */
    private void showCustomAnimation() {
        Animation animation = AnimationUtils.loadAnimation(ForgotPasswordActivity.this,
                R.anim.top_down);
        forgotPasswordLayout.startAnimation(animation);
        forgotPasswordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called when proceed button clicked. requesting forgot password API request
     *
     * @param view proceed button instance
     */
    @OnClick(R.id.proceedButton)
    public void onProceedButtonClicked(View view) {
        // Returns at once when isTooEarlyMultipleClicks reports true, so neither the keyboard
        // action nor the button sends a request then.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        Utils.hideKeyBoard(ForgotPasswordActivity.this);
        // The text is stored as typed, spaces included; only a zero-length string is rejected
        // below, so " " is sent as a user name.
        userName = phoneEditText.getText().toString();
        if (!TextUtils.isEmpty(userName)) {
            // requesting forget password API only if user has provided the details.
            Utils.hideKeyBoard(ForgotPasswordActivity.this);
            requestForgetPasswordApi(userName);
        } else {
            // if user has not entered any detail than shows error.
            phoneEditText.setError(getString(R.string.empty_mobile_number));
        }
    }

    /**
     * Replaces forget password layout to confirm OTP layout
     */
    private void inflateConfirmOTPLayout() {
        // Inflated without a parent, then added to the emptied container, so the container holds
        // only the OTP form afterwards.
        View view = LayoutInflater.from(this).inflate(R.layout.inflate_forgot_pass_otp_confirm_layout,
                null,
                false);
        forgetPasswordContainerLayout.removeAllViews();
        forgetPasswordContainerLayout.addView(view);
        // Field lookup and listener wiring must happen before the user can tap anything on the new
        // form; the animation and OTP receiver registration follow.
        initResetPasswordUI(view);
        view.startAnimation(AnimationUtils.loadAnimation(ForgotPasswordActivity.this,
                R.anim.bottom_up));
        // Each successful forgot-password response, including one triggered by Resend, runs this
        // method again: the form is rebuilt empty, its fields are fetched again and
        // registerOTPReceiver is called again. The only unregister call shown is in the reset
        // success callback.
        registerOTPReceiver();
    }

    /**
     * Inializing view components of reset password workflow
     *
     * @param view represents view instance
     */
    private void initResetPasswordUI(View view) {
        otpEditText = (EditText) view.findViewById(R.id.otpEditText);
        resendOTPButton = (Button) view.findViewById(R.id.resendOTPButton);
        newPasswordEditText = (EditText) view.findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirmPasswordEditText);
        doneButton = (Button) view.findViewById(R.id.doneButton);
        resendOTPButton.setOnClickListener(onResendOTPClickListener);
        doneButton.setOnClickListener(onDoneBtnClickListener);
    }

    /**
     * Resend OTP button click listener
     */
    View.OnClickListener onResendOTPClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Utils.hideKeyBoard(ForgotPasswordActivity.this);
            // Sends the stored userName again; on success the OTP form is rebuilt, which clears
            // anything already typed into it.
            requestForgetPasswordApi(userName);
        }
    };

    /**
     * Done button click listener with validations
     */
    View.OnClickListener onDoneBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            String otp = otpEditText.getText().toString();
            String password = newPasswordEditText.getText().toString();
            String confirmPassword = confirmPasswordEditText.getText().toString();
            // All three fields must be non-empty before the passwords are compared; otherwise only
            // the first empty one, in the order OTP, new password, confirm, gets an error, e.g.
            // OTP filled with both passwords empty flags just the new-password field.
            if (!TextUtils.isEmpty(otp) && !TextUtils.isEmpty(password) &&
                    !TextUtils.isEmpty(confirmPassword)) {
                // Mismatch is checked before length: "abc" against "abcd" reports a mismatch,
                // matching "abcde" fails the six-character minimum, and matching "abcdef" goes on
                // to the request.
                if (!password.equals(confirmPassword)) {
                    showSnackBarWithColor(getString(R.string.error_password_not_matched),
                            ContextCompat.getColor(ForgotPasswordActivity.this,
                                    R.color.red));
                } else if (confirmPassword.length() < 6) {
                    showSnackBarWithColor(getString(R.string.min_length_password),
                            ContextCompat.getColor(ForgotPasswordActivity.this,
                                    R.color.red));
                } else {
                    Utils.hideKeyBoard(ForgotPasswordActivity.this);
                    // confirmPassword equals password at this point, so either could be sent.
                    requestResetPassword(userName, confirmPassword, otp);
                }
            } else if (TextUtils.isEmpty(otp)) {
                otpEditText.setError(getString(R.string.empty_otp));
            } else if (TextUtils.isEmpty(password)) {
                newPasswordEditText.setError(getString(R.string.empty_new_password));
            } else {
                confirmPasswordEditText.setError(getString(R.string.empty_confirm_password));
            }
        }
    };

    /**
     * Request forget password API
     *
     * @param userName represents user name
     */
    private void requestForgetPasswordApi(String userName) {
        // The progress dialog shown here is hidden in both callbacks before anything else changes
        // on screen.
        showProgressDialog();
        LoginRequestService.get().requestForgotPassword(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("LoginRequestService requestForgotPassword onSuccess");
                hideProgressDialog();
                inflateConfirmOTPLayout();
            }

            @Override
            public void onFailure(String errMsg) {
                log.verbose("LoginRequestService requestForgotPassword onFailure err: " + errMsg);
                hideProgressDialog();
                showSnackBarWithColor(errMsg, ContextCompat.getColor(ForgotPasswordActivity.this,
                        R.color.red));
            }
        }, userName);
    }

    /**
     * Request reset password API with the received OTP and the new password
     *
     * @param userName        represents user name
     * @param confirmPassword represents confirm password
     * @param otp             represents otp
     */
    private void requestResetPassword(String userName, String confirmPassword, String otp) {
        showProgressDialog();
        LoginRequestService.get().resetPassword(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                hideProgressDialog();
                log.verbose("requestResetPassword onSuccess");
                // On success the OTP receiver is unregistered, a confirmation snackbar is shown
                // and the activity finishes straight after.
                unregisterOTPReceiver();
                showSnackBarWithColor(getString(R.string.password_change_successfully),
                        ContextCompat.getColor(ForgotPasswordActivity.this,
                                R.color.colorPrimaryLight));
                finish();
            }

            @Override
            public void onFailure(String errMsg) {
                hideProgressDialog();
                log.verbose("requestResetPassword onFailure: " + errMsg);
                showSnackBarWithColor(errMsg, ContextCompat.getColor(ForgotPasswordActivity.this,
                        R.color.red));
            }
        }, userName, otp, confirmPassword);
    }

    /**
     * Toolbar UI not required for this activity
     *
     * @return toolbar visibility boolean
     */
    @Override
    protected boolean toolbarNeeded() {
        return false;
    }
}
