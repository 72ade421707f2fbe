package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.EnrollmentModel;
import com.calratec.signing.model.EnrollmentResultModel;

/**
 * Enroll task to enroll a signer.
 */
public class EnrollTask extends CalratecRequester<EnrollmentResultModel> {

  /**
   * Enroll Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public EnrollTask(CalratecServiceListener<EnrollmentResultModel> listener) {
    super(EndpointManager.getSignatureEnrollUrl(), listener);
  }

  /**
   * The endpoint takes no id, so all signer and signature data travel in enrollmentModel; the
   * reply is an EnrollmentResultModel.
   */
  public void run(String accessToken, EnrollmentModel enrollmentModel) {
    post(accessToken, enrollmentModel, EnrollmentResultModel.class);
  }
}
