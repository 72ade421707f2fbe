package com.calratec.digisignapp.views;

/**
 * Row of the documents list.
 */
public class ModelTemplateListView {

    private String name;
    private String updatedAt;
    private String updatedBy;

    public ModelTemplateListView(String name, String updatedAt, String updatedBy) {
        this.name = name;
        this.updatedAt = updatedAt;
        this.updatedBy = updatedBy;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }
}
