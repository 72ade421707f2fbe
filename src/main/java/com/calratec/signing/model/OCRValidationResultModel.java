/*
 * Holds the outcome of an OCR check: a validated flag and the ID details read. Both are set
 * through setters after construction.
 */
package com.calratec.signing.model;

public class OCRValidationResultModel {
	private IDInformationModel idInformation;
	/**
	 * Defaults to false until setValidated is called.
	 */
	private boolean validated;

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public IDInformationModel getIdInformation() {
		return idInformation;
	}

	public void setIdInformation(IDInformationModel idInformation) {
		this.idInformation = idInformation;
	}

	@Override
	public String toString() {
		// Prints "null" for idInformation when it is unset, and otherwise relies on
		// IDInformationModel's own toString.
		return "OCRValidationResultModel{validated=" + validated + ", idInformation=" + idInformation + "}";
	}
}
