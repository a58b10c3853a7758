/*
 * Exercises the Videos grid reached from the drawer: its date and name sections, selection mode,
 * and the share, delete, hide and album actions. setUp adds wave.mp4 next to the device's
 * clip.mp4, dated a day earlier, then starts the app and opens Videos, so every test begins with
 * two videos in separate sections. The checks read both the files on disk and the stored video
 * list through storedVideos, because each action must keep the two in step. Selection state sits
 * in the static VideoListFragment.isSelecting, which the tests read directly.
 */
package teltara.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.SelectedItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.VIDEOS;
import static teltara.gallery.Gallery.cell;
import static teltara.gallery.Gallery.grid;
import static teltara.gallery.Gallery.hiddenFrom;
import static teltara.gallery.Gallery.idle;
import static teltara.gallery.Gallery.longPress;
import static teltara.gallery.Gallery.menu;
import static teltara.gallery.Gallery.moveTo;
import static teltara.gallery.Gallery.newAlbum;
import static teltara.gallery.Gallery.paths;
import static teltara.gallery.Gallery.shown;
import static teltara.gallery.Gallery.videos;

/** The Videos screen (drawer: Videos): its sectioned grid, selection and the selection's actions. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {
    MainActivity main;
    File clip, wave;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        clip = new File(Device.clips, "clip.mp4");
        wave = new File(Device.clips, "wave.mp4");
        // 86400000 ms is 24 hours, so wave falls a day earlier than the base time and lands in the
        // second date section when the newest come first.
        Device.media(wave, new byte[64], 1700000000000L - 86400000L);
        main = Gallery.start();
        Gallery.drawer(main, R.id.nav_video);
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    /** The paths of the stored video list. */
    String storedVideos() {
        return paths(videos(main)).toString();
    }

    @Test
    public void gridShowsStoredVideosInDateSectionsAndATapOpensTheViewer() {
        // shown lists each section header followed by its cells' labels, in grid order.
        assertEquals("[14 November 2023, clip, 13 November 2023, wave]", shown(main, VIDEOS).toString());
        cell(main, VIDEOS, "wave").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), view.getComponent().getClassName());
        // The position extra indexes SelectedItems.items, the list handed to the viewer.
        MediaItem shown = SelectedItems.items.get(view.getIntExtra("position", -1));
        assertEquals(wave.getPath(), shown.getPath());
        // the viewer hands a "1" to the player
        assertEquals("1", shown.getMediaType());
    }

    @Test
    public void sortAndColumnMenusShapeTheGridOnTheNextVisit() {
        int[] sorts = {R.id.sort_asc, R.id.sort_desc, R.id.sort_newest_created, R.id.sort_oldest_created,
                R.id.sort_newest_added, R.id.sort_oldest_added};
        // grids[i] is what sorts[i] gives. Name sorts head each section with its letter and date
        // sorts with the date, and each descending sort reverses its ascending one.
        String[] grids = {"[c : Name start, clip, w : Name start, wave]",
                "[w : Name start, wave, c : Name start, clip]",
                "[14 November 2023, clip, 13 November 2023, wave]",
                "[13 November 2023, wave, 14 November 2023, clip]",
                "[14 November 2023, clip, 13 November 2023, wave]",
                "[13 November 2023, wave, 14 November 2023, clip]"};
        for (int i = 0; i < sorts.length; i++) {
            menu(main, sorts[i]);
            // The drawer is reopened after each menu pick because the grid takes the new order or
            // column count only on its next visit.
            Gallery.drawer(main, R.id.nav_video);
            assertEquals(grids[i], shown(main, VIDEOS).toString());
        }
        menu(main, R.id.menu_twocolums);
        Gallery.drawer(main, R.id.nav_video);
        assertEquals(2, grid(main, VIDEOS).getNumColumns());
    }

    @Test
    public void longPressSelectsAndSelectAllSelectsEveryVideo() {
        // A long press starts selection with one video, and the action bar title shows the count.
        longPress(cell(main, VIDEOS, "wave"));
        assertTrue(VideoListFragment.isSelecting);
        assertEquals("1", main.getSupportActionBar().getTitle());
        menu(main, R.id.menu_selectall);
        assertEquals("2", main.getSupportActionBar().getTitle());
        // a tap in selection mode unchecks; the last one ends the selection
        cell(main, VIDEOS, "clip").performClick();
        assertEquals("1", main.getSupportActionBar().getTitle());
        cell(main, VIDEOS, "wave").performClick();
        assertFalse(VideoListFragment.isSelecting);
        // the next selection's select all selects all again
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_selectall);
        assertEquals("2", main.getSupportActionBar().getTitle());
    }

    @Test
    public void shareSendsEverySelectedVideo() {
        longPress(cell(main, VIDEOS, "clip"));
        cell(main, VIDEOS, "wave").performClick();
        menu(main, R.id.menu_share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The streams follow grid order: clip first, then wave.
        assertEquals("[" + Uri.fromFile(clip) + ", " + Uri.fromFile(wave) + "]", streams.toString());
    }

    @Test
    public void deleteRemovesTheVideoAfterYes() {
        longPress(cell(main, VIDEOS, "wave"));
        menu(main, R.id.menu_delete);
        // Nothing is deleted until Yes is pressed, so wave still exists while the dialog is open.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(wave.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the delete posted before the file and stored list are checked.
        idle();
        assertFalse(wave.exists());
        assertEquals("[" + clip.getPath() + "]", storedVideos());
        assertEquals("[14 November 2023, clip]", shown(main, VIDEOS).toString());
    }

    @Test
    public void hideMovesTheVideoAndItsRecordIntoTheHiddenList() {
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_hide);
        assertFalse(clip.exists());
        // Hiding moves the file into the hidden folder and records its old path, which hiddenFrom
        // reads back by file name.
        assertTrue(new File(VideoListFragment.hiddenDir, "clip.mp4").exists());
        assertEquals("[" + wave.getPath() + "]", storedVideos());
        assertEquals(clip.getPath(), hiddenFrom(main, "clip.mp4"));
        assertEquals("[13 November 2023, wave]", shown(main, VIDEOS).toString());
    }

    @Test
    public void moveToAnAlbumMovesTheFileAndItsRecord() {
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_album);
        // The album is picked by name. Index 0 is used here, where the file moves; the copy test
        // passes 1.
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Camera", 0);
        File moved = new File(Device.camera, "clip.mp4");
        assertTrue(moved.exists());
        assertFalse(clip.exists());
        assertEquals("[" + moved.getPath() + ", " + wave.getPath() + "]", storedVideos());
    }

    @Test
    public void copyToANewAlbumKeepsBothFiles() {
        longPress(cell(main, VIDEOS, "wave"));
        menu(main, R.id.menu_album);
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.tvAddAlbum).performClick();
        newAlbum("Trips");
        moveTo(picker, "Trips", 1);
        // The new album's folder sits under PhotoGallery/Pictures on external storage, and the
        // copy's path is appended to the end of the stored list.
        File copy = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Trips/wave.mp4");
        assertTrue(copy.exists());
        assertTrue(wave.exists());
        assertEquals("[" + clip.getPath() + ", " + wave.getPath() + ", " + copy.getPath() + "]", storedVideos());
    }

    /** The album's folder gone while the picker is open, then a file where the hidden folder goes: rename and copy both fail. */
    @Test
    public void moveAndHideThatCannotWriteKeepTheVideoAndItsRecord() throws Exception {
        String stored = "[" + clip.getPath() + ", " + wave.getPath() + "]";
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_album);
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The camera folder is emptied and removed after the picker opens, so Camera is still
        // offered but its folder no longer exists.
        Device.empty(Device.camera);
        Device.camera.delete();
        moveTo(picker, "Camera", 0);
        assertTrue(clip.isFile());
        assertEquals(stored, storedVideos());
        // A one-byte file at the hidden folder's path means the folder cannot be created.
        Device.media(new File(VideoListFragment.hiddenDir), new byte[1], 0);
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_hide);
        assertTrue(clip.isFile());
        assertEquals(stored, storedVideos());
    }

    @Test
    public void hideAndMoveKeepAFileOfTheSameName() throws Exception {
        File hidden = new File(VideoListFragment.hiddenDir, "clip.mp4");
        File there = new File(Device.camera, "clip.mp4");
        // One-byte files of the same name already sit in both targets. Afterwards they still hold
        // one byte and clip stays where it was, so neither action overwrites them.
        Device.media(hidden, new byte[]{7}, 0);
        Device.media(there, new byte[]{7}, 0);
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_hide);
        longPress(cell(main, VIDEOS, "clip"));
        menu(main, R.id.menu_album);
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Camera", 0);
        assertEquals(1, hidden.length());
        assertEquals(1, there.length());
        assertTrue(clip.isFile());
        assertEquals("[" + clip.getPath() + ", " + wave.getPath() + "]", storedVideos());
    }

    /** The new path has no MediaStore row, as when its insert failed: the stored list stays. */
    @Test
    public void aNewPathWithoutARowKeepsTheStoredList() {
        // Calls the fragment's update and append directly with a path that has no MediaStore row,
        // then expects the two stored paths unchanged.
        VideoListFragment videos = Gallery.fragment(main, VIDEOS);
        String copy = new File(Device.camera, "clip.mp4").getPath();
        videos.updateVideoPath(copy, clip.getPath());
        videos.appendStoredVideo(copy, clip.getPath());
        assertEquals("[" + clip.getPath() + ", " + wave.getPath() + "]", storedVideos());
    }
}
