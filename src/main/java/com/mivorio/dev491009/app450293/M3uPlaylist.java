/*
 * Turns M3U text into a list of location strings; PlaylistBuilder picks this parser when the
 * server's Content-Type is one of contentTypes.
 */
package com.mivorio.dev491009.app450293;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * M3U playlist: one location a line; blank lines and lines starting with '#' are skipped.
 */
final class M3uPlaylist {

    public static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

    private M3uPlaylist() {
    }

    public static List<String> parse(String body) {
        List<String> urls = new ArrayList<String>();
        // CRLF, CR and LF all end a line. The lines a, #x, an empty one and " b " give a and b,
        // and an empty body gives an empty list.
        for (String line : body.split("\r\n|\r|\n")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                urls.add(line);
            }
        }
        return urls;
    }
}
