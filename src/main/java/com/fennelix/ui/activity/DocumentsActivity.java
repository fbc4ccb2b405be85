/*
 * Shows a patient's documents in a searchable, refreshable list and lets the user download an
 * entry or add a new image document. The patient comes from the launching intent, and its id
 * drives the list fetch, which either fills the recycler view or shows an empty message. Adding a
 * document runs a chain of steps: a camera or gallery pick, a square crop, a file upload, then a
 * second call that records the uploaded file for the patient, and finally a fresh list fetch.
 * fileUri carries the captured or picked image between these steps and is saved across recreation.
 * Each network step shows a progress dialog and hides it in both callbacks.
 */
package com.fennelix.ui.activity;

import com.fennelix.app.Constants;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.models.responses.ResponseViews;
import com.fennelix.rest.models.responses.UploadFileResponse;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.FileDownloadRequestService;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.rest.service.UploadFileRequestService;
import com.fennelix.ui.adapter.DocListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.DownloadFileUtils;
import com.fennelix.utils.Utils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

/**
 * {@link DocumentsActivity}
 * contains document list
 */

public class DocumentsActivity extends BaseAppCompatActivity {

  LogFactory.Log log = LogFactory.getLog(DocumentsActivity.class);

  @BindView(R.id.searchDocEditText)
  EditText searchDocEditText;

  @BindView(R.id.docSwipeRefreshLayout)
  SwipeRefreshLayout docSwipeRefreshLayout;

  @BindView(R.id.docRecyclerView)
  RecyclerView docRecyclerView;

  @BindView(R.id.emptyTextView)
  TextView emptyTextView;

  @BindView(R.id.addDocButton)
  FloatingActionButton addDocButton;

  /**
   * Passed as the type to Utils.getDocumentOutputMediaFile, both for the camera target file and
   * for the crop destination.
   */
  private int MEDIA_TYPE_IMAGE = 1;
  /**
   * URI of the image being processed, either the camera output target or the gallery pick;
   * onActivityResult reads it back after the other app returns.
   */
  private Uri fileUri;
  /**
   * Matched in onRequestPermissionsResult to recognise this activity's camera permission request.
   */
  private static final int PERMISSION_REQUEST_CODE = 230;

  /**
   * Set in initViews from the intent extra "patient". The list fetch and the file record update
   * both read its id, so it must be present before fetchDocListFromServer runs.
   */
  private Patient patientDetail;
  /**
   * Created on the first non-empty list and reused afterwards; it stays null until then, which is
   * why both search paths check it.
   */
  private DocListAdapter docListAdapter;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // fileUri is restored first so that a camera result delivered after the activity was recreated
    // still finds its target URI.
    if (savedInstanceState != null) {
      fileUri = savedInstanceState.getParcelable("fileUri");
    }
    setContentView(R.layout.activity_documents_layout);
    ButterKnife.bind(this);
    setActionBarTitle(getString(R.string.title_documents));
    setActionBarBackEnable();
    // initViews must run before fetchDocListFromServer because it sets patientDetail, whose id the
    // fetch parses.
    initViews();
    initDocumentsRecyclerView();
    fetchDocListFromServer();
  }

  /**
   * Init Document record list recycler view
   */
  private void initDocumentsRecyclerView() {
    LinearLayoutManager linearlayoutManager = new LinearLayoutManager(this);
    docRecyclerView.setLayoutManager(linearlayoutManager);
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(docRecyclerView.getContext(),
      linearlayoutManager.getOrientation());
    docRecyclerView.addItemDecoration(dividerItemDecoration);

    docSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        fetchDocListFromServer();
        // The swipe spinner is cleared at once; the progress dialog shown by the fetch marks the
        // load instead.
        docSwipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  /***
   * Search document data.
   */
  @OnClick(R.id.searchImageView)
  public void onSearchImageViewClicked() {
    String searchText = searchDocEditText.getText().toString();
    // An empty query is rejected here with an inline error, whereas the text watcher in initViews
    // passes every change to the adapter, empty text included.
    if (!TextUtils.isEmpty(searchText)) {
      if (docListAdapter != null) {
        docListAdapter.filter(searchText);
      }
    } else {
      searchDocEditText.setError(getString(R.string.empty_search_text));
    }
  }

  /**
   * Show the file chooser to add a document.
   */
  @OnClick(R.id.addDocButton)
  public void onAddDocumentButtonClicked(View view) {
    // Returns without action when the base class's isTooEarlyMultipleClicks flags this as a
    // repeated click on the same view.
    if (isTooEarlyMultipleClicks(view)) {
      return;
    }
    showFileChooserDialog();
  }

  /**
   * Document item event by recycler view adapter {@link DocListAdapter}
   */
  private DocListAdapter.OnItemClickListener onItemClickListener = new DocListAdapter.OnItemClickListener() {
    /**
     * Download button event.
     */
    @Override
    public void onDownloadButtonClicked(ResponseViews.FetchDocListResponse.Data data) {
      log.verbose("onDownloadButtonClicked data: " + data);

      // The document's server path is appended to Constants.DOWNLOAD_URL; the service turns this
      // into the URL that is actually downloaded, which arrives as a String in onSuccess.
      String fileUrl = Constants.DOWNLOAD_URL + data.path;
      // Name and media type are captured as finals so the callback can save the file under that
      // name and offer apps that match the type in the chooser.
      final String nameOfFileToSave = data.name;
      final String mimeType = data.mediaType;

      showProgressDialog();
      FileDownloadRequestService.get().GetDocumentDownloadUrl(new CallbackInterface() {
        @Override
        public void onSuccess(Object mObject) {
          log.verbose("");
          hideProgressDialog();
          String modifiedUrl = (String) mObject;
          log.verbose("Modified Url: " + modifiedUrl);
          DownloadFileUtils.downloadAndOpenChooser(DocumentsActivity.this, modifiedUrl,
                  nameOfFileToSave, mimeType);
        }

        @Override
        public void onFailure(String err) {
          log.verbose("FileDownloadRequestService GetDocumentDownloadUrl");
          hideProgressDialog();
          showSnackBarWithColor(err, ContextCompat.getColor(DocumentsActivity.this, R.color.red));
        }
      }, fileUrl);
    }
  };

  /**
   * init views
   */
  private void initViews() {
    // The Serializable extra is cast to Patient; without this extra patientDetail stays null and
    // the first fetch cannot read its id.
    this.patientDetail = (Patient) getIntent().getSerializableExtra("patient");

    searchDocEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        log.verbose("beforeTextChanged");
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        log.verbose("onTextChanged entered String " + s);
        // Filters on each keystroke once the adapter exists; typing before the first list arrives
        // leaves the list unchanged.
        if (docListAdapter != null) {
          docListAdapter.filter(s.toString());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        log.verbose("afterTextChanged");

      }
    });
  }

  /**
   * Fetch document list from server.
   */
  private void fetchDocListFromServer() {
    log.verbose("fetchDocListFromServer");
    // The patient id is held as a String and parsed here; a non-numeric id throws
    // NumberFormatException before any request is sent.
    long patientId = Long.parseLong(patientDetail.getId());
    showProgressDialog();
    PatientRequestService.get().fetchDocListFromServer(new CallbackInterface() {
      @Override
      public void onSuccess(Object mObject) {
        log.verbose("fetchDocListFromServer onSuccess");
        hideProgressDialog();

        // The service delivers the list as an untyped Object, and this cast assumes it is a list
        // of FetchDocListResponse.Data.
        List<ResponseViews.FetchDocListResponse.Data> docList = (List<ResponseViews.FetchDocListResponse.Data>) mObject;
        showDocRecyclerView(docList);
      }

      @Override
      public void onFailure(String err) {
        log.verbose("fetchDocListFromServer onFailure err: " + err);
        hideProgressDialog();
        showSnackBarWithColor(err, ContextCompat.getColor(DocumentsActivity.this, R.color.red));
      }
    }, patientId);
  }

  /**
   * Render document list in recycler view.
   */
  private void showDocRecyclerView(List<ResponseViews.FetchDocListResponse.Data> docList) {
    log.verbose("showRxRecyclerView docList: " + docList);
    // Null and empty lists are both treated as having no documents: the empty message is shown and
    // the list is hidden.
    if (!(docList != null && !docList.isEmpty())) {
      emptyTextView.setVisibility(View.VISIBLE);
      docRecyclerView.setVisibility(View.GONE);
    } else {
      emptyTextView.setVisibility(View.GONE);
      docRecyclerView.setVisibility(View.VISIBLE);

      // The click listener is attached only when the adapter is first built; later loads replace
      // its data and set the same adapter again.
      if (docListAdapter == null) {
        docListAdapter = new DocListAdapter(DocumentsActivity.this);
        docListAdapter.setDocList(docList);
        docListAdapter.setOnItemClickListener(onItemClickListener);
        docRecyclerView.setAdapter(docListAdapter);
      } else {
        docListAdapter.setDocList(docList);
        docRecyclerView.setAdapter(docListAdapter);
      }
    }
  }

  /**
   * show gallery chooser dialog.
   */
  public void showFileChooserDialog() {
    DialogHelper.showGalleryChooserDialog(this, new DialogHelper.OnDialogButtonClick() {
      @Override
      public void onPositiveButtonClicked() {
        // The camera is launched only when the device has one and the camera, read storage and
        // write storage permissions are all granted. Otherwise permissions are requested, and
        // onRequestPermissionsResult launches the camera if they are granted.
        if (Utils.isDeviceSupportCamera()) {
          if ((ContextCompat.checkSelfPermission(DocumentsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                  (ContextCompat.checkSelfPermission(DocumentsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                  (ContextCompat.checkSelfPermission(DocumentsActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestCameraPermission();
          } else {
            launchCamera();
          }
        } else {
          showSnackBarWithColor(getString(R.string.error_camera_not_supported), ContextCompat.getColor(DocumentsActivity.this, R.color.red));
        }
      }

      @Override
      public void onNegativeButtonClicked() {
        // Crop.pickImage returns through onActivityResult with Crop.REQUEST_PICK.
        if (Utils.checkReadExternalStoragePermission(DocumentsActivity.this)) {
          Crop.pickImage(DocumentsActivity.this);
        }
      }
    }, false);
  }

  /**
   * Launch camera.
   */
  private void launchCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // When no output file can be made this is null, and the camera branch of onActivityResult then
    // shows the capture error instead of cropping.
    fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    // The request code must match the camera branch in onActivityResult.
    startActivityForResult(intent, Constants.INTENT_EXTRA_CAMERA_PICK_REQUEST);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that fileUri survives if the activity is recreated while the camera app is in
    // front; onCreate restores it.
    outState.putParcelable("fileUri", fileUri);
  }


  public Uri getOutputMediaFileUri(int type) {
    File mediaFile = Utils.getDocumentOutputMediaFile(type);
    // From Lollipop on, the camera app receives a content URI whose authority is the package name
    // plus ".com.fennelix.provider". That authority must match the declared provider.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return mediaFile != null ? FileProvider.getUriForFile(this, getPackageName() + ".com.fennelix.provider", mediaFile) : null;
    } else {
      return mediaFile != null ? Uri.fromFile(mediaFile) : null;
    }
  }

  /**
   * Request for camera access permission
   */
  private void requestCameraPermission() {
    // Requests camera and then write storage; the grant results are read in this same order in
    // onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
            PERMISSION_REQUEST_CODE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
      // An empty result array does nothing. The camera opens only when the first two results,
      // camera and write storage, are both granted; otherwise an explanation dialog is shown.
      if (grantResults.length > 0) {
        // Check if we have camera and write permission
        boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        if (writePermission) {
          launchCamera();
        } else {
          showPermissionInfoDialog();
        }
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK are dropped without a message, except crop results.
    if (requestCode == Crop.REQUEST_CROP) {
      handleCrop(resultCode, data);
    } else if (resultCode == Activity.RESULT_OK) {
      // The camera wrote its image to the fileUri set in launchCamera, so the returned Intent is
      // not used.
      if (requestCode == Constants.INTENT_EXTRA_CAMERA_PICK_REQUEST) {
        if (fileUri != null) {
          beginCrop(fileUri);
        } else {
          showShortSnackBar(getString(R.string.unable_to_capture_msg));
        }
      } else if (requestCode == Crop.REQUEST_PICK) {
        if (data != null) {
          // For a gallery pick, fileUri is replaced with the picked image's URI before cropping.
          fileUri = data.getData();
          beginCrop(fileUri);
        } else {
          showShortSnackBar(getString(R.string.unable_to_capture_msg));
        }
      }
    }
  }

  /**
   * crop image from camera or gallery.
   */
  private void beginCrop(Uri source) {
    // The crop writes to a new file, made by the same helper that creates camera output files,
    // addressed by a file URI.
    Uri destination = Uri.fromFile(Utils.getDocumentOutputMediaFile(MEDIA_TYPE_IMAGE));
    // asSquare fixes a 1:1 aspect ratio; the cropped result returns to onActivityResult as
    // Crop.REQUEST_CROP and is passed on to handleCrop.
    Crop.of(source, destination).asSquare().start(this);
  }

  /**
   * On success the cropped file is uploaded by its path; on Crop.RESULT_ERROR the crop error
   * message is shown; any other code, such as a cancel, does nothing.
   */
  private void handleCrop(int resultCode, Intent result) {
    if (resultCode == RESULT_OK) {
      Uri resultUri = Crop.getOutput(result);
      String filePath = resultUri.getPath();
      uploadDocumentToServer(filePath);
    } else if (resultCode == Crop.RESULT_ERROR) {
      showShortSnackBar(Crop.getError(result).getMessage());
    }
  }

  /**
   * upload file to server.
   */
  private void uploadDocumentToServer(String filePath) {
    log.verbose("uploadDocumentToServer filePath: " + filePath);
    showProgressDialog();
    String fileCategory = "patientresources";
    UploadFileRequestService.get().uploadFileRequest(new CallbackInterface() {
      @Override
      public void onSuccess(Object mObject) {
        log.verbose("uploadFileRequest onSuccess");
        hideProgressDialog();
        showSnackBarWithColor(getString(R.string.upload_successfully_message),
                ContextCompat.getColor(DocumentsActivity.this, R.color.colorPrimaryDark));

        // Only the first entry of the upload response is recorded. With a null response or no
        // entries, the record step and the list reload are skipped, although the success message
        // has already been shown.
        UploadFileResponse uploadFileResponse = (UploadFileResponse) mObject;
        if (uploadFileResponse != null) {
          List<UploadFileResponse.Data> dataList = uploadFileResponse.dataList;
          if (dataList != null && !dataList.isEmpty()) {
            UploadFileResponse.Data data = dataList.get(0);
            uploadPathToSharedResourceFolder(data);
          }
        }
      }

      @Override
      public void onFailure(String err) {
        log.verbose("uploadFileRequest onFailure err: " + err);
        hideProgressDialog();
        showSnackBarWithColor(err, ContextCompat.getColor(DocumentsActivity.this, R.color.red));
      }
    }, filePath, fileCategory);
  }

  private void uploadPathToSharedResourceFolder(UploadFileResponse.Data data) {
    log.verbose("uploadPathToSharedResourceFolder data " + data);
    // Links the uploaded file's name, server path and type to this patient's id.
    DoctorRequest.UpdateFileRequest updateFileRequest = new DoctorRequest.UpdateFileRequest(data.name,
      patientDetail.getId(), data.filePath, data.type);

    showProgressDialog();
    UploadFileRequestService.get().updateUploadedPathToServer(new CallbackInterface() {
      @Override
      public void onSuccess(Object mObject) {
        log.verbose("updateFileRequest onSuccess");
        hideProgressDialog();
        showSnackBarWithColor(getString(R.string.upload_successfully_message),
                ContextCompat.getColor(DocumentsActivity.this, R.color.colorPrimaryDark));

        //now reload doc list from server;
        fetchDocListFromServer();
      }

      @Override
      public void onFailure(String err) {
        log.verbose("updateFileRequest onFailure");
        hideProgressDialog();
        showSnackBarWithColor(err, ContextCompat.getColor(DocumentsActivity.this, R.color.red));
      }
    }, updateFileRequest);
  }
}
