/*
 * Connects DocumentsFragment's view fields and click handlers to views found under a given root
 * view, and undoes this on unbind. The constructor looks up each view by id, and each lookup fails
 * with the quoted description when the view is missing or of the wrong type. Clicks go through
 * DebouncingOnClickListener into the fragment's handler methods. unbind clears the fields and
 * listeners and may run only once.
 */
package com.fennelix.ui.fragments;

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

/**
 * The type parameter lets the binding accept DocumentsFragment or any subclass of it.
 */
public class DocumentsFragment_ViewBinding<T extends DocumentsFragment> implements Unbinder {
  protected T target;

  /**
   * Both clickable views are kept so that unbind can remove their listeners.
   */
  private View addDocButtonView;

  private View searchImageView;

  @UiThread
  public DocumentsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.searchDocEditText = Utils.findRequiredViewAsType(source, R.id.searchDocEditText, "field 'searchDocEditText'", EditText.class);
    target.docSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.docSwipeRefreshLayout, "field 'docSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.docRecyclerView = Utils.findRequiredViewAsType(source, R.id.docRecyclerView, "field 'docRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    View view;
    // One lookup serves both the addDocButton field and its click handler.
    view = Utils.findRequiredView(source, R.id.addDocButton, "field 'addDocButton' and method 'onAddDocumentButtonClicked'");
    target.addDocButton = Utils.castView(view, R.id.addDocButton, "field 'addDocButton'", FloatingActionButton.class);
    addDocButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddDocumentButtonClicked();
      }
    });
    // The search icon has no field, only a click handler, so it is kept here just for unbind.
    view = Utils.findRequiredView(source, R.id.searchImageView, "method 'onSearchImageViewClicked'");
    searchImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchImageViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields leaves the fragment holding no views after unbind.
    target.searchDocEditText = null;
    target.docSwipeRefreshLayout = null;
    target.docRecyclerView = null;
    target.emptyTextView = null;
    target.addDocButton = null;

    // Removing the listeners stops the views from calling into the fragment afterwards.
    addDocButtonView.setOnClickListener(null);
    addDocButtonView = null;
    searchImageView.setOnClickListener(null);
    searchImageView = null;

    this.target = null;
  }
}
