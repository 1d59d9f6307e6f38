/*
 * Minimal handle with only cancel, so a screen can stop any lookup without knowing its class.
 */
package com.mivorio.dev491009.app450293;

/**
 * A running track info lookup, as the screens hold it to cancel it. AsyncTask's cancel(boolean)
 * implements it.
 */
interface TrackInfoTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
