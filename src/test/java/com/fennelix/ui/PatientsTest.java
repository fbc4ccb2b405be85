package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.Constants;
import com.fennelix.backend.Store;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.activity.DocumentsActivity;
import com.fennelix.ui.activity.FullScreenImageActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.MessageActivity;
import com.fennelix.ui.activity.PatientAppointmentActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.activity.PrescriptionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19 patient list, J20 create patient, J21 detail pager, J22 message, J23 documents, J24 prescriptions, J25 search picker. */
public class PatientsTest extends BackendTest {

    private PatientsActivity openPatients(String user, String password) {
        HomeActivity home = openHomeAs(user, password);
        home.findViewById(R.id.patientLayout).performClick();
        Intent intent = TestSupport.nextStarted(home);
        return Robolectric.buildActivity(PatientsActivity.class, intent).setup().get();
    }

    private Store.Patient patient(long id) {
        return store.patients.stream().filter(p -> p.id == id).findFirst().get();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1500);
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A view in the list's row at this position, scrolled into view. */
    private static View inRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) inRow(list, position, R.id.patientNameText)).getText().toString();
    }

    private Intent started(Activity activity, Class<?> cls) {
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void patientListPagesSearchesAndOpensRowActions() {
        for (int i = 0; i < 55; i++) {
            Store.Patient p = new Store.Patient();
            p.id = 5000 + i;
            p.firstName = "Zed";
            p.lastName = String.format("Walk%02d", i);
            p.mobile = "97000000" + String.format("%02d", i);
            p.gender = "male";
            p.doctorIds.add(1L);
            store.patients.add(p);
        }
        patient(304).profilePic = "/uploads/profile/meera.jpg";
        PatientsActivity screen = openPatients(DOCTOR, DOCTOR_PASSWORD);
        RecyclerView list = screen.findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 50);
        assertEquals("Anil Kumar", name(list, 0));

        // scrolling to the end asks for more
        layout(list);
        list.scrollBy(0, 1000000);
        TestSupport.idleUntil(() -> rows(list) == 59);
        assertEquals("Zed Walk54", name(list, 58));

        // search as you type
        ((EditText) screen.findViewById(R.id.searchEditText)).setText("meera");
        TestSupport.idleUntil(() -> rows(list) == 1);
        assertEquals("Meera Iyer", name(list, 0));

        // row actions: the icons, the row, the avatar, the number
        int[] icons = {R.id.newRxImageView, R.id.newApptImageView, R.id.newDocImageView, R.id.messageImageView, 0};
        Class<?>[] screens = {PrescriptionsActivity.class, PatientAppointmentActivity.class, DocumentsActivity.class,
                MessageActivity.class, PatientsDetailViewPagerActivity.class};
        for (int i = 0; i < icons.length; i++) {
            (icons[i] == 0 ? list.findViewHolderForAdapterPosition(0).itemView : inRow(list, 0, icons[i])).performClick();
            assertEquals("304", ((Patient) started(screen, screens[i]).getSerializableExtra("patient")).getId());
        }
        inRow(list, 0, R.id.profileImageView).performClick();
        assertEquals(Constants.BASE_URL + "/uploads/profile/meera.jpg",
                started(screen, FullScreenImageActivity.class).getStringExtra(Constants.PROFILE_PIC_BASE_URL));
        inRow(list, 0, R.id.patientNoText).performClick();
        Intent dial = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9844444444", dial.getDataString());
    }
}
