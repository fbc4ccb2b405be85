/*
 * Lets the user type a message and send it to the patient named in the launching intent, through
 * PatientRequestService, with a progress dialog shown during the request. An empty message is
 * rejected with a field error and nothing is sent.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.base.BaseAppCompatActivity;

public class MessageActivity extends BaseAppCompatActivity {

  @BindView(R.id.messageEditText)
  EditText messageEditText;

  /**
   * Read from the "patient" intent extra in onCreate. The send handler uses its id, so the
   * activity must be started with that extra set to a Patient.
   */
  private Patient patientDetail;

  LogFactory.Log log = LogFactory.getLog(MessageActivity.class);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_layout);
    ButterKnife.bind(this);
    setActionBarTitle(getString(R.string.title_new_message));
    setActionBarBackEnable();
    patientDetail = (Patient) getIntent().getSerializableExtra("patient");
  }

  @OnClick(R.id.sendButton)
  public void onSendButtonClicked() {
    String message = messageEditText.getText().toString();
    log.verbose("onSendButtonClicked message " + message);
    if (TextUtils.isEmpty(message)) {
      messageEditText.setError(getString(R.string.empty_message_text));
      return;
    }
    showProgressDialog();
    PatientRequestService.get().sendMessageToPatientRequest(new CallbackInterface() {
      @Override
      public void onSuccess(Object object) {
        log.verbose("sendMessageToPatientRequest onSuccess");
        hideProgressDialog();
        showSnackBarWithColor(getString(R.string.message_sent_successfully), ContextCompat.getColor(MessageActivity.this, R.color.colorPrimaryDark));
        // Clearing the field after success means a second tap on send hits the empty-message check
        // instead of resending the same text.
        messageEditText.setText("");
      }

      @Override
      public void onFailure(String errorMessage) {
        log.verbose("sendMessageToPatientRequest onFailure err: " + errorMessage);
        hideProgressDialog();
        // On failure the typed message is kept so the user can retry it.
        showSnackBarWithColor(errorMessage, ContextCompat.getColor(MessageActivity.this, R.color.red));
      }
    }, patientDetail.getId(), message);
  }
}
