/*
 * Downloads a document awaiting signature as raw bytes; the document id is embedded in the URL at
 * construction, and the token is passed on run.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

public class GetToBeSignedDocumentTask extends CalratecRequester<byte[]> 
{

	public GetToBeSignedDocumentTask(String docId, CalratecServiceListener<byte[]> listener) 
	{
		super(EndpointManager.getGetToBeSignedPdfUrl(docId), listener);
	}

	
	public void run(String token)
	{
		get(token, byte[].class) ;
	}
	
}
