/*
 * Shows a patient's documents in a searchable list, downloads a chosen document, and adds new
 * documents from the camera or the gallery. The list is fetched by the id of the patient held by
 * the hosting PatientsDetailViewPagerActivity, and both typing and the search icon filter it
 * through DocListAdapter. Adding a document runs as a chain: permission check, capture or pick,
 * square crop, file upload, then a second request that records the uploaded file against the
 * patient, after which the list is fetched again. fileUri carries the capture target across the
 * camera activity and is kept in the saved instance state. Each network step shows the host's
 * progress dialog first and hides it in both its success and failure callbacks.
 */
package com.fennelix.ui.fragments;

import com.fennelix.app.Constants;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.adapter.DocListAdapter;
import com.fennelix.ui.base.BaseFragment;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.DownloadFileUtils;
import com.fennelix.utils.Utils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

/**
 * Must be hosted by PatientsDetailViewPagerActivity, because getActivity() is cast to that type
 * throughout and initViews reads its patientDetail field.
 */
public class DocumentsFragment extends BaseFragment {

    LogFactory.Log log = LogFactory.getLog(DocumentsFragment.class);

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
     * Created on the first non-empty list and reused after that, so it stays null until then, and
     * the search handlers check for null before filtering.
     */
    private DocListAdapter docListAdapter;
    /**
     * Set in initViews from the host; its id must parse as a long for the list request and is sent
     * as a string when recording an upload.
     */
    private Patient patientDetail;
    /**
     * Holds either the camera output target set by launchCamera or the image picked from the
     * gallery, and is saved and restored under the key "fileUri".
     */
    private Uri fileUri;
    /**
     * This and the capture code share one requestCode space with Crop.REQUEST_PICK and
     * Crop.REQUEST_CROP in onActivityResult, so their values must differ from those.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 1331;
    /**
     * Passed to Utils.getDocumentOutputMediaFile for both the camera target and the crop output
     * file.
     */
    private int MEDIA_TYPE_IMAGE = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are bound before anything else, so that initViews and the list setup find them
        // non-null.
        View view = inflater.inflate(R.layout.activity_documents_layout, container, false);
        ButterKnife.bind(this, view);
        // The bundle is non-null when the fragment is recreated, for example while the camera app
        // was in front, and restoring the pending capture URI lets onActivityResult still crop it.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
        // initViews must run before the fetch, because fetchDocListFromServer reads patientDetail,
        // which initViews sets.
        initViews();
        initDocumentsRecyclerView();
        fetchDocListFromServer();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreateView; a null fileUri is stored as null.
        outState.putParcelable("fileUri", fileUri);
    }

    /**
     * The null check covers calls made before onCreateView has bound the views. Setting the text
     * fires the TextWatcher from initViews, so the adapter is then filtered with an empty string.
     */
    public void clearDocumentSearchField() {
        if (searchDocEditText != null) {
            log.verbose("clearDocumentSearchField");
            searchDocEditText.setText("");
        }
    }

    /**
     * An empty field shows an error on the field instead of filtering. Non-empty text is filtered
     * again, as typing already does.
     */
    @OnClick(R.id.searchImageView)
    public void onSearchImageViewClicked() {
        final String enteredString = searchDocEditText.getText().toString();
        if (!TextUtils.isEmpty(enteredString)) {
            if (docListAdapter != null) {
                docListAdapter.filter(enteredString);
            }
        } else {
            searchDocEditText.setError(getString(R.string.empty_search_text));
        }
    }

    @OnClick(R.id.addDocButton)
    public void onAddDocumentButtonClicked() {
        log.verbose("onAddDocumentButtonClicked");
        showFileChooserDialog();
    }


    private void initViews() {
        patientDetail = ((PatientsDetailViewPagerActivity) getActivity()).patientDetail;

        // Every change filters the list with the whole current text; the before and after
        // callbacks only log.
        searchDocEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                log.verbose("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                log.verbose("onTextChanged entered String " + s);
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
     * A vertical LinearLayoutManager is used, and the divider takes the same orientation so that
     * it draws between rows.
     */
    private void initDocumentsRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        docRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(docRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        docRecyclerView.addItemDecoration(dividerItemDecoration);

        docSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDocListFromServer();
                // The request is asynchronous, so the swipe spinner is cleared at once and the
                // progress dialog from fetchDocListFromServer shows the wait.
                docSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private void fetchDocListFromServer() {
        log.verbose("fetchDocListFromServer");
        // Throws NumberFormatException if the patient id is not numeric, before any dialog is
        // shown.
        long patientId = Long.parseLong(patientDetail.getId());

        ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();

        PatientRequestService.get().fetchDocListFromServer(new CallbackInterface() {
            @Override
            public void onSuccess(Object body) {
                log.verbose("fetchDocListFromServer onSuccess");
                try {
                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                    // The callback body is cast to the list of document entries; an empty or null
                    // list shows the empty text.
                    showDocRecyclerView((List<ResponseViews.FetchDocListResponse.Data>) body);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(String msg) {
                log.verbose("fetchDocListFromServer onFailure err: " + msg);
                // Returns before any cast of getActivity() when the fragment is detached, so no
                // dialog call is made.
                if (getActivity() == null) {
                    return;
                }
                ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(msg, ContextCompat.getColor(getActivity(), R.color.red));
            }
        }, patientId);
    }


    /**
     * A null or empty list shows emptyTextView and hides the list. Otherwise the list is shown,
     * and the adapter is created once, with the click listener attached only then. For example, a
     * first fetch of 3 documents creates the adapter, and a later fetch of 4 replaces its list.
     */
    private void showDocRecyclerView(List<ResponseViews.FetchDocListResponse.Data> docList) {
        log.verbose("showRxRecyclerView docList: " + docList);
        if (docList != null && !docList.isEmpty()) {
            emptyTextView.setVisibility(View.GONE);
            docRecyclerView.setVisibility(View.VISIBLE);
            if (docListAdapter == null) {
                docListAdapter = new DocListAdapter(getActivity());
                docListAdapter.setDocList(docList);
                docListAdapter.setOnItemClickListener(onItemClickListener);
                docRecyclerView.setAdapter(docListAdapter);
            } else {
                docListAdapter.setDocList(docList);
                // Setting the same adapter again makes the RecyclerView lay out all rows again
                // with the new list.
                docRecyclerView.setAdapter(docListAdapter);
            }
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
            docRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloading takes two steps: the server turns DOWNLOAD_URL plus the entry's path into a
     * usable URL, then DownloadFileUtils fetches it and opens a chooser, using the entry's name
     * and media type.
     */
    private DocListAdapter.OnItemClickListener onItemClickListener = new DocListAdapter.OnItemClickListener() {
        @Override
        public void onDownloadButtonClicked(ResponseViews.FetchDocListResponse.Data data) {

            log.verbose("onDownloadButtonClicked data: " + data);

            final String url = Constants.DOWNLOAD_URL + data.path;
            final String nameOfFileToSave = data.name;
            final String mimeType = data.mediaType;

            ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();

            FileDownloadRequestService.get().GetDocumentDownloadUrl(new CallbackInterface() {
                @Override
                public void onSuccess(Object body) {
                    log.verbose("");
                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();

                    // The success body is taken to be the download URL as a String.
                    final String modifiedUrl = (String) body;
                    log.verbose("Modified Url: " + modifiedUrl);

                    DownloadFileUtils.downloadAndOpenChooser(getActivity(), modifiedUrl, nameOfFileToSave, mimeType);
                }

                @Override
                public void onFailure(String msg) {
                    log.verbose("FileDownloadRequestService GetDocumentDownloadUrl");
                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                    ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(msg, ContextCompat.getColor(getContext(), R.color.red));
                }
            }, url);
        }
    };


    /**
     * The positive button takes the camera route and the negative button the gallery route.
     */
    public void showFileChooserDialog() {
        DialogHelper.showGalleryChooserDialog(getActivity(), new DialogHelper.OnDialogButtonClick() {
            @Override
            public void onPositiveButtonClicked() {
                if (Utils.isDeviceSupportCamera()) {
                    // If any of the three permissions is missing, a request is made, and
                    // onRequestPermissionsResult then starts the camera once it is granted.
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else {
                        launchCamera();
                    }
                } else {
                    ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(getString(R.string.error_camera_not_supported), ContextCompat.getColor(getActivity(), R.color.red));
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Without read permission nothing happens here.
                if (Utils.checkReadExternalStoragePermission(getActivity())) {
                    // The pick result comes back with Crop.REQUEST_PICK, which onActivityResult
                    // handles.
                    Crop.pickImage(getActivity());
                }
            }
        }, false);
    }

    /**
     * fileUri is assigned before the camera starts because, with EXTRA_OUTPUT set, the image is
     * written to that URI and onActivityResult reads fileUri, not the result intent. A null URI
     * still launches the camera, and the result then shows the capture error.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * On Lollipop and later this returns a content URI from FileProvider, and on earlier versions
     * a file URI. It returns null when Utils gives no file.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = Utils.getDocumentOutputMediaFile(type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The authority must match a FileProvider entry declared in the manifest. For example,
            // package "com.fennelix" gives "com.fennelix.com.fennelix.provider".
            return mediaFile != null ? FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".com.fennelix.provider", mediaFile) : null;
        }
        if (mediaFile != null) {
            return Uri.fromFile(mediaFile);
        }
        return null;
    }


    private void requestCameraPermission() {
        // The request is made on the fragment, so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults means the request was interrupted, and then nothing happens.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            // Index 1 is WRITE_EXTERNAL_STORAGE because of the array order in
            // requestCameraPermission. Reorder both together. The camera starts only if this result
            // and the camera result at index 0 are both granted.
            boolean isWriteExternalStoragePermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED ? true : false;

            if (isWriteExternalStoragePermissionGranted && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                ((PatientsDetailViewPagerActivity) getActivity()).showPermissionInfoDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Capture and pick results other than RESULT_OK are ignored. Every crop result goes to
        // handleCrop, so a cancelled capture, pick or crop does nothing.
        if (resultCode == Activity.RESULT_OK) {
            // This relies on fileUri having been set by launchCamera or restored from the saved
            // state.
            if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
                if (fileUri != null) {
                    beginCrop(fileUri);
                } else {
                    ((PatientsDetailViewPagerActivity) getActivity()).showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (intent != null) {
                    // The picked image replaces fileUri and becomes the crop source.
                    fileUri = intent.getData();
                    beginCrop(fileUri);
                } else {
                    ((PatientsDetailViewPagerActivity) getActivity()).showShortSnackBar(getString(R.string.unable_to_capture_msg));
                }
            }
        }
        // Checked whatever the resultCode is, so handleCrop itself tells success, error and cancel
        // apart.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, intent);
        }
    }

    private void beginCrop(Uri source) {
        // The crop writes to a new document file, not over the source, and asSquare fixes a 1:1
        // aspect. The crop returns with Crop.REQUEST_CROP.
        Crop.of(source, Uri.fromFile(Utils.getDocumentOutputMediaFile(MEDIA_TYPE_IMAGE))).asSquare().start(getActivity());
    }

    /**
     * On success the path of the crop output URI is uploaded. On Crop.RESULT_ERROR the library's
     * error message is shown, and any other code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            String filePath = Crop.getOutput(result).getPath();
            uploadDocumentToServer(filePath);
        } else if (resultCode == Crop.RESULT_ERROR) {
            ((PatientsDetailViewPagerActivity) getActivity()).showShortSnackBar(Crop.getError(result).getMessage());
        }
    }

    /**
     * Uploads the file into the "patientresources" folder. On success only the first entry of the
     * returned data list is recorded against the patient; with no entries nothing is recorded and
     * the list is not fetched again. Exceptions in either callback are logged instead of raised.
     */
    private void uploadDocumentToServer(String filePath) {
        log.verbose("uploadDocumentToServer filePath: " + filePath);

        ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();

        UploadFileRequestService.get().uploadFileRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object body) {
                try {
                    log.verbose("uploadFileRequest onSuccess");
                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                    ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(getString(R.string.upload_successfully_message), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

                    UploadFileResponse uploadFileResponse = (UploadFileResponse) body;
                    if (uploadFileResponse != null) {
                        List<UploadFileResponse.Data> data = uploadFileResponse.dataList;
                        if (data != null && !data.isEmpty()) {
                            // Only element 0 is used even if the server returns several entries.
                            uploadPathToSharedResourceFolder(data.get(0));
                        }
                    }
                } catch (Exception ex) {
                    log.error("activity finished & prevent null pointer exception: " + ex);
                }
            }

            @Override
            public void onFailure(String msg) {
                try {
                    log.verbose("uploadFileRequest onFailure err: " + msg);
                    ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                    ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(msg, ContextCompat.getColor(getContext(), R.color.red));
                } catch (Exception ex) {
                    log.error("activity finished & prevent null pointer exception: " + ex);
                }
            }
        }, filePath, "patientresources");
    }


    /**
     * Records the uploaded file's name, path and type against this patient's id. Success shows the
     * success message a second time and fetches the list again so that the new document appears.
     */
    private void uploadPathToSharedResourceFolder(UploadFileResponse.Data data) {
        log.verbose("uploadPathToSharedResourceFolder data " + data);
        final DoctorRequest.UpdateFileRequest updateFileRequest = new DoctorRequest.UpdateFileRequest(data.name, patientDetail.getId(), data.filePath, data.type);

        ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();

        UploadFileRequestService.get().updateUploadedPathToServer(new CallbackInterface() {
            @Override
            public void onSuccess(Object body) {
                log.verbose("updateFileRequest onSuccess");
                ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(getString(R.string.upload_successfully_message), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

                // The fetch again shows the progress dialog and replaces the adapter's list.
                fetchDocListFromServer();
            }

            @Override
            public void onFailure(String msg) {
                log.verbose("updateFileRequest onFailure");
                ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
                ((PatientsDetailViewPagerActivity) getActivity()).showSnackBarWithColor(msg, ContextCompat.getColor(getActivity(), R.color.red));
            }
        }, updateFileRequest);
    }
}
