/*
 * Drives the pattern lock screens, the hidden-photo list and the unhide action end to end under
 * Robolectric, on a device prepared by Device.setUp with the main screen opened by Gallery.start.
 * Each test draws patterns with draw(), which feeds touch events into the PatternLockView, then
 * reads the prompt text, toasts and launched intents to see which branch the lock took. hideBeach
 * puts a photo into the hidden folder through the photo fragment's own hide task. unhideScreen and
 * unhideAll open the unhide screen and run its loading to the end with idle() before anything
 * reads or taps it.
 */
package teltara.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import teltara.gallery.act.ChangePinActivity;
import teltara.gallery.act.LockActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.act.PhotoUnhideActivity;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.GalleryPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.idle;
import static teltara.gallery.Gallery.text;

/** Job 10: the pattern lock: set, confirm, unlock to the hidden files, unhide, change of pattern. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    MainActivity main;
    Context app;
    File beach;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Gallery.start();
        app = RuntimeEnvironment.getApplication();
        beach = new File(Device.camera, "beach.jpg");
        // Drops the intents the main screen launched while starting, so the first
        // getNextStartedActivityForResult in a test returns the launch that the test itself
        // caused.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    /** Drags a finger over the dots with the given ids (row * 3 + column) and lifts it. */
    static void draw(Activity screen, String ids) {
        // The view is split into a 3 by 3 grid of cells, and each dot is touched at its cell's
        // centre, so dot 5 (row 1, column 2) is touched at (2.5 * cellX, 1.5 * cellY).
        PatternLockView view = (PatternLockView) screen.findViewById(R.id.pattern_lock_view);
        float cellX = view.getWidth() / 3f;
        float cellY = view.getHeight() / 3f;
        // A zero size means the view was never laid out, so every touch would land at the origin
        // and draw no pattern; the test stops here instead.
        assertTrue(cellX > 0 && cellY > 0);
        long down = SystemClock.uptimeMillis();
        // Runs one step past the last id: for "0125", steps 0 to 4 give DOWN on dot 0, MOVE on
        // dots 1, 2 and 5, then UP, which reuses the last dot because the index is clamped to
        // length - 1.
        for (int i = 0; i <= ids.length(); i++) {
            int id = ids.charAt(Math.min(i, ids.length() - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ids.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the same down time and is stamped one millisecond after the
            // previous one, so the view sees one continuous gesture; the final 0 is the meta
            // state.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, (id % 3 + 0.5f) * cellX, (id / 3 + 0.5f) * cellY, 0));
        }
    }

    static String started(Activity from) {
        // Takes the next activity launched for a result off the shadow's queue and returns its
        // component class name, so a later call sees the launch after it; it throws when nothing
        // was launched.
        return shadowOf(from).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void setPatternUnlockAndUnhideToOriginalFolder() throws Exception {
        // The photo is hidden before any lock exists, so the unlock further down finds exactly one
        // file in the hidden folder.
        File hidden = hideBeach();
        assertTrue(hidden.isFile());

        // first visit: draw, a mismatch asks again, confirm
        shadowOf(main).clickMenuItem(R.id.menu_hidden);
        // Tapping the hidden menu item launches the lock screen for a result, and its intent is
        // reused so that the lock starts as the main screen would start it.
        ShadowActivity.IntentForResult toLock = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(80, toLock.requestCode);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, toLock.intent).setup().get();
        assertEquals("Set Pattern Lock to Hide Images", text(lock, R.id.passstring));
        draw(lock, "0125");
        assertEquals("Confirm Pattern", text(lock, R.id.passstring));
        // A second drawing that differs from the first is rejected, and the still-empty stored
        // password shows that nothing was saved.
        draw(lock, "0124");
        assertEquals("Draw Right Pattern", text(lock, R.id.passstring));
        assertEquals("", GalleryPrefs.getPassword(app));
        // Drawing the first pattern again stores it and goes straight on to the unhide screen.
        draw(lock, "0125");
        assertEquals(PhotoUnhideActivity.class.getName(), started(lock));

        // a later visit: a wrong pattern is refused, the set one unlocks
        lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        draw(lock, "0124");
        assertEquals("Wrong Pattern", text(lock, R.id.passstring));
        // A wrong pattern launches nothing.
        assertNull(shadowOf(lock).getNextStartedActivityForResult());
        draw(lock, "0125");
        ShadowActivity.IntentForResult toUnhide = shadowOf(lock).getNextStartedActivityForResult();
        // The unlock opens the unhide screen with request code 51, and this intent is handed back
        // at the end to return the result.
        assertEquals(51, toUnhide.requestCode);

        // the hidden file is listed; unhiding puts it back in its folder and the gallery's lists
        PhotoUnhideActivity unhide = Robolectric.buildActivity(PhotoUnhideActivity.class, toUnhide.intent).setup().get();
        // Lets the unhide screen's loading task finish before its grid is read.
        idle();
        GridView grid = (GridView) unhide.findViewById(R.id.gridUnhidePhoto);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(shadowOf(unhide).clickMenuItem(R.id.menu_selectall));
        assertTrue(shadowOf(unhide).clickMenuItem(R.id.menu_unhide));
        // Unhiding also runs as background work, so it is drained before the grid, the file and
        // the stored lists are checked.
        idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(beach.isFile());
        assertFalse(hidden.exists());
        // The restored path is back in the gallery's image list, the hidden record for the name is
        // gone, and the media store has a row for the file again.
        assertTrue(GalleryPrefs.getImageList(app).contains(beach.getPath()));
        assertFalse(GalleryPrefs.getHiddenPhotos(app).contains("beach.jpg"));
        assertTrue(Gallery.inMediaStore(app, beach));

        // back passes OK through the lock
        unhide.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(unhide).getResultCode());
        // The unhide screen's OK result is fed back to the lock screen, which then finishes with
        // OK as well.
        shadowOf(lock).receiveResult(toUnhide.intent, Activity.RESULT_OK, null);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    /** beach.jpg hidden as the photo screen hides it; its file in the hidden folder. */
    File hideBeach() {
        // Opening the photo screen from the drawer creates the fragment tagged "photo", whose hide
        // task is used below.
        Gallery.drawer(main, R.id.nav_photo);
        PhotosFragment photos = (PhotosFragment) main.getSupportFragmentManager().findFragmentByTag("photo");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(beach.getPath());
        // The directory is prepared before the task runs, and idle() lets the task finish; the
        // returned file is only where the hidden copy is expected to be and is not checked here.
        photos.ensureDirectory();
        photos.new HidePhotosTask(paths).execute();
        idle();
        return new File(LockActivity.hiddenPhotosPath, "beach.jpg");
    }

    static PhotoUnhideActivity unhideScreen() {
        // Builds a fresh unhide screen and runs its load task to the end, so callers can read or
        // select grid items straight away.
        PhotoUnhideActivity unhide = Robolectric.buildActivity(PhotoUnhideActivity.class).setup().get();
        idle();
        return unhide;
    }

    @Test
    public void unhideThatCannotPutTheFileBackKeepsItHidden() throws Exception {
        File hidden = hideBeach();
        // a new file of the photo's name where it came from stays as it is
        Device.media(beach, new byte[]{7}, 0);
        unhideAll();
        assertEquals(1, beach.length());
        assertTrue(hidden.isFile());
        // a plain file where its folder was: the rename and the copy both fail
        Device.empty(Device.camera);
        Device.camera.delete();
        Device.media(Device.camera, new byte[1], 0);
        unhideAll();
        assertTrue(hidden.isFile());
        assertEquals(beach.getPath(), Gallery.hiddenFrom(app, "beach.jpg"));
    }

    static void unhideAll() {
        // Selects all and unhides on a freshly loaded unhide screen, then drains the background
        // work so callers can check the files at once.
        PhotoUnhideActivity unhide = unhideScreen();
        shadowOf(unhide).clickMenuItem(R.id.menu_selectall);
        shadowOf(unhide).clickMenuItem(R.id.menu_unhide);
        idle();
    }

    @Test
    public void filesWithoutRecordGoToTheStorageRootAndLeaveOtherRecords() throws Exception {
        // no record at all: the stored hidden list is empty
        File root = Environment.getExternalStorageDirectory();
        // A file put straight into the hidden folder has no record of where it came from, so
        // unhiding sends it to the storage root.
        Device.image(new File(LockActivity.hiddenPhotosPath, "stray.jpg"), Color.GRAY, 1700000000000L);
        PhotoUnhideActivity unhide = unhideScreen();
        shadowOf(unhide).clickMenuItem(R.id.menu_selectall);
        shadowOf(unhide).clickMenuItem(R.id.menu_unhide);
        idle();
        assertTrue(new File(root, "stray.jpg").isFile());

        // one without a record beside a recorded one, picked alone by a long press
        hideBeach();
        // A second file without a record sits beside the recorded beach.jpg; only this file is
        // long pressed, so only it is unhidden.
        Device.image(new File(LockActivity.hiddenPhotosPath, "stray2.jpg"), Color.GRAY, 1700000000000L);
        unhide = unhideScreen();
        GridView grid = (GridView) unhide.findViewById(R.id.gridUnhidePhoto);
        // Walks the grid's child views, so the item must be on screen; position i and child i only
        // match because the grid shows its first item at the top.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((MediaItem) grid.getItemAtPosition(i)).getPath().endsWith("stray2.jpg")) {
                Gallery.longPress(grid.getChildAt(i));
            }
        }
        shadowOf(unhide).clickMenuItem(R.id.menu_unhide);
        idle();
        assertTrue(new File(root, "stray2.jpg").isFile());
        // beach.jpg was not selected, so its record still points to its original path.
        assertEquals(beach.getPath(), Gallery.hiddenFrom(app, "beach.jpg"));
    }

    @Test
    public void menuTappedBeforeTheListHasLoadedDoesNothing() throws Exception {
        File hidden = hideBeach();
        // the load task's background part has not run yet
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        PhotoUnhideActivity unhide = Robolectric.buildActivity(PhotoUnhideActivity.class).setup().get();
        // Both menu taps still report that they were handled, yet the hidden file stays where it
        // is.
        assertTrue(shadowOf(unhide).clickMenuItem(R.id.menu_selectall));
        assertTrue(shadowOf(unhide).clickMenuItem(R.id.menu_unhide));
        assertTrue(hidden.isFile());
    }

    @Test
    public void changedPatternIsTheOneThatUnlocks() {
        // Stores "0125" as the current pattern and clears the first-time flag before the change
        // screen opens, so the screen starts by asking for the old pattern.
        GalleryPrefs.setPassword(app, "0125");
        GalleryPrefs.setFirstTime(app, false);
        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        draw(change, "0124");
        // A wrong old pattern shows a toast, trailing space included, and the screen asks again.
        assertEquals("Draw Correct Pattern ", ShadowToast.getTextOfLatestToast());
        assertEquals("Draw Old Password", text(change, R.id.passstring));
        draw(change, "0125");
        assertEquals("Draw New Pattern", text(change, R.id.passstring));
        draw(change, "0147");
        assertEquals("Confirm Pattern", text(change, R.id.passstring));
        // A confirmation that differs from "0147" keeps the screen open and leaves the stored
        // pattern at "0125".
        draw(change, "0148");
        assertFalse(change.isFinishing());
        assertEquals("0125", GalleryPrefs.getPassword(app));
        draw(change, "0147");
        assertTrue(change.isFinishing());

        // A new lock screen checks against the changed pattern, so the old pattern is refused.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        draw(lock, "0125");
        assertEquals("Wrong Pattern", text(lock, R.id.passstring));
        draw(lock, "0147");
        // unlocked, with nothing hidden
        assertEquals("You don't have hidden photos.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivityForResult());
    }

    @Test
    public void hiddenPathThatCannotBeListedMeansNothingHidden() throws Exception {
        // a file where the hidden folder should be: it exists, but lists nothing (null)
        File hidden = new File(LockActivity.hiddenPhotosPath);
        hidden.getParentFile().mkdirs();
        assertTrue(hidden.createNewFile());
        // a new lock confirmed, then an unlock with it
        for (int visit = 0; visit < 2; visit++) {
            LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
            draw(lock, "0125");
            if (visit == 0) {
                draw(lock, "0125");
            }
            assertEquals("You don't have hidden photos.", ShadowToast.getTextOfLatestToast());
            // Clears the toasts so the second visit's check cannot pass on the first visit's
            // message.
            ShadowToast.reset();
        }
    }
}
