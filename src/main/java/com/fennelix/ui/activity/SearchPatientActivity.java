/*
 * Lets the user pick a patient from a server list and returns the choice to the calling screen. On
 * create it loads the first page of patients. It then searches by name or reloads that page as the
 * search text changes or the keyboard's search action fires. Every request takes a new id from a
 * shared counter, and a reply is used only if its id is still the latest, so a slow older reply
 * cannot overwrite newer results. Tapping a patient sets RESULT_OK with the patient in the
 * "patient" extra and finishes.
 */
package com.fennelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.adapter.ExistingUserPatientListAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.Utils;

import java.util.List;

public class SearchPatientActivity extends BaseAppCompatActivity {

  LogFactory.Log log = LogFactory.getLog(SearchPatientActivity.class);

  /**
   * Passed as the limit for the unfiltered list, so it asks for up to 50 patients.
   */
  private static final int PATIENT_DEFAULT_LIMIT = 50;
  /**
   * Passed as the page for the unfiltered list, so only the first page is ever requested.
   */
  private static final int PATIENT_DATA_PAGE_NUMBER = 1;
  private Patient selectedPatient;

  @BindView(R.id.existingUserRecyclerView)
  RecyclerView searchPatientRecyclerView;
  @BindView(R.id.searchEditText)
  EditText searchEditText;
  @BindView(R.id.searchImageView)
  ImageView searchImageView;

  private ExistingUserPatientListAdapter patientListAdapter;
  /**
   * Raised by every request and compared in each callback. For example, typing "Al" sends request
   * 3 and "Ali" sends request 4, so if reply 3 arrives after reply 4 it is ignored.
   */
  private int latestPatientRequestId;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_existing_user_layout);
    setActionBarTitle(getString(R.string.title_search_patient));
    setActionBarBackEnable();
    // Must run before the listeners below are added to searchEditText, and before any callback
    // fills the bound recycler view.
    ButterKnife.bind(this);
    fetchPatientListFromServer();
    searchEditText.addTextChangedListener(searchTextWatcher);
    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The search action filters at once and hides the keyboard. Returning true consumes every
        // editor action, including ones that are not search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String stringToSearch = searchEditText.getText().toString();
          filterPatientListByKey(stringToSearch);
          Utils.hideKeyBoard(SearchPatientActivity.this);
        }
        return true;
      }
    });
  }

  private final TextWatcher searchTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      log.verbose("searchTextWatcher onTextChanged s " + s);
    }

    @Override
    public void afterTextChanged(Editable s) {
      log.verbose("searchTextWatcher afterTextChanged s ");
      // Any edit clears the earlier selection.
      selectedPatient = null;
      // Non-empty text searches the server by name, and emptying the field reloads the default
      // first page.
      if (s.length() != 0) {
        filterPatientListByKey(s.toString());
      } else {
        fetchPatientListFromServer();
      }
    }
  };

  private void filterPatientListByKey(String filterKey) {
    log.verbose("filterPatientListByKey filterKey: " + filterKey);
    final int requestId = ++latestPatientRequestId;
    PatientRequestService.get().fetchPatientListByNameKey(new CallbackInterface() {
      @Override
      public void onSuccess(Object o) {
        log.verbose("filterPatientListByKey onSuccess");
        // A reply from an older request is dropped.
        if (requestId != latestPatientRequestId) {
          return;
        }
        List<Patient> patientList = (List<Patient>) o;
        createPatientListRecyclerView(patientList);
      }

      @Override
      public void onFailure(String error) {
        // Failures are only logged, so the list keeps its last contents.
        log.verbose("filterPatientListByKey onFailure");
      }
    }, filterKey);
  }

  private void fetchPatientListFromServer() {
    final int requestId = ++latestPatientRequestId;
    PatientRequestService.get().fetchPatientListRequest(new CallbackInterface() {
      @Override
      public void onSuccess(Object o) {
        log.verbose("fetchPatientListFromServer onSuccess");
        if (requestId != latestPatientRequestId) {
          return;
        }
        List<Patient> patientList = (List<Patient>) o;
        log.verbose("fetchPatientListFromServer patientList: " + patientList);
        createPatientListRecyclerView(patientList);
      }

      @Override
      public void onFailure(String error) {
        log.verbose("fetchPatientListFromServer onFailure error: " + error);
      }
    }, PATIENT_DATA_PAGE_NUMBER, PATIENT_DEFAULT_LIMIT);
  }

  private void createPatientListRecyclerView(List<Patient> patientList) {
    // On the first result, the layout manager, divider and click listener are set up once. Later
    // results only swap the list.
    if (patientListAdapter == null) {
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
      searchPatientRecyclerView.setLayoutManager(mLayoutManager);
      DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(searchPatientRecyclerView.getContext(),
          mLayoutManager.getOrientation());
      searchPatientRecyclerView.addItemDecoration(mDividerItemDecoration);
      patientListAdapter = new ExistingUserPatientListAdapter(this);
      patientListAdapter.setOnItemClickListener(new ExistingUserPatientListAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Patient patient) {
          log.verbose("setOnItemClickListener onItemClicked patient: " + patient);
          patientListAdapter.notifyDataSetChanged();
          selectedPatient = patient;
          Intent intent = new Intent();
          intent.putExtra("patient", selectedPatient);
          // The caller receives the chosen patient under the "patient" key, and finish then closes
          // this screen.
          setResult(RESULT_OK, intent);
          finish();
        }
      });
      patientListAdapter.setPatientList(patientList);
      searchPatientRecyclerView.setAdapter(patientListAdapter);
    } else {
      patientListAdapter.setPatientList(patientList);
      patientListAdapter.notifyDataSetChanged();
    }
  }
}
