/*
 * The two orders in which a playlist can play: list order, or shuffled.
 */
package com.mivorio.dev491009.app450293;

/**
 * Play order of a Playlist.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
