/*
 * Collects tag values through chained setters and turns them into a TrackInfo with one build()
 * call. Any setter that is never called leaves its field null.
 */
package com.mivorio.dev491009.app450293;

final class TrackInfoBuilder {

    private String title;
    private String artist;
    private String album;
    private String date;
    private String duration;
    private String genre;

    TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    /**
     * The date tag is what TrackInfo gives as the year.
     */
    TrackInfoBuilder setDate(String date) {
        this.date = date;
        return this;
    }

    TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new TrackInfo from the current values, so one builder can be changed and
     * built again without touching earlier results.
     */
    TrackInfo build() {
        return new TrackInfo(title, artist, album, date, duration, genre);
    }
}
