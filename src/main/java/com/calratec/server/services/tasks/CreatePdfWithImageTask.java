package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.MultipartFormDataModel;
import com.calratec.signing.model.SimpleMessageModel;

/**
 * Task to create Pdf using image of signature
 */
public class CreatePdfWithImageTask extends CalratecRequester<SimpleMessageModel> {

  /**
   * Create Pdf using signature from image.
   *
   * @param documentId   document id for attaching pdf
   * @param listener     listener to perform actions after execution
   */
  public CreatePdfWithImageTask(String documentId, CalratecServiceListener<SimpleMessageModel> listener) {
    super(EndpointManager.createPdfUrl(documentId), listener);
  }

  /**
   * Same URL as CreatePdfTask, but the model goes as multipart form data through postMultipart
   * rather than as a raw byte body.
   */
  public void run(String accessToken, MultipartFormDataModel model) {
    postMultipart(accessToken, model, SimpleMessageModel.class);
  }
}
