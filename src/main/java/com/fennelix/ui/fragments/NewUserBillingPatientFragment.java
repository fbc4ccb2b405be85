/*
 * Collects a new patient's name, contact number, email, gender, date of birth and city, and
 * creates the patient on the server for the host AddPatientBillingActivity. onCreateView gives
 * each input a focus listener that animates its icon. onActivityCreated makes "done" on the city
 * field hide the keyboard and asks the host to show its add-patient button.
 * onNewUserAddPatientClicked validates the input and builds a request body for
 * callToCreatePatient. On success, callToCreatePatient sets the created Patient as the host's
 * result and finishes it.
 */
package com.fennelix.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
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
import com.fennelix.ui.activity.AddPatientBillingActivity;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.Utils;

public class NewUserBillingPatientFragment extends BaseFragment {
  @BindView(R.id.userIcon)
  ImageView userIconImage;
  @BindView(R.id.firstNameEditText)
  EditText firstNameEditText;
  @BindView(R.id.lastNameEditText)
  EditText lastNameEditText;
  @BindView(R.id.contactEditText)
  EditText contactEditText;
  @BindView(R.id.emailEditText)
  EditText emailEditText;
  @BindView(R.id.maleRadioBtn)
  RadioButton maleRadioBtn;
  @BindView(R.id.femaleRadioBtn)
  RadioButton femaleRadioBtn;
  @BindView(R.id.cityEditText)
  EditText cityEditText;
  @BindView(R.id.dobEditText)
  EditText dobEditText;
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
  LogFactory.Log log = LogFactory.getLog(NewUserBillingPatientFragment.class);
  /**
   * Shared by the click and focus date pickers. A picked date is written with the cursor moved to
   * its end and any earlier error cleared; an empty string puts the date-of-birth error on the
   * field instead.
   */
  private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(String datePicked) {
      if (!TextUtils.isEmpty(datePicked)) {
        dobEditText.setText(datePicked);
        dobEditText.setSelection(datePicked.length());
        dobEditText.setError(null);
      } else {
        dobEditText.setError(getResources().getString(R.string.error_date_of_birth));
      }
    }
  };

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_new_user_billing_pat_layout, container, false);
    ButterKnife.bind(this, view);
    // Must follow ButterKnife.bind, because the listeners are attached to the bound fields.
    setFocusListenersOnViews();
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action hides the keyboard, but returning true below marks every editor
        // action as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          Utils.hideKeyBoard(getActivity());
        }
        return true;
      }
    });
    ((AddPatientBillingActivity) (getActivity())).showAddPatientButton(View.VISIBLE);
  }

  @OnClick(R.id.dobEditText)
  public void onDOBTextViewClicked() {
    // Dates come back in the "dd-MM-yyyy" pattern given here, and that text is sent to the server
    // unchanged.
    DatePickerDialog.showDatePicker(getContext(), true, onDateSetListener,
        "dd-MM-yyyy", null);
  }

  /**
   * On focus, each field loads a new fade-in animation for its own icon, and on losing focus it
   * clears it. Since only one view holds focus at a time, only one icon animates.
   */
  private void setFocusListenersOnViews() {
    log.verbose("setFocusListenersOnViews");
    firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
          userIconImage.startAnimation(animation);
        } else {
          userIconImage.clearAnimation();
        }
      }
    });
    lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
          userLastNameIcon.startAnimation(animation);
        } else {
          userLastNameIcon.clearAnimation();
        }
      }
    });

    contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
          contactIcon.startAnimation(animation);
        } else {
          contactIcon.clearAnimation();
        }
      }
    });
    emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
          emailIcon.startAnimation(animation);
        } else {
          emailIcon.clearAnimation();
        }
      }
    });
    dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
          dobIcon.startAnimation(animation);
          // Focusing the date-of-birth field also opens the picker, so reaching it by moving
          // focus, not just by tapping, still shows it.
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
          Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
          cityIcon.startAnimation(animation);
        } else {
          cityIcon.clearAnimation();
        }
      }
    });
  }

  public void onNewUserAddPatientClicked() {
    log.verbose("onNewUserBookAppointmentButtonClicked");
    String firstName = firstNameEditText.getText().toString();
    String lastName = lastNameEditText.getText().toString();
    String contact = contactEditText.getText().toString();
    String email = emailEditText.getText().toString();
    String city = cityEditText.getText().toString();
    String dob = dobEditText.getText().toString();
    // Any state other than male checked gives "female", including when neither button is checked.
    String gender = maleRadioBtn.isChecked() ? "male" : "female";

    // The checks run in order and only the first failure sets an error. For example, an empty
    // first name together with a bad contact number marks only the first name. City and date of
    // birth are not checked and may be empty.
    if (TextUtils.isEmpty(firstName)) {
      firstNameEditText.setError(getString(R.string.empty_first_name));
    } else if (TextUtils.isEmpty(lastName)) {
      lastNameEditText.setError(getString(R.string.empty_last_name));
    } else if (TextUtils.isEmpty(contact)) {
      contactEditText.setError(getString(R.string.empty_contact_no));
    } else if (!Utils.isValidMobile(contact)) {
      contactEditText.setError(getString(R.string.error_phone));
    } else if (!TextUtils.isEmpty(email) && !Utils.isValidEmail(email)) {
      emailEditText.setError(getString(R.string.error_email));
    } else {
      // Arguments go in the order city, dob, email, firstName, gender, lastName, contact, which
      // must match the constructor's parameter order.
      PatientRequest.CreateNewPatientRequestBody body = new PatientRequest.CreateNewPatientRequestBody(city, dob, email, firstName, gender, lastName, contact);

      callToCreatePatient(body);
    }
  }

  private void callToCreatePatient(PatientRequest.CreateNewPatientRequestBody
                                       requestBody) {
    log.verbose("callToCreatePatientAndBookAppointment");
    ((AddPatientBillingActivity) (getActivity())).showProgressDialog();

    PatientRequestService.get().createPatientRequest(new CallbackInterface() {
      @Override
      public void onSuccess(Object body) {
        log.verbose("onNewUserBookAppointmentButtonClicked createPatientRequest onSuccess");
        ((AddPatientBillingActivity) (getActivity())).hideProgressDialog();
        Patient patient = (Patient) body;
        log.verbose("createPatientRequest patient: " + patient);
        // A null patient hides the dialog but leaves the screen open with no message.
        if (patient != null) {
          Intent returnIntent = new Intent();
          // The created patient goes back under the "patient" key with RESULT_OK, and the host is
          // then finished.
          returnIntent.putExtra("patient", patient);
          getActivity().setResult(Activity.RESULT_OK, returnIntent);
          getActivity().finish();
        }
      }

      @Override
      public void onFailure(String error) {
        log.verbose("createPatientRequest onFailure error: " + error);
        ((AddPatientBillingActivity) (getActivity())).hideProgressDialog();
        ((AddPatientBillingActivity) (getActivity())).showSnackBarWithColor(error, ContextCompat.getColor(getContext(), R.color.red));
      }
    }, requestBody);
  }
}
