/*
 * Fetches per-status document counts as one ListDocStatusCountsModel; the URL takes no arguments,
 * so the token passed to run is the only input the caller supplies.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.ListDocStatusCountsModel;

public class ListDocStatusCountsTask extends CalratecRequester<ListDocStatusCountsModel> 
{

	public ListDocStatusCountsTask(CalratecServiceListener<ListDocStatusCountsModel> listener) 
	{
		super(EndpointManager.getListDocStatusCountsUrl(), listener);
	}

	
	public void run(String token) 
	{
		get(token, ListDocStatusCountsModel.class) ;
	}
	
}
