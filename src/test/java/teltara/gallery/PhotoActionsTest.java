/*
 * Exercises the actions on selected photos in the photo grid: share, delete, hide, moving or
 * copying into an album, and creating an album. Each action is checked against the files on disk,
 * the media store, the gallery's stored image list and the grid. select() enters selection with a
 * long press on the first title and adds the rest by tapping. The failure cases delete folders or
 * replace them with plain files so that both the rename and the fallback copy fail, then check
 * that no photo is lost.
 */
package teltara.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import teltara.gallery.act.LockActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.model.Album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.PHOTOS;
import static teltara.gallery.Gallery.cell;
import static teltara.gallery.Gallery.hiddenFrom;
import static teltara.gallery.Gallery.idle;
import static teltara.gallery.Gallery.images;
import static teltara.gallery.Gallery.inMediaStore;
import static teltara.gallery.Gallery.longPress;
import static teltara.gallery.Gallery.menu;
import static teltara.gallery.Gallery.moveTo;
import static teltara.gallery.Gallery.newAlbum;
import static teltara.gallery.Gallery.paths;
import static teltara.gallery.Gallery.shown;

/** Job 4: share, delete, hide, move and copy of the selected photos, and a new album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PhotoActionsTest {
    MainActivity main;
    /**
     * The three sample photos: two in the camera folder and one in screenshots.
     */
    File beach, anchor, chart;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Gallery.start();
        beach = new File(Device.camera, "beach.jpg");
        anchor = new File(Device.camera, "anchor.jpg");
        chart = new File(Device.screenshots, "chart.png");
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    void select(String... titles) {
        // The first title is long pressed to enter selection mode; later taps toggle cells, so
        // repeating a title would deselect it.
        longPress(cell(main, PHOTOS, titles[0]));
        for (int i = 1; i < titles.length; i++) {
            cell(main, PHOTOS, titles[i]).performClick();
        }
    }

    @Test
    public void shareSendsEverySelectedFile() {
        select("beach", "chart");
        menu(main, R.id.menu_share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The streams are file URIs, in the order the photos were selected.
        assertEquals(Arrays.asList(Uri.fromFile(beach), Uri.fromFile(chart)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAfterYes() {
        select("anchor");
        menu(main, R.id.menu_delete);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The file still exists while the confirmation is open, so nothing is deleted before Yes.
        assertTrue(anchor.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After idle() the file is gone from disk, from the media store and from the stored list,
        // and its date header leaves the grid with it.
        assertFalse(anchor.exists());
        assertFalse(inMediaStore(main, anchor));
        assertEquals(Arrays.asList(beach.getPath(), chart.getPath()), paths(images(main)));
        assertEquals(Arrays.asList("14 November 2023", "beach", "12 November 2023", "chart"), shown(main, PHOTOS));
    }

    @Test
    public void hideMovesFileAndRecord() {
        select("chart");
        menu(main, R.id.menu_hide);
        idle();
        // The photo leaves its folder for the hidden folder, a record keeps its original path
        // under its name, and it drops out of the stored list and the grid.
        assertFalse(chart.exists());
        assertTrue(new File(LockActivity.hiddenPhotosPath, "chart.png").isFile());
        assertEquals(chart.getPath(), hiddenFrom(main, "chart.png"));
        assertEquals(Arrays.asList(beach.getPath(), anchor.getPath()), paths(images(main)));
        assertEquals(Arrays.asList("14 November 2023", "beach", "13 November 2023", "anchor"), shown(main, PHOTOS));
    }

    /** The album names the move dialog lists. */
    static List<String> albums(Dialog picker) {
        // Reads the Album objects straight from the dialog's list adapter, in adapter order.
        ListView list = (ListView) picker.findViewById(R.id.listAlbum);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Album) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void moveIntoAlbumAddedFromTheMenu() {
        menu(main, R.id.action_add_folder);
        newAlbum("Trips");
        // New albums are created as folders under PhotoGallery/Pictures on external storage.
        File trips = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Trips");
        assertTrue(trips.isDirectory());

        select("beach");
        menu(main, R.id.menu_album);
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The new album is listed after the three existing ones.
        assertEquals(Arrays.asList("Camera", "Screenshots", "Clips", "Trips"), albums(picker));
        // The last argument is 0 here, and afterwards the original is gone; the copy test passes
        // 1, and there the original stays.
        moveTo(picker, "Trips", 0);
        File moved = new File(trips, "beach.jpg");
        assertTrue(moved.isFile());
        assertFalse(beach.exists());
        assertTrue(inMediaStore(main, moved));
        // The moved path takes the original's place in the stored list instead of being appended.
        assertEquals(Arrays.asList(moved.getPath(), anchor.getPath(), chart.getPath()), paths(images(main)));
    }

    @Test
    public void copyIntoAlbumAddedInTheMoveDialog() {
        select("anchor");
        menu(main, R.id.menu_album);
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Camera", "Screenshots", "Clips"), albums(picker));
        // Adding an album from inside the dialog refreshes the dialog's own list.
        picker.findViewById(R.id.tvAddAlbum).performClick();
        newAlbum("Copies");
        assertEquals(Arrays.asList("Camera", "Screenshots", "Clips", "Copies"), albums(picker));
        moveTo(picker, "Copies", 1);
        File copy = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Copies/anchor.jpg");
        assertTrue(copy.isFile());
        assertTrue(anchor.isFile());
        assertTrue(inMediaStore(main, copy));
        // The copy is appended after the existing photos, and the original path stays.
        assertEquals(Arrays.asList(beach.getPath(), anchor.getPath(), chart.getPath(), copy.getPath()), paths(images(main)));
    }

    @Test
    public void hideKeepsTheHiddenFileOfTheSameName() throws Exception {
        File other = new File(Device.screenshots, "beach.jpg");
        // A second beach.jpg is placed in the screenshots folder with an earlier date, and the
        // main screen is restarted so the grid includes it.
        Device.image(other, Color.YELLOW, 1700000000000L - 3 * 86400000L);
        main = Gallery.start();
        byte[] first = Files.readAllBytes(beach.toPath());
        // A long press followed by select all picks every photo, both beach.jpg files included.
        longPress(cell(main, PHOTOS, "anchor"));
        menu(main, R.id.menu_selectall);
        menu(main, R.id.menu_hide);
        // Only one beach.jpg fits in the hidden folder: it holds the camera copy's bytes and its
        // record points to the camera path, while the screenshots copy stays on disk as the only
        // photo left in the stored list.
        assertArrayEquals(first, Files.readAllBytes(new File(LockActivity.hiddenPhotosPath, "beach.jpg").toPath()));
        assertEquals(beach.getPath(), hiddenFrom(main, "beach.jpg"));
        assertTrue(other.isFile());
        assertEquals(Arrays.asList(other.getPath()), paths(images(main)));
    }

    @Test
    public void moveKeepsAFileOfTheSameNameInTheAlbum() throws Exception {
        File there = new File(Device.screenshots, "beach.jpg");
        // A one-byte file already sits at the destination.
        Device.media(there, new byte[]{7}, 0);
        select("beach");
        menu(main, R.id.menu_album);
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Screenshots", 0);
        // The move leaves the existing file at one byte and the source file in place.
        assertEquals(1, there.length());
        assertTrue(beach.isFile());
    }

    @Test
    public void failedFallbackCopyKeepsThePhoto() throws Exception {
        // the album's storage goes away while the move dialog is open: rename and copy both fail
        menu(main, R.id.action_add_folder);
        newAlbum("Trips");
        select("beach");
        menu(main, R.id.menu_album);
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        File gallery = new File(Environment.getExternalStorageDirectory(), "PhotoGallery");
        // Deleting PhotoGallery after the dialog has opened removes the Trips folder that the
        // dialog still lists.
        Device.empty(gallery);
        gallery.delete();
        moveTo(picker, "Trips", 0);
        // a file where the hidden folder goes: hiding fails the same way
        Device.media(new File(LockActivity.hiddenPhotosPath), new byte[1], 0);
        select("anchor");
        menu(main, R.id.menu_hide);
        for (File photo : new File[]{beach, anchor}) {
            assertTrue(photo.getName(), photo.isFile());
            assertTrue(photo.getName(), inMediaStore(main, photo));
        }
        // The stored list is unchanged in both content and order.
        assertEquals(Arrays.asList(beach.getPath(), anchor.getPath(), chart.getPath()), paths(images(main)));
    }

    @Test
    public void storedListKeptWhenTheNewPathHasNoRow() {
        PhotosFragment photos = Gallery.fragment(main, PHOTOS);
        String none = new File(Device.camera, "none.jpg").getPath();
        // none.jpg has neither a file nor a media store row; passed as the first argument to both
        // calls, it leaves the stored list as it was.
        photos.replaceStoredPhoto(none, beach.getPath());
        photos.appendStoredPhoto(none, beach.getPath());
        assertEquals(Arrays.asList(beach.getPath(), anchor.getPath(), chart.getPath()), paths(images(main)));
    }
}
