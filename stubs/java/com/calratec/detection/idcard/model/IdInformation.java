// Stand-in for the ID-card detection library's identity data read from a card (the type that
// OcrResultModel.getIdInformation() returns).
package com.calratec.detection.idcard.model;

/**
 * Holds six values read from a card, set at construction and returned as they are by the getters.
 */
public class IdInformation {
    private final String tckn;
    private final String name;
    private final String surname;
    private final String birthYear;
    private final String docNumber;
    private final String expireDate;

    public IdInformation(String tckn, String name, String surname, String birthYear, String docNumber,
                         String expireDate) {
        this.tckn = tckn;
        this.name = name;
        this.surname = surname;
        this.birthYear = birthYear;
        this.docNumber = docNumber;
        this.expireDate = expireDate;
    }

    public String getTckn() {
        return tckn;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
