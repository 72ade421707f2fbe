package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.AttachFileToPdfReturnModel;
import com.calratec.signing.model.MultipartFormDataModel;

/**
 * Task to attach to base pdf.
 */
public class DocumentAttachFileToPdfTask extends CalratecRequester<AttachFileToPdfReturnModel> {

  /**
   * Attach file to Pdf Task.
   *
   * @param documentId   document id for attaching pdf
   * @param listener   listener to perform actions after execution
   */
  public DocumentAttachFileToPdfTask(String documentId, CalratecServiceListener<AttachFileToPdfReturnModel> listener) {
    super(EndpointManager.getDocumentAttachFileToPdfUrl(documentId), listener);
  }

  /**
   * Uses postMultipart, so the file goes as form data. The target document id is fixed in the URL
   * when the task is constructed.
   */
  public void run(String accessToken, MultipartFormDataModel documentAttachFileToPdfModel) {
    postMultipart(accessToken, documentAttachFileToPdfModel, AttachFileToPdfReturnModel.class);
  }
}
