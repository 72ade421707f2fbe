package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;
import java.io.Serializable;
import java.util.Objects;

/**
 * Image field entry in PdfDataModel; image is Base64.
 */
public class PdfImageDataModel implements Serializable, Cloneable {

    private String id;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Shallow copy; all fields are immutable values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Equal when id and image match, there is no other field.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PdfImageDataModel)) {
            return false;
        }
        PdfImageDataModel model = (PdfImageDataModel) obj;
        return ModelUtils.checkNullOrEquals(id, model.id) && ModelUtils.checkNullOrEquals(image, model.image);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, image);
    }
}
