/*
 * Fetches a ToBeSignedDocumentModel array from an argument-free URL; the task is built with only a
 * listener, and run needs just the token and sends no body.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ToBeSignedDocumentModel;

public class ListToBeSignedDocumetsTask extends CalratecRequester<ToBeSignedDocumentModel[]> 
{

	public ListToBeSignedDocumetsTask(CalratecServiceListener<ToBeSignedDocumentModel[]> listener)
	{
		super(EndpointManager.getListToBeSignedDocumentsUrl(), listener);
	}

	
	public void run(String token)
	{
		get(token, ToBeSignedDocumentModel[].class) ;
	}
	
}
