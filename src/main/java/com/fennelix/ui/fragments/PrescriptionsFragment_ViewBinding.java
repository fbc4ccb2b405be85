/*
 * Connects PrescriptionsFragment to its inflated layout. The constructor finds each of the six
 * views by id, stores them in the fragment's fields, and routes clicks on the search icon and the
 * add button to onSearchImageViewClicked and onAddPrescriptionButtonClicked. unbind undoes all of
 * this and may run only once per binding.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class PrescriptionsFragment_ViewBinding<T extends PrescriptionsFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener set on the search icon.
   */
  private View view2131296845;

  /**
   * Kept so that unbind can remove the click listener set on the add button.
   */
  private View view2131296319;

  @UiThread
  public PrescriptionsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw if an id is missing from source or its view has another type,
    // so the layout must contain all six ids.
    target.searchRxEditText = Utils.findRequiredViewAsType(source, R.id.searchRxEditText, "field 'searchRxEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.searchImageView, "field 'searchImageView' and method 'onSearchImageViewClicked'");
    target.searchImageView = Utils.castView(view, R.id.searchImageView, "field 'searchImageView'", ImageView.class);
    view2131296845 = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching the fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchImageViewClicked();
      }
    });
    target.rxSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rxSwipeRefreshLayout, "field 'rxSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rxRecyclerView = Utils.findRequiredViewAsType(source, R.id.rxRecyclerView, "field 'rxRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addRxButton, "field 'addRxButton' and method 'onAddPrescriptionButtonClicked'");
    target.addRxButton = Utils.castView(view, R.id.addRxButton, "field 'addRxButton'", FloatingActionButton.class);
    view2131296319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchRxEditText = null;
    target.searchImageView = null;
    target.rxSwipeRefreshLayout = null;
    target.rxRecyclerView = null;
    target.emptyTextView = null;
    target.addRxButton = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous listeners after unbind.
    view2131296845.setOnClickListener(null);
    view2131296845 = null;
    view2131296319.setOnClickListener(null);
    view2131296319 = null;

    this.target = null;
  }
}
