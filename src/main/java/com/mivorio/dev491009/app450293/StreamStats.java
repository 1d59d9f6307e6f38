/*
 * Holds one fixed snapshot of a server's status, listener counts, bitrate and song title, read
 * through plain getters. All fields are final and set once in the constructor.
 */
package com.mivorio.dev491009.app450293;

/**
 * Statistics of a SHOUTCAST server as read by RemoteInfoTask. A status of 0 means the stream is
 * offline. empty() is the one instance that stands for "no statistics".
 */
final class StreamStats {

    /**
     * Shared all-zero instance returned by empty(). Its status of 0 marks it offline, so callers
     * can use it where no statistics were read instead of passing null.
     */
    private static final StreamStats EMPTY = new StreamStats(0, 0, 0, 0, 0, 0, "");

    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    StreamStats(int status, int currentListeners, int uniqueListeners, int peakListeners, int maxListeners,
            int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        // Null is turned into an empty string here, which is what lets getSongTitle never return
        // null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    static StreamStats empty() {
        return EMPTY;
    }

    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    /**
     * Never null; "" when the server gave no song title.
     */
    String getSongTitle() {
        return songTitle;
    }
}
