/*
 * Posts a RemoteKeyPairSignModel for a remote key pair transaction and decodes a
 * SimpleMessageModel reply.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.RemoteKeyPairSignModel;
import com.calratec.signing.model.SimpleMessageModel;

public class RemoteKeyPairSignTask extends CalratecRequester<SimpleMessageModel> 
{

	public RemoteKeyPairSignTask(String transactionId, CalratecServiceListener<SimpleMessageModel> listener) 
	{
		super(EndpointManager.getRemoteKeyPairSignUrl(transactionId), listener );
	}

	
	public void run(String token, RemoteKeyPairSignModel signModel)
	{
		// The transaction id was fixed into the URL by the constructor, so one instance posts to
		// one transaction; run supplies only the token and body.
		post(token, signModel, SimpleMessageModel.class) ;
	}
	
}
