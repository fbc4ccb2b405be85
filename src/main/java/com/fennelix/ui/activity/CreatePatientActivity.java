/*
 * Collects a new patient's details and submits them. The save handler reads every field and
 * requires first name, last name and a valid contact number. Email is optional but is checked when
 * present. The handler then sends a create-patient request body through the patient request
 * service. On success the form is reset for the next entry and a confirmation snackbar appears; on
 * failure the service's error is shown in red. The date of birth is filled from a date picker, and
 * focus listeners fade in the icon beside whichever field has focus.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.PatientRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.Utils;

public class CreatePatientActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(CreatePatientActivity.class);

    @BindView(R.id.firstNameEditText)
    EditText firstNameEditText;

    @BindView(R.id.lastNameEditText)
    EditText lastNameEditText;

    @BindView(R.id.contactEditText)
    EditText contactEditText;

    @BindView(R.id.emailEditText)
    EditText emailEditText;

    @BindView(R.id.cityEditText)
    EditText cityEditText;

    @BindView(R.id.dobEditText)
    EditText dobEditText;

    @BindView(R.id.maleRadioBtn)
    RadioButton maleRadioBtn;

    @BindView(R.id.femaleRadioBtn)
    RadioButton femaleRadioBtn;

    @BindView(R.id.savePatientButton)
    Button savePatientButton;

    @BindView(R.id.userIcon)
    ImageView userIconImage;

    @BindView(R.id.userLastNameIcon)
    ImageView userLastNameIcon;

    @BindView(R.id.contactIcon)
    ImageView contactIcon;

    @BindView(R.id.emailIcon)
    ImageView emailIcon;

    @BindView(R.id.dobIcon)
    ImageView dobIcon;

    @BindView(R.id.cityIcon)
    ImageView cityIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_patient_layout);
        // Binding must follow setContentView so the ids resolve in the inflated layout, and
        // setFocusListenersOnViews below relies on the bound fields.
        ButterKnife.bind(this);

        setActionBarTitle(getString(R.string.toolbar_title_add_patient));
        setActionBarBackEnable();
        setFocusListenersOnViews();

        // Only the city field gets an editor action listener. The DONE action hides the keyboard,
        // and returning true for every action marks it as handled, so the keyboard's default
        // action never runs for this field.
        cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyBoard(CreatePatientActivity.this);
                }
                return true;
            }
        });

    }

    @OnClick(R.id.savePatientButton)
    public void onSaveButtonClicked(View view) {
        if(isTooEarlyMultipleClicks(view)) {
            return;
        }

        log.verbose("onNewUserBookAppointmentButtonClicked");
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String city = cityEditText.getText().toString();
        String dob = dobEditText.getText().toString();
        // Gender falls back to "female" whenever the male button is unchecked, including when
        // neither button is checked.
        String gender = maleRadioBtn.isChecked() ? "male" : "female";

        // When all three required fields are empty, each is flagged at once; after this point only
        // the first empty one is flagged.
        if(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(contact)) {
            firstNameEditText.setError(getString(R.string.empty_first_name));
            lastNameEditText.setError(getString(R.string.empty_last_name));
            contactEditText.setError(getString(R.string.empty_contact_no));
            return;
        }

        if(TextUtils.isEmpty(firstName)) {
            firstNameEditText.setError(getString(R.string.empty_first_name));
            return;
        }

        if(TextUtils.isEmpty(lastName)) {
            lastNameEditText.setError(getString(R.string.empty_last_name));
            return;
        }

        if(TextUtils.isEmpty(contact)) {
            contactEditText.setError(getString(R.string.empty_contact_no));
            return;
        }

        // The contact is known to be non-empty before this format check, so an empty number gets
        // the empty-field message rather than the format message.
        if(!Utils.isValidMobile(contact)) {
            contactEditText.setError(getString(R.string.error_phone));
            return;
        }

        // An empty email skips the format check, but a non-empty invalid email blocks saving.
        if(!TextUtils.isEmpty(email) && !Utils.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_email));
            return;
        }

        // City and date of birth are passed without validation and may be empty strings. The
        // arguments follow the request body constructor's order, not the form's order.
        PatientRequest.CreateNewPatientRequestBody createNewPatientRequestBody = new PatientRequest.CreateNewPatientRequestBody(city, dob, email,
                firstName, gender, lastName, contact);

        PatientRequestService.get().createPatientRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object data) {
                log.verbose("onNewUserBookAppointmentButtonClicked createPatientRequest onSuccess");
                hideProgressDialog();
                Patient patient = (Patient) data;
                log.verbose("createPatientRequest patient: " + patient);
                // The form is cleared only on success, so a failed request leaves the entries in
                // place for another try.
                clearAllViews();

                showSnackBarWithColor(getString(R.string.patient_added_successfully), ContextCompat.getColor(CreatePatientActivity.this, R.color.colorPrimaryDark));
            }

            @Override
            public void onFailure(String error) {
                log.verbose("createPatientRequest onFailure error: " + error);
                hideProgressDialog();
                showSnackBarWithColor(error, ContextCompat.getColor(CreatePatientActivity.this, R.color.red));
            }
        }, createNewPatientRequestBody);
    }

    @OnClick(R.id.dobEditText)
    public void onDOBTextViewClicked() {
        // This uses the same picker and dd-MM-yyyy pattern as the focus listener below, and both
        // pass the result to onDateSetListener.
        DatePickerDialog.showDatePicker(this, true, onDateSetListener, "dd-MM-yyyy", null);
    }

    /**
     * An empty picked date leaves the old text and sets the date-of-birth error. A non-empty one
     * replaces the text, moves the cursor to its end and clears any error.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(String date) {
            if (!TextUtils.isEmpty(date)) {
                dobEditText.setText(date);
                dobEditText.setSelection(date.length());
                dobEditText.setError(null);
            } else {
                dobEditText.setError(getResources().getString(R.string.error_date_of_birth));
            }
        }
    };

    /**
     * Each field gets a listener that starts the fade-in animation on its own icon while focused
     * and clears the animation when focus is lost. The pairs are first name, last name, contact,
     * email, date of birth and city.
     */
    private void setFocusListenersOnViews() {
        log.verbose("setFocusListenersOnViews");
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(CreatePatientActivity.this, R.anim.image_fade_in);
                    userIconImage.startAnimation(anim);
                } else {
                    userIconImage.clearAnimation();
                }
            }
        });

        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(CreatePatientActivity.this, R.anim.image_fade_in);
                    userLastNameIcon.startAnimation(anim);
                } else {
                    userLastNameIcon.clearAnimation();
                }
            }
        });

        contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(CreatePatientActivity.this, R.anim.image_fade_in);
                    contactIcon.startAnimation(anim);
                } else {
                    contactIcon.clearAnimation();
                }
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(CreatePatientActivity.this, R.anim.image_fade_in);
                    emailIcon.startAnimation(anim);
                } else {
                    emailIcon.clearAnimation();
                }
            }
        });

        dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(CreatePatientActivity.this, R.anim.image_fade_in);
                    dobIcon.startAnimation(anim);
                    // Gaining focus also opens the date picker, in addition to the click handler
                    // onDOBTextViewClicked.
                    DatePickerDialog.showDatePicker(CreatePatientActivity.this, true, onDateSetListener, "dd-MM-yyyy", null);
                } else {
                    dobIcon.clearAnimation();
                }
            }
        });

        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(CreatePatientActivity.this, R.anim.image_fade_in);
                    cityIcon.startAnimation(anim);
                } else {
                    cityIcon.clearAnimation();
                }
            }
        });

    }

    private void clearAllViews() {
        // Focus moves to the first name before the fields are emptied. This takes focus from the
        // previous field, whose listener then clears its icon animation.
        firstNameEditText.requestFocus();
        firstNameEditText.setText("");
        lastNameEditText.setText("");
        contactEditText.setText("");
        emailEditText.setText("");
        cityEditText.setText("");
        dobEditText.setText("");
        // Gender resets to male, since the radio buttons are not cleared like the text fields.
        maleRadioBtn.setChecked(true);
    }
}
