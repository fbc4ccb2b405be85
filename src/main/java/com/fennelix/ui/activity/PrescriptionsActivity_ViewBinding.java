/*
 * Connects the prescriptions screen's widgets to the activity's fields and routes clicks on the
 * search icon and the add button to their handlers. Each view is looked up by id in the source and
 * must exist with the expected type, or the lookup throws. The two clickable views are held here
 * so unbind can remove their listeners after clearing the target's fields. unbind works once, and
 * a second call throws.
 */
package com.fennelix.ui.activity;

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

public class PrescriptionsActivity_ViewBinding<T extends PrescriptionsActivity> implements Unbinder {
  protected T target;

  /**
   * Held here because unbind clears the target's addRxButton field before it removes this view's
   * listener.
   */
  private View addRxClickView;

  /**
   * Held for the same reason, for the search icon's listener.
   */
  private View searchImageClickView;

  @UiThread
  public PrescriptionsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.searchRxEditText = Utils.findRequiredViewAsType(source, R.id.searchRxEditText, "field 'searchRxEditText'", EditText.class);
    View view;
    // One lookup serves as both the field value and the click source, so the stored view is the
    // one that gets the listener.
    view = Utils.findRequiredView(source, R.id.searchImageView, "field 'searchImageView' and method 'onSearchImageViewClicked'");
    target.searchImageView = Utils.castView(view, R.id.searchImageView, "field 'searchImageView'", ImageView.class);
    searchImageClickView = view;
    // Repeat clicks that arrive before the current one has been handled are dropped, so a double
    // tap runs one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchImageViewClicked();
      }
    });
    target.rxSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rxSwipeRefreshLayout, "field 'rxSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rxRecyclerView = Utils.findRequiredViewAsType(source, R.id.rxRecyclerView, "field 'rxRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    View view1;
    view1 = Utils.findRequiredView(source, R.id.addRxButton, "field 'addRxButton' and method 'onAddPrescriptionButtonClicked'");
    target.addRxButton = Utils.castView(view1, R.id.addRxButton, "field 'addRxButton'", FloatingActionButton.class);
    addRxClickView = view1;
    // The add button uses the same debouncing, so a double tap starts the add screen once.
    view1.setOnClickListener(new DebouncingOnClickListener() {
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
    // A null target means unbind has already run, and the guard stops it before the nulled click
    // views are used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchRxEditText = null;
    target.searchImageView = null;
    target.rxSwipeRefreshLayout = null;
    target.rxRecyclerView = null;
    target.emptyTextView = null;
    target.addRxButton = null;

    // Removing the listeners drops the anonymous classes' references to the target activity.
    searchImageClickView.setOnClickListener(null);
    searchImageClickView = null;
    addRxClickView.setOnClickListener(null);
    addRxClickView = null;

    this.target = null;
  }
}
