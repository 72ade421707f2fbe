/*
 * Posts a SignWithTemplateModel and returns the response as raw bytes.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SignWithTemplateModel;

public class SignWithTemplateTask extends CalratecRequester<byte[]> 
{

	public SignWithTemplateTask(CalratecServiceListener<byte[]> listener) 
	{
		super(EndpointManager.getSignWithTemplateUrl(), listener);
	}

	
	public void run(String token, SignWithTemplateModel signWithTemplate)
	{
		// The URL takes no id, unlike the to-be-signed signing task, so any document or template
		// identification travels in the body.
		post(token, signWithTemplate, byte[].class) ;
	}
	
}
