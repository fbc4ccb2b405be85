/*
 * Connects a BillingItemDetailActivity to its layout's views and forwards two button clicks to the
 * activity's handler methods. The constructor resolves eleven typed views and two buttons inside
 * source and stores each in its matching activity field. It keeps the two buttons itself, so that
 * unbind can remove their listeners after nulling the activity's fields. A second unbind throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class BillingItemDetailActivity_ViewBinding<T extends BillingItemDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the acceptPayBtn view so unbind can detach its click listener.
   */
  private View view2131296264;

  /**
   * Holds the payDetailBtn view so unbind can detach its click listener.
   */
  private View view2131296749;

  @UiThread
  public BillingItemDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is absent from source or the view is not the expected class.
    // A layout without one of these views therefore fails during bind.
    target.docNameText = Utils.findRequiredViewAsType(source, R.id.docNameText, "field 'docNameText'", TextView.class);
    target.hcNameText = Utils.findRequiredViewAsType(source, R.id.hcNameText, "field 'hcNameText'", TextView.class);
    target.hcPhoneText = Utils.findRequiredViewAsType(source, R.id.hcPhoneText, "field 'hcPhoneText'", TextView.class);
    target.invoiceIdText = Utils.findRequiredViewAsType(source, R.id.invoiceIdText, "field 'invoiceIdText'", TextView.class);
    target.invoiceDateText = Utils.findRequiredViewAsType(source, R.id.invoiceDateText, "field 'invoiceDateText'", TextView.class);
    target.invoiceToText = Utils.findRequiredViewAsType(source, R.id.invoiceToText, "field 'invoiceToText'", TextView.class);
    target.invoiceDetailRecyclerView = Utils.findRequiredViewAsType(source, R.id.invoiceDetailRecyclerView, "field 'invoiceDetailRecyclerView'", RecyclerView.class);
    target.subTotalText = Utils.findRequiredViewAsType(source, R.id.subTotalText, "field 'subTotalText'", TextView.class);
    target.taxText = Utils.findRequiredViewAsType(source, R.id.taxText, "field 'taxText'", TextView.class);
    target.discountText = Utils.findRequiredViewAsType(source, R.id.discountText, "field 'discountText'", TextView.class);
    target.grandTotalText = Utils.findRequiredViewAsType(source, R.id.grandTotalText, "field 'grandTotalText'", TextView.class);
    // The button is first found as a plain View, so the listener can be set on it, and then cast
    // for the typed field.
    view = Utils.findRequiredView(source, R.id.acceptPayBtn, "field 'acceptPayBtn' and method 'onAcceptPaymentButtonClicked'");
    target.acceptPayBtn = Utils.castView(view, R.id.acceptPayBtn, "field 'acceptPayBtn'", Button.class);
    view2131296264 = view;
    // The debouncing listener drops taps that arrive before the previous click's main-thread pass
    // finishes. This keeps a double tap from starting two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptPaymentButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.payDetailBtn, "field 'payDetailBtn' and method 'onPaymentDetailButtonClicked'");
    target.payDetailBtn = Utils.castView(view, R.id.payDetailBtn, "field 'payDetailBtn'", Button.class);
    view2131296749 = view;
    // Same debouncing applies to the payment detail button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentDetailButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already cleared; calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.docNameText = null;
    target.hcNameText = null;
    target.hcPhoneText = null;
    target.invoiceIdText = null;
    target.invoiceDateText = null;
    target.invoiceToText = null;
    target.invoiceDetailRecyclerView = null;
    target.subTotalText = null;
    target.taxText = null;
    target.discountText = null;
    target.grandTotalText = null;
    target.acceptPayBtn = null;
    target.payDetailBtn = null;

    // Listeners are cleared before the references go, so the views no longer call into the
    // activity.
    view2131296264.setOnClickListener(null);
    view2131296264 = null;
    view2131296749.setOnClickListener(null);
    view2131296749 = null;

    // Clearing target makes any later unbind hit the guard above.
    this.target = null;
  }
}
