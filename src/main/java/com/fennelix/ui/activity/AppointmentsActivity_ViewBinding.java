/*
 * Connects an AppointmentsActivity to its layout. The constructor fills eleven view fields by id.
 * It also attaches debounced click listeners to the date row, the add-appointment button and the
 * back and forward date icons, and each listener forwards to an activity handler. Views with
 * listeners are kept in private fields so that unbind can detach them. unbind then clears the
 * activity fields and the target, and throws if it runs again.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class AppointmentsActivity_ViewBinding<T extends AppointmentsActivity> implements Unbinder {
  protected T target;

  /**
   * selectDateLayout and addAppointmentBtn are also activity fields, while the two date icons are
   * referenced only here.
   */
  private View selectDateLayoutView;

  private View addAppointmentBtnView;

  private View backwardDateIconView;

  private View forwardDateIconView;

  /**
   * Any id missing from the layout, or bound to a view of another type, throws
   * IllegalStateException citing the quoted field or method, leaving the views after it unbound.
   */
  @UiThread
  public AppointmentsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.appointmentRecyclerView = Utils.findRequiredViewAsType(source, R.id.appointmentRecyclerView, "field 'appointmentRecyclerView'", RecyclerView.class);
    target.clinicSpinner = Utils.findRequiredViewAsType(source, R.id.clinicSpinner, "field 'clinicSpinner'", Spinner.class);
    target.doctorSpinner = Utils.findRequiredViewAsType(source, R.id.doctorSpinner, "field 'doctorSpinner'", Spinner.class);
    // selectDateLayout is looked up once and serves both as a RelativeLayout field and as the
    // click source for onSelectDateLayoutClicked.
    view = Utils.findRequiredView(source, R.id.selectDateLayout, "field 'selectDateLayout' and method 'onSelectDateLayoutClicked'");
    target.selectDateLayout = Utils.castView(view, R.id.selectDateLayout, "field 'selectDateLayout'", RelativeLayout.class);
    selectDateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectDateLayoutClicked(p0);
      }
    });
    target.selectDateTextView = Utils.findRequiredViewAsType(source, R.id.selectDateTextView, "field 'selectDateTextView'", TextView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addAppointmentBtn, "field 'addAppointmentBtn' and method 'onAddNewAppointmentButtonClicked'");
    // The cast fails if the view under addAppointmentBtn is not a FloatingActionButton.
    target.addAppointmentBtn = Utils.castView(view, R.id.addAppointmentBtn, "field 'addAppointmentBtn'", FloatingActionButton.class);
    addAppointmentBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNewAppointmentButtonClicked(p0);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.filterDrawerLayout = Utils.findRequiredViewAsType(source, R.id.filterDrawerLayout, "field 'filterDrawerLayout'", DrawerLayout.class);
    target.rightNavigationView = Utils.findRequiredViewAsType(source, R.id.rightNavigationView, "field 'rightNavigationView'", NavigationView.class);
    target.statusRecyclerView = Utils.findRequiredViewAsType(source, R.id.statusRecyclerView, "field 'statusRecyclerView'", RecyclerView.class);
    // The date icons have no activity field; their clicks go straight to onBackDateIconClicked and
    // onForwardDateIconClicked.
    view = Utils.findRequiredView(source, R.id.backwardDateIcon, "method 'onBackDateIconClicked'");
    backwardDateIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackDateIconClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forwardDateIcon, "method 'onForwardDateIconClicked'");
    forwardDateIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardDateIconClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws when target is already null, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, the activity's eleven view fields are null, and any later use of them in the
    // activity throws NullPointerException.
    target.appointmentRecyclerView = null;
    target.clinicSpinner = null;
    target.doctorSpinner = null;
    target.selectDateLayout = null;
    target.selectDateTextView = null;
    target.emptyTextView = null;
    target.addAppointmentBtn = null;
    target.swipeRefreshLayout = null;
    target.filterDrawerLayout = null;
    target.rightNavigationView = null;
    target.statusRecyclerView = null;

    // Detaching each listener releases the reference its anonymous class holds to target.
    selectDateLayoutView.setOnClickListener(null);
    selectDateLayoutView = null;
    addAppointmentBtnView.setOnClickListener(null);
    addAppointmentBtnView = null;
    backwardDateIconView.setOnClickListener(null);
    backwardDateIconView = null;
    forwardDateIconView.setOnClickListener(null);
    forwardDateIconView = null;

    // Clearing target last marks the binding as spent for the guard above.
    this.target = null;
  }
}
