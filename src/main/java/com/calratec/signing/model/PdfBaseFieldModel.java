/*
 * Defines the id, rectangle and clickable flag shared by the PDF field models, which extend it.
 * Its own equals is not overridden, and the subclass equals methods shown compare id and rectangle
 * but never the clickable flag.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/*
* Base PdfField model
* id: PdfField id
* rectangle: PdfField rectangle
*/

public class PdfBaseFieldModel implements Serializable{
    private String id;
    private PdfRectangleModel rectangle;
    /**
     * Starts as true, but the setter accepts null; unboxing a null result of getClickable into a
     * boolean throws NullPointerException.
     */
    private Boolean isClickable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PdfRectangleModel getRectangle() {
        return rectangle;
    }

    public void setRectangle(PdfRectangleModel rectangle) {
        this.rectangle = rectangle;
    }

    public Boolean getClickable() {
        return isClickable;
    }

    public void setClickable(Boolean clickable) {
        isClickable = clickable;
    }
}
