/*
 * Issues a GET for the finalize endpoint of the push-server document whose id goes into the URL at
 * construction, decoding a SimpleMessageModel reply; the action sends no body.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SimpleMessageModel;

public class PushServerDocumentFinalizeTask extends CalratecRequester<SimpleMessageModel>
{

	public PushServerDocumentFinalizeTask(String id, CalratecServiceListener<SimpleMessageModel> listener) 
	{
		super(EndpointManager.getPushServerFinalizeDocumentUrl(id), listener);
	}

	
	public void run(String token)
	{
		get(token, SimpleMessageModel.class) ;
	}
	
}
