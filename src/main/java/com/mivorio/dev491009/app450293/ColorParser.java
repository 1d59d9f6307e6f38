package com.mivorio.dev491009.app450293;

import android.graphics.Color;

/**
 * Parses "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException for anything else.
 */
public final class ColorParser {

    private ColorParser() {
    }

    public static int parse(String color) {
        return Color.parseColor(color);
    }
}
