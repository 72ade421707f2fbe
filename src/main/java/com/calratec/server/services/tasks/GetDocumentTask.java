package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.DocumentShowPdfModel;

/**
 * Task to get document info
 */
public class GetDocumentTask extends CalratecRequester<DocumentShowPdfModel> {

  /**
   * Get Document info Task.
   *
   * @param documentId   document id to get document info
   * @param listener     listener to perform actions after execution
   */
  public GetDocumentTask(String documentId, CalratecServiceListener<DocumentShowPdfModel> listener) {
    super(EndpointManager.getDocumentUrl(documentId), listener);
  }

  /**
   * A GET with the document id in the URL; the reply is parsed as DocumentShowPdfModel, unlike
   * GetDocumentPdfTask, which returns raw bytes.
   */
  public void run(String accessToken) {
    get(accessToken, DocumentShowPdfModel.class);
  }
}
