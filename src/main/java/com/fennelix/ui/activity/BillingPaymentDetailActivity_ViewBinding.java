/*
 * Stores the five views of a BillingPaymentDetailActivity layout in the activity's fields and
 * nulls them again in unbind. No click listeners are attached, so, unlike the other bindings, this
 * one holds no view references of its own.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennelix.R;

public class BillingPaymentDetailActivity_ViewBinding<T extends BillingPaymentDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BillingPaymentDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from source or the view is of another class.
    target.paymentDetailSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.paymentDetailSwipeRefreshLayout, "field 'paymentDetailSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.paymentDetailRecyclerView = Utils.findRequiredViewAsType(source, R.id.paymentDetailRecyclerView, "field 'paymentDetailRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.totalCostTextView = Utils.findRequiredViewAsType(source, R.id.totalCostTextView, "field 'totalCostTextView'", TextView.class);
    target.dueAmountTextView = Utils.findRequiredViewAsType(source, R.id.dueAmountTextView, "field 'dueAmountTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.paymentDetailSwipeRefreshLayout = null;
    target.paymentDetailRecyclerView = null;
    target.emptyTextView = null;
    target.totalCostTextView = null;
    target.dueAmountTextView = null;

    // Clearing target marks this binding as used up.
    this.target = null;
  }
}
