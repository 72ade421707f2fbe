package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.TemplateSignModel;

/**
 * Signs the template in the URL and stores the result; the reply is the signed PDF.
 */
public class TemplateSignAndSaveTask extends CalratecRequester<byte[]> {

  public TemplateSignAndSaveTask(String templateId, CalratecServiceListener<byte[]> listener) {
    super(EndpointManager.getTemplateSaveUrl(templateId), listener);
  }

  public void run(String accessToken, TemplateSignModel model) {
    post(accessToken, model, byte[].class);
  }
}
