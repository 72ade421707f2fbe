/*
 * Posts a SendOTPModel with the caller's token and decodes the reply as a String array; the URL
 * takes no arguments, so the body carries all request details.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.SendOTPModel;

public class SendOTPTask extends CalratecRequester<String[]> 
{

	public SendOTPTask(CalratecServiceListener<String[]> listener) 
	{
		super(EndpointManager.getSendOtpUrl(), listener);
	}

	
	public void run (String token, SendOTPModel otpModel) 
	{
		post(token, otpModel,String[].class) ;
	}
	
}
