/*
 * Fetches the push-server document list as a PushServerDocumentModel array; the update task posts
 * the same model type as its body.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.PushServerDocumentModel;

public class PushServerDocumentListTask extends CalratecRequester<PushServerDocumentModel[]> 
{

	public PushServerDocumentListTask(CalratecServiceListener<PushServerDocumentModel[]> listener)
	{
		super(EndpointManager.getPushServerDocumentListUrl(), listener);
	}

	
	public void run(String token)
	{
		get(token, PushServerDocumentModel[].class) ;
	}
	
}
