/*
 * Enumerates pen event kinds, each with a text description and an integer index, and converts an
 * index back to its constant.
 */
package com.elnonor.isolib.data;

/**
 * <>Event Point Listesi</p>
 *
 */
public enum EventPointType {

    PenUp("Pen-Up", 0),
    PenDown("Pen-Down", 1),
    XTurn("X Turning Point", 2),
    YTurn("Y Turning Point", 3),
    FTurn("F Turning Point", 4),
    XTurnType2Flag("X Turning Point Type 2 Flag", 5),
    YTurnType2Flag("Y Turning Point Type 2 Flag", 6),
    FTurnType2Flag("F Turning Point Type 2 Flag", 7);

    private String description;
    /**
     * Index runs 0 to 7 in declaration order, so it equals the constant's ordinal.
     */
    private int index;

    private EventPointType(String description, int index) {
        this.description = description;
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }

    public static EventPointType fromInteger(int value) {
        switch (value) {
            case 0:
                return PenUp;
            case 1:
                return PenDown;
            case 2:
                return XTurn;
            case 3:
                return YTurn;
            case 4:
                return FTurn;
            case 5:
                return XTurnType2Flag;
            case 6:
                return YTurnType2Flag;
            case 7:
                return FTurnType2Flag;
            // Any value outside 0 to 7 returns null rather than throwing, so callers must check
            // the result before use.
            default:
                return null;
        }
    }
}
