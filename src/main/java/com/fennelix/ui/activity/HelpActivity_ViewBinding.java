/*
 * Connects HelpActivity's layout to its fields and click handlers. The constructor looks up each
 * required view by id, casts it and stores it in the target's package-private field, keeps its own
 * reference, and installs a DebouncingOnClickListener that forwards to the matching on...Clicked
 * method. unbind reverses this by nulling the target's fields, removing every listener and
 * dropping its own references, and it may run only once per instance.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  /**
   * Activity receiving the bindings; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * References kept only so unbind can remove the listeners, one per clickable view and nine in
   * all, including blogTitle, which has no field on the target.
   */
  private View view2131296383;

  private View view2131296536;

  private View view2131296782;

  private View view2131296980;

  private View view2131296923;

  private View view2131296786;

  private View view2131296408;

  private View view2131296260;

  private View view2131296371;

  @UiThread
  public HelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for each lookup, so each block must copy it into its own field before the
    // next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.callUsButton, "field 'contactUsText' and method 'onContactUsButtonClicked'");
    target.contactUsText = Utils.castView(view, R.id.callUsButton, "field 'contactUsText'", Button.class);
    view2131296383 = view;
    // The debouncing listener filters rapid repeat clicks before doClick, in addition to the
    // isTooEarlyMultipleClicks check inside each handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUsButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.emailIdTitle, "field 'emailIdTitle' and method 'onEmailButtonClicked'");
    target.emailIdTitle = Utils.castView(view, R.id.emailIdTitle, "field 'emailIdTitle'", TextView.class);
    view2131296536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pricingTitle, "field 'pricingTitle' and method 'onPricingButtonClicked'");
    target.pricingTitle = Utils.castView(view, R.id.pricingTitle, "field 'pricingTitle'", TextView.class);
    view2131296782 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPricingButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.websiteText, "field 'websiteText' and method 'onWebsiteButtonClicked'");
    target.websiteText = Utils.castView(view, R.id.websiteText, "field 'websiteText'", TextView.class);
    view2131296980 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWebsiteButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.termsOfUseText, "field 'termsOfUseText' and method 'onTermsOfUseButtonClicked'");
    target.termsOfUseText = Utils.castView(view, R.id.termsOfUseText, "field 'termsOfUseText'", TextView.class);
    view2131296923 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsOfUseButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyPolicyText, "field 'privacyPolicyText' and method 'onPrivacyPolicyButtonClicked'");
    target.privacyPolicyText = Utils.castView(view, R.id.privacyPolicyText, "field 'privacyPolicyText'", TextView.class);
    view2131296786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkForUpdateText, "field 'checkForUpdateText' and method 'onCheckForUpdateButtonClicked'");
    target.checkForUpdateText = Utils.castView(view, R.id.checkForUpdateText, "field 'checkForUpdateText'", TextView.class);
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckForUpdateButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.RateUsText, "field 'RateUsText' and method 'onRateUsButtonClicked'");
    target.RateUsText = Utils.castView(view, R.id.RateUsText, "field 'RateUsText'", TextView.class);
    view2131296260 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUsButtonClicked(p0);
      }
    });
    // blogTitle is bound only for its click, so the description names just the method and no
    // target field is written.
    view = Utils.findRequiredView(source, R.id.blogTitle, "method 'onBlogButtonClicked'");
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlogButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Eight target fields are cleared, matching the eight assigned in the constructor; the blog
    // view has no field to clear.
    target.contactUsText = null;
    target.emailIdTitle = null;
    target.pricingTitle = null;
    target.websiteText = null;
    target.termsOfUseText = null;
    target.privacyPolicyText = null;
    target.checkForUpdateText = null;
    target.RateUsText = null;

    // Listeners are removed before the references are dropped so the views stop holding handlers
    // that point back to the activity.
    view2131296383.setOnClickListener(null);
    view2131296383 = null;
    view2131296536.setOnClickListener(null);
    view2131296536 = null;
    view2131296782.setOnClickListener(null);
    view2131296782 = null;
    view2131296980.setOnClickListener(null);
    view2131296980 = null;
    view2131296923.setOnClickListener(null);
    view2131296923 = null;
    view2131296786.setOnClickListener(null);
    view2131296786 = null;
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296260.setOnClickListener(null);
    view2131296260 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;

    // Clearing target last is what marks this binding as spent for the guard above.
    this.target = null;
  }
}
