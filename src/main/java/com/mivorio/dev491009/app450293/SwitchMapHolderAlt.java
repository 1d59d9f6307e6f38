/*
 * Builds the same three ordinal-to-case arrays as PlaybackSwitchMap, with the same values. The
 * first array is indexed by PlaylistStatus, and any constant that is missing at run time leaves
 * its slot at 0.
 */
package com.mivorio.dev491009.app450293;

final class SwitchMapHolderAlt
{
  static final int[] $SwitchMap$com$mivorio$dev491009$app450293$PlaybackError = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev491009$app450293$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode;
  
  static
  {
    // Each assignment has its own try block, so one missing constant leaves only its own slot at
    // 0.
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlaybackError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlaybackError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlaybackError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    $SwitchMap$com$mivorio$dev491009$app450293$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try
    {
      $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
