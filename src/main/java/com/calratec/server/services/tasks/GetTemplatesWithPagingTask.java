/*
 * Posts a paging request to the template listing endpoint and decodes the reply as
 * ListTemplatesReturnModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ListTemplateWithPagingModel;
import com.calratec.signing.model.ListTemplatesReturnModel;

public class GetTemplatesWithPagingTask extends CalratecRequester<ListTemplatesReturnModel> 
{

	public GetTemplatesWithPagingTask(CalratecServiceListener<ListTemplatesReturnModel> listener)
	{
		super(EndpointManager.getListTemplatesWithPagingUrl(), listener);
	}

	
	public void run(String token, ListTemplateWithPagingModel listTemplate)
	{
		// The paging model is the request body; the URL carries no arguments, so all page
		// selection travels in it.
		post(token, listTemplate, ListTemplatesReturnModel.class) ;
	}
	
}
