/*
 * Two-valued focus flag that AudioService keeps and AudioFocusHelper resets to NoFocus on a loss.
 */
package com.mivorio.dev491009.app450293;

/**
 * Whether AudioService holds the audio focus.
 */
enum AudioFocusState {
    NoFocus,
    Focused
}
