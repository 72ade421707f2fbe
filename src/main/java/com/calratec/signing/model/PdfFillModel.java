/*
 * Groups the inputs for one fill request: the field values to write, plus output settings for TIFF
 * output, resolution, image type, width, scaling, and a free-form JSON object. isTiff, dpi,
 * imageType and scaling start with fixed defaults that setters can replace.
 */
package com.calratec.signing.model;

import com.google.gson.JsonObject;

public class PdfFillModel {

    private PdfDataModel pdfData;
    private Boolean isTiff = false;
    private Integer dpi = 288;
    private Integer imageType = 2;
    /**
     * Unlike the other output settings, width has no default and stays null until set.
     */
    private Integer width = null;
    private Double scaling = 0.7;
    private JsonObject optionalData;

    public PdfDataModel getPdfData() {
        return pdfData;
    }

    public void setPdfData(PdfDataModel pdfData) {
        this.pdfData = pdfData;
    }

    public Boolean getTiff() {
        return isTiff;
    }

    public void setTiff(Boolean tiff) {
        isTiff = tiff;
    }

    public Integer getDpi() {
        return dpi;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public Integer getImageType() {
        return imageType;
    }

    public void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Double getScaling() {
        return scaling;
    }

    public void setScaling(Double scaling) {
        this.scaling = scaling;
    }

    public JsonObject getOptionalData() {
        return optionalData;
    }

    public void setOptionalData(JsonObject optionalData) {
        this.optionalData = optionalData;
    }
}
