/*
 * Connects LoginActivity to its layout. The constructor fills the two text fields and the login
 * container, and attaches debouncing click listeners that forward the create-account, sign-in and
 * forgot-password taps to the activity. The three button views have no field on the activity; they
 * are held here only so unbind can detach their listeners.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View createAccountButtonView;

  private View signInButtonView;

  private View forgotPasswordTextView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted description if the id is missing or is not of the
    // expected type.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailIdEditText, "field 'emailEditText'", EditText.class);
    target.passEditText = Utils.findRequiredViewAsType(source, R.id.passEditText, "field 'passEditText'", EditText.class);
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.loginLayout, "field 'loginLayout'", LinearLayout.class);
    // Plain findRequiredView with no cast, since the activity keeps no field for this button and
    // only the click handler is needed.
    view = Utils.findRequiredView(source, R.id.createAccountButton, "method 'onCreateAccountButtonClicked'");
    createAccountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signInButton, "method 'onSignInButtonClicked'");
    signInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgotPasswordText, "method 'onForgotPasswordButtonClicked'");
    forgotPasswordTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.emailEditText = null;
    target.passEditText = null;
    target.loginLayout = null;

    // Listeners are removed through the saved views so the buttons no longer hold the activity
    // after unbinding.
    createAccountButtonView.setOnClickListener(null);
    createAccountButtonView = null;
    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
    forgotPasswordTextView.setOnClickListener(null);
    forgotPasswordTextView = null;

    this.target = null;
  }
}
