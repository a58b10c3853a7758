/*
 * Robolectric tests of the viewer (ImageSlidingActivity) as it opens from a cell of the home
 * screen's photo or video grid. Each test taps the cell and checks the started intent and its
 * request code, then builds the viewer from that same intent. From there it presses the viewer's
 * buttons, sends touches and advances the main looper's clock, then checks the activities started,
 * the result code, the bars' visibility and the current page. setUp and tearDown bracket every
 * test with Device.setUp and Device.tearDown, and a fresh home screen is started for each test.
 * current reads the static SelectedItems.items list by pager index, so it relies on the viewer's
 * pages lining up with that list.
 */
package teltara.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import teltara.gallery.act.ImageDetailActivity;
import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.player_video.VideoPlayerActivity;
import teltara.gallery.utils.AppLockPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.PHOTOS;
import static teltara.gallery.Gallery.VIDEOS;
import static teltara.gallery.Gallery.cell;
import static teltara.gallery.Gallery.text;

/** The viewer (ImageSlidingActivity) as the home screen's grids open it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The home screen from Gallery.start in setUp; JUnit makes a new instance per test, so no test
     * sees another's activity.
     */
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

    /** Taps the cell of the item with this title in the tab's grid, then starts what the tap asked for. */
    ImageSlidingActivity open(Class<? extends Fragment> tab, String title) {
        cell(main, tab, title).performClick();
        // This takes the next pending start from the shadow's queue; if the tap started nothing it
        // gives null, and the next line throws a NullPointerException instead of failing an
        // assertion.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageSlidingActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is pinned to 49, so a change to the code the grid passes fails every
        // test that opens the viewer.
        assertEquals(49, started.requestCode);
        // setup() runs the viewer through create, start, resume and becoming visible, so its views
        // exist and are laid out for the findViewById calls in the tests.
        return Robolectric.buildActivity(ImageSlidingActivity.class, started.intent).setup().get();
    }

    /** A finger down and up at the middle of the screen. */
    static void tapMiddle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The tap point is half the decor view's size, which is real only because setup() laid the
        // window out; an unlaid view would give a tap at (0, 0).
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the down time t, and the up comes 50 ms later, which is short enough
        // for the view to count them as a tap and not a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Gallery.idle();
    }

    static String current(ImageSlidingActivity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer_pager);
        // The file name comes with its extension, so callers compare against names such as
        // "anchor.jpg".
        return new File(teltara.gallery.utils.SelectedItems.items.get(pager.getCurrentItem()).getPath()).getName();
    }

    @Test
    public void tapOpensViewerOnThatItemAndBackReturnsOk() {
        ImageSlidingActivity viewer = open(PHOTOS, "anchor");
        assertEquals("anchor.jpg", current(viewer));

        viewer.findViewById(R.id.viewer_back).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void detailsShowNameSizeAndResolution() throws Exception {
        // 1.5 MB: the bytes after the picture's end leave it as it decodes
        FileOutputStream out = new FileOutputStream(new File(Device.camera, "anchor.jpg"), true);
        // Opened in append mode, the file is padded with zeros up to 1536 * 1024 = 1,572,864
        // bytes, which is 1.5 * 1,048,576, hence "1.50 MB". The picture must be shorter than that,
        // or the array size is negative and the test throws.
        out.write(new byte[1536 * 1024 - (int) new File(Device.camera, "anchor.jpg").length()]);
        out.close();
        ImageSlidingActivity viewer = open(PHOTOS, "anchor");

        viewer.findViewById(R.id.viewer_details).performClick();
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), started.getComponent().getClassName());
        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, started).setup().get();
        assertEquals("Title: anchor.jpg", text(details, R.id.tvTitle));
        assertEquals("File Size: 1.50 MB", text(details, R.id.tvSize));
        assertEquals("Resolution: 4 x 3", text(details, R.id.tvResolution));
    }

    @Test
    public void slideshowTurnsPagesAfterTheSetIntervalUntilTouched() {
        // With the interval stored as 2, the page turns after 2000 ms. The idle steps below show
        // this: after 1999 ms the viewer is still on beach, and the next 1 ms moves it to anchor,
        // the item after beach in the list.
        AppLockPrefs.setIntervalPref(RuntimeEnvironment.getApplication(), "param_valid_slideshow_interval", 2);
        ImageSlidingActivity viewer = open(PHOTOS, "beach");
        assertEquals("beach.jpg", current(viewer));

        viewer.findViewById(R.id.viewer_slideshow).performClick();
        // topBar and bottomBar are static fields, so they are read from the class and not from
        // this viewer instance.
        assertEquals(View.GONE, ImageSlidingActivity.topBar.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.bottomBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals("beach.jpg", current(viewer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("anchor.jpg", current(viewer));
        // This is another 1000 ms, half of the next interval, so the tap below lands while the
        // slideshow is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // a touch stops it, and the tap on the photo brings the bars back
        tapMiddle(viewer);
        assertEquals(View.VISIBLE, ImageSlidingActivity.bottomBar.getVisibility());
        // Five seconds is longer than two intervals, so staying on anchor shows that the touch
        // stopped the page turns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("anchor.jpg", current(viewer));
    }

    @Test
    public void tapOnPhotoHidesAndShowsBars() {
        ImageSlidingActivity viewer = open(PHOTOS, "beach");
        assertEquals(View.VISIBLE, ImageSlidingActivity.topBar.getVisibility());

        tapMiddle(viewer);
        assertEquals(View.GONE, ImageSlidingActivity.topBar.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.bottomBar.getVisibility());
        tapMiddle(viewer);
        assertEquals(View.VISIBLE, ImageSlidingActivity.topBar.getVisibility());
        assertEquals(View.VISIBLE, ImageSlidingActivity.bottomBar.getVisibility());
    }

    @Test
    public void videosPlayMarkerOpensPlayerWithItsPath() {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // The second tab is selected and the looper idled first, so the videos grid is on screen
        // before open looks up its cell.
        Gallery.idle();
        ImageSlidingActivity viewer = open(VIDEOS, "clip");
        // The pager's first child view is taken as the page of the opened clip.
        View page = ((ViewPager) viewer.findViewById(R.id.viewer_pager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivVideoPlay).getVisibility());

        tapMiddle(viewer);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file://" + new File(Device.clips, "clip.mp4").getAbsolutePath(), started.getStringExtra("path"));
    }

    @Test
    public void detailsOfAPhotoThatDoesNotDecodeHideTheResolution() throws Exception {
        ImageSlidingActivity viewer = open(PHOTOS, "anchor");
        // The file is overwritten after the viewer opened but before the details are asked for, so
        // the details activity meets bytes that do not decode.
        Files.write(new File(Device.camera, "anchor.jpg").toPath(), "not a picture".getBytes("UTF-8"));
        // as a device's decoder: null for what it can't read
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        viewer.findViewById(R.id.viewer_details).performClick();
        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        assertEquals("Title: anchor.jpg", text(details, R.id.tvTitle));
        // The resolution row is hidden outright, not filled with a placeholder value.
        assertEquals(View.GONE, details.findViewById(R.id.tvResolution).getVisibility());
    }
}
