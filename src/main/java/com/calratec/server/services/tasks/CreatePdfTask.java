package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SimpleMessageModel;

/**
 * Create PDF Task
 */
public class CreatePdfTask extends CalratecRequester<SimpleMessageModel> {

  /**
   * Create Pdf Task.
   *
   * @param documentId   document id for attaching pdf
   * @param listener   listener to perform actions after execution
   */
  public CreatePdfTask(String documentId, CalratecServiceListener<SimpleMessageModel> listener) {
    super(EndpointManager.createPdfUrl(documentId), listener);
  }

  /**
   * Posts the raw file bytes as the body. CreatePdfWithImageTask uses the same URL but sends
   * multipart form data instead.
   */
  public void run(String accessToken, byte[] fileContent) {
    post(accessToken, fileContent, SimpleMessageModel.class);
  }
}
