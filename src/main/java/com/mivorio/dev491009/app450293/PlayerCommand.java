/*
 * Holds one constant, SEEK_TO, for asking AudioPlayer about seeking.
 */
package com.mivorio.dev491009.app450293;

/**
 * Operations that AudioPlayer may or may not be able to do with the source it holds.
 */
enum PlayerCommand {
    SEEK_TO
}
