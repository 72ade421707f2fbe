package com.calratec.signing.model;

import com.calratec.signing.utils.ModelUtils;
import java.io.Serializable;
import java.util.Objects;

/**
 * Entry of one field in PdfDataModel. editable starts true, so a new entry can be edited
 * until PdfDataModel.closeEditables.
 */
public class PdfCheckBoxDataModel implements Serializable, Cloneable {

    private String id;
    private Boolean selected;
    private boolean editable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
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
     * Equal when id and selected match; the editable flag is left out.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PdfCheckBoxDataModel)) {
            return false;
        }
        PdfCheckBoxDataModel model = (PdfCheckBoxDataModel) obj;
        return ModelUtils.checkNullOrEquals(id, model.id) && ModelUtils.checkNullOrEquals(selected, model.selected);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, selected);
    }
}
