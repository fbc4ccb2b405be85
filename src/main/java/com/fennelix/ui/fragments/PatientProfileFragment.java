/*
 * Shows one patient's profile inside PatientsDetailViewPagerActivity, lets the user edit it and
 * sends the changes to the server. onCreateView binds the views and takes patientDetail from the
 * host activity. It then wires icon animations to field focus, fills the fields in a read-only
 * grey style and starts an asynchronous request for the last visit date and due amount.
 * setViewsClickStatus switches between read-only and edit mode. onSaveButtonClicked gathers the
 * edited fields, validates them, builds an update request and returns the screen to read-only mode
 * on success. Every cast of getActivity() assumes the host is PatientsDetailViewPagerActivity.
 */
package com.fennelix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.PatientRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.Utils;

import org.json.JSONObject;

public class PatientProfileFragment extends BaseFragment {

    /**
     * Each icon below is paired with one input field and gets a fade-in animation while that field
     * has focus (see setFocusListenersOnViews).
     */
    @BindView(R.id.userIcon) ImageView userIconImage;
    @BindView(R.id.contactIcon) ImageView contactIcon;
    @BindView(R.id.emailIcon) ImageView emailIcon;
    @BindView(R.id.dobIcon) ImageView dobIcon;
    @BindView(R.id.cityIcon) ImageView cityIcon;
    @BindView(R.id.lvIcon) ImageView lvIcon;
    @BindView(R.id.dueIcon) ImageView dueIcon;
    @BindView(R.id.parentLinearLayout) ViewGroup parentLinearLayout;
    @BindView(R.id.userLastNameIcon) ImageView userLastNameIcon;
    @BindView(R.id.firstNameEditText) EditText firstNameEditText;
    @BindView(R.id.lastNameEditText) EditText lastNameEditText;
    @BindView(R.id.contactEditText) TextInputEditText contactEditText;
    @BindView(R.id.emailEditText) TextInputEditText emailEditText;
    @BindView(R.id.dobEditText) TextInputEditText dobEditText;
    @BindView(R.id.cityEditText) EditText cityEditText;
    /**
     * Last visit date and due amount are filled only from the server response and are never
     * enabled by setViewsClickStatus, so they stay display-only.
     */
    @BindView(R.id.lvDateEditText) TextInputEditText lvDateEditText;
    @BindView(R.id.dueAmountEditText) TextInputEditText dueAmountEditText;
    @BindView(R.id.maleRadioBtn) RadioButton maleRadioButton;
    @BindView(R.id.femaleRadioBtn) RadioButton femaleRadioButton;
    @BindView(R.id.saveButton) Button saveButton;

    LogFactory.Log log = LogFactory.getLog(PatientProfileFragment.class);
    /**
     * Set once in onCreateView from the host activity and used only to fill the views and start
     * the fetch; the save path reads the activity's patientDetail again instead.
     */
    private Patient patientDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_patient_profile_layout, container, false);
        // Binding must come before the calls below, since they all use the @BindView fields.
        ButterKnife.bind(this, rootView);
        patientDetail = ((PatientsDetailViewPagerActivity) getActivity()).patientDetail;
        setFocusListenersOnViews();
        // Defaults are written first, so last visit and due amount show the placeholder until the
        // asynchronous fetch overwrites them.
        setDefaultValueOfViews(patientDetail);
        fetchLastVisitDate(patientDetail);
        return rootView;
    }

    /**
     * this will fetch last visit date and due amount
     * @param patient
     */
    private void fetchLastVisitDate(Patient patient) {
        log.verbose("fetchLastVisitDate patientDetail: " + patient);
        if (patient != null) {
            ((PatientsDetailViewPagerActivity)getActivity()).showProgressDialog();
            // The patient id arrives as a String and must be numeric, or Long.parseLong throws
            // NumberFormatException before any request is sent.
            Long patientId = Long.parseLong(patient.getId());
            log.verbose("patient Id: " + patientId);
            PatientRequestService.get().fetchLastVisitDateAndDueAmountOfPatient(new CallbackInterface() {
                @Override
                public void onSuccess(Object result) {
                    log.verbose("fetchLastVisitDateAndDueAmountOfPatient onSuccess");
                    // The response can arrive after the fragment is detached; getActivity() is
                    // then null and the callback stops before touching the activity or views.
                    if (getActivity() == null) return;
                    ((PatientsDetailViewPagerActivity)getActivity()).hideProgressDialog();
                    // The result is expected to be a JSONObject with a "data" object; optString
                    // returns an empty string for a missing key, so an absent value leaves the
                    // placeholder text in place.
                    JSONObject jsonObject = (JSONObject) result;
                    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                    String lastVisitDate = dataJsonObject.optString("lastVisit");
                    String dueAmount = dataJsonObject.optString("dueAmount");
                    if (!TextUtils.isEmpty(lastVisitDate)) {
                        // Converts the server's ISO-style timestamp pattern into a display form
                        // with day, short month name, two-digit year and 12-hour time with AM/PM.
                        String formattedDate = DateConversionUtils.convertSimpleDateFormat(lastVisitDate, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yy hh:mm a");
                        lvDateEditText.setText(formattedDate);
                    }
                    if (!TextUtils.isEmpty(dueAmount)) {
                        dueAmountEditText.setText(dueAmount);
                    }
                }

                @Override
                public void onFailure(String error) {
                    log.verbose("fetchLastVisitDateAndDueAmountOfPatient onFailure error: " + error);
                    if (getActivity() == null) return;
                    ((PatientsDetailViewPagerActivity)getActivity()).hideProgressDialog();
                    ((PatientsDetailViewPagerActivity)getActivity()).showSnackBarWithColor(error, ContextCompat.getColor(getActivity(), R.color.red));
                }
            }, patientId);
        }
    }

    @OnClick(R.id.dobEditText)
    public void onDateOfBirthClicked() {
        // Uses the same "dd-MM-yyyy" display format that onSaveButtonClicked later parses when
        // converting the date of birth back for the server.
        DatePickerDialog.showDatePicker(getActivity(), true, onDateSetListener, "dd-MM-yyyy", null);
    }

    @OnClick(R.id.saveButton)
    public void onSaveButtonClicked() {
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String dob = dobEditText.getText().toString();
        String city = cityEditText.getText().toString();
        // Only the male button is checked here; any other state, including neither button checked,
        // is sent as "female".
        String gender;
        if (maleRadioButton.isChecked()) {
            gender = "male";
        } else {
            gender = "female";
        }
        log.verbose("firstName: " + firstName + " lastName: " + lastName + " contact: " + contact + "email: " + email + " DOB: " + dob + " city: " + city + " gender " + gender);
        PatientRequest.UpdatePatientDetailRequestBody request = new PatientRequest.UpdatePatientDetailRequestBody();
        // The request's own id comes from the "id" entry in default shared preferences and must
        // hold a numeric string, or parseLong throws and nothing is sent.
        request.setId(Long.parseLong(App.get().getDefaultAppSharedPreferences().getString("id", "")));
        request.setGender(gender);
        // Reads the patient id from the activity's current patientDetail rather than the
        // fragment's field.
        request.setPatientId(Long.parseLong(((PatientsDetailViewPagerActivity)getActivity()).patientDetail.getId()));

        //validation
        if (!TextUtils.isEmpty(email) && !email.equals(getString(R.string.text_na))) {
            // A field that is empty or still shows the text_na placeholder counts as not provided
            // and is left unset on the request. Only a provided email is validated, and a bad one
            // ends the save before the progress dialog or any request.
            if (!Utils.isValidEmail(email)) {
                ((PatientsDetailViewPagerActivity)getActivity()).showSnackBarWithColor(getString(R.string.error_email), ContextCompat.getColor(getActivity(), R.color.red));
                return;
            } else {
                request.setEmail(email);
            }
        }

        if (!TextUtils.isEmpty(contact) && !contact.equals(getString(R.string.text_na))) {
            // Same rule as email: the mobile number is validated only when provided, and a failure
            // ends the whole save.
            if (!Utils.isValidMobile(contact)) {
                ((PatientsDetailViewPagerActivity)getActivity()).showSnackBarWithColor(getString(R.string.error_phone), ContextCompat.getColor(getActivity(), R.color.red));
                return;
            } else {
                request.setMobileNumber(contact);
            }
        }


        if (!TextUtils.isEmpty(firstName) && !firstName.equals(getString(R.string.text_na))) {
            request.setFirstName(firstName);
        }

        if (!TextUtils.isEmpty(lastName) && !lastName.equals(getString(R.string.text_na))) {
            request.setLastName(lastName);
        }

        if (!TextUtils.isEmpty(dob) && !dob.equals(getString(R.string.text_na))) {
            // Reverses the conversion in setDefaultValueOfViews: the picker's dd-MM-yyyy text is
            // turned back into the server's timestamp pattern before sending.
            String formatedDob = DateConversionUtils.convertSimpleDateFormat(dob, "dd-MM-yyyy", "yyyy-MM-dd'T'HH:mm:ss'Z'");
            log.verbose("display date format: " + dob + " converted DOB: " + formatedDob);
            request.setDateOfBirth(formatedDob);
        }

        if (!TextUtils.isEmpty(city) && !city.equals(getString(R.string.text_na))) {
            request.setCity(city);
        }
        ((PatientsDetailViewPagerActivity)getActivity()).showProgressDialog();
        PatientRequestService.get().UpdatePatientDetailRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object result) {
                log.verbose("onSaveButtonClicked onSuccess result+ " + result);
                ((PatientsDetailViewPagerActivity)getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity)getActivity()).showSnackBarWithColor(getString(R.string.profile_update_success_msg), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                // After a successful save the screen goes back to read-only mode; on failure edit
                // mode stays on so the user can retry.
                setViewsClickStatus(false);
            }

            @Override
            public void onFailure(String error) {
                log.verbose("onSaveButtonClicked onFailure err+ " + error);
                ((PatientsDetailViewPagerActivity)getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity)getActivity()).showSnackBarWithColor(error, ContextCompat.getColor(getActivity(), R.color.red));
            }
        }, request);
    }

    /**
     * this will set default value to the views
     * @param patient this is patient details
     */
    private void setDefaultValueOfViews(Patient patient) {
        log.verbose("setDefaultValueOfViews patientDetail: " + patient);
        // Each missing value falls back to the text_na placeholder; onSaveButtonClicked relies on
        // this same string to skip untouched fields.
        String firstName = !TextUtils.isEmpty(patient.getFirstName()) ? patient.getFirstName() : getString(R.string.text_na);
        String lastName = !TextUtils.isEmpty(patient.getLastName()) ? patient.getLastName() : getString(R.string.text_na);
        String contact = !TextUtils.isEmpty(patient.getNumber()) ? patient.getNumber() : getString(R.string.text_na);
        String email = !TextUtils.isEmpty(patient.getEmail()) ? patient.getEmail() : getString(R.string.text_na);
        String dob = !TextUtils.isEmpty(patient.getDob()) ? patient.getDob() : getString(R.string.text_na);
        String city = !TextUtils.isEmpty(patient.getCity()) ? patient.getCity() : getString(R.string.text_na);
        String gender = patient.getGender();

        String birthday;
        // Tests the raw getDob() rather than dob, because dob may already hold the placeholder,
        // which would not match the date pattern.
        if (!TextUtils.isEmpty(patient.getDob())) {
            birthday = DateConversionUtils.convertSimpleDateFormat(dob, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MM-yyyy");
        } else {
            birthday = getString(R.string.text_na);
        }
        log.verbose("birthday: " + birthday);

        firstNameEditText.setText(firstName);
        lastNameEditText.setText(lastName);
        contactEditText.setText(contact);
        emailEditText.setText(email);
        dobEditText.setText(birthday);
        cityEditText.setText(city);
        // Placeholders for the two server-fetched fields; fetchLastVisitDate replaces them only
        // when the response carries non-empty values.
        lvDateEditText.setText(getString(R.string.text_na));
        dueAmountEditText.setText(getString(R.string.text_na));

        // grey_light marks the read-only state; setViewsClickStatus switches these same views to
        // greyDark in edit mode and back again.
        firstNameEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        lastNameEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        contactEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        emailEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        dobEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        cityEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        maleRadioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));
        femaleRadioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_light));


        // Any non-empty gender other than "male" (case-insensitive) checks female, so "Female" or
        // "other" both select female; a null or empty gender falls through to male.
        if (!TextUtils.isEmpty(gender) && !gender.equalsIgnoreCase("male")) {
            femaleRadioButton.setChecked(true);
        } else {
            maleRadioButton.setChecked(true);
        }
    }

    /**
     * True enters edit mode: the save button slides in, the toolbar text reads cancel, and the
     * editable fields and gender buttons are enabled with dark text. False does the reverse and
     * shows the edit label. The last visit and due amount fields are untouched in both cases.
     */
    public void setViewsClickStatus(boolean status) {
        if (status) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            saveButton.startAnimation(anim);
            saveButton.setVisibility(View.VISIBLE);
            ((PatientsDetailViewPagerActivity)getActivity()).toolbarIconSubText.setText(getString(R.string.cancel));
        } else {
            // The button is hidden before its exit animation is started, while on entry it is
            // animated and then made visible.
            saveButton.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_down);
            saveButton.startAnimation(anim);
            ((PatientsDetailViewPagerActivity)getActivity()).toolbarIconSubText.setText(getString(R.string.edit_text));
        }

        // Only these six fields and the two radio buttons are toggled.
        firstNameEditText.setEnabled(status);
        lastNameEditText.setEnabled(status);
        contactEditText.setEnabled(status);
        emailEditText.setEnabled(status);
        dobEditText.setEnabled(status);
        cityEditText.setEnabled(status);
        maleRadioButton.setEnabled(status);
        femaleRadioButton.setEnabled(status);

        firstNameEditText.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        lastNameEditText.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        contactEditText.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        emailEditText.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        dobEditText.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        cityEditText.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        maleRadioButton.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
        femaleRadioButton.setTextColor(status ? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
    }

    /**
     * this is callback listener for date selection
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(String dateString) {
            // Called by DatePickerDialog with the already formatted date text, which is written
            // straight into the field.
            log.verbose("onDateSetListener onDateSet date: " + dateString);
            dobEditText.setText(dateString);
            // Moves the cursor to the end of the new text so it is not left at a stale position.
            dobEditText.setSelection(dateString.length());
        }
    };

    /**
     * this will set focus listener on views
     */
    private void setFocusListenersOnViews() {
        log.verbose("setFocusListenersOnViews");
        // Each listener below starts the fade-in on the matching icon when its field gains focus
        // and clears the animation when focus leaves.
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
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
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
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
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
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
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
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
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
                    dobIcon.startAnimation(anim);
                    // The date of birth field also opens the date picker on focus, in addition to
                    // the click handler onDateOfBirthClicked.
                    DatePickerDialog.showDatePicker(getActivity(), true, onDateSetListener, "dd-MM-yyyy", null);
                } else {
                    dobIcon.clearAnimation();
                }
            }
        });

        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
                    cityIcon.startAnimation(anim);
                } else {
                    cityIcon.clearAnimation();
                }
            }
        });

        // The last visit and due amount fields get the same focus animation even though
        // setViewsClickStatus never enables them.
        lvDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
                    lvIcon.startAnimation(anim);
                } else {
                    lvIcon.clearAnimation();
                }
            }
        });

        dueAmountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
                    dueIcon.startAnimation(anim);
                } else {
                    dueIcon.clearAnimation();
                }
            }
        });
    }
}
