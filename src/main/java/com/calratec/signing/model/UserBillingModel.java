package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Type of AdditionalDataModel.billing; the code reads none of its fields.
 */
public class UserBillingModel implements Serializable {
}
