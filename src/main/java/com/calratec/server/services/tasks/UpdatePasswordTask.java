/*
 * Posts an UpdatePasswordModel as JSON to the password-update URL, authorized by the given token,
 * and reports the SimpleMessageModel reply or the failure to the listener; each instance serves a
 * single run call.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.UpdatePasswordModel;

/**
 * Changes the password of the user the token belongs to.
 */
public class UpdatePasswordTask extends CalratecRequester<SimpleMessageModel> {

  public UpdatePasswordTask(CalratecServiceListener<SimpleMessageModel> listener) {
    super(EndpointManager.getUpdatePasswordUrl(), listener);
  }

  public void run(String accessToken, UpdatePasswordModel model) {
    post(accessToken, model, SimpleMessageModel.class);
  }
}
