/*
 * Shows the prescriptions of the patient passed in the launching intent, loaded from the server
 * and filtered locally as the user types. A background task first joins the doctor's health-center
 * ids into one comma-separated string. Its main-thread follow-up then requests the patient's visit
 * list, which goes into a single reused adapter. Tapping a visit fetches a download URL, guesses a
 * MIME type from the URL path and hands both to a downloader that opens an app chooser. The add
 * button opens AddPrescriptionActivity for the same patient, and a RESULT_OK reply triggers a
 * fresh load.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.models.responses.ResponseViews;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.FileDownloadRequestService;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.adapter.RxListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DownloadFileUtils;

import java.util.List;

public class PrescriptionsActivity extends BaseAppCompatActivity {

  /**
   * Matched in onActivityResult to pick out the add-prescription reply from any other result.
   */
  private static final int REQUEST_CODE_ADD_PRESCRIPTION = 354;
  /**
   * Read from the "patient" extra in initViews. It supplies the patient id to every fetch and is
   * passed on to the add screen.
   */
  private Patient patientDetail;
  /**
   * Created by the first non-empty result in showRxRecyclerView and reused afterwards. It is null
   * until then, which is why every filter call checks it first.
   */
  private RxListAdapter rxListAdapter;

  LogFactory.Log log = LogFactory.getLog(PrescriptionsActivity.class);

  @BindView(R.id.searchRxEditText)
  EditText searchRxEditText;
  @BindView(R.id.searchImageView)
  ImageView searchImageView;
  @BindView(R.id.rxSwipeRefreshLayout)
  SwipeRefreshLayout rxSwipeRefreshLayout;
  @BindView(R.id.rxRecyclerView)
  RecyclerView rxRecyclerView;
  @BindView(R.id.emptyTextView)
  TextView emptyTextView;
  @BindView(R.id.addRxButton)
  FloatingActionButton addRxButton;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_prescriptions_layout);
    // Binding has to come before initViews and initRecyclerView, since both use the bound views.
    ButterKnife.bind(this);
    setActionBarTitle(getString(R.string.title_prescription));
    setActionBarBackEnable();
    initViews();
    initRecyclerView();
    // Starts the first load, and the task's onPreExecute shows the progress dialog.
    new FetchRxListFromServerAsyncTask().execute();
  }

  @OnClick(R.id.addRxButton)
  public void onAddPrescriptionButtonClicked() {
    log.verbose("onAddPrescriptionButtonClicked");
    Intent intent = new Intent(this, AddPrescriptionActivity.class);
    // Uses the same "patient" key that initViews reads here, so the add screen gets the same
    // serialized patient.
    intent.putExtra("patient", patientDetail);
    startActivityForResult(intent, REQUEST_CODE_ADD_PRESCRIPTION);
  }

  private void initRecyclerView() {
    log.verbose("initRecyclerView");
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    rxRecyclerView.setLayoutManager(mLayoutManager);
    DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(rxRecyclerView.getContext(),
        mLayoutManager.getOrientation());
    rxRecyclerView.addItemDecoration(mDividerItemDecoration);
    rxSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Starts a new load and hides the swipe spinner at once, so during the load the task's
        // progress dialog is what shows activity.
        new FetchRxListFromServerAsyncTask().execute();
        rxSwipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  @OnClick(R.id.searchImageView)
  public void onSearchImageViewClicked() {
    String stringToSearch = searchRxEditText.getText().toString();
    // An empty query shows an error on the field instead of filtering. Clearing the text still
    // reaches filter with an empty string through the TextWatcher.
    if (TextUtils.isEmpty(stringToSearch)) {
      searchRxEditText.setError(getString(R.string.empty_search_text));
      return;
    }
    // Before the first successful load there is no adapter, so a search does nothing.
    if (rxListAdapter != null) {
      rxListAdapter.filter(stringToSearch);
    }
  }

  private void initViews() {
    log.verbose("initialize views");
    patientDetail = (Patient) getIntent().getSerializableExtra("patient");
    searchRxEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        log.verbose("beforeTextChanged");
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        log.verbose("onTextChanged entered String " + s);
        // Runs on every change, including deletions, and passes the whole current text each time.
        if (rxListAdapter != null) {
          rxListAdapter.filter(s.toString());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        log.verbose("afterTextChanged");
      }
    });
  }

  private void showRxRecyclerView(List<ResponseViews.FetchRxListResponse.Data.Visits> visitList) {
    log.verbose("showRxRecyclerView visitList: " + visitList);
    // A null or empty result shows the empty message and hides the list without touching the
    // adapter, so any adapter keeps its earlier rows.
    if (visitList == null || visitList.isEmpty()) {
      emptyTextView.setVisibility(View.VISIBLE);
      rxRecyclerView.setVisibility(View.GONE);
      return;
    }
    emptyTextView.setVisibility(View.GONE);
    rxRecyclerView.setVisibility(View.VISIBLE);
    // The first non-empty result builds the adapter and attaches it with the click listener. Later
    // results replace its list and notify it in place.
    if (rxListAdapter == null) {
      rxListAdapter = new RxListAdapter(this);
      rxListAdapter.setRxList(visitList);
      rxListAdapter.setOnItemClickListener(onItemClickListener);
      rxRecyclerView.setAdapter(rxListAdapter);
    } else {
      rxListAdapter.setRxList(visitList);
      rxListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * On a visit tap, requests a signed download link for that prescription, then downloads and
   * opens it.
   */
  RxListAdapter.OnItemClickListener onItemClickListener = new RxListAdapter.OnItemClickListener() {
    @Override
    public void onItemClicked(ResponseViews.FetchRxListResponse.Data.Visits visit) {
      showProgressDialog();
      log.verbose("onItemClickListener visits: " + visit + " id " + visit.createdDate);
      App.get().getDefaultAppSharedPreferences().getString("token", "");
      // For example, a createdDate of "2020-01-05" gives the name "Prescription_2020-01-05".
      final String fileName = "Prescription_" + visit.createdDate;
      // visit.id arrives as a string, and Integer.parseInt throws NumberFormatException if it is
      // not a decimal integer.
      int prescriptionId = Integer.parseInt(visit.id);
      FileDownloadRequestService.get().getPrescriptionDownloadUrl(new CallbackInterface() {
        @Override public void onSuccess(Object o) {
          log.verbose("getPrescriptionDownloadUrl onSuccess");
          hideProgressDialog();
          String modifiedUrl = (String) o;
          String mimeType = null;
          log.verbose("Modified Url: " + modifiedUrl);
          // A MIME type is derived only for URLs containing "?Signature", and otherwise stays
          // null. For example, "files/rx_12.pdf?Signature=x" gives the base "files/rx_12.pdf", the
          // extension "pdf" and the type "application/pdf".
          if (!TextUtils.isEmpty(modifiedUrl) && modifiedUrl.contains("?Signature")) {
            // Splitting drops the query string so it cannot become part of the extension. Only the
            // part before the first '?' is used.
            String[] splitUrlArray = modifiedUrl.split("\\?");
            String baseUrl = splitUrlArray[0];
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = MimeTypeMap.getFileExtensionFromUrl(baseUrl);
            mimeType = mime.getMimeTypeFromExtension(extension);
          }
          // Always called on success. mimeType is null when the URL has no "?Signature" part or
          // its extension has no known type.
          DownloadFileUtils.downloadAndOpenChooser(PrescriptionsActivity.this, modifiedUrl, fileName, mimeType);
        }

        @Override public void onFailure(String error) {
          log.verbose("getPrescriptionDownloadUrl onFailure err " + error);
          hideProgressDialog();
          showSnackBarWithColor(error, R.color.red);
        }
      }, prescriptionId);
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK reply from the add screen reloads the list, so a cancel leaves it as it is.
    if ((requestCode == REQUEST_CODE_ADD_PRESCRIPTION) && (resultCode == RESULT_OK)) {
      // refresh the prescription list
      new FetchRxListFromServerAsyncTask().execute();
    }
  }

  /**
   * Loads in two phases. It reads the stored health-center list off the main thread, then sends
   * the network request from onPostExecute on the main thread, where patientDetail and the views
   * are used.
   */
  private class FetchRxListFromServerAsyncTask extends AsyncTask<Object, Object, String> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showProgressDialog();
    }

    @Override
    protected String doInBackground(Object... objects) {
      // Joins the ids in list order. For example, ids "4", "7" and "9" become "4,7,9": the first
      // id starts the string and each later one follows a comma.
      String doctorHealthCenterIds = null;
      List<DoctorHealthCenterModel> doctorHealthCenterModelList =
          DoctorHealthCenterModel.getDoctorHealthCenterList(null);
      if (doctorHealthCenterModelList != null && !doctorHealthCenterModelList.isEmpty()) {
        for (int index = 0; index < doctorHealthCenterModelList.size(); index++) {
          String currentHealthCenterId = doctorHealthCenterModelList.get(index).getDoctorHealthCenterId();
          // An empty or null first id counts as unset, so the next id replaces it without a
          // leading comma. For example, "" then "7" gives "7".
          if (TextUtils.isEmpty(doctorHealthCenterIds)) {
            doctorHealthCenterIds = currentHealthCenterId;
          } else {
            doctorHealthCenterIds = doctorHealthCenterIds + "," + currentHealthCenterId;
          }
        }
        return doctorHealthCenterIds;
      } else {
        // With no stored health centers the request is still sent, with null in place of the ids.
        return null;
      }
    }

    @Override
    protected void onPostExecute(String doctorHealthCenterIds) {
      super.onPostExecute(doctorHealthCenterIds);
      // The patient id is a string parsed to long, and parseLong throws NumberFormatException if
      // it is not numeric.
      long patientId = Long.parseLong(patientDetail.getId());
      log.verbose("onPostExecute doctorHealthCenterIds: " + doctorHealthCenterIds + " patientId: " + patientId);
      PatientRequestService.get().fetchRxListFromServer(new CallbackInterface() {
        @Override public void onSuccess(Object o) {
          log.verbose("fetchRxListFromServer onSuccess");
          // The dialog shown in onPreExecute is hidden on both success and failure.
          hideProgressDialog();
          ResponseViews.FetchRxListResponse.Data data = (ResponseViews.FetchRxListResponse.Data) o;
          List<ResponseViews.FetchRxListResponse.Data.Visits> prescriptionList = data.visitList;
          showRxRecyclerView(prescriptionList);
        }

        @Override public void onFailure(String error) {
          log.verbose("fetchRxListFromServer onFailure error: " + error);
          hideProgressDialog();
          showSnackBarWithColor(error, R.color.red);
        }
      }, patientId, doctorHealthCenterIds);
    }
  }
}
