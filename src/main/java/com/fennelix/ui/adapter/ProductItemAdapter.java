/*
 * Binds each selected product to a row showing its name, quantity, struck-through MRP total, net
 * total, and optional discount and tax labels. The plus and minus buttons go through
 * calculateTotalValues, which recomputes both totals from the model's string fields and writes the
 * new quantity into the row and the model. After each button press the listener gets the whole
 * list, so the caller can refresh its own sums. When the stored module name contains "inventory",
 * initBatchNoSpinner reads the negative-inventory setting and fills a batch spinner. The batch
 * chosen there caps how far plus can raise the quantity.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.SelectedProductModel;
import com.fennelix.rest.models.responses.ProductInventoryResponse;
import com.fennelix.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the chosen products with quantity plus/minus buttons, struck-through MRP, totals and, in
 * inventory mode, a batch number spinner. The negative-inventory flag is an adapter field shared
 * by every row; the batch used for the stock check is held per row.
 */
public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.ViewHolder> {

    LogFactory.Log log = LogFactory.getLog(ProductItemAdapter.class);
    /**
     * Held by reference from setList. The plus/minus handlers pass this same list to the listener,
     * and removeItem/restoreItem edit it in place.
     */
    private List<SelectedProductModel> productModelList;
    private Context context;
    private OnPlusMinusListener onPlusMinusListener;
    private DecimalFormat decimalFormat;
    /**
     * Stays false until an inventory row is bound. calculateTotalValues reads it for every row, so
     * the most recent inventory bind decides the limit for all rows.
     */
    private boolean isNegativeInventoryAllowed;

    public ProductItemAdapter(Context context) {
        this.context = context;
        // Keeps at most two fraction digits and forces none, so 12.5 shows as "12.5", 10.0 as "10"
        // and 0.5 as "0.5".
        decimalFormat = new DecimalFormat("0.##");
    }

    /**
     * No change notification is sent here, so a RecyclerView already showing rows won't redraw
     * until the adapter is notified.
     */
    public void setList(List<SelectedProductModel> list) {
        productModelList = list;
    }

    public void setPlusMinusClickListener(OnPlusMinusListener onPlusMinusListener) {
        this.onPlusMinusListener = onPlusMinusListener;
    }

    @Override
    public ProductItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_product_item_row, parent, false);

        return new ProductItemAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ProductItemAdapter.ViewHolder holder, int position) {
        log.verbose("position: " + position);
        final SelectedProductModel selectedProductModel = productModelList.get(position);
        log.verbose("selected Product model: " + selectedProductModel);
        holder.nameText.setText(selectedProductModel.getName());
        holder.qtyText.setText(selectedProductModel.getQuantity());
        // A change of 0 only redraws the totals from the model's current quantity. The stock check
        // is skipped for zero, so binding never refuses.
        calculateTotalValues(holder, selectedProductModel, 0);
        // ORs the strike flag into the existing flags, so other paint flags stay and a recycled
        // holder that already has it is unaffected.
        holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String offText = "";
        // A percent discount reads like "10%". Any other discount is passed through rs_str as an
        // amount.
        if (selectedProductModel.isDiscountInPercent())
            offText = selectedProductModel.getDiscount() + "%";
        else
            offText = String.format(context.getString(R.string.rs_str), selectedProductModel.getDiscount());
        // Both labels are hidden first because holders are recycled. Without this, a row with no
        // discount or tax would keep the previous product's label.
        holder.discountText.setVisibility(View.GONE);
        holder.taxText.setVisibility(View.GONE);
        if (Utils.isTextToShown(selectedProductModel.getDiscount())) {
            holder.discountText.setText(String.format(context.getString(R.string.off_str), offText));
            holder.discountText.setVisibility(View.VISIBLE);
        }
        if (Utils.isTextToShown(selectedProductModel.getTax())) {
            holder.taxText.setText(String.format(context.getString(R.string.tax_str), selectedProductModel.getTax() + "%"));
            holder.taxText.setVisibility(View.VISIBLE);
        }
        holder.plusImg.setTag(selectedProductModel);
        holder.minusImg.setTag(selectedProductModel);
        // Listeners are replaced on every bind and capture this bind's model and holder, so a
        // recycled holder never changes an old product.
        holder.plusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateTotalValues(holder, selectedProductModel, 1);
                if (onPlusMinusListener != null)
                    onPlusMinusListener.onPlusClicked(productModelList);
            }
        });
        holder.minusImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus stops at 1: with quantity "1" it returns before any change or listener
                // call. The quantity must be an integer string, or parseInt throws.
                if (Integer.parseInt(selectedProductModel.getQuantity()) <= 1)
                    return;
                calculateTotalValues(holder, selectedProductModel, -1);
                if (onPlusMinusListener != null)
                    onPlusMinusListener.onMinusClicked(productModelList);
            }
        });
        // Read from default shared preferences on every bind. The match is a substring test, so
        // any module name containing "inventory" shows the spinner.
        String moduleName = App.get().getDefaultAppSharedPreferences().getString(
                "module_name", "");
        boolean isModuleInventory = !TextUtils.isEmpty(moduleName) && moduleName.contains("inventory");
        holder.batchNoSpinner.setVisibility(isModuleInventory ? View.VISIBLE : View.GONE);
        if (isModuleInventory)
            initBatchNoSpinner(holder, selectedProductModel, isNegativeInventoryAllowed);
    }

    private void initBatchNoSpinner(final ViewHolder holder, final SelectedProductModel selectedProductModel,
                                    boolean negativeInventoryAllowed) {
        // A missing extra_setting, or one that fails to parse, leaves the shared flag at its
        // previous value. A parsed object without the key sets it to false.
        String extraSettings = App.get().getDefaultAppSharedPreferences()
                .getString("extra_setting", "");
        if (!TextUtils.isEmpty(extraSettings)) {
            try {
                JSONObject jsonObject = new JSONObject(extraSettings);
                isNegativeInventoryAllowed = jsonObject.optBoolean("isNegativeInventoryAllowed", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With exactly one batch and negative inventory off, a batch with quantity below 1 hides
        // the spinner. With two or more batches the spinner stays visible whatever their stock.
        if (selectedProductModel.getInventoryList() != null &&
                selectedProductModel.getInventoryList().size() == 1) {
            ProductInventoryResponse productInventoryResponse = selectedProductModel.getInventoryList().get(0);
            if (!isNegativeInventoryAllowed && productInventoryResponse.quantity < 1)
                holder.batchNoSpinner.setVisibility(View.GONE);
        }
        BatchNumberAdapter adapter = new BatchNumberAdapter(context,
                android.R.layout.simple_spinner_item,
                android.R.id.text1, selectedProductModel.getInventoryList(), isNegativeInventoryAllowed);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Cleared before the adapter is attached so a recycled holder does not keep the previous
        // product's batch. Until onItemSelected fires, calculateTotalValues applies no stock
        // limit.
        holder.selectedBatchNoItem = null;
        holder.batchNoSpinner.setAdapter(adapter);
        // getSelectedProductInventory is used as the spinner's starting position, so it must be a
        // valid index into the inventory list.
        holder.batchNoSpinner.setSelection(selectedProductModel.getSelectedProductInventory());
        holder.batchNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // With an empty inventory list the holder's batch stays null, so plus is never
                // limited by stock.
                if (!selectedProductModel.getInventoryList().isEmpty()) {
                    // The selected batch is held on the row's holder, so the stock check uses
                    // this row's selection.
                    holder.selectedBatchNoItem = selectedProductModel.getInventoryList().get(pos);
                    selectedProductModel.setBatchNumber(holder.selectedBatchNoItem.batchNumber);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * quantityChange is -1, 0 or +1. When the new quantity exceeds the selected batch's stock and
     * negative inventory is off, nothing changes: with stock 5 and quantity 5, plus gives 6 > 5
     * and returns. MRP, discount and tax must parse as doubles.
     */
    private void calculateTotalValues(ViewHolder holder, SelectedProductModel selectedProductModel, int quantityChange) {
        int productQty = Integer.parseInt(selectedProductModel.getQuantity()) + quantityChange;
        if (quantityChange != 0 && holder.selectedBatchNoItem != null && holder.selectedBatchNoItem.quantity < productQty &&
                !isNegativeInventoryAllowed)
            return;
        // The MRP label shows the undiscounted, untaxed line total: MRP "50" with quantity 3 gives
        // "150". The net total comes from Utils.calculateTotalPrice using discount, tax and the
        // percent flag.
        double singleProductMrp = Double.parseDouble(selectedProductModel.getMrp());
        double total_price = Utils.calculateTotalPrice(singleProductMrp, productQty,
                Double.parseDouble(selectedProductModel.getDiscount()),
                Double.parseDouble(selectedProductModel.getTax()), selectedProductModel.isDiscountInPercent());

        holder.mrpText.setText(String.format(context.getString(R.string.rs_str), decimalFormat.format(singleProductMrp * productQty)));
        holder.totalText.setText(String.format(context.getString(R.string.rs_str), decimalFormat.format(total_price)));
        holder.qtyText.setText(String.valueOf(productQty));
        // The model is updated last, so the early return above leaves both the model and the row
        // untouched.
        selectedProductModel.setQuantity(String.valueOf(productQty));
    }

    @Override
    public int getItemCount() {
        if (productModelList != null)
            return productModelList.size();
        return 0;
    }

    /**
     * removeItem and restoreItem change the shared list in place and send position-specific
     * notifications so RecyclerView can animate. Restoring an item at the index it was removed
     * from reverses the removal.
     */
    public void removeItem(int position) {
        productModelList.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(SelectedProductModel item, int position) {
        productModelList.add(position, item);
        notifyItemInserted(position);
    }

    public interface OnPlusMinusListener {
        void onPlusClicked(List<SelectedProductModel> list);

        void onMinusClicked(List<SelectedProductModel> list);
    }

    /**
     * Holds one row's views plus the batch currently picked in its spinner. That batch is reset
     * each time the row is bound in inventory mode.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText, qtyText, totalText, mrpText, discountText, taxText;
        private final RelativeLayout viewBackground;
        public final RelativeLayout viewForeground;
        public final ImageView plusImg, minusImg;
        public final Spinner batchNoSpinner;
        private ProductInventoryResponse selectedBatchNoItem;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameText);
            qtyText = itemView.findViewById(R.id.qtyText);
            totalText = itemView.findViewById(R.id.totalText);
            mrpText = itemView.findViewById(R.id.mrpText);
            discountText = itemView.findViewById(R.id.discountText);
            taxText = itemView.findViewById(R.id.taxText);
            viewBackground = itemView.findViewById(R.id.view_background);
            viewForeground = itemView.findViewById(R.id.view_foreground);
            plusImg = itemView.findViewById(R.id.plusImg);
            minusImg = itemView.findViewById(R.id.minusImg);
            batchNoSpinner = itemView.findViewById(R.id.batchNoSpinner);
        }
    }
}
