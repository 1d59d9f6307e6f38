/*
 * Builds the same three ordinal-to-case tables as EnumSwitchMap, with identical numbering, once
 * when the class loads. A switch driven by these tables takes its default branch for any constant
 * whose slot is left at 0.
 */
package com.mivorio.dev491009.app450293;

final class EnumSwitchMapB2 {
    /**
     * Sized from PlaylistStatus even though the name says ErrorState: ERROR_SAVING gives 1,
     * ERROR_LOADING 2, ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev491009$app450293$ErrorState = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev491009$app450293$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode;
    static {
        // A NoSuchFieldError for one absent constant is swallowed, so only that slot stays 0 and
        // the other tables are still filled.
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$ErrorState[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e1) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$ErrorState[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$ErrorState[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // Preparing gives 1, Stopped 2, Playing 3, Paused 4; each array is created before its
        // stores, in the same order as the field declarations.
        $SwitchMap$com$mivorio$dev491009$app450293$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
        // OFF gives 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e10) {
        }
    }
}
