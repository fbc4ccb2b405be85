/*
 * Connects ForgotPasswordActivity's annotated fields and click handler to views found in the given
 * source view, and undoes that on unbind. The constructor looks up each required view by id and
 * assigns it to the target; the proceed button gets a DebouncingOnClickListener that calls
 * onProceedButtonClicked with the clicked view. The button is kept in view2131296787 so unbind can
 * remove its listener.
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

public class ForgotPasswordActivity_ViewBinding<T extends ForgotPasswordActivity> implements Unbinder {
  protected T target;

  private View view2131296787;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.forgotPasswordLayout = Utils.findRequiredViewAsType(source, R.id.forgotPasswordLayout, "field 'forgotPasswordLayout'", LinearLayout.class);
    target.forgetPasswordContainerLayout = Utils.findRequiredViewAsType(source, R.id.forgetPasswordContainerLayout, "field 'forgetPasswordContainerLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.proceedButton, "method 'onProceedButtonClicked'");
    view2131296787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneEditText = null;
    target.forgotPasswordLayout = null;
    target.forgetPasswordContainerLayout = null;

    // The listener is cleared before the reference is dropped, so the button no longer calls into
    // the activity.
    view2131296787.setOnClickListener(null);
    view2131296787 = null;

    this.target = null;
  }
}
