/*
 * Runs a doctor sign-up form. It loads the specialization list into an autocomplete field and lets
 * the user pick several, each shown as a removable coloured chip. On save it checks every field,
 * sends the sign-up request, and then asks for an OTP in a dialog to confirm it. Chosen
 * specializations live in selectedSpecializationList, which the chip views add to and remove from
 * and the save handler reads. The mobile number and password are stored in fields because the
 * later OTP check sends them again. Control runs from the save click through validation,
 * requestSignUp, showOTPDialog and verifyOTPRequest to the next screen, and each failure shows a
 * red snack bar or a field error.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.SignUpRequest;
import com.fennelix.rest.models.responses.SpecializationResponseView.Specialization;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.SignUpRequestService;
import com.fennelix.rest.service.SpecializationRequestService;
import com.fennelix.ui.adapter.SpecializationAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Screen state is held in the bound views plus the three mutable fields below, and all of it is
 * touched only from lifecycle and UI callbacks.
 */
public class SignUpActivity extends BaseAppCompatActivity {
    @BindView(R.id.containerRelativeLayout) ViewGroup containerRelativeLayout;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.firstNameEditText) TextInputEditText firstNameEditText;
    @BindView(R.id.lastNameEditText) TextInputEditText lastNameEditText;
    @BindView(R.id.contactEditText) TextInputEditText contactEditText;
    @BindView(R.id.emailEditText) TextInputEditText emailEditText;
    @BindView(R.id.passwordEditText) TextInputEditText passwordEditText;
    @BindView(R.id.confirmPasswordEditText) TextInputEditText confirmPasswordEditText;
    @BindView(R.id.specialityAutoCompleteText) AutoCompleteTextView specialityAutoCompleteTextView;
    @BindView(R.id.medicalRegEditText) TextInputEditText medicalRegEditText;
    @BindView(R.id.maleRadioBtn) RadioButton maleRadioBtn;
    @BindView(R.id.femaleRadioBtn) RadioButton femaleRadioBtn;
    @BindView(R.id.userIcon) ImageView userIconImage;
    @BindView(R.id.contactIcon) ImageView contactIcon;
    @BindView(R.id.emailIcon) ImageView emailIcon;
    @BindView(R.id.userLastNameIcon) ImageView userLastNameIcon;
    @BindView(R.id.passwordIcon) ImageView passwordIcon;
    @BindView(R.id.confirmPasswordIcon) ImageView confirmPasswordIcon;
    @BindView(R.id.specialityIcon) ImageView specialityIcon;
    @BindView(R.id.medicalRegIcon) ImageView medicalRegIcon;
    @BindView(R.id.genderTitle) ImageView genderTitle;
    @BindView(R.id.multipleSpecialityParentScrollView) ScrollView multipleSpecialityParentScrollView;
    @BindView(R.id.addMultipleSpecialityLinearLayout) ViewGroup addMultipleSpecialityLinearLayout;
    @BindView(R.id.saveButton) Button saveButton;

    /**
     * Keeps picks in the order they were chosen, which is also their order in the request payload.
     * addSpecialityToViewDynamically never adds a second entry whose name matches an existing one
     * ignoring case.
     */
    public List<Specialization> selectedSpecializationList;

    /**
     * Set on each save click and read again by verifyOTPRequest, which runs after the OTP dialog
     * closes.
     */
    private String mobileNumber, password;

    LogFactory.Log log = LogFactory.getLog(SignUpActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_layout);
        // Must follow setContentView, because binding looks up the views in the layout that was
        // just inflated.
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.sign_up_text));
        setActionBarBackEnable();
        setFocusChangeListener();
        // Shows a progress dialog and fills the autocomplete adapter when the request succeeds;
        // until then the field offers no suggestions.
        fetchSpecializationList();
        // Assigned at the end of onCreate, but it is read only from click handlers, and those run
        // after onCreate returns.
        selectedSpecializationList = new ArrayList<>();
    }

    @OnClick(R.id.saveButton)
    public void onSaveButtonClicked(View view) {
        // Returns early when the base class's repeated-click guard reports that this click came
        // too soon after the last one.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }

        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();

        // Kept in a field, not a local, because the OTP verification needs the same value later.
        mobileNumber = contactEditText.getText().toString();

        String email = emailEditText.getText().toString();
        String speciality = specialityAutoCompleteTextView.getText().toString();

        password = passwordEditText.getText().toString();

        String confirmPassword = confirmPasswordEditText.getText().toString();
        String medicalRegNo = medicalRegEditText.getText().toString();
        // Any state other than male checked, including neither button checked, sends "female".
        String gender = maleRadioBtn.isChecked() ? "male" : "female";

        // When all eight fields are empty, every field is flagged at once. Otherwise only the
        // first failing check below sets its error and returns, so the user sees one problem at a
        // time.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(mobileNumber) && TextUtils.isEmpty(email) && TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPassword) && TextUtils.isEmpty(speciality) && TextUtils.isEmpty(medicalRegNo)) {
            firstNameEditText.setError(getString(R.string.empty_first_name));
            lastNameEditText.setError(getString(R.string.empty_last_name));
            contactEditText.setError(getString(R.string.empty_contact_no));
            emailEditText.setError(getString(R.string.empty_email));
            passwordEditText.setError(getString(R.string.empty_password));
            confirmPasswordEditText.setError(getString(R.string.empty_confirm_password));
            specialityAutoCompleteTextView.setError(getString(R.string.empty_speciality));
            medicalRegEditText.setError(getString(R.string.empty_registration_no));
            return;
        } else if (TextUtils.isEmpty(firstName)) {
            firstNameEditText.setError(getString(R.string.empty_first_name));
            return;
        } else if (TextUtils.isEmpty(lastName)) {
            lastNameEditText.setError(getString(R.string.empty_last_name));
            return;
        }else if (TextUtils.isEmpty(mobileNumber)) {
            contactEditText.setError(getString(R.string.empty_contact_no));
            return;
        } else if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.empty_email));
            return;
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.empty_password));
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEditText.setError(getString(R.string.empty_confirm_password));
            return;
        }else if (!TextUtils.isEmpty(speciality) && (selectedSpecializationList.isEmpty())) {
            specialityAutoCompleteTextView.setError(getString(R.string.invalid_speciality));
            return;
        } else if (selectedSpecializationList.isEmpty()) {
            specialityAutoCompleteTextView.setError(getString(R.string.empty_speciality));
            return;
        } else if (TextUtils.isEmpty(medicalRegNo)) {
            medicalRegEditText.setError(getString(R.string.empty_registration_no));
            return;
        } else if (!TextUtils.isEmpty(mobileNumber) && !Utils.isValidMobile(mobileNumber)) {
            contactEditText.setError(getString(R.string.error_phone));
            return;
        } else if(!TextUtils.isEmpty(email) && !Utils.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.error_email));
            return;
        }else if(!password.equals(confirmPassword)) {
            showSnackBarWithColor(getString(R.string.error_password_not_matched),ContextCompat.getColor(this,R.color.red));
            return;
        }else if(password.length() < 6) {
            passwordEditText.setError(getString(R.string.min_length_password));
            return;
        }


        if(!selectedSpecializationList.isEmpty()) {

            // Entries are "name$$services", joined by "####"
            String specializations = "";

            // For two picks, name "A" with services "x" and name "B" with services "y", the loop
            // builds "A$$x####B$$y". The separator is added only once the string is non-empty.
            for(Specialization specialization : selectedSpecializationList) {
                if(TextUtils.isEmpty(specializations)){
                    specializations = specialization.getName()+"$$"+specialization.getServices();
                }else {
                    specializations = specializations+ "####" +specialization.getName()+"$$"+specialization.getServices();
                }
            }

            // The role is always the fixed string "doctor"; the specializations go as the single
            // joined string built above.
            SignUpRequest.SignUpRequestBody signUpRequestBody = new SignUpRequest.SignUpRequestBody(firstName,lastName,"doctor",email,mobileNumber,password,specializations,medicalRegNo,gender);

            // Each callback path below hides this dialog, so a callback that never fires would
            // leave it on screen.
            showProgressDialog();
            SignUpRequestService.get().requestSignUp(new CallbackInterface() {
                @Override
                public void onSuccess(Object response) {
                    log.verbose("requestSignUp onSuccess");
                    hideProgressDialog();
                    // The OTP dialog opens only after the server accepts the sign-up request.
                    showOTPDialog(getString(R.string.hint_otp));

                }

                @Override
                public void onFailure(String errorMessage) {
                    log.verbose("requestSignUp onFailure error: " + errorMessage);
                    hideProgressDialog();
                    showSnackBarWithColor(errorMessage, ContextCompat.getColor(SignUpActivity.this, R.color.red));
                }
            }, signUpRequestBody);
        }else {
            DialogHelper.showOkDialog(SignUpActivity.this, getString(R.string.specialization_compulsory_msg), new DialogHelper.OnDialogOkClick() {
                @Override
                public void onOkClicked() {
                    specialityAutoCompleteTextView.setText("");
                }
            });
        }
    }

    /**
     * Requests the specialization list once, from onCreate. It wires the adapter's selection
     * callback, which is the only path that adds entries to selectedSpecializationList.
     */
    private void fetchSpecializationList() {
        log.verbose("");
        showProgressDialog();

        SpecializationRequestService.get().fetchSpecializationRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("fetchSpecializationRequest onSuccess ");
                hideProgressDialog();
                // The callback hands back a plain Object, so it is cast to the list type that this
                // request returns.
                @SuppressWarnings("unchecked") ArrayList<Specialization> specializations = (ArrayList<Specialization>) response;

                // With no data, no adapter is set, so the autocomplete shows no suggestions and
                // save can never pass the speciality check.
                if (specializations == null || specializations.isEmpty()) {
                    showSnackBarWithColor(getString(R.string.unable_to_fetch_specialization), ContextCompat.getColor(SignUpActivity.this, R.color.red));
                    return;
                }

                SpecializationAdapter adapter = new SpecializationAdapter(SignUpActivity.this, R.layout.adapter_specialization_item_row, specializations);
                adapter.setOnSpecializationClickListener(new SpecializationAdapter.OnClickListener() {
                    @Override
                    public void onViewClicked(Specialization specialization) {

                        // The chip area is hidden while the list is empty. The first pick reveals
                        // it, scrolls the form to the bottom so the chips are visible, and puts
                        // focus back in the speciality field.
                        if(multipleSpecialityParentScrollView.getVisibility() == View.GONE) {
                            multipleSpecialityParentScrollView.setVisibility(View.VISIBLE);
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            specialityAutoCompleteTextView.requestFocus();
                        }
                        addSpecialityToViewDynamically(specialization);
                        // Clearing the text after each pick leaves the field empty, so the "typed
                        // but not picked" check in onSaveButtonClicked does not fire.
                        specialityAutoCompleteTextView.setText("");
                    }
                });

                specialityAutoCompleteTextView.setAdapter(adapter);
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("fetchSpecializationRequest onFailure err: " + errorMessage);
                hideProgressDialog();
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(SignUpActivity.this, R.color.red));
            }
        });
    }

    /**
     * Adds one pick to the list and inflates a chip for it. A name equal to an existing pick,
     * ignoring case, is rejected with a snack bar and nothing changes.
     */
    private void addSpecialityToViewDynamically(final Specialization specialization) {

        if(!selectedSpecializationList.isEmpty()) {

            for(Specialization specializationItem : selectedSpecializationList) {
                if(specializationItem.getName().equalsIgnoreCase(specialization.getName())) {
                    showSnackBarWithColor(getString(R.string.same_specialization_error),ContextCompat.getColor(this,R.color.red));
                    return;
                }
            }
        }

        // The list entry and the chip are created together; the cancel handler below removes both,
        // so the two stay in step.
        selectedSpecializationList.add(specialization);

        final View view = getLayoutInflater().inflate(R.layout.inflate_add_multiple_speciality_layout,null,false);
        TextView textView = (TextView) view.findViewById(R.id.multipleSpecialityText);
        ImageView cancelButton = (ImageView) view.findViewById(R.id.cancelSpecialityButton);
        ViewGroup specialityLayout = (ViewGroup) view.findViewById(R.id.specialityLayout);
        textView.setText(specialization.getName());

        int[] mColors = getResources().getIntArray(R.array.androidTagColors);
        // Each chip gets a random colour from the tag colour array. The index runs from 0 to
        // length minus 1, which requires the array to be non-empty.
        specialityLayout.setBackgroundColor(mColors[new Random().nextInt(mColors.length)]);

        // The handler captures this chip's view and its specialization, so removing one chip
        // leaves the others untouched.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMultipleSpecialityLinearLayout.removeView(view);
                // Removes the specialization object captured for this chip from the list.
                selectedSpecializationList.remove(specialization);

                // Hides the chip area again once the last pick is removed, which brings back the
                // state that the adapter's first-pick branch checks for.
                if(selectedSpecializationList.isEmpty()) {
                    multipleSpecialityParentScrollView.setVisibility(View.GONE);
                }
            }
        });

        addMultipleSpecialityLinearLayout.addView(view);
    }

    /**
     * Opens the OTP dialog with the given hint. It is called after sign-up succeeds and again each
     * time verification fails.
     */
    private void showOTPDialog(String message) {
        log.verbose("shot OTP Dialog");
        // The receiver is registered on each call and unregistered only on the positive button. A
        // negative click leaves it registered.
        registerOTPReceiver();


        DialogHelper.showOTPDialog(SignUpActivity.this, new DialogHelper.OnDialogButtonClickWithMessage() {

            @Override
            public void onPositiveButtonClickedWithMessage(String enteredOTP) {
                log.verbose("showOTPDialog onPositiveButtonClickedWithMessage");
                verifyOTPRequest(enteredOTP);
                // The verification request is started before the receiver is unregistered; its
                // result arrives later through the callback.
                unregisterOTPReceiver();
            }


            @Override
            public void onNegativeButtonClicked() {
                log.verbose("showOTPDialog onNegativeButtonClicked");
            }
        }, message, false);
    }

    /**
     * Sends the OTP together with the mobile number and password saved by the last save click.
     */
    private void verifyOTPRequest(String enteredOTP) {
        log.verbose("verifyOTPRequest enteredOTP ");
        showProgressDialog();

        SignUpRequestService.get().verifySignUpOTPRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("verifySignUpOTPRequest onSuccess");
                hideProgressDialog();
                // Leaves this screen and moves on to SignUpAddHealthCenterActivity.
                finishWithTransition(SignUpAddHealthCenterActivity.class);
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("verifySignUpOTPRequest onFailure");
                hideProgressDialog();
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(SignUpActivity.this, R.color.red));
                // After a failed check the dialog opens again with the failure hint, so the user
                // can retry without repeating the sign-up.
                showOTPDialog(getString(R.string.hint_otp_failed));
            }
        }, mobileNumber,password, enteredOTP);
    }

    /**
     * Gives each text field the same behaviour: when it gains focus, its icon plays the fade-in
     * animation, and when it loses focus, that animation is cleared.
     */
    private void setFocusChangeListener() {
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Here b is true when the field gains focus. A fresh Animation is loaded each
                // time, so the icons never share one instance.
                if(b) {
                    Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    userIconImage.startAnimation(animation);
                }else {
                    userIconImage.clearAnimation();
                }
            }
        });

        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    userLastNameIcon.startAnimation(animation);
                }else {
                    userLastNameIcon.clearAnimation();
                }
            }
        });

        contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    contactIcon.startAnimation(animation);

                }else {
                    contactIcon.clearAnimation();
                }
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    emailIcon.startAnimation(animation);

                }else {
                    emailIcon.clearAnimation();
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    passwordIcon.startAnimation(animation);

                }else {
                    passwordIcon.clearAnimation();
                }
            }
        });

        confirmPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    confirmPasswordIcon.startAnimation(animation);

                }else {
                    confirmPasswordIcon.clearAnimation();
                }
            }
        });

        specialityAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    specialityIcon.startAnimation(animation);

                }else {
                    specialityIcon.clearAnimation();
                }
            }
        });

        medicalRegEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    final Animation animation = AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.image_fade_in);
                    medicalRegIcon.startAnimation(animation);

                }else {
                    medicalRegIcon.clearAnimation();
                }
            }
        });
    }
}
