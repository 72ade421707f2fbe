/*
 * Posts OCR input and decodes the result as OnlyOcrReturnModel, from a URL that takes no
 * arguments.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.OnlyOcrInputModel;
import com.calratec.signing.model.OnlyOcrReturnModel;

public class OnlyOcrTask extends CalratecRequester<OnlyOcrReturnModel> 
{

	public OnlyOcrTask(CalratecServiceListener<OnlyOcrReturnModel> listener)
	{ 
		super(EndpointManager.getOnlyOcrUrl(), listener);
	}


	public void run(OnlyOcrInputModel input)
	{
		// Passes null for the token, so run takes no token and the body is the only input.
		post(null, input, OnlyOcrReturnModel.class) ;
	}
	
}
