/*
 * Holds three static tables, filled once when the class loads, that turn an enum constant's
 * ordinal into a small case number from 1 upward so a switch can branch on an int.
 */
package com.mivorio.dev491009.app450293;

// Ordinal lookup tables for switches over these enums.
final class SwitchMaps2
{

    /**
     * Sized and indexed by PlaylistStatus ordinals, it maps ERROR_SAVING, ERROR_LOADING and
     * ERROR_EXPANDING to 1, 2 and 3.
     */
    static final int $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[];
    /**
     * Maps Preparing, Stopped, Playing and Paused to 1 through 4.
     */
    static final int $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[];
    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to 1 through 3.
     */
    static final int $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[];
    static
    {
        // Each array is as long as its enum's value count, so every ordinal has a slot, and any
        // constant not listed keeps 0 and matches no case.
        $SwitchMap$com$mivorio$dev491009$app450293$ErrorType = new int[PlaylistStatus.values().length];
        try
        {
            // Catching NoSuchFieldError per entry lets the class still load if a named constant is
            // absent from the enum at run time, and that entry then stays 0.
            $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        $SwitchMap$com$mivorio$dev491009$app450293$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
    }
}
