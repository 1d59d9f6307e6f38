/*
 * Immutable holder of six display strings for one item, set once in the constructor and only read
 * back through the getters. No argument is checked, so a field may be null or empty exactly as it
 * was passed in.
 */
package com.mivorio.dev491009.app450293;

/**
 * The fields of Radio89320's track info dialog for one item, from its file tags or its stream's
 * SHOUTCAST statistics.
 */
final class AudioInfo {
    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String shoutcast;
    private final String description;

    AudioInfo(String title, String artist, String album, String year, String shoutcast, String description) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.shoutcast = shoutcast;
        this.description = description;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getShoutcast() {
        return shoutcast;
    }

    String getDescription() {
        return description;
    }
}
