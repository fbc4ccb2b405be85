/*
 * Robolectric tests drive the billing screens through clicks, typed text and faked activity
 * results against the backend's store, then check both what the screens show and what the store
 * holds. openBilling signs in as the doctor, follows Home's billing tile and keeps the
 * BillingActivity controller in a field, so a test can later pause and resume it. Lists are read
 * by binding every adapter position into a fresh view holder, so the checks do not depend on what
 * a RecyclerView has laid out. Each launched screen is taken from the next started intent, built
 * with Robolectric, and its result is handed back with receiveResult. TestSupport.idleUntil waits
 * out the asynchronous backend calls between steps.
 */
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
import com.fennelix.models.SelectedProductModel;
import com.fennelix.ui.activity.AddItemsBillingActivity;
import com.fennelix.ui.activity.AddPatientBillingActivity;
import com.fennelix.ui.activity.BillingAcceptPaymentActivity;
import com.fennelix.ui.activity.BillingActivity;
import com.fennelix.ui.activity.BillingItemDetailActivity;
import com.fennelix.ui.activity.BillingPaymentDetailActivity;
import com.fennelix.ui.activity.NewBillingActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.SearchPatientActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Billing. */
public class BillingTest extends BackendTest {

    /**
     * Set by openBilling; the new-invoice test pauses and resumes this controller so the list is
     * loaded again.
     */
    private ActivityController<BillingActivity> billingScreen;

    /**
     * Checks that the tile's intent targets BillingActivity before building it with setup, which
     * takes the activity through create, start and resume. It returns only once the first page has
     * at least one row, so callers can count rows without waiting for the first load.
     */
    private BillingActivity openBilling() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        home.findViewById(R.id.billingLayout).performClick();
        Intent intent = next(home);
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        billingScreen = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        BillingActivity billing = billingScreen.get();
        TestSupport.idleUntil(() -> rows(billing).size() > 0);
        return billing;
    }

    /** The rows the list shows, each bound by the screen's adapter. */
    @SuppressWarnings("unchecked")
    private static List<View> rowViews(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A hidden list, or one with no adapter yet, counts as empty even if its adapter still
        // holds items.
        if (list.getVisibility() != View.VISIBLE || adapter == null) {
            return rows;
        }
        // Each position gets its own holder, created for its view type and bound outside the
        // recycler's layout. So every item comes back, not only those that would fit on screen,
        // and each view is a separate copy.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * A missing id ends in a NullPointerException, and a view that is not a TextView in a
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Row names come back in list order; tests compare them with Store.Invoice.name.
     */
    private static List<String> rows(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rowViews(activity, R.id.billingRecyclerView)) {
            names.add(text(row, R.id.nameTextView));
        }
        return names;
    }

    /**
     * The list is first given an exact 1000x800 size and laid out, so scrollBy has laid-out rows
     * to move past. The large offset reaches beyond the last row. Idling the main looper runs the
     * work the scroll posted before the rows are counted again.
     */
    private static int scrollToEnd(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.billingRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 800);
        list.scrollBy(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows(activity).size();
    }

    /**
     * The count must match exactly, so a filter that leaves too many rows keeps the wait going
     * just as one that leaves too few.
     */
    private static void waitForRows(Activity activity, int count) {
        TestSupport.idleUntil(() -> rows(activity).size() == count);
    }

    /** Adds copies of invoice 903 at earlier dates, so that the list has more than one page. */
    private void addInvoices(int count) {
        // Each copy is a deep copy made by a Gson round trip, so its nested lists are new objects
        // and later changes to one invoice leave the others alone.
        Store.Invoice model = store.invoices.get(2);
        for (int n = 1; n <= count; n++) {
            Store.Invoice copy = new Gson().fromJson(new Gson().toJson(model), Store.Invoice.class);
            // For count 10 the copies get ids 9101 to 9110, slugs R-101 to R-110 and dates from 21
            // to 30 days ago.
            copy.id = 9100 + n;
            copy.slug = "R-" + (100 + n);
            copy.date = LocalDate.now().minusDays(20 + n).toString();
            store.invoices.add(copy);
        }
    }

    /**
     * The click must leave a DatePickerDialog as the latest dialog, or the cast fails.
     */
    private static void pickDate(View dateField, LocalDate date) {
        dateField.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and LocalDate months at 1, hence the minus one.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button reports the date to the screen; the idle then runs the reload that
        // this starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void invoiceListFiltersPagesAndRefreshes() throws Exception {
        // With the three seeded invoices the store holds 13, while the first page shows 10 rows.
        addInvoices(10);
        // The newest copy is linked to doc id 2; after paging, the list shows 12 rows, one fewer
        // than the store holds.
        store.invoices.get(store.invoices.size() - 1).associateDocId = 2;
        BillingActivity billing = openBilling();
        assertEquals(10, rows(billing).size());

        // scrolling to the end loads page 2; scrolling on past the last page keeps the list
        TestSupport.idleUntil(() -> scrollToEnd(billing) == 12);
        // A further scroll past the last page must neither add nor drop rows.
        scrollToEnd(billing);
        assertEquals(12, rows(billing).size());

        // doctor: Dr. Rao has one invoice
        Spinner doctors = billing.findViewById(R.id.billingDocSpinner);
        // The last entry whose text contains "Asha" wins; rao stays -1 when no entry matches.
        int rao = -1;
        for (int i = 0; i < doctors.getCount(); i++) {
            // String.valueOf matches on each spinner item's toString, so that text must hold the
            // doctor's name.
            if (String.valueOf(doctors.getItemAtPosition(i)).contains("Asha")) {
                rao = i;
            }
        }
        doctors.setSelection(rao);
        waitForRows(billing, 1);
        // Going back to position 0 reloads without the doctor filter, and the count drops back to
        // one page of 10 instead of the 12 paged earlier.
        doctors.setSelection(0);
        waitForRows(billing, 10);

        // due only: invoice 902 is paid in full
        billing.findViewById(R.id.dueAmountLinearLayout).performClick();
        // The wait is on index 1, the fully paid invoice, leaving the list. The count stays 10
        // because more due invoices remain than one page holds.
        TestSupport.idleUntil(() -> !rows(billing).contains(store.invoices.get(1).name));
        assertEquals(10, rows(billing).size());

        // from date: only this week's due ones (901 is a week old, 903 from today)
        pickDate(billing.findViewById(R.id.fromDateText), LocalDate.now().minusDays(3));
        waitForRows(billing, 1);
        assertEquals(store.invoices.get(2).name, rows(billing).get(0));
        // The same click turns due-only off, which adds the paid invoice in that date range and
        // brings the count to 2.
        billing.findViewById(R.id.dueAmountLinearLayout).performClick();
        waitForRows(billing, 2);

        // patient picked through the search screen
        billing.findViewById(R.id.toolbarImageView).performClick();
        // The search icon must open SearchPatientActivity. Its result is faked with a Patient
        // parsed from JSON that has only an id and a name, under the extra key "patient".
        Intent search = next(billing);
        assertEquals(SearchPatientActivity.class.getName(), search.getComponent().getClassName());
        Patient sunita = new Gson().fromJson("{\"id\":\"302\",\"firstName\":\"Sunita\",\"lastName\":\"Sharma\"}", Patient.class);
        shadowOf(billing).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("patient", sunita));
        // The patient filter applies on top of the date range, leaving Sunita Sharma's invoice,
        // index 1 (R-2).
        waitForRows(billing, 1);
        assertEquals(store.invoices.get(1).name, rows(billing).get(0));

        // swipe refresh shows what is stored now
        store.invoices.get(1).payments.clear();
        SwipeRefreshLayout refresh = billing.findViewById(R.id.billingSwipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called as a pull gesture would call it. This depends on that field's name
        // in the support library.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Both conditions sit in one predicate, so the wait ends only once the refetched row
        // carries the new due amount, not merely when one row is shown.
        TestSupport.idleUntil(() -> rows(billing).size() == 1 && dueText(billing, 0).contains("888.15"));
    }

    /**
     * Binds every row again just to read one; a row index at or past the count throws
     * IndexOutOfBoundsException.
     */
    private static String dueText(Activity activity, int row) {
        return text(rowViews(activity, R.id.billingRecyclerView).get(row), R.id.dueAmountTextView);
    }

    /**
     * Takes the first row whose name text equals the invoice's name; it fails with that name as an
     * AssertionError instead of a later null dereference.
     */
    private View invoiceRow(Activity billing, Store.Invoice invoice) {
        for (View row : rowViews(billing, R.id.billingRecyclerView)) {
            if (text(row, R.id.nameTextView).equals(invoice.name)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + invoice.name);
    }

    /** The next screen the activity opens (Home's permission request is no screen of the app). */
    private static Intent next(Activity from) {
        // Intents without a component are skipped, such as the permission request from Home
        // described above, so only an explicit screen launch is returned.
        Intent intent = TestSupport.nextStarted(from);
        while (intent.getComponent() == null) {
            intent = TestSupport.nextStarted(from);
        }
        return intent;
    }

    /**
     * Strips the rupee sign and the surrounding spaces before parsing, so "₹ 888.15" gives 888.15.
     * Any other character, such as a thousands separator, throws NumberFormatException.
     */
    private static double amount(View screen, int id) {
        return Double.parseDouble(text(screen, id).replace("\u20b9", "").trim());
    }

    /** A view of the screen itself, not of a row in one of its lists. */
    private static View own(View root, int id) {
        // A depth-first search that does not enter RecyclerViews. An id used both on the screen
        // and inside row layouts therefore resolves to the screen's own view, while findViewById
        // would return the first match anywhere in the tree. It returns null when the id is
        // absent.
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof android.view.ViewGroup && !(root instanceof RecyclerView)) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = own(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static double billAmount(Activity bill, int id) {
        // The text is parsed raw, without removing any currency sign, so these NewBillingActivity
        // fields must hold bare numbers. A missing id ends in a NullPointerException.
        return Double.parseDouble(((TextView) own(bill.getWindow().getDecorView(), id)).getText().toString());
    }

    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = next(from);
        // Checks that the next launch is of cls, then builds that screen from the intent itself,
        // so it sees the extras the caller set.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Uses an empty string when no snackbar is showing, so a wait on its text keeps polling
        // rather than throwing.
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void paymentReminderIsStoredForTheInvoice() {
        BillingActivity billing = openBilling();
        Store.Invoice rootCanal = store.invoices.get(0);
        // Invoice index 0 is R-1. Its reminder link is clicked on a bound copy of its row.
        invoiceRow(billing, rootCanal).findViewById(R.id.payRemainderLay).performClick();

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title is the patient's name and its message names the invoice slug.
        assertEquals("Anil Kumar", ((TextView) dialog.findViewById(R.id.payRemainderTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.payRemainderMessage)).getText().toString().contains("R-1"));
        dialog.findViewById(R.id.yesBtn).performClick();
        // The reminder is stored asynchronously, so the wait is on the store before its invoiceId
        // is compared. The snackbar comes after the backend answers.
        TestSupport.idleUntil(() -> !store.reminders.isEmpty());
        assertEquals(rootCanal.id, store.reminders.get(0).invoiceId);
        TestSupport.idleUntil(() -> snackbar(billing).equals(billing.getString(R.string.message_sent_successfully)));
    }

    @Test
    public void itemDetailShowsTheInvoiceItemsAndTotals() {
        BillingActivity billing = openBilling();
        // A click on the whole row, rather than one of its links, opens the item detail.
        invoiceRow(billing, store.invoices.get(1)).performClick();
        BillingItemDetailActivity detail = started(billing, BillingItemDetailActivity.class);

        TestSupport.idleUntil(() -> rowViews(detail, R.id.invoiceDetailRecyclerView).size() == 2);
        List<View> items = rowViews(detail, R.id.invoiceDetailRecyclerView);
        assertEquals("Scaling and polishing", text(items.get(0), R.id.itemText));
        assertEquals("Chlorhexidine mouthwash", text(items.get(1), R.id.itemText));
        assertEquals("R-2", text(detail.getWindow().getDecorView(), R.id.invoiceIdText));
        assertEquals("Sunita Sharma", text(detail.getWindow().getDecorView(), R.id.invoiceToText));
        // Worked through: 950 subtotal minus 87.5 discount is 862.5, and adding 25.65 tax gives
        // the 888.15 grand total.
        assertEquals(950, amount(detail.getWindow().getDecorView(), R.id.subTotalText), 0.001);
        assertEquals(87.5, amount(detail.getWindow().getDecorView(), R.id.discountText), 0.001);
        assertEquals(25.65, amount(detail.getWindow().getDecorView(), R.id.taxText), 0.001);
        assertEquals(888.15, amount(detail.getWindow().getDecorView(), R.id.grandTotalText), 0.001);
    }

    @Test
    public void acceptedPaymentIsStoredAndChangesWhatIsDue() {
        BillingActivity billing = openBilling();
        Store.Invoice rootCanal = store.invoices.get(0);
        invoiceRow(billing, rootCanal).findViewById(R.id.acceptPayLay).performClick();
        Intent intent = next(billing);
        BillingAcceptPaymentActivity accept = Robolectric.buildActivity(BillingAcceptPaymentActivity.class, intent).setup().get();
        // Before any typing the due field shows R-1's full outstanding amount of 1000.
        assertEquals(1000, amount(accept.getWindow().getDecorView(), R.id.amountDueEditText), 0.001);

        ((TextView) accept.findViewById(R.id.amountReceivingEditText)).setText("400");
        // The due amount updates as the text changes: 1000 - 400 = 600, before anything is
        // confirmed.
        assertEquals(600, amount(accept.getWindow().getDecorView(), R.id.amountDueEditText), 0.001);
        ((TextView) accept.findViewById(R.id.commentEditText)).setText("Second visit");
        accept.findViewById(R.id.confirmButton).performClick();
        TestSupport.idleUntil(accept::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        // R-1 already had one payment, so the new one is at index 1.
        assertEquals(2, rootCanal.payments.size());
        assertEquals(400, rootCanal.payments.get(1).amount, 0.001);
        assertEquals("Second visit", rootCanal.payments.get(1).comment);

        // The billing list reloads only when it gets this result; handing RESULT_OK back with the
        // launching intent starts that reload.
        shadowOf(billing).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> amount(invoiceRow(billing, rootCanal), R.id.dueAmountTextView) == 600);

        // the payment detail reads the amount back as the payment's totalPaid
        invoiceRow(billing, rootCanal).findViewById(R.id.payDetailLay).performClick();
        BillingPaymentDetailActivity detail = started(billing, BillingPaymentDetailActivity.class);
        TestSupport.idleUntil(() -> rowViews(detail, R.id.paymentDetailRecyclerView).size() == 2);
        // The new payment's row in the payment detail shows the 400 just accepted.
        assertEquals(400, amount(rowViews(detail, R.id.paymentDetailRecyclerView).get(1), R.id.amountPaidTextView), 0.001);
    }

    @Test
    public void paymentDetailListsTheInvoicePayments() {
        BillingActivity billing = openBilling();
        invoiceRow(billing, store.invoices.get(1)).findViewById(R.id.payDetailLay).performClick();
        BillingPaymentDetailActivity detail = started(billing, BillingPaymentDetailActivity.class);

        TestSupport.idleUntil(() -> rowViews(detail, R.id.paymentDetailRecyclerView).size() == 1);
        View payment = rowViews(detail, R.id.paymentDetailRecyclerView).get(0);
        // Index 1 was paid once, in full, by card: 888.15 paid out of an 888.15 total leaves 0
        // due.
        assertEquals(888.15, amount(payment, R.id.amountPaidTextView), 0.001);
        assertEquals("Card", text(payment, R.id.payModeTextView));
        assertEquals(888.15, amount(detail.getWindow().getDecorView(), R.id.totalCostTextView), 0.001);
        assertEquals(0, amount(detail.getWindow().getDecorView(), R.id.dueAmountTextView), 0.001);
    }

    private NewBillingActivity openNewBilling(BillingActivity billing) {
        billing.findViewById(R.id.addBillingBtn).performClick();
        NewBillingActivity bill = started(billing, NewBillingActivity.class);
        // Both the invoice id and the doctor spinner are filled from the backend; waiting for both
        // lets tests set selections without racing the load.
        TestSupport.idleUntil(() -> text(bill.getWindow().getDecorView(), R.id.invoiceIdText).length() > 0
                && ((Spinner) bill.findViewById(R.id.doctorSpinner)).getCount() > 0);
        return bill;
    }

    @Test
    public void newInvoiceIsSavedWithItsTotalsAndListed() {
        BillingActivity billing = openBilling();
        NewBillingActivity bill = openNewBilling(billing);
        View screen = bill.getWindow().getDecorView();
        // After the seeded R-1 to R-3, the next slug offered is R-4.
        assertEquals("R-4", text(screen, R.id.invoiceIdText));

        // clinic City Care (doctor link 22), yesterday's date
        ((Spinner) bill.findViewById(R.id.clinicSpinner)).setSelection(1);
        TestSupport.idleUntil(() -> true);
        pickDate(bill.findViewById(R.id.invoiceDateText), LocalDate.now().minusDays(1));

        // the patient and an item, as their screens return them
        bill.findViewById(R.id.addPatientBtnContainer).performClick();
        Intent addPatient = next(bill);
        assertEquals(AddPatientBillingActivity.class.getName(), addPatient.getComponent().getClassName());
        Patient meera = new Gson().fromJson("{\"id\":\"304\",\"firstName\":\"Meera\",\"lastName\":\"Iyer\",\"number\":\"9844444444\"}", Patient.class);
        shadowOf(bill).receiveResult(addPatient, Activity.RESULT_OK, new Intent().putExtra("patient", meera));
        // The patient's name is shown directly from the returned extra; the idle that follows runs
        // any work its arrival posted.
        assertEquals("Meera Iyer", text(screen, R.id.patientNameText));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        bill.findViewById(R.id.addItemButtonContainer).performClick();
        Intent addItem = next(bill);
        assertEquals(AddItemsBillingActivity.class.getName(), addItem.getComponent().getClassName());
        SelectedProductModel scaling = new SelectedProductModel();
        scaling.setId("702");
        scaling.setName("Scaling and polishing");
        scaling.setMrp("800");
        scaling.setQuantity("2");
        scaling.setDiscount("10");
        scaling.setTax("0");
        scaling.setDiscountInPercent(true);
        scaling.setInventoryList(new ArrayList<>());   // a service: the stock fetch finds no batch
        // Worked through: 800 x 2 = 1600 subtotal; 10 % of it is a 160 discount; the total is
        // 1440.
        shadowOf(bill).receiveResult(addItem, Activity.RESULT_OK, new Intent().putExtra("selected_product", scaling));
        assertEquals(1600, billAmount(bill, R.id.subTotalText), 0.001);
        assertEquals(160, billAmount(bill, R.id.discountText), 0.001);
        assertEquals(1440, billAmount(bill, R.id.totalText), 0.001);

        // extra discount: 10 % of 1440, then 100 INR
        ((TextView) bill.findViewById(R.id.extraDiscEditText)).setText("10");
        // 1440 - 144 = 1296.
        assertEquals(1296, billAmount(bill, R.id.totalText), 0.001);
        ((Spinner) bill.findViewById(R.id.percentageTypeSpinner)).setSelection(1);
        ((TextView) bill.findViewById(R.id.extraDiscEditText)).setText("100");
        // Switching the spinner to a flat amount takes effect through its listener, hence the
        // wait: 1440 - 100 = 1340.
        TestSupport.idleUntil(() -> billAmount(bill, R.id.totalText) == 1340);
        // + then - on the item keeps the extra discount in the total
        RecyclerView list = bill.findViewById(R.id.productRecyclerView);
        // findViewHolderForAdapterPosition only finds holders that are laid out, so the list is
        // sized and laid out first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.plusImg).performClick();
        // Quantity 3 gives 2400 - 240 = 2160, less the flat 100 = 2060. The extra discount
        // survives the change.
        assertEquals(2060, billAmount(bill, R.id.totalText), 0.001);
        // Back to quantity 2, which restores the 1340 that the saved invoice is checked against
        // below.
        row.findViewById(R.id.minusImg).performClick();

        // paid 1000 by card, the rest due
        ((Spinner) bill.findViewById(R.id.payTypeSpinner)).setSelection(2);
        TestSupport.idleUntil(() -> bill.findViewById(R.id.cardEntryContainer).getVisibility() == View.VISIBLE);
        ((TextView) bill.findViewById(R.id.cardNameEditText)).setText("Meera Iyer");
        ((TextView) bill.findViewById(R.id.cardNumberEditText)).setText("5500");
        ((TextView) bill.findViewById(R.id.amountPaidEditText)).setText("1000");
        // 1340 - 1000 = 340 left due.
        assertEquals(340, billAmount(bill, R.id.amountDueText), 0.001);
        ((TextView) bill.findViewById(R.id.remarksEditText)).setText("Two sittings");
        bill.findViewById(R.id.saveButton).performClick();

        // Saving is asynchronous; the new invoice is the fourth in the store.
        TestSupport.idleUntil(() -> store.invoices.size() == 4);
        Store.Invoice saved = store.invoices.get(3);
        assertEquals("R-4", saved.slug);
        assertEquals(304, saved.patientId);
        // Clinic index 1 was chosen above, and it maps to doctor link 22.
        assertEquals(22, saved.docHcId);
        assertEquals(LocalDate.now().minusDays(1).toString(), saved.date);
        assertEquals(1340, saved.total(), 0.001);
        assertEquals(1000, saved.paid(), 0.001);
        assertEquals("Meera Iyer", saved.payments.get(0).cardName);
        assertEquals("Two sittings", saved.remarks);
        TestSupport.idleUntil(bill::isFinishing);

        // The test relies on the pause and resume to make the list fetch again and include the new
        // invoice.
        billingScreen.pause().resume();
        TestSupport.idleUntil(() -> rows(billing).contains(saved.name));
    }

    /** The bottom button AddPatientBillingActivity adds last. */
    private static View lastButton(AddPatientBillingActivity screen) {
        // Returns null when the content layout has no Button child; otherwise the last one wins.
        android.view.ViewGroup content = screen.getContentLayout();
        View last = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof android.widget.Button) {
                last = content.getChildAt(i);
            }
        }
        return last;
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    @Test
    public void patientForTheBillIsPickedOrCreated() {
        NewBillingActivity bill = openNewBilling(openBilling());
        View screen = bill.getWindow().getDecorView();

        // an existing patient, found by name
        bill.findViewById(R.id.addPatientBtnContainer).performClick();
        Intent intent = next(bill);
        AddPatientBillingActivity pick = Robolectric.buildActivity(AddPatientBillingActivity.class, intent).setup().get();
        // Four existing patients are listed before the search, and typing "Sunita" narrows them to
        // one.
        TestSupport.idleUntil(() -> rowViews(pick, R.id.existingUserRecyclerView).size() == 4);
        type(pick, R.id.searchEditText, "Sunita");
        TestSupport.idleUntil(() -> rowViews(pick, R.id.existingUserRecyclerView).size() == 1);
        // The row is selected first, and then the last button confirms it. The result intent of
        // the pick screen is handed on to the bill.
        rowViews(pick, R.id.existingUserRecyclerView).get(0).performClick();
        lastButton(pick).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(bill).receiveResult(intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("Sunita Sharma", text(screen, R.id.patientNameText));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // a new patient, created on the second tab
        bill.findViewById(R.id.patientNameLayout).performClick();
        intent = next(bill);
        AddPatientBillingActivity create = Robolectric.buildActivity(AddPatientBillingActivity.class, intent).setup().get();
        ((android.support.design.widget.TabLayout) create.findViewById(R.id.patientBillingTabLayout)).getTabAt(1).select();
        type(create, R.id.firstNameEditText, "Kiran");
        type(create, R.id.lastNameEditText, "Desai");
        type(create, R.id.contactEditText, "9855555555");
        type(create, R.id.cityEditText, "Nashik");
        lastButton(create).performClick();
        TestSupport.idleUntil(create::isFinishing);
        // A newly created patient is appended last to store.patients.
        Store.Patient kiran = store.patients.get(store.patients.size() - 1);
        assertEquals("Kiran Desai", kiran.fullName());
        assertEquals("9855555555", kiran.mobile);
        shadowOf(bill).receiveResult(intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals("Kiran Desai", text(screen, R.id.patientNameText));
    }

    @Test
    public void itemsAreSearchedCappedByStockAndSwipedAway() throws Exception {
        NewBillingActivity bill = openNewBilling(openBilling());
        bill.findViewById(R.id.addItemButtonContainer).performClick();
        Intent intent = next(bill);
        AddItemsBillingActivity items = Robolectric.buildActivity(AddItemsBillingActivity.class, intent).setup().get();

        // the product search asks the backend (inventory mode: what is stocked at the clinic)
        android.widget.AutoCompleteTextView product = items.findViewById(R.id.productAutoCompleteText);
        product.setText("amox");
        // The suggestions come from a backend call, hence the wait for exactly one match for
        // "amox".
        TestSupport.idleUntil(() -> product.getAdapter().getCount() == 1);
        View suggestion = product.getAdapter().getView(0, null, product.getRootView() instanceof android.view.ViewGroup
                ? (android.view.ViewGroup) product.getRootView() : null);
        // The suggestion view is built from the adapter and its text is clicked, as a tap in the
        // dropdown would do.
        suggestion.findViewById(R.id.specializationText).performClick();

        // its batches and their stock; the quantity is capped at the batch's 8
        Spinner batches = items.findViewById(R.id.batchNoSpinner);
        // Selecting batch index 1 fills the MRP field with that batch's 13.0.
        TestSupport.idleUntil(() -> batches.getAdapter() != null && batches.getAdapter().getCount() == 2);
        batches.setSelection(1);
        TestSupport.idleUntil(() -> "13.0".equals(text(items.getWindow().getDecorView(), R.id.mrpEditText)));
        type(items, R.id.quantityEditText, "20");
        // A quantity of 20 is clamped to the batch's stock of 8, and a snackbar says the limit was
        // exceeded.
        assertEquals("8", text(items.getWindow().getDecorView(), R.id.quantityEditText));
        TestSupport.idleUntil(() -> snackbar(items).equals(items.getString(R.string.qty_limit_exceeds)));
        // 8 x 13.0 = 104, and 116.48 is 104 x 1.12.
        assertEquals(116.48, amount(items.getWindow().getDecorView(), R.id.totalEditText), 0.001);
        type(items, R.id.discountEditText, "");   // a cleared discount counts as none
        assertEquals(116.48, amount(items.getWindow().getDecorView(), R.id.totalEditText), 0.001);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        items.findViewById(R.id.addProductButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());
        shadowOf(bill).receiveResult(intent, Activity.RESULT_OK, shadowOf(items).getResultIntent());

        // on the bill: + stops at the stock, - lowers the quantity
        RecyclerView list = bill.findViewById(R.id.productRecyclerView);
        // The layout is retried inside the wait because the adapter update may be posted, so the
        // holder can appear only on a later pass.
        TestSupport.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 800);
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Amoxicillin 500mg", text(row.itemView, R.id.nameText));
        row.itemView.findViewById(R.id.plusImg).performClick();
        // Plus does not go past the stock of 8.
        assertEquals("8", text(row.itemView, R.id.qtyText));
        row.itemView.findViewById(R.id.minusImg).performClick();
        assertEquals("7", text(row.itemView, R.id.qtyText));
        // Quantity 7: 7 x 13 = 91, and 91 x 1.12 = 101.92.
        assertEquals(101.92, billAmount(bill, R.id.totalText), 0.001);

        // swiped away, then undone
        android.support.v7.widget.helper.ItemTouchHelper helper = null;
        // ItemTouchHelper registers itself as an item decoration, so it is found among them; if
        // several match, the last one wins.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof android.support.v7.widget.helper.ItemTouchHelper) {
                helper = (android.support.v7.widget.helper.ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        // The helper's callback is private, so it is read by reflection and onSwiped is called
        // directly, in place of a drag gesture.
        java.lang.reflect.Field callback = android.support.v7.widget.helper.ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((android.support.v7.widget.helper.ItemTouchHelper.Callback) callback.get(helper)).onSwiped(row,
                android.support.v7.widget.helper.ItemTouchHelper.LEFT);
        // Removing the only item empties the adapter and hides the product container.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, bill.findViewById(R.id.productContainerLayout).getVisibility());
        TestSupport.idleUntil(() -> snackbar(bill).equals("Amoxicillin 500mg removed from cart!"));
        // The snackbar's undo action restores the item, the container and the 101.92 total.
        bill.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bill.findViewById(R.id.productContainerLayout).getVisibility());
        assertEquals(101.92, billAmount(bill, R.id.totalText), 0.001);
    }

    @Test
    public void billIsNotSavedWithoutAPatient() {
        NewBillingActivity bill = openNewBilling(openBilling());
        // Saving without a patient only shows the snackbar; the store keeps its three seeded
        // invoices.
        bill.findViewById(R.id.saveButton).performClick();
        TestSupport.idleUntil(() -> snackbar(bill).equals(bill.getString(R.string.select_patient_first)));
        assertEquals(3, store.invoices.size());
    }
}
