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
	 * In the token slot this task passes a remote signing token, not the token the other remote
	 * key pair tasks take.
	 */
	public void run(String remoteSigningToken)
	{
		get(remoteSigningToken, RemoteKeyPairToBeSignedModel.class) ;
	}
	
}
