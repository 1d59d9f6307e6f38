/*
 * Holds lookup tables from the ordinals of PlaylistStatus, PlayerState and RepeatMode to case
 * numbers starting at 1, for use by switch statements on those enums. Each entry is filled in its
 * own try block, so a constant missing at run time raises NoSuchFieldError and leaves only that
 * slot at 0.
 */
package com.mivorio.dev491009.app450293;

final class SwitchMaps {

  /**
   * Indexed by PlaylistStatus ordinals: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1,
   * 2 and 3, and every other status stays 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev491009$app450293$ErrorType = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev491009$app450293$PlayerState;
  static final int[] $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode;

  static {
    try { $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; }
    catch (NoSuchFieldError _ex) {}

    // Example: Paused maps to 4, and any PlayerState besides the four listed stays 0.
    $SwitchMap$com$mivorio$dev491009$app450293$PlayerState = new int[PlayerState.values().length];
    try { $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Preparing.ordinal()] = 1; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Stopped.ordinal()] = 2; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Playing.ordinal()] = 3; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$PlayerState[PlayerState.Paused.ordinal()] = 4; }
    catch (NoSuchFieldError _ex) {}

    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode = new int[RepeatMode.values().length];
    try { $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.OFF.ordinal()] = 1; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; }
    catch (NoSuchFieldError _ex) {}
    try { $SwitchMap$com$mivorio$dev491009$app450293$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; }
    catch (NoSuchFieldError _ex) {}
  }
}
