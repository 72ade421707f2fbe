package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.TemplateSignModel;

/**
 * Signs the template in the URL and stores the result; the reply body is ignored.
 */
public class TemplateSignAndSaveWithoutReturn extends CalratecRequester<Void> {

  public TemplateSignAndSaveWithoutReturn(String templateId, CalratecServiceListener<Void> listener) {
    super(EndpointManager.getTemplateSaveUrl(templateId), listener);
  }

  public void run(String accessToken, TemplateSignModel model) {
    post(accessToken, model, Void.class);
  }
}
