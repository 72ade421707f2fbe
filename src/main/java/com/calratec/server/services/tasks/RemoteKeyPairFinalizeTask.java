/*
 * Sends a DELETE for the remote key pair transaction whose id is fixed into the URL, with Void as
 * the result type.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

public class RemoteKeyPairFinalizeTask extends CalratecRequester<Void> 
{

	public RemoteKeyPairFinalizeTask(String transactionId, CalratecServiceListener<Void> listener)
	{
		super(EndpointManager.getRemoteKeyPairFinalizeUrl(transactionId), listener);
	}

	
	public void run(String token)
	{
		// No response class is given.
		delete(token) ;
	}
	
}
