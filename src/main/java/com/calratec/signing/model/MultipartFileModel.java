/*
 * Carries one uploaded file's name, MIME content type and raw bytes, set once in the constructor
 * and read through getters.
 */
package com.calratec.signing.model;

import java.io.Serializable;

/**
 * One file part of a multipart upload.
 */
public class MultipartFileModel implements Serializable {

    private String fileName;
    private String contentType;
    private byte[] content;

    public MultipartFileModel(String fileName, String contentType, byte[] content) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.content = content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the stored array itself, not a copy, so writing to it changes this part's content.
     */
    public byte[] getContent() {
        return content;
    }
}
