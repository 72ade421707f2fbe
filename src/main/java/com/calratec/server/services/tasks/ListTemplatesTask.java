/*
 * Fetches templates in one GET as a PdfTemplateModel array, with no request body; the paging and
 * search tasks post their criteria instead.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.PdfTemplateModel;

public class ListTemplatesTask extends CalratecRequester<PdfTemplateModel[]> 
{

	public ListTemplatesTask(CalratecServiceListener<PdfTemplateModel[]> listener) 
	{
		super(EndpointManager.getListTemplatesUrl(), listener);
	}

	
	public void run(String token) 
	{
		get(token, PdfTemplateModel[].class) ;
	}
	
}
