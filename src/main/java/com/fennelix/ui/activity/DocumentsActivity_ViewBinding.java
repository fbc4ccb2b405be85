/*
 * Connects DocumentsActivity's five view fields and two click handlers to a layout. Required views
 * are looked up and type-checked at construction, and the add and search views get debouncing
 * listeners that call the activity's handlers. unbind may be called only once; it clears the
 * fields, detaches both listeners and drops the target.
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

public class DocumentsActivity_ViewBinding<T extends DocumentsActivity> implements Unbinder {
  protected T target;

  private View view2131296301;

  private View view2131296845;

  @UiThread
  public DocumentsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.searchDocEditText = Utils.findRequiredViewAsType(source, R.id.searchDocEditText, "field 'searchDocEditText'", EditText.class);
    target.docSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.docSwipeRefreshLayout, "field 'docSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.docRecyclerView = Utils.findRequiredViewAsType(source, R.id.docRecyclerView, "field 'docRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    // The add button is both a field and a click target, so a single lookup feeds the cast and the
    // listener.
    view = Utils.findRequiredView(source, R.id.addDocButton, "field 'addDocButton' and method 'onAddDocumentButtonClicked'");
    target.addDocButton = Utils.castView(view, R.id.addDocButton, "field 'addDocButton'", FloatingActionButton.class);
    view2131296301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on because the handler uses it for its own repeat-click
        // check.
        target.onAddDocumentButtonClicked(clickedView);
      }
    });
    // The search icon has no field on the activity; it is looked up only to attach the listener.
    view = Utils.findRequiredView(source, R.id.searchImageView, "method 'onSearchImageViewClicked'");
    view2131296845 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchImageViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets this.target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchDocEditText = null;
    target.docSwipeRefreshLayout = null;
    target.docRecyclerView = null;
    target.emptyTextView = null;
    target.addDocButton = null;

    // Removing the listeners releases their captured reference to the target activity.
    view2131296301.setOnClickListener(null);
    view2131296301 = null;
    view2131296845.setOnClickListener(null);
    view2131296845 = null;

    this.target = null;
  }
}
