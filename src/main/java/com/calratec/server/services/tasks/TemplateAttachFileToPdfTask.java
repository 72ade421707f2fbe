/*
 * Sends the files of a MultipartFormDataModel as a multipart POST to the attach-file URL of one
 * template, and hands the parsed AttachFileToPdfReturnModel, or the failure, to the listener on
 * the main thread.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.AttachFileToPdfReturnModel;
import com.calratec.signing.model.MultipartFormDataModel;

/**
 * Attaches the posted files to the PDF of the template in the URL.
 */
public class TemplateAttachFileToPdfTask extends CalratecRequester<AttachFileToPdfReturnModel> {

  public TemplateAttachFileToPdfTask(String templateId, CalratecServiceListener<AttachFileToPdfReturnModel> listener) {
    super(EndpointManager.getTemplateAttachFileToPdfUrl(templateId), listener);
  }

  /**
   * Call this once per instance, because the base class starts an AsyncTask and an AsyncTask can
   * execute only once.
   */
  public void run(String accessToken, MultipartFormDataModel model) {
    postMultipart(accessToken, model, AttachFileToPdfReturnModel.class);
  }
}
