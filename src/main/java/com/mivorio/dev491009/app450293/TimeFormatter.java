/*
 * Turns a millisecond count into an m:ss label by integer division, so leftover milliseconds are
 * dropped and minutes grow past 59 unpadded: 3600000 gives "60:00".
 */
package com.mivorio.dev491009.app450293;

/**
 * Formats a playback position in milliseconds as minutes and seconds: 83000 gives "1:23".
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(int ms) {
        int seconds = ms / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
