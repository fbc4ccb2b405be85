/*
 * Binds SettingActivity's views from a source view into its fields by id, failing if a required
 * view is missing or of the wrong type. Clicks on the profile image are routed to
 * onProfileImageViewClicked through a debouncing listener. The constructor sets up the bindings,
 * and unbind clears the fields and the click listener. unbind may run only once; a second call
 * throws IllegalStateException.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the profile image view.
   */
  private View view2131296797;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.settingTabLayout = Utils.findRequiredViewAsType(source, R.id.settingTabLayout, "field 'settingTabLayout'", TabLayout.class);
    target.settingViewpager = Utils.findRequiredViewAsType(source, R.id.settingViewpager, "field 'settingViewpager'", ViewPager.class);
    target.fullNameText = Utils.findRequiredViewAsType(source, R.id.fullNameText, "field 'fullNameText'", TextView.class);
    // Looked up once and cast separately because the same view serves both the field and the click
    // method.
    view = Utils.findRequiredView(source, R.id.profileImageView, "field 'profileImageView' and method 'onProfileImageViewClicked'");
    target.profileImageView = Utils.castView(view, R.id.profileImageView, "field 'profileImageView'", ImageView.class);
    view2131296797 = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so a rapid double tap should not open the viewer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onProfileImageViewClicked(clickedView);
      }
    });
    target.settingImageProgressBar = Utils.findRequiredViewAsType(source, R.id.settingImageProgressBar, "field 'settingImageProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is nulled at the end of this method, so a second unbind
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.settingTabLayout = null;
    target.settingViewpager = null;
    target.fullNameText = null;
    target.profileImageView = null;
    target.settingImageProgressBar = null;

    view2131296797.setOnClickListener(null);
    view2131296797 = null;

    this.target = null;
  }
}
