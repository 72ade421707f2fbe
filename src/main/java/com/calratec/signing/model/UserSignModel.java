package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Type of AdditionalDataModel.signs; the code reads none of its fields.
 */
public class UserSignModel implements Serializable {
}
