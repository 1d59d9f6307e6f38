/*
 * Carries the URL and path of one deletion so that the result, delivered by
 * FileDeleteTask.onPostExecute, updates and reports the right entry.
 */
package com.mivorio.dev491009.app450293;

/**
 * Finishes AudioCacheService.deleteCachedFile once FileDeleteTask has run: a deleted file resets
 * the entry and is reported as DELETED, a file that could not be deleted as an ERROR for the URL.
 */
final class FileDeleteCallback {
	final AudioCacheService service;
	final String url;
	final String path;

	FileDeleteCallback(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			// The flag is cleared and the state set to READY before the broadcast, so receivers
			// see the reset entry.
			service.setItemFlag(url, false);
			service.setStatus(url, CacheState.READY);
			service.broadcastDeleted(url, path);
		} else {
			service.broadcastFileError(url);
		}
	}
}
