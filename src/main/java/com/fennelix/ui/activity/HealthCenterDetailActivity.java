/*
 * Shows a health center passed in the launching intent as a doctor-to-health-center link record,
 * filling the text fields, the logo and a three-column image grid, and lets the user add an image.
 * Adding runs as a chain of activity results: the chooser dialog starts the camera (after a
 * permission check) or a gallery pick, onActivityResult hands the image to beginCrop, handleCrop
 * uploads the square crop, and the upload callback sends an info update whose reply rebuilds the
 * grid. fileUri carries the capture target from launchCamera to onActivityResult and is kept
 * across recreation in the saved state. healthCenterModel starts from the intent and is replaced
 * by the server's copy after each successful update.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.HealthCenterInfoUpdateRequest;
import com.fennelix.rest.models.responses.HealthCenterAttachedToDoctorResponseView;
import com.fennelix.rest.models.responses.HealthCenterDetailResponse;
import com.fennelix.rest.models.responses.UploadFileResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DoctorRelatedRequestService;
import com.fennelix.rest.service.UploadFileRequestService;
import com.fennelix.ui.adapter.HealthCenterImageGridAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.GlideUtils;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.ItemOffsetDecoration;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * HealthCenterDetailActivity responsible for showing
 * health center detail and update healthCenter info like images
 */
public class HealthCenterDetailActivity extends BaseAppCompatActivity {
    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult
     * to pick out this request's answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 345;
    /**
     * The annotated view fields are filled by ButterKnife.bind in onCreate through the matching
     * binding class, so they are only usable after that call.
     */
    @BindView(R.id.nameEditText)
    EditText nameEditText;
    @BindView(R.id.contactEditText)
    EditText contactEditText;
    @BindView(R.id.feesEditText)
    EditText feesEditText;
    @BindView(R.id.addressEditText)
    EditText addressEditText;
    @BindView(R.id.healthCenterProfileImageView)
    ImageView healthCenterProfileImageView;
    @BindView(R.id.healthCenterPhotoRecyclerView)
    RecyclerView healthCenterPhotoRecyclerView;
    @BindView(R.id.emptyImageListTextView)
    TextView emptyImageListTextView;
    @BindView(R.id.healthCenterNameText)
    TextView healthCenterNameText;
    @BindView(R.id.emptyUploadHealthCenterImage)
    ViewGroup emptyUploadHealthCenterImage;
    @BindView(R.id.nameIcon)
    ImageView nameIcon;
    @BindView(R.id.contactIcon)
    ImageView contactIcon;
    @BindView(R.id.feesIcon)
    ImageView feesIcon;
    @BindView(R.id.addressIcon)
    ImageView addressIcon;

    /**
     * The nested health center, first taken from the intent record and later replaced by the copy
     * returned from a successful info update, so later uploads merge with the latest image list.
     */
    private HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters.HealthCenter healthCenterModel;
    /**
     * The link record from the intent; it supplies the id, fees and slot time for every update
     * request and is not refreshed after an update.
     */
    private HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters doctorHealthCenters;
    private LogFactory.Log log = LogFactory.getLog(HealthCenterDetailActivity.class);
    /**
     * Target Uri of the current capture or the Uri of the picked gallery image, written by
     * launchCamera or the pick result and read when the camera result arrives; null means no
     * output file could be created.
     */
    private Uri fileUri;
    /**
     * Passed unchanged to getOutputMediaFileUri, which hands it on to the Utils file helper.
     */
    private int MEDIA_TYPE_IMAGE = 1;
    /**
     * The decoration last added to the grid, kept so a rebuild can remove it before adding a new
     * one; otherwise each rebuild would stack another offset on the items.
     */
    private RecyclerView.ItemDecoration imageItemDecoration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_center_detail_layout);
        ButterKnife.bind(this);
        // The activity can be recreated while the camera app is in front; restoring fileUri here
        // lets the camera result still find the file, instead of showing the unable-to-capture
        // message.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }

        // The extra must be present, since the next line dereferences it straight away to get the
        // health center.
        doctorHealthCenters = (HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters)
                getIntent().getSerializableExtra("health_center_model");
        healthCenterModel = doctorHealthCenters.getHealthCenter();
        setActionBarTitle(healthCenterModel.getName());
        setActionBarBackEnable();

        // The fields are filled from the link record and the grid from its health center; both
        // come from the same intent data.
        showDefaultView(doctorHealthCenters);
        showHealthCenterImageRecyclerView(healthCenterModel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, so the capture target outlives a
        // configuration change or process recreation.
        outState.putParcelable("fileUri", fileUri);
    }

    @OnClick(R.id.healthCenterProfileImageView)
    public void onProfileImageViewClicked() {
        String logo = healthCenterModel.getLogo();
        // The URL is built before the empty check but is used only when a logo name exists; with
        // no logo a red snackbar is shown instead.
        String fileUrl = Constants.PROFILE_PIC_BASE_URL + logo;
        if (!TextUtils.isEmpty(logo)) {
            // Passing true marks this as the profile picture, which selects the shared-element
            // transition and the health center name as the title.
            showPictureInFullScreen(fileUrl,
                    healthCenterModel.getName(), true);
        } else {
            showSnackBarWithColor(getString(R.string.logo_not_available_msg), ContextCompat.getColor(this, R.color.red));
        }
    }

    @OnClick(R.id.emptyUploadHealthCenterImage)
    public void OnUploadHealthCenterImageClicked() {
        showFileChooserDialog();
    }

    /**
     * showHealthCenterImageRecyclerView() responsible for showing images if present or show a empty view
     */
    private void showHealthCenterImageRecyclerView(HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters
                                                           .HealthCenter healthCenter) {
        log.verbose("showHealthCenterImageRecyclerView");
        healthCenterPhotoRecyclerView.setHasFixedSize(true);
        // Three columns per row; fixed size is set because the grid's own size does not depend on
        // its item count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        healthCenterPhotoRecyclerView.setLayoutManager(gridLayoutManager);

        String images = healthCenter.getImages();
        String ownerId = "";

        if (healthCenter.getOwner() != null) {
            ownerId = healthCenter.getOwner().id;
        }

        // An unset user id reads as an empty string, and a missing owner leaves ownerId empty as
        // well, so with neither value present the two match and the user is treated as the owner.
        String userId = App.get().getDefaultAppSharedPreferences().getString("user_id", "");
        log.verbose("ownerId: " + ownerId + " userId: " + userId);
        // Owner status decides what an empty list shows (the upload box for the owner, a text for
        // anyone else) and is passed to the adapter.
        final boolean isOwnerLogin = userId.equals(ownerId);

        if (!TextUtils.isEmpty(images)) {

            // Entries are separated by "####"; quote makes the separator literal rather than a
            // regex. String.split drops trailing empty pieces but keeps leading or middle ones,
            // e.g. "####a" gives ["", "a"].
            String[] imagesArray = images.split(java.util.regex.Pattern.quote("####"));
            emptyImageListTextView.setVisibility(View.GONE);
            healthCenterPhotoRecyclerView.setVisibility(View.VISIBLE);
            emptyUploadHealthCenterImage.setVisibility(View.GONE);

            ArrayList<String> imageArrayList = new ArrayList<>(Arrays.asList(imagesArray));

            // Removing shifts later items left, so i is stepped back to recheck the same index;
            // for ["", "a"] index 0 is removed, i goes to -1 then back to 0, leaving ["a"].
            for (int i = 0; i < imageArrayList.size(); i++) {
                if (TextUtils.isEmpty(imageArrayList.get(i))) {
                    imageArrayList.remove(i);
                    i--;
                }
            }

            log.verbose("images Array " + Arrays.toString(imagesArray));

            HealthCenterImageGridAdapter healthCenterImageGridAdapter =
                    new HealthCenterImageGridAdapter(this, isOwnerLogin);
            RecyclerView.ItemDecoration itemDecoration =
                    new ItemOffsetDecoration(this, R.dimen.item_offset);
            healthCenterImageGridAdapter.setImageList(imageArrayList);
            healthCenterImageGridAdapter.setOnImageClickListener(onImageClickListener);
            healthCenterPhotoRecyclerView.setAdapter(healthCenterImageGridAdapter);
            // On the first call no decoration exists yet; on a rebuild after an update the old one
            // is removed so offsets don't add up.
            if (imageItemDecoration != null) {
                healthCenterPhotoRecyclerView.removeItemDecoration(imageItemDecoration);
            }
            imageItemDecoration = itemDecoration;
            healthCenterPhotoRecyclerView.addItemDecoration(itemDecoration);

        } else {
            // With no images, only the owner sees the upload box; everyone else sees the
            // empty-list text, and the grid is hidden in both cases.
            emptyUploadHealthCenterImage.setVisibility(isOwnerLogin ? View.VISIBLE : View.GONE);
            emptyImageListTextView.setVisibility(isOwnerLogin ? View.GONE : View.VISIBLE);
            healthCenterPhotoRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * showDefaultView() responsible for showing default data received with the launching intent
     */
    private void showDefaultView(HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters doctorHealthCenters) {
        log.verbose("showDefaultView doctorHealthCenters: " + doctorHealthCenters);
        // Fees come from the link record, while name, contact and address come from the nested
        // health center.
        String fees = doctorHealthCenters.getFees();
        log.verbose("Fees: " + fees);
        HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters.HealthCenter healthCenter =
                doctorHealthCenters.getHealthCenter();

        String mobileNumber = healthCenter.getMobileNumber();
        String name = healthCenter.getName();
        String address = healthCenter.getAddress();

        log.verbose("Mobile Number: " + mobileNumber + " address " + address + " name " + name);

        nameEditText.setText(name);
        contactEditText.setText(mobileNumber);
        addressEditText.setText(address);
        feesEditText.setText(fees);

        healthCenterNameText.setText(name);

        String logo = healthCenter.getLogo();
        // The prefix is added even when the logo is empty or null; the loader is given the default
        // icon as placeholder for a failing URL.
        logo = Constants.PROFILE_PIC_BASE_URL + logo;
        log.verbose("logoUrl: " + logo);

        GlideUtils.showRoundedGlideImageWithProgress(this,
                healthCenterProfileImageView, logo, R.drawable.health_center_default_icon, true, null);
    }

    /**
     * showPictureInFullScreen() responsible for showing profile image as FullScreen style
     */
    @SuppressLint("RestrictedApi")
    private void showPictureInFullScreen(String filePath, String title, boolean isProfilePicFullScreen) {
        log.verbose("logoUrl: " + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(this, FullScreenImageActivity.class);

            // The base-URL constant is reused here as the extra's key, so the full-screen screen
            // has to read the path under that same key.
            intent.putExtra(Constants.PROFILE_PIC_BASE_URL, filePath);
            intent.putExtra("callingClassName", HealthCenterDetailActivity.class.getSimpleName());
            // Grid images get the fixed supported-image title, so the title argument only matters
            // for the profile picture.
            intent.putExtra("full_screen_image_title", !isProfilePicFullScreen ?
                    getString(R.string.supported_image) : title);

            // Only the profile picture on Lollipop or later animates from the logo view, started
            // for result with request code 101; other images open with a plain startActivity.
            if (isProfilePicFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivityForResult(intent, 101, ActivityOptionsCompat
                        .makeSceneTransitionAnimation(this, healthCenterProfileImageView,
                                getString(R.string.activity_image_trans)).toBundle());

            } else {
                startActivity(intent);
            }
        } else {
            showSnackBarWithColor(getString(R.string.logo_not_available_msg), ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * showFileChooserDialog() shows dialog with two buttons Camera and Gallery.
     * based on click on each icon it will redirect user to respective screen
     * camera launch screen or storage gallery screen
     */
    public void showFileChooserDialog() {
        DialogHelper.showGalleryChooserDialog(this, new DialogHelper.OnDialogButtonClick() {
            @Override
            public void onPositiveButtonClicked() {
                // Camera choice: if the device has a camera, all three permissions are checked and
                // any one missing triggers the request; otherwise a red error snackbar is shown.
                if (Utils.isDeviceSupportCamera()) {
                    if (ContextCompat.checkSelfPermission(HealthCenterDetailActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission
                            (HealthCenterDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED || ContextCompat.checkSelfPermission
                            (HealthCenterDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                            .PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else {
                        launchCamera();
                    }
                } else {
                    showSnackBarWithColor(getString(R.string.error_camera_not_supported),
                            ContextCompat.getColor(HealthCenterDetailActivity.this, R.color.red));
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Gallery choice opens the Crop library's picker only when the Utils check returns
                // true; its answer returns with Crop.REQUEST_PICK.
                if (Utils.checkReadExternalStoragePermission(HealthCenterDetailActivity.this)) {
                    Crop.pickImage(HealthCenterDetailActivity.this);
                }
            }
        }, false);
    }

    /**
     * launchCamera() method responsible for launching camera screen for taking snaps
     */
    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri is set before the camera starts so onActivityResult knows where the photo was
        // written; the camera writes to EXTRA_OUTPUT, so the result's data intent is not used.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, Constants.INTENT_EXTRA_CAMERA_PICK_REQUEST);
    }

    /**
     * getOutputMediaFileUri() responsible for creating file to save captured image
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = Utils.getProfilePicOutputMediaFile(type);

        // From Lollipop on, a content Uri comes from FileProvider whose authority is the package
        // name plus ".com.fennelix.provider". For package com.fennelix that is
        // "com.fennelix.com.fennelix.provider", and it must match the provider declared for the app.
        // Earlier versions get a file Uri, or null when no file was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mediaFile != null ? FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName() + ".com.fennelix.provider", mediaFile) : null;
        } else {
            return mediaFile != null ? Uri.fromFile(mediaFile) : null;
        }
    }

    /**
     * requestCameraPermission() responsible for providing camera and storage permission runtime
     */
    private void requestCameraPermission() {
        // The order of this array fixes the order of grantResults: index 0 is CAMERA and index 1
        // is WRITE_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the prompt is interrupted, leaves the request
            // unanswered and nothing happens.
            if (grantResults.length > 0) {

                // The camera is launched only when both requested permissions were granted; if
                // either was denied, an info dialog explains the need for them.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    showPermissionInfoDialog();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK results go on, and crop results always reach handleCrop; a cancelled capture,
        // pick or crop does nothing. The flow is capture or pick, then beginCrop, then handleCrop,
        // then upload, then the info update.
        if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            // A camera result relies on fileUri rather than the returned data; a null fileUri
            // means no output file was created, so an error is shown.
            if (requestCode == Constants.INTENT_EXTRA_CAMERA_PICK_REQUEST) {
                if (fileUri != null) {
                    beginCrop(fileUri);
                } else {
                    showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (data != null) {
                    // A picked image's Uri is kept in fileUri as well, so both sources reach
                    // beginCrop the same way.
                    fileUri = data.getData();
                    beginCrop(fileUri);
                } else {
                    showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, data);
            }
        }
    }

    /**
     * beginCrop() responsible for cropping selected images
     */
    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, overwriting the
        // previous one; asSquare fixes a 1:1 aspect, and the result returns with
        // Crop.REQUEST_CROP.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * handleCrop() handles the crop result and uploads the cropped image
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // On success the cropped file's path is uploaded; RESULT_ERROR shows the library's
            // error message, and any other code, such as a cancel, does nothing.
            String imageFilePath = Crop.getOutput(result).getPath();
            uploadHealthCenterImage(imageFilePath);

        } else if (resultCode == Crop.RESULT_ERROR) {
            showShortSnackBar(Crop.getError(result).getMessage());
        }
    }

    /**
     * uploadHealthCenterImage() responsible for uploading health center image to server
     *
     * @param profilePicFilePath path of the cropped image
     */
    private void uploadHealthCenterImage(String imageFilePath) {
        log.verbose("upload health center image path: " + imageFilePath);
        // The path comes from the crop output; when it is empty the upload is skipped and a
        // generic error snackbar is shown.
        if (!TextUtils.isEmpty(imageFilePath)) {
            showProgressDialog();
            // The progress dialog is shown before the request and hidden in both callbacks; a null
            // success response only hides it and sends no info update.
            UploadFileRequestService.get().uploadFileRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object fileUploadResponse) {
                    log.verbose("on success");
                    hideProgressDialog();

                    UploadFileResponse fileResponse = (UploadFileResponse) fileUploadResponse;
                    if (fileResponse != null) {
                        updateHealthCenterInfo(fileResponse, true);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    log.verbose("on failure error: " + errorMessage);
                    hideProgressDialog();
                    showSnackBarWithColor(errorMessage, ContextCompat.getColor(HealthCenterDetailActivity.this, R.color.red));
                }
            }, imageFilePath, "healthCentres");

        } else {
            showSnackBarWithColor("Something went wrong, please try again later",
                    ContextCompat.getColor(this, R.color.red));
        }
    }

    /**
     * updateHealthCenterInfo() responsible updating health center info
     */
    private void updateHealthCenterInfo(UploadFileResponse fileResponse, boolean isImagePathAvailable) {
        log.verbose("update health center info");

        HealthCenterInfoUpdateRequest infoUpdateRequest = new HealthCenterInfoUpdateRequest();
        // Id, fees and slot time come from the launch-time link record, while the name, address
        // and contact fields come from healthCenterModel, which may already be the server's
        // updated copy.
        infoUpdateRequest.setId(doctorHealthCenters.id);
        infoUpdateRequest.setFees(doctorHealthCenters.fees);
        infoUpdateRequest.setPatientSlotTime(doctorHealthCenters.patientSlotTime);
        // Free visit days, speciality and type are always sent as these fixed values, whatever the
        // center held before.
        infoUpdateRequest.setFreeVisitDays("00");

        infoUpdateRequest.setHealthCenterName(healthCenterModel.getName());
        infoUpdateRequest.setAddressLine1(healthCenterModel.getAddressLine1());
        infoUpdateRequest.setAddressLine2(healthCenterModel.getAddressLine2());
        infoUpdateRequest.setCity(healthCenterModel.getCity());
        infoUpdateRequest.setState(healthCenterModel.getState());
        infoUpdateRequest.setSpeciality("");
        infoUpdateRequest.setType("");
        infoUpdateRequest.setMobileNumber(healthCenterModel.getMobileNumber());
        infoUpdateRequest.setCountry(healthCenterModel.getCountry());
        infoUpdateRequest.setZipCode(healthCenterModel.getZipCode());

        if (isImagePathAvailable && fileResponse != null) {
            // Only the first uploaded file is used; it is added to the list before the previous
            // images, so the new image comes first.
            String profileImgPath = fileResponse.dataList.get(0).filePath;
            String profileImgName = fileResponse.dataList.get(0).name;
            String profileImgType = fileResponse.dataList.get(0).type;

            log.verbose("path: " + profileImgPath + " name: " + profileImgName + " type: " + profileImgType);

            List<HealthCenterInfoUpdateRequest.Images> imagesList = new ArrayList<>();
            imagesList.add(new HealthCenterInfoUpdateRequest.Images(profileImgPath, profileImgType, profileImgName));

            String previousImages = healthCenterModel.getImages();

            if (!TextUtils.isEmpty(previousImages)) {
                // Each stored entry has the form name$$path, e.g. "x.png$$up/x.png" gives name
                // x.png and path up/x.png; the MIME type is worked out from the path, since it
                // isn't stored.
                String[] previousImages1 = previousImages.split(java.util.regex.Pattern.quote("####"));
                ArrayList<String> imageArrayList = new ArrayList<>(Arrays.asList(previousImages1));

                for (int i = 0; i < imageArrayList.size(); i++) {
                    String imgArrayItem = imageArrayList.get(i);
                    if (!TextUtils.isEmpty(imgArrayItem)) {
                        String[] prvImg = imgArrayItem.split(java.util.regex.Pattern.quote("$$"));
                        String imageName = prvImg[0];
                        String imagePath = prvImg[1];
                        String imageType = Utils.getMimeType(this, Uri.parse(imagePath));
                        log.verbose("image Name: " + imageName + " path: " + imagePath + " type: " + imageType);

                        imagesList.add(new HealthCenterInfoUpdateRequest.Images(imagePath, imageType, imageName));
                    }
                }
            }

            // The list is set only when an upload result is given; otherwise the request carries
            // no image list.
            infoUpdateRequest.setImagesList(imagesList);
        }

        showProgressDialog();
        DoctorRelatedRequestService.get().updateHealthCenterInfoRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object successResponse) {
                log.verbose("on success result" + successResponse);
                hideProgressDialog();
                // The reply is cast to the detail response; a null reply, data or health center at
                // any level leaves the screen unchanged apart from hiding the dialog.
                HealthCenterDetailResponse detailResponse = (HealthCenterDetailResponse) successResponse;
                if (detailResponse != null) {
                    if (detailResponse.data != null) {
                        if (detailResponse.data.healthCenter != null) {
                            // The grid is rebuilt from the server's copy of the health center so
                            // the new image shows; the next upload builds on that copy.
                            healthCenterModel = detailResponse.data.healthCenter;
                            showHealthCenterImageRecyclerView(detailResponse.data.healthCenter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("on failure err: " + errorMessage);
                // On failure the dialog is hidden and the error message is shown.
                hideProgressDialog();
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(HealthCenterDetailActivity.this, R.color.red));
            }
        }, infoUpdateRequest);
    }

    /**
     * HealthCenter ImageAdapter clickListener interface responsible for responding
     * onImage selected and onUpload image clicked
     */
    HealthCenterImageGridAdapter.OnImageClickListener onImageClickListener = new HealthCenterImageGridAdapter
            .OnImageClickListener() {

        @Override
        public void onImageClicked(String imagePath) {
            log.verbose("onImageClickListener url: " + imagePath);
            showPictureInFullScreen(imagePath, "", false);
        }

        @Override
        public void onUploadImageClicked() {
            log.verbose("on upload image clicked");
            // The upload tile in the grid opens the same camera or gallery chooser as the
            // empty-list upload box.
            showFileChooserDialog();
        }
    };
}
