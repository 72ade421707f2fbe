package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.AuditResultModel;
import com.calratec.signing.model.BulkAuditModel;

/**
 * Task for bulk audit.
 */
public class AuditTask extends CalratecRequester<AuditResultModel> {

  /**
   * Bulk audit Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public AuditTask(CalratecServiceListener<AuditResultModel> listener) {
    super(EndpointManager.getBulkAuditURL(), listener);
  }

  /**
   * The endpoint takes no id, so everything the audit needs travels in auditModel.
   */
  public void run(String accessToken, BulkAuditModel auditModel) {
    post(accessToken, auditModel, AuditResultModel.class);
  }
}
