/*
 * Tracks one file download: addBytes adds to a running total, and onProgress forwards the file
 * name, the reported count and that total to the downloader until finished is set, then returns
 * finished.
 */
package com.mivorio.dev491009.app450293;

final class DownloadTracker implements ProgressCallback {

    final FileDownloader downloader;

    private String fileName;
    private long bytesRead;
    volatile boolean finished;

    DownloadTracker(final FileDownloader downloader, final String fileName) {
        this.downloader = downloader;
        this.fileName = fileName;
    }

    @Override
    public final boolean onProgress(long bytesDownloaded) {
        if(!finished) {
            downloader.broadcastProgress(this.fileName, bytesDownloaded, bytesRead);
        }
        return finished;
    }

    @Override
    public final void addBytes(long bytesDownloaded) {
        bytesRead += bytesDownloaded;
    }
}
