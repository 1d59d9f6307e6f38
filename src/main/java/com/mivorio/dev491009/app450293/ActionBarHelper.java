/*
 * Static helpers that tie the action bar to the station arrays. getThemeId finds a screen's index
 * by matching its class name against activity_000_classes, and getTitle maps an index back to a
 * title. applyTheme fills list navigation from the titles array, so picking a row launches the
 * class at the same position through ActivityLauncher. A screen gets its index from getThemeId
 * first and passes it to applyTheme and later to updateActionBar; handleOptionsItem serves the
 * home button and the settings item for any screen.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar setup shared by the dashboard and the station screens. A station's index is its
 * position in activity_000_classes; the action bar's list navigation offers the titles in
 * activity_000_titles and opens the station picked there.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * Returns the position of the activity's class in activity_000_classes, or -1.
     */
    public static int getThemeId(Context context) {
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
        // The match is on the simple class name, so entries in the array carry no package; a class
        // that is not listed gives -1.
        String name = context.getClass().getSimpleName();
        for (int i = 0; i < classNames.length; i++) {
            if (classNames[i].equals(name)) return i;
        }
        return -1;
    }

    /**
     * Returns the station title at the index, or the app name for an index outside the list.
     */
    public static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // The bounds check sends getThemeId's -1, and any index past the end of a shorter titles
        // array, to the app name.
        if (index >= 0 && index < titles.length) return titles[index];
        return context.getString(R.string.app_name);
    }

    public static void configureHome(ActionBar actionBar, boolean showTitle, boolean homeEnabled) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setHomeButtonEnabled(homeEnabled);
    }

    /**
     * iconId 0 (no such drawable) keeps the app icon and leaves the home button off.
     */
    public static void setupActionBar(ActionBar actionBar, boolean showTitle, int iconId) {
        configureHome(actionBar, showTitle, iconId != 0);
        if (iconId != 0) actionBar.setIcon(iconId);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Shows the station titles as list navigation with the index selected. Picking another
     * title opens that station as the dashboard does.
     */
    public static void applyTheme(final Activity activity, ActionBar actionBar, final int index) {
        // A -1 index means the screen is not a station, so the bar keeps whatever navigation mode
        // it already had.
        if (index < 0) return;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
                R.array.activity_000_titles, R.layout.sherlock_spinner_item);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // Selecting the screen's own index, as the call just below does, launches nothing.
                if (position == index) return false;
                String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
                // The titles and classes arrays may differ in length; a title with no class at its
                // position is consumed but opens nothing.
                if (position < classNames.length) {
                    ActivityLauncher.launchByName(activity, classNames[position], getTitle(activity, position));
                }
                return true;
            }
        });
        actionBar.setSelectedNavigationItem(index);
    }

    /**
     * Reselects the index, since another screen may have changed the selection.
     */
    public static void updateActionBar(ActionBar actionBar, int index) {
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST && index >= 0) {
            actionBar.setSelectedNavigationItem(index);
        }
    }

    /**
     * Handles the items of default_options_menu and the home button (back to the dashboard).
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The dashboard intent comes from Dashboard_000.createIntent, and the current activity
            // is not finished here.
            activity.startActivity(Dashboard_000.createIntent(activity));
            return true;
        }
        if (itemId == R.id.settings) {
            // The settings screen is launched by name, like the stations, and takes the menu
            // item's text as its title.
            ActivityLauncher.launchByName(activity, "PodcastPreferences", String.valueOf(item.getTitle()));
            return true;
        }
        return false;
    }
}
