/*
 * These constants are saved by name in preferences, so renaming one changes the stored value.
 */
package com.mivorio.dev491009.app450293;

/**
 * How Playlist.moveToNext and moveToPrevious behave at a track's end and at the playlist's ends.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
