/*
 * Pairs a template id with a list of file models, built either empty and filled through setters or
 * in one step through the two-argument constructor.
 */
package com.calratec.signing.model;

import java.util.List;

public class TemplateAttachFileToPdfModel {

    private String templateId;
    private List<MultipartFileModel> files;

    public TemplateAttachFileToPdfModel() {

    }

    /**
     * Stores both arguments as given; the list is kept by reference.
     */
    public TemplateAttachFileToPdfModel(String templateId, List<MultipartFileModel> files) {
        this.templateId = templateId;
        this.files = files;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public List<MultipartFileModel> getFiles() {
        return files;
    }

    public void setFiles(List<MultipartFileModel> files) {
        this.files = files;
    }

}
