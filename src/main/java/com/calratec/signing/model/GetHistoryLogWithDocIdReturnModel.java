package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Server reply; the code reads none of its fields.
 */
public class GetHistoryLogWithDocIdReturnModel implements Serializable {
}
