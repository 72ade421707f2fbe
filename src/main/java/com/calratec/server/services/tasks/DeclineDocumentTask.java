package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SimpleMessageModel;

/**
 * Task to decline document.
 */
public class DeclineDocumentTask extends CalratecRequester<SimpleMessageModel> {

  /**
   * Decline Document Task.
   *
   * @param documentId   document id for declining document
   * @param listener   listener to perform actions after execution
   */
  public DeclineDocumentTask(String documentId, CalratecServiceListener<SimpleMessageModel> listener) {
    super(EndpointManager.getDeclineDocumentUrl(documentId), listener);
  }

  /**
   * The decline reason travels in the body as a SimpleMessageModel, while the document id is part
   * of the URL built in the constructor.
   */
  public void run(String accessToken, SimpleMessageModel declineReasonModel) {
    post(accessToken, declineReasonModel, SimpleMessageModel.class);
  }
}
