/*
 * Contract for reporting a transfer's expected size and running byte count, with a way for the
 * receiver to stop it.
 */
package com.mivorio.dev491009.app450293;

/**
 * Told about a transfer by HttpDownloader.saveToFile: addBytes with the expected length, then
 * onProgress with the bytes written so far. Returning true from onProgress stops the transfer.
 */
interface ProgressCallback {

    boolean onProgress(long bytesDownloaded);

    void addBytes(long bytes);
}
