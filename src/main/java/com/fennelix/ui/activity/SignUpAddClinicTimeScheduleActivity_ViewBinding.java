/*
 * Binds the views of SignUpAddClinicTimeScheduleActivity to its fields and sends clicks on the two
 * time fields, the add icon and the done button to the matching handlers. The constructor looks up
 * each view in source and assigns the field. It keeps each clickable view in its own view field so
 * that unbind can remove the listener. unbind then clears every field and every listener, and it
 * works only once.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class SignUpAddClinicTimeScheduleActivity_ViewBinding<T extends SignUpAddClinicTimeScheduleActivity> implements Unbinder {
  protected T target;

  private View view2131296574;

  private View view2131296942;

  private View view2131296298;

  private View view2131296501;

  @UiThread
  public SignUpAddClinicTimeScheduleActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is not in the layout; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.fromTimeTextView, "field 'fromTimeTextView' and method 'onFromDateButtonClicked'");
    target.fromTimeTextView = Utils.castView(view, R.id.fromTimeTextView, "field 'fromTimeTextView'", TextView.class);
    view2131296574 = view;
    // DebouncingOnClickListener drops clicks that follow closely after one it has already handled;
    // this works alongside the activity's own isTooEarlyMultipleClicks check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromDateButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toTimeTextView, "field 'toTimeTextView' and method 'onToDateButtonClicked'");
    target.toTimeTextView = Utils.castView(view, R.id.toTimeTextView, "field 'toTimeTextView'", TextView.class);
    view2131296942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToDateButtonClicked(p0);
      }
    });
    target.emptyDurationTextView = Utils.findRequiredViewAsType(source, R.id.emptyDurationTextView, "field 'emptyDurationTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addDateTimeIcon, "field 'addDateTimeIcon' and method 'onAddButtonClicked'");
    target.addDateTimeIcon = Utils.castView(view, R.id.addDateTimeIcon, "field 'addDateTimeIcon'", ImageView.class);
    view2131296298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddButtonClicked(p0);
      }
    });
    target.addAvailableTimeRecyclerView = Utils.findRequiredViewAsType(source, R.id.addAvailableTimeRecyclerView, "field 'addAvailableTimeRecyclerView'", RecyclerView.class);
    // The done button has no field in the activity; it is kept here only so its listener can be
    // removed.
    view = Utils.findRequiredView(source, R.id.doneButton, "method 'onDoneButtonClicked'");
    view2131296501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fromTimeTextView = null;
    target.toTimeTextView = null;
    target.emptyDurationTextView = null;
    target.addDateTimeIcon = null;
    target.addAvailableTimeRecyclerView = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listeners.
    view2131296574.setOnClickListener(null);
    view2131296574 = null;
    view2131296942.setOnClickListener(null);
    view2131296942 = null;
    view2131296298.setOnClickListener(null);
    view2131296298 = null;
    view2131296501.setOnClickListener(null);
    view2131296501 = null;

    this.target = null;
  }
}
