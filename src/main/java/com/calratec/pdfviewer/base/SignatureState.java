/*
 * Three signature states: NoSupport, Unsigned and Signed.
 */
package com.calratec.pdfviewer.base;

public enum SignatureState {
	NoSupport,
	Unsigned,
	Signed
}
