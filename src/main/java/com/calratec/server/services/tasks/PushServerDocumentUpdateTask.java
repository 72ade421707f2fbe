/*
 * Posts a PushServerDocumentModel to the update endpoint and decodes the reply as
 * SimpleMessageModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.PushServerDocumentModel;
import com.calratec.signing.model.SimpleMessageModel;

public class PushServerDocumentUpdateTask extends CalratecRequester<SimpleMessageModel> 
{

	public PushServerDocumentUpdateTask(CalratecServiceListener<SimpleMessageModel> listener) 
	{
		super(EndpointManager.getPushServerUpdateDocumentUrl(), listener);
	}


	public void run(String token, PushServerDocumentModel request)
	{
		// The document travels only in the body, since the update URL takes no id, unlike the
		// finalize task that puts its id in the URL.
		post(token, request, SimpleMessageModel.class) ;
	}
	
}
