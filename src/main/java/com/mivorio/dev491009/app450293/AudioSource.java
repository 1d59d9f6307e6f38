/*
 * Classifies a playlist entry; only STREAM counts as a live stream and only ASSET as local, so
 * FILE and PLAYLIST are neither.
 */
package com.mivorio.dev491009.app450293;

/**
 * Type of a playlist entry, as named in the RadioNNNNN_track_types arrays: a file bundled in the
 * assets, a remote file, a live stream, or a playlist URL (.m3u, .pls, .asx, .xspf) that
 * PlaylistBuilder.addTracks expands into its streams.
 */
public enum AudioSource {
    ASSET,
    FILE,
    STREAM,
    PLAYLIST;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }
}
