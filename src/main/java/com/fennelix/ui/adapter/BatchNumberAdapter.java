/*
 * Supplies inventory batches to a spinner, showing each batch number with its quantity through a
 * formatted string resource. getView and getDropDownView both build rows through rowView, which
 * inflates a fixed layout and caches the text view in a ViewHolder tag. When negative inventory is
 * not allowed, batches with quantity below 1 are greyed in rowView and reported as disabled by
 * isEnabled. This stops them from being selected. When it is allowed, every batch keeps its normal
 * colour and stays selectable.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.ProductInventoryResponse;

import java.util.List;

public class BatchNumberAdapter extends ArrayAdapter<ProductInventoryResponse> {
    LogFactory.Log log = LogFactory.getLog(BatchNumberAdapter.class);

    private List<ProductInventoryResponse> productInventoryResponseList;
    private final int resourceId;
    private final int textViewId;
    private final Context context;
    /**
     * Set once at construction and used by both the colouring and the enable check.
     */
    private final boolean isNegativeInventoryAllowed;
    private LayoutInflater layoutInflater;

    public BatchNumberAdapter(Context context, int resource, int textViewResourceId, List<ProductInventoryResponse> productInventoryResponseList, boolean isNegativeInventoryAllowed) {
        super(context, resource, textViewResourceId, productInventoryResponseList);

        this.productInventoryResponseList = productInventoryResponseList;
        this.context = context;
        this.resourceId = resource;
        this.textViewId = textViewResourceId;
        this.isNegativeInventoryAllowed = isNegativeInventoryAllowed;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, position);
    }

    private View rowView(View convertView, int position) {
        ProductInventoryResponse item = getItem(position);
        View rowview = convertView;
        log.verbose("product inventory position: " + position);

        BatchNumberAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BatchNumberAdapter.ViewHolder();
            // Get new layout inflater instance.
            layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the row view
            rowview = layoutInflater.inflate(R.layout.batch_no_spinner_dropdown_item,
                    null, false);
            // Get the text view reference.
            viewHolder.text1 = (TextView) rowview.findViewById(R.id.batchNoText);
            // The layout's original colours are kept so a recycled row that had been greyed can be
            // returned to normal when it shows an in-stock batch.
            viewHolder.defaultTextColors = viewHolder.text1.getTextColors();
            // Set the holder to the row view.
            rowview.setTag(viewHolder);
        } else {
            viewHolder = (BatchNumberAdapter.ViewHolder) convertView.getTag();
        }
        if (item != null) {
            // The format string receives the batch number and the quantity as text, so a quantity
            // of 0 is shown as "0".
            viewHolder.text1.setText(String.format(App.get().getApplicationContext().getString(R.string.text_batch_name_number),
                    item.batchNumber,
                    String.valueOf(item.quantity)));

            // Out-of-stock batches are greyed out unless negative inventory is allowed
            if (!isNegativeInventoryAllowed) {
                if (item.quantity < 1) {
                    viewHolder.text1.setTextColor(ContextCompat.getColor(context, R.color.grey_lighter));
                } else {
                    viewHolder.text1.setTextColor(viewHolder.defaultTextColors);
                }
            }
        }
        return rowview;
    }

    @Override
    public boolean isEnabled(int position) {
        return checkQuantityAndDisable(position);
    }

    private boolean checkQuantityAndDisable(int position) {
        boolean enable = true;
        if (!isNegativeInventoryAllowed) {
            // A null list leaves every position enabled. Otherwise a batch with quantity 0 or
            // below returns false, as does the 0 at 0 < 1.
            if (productInventoryResponseList != null && productInventoryResponseList.get(position).quantity < 1) {
                enable = false;
            }
        }
        return enable;
    }

    /**
     * Stored as the row's tag so a recycled row reuses its text view and original colours.
     */
    public class ViewHolder {
        TextView text1;
        ColorStateList defaultTextColors;
    }
}
