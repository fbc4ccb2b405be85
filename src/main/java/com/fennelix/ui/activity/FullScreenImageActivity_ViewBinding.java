/*
 * Assigns FullScreenImageActivity's five annotated view fields from the source view by id and
 * wires the back button to onBackButtonClicked through a DebouncingOnClickListener; unbind
 * reverses both. The back button is both a field and a click target, so it is found once with
 * findRequiredView, cast to ImageView, and kept in view2131296358 for listener removal.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class FullScreenImageActivity_ViewBinding<T extends FullScreenImageActivity> implements Unbinder {
  protected T target;

  private View view2131296358;

  @UiThread
  public FullScreenImageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'onBackButtonClicked'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", ImageView.class);
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, because onBackButtonClicked takes no argument.
        target.onBackButtonClicked();
      }
    });
    target.fullScreenTitle = Utils.findRequiredViewAsType(source, R.id.fullScreenTitle, "field 'fullScreenTitle'", TextView.class);
    target.toolbarIconSubText = Utils.findRequiredViewAsType(source, R.id.toolbarIconSubText, "field 'toolbarIconSubText'", TextView.class);
    target.fullScreenImageView = Utils.findRequiredViewAsType(source, R.id.fullScreenImageView, "field 'fullScreenImageView'", ImageView.class);
    target.profileImageProgressBar = Utils.findRequiredViewAsType(source, R.id.profileImageProgressBar, "field 'profileImageProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backButton = null;
    target.fullScreenTitle = null;
    target.toolbarIconSubText = null;
    target.fullScreenImageView = null;
    target.profileImageProgressBar = null;

    // Removing the listener before dropping the reference stops the back button from calling into
    // a finished activity.
    view2131296358.setOnClickListener(null);
    view2131296358 = null;

    this.target = null;
  }
}
