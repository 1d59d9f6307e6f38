/*
 * Single callback that hands a finished TrackInfo to the object waiting for it.
 */
package com.mivorio.dev491009.app450293;

/**
 * Receives the tags read by AssetInfoTask or StreamLoadTask.
 */
interface TrackInfoListener {

    void onTrackInfoLoaded(TrackInfo info);
}
