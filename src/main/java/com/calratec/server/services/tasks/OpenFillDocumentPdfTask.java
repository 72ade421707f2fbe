/*
 * Downloads a filled PDF as raw bytes for a document token placed in the URL at construction; run
 * sends null as the access token.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

public class OpenFillDocumentPdfTask extends CalratecRequester<byte[]> 
{

	public OpenFillDocumentPdfTask(String documentToken, CalratecServiceListener<byte[]> listener)
	{
		super(EndpointManager.getOpenFillDocumentPdfUrl(documentToken), listener);
	}
 
	
	public void run()
	{
		get(null, byte[].class) ;
	}
	
}
