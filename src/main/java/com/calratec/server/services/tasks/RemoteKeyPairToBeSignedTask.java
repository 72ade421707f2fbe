package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.RemoteKeyPairToBeSignedModel;

public class RemoteKeyPairToBeSignedTask extends CalratecRequester<RemoteKeyPairToBeSignedModel> 
{

	public RemoteKeyPairToBeSignedTask(String transactionId, CalratecServiceListener<RemoteKeyPairToBeSignedModel> listener)
	{
		super(EndpointManager.getRemoteKeyPairToBeSignedUrl(transactionId), listener);
	}

	
	/**
	 * Takes the same access token as the other remote key pair tasks; the transaction id was fixed
	 * into the URL at construction.
	 */
	public void run(String token)
	{
		get(token, RemoteKeyPairToBeSignedModel.class) ;
	}
	
}
