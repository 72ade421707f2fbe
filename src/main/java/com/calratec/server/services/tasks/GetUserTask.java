/*
 * Fetches a named user's record as UserModel; unlike the self lookup, the username goes into the
 * URL at construction, and run supplies the token.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.UserModel;

public class GetUserTask extends CalratecRequester<UserModel> 
{

	public GetUserTask(String username, CalratecServiceListener<UserModel> listener)
	{
		super(EndpointManager.getGetUserUrl(username), listener);
	}

	
	public void run(String token) 
	{
		get(token, UserModel.class) ;
	}
	
}
