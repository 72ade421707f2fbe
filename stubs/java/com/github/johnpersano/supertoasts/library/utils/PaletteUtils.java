// Stand-in for SuperToasts' PaletteUtils: colours from their hex text.
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public class PaletteUtils {
    /** "2196F3" (RRGGBB, or AARRGGBB) to an opaque colour int. */
    public static int getSolidColor(String color) {
        return Color.parseColor("#" + color);
    }
}
