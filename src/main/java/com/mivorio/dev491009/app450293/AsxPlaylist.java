/*
 * Pulls stream URLs out of an ASX document with an XmlPullParser, walking every event once. It
 * collects the trimmed href of each ref start tag, skipping empty values and keeping duplicates.
 * contentTypes lists the MIME types read as ASX and is wrapped unmodifiable, so callers cannot
 * change it.
 */
package com.mivorio.dev491009.app450293;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * ASX playlist: the href of every ref element, in document order. Element and attribute names are
 * matched ignoring case. A malformed document gives the refs read before the fault.
 */
final class AsxPlaylist {

    public static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx", "audio/x-ms-wax", "video/x-ms-wvx"));

    private AsxPlaylist() {
    }

    public static List<String> parse(String body) {
        List<String> urls = new ArrayList<String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            // The loop tests the current event before calling next, so the very first event is
            // examined too.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ref".equalsIgnoreCase(parser.getName())) {
                    // Only the tag name is tested, so refs are found at any depth, for example
                    // those nested inside entry elements.
                    String href = XmlParserUtils.getAttributeIgnoreCase(parser, "href").trim();
                    if (href.length() > 0) {
                        urls.add(href);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urls;
    }
}
