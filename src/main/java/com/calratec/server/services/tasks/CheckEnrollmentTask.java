package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SignatureEnrollmentCheckModel;

/**
 * Checks one signer's enrollment with a GET. The signer id is built into the URL at construction,
 * so another signer needs a new task.
 */
public class CheckEnrollmentTask extends CalratecRequester<SignatureEnrollmentCheckModel> {

  /**
   * Check enrollment Task.
   *
   * @param signerId   id to check enrollment
   * @param listener   listener to perform actions after execution
   */
  public CheckEnrollmentTask(String signerId, CalratecServiceListener<SignatureEnrollmentCheckModel> listener) {
    super(EndpointManager.getCheckEnrollmentUrl(signerId), listener);
  }

  public void run(String accessToken) {
    get(accessToken, SignatureEnrollmentCheckModel.class);
  }
}
