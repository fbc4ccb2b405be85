/*
 * Connects an AddPrescriptionActivity to its layout using ButterKnife. The constructor looks up
 * each required view by id and stores it into the activity's fields. It also attaches debounced
 * click listeners that forward to the activity's handler methods. Views that carry a click handler
 * are also kept in this object's private fields so that unbind can detach their listeners later.
 * unbind reverses the constructor by clearing the activity fields, removing the listeners and
 * dropping the target, and a second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class AddPrescriptionActivity_ViewBinding<T extends AddPrescriptionActivity> implements Unbinder {
  /**
   * Activity being bound; set by the constructor and nulled by unbind, which uses null to detect a
   * repeated call.
   */
  protected T target;

  /**
   * Each ...View field keeps a view that received a click listener so unbind can remove that
   * listener; the five cancel views are also stored in the activity's own fields.
   */
  private View cancelImageView1View;

  private View cancelImageView2View;

  private View cancelImageView3View;

  private View cancelImageView4View;

  private View cancelImageView5View;

  /**
   * The save button and the five frames have no field in the activity, so these references are the
   * only handle unbind has for detaching their listeners.
   */
  private View savePrescriptionButtonView;

  private View addPrescriptionFrame1View;

  private View addPrescriptionFrame2View;

  private View addPrescriptionFrame3View;

  private View addPrescriptionFrame4View;

  private View addPrescriptionFrame5View;

  /**
   * Touches views, so it must run on the main thread. Every lookup is required: a missing id or a
   * view of the wrong type throws IllegalStateException naming the quoted field or method, and the
   * views after it are left unbound.
   */
  @UiThread
  public AddPrescriptionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Plain field bindings: each id is found under source and cast to the declared widget type.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.contactText = Utils.findRequiredViewAsType(source, R.id.contactText, "field 'contactText'", TextView.class);
    target.emailText = Utils.findRequiredViewAsType(source, R.id.emailText, "field 'emailText'", TextView.class);
    target.cityText = Utils.findRequiredViewAsType(source, R.id.cityText, "field 'cityText'", TextView.class);
    target.doctorHealthCenterSpinner = Utils.findRequiredViewAsType(source, R.id.doctorHealthCenterSpinner, "field 'doctorHealthCenterSpinner'", Spinner.class);
    target.addPrescriptionImage1 = Utils.findRequiredViewAsType(source, R.id.addPrescriptionImage1, "field 'addPrescriptionImage1'", ImageView.class);
    target.addPrescriptionImage2 = Utils.findRequiredViewAsType(source, R.id.addPrescriptionImage2, "field 'addPrescriptionImage2'", ImageView.class);
    target.addPrescriptionImage3 = Utils.findRequiredViewAsType(source, R.id.addPrescriptionImage3, "field 'addPrescriptionImage3'", ImageView.class);
    target.addPrescriptionImage4 = Utils.findRequiredViewAsType(source, R.id.addPrescriptionImage4, "field 'addPrescriptionImage4'", ImageView.class);
    target.addPrescriptionImage5 = Utils.findRequiredViewAsType(source, R.id.addPrescriptionImage5, "field 'addPrescriptionImage5'", ImageView.class);
    // A view used both as a field and as a click source is found once, cast for the field, then
    // given a listener; the description names both uses so a failed lookup reports either.
    view = Utils.findRequiredView(source, R.id.cancelImageView1, "field 'cancelImageView1' and method 'onCancelImageView1Clicked'");
    target.cancelImageView1 = Utils.castView(view, R.id.cancelImageView1, "field 'cancelImageView1'", ImageView.class);
    cancelImageView1View = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier one has been
    // dispatched, so a fast double tap reaches the handler once. The anonymous listener captures
    // target, which is why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageView1Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelImageView2, "field 'cancelImageView2' and method 'onCancelImageView2Clicked'");
    target.cancelImageView2 = Utils.castView(view, R.id.cancelImageView2, "field 'cancelImageView2'", ImageView.class);
    cancelImageView2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageView2Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelImageView3, "field 'cancelImageView3' and method 'onCancelImageView3Clicked'");
    target.cancelImageView3 = Utils.castView(view, R.id.cancelImageView3, "field 'cancelImageView3'", ImageView.class);
    cancelImageView3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageView3Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelImageView4, "field 'cancelImageView4' and method 'onCancelImageView4Clicked'");
    target.cancelImageView4 = Utils.castView(view, R.id.cancelImageView4, "field 'cancelImageView4'", ImageView.class);
    cancelImageView4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageView4Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelImageView5, "field 'cancelImageView5' and method 'onCancelImageView5Clicked'");
    target.cancelImageView5 = Utils.castView(view, R.id.cancelImageView5, "field 'cancelImageView5'", ImageView.class);
    cancelImageView5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelImageView5Clicked(p0);
      }
    });
    // The save button is bound only for its click; the activity holds no field for it.
    view = Utils.findRequiredView(source, R.id.savePrescriptionButton, "method 'onSavePrescriptionButton'");
    savePrescriptionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSavePrescriptionButton(p0);
      }
    });
    // Taps land on the frame around each prescription image, not on the ImageView itself. Frame N
    // calls onAddPrescriptionImageNClicked, so the numbering of frames and handlers must stay
    // aligned.
    view = Utils.findRequiredView(source, R.id.addPrescriptionFrame1, "method 'onAddPrescriptionImage1Clicked'");
    addPrescriptionFrame1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionImage1Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addPrescriptionFrame2, "method 'onAddPrescriptionImage2Clicked'");
    addPrescriptionFrame2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionImage2Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addPrescriptionFrame3, "method 'onAddPrescriptionImage3Clicked'");
    addPrescriptionFrame3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionImage3Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addPrescriptionFrame4, "method 'onAddPrescriptionImage4Clicked'");
    addPrescriptionFrame4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionImage4Clicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addPrescriptionFrame5, "method 'onAddPrescriptionImage5Clicked'");
    addPrescriptionFrame5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPrescriptionImage5Clicked(p0);
      }
    });
  }

  /**
   * Subclasses overriding this must call super, as CallSuper requires. The local copy gives the
   * null check and the field clearing a single read of target.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once unbind has run, target is null, so a second call throws; each binding may be unbound
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's view fields stops it holding views from a layout that is gone; any
    // later use of these fields in the activity throws NullPointerException.
    target.nameText = null;
    target.contactText = null;
    target.emailText = null;
    target.cityText = null;
    target.doctorHealthCenterSpinner = null;
    target.addPrescriptionImage1 = null;
    target.addPrescriptionImage2 = null;
    target.addPrescriptionImage3 = null;
    target.addPrescriptionImage4 = null;
    target.addPrescriptionImage5 = null;
    target.cancelImageView1 = null;
    target.cancelImageView2 = null;
    target.cancelImageView3 = null;
    target.cancelImageView4 = null;
    target.cancelImageView5 = null;

    // Removing each listener breaks the path from the view back to the activity through the
    // captured target; the field is then nulled because it is never used again.
    cancelImageView1View.setOnClickListener(null);
    cancelImageView1View = null;
    cancelImageView2View.setOnClickListener(null);
    cancelImageView2View = null;
    cancelImageView3View.setOnClickListener(null);
    cancelImageView3View = null;
    cancelImageView4View.setOnClickListener(null);
    cancelImageView4View = null;
    cancelImageView5View.setOnClickListener(null);
    cancelImageView5View = null;
    savePrescriptionButtonView.setOnClickListener(null);
    savePrescriptionButtonView = null;
    addPrescriptionFrame1View.setOnClickListener(null);
    addPrescriptionFrame1View = null;
    addPrescriptionFrame2View.setOnClickListener(null);
    addPrescriptionFrame2View = null;
    addPrescriptionFrame3View.setOnClickListener(null);
    addPrescriptionFrame3View = null;
    addPrescriptionFrame4View.setOnClickListener(null);
    addPrescriptionFrame4View = null;
    addPrescriptionFrame5View.setOnClickListener(null);
    addPrescriptionFrame5View = null;

    // Clearing target last marks the binding as spent for the guard above.
    this.target = null;
  }
}
