/*
 * Connects MessageFragment to its layout. The constructor stores the message field and gives the
 * send button a debounced click listener that calls onSendButtonClicked; unbind undoes both. Both
 * lookups are required, so a layout missing either id makes construction fail.
 */
package com.fennelix.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the send button so unbind can remove the listener set on it.
   */
  private View view2131296864;

  @UiThread
  public MessageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.messageEditText = Utils.findRequiredViewAsType(source, R.id.messageEditText, "field 'messageEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sendButton, "method 'onSendButtonClicked'");
    view2131296864 = view;
    // The debouncing listener ignores rapid repeat taps, so one quick double tap triggers a single
    // send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageEditText = null;

    // Removing the listener stops the button from holding on to the fragment through the anonymous
    // listener.
    view2131296864.setOnClickListener(null);
    view2131296864 = null;

    this.target = null;
  }
}
