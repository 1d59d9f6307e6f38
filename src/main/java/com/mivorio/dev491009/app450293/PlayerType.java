/*
 * Choices are stored by name, so renaming a constant breaks reading saved choices.
 */
package com.mivorio.dev491009.app450293;

/**
 * Play mode chosen in PodcastPreferences (DEFAULT_PLAY_MODE, stored by name): play from the network,
 * or download first.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
