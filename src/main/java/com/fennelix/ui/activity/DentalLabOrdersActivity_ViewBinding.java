/*
 * Connects DentalLabOrdersActivity's view fields and click handlers to a layout. The constructor
 * looks up each required view in the source hierarchy and stores it in the target's field. For
 * four views it also installs a debouncing click listener that calls the matching method on the
 * target. Those four views are kept in this object's own fields so that unbind can later detach
 * their listeners. unbind may be called only once after construction; it clears the target's view
 * fields, removes the listeners and drops the target reference.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class DentalLabOrdersActivity_ViewBinding<T extends DentalLabOrdersActivity> implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  protected T target;

  private View view2131296522;

  private View view2131296719;

  private View view2131296467;

  private View view2131296300;

  @UiThread
  public DentalLabOrdersActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing from
    // the layout or the view has another type, so a layout mismatch shows up at bind time rather
    // than as a null later.
    target.dueDateText = Utils.findRequiredViewAsType(source, R.id.dueDateText, "field 'dueDateText'", TextView.class);
    // A view that is both a field and a click target is looked up once, cast for the field, and
    // that same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.dueDateContainer, "field 'dueDateContainer' and method 'onDueButtonClicked'");
    target.dueDateContainer = Utils.castView(view, R.id.dueDateContainer, "field 'dueDateContainer'", ViewGroup.class);
    // Kept so unbind can remove the listener, whose closure holds the target.
    view2131296522 = view;
    // DebouncingOnClickListener drops a rapid repeat click, so one double tap does not run
    // onDueButtonClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDueButtonClicked();
      }
    });
    target.overdueCheckBox = Utils.findRequiredViewAsType(source, R.id.overdueCheckBox, "field 'overdueCheckBox'", CheckBox.class);
    target.dentalOrdersSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.dentalOrdersSwipeRefreshLayout, "field 'dentalOrdersSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.dentalOrdersRecyclerView = Utils.findRequiredViewAsType(source, R.id.dentalOrdersRecyclerView, "field 'dentalOrdersRecyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.overdueContainer, "field 'overdueContainer' and method 'onOverDueContainerClicked'");
    target.overdueContainer = Utils.castView(view, R.id.overdueContainer, "field 'overdueContainer'", ViewGroup.class);
    view2131296719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOverDueContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteDueDateIcon, "field 'deleteDueDateIcon' and method 'onDeleteDueDateIconClicked'");
    target.deleteDueDateIcon = Utils.castView(view, R.id.deleteDueDateIcon, "field 'deleteDueDateIcon'", ImageView.class);
    view2131296467 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteDueDateIconClicked();
      }
    });
    target.dentalLabClinicSpinner = Utils.findRequiredViewAsType(source, R.id.dentalLabClinicSpinner, "field 'dentalLabClinicSpinner'", Spinner.class);
    target.statusRecyclerView = Utils.findRequiredViewAsType(source, R.id.statusRecyclerView, "field 'statusRecyclerView'", RecyclerView.class);
    target.filterDrawerLayout = Utils.findRequiredViewAsType(source, R.id.filterDrawerLayout, "field 'filterDrawerLayout'", DrawerLayout.class);
    target.rightNavigationView = Utils.findRequiredViewAsType(source, R.id.rightNavigationView, "field 'rightNavigationView'", NavigationView.class);
    // The add button has no field on the activity; it is looked up only to attach
    // onAddDentalOrderBtnClicked, so view2131296300 is the only reference to it here.
    view = Utils.findRequiredView(source, R.id.addDentalOrderBtn, "method 'onAddDentalOrderBtnClicked'");
    view2131296300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddDentalOrderBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first call leaves this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dueDateText = null;
    target.dueDateContainer = null;
    target.overdueCheckBox = null;
    target.dentalOrdersSwipeRefreshLayout = null;
    target.dentalOrdersRecyclerView = null;
    target.emptyTextView = null;
    target.overdueContainer = null;
    target.deleteDueDateIcon = null;
    target.dentalLabClinicSpinner = null;
    target.statusRecyclerView = null;
    target.filterDrawerLayout = null;
    target.rightNavigationView = null;

    // Removing each listener breaks its captured reference to the target activity.
    view2131296522.setOnClickListener(null);
    view2131296522 = null;
    view2131296719.setOnClickListener(null);
    view2131296719 = null;
    view2131296467.setOnClickListener(null);
    view2131296467 = null;
    view2131296300.setOnClickListener(null);
    view2131296300 = null;

    // Cleared last so the guard above fires on any later unbind call.
    this.target = null;
  }
}
