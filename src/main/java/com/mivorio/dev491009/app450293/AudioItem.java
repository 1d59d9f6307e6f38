/*
 * Immutable value for one playlist entry, passed between components as a Parcelable. Identity is
 * the pair of URI and source, compared by matches and isSameItem; titles and tags take no part.
 * The source decides how the item is treated: assets are opened from the app's assets, only FILE
 * items are cacheable, and only assets hide their URI.
 */
package com.mivorio.dev491009.app450293;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry. The URI is an asset file name (relative to the playlist's folder), a file
 * URL or a stream URL, and is also the item's key in the audio cache.
 */
public class AudioItem implements Parcelable {
    /**
     * Its null URI makes matches false in every comparison, so the empty item never equals the
     * current item.
     */
    private static final AudioItem EMPTY = new AudioItem(null, "", "", AudioSource.FILE, "", "", "");

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The fields are read back in exactly the order writeToParcel writes them, and the
            // source travels as its enum name.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioSource.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String detail;
    private final AudioSource source;
    private final String album;
    private final String artist;
    private final String year;

    public AudioItem(String uri, String title, String detail, AudioSource source,
            String album, String artist, String year) {
        this.uri = uri;
        this.title = title;
        this.detail = detail;
        this.source = source;
        this.album = album;
        this.artist = artist;
        this.year = year;
    }

    /**
     * The item that stands for "none": it matches no item, itself included.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // A null first item is never the same; a null second item is handled inside matches.
        return a != null && a.matches(b);
    }

    public boolean matches(AudioItem other) {
        // The same URI with a different source counts as a different item, for example one URL
        // listed both as a FILE and as a stream.
        return other != null && uri != null && uri.equals(other.uri) && source == other.source;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public AudioSource getSource() {
        return source;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public boolean isAsset() {
        return source == AudioSource.ASSET;
    }

    /**
     * Only remote files are downloaded to the cache; assets are local and streams never end.
     */
    public boolean isCacheable() {
        return source == AudioSource.FILE;
    }

    /**
     * Shared and now-playing texts name the URI of everything that is not a bundled asset.
     */
    public boolean isUriShown() {
        return source != AudioSource.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(detail);
        // name() needs a non-null source, so every item that is parceled must have one.
        out.writeString(source.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }
}
