package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.FillPdfWithTemplateModel;

/**
 * Task to fill template with data.
 */
public class FillPdfWithTemplateTask extends CalratecRequester<byte[]> {

  /**
   * Fill PDF with Template Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public FillPdfWithTemplateTask(CalratecServiceListener<byte[]> listener) {
    super(EndpointManager.getFillPdfWithTemplateUrl(), listener);
  }

  /**
   * Posts the fill model and reads the reply as raw bytes. Unlike GeneratePdfTask, no template id
   * is put in the URL.
   */
  public void run(String accessToken, FillPdfWithTemplateModel fillPdfWithTemplateModel) {
    post(accessToken, fillPdfWithTemplateModel, byte[].class);
  }
}
