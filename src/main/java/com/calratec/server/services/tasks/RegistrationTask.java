/*
 * Posts a RegistrationModel to the registration endpoint and decodes a SimpleMessageModel reply.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.RegistrationModel;
import com.calratec.signing.model.SimpleMessageModel;

public class RegistrationTask extends CalratecRequester<SimpleMessageModel>  
{

	public RegistrationTask(CalratecServiceListener<SimpleMessageModel> listener) 
	{
		super(EndpointManager.getregistrationUrl(), listener);
	}

	
	public void run(RegistrationModel registrationModel)
	{
		// Passes null as the token, so run needs no token and the registration body is the only
		// input.
		post(null, registrationModel, SimpleMessageModel.class) ;
	}
	
}
