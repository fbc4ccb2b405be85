/*
 * Connects a BillingActivity to the views of its inflated layout and routes three clicks to its
 * handler methods, then undoes all of this in unbind. The constructor looks up every view by id
 * inside source and stores it in the activity's fields. It also keeps its own reference to each
 * clickable view, because unbind needs those references to detach the listeners. unbind may run
 * once per binding; after that, target is null and a second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class BillingActivity_ViewBinding<T extends BillingActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the addBillingBtn view so unbind can remove its click listener after the activity's
   * field has been cleared.
   */
  private View view2131296296;

  /**
   * Holds the fromDateText view for the same listener cleanup in unbind.
   */
  private View view2131296573;

  /**
   * Holds the toDateText view for the same listener cleanup in unbind.
   */
  private View view2131296941;

  @UiThread
  public BillingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when the id is absent from source or the view has another type. A
    // layout that lacks one of these views fails here, at bind time, not later on first use.
    target.billingSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.billingSwipeRefreshLayout, "field 'billingSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.billingRecyclerView = Utils.findRequiredViewAsType(source, R.id.billingRecyclerView, "field 'billingRecyclerView'", RecyclerView.class);
    // Unlike its neighbours, this lookup passes no class, so the view is assigned without a typed
    // check.
    target.emptyTextView = Utils.findRequiredView(source, R.id.emptyTextView, "field 'emptyTextView'");
    // The description names both the field and the handler method, so a missing-view error points
    // at both places that depend on this id.
    view = Utils.findRequiredView(source, R.id.addBillingBtn, "field 'addBillingBtn' and method 'onAddBillingButtonClicked'");
    target.addBillingBtn = Utils.castView(view, R.id.addBillingBtn, "field 'addBillingBtn'", FloatingActionButton.class);
    view2131296296 = view;
    // The debouncing listener ignores clicks that come in before the current click's main-thread
    // pass is done, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddBillingButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fromDateText, "field 'fromDateText' and method 'onFromDateTextClicked'");
    target.fromDateText = Utils.castView(view, R.id.fromDateText, "field 'fromDateText'", TextView.class);
    view2131296573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromDateTextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.toDateText, "field 'toDateText' and method 'onToDateTextClicked'");
    target.toDateText = Utils.castView(view, R.id.toDateText, "field 'toDateText'", TextView.class);
    view2131296941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToDateTextClicked();
      }
    });
    target.billingDocSpinner = Utils.findRequiredViewAsType(source, R.id.billingDocSpinner, "field 'billingDocSpinner'", Spinner.class);
    target.dueAmountCheckBox = Utils.findRequiredViewAsType(source, R.id.dueAmountCheckBox, "field 'dueAmountCheckBox'", AppCompatCheckBox.class);
    target.dueAmountLinearLayout = Utils.findRequiredViewAsType(source, R.id.dueAmountLinearLayout, "field 'dueAmountLinearLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; throwing here stops listeners and fields from being
    // cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.billingSwipeRefreshLayout = null;
    target.billingRecyclerView = null;
    target.emptyTextView = null;
    target.addBillingBtn = null;
    target.fromDateText = null;
    target.toDateText = null;
    target.billingDocSpinner = null;
    target.dueAmountCheckBox = null;
    target.dueAmountLinearLayout = null;

    // Each listener is removed before the reference is dropped; a lingering listener would still
    // call back into the released activity.
    view2131296296.setOnClickListener(null);
    view2131296296 = null;
    view2131296573.setOnClickListener(null);
    view2131296573 = null;
    view2131296941.setOnClickListener(null);
    view2131296941 = null;

    // Clearing target marks this binding as spent, which the guard above checks.
    this.target = null;
  }
}
