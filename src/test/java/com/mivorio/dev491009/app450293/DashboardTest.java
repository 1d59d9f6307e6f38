/*
 * Launches the app's home-screen activity under Robolectric and checks the station grid, where
 * each button leads, the share chooser's history-ranked targets and the background bitmap's sample
 * size. launch finds the launcher activity through the manifest instead of naming a class. find
 * searches the view tree for the chooser, and waitFor polls a condition while idling the main
 * looper, so results handed over from background threads arrive before each check. freshProcess
 * runs before every test and empties ActivityChooserModel's static INSTANCES map, so a model and
 * the share history it loaded never carry over between tests.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Application app;

    /**
     * Runs before each test; getDeclaredField throws NoSuchFieldException if INSTANCES is renamed,
     * which then fails every test here at setup.
     */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The chooser models are per process; each test starts as a fresh process would.
        Field instances = ActivityChooserModel.class.getDeclaredField("INSTANCES");
        // setAccessible allows get(null) to read the field even if it is not public; null is
        // passed because the field is static.
        instances.setAccessible(true);
        ((Map) instances.get(null)).clear();
    }

    /** Starts the manifest's launcher activity the way the home screen does. */
    static Activity launch(Application app) throws Exception {
        // Restricting the lookup to this package keeps a launcher activity of another installed
        // app from being resolved instead.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Returns null if the manifest declares no MAIN/LAUNCHER activity, in which case the next
        // line fails with a NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit, so the activity receives the same intent the home screen
        // would send.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException if the manifest entry is not an Activity subclass.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Checks the condition after each idle and fails with "timed out" once about ten seconds have
     * passed. Because the check comes first, a condition that turns true on the last round still
     * passes, and the 10 ms sleep gives background threads time to post their results.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs anything posted to the main thread, such as an icon or a history result
            // handed over from a worker.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void launcherShowsOneButtonPerStationWithTitleAndIcon() throws Exception {
        Activity dashboard = launch(app);
        // The resolved launcher must be the dashboard class itself, not merely some activity.
        assertTrue(dashboard instanceof Dashboard_000);
        String[] titles = app.getResources().getStringArray(R.array.activity_000_titles);
        String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
        // titles and classes are parallel arrays: index i of each describes the same station, and
        // the grid must have exactly one button per entry.
        assertEquals(25, classes.length);
        assertEquals(classes.length, titles.length);
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(classes.length, adapter.getCount());
        final View[] buttons = new View[adapter.getCount()];
        for (int i = 0; i < buttons.length; i++) {
            // A null convertView makes the adapter inflate a fresh button for each position
            // instead of recycling one.
            buttons[i] = adapter.getView(i, null, grid);
            assertEquals(titles[i], ((TextView) buttons[i].findViewById(R.id.button_title)).getText().toString());
        }
        // Icons are set after the views are built, so the test waits until every one of the 25
        // buttons has a drawable.
        waitFor(() -> {
            for (View button : buttons) {
                if (((ImageView) button.findViewById(R.id.button_icon)).getDrawable() == null) return false;
            }
            return true;
        });
    }

    @Test
    public void tappingAButtonStartsTheClassAtThatIndex() throws Exception {
        Activity dashboard = launch(app);
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classes.length; i++) {
            grid.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // intent started by its own click, or null.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            // Each entry in the classes array is joined to the package name with a dot to form the
            // full class name.
            String name = app.getPackageName() + "." + classes[i];
            boolean inBuild;
            // A station whose class is not in this build must start nothing, so the expected
            // outcome depends on whether the class loads.
            try {
                Class.forName(name);
                inBuild = true;
            } catch (ClassNotFoundException e) {
                inBuild = false;
            }
            if (inBuild) {
                assertEquals(name, started.getComponent().getClassName());
            } else {
                assertNull(classes[i], started);
            }
        }
    }

    @Test
    public void shareOffersTargetsRankedByHistoryAndRecordsTheChoice() throws Exception {
        // Each target gets a SEND filter for text/plain with the DEFAULT category, which an
        // implicit share intent needs in order to resolve to it.
        String[] packages = {"org.example.mail", "org.example.notes", "org.example.chat"};
        for (String pkg : packages) {
            ComponentName target = new ComponentName(pkg, pkg + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        }
        // notes has one record and chat has two, each weighing 1.0, while mail has none, which
        // gives the chat, notes, mail order expected below.
        String history = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><historical-records>"
                + "<historical-record activity=\"org.example.notes/org.example.notes.Share\" time=\"1\" weight=\"1.0\" />"
                + "<historical-record activity=\"org.example.chat/org.example.chat.Share\" time=\"2\" weight=\"1.0\" />"
                + "<historical-record activity=\"org.example.chat/org.example.chat.Share\" time=\"3\" weight=\"1.0\" />"
                + "</historical-records>";
        // Written before launch so the chooser finds the history when it first loads; mode 0 is
        // Context.MODE_PRIVATE.
        try (FileOutputStream out = app.openFileOutput("share_history.xml", 0)) {
            out.write(history.getBytes(StandardCharsets.UTF_8));
        }

        Activity dashboard = launch(app);
        final ActivityChooserView share = find(dashboard.getWindow().getDecorView(), ActivityChooserView.class);
        assertNotNull(share);
        // The chooser fills its adapter after launch, so the test waits until all three targets
        // are listed and chat, the most recorded one, comes first.
        waitFor(() -> share.adapter.getCount() == 3
                && "org.example.chat".equals(((ResolveInfo) share.adapter.getItem(0)).activityInfo.packageName));
        // Clicking the button opens the full target list, which is read after the main looper has
        // run the click.
        share.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = share.f().getListView();
        String[] expected = {"org.example.chat", "org.example.notes", "org.example.mail"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName);
        }

        // Position 2 is mail, the target with no history, so its new record is easy to tell apart
        // from the existing ones.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The share intent is read from the application's queue of started activities, not the
        // dashboard's.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Share"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app.getString(R.string.app_name), sent.getStringExtra(Intent.EXTRA_TEXT));
        final File file = new File(app.getFilesDir(), "share_history.xml");
        // The choice is saved in the background. The wait ends once the file names the mail target
        // and still holds the time="3" record, which shows the new record was added without
        // dropping the old ones. A read error during a write just means trying again.
        waitFor(() -> {
            try {
                String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                return saved.contains("org.example.mail/org.example.mail.Share") && saved.contains("time=\"3\"");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void backgroundIsSampledToTheTextureLimit() {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Only the bounds are set, as a bounds-only decode would fill them; computing the factor
        // needs no bitmap data.
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Unknown limit: 1024 x 1024, so 4000 x 3000 decodes at 1000 x 750.
        assertEquals(4, BitmapSampler.calculateSampleSize(options, 1024, 1024));
        // A measured limit below 1024 wins.
        BitmapSampler.maxTextureWidth = 512;
        // These fields are static, so the finally block puts them back to 0, the unknown limit,
        // for any test that runs afterwards.
        BitmapSampler.maxTextureHeight = 512;
        try {
            // Against 512 x 512, a factor of 4 still leaves 1000 x 750, while 8 gives 500 x 375,
            // which fits.
            assertEquals(8, BitmapSampler.calculateSampleSize(options, 1024, 1024));
        } finally {
            BitmapSampler.maxTextureWidth = 0;
            BitmapSampler.maxTextureHeight = 0;
        }
    }

    /**
     * Depth-first search that tests a view before its children and returns the first match, or
     * null when no view in the tree has the type.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
