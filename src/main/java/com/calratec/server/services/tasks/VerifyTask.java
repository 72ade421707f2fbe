/*
 * Posts a VerificationModel as JSON to the signature-verify URL with the token as Bearer
 * authorization, and reports the parsed VerificationResultModel or the failure to the listener;
 * each instance handles a single run call.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.VerificationModel;
import com.calratec.signing.model.VerificationResultModel;

/**
 * Checks a signature against the enrolled signatures of its signer.
 */
public class VerifyTask extends CalratecRequester<VerificationResultModel> {

  public VerifyTask(CalratecServiceListener<VerificationResultModel> listener) {
    super(EndpointManager.getSignatureVerifyUrl(), listener);
  }

  public void run(String accessToken, VerificationModel model) {
    post(accessToken, model, VerificationResultModel.class);
  }
}
