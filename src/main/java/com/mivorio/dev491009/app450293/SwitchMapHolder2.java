/*
 * Fills ordinal-indexed tables mapping PlaylistStatus, PlayerState and RepeatMode constants to
 * case numbers from 1 upward; any constant not listed keeps 0.
 */
package com.mivorio.dev491009.app450293;

// Ordinal lookup tables for switches over these enums
final class SwitchMapHolder2 {
	/**
	 * Sized by values().length, so every constant's ordinal is a valid index.
	 */
	static final int[] PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
	static final int[] PLAYER_STATE;
	static final int[] REPEAT_MODE;

	static {
		// Each assignment catches NoSuchFieldError, so a constant absent from the enum at runtime
		// leaves its slot 0 instead of failing class initialization.
		try {
			PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		PLAYER_STATE = new int[PlayerState.values().length];
		try {
			// For example, if Preparing had ordinal 2, PLAYER_STATE[2] would become 1.
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
