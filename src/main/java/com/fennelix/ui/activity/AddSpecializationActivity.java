/*
 * Lets a user pick one or more specializations from a searchable list fetched from the server,
 * then saves the selection. onCreate binds the views, sets the toolbar, starts the fetch and wires
 * the search box to the adapter's filter. The fetch callback builds the RecyclerView and adapter,
 * whose select and remove callbacks edit selectedSpecializationList. Saving with an empty
 * selection shows a dialog instead. Otherwise the list is sent, and on success the activity stores
 * 2 under "fte_step" in the default preferences and closes. Each request shows a progress dialog
 * that both of its callbacks hide.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.responses.SpecializationResponseView;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.SpecializationRequestService;
import com.fennelix.ui.adapter.AddSpecializationAdapter;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class AddSpecializationActivity extends BaseAppCompatActivity {

    LogFactory.Log log = LogFactory.getLog(AddSpecializationActivity.class);
    /**
     * Filled by ButterKnife.bind in onCreate; null before that call.
     */
    @BindView(R.id.searchSpecializationEditText) EditText searchSpecializationEditText;
    @BindView(R.id.specializationRecyclerView) RecyclerView specializationRecyclerView;
    /**
     * Created on the first successful fetch with a non-empty result; null until then, which the
     * text watcher checks before filtering.
     */
    private AddSpecializationAdapter addSpecializationAdapter;
    /**
     * Specializations the user has ticked, in the order the adapter reported them; the list does
     * no duplicate check of its own, and the save button sends it whole.
     */
    private List<SpecializationResponseView.Specialization> selectedSpecializationList = new ArrayList<>();

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which looks views up in the content
        // view, and bind must come before any use of the bound fields below.
        setContentView(R.layout.activity_add_specialization_layout);
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_add_specialization));
        setActionBarBackEnable();
        // The fetch is asynchronous, so the watcher added below may fire before the adapter
        // exists.
        fetchSpecializationList();

        searchSpecializationEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                log.verbose("beforeTextChanged");
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                log.verbose("onTextChanged entered String " + charSequence);
                // Each keystroke re-filters with the full current text; typing "ca" calls
                // filter("c") and then filter("ca").
                if (addSpecializationAdapter != null) addSpecializationAdapter.filter(charSequence.toString());
            }

            @Override public void afterTextChanged(Editable editable) {
                log.verbose("afterTextChanged");
            }
        });
    }

    @OnClick(R.id.specializationSaveButton) public void onSaveButtonClicked(View view) {

        // Returns early, doing nothing, when the base-class check isTooEarlyMultipleClicks reports
        // true for this view.
        if (isTooEarlyMultipleClicks(view)) return;
        // At least one specialization is required; an empty selection shows an OK dialog and sends
        // no request.
        if (selectedSpecializationList.isEmpty()) DialogHelper.showOkDialog(this, getString(R.string.specialization_compulsory_msg), null);
        else saveSpecializationToServer(selectedSpecializationList);
    }

    /**
     * Requests the specialization list from the server; the success callback builds or refreshes
     * the RecyclerView, and a failure shows the error in a red snack bar.
     */
    private void fetchSpecializationList() {

        log.verbose("fetchSpecializationList");
        showProgressDialog();
        SpecializationRequestService.get().fetchSpecializationRequest(new CallbackInterface() {
            @Override public void onSuccess(Object object) {

                log.verbose("fetchSpecializationRequest onSuccess ");
                hideProgressDialog();
                // The callback delivers an untyped Object. This unchecked cast succeeds for any
                // List or for null, and element types are only checked when elements are read.
                List<SpecializationResponseView.Specialization> specializations = (List<SpecializationResponseView.Specialization>) object;
                // A null or empty result is treated like a failure: a red snack bar appears and no
                // list is shown.
                if (specializations != null && !specializations.isEmpty()) initSpecializationRecyclerView(specializations);
                else showSnackBarWithColor(getString(R.string.unable_to_fetch_specialization), ContextCompat.getColor(AddSpecializationActivity.this, R.color.red));
            }

            @Override public void onFailure(String error) {

                log.verbose("fetchSpecializationRequest onFailure err: " + error);
                hideProgressDialog();
                showSnackBarWithColor(error, ContextCompat.getColor(AddSpecializationActivity.this, R.color.red));
            }
        });
    }

    /**
     * Sets up the layout manager, divider and adapter on the first call; later calls only swap the
     * data in the existing adapter.
     */
    private void initSpecializationRecyclerView(List<SpecializationResponseView.Specialization> specializations) {

        log.verbose("initSpecializationRecyclerView");
        if (addSpecializationAdapter == null) {

            /*Setting layout manager and divider for recycler view*/
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            specializationRecyclerView.setLayoutManager(layoutManager);
            // The divider follows the layout manager's orientation, so rows are separated along
            // the scrolling direction.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(specializationRecyclerView.getContext(), layoutManager.getOrientation());
            specializationRecyclerView.addItemDecoration(dividerItemDecoration);

            /*Init AddSpecializationAdapter and setting it to RecycledView*/
            addSpecializationAdapter = new AddSpecializationAdapter(AddSpecializationActivity.this);
            addSpecializationAdapter.setSpecializationList(specializations);
            addSpecializationAdapter.setOnClickListener(new AddSpecializationAdapter.OnClickListener() {
                @Override public void onItemSelected(SpecializationResponseView.Specialization specialization) {

                    log.verbose("onItemSelected specialization: " + specialization);
                    // Every row is redrawn after the selection changes.
                    selectedSpecializationList.add(specialization);
                    addSpecializationAdapter.notifyDataSetChanged();
                }

                @Override public void onItemRemoved(SpecializationResponseView.Specialization specialization) {

                    log.verbose("onItemRemoved specialization: " + specialization);
                    // remove drops the first entry equal to the item, or nothing if none matches;
                    // the isEmpty check only skips the call when nothing is selected.
                    if (!selectedSpecializationList.isEmpty()) selectedSpecializationList.remove(specialization);
                    addSpecializationAdapter.notifyDataSetChanged();
                }
            });

            specializationRecyclerView.setAdapter(addSpecializationAdapter);

        } else {

            // A repeat fetch reuses the adapter instead of creating and attaching a second one.
            addSpecializationAdapter.setSpecializationList(specializations);
            addSpecializationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wraps the selection in a SaveSpecializationRequest and sends it. Success records the
     * preference step and finishes the activity, while failure keeps the activity open with a red
     * snack bar.
     */
    private void saveSpecializationToServer(List<SpecializationResponseView.Specialization> specializations) {

        log.verbose("saveSpecializationToServer");
        showProgressDialog();
        DoctorRequest.SaveSpecializationRequest request = new DoctorRequest.SaveSpecializationRequest(specializations);
        SpecializationRequestService.get().saveSpecializationRequest(new CallbackInterface() {
            @Override public void onSuccess(Object object) {

                log.verbose("saveSpecializationRequest onSuccess");
                hideProgressDialog();
                // apply writes the preference asynchronously, so finish can run at once without
                // waiting for the disk write.
                App.get().getDefaultSharedPrefEditor().putInt("fte_step", 2).apply();
                finish();
            }

            @Override public void onFailure(String error) {

                log.verbose("saveSpecializationRequest onFailure");
                hideProgressDialog();
                showSnackBarWithColor(error, ContextCompat.getColor(AddSpecializationActivity.this, R.color.red));
            }
        }, request);
    }
}
