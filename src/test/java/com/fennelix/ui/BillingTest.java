package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.backend.Store;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.activity.BillingActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.SearchPatientActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J33-J40: billing. */
public class BillingTest extends BackendTest {

    private BillingActivity openBilling() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        home.findViewById(R.id.billingLayout).performClick();
        Intent intent = TestSupport.nextStarted(home);
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> rows(billing).size() > 0);
        return billing;
    }

    /** The rows the list shows, each bound by the screen's adapter. */
    @SuppressWarnings("unchecked")
    private static List<View> rowViews(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        if (list.getVisibility() != View.VISIBLE || adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> rows(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rowViews(activity, R.id.billingRecyclerView)) {
            names.add(text(row, R.id.nameTextView));
        }
        return names;
    }

    private static void waitForRows(Activity activity, int count) {
        TestSupport.idleUntil(() -> rows(activity).size() == count);
    }

    /** Adds copies of invoice 903 at earlier dates, so that the list has more than one page. */
    private void addInvoices(int count) {
        Store.Invoice model = store.invoices.get(2);
        for (int n = 1; n <= count; n++) {
            Store.Invoice copy = new Gson().fromJson(new Gson().toJson(model), Store.Invoice.class);
            copy.id = 9100 + n;
            copy.slug = "R-" + (100 + n);
            copy.date = LocalDate.now().minusDays(20 + n).toString();
            store.invoices.add(copy);
        }
    }

    private static void pickDate(View dateField, LocalDate date) {
        dateField.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void invoiceListFiltersPagesAndRefreshes() throws Exception {
        addInvoices(10);
        store.invoices.get(store.invoices.size() - 1).associateDocId = 2;
        BillingActivity billing = openBilling();
        assertEquals(10, rows(billing).size());

        // scrolling to the end loads page 2; scrolling on past the last page keeps the list
        RecyclerView list = billing.findViewById(R.id.billingRecyclerView);
        list.scrollBy(0, 100000);
        waitForRows(billing, 12);
        list.scrollBy(0, 100000);
        TestSupport.idleUntil(() -> true);
        assertEquals(12, rows(billing).size());

        // doctor: Dr. Rao has one invoice
        Spinner doctors = billing.findViewById(R.id.billingDocSpinner);
        int rao = -1;
        for (int i = 0; i < doctors.getCount(); i++) {
            if (String.valueOf(doctors.getItemAtPosition(i)).contains("Asha")) {
                rao = i;
            }
        }
        doctors.setSelection(rao);
        waitForRows(billing, 1);
        doctors.setSelection(0);
        waitForRows(billing, 10);

        // due only: invoice 902 is paid in full
        billing.findViewById(R.id.dueAmountLinearLayout).performClick();
        TestSupport.idleUntil(() -> !rows(billing).contains(store.invoices.get(1).name));
        assertEquals(10, rows(billing).size());

        // from date: only this week's due ones (901 is a week old, 903 from today)
        pickDate(billing.findViewById(R.id.fromDateText), LocalDate.now().minusDays(3));
        waitForRows(billing, 1);
        assertEquals(store.invoices.get(2).name, rows(billing).get(0));
        billing.findViewById(R.id.dueAmountLinearLayout).performClick();
        waitForRows(billing, 2);

        // patient picked through the search screen
        billing.findViewById(R.id.toolbarImageView).performClick();
        Intent search = TestSupport.nextStarted(billing);
        assertEquals(SearchPatientActivity.class.getName(), search.getComponent().getClassName());
        Patient sunita = new Gson().fromJson("{\"id\":\"302\",\"firstName\":\"Sunita\",\"lastName\":\"Sharma\"}", Patient.class);
        shadowOf(billing).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("patient", sunita));
        waitForRows(billing, 1);
        assertEquals(store.invoices.get(1).name, rows(billing).get(0));

        // swipe refresh shows what is stored now
        store.invoices.get(1).payments.clear();
        SwipeRefreshLayout refresh = billing.findViewById(R.id.billingSwipeRefreshLayout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.idleUntil(() -> rows(billing).size() == 1 && dueText(billing, 0).contains("888.15"));
    }

    private static String dueText(Activity activity, int row) {
        return text(rowViews(activity, R.id.billingRecyclerView).get(row), R.id.dueAmountTextView);
    }
}
