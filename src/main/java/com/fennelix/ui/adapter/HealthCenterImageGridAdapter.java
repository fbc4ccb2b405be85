/*
 * Shows health-center images in a grid and, for an owner, appends one extra footer cell that
 * starts an upload. getItemCount adds that footer only when isOwner is true, and getItemViewType
 * marks the position just past the last image as the footer, so both depend on the same list size.
 * onCreateViewHolder inflates a cell or footer layout by type, and onBindViewHolder tells them
 * apart by holder class. Each image entry is parsed into a path, joined to the base URL, loaded
 * with Glide and reported through OnImageClickListener when tapped.
 */
package com.fennelix.ui.adapter;

import com.fennelix.app.Constants;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.utils.GlideUtils;

import java.util.List;
import java.util.regex.Pattern;

public class HealthCenterImageGridAdapter extends RecyclerView.Adapter<HealthCenterImageGridAdapter.CellViewHolder> {

    LogFactory.Log log = LogFactory.getLog(HealthCenterImageGridAdapter.class);
    private List<String> imageList;
    private Context context;
    private OnImageClickListener onImageClickListener;
    private boolean isOwner;

    /**
     * The two values only need to differ from each other so onCreateViewHolder can pick the
     * layout.
     */
    private static final int VIEW_TYPE_FOOTER = 12;
    private static final int VIEW_TYPE_CELL = 21;

    public HealthCenterImageGridAdapter(Context context, boolean isOwner) {
        this.context = context;
        this.isOwner = isOwner;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener {
        public void onImageClicked(String imageUrl);

        public void onUploadImageClicked();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 images and isOwner true, getItemCount is 4 and position 3 is the footer. When
        // isOwner is false no position reaches imageList.size(), so every item is a cell.
        if (position == imageList.size()) {
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_CELL;
    }

    @Override
    public CellViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_CELL) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_health_center_image_row_item, parent, false);
            return new CellViewHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_footer_upload_icon, parent, false);
            // FooterViewHolder extends CellViewHolder so both fit the adapter's single holder
            // type. Its superclass constructor also looks up the cell ids inside the footer
            // layout.
            return new FooterViewHolder(itemView);
        }
    }

    public class CellViewHolder extends RecyclerView.ViewHolder {

        private final ImageView healthCenterImage;
        private final ProgressBar progressBar;

        public CellViewHolder(View itemView) {
            super(itemView);
            healthCenterImage = (ImageView) itemView.findViewById(R.id.healthCenterImage);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    private class FooterViewHolder extends CellViewHolder {

        private final ImageView uploadHealthCenterImage;

        private FooterViewHolder(View itemView) {
            super(itemView);
            uploadHealthCenterImage = (ImageView) itemView.findViewById(R.id.uploadHealthCenterImage);
        }
    }

    /**
     * Used only by the footer. It carries no data and only signals the listener to start an
     * upload.
     */
    private View.OnClickListener onUploadImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            log.verbose("on upload image click listener");
            if (onImageClickListener != null) {
                onImageClickListener.onUploadImageClicked();
            }
        }
    };

    @Override
    public void onBindViewHolder(final CellViewHolder holder, int position) {

        log.verbose("onBindViewHolder position: " + position);
        // Checked before imageList.get because the footer position equals imageList.size() and
        // would be out of range.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).uploadHealthCenterImage.setOnClickListener(onUploadImageClickListener);
        } else {

            final String image = imageList.get(position);
            log.verbose("image: " + image);
            if (!TextUtils.isEmpty(image)) {
                // Each entry holds "$$" followed by the path. Pattern.quote makes "$"
                // literal rather than a regex anchor. For "x$$/a.png" the path is "/a.png". "x$$"
                // or an entry without "$$" gives an empty path.
                final String[] imageParts = image.split(Pattern.quote("$$"), -1);
                final String healthCenterPic = imageParts.length > 1 ? imageParts[1] : "";
                final String imageUrl = Constants.PROFILE_PIC_BASE_URL + healthCenterPic;
                log.verbose("imageUrl: " + imageUrl);

                GlideUtils.showGlideImage(context, holder.healthCenterImage, imageUrl, R.drawable.health_center_default_icon, false, holder.progressBar);

                holder.itemView.setTag(imageUrl);
                // A new listener per bind captures this entry's imageUrl and healthCenterPic, so a
                // recycled holder reports the URL of the row it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        log.verbose("imageUrl: " + imageUrl);
                        if (onImageClickListener != null) {
                            if (!TextUtils.isEmpty(healthCenterPic)) {
                                onImageClickListener.onImageClicked(imageUrl);
                            } else {
                                // An empty string is sent when the entry has no path, since
                                // imageUrl would then be only the base prefix.
                                onImageClickListener.onImageClicked("");
                            }
                        }
                    }
                });
            } else {
                // The tag and click listener are cleared because holders are reused; otherwise an
                // empty entry would keep the tap behaviour of the row previously bound here.
                holder.healthCenterImage.setImageResource(R.drawable.health_center_default_icon);
                holder.itemView.setTag(null);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (imageList != null) {
            // The footer counts as one extra item only for owners. A null list gives 0, so the
            // footer is hidden too.
            return imageList.size() + ((isOwner) ? 1 : 0);
        }
        return 0;
    }
}
