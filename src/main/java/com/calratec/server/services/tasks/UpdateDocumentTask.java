/*
 * Posts a CreateDocumentModel as JSON to the update URL of one document, authorized by the given
 * token, and reports the SimpleMessageModel reply, or the failure, to the listener on the main
 * thread; run may be called once.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.CreateDocumentModel;
import com.calratec.signing.model.SimpleMessageModel;

/**
 * Replaces the metadata and the template of the document in the URL.
 */
public class UpdateDocumentTask extends CalratecRequester<SimpleMessageModel> {

  public UpdateDocumentTask(String documentId, CalratecServiceListener<SimpleMessageModel> listener) {
    super(EndpointManager.getDocumentUpdateUrl(documentId), listener);
  }

  public void run(String accessToken, CreateDocumentModel model) {
    post(accessToken, model, SimpleMessageModel.class);
  }
}
