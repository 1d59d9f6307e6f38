/*
 * Static helpers around one HttpURLConnection. openConnection connects and turns error statuses
 * into an IOException. matchesContentType compares the response's media type with an accepted set.
 * saveToFile streams the body to disk, reports progress to a ProgressCallback that can stop it,
 * and always closes both streams and disconnects.
 */
package com.mivorio.dev491009.app450293;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

/**
 * HTTP helpers for downloads: open a connection, check its content type, save its body to a file.
 */
final class HttpDownloader {

    private HttpDownloader() {
    }

    /**
     * Connects with the given Accept header (if not null), extra request headers (if not null) and
     * timeouts. An HTTP error status is thrown as an IOException.
     */
    static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers,
            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        // The cast means only HTTP and HTTPS URLs work; another scheme fails with
        // ClassCastException, not IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        connection.connect();
        int status = connection.getResponseCode();
        // Every status below 400 passes, including a 3xx that was not followed; 4xx and 5xx
        // disconnect first, giving a message such as "HTTP 404 Not Found: " plus the URL.
        if (status >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + url);
        }
        return connection;
    }

    /**
     * True if the connection's content type, without parameters and ignoring case, is one of types.
     */
    static boolean matchesContentType(URLConnection connection, Collection<String> types) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        // Parameters are cut off before comparing, for example "audio/mpeg; charset=UTF-8" becomes
        // "audio/mpeg".
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        contentType = contentType.trim();
        for (String type : types) {
            if (contentType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the body to file. The callback gets the content length first, then the running count
     * after every block; when it returns true the transfer stops and the partial file is deleted.
     */
    static void saveToFile(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException {
        long length = connection.getContentLength();
        // getContentLength is -1 when the length is unknown or too large for an int, and then the
        // callback is never told a total.
        if (length > 0) {
            callback.addBytes(length);
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        boolean stopped = false;
        try {
            byte[] buffer = new byte[8192];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // The stop check runs after each block of up to 8192 bytes, so a stop takes effect
                // only at a block boundary.
                if (callback.onProgress(written)) {
                    stopped = true;
                    break;
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        // The partial file is deleted only after its stream is closed in the finally block.
        if (stopped) {
            file.delete();
        }
    }
}
