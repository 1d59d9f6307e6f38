/*
 * Static lookup tables that map enum constants to small case numbers for switch statements. Each
 * array is sized to its enum's constant count and filled in the static initializer. The listed
 * constants get 1, 2, 3 and so on, and every other slot keeps the default 0. Each store sits in
 * its own try that ignores NoSuchFieldError, so if a named constant is absent at run time only
 * that entry stays 0, the later stores still run and the class still loads.
 */
package com.mivorio.dev491009.app450293;

final class SwitchMaps4
{

    /**
     * Sized and indexed by PlaylistStatus ordinals: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3.
     */
    static final int $SwitchMap$com$mivorio$dev491009$app450293$CacheError[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$CacheError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$CacheError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$CacheError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4. For example,
        // table[PlayerState.Paused.ordinal()] reads 4.
        $SwitchMap$com$mivorio$dev491009$app450293$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3; any other RepeatMode constant reads
        // as 0.
        $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
    }
}
