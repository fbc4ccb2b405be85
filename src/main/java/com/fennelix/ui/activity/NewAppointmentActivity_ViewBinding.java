/*
 * Connects the views of an appointment-booking layout to fields and click handlers of a
 * NewAppointmentActivity. The constructor looks up each view by id under the given root, casts it
 * and stores it in the matching activity field. For seven of those views it also keeps the view in
 * a private field and attaches a debounced click listener that calls one no-argument handler on
 * the activity. unbind undoes all of this exactly once: it nulls the activity's fields, detaches
 * the listeners and drops the target, and a second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

/**
 * T lets a subclass of NewAppointmentActivity be bound under its own type; every field written
 * here is accessed directly on target, so none of them can be private to the activity.
 */
public class NewAppointmentActivity_ViewBinding<T extends NewAppointmentActivity> implements Unbinder {
  /**
   * Holds the activity from construction until unbind; a null value means the bindings were
   * already cleared, and unbind checks for that first.
   */
  protected T target;

  /**
   * Each private view field keeps one clickable view so unbind can still reach it to remove its
   * listener after the matching activity field has been nulled.
   */
  private View view2131296658;

  private View view2131296306;

  private View view2131296740;

  private View view2131296297;

  private View view2131296456;

  private View view2131296933;

  private View view2131296373;

  /**
   * Must run on the main thread because it reads views and sets listeners. A missing id or a view
   * of the wrong type makes the Butter Knife lookup throw IllegalStateException, quoting the field
   * or method description string, so a layout mismatch fails here at bind time.
   */
  @UiThread
  public NewAppointmentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch reference reused for every view that needs both a field and a listener: it is
    // fetched untyped, cast for the field, saved privately, then given its listener.
    View view;
    target.clinicSpinner = Utils.findRequiredViewAsType(source, R.id.clinicSpinner, "field 'clinicSpinner'", Spinner.class);
    target.doctorSpinner = Utils.findRequiredViewAsType(source, R.id.doctorSpinner, "field 'doctorSpinner'", Spinner.class);
    target.doctorContainer = Utils.findRequiredViewAsType(source, R.id.doctorContainer, "field 'doctorContainer'", ViewGroup.class);
    target.aptStatusSpinner = Utils.findRequiredViewAsType(source, R.id.statusSpinner, "field 'aptStatusSpinner'", Spinner.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    // The manual-time label is both a field and a click target, so it is fetched untyped and the
    // same reference goes through castView's TextView check and then receives the listener.
    view = Utils.findRequiredView(source, R.id.manualTimeTextView, "field 'manualTimeTextView' and method 'onManualTimeClicked'");
    target.manualTimeTextView = Utils.castView(view, R.id.manualTimeTextView, "field 'manualTimeTextView'", TextView.class);
    view2131296658 = view;
    // DebouncingOnClickListener ignores taps that arrive before it re-enables itself on the main
    // thread, so a quick double tap calls onManualTimeClicked once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManualTimeClicked();
      }
    });
    // Views with no handler use findRequiredViewAsType, which does the lookup and the type check
    // in one call and attaches nothing.
    target.referBySpinner = Utils.findRequiredViewAsType(source, R.id.referBySpinner, "field 'referBySpinner'", Spinner.class);
    target.referByEditText = Utils.findRequiredViewAsType(source, R.id.referByEditText, "field 'referByEditText'", EditText.class);
    target.freeChargesRadioGroup = Utils.findRequiredViewAsType(source, R.id.freeChargesRadioGroup, "field 'freeChargesRadioGroup'", RadioGroup.class);
    target.radioBtnFree = Utils.findRequiredViewAsType(source, R.id.radioBtnFree, "field 'radioBtnFree'", RadioButton.class);
    target.radioBtnPaid = Utils.findRequiredViewAsType(source, R.id.radioBtnPaid, "field 'radioBtnPaid'", RadioButton.class);
    target.chargesEditText = Utils.findRequiredViewAsType(source, R.id.chargesEditText, "field 'chargesEditText'", EditText.class);
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.commentEditText, "field 'commentEditText'", EditText.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
    view = Utils.findRequiredView(source, R.id.addPatientBtnContainer, "field 'addPatientBtnContainer' and method 'onAddPatientButtonClicked'");
    target.addPatientBtnContainer = Utils.castView(view, R.id.addPatientBtnContainer, "field 'addPatientBtnContainer'", ViewGroup.class);
    view2131296306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPatientButtonClicked();
      }
    });
    target.dynamicViewContainer = Utils.findRequiredViewAsType(source, R.id.dynamicViewContainer, "field 'dynamicViewContainer'", ViewGroup.class);
    target.prefixReferName = Utils.findRequiredViewAsType(source, R.id.prefixReferName, "field 'prefixReferName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.patientNameLayout, "field 'patientNameLayout' and method 'onPatientNameLayoutClicked'");
    target.patientNameLayout = Utils.castView(view, R.id.patientNameLayout, "field 'patientNameLayout'", ViewGroup.class);
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPatientNameLayoutClicked();
      }
    });
    target.patientNameText = Utils.findRequiredViewAsType(source, R.id.patientNameText, "field 'patientNameText'", TextView.class);
    target.patientNumText = Utils.findRequiredViewAsType(source, R.id.patientNumText, "field 'patientNumText'", TextView.class);
    // Date and time taps are handled on these containers; the dateTextView and timeTextView fields
    // bound earlier get no listener of their own.
    view = Utils.findRequiredView(source, R.id.dateContainer, "field 'dateContainer' and method 'onDateTextClicked'");
    target.dateContainer = Utils.castView(view, R.id.dateContainer, "field 'dateContainer'", ViewGroup.class);
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateTextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.timeContainer, "field 'timeContainer' and method 'onTimeTextClicked'");
    target.timeContainer = Utils.castView(view, R.id.timeContainer, "field 'timeContainer'", ViewGroup.class);
    view2131296933 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTimeTextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.addDateTimeButton, "field 'addDateTimeButton' and method 'onAddDateTimeClicked'");
    target.addDateTimeButton = Utils.castView(view, R.id.addDateTimeButton, "field 'addDateTimeButton'", ImageView.class);
    view2131296297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddDateTimeClicked();
      }
    });
    // Lookups run strictly in order, so an exception on any earlier id leaves this button and all
    // later views unbound while the fields assigned before it stay set.
    view = Utils.findRequiredView(source, R.id.bookAppointmentBtn, "field 'bookAppointmentBtn' and method 'onBookAppointmentButtonClicked'");
    target.bookAppointmentBtn = Utils.castView(view, R.id.bookAppointmentBtn, "field 'bookAppointmentBtn'", Button.class);
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBookAppointmentButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first call target is null, so a repeated unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields lets the views be released while the activity object lives on;
    // any later use of one of them fails with NullPointerException instead of touching a stale
    // view.
    target.clinicSpinner = null;
    target.doctorSpinner = null;
    target.doctorContainer = null;
    target.aptStatusSpinner = null;
    target.dateTextView = null;
    target.timeTextView = null;
    target.manualTimeTextView = null;
    target.referBySpinner = null;
    target.referByEditText = null;
    target.freeChargesRadioGroup = null;
    target.radioBtnFree = null;
    target.radioBtnPaid = null;
    target.chargesEditText = null;
    target.commentEditText = null;
    target.horizontalScrollView = null;
    target.addPatientBtnContainer = null;
    target.dynamicViewContainer = null;
    target.prefixReferName = null;
    target.patientNameLayout = null;
    target.patientNameText = null;
    target.patientNumText = null;
    target.dateContainer = null;
    target.timeContainer = null;
    target.addDateTimeButton = null;
    target.bookAppointmentBtn = null;

    // Each anonymous listener captures target, so removing it breaks the link from the view back
    // to the activity. The private copies are needed here because the activity's fields were
    // nulled just above.
    view2131296658.setOnClickListener(null);
    view2131296658 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
    view2131296933.setOnClickListener(null);
    view2131296933 = null;
    view2131296297.setOnClickListener(null);
    view2131296297 = null;
    view2131296373.setOnClickListener(null);
    view2131296373 = null;

    // Set last so the guard at the top trips on any later call.
    this.target = null;
  }
}
