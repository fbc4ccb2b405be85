/*
 * Shows an image full screen from a URL passed in the intent, with a placeholder chosen by caller
 * and gender, and, when opened from SettingActivity, lets the user replace the profile picture.
 * Replacement runs through a gallery/camera chooser, runtime permissions, camera capture or
 * gallery pick, a square crop into the cache directory, a file upload, and a profile-picture
 * update whose returned path is saved to shared preferences before the activity finishes with
 * RESULT_OK. fileUri carries the image location across the camera round trip and is saved in the
 * instance state. Intent extras are read in onCreate and the image is reloaded on every onResume.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.UpdateProfilePicResponse;
import com.fennelix.rest.models.responses.UploadFileResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DoctorRelatedRequestService;
import com.fennelix.rest.service.UploadFileRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.GlideUtils;
import com.fennelix.utils.Utils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

/*
 * Activity to show profile image in full screen
 */
public class FullScreenImageActivity extends BaseAppCompatActivity {
    @BindView(R.id.backButton)
    ImageView backButton;
    @BindView(R.id.fullScreenTitle)
    TextView fullScreenTitle;
    @BindView(R.id.toolbarIconSubText)
    TextView toolbarIconSubText;
    @BindView(R.id.fullScreenImageView)
    ImageView fullScreenImageView;
    @BindView(R.id.profileImageProgressBar)
    ProgressBar profileImageProgressBar;
    private String profileUrl;
    /**
     * Request code for the combined camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private String callingClassName;
    private String gender;
    /**
     * Where the camera writes its photo, or the picked gallery image; used as the crop source.
     */
    private Uri fileUri;
    private Bitmap imageBitmap;
    LogFactory.Log log = LogFactory.getLog(FullScreenImageActivity.class);
    /**
     * Request code for the camera intent; onActivityResult tells camera, gallery-pick and crop
     * results apart only by comparing request codes.
     */
    private static final int INTENT_EXTRA_CAMERA_PICK_REQUEST = 1331;

    /**
     * Executed when back button clicked
     */
    @OnClick(R.id.backButton)
    public void onBackButtonClicked() {
        finish();
    }

    /**
     * Called when the activity is starting
     *
     * @param bundle if the activity is re-initialized after previously being shut down then this
     *               Bundle contains the data it most recently supplied in
     */
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_full_screen_layout);
        ButterKnife.bind(this);
        // Restores fileUri if the activity was recreated while the camera app was in front;
        // without it the capture result would find fileUri null and show the capture error.
        if (bundle != null) {
            fileUri = bundle.getParcelable("fileUri");
        }
        getIntentExtras();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra keyed by Constants.PROFILE_PIC_BASE_URL holds the URL to show; the same
        // constant is also used as a URL prefix in updateProfilePictureRequest.
        String imageUri = getIntent().getStringExtra(Constants.PROFILE_PIC_BASE_URL);
        // callingClassName and gender were set in onCreate, before the first onResume.
        // Health-center callers get the health-center placeholder; otherwise a gender of "male" in
        // any case gets the male icon, any other non-empty gender the female icon, and a missing
        // or empty gender the generic icon.
        if (HealthCenterDetailActivity.class.getSimpleName().equals(callingClassName)) {
            // Runs on every resume, including return from the camera, gallery or crop screens, so
            // the intent's URL is loaded again each time.
            GlideUtils.showGlideImage(FullScreenImageActivity.this, fullScreenImageView, imageUri,
                    R.drawable.health_center_default_icon,
                    false, profileImageProgressBar);
        } else {
            if (!TextUtils.isEmpty(gender)) {
                GlideUtils.showGlideImage(FullScreenImageActivity.this, fullScreenImageView,
                        imageUri, gender.equalsIgnoreCase("male") ?
                                R.drawable.default_user_male_icon
                                : R.drawable.default_user_female_icon, false,
                        profileImageProgressBar);
            } else {
                GlideUtils.showGlideImage(FullScreenImageActivity.this, fullScreenImageView,
                        imageUri, R.drawable.default_user_icon,
                        false, profileImageProgressBar);
            }
        }
    }

    /**
     * Get data through intent extra
     */
    private void getIntentExtras() {
        log.verbose("getIntentExtras");
        String imageTitle = getIntent().getStringExtra("full_screen_image_title");
        gender = getIntent().getStringExtra("gender");
        fullScreenTitle.setText(imageTitle);
        callingClassName = getIntent().getStringExtra("callingClassName");
        // Only SettingActivity callers see the edit text; when they pass no image URL it shows the
        // add_text string, otherwise it keeps the layout's text.
        if (!TextUtils.isEmpty(callingClassName) && callingClassName.equals(SettingActivity.class.getSimpleName())) {
            toolbarIconSubText.setVisibility(View.VISIBLE);
            String imageUri = getIntent().getStringExtra(Constants.PROFILE_PIC_BASE_URL);
            if (TextUtils.isEmpty(imageUri)) {
                toolbarIconSubText.setText(getString(R.string.add_text));
            }
        } else {
            toolbarIconSubText.setVisibility(View.GONE);
        }
        // The listener is attached for every caller, but the view is GONE unless the caller is
        // SettingActivity.
        toolbarIconSubText.setOnClickListener(onEditClickListener);
    }

    /**
     * Edit button listener to choose profile picture
     */
    View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChooserDialog();
        }
    };

    /**
     * Open gallery or camera to choose profile picture
     */
    private void showChooserDialog() {
        DialogHelper.showGalleryChooserDialog(FullScreenImageActivity.this, new DialogHelper.OnDialogButtonClick() {
            @Override
            public void onPositiveButtonClicked() {
                // Positive button is the camera route: a device without a camera gets an error;
                // otherwise camera, read and write storage must all be granted already, or all
                // three are requested together.
                if (Utils.isDeviceSupportCamera()) {
                    if (ContextCompat.checkSelfPermission(FullScreenImageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FullScreenImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(FullScreenImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else {
                        launchCamera();
                    }
                } else {
                    showSnackBarWithColor(getString(R.string.error_camera_not_supported),
                            ContextCompat.getColor(FullScreenImageActivity.this, R.color.red));
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Negative means gallery, which needs no camera. If the read permission
                // check returns false, nothing more happens here.
                if (Utils.checkReadExternalStoragePermission(FullScreenImageActivity.this)) {
                    Crop.pickImage(FullScreenImageActivity.this);
                }
            }
        }, false);
    }

    /**
     * Launch Camera to capture image to pass it to crop activity
     */
    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri is set before launching so the result handler knows where the photo was written;
        // Utils.getProfilePicOutputMediaFile chooses the file.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, INTENT_EXTRA_CAMERA_PICK_REQUEST);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(Utils.getProfilePicOutputMediaFile(type));
    }

    /**
     * Request camera permission to open camera and to store profile picture in storage
     */
    private void requestCameraPermission() {
        // Permissions are requested in the order camera, read, write; onRequestPermissionsResult
        // reads grantResults by this order.
        ActivityCompat.requestPermissions(FullScreenImageActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Callback for the result from requesting permissions
     *
     * @param requestCode  represents request code
     * @param permissions  represents permissions
     * @param grantResults represents grant result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // storagePermission reflects index 1, the read-storage grant, in the order
            // requestCameraPermission used.
            boolean storagePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (cameraPermission && storagePermission) {
                launchCamera();
            } else {
                // If either grant is missing, showPermissionInfoDialog runs instead of the camera.
                showPermissionInfoDialog();
            }
        }
    }

    /**
     * Deliver the results from profile picture change
     *
     * @param requestCode represent requestCode
     * @param resultCode  represents result code
     * @param intent      represent Intent object to access intent extras
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK is handled, and crop results always reach handleCrop. A cancelled camera,
        // gallery or crop does nothing.
        super.onActivityResult(requestCode, resultCode, intent);
        //Condition to check whether result is success or not.
        if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            //Condition for pic from camera intent
            if (requestCode == INTENT_EXTRA_CAMERA_PICK_REQUEST) {
                // fileUri comes from launchCamera or from saved state; the camera writes to it
                // instead of returning data in the intent.
                if (fileUri != null) {
                    beginCrop(fileUri);
                } else {
                    showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (intent != null) {
                    // The picked image's URI replaces fileUri and becomes the crop source.
                    fileUri = intent.getData();
                    beginCrop(fileUri);
                } else {
                    showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                //Condition for checks cropped profile picture intent
                handleCrop(resultCode, intent);
            }
        }
    }

    /**
     * @param imageUri represents profile image Uri
     */
    private void beginCrop(Uri imageUri) {
        // Every crop writes to the same "cropped" file in the cache directory, replacing the
        // previous one; asSquare fixes a 1:1 aspect ratio.
        Crop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "cropped")))
                .asSquare()
                .start(FullScreenImageActivity.this);
    }

    /**
     * @param resultCode represents result code
     * @param result     represents result
     */
    private void handleCrop(int resultCode, Intent result) {
        // OK uploads the path of the cropped output file; RESULT_ERROR shows the crop library's
        // error message.
        if (resultCode == RESULT_OK) {
            uploadFileRequest(Crop.getOutput(result).getPath());
        } else if (resultCode == Crop.RESULT_ERROR) {
            showShortSnackBar(Crop.getError(result).getMessage());
        }
    }

    /**
     * Upload profile file request to upload profile picture file
     * @param filePath represents the file path
     */
    private void uploadFileRequest(String filePath) {
        // An empty path skips the upload and shows the capture error instead.
        if (!TextUtils.isEmpty(filePath)) {
            // show progress dialog
            showProgressDialog();
            UploadFileRequestService.get().uploadProfileRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object response) {
                    log.verbose("uploadProfileRequest onSuccess");
                    hideProgressDialog();
                    UploadFileResponse uploadFileResponse = (UploadFileResponse) response;
                    List<UploadFileResponse.Data> data = uploadFileResponse.dataList;
                    // Only the first entry's filePath is sent on; a null or empty list hides the
                    // dialog and nothing more happens.
                    if (data != null && !data.isEmpty()) {
                        String fileUrl = data.get(0).filePath;
                        //update profile picture request
                        updateProfilePictureRequest(fileUrl);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    log.verbose("uploadProfileRequest onFailure");
                    hideProgressDialog();
                    showSnackBarWithColor(errMsg, ContextCompat.getColor(FullScreenImageActivity.this, R.color.red));
                }
            }, filePath);
        } else {
            showSnackBarWithColor(getString(R.string.unable_to_capture_msg),
                    ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * Update profile picture request to update uploaded profile picture.
     */
    private void updateProfilePictureRequest(String fileUrl) {
        log.verbose("updateProfilePictureRequest filepath: " + fileUrl);
        // show progress dialog
        showProgressDialog();
        DoctorRelatedRequestService.get().updateProfilePictureRequest(
                new CallbackInterface() {
                    @Override
                    public void onSuccess(Object response) {
                        hideProgressDialog();
                        UpdateProfilePicResponse updateProfilePictureResponse = (UpdateProfilePicResponse) response;
                        String imageUrl = updateProfilePictureResponse.data.profilePic;
                        // profileUrl is the base constant followed by the returned relative path,
                        // e.g. base B and profilePic p.jpg give Bp.jpg; shared preferences keep
                        // only the relative path.
                        profileUrl = Constants.PROFILE_PIC_BASE_URL + imageUrl;
                        log.verbose("uploaded response profile Url: " + profileUrl);
                        // Stored under "profile_pic" with apply, which writes the change
                        // asynchronously.
                        App.get().getDefaultSharedPrefEditor().putString("profile_pic",
                                imageUrl).apply();
                        GlideUtils.showRoundedGlideImage(FullScreenImageActivity.this,
                                fullScreenImageView,
                                profileUrl, R.drawable.default_user_icon);
                        DialogHelper.showOkDialog(FullScreenImageActivity.this,
                                getString(R.string.update_success_msg),
                                new DialogHelper.OnDialogOkClick() {
                                    @Override
                                    public void onOkClicked() {
                                        // The caller gets RESULT_OK only once the user dismisses
                                        // the success dialog with OK.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        log.verbose("updateProfilePictureRequest onFailure err: " + errMsg);
                        hideProgressDialog();
                        showSnackBarWithColor(errMsg, ContextCompat.getColor(FullScreenImageActivity.this, R.color.red));
                    }
                }, fileUrl);
    }

    /**
     * Toolbar not needed
     *
     * @return visibility of toolbar
     */
    @Override
    protected boolean toolbarNeeded() {
        return false;
    }
}
