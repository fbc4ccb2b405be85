/*
 * Connects HomeActivity to its inflated layout. The constructor looks up six clickable tile groups
 * and three horizontal rows under the given source view, stores them in the activity's fields, and
 * routes each tile's clicks to the matching handler on the activity. It also keeps its own
 * reference to every view it gave a listener, so unbind can still detach those listeners after the
 * activity's fields are cleared. unbind may run only once per binding; a second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Held apart from target.appointmentLayout so unbind can remove the click listener; the other
   * five *LayoutView fields do the same for their tiles.
   */
  private View appointmentLayoutView;

  private View patientLayoutView;

  private View settingLayoutView;

  private View dentalLabLayoutView;

  private View contactUsLayoutView;

  private View billingLayoutView;

  @UiThread
  public HomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.appointmentLayout, "field 'appointmentLayout' and method 'onAppointmentViewClicked'");
    target.appointmentLayout = Utils.castView(view, R.id.appointmentLayout, "field 'appointmentLayout'", ViewGroup.class);
    appointmentLayoutView = view;
    // The debouncing listener drops rapid repeat taps, then forwards the click to the activity
    // along with the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppointmentViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.patientLayout, "field 'patientLayout' and method 'onPatientViewClicked'");
    target.patientLayout = Utils.castView(view, R.id.patientLayout, "field 'patientLayout'", ViewGroup.class);
    patientLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPatientViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingLayout, "field 'settingLayout' and method 'onSettingViewClicked'");
    target.settingLayout = Utils.castView(view, R.id.settingLayout, "field 'settingLayout'", ViewGroup.class);
    settingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingViewClicked(p0);
      }
    });
    // Clicks on the dentalLabLayout tile are routed to onEmailUsViewClicked.
    view = Utils.findRequiredView(source, R.id.dentalLabLayout, "field 'dentalLabLayout' and method 'onEmailUsViewClicked'");
    target.dentalLabLayout = Utils.castView(view, R.id.dentalLabLayout, "field 'dentalLabLayout'", ViewGroup.class);
    dentalLabLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailUsViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contactUsLayout, "field 'contactUsLayout' and method 'onContactUsViewClicked'");
    target.contactUsLayout = Utils.castView(view, R.id.contactUsLayout, "field 'contactUsLayout'", ViewGroup.class);
    contactUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.billingLayout, "field 'billingLayout' and method 'onBillingViewClicked'");
    target.billingLayout = Utils.castView(view, R.id.billingLayout, "field 'billingLayout'", ViewGroup.class);
    billingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBillingViewClicked(p0);
      }
    });
    // The three rows are bound as LinearLayout fields only and get no listener, so unbind has
    // nothing to detach for them.
    target.horizontalLayoutOne = Utils.findRequiredViewAsType(source, R.id.horizontalLayoutOne, "field 'horizontalLayoutOne'", LinearLayout.class);
    target.horizontalLayoutTwo = Utils.findRequiredViewAsType(source, R.id.horizontalLayoutTwo, "field 'horizontalLayoutTwo'", LinearLayout.class);
    target.horizontalLayoutThree = Utils.findRequiredViewAsType(source, R.id.horizontalLayoutThree, "field 'horizontalLayoutThree'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the first call nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the fields drops the activity's references to views of a layout that may be
    // discarded.
    target.appointmentLayout = null;
    target.patientLayout = null;
    target.settingLayout = null;
    target.dentalLabLayout = null;
    target.contactUsLayout = null;
    target.billingLayout = null;
    target.horizontalLayoutOne = null;
    target.horizontalLayoutTwo = null;
    target.horizontalLayoutThree = null;

    // Removing listeners breaks the path from view to listener to activity. The saved views are
    // needed here because the target fields were nulled just above.
    appointmentLayoutView.setOnClickListener(null);
    appointmentLayoutView = null;
    patientLayoutView.setOnClickListener(null);
    patientLayoutView = null;
    settingLayoutView.setOnClickListener(null);
    settingLayoutView = null;
    dentalLabLayoutView.setOnClickListener(null);
    dentalLabLayoutView = null;
    contactUsLayoutView.setOnClickListener(null);
    contactUsLayoutView = null;
    billingLayoutView.setOnClickListener(null);
    billingLayoutView = null;

    this.target = null;
  }
}
