/*
 * Binds NewUserBillingPatientFragment's fields to the views in its layout and wires a debounced
 * click on the date-of-birth field to onDOBTextViewClicked. unbind clears the same fields, removes
 * that listener and drops the target. Every lookup is required, so a layout lacking any of these
 * ids makes the constructor fail, and unbind may run only once.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class NewUserBillingPatientFragment_ViewBinding<T extends NewUserBillingPatientFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the date-of-birth view so unbind can remove its click listener.
   */
  private View view2131296489;

  @UiThread
  public NewUserBillingPatientFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
    target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
    // The view is found once as a plain View and then cast, so the same view serves both the field
    // and the click handler, and the error message names both.
    view = Utils.findRequiredView(source, R.id.dobEditText, "field 'dobEditText' and method 'onDOBTextViewClicked'");
    target.dobEditText = Utils.castView(view, R.id.dobEditText, "field 'dobEditText'", EditText.class);
    view2131296489 = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap opens only one date
    // picker from this path.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDOBTextViewClicked();
      }
    });
    // femaleRadioBtn is bound even though the fragment derives gender from maleRadioBtn alone.
    target.maleRadioBtn = Utils.findRequiredViewAsType(source, R.id.maleRadioBtn, "field 'maleRadioBtn'", RadioButton.class);
    target.femaleRadioBtn = Utils.findRequiredViewAsType(source, R.id.femaleRadioBtn, "field 'femaleRadioBtn'", RadioButton.class);
    target.userIconImage = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIconImage'", ImageView.class);
    target.userLastNameIcon = Utils.findRequiredViewAsType(source, R.id.userLastNameIcon, "field 'userLastNameIcon'", ImageView.class);
    target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
    target.emailIcon = Utils.findRequiredViewAsType(source, R.id.emailIcon, "field 'emailIcon'", ImageView.class);
    target.dobIcon = Utils.findRequiredViewAsType(source, R.id.dobIcon, "field 'dobIcon'", ImageView.class);
    target.cityIcon = Utils.findRequiredViewAsType(source, R.id.cityIcon, "field 'cityIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Nulling target at the end of unbind makes a second call throw here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every bound field keeps the fragment from holding on to views from a layout that is
    // no longer in use.
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.contactEditText = null;
    target.emailEditText = null;
    target.cityEditText = null;
    target.dobEditText = null;
    target.maleRadioBtn = null;
    target.femaleRadioBtn = null;
    target.userIconImage = null;
    target.userLastNameIcon = null;
    target.contactIcon = null;
    target.emailIcon = null;
    target.dobIcon = null;
    target.cityIcon = null;

    // Removing the listener breaks the link from the view back to the fragment through the
    // anonymous listener.
    view2131296489.setOnClickListener(null);
    view2131296489 = null;

    this.target = null;
  }
}
