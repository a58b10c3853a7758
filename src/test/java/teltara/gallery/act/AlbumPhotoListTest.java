/*
 * Robolectric tests of one album's screen, reached by opening the album list from the drawer and
 * tapping an album row. Each test builds AlbumPhotoListActivity from the intent that
 * AlbumsTest.tap returns. It then long-presses cells to enter selection mode, taps to toggle items
 * and triggers menu items and dialog buttons. Afterwards it checks the files on disk, the
 * gallery's image and video records (Gallery.images and Gallery.videos) and the screen's
 * displayPhotos list. Tests that change files or preferences first restart the home screen and
 * reopen the album list, so the album is read again with the changes. The cell and selected
 * helpers read the live RecyclerView, so they only work after open.
 */
package teltara.gallery.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import teltara.gallery.AlbumsTest;
import teltara.gallery.Device;
import teltara.gallery.Gallery;
import teltara.gallery.R;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.SelectedItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.idle;
import static teltara.gallery.Gallery.images;
import static teltara.gallery.Gallery.longPress;
import static teltara.gallery.Gallery.menu;
import static teltara.gallery.Gallery.moveTo;
import static teltara.gallery.Gallery.names;

/** One album's screen (a tap on an album row): its grid, selection and the selection's actions. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotoListTest {
    MainActivity main;
    /**
     * Replaced on every open, so a test that opens a second album works only with the newest
     * screen from then on.
     */
    AlbumPhotoListActivity album;
    File beach, anchor;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Gallery.start();
        // open relies on this: AlbumsTest.tap taps a row of the album list shown on main.
        Gallery.drawer(main, R.id.nav_album);
        beach = new File(Device.camera, "beach.jpg");
        anchor = new File(Device.camera, "anchor.jpg");
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    void open(String name) {
        album = Robolectric.buildActivity(AlbumPhotoListActivity.class, AlbumsTest.tap(main, name)).setup().get();
        idle();
    }

    /** The file names the grid shows, in order. */
    String shown() {
        // This reads the activity's displayPhotos list, not the grid's child views, so it reports
        // the data behind the grid even for rows not laid out.
        return names(album.displayPhotos);
    }

    /** The dates taken the grid's items show, in order. */
    String dates() {
        List<String> out = new ArrayList<String>();
        for (MediaItem item : album.displayPhotos) {
            out.add(item.getDateTaken());
        }
        // List.toString renders the dates as "[a, b]", so two calls can be compared as plain
        // strings.
        return out.toString();
    }

    View cell(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // cell() throws for positions past the end of the list or off screen.
        return ((RecyclerView) album.findViewById(R.id.gridAlbum)).findViewHolderForAdapterPosition(position).itemView;
    }

    List<MediaItem> selected() {
        // The cast requires the grid's adapter to be AlbumPhotoListActivity.PhotoAdapter, since
        // getSelectedPhotos is read from it.
        return ((AlbumPhotoListActivity.PhotoAdapter) ((RecyclerView) album.findViewById(R.id.gridAlbum)).getAdapter()).getSelectedPhotos();
    }

    @Test
    public void gridShowsTheAlbumsItemsNewestFirstAndATapOpensTheViewer() {
        // taken on the 10th and the 8th: as text, "8 ..." sorts above "10 ..."
        beach.setLastModified(1700000000000L - 4 * 86400000L);
        // Counting back from the same base in 86,400,000 ms days, beach is two days newer than
        // anchor, so newest-first must put beach ahead of anchor.
        anchor.setLastModified(1700000000000L - 6 * 86400000L);
        GalleryPrefs.setImageList(RuntimeEnvironment.getApplication(), "");
        // The home screen is restarted, and the drawer reopened below, after the file times and
        // the stored list change, so the album is read with them.
        main = Gallery.start();
        Gallery.drawer(main, R.id.nav_album);
        open("Camera");
        assertEquals("Camera(2)", album.getSupportActionBar().getTitle());
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.gridAlbum);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Two laid-out children in a three-column grid means both Camera items sit in the first
        // row.
        assertEquals(2, grid.getChildCount());
        assertEquals("[beach.jpg, anchor.jpg]", shown());
        cell(1).performClick();
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets only an index into the static SelectedItems.items list, so this checks
        // that index 1 there is anchor. A missing extra would give -1 and throw.
        assertEquals(anchor.getPath(), SelectedItems.items.get(view.getIntExtra("position", -1)).getPath());
    }

    @Test
    public void longPressSelectsTapsToggleAndSelectAllTogglesAll() {
        open("Camera");
        longPress(cell(1));
        assertTrue(album.selectionMode);
        cell(0).performClick();
        cell(1).performClick();
        // The long press selected anchor (cell 1), the tap on cell 0 added beach, and the tap on
        // cell 1 removed anchor again, which leaves only beach.
        assertEquals(1, selected().size());
        assertEquals(beach.getPath(), selected().get(0).getPath());
        menu(album, R.id.menu_selectall);
        assertEquals(2, selected().size());
        // A second select-all with everything selected clears the selection and also leaves
        // selection mode.
        menu(album, R.id.menu_selectall);
        assertEquals(0, selected().size());
        assertFalse(album.selectionMode);
    }

    @Test
    public void shareSendsEverySelectedItem() {
        open("Camera");
        longPress(cell(0));
        // The long press selected beach and the tap added anchor, and the streams below are
        // expected in that same order.
        cell(1).performClick();
        menu(album, R.id.menu_share);
        Intent send = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[" + Uri.fromFile(beach) + ", " + Uri.fromFile(anchor) + "]", streams.toString());
    }

    @Test
    public void deleteRemovesTheItemAfterYes() {
        open("Camera");
        longPress(cell(0));
        menu(album, R.id.menu_delete);
        // Nothing is deleted while the confirmation dialog is only showing; only the positive
        // button removes the file.
        assertTrue(beach.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(beach.exists());
        // The record of chart.png, outside Camera, survives; only beach's record goes, and the
        // grid drops it as well.
        assertEquals("[anchor.jpg, chart.png]", names(images(album)));
        assertEquals("[anchor.jpg]", shown());
    }

    @Test
    public void hideMovesTheItemAndItsRecordIntoTheHiddenList() {
        open("Camera");
        longPress(cell(1));
        menu(album, R.id.menu_hide);
        assertFalse(anchor.exists());
        assertTrue(new File(AlbumPhotoListActivity.hiddenPhotosPath, "anchor.jpg").exists());
        assertEquals("[beach.jpg, chart.png]", names(images(album)));
        // The hidden record keeps anchor's original full path under its file name, as
        // Gallery.hiddenFrom reads it back.
        assertEquals(anchor.getPath(), Gallery.hiddenFrom(album, "anchor.jpg"));
        assertEquals("[beach.jpg]", shown());
    }

    @Test
    public void hideAndMoveKeepAFileOfTheSameName() throws Exception {
        File hidden = new File(AlbumPhotoListActivity.hiddenPhotosPath, "anchor.jpg");
        File there = new File(Device.screenshots, "anchor.jpg");
        Device.media(hidden, new byte[]{7}, 0);
        // One-byte files already sit at both targets, so hiding and moving anchor each meet a file
        // of the same name.
        Device.media(there, new byte[]{7}, 0);
        open("Camera");
        longPress(cell(1));
        menu(album, R.id.menu_hide);
        longPress(cell(1));
        menu(album, R.id.menu_album);
        // The third argument is 0 in the move tests and 1 in the copy test.
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Screenshots", 0);
        assertEquals(1, hidden.length());
        // Both targets still hold one byte and anchor is still a file in Camera, with the records
        // unchanged. So neither hide nor move replaced an existing file of the same name.
        assertEquals(1, there.length());
        assertTrue(anchor.isFile());
        assertEquals("[beach.jpg, anchor.jpg, chart.png]", names(images(album)));
    }

    @Test
    public void moveOfAVideoUpdatesItsRecordAndLeavesTheAlbum() {
        open("Clips");
        longPress(cell(0));
        menu(album, R.id.menu_album);
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Camera", 0);
        File moved = new File(Device.camera, "clip.mp4");
        assertTrue(moved.exists());
        assertFalse(new File(Device.clips, "clip.mp4").exists());
        // The video's record now holds only the new path under Camera.
        assertEquals("[" + moved.getPath() + "]", Gallery.paths(Gallery.videos(album)).toString());
        // updateVideoRecord drops the old path from this screen's list
        assertEquals("[]", shown());
    }

    @Test
    public void copyToAnotherAlbumKeepsBothFilesAndRecords() {
        open("Camera");
        longPress(cell(0));
        menu(album, R.id.menu_album);
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Screenshots", 1);
        assertTrue(beach.exists());
        assertTrue(new File(Device.screenshots, "beach.jpg").exists());
        // The copy keeps beach's record and appends a second beach.jpg record for Screenshots; the
        // Camera grid still shows both of its own items.
        assertEquals("[beach.jpg, anchor.jpg, chart.png, beach.jpg]", names(images(album)));
        assertEquals("[beach.jpg, anchor.jpg]", shown());
    }

    @Test
    public void itemsBackFromTheViewerKeepTheirOwnDates() {
        open("Camera");
        String dates = dates();
        cell(0).performClick();
        Intent view = shadowOf(album).getNextStartedActivity();
        // The viewer's result is fed back with copies of the shown items under "data", as if the
        // viewer had returned them unchanged.
        shadowOf(album).receiveResult(view, Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<MediaItem>(album.displayPhotos)));
        idle();
        assertEquals(dates, dates());
    }

    @Test
    public void shareOfPhotosWithAVideoDeclaresAnyType() throws Exception {
        Device.media(new File(Device.camera, "wave.mp4"), new byte[64], 1700000000000L - 3 * 86400000L);
        // The home screen is restarted and the album list reopened after wave.mp4 is written, so
        // Camera is read with three items.
        main = Gallery.start();
        Gallery.drawer(main, R.id.nav_album);
        open("Camera");
        assertEquals("[beach.jpg, anchor.jpg, wave.mp4]", shown());
        longPress(cell(0));
        // The long press selected beach and the tap added wave.mp4, giving a mix of a photo and a
        // video.
        cell(2).performClick();
        menu(album, R.id.menu_share);
        assertEquals("*/*", shadowOf(album).getNextStartedActivity().getType());
    }

    @Test
    public void moveToAnEmptyAlbumThatFilledSinceThePickerOpenedGoesIntoIt() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures");
        File trips = new File(pictures, "Trips");
        trips.mkdirs();
        // The stored path list is replaced with a JSON array holding only the Pictures folder, so
        // Trips, created empty above, is the album the picker offers under it.
        GalleryPrefs.setPathList(main, "[\"" + pictures.getPath() + "\"]");
        open("Camera");
        longPress(cell(0));
        menu(album, R.id.menu_album);
        // another app saves into the folder while the picker shows it as empty
        Device.media(new File(trips, "notes.txt"), new byte[1], 1700000000000L);
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Trips", 0);
        assertTrue(new File(trips, "beach.jpg").exists());
    }

    /** The target album's folder gone while the picker is open: rename and the fallback copy both fail. */
    @Test
    public void moveWhoseRenameAndCopyFailKeepsThePhotoAndTheVideo() {
        open("Camera");
        longPress(cell(0));
        menu(album, R.id.menu_album);
        // The picker is captured before the folder goes, so it still lists Screenshots.
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Device.empty(Device.screenshots);
        // Device.empty runs first because File.delete removes a directory only when it is empty.
        Device.screenshots.delete();
        moveTo(picker, "Screenshots", 0);
        assertTrue(beach.exists());
        // After the failed move, beach is still in Camera and the records are unchanged.
        assertEquals("[beach.jpg, anchor.jpg, chart.png]", names(images(album)));
        open("Clips");
        longPress(cell(0));
        menu(album, R.id.menu_album);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        Device.empty(Device.camera);
        // The same as above for the video: Camera is emptied and removed while its picker is open.
        Device.camera.delete();
        moveTo(picker, "Camera", 0);
        assertTrue(new File(Device.clips, "clip.mp4").isFile());
        assertEquals("[clip.mp4]", names(Gallery.videos(album)));
    }

    @Test
    public void hideWhoseRenameAndCopyFailKeepsThePhotoAndTheVideo() throws Exception {
        // a file where the hidden folder goes: rename and copy both fail
        Device.media(new File(AlbumPhotoListActivity.hiddenPhotosPath), new byte[1], 0);
        open("Camera");
        longPress(cell(1));
        menu(album, R.id.menu_hide);
        assertTrue(anchor.exists());
        assertEquals("[beach.jpg, anchor.jpg, chart.png]", names(images(album)));
        open("Clips");
        longPress(cell(0));
        menu(album, R.id.menu_hide);
        assertTrue(new File(Device.clips, "clip.mp4").exists());
        assertEquals("[clip.mp4]", names(Gallery.videos(album)));
    }
}
