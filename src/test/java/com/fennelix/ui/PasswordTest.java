/*
 * Drives the forgot-password and change-password flows through real activities under Robolectric
 * against the backend store, then checks the stored password and the saved session token.
 * requestResetCode and openChangePassword each walk from the login or home screen to the screen
 * under test by tapping a view and building the activity from the intent it started. The tests
 * then type into fields, tap the submit button and poll with TestSupport.idleUntil, because
 * requests and UI updates complete asynchronously. Success cases check the new stored password and
 * a sign-in with it, and refusal cases check the snackbar text and that the old password and token
 * remain.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.ui.activity.ChangePasswordActivity;
import com.fennelix.ui.activity.ForgotPasswordActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Forgot password with OTP reset, change password. */
public class PasswordTest extends BackendTest {

    // ---------- forgot password ----------

    /** Login → forgot password → request a reset code for the account; returns the OTP screen. */
    private ForgotPasswordActivity requestResetCode() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the link is tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordText).performClick();
        // The login screen only starts the next screen by intent, so the test builds
        // ForgotPasswordActivity itself from that captured intent.
        Intent intent = TestSupport.nextStarted(login);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        SignUpTest.type(forgot, R.id.phoneEditText, DOCTOR);
        forgot.findViewById(R.id.proceedButton).performClick();
        // The OTP field is looked up only after the reset request has been answered, so the helper
        // waits for it before returning the screen.
        TestSupport.idleUntil(() -> forgot.findViewById(R.id.otpEditText) != null);
        return forgot;
    }

    @Test
    public void theResetCodeFromTheSmsSetsANewPassword() {
        ForgotPasswordActivity forgot = requestResetCode();
        // Feeds the SMS the store recorded for this account to the app, so the screen's own SMS
        // reading has to fill in the code.
        SignUpTest.deliverSms(store.lastOtpSms(DOCTOR));
        EditText otp = forgot.findViewById(R.id.otpEditText);
        // The code arrives asynchronously; the assertion below needs the field to be non-empty
        // first.
        TestSupport.idleUntil(() -> otp.getText().length() > 0);
        assertEquals(store.lastOtp(DOCTOR), otp.getText().toString());
        SignUpTest.type(forgot, R.id.newPasswordEditText, "fresh-start9");
        SignUpTest.type(forgot, R.id.confirmPasswordEditText, "fresh-start9");
        forgot.findViewById(R.id.doneButton).performClick();

        // The screen finishing is the sign the reset was accepted; only then is the stored
        // password checked.
        TestSupport.idleUntil(forgot::isFinishing);
        assertEquals("fresh-start9", store.account(DOCTOR).password);
        // Signing in with the new password through the home-screen helper shows the change took
        // effect end to end.
        openHomeAs(DOCTOR, "fresh-start9");
    }

    @Test
    public void aResetWithMismatchedPasswordsIsRefused() {
        ForgotPasswordActivity forgot = requestResetCode();
        // The code is typed directly here, so the mismatch of 'fresh-start9' and 'fresh-start8' is
        // the only reason left for a refusal.
        SignUpTest.type(forgot, R.id.otpEditText, store.lastOtp(DOCTOR));
        SignUpTest.type(forgot, R.id.newPasswordEditText, "fresh-start9");
        SignUpTest.type(forgot, R.id.confirmPasswordEditText, "fresh-start8");
        forgot.findViewById(R.id.doneButton).performClick();

        TestSupport.idleUntil(() -> SignUpTest.snackbarText(forgot) != null);
        assertEquals(forgot.getString(R.string.error_password_not_matched), SignUpTest.snackbarText(forgot));
        // The account keeps its original password and the screen stays open, so nothing was sent
        // for the mismatched pair.
        assertEquals(DOCTOR_PASSWORD, store.account(DOCTOR).password);
        assertFalse(forgot.isFinishing());
    }

    // ---------- change password ----------

    /** Home → drawer "Change Password". */
    @SuppressWarnings("unchecked")
    private ChangePasswordActivity openChangePassword() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        RecyclerView drawer = home.findViewById(R.id.lst_menu_items);
        // The unchecked cast lets the test call createViewHolder and bindViewHolder with a
        // concrete holder type on the drawer's adapter.
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = (RecyclerView.Adapter<RecyclerView.ViewHolder>) drawer.getAdapter();
        // Each row is created and bound off-screen rather than laid out, and only the row labelled
        // "Change Password" is clicked; the assertion below fails if another screen was started.
        for (int i = 0; i < items.getItemCount(); i++) {
            RecyclerView.ViewHolder row = items.createViewHolder(drawer, items.getItemViewType(i));
            items.bindViewHolder(row, i);
            if ("Change Password".contentEquals(((TextView) row.itemView.findViewById(R.id.drawerItemText)).getText())) {
                row.itemView.findViewById(R.id.drawerContainerLayout).performClick();
            }
        }
        Intent intent = TestSupport.nextStarted(home);
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aChangedPasswordEndsTheSessionAndLogsIn() {
        ChangePasswordActivity screen = openChangePassword();
        SignUpTest.type(screen, R.id.oldPasswordEditText, DOCTOR_PASSWORD);
        SignUpTest.type(screen, R.id.newPasswordEditText, "doctor456");
        SignUpTest.type(screen, R.id.confirmPasswordEditText, "doctor456");
        screen.findViewById(R.id.changePasswordButton).performClick();

        // The success dialog appears only after the backend answers, so the test waits until the
        // latest dialog is a showing AlertDialog before pressing its positive button.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must lead back to the login screen.
        Intent next = TestSupport.nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The token key being gone from the default shared preferences shows the session ended.
        assertFalse(App.get().getDefaultAppSharedPreferences().contains("token"));
        assertEquals("doctor456", store.account(DOCTOR).password);
        // The store holds the new password and a fresh sign-in with it reaches the home screen.
        assertEquals(HomeActivity.class.getName(), signIn(DOCTOR, "doctor456").getComponent().getClassName());
    }

    @Test
    public void aNewPasswordThatDiffersFromItsConfirmationIsRefused() {
        ChangePasswordActivity screen = openChangePassword();
        SignUpTest.type(screen, R.id.oldPasswordEditText, DOCTOR_PASSWORD);
        SignUpTest.type(screen, R.id.newPasswordEditText, "doctor456");
        SignUpTest.type(screen, R.id.confirmPasswordEditText, "doctor457");
        screen.findViewById(R.id.changePasswordButton).performClick();

        TestSupport.idleUntil(() -> SignUpTest.snackbarText(screen) != null);
        // A new password that differs from its confirmation is refused with the
        // invalid_same_password message.
        assertEquals(screen.getString(R.string.invalid_same_password), SignUpTest.snackbarText(screen));
        assertEquals(DOCTOR_PASSWORD, store.account(DOCTOR).password);
        // The token is still present, so a refused change keeps the user signed in.
        assertTrue(App.get().getDefaultAppSharedPreferences().contains("token"));
    }
}
