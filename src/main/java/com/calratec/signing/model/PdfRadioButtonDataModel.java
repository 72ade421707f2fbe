package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;
import java.io.Serializable;
import java.util.Objects;

/**
 * Entry of one field in PdfDataModel. editable starts true, so a new entry can be edited
 * until PdfDataModel.closeEditables.
 */
public class PdfRadioButtonDataModel implements Serializable, Cloneable {

    private String id;
    private String value;
    private boolean editable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Shallow copy; all fields are immutable values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Equal when id and value match; the editable flag is left out.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PdfRadioButtonDataModel)) {
            return false;
        }
        PdfRadioButtonDataModel model = (PdfRadioButtonDataModel) obj;
        return ModelUtils.checkNullOrEquals(id, model.id) && ModelUtils.checkNullOrEquals(value, model.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }
}
