/*
 * Looks up the item-entry views of the billing screen by id in the given root view and assigns
 * them to the matching fields of the target activity. It also attaches a click listener to the
 * add-product button that calls the activity's onAddProductButtonClicked. Construction does all
 * the binding at once. unbind reverses it by nulling every field and detaching the button
 * listener, and it may run only once per instance.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class AddItemsBillingActivity_ViewBinding<T extends AddItemsBillingActivity> implements Unbinder {
  /**
   * Holds the activity while the bindings are live; unbind sets it to null, and that null is what
   * marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can reach the button again to remove its listener.
   */
  private View addProductButton;

  @UiThread
  public AddItemsBillingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws, with a message naming the field, if the id is absent from
    // source or the view is not of the requested class. A layout lacking any of these ids
    // therefore fails here at bind time rather than later with a null field.
    target.productAutoCompleteText = Utils.findRequiredViewAsType(source, R.id.productAutoCompleteText, "field 'productAutoCompleteText'", AutoCompleteTextView.class);
    target.percentageTypeSpinner = Utils.findRequiredViewAsType(source, R.id.percentageTypeSpinner, "field 'percentageTypeSpinner'", Spinner.class);
    target.mrpEditText = Utils.findRequiredViewAsType(source, R.id.mrpEditText, "field 'mrpEditText'", EditText.class);
    target.quantityEditText = Utils.findRequiredViewAsType(source, R.id.quantityEditText, "field 'quantityEditText'", EditText.class);
    target.discountEditText = Utils.findRequiredViewAsType(source, R.id.discountEditText, "field 'discountEditText'", EditText.class);
    target.taxEditText = Utils.findRequiredViewAsType(source, R.id.taxEditText, "field 'taxEditText'", EditText.class);
    target.totalEditText = Utils.findRequiredViewAsType(source, R.id.totalEditText, "field 'totalEditText'", EditText.class);
    target.batchNoContainer = Utils.findRequiredViewAsType(source, R.id.batchNoContainer, "field 'batchNoContainer'", ViewGroup.class);
    target.batchNoSpinner = Utils.findRequiredViewAsType(source, R.id.batchNoSpinner, "field 'batchNoSpinner'", Spinner.class);
    target.productIcon = Utils.findRequiredViewAsType(source, R.id.productIcon, "field 'productIcon'", ImageView.class);
    target.batchNoIcon = Utils.findRequiredViewAsType(source, R.id.batchNoIcon, "field 'batchNoIcon'", ImageView.class);
    target.mrpIcon = Utils.findRequiredViewAsType(source, R.id.mrpIcon, "field 'mrpIcon'", ImageView.class);
    target.qtyIcon = Utils.findRequiredViewAsType(source, R.id.qtyIcon, "field 'qtyIcon'", ImageView.class);
    target.discountIcon = Utils.findRequiredViewAsType(source, R.id.discountIcon, "field 'discountIcon'", ImageView.class);
    target.taxIcon = Utils.findRequiredViewAsType(source, R.id.taxIcon, "field 'taxIcon'", ImageView.class);
    target.totalIcon = Utils.findRequiredViewAsType(source, R.id.totalIcon, "field 'totalIcon'", ImageView.class);
    // The description string names the handler method, so a missing button id produces an error
    // that points at onAddProductButtonClicked.
    View view = Utils.findRequiredView(source, R.id.addProductButton, "method 'onAddProductButtonClicked'");
    addProductButton = view;
    // Butter Knife's debouncing listener drops clicks that follow another too quickly, so a rapid
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddProductButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same instance throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.productAutoCompleteText = null;
    target.percentageTypeSpinner = null;
    target.mrpEditText = null;
    target.quantityEditText = null;
    target.discountEditText = null;
    target.taxEditText = null;
    target.totalEditText = null;
    target.batchNoContainer = null;
    target.batchNoSpinner = null;
    target.productIcon = null;
    target.batchNoIcon = null;
    target.mrpIcon = null;
    target.qtyIcon = null;
    target.discountIcon = null;
    target.taxIcon = null;
    target.totalIcon = null;

    // The listener is removed before the reference is dropped because the anonymous listener
    // captures target; left attached, the button view would keep the activity reachable.
    addProductButton.setOnClickListener(null);
    addProductButton = null;

    this.target = null;
  }
}
