/*
 * Keeps a fixed copy of a station's items plus mutable play state: the cursor, play mode, repeat
 * mode and last player state. moveToNext and moveToPrevious walk the items in play order. That
 * order is list order, or in SHUFFLE a permutation drawn when the mode is switched on.
 * orderPosition and orderIndex translate between list indexes and positions in that order. The
 * item list never changes after construction, so the shuffle order stays valid until the mode is
 * switched again.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's list of AudioItems with a cursor (the current index, -1 for none), play order,
 * repeat mode and the player state last seen for it. Two playlists with the same id are the same
 * playlist; the activity, the service and the playlist manager share one object by reference.
 * Made by PlaylistBuilder.
 */
public class Playlist {
    private final String id;
    private final String name;
    private final String description;
    private final String category;
    private final String imageUrl;
    private final String link;
    private final String author;
    private final String folder;
    private final String owner;
    private final PlaylistLoadMode loadMode;
    private final List<AudioItem> tracks;

    /**
     * -1 means no current item; every setter and move keeps it either -1 or a valid index.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    /** Play order while in SHUFFLE: a permutation of the indexes. */
    private List<Integer> shuffleOrder;
    /**
     * One generator per playlist, reused by every switch into SHUFFLE.
     */
    private final Random random = new Random();

    Playlist(String id, String name, String description, String category, String imageUrl,
            String link, String author, String folder, String owner, PlaylistLoadMode loadMode,
            List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.imageUrl = imageUrl;
        this.link = link;
        this.author = author;
        this.folder = folder;
        this.owner = owner;
        this.loadMode = loadMode;
        // Copied, so later changes to the caller's list do not reach this playlist.
        this.tracks = new ArrayList<AudioItem>(tracks);
    }

    /**
     * True when an entry of the types array is a playlist URL, so the list has to be expanded by
     * the playlist manager before it can be played. filesRes must name an array of the same
     * length.
     */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        // Stops at the shorter array; the first PLAYLIST entry returns true.
        for (int i = 0; i < types.length && i < files.length; i++) {
            // A type string that names no AudioSource constant makes valueOf throw
            // IllegalArgumentException.
            if (AudioSource.valueOf(types[i]) == AudioSource.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before playlists are compared; nothing needs preparing.
     */
    public static void prepareComparison() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Assets folder of the ASSET entries ("" = the assets root).
     */
    public String getFolder() {
        return folder;
    }

    public String getOwner() {
        return owner;
    }

    public PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    public List<AudioItem> getTracks() {
        // Read-only view; trying to add or remove through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(tracks);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an index outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * The cache key (URI) of the item at index, or null.
     */
    public String getItemUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            // The first match wins, tested by AudioItem.matches rather than equals.
            if (tracks.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        // A null uri stops the loop at once and gives -1.
        for (int i = 0; uri != null && i < tracks.size(); i++) {
            if (uri.equals(tracks.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Any index outside the list sets "no current item" (-1).
     */
    public void setCurrentIndex(int index) {
        // With 3 items, 2 stays 2, while 3 or -5 becomes -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when the cursor is -1.
        return index != -1 && index == currentIndex;
    }

    /**
     * Same playlist: same id, whatever its contents. A null playlist never matches.
     */
    public boolean matches(Playlist other) {
        // A null id never matches, not even the same object; isIdenticalTo compares references
        // instead.
        return other != null && id != null && id.equals(other.id);
    }

    public boolean isIdenticalTo(Playlist other) {
        return this == other;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /**
     * Switching to SHUFFLE draws a new play order that starts at the current item.
     */
    public void setPlaylistMode(PlaylistMode playlistMode) {
        // Only a change into SHUFFLE draws a new order. Setting SHUFFLE while already in it keeps
        // the old order, and leaving SHUFFLE keeps a stale list that isShuffled then ignores.
        if (playlistMode == PlaylistMode.SHUFFLE && this.playlistMode != PlaylistMode.SHUFFLE) {
            shuffleOrder = new ArrayList<Integer>();
            // Example: with 4 items and current 2, indexes 0, 1 and 3 are shuffled, say to 3, 0,
            // 1, and then 2 is put in front, giving 2, 3, 0, 1. With current -1, every index is
            // shuffled and none is put in front.
            for (int i = 0; i < tracks.size(); i++) {
                if (i != currentIndex) {
                    shuffleOrder.add(i);
                }
            }
            Collections.shuffle(shuffleOrder, random);
            if (isValidIndex(currentIndex)) {
                shuffleOrder.add(0, currentIndex);
            }
        }
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    /**
     * Moves the cursor to the next item in play order. A track that ended by itself
     * (AUTOMATIC) is repeated under ONE_TRACK. At the end of the order ALL_TRACKS starts over,
     * otherwise the cursor stays and false is returned. With no current item the first item in
     * play order becomes current.
     */
    public boolean moveToNext(AdvanceReason reason) {
        // An empty list never moves the cursor and returns false.
        if (tracks.isEmpty()) {
            return false;
        }
        // Under ONE_TRACK, any reason except MANUAL keeps the same index and still returns true;
        // with no current item it falls through to normal advancing.
        if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL
                && isValidIndex(currentIndex)) {
            return true;
        }
        // No current item gives position -1 + 1 = 0, the first item in play order. Example in list
        // order with 3 items and current 2: position 3 reaches the end, so OFF returns false and
        // ALL_TRACKS wraps to 0.
        int position = orderPosition(currentIndex) + 1;
        if (position >= tracks.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = orderIndex(position);
        return true;
    }

    /**
     * Moves the cursor to the previous item in play order. Before the first item ALL_TRACKS goes
     * round to the last one, otherwise the cursor stays and false is returned.
     */
    public boolean moveToPrevious() {
        if (tracks.isEmpty()) {
            return false;
        }
        int position = orderPosition(currentIndex);
        // No current item selects the first item in play order rather than failing.
        if (position == -1) {
            position = 0;
        } else if (position == 0) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // With 5 items and ALL_TRACKS, going back from position 0 lands on position 4.
            position = tracks.size() - 1;
        } else {
            position--;
        }
        currentIndex = orderIndex(position);
        return true;
    }

    private boolean isShuffled() {
        // When the shuffle order is missing or its size differs from the list, positions are plain
        // list indexes.
        return playlistMode == PlaylistMode.SHUFFLE && shuffleOrder != null
                && shuffleOrder.size() == tracks.size();
    }

    /**
     * Returns -1 for no current item, which callers treat as before the first position.
     */
    private int orderPosition(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        return isShuffled() ? shuffleOrder.indexOf(index) : index;
    }

    private int orderIndex(int position) {
        // position must lie between 0 and size - 1; the callers ensure this, and otherwise get
        // throws IndexOutOfBoundsException.
        return isShuffled() ? shuffleOrder.get(position) : position;
    }
}
