package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

/**
 * Copy from template task.
 */
public class CopyFromTemplateTask extends CalratecRequester<String> {

  /**
   * Copy from template Task.
   *
   * @param templateId template id to copy from
   * @param listener   listener to perform actions after execution
   */
  public CopyFromTemplateTask(String templateId, CalratecServiceListener<String> listener) {
    super(EndpointManager.getCopyFromTemplateUrl(templateId), listener);
  }

  public void run(String accessToken) {
    // A POST with no body: the template id in the URL is all the server gets, and the reply is
    // read as a String.
    post(accessToken, null, String.class);
  }
}
