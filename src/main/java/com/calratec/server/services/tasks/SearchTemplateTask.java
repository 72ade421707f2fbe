/*
 * Posts a SearchTemplateModel to the template search endpoint and decodes a
 * ListTemplatesReturnModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ListTemplatesReturnModel;
import com.calratec.signing.model.SearchTemplateModel;

public class SearchTemplateTask extends CalratecRequester<ListTemplatesReturnModel> 
{

	public SearchTemplateTask(CalratecServiceListener<ListTemplatesReturnModel> listener) 
	{
		super(EndpointManager.getSearchTemplatesUrl(), listener);
	}

	
	public void run(String token, SearchTemplateModel model) 
	{
		// Shares its reply type with the paging and instance search tasks but sends a different
		// body model, SearchTemplateModel.
		post(token, model, ListTemplatesReturnModel.class) ;
	}
	
}
