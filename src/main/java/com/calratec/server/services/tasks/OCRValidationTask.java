/*
 * Posts an OCRIDModel for validation and decodes the outcome as OCRValidationResultModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.OCRIDModel;
import com.calratec.signing.model.OCRValidationResultModel;

public class OCRValidationTask extends CalratecRequester<OCRValidationResultModel> 
{

	public OCRValidationTask(CalratecServiceListener<OCRValidationResultModel> listener)
	{
		super(EndpointManager.getValidationIDUrl(), listener);
	}
	
	
	public void run(String token, OCRIDModel idModel)
	{
		// Unlike the standalone OCR task, this request carries the caller's token alongside the
		// OCRIDModel body.
		post(token, idModel, OCRValidationResultModel.class) ;
	}

	
}
