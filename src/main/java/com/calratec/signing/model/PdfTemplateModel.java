package com.calratec.signing.model;

import java.io.Serializable;
import java.util.Date;

public class PdfTemplateModel implements Serializable {

    private String id;
    private Template template;
    private Date updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
