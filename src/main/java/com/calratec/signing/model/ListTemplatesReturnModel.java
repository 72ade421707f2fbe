/*
 * Pairs an array of PDF template models with a separate int count; the constructor sets both, and
 * the accessors read or replace them with no copying or checks.
 */
package com.calratec.signing.model;

public class ListTemplatesReturnModel {
	PdfTemplateModel[] templateList;
	/**
	 * This count is stored apart from templateList, so it need not equal templateList.length.
	 */
	int filteredListSize;
	public ListTemplatesReturnModel(PdfTemplateModel[] templateList, int filteredListSize) {
		this.templateList = templateList;
		this.filteredListSize = filteredListSize;
	}
	public PdfTemplateModel[] getTemplateList() {
		return templateList;
	}
	public void setTemplateList(PdfTemplateModel[] templateList) {
		this.templateList = templateList;
	}
	public int getFilteredListSize() {
		return filteredListSize;
	}
	public void setFilteredListSize(int filteredListSize) {
		this.filteredListSize = filteredListSize;
	}

}
