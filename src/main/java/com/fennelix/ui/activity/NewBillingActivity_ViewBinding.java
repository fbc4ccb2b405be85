/*
 * Binds the invoice form views of a NewBillingActivity to its fields and wires five click
 * handlers. The constructor resolves each view under the root by id, in order, casting it to its
 * field type. For the five clickable views it also keeps the view in a private field and attaches
 * a debounced listener that forwards to a no-argument method on the activity. unbind clears the
 * activity's fields, removes those five listeners and forgets the target, and throws if it has
 * already run.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class NewBillingActivity_ViewBinding<T extends NewBillingActivity> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind treats null as already cleared.
   */
  protected T target;

  /**
   * Private view fields hold the clickable views so unbind can detach their listeners. One of
   * them, addItemButtonContainer, has no matching field on the activity at all.
   */
  private View view2131296622;

  private View view2131296740;

  private View view2131296830;

  private View view2131296306;

  private View view2131296303;

  /**
   * Must be called on the main thread with the activity and the root of its content. A missing id
   * or a wrong view type throws IllegalStateException partway through, and the fields bound before
   * that point stay assigned.
   */
  @UiThread
  public NewBillingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The invoice date TextView is itself clickable, so it is fetched untyped first and the same
    // reference takes both the cast field and the listener.
    view = Utils.findRequiredView(source, R.id.invoiceDateText, "field 'invoiceDateText' and method 'onInvoiceDateClicked'");
    target.invoiceDateText = Utils.castView(view, R.id.invoiceDateText, "field 'invoiceDateText'", TextView.class);
    view2131296622 = view;
    // Debounced, so several quick taps on the date do not each call onInvoiceDateClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInvoiceDateClicked();
      }
    });
    // Field-only views: findRequiredViewAsType performs the lookup and the type check in one call
    // and attaches no listener.
    target.invoiceIdText = Utils.findRequiredViewAsType(source, R.id.invoiceIdText, "field 'invoiceIdText'", EditText.class);
    target.clinicSpinner = Utils.findRequiredViewAsType(source, R.id.clinicSpinner, "field 'clinicSpinner'", Spinner.class);
    target.doctorSpinner = Utils.findRequiredViewAsType(source, R.id.doctorSpinner, "field 'doctorSpinner'", Spinner.class);
    target.patientNameText = Utils.findRequiredViewAsType(source, R.id.patientNameText, "field 'patientNameText'", TextView.class);
    target.patientNumText = Utils.findRequiredViewAsType(source, R.id.patientNumText, "field 'patientNumText'", TextView.class);
    // Patient selection is tapped on the layout; the name and number texts bound just above
    // receive no listener of their own.
    view = Utils.findRequiredView(source, R.id.patientNameLayout, "field 'patientNameLayout' and method 'onPatientNameLayoutClicked'");
    target.patientNameLayout = Utils.castView(view, R.id.patientNameLayout, "field 'patientNameLayout'", ViewGroup.class);
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPatientNameLayoutClicked();
      }
    });
    target.productRecyclerView = Utils.findRequiredViewAsType(source, R.id.productRecyclerView, "field 'productRecyclerView'", RecyclerView.class);
    target.productContainerLayout = Utils.findRequiredViewAsType(source, R.id.productContainerLayout, "field 'productContainerLayout'", ViewGroup.class);
    target.subTotalText = Utils.findRequiredViewAsType(source, R.id.subTotalText, "field 'subTotalText'", TextView.class);
    target.taxText = Utils.findRequiredViewAsType(source, R.id.taxText, "field 'taxText'", TextView.class);
    target.discountText = Utils.findRequiredViewAsType(source, R.id.discountText, "field 'discountText'", TextView.class);
    target.totalText = Utils.findRequiredViewAsType(source, R.id.totalText, "field 'totalText'", TextView.class);
    target.extraDiscEditText = Utils.findRequiredViewAsType(source, R.id.extraDiscEditText, "field 'extraDiscEditText'", EditText.class);
    target.totalLayoutContainer = Utils.findRequiredViewAsType(source, R.id.totalLayoutContainer, "field 'totalLayoutContainer'", ViewGroup.class);
    target.percentageTypeSpinner = Utils.findRequiredViewAsType(source, R.id.percentageTypeSpinner, "field 'percentageTypeSpinner'", Spinner.class);
    target.payTypeSpinner = Utils.findRequiredViewAsType(source, R.id.payTypeSpinner, "field 'payTypeSpinner'", Spinner.class);
    target.paymentDueContainer = Utils.findRequiredViewAsType(source, R.id.paymentDueContainer, "field 'paymentDueContainer'", ViewGroup.class);
    target.amountPaidEditText = Utils.findRequiredViewAsType(source, R.id.amountPaidEditText, "field 'amountPaidEditText'", EditText.class);
    target.amountDueText = Utils.findRequiredViewAsType(source, R.id.amountDueText, "field 'amountDueText'", TextView.class);
    // The debounce keeps a fast double tap on save from calling onSaveButtonClicked twice.
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    view2131296830 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveButtonClicked();
      }
    });
    target.remarksContainer = Utils.findRequiredViewAsType(source, R.id.remarksContainer, "field 'remarksContainer'", ViewGroup.class);
    target.remarksEditText = Utils.findRequiredViewAsType(source, R.id.remarksEditText, "field 'remarksEditText'", EditText.class);
    target.cardEntryContainer = Utils.findRequiredViewAsType(source, R.id.cardEntryContainer, "field 'cardEntryContainer'", ViewGroup.class);
    target.cardNameEditText = Utils.findRequiredViewAsType(source, R.id.cardNameEditText, "field 'cardNameEditText'", EditText.class);
    target.cardNumberEditText = Utils.findRequiredViewAsType(source, R.id.cardNumberEditText, "field 'cardNumberEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.addPatientBtnContainer, "field 'addPatientBtnContainer' and method 'onAddPatientButtonClicked'");
    target.addPatientBtnContainer = Utils.castView(view, R.id.addPatientBtnContainer, "field 'addPatientBtnContainer'", ViewGroup.class);
    view2131296306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPatientButtonClicked();
      }
    });
    // Bound only for its click: the description names just the method and sets no field on the
    // activity, so the private field is the only reference kept to this view.
    view = Utils.findRequiredView(source, R.id.addItemButtonContainer, "method 'onAddItemBtnContainerClicked'");
    view2131296303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddItemBtnContainerClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Same order as the constructor, except addItemButtonContainer, which has no activity field to
    // clear.
    target.invoiceDateText = null;
    target.invoiceIdText = null;
    target.clinicSpinner = null;
    target.doctorSpinner = null;
    target.patientNameText = null;
    target.patientNumText = null;
    target.patientNameLayout = null;
    target.productRecyclerView = null;
    target.productContainerLayout = null;
    target.subTotalText = null;
    target.taxText = null;
    target.discountText = null;
    target.totalText = null;
    target.extraDiscEditText = null;
    target.totalLayoutContainer = null;
    target.percentageTypeSpinner = null;
    target.payTypeSpinner = null;
    target.paymentDueContainer = null;
    target.amountPaidEditText = null;
    target.amountDueText = null;
    target.saveButton = null;
    target.remarksContainer = null;
    target.remarksEditText = null;
    target.cardEntryContainer = null;
    target.cardNameEditText = null;
    target.cardNumberEditText = null;
    target.addPatientBtnContainer = null;

    // Removing each listener drops the captured target reference that the view would otherwise
    // keep alive.
    view2131296622.setOnClickListener(null);
    view2131296622 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
    view2131296830.setOnClickListener(null);
    view2131296830 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
    view2131296303.setOnClickListener(null);
    view2131296303 = null;

    // Cleared last so any later unbind hits the guard.
    this.target = null;
  }
}
