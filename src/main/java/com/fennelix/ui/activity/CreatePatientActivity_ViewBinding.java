/*
 * Wires a CreatePatientActivity to its layout. The constructor looks up every bound view by id and
 * assigns it to the activity's fields. It attaches debouncing click listeners, so the
 * date-of-birth field calls onDOBTextViewClicked and the save button calls onSaveButtonClicked.
 * unbind reverses every assignment, detaches both listeners and drops the target, after which
 * another unbind throws. The fields are populated only between construction and unbind, so
 * activity code that touches them must run within that window.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class CreatePatientActivity_ViewBinding<T extends CreatePatientActivity> implements Unbinder {
  protected T target;

  /**
   * Both clickable views are kept so that unbind can detach their listeners. The first is the
   * date-of-birth field and the second is the save button.
   */
  private View view2131296489;

  private View view2131296831;

  @UiThread
  public CreatePatientActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
    target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
    // Each clickable view is fetched as a plain View, kept, cast into its target field, and then
    // given its listener.
    view = Utils.findRequiredView(source, R.id.dobEditText, "field 'dobEditText' and method 'onDOBTextViewClicked'");
    target.dobEditText = Utils.castView(view, R.id.dobEditText, "field 'dobEditText'", EditText.class);
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The date-of-birth handler takes no arguments, so the clicked view is not passed on,
        // unlike the save handler below.
        target.onDOBTextViewClicked();
      }
    });
    target.maleRadioBtn = Utils.findRequiredViewAsType(source, R.id.maleRadioBtn, "field 'maleRadioBtn'", RadioButton.class);
    target.femaleRadioBtn = Utils.findRequiredViewAsType(source, R.id.femaleRadioBtn, "field 'femaleRadioBtn'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.savePatientButton, "field 'savePatientButton' and method 'onSaveButtonClicked'");
    target.savePatientButton = Utils.castView(view, R.id.savePatientButton, "field 'savePatientButton'", Button.class);
    view2131296831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked(p0);
      }
    });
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
    // this.target is cleared last, so this check rejects any second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.contactEditText = null;
    target.emailEditText = null;
    target.cityEditText = null;
    target.dobEditText = null;
    target.maleRadioBtn = null;
    target.femaleRadioBtn = null;
    target.savePatientButton = null;
    target.userIconImage = null;
    target.userLastNameIcon = null;
    target.contactIcon = null;
    target.emailIcon = null;
    target.dobIcon = null;
    target.cityIcon = null;

    // Listeners are removed through the stored views rather than the target fields, because those
    // fields were nulled just above.
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296831.setOnClickListener(null);
    view2131296831 = null;

    this.target = null;
  }
}
