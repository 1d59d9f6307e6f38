/*
 * Opens settings from the dashboard menu, then changes the default play mode through its list
 * dialog. The test checks both the preference summary and the mode that
 * PodcastPreferences.getPlayMode reads back.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void settingsOpenFromTheMenuAndChangeThePlayMode() {
        Application app = RuntimeEnvironment.getApplication();
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.settings);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());

        // The screen is built with the intent the dashboard started, as the system would deliver
        // it.
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
        ListPreference mode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        // With nothing stored, the summary reads Stream and getPlayMode gives STREAM.
        assertEquals("Stream", mode.getSummary());
        assertEquals(PlayerType.STREAM, PodcastPreferences.getPlayMode(app));

        // Position 0 of the preference screen is the play mode entry; clicking it opens its choice
        // dialog.
        screen.getPreferenceScreen().onItemClick(screen.getListView(), null, 0, 0);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 1 is Download first, which maps to PlayerType.DOWNLOAD.
        list.getListView().performItemClick(null, 1, 1);
        // The pick closes the list by a post to its window, which stays detached here.
        list.dismiss();
        // Idling runs what the pick posted before the summary and the stored mode are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download first", mode.getSummary());
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getPlayMode(app));
    }
}
