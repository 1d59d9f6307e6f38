/*
 * States are sent by name, so renaming a constant breaks code that parses them.
 */
package com.mivorio.dev491009.app450293;

/**
 * State of the player in AudioService, sent by name in the STATE_CHANGED broadcast.
 */
public enum PlayerState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
