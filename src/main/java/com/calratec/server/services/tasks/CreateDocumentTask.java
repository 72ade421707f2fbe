package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.CreateDocumentModel;

/**
 * Task to create document.
 */
public class CreateDocumentTask extends CalratecRequester<String> {

  /**
   * Create Document Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public CreateDocumentTask(CalratecServiceListener<String> listener) {
    super(EndpointManager.getDocumentCreateUrl(), listener);
  }

  /**
   * Posts the model to a fixed endpoint that takes no id; the reply is read as a plain String.
   */
  public void run(String accessToken, CreateDocumentModel createDocumentModel) {
    post(accessToken, createDocumentModel, String.class);
  }
}
