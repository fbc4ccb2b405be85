/*
 * Drives doctor sign-up under Robolectric and checks its results against the store this class
 * inherits. openSignUp goes from the login screen to the sign-up form and waits for the
 * specialization suggestions. fillForm types the fields and taps a suggestion row. Each test then
 * presses save and checks the store and the screens that follow. The OTP test first sends a wrong
 * code, then hands the app an SMS built by deliverSms, and expects the app to fill the dialog
 * itself and open the health-centre step.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.backend.Store;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.SignUpActivity;
import com.fennelix.ui.activity.SignUpAddHealthCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up with specialization suggestions, OTP verification (dialog, countdown, SMS auto-fill). */
public class SignUpTest extends BackendTest {

    /**
     * fillForm types this into the form, and every test uses it to look the account and its OTP up
     * in the store.
     */
    private static final String EMAIL = "asha.rao@mail.example";

    /**
     * Gives null until a snackbar is on screen, because findViewById finds no snackbar_text view
     * before then; this lets tests poll on it with idleUntil.
     */
    static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The next screen started, past the permission requests Home makes. */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Login → create account → the sign-up form, with its suggestions loaded. */
    private SignUpActivity openSignUp() {
        // setup() takes the activity through create, start and resume, so the button exists and
        // its listener is set before the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.createAccountButton).performClick();
        Intent intent = TestSupport.nextStarted(login);
        // Building from the intent the login screen started gives SignUpActivity the same extras
        // that real navigation would.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        AutoCompleteTextView speciality = signUp.findViewById(R.id.specialityAutoCompleteText);
        // fillForm walks this adapter, so the form can only be filled once the suggestions have
        // arrived; before that, getAdapter() is null.
        TestSupport.idleUntil(() -> speciality.getAdapter() != null);
        return signUp;
    }

    /** Fills the form and picks the suggestion with that name, as a tap on its row does. */
    private void fillForm(SignUpActivity signUp, String password, String confirm, String specialization) {
        type(signUp, R.id.firstNameEditText, "Asha");
        type(signUp, R.id.lastNameEditText, "Rao");
        type(signUp, R.id.contactEditText, "9123456780");
        type(signUp, R.id.emailEditText, EMAIL);
        type(signUp, R.id.passwordEditText, password);
        type(signUp, R.id.confirmPasswordEditText, confirm);
        type(signUp, R.id.medicalRegEditText, "KMC-4411");
        signUp.findViewById(R.id.femaleRadioBtn).performClick();
        // Each suggestion row is inflated through getView with a throwaway parent, and a click on
        // its specializationText view runs the listener a tap would. The loop does not stop at the
        // first match, so every row with that name is clicked, and a name with no row selects
        // nothing.
        ListAdapter suggestions = ((AutoCompleteTextView) signUp.findViewById(R.id.specialityAutoCompleteText)).getAdapter();
        for (int i = 0; i < suggestions.getCount(); i++) {
            TextView row = suggestions.getView(i, null, new FrameLayout(signUp)).findViewById(R.id.specializationText);
            if (specialization.contentEquals(row.getText())) {
                row.performClick();
            }
        }
    }

    /**
     * Hands the app an SMS as the phone does: an SMS_RECEIVED broadcast with the GSM 7-bit
     * SMS-DELIVER PDU in "pdus" and "format" "3gpp".
     */
    static void deliverSms(String body) {
        // The PDU is built byte by byte in the field order of an SMS-DELIVER, so the app's parser
        // sees a message from a fixed sender carrying the given body.
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);                                          // no SMSC address
        pdu.write(0x04);                                          // SMS-DELIVER, no more messages
        pdu.write(10);                                            // sender: 10 digits, national
        pdu.write(0x81);
        String sender = "9800012345";
        for (int i = 0; i < sender.length(); i += 2) {
            // Digits go two per byte, with the second digit in the high nibble: "98" becomes (8 <<
            // 4) | 9 = 0x89. The loop needs an even digit count, since charAt(i + 1) must exist.
            pdu.write((sender.charAt(i + 1) - '0') << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);                                          // protocol id
        pdu.write(0x00);                                          // GSM 7-bit default alphabet
        for (int b : new int[] {0x62, 0x21, 0x71, 0x91, 0x50, 0x00, 0x00}) {
            pdu.write(b);                                         // time stamp 26-12-17 19:05:00
        }
        pdu.write(body.length());                                 // septets
        // Packed septets take ceil(7n / 8) bytes: a 6-character body is 42 bits, and (42 + 7) / 8
        // = 6 bytes.
        byte[] packed = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0; i < body.length(); i++) {                 // these characters are ASCII in GSM 7-bit
            // Septet i starts at bit 7i. Its low bits go into byte bit / 8, shifted up by bit % 8,
            // and the (byte) cast drops whatever does not fit.
            int bit = i * 7, septet = body.charAt(i) & 0x7f;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // A septet spills into the next byte only at an offset of 2 or more, since 7 bits plus
            // an offset of 0 or 1 fit in one byte. For i = 2 the septet starts at bit 14 with
            // offset 6: two bits land in byte 1, and the other five reach byte 2 through >> 2.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        pdu.write(packed, 0, packed.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // A single PDU in the array makes a single-part message.
        sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    private TextView otpInput(Dialog dialog) {
        return dialog.findViewById(R.id.editTextDialogUserInput);
    }

    /** Waits for an OTP dialog other than the one given to show. */
    private Dialog nextOtpDialog(Dialog previous) {
        // Passing null accepts the first OTP dialog. Otherwise the latest dialog must be a new
        // one, must be showing and must hold the OTP field, which passes over any dialog without
        // that field.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing() && otpInput(ShadowDialog.getLatestDialog()) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signUpCreatesTheAccountAndSendsAnOtp() {
        SignUpActivity signUp = openSignUp();
        fillForm(signUp, "asha1234", "asha1234", "Dermatologist");
        signUp.findViewById(R.id.saveButton).performClick();

        // The store holds an OTP only after the sign-up request has been handled, so this waits
        // for that request.
        TestSupport.idleUntil(() -> store.lastOtp(EMAIL) != null);
        Store.Account account = store.account(EMAIL);
        assertEquals("9123456780", account.mobile);
        assertEquals("asha1234", account.password);
        // The tapped suggestion is saved as its name, then "$$", then its services joined by
        // commas.
        assertTrue(store.doctors.stream().anyMatch(d -> d.id == account.doctorId
                && d.specialization.equals("Dermatologist$$Acne,Skin allergy,Hair fall") && "female".equals(d.gender)));
        nextOtpDialog(null);
    }

    @Test
    public void signUpRefusesMismatchedPasswords() {
        SignUpActivity signUp = openSignUp();
        fillForm(signUp, "asha1234", "asha9999", "Dentist");
        signUp.findViewById(R.id.saveButton).performClick();

        // The mismatch is caught before anything is sent, so the store has no account for this
        // email.
        TestSupport.idleUntil(() -> snackbarText(signUp) != null);
        assertEquals(signUp.getString(R.string.error_password_not_matched), snackbarText(signUp));
        assertNull(store.account(EMAIL));
    }

    @Test
    public void theOtpFromTheSmsVerifiesTheAccountAndOpensTheHealthCentreStep() {
        SignUpActivity signUp = openSignUp();
        fillForm(signUp, "asha1234", "asha1234", "Pediatrician");
        signUp.findViewById(R.id.saveButton).performClick();
        Dialog first = nextOtpDialog(null);
        // Reading 01:xx or 02:xx shows the countdown is running before the wrong code goes in.
        TestSupport.idleUntil(() -> ((TextView) first.findViewById(R.id.timeText)).getText().toString().matches("0[12]:\\d\\d"));

        // a wrong OTP: the stand-in refuses it and the dialog comes back
        otpInput(first).setText("000000".equals(store.lastOtp(EMAIL)) ? "111111" : "000000");
        first.findViewById(R.id.submitButton).performClick();
        // A refused OTP brings up a new dialog with an empty field.
        Dialog again = nextOtpDialog(first);
        assertEquals("", otpInput(again).getText().toString());

        // the phone hands the app the SMS; the code fills the dialog
        deliverSms(store.lastOtpSms(EMAIL));
        // The app fills the field from the SMS on its own; the test only waits for that to happen.
        TestSupport.idleUntil(() -> otpInput(again).getText().length() > 0);
        assertEquals(store.lastOtp(EMAIL), otpInput(again).getText().toString());
        again.findViewById(R.id.submitButton).performClick();

        Intent next = TestSupport.nextStarted(signUp);
        assertEquals(SignUpAddHealthCenterActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty token in the default preferences shows that the verify answer was kept as a
        // login.
        assertNotEquals("", App.get().getDefaultAppSharedPreferences().getString("token", ""));
        assertTrue(store.account(EMAIL).verified);
    }
}
