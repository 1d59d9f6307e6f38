/*
 * Pulls track locations out of an XSPF document with an XmlPullParser, walking the events once and
 * keeping the text of each location element that sits inside a track element. parse is static and
 * keeps no state between calls. contentTypes holds the MIME type that goes with this format.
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
 * XSPF playlist: the location of every track, in document order. A malformed document gives the
 * locations read before the fault.
 */
final class XspfPlaylist {

    public static final Collection<String> contentTypes = Collections.unmodifiableList(Arrays.asList(
            "application/xspf+xml"));

    private XspfPlaylist() {
    }

    /**
     * Never returns null; a document without track locations gives an empty list.
     */
    public static List<String> parse(String body) {
        List<String> urls = new ArrayList<String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            // True only between a track start tag and its end tag, so location elements elsewhere,
            // such as the playlist's own location, are skipped.
            boolean inTrack = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "track".equals(parser.getName())) {
                    inTrack = true;
                } else if (event == XmlPullParser.END_TAG && "track".equals(parser.getName())) {
                    inTrack = false;
                } else if (event == XmlPullParser.START_TAG && inTrack && "location".equals(parser.getName())) {
                    // Whitespace around the text is trimmed and empty results are dropped, so
                    // "<location> </location>" adds nothing.
                    String location = XmlParserUtils.readText(parser).trim();
                    if (location.length() > 0) {
                        urls.add(location);
                    }
                    // readText has already moved past the end tag
                    event = parser.getEventType();
                    // continue skips the parser.next() below, which would otherwise pass over the
                    // event readText left the parser on.
                    continue;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are only printed, and the list collected so far is still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return urls;
    }
}
