/*
 * Connects PatientAppointmentActivity's annotated fields to the views in its layout and routes
 * clicks on the add button to onAddAppointmentButtonClicked. The constructor looks up each view by
 * id and casts it to its field's type, and unbind reverses this by clearing the fields and the
 * click listener. Unbind may run only once, because a second call finds target null and throws
 * IllegalStateException.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class PatientAppointmentActivity_ViewBinding<T extends PatientAppointmentActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View view2131296293;

  @UiThread
  public PatientAppointmentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing from the layout or the view has another type, so
    // layout changes must keep each id and type.
    target.searchAppointmentEditText = Utils.findRequiredViewAsType(source, R.id.searchAppointmentEditText, "field 'searchAppointmentEditText'", EditText.class);
    target.searchImageView = Utils.findRequiredViewAsType(source, R.id.searchImageView, "field 'searchImageView'", ImageView.class);
    target.appointmentsSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.appointmentsSwipeRefreshLayout, "field 'appointmentsSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.appointmentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.appointmentsRecyclerView, "field 'appointmentsRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    // The add button is first found as a plain View because it needs both the field cast and a
    // click listener.
    view = Utils.findRequiredView(source, R.id.addAppointmentButton, "field 'addAppointmentButton' and method 'onAddAppointmentButtonClicked'");
    target.addAppointmentButton = Utils.castView(view, R.id.addAppointmentButton, "field 'addAppointmentButton'", FloatingActionButton.class);
    view2131296293 = view;
    // The debouncing listener drops taps that follow a handled one before the next frame is
    // posted, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddAppointmentButtonClicked();
      }
    });
    target.appointmentContainerLayout = Utils.findRequiredViewAsType(source, R.id.appointmentContainerLayout, "field 'appointmentContainerLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchAppointmentEditText = null;
    target.searchImageView = null;
    target.appointmentsSwipeRefreshLayout = null;
    target.appointmentsRecyclerView = null;
    target.emptyTextView = null;
    target.addAppointmentButton = null;
    target.appointmentContainerLayout = null;

    // Clearing the listener keeps later clicks from reaching the released activity.
    view2131296293.setOnClickListener(null);
    view2131296293 = null;

    this.target = null;
  }
}
