/*
 * Collects a health center's details during sign-up and submits them to the server. Area
 * suggestions come from the Google Places Geo Data API: typing at least three characters fills a
 * PlaceArrayAdapter, and picking a suggestion fetches that place by id. The result callback stores
 * the place in selectedPlace and splits its address into the area, city, state and country fields.
 * The Next button checks the typed fields and submits a CreateHealthCenterRequestBody carrying the
 * place's coordinates, but only once selectedPlace is set. Focus listeners fade in the icon beside
 * each input while that input has focus.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.places.PlaceArrayAdapter;
import com.fennelix.rest.models.requests.SignUpRequest;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.SignUpRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.Utils;

/**
 * Implements both Google API client listener interfaces so it receives the connect, suspend and
 * failure events of the client built in fetchAreaFromGoogleApi.
 */
public class SignUpAddHealthCenterActivity extends BaseAppCompatActivity implements
    GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks  {

  /**
   * The view fields are assigned by ButterKnife.bind in onCreate. They are package-private because
   * the binding class writes them directly, and they are null before binding and after unbind.
   */
  @BindView(R.id.areaAutoCompleteText)
  AutoCompleteTextView areaAutoCompleteText;

  @BindView(R.id.countryText)
  TextInputEditText countryText;

  @BindView(R.id.stateText)
  TextInputEditText stateText;

  @BindView(R.id.cityText)
  TextInputEditText cityText;

  @BindView(R.id.pinCodeEditText)
  TextInputEditText pinCodeEditText;

  @BindView(R.id.healthCenterNameEditText)
  TextInputEditText healthCenterNameEditText;

  @BindView(R.id.addressAutoCompleteText)
  TextInputEditText addressAutoCompleteText;

  @BindView(R.id.feesEditText)
  TextInputEditText feesEditText;

  @BindView(R.id.contactUsText)
  TextInputEditText contactUsText;

  @BindView(R.id.healthCenterNameIcon)
  ImageView healthCenterNameIcon;

  @BindView(R.id.healthCenterAddressIcon)
  ImageView healthCenterAddressIcon;

  @BindView(R.id.feesIcon)
  ImageView feesIcon;

  @BindView(R.id.contactIcon)
  ImageView contactIcon;

  @BindView(R.id.pincodeIcon)
  ImageView pincodeIcon;

  @BindView(R.id.healthCenterAreaIcon)
  ImageView healthCenterAreaIcon;

  private LogFactory.Log log = LogFactory.getLog(SignUpAddHealthCenterActivity.class);

  /**
   * Built in fetchAreaFromGoogleApi and given to the adapter only in onConnected, so suggestions
   * need a live connection.
   */
  private GoogleApiClient googleApiClient;
  private PlaceArrayAdapter mPlaceArrayAdapter;
  /**
   * Set only by mUpdatePlaceDetailsCallback after a successful lookup. It stays null until a
   * suggestion is picked, and a later manual edit of the area text does not clear it.
   */
  private Place selectedPlace;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_up_add_health_center_layout);
    // Binding must happen before the two calls below, because both of them use the bound views.
    ButterKnife.bind(this);
    fetchAreaFromGoogleApi();
    setFocusChangeListener();
  }

  @OnClick(R.id.healthCenterNextButton)
  public void onNextButtonClicked(View view) {
    // Returns without acting when isTooEarlyMultipleClicks reports true for this view.
    if (isTooEarlyMultipleClicks(view)) {
      return;
    }

    String healthCenterName = healthCenterNameEditText.getText().toString();
    String address = addressAutoCompleteText.getText().toString();
    String pinCode = pinCodeEditText.getText().toString();
    String countryName = countryText.getText().toString();
    String stateName = stateText.getText().toString();
    String cityName = cityText.getText().toString();
    String fees = feesEditText.getText().toString();
    String contactUs = contactUsText.getText().toString();
    String area = areaAutoCompleteText.getText().toString();

    // All five errors are set together only when every one of these five fields is empty.
    // Otherwise the chain below flags just the first empty field, in the order pin code, name,
    // address, area, fees. Country, state and city are never checked.
    if ((TextUtils.isEmpty(healthCenterName))
        && TextUtils.isEmpty(address)
        && TextUtils.isEmpty(fees)
        && TextUtils.isEmpty(pinCode)
        && TextUtils.isEmpty(area)) {
      healthCenterNameEditText.setError(getString(R.string.empty_healthcenter_name));
      pinCodeEditText.setError(getString(R.string.empty_pin_code));
      addressAutoCompleteText.setError(getString(R.string.empty_address));
      areaAutoCompleteText.setError(getString(R.string.empty_area));
      feesEditText.setError(getString(R.string.empty_fees));
    } else if (TextUtils.isEmpty(pinCode)) {
      pinCodeEditText.setError(getString(R.string.empty_pin_code));
    } else if (TextUtils.isEmpty(healthCenterName)) {
      healthCenterNameEditText.setError(getString(R.string.empty_healthcenter_name));
    } else if (TextUtils.isEmpty(address)) {
      addressAutoCompleteText.setError(getString(R.string.empty_address));
    } else if (TextUtils.isEmpty(area)) {
      areaAutoCompleteText.setError(getString(R.string.empty_area));
    } else if (TextUtils.isEmpty(fees)) {
      feesEditText.setError(getString(R.string.empty_fees));
    }
    else if ((!TextUtils.isEmpty(contactUs)) && (!Utils.isValidMobile(contactUs))) {
      contactUsText.setError(getString(R.string.error_phone));
    }
    else if (selectedPlace != null) {
      // fees is known to be non-empty here and is parsed as a whole number, so "500" becomes 500.
      int feesInt = Integer.parseInt(fees);
      double latitude = selectedPlace.getLatLng().latitude;
      double longitude = selectedPlace.getLatLng().longitude;
      log.verbose("selected place: " + selectedPlace.getAddress() + " latitude: "
          + latitude + "longitude: " + longitude);
      SignUpRequest.CreateHealthCenterRequestBody createHealthCenterRequestBody =
          new SignUpRequest.CreateHealthCenterRequestBody(healthCenterName, latitude,
              longitude, cityName, stateName, countryName, pinCode, address, area, feesInt, contactUs);

      // Both callbacks below hide the dialog, so it stays up until the server answers.
      showProgressDialog();
      SignUpRequestService.get().createHealthCenterRequest(new CallbackInterface() {
        @Override
        public void onSuccess(Object object) {
          log.verbose("createHealthCenterRequest onSuccess");
          hideProgressDialog();
          // Stores 3 under "fte_step" in the default shared preferences before
          // finishWithTransition moves on to SignUpAddClinicTimeScheduleActivity.
          App.get().getDefaultSharedPrefEditor().putInt("fte_step", 3)
              .apply();
          finishWithTransition(SignUpAddClinicTimeScheduleActivity.class);
        }

        @Override
        public void onFailure(String errorMessage) {
          log.verbose("createHealthCenterRequest onFailure error: " + errorMessage);
          hideProgressDialog();
          // The server's message is shown in red and the form keeps its input, so the user can
          // submit again.
          showSnackBarWithColor(errorMessage, ContextCompat.getColor(SignUpAddHealthCenterActivity.this, R.color.red));
        }
      }, createHealthCenterRequestBody);

    } else {
      // Reached when every field check passes but no place has been picked from the suggestions.
      // For example, all fields filled with fees "500" but no suggestion tapped ends here instead
      // of sending a request.
      showSnackBarWithColor(getString(R.string.error_something_went_wrong),
          ContextCompat.getColor(SignUpAddHealthCenterActivity.this, R.color.red));
    }
  }

  @Override
  protected boolean toolbarNeeded() {
    return false;
  }

  /**
   * The empty body never calls super, so the back key does nothing on this screen.
   */
  @Override
  public void onBackPressed() {

  }

  private void fetchAreaFromGoogleApi() {
    // enableAutoManage ties the client's connect and disconnect to this activity's start and stop,
    // and sends unresolved connection failures to onConnectionFailed.
    googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(Places.GEO_DATA_API)
        .enableAutoManage(SignUpAddHealthCenterActivity.this, 0, this)
        .addConnectionCallbacks(this)
        .build();

    // Suggestions appear only after three characters have been typed.
    areaAutoCompleteText.setThreshold(3);
    // mAutocompleteClickListener is set by a field initializer, so it already exists when onCreate
    // reaches this call.
    areaAutoCompleteText.setOnItemClickListener(mAutocompleteClickListener);
    // The adapter starts without a client; onConnected supplies one.
    mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
        null, null);
    areaAutoCompleteText.setAdapter(mPlaceArrayAdapter);
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {
    mPlaceArrayAdapter.setGoogleApiClient(googleApiClient);
    log.verbose("Google Places API connected.");
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    log.verbose("Google Places API connection failed with error code: "
        + connectionResult.getErrorCode());
    // Besides the log entry, the error code is shown to the user in a red snackbar.
    showSnackBarWithColor("Google Places API connection failed with error code:"
        + connectionResult.getErrorCode(), ContextCompat.getColor(this, R.color.red));
  }

  @Override
  public void onConnectionSuspended(int i) {
    // Withdraws the client from the adapter while the connection is suspended; onConnected hands
    // it back.
    mPlaceArrayAdapter.setGoogleApiClient(null);
    log.verbose("Google Places API connection suspended.");
  }

  private AdapterView.OnItemClickListener mAutocompleteClickListener
      = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // A suggestion carries only a place id and description. Full details such as coordinates
      // need a second, asynchronous lookup by that id.
      final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
      final String placeId = String.valueOf(item.placeId);
      log.verbose("Selected: " + item.description);
      PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
          .getPlaceById(googleApiClient, placeId);
      // The answer arrives later in mUpdatePlaceDetailsCallback, which sets selectedPlace.
      placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
      log.verbose("Fetching details for ID: " + item.placeId);
    }
  };


  private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
      = new ResultCallback<PlaceBuffer>() {
    @Override
    public void onResult(@NonNull PlaceBuffer places) {
      // On a failed lookup the buffer is still released, and the fields and selectedPlace keep
      // their previous values.
      if (!places.getStatus().isSuccess()) {
        log.verbose("Place query did not complete. Error: " +
            places.getStatus().toString());
        places.release();
        return;
      }

      // freeze copies the first place out of the buffer so it stays usable after the release on
      // the next line.
      selectedPlace = places.get(0).freeze();
      places.release();
      log.verbose("place " + selectedPlace + " address: " + selectedPlace.getAddress() +
          "latlng: " + selectedPlace.getLatLng());
      String placeDetailsStr = selectedPlace.getAddress().toString();
      // The address is split on commas and read from the end. Example: "Area, City, State,
      // Country" gives four parts, so country is " Country", state " State", city " City" and area
      // "Area". Each part after the first keeps the space that followed its comma.
      String[] splitAddress = placeDetailsStr.split(",");
      int addressLength = splitAddress.length;
      log.verbose("address length: " + addressLength);
      // With fewer than four parts no field is filled, although selectedPlace has already been
      // set.
      if (addressLength >= 4) {
        // The drop-down is closed 100 ms later, after the setText calls below have already run in
        // this callback.
        areaAutoCompleteText.postDelayed(new Runnable() {
          @Override
          public void run() {
            areaAutoCompleteText.dismissDropDown();
          }
        }, 100);

        countryText.setText(splitAddress[addressLength - 1]);
        stateText.setText(splitAddress[addressLength - 2]);
        cityText.setText(splitAddress[addressLength - 3]);
        // The first part goes back into the area field, and the cursor is moved to its end.
        areaAutoCompleteText.setText(splitAddress[0]);
        areaAutoCompleteText.setSelection(splitAddress[0].length());
      }
    }
  };

  /**
   * Wires six inputs to their icons: gaining focus starts the image_fade_in animation on the icon,
   * and losing focus clears it. Country, state and city get no listener.
   */
  private void setFocusChangeListener() {
    log.verbose("setFocusChangeListener");
    healthCenterNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // A new Animation is loaded on every focus gain, so each focus restarts the fade from
          // its beginning.
          Animation fadeInAnimation = AnimationUtils.loadAnimation(SignUpAddHealthCenterActivity.this,
              R.anim.image_fade_in);
          healthCenterNameIcon.startAnimation(fadeInAnimation);
        } else {
          healthCenterNameIcon.clearAnimation();
        }
      }
    });

    addressAutoCompleteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation fadeInAnimation = AnimationUtils.loadAnimation(SignUpAddHealthCenterActivity.this,
              R.anim.image_fade_in);
          healthCenterAddressIcon.startAnimation(fadeInAnimation);
        } else {
          healthCenterAddressIcon.clearAnimation();
        }
      }
    });


    feesEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation fadeInAnimation = AnimationUtils.loadAnimation(SignUpAddHealthCenterActivity.this,
              R.anim.image_fade_in);
          feesIcon.startAnimation(fadeInAnimation);
        } else {
          feesIcon.clearAnimation();
        }
      }
    });

    contactUsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation fadeInAnimation = AnimationUtils.loadAnimation(SignUpAddHealthCenterActivity.this,
              R.anim.image_fade_in);
          contactIcon.startAnimation(fadeInAnimation);
        } else {
          contactIcon.clearAnimation();
        }
      }
    });

    pinCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation fadeInAnimation = AnimationUtils.loadAnimation(SignUpAddHealthCenterActivity.this,
              R.anim.image_fade_in);
          pincodeIcon.startAnimation(fadeInAnimation);
        } else {
          pincodeIcon.clearAnimation();
        }
      }
    });

    areaAutoCompleteText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          Animation fadeInAnimation = AnimationUtils.loadAnimation(SignUpAddHealthCenterActivity.this,
              R.anim.image_fade_in);
          healthCenterAreaIcon.startAnimation(fadeInAnimation);
        } else {
          healthCenterAreaIcon.clearAnimation();
        }
      }
    });
  }
}
