// Stand-in for the ID-card detection library's IDCardDetectionConfiguration.
package com.calratec.detection.idcard.util;

import com.calratec.detection.idcard.model.CardType;

public class IDCardDetectionConfiguration {
    private int hintColor = 0xFF00FF00;
    private boolean skipOcr;

    /** The one kind of card, NEW_ID, is the only one read. */
    public void setCardType(CardType cardType) {
    }

    /** Colour of the frame shown around the card. */
    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    /** When true a scan gives only the card's picture, no identity data. */
    public void setSkipOcr(boolean skipOcr) {
        this.skipOcr = skipOcr;
    }

    public boolean isSkipOcr() {
        return skipOcr;
    }
}
