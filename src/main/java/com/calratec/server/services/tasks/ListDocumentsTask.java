/*
 * Posts a document query and decodes the reply as ListDocumentsReturnModel.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ListDocumentsModel;
import com.calratec.signing.model.ListDocumentsReturnModel;

public class ListDocumentsTask extends CalratecRequester<ListDocumentsReturnModel> 
{

	public ListDocumentsTask(CalratecServiceListener<ListDocumentsReturnModel> listener) 
	{
		super(EndpointManager.getListDocumentsUrl(), listener);
	}

	
	public void run(String token, ListDocumentsModel listQuery) 
	{
		// The query model is sent as the request body, because the list URL itself carries no
		// parameters, so any filtering travels here.
		post(token, listQuery, ListDocumentsReturnModel.class) ;
	}
	
}
