/*
 * Read-only document as polled from the push server: id, creation time and payload. equals
 * compares all three, and comparing the payload calls PushServerDocumentDataModel.equals, which in
 * turn compares templates through PdfTemplateModel.equals. So a change anywhere in that chain
 * makes two polls differ. hashCode uses only the id.
 */
package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;

import java.io.Serializable;
import java.util.Date;

public class PushServerDocumentModel implements Serializable {

    private String id;
    private Date createdAt;
    private PushServerDocumentDataModel data;

    public String getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public PushServerDocumentDataModel getData() {
        return data;
    }

    /** DocumentPushService compares the polled lists with this to tell listeners of changes. */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PushServerDocumentModel)) {
            return false;
        }
        PushServerDocumentModel other = (PushServerDocumentModel) obj;
        return ModelUtils.checkNullOrEquals(id, other.id)
                && ModelUtils.checkNullOrEquals(createdAt, other.createdAt)
                && ModelUtils.checkNullOrEquals(data, other.data);
    }

    @Override
    public int hashCode() {
        // Uses only id, which equals also checks, so equal documents hash alike while a changed
        // document keeps its bucket.
        return id == null ? 0 : id.hashCode();
    }
}
