/*
 * Binds AddSpecializationActivity's search field and list view by id and forwards save-button
 * clicks, through a debounced listener, to onSaveButtonClicked; unbind clears those fields,
 * detaches the listener and may run once.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class AddSpecializationActivity_ViewBinding<T extends AddSpecializationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the save button's listener; the activity has no field for the
   * button.
   */
  private View specializationSaveButtonView;

  @UiThread
  public AddSpecializationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.searchSpecializationEditText = Utils.findRequiredViewAsType(source, R.id.searchSpecializationEditText, "field 'searchSpecializationEditText'", EditText.class);
    target.specializationRecyclerView = Utils.findRequiredViewAsType(source, R.id.specializationRecyclerView, "field 'specializationRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.specializationSaveButton, "method 'onSaveButtonClicked'");
    specializationSaveButtonView = view;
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
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchSpecializationEditText = null;
    target.specializationRecyclerView = null;

    specializationSaveButtonView.setOnClickListener(null);
    specializationSaveButtonView = null;

    this.target = null;
  }
}
