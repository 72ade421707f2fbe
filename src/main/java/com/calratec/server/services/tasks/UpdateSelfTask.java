/*
 * Posts an UpdateUserModel as JSON to the self-update URL with the token as Bearer authorization,
 * and reports the SimpleMessageModel reply or the failure to the listener; one run per instance.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.UpdateUserModel;

/**
 * Updates the profile of the user the token belongs to.
 */
public class UpdateSelfTask extends CalratecRequester<SimpleMessageModel> {

  public UpdateSelfTask(CalratecServiceListener<SimpleMessageModel> listener) {
    super(EndpointManager.getUpdateSelfUrl(), listener);
  }

  public void run(String accessToken, UpdateUserModel model) {
    post(accessToken, model, SimpleMessageModel.class);
  }
}
