/*
 * Fills one row per invoice product line with its name, unit cost, quantity and a computed line
 * total. setList only stores the list reference and refreshes nothing, so the caller must notify
 * the adapter after calling it. Until then, getItemCount reports zero rows and binding never runs.
 * Each bind parses the cost and quantity strings, multiplies them and formats the product for the
 * total column.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.InvoiceDetailResponse;

import java.text.DecimalFormat;
import java.util.List;

public class BillingDetailAdapter extends RecyclerView.Adapter<BillingDetailAdapter.ViewHolder> {
    LogFactory.Log log = LogFactory.getLog(BillingDetailAdapter.class);

    private final Context context;
    private List<InvoiceDetailResponse.Products> productsList;

    public BillingDetailAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<InvoiceDetailResponse.Products> productsList) {
        this.productsList = productsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_billing_detail_item_row, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        log.verbose("position: " + position);

        InvoiceDetailResponse.Products products = productsList.get(position);
        log.verbose("products: " + products);

        viewHolder.itemText.setText(products.name);
        // The cost string goes into the rupee_text format as received, so it keeps whatever digits
        // the response carried.
        viewHolder.costText.setText(String.format(context.getString(R.string.rupee_text), products.cost));
        viewHolder.qtyText.setText(products.quantity);

        // Both fields must be numeric strings. A null field throws NullPointerException and a
        // non-numeric one throws NumberFormatException. For example, cost "12.5" and quantity "3"
        // give 37.5.
        double total = Double.parseDouble(products.cost) * Double.parseDouble(products.quantity);
        log.verbose("total: " + total);
        // Zero skips the formatter so it always reads "0". The "0.##" pattern has one required
        // integer digit, so 0.5 prints as "0.5".
        String formatedTotal = "0";
        if (total != 0) {
            // "0.##" keeps at most two fraction digits and drops trailing zeros, so 37.5 prints
            // "37.5", 40.0 prints "40" and 37.456 rounds to "37.46".
            formatedTotal = new DecimalFormat("0.##").format(total);
        }
        viewHolder.totalText.setText(String.format(context.getString(R.string.rupee_text), formatedTotal));
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows, so onBindViewHolder cannot reach productsList before
        // setList has supplied it.
        return productsList != null ? productsList.size() : 0;
    }

    /**
     * Looks up the four text views once per inflated row, so rebinding a recycled row only sets
     * their text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView itemText;
        private final TextView costText;
        private final TextView qtyText;
        private final TextView totalText;


        public ViewHolder(View itemView) {
            super(itemView);
            itemText = (TextView) itemView.findViewById(R.id.itemText);
            costText = (TextView) itemView.findViewById(R.id.costText);
            qtyText = (TextView) itemView.findViewById(R.id.qtyText);
            totalText = (TextView) itemView.findViewById(R.id.totalText);
        }
    }
}
