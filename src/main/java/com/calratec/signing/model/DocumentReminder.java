/*
 * Holds the reminder rules for a document: an on/off flag, a repeating reminder period and a final
 * reminder before expiry, each number paired with a String type field. All five values come
 * through the only constructor and are not validated.
 */
package com.calratec.signing.model;

public class DocumentReminder {
    /**
     * Boxed, so it may be null, and then unboxing it throws NullPointerException; the fields also
     * have package access.
     */
    Boolean autoReminderEnabled;
    /**
     * Plain int with no check, so zero or a negative period is stored as given; reminderPeriodType
     * is a separate free String.
     */
    int reminderPeriod;
    String reminderPeriodType;
    /**
     * Paired with lastReminderBeforeExpireDateType in the same way; nothing here compares it with
     * reminderPeriod.
     */
    int lastReminderBeforeExpireDate;
    String lastReminderBeforeExpireDateType;

    public DocumentReminder(Boolean autoReminderEnabled, int reminderPeriod, String reminderPeriodType, int lastReminderBeforeExpireDate, String lastReminderBeforeExpireDateType) {
        this.autoReminderEnabled = autoReminderEnabled;
        this.reminderPeriod = reminderPeriod;
        this.reminderPeriodType = reminderPeriodType;
        this.lastReminderBeforeExpireDate = lastReminderBeforeExpireDate;
        this.lastReminderBeforeExpireDateType = lastReminderBeforeExpireDateType;
    }

    public Boolean getAutoReminderEnabled() {
        return autoReminderEnabled;
    }

    public void setAutoReminderEnabled(Boolean autoReminderEnabled) {
        this.autoReminderEnabled = autoReminderEnabled;
    }

    public int getReminderPeriod() {
        return reminderPeriod;
    }

    public void setReminderPeriod(int reminderPeriod) {
        this.reminderPeriod = reminderPeriod;
    }

    public String getReminderPeriodType() {
        return reminderPeriodType;
    }

    public void setReminderPeriodType(String reminderPeriodType) {
        this.reminderPeriodType = reminderPeriodType;
    }

    public int getLastReminderBeforeExpireDate() {
        return lastReminderBeforeExpireDate;
    }

    public void setLastReminderBeforeExpireDate(int lastReminderBeforeExpireDate) {
        this.lastReminderBeforeExpireDate = lastReminderBeforeExpireDate;
    }

    public String getLastReminderBeforeExpireDateType() {
        return lastReminderBeforeExpireDateType;
    }

    public void setLastReminderBeforeExpireDateType(String lastReminderBeforeExpireDateType) {
        this.lastReminderBeforeExpireDateType = lastReminderBeforeExpireDateType;
    }
}
