/*
 * Serializable result holding an attachment id and its file extension.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class AttachFileToPdfReturnModel implements Serializable {
    private String attachmentId;
    private String fileExt;

    /**
     * Leaves both fields null; the setters must fill them.
     */
    public AttachFileToPdfReturnModel() {
    }

    /**
     * Order is id then extension; both are Strings, so swapping them still compiles.
     */
    public AttachFileToPdfReturnModel(String attachmentId, String fileExt) {
        this.attachmentId = attachmentId;
        this.fileExt = fileExt;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

}
