/*
 * Connects HealthCenterFragment's healthCenterRecyclerView field to the RecyclerView with that id
 * inside the source view. unbind sets the field back to null and drops the target.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennelix.R;

/**
 * Binds the health center list of HealthCenterFragment.
 */
public class HealthCenterFragment_ViewBinding<T extends HealthCenterFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HealthCenterFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails here at bind time if the id is absent or of another type,
    // naming the field in its message, rather than letting a null field surface later.
    target.healthCenterRecyclerView = Utils.findRequiredViewAsType(source, R.id.healthCenterRecyclerView, "field 'healthCenterRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once unbind has run, target is null, so a repeated call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.healthCenterRecyclerView = null;

    this.target = null;
  }
}
