package com.calratec.signing.model;

import java.io.Serializable;

/**
 * Type of SignatureRectangleModel corners; the code reads none of its fields.
 */
public class RectanglePointModel implements Serializable {
}
