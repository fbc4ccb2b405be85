/*
 * Shows a read-only list of invoice payments, one row per entry with date, amount, payment mode
 * and comment. setPaymentDetailList supplies the list, and onBindViewHolder formats each field.
 * Rows have no click handling.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.InvoicePayDetailListResponseView;
import com.fennelix.utils.DateConversionUtils;

import java.util.List;

public class PaymentDetailListAdapter extends RecyclerView.Adapter<PaymentDetailListAdapter.ViewHolder> {

    LogFactory.Log log = LogFactory.getLog(PaymentDetailListAdapter.class);
    /**
     * Null until set. getItemCount returns 0 for null, so no row is bound before then.
     */
    private List<InvoicePayDetailListResponseView> list;
    private Context context;

    public PaymentDetailListAdapter(Context context) {
        this.context = context;
    }

    public void setPaymentDetailList(List<InvoicePayDetailListResponseView> list) {
        this.list = list;
    }

    @Override
    public PaymentDetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_payment_detail_invoice_item_row, parent, false);
        return new PaymentDetailListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        log.verbose("on bind holder position: " + position);
        final InvoicePayDetailListResponseView responseView = list.get(position);
        log.verbose("invoice response view : " + responseView);

        // createdDate is parsed with a UTC-style pattern whose T and Z are literal text, then
        // rewritten as day, full month name and year separated by hyphens.
        final String date = DateConversionUtils.convertSimpleDateFormat(responseView.createdDate,
                "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMMM-yyyy");
        log.verbose("date: " + date);
        holder.dateTextView.setText(date);
        // The rupee_text resource is used as a format string with totalPaid as its only argument,
        // so the amount appears only where that string has a format specifier for it.
        holder.amountPaidTextView.setText(String.format(context.getString(R.string.rupee_text), responseView.totalPaid));
        holder.payModeTextView.setText(responseView.paymentMode);
        // A null or empty comment shows the text_na string instead.
        final String comment = !TextUtils.isEmpty(responseView.comment) ? responseView.comment : context.getString(R.string.text_na);
        holder.commentTextView.setText(comment);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView dateTextView;
        private final TextView amountPaidTextView;
        private final TextView payModeTextView;
        private final TextView commentTextView;

        public ViewHolder(View view) {
            super(view);
            dateTextView = (TextView) view.findViewById(R.id.dateTextView);
            amountPaidTextView = (TextView) view.findViewById(R.id.amountPaidTextView);
            payModeTextView = (TextView) view.findViewById(R.id.payModeTextView);
            commentTextView = (TextView) view.findViewById(R.id.commentTextView);
        }
    }
}
