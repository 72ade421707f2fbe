/*
 * Posts paging criteria to the template instance search endpoint and decodes a
 * ListTemplatesReturnModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ListTemplateWithPagingModel;
import com.calratec.signing.model.ListTemplatesReturnModel;

public class SearchTemplateInstanceTask extends CalratecRequester<ListTemplatesReturnModel> 
{

	public SearchTemplateInstanceTask(CalratecServiceListener<ListTemplatesReturnModel> listener) 
	{
		super(EndpointManager.getSearchTemplateInstanceUrl(), listener);
	}

	
	public void run(String token, ListTemplateWithPagingModel listTemplate)
	{
		// Uses the same body and reply types as the paging list task, differing only in the URL,
		// so one ListTemplateWithPagingModel can serve either request.
		post(token, listTemplate, ListTemplatesReturnModel.class) ;
	}
	
}
