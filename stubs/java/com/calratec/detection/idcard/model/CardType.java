// Stand-in for the ID-card detection library's CardType: the kinds of card it reads.
package com.calratec.detection.idcard.model;

public enum CardType {
    /** The chip ID card with the photo on the left. */
    NEW_ID
}
