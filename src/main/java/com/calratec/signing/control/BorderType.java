/*
 * Two border kinds, ascender and descender, with no data or behaviour.
 */
package com.calratec.signing.control;

public enum BorderType {
    ASCENDER,
    DESCENDER
}
