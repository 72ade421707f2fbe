/*
 * Fetches a remote key pair transaction status as RemoteKeyPairStatusModel; the transaction id is
 * fixed into the URL at construction, so the instance is tied to that transaction and run supplies
 * only the token.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.RemoteKeyPairStatusModel;

public class RemoteKeyPairStatusTask extends CalratecRequester<RemoteKeyPairStatusModel> 
{
 
	public RemoteKeyPairStatusTask(String transactionId, CalratecServiceListener<RemoteKeyPairStatusModel> listener)
	{
		super(EndpointManager.getRemoteKeyPairStatusUrl(transactionId), listener);
	}

	
	public void run(String token)
	{
		get(token, RemoteKeyPairStatusModel.class) ;
	}
	
}
