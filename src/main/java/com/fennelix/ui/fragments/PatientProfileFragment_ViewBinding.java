/*
 * Connects the views of a patient profile layout to fields of a PatientProfileFragment and wires
 * two click handlers, then undoes all of it in unbind. The constructor looks up each required view
 * by id under source, casts it to the field's type and assigns it to the target. The date-of-birth
 * field and the save button also get debouncing click listeners that call the fragment's handler
 * methods. Those two views are kept in fields here so unbind can still detach their listeners
 * after the target's fields are cleared. unbind may run only once, because a second call finds
 * target null and throws.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class PatientProfileFragment_ViewBinding<T extends PatientProfileFragment> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can remove the click listener after target.dobEditText has already been set to
   * null.
   */
  private View dobEditTextView;

  private View saveButtonView;

  @UiThread
  public PatientProfileFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
    target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", TextInputEditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", TextInputEditText.class);
    // The view is looked up once as a plain View so one reference serves the cast field, the
    // listener and the cached field. The description names both the field and the handler, so a
    // missing view reports both.
    view = Utils.findRequiredView(source, R.id.dobEditText, "field 'dobEditText' and method 'onDateOfBirthClicked'");
    target.dobEditText = Utils.castView(view, R.id.dobEditText, "field 'dobEditText'", TextInputEditText.class);
    dobEditTextView = view;
    // DebouncingOnClickListener ignores taps that arrive before the main thread's next pass, so a
    // quick double tap calls onDateOfBirthClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onDateOfBirthClicked();
      }
    });
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
    target.lvDateEditText = Utils.findRequiredViewAsType(source, R.id.lvDateEditText, "field 'lvDateEditText'", TextInputEditText.class);
    target.dueAmountEditText = Utils.findRequiredViewAsType(source, R.id.dueAmountEditText, "field 'dueAmountEditText'", TextInputEditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // Same debouncing, so a double tap on save does not call onSaveButtonClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onSaveButtonClicked();
      }
    });
    target.userIconImage = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIconImage'", ImageView.class);
    target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
    target.emailIcon = Utils.findRequiredViewAsType(source, R.id.emailIcon, "field 'emailIcon'", ImageView.class);
    target.dobIcon = Utils.findRequiredViewAsType(source, R.id.dobIcon, "field 'dobIcon'", ImageView.class);
    target.cityIcon = Utils.findRequiredViewAsType(source, R.id.cityIcon, "field 'cityIcon'", ImageView.class);
    target.lvIcon = Utils.findRequiredViewAsType(source, R.id.lvIcon, "field 'lvIcon'", ImageView.class);
    target.dueIcon = Utils.findRequiredViewAsType(source, R.id.dueIcon, "field 'dueIcon'", ImageView.class);
    target.userLastNameIcon = Utils.findRequiredViewAsType(source, R.id.userLastNameIcon, "field 'userLastNameIcon'", ImageView.class);
    target.maleRadioButton = Utils.findRequiredViewAsType(source, R.id.maleRadioBtn, "field 'maleRadioButton'", RadioButton.class);
    target.femaleRadioButton = Utils.findRequiredViewAsType(source, R.id.femaleRadioBtn, "field 'femaleRadioButton'", RadioButton.class);
    target.parentLinearLayout = Utils.findRequiredViewAsType(source, R.id.parentLinearLayout, "field 'parentLinearLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstNameEditText = null;
    target.contactEditText = null;
    target.emailEditText = null;
    target.dobEditText = null;
    target.cityEditText = null;
    target.lvDateEditText = null;
    target.dueAmountEditText = null;
    target.lastNameEditText = null;
    target.saveButton = null;
    target.userIconImage = null;
    target.contactIcon = null;
    target.emailIcon = null;
    target.dobIcon = null;
    target.cityIcon = null;
    target.lvIcon = null;
    target.dueIcon = null;
    target.userLastNameIcon = null;
    target.maleRadioButton = null;
    target.femaleRadioButton = null;
    target.parentLinearLayout = null;

    // The cached view references let the listeners be detached even though the matching target
    // fields are already null.
    dobEditTextView.setOnClickListener(null);
    dobEditTextView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;

    // Clearing target last makes any later unbind fail at the guard above.
    this.target = null;
  }
}
