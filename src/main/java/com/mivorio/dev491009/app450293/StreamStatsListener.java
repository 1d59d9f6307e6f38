/*
 * Single callback that hands each StreamStats snapshot to the object waiting for it.
 */
package com.mivorio.dev491009.app450293;

/**
 * Receives the server statistics read by RemoteInfoTask.
 */
interface StreamStatsListener {

    void onStreamInfo(StreamStats stats);
}
