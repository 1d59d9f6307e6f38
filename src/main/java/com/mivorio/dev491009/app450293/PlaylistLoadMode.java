/*
 * Enum of playlist load modes. PlaylistStorage saves the mode by name, so renaming AUTOMATIC makes
 * older files fail to load.
 */
package com.mivorio.dev491009.app450293;

/**
 * How a playlist is loaded; given to PlaylistBuilder and kept with the playlist.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
