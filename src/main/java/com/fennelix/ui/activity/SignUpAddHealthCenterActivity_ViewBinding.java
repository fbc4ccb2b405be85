/*
 * Connects SignUpAddHealthCenterActivity to its layout. The constructor looks up each view by id
 * inside source, checks its type, and stores it in the activity's fields. It also attaches a click
 * listener to the Next button that calls onNextButtonClicked. unbind reverses this by clearing
 * those fields and detaching the listener, and it may run only once per binding.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class SignUpAddHealthCenterActivity_ViewBinding<T extends SignUpAddHealthCenterActivity> implements Unbinder {
  /**
   * Kept so that unbind clears the same activity's fields; null means the bindings have already
   * been cleared.
   */
  protected T target;

  /**
   * Held only so that unbind can detach its click listener.
   */
  private View healthCenterNextButton;

  @UiThread
  public SignUpAddHealthCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view has another
    // type. The quoted text names the field in that error message.
    target.areaAutoCompleteText = Utils.findRequiredViewAsType(source, R.id.areaAutoCompleteText, "field 'areaAutoCompleteText'", AutoCompleteTextView.class);
    target.countryText = Utils.findRequiredViewAsType(source, R.id.countryText, "field 'countryText'", TextInputEditText.class);
    target.stateText = Utils.findRequiredViewAsType(source, R.id.stateText, "field 'stateText'", TextInputEditText.class);
    target.cityText = Utils.findRequiredViewAsType(source, R.id.cityText, "field 'cityText'", TextInputEditText.class);
    target.pinCodeEditText = Utils.findRequiredViewAsType(source, R.id.pinCodeEditText, "field 'pinCodeEditText'", TextInputEditText.class);
    target.healthCenterNameEditText = Utils.findRequiredViewAsType(source, R.id.healthCenterNameEditText, "field 'healthCenterNameEditText'", TextInputEditText.class);
    target.addressAutoCompleteText = Utils.findRequiredViewAsType(source, R.id.addressAutoCompleteText, "field 'addressAutoCompleteText'", TextInputEditText.class);
    target.feesEditText = Utils.findRequiredViewAsType(source, R.id.feesEditText, "field 'feesEditText'", TextInputEditText.class);
    target.contactUsText = Utils.findRequiredViewAsType(source, R.id.contactUsText, "field 'contactUsText'", TextInputEditText.class);
    target.healthCenterNameIcon = Utils.findRequiredViewAsType(source, R.id.healthCenterNameIcon, "field 'healthCenterNameIcon'", ImageView.class);
    target.healthCenterAddressIcon = Utils.findRequiredViewAsType(source, R.id.healthCenterAddressIcon, "field 'healthCenterAddressIcon'", ImageView.class);
    target.feesIcon = Utils.findRequiredViewAsType(source, R.id.feesIcon, "field 'feesIcon'", ImageView.class);
    target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
    target.pincodeIcon = Utils.findRequiredViewAsType(source, R.id.pincodeIcon, "field 'pincodeIcon'", ImageView.class);
    target.healthCenterAreaIcon = Utils.findRequiredViewAsType(source, R.id.healthCenterAreaIcon, "field 'healthCenterAreaIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.healthCenterNextButton, "method 'onNextButtonClicked'");
    healthCenterNextButton = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding each accepted click
    // to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails fast here, because the first call cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.areaAutoCompleteText = null;
    target.countryText = null;
    target.stateText = null;
    target.cityText = null;
    target.pinCodeEditText = null;
    target.healthCenterNameEditText = null;
    target.addressAutoCompleteText = null;
    target.feesEditText = null;
    target.contactUsText = null;
    target.healthCenterNameIcon = null;
    target.healthCenterAddressIcon = null;
    target.feesIcon = null;
    target.contactIcon = null;
    target.pincodeIcon = null;
    target.healthCenterAreaIcon = null;

    // Removing the listener stops the button from calling into the activity after unbinding.
    healthCenterNextButton.setOnClickListener(null);
    healthCenterNextButton = null;

    this.target = null;
  }
}
