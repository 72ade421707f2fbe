package com.calratec.digisignapp.models;

/**
 * Row of PdfAdapter.
 */
public class PdfItemModel {

    private String title;
    private String date;
    private String user;

    public PdfItemModel(String title, String date, String user) {
        this.title = title;
        this.date = date;
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }
}
