/*
 * Two constants, ISO2007 and ISO2014, naming selectable ISO variants.
 */
package com.calratec.signing.utils;

public enum IsoType {
        ISO2007,
        ISO2014
    }
