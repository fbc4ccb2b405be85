/*
 * Lets a user attach up to five cropped prescription photos for the patient passed in the
 * launching intent, upload them, and link them to a health center. Each of five image slots opens
 * a camera-or-gallery chooser. The camera or gallery result goes through a square crop, and the
 * cropped file path is stored under the slot's index and shown in the tapped view. Saving uploads
 * the stored files in slot order, then sends the returned file data with the patient id and a
 * doctor id for the chosen health center in a second request. The screen finishes with RESULT_OK
 * once the user confirms the success message.
 */
package com.fennelix.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.Constants;
import com.fennelix.log.LogFactory;
import com.fennelix.models.AddPrescriptionPhotoModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.models.responses.UploadFileResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.UploadFileRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.GlideUtils;
import com.fennelix.utils.Utils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPrescriptionActivity extends BaseAppCompatActivity {

    /**
     * Request code shared by requestCameraPermission and onRequestPermissionsResult; permission
     * results carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    @BindView(R.id.nameText)
    TextView nameText;

    @BindView(R.id.contactText)
    TextView contactText;

    @BindView(R.id.emailText)
    TextView emailText;

    @BindView(R.id.cityText)
    TextView cityText;

    @BindView(R.id.addPrescriptionImage1)
    ImageView addPrescriptionImage1;

    @BindView(R.id.addPrescriptionImage2)
    ImageView addPrescriptionImage2;

    @BindView(R.id.addPrescriptionImage3)
    ImageView addPrescriptionImage3;

    @BindView(R.id.addPrescriptionImage4)
    ImageView addPrescriptionImage4;

    @BindView(R.id.addPrescriptionImage5)
    ImageView addPrescriptionImage5;

    @BindView(R.id.cancelImageView1)
    ImageView cancelImageView1;

    @BindView(R.id.cancelImageView2)
    ImageView cancelImageView2;

    @BindView(R.id.cancelImageView3)
    ImageView cancelImageView3;

    @BindView(R.id.cancelImageView4)
    ImageView cancelImageView4;

    @BindView(R.id.cancelImageView5)
    ImageView cancelImageView5;

    @BindView(R.id.doctorHealthCenterSpinner)
    Spinner doctorHealthCenterSpinner;


    LogFactory.Log log = LogFactory.getLog(AddPrescriptionActivity.class);
    /**
     * Set by the tapped image before the chooser opens and read only after the crop returns, so it
     * decides which slot the result lands in. Its id is kept across a recreation of the screen.
     */
    private ImageView selectedImageView;
    /**
     * Passed as the type to Utils.getPrescriptionOutputMediaFile both for the camera output file
     * and for each crop destination.
     */
    private int MEDIA_TYPE_IMAGE = 1;
    /**
     * Holds the camera output target, kept across a recreation of the screen. A gallery pick
     * overwrites it with the picked URI before cropping.
     */
    private Uri fileUri;
    /**
     * Rebuilt from objectSparseArrayCompat on every save and handed to the upload request.
     */
    List<AddPrescriptionPhotoModel> addPrescriptionPhotoModelList = new ArrayList<>();
    // Selected image paths keyed by slot index 0..4
    private SparseArrayCompat<Object> objectSparseArrayCompat = new SparseArrayCompat<>();
    /**
     * The health center the prescription is linked to. It is set outright when exactly one exists
     * and otherwise by spinner selection, and stays null until one of these happens.
     */
    private HealthCenterModel healthCenterModel;
    /**
     * Patient read from the launching intent; its id is sent with the prescription link request.
     */
    private Patient patientDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prescription_layout);
        ButterKnife.bind(this);
        // Restored after setContentView and bind so that findViewById can resolve the saved slot
        // id to the matching view in the new layout.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            selectedImageView = findViewById(savedInstanceState.getInt("selectedImageViewId"));
        }
        setActionBarTitle(getString(R.string.toolbar_title_add_prescription));
        setActionBarBackEnable();
        getIntentAndShowDefaultView();
        initDoctorSpinnerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the screen can be recreated while the camera app is open; onActivityResult
        // then still needs the output URI to start the crop.
        outState.putParcelable("fileUri", fileUri);
        // A view cannot be stored in a Bundle, so only its id is kept and onCreate looks the view
        // up again.
        if (selectedImageView != null)
            outState.putInt("selectedImageViewId", selectedImageView.getId());
    }

    private void initDoctorSpinnerView() {
        List<HealthCenterModel> healthCenterModelList = HealthCenterModel.getHealthCenterModelList();
        // With exactly one health center it is chosen outright and the spinner is hidden; no
        // selection listener is attached in this case.
        if (healthCenterModelList != null && !healthCenterModelList.isEmpty() && healthCenterModelList.size() == 1) {
            healthCenterModel = healthCenterModelList.get(0);
            doctorHealthCenterSpinner.setVisibility(View.GONE);
            return;
        }
        // With no list, an empty list or several health centers, FetchClinicListAsyncTask is
        // started with the spinner, and later selections drive healthCenterModel.
        new FetchClinicListAsyncTask(doctorHealthCenterSpinner).execute();
        doctorHealthCenterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                log.verbose("initClinicSpinnerView onItemSelected position " + position);
                // The spinner position is passed directly as the index to HealthCenterModel.get.
                healthCenterModel = HealthCenterModel.get(position);
                log.verbose("healthCenterModel " + healthCenterModel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                log.verbose("initDoctorSpinnerView onNothingSelected");
            }
        });
    }


    private void getIntentAndShowDefaultView() {
        log.verbose("getIntentAndShowDefaultView");
        Intent intent = getIntent();
        // The intent must carry a Patient under "patient"; without it the getter calls below throw
        // a NullPointerException.
        patientDetail = (Patient) intent.getSerializableExtra("patient");

        // Each field falls back to the text_na string when it is null or empty; for example, a
        // patient with no email shows that placeholder in emailText.
        String name = (!TextUtils.isEmpty(patientDetail.getFullName()) ? patientDetail.getFullName() : getString(R.string.text_na));
        String contact = (!TextUtils.isEmpty(patientDetail.getNumber()) ? patientDetail.getNumber() : getString(R.string.text_na));
        String email = (!TextUtils.isEmpty(patientDetail.getEmail()) ? patientDetail.getEmail() : getString(R.string.text_na));
        String city = (!TextUtils.isEmpty(patientDetail.getCity()) ? patientDetail.getCity() : getString(R.string.text_na));

        nameText.setText(name);
        contactText.setText(contact);
        emailText.setText(email);
        cityText.setText(city);
    }

    /**
     * Saving runs two requests in sequence: the files are uploaded first, and their returned data
     * is passed to updatePathToDoctorPrescription only on success. With no slot filled, the only
     * effect is the red select_one_file_to_upload snackbar.
     */
    @OnClick(R.id.savePrescriptionButton)
    public void onSavePrescriptionButton(View view) {
        if (isTooEarlyMultipleClicks(view))
            return;
        if (objectSparseArrayCompat != null && objectSparseArrayCompat.size() != 0) {

            // Walks slots in index order, so files upload in on-screen order. Empty slots are
            // skipped, and the list is rebuilt on each tap so a retry sends each file once.
            addPrescriptionPhotoModelList.clear();
            for (int i = 0; i <= 4; i++) {
                String path = (String) objectSparseArrayCompat.get(i);
                log.verbose("objectSparseArrayCompat index: " + i + " path " + path);
                if (!TextUtils.isEmpty(path))
                    addPrescriptionPhotoModelList.add(new AddPrescriptionPhotoModel(path));
            }

            showProgressDialog();
            // The list is uploaded with the "patientresources" argument. On failure the error text
            // is shown in red and the slots stay filled, so another tap retries with the same
            // files.
            UploadFileRequestService.get().uploadPrescriptionListRequest(new CallbackInterface() {
                @Override
                public void onSuccess(Object object) {
                    log.verbose("uploadPrescriptionListRequest onSuccess");
                    hideProgressDialog();
                    // The callback delivers an untyped object; it is cast to the list of uploaded
                    // file data that the link request carries.
                    List<UploadFileResponse.Data> dataList = (List<UploadFileResponse.Data>) object;
                    updatePathToDoctorPrescription(dataList);
                }

                @Override
                public void onFailure(String err) {
                    log.verbose("uploadPrescriptionListRequest onFailure err: " + err);
                    hideProgressDialog();
                    showSnackBarWithColor(err, ContextCompat.getColor(AddPrescriptionActivity.this, R.color.red));
                }
            }, addPrescriptionPhotoModelList, "patientresources");
            return;
        }

        showSnackBarWithColor(getString(R.string.select_one_file_to_upload), ContextCompat.getColor(AddPrescriptionActivity.this, R.color.red));

    }

    /**
     * Second step: links the uploaded files to the patient and to the doctor id looked up for the
     * chosen health center. With no returned data or no chosen health center it returns at once,
     * so no link request is sent and no further message is shown.
     */
    private void updatePathToDoctorPrescription(List<UploadFileResponse.Data> dataList) {
        log.verbose("updatePathToDoctorPrescription dataList: " + dataList);
        if (dataList == null || dataList.isEmpty() || healthCenterModel == null)
            return;
        String patientId = patientDetail.getId();
        String doctorHCId = HealthCenterModel.getDoctorHCIdFromHealthCenterModel(healthCenterModel.id);
        DoctorRequest.UpdatePrescriptionRequest updatePrescriptionRequest = new DoctorRequest.UpdatePrescriptionRequest(doctorHCId, patientId, dataList);

        // The upload's progress dialog was already hidden in its success callback, so this one
        // covers only the link request.
        showProgressDialog();
        UploadFileRequestService.get().updatePrescriptionUploadedPath(new CallbackInterface() {
            @Override
            public void onSuccess(Object object) {
                log.verbose("updatePrescriptionUploadedPath onSuccess");
                hideProgressDialog();

                DialogHelper.showOkDialog(AddPrescriptionActivity.this, getString(R.string.prescription_added_success_msg), new DialogHelper.OnDialogOkClick() {
                    @Override
                    public void onOkClicked() {
                        // RESULT_OK tells the caller a prescription was added; finishing only
                        // after OK lets the user read the success message first.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String err) {
                log.verbose("updatePrescriptionUploadedPath onFailure err: " + err);
                hideProgressDialog();
                showSnackBarWithColor(err, ContextCompat.getColor(AddPrescriptionActivity.this, R.color.red));
            }
        }, updatePrescriptionRequest);
    }


    /**
     * The five image handlers differ only in which view they record before the chooser opens: slot
     * 1 maps to index 0 and slot 5 to index 4 once the crop returns.
     */
    @OnClick(R.id.addPrescriptionImage1)
    public void onAddPrescriptionImage1Clicked(View view) {
        if (isTooEarlyMultipleClicks(view))
            return;
        selectedImageView = addPrescriptionImage1;
        showFileChooserDialog();
    }

    @OnClick(R.id.addPrescriptionImage2)
    public void onAddPrescriptionImage2Clicked(View view) {
        if (isTooEarlyMultipleClicks(view))
            return;
        selectedImageView = addPrescriptionImage2;
        showFileChooserDialog();
    }

    @OnClick(R.id.addPrescriptionImage3)
    public void onAddPrescriptionImage3Clicked(View view) {
        if (isTooEarlyMultipleClicks(view))
            return;
        selectedImageView = addPrescriptionImage3;
        showFileChooserDialog();
    }

    @OnClick(R.id.addPrescriptionImage4)
    public void onAddPrescriptionImage4Clicked(View view) {
        if (isTooEarlyMultipleClicks(view))
            return;
        selectedImageView = addPrescriptionImage4;
        showFileChooserDialog();
    }

    @OnClick(R.id.addPrescriptionImage5)
    public void onAddPrescriptionImage5Clicked(View view) {
        if (isTooEarlyMultipleClicks(view))
            return;
        selectedImageView = addPrescriptionImage5;
        showFileChooserDialog();
    }

    /**
     * Clearing slot 1 (index 0) deletes its cropped file, removes its path so save skips it, hides
     * its cancel button and restores the upload icon. The handlers for slots 2 to 5 do the same
     * for indices 1 to 4.
     */
    @OnClick(R.id.cancelImageView1)
    public void onCancelImageView1Clicked(View view) {
        String path = (String) objectSparseArrayCompat.get(0);
        deleteFilePath(path);
        objectSparseArrayCompat.delete(0);
        cancelImageView1.setVisibility(View.GONE);
        addPrescriptionImage1.setImageResource(R.drawable.upload_icon);
    }

    @OnClick(R.id.cancelImageView2)
    public void onCancelImageView2Clicked(View view) {
        String path = (String) objectSparseArrayCompat.get(1);
        deleteFilePath(path);
        objectSparseArrayCompat.delete(1);
        cancelImageView2.setVisibility(View.GONE);
        addPrescriptionImage2.setImageResource(R.drawable.upload_icon);
    }

    @OnClick(R.id.cancelImageView3)
    public void onCancelImageView3Clicked(View view) {
        String path = (String) objectSparseArrayCompat.get(2);
        deleteFilePath(path);
        objectSparseArrayCompat.delete(2);
        cancelImageView3.setVisibility(View.GONE);
        addPrescriptionImage3.setImageResource(R.drawable.upload_icon);
    }

    @OnClick(R.id.cancelImageView4)
    public void onCancelImageView4Clicked(View view) {
        String path = (String) objectSparseArrayCompat.get(3);
        deleteFilePath(path);
        objectSparseArrayCompat.delete(3);
        cancelImageView4.setVisibility(View.GONE);
        addPrescriptionImage4.setImageResource(R.drawable.upload_icon);
    }

    @OnClick(R.id.cancelImageView5)
    public void onCancelImageView5Clicked(View view) {
        String path = (String) objectSparseArrayCompat.get(4);
        deleteFilePath(path);
        objectSparseArrayCompat.delete(4);
        cancelImageView5.setVisibility(View.GONE);
        addPrescriptionImage5.setImageResource(R.drawable.upload_icon);
    }


    /**
     * Removes a cropped file from storage. An empty path or a missing file does nothing, and any
     * exception is caught and ignored, so a cancel always goes on to clear the slot.
     */
    private void deleteFilePath(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The chooser's positive button takes a photo and its negative button picks from the gallery;
     * both paths end in onActivityResult.
     */
    public void showFileChooserDialog() {
        DialogHelper.showGalleryChooserDialog(this, new DialogHelper.OnDialogButtonClick() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isDeviceSupportCamera()) {
                    // The camera starts only when all three permissions are held. If any one is
                    // missing, permissions are requested instead, and the answer comes back
                    // through onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(AddPrescriptionActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(AddPrescriptionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(AddPrescriptionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else {
                        launchCamera();
                    }
                } else {
                    showSnackBarWithColor(getString(R.string.error_camera_not_supported), ContextCompat.getColor(AddPrescriptionActivity.this, R.color.red));
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Crop.pickImage starts the gallery pick, whose result arrives with
                // Crop.REQUEST_PICK. When Utils.checkReadExternalStoragePermission returns false,
                // nothing is started here.
                if (Utils.checkReadExternalStoragePermission(AddPrescriptionActivity.this))
                    Crop.pickImage(AddPrescriptionActivity.this);
            }
        }, false);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // fileUri is set before the camera starts so the result handler can crop the photo from
        // the place the camera wrote it.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // onActivityResult matches this same code to recognise the camera result.
            startActivityForResult(intent, Constants.INTENT_EXTRA_CAMERA_PICK_REQUEST);
        } else
            showSnackBarWithColor(getString(R.string.error_camera_external_read_permission), ContextCompat.getColor(this, R.color.red));
    }

    /**
     * Creates the output file through Utils and wraps it in a URI, or returns null when no file
     * could be made. On Lollipop and later it builds a FileProvider content URI whose authority is
     * the package name plus ".com.fennelix.provider", which must match a provider declared for the
     * app. Earlier versions use a plain file URI.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = Utils.getPrescriptionOutputMediaFile(type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return mediaFile != null ? FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".com.fennelix.provider", mediaFile) : null;
        else
            return mediaFile != null ? Uri.fromFile(mediaFile) : null;
    }

    private void requestCameraPermission() {
        // Asks for CAMERA and then WRITE_EXTERNAL_STORAGE; the result handler reads the grants by
        // their position in this array.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            // Index 0 is CAMERA and index 1 WRITE_EXTERNAL_STORAGE, the entries requested by
            // requestCameraPermission, so the camera is launched on both grants. Reordering
            // that array changes which permission is which.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                // A denial of either permission shows the permission info dialog instead of
                // starting the camera.
                showPermissionInfoDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, except that crop results always reach
        // handleCrop, so a cancelled camera, pick or crop leaves the slot unchanged.
        if (resultCode == RESULT_OK || requestCode == Crop.REQUEST_CROP) {
            if (requestCode == Constants.INTENT_EXTRA_CAMERA_PICK_REQUEST) {
                if (fileUri != null) {
                    // The camera writes to the saved output URI rather than returning the image in
                    // data, so fileUri is the crop source.
                    beginCrop(fileUri);
                } else {
                    showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (data != null) {
                    // For a gallery pick, data carries the picked image's URI.
                    fileUri = data.getData();
                    beginCrop(fileUri);
                } else
                    showShortSnackBar(getString(R.string.unable_to_capture_msg));
            } else if (requestCode == Crop.REQUEST_CROP) {
                // handleCrop separates success, error and cancel by resultCode.
                handleCrop(resultCode, data);
            }
        }
    }


    private void beginCrop(Uri source) {
        // The destination comes from the same Utils helper as the camera output and is passed as a
        // file URI; asSquare fixes the crop to a 1:1 aspect ratio.
        Uri destination = Uri.fromFile(Utils.getPrescriptionOutputMediaFile(MEDIA_TYPE_IMAGE));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The crop output's file path is what gets stored for the slot and later uploaded.
            String uri = Crop.getOutput(result).getPath();
            checkImageViewIdAndShowCancelButton(uri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR shows the library's error message; any other non-OK result, such
            // as a cancel, does nothing.
            showShortSnackBar(Crop.getError(result).getMessage());
        }
    }

    private void checkImageViewIdAndShowCancelButton(String uri) {
        log.verbose("checkImageViewIdAndShowCancelButton path: " + uri);
        if (TextUtils.isEmpty(uri))
            return;

        // The cropped image is shown in the tapped view through GlideUtils before its path is
        // recorded.
        GlideUtils.showGlideImage(this, selectedImageView, uri, R.drawable.default_user_icon, true, null);

        // The view id selects the slot: addPrescriptionImage1 to addPrescriptionImage5 map to keys
        // 0 to 4. Appending a key that is already present replaces its path, so cropping a slot
        // again keeps a single entry. An id that matches no case records nothing.
        switch (selectedImageView.getId()) {
            case R.id.addPrescriptionImage1:
                objectSparseArrayCompat.append(0, uri);
                cancelImageView1.setVisibility(View.VISIBLE);
                break;
            case R.id.addPrescriptionImage2:
                objectSparseArrayCompat.append(1, uri);
                cancelImageView2.setVisibility(View.VISIBLE);
                break;
            case R.id.addPrescriptionImage3:
                objectSparseArrayCompat.append(2, uri);
                cancelImageView3.setVisibility(View.VISIBLE);
                break;
            case R.id.addPrescriptionImage4:
                objectSparseArrayCompat.append(3, uri);
                cancelImageView4.setVisibility(View.VISIBLE);
                break;
            case R.id.addPrescriptionImage5:
                objectSparseArrayCompat.append(4, uri);
                cancelImageView5.setVisibility(View.VISIBLE);
                break;
        }
    }
}
