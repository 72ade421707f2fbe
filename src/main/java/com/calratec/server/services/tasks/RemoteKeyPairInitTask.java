/*
 * Posts a RemoteKeyPairInitModel to the remote key pair init endpoint and decodes a
 * SimpleMessageModel reply.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.RemoteKeyPairInitModel;
import com.calratec.signing.model.SimpleMessageModel;

public class RemoteKeyPairInitTask extends CalratecRequester<SimpleMessageModel> 
{

	public RemoteKeyPairInitTask(CalratecServiceListener<SimpleMessageModel> listener)
	{
		super(EndpointManager.getRemoteKeyPairInitUrl(), listener);
	}

	
	public void run(String token, RemoteKeyPairInitModel remoteKeyPair)
	{
		// The init URL takes no transaction id, unlike the sign, status and finalize tasks, whose
		// URLs each embed one at construction.
		post(token, remoteKeyPair, SimpleMessageModel.class) ;
	}
	
}
