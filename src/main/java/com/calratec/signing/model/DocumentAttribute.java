/*
 * Groups a document's reminder settings, envelope note and two Boolean flags, all supplied
 * together through the only constructor.
 */
package com.calratec.signing.model;

public class DocumentAttribute {
    /**
     * Fields have package access, so code in this package can change them without the setters.
     */
    DocumentReminder reminder;
    String envelopeNote;
    /**
     * Boxed Booleans may hold null; unboxing one in a condition then throws NullPointerException.
     */
    Boolean finishedDocSending;
    Boolean assignToSomeone;

    public DocumentAttribute(DocumentReminder reminder, String envelopeNote, Boolean finishedDocSending, Boolean assignToSomeone) {
        this.reminder = reminder;
        this.envelopeNote = envelopeNote;
        this.finishedDocSending = finishedDocSending;
        this.assignToSomeone = assignToSomeone;
    }

    public DocumentReminder getReminder() {
        return reminder;
    }

    public void setReminder(DocumentReminder reminder) {
        this.reminder = reminder;
    }

    public String getEnvelopeNote() {
        return envelopeNote;
    }

    public void setEnvelopeNote(String envelopeNote) {
        this.envelopeNote = envelopeNote;
    }

    public Boolean getFinishedDocSending() {
        return finishedDocSending;
    }

    public void setFinishedDocSending(Boolean finishedDocSending) {
        this.finishedDocSending = finishedDocSending;
    }

    public Boolean getAssignToSomeone() {
        return assignToSomeone;
    }

    public void setAssignToSomeone(Boolean assignToSomeone) {
        this.assignToSomeone = assignToSomeone;
    }
}
