/*
 * Connects PatientsActivity's annotated fields to the views in the given source layout and sends
 * add-button clicks to onAddPatientButtonClicked. unbind clears all of this and may be called only
 * once.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class PatientsActivity_ViewBinding<T extends PatientsActivity> implements Unbinder {
  protected T target;

  private View addPatientView;

  @UiThread
  public PatientsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type. The quoted
    // text names the field in the error message.
    target.patientsRecyclerView = Utils.findRequiredViewAsType(source, R.id.patientsRecyclerView, "field 'patientsRecyclerView'", RecyclerView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.patientsSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.patientsSwipeRefreshLayout, "field 'patientsSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addPatientBtn, "field 'addPatientBtn' and method 'onAddPatientButtonClicked'");
    target.addPatientBtn = Utils.castView(view, R.id.addPatientBtn, "field 'addPatientBtn'", FloatingActionButton.class);
    // Kept so unbind can remove the click listener from this exact view.
    addPatientView = view;
    // The debouncing listener drops extra clicks that arrive in the same frame. This is on top of
    // the activity's own early-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddPatientButtonClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or a call after the target was cleared, fails here instead of touching null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.patientsRecyclerView = null;
    target.searchEditText = null;
    target.patientsSwipeRefreshLayout = null;
    target.emptyTextView = null;
    target.addPatientBtn = null;

    // Removing the listener drops the anonymous listener's hold on the activity.
    addPatientView.setOnClickListener(null);
    addPatientView = null;

    this.target = null;
  }
}
