/*
 * Connects the billing fragment's view fields to views in its inflated layout and routes taps on
 * the search and cancel icons to its handlers. The constructor looks up each view by id and
 * assigns it to the target; unbind clears those fields and listeners, and may run only once per
 * binding.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class ExistingUserBillingPatientFragment_ViewBinding<T extends ExistingUserBillingPatientFragment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept so unbind can remove the listeners set on them.
   */
  private View searchImageClickedView;

  private View cancelImageClickedView;

  @UiThread
  public ExistingUserBillingPatientFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // A required lookup throws when the id is missing from the layout or the view has another
    // type, and the message names the field.
    target.existingUserRecyclerView = Utils.findRequiredViewAsType(source, R.id.existingUserRecyclerView, "field 'existingUserRecyclerView'", RecyclerView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.searchImageView, "field 'searchImageView' and method 'onSearchImageViewClicked'");
    target.searchImageView = Utils.castView(view, R.id.searchImageView, "field 'searchImageView'", ImageView.class);
    searchImageClickedView = view;
    // The debouncing listener ignores a tap that comes before the previous one has been handled,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchImageViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelImageView, "field 'cancelImageView' and method 'onCancelImageClicked'");
    target.cancelImageView = Utils.castView(view, R.id.cancelImageView, "field 'cancelImageView'", ImageView.class);
    cancelImageClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each bind must be matched by exactly
    // one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.existingUserRecyclerView = null;
    target.searchEditText = null;
    target.searchImageView = null;
    target.cancelImageView = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the click
    // callbacks.
    searchImageClickedView.setOnClickListener(null);
    searchImageClickedView = null;
    cancelImageClickedView.setOnClickListener(null);
    cancelImageClickedView = null;

    this.target = null;
  }
}
