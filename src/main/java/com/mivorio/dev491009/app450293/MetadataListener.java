/*
 * Callback that receives a stream's title and station name.
 */
package com.mivorio.dev491009.app450293;

public interface MetadataListener {

    void onMetadata(String title, String stationName);
}
