/*
 * Holds a stream's title and station name, both empty by default.
 */
package com.mivorio.dev491009.app450293;

final class StreamMetadata {

    String title = "";
    String stationName = "";
}
