package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

/**
 * Delete document
 */
public class DeleteDocumentTask extends CalratecRequester<Void> {

  /**
   * Delete Document Task.
   *
   * @param documentId   document id for deleting document
   * @param listener     listener to perform actions after execution
   */
  public DeleteDocumentTask(String documentId, CalratecServiceListener<Void> listener) {
    super(EndpointManager.getDeleteDocumentUrl(documentId), listener);
  }

  /**
   * Sends a DELETE with no body. The Void result type means no response data is expected.
   */
  public void run(String accessToken) {
    delete(accessToken);
  }
}
