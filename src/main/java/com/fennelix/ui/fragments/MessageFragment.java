/*
 * Lets the user type a message and send it to the patient shown by the host
 * PatientsDetailViewPagerActivity. onCreateView binds the views and reads the patient from the
 * host. The send button rejects empty text; otherwise it shows a progress dialog and sends the
 * text with the patient's id. On success the field is cleared; on failure the error appears in a
 * red snackbar.
 */
package com.fennelix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.base.BaseFragment;

public class MessageFragment extends BaseFragment {
  @BindView(R.id.messageEditText)
  EditText messageEditText;
  LogFactory.Log log = LogFactory.getLog(MessageFragment.class);
  private Patient patientDetail;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_message_layout, container, false);
    ButterKnife.bind(this, view);
    // The patient is read once, when the view is created, so the host must already have set
    // patientDetail. A later change to that field is not seen by this fragment.
    patientDetail = ((PatientsDetailViewPagerActivity) getActivity()).patientDetail;
    return view;
  }

  @OnClick(R.id.sendButton)
  public void onSendButtonClicked() {
    String message = messageEditText.getText().toString();
    log.verbose("onSendButtonClicked message " + message);
    // TextUtils.isEmpty only checks for zero length, so a message of spaces passes and is sent.
    if (TextUtils.isEmpty(message)) {
      messageEditText.setError(getString(R.string.empty_message_text));
    } else {
      ((PatientsDetailViewPagerActivity) getActivity()).showProgressDialog();
      PatientRequestService.get().sendMessageToPatientRequest(new CallbackInterface() {
        @Override
        public void onSuccess(Object body) {
          log.verbose("sendMessageToPatientRequest onSuccess");
          // The screen may have been left before the answer came.
          if (getActivity() == null) {
            return;
          }
          ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
          ((PatientsDetailViewPagerActivity) (getActivity())).showSnackBarWithColor(getString(R.string.message_sent_successfully), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
          // The text is cleared only on success, so after a failure the message stays in the field
          // to be sent again.
          messageEditText.setText("");
        }

        @Override
        public void onFailure(String error) {
          log.verbose("sendMessageToPatientRequest onFailure err: " + error);
          if (getActivity() == null) {
            return;
          }
          ((PatientsDetailViewPagerActivity) getActivity()).hideProgressDialog();
          ((PatientsDetailViewPagerActivity) (getActivity())).showSnackBarWithColor(error, ContextCompat.getColor(getActivity(), R.color.red));
        }
      }, patientDetail.getId(), message);
    }
  }
}
