/*
 * Fetches a DocumentShowPdfModel using only the document token fixed into the URL; run passes null
 * as the access token and takes no arguments.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.DocumentShowPdfModel;

public class OpenGetDocumentTask extends CalratecRequester<DocumentShowPdfModel> 
{

	public OpenGetDocumentTask(String documentToken, CalratecServiceListener<DocumentShowPdfModel> listener)
	{
		super(EndpointManager.getOpenDocumentUrl(documentToken), listener);
	}

	
	public void run()
	{
		get(null,DocumentShowPdfModel.class) ;
	}
	
}
