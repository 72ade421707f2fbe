/*
 * Posts signing data for the document identified by the token in the URL and returns the response
 * as raw bytes.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.TemplateSignModel;

public class OpenSignDocumentTask extends CalratecRequester<byte[]>
{

	public OpenSignDocumentTask(String documentToken, CalratecServiceListener<byte[]> listener) 
	{
		super(EndpointManager.getOpenSigningUrl(documentToken), listener);
	}

	
	public void run(TemplateSignModel tempalateSign)
	{
		// Sends null as the access token; the URL's document token is the only identifier.
		post(null,tempalateSign, byte[].class) ;
	}
	
}
