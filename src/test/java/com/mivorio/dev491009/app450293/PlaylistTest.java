/*
 * Builds playlists of plain asset tracks and moves their cursor directly. Each test checks where
 * moveToNext and moveToPrevious land, and when they refuse, under each play order and repeat mode.
 * Only Playlist's own state is involved; nothing is played.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Cursor moves of a playlist under each play order and repeat mode. */
public class PlaylistTest {

    /**
     * Every track is an ASSET named fileN.mp3 and titled Track N, with the other fields empty.
     */
    private static Playlist playlist(int size, PlaylistMode mode, RepeatMode repeat) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("file" + i + ".mp3", "Track " + i, "", AudioSource.ASSET, "", "", ""));
        }
        return new PlaylistBuilder("test", "Test").setTracks(items).setPlaylistMode(mode).setRepeatMode(repeat).build();
    }

    @Test
    public void sequentialStopsAtTheEndsUnlessAllTracksRepeat() {
        Playlist list = playlist(3, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // A new playlist starts before its first track, so the first move, even a manual one,
        // lands on index 0.
        assertTrue(list.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        list.moveToNext(AdvanceReason.AUTOMATIC);
        list.moveToNext(AdvanceReason.AUTOMATIC);
        // At the last index with repeat off, an automatic advance returns false and leaves the
        // cursor at 2.
        assertFalse(list.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With all tracks repeating, next wraps from 2 to 0 and previous wraps from 0 back to 2.
        assertTrue(list.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());
        assertTrue(list.moveToPrevious());
        assertEquals(2, list.getCurrentIndex());

        list.setRepeatMode(RepeatMode.OFF);
        list.setCurrentIndex(0);
        assertFalse(list.moveToPrevious());
        assertEquals(0, list.getCurrentIndex());
    }

    @Test
    public void oneTrackRepeatsAnEndedTrackButNextStillMoves() {
        Playlist list = playlist(3, PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
        list.setCurrentIndex(1);
        // An automatic advance, as when a track ends, replays index 1, while a manual next still
        // moves on to 2.
        assertTrue(list.moveToNext(AdvanceReason.AUTOMATIC));
        assertEquals(1, list.getCurrentIndex());
        assertTrue(list.moveToNext(AdvanceReason.MANUAL));
        assertEquals(2, list.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryOtherTrackOnceFromTheCurrentOneAndPreviousRetraces() {
        Playlist list = playlist(6, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // Setting the index before switching to shuffle makes track 4 the start of the shuffled
        // order.
        list.setCurrentIndex(4);
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        List<Integer> order = new ArrayList<Integer>();
        order.add(list.getCurrentIndex());
        while (list.moveToNext(AdvanceReason.AUTOMATIC)) {
            order.add(list.getCurrentIndex());
        }
        assertEquals(6, order.size());
        // Six distinct indices starting at 4 mean every other track was played once before
        // moveToNext returned false.
        assertEquals(6, new HashSet<Integer>(order).size());
        assertEquals(4, (int) order.get(0));

        for (int i = order.size() - 2; i >= 0; i--) {
            assertTrue(list.moveToPrevious());
            assertEquals((int) order.get(i), list.getCurrentIndex());
        }

        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With repeat all, previous at the shuffle's first track wraps to its last, and next wraps
        // back to the first.
        assertTrue(list.moveToPrevious());
        assertEquals((int) order.get(5), list.getCurrentIndex());
        assertTrue(list.moveToNext(AdvanceReason.MANUAL));
        assertEquals((int) order.get(0), list.getCurrentIndex());
    }
}
