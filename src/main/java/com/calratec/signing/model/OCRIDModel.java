package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Request body; the code sets none of its fields.
 */
public class OCRIDModel implements Serializable {
}
