/*
 * Finds the tab layout and pager of the patient billing screen by id and assigns them to the
 * target activity's fields. unbind nulls both fields and the target, and a second unbind throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennelix.R;

public class AddPatientBillingActivity_ViewBinding<T extends AddPatientBillingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AddPatientBillingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both lookups throw, naming the field, if the id is missing from source or the view has the
    // wrong class.
    target.patientBillingTabLayout = Utils.findRequiredViewAsType(source, R.id.patientBillingTabLayout, "field 'patientBillingTabLayout'", TabLayout.class);
    target.patientBillingViewpager = Utils.findRequiredViewAsType(source, R.id.patientBillingViewpager, "field 'patientBillingViewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so calling it again fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.patientBillingTabLayout = null;
    target.patientBillingViewpager = null;

    this.target = null;
  }
}
