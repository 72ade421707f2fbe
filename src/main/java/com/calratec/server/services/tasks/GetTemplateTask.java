/*
 * Fetches one template as PdfTemplateModel; the template id is fixed into the URL by the
 * constructor, so reading another template needs a new instance.
 */
package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.PdfTemplateModel;

public class GetTemplateTask extends CalratecRequester<PdfTemplateModel> 
{

	public GetTemplateTask(String templateId, CalratecServiceListener<PdfTemplateModel> listener) 
	{
		super(EndpointManager.getGetTemplateUrl(templateId), listener);
	}

	
	public void run(String token) 
	{
		get(token, PdfTemplateModel.class) ;
	}
	
}
