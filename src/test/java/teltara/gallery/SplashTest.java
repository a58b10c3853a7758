/*
 * Covers the splash screen: the catalog grid with its six-hour cache, the media scan, the
 * permission request and back handling. The catalog is fetched on a thread of its own, so the
 * helpers alternate short sleeps with idling the main looper until the grid has an adapter or the
 * waits run out. The cached list and its fetch time are kept in AppPrefs under splash1_json and
 * time_of_get_app_splash. startCached writes both before the activity starts, so the cache check
 * reads them on create. Splash_Activity1.appsLoaded is static and is reset in setUp, so a load in
 * one test cannot carry over into the next.
 */
package teltara.gallery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import teltara.gallery.act.MainActivity;
import teltara.gallery.model.MediaItem;
import teltara.gallery.splashexit_36.Activitiess.BackActivity;
import teltara.gallery.splashexit_36.Activitiess.Splash_Activity1;
import teltara.gallery.splashexit_36.Activitiess.Splash_Activity_2;
import teltara.gallery.splashexit_36.Model.AppEntry;
import teltara.gallery.splashexit_36.utils.AppConfig;
import teltara.gallery.splashexit_36.utils.AppPrefs;
import teltara.gallery.stubs.CatalogServer;
import teltara.gallery.utils.GalleryPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: the catalog's apps (fetched, then cached for 6 hours), the media scan, back. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * A one-app catalog whose first name is Cached, which sets it apart from the fetched list that
     * begins with Sample Notes.
     */
    static final String CACHED = "{\"data\":[{\"application_name\":\"Cached\",\"application_link\":\"https://example.org/c\",\"icon\":\"c.png\"}]}";
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    static final long HOUR = 3600000L;
    Context app;
    AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
        Splash_Activity1.appsLoaded = false;
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    /**
     * Uses the same pattern the first test parses back from the stored fetch time, so the stored
     * time has a resolution of one second.
     */
    static String time(long at) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(at));
    }

    /** Idles the main looper while the fetch thread may answer, until the grid has an adapter. */
    static GridView grid(Splash_Activity1 splash, int waits) throws InterruptedException {
        GridView grid = (GridView) splash.findViewById(R.id.mainmore);
        // Stops as soon as an adapter appears, giving at most waits × 50 ms (100 waits is 5 s).
        // With waits at 0 the grid is returned as it is, which the tests use when the cache must
        // show without any fetch.
        for (int i = 0; i < waits && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            Gallery.idle();
        }
        return grid;
    }

    static String firstApp(GridView grid) {
        return ((AppEntry) grid.getAdapter().getItem(0)).getName();
    }

    /** Starts the splash with a cached list fetched at the given time, and gives a fetch time to land. */
    Splash_Activity1 startCached(String json, long fetchedAt) throws InterruptedException {
        prefs.putString("splash1_json", json);
        prefs.putString("time_of_get_app_splash", time(fetchedAt));
        Splash_Activity1 splash = Robolectric.buildActivity(Splash_Activity1.class).setup().get();
        // Ten rounds of 50 ms give about half a second for a fetch to land before the caller
        // looks.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            Gallery.idle();
        }
        return splash;
    }

    @Test
    public void catalogFillsGridAndTapOpensLinkAndBackOpensExitScreen() throws Exception {
        // One second of slack, because the stored time drops its milliseconds and could read below
        // the start time.
        long before = System.currentTimeMillis() - 1000;
        Splash_Activity1 splash = Robolectric.buildActivity(Splash_Activity1.class).setup().get();
        GridView grid = grid(splash, 100);
        // The served catalog has three apps, and the first name shows the grid came from a fetch
        // rather than a cache.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Sample Notes", firstApp(grid));
        // the fetch time is stored in the pattern the cache check parses
        Date saved = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(prefs.getString("time_of_get_app_splash"));
        assertTrue(saved.getTime() >= before && saved.getTime() <= System.currentTimeMillis());

        // Position 1 is the second app, whose link the splash opens with ACTION_VIEW.
        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app2", view.getDataString());

        // Once the apps have loaded, back opens BackActivity and finishes the splash.
        splash.onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sixHourCacheRule() throws Exception {
        long now = System.currentTimeMillis();
        // 5 h 59 min: the cached list, no fetch
        Splash_Activity1 splash = startCached(CACHED, now - 6 * HOUR + 60000);
        assertEquals("Cached", firstApp(grid(splash, 0)));
        assertEquals(CACHED, prefs.getString("splash1_json"));

        // 6 h: fetched
        splash = startCached(CACHED, now - 6 * HOUR - 1000);
        assertEquals("Sample Notes", firstApp(grid(splash, 100)));

        // a clock set back, if only by a minute (the stored time lies ahead): stale, fetched
        splash = startCached(CACHED, now + 60000);
        assertEquals("Sample Notes", firstApp(grid(splash, 100)));

        // offline: the stale cache is shown
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so even a seven-hour-old cache is shown rather
        // than fetched.
        shadowOf(cm).setActiveNetworkInfo(null);
        splash = startCached(CACHED, now - 7 * HOUR);
        assertEquals("Cached", firstApp(grid(splash, 0)));
    }

    @Test
    public void emptyDataArray() throws Exception {
        long now = System.currentTimeMillis();
        // a recent cache with no apps fetches
        Splash_Activity1 splash = startCached("{\"data\":[]}", now);
        assertEquals("Sample Notes", firstApp(grid(splash, 100)));

        // a served empty array is stored and shows nothing, without fetching again
        File empty = File.createTempFile("catalog", ".json");
        Files.write(empty.toPath(), "{\"data\":[]}".getBytes("UTF-8"));
        CatalogServer server = new CatalogServer(empty);
        // Port 0 lets the stub server take any free port, and catalogBaseUrl points the splash at
        // it.
        server.start(0);
        AppConfig.catalogBaseUrl = server.getBaseUrl();
        try {
            splash = startCached("", now);
            // Waits up to 5 s for the fetch to write the served JSON into the empty cache.
            for (int i = 0; i < 100 && prefs.getString("splash1_json").isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals("{\"data\":[]}", prefs.getString("splash1_json"));
            // a second fetch would now store this
            Files.write(empty.toPath(), CACHED.getBytes("UTF-8"));
            assertNull(grid(splash, 10).getAdapter());
            assertEquals("{\"data\":[]}", prefs.getString("splash1_json"));

            // a served empty body likewise
            Files.write(empty.toPath(), new byte[0]);
            // A stored time seven hours back makes the cache stale, which forces a fetch that gets
            // the empty body. The loop waits until the stored fetch time changes, which shows the
            // fetch was recorded.
            splash = startCached("", now - 7 * HOUR);
            for (int i = 0; i < 100 && prefs.getString("time_of_get_app_splash").equals(time(now - 7 * HOUR)); i++) {
                Thread.sleep(50);
            }
            Files.write(empty.toPath(), CACHED.getBytes("UTF-8"));
            assertNull(grid(splash, 10).getAdapter());
            // An empty body leaves the cached JSON empty and the grid without an adapter.
            assertEquals("", prefs.getString("splash1_json"));
        } finally {
            server.stop();
            empty.delete();
        }
    }

    @Test
    public void startImageScansMediaAndLeadsToGallery() throws Exception {
        Splash_Activity1 splash = Device.scan();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Splash_Activity_2.class.getName(), next.getComponent().getClassName());
        List<MediaItem> images = Gallery.images(app);
        List<MediaItem> videos = Gallery.videos(app);
        assertEquals(3, images.size());
        assertTrue(images.contains(item(new File(Device.camera, "beach.jpg"))));
        assertTrue(images.contains(item(new File(Device.screenshots, "chart.png"))));
        // Images are stored with media type "0" and videos with "1".
        assertEquals("0", images.get(0).getMediaType());
        assertEquals(1, videos.size());
        assertEquals(new File(Device.clips, "clip.mp4").getPath(), videos.get(0).getPath());
        assertEquals("1", videos.get(0).getMediaType());

        // a second scan adds no duplicates, and keeps a stored item whose file has gone
        new File(Device.camera, "anchor.jpg").delete();
        Device.scan();
        images = Gallery.images(app);
        assertEquals(3, images.size());

        // The second splash is built from the intent the first one started.
        Splash_Activity_2 second = Robolectric.buildActivity(Splash_Activity_2.class, next).setup().get();
        second.findViewById(R.id.splash2_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startImageWithoutPermissionAsksAndDoesNotScan() {
        // With storage reading denied, the start image only asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Splash_Activity1 splash = Device.scan();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(2000, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(1, request.requestedPermissions.length);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records the permission request as a started activity with this action.
        // Nothing is started after it, so Splash_Activity_2 never opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The stored image list stays empty, which shows no scan ran.
        assertEquals("", GalleryPrefs.getImageList(app));
    }

    @Test
    public void backBeforeAppsLoadExitsOnSecondPress() {
        // Offline, with a fresh fetch time and no cached list, the apps never load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.putString("time_of_get_app_splash", time(System.currentTimeMillis()));
        Splash_Activity1 splash = Robolectric.buildActivity(Splash_Activity1.class).setup().get();
        // Before the apps load, the first back only keeps the screen and the second finishes it,
        // without opening BackActivity.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Builds an item with only a path. The contains checks above compare these path-only items
     * with the scanned ones.
     */
    static MediaItem item(File file) {
        MediaItem item = new MediaItem();
        item.setPath(file.getPath());
        return item;
    }
}
