/*
 * Connects BillingAcceptPaymentActivity's annotated fields to the views in its inflated layout and
 * routes confirm button clicks to onConfirmButtonClicked. The constructor does every lookup at
 * bind time, and unbind undoes them, leaving the binding unusable afterwards.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class BillingAcceptPaymentActivity_ViewBinding<T extends BillingAcceptPaymentActivity> implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Confirm button view, kept so unbind can detach the click listener it was given.
   */
  private View view2131296428;

  @UiThread
  public BillingAcceptPaymentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field if the layout lacks the id or the
    // view has another type, so a renamed or removed view fails at bind time rather than later.
    target.amountReceivingIcon = Utils.findRequiredViewAsType(source, R.id.amountReceivingIcon, "field 'amountReceivingIcon'", ImageView.class);
    target.payTypeIcon = Utils.findRequiredViewAsType(source, R.id.payTypeIcon, "field 'payTypeIcon'", ImageView.class);
    target.commentIcon = Utils.findRequiredViewAsType(source, R.id.commentIcon, "field 'commentIcon'", ImageView.class);
    target.amountReceivingEditText = Utils.findRequiredViewAsType(source, R.id.amountReceivingEditText, "field 'amountReceivingEditText'", EditText.class);
    target.amountDueEditText = Utils.findRequiredViewAsType(source, R.id.amountDueEditText, "field 'amountDueEditText'", EditText.class);
    target.payTypeSpinner = Utils.findRequiredViewAsType(source, R.id.payTypeSpinner, "field 'payTypeSpinner'", Spinner.class);
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.commentEditText, "field 'commentEditText'", EditText.class);
    target.invoiceIdEditText = Utils.findRequiredViewAsType(source, R.id.invoiceIdEditText, "field 'invoiceIdEditText'", EditText.class);
    target.patientNameEditText = Utils.findRequiredViewAsType(source, R.id.patientNameEditText, "field 'patientNameEditText'", EditText.class);
    target.totalAmountPaidEditText = Utils.findRequiredViewAsType(source, R.id.totalAmountPaidEditText, "field 'totalAmountPaidEditText'", EditText.class);
    target.invoiceAmountEditText = Utils.findRequiredViewAsType(source, R.id.invoiceAmountEditText, "field 'invoiceAmountEditText'", EditText.class);
    target.cardInfoLayout = Utils.findRequiredViewAsType(source, R.id.cardInfoLayout, "field 'cardInfoLayout'", ViewGroup.class);
    target.cardNameIcon = Utils.findRequiredViewAsType(source, R.id.cardNameIcon, "field 'cardNameIcon'", ImageView.class);
    target.cardNumberIcon = Utils.findRequiredViewAsType(source, R.id.cardNumberIcon, "field 'cardNumberIcon'", ImageView.class);
    target.cardNameEditText = Utils.findRequiredViewAsType(source, R.id.cardNameEditText, "field 'cardNameEditText'", EditText.class);
    target.cardNumberEditText = Utils.findRequiredViewAsType(source, R.id.cardNumberEditText, "field 'cardNumberEditText'", EditText.class);
    // The button is looked up once and cast separately because the same view serves both the
    // confirmButton field and the click handler.
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onConfirmButtonClicked'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    view2131296428 = view;
    // DebouncingOnClickListener drops clicks that arrive before its reset is posted to the main
    // thread, so a fast double tap calls onConfirmButtonClicked once and sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.amountReceivingIcon = null;
    target.payTypeIcon = null;
    target.commentIcon = null;
    target.amountReceivingEditText = null;
    target.amountDueEditText = null;
    target.payTypeSpinner = null;
    target.commentEditText = null;
    target.invoiceIdEditText = null;
    target.patientNameEditText = null;
    target.totalAmountPaidEditText = null;
    target.invoiceAmountEditText = null;
    target.cardInfoLayout = null;
    target.cardNameIcon = null;
    target.cardNumberIcon = null;
    target.cardNameEditText = null;
    target.cardNumberEditText = null;
    target.confirmButton = null;

    // Clearing the listener drops the anonymous class's reference to target, so the button no
    // longer holds the activity.
    view2131296428.setOnClickListener(null);
    view2131296428 = null;

    this.target = null;
  }
}
