/*
 * Binds the activity's annotated view fields and click handlers to a layout. The constructor looks
 * up each required view in source, casts it and assigns it to target, then attaches debounced
 * click listeners for the date, time, add and book views. unbind clears those fields and
 * listeners, and it may be called only once.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class AddAppointmentPatientActivity_ViewBinding<T extends AddAppointmentPatientActivity> implements Unbinder {
  /**
   * The activity being bound. It is null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Views that get click listeners are kept here so unbind can detach them; the other views need
   * no reference beyond the target field.
   */
  private View dateTextViewView;

  private View timeTextViewView;

  private View bookAppointmentButtonView;

  private View addTextViewView;

  @UiThread
  public AddAppointmentPatientActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails when the id is missing from source; the description names the field and method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.dateTextView, "field 'dateTextView' and method 'onDateButtonClicked'");
    target.dateTextView = Utils.castView(view, R.id.dateTextView, "field 'dateTextView'", TextView.class);
    dateTextViewView = view;
    // ButterKnife's debouncing listener drops further clicks until it re-enables itself, and
    // passes the accepted click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.timeTextView, "field 'timeTextView' and method 'onTimeViewClicked'");
    target.timeTextView = Utils.castView(view, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    timeTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeViewClicked(p0);
      }
    });
    target.newAppointmentClinicSpinner = Utils.findRequiredViewAsType(source, R.id.newAppointmentClinicSpinner, "field 'newAppointmentClinicSpinner'", AppCompatSpinner.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.dateTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.dateTimeLinearLayout, "field 'dateTimeLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bookAppointmentButton, "field 'bookAppointmentButton' and method 'onBookAppointmentButtonClicked'");
    target.bookAppointmentButton = Utils.castView(view, R.id.bookAppointmentButton, "field 'bookAppointmentButton'", Button.class);
    bookAppointmentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookAppointmentButtonClicked(p0);
      }
    });
    target.dateTimeCardView = Utils.findRequiredViewAsType(source, R.id.dateTimeCardView, "field 'dateTimeCardView'", CardView.class);
    // addTextView has no field on the activity, only a click handler, so it is looked up but never
    // cast.
    view = Utils.findRequiredView(source, R.id.addTextView, "method 'onAddMoreViewClicked'");
    addTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddMoreViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateTextView = null;
    target.timeTextView = null;
    target.newAppointmentClinicSpinner = null;
    target.emptyTextView = null;
    target.dateTimeLinearLayout = null;
    target.bookAppointmentButton = null;
    target.dateTimeCardView = null;

    // Listeners are removed so the views no longer hold anonymous listeners that reference target.
    dateTextViewView.setOnClickListener(null);
    dateTextViewView = null;
    timeTextViewView.setOnClickListener(null);
    timeTextViewView = null;
    bookAppointmentButtonView.setOnClickListener(null);
    bookAppointmentButtonView = null;
    addTextViewView.setOnClickListener(null);
    addTextViewView = null;

    this.target = null;
  }
}
