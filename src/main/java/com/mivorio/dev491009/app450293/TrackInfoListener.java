package com.mivorio.dev491009.app450293;

/**
 * Receives the tags read by AssetInfoTask or StreamLoadTask. The tasks call onTrackInfoLoaded; an
 * implementer overrides it or one of the other callbacks, which it hands on to.
 */
interface TrackInfoListener {

    default void onTrackInfoLoaded(TrackInfo info) {
        onTrackInfo(info);
        onResult(info);
        onInfoLoaded(info);
        onTrackDetails(info);
        onItemDetailsLoaded(info);
    }

    default void onTrackInfo(TrackInfo info) {
    }

    default void onResult(TrackInfo info) {
    }

    default void onInfoLoaded(TrackInfo info) {
    }

    default void onTrackDetails(TrackInfo info) {
    }

    default void onItemDetailsLoaded(TrackInfo info) {
    }
}
