package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

public class OnlyFillPdfTask extends CalratecRequester<byte[]> 
{

	public OnlyFillPdfTask(String documentId,CalratecServiceListener<byte[]> listener)
	{
		// The document id goes into the URL, and the response is returned as raw bytes.
		super(EndpointManager.getFillPdfUrl(documentId), listener);
	}


	public void run(String token)
	{
		get(token, byte[].class) ;
	}
	
}
