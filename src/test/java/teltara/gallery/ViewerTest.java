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
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import teltara.gallery.act.ImageDetailActivity;
import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.model.MediaItem;
import teltara.gallery.player_video.VideoPlayerActivity;
import teltara.gallery.utils.AppLockPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer (ImageSlidingActivity) as the home screen's grids open it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.scan();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // the grids load on background threads
        for (int i = 0; i < 200 && (grid(PhotosFragment.class).getChildCount() == 0
                || grid(VideoListFragment.class).getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    GridView grid(Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (GridView) f.getView().findViewById(R.id.grid);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /** Taps the cell of the named file in the tab's grid, then starts what the tap asked for. */
    ImageSlidingActivity open(Class<? extends Fragment> tab, String name) {
        GridView grid = grid(tab);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof MediaItem && ((MediaItem) item).getPath().endsWith("/" + name)) {
                grid.getChildAt(i).performClick();
                ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
                assertEquals(ImageSlidingActivity.class.getName(), started.intent.getComponent().getClassName());
                assertEquals(49, started.requestCode);
                return Robolectric.buildActivity(ImageSlidingActivity.class, started.intent).setup().visible().get();
            }
        }
        throw new AssertionError(name + " is not in the grid");
    }

    /** A finger down and up at the middle of the screen. */
    static void tapMiddle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shown(ImageSlidingActivity viewer) {
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewer_pager);
        return new File(teltara.gallery.utils.SelectedItems.items.get(pager.getCurrentItem()).getPath()).getName();
    }

    @Test
    public void tapOpensViewerOnThatItemAndBackReturnsOk() {
        ImageSlidingActivity viewer = open(PhotosFragment.class, "anchor.jpg");
        assertEquals("anchor.jpg", shown(viewer));

        viewer.findViewById(R.id.viewer_back).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void detailsShowNameSizeAndResolution() throws Exception {
        // 1.5 MB: the bytes after the picture's end leave it as it decodes
        FileOutputStream out = new FileOutputStream(new File(Device.camera, "anchor.jpg"), true);
        out.write(new byte[1536 * 1024 - (int) new File(Device.camera, "anchor.jpg").length()]);
        out.close();
        ImageSlidingActivity viewer = open(PhotosFragment.class, "anchor.jpg");

        viewer.findViewById(R.id.viewer_details).performClick();
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), started.getComponent().getClassName());
        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, started).setup().get();
        assertEquals("Title: anchor.jpg", text(details, R.id.tvTitle));
        assertEquals("File Size: 1.50 MB", text(details, R.id.tvSize));
        assertEquals("Resolution: 4 x 3", text(details, R.id.tvResolution));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void slideshowTurnsPagesAfterTheSetIntervalUntilTouched() {
        AppLockPrefs.setLockStyle(RuntimeEnvironment.getApplication(), "param_valid_slideshow_interval", 2);
        ImageSlidingActivity viewer = open(PhotosFragment.class, "beach.jpg");
        assertEquals("beach.jpg", shown(viewer));

        viewer.findViewById(R.id.viewer_slideshow).performClick();
        assertEquals(View.GONE, ImageSlidingActivity.topBar.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.bottomBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals("beach.jpg", shown(viewer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("anchor.jpg", shown(viewer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // a touch stops it, and the tap on the photo brings the bars back
        tapMiddle(viewer);
        assertEquals(View.VISIBLE, ImageSlidingActivity.bottomBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("anchor.jpg", shown(viewer));
    }

    @Test
    public void tapOnPhotoHidesAndShowsBars() {
        ImageSlidingActivity viewer = open(PhotosFragment.class, "beach.jpg");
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
        shadowOf(Looper.getMainLooper()).idle();
        ImageSlidingActivity viewer = open(VideoListFragment.class, "clip.mp4");
        View page = ((ViewPager) viewer.findViewById(R.id.viewer_pager)).getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivVideoPlay).getVisibility());

        tapMiddle(viewer);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file://" + new File(Device.clips, "clip.mp4").getAbsolutePath(), started.getStringExtra("path"));
    }
}
