/*
 * Identity data sent inside OCRIDModel for validation: tckn, name, surname and birth year, fixed
 * at construction and all held as strings.
 */
package com.calratec.signing.model;

import java.io.Serializable;

public class IDInformationModel implements Serializable {

    private String tckn;
    private String name;
    private String surname;
    private String birthYear;

    public IDInformationModel(String tckn, String name, String surname, String birthYear) {
        this.tckn = tckn;
        this.name = name;
        this.surname = surname;
        this.birthYear = birthYear;
    }
}
