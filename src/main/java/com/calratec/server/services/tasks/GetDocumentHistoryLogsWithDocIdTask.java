package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.GetHistoryLogWithDocIdReturnModel;

/**
 * Task for getting document history logs by id
 */
public class GetDocumentHistoryLogsWithDocIdTask extends CalratecRequester<GetHistoryLogWithDocIdReturnModel[]> {

  /**
   * Get History Logs Task.
   *
   * @param documentId   document id for history logs
   * @param listener     listener to perform actions after execution
   */
  public GetDocumentHistoryLogsWithDocIdTask(String documentId, CalratecServiceListener<GetHistoryLogWithDocIdReturnModel[]> listener) {
    super(EndpointManager.getHistoryLogWithDocIdUrl(documentId), listener);
  }

  /**
   * A GET with the document id in the URL and no body. The reply is parsed as an array of
   * GetHistoryLogWithDocIdReturnModel.
   */
  public void run(String accessToken) {
    get(accessToken, GetHistoryLogWithDocIdReturnModel[].class);
  }
}
