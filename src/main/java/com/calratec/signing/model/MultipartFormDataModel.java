/*
 * Groups an attachment name with a list of uploaded file models. The list is kept by reference, so
 * changes the caller later makes to it are visible through getFiles.
 */
package com.calratec.signing.model;

import java.util.List;

public class MultipartFormDataModel {
	
	private String attachmentName;
	private List<MultipartFileModel> files;
	
	public MultipartFormDataModel(String attachmentName, List<MultipartFileModel> files) {
		super();
		this.attachmentName = attachmentName;
		// The list is not copied, and it is not checked for null or emptiness.
		this.files = files;
	}
	
	public String getAttachmentName() {
		return attachmentName;
	}
	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}
	public List<MultipartFileModel> getFiles() {
		return files;
	}
	public void setFiles(List<MultipartFileModel> files) {
		this.files = files;
	}
	
	

}
