/*
 * Extracts the FileN locations from PLS playlist text, ordered by the number N, and lists the MIME
 * types that identify such a body.
 */
package com.mivorio.dev491009.app450293;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * PLS playlist: the FileN=location entries, in the order of N.
 */
final class PlsPlaylist {

    public static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "audio/x-scpls", "audio/scpls", "application/pls+xml"));

    private PlsPlaylist() {
    }

    public static List<String> parse(String body) {
        Map<Integer, String> files = new TreeMap<Integer, String>();
        // The \r\n alternative is tried first, so a CRLF ending counts as one break and not two.
        for (String line : body.split("\r\n|\r|\n")) {
            int equals = line.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            if (key.length() > 4 && key.substring(0, 4).equalsIgnoreCase("file")) {
                try {
                    // Example: File10=c, File2=b, File1=a gives [a, b, c], because TreeMap sorts
                    // the integers. A repeated N keeps the later value, and FileX is skipped.
                    files.put(Integer.valueOf(key.substring(4)), line.substring(equals + 1).trim());
                } catch (NumberFormatException e) {
                    // not a FileN key
                }
            }
        }
        return new ArrayList<String>(files.values());
    }
}
