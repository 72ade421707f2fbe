package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.TemplateSignModel;

/**
 * Signs the template in the URL without storing it; the reply is the signed PDF.
 */
public class TemplateSignTask extends CalratecRequester<byte[]> {

  public TemplateSignTask(String templateId, CalratecServiceListener<byte[]> listener) {
    super(EndpointManager.getTemplateSignUrl(templateId), listener);
  }

  public void run(String accessToken, TemplateSignModel model) {
    post(accessToken, model, byte[].class);
  }
}
