/*
 * Posts a SaveSignatureModel with the caller's token and decodes the reply as
 * SignatureMessageModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SaveSignatureModel;
import com.calratec.signing.model.SignatureMessageModel;

public class SaveSignatureTask extends CalratecRequester<SignatureMessageModel> 
{

	public SaveSignatureTask(CalratecServiceListener<SignatureMessageModel> listener)
	{
		super(EndpointManager.getSaveSignatureUrl(), listener);
	}

	
	public void run(String token,SaveSignatureModel model)
	{
		// The URL takes no arguments, so everything about the signature travels in the body model.
		post(token, model, SignatureMessageModel.class) ;
	}
	
}
