/*
 * Fetches role grants of a given type as an array of RoleGrantModel; the type is built into the
 * URL at construction, so one instance serves one type.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.RoleGrantModel;

public class GetRoleGrantTask extends CalratecRequester<RoleGrantModel[]> 
{

	public GetRoleGrantTask(String type ,CalratecServiceListener<RoleGrantModel[]> listener) 
	{
		super(EndpointManager.getGetRoleGrantUrl(type), listener);
	}


	public void run(String token)
	{
		get(token,RoleGrantModel[].class) ;
	}
	
}
