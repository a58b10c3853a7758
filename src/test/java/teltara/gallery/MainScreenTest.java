package teltara.gallery;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import teltara.gallery.act.MainActivity;
import teltara.gallery.act.SettingActivity;
import teltara.gallery.fragment.AlbumFragment;
import teltara.gallery.fragment.PagerFragment;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.model.MediaItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: the main screen's drawer and its column and sort menu items. Shared setup for the photo
 * tests, on a screen tall enough to show the three sample photos' cells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainScreenTest {
    static final TimeZone ZONE = TimeZone.getDefault();
    static File storage;
    MainActivity main;

    /** The device, a scan from the splash, then MainActivity as the splash leads to it. */
    static MainActivity start() throws Exception {
        // One external storage folder for every test, emptied first: the app's classes keep
        // folders under it in static finals (the hidden folder) from the test that loads them
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        empty(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Device.setUp();
        // the date sections of the sample media, whatever the machine's zone
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // AsyncTasks run their background part at once; idle() delivers the rest
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        PhotosFragment.selectionMode = false;
        VideoListFragment.isSelecting = false;
        // FileProvider keeps the roots it read in a static cache, from a test that may have had
        // another external storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Device.scan();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void empty(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                empty(file);
            }
            file.delete();
        }
    }

    static void stop() {
        TimeZone.setDefault(ZONE);
        Device.tearDown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of this type on screen, a page of the home pager or a screen of its own. */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        return fragment(main.getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T page = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    static GridView grid(MainActivity main) {
        return (GridView) fragment(main, PhotosFragment.class).getView().findViewById(R.id.grid);
    }

    /** What the photo grid shows, in order: header titles and item titles. */
    static List<String> shown(MainActivity main) {
        GridView grid = grid(main);
        ListAdapter adapter = grid.getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MediaItem) {
                shown.add(((MediaItem) item).getTitle());
            } else if (item != null) {
                shown.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.header)).getText().toString());
            }
        }
        return shown;
    }

    /** The grid cell showing the photo with this title. */
    static View cell(MainActivity main, String title) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i);
            if (item instanceof MediaItem && ((MediaItem) item).getTitle().equals(title)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + title);
    }

    /** A press held past the long-press timeout, then released, as a finger gives it. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    @Before
    public void setUp() throws Exception {
        main = start();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void drawerOpensEachScreen() {
        // Home, as MainActivity opens: the pager with the photo and video tabs
        PagerFragment home = (PagerFragment) main.getSupportFragmentManager().findFragmentByTag("");
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("PHOTOS", tabs.getTabAt(0).getText());
        assertEquals("VIDEOES", tabs.getTabAt(1).getText());
        assertTrue(fragment(main, VideoListFragment.class) != null);
        assertEquals(Arrays.asList("14 November 2023", "beach", "13 November 2023", "anchor", "12 November 2023", "chart"), shown(main));

        Object[][] screens = {{R.id.nav_photo, "photo", PhotosFragment.class}, {R.id.nav_album, "album", AlbumFragment.class},
                {R.id.nav_video, "video", VideoListFragment.class}, {R.id.nav_home, "", PagerFragment.class}};
        for (Object[] screen : screens) {
            drawerItem((Integer) screen[0]);
            Fragment shownFragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screen[2], shownFragment.getClass());
            assertEquals(screen[1], shownFragment.getTag());
        }
        // home again shows its tabs' grids
        assertEquals(6, shown(main).size());
        assertTrue(fragment(main, VideoListFragment.class) != null);

        drawerItem(R.id.nav_setting);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(50, settings.requestCode);
    }

    /** Opens the drawer and taps the item with this id, as a user does. */
    void drawerItem(int id) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        idle();
        String title = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id).getTitle().toString();
        ArrayList<View> found = new ArrayList<View>();
        main.findViewById(R.id.nav_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void columnAndSortItemsChangeTheGrid() {
        assertEquals(3, grid(main).getNumColumns());
        menu(main, R.id.menu_twocolums);
        assertEquals(2, grid(main).getNumColumns());
        menu(main, R.id.menu_threecolums);
        assertEquals(3, grid(main).getNumColumns());

        menu(main, R.id.sort_desc);
        assertEquals(Arrays.asList("c : Name start", "chart", "b : Name start", "beach", "a : Name start", "anchor"), shown(main));
    }
}
