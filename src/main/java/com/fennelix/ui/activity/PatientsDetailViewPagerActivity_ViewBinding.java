/*
 * Wires PatientsDetailViewPagerActivity to its layout. The constructor looks up each view by id in
 * source and stores it in the activity's fields. The edit text and the back button get debouncing
 * click listeners that call onEditIconClicked and onBackButtonClicked. unbind reverses this by
 * clearing the fields and listeners and then the target, so a second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class PatientsDetailViewPagerActivity_ViewBinding<T extends PatientsDetailViewPagerActivity> implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, and that null is what marks the bindings as
   * cleared.
   */
  protected T target;

  private View view2131296944;

  private View view2131296358;

  @UiThread
  public PatientsDetailViewPagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description if the layout lacks the id or the
    // view has another type.
    target.patientDetailToolbar = Utils.findRequiredViewAsType(source, R.id.patientDetailToolbar, "field 'patientDetailToolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.patientDetailToolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.patientDetailViewPager = Utils.findRequiredViewAsType(source, R.id.patientDetailViewPager, "field 'patientDetailViewPager'", ViewPager.class);
    // Fetched once as a plain View so that the same instance fills toolbarIconSubText, gets the
    // click listener, and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.toolbarIconSubText, "field 'toolbarIconSubText' and method 'onEditIconClicked'");
    target.toolbarIconSubText = Utils.castView(view, R.id.toolbarIconSubText, "field 'toolbarIconSubText'", TextView.class);
    view2131296944 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditIconClicked(p0);
      }
    });
    target.patientDetailTabLayout = Utils.findRequiredViewAsType(source, R.id.patientDetailTabLayout, "field 'patientDetailTabLayout'", TabLayout.class);
    target.profileDetailImageIcon = Utils.findRequiredViewAsType(source, R.id.profileDetailImageIcon, "field 'profileDetailImageIcon'", ImageView.class);
    // The back button has no field in the activity; its view is kept only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButtonClicked'");
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The check guards against a second unbind, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.patientDetailToolbar = null;
    target.toolbarTitle = null;
    target.patientDetailViewPager = null;
    target.toolbarIconSubText = null;
    target.patientDetailTabLayout = null;
    target.profileDetailImageIcon = null;

    // Removing the listeners drops their references to the activity before the stored views are
    // released.
    view2131296944.setOnClickListener(null);
    view2131296944 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;

    this.target = null;
  }
}
