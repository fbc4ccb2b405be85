/*
 * Looks up the search screen's list, text field and search icon by id and assigns them to the
 * activity's fields, with no click handling. Each lookup throws if the view is missing or has the
 * wrong type. unbind nulls those fields and the target, and a second unbind throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennelix.R;

public class SearchPatientActivity_ViewBinding<T extends SearchPatientActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchPatientActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.searchPatientRecyclerView = Utils.findRequiredViewAsType(source, R.id.existingUserRecyclerView, "field 'searchPatientRecyclerView'", RecyclerView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.searchImageView = Utils.findRequiredViewAsType(source, R.id.searchImageView, "field 'searchImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchPatientRecyclerView = null;
    target.searchEditText = null;
    target.searchImageView = null;

    this.target = null;
  }
}
