/*
 * Posts an IDInformationModel as JSON to the Mernis validation URL with the token as Bearer
 * authorization, and reports the parsed MernisValidationResultModel, or the failure, to the
 * listener on the main thread; one run per instance.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.IDInformationModel;
import com.calratec.signing.model.MernisValidationResultModel;

/**
 * Checks identity card information against the population registry.
 */
public class ValidateByMernisTask extends CalratecRequester<MernisValidationResultModel> {

  public ValidateByMernisTask(CalratecServiceListener<MernisValidationResultModel> listener) {
    super(EndpointManager.getMernisValidationUrl(), listener);
  }

  public void run(String accessToken, IDInformationModel model) {
    post(accessToken, model, MernisValidationResultModel.class);
  }
}
