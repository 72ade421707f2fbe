/*
 * Posts signing data for a document whose id is fixed into the URL and returns the response as raw
 * bytes.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.TemplateSignModel;

public class SignToBeSignedDocumentTask extends CalratecRequester<byte[]> 
{

	
	public SignToBeSignedDocumentTask(String documentId,CalratecServiceListener<byte[]> listener) 
	{
		super(EndpointManager.getSignToBeSignedDocumentUrl(documentId), listener);
	}

	
	public void run(String token, TemplateSignModel tempalteSignModel)
	{
		// Same body type as the open signing task, but sends the caller's token instead of null.
		post(token, tempalteSignModel, byte[].class) ;
	}
	
}
