/*
 * Binds the appointment list screen's views to its fragment and routes taps on the add-appointment
 * button to the fragment's onAddAppointmentButtonClicked. The constructor looks up each view by id
 * in the inflated layout and assigns it straight into the fragment's fields, using ButterKnife's
 * required lookups, which fail at bind time if an id is missing or has the wrong type. unbind
 * undoes this by nulling those fields and detaching the click listener, and may run only once per
 * binding.
 */
package com.fennelix.ui.fragments;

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

public class PatientsAppointmentFragment_ViewBinding<T extends PatientsAppointmentFragment> implements Unbinder {
	/**
	 * Held until unbind; null afterwards marks the bindings as cleared, which is how a second
	 * unbind is detected.
	 */
	protected T target;

	/**
	 * Kept apart from the fragment's field so unbind can still reach the button and detach its
	 * listener after that field has been nulled.
	 */
	private View addAppointmentButtonView;

	@UiThread
	public PatientsAppointmentFragment_ViewBinding(final T target, View source) {
		this.target = target;

		target.searchAppointmentEditText = Utils.findRequiredViewAsType(source, R.id.searchAppointmentEditText, "field 'searchAppointmentEditText'", EditText.class);
		target.searchImageView = Utils.findRequiredViewAsType(source, R.id.searchImageView, "field 'searchImageView'", ImageView.class);
		target.appointmentsSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.appointmentsSwipeRefreshLayout, "field 'appointmentsSwipeRefreshLayout'", SwipeRefreshLayout.class);
		target.appointmentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.appointmentsRecyclerView, "field 'appointmentsRecyclerView'", RecyclerView.class);
		target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
		View view;
		// Looked up as a plain View first so the same instance is both cast into the fragment
		// field and given the click listener.
		view = Utils.findRequiredView(source, R.id.addAppointmentButton, "field 'addAppointmentButton' and method 'onAddAppointmentButtonClicked'");
		target.addAppointmentButton = Utils.castView(view, R.id.addAppointmentButton, "field 'addAppointmentButton'", FloatingActionButton.class);
		addAppointmentButtonView = view;
		// The debouncing listener filters out rapid repeat taps, so a quick double tap does not
		// start two add-appointment flows.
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
		// A second call lands here because the first one set target to null at the end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.searchAppointmentEditText = null;
		target.searchImageView = null;
		target.appointmentsSwipeRefreshLayout = null;
		target.appointmentsRecyclerView = null;
		target.emptyTextView = null;
		target.addAppointmentButton = null;
		target.appointmentContainerLayout = null;

		// Detaching the listener drops the anonymous listener's reference to the fragment, so the
		// button no longer keeps it reachable.
		addAppointmentButtonView.setOnClickListener(null);
		addAppointmentButtonView = null;

		this.target = null;
	}
}
