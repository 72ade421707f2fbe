package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.DirectSignModel;
import com.calratec.signing.model.DirectSignResultModel;

/**
 * Task to directly sign document.
 */
public class DirectSignTask extends CalratecRequester<DirectSignResultModel> {

  /**
   * Direct Sign Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public DirectSignTask(CalratecServiceListener<DirectSignResultModel> listener) {
    super(EndpointManager.getDirectSignUrl(), listener);
  }

  /**
   * Goes to a fixed endpoint, so everything about the signing travels in directSignModel; the
   * reply is read as DirectSignResultModel.
   */
  public void run(String accessToken, DirectSignModel directSignModel) {
    post(accessToken, directSignModel, DirectSignResultModel.class);
  }
}
