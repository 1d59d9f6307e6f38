/*
 * Fills the same three ordinal-to-case tables as SwitchMapHolder, once at class initialization:
 * playlist status maps to 1 to 3, player state to 1 to 4, and repeat mode to 1 to 3.
 */
package com.mivorio.dev491009.app450293;

// Ordinal-to-case tables for switches over these enums.
final class SwitchMapHolderAlt2 {
    /**
     * Any PlaylistStatus ordinal without an assignment below stays 0 and so falls outside every
     * numbered case.
     */
    static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // Created only after errorTypeMap's entries are set. Slots for PlayerState constants not
        // named below stay 0.
        playerStateMap = new int[PlayerState.values().length];
        // A missing constant raises NoSuchFieldError, which is swallowed entry by entry so that
        // one gap cannot stop the rest of the table from filling.
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // Sized to RepeatMode.values(). Same per-entry handling as above.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
