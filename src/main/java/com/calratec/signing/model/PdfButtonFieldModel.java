/*
 * Describes a button field on a PDF with a name, a related component id and key-value properties.
 * It does not override equals, so two instances are equal only if they are the same object.
 */
package com.calratec.signing.model;

import java.io.Serializable;
import java.util.List;

/*
* Button PdfField model
*/
public class PdfButtonFieldModel extends PdfBaseFieldModel implements Serializable{
    private String name;
    /**
     * Only stores the id string; nothing here checks that it refers to an existing component.
     */
    private String relatedComponentId;
    private List<PdfKeyValuePair> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelatedComponentId() {
        return relatedComponentId;
    }

    public List<PdfKeyValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<PdfKeyValuePair> properties) {
        this.properties = properties;
    }

    public void setRelatedComponentId(String relatedComponentId) {
        this.relatedComponentId = relatedComponentId;
    }
}
