/*
 * Checks the main screen's navigation and grid controls. The drawer items switch the fragment in
 * the content frame or launch settings, and the overflow items change the photo grid's column
 * count and sort order. A storage grant on the album screen loads the albums. drawerItem opens the
 * drawer, clicks the row a user would see, and expects the drawer to be closed afterwards.
 */
package teltara.gallery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import teltara.gallery.act.MainActivity;
import teltara.gallery.act.SettingActivity;
import teltara.gallery.fragment.AlbumFragment;
import teltara.gallery.fragment.PagerFragment;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.PHOTOS;
import static teltara.gallery.Gallery.fragment;
import static teltara.gallery.Gallery.grid;
import static teltara.gallery.Gallery.idle;
import static teltara.gallery.Gallery.menu;
import static teltara.gallery.Gallery.shown;

/**
 * Job 2: the main screen's drawer and its column and sort menu items, on a screen tall enough to
 * show the three sample photos' cells.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainScreenTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Gallery.start();
    }

    @After
    public void tearDown() {
        Device.tearDown();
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
        // Date headers alternate with photo titles, newest day first, with one sample photo per
        // day.
        assertEquals(Arrays.asList("14 November 2023", "beach", "13 November 2023", "anchor", "12 November 2023", "chart"), shown(main, PHOTOS));

        // Each row holds the drawer item id, the tag the shown fragment must carry and its class;
        // nav_home comes last, so the home checks after the loop run on the pager.
        Object[][] screens = {{R.id.nav_photo, "photo", PhotosFragment.class}, {R.id.nav_album, "album", AlbumFragment.class},
                {R.id.nav_video, "video", VideoListFragment.class}, {R.id.nav_home, "", PagerFragment.class}};
        for (Object[] screen : screens) {
            drawerItem((Integer) screen[0]);
            Fragment shownFragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screen[2], shownFragment.getClass());
            assertEquals(screen[1], shownFragment.getTag());
        }
        // home again shows its tabs' grids
        assertEquals(6, shown(main, PHOTOS).size());
        assertTrue(fragment(main, VideoListFragment.class) != null);

        drawerItem(R.id.nav_setting);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is not a fragment; it is launched for a result with request code 50.
        assertEquals(50, settings.requestCode);
    }

    /** Opens the drawer and taps the item with this id, as a user does. */
    void drawerItem(int id) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        idle();
        // Looks up the item's title in the menu, then finds the view showing that text, so the
        // click goes through the row a user would tap instead of through the menu item.
        String title = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id).getTitle().toString();
        ArrayList<View> found = new ArrayList<View>();
        main.findViewById(R.id.nav_view).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The text view itself is usually not clickable, so the loop climbs through its parents to
        // the first one that handles the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        // A handled tap also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void columnAndSortItemsChangeTheGrid() {
        // The grid starts with three columns.
        assertEquals(3, grid(main, PHOTOS).getNumColumns());
        menu(main, R.id.menu_twocolums);
        assertEquals(2, grid(main, PHOTOS).getNumColumns());
        menu(main, R.id.menu_threecolums);
        assertEquals(3, grid(main, PHOTOS).getNumColumns());

        menu(main, R.id.sort_desc);
        // Sorting by name descending groups the titles under first-letter headers, headers
        // included in the list.
        assertEquals(Arrays.asList("c : Name start", "chart", "b : Name start", "beach", "a : Name start", "anchor"), shown(main, PHOTOS));
    }

    @Test
    public void storageGrantOnAlbumScreenLoadsTheAlbums() {
        // While storage access is denied, the album screen sets no adapter.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drawerItem(R.id.nav_album);
        RecyclerView albums = (RecyclerView) main.findViewById(R.id.listAlbum);
        assertNull(albums.getAdapter());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the activity's permission callback directly with request code 1 and a grant, as
        // the system would after the dialog; idle() lets the album load run.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(3, albums.getAdapter().getItemCount());
    }
}
