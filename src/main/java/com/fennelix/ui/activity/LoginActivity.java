/*
 * Shows the sign-in screen, checks the entered email or mobile and password, and sends them to
 * LoginRequestService. It moves to HomeActivity only when the response marks the profile as
 * subscribed. The sign-in handler is reached both from the sign-in button and from the keyboard's
 * Done action on the password field. A progress dialog is shown before the request and hidden in
 * both callbacks. Other buttons open the sign-up and forgot-password screens.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.ResponseViews;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.LoginRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.Utils;

public class LoginActivity extends BaseAppCompatActivity {

  @BindView(R.id.emailIdEditText)
  EditText emailEditText;
  @BindView(R.id.passEditText)
  EditText passEditText;
  @BindView(R.id.loginLayout)
  LinearLayout loginLayout;

  LogFactory.Log log = LogFactory.getLog(LoginActivity.class);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_layout);
    // Binding must follow setContentView so the views exist; the listener below uses passEditText
    // and would fail on a null field otherwise.
    ButterKnife.bind(this);

    passEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled, and returning true consumes it; other actions return
        // false so their default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          Utils.hideKeyBoard(LoginActivity.this);
          onSignInButtonClicked(v);
          return true;
        }
        return false;
      }
    });

    showCustomAnimations();
  }

  @Override
  protected boolean toolbarNeeded() {
    return false;
  }

  private void showCustomAnimations() {
    // The container runs the top_down animation as it is made visible.
    Animation myanim = AnimationUtils.loadAnimation(this, R.anim.top_down);
    loginLayout.startAnimation(myanim);
    loginLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Called on every resume, including the first one after onCreate, so the update check repeats
    // each time the user comes back to this screen.
    checkForUpdateAvailableFromServer(false);
  }

  @OnClick(R.id.createAccountButton)
  public void onCreateAccountButtonClicked(View view) {
    // Taps that the base activity reports as too close to the previous one are ignored.
    if (isTooEarlyMultipleClicks(view)) {
      return;
    }
    startActivity(new Intent(this, SignUpActivity.class));
  }

  @OnClick(R.id.signInButton)
  public void onSignInButtonClicked(View view) {

    if (isTooEarlyMultipleClicks(view)) {
      return;
    }

    if (!Utils.isNetworkAvailable(this)) {
      showSnackBarWithColor(getString(R.string.no_internet_available_msg), ContextCompat.getColor(this, R.color.red));
      return;
    }

    String emailId = emailEditText.getText().toString();
    String passWord = passEditText.getText().toString();

    // Both fields are checked before any error is set. For example, email "a@b" with an empty
    // password marks only the password field, while two empty fields mark both.
    if (TextUtils.isEmpty(emailId) || TextUtils.isEmpty(passWord)) {

      if (TextUtils.isEmpty(emailId) && TextUtils.isEmpty(passWord)) {
        emailEditText.setError(getString(R.string.empty_email_mobile));
        passEditText.setError(getString(R.string.empty_password));
      } else if (TextUtils.isEmpty(emailId)) {
        emailEditText.setError(getString(R.string.empty_email_mobile));
      } else {
        passEditText.setError(getString(R.string.empty_password));
      }
      return;
    }

    Utils.hideKeyBoard(this);
    showProgressDialog();

    // request login
    LoginRequestService.get().requestLogin(new CallbackInterface() {
      @Override
      public void onSuccess(Object object) {
        hideProgressDialog();
        log.verbose("LoginRequestService onSuccess");
        // The success payload is cast to LoginDataResponse; an object of any other type would
        // throw ClassCastException here.
        ResponseViews.LoginDataResponse loginDataResponse = (ResponseViews.LoginDataResponse) object;
        boolean isSubscribed = loginDataResponse.data.profileResponseView.isSubscribed;
        if (isSubscribed) {
          Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
          startActivity(intent);
          // finish removes the login screen from the back stack, so pressing Back in HomeActivity
          // does not return here.
          finish();
        } else {
          // A valid login with an unsubscribed profile stays on this screen and only shows a red
          // message.
          showSnackBarWithColor(getString(R.string.error_not_subscribed), ContextCompat.getColor(LoginActivity.this, R.color.red));
        }

      }

      @Override
      public void onFailure(String errorMessage) {
        hideProgressDialog();
        log.verbose("LoginRequestService onFailure err: " + errorMessage);
        showSnackBarWithColor(errorMessage, ContextCompat.getColor(LoginActivity.this, R.color.red));
      }
    }, emailId, passWord);
  }

  @OnClick(R.id.forgotPasswordText)
  public void onForgotPasswordButtonClicked(View view) {
    startActivity(new Intent(this, ForgotPasswordActivity.class));
  }
}
