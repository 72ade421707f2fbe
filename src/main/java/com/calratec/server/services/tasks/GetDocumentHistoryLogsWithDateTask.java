package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.GetHistoryLogInputModel;
import com.calratec.signing.model.GetHistoryLogReturnModel;

/**
 * Task for getting document history logs
 */
public class GetDocumentHistoryLogsWithDateTask extends CalratecRequester<GetHistoryLogReturnModel[]> {

  /**
   * Get History Logs Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public GetDocumentHistoryLogsWithDateTask(CalratecServiceListener<GetHistoryLogReturnModel[]> listener) {
    super(EndpointManager.getDocumentHistoryLogWithDateUrl(), listener);
  }

  /**
   * A read done with POST: the filter model goes in the body, and the reply is parsed as an array
   * of log entries.
   */
  public void run(String accessToken, GetHistoryLogInputModel getHistoryLogInputModel) {
    post(accessToken, getHistoryLogInputModel, GetHistoryLogReturnModel[].class);
  }
}
