package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;
import java.io.Serializable;
import java.util.Objects;

/**
 * Entry of one field in PdfDataModel, with its value. editable starts true, so a new entry can be
 * edited until PdfDataModel.closeEditables.
 */
public abstract class PdfValueDataModel<V> implements Serializable, Cloneable {

    private String id;
    private V value;
    private boolean editable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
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
     * Equal when of the same kind and id and value match; the editable flag is left out.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        PdfValueDataModel<?> model = (PdfValueDataModel<?>) obj;
        return ModelUtils.checkNullOrEquals(id, model.id) && ModelUtils.checkNullOrEquals(value, model.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }
}
