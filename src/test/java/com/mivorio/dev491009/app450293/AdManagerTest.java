/*
 * Robolectric tests for the ad code. One drives Dashboard_000 through its whole lifecycle and
 * checks that no ad view was added to its layout. The other checks which helper AdManager hands
 * out and how a helper that finds no ad walks through the fallback slots.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void dashboardRunsThroughItsAdHooksAndShowsNoAd() {
        ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
        ViewGroup root = (ViewGroup) controller.get().findViewById(R.id.RootView);
        // RootView having only one child means no ad view was added beside the grid.
        assertEquals(1, root.getChildCount());
        assertTrue(root.findViewById(R.id.gridview) instanceof GridView);
        // Pause, resume and stop are run again so each lifecycle step's ad code runs; the test
        // passes if none of them throws.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void helperWithNoAdFallsBackThroughTheSlotsToTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager manager = new AdManager();
        // AdMob is the only network in the roll, so it takes every share.
        for (int i = 0; i < 20; i++) {
            AdHelper helper = manager.chooseAdNetwork();
            assertTrue(helper instanceof AdMobHelper);
            // Each helper reports back to the manager that made it, which is how a failed load
            // moves the manager on to the next slot.
            assertSame(manager, helper.fallbackListener);
        }
        AdHelper helper = manager.chooseAdNetwork();
        View slot = new View(activity);
        // Each load finds no ad and moves the manager one slot on: AdMob again at slot 1, then
        // nothing up to slot 9, then past the end.
        for (int i = 0; i < 11; i++) {
            // There are more loads than slots, so this also shows that running past the end
            // neither throws nor marks the helper loaded.
            helper.loadAd(activity, slot);
            assertFalse(helper.loaded);
        }
        assertNull(slot.getParent());
    }
}
