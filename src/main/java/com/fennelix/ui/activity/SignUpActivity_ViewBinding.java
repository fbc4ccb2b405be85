/*
 * Connects SignUpActivity's annotated fields and its save-button click handler to the views under
 * a given source view, and later undoes that. The constructor finds each view by its id, checks
 * its type, and writes it straight into the activity's fields. It also gives the save button a
 * listener that forwards to onSaveButtonClicked. unbind is the one-time reverse step: it clears
 * every field, detaches that listener and drops the target, and it throws if called a second time.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

/**
 * The type parameter lets subclasses of SignUpActivity reuse these bindings. A non-null target
 * means the bindings are still active.
 */
public class SignUpActivity_ViewBinding<T extends SignUpActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the save button so that unbind can detach its click listener.
   */
  private View view2131296830;

  @UiThread
  public SignUpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Utils here is ButterKnife's helper, not the app's own Utils class. Each lookup fails with an
    // error naming the field when the id is missing or the view has another type.
    target.containerRelativeLayout = Utils.findRequiredViewAsType(source, R.id.containerRelativeLayout, "field 'containerRelativeLayout'", ViewGroup.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", TextInputEditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", TextInputEditText.class);
    target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", TextInputEditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", TextInputEditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", TextInputEditText.class);
    target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText'", TextInputEditText.class);
    target.specialityAutoCompleteTextView = Utils.findRequiredViewAsType(source, R.id.specialityAutoCompleteText, "field 'specialityAutoCompleteTextView'", AutoCompleteTextView.class);
    target.medicalRegEditText = Utils.findRequiredViewAsType(source, R.id.medicalRegEditText, "field 'medicalRegEditText'", TextInputEditText.class);
    target.maleRadioBtn = Utils.findRequiredViewAsType(source, R.id.maleRadioBtn, "field 'maleRadioBtn'", RadioButton.class);
    target.femaleRadioBtn = Utils.findRequiredViewAsType(source, R.id.femaleRadioBtn, "field 'femaleRadioBtn'", RadioButton.class);
    target.userIconImage = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIconImage'", ImageView.class);
    target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
    target.emailIcon = Utils.findRequiredViewAsType(source, R.id.emailIcon, "field 'emailIcon'", ImageView.class);
    target.userLastNameIcon = Utils.findRequiredViewAsType(source, R.id.userLastNameIcon, "field 'userLastNameIcon'", ImageView.class);
    target.passwordIcon = Utils.findRequiredViewAsType(source, R.id.passwordIcon, "field 'passwordIcon'", ImageView.class);
    target.confirmPasswordIcon = Utils.findRequiredViewAsType(source, R.id.confirmPasswordIcon, "field 'confirmPasswordIcon'", ImageView.class);
    target.specialityIcon = Utils.findRequiredViewAsType(source, R.id.specialityIcon, "field 'specialityIcon'", ImageView.class);
    target.medicalRegIcon = Utils.findRequiredViewAsType(source, R.id.medicalRegIcon, "field 'medicalRegIcon'", ImageView.class);
    target.genderTitle = Utils.findRequiredViewAsType(source, R.id.genderTitle, "field 'genderTitle'", ImageView.class);
    target.multipleSpecialityParentScrollView = Utils.findRequiredViewAsType(source, R.id.multipleSpecialityParentScrollView, "field 'multipleSpecialityParentScrollView'", ScrollView.class);
    target.addMultipleSpecialityLinearLayout = Utils.findRequiredViewAsType(source, R.id.addMultipleSpecialityLinearLayout, "field 'addMultipleSpecialityLinearLayout'", ViewGroup.class);
    // The save button is looked up first as a plain View, so the same reference can be cast into
    // the field and also given the click listener.
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    view2131296830 = view;
    // The debouncing listener wraps the call to onSaveButtonClicked, which performs its own
    // early-click check as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, because the first call cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.containerRelativeLayout = null;
    target.scrollView = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.contactEditText = null;
    target.emailEditText = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;
    target.specialityAutoCompleteTextView = null;
    target.medicalRegEditText = null;
    target.maleRadioBtn = null;
    target.femaleRadioBtn = null;
    target.userIconImage = null;
    target.contactIcon = null;
    target.emailIcon = null;
    target.userLastNameIcon = null;
    target.passwordIcon = null;
    target.confirmPasswordIcon = null;
    target.specialityIcon = null;
    target.medicalRegIcon = null;
    target.genderTitle = null;
    target.multipleSpecialityParentScrollView = null;
    target.addMultipleSpecialityLinearLayout = null;
    target.saveButton = null;

    // Detaching the listener stops a later click on the retained button view from reaching the
    // released activity.
    view2131296830.setOnClickListener(null);
    view2131296830 = null;

    // Clearing target last marks these bindings as released and makes any further unbind call
    // throw.
    this.target = null;
  }
}
