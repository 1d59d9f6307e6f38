package com.mivorio.dev491009.app450293;

/**
 * Receives the server statistics read by RemoteInfoTask. The task calls onStreamInfo; an
 * implementer overrides it or one of the other callbacks, which it hands on to.
 */
interface MetadataListener2 {

    default void onStreamInfo(StreamStats stats) {
        onMetadata(stats);
        onMetadataLoaded(stats);
        onMetadataReceived(stats);
        onResult(stats);
        onStatsLoaded(stats);
        onStreamStatsLoaded(stats);
        onStreamStatus(stats);
    }

    default void onMetadata(StreamStats stats) {
    }

    default void onMetadataLoaded(StreamStats stats) {
    }

    default void onMetadataReceived(StreamStats stats) {
    }

    default void onResult(StreamStats stats) {
    }

    default void onStatsLoaded(StreamStats stats) {
    }

    default void onStreamStatsLoaded(StreamStats stats) {
    }

    default void onStreamStatus(StreamStats stats) {
    }
}
