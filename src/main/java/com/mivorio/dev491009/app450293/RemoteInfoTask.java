/*
 * Runs one statistics request per execute. doInBackground calls loadStats on the worker thread,
 * which builds the stats URL, reads and parses the XML and returns a StreamStats. onPostExecute
 * then passes that result to the listener on the UI thread. I/O and parse errors become the empty
 * result inside loadStats, so they reach the listener as a result and not as an exception.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the statistics of the SHOUTCAST server that serves a stream URL, from the server's XML
 * page /stats?sid=1 on the same host and port, and reports them to the listener unless cancelled.
 * A server that cannot be reached or read gives StreamStats.empty().
 */
final class RemoteInfoTask extends AsyncTask implements TaskCallback {
    /**
     * Not final because onCancelled clears it, so a cancelled task no longer holds or calls the
     * listener.
     */
    private StreamStatsListener listener;

    RemoteInfoTask(StreamStatsListener listener) {
        this.listener = listener;
    }

    private static String getStatsUrl(String streamUrl) throws IOException {
        URL url = new URL(streamUrl);
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/stats?sid=1").toString();
    }

    private static StreamStats loadStats(String streamUrl) {
        HttpURLConnection connection = null;
        try {
            // A malformed stream URL raises MalformedURLException, which is an IOException, so it
            // also ends in the empty result.
            connection = HttpDownloader.openConnection(getStatsUrl(streamUrl), "text/xml", null, 15000, 15000);
            InputStream in = connection.getInputStream();
            try {
                return parseStats(in);
            } finally {
                // Closes the response stream even when parsing throws; the outer finally then
                // disconnects the connection.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after a caught exception, because every successful path returns from inside
        // the try.
        return StreamStats.empty();
    }

    /**
     * Takes the text of each element inside SHOUTCASTSERVER by its name. A missing or non-numeric
     * count is 0.
     */
    private static StreamStats parseStats(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        Map<String, String> values = new HashMap<String, String>();
        parser.nextTag();
        // A root element other than SHOUTCASTSERVER throws XmlPullParserException here, and
        // loadStats returns the empty result.
        parser.require(XmlPullParser.START_TAG, null, "SHOUTCASTSERVER");
        // nextTag skips whitespace, and the loop stops at the first end tag it reaches. A repeated
        // element name overwrites the earlier value in the map.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            values.put(name, XmlParserUtils.readText(parser));
        }
        // SONGTITLE is passed as read, so it is null when the element is missing.
        return new StreamStats(toInt(values.get("STREAMSTATUS")), toInt(values.get("CURRENTLISTENERS")),
                toInt(values.get("UNIQUELISTENERS")), toInt(values.get("PEAKLISTENERS")),
                toInt(values.get("MAXLISTENERS")), toInt(values.get("BITRATE")), values.get("SONGTITLE"));
    }

    private static int toInt(String value) {
        try {
            // trim lets a padded value such as " 128 " parse to 128; null and a value such as
            // "12k" both give 0.
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        // Only the first argument is used, as the stream URL.
        return loadStats((String) urls[0]);
    }

    @Override
    protected final void onCancelled() {
        // After cancel, AsyncTask calls this on the UI thread in place of onPostExecute.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Both checks keep a cancelled task from calling back, even if the result arrives late.
        if (!isCancelled() && listener != null) {
            listener.onStreamInfo((StreamStats) result);
        }
    }
}
