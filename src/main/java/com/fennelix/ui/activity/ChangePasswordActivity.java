/*
 * Lets a signed-in user change their password. The click handler reads the old, new and confirm
 * fields and checks them in a fixed order, stopping at the first failure with either a field error
 * or a red snackbar. Input that passes every check becomes a change-password request body, which
 * is sent through the login request service while a progress dialog is shown. On success an OK
 * dialog appears, and its button replaces the whole task with the login screen; on failure the
 * service's message is shown.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.LoginRequest;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.LoginRequestService;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.utils.DialogHelper;

public class ChangePasswordActivity extends BaseDrawerActivity {

    private LogFactory.Log log = LogFactory.getLog(ChangePasswordActivity.class);

    /**
     * The four view fields are set by the matching binding class when ButterKnife.bind runs, and
     * that class's unbind sets them back to null.
     */
    @BindView(R.id.oldPasswordEditText)
    EditText oldPasswordEditText;

    @BindView(R.id.newPasswordEditText)
    EditText newPasswordEditText;

    @BindView(R.id.confirmPasswordEditText)
    EditText confirmPasswordEditText;

    @BindView(R.id.changePasswordButton)
    Button changePasswordButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate never calls setContentView itself, so binding depends on the layout already
        // being in place once super.onCreate returns.
        ButterKnife.bind(this);

        setActionBarTitle(getString(R.string.toolbar_title_change_password));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password_layout;
    }

    @OnClick(R.id.changePasswordButton)
    public void onChangePasswordButtonClicked(View view) {
        // Taps that the base class reports as too close together are dropped before any field is
        // read.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }

        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        log.verbose("onChangePasswordButtonClicked");

        // When all three fields are empty, each one gets its error at once. Otherwise the checks
        // below flag only the first empty field, in old, new, confirm order.
        if(TextUtils.isEmpty(oldPassword) && TextUtils.isEmpty(newPassword) && TextUtils.isEmpty(confirmPassword)) {
            oldPasswordEditText.setError(getString(R.string.empty_password));
            newPasswordEditText.setError(getString(R.string.empty_new_password));
            confirmPasswordEditText.setError(getString(R.string.empty_confirm_password));
            return;
        }

        if(TextUtils.isEmpty(oldPassword)) {
            oldPasswordEditText.setError(getString(R.string.empty_password));
            return;
        }

        if(TextUtils.isEmpty(newPassword)) {
            newPasswordEditText.setError(getString(R.string.empty_new_password));
            return;
        }

        if(TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEditText.setError(getString(R.string.empty_confirm_password));
            return;
        }

        if(!newPassword.equals(confirmPassword)) {
            showSnackBarWithColor(getString(R.string.invalid_same_password), ContextCompat.getColor(this, R.color.red));
            return;
        }

        // This check runs only after the match check, so confirmPassword equals newPassword here
        // and the check rejects reusing the old password.
        if(confirmPassword.equals(oldPassword)) {
            showSnackBarWithColor(getString(R.string.old_new_password_same_msg), ContextCompat.getColor(this, R.color.red));
            return;
        }

        // Length is counted in chars, so "abc12" (5) is rejected and "abc123" (6) passes.
        if(confirmPassword.length() < 6) {
            showSnackBarWithColor(getString(R.string.min_length_password), ContextCompat.getColor(this, R.color.red));
            return;
        }

        // The new password is sent as confirmPassword, which the checks above have made equal to
        // newPassword.
        LoginRequest.ChangePasswordRequestBody changePasswordRequestBody = new LoginRequest.ChangePasswordRequestBody(oldPassword, confirmPassword);
        // Both callbacks hide this dialog again, so every outcome path must keep its
        // hideProgressDialog call.
        showProgressDialog();
        LoginRequestService.get().changePasswordRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object data) {
                log.verbose("changePasswordRequest onSuccess");
                hideProgressDialog();
                DialogHelper.showOkDialog(ChangePasswordActivity.this, getString(R.string.password_change_successfully), new DialogHelper.OnDialogOkClick() {
                    @Override
                    public void onOkClicked() {
                        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing
                        // Back on the login screen cannot return to this screen or earlier ones.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                log.verbose("changePasswordRequest onFailure");
                hideProgressDialog();
                showSnackBarWithColor(error, ContextCompat.getColor(ChangePasswordActivity.this, R.color.red));
            }
        }, changePasswordRequestBody);
    }
}
