/*
 * Binds the incoming-call dialog's views to the activity's fields and sends close-button clicks to
 * the activity's handler, then undoes both on unbind. The constructor looks up each view by id in
 * the given source view and fails if a view is missing or has the wrong type. It keeps the close
 * button view here so unbind can remove its listener. unbind works once after construction, and a
 * second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class PhoneReceiverDialogActivity_ViewBinding<T extends PhoneReceiverDialogActivity> implements Unbinder {
  protected T target;

  /**
   * Held apart from the target's closeButton field so unbind can still detach the listener after
   * it has nulled that field.
   */
  private View closeButtonView;

  @UiThread
  public PhoneReceiverDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.patientNameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'patientNameText'", TextView.class);
    target.patientNumberText = Utils.findRequiredViewAsType(source, R.id.contactText, "field 'patientNumberText'", TextView.class);
    target.patientAddressText = Utils.findRequiredViewAsType(source, R.id.addressText, "field 'patientAddressText'", TextView.class);
    target.DueAmountText = Utils.findRequiredViewAsType(source, R.id.dueAmountText, "field 'DueAmountText'", TextView.class);
    target.lastAppointmentText = Utils.findRequiredViewAsType(source, R.id.lastApptText, "field 'lastAppointmentText'", TextView.class);
    target.nextAppointmentText = Utils.findRequiredViewAsType(source, R.id.nextApptText, "field 'nextAppointmentText'", TextView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileIcon, "field 'profileImage'", ImageView.class);
    target.dueAmountLayout = Utils.findRequiredViewAsType(source, R.id.dueAmountLayout, "field 'dueAmountLayout'", LinearLayout.class);
    View view;
    // A single lookup serves both the field and the click listener, so the view that gets the
    // listener is the one stored on the target.
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.closeButton, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
    // Butter Knife's debouncing listener drops repeat clicks that arrive before the current one
    // has been handled, so a quick double tap calls onCloseButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, and the second call fails here instead of
    // reaching the nulled closeButtonView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.patientNameText = null;
    target.patientNumberText = null;
    target.patientAddressText = null;
    target.DueAmountText = null;
    target.lastAppointmentText = null;
    target.nextAppointmentText = null;
    target.profileImage = null;
    target.dueAmountLayout = null;
    target.closeButton = null;

    // Clearing the listener drops the anonymous class's reference to the target activity, so the
    // button no longer holds it.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
