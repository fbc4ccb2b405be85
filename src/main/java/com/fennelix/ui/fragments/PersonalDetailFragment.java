/*
 * Shows a doctor's personal profile inside SettingActivity and lets the user edit and save it.
 * When the view is created, the bound fields are filled from a profile request made through
 * DoctorRelatedRequestService, which also updates the host's name header and avatar, and the
 * screen starts in read-only mode. setViewEnabled switches between read-only and edit mode. In
 * edit mode the save button checks the phone number and email, sends an update request, and on
 * success writes the returned values to the default shared preferences and goes back to read-only.
 * Every host call casts getActivity() to SettingActivity, so the fragment only works inside that
 * activity.
 */
package com.fennelix.ui.fragments;

import com.fennelix.app.Constants;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import butterknife.Unbinder;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.responses.DoctorProfileSettingResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DoctorRelatedRequestService;
import com.fennelix.ui.activity.SettingActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.GlideUtils;
import com.fennelix.utils.Utils;

public class PersonalDetailFragment extends Fragment {

	LogFactory.Log log = LogFactory.getLog(PersonalDetailFragment.class);

	@BindView(R.id.firstNameEditText)
	EditText firstNameEditText;
	@BindView(R.id.lastNameEditText)
	EditText lastNameEditText;
	@BindView(R.id.contactEditText)
	EditText contactEditText;
	@BindView(R.id.emailEditText)
	EditText emailEditText;
	@BindView(R.id.dobEditText)
	EditText dobEditText;
	@BindView(R.id.maleRadioBtn)
	RadioButton maleRadioBtn;
	@BindView(R.id.femaleRadioBtn)
	RadioButton femaleRadioBtn;
	@BindView(R.id.saveButton)
	Button saveButton;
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
	@BindView(R.id.containerLayout)
	ViewGroup containerLayout;

	/**
	 * Taken from the fetched profile. While it is true, setViewEnabled skips the name, email and
	 * contact fields, so they keep whatever enabled state and colour they already had and cannot
	 * be switched into edit mode.
	 */
	private boolean isVerifiedByFenneLixAdmin;
	/**
	 * Records the mode most recently passed to setViewEnabled.
	 */
	private boolean isViewEnabled;
	/**
	 * Set when the view is created and released in onDestroyView, so the bound view fields are
	 * only non-null while a view exists.
	 */
	private Unbinder unbinder;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_detail_layout, container, false);
		// Binding has to come before the next three calls, because each of them reads the bound
		// view fields.
		unbinder = ButterKnife.bind(this, view);
		showDefaultView();
		// At this point isVerifiedByFenneLixAdmin is still false unless the profile callback has
		// already run, so setViewEnabled(false) also disables and greys out the name, email and
		// contact fields.
		setFocusListenersOnViews();
		setViewEnabled(false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and the reset keep a repeated onDestroyView from calling unbind twice,
		// which would throw.
		if (unbinder != null) {
			unbinder.unbind();
			unbinder = null;
		}
	}
	/**
	 * Shared by the click handler and the focus handler. An empty date leaves the field text as it
	 * was and shows an error; a non-empty date replaces the text and clears any earlier error.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(String dob) {
			if (!TextUtils.isEmpty(dob)) {
				dobEditText.setText(dob);
				// Puts the cursor after the last character of the date that was inserted.
				dobEditText.setSelection(dob.length());
				dobEditText.setError(null);
			} else {
				dobEditText.setError(getString(R.string.error_date_of_birth));
			}
		}
	};

	@OnClick(R.id.dobEditText)
	public void onDOBTextViewClicked() {
		// Uses the same "dd-MMMM-yyyy" display pattern that showDefaultView converts server dates
		// into, so loaded dates and picked dates look the same.
		DatePickerDialog.showDatePicker(getActivity(), true, onDateSetListener, "dd-MMMM-yyyy",
				null);
	}

	@OnClick(R.id.saveButton)
	public void onSaveButtonClicked(View v) {
		String firstName = firstNameEditText.getText().toString();
		String lastName = lastNameEditText.getText().toString();
		String mobileNumber = contactEditText.getText().toString();
		String email = emailEditText.getText().toString();
		String dob = dobEditText.getText().toString();
		// If the male button is not checked, gender is "female", even when neither radio button is
		// checked.
		String gender;
		if (maleRadioBtn.isChecked()) {
			gender = "male";
		} else {
			gender = "female";
		}

		log.verbose("firstName: "+firstName+" lastName: "+lastName+" mobileNumber: "+mobileNumber+" email: "+email+" dob: "+dob+" gender: "+gender);

		DoctorRequest.UpdateDoctorSettingsRequest updateDoctorSettingsRequest = new DoctorRequest.UpdateDoctorSettingsRequest();
		log.verbose("updateDoctorSettingsRequest: "+updateDoctorSettingsRequest);

		// The phone is checked before the email, and each failure returns before the request is
		// sent, so at most one field error appears per tap. First name, last name and date of
		// birth are not validated.
		if (!Utils.isValidMobile(mobileNumber)) {
			contactEditText.setError(getString(R.string.error_phone));
			return;
		} else {
			updateDoctorSettingsRequest.setMobileNumber(mobileNumber);
		}

		if (!Utils.isValidEmail(email)) {
			emailEditText.setError(getString(R.string.error_email));
			return;
		} else {
			updateDoctorSettingsRequest.setEmail(email);
		}

		updateDoctorSettingsRequest.setFirstName(firstName);
		updateDoctorSettingsRequest.setLastName(lastName);
		// The date is sent exactly as it appears in the field, in the "dd-MMMM-yyyy" display form.
		updateDoctorSettingsRequest.setDateOfBirth(dob);
		updateDoctorSettingsRequest.setGender(gender);

		((SettingActivity) getActivity()).showProgressDialog();

		// Both callbacks return early once the fragment has no activity. In that case the progress
		// dialog shown just before the request is not hidden here.
		DoctorRelatedRequestService.get().updateDoctorSetting(new CallbackInterface() {
			@Override
			public void onSuccess(Object result) {
				log.verbose("updateDoctorSetting onSuccess");
				if (getActivity() == null) {
					return;
				}
				((SettingActivity) getActivity()).hideProgressDialog();
				((SettingActivity) getActivity()).showSnackBarWithColor(getString(R.string.profile_update_success_msg), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
				// Preferences are written even when the view has since been destroyed; only the
				// switch back to read-only mode needs a view.
				saveDoctorDataToPreference((DoctorProfileSettingResponse) result);
				// Once the view is destroyed, the bound fields are null after unbind, so
				// setViewEnabled would fail. This check prevents that.
				if (getView() != null) {
					setViewEnabled(false);
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				log.verbose("updateDoctorSetting onFailure err: "+errorMessage);
				if (getActivity() == null) {
					return;
				}
				((SettingActivity) getActivity()).hideProgressDialog();
				((SettingActivity) getActivity()).showSnackBarWithColor(errorMessage, ContextCompat.getColor(getActivity(), R.color.red));
			}
		}, updateDoctorSettingsRequest);
	}

	//save doctor data to the default app preferences
	private void saveDoctorDataToPreference(DoctorProfileSettingResponse response) {
		// A null response writes nothing. Otherwise all six keys are written in one editor and
		// committed together with apply, which updates memory right away and writes to disk in the
		// background.
		log.verbose("saveDoctorDataToPreference result: "+response);
		if (response != null) {
			DoctorProfileSettingResponse.Data data = response.data;

			log.verbose("DoctorProfileSettingResponse data: "+data);

			final String firstName = data.firstName;
			final String lastName = data.lastName;
			final String mobileNumber = data.mobileNumber;
			final String email = data.email;
			final String dateOfBirth = data.dateOfBirth;
			final String gender = data.gender;

			log.verbose("saved data:-- firstName: "+firstName+" lastName"+lastName+"mobile: "+mobileNumber+" email: "+email+" date of birth "+dateOfBirth+" gender "+gender);

			SharedPreferences.Editor editor = App.get().getDefaultSharedPrefEditor();
			editor.putString("first_name", firstName);
			editor.putString("last_name", lastName);
			editor.putString("mobile_number", mobileNumber);
			editor.putString("email", email);
			editor.putString("dateOfBirth", dateOfBirth);
			editor.putString("gender", gender);
			editor.apply();
		}
	}

	/**
	 * Fetches the profile and fills the form, the host header and the avatar. It is called once
	 * from onCreateView.
	 */
	private void showDefaultView() {
		log.verbose("showDefaultView");

		((SettingActivity) getActivity()).showProgressDialog();

		DoctorRelatedRequestService.get().getDoctorProfile(new CallbackInterface() {
			@Override
			public void onSuccess(Object result) {
				log.verbose("getDoctorProfile onSuccess");
				if (getActivity() == null) {
					return;
				}

				((SettingActivity) getActivity()).hideProgressDialog();
				// A null result still hides the progress dialog but leaves every field empty.
				if (result != null && getView() != null) {
					DoctorProfileSettingResponse.Data data = ((DoctorProfileSettingResponse) result).data;

					// The avatar URL is the base constant followed by the relative path from the
					// profile.
					String imageFullUrl = Constants.PROFILE_PIC_BASE_URL + data.profilePic;
					log.verbose("profileImageUrl: " + imageFullUrl);

					SharedPreferences.Editor editor = App.get().getDefaultSharedPrefEditor();
					// Only the picture path is stored here; the other profile keys are stored by
					// saveDoctorDataToPreference after a successful save.
					editor.putString("profile_pic", data.profilePic).apply();

					// This has to be set before the next setViewEnabled call, because it decides
					// whether the name and contact fields follow edit mode.
					isVerifiedByFenneLixAdmin = data.isVerifiedByFenneLixAdmin;
					((SettingActivity) getActivity()).fullNameText.setText(data.getFullName());
					firstNameEditText.setText(data.firstName);
					lastNameEditText.setText(data.lastName);
					contactEditText.setText(data.mobileNumber);
					emailEditText.setText(data.email);

					// Converts the server's "yyyy-MM-dd'T'HH:mm:ss'Z'" timestamp into the same
					// "dd-MMMM-yyyy" pattern the date picker produces.
					String dateStr = DateConversionUtils.convertSimpleDateFormat(data.dateOfBirth,"yyyy-MM-dd'T'HH:mm:ss'Z'","dd-MMMM-yyyy");

					dobEditText.setText(dateStr);

					// An empty or null gender selects male. Any non-empty value other than "male"
					// (ignoring case), such as "FEMALE" or "other", selects female.
					if (!TextUtils.isEmpty(data.gender)) {
						if (data.gender.equalsIgnoreCase("male")) {
							maleRadioBtn.setChecked(true);
						} else {
							femaleRadioBtn.setChecked(true);
						}
					} else {
						maleRadioBtn.setChecked(true);
					}

					// Skips starting an image load into an activity that is already closing.
					if (!getActivity().isFinishing()) {
						GlideUtils.showRoundedGlideImageWithProgress(getActivity(), ((SettingActivity) getActivity()).profileImageView, imageFullUrl, R.drawable.default_user_icon, true, ((SettingActivity) getActivity()).settingImageProgressBar);
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				log.verbose("getDoctorProfile onFailure err: "+errorMessage);
				if (getActivity() == null) {
					return;
				}
				((SettingActivity) getActivity()).hideProgressDialog();
				((SettingActivity) getActivity()).showSnackBarWithColor(errorMessage, ContextCompat.getColor(getActivity(), R.color.red));
			}
		});
	}

	/**
	 * Switches between edit and read-only mode. In edit mode the save button slides up and the
	 * toolbar subtitle reads cancel. In read-only mode the button is hidden and the subtitle reads
	 * edit. The date and gender controls always follow the mode, but the text fields follow it
	 * only for unverified profiles.
	 */
	public void setViewEnabled(boolean viewEnabled) {
		isViewEnabled = viewEnabled;

		if (viewEnabled) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
			saveButton.startAnimation(animation);
			saveButton.setVisibility(View.VISIBLE);
			((SettingActivity)getActivity()).toolbarSubTitleText.setText(getString(R.string.cancel));
		} else {
			saveButton.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_down);
			saveButton.startAnimation(animation);
			((SettingActivity)getActivity()).toolbarSubTitleText.setText(getString(R.string.edit_text));

			// Clearing focus from the container also removes focus from the date field, which
			// fires its focus listener's lost-focus branch and stops the icon animation.
			containerLayout.clearFocus();
		}

		// greyDark marks an editable field and grey_light a read-only one. The same pair is used
		// for the four text fields below.
		dobEditText.setTextColor(viewEnabled? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
		dobEditText.setEnabled(viewEnabled);
		maleRadioBtn.setEnabled(viewEnabled);
		femaleRadioBtn.setEnabled(viewEnabled);

		if (!isVerifiedByFenneLixAdmin) {
			firstNameEditText.setEnabled(viewEnabled);
			lastNameEditText.setEnabled(viewEnabled);
			emailEditText.setEnabled(viewEnabled);
			contactEditText.setEnabled(viewEnabled);

			firstNameEditText.setTextColor(viewEnabled? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
			lastNameEditText.setTextColor(viewEnabled? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
			emailEditText.setTextColor(viewEnabled? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
			contactEditText.setTextColor(viewEnabled? ContextCompat.getColor(getActivity(), R.color.greyDark) : ContextCompat.getColor(getActivity(), R.color.grey_light));
		}
	}

	private void setFocusListenersOnViews() {
		log.verbose("setFocusListenersOnViews");

		// Gaining focus animates the date icon and opens the picker, so the picker opens when the
		// field is reached by focus as well as by a click.
		dobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.image_fade_in);
					dobIcon.startAnimation(animation);
					DatePickerDialog.showDatePicker(getActivity(), true, onDateSetListener, "dd-MMMM-yyyy",
							null);
				} else {
					dobIcon.clearAnimation();
				}
			}
		});
	}

}
