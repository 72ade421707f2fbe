package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

/**
 * Fetches one document's audit PDF as raw bytes; the document id is fixed in the URL when the task
 * is built.
 */
public class AuditGeneratePdfTask extends CalratecRequester<byte[]> {

  /**
   * Audit generate pdf Task.
   *
   * @param docId      Document id
   * @param listener   listener to perform actions after execution
   */
  public AuditGeneratePdfTask(String docId, CalratecServiceListener<byte[]> listener) {
    super(EndpointManager.getAuditGeneratePdfUrl(docId), listener);
  }

  public void run(String accessToken) {
    get(accessToken, byte[].class);
  }
}
