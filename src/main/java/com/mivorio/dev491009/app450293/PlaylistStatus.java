/*
 * States of a playlist job across loading, expanding and saving. Each phase has an in-progress
 * value, an error value and a cancelled value.
 */
package com.mivorio.dev491009.app450293;

/**
 * Status of a RadioNNNNN_PlaylistManager job, stored by name under STATUS.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
