/*
 * Fetches a signer status as GetSignerStatusModel, using the signer token placed in the URL at
 * construction.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.GetSignerStatusModel;

public class GetSignerStatusTask extends CalratecRequester<GetSignerStatusModel> 
{

	public GetSignerStatusTask(String signerToken, CalratecServiceListener<GetSignerStatusModel> listener)
	{
		super(EndpointManager.getSignerStatusUrl(signerToken), listener);
	}
	
	
	/**
	 * Passes null as the access token, so only the URL's signer token identifies the request.
	 */
	public void run()
	{
		get(null, GetSignerStatusModel.class) ;
	}
	
}
