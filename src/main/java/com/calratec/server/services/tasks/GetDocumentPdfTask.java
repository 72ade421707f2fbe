package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

/**
 * Task to get document pdf.
 */
public class GetDocumentPdfTask extends CalratecRequester<byte[]> {

  /**
   * Get document pdf Task.
   *
   * @param documentId document id to get pdf
   * @param listener   listener to perform actions after execution
   */
  public GetDocumentPdfTask(String documentId, CalratecServiceListener<byte[]> listener) {
    super(EndpointManager.getDocumentPdfUrl(documentId), listener);
  }

  /**
   * Fetches the document's PDF with a GET and passes it to the listener as raw bytes, not a parsed
   * model.
   */
  public void run(String accessToken) {
    get(accessToken, byte[].class);
  }
}
