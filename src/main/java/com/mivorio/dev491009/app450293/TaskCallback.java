package com.mivorio.dev491009.app450293;

/**
 * Implemented by the track info loaders (AssetInfoTask, StreamLoadTask, RemoteInfoTask), so that a
 * screen can keep any of them as its TrackInfoTask.
 */
interface TaskCallback extends TrackInfoTask {
}
