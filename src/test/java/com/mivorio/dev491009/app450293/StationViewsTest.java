/*
 * Builds the Radio89308 station with the audio service bound. It then checks that the track title
 * view is a ScrollingTextView ellipsized as a marquee, that it still reports focus after the list
 * view takes focus, and that it sits in a SlidingPanel whose private duration field is 300.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationViewsTest {

    @Test
    public void nowPlayingTitleIsAMarqueeInTheControlsPanel() throws Exception {
        // The station binds the player service, as the system would hand it over.
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        // Registers the created service's binder for the AudioService component, so the activity's
        // bindService connects to this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), audio.onBind(null));
        Radio89308 station = Robolectric.buildActivity(Radio89308.class).setup().get();
        TextView title = (TextView) station.findViewById(R.id.track_title);
        assertTrue(title instanceof ScrollingTextView);
        assertEquals(TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        // Focus elsewhere does not stop the marquee.
        View other = station.getListView();
        // Lets the list take focus even in touch mode, so the focus check below means something.
        other.setFocusableInTouchMode(true);
        other.requestFocus();
        assertTrue(title.isFocused());

        assertTrue(title.getParent() instanceof SlidingPanel);
        // The field is private and is read by reflection; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field duration = SlidingPanel.class.getDeclaredField("duration");
        duration.setAccessible(true);
        assertEquals(300, duration.getInt(title.getParent()));
    }
}
