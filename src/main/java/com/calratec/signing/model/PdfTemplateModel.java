/*
 * Holds a template with its id and last-update time. Two instances are equal only when the id, the
 * Template and updatedAt all match through ModelUtils.checkNullOrEquals. The hash uses the id
 * alone.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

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
        // updatedAt has no setter, so it is filled only reflectively.
        return updatedAt;
    }

    /** PushServerDocumentDataModel.equals compares the templates of pushed documents with this. */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof PdfTemplateModel)) {
            return false;
        }
        PdfTemplateModel other = (PdfTemplateModel) obj;
        return ModelUtils.checkNullOrEquals(id, other.id)
                && ModelUtils.checkNullOrEquals(template, other.template)
                && ModelUtils.checkNullOrEquals(updatedAt, other.updatedAt);
    }

    @Override
    public int hashCode() {
        // Hashing only id, a field that equals also checks, keeps equal objects on equal hashes.
        // Instances with the same id but a different template or date collide yet stay unequal.
        return id == null ? 0 : id.hashCode();
    }
}
