/*
 * Collects a new patient's details in a form, checks them, and books an appointment by creating
 * the patient on the server first and then creating the appointment for that patient. The host's
 * book button calls onNewUserBookAppointmentButtonClicked, which validates the fields in order and
 * reads the chosen date-time slots from the host. It then shows a comment dialog; either answer
 * leads to callToCreatePatientAndBookAppointment, whose success callback passes the returned
 * patient to requestBookAppointmentToServer. A successful booking finishes the host with
 * RESULT_OK. The date-of-birth field opens a date picker on click and on focus, and each field
 * fades in its icon while focused.
 */
package com.fennelix.ui.fragments;

import android.app.Activity;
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
import com.fennelix.models.DateTimeModel;
import com.fennelix.rest.models.requests.AppointmentRequest;
import com.fennelix.rest.models.requests.PatientRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.activity.AddAppointmentActivity;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.Utils;

import java.util.List;

/**
 * Several methods cast getActivity() to AddAppointmentActivity, so this fragment must be hosted by
 * that activity or those casts throw ClassCastException.
 */
public class NewUserFragment extends BaseFragment
{
	/**
	 * Logger tagged with this class, used for the verbose traces of the booking flow.
	 */
	LogFactory.Log log = LogFactory.getLog(NewUserFragment.class);

	/**
	 * The view fields below are filled by ButterKnife.bind in onCreateView and stay null until
	 * then.
	 */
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

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_new_user_layout, container, false);

		// Binding must come before setFocusListenersOnViews, which sets listeners on the bound
		// fields and would hit nulls otherwise.
		ButterKnife.bind(this, view);

		setFocusListenersOnViews();

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Returning true consumes every editor action on the city field; only the DONE action also
		// hides the keyboard.
		cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					Utils.hideKeyBoard(getActivity());
				}
				return true;
			}
		});

		// enable  book appointment button
		((AddAppointmentActivity) getActivity()).showBookAppointmentButton();

	}

	/**
	 * Opens the picker with a day-month-year pattern joined by dashes, and the picked text comes
	 * back through onDateSetListener.
	 */
	@OnClick(R.id.dobEditText)
	public void onDOBTextViewClicked()
	{
		DatePickerDialog.showDatePicker(getContext(), true, onDateSetListener, "dd-MM-yyyy", null);
	}

	/**
	 * Shared by the click handler and the date field's focus listener. Non-empty text is written
	 * to the field, the cursor moves to its end and any earlier error is cleared; empty text puts
	 * an error on the field instead.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(String formattedDate)
		{
			if(!TextUtils.isEmpty(formattedDate))
			{
				dobEditText.setText(formattedDate);
				dobEditText.setSelection(formattedDate.length());
				dobEditText.setError(null);
			}
			else
			{
				dobEditText.setError(getResources().getString(R.string.error_date_of_birth));
			}
		}
	};

	/**
	 * Reads every field first, then checks them in order: first name, last name, contact present,
	 * contact valid, email. The first failed check sets an error on its field and returns, so only
	 * one error shows at a time.
	 */
	public void onNewUserBookAppointmentButtonClicked()
	{
		log.verbose("onNewUserBookAppointmentButtonClicked");
		final String firstName = firstNameEditText.getText().toString();
		final String lastName = lastNameEditText.getText().toString();
		final String contactNo = contactEditText.getText().toString();
		final String email = emailEditText.getText().toString();
		final String city = cityEditText.getText().toString();
		final String dob = dobEditText.getText().toString();
		final String gender;

		// Any state other than the male button checked, including neither button checked, gives
		// "female".
		if(maleRadioBtn.isChecked())
		{
			gender = "male";
		}
		else
		{
			gender = "female";
		}

		if(TextUtils.isEmpty(firstName))
		{
			firstNameEditText.setError(getString(R.string.empty_first_name));
			return;
		}

		if(TextUtils.isEmpty(lastName))
		{
			lastNameEditText.setError(getString(R.string.empty_last_name));
			return;
		}

		if(TextUtils.isEmpty(contactNo))
		{
			contactEditText.setError(getString(R.string.empty_contact_no));
			return;
		}

		// Runs only once the contact number is known to be non-empty, since the emptiness check
		// above returns first.
		if(!Utils.isValidMobile(contactNo))
		{
			contactEditText.setError(getString(R.string.error_phone));
			return;
		}

		// Email is optional: an empty value passes, and only a non-empty value must pass
		// Utils.isValidEmail.
		if(!TextUtils.isEmpty(email))
		{
			if(!Utils.isValidEmail(email))
			{
				emailEditText.setError(getString(R.string.error_email));
				return;
			}
		}

		// The slots come from the host; an empty list shows a red snackbar and stops before any
		// dialog or request.
		final List<DateTimeModel> dateTimeList = ((AddAppointmentActivity) getActivity()).getDateTimeList();

		if(dateTimeList.isEmpty())
		{
			((AddAppointmentActivity) getActivity()).showSnackBarWithColor(getString(R.string.empty_date_time_list), ContextCompat.getColor(getActivity(), R.color.red));
			return;
		}

		// Both buttons build the same request body and start the same flow; they differ only in
		// the comment, which is the typed message for yes and an empty string for no.
		DialogHelper.showCustomAlertDialog(getActivity(), R.layout.dialog_comment_layout, getString(R.string.dialog_yes), getString(R.string.dialog_no), new DialogHelper.OnDialogButtonClickWithMessage()
		{
			@Override
			public void onPositiveButtonClickedWithMessage(String message)
			{
				log.verbose("onPositiveButtonClickedWithMessage message: " + message);
				// Argument order is city, dob, email, firstName, gender, lastName, contactNo and
				// must match the constructor's parameter order.
				PatientRequest.CreateNewPatientRequestBody requestBody = new PatientRequest.CreateNewPatientRequestBody(city, dob, email, firstName, gender, lastName, contactNo);

				callToCreatePatientAndBookAppointment(requestBody, message, dateTimeList);
			}

			@Override
			public void onNegativeButtonClicked()
			{
				log.verbose("onNegativeButtonClicked ");

				PatientRequest.CreateNewPatientRequestBody requestBody = new PatientRequest.CreateNewPatientRequestBody(city, dob, email, firstName, gender, lastName, contactNo);

				callToCreatePatientAndBookAppointment(requestBody, "", dateTimeList);
			}
		}, false);

	}

	/**
	 * Shows the progress dialog before the request; each callback hides it unless the fragment has
	 * lost its activity by then, in which case the callback returns at once.
	 */
	private void callToCreatePatientAndBookAppointment(PatientRequest.CreateNewPatientRequestBody requestBody, final String message, final List<DateTimeModel> dateTimeList)
	{
		log.verbose("callToCreatePatientAndBookAppointment");
		((AddAppointmentActivity) getActivity()).showProgressDialog();
		PatientRequestService.get().createPatientRequest(new CallbackInterface()
		{
			@Override
			public void onSuccess(Object response)
			{
				log.verbose("onNewUserBookAppointmentButtonClicked createPatientRequest onSuccess");
				if(getActivity() == null)
				{
					return;
				}
				((AddAppointmentActivity) getActivity()).hideProgressDialog();
				Patient patient = (Patient) response;
				log.verbose("createPatientRequest patient: " + patient);
				// A null patient ends the flow here with no booking request.
				if(patient != null)
				{
					requestBookAppointmentToServer(dateTimeList, patient, message);
				}
			}

			@Override
			public void onFailure(String error)
			{
				log.verbose("createPatientRequest onFailure error: " + error);
				if(getActivity() == null)
				{
					return;
				}
				((AddAppointmentActivity) getActivity()).hideProgressDialog();
				((AddAppointmentActivity) getActivity()).showSnackBarWithColor(error, ContextCompat.getColor(getContext(), R.color.red));
			}
		}, requestBody);
	}

	/**
	 * Takes the health center id and doctor id from the host and the patient id from the created
	 * patient, parses each to a Long (for example "42" becomes 42), and sends them with the slots,
	 * the patient object and the comment.
	 */
	private void requestBookAppointmentToServer(List<DateTimeModel> dateTimeList, Patient patient, final String message)
	{
		String doctorHealthCenterId = ((AddAppointmentActivity) getActivity()).doctorHealthCenterId;
		String doctorId = ((AddAppointmentActivity) getActivity()).getDoctorId();
		// An empty health center id shows a generic red snackbar and sends no request.
		if(!TextUtils.isEmpty(doctorHealthCenterId))
		{
			Long healthCenterId = Long.parseLong(doctorHealthCenterId);
			Long doctor_id = Long.parseLong(doctorId);
			Long patientId = Long.parseLong(patient.getId());

			((AddAppointmentActivity) getActivity()).showProgressDialog();

			// The body carries both the numeric patient id and the full patient object.
			final AppointmentRequest.CreateAppointmentRequestBody requestBody = new AppointmentRequest.CreateAppointmentRequestBody(dateTimeList, healthCenterId, doctor_id, patientId, patient, message);
			AppointmentRequestService.get().createAppointmentRequest(new CallbackInterface()
			{
				@Override
				public void onSuccess(Object response)
				{
					log.verbose("showCustomAlertDialog createAppointmentRequest onSuccess");
					if(getActivity() == null)
					{
						return;
					}
					((AddAppointmentActivity) getActivity()).hideProgressDialog();
					// The result is set before finish so the caller receives RESULT_OK.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}

				@Override
				public void onFailure(String error)
				{
					log.verbose("showCustomAlertDialog createAppointmentRequest onFailure err: " + error);
					if(getActivity() == null)
					{
						return;
					}
					((AddAppointmentActivity) getActivity()).hideProgressDialog();
					((AddAppointmentActivity) getActivity()).showSnackBarWithColor(error, ContextCompat.getColor(getActivity(), R.color.red));
				}
			}, requestBody);
		}
		else
		{
			((AddAppointmentActivity) getActivity()).showSnackBarWithColor("Something went wrong, please try again later", ContextCompat.getColor(getActivity(), R.color.red));
		}
	}

	/**
	 * Gives each input field a focus listener that fades in its matching icon while the field has
	 * focus and clears the animation when focus leaves.
	 */
	private void setFocusListenersOnViews()
	{
		log.verbose("setFocusListenersOnViews");

		firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					userIconImage.startAnimation(animation);
				}
				else
				{
					userIconImage.clearAnimation();
				}
			}
		});

		lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					userLastNameIcon.startAnimation(animation);
				}
				else
				{
					userLastNameIcon.clearAnimation();
				}
			}
		});

		contactEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					contactIcon.startAnimation(animation);
				}
				else
				{
					contactIcon.clearAnimation();
				}
			}
		});

		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					emailIcon.startAnimation(animation);
				}
				else
				{
					emailIcon.clearAnimation();
				}
			}
		});

		dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					dobIcon.startAnimation(animation);
					// Gaining focus also opens the date picker, so both tapping the field and
					// moving focus onto it can show the picker.
					DatePickerDialog.showDatePicker(getActivity(), true, onDateSetListener, "dd-MM-yyyy", null);
				}
				else
				{
					dobIcon.clearAnimation();
				}
			}
		});

		cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					cityIcon.startAnimation(animation);
				}
				else
				{
					cityIcon.clearAnimation();
				}
			}
		});
	}

}
