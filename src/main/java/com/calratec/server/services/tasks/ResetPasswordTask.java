/*
 * Posts a ResetPasswordInitRequestModel to the reset password endpoint and decodes a
 * SimpleMessageModel reply.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ResetPasswordInitRequestModel;
import com.calratec.signing.model.SimpleMessageModel;

public class ResetPasswordTask extends CalratecRequester<SimpleMessageModel> 
{

	public ResetPasswordTask(CalratecServiceListener<SimpleMessageModel> listener)
	{
		super(EndpointManager.getResetPasswordUrl(), listener);
	}

	
	public void run(ResetPasswordInitRequestModel model)
	{
		// Sends null as the token, so run takes no token and the request model is the only input.
		post(null, model, SimpleMessageModel.class) ;
	}
	
}
