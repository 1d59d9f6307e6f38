/*
 * Fetches the current title and station name of an ICY audio stream in an AsyncTask and passes
 * them to a MetadataListener. fetchMetadata takes the station name from the icy-name header, and
 * the metadata interval from icy-metaint, found in the headers or by scanning the raw response. It
 * then skips that many audio bytes, reads the length-prefixed metadata block and takes StreamTitle
 * from parseMetadata. onPostExecute delivers the result unless the task was cancelled or the
 * listener was cleared.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamTitleFetcher extends AsyncTask {

    private String url;

    private long startTime;

    private MetadataListener listener;

    /**
     * Limit for the raw header scan; the elapsed time is compared with it about every 32K
     * characters.
     */
    private long timeoutMillis;

    /**
     * Set when the response has a playlist content type, the header scan times out, or no metadata
     * interval is found.
     */
    private boolean failed = false;

    /**
     * Time at which the interval became known and byte counting began; onCancelled resets it to 0.
     */
    private long dataStart;

    public StreamTitleFetcher(MetadataListener listener, long timeoutMillis) {
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    private StreamMetadata fetchMetadata(String... url) {
        StreamMetadata result = new StreamMetadata();

        InputStream is = null;

        try {
            this.url = url[0];
            this.startTime = System.currentTimeMillis();
            URL mURL = new URL(this.url);
            URLConnection conn = mURL.openConnection();
            // Asks the server to interleave metadata blocks with the audio and to report their
            // spacing in icy-metaint.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");

            conn.connect();

            int dataBytes = -1;

            Map<String, List<String>> headers = conn.getHeaderFields();

            is =  new BufferedInputStream(conn.getInputStream());

            if (headers.containsKey("icy-name")) {
                result.stationName = headers.get("icy-name").get(0);
            }

            if (headers.containsKey("icy-metaint")) {
                // Client supports metadata and has asked for it:

                dataBytes = Integer.parseInt(headers.get("icy-metaint").get(0));

            }
            else {
                // No icy-metaint header, so look for it in the raw response text.
                // Give up if the connection matches one of the known content types:
                final List codecs = new ArrayList<>(M3uPlaylist.contentTypes.size() + PlsPlaylist.contentTypes.size() + AsxPlaylist.contentTypes
                        .size() + XspfPlaylist.contentTypes.size());
                // If the connection's content type matches any playlist class's contentTypes, the
                // fetch stops with failed set and both fields empty.
                codecs.addAll(M3uPlaylist.contentTypes);
                codecs.addAll(PlsPlaylist.contentTypes);
                codecs.addAll(AsxPlaylist.contentTypes);
                codecs.addAll(XspfPlaylist.contentTypes);
                if(HttpDownloader.matchesContentType(conn, codecs)) {
                    failed = true;
                    return result;
                }

                CharRingBuffer sb = new CharRingBuffer(4096);
                final long maxTime = System.currentTimeMillis();
                int c = 0;
                int tick = 0;

                while ((c = is.read()) != -1) {
                    sb.append((char)c);
                    if(sb.endsWith("\r\n\r\n")) {
                        break;
                    }
                    else if(isCancelled()) {
                        return result;
                    }

                    // The clock is read only about once per 32K characters; a negative elapsed
                    // time, from the clock going backwards, also counts as a timeout.
                    if(tick++ > 32768) {
                        tick = 0;
                        final long elapsedTime = System.currentTimeMillis() - maxTime;
                        if(elapsedTime < 0 || elapsedTime >= timeoutMillis) {
                            failed = true;
                            return result;
                        }
                    }
                }

                // Search what was read, also when the stream ended before the header end
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                // The line must be framed by CRLFs; a line "icy-metaint: 8192" puts 8192 in group
                // 2.
                Matcher m = p.matcher(sb.toString());
                if(m.find()) {
                    dataBytes = Integer.parseInt(m.group(2));
                }
            }

            if(dataBytes == -1) {
                failed = true;
                return result;
            }

            dataStart = System.currentTimeMillis();

            StringBuilder metaDataBlock = new StringBuilder(4080);
            int c = 0;
            int bytesFromStart = 0;
            // A byte from read() is at most 255, so a block is at most 255 * 16 = 4080 bytes,
            // which matches the builder's capacity.
            int maxMetadata = 4080;

            while ((c = is.read()) != -1)
            {
                ++bytesFromStart;
                if (bytesFromStart == dataBytes + 1) {
                    // Example: with dataBytes 16000 and a length byte of 3 at byte 16001, bytes
                    // 16002 to 16049 are metadata and the loop stops at 16049; a length byte of 0
                    // stops it at 16001 with an empty block.
                    maxMetadata = c * 16;
                }

                boolean inBlock = bytesFromStart > dataBytes + 1 && bytesFromStart <= dataBytes + 1 + maxMetadata;

                // Zero bytes that pad the block are dropped.
                if (inBlock && c != 0) {
                    metaDataBlock.append((char) c);
                }

                if (bytesFromStart >= dataBytes + 1 + maxMetadata || isCancelled()) {
                    break;
                }
            }

            Map<String, String> metadata = parseMetadata(metaDataBlock.toString());

            if (metadata.containsKey("StreamTitle")) {
                result.title = metadata.get("StreamTitle");
                result.title = result.title.trim();
            }
        } catch (MalformedURLException e) {

        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Every handled path returns this, including swallowed URL and I/O errors, carrying
        // whatever fields were filled before the stop.
        return result;
    }

    /**
     * Splits on ';' and keeps each piece shaped key='value' with a letters-only key; for example,
     * "StreamTitle='Band - Song';" maps StreamTitle to Band - Song, and a later duplicate key
     * replaces an earlier one.
     */
    private static Map<String, String> parseMetadata(String metadata) {
        Map<String, String> metadataMap = new HashMap<String, String>();

        String[] metadataPairs = metadata.split(";");

        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

        for(int i = 0; i < metadataPairs.length; ++i) {
            Matcher m = p.matcher(metadataPairs[i]);
            if(m.find()) {
                metadataMap.put(m.group(1), m.group(2));
            }
        }

        return metadataMap;
    }

    public final void clearListener() {
        listener = null;
    }

    public final String getUrl() {
        return url != null ? url : "";
    }

    @Override
    protected final Object doInBackground(Object[] urls) {
        return fetchMetadata((String)urls[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        StreamMetadata metadata = (StreamMetadata)result;

        if(isCancelled()) {
            // nothing to do
        }
        else {
            if(listener != null) {
                if(metadata != null) {
                    listener.onMetadata(metadata.title, metadata.stationName);
                }
                else {
                    listener.onMetadata("", "");
                }
            }
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation; clearing listener, url and
     * dataStart leaves nothing to deliver or report.
     */
    @Override
    protected final void onCancelled() {
        listener = null;
        url = "";
        dataStart = 0;
    }
}
