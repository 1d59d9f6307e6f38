/*
 * Prints a text outline of the launched screen. The test launches the app through
 * DashboardTest.launch, lets the main looper finish its queued work, and then walks the window's
 * view tree depth first, printing one line for each visible label, described control or image.
 * Grid views are printed from their adapter, after waiting for the icons, instead of through their
 * child views.
 */
package com.mivorio.dev491009.app450293;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host: launches the manifest's LAUNCHER activity and prints
 * what the screen shows. Run with: mvn -q -Dtest=AppRunner test
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Activity activity = DashboardTest.launch(RuntimeEnvironment.getApplication());
        // Runs the queued main-thread work so the first layout and any posted tasks finish before
        // anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) throws InterruptedException {
        // An invisible or gone view hides its whole subtree, because the return also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        // At most one line per view, in this order of priority: non-empty text, then content
        // description, then an image that has a drawable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "button: " + view.getContentDescription());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "image");
        }
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            System.out.println(indent + "grid of " + grid.getAdapter().getCount() + " buttons, " + grid.getNumColumns() + " columns:");
            final View[] buttons = new View[grid.getAdapter().getCount()];
            for (int i = 0; i < buttons.length; i++) buttons[i] = grid.getAdapter().getView(i, null, grid);
            // The icons arrive from the icon loader's worker thread.
            DashboardTest.waitFor(() -> {
                for (View button : buttons) {
                    if (((ImageView) button.findViewById(R.id.button_icon)).getDrawable() == null) return false;
                }
                return true;
            });
            // Only reached once every cell has an icon, which is why each line can say "with
            // icon".
            for (View button : buttons) {
                System.out.println(indent + "  button: " + ((TextView) button.findViewById(R.id.button_title)).getText() + " (with icon)");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
