/*
 * Shows the health centers attached to the doctor in a list and reloads them from the server each
 * time the fragment resumes. onResume calls fetchHealthCenterListAndShowRecyclerView, which shows
 * the host SettingActivity's progress dialog and requests the list. On success the callback hides
 * the dialog and passes the list to showHealthCenterRecyclerView; on failure it shows the error in
 * a red snackbar. The adapter lives in a field so later fetches reuse it, and tapping a row opens
 * HealthCenterDetailActivity for that center.
 */
package com.fennelix.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.HealthCenterAttachedToDoctorResponseView;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DoctorRelatedRequestService;
import com.fennelix.ui.activity.HealthCenterDetailActivity;
import com.fennelix.ui.activity.SettingActivity;
import com.fennelix.ui.adapter.HealthCenterModelAdapter;

import java.util.List;

public class HealthCenterFragment extends Fragment {
  @BindView(R.id.healthCenterRecyclerView)
  RecyclerView healthCenterRecyclerView;
  LogFactory.Log log = LogFactory.getLog(HealthCenterFragment.class);
  /**
   * Null until the first response with a non-null list arrives, then reused for every later fetch,
   * including after the view is recreated.
   */
  private HealthCenterModelAdapter healthCenterModelAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_health_center_layout, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Running the fetch here rather than in onCreateView means the list is fetched again each time
    // the user comes back to this screen, for example after closing the detail activity.
    fetchHealthCenterListAndShowRecyclerView();
  }

  /**
   * The host must be a SettingActivity, since the progress dialog and snackbar are reached through
   * that cast. Each path out of the callback hides the dialog, except when the fragment is no
   * longer attached.
   */
  private void fetchHealthCenterListAndShowRecyclerView() {
    log.verbose("fetchHealthCenterListAndShowRecyclerView from preference");
    ((SettingActivity) (getActivity())).showProgressDialog();
    DoctorRelatedRequestService.get().getAttachedHealthCenters(new CallbackInterface() {

      @Override
      public void onSuccess(Object body) {
        log.verbose("getAttachedHealthCenterToDoctor onSuccess");
        // The answer can arrive after the fragment has been detached, when getActivity() is null
        // and the casts below would fail.
        if (getActivity() == null) {
          return;
        }
        ((SettingActivity) (getActivity())).hideProgressDialog();
        HealthCenterAttachedToDoctorResponseView response = (HealthCenterAttachedToDoctorResponseView) body;
        // A null body still hides the dialog but leaves the list as it was.
        if (response != null) {
          List<HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters> doctorHealthCentersList = response.data.doctorHealthCenters;
          showHealthCenterRecyclerView(doctorHealthCentersList);
        }
      }

      @Override
      public void onFailure(String error) {
        log.verbose("getAttachedHealthCenterToDoctor onFailure err" + error);
        if (getActivity() == null) {
          return;
        }
        ((SettingActivity) (getActivity())).hideProgressDialog();
        ((SettingActivity) (getActivity())).showSnackBarWithColor(error, ContextCompat.getColor(getActivity(), R.color.red));
      }
    });
  }

  private void showHealthCenterRecyclerView(List<HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters> doctorHealthCentersList) {
    log.verbose("showHealthCenterRecyclerView: doctorHealthCentersList: " + doctorHealthCentersList);
    // A null list hides the view, while an empty list keeps it visible with no rows.
    if (doctorHealthCentersList == null) {
      healthCenterRecyclerView.setVisibility(View.GONE);
      return;
    }
    healthCenterRecyclerView.setVisibility(View.VISIBLE);
    // The first call creates the adapter, layout manager and click listener once. Later calls
    // reattach the adapter to a recreated view if needed, swap the list and notify, so the
    // listener is never registered twice.
    if (healthCenterModelAdapter == null) {
      healthCenterModelAdapter = new HealthCenterModelAdapter(getActivity());
      healthCenterModelAdapter.setHealthCenterModelList(doctorHealthCentersList);
      healthCenterRecyclerView.setAdapter(healthCenterModelAdapter);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      healthCenterRecyclerView.setLayoutManager(linearLayoutManager);
      healthCenterModelAdapter.setOnHealthCenterClickListener(new HealthCenterModelAdapter.OnHealthCenterClickListener() {
        @Override
        public void onHealthCenterClicked(HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters healthCenterModel) {
          log.verbose("onHealthCenterClicked healthCenterModel: " + healthCenterModel);
          Intent intent = new Intent(getActivity(), HealthCenterDetailActivity.class);
          // The model is passed whole as an extra under "health_center_model", so its type must be
          // one putExtra accepts (Parcelable or Serializable).
          intent.putExtra("health_center_model", healthCenterModel);
          startActivity(intent);
        }
      });
    } else {
      if (healthCenterRecyclerView.getAdapter() != healthCenterModelAdapter) {
        healthCenterRecyclerView.setAdapter(healthCenterModelAdapter);
        // A freshly inflated RecyclerView has no layout manager, and without one it lays out no
        // rows, so it is set again together with the adapter.
        healthCenterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      }
      healthCenterModelAdapter.setHealthCenterModelList(doctorHealthCentersList);
      // The adapter gets no finer change information, so every row is rebound.
      healthCenterModelAdapter.notifyDataSetChanged();
    }
  }
}
