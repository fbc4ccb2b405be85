/*
 * Binds the activity's annotated view fields to the layout and wires its two click handlers, and
 * is created when the activity calls ButterKnife.bind. The constructor looks each required view up
 * by id in the source view, casts it and stores it in the target's field. The profile image and
 * the empty-upload box each get a debounced click listener that calls the matching activity
 * method, and both views are also kept here so unbind can remove those listeners. unbind nulls
 * every field, removes the listeners and drops the target; a second call throws.
 */
package com.fennelix.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennelix.R;

public class HealthCenterDetailActivity_ViewBinding<T extends HealthCenterDetailActivity> implements Unbinder {
    /**
     * The bound activity; set to null by unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * Holds the profile image view so unbind can clear its click listener after the target's field
     * has been nulled.
     */
    private View view2131296597;

    /**
     * Holds the empty-upload box so unbind can clear its listener the same way.
     */
    private View view2131296542;

    @UiThread
    public HealthCenterDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an error naming the field when the layout lacks the id or the
        // view has a different type, so the layout must contain all of these views.
        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
        target.contactEditText = Utils.findRequiredViewAsType(source, R.id.contactEditText, "field 'contactEditText'", EditText.class);
        target.feesEditText = Utils.findRequiredViewAsType(source, R.id.feesEditText, "field 'feesEditText'", EditText.class);
        target.addressEditText = Utils.findRequiredViewAsType(source, R.id.addressEditText, "field 'addressEditText'", EditText.class);
        // One lookup serves both the field and the click method, so the description names both for
        // the error message.
        view = Utils.findRequiredView(source, R.id.healthCenterProfileImageView, "field 'healthCenterProfileImageView' and method 'onProfileImageViewClicked'");
        target.healthCenterProfileImageView = Utils.castView(view, R.id.healthCenterProfileImageView, "field 'healthCenterProfileImageView'", ImageView.class);
        view2131296597 = view;
        // The debounced listener ignores another tap that arrives before the first one is handled,
        // so onProfileImageViewClicked does not open two full-screen screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProfileImageViewClicked();
            }
        });
        target.healthCenterPhotoRecyclerView = Utils.findRequiredViewAsType(source, R.id.healthCenterPhotoRecyclerView, "field 'healthCenterPhotoRecyclerView'", RecyclerView.class);
        target.emptyImageListTextView = Utils.findRequiredViewAsType(source, R.id.emptyImageListTextView, "field 'emptyImageListTextView'", TextView.class);
        target.healthCenterNameText = Utils.findRequiredViewAsType(source, R.id.healthCenterNameText, "field 'healthCenterNameText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.emptyUploadHealthCenterImage, "field 'emptyUploadHealthCenterImage' and method 'OnUploadHealthCenterImageClicked'");
        target.emptyUploadHealthCenterImage = Utils.castView(view, R.id.emptyUploadHealthCenterImage, "field 'emptyUploadHealthCenterImage'", ViewGroup.class);
        view2131296542 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnUploadHealthCenterImageClicked();
            }
        });
        target.nameIcon = Utils.findRequiredViewAsType(source, R.id.nameIcon, "field 'nameIcon'", ImageView.class);
        target.contactIcon = Utils.findRequiredViewAsType(source, R.id.contactIcon, "field 'contactIcon'", ImageView.class);
        target.feesIcon = Utils.findRequiredViewAsType(source, R.id.feesIcon, "field 'feesIcon'", ImageView.class);
        target.addressIcon = Utils.findRequiredViewAsType(source, R.id.addressIcon, "field 'addressIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nameEditText = null;
        target.contactEditText = null;
        target.feesEditText = null;
        target.addressEditText = null;
        target.healthCenterProfileImageView = null;
        target.healthCenterPhotoRecyclerView = null;
        target.emptyImageListTextView = null;
        target.healthCenterNameText = null;
        target.emptyUploadHealthCenterImage = null;
        target.nameIcon = null;
        target.contactIcon = null;
        target.feesIcon = null;
        target.addressIcon = null;

        // Listeners are removed through the stored views, since the target's fields were nulled
        // above, and then those references are dropped as well.
        view2131296597.setOnClickListener(null);
        view2131296597 = null;
        view2131296542.setOnClickListener(null);
        view2131296542 = null;

        this.target = null;
    }
}
