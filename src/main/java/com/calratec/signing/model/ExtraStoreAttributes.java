package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Type of EnrollmentModel.extraStoreAttributes; the code reads none of its fields.
 */
public class ExtraStoreAttributes implements Serializable {
}
