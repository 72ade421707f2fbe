/*
 * Issues a GET to an argument-free URL and decodes the reply into UserModel; the token passed to
 * run is the only caller-specific input.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.UserModel;

public class GetSelfTask extends CalratecRequester<UserModel> 
{

	public GetSelfTask(CalratecServiceListener<UserModel> listener) 
	{
		super(EndpointManager.getGetSelfUrl(), listener);
	}

	
	public void run(String token)
	{
		get(token, UserModel.class) ;
	}
	
}
