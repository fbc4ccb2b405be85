/*
 * Binds PersonalDetailFragment's views to its fields and routes taps on the date-of-birth field
 * and the save button to the fragment's handlers. The constructor assigns fourteen view fields
 * through ButterKnife's required lookups, which fail at bind time if an id is missing or has the
 * wrong type. Two of those views also get click listeners, and the binding keeps its own
 * references to them. unbind nulls all fourteen fields, detaches both listeners and clears the
 * target, so it may run only once.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class PersonalDetailFragment_ViewBinding<T extends PersonalDetailFragment> implements Unbinder {
	/**
	 * Stays non-null until unbind finishes; null marks the bindings as cleared.
	 */
	protected T target;

	/**
	 * Kept so unbind can detach this listener after the fragment's dobEditText field has been
	 * nulled.
	 */
	private View dobEditTextView;
	/**
	 * Kept for the same reason as the date field: unbind needs it to detach the save listener.
	 */
	private View saveButtonView;

	@UiThread
	public PersonalDetailFragment_ViewBinding(final T target, View source) {
		this.target = target;

		target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
		target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
		target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", EditText.class);
		target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
		View view;
		// The description names both the field and the handler method, so an error about a missing
		// view identifies both.
		view = Utils.findRequiredView(source, R.id.dobEditText, "field 'dobEditText' and method 'onDOBTextViewClicked'");
		target.dobEditText = Utils.castView(view, R.id.dobEditText, "field 'dobEditText'", EditText.class);
		dobEditTextView = view;
		// A tap opens the date picker through onDOBTextViewClicked. The fragment's own focus
		// listener can also open the picker when the field gains focus.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDOBTextViewClicked();
			}
		});
		target.maleRadioBtn = Utils.findRequiredViewAsType(source, R.id.maleRadioBtn, "field 'maleRadioBtn'", RadioButton.class);
		target.femaleRadioBtn = Utils.findRequiredViewAsType(source, R.id.femaleRadioBtn, "field 'femaleRadioBtn'", RadioButton.class);
		view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveButtonClicked'");
		target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
		saveButtonView = view;
		// Debouncing keeps a rapid double tap on save from sending two update requests.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The tapped view is passed through to the handler's View parameter.
				target.onSaveButtonClicked(p0);
			}
		});
		target.userIconImage = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIconImage'", ImageView.class);
		target.userLastNameIcon = Utils.findRequiredViewAsType(source, R.id.userLastNameIcon, "field 'userLastNameIcon'", ImageView.class);
		target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
		target.emailIcon = Utils.findRequiredViewAsType(source, R.id.emailIcon, "field 'emailIcon'", ImageView.class);
		target.dobIcon = Utils.findRequiredViewAsType(source, R.id.dobIcon, "field 'dobIcon'", ImageView.class);
		target.containerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'containerLayout'", ViewGroup.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second call fails here, because the first one cleared target at its end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.firstNameEditText = null;
		target.lastNameEditText = null;
		target.contactEditText = null;
		target.emailEditText = null;
		target.dobEditText = null;
		target.maleRadioBtn = null;
		target.femaleRadioBtn = null;
		target.saveButton = null;
		target.userIconImage = null;
		target.userLastNameIcon = null;
		target.contactIcon = null;
		target.emailIcon = null;
		target.dobIcon = null;
		target.containerLayout = null;

		// Detaching both listeners drops their references to the fragment, so the views no longer
		// keep it reachable.
		dobEditTextView.setOnClickListener(null);
		dobEditTextView = null;
		saveButtonView.setOnClickListener(null);
		saveButtonView = null;

		// Done last, so that any earlier step of the same call can still reach the target.
		this.target = null;
	}
}
