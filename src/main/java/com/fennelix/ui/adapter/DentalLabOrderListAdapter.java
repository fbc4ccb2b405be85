/*
 * Lists dental lab orders with patient, lab, work type and delivery date, plus a status spinner
 * the user can change in place. All rows share one five-entry status adapter. A spinner is enabled
 * only while its order's status is pending or sent. A user selection that differs from the stored
 * status shows a progress dialog and sends an update through DentalLabRequestService. On success,
 * the callback writes the new status into the list and relocks the spinner if needed. On failure,
 * it restores the previous selection and shows a red snackbar. The context must be a
 * BaseAppCompatActivity for those dialog and snackbar calls.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DentalLabUpdateDataRequest;
import com.fennelix.rest.models.responses.DentalLabOrderListResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DentalLabRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class DentalLabOrderListAdapter extends RecyclerView.Adapter<DentalLabOrderListAdapter.ViewHolder> {
    LogFactory.Log log = LogFactory.getLog(DentalLabOrderListAdapter.class);

    /**
     * These two statuses are the only ones isStatusEnabled treats as still editable.
     */
    private static final String STATUS_PENDING = "pending";
    private static final String STATUS_SENT = "sent";

    private Context context;
    private List<DentalLabOrderListResponse.Data> dentalOrderList;
    private List<String> statusList;
    /**
     * A single ArrayAdapter backs every row's spinner, so its status list and order are the same
     * for all orders.
     */
    private final ArrayAdapter<String> statusArrayAdapter;

    public DentalLabOrderListAdapter(Context context) {
        this.context = context;
        statusList = new ArrayList<>();
        statusList.add(STATUS_PENDING);
        statusList.add(STATUS_SENT);
        statusList.add("accept");
        statusList.add("reject");
        statusList.add("cancel");
        // The item layout must contain a TextView with id android.R.id.text1, since ArrayAdapter
        // writes each status string there.
        statusArrayAdapter = new ArrayAdapter<String>(context, R.layout.dental_lab_spinner_item, android.R.id.text1, statusList);
        statusArrayAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
    }

    public void setList(List<DentalLabOrderListResponse.Data> dentalOrderList) {
        this.dentalOrderList = dentalOrderList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adaper_dental_lab_orders_item_row, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        log.verbose("holder position: " + position);
        // A one-element array lets the anonymous listener count its own calls. A fresh counter is
        // made on every bind, so each rebinding skips its first selection event again.
        final int[] check = {0};
        final DentalLabOrderListResponse.Data dentalListResponse = dentalOrderList.get(position);
        log.verbose("data: " + dentalListResponse);

        // patient and lab are read without null checks, so every order must carry both.
        viewHolder.nameTextView.setText(dentalListResponse.patient.getFullName());

        viewHolder.labNameTextView.setText(dentalListResponse.lab.name);
        String work_type;
        // A null or empty workType displays the text_na string instead.
        if (!TextUtils.isEmpty(dentalListResponse.workType)) {
            work_type = dentalListResponse.workType;
        } else {
            work_type = context.getString(R.string.text_na);
        }
        log.verbose("work type: " + work_type);
        viewHolder.workTextView.setText(work_type);
        viewHolder.deliveryTextView.setText(dentalListResponse.deliveryDate);

        /** statusSpinner code start **/
        viewHolder.statusSpinner.setAdapter(statusArrayAdapter);
        // Any status other than pending or sent, such as accept, reject or cancel, locks the
        // spinner. A null status throws inside isStatusEnabled.
        final boolean isEnabled = isStatusEnabled(dentalListResponse.status);
        viewHolder.statusSpinner.setEnabled(isEnabled);
        // Replacing the listener on every bind drops the one left from a recycled row, which had
        // captured a different order and counter.
        viewHolder.statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int spinnerPosition, long id) {
                log.verbose("status position: " + spinnerPosition);
                // the spinner's own text view may not be laid out yet when this comes
                if (!isEnabled && parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.grey_lighter));
                }
                // the first call comes from the initial setSelection, not from the user
                if (++check[0] > 1) {
                    // The chosen string comes from the shared status adapter, so it is always one
                    // of the five entries.
                    final String statusString = (String) parent.getItemAtPosition(spinnerPosition);
                    log.verbose("status: " + statusString);
                    // Re-picking the order's current status sends no request.
                    if (!TextUtils.equals(statusString, dentalListResponse.status)) {
                        changeStatusOfDentalItem(parent, statusString, dentalListResponse.status, dentalListResponse.id, dentalListResponse.doctorHealthCenter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // indexOf matches exactly, while isStatusEnabled ignores case. A status that differs from
        // the list only in case, or is absent from it, gets index -1 here.
        viewHolder.statusSpinner.setSelection(statusList.indexOf(dentalListResponse.status));

        /** statusSpinner code end **/
    }

    /**
     * context must be a BaseAppCompatActivity, because the progress dialog and snackbar are
     * reached through that cast. previousStatus holds the old status string that a failure
     * restores.
     */
    private void changeStatusOfDentalItem(final AdapterView<?> adapterView, final String statusString, final String previousStatus, final String orderId, String doctorHealthCenter) {
        //show progress dialog
        ((BaseAppCompatActivity) context).showProgressDialog();

        // The request carries the new status and the order's doctorHealthCenter value.
        DentalLabUpdateDataRequest updateDataRequest = new DentalLabUpdateDataRequest(statusString, doctorHealthCenter);

        CallbackInterface callbackInterface = new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {
                log.verbose("on success: " + object);
                //hide progress dialog
                ((BaseAppCompatActivity) context).hideProgressDialog();

                //to set the current spinner status only when status enabled to update
                if (adapterView.getChildAt(0) != null)
                    ((TextView) adapterView.getChildAt(0)).setTextColor(ContextCompat.getColor(context, isStatusEnabled(statusString) ? R.color.greyDark : R.color.grey_lighter));
                // For example, moving pending to accept locks the spinner, because accept is not
                // an editable status.
                adapterView.setEnabled(isStatusEnabled(statusString));
                // Writing the new status into the shared list makes later binds, and later
                // comparisons against dentalListResponse.status, use it. This list is the same
                // object passed to setList.
                if (dentalOrderList != null) {
                    for (DentalLabOrderListResponse.Data data : dentalOrderList) {
                        if (TextUtils.equals(orderId, data.id)) {
                            data.status = statusString;
                        }
                    }
                }

            }

            @Override
            public void onFailure(String object) {
                log.verbose("on failure: " + object);
                //hide progress dialog
                ((BaseAppCompatActivity) context).hideProgressDialog();
                //revert to old status
                adapterView.setSelection(statusList.indexOf(previousStatus));
                // The setSelection just above re-enters onItemSelected. The stored status was left
                // unchanged on failure, so it equals previousStatus and no second request is sent.
                if (adapterView.getChildAt(0) != null)
                    ((TextView) adapterView.getChildAt(0)).setTextColor(ContextCompat.getColor(context, isStatusEnabled(previousStatus) ? R.color.greyDark : R.color.grey_lighter));
                adapterView.setEnabled(isStatusEnabled(previousStatus));
                //show error message
                ((BaseAppCompatActivity) context).showSnackBarWithColor(object, ContextCompat.getColor(context, R.color.red));

            }
        };
        // The call returns before the result arrives. The progress dialog stays up until either
        // callback hides it.
        DentalLabRequestService.get().updateDentalOrderData(callbackInterface, orderId, updateDataRequest);
    }

    /**
     * Case-insensitive, so "Sent" or "PENDING" also count as editable.
     */
    private boolean isStatusEnabled(String status) {
        return status.equalsIgnoreCase(STATUS_SENT) || status.equalsIgnoreCase(STATUS_PENDING);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never reaches dentalOrderList before setList.
        return dentalOrderList != null ? dentalOrderList.size() : 0;
    }

    /**
     * Finds each row's views once at inflation, so rebinding only updates their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView labIcon;
        private final TextView nameTextView, labNameTextView, workTextView, deliveryTextView;
        private final Spinner statusSpinner;

        public ViewHolder(View itemView) {
            super(itemView);
            labIcon = (ImageView) itemView.findViewById(R.id.labIcon);
            nameTextView = (TextView) itemView.findViewById(R.id.patientNameTextView);
            labNameTextView = (TextView) itemView.findViewById(R.id.labNameTextView);
            workTextView = (TextView) itemView.findViewById(R.id.workTextView);
            deliveryTextView = (TextView) itemView.findViewById(R.id.deliveryTextView);
            statusSpinner = (Spinner) itemView.findViewById(R.id.statusSpinner);
        }
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(String id, String oldStatus, String newStatus);
    }
}
