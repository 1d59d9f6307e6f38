/*
 * Fixed holder for the tag values of one track, made by TrackInfoBuilder and passed to
 * TrackInfoListener. Only artist, album, year and genre have getters.
 */
package com.mivorio.dev491009.app450293;

/**
 * Tags read from an audio file or stream; any field may be null when the file has no such tag.
 */
final class TrackInfo {

    /**
     * Every field is null, and all empty() calls share this one instance.
     */
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Arguments are stored as given, with no null replacement, unlike the song title in
     * StreamStats.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The result of a lookup that read nothing.
     */
    static TrackInfo empty() {
        return EMPTY;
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

    String getGenre() {
        return genre;
    }
}
