/*
 * Requests the organisation logo endpoint as a raw byte array, with the URL fixed at construction
 * and the caller's token supplied on each run.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;

public class GetOrganisationAppLogoTask extends CalratecRequester<byte[]> 
{

	public GetOrganisationAppLogoTask(CalratecServiceListener<byte[]> listener) 
	{
		super(EndpointManager.getOrganisationLogoUrl(), listener);
	}


	public void run(String token) 
	{
		get(token, byte[].class) ;
	}
	
}
