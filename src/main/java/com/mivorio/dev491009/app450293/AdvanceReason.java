/*
 * AudioService passes MANUAL from skip and AUTOMATIC from onCompletion.
 */
package com.mivorio.dev491009.app450293;

/**
 * Why Playlist.moveToNext is called: MANUAL for the user's next button, AUTOMATIC when a track
 * has ended (then ONE_TRACK repeats it).
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
