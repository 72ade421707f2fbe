package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.PdfFillModel;

/**
 * Fills the template named in the URL with the posted data and returns the resulting PDF as raw
 * bytes.
 */
public class GeneratePdfTask extends CalratecRequester<byte[]> {

  /**
   * Generate Pdf Task.
   *
   * @param templateId template id to generate pdf from
   * @param listener   listener to perform actions after execution
   */
  public GeneratePdfTask(String templateId, CalratecServiceListener<byte[]> listener) {
    super(EndpointManager.getGeneratePdfUrl(templateId), listener);
  }

  public void run(String accessToken, PdfFillModel fillPdf) {
    post(accessToken, fillPdf, byte[].class);
  }
}
