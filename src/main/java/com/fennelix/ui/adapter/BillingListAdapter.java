/*
 * Shows each invoice with its name, its total and its outstanding amount, using colour to mark the
 * outstanding amount's sign. On every bind, the bound invoice is stored as the tag of the row and
 * of its three action layouts. One shared click listener reads that tag back, maps the clicked
 * view's id to an action string and hands both to the registered OnItemClickListener.
 * setBillingList only swaps the list reference, so the caller must notify the adapter afterwards.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.BillingListResponseView;

import java.text.DecimalFormat;
import java.util.List;

public class BillingListAdapter extends RecyclerView.Adapter<BillingListAdapter.ViewHolder> {
    LogFactory.Log log = LogFactory.getLog(BillingListAdapter.class);

    private Context context;
    private List<BillingListResponseView.Invoices> invoicesList;
    private OnItemClickListener onItemClickListener;
    private boolean isLoadingAdded = false;

    public BillingListAdapter(Context context) {
        this.context = context;
    }

    public void setBillingList(List<BillingListResponseView.Invoices> invoicesList) {
        this.invoicesList = invoicesList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_billing_list_item_row, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        log.verbose("on bind view holder " + "position: " + position);

        BillingListResponseView.Invoices invoice = invoicesList.get(position);
        log.verbose("invoice: " + invoice.id);

        // Due is total minus paid. For example, total "500" and paid "200" give 300, while paid
        // "600" gives -100. Both strings must parse as numbers or the bind throws.
        double dueAmount = Double.parseDouble(invoice.totalAmount) - Double.parseDouble(invoice.amountPaid);

        // Tags are rewritten on every bind because holders are recycled. Without this, a click
        // would report the invoice the row showed before.
        viewHolder.itemView.setTag(invoice);
        viewHolder.payDetailLay.setTag(invoice);
        viewHolder.payRemainderLay.setTag(invoice);
        viewHolder.acceptPayLay.setTag(invoice);

        viewHolder.nameTextView.setText(invoice.name);

        // The absolute value hides the sign, so -100 displays as "100" and only the colour below
        // tells overpaid from owing.
        double dueValue = Math.abs(dueAmount);
        String formatedDueAmount = "0";
        if (dueAmount != 0) {
            formatedDueAmount = new DecimalFormat("0.##").format(dueValue);
        }
        viewHolder.dueAmountTextView.setText(String.format(context.getString(R.string.rupee_text), formatedDueAmount));
        // A positive due, meaning money still owed, is red. A negative due, meaning overpaid, uses
        // status_complete. Exactly zero shows "0" in black.
        if (dueAmount != 0) {
            viewHolder.dueAmountTextView.setTextColor(ContextCompat.getColor(context, (dueAmount > 0 ? R.color.red : R.color.status_complete)));
        } else {
            viewHolder.dueAmountTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // The total is shown as the raw totalAmount string, not run through DecimalFormat like the
        // due amount.
        viewHolder.totalCostTextView.setText(String.format(context.getString(R.string.rupee_text), invoice.totalAmount));

        // All four views share one listener instance. The listener tells them apart by view id,
        // not by any per-row closure.
        viewHolder.itemView.setOnClickListener(onClickListener);
        viewHolder.payDetailLay.setOnClickListener(onClickListener);
        viewHolder.payRemainderLay.setOnClickListener(onClickListener);
        viewHolder.acceptPayLay.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return invoicesList == null ? 0 : invoicesList.size();
    }

    /**
     * The three action layouts map to their own action strings. Any other clicked view, in
     * practice the row itself, falls to "billing_item_Detail". With no listener registered, the
     * click is dropped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on onBindViewHolder having set an Invoices tag on every view that carries
            // this listener.
            BillingListResponseView.Invoices invoices = (BillingListResponseView.Invoices) view.getTag();
            if (onItemClickListener != null) {
                String clickActionString;
                switch (view.getId()) {
                    case R.id.payDetailLay:
                        clickActionString = "billing_payment_detail";
                        break;
                    case R.id.payRemainderLay:
                        clickActionString = "billing_remainder";
                        break;
                    case R.id.acceptPayLay:
                        clickActionString = "billing_accept_payment";
                        break;
                    default:
                        clickActionString = "billing_item_Detail";
                }
                onItemClickListener.onItemClicked(invoices, clickActionString);
            }
        }
    };

    /**
     * Receives the tapped invoice plus one of four action strings chosen by which part of the row
     * was clicked.
     */
    public interface OnItemClickListener {
        void onItemClicked(BillingListResponseView.Invoices invoices, String clickActionString);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView, totalCostTextView, dueAmountTextView;
        private final ViewGroup payDetailLay;
        private final ViewGroup payRemainderLay;
        private final ViewGroup acceptPayLay;


        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            totalCostTextView = (TextView) itemView.findViewById(R.id.totalCostTextView);
            dueAmountTextView = (TextView) itemView.findViewById(R.id.dueAmountTextView);
            payDetailLay = (ViewGroup) itemView.findViewById(R.id.payDetailLay);
            payRemainderLay = (ViewGroup) itemView.findViewById(R.id.payRemainderLay);
            acceptPayLay = (ViewGroup) itemView.findViewById(R.id.acceptPayLay);
        }
    }
}
