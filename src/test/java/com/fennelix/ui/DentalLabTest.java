package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.backend.Store;
import com.fennelix.ui.activity.DentalLabOrdersActivity;
import com.fennelix.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dental lab order list, order status update. A tall screen, so that a few rows fit. */
@Config(qualifiers = "h2000dp")
public class DentalLabTest extends BackendTest {

    /** Spinners select as on a phone: the listener is told after the next layout, not at once. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in, taps the Dental Lab tile and waits for the first clinic's orders. */
    private DentalLabOrdersActivity openDentalLab() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        // Home has loaded the doctor's clinics, which the screen's clinic spinner lists
        TestSupport.idleUntil(() -> !App.get().getDefaultAppSharedPreferences().getString("doctor_health_center_list", "").isEmpty());
        home.findViewById(R.id.dentalLabLayout).performClick();
        Intent intent = TestSupport.nextStarted(home);
        assertEquals(DentalLabOrdersActivity.class.getName(), intent.getComponent().getClassName());
        DentalLabOrdersActivity lab = Robolectric.buildActivity(DentalLabOrdersActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> list(lab).getAdapter() != null);
        return lab;
    }

    private static RecyclerView list(DentalLabOrdersActivity lab) {
        return lab.findViewById(R.id.dentalOrdersRecyclerView);
    }

    /** The patient names of the rows on screen. */
    private static List<String> patients(DentalLabOrdersActivity lab) {
        RecyclerView rv = list(lab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.patientNameTextView)).getText().toString());
        }
        return names;
    }

    /** Waits until the rows shown are the expected ones. */
    private static void shows(DentalLabOrdersActivity lab, String... expected) {
        List<String> want = Arrays.asList(expected);
        TestSupport.idleUntil(() -> want.equals(patients(lab)));
    }

    /** Shows one more frame of the drawer's slide: the (fake) clock runs on and the drawer is drawn. */
    private static boolean frame(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        drawer.computeScroll();
        return true;
    }

    /** Waits until no progress dialog is up: the screen's calls have come back. */
    private static void settle() {
        TestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Picks the toolbar's search item (which opens its SearchView) and submits the text. */
    private static SearchView search(DentalLabOrdersActivity lab, int item, String text) {
        Menu menu = ((Toolbar) lab.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(item, 0);
        settle();
        SearchView view = (SearchView) menu.findItem(item).getActionView();
        view.setQuery(text, true);
        return view;
    }

    @Test
    public void ordersOfTheClinicFilteredBySearchOverdueDueDateAndStatusAndPaged() {
        DentalLabOrdersActivity lab = openDentalLab();
        // clinic 11 (link 21): 601 Anil Kumar (pending, in 3 days), 602 Sunita Sharma (sent, yesterday)
        shows(lab, "Sunita Sharma", "Anil Kumar");
        Spinner clinic = lab.findViewById(R.id.dentalLabClinicSpinner);
        clinic.setSelection(1); // clinic 12 (link 22): 603 Meera Iyer
        shows(lab, "Meera Iyer");
        clinic.setSelection(0);
        shows(lab, "Sunita Sharma", "Anil Kumar");

        search(lab, R.id.action_search, "anil");
        shows(lab, "Anil Kumar");
        search(lab, R.id.action_lab_name, "crown craft");
        shows(lab, "Sunita Sharma");
        SearchView work = search(lab, R.id.action_work, "crown");
        shows(lab, "Anil Kumar");
        work.findViewById(R.id.search_close_btn).performClick();
        shows(lab, "Sunita Sharma", "Anil Kumar");
        ((Toolbar) lab.findViewById(R.id.toolbar)).collapseActionView();
        settle();

        lab.findViewById(R.id.overdueContainer).performClick();
        shows(lab, "Sunita Sharma");

        lab.findViewById(R.id.dueDateContainer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate due = LocalDate.now().plusDays(3);
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(lab, "Anil Kumar");
        lab.findViewById(R.id.deleteDueDateIcon).performClick();
        shows(lab, "Sunita Sharma", "Anil Kumar");

        // the status drawer: "Cancel" (the row's own label), after 110 cancelled orders came in
        for (int i = 0; i < 110; i++) {
            Store.DentalOrder o = new Store.DentalOrder();
            o.id = 10000 + i;
            o.docHcId = 21;
            o.patientId = 303;
            o.labId = 41;
            o.workType = "Inlay";
            o.deliveryDate = LocalDate.now().plusDays(30).toString();
            o.status = "cancel";
            store.dentalOrders.add(o);
        }
        DrawerLayout drawer = lab.findViewById(R.id.filterDrawerLayout);
        lab.findViewById(R.id.toolbarImageView).performClick();
        TestSupport.idleUntil(() -> frame(drawer) && drawer.isDrawerOpen(Gravity.END));
        RecyclerView statuses = lab.findViewById(R.id.statusRecyclerView);
        View cancel = statuses.getChildAt(5);
        assertEquals("Cancel", ((TextView) cancel.findViewById(R.id.statusFilterTextView)).getText().toString());
        cancel.performClick();
        TestSupport.idleUntil(() -> frame(drawer) && !drawer.isDrawerOpen(Gravity.END) && list(lab).getAdapter().getItemCount() == 100);

        // paging: scrolling to the end of the first 100 loads the rest
        RecyclerView rv = list(lab);
        rv.scrollToPosition(99);
        TestSupport.idleUntil(() -> rv.getAdapter().getItemCount() == 110);
    }

    /** The status spinner of the row showing this patient's order. */
    private static Spinner statusOf(DentalLabOrdersActivity lab, String patient) {
        int row = patients(lab).indexOf(patient);
        return list(lab).getChildAt(row).findViewById(R.id.statusSpinner);
    }

    private static Store.DentalOrder order(Store store, long id) {
        return store.dentalOrders.stream().filter(o -> o.id == id).findFirst().get();
    }

    @Test
    public void aClinicWhoseOrdersAreAllLockedShowsThemLocked() {
        // as the host selects by default: a row's spinner reports its selection at once, before
        // it is laid out
        System.clearProperty("robolectric.useRealSpinnerSelection");
        DentalLabOrdersActivity lab = openDentalLab();
        TestSupport.idleUntil(() -> list(lab).getAdapter().getItemCount() == 2);
        ((Spinner) lab.findViewById(R.id.dentalLabClinicSpinner)).setSelection(1); // City Care: 603 (accept)
        shows(lab, "Meera Iyer");
        settle();
        assertEquals("accept", statusOf(lab, "Meera Iyer").getSelectedItem());
        assertFalse(statusOf(lab, "Meera Iyer").isEnabled());
    }

    @Test
    public void rowStatusSpinnerUpdatesTheOrderAndARefusedUpdateReverts() {
        DentalLabOrdersActivity lab = openDentalLab();
        shows(lab, "Sunita Sharma", "Anil Kumar");

        Spinner anil = statusOf(lab, "Anil Kumar");
        assertEquals("pending", anil.getSelectedItem());
        anil.setSelection(1); // "sent", as picked from the spinner's list
        TestSupport.idleUntil(() -> "sent".equals(order(store, 601).status));
        assertTrue(anil.isEnabled());
        anil.setSelection(2); // "accept": the order is locked from then on
        TestSupport.idleUntil(() -> "accept".equals(order(store, 601).status));
        settle();
        assertEquals("accept", statusOf(lab, "Anil Kumar").getSelectedItem());
        assertFalse(statusOf(lab, "Anil Kumar").isEnabled());

        // the lab accepted 602 meanwhile: it can no longer change, and the row goes back to "sent"
        order(store, 602).status = "accept";
        Spinner sunita = statusOf(lab, "Sunita Sharma");
        sunita.setSelection(0);
        TestSupport.idleUntil(() -> "sent".equals(sunita.getSelectedItem()) && snackbar(lab) != null);
        assertEquals("An order that is accept can no longer change", snackbar(lab));
        settle();
        assertEquals("accept", order(store, 602).status);
        assertEquals("sent", sunita.getSelectedItem());
    }

    private static String snackbar(DentalLabOrdersActivity lab) {
        TextView text = lab.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
