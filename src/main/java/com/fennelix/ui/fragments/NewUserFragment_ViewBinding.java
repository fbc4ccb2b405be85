/*
 * Connects NewUserFragment's view fields to the views of its inflated layout and later clears
 * them. The constructor looks up each id, requiring the view to exist with the expected type, and
 * gives the date-of-birth view a click listener that calls onDOBTextViewClicked. That view is kept
 * in a field so unbind can remove the listener. unbind nulls every bound field, detaches the
 * listener and marks the binding as cleared.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class NewUserFragment_ViewBinding<T extends NewUserFragment> implements Unbinder
{
	/**
	 * Set to null by unbind; a null value marks the bindings as already cleared.
	 */
	protected T target;

	/**
	 * Holds the date-of-birth view so unbind can remove its click listener.
	 */
	private View view2131296489;

	@UiThread
	public NewUserFragment_ViewBinding(final T target, View source)
	{
		this.target = target;

		View view;
		// findRequiredViewAsType throws if the id is missing from the layout or the view has
		// another type, naming the field in its message.
		target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.firstNameEditText, "field 'firstNameEditText'", EditText.class);
		target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.lastNameEditText, "field 'lastNameEditText'", EditText.class);
		target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", EditText.class);
		target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
		target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
		// Looked up and cast in two steps because the same view is needed both for the field and
		// for the click listener.
		view = Utils.findRequiredView(source, R.id.dobEditText, "field 'dobEditText' and method 'onDOBTextViewClicked'");
		target.dobEditText = Utils.castView(view, R.id.dobEditText, "field 'dobEditText'", EditText.class);
		view2131296489 = view;
		// The debouncing listener merges rapid repeated clicks into one call to
		// onDOBTextViewClicked.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clickedView)
			{
				target.onDOBTextViewClicked();
			}
		});
		target.maleRadioBtn = Utils.findRequiredViewAsType(source, R.id.maleRadioBtn, "field 'maleRadioBtn'", RadioButton.class);
		target.femaleRadioBtn = Utils.findRequiredViewAsType(source, R.id.femaleRadioBtn, "field 'femaleRadioBtn'", RadioButton.class);
		target.userIconImage = Utils.findRequiredViewAsType(source, R.id.userIcon, "field 'userIconImage'", ImageView.class);
		target.userLastNameIcon = Utils.findRequiredViewAsType(source, R.id.userLastNameIcon, "field 'userLastNameIcon'", ImageView.class);
		target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
		target.emailIcon = Utils.findRequiredViewAsType(source, R.id.emailIcon, "field 'emailIcon'", ImageView.class);
		target.dobIcon = Utils.findRequiredViewAsType(source, R.id.dobIcon, "field 'dobIcon'", ImageView.class);
		target.cityIcon = Utils.findRequiredViewAsType(source, R.id.cityIcon, "field 'cityIcon'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		T target = this.target;
		// A second call to unbind throws here instead of clearing again.
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.firstNameEditText = null;
		target.lastNameEditText = null;
		target.contactEditText = null;
		target.emailEditText = null;
		target.cityEditText = null;
		target.dobEditText = null;
		target.maleRadioBtn = null;
		target.femaleRadioBtn = null;
		target.userIconImage = null;
		target.userLastNameIcon = null;
		target.contactIcon = null;
		target.emailIcon = null;
		target.dobIcon = null;
		target.cityIcon = null;

		// Removes the listener so the view no longer holds a reference to the fragment through it.
		view2131296489.setOnClickListener(null);
		view2131296489 = null;

		this.target = null;
	}
}
