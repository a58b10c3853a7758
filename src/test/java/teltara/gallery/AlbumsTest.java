/*
 * Checks the Albums screen against the sample media that Device writes: one row per bucket with
 * its count, the intent a tap starts, and what the long-press Hide and Delete options do to the
 * files, the stored image list, the hidden list and the rows. Each test starts from a scanned
 * device with MainActivity on the Albums drawer item. Tests that add files scan again and reopen
 * the drawer, so the screen rebuilds from the new lists.
 */
package teltara.gallery;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import teltara.gallery.act.AlbumPhotoListActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.adapter.AlbumAdapter;
import teltara.gallery.model.MediaItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.idle;
import static teltara.gallery.Gallery.images;
import static teltara.gallery.Gallery.longPress;
import static teltara.gallery.Gallery.names;

/** The Albums screen (drawer: Albums): one row a bucket, a tap opens it, a long press hides or deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Device.setUp writes the sample files before Gallery.start scans them, so the two calls
        // cannot be swapped.
        Device.setUp();
        main = Gallery.start();
        Gallery.drawer(main, R.id.nav_album);
    }

    @After
    public void tearDown() {
        // Restores the time zone and stops the catalog server started in setUp.
        Device.tearDown();
    }

    /** The rows as shown: "name count". */
    static List<String> rows(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listAlbum);
        List<String> out = new ArrayList<String>();
        // Only laid-out rows are children of the list, so a row scrolled off screen is neither
        // listed nor found.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAlbum)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvAlbumCount)).getText());
        }
        return out;
    }

    static View row(MainActivity main, String name) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listAlbum);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvAlbum)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the album row and returns the intent it starts. */
    public static Intent tap(MainActivity main, String name) {
        row(main, name).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call without a new tap
        // gives null.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The file names of the items the album screen is started with. */
    static String opened(Intent open) {
        return names((List<MediaItem>) open.getSerializableExtra("data"));
    }

    void option(int which) {
        option("Camera", which);
    }

    void option(String album, int which) {
        // Item 0 of the long-press list hides the album and item 1 asks to delete it, as the tests
        // below use them.
        longPress(row(main, album));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void oneRowABucketWithItsCount() {
        assertEquals("[Camera 2, Clips 1, Screenshots 1]", rows(main).toString());
    }

    @Test
    public void tapOpensTheAlbumWithItsItems() {
        Intent open = tap(main, "Camera");
        assertEquals(AlbumPhotoListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Camera", open.getStringExtra("albumname"));
        assertEquals(2, open.getIntExtra("photoount", 0));
        // beach.jpg comes first because it is a day newer than anchor.jpg.
        assertEquals("[beach.jpg, anchor.jpg]", opened(open));
    }

    @Test
    public void longPressHideMovesTheAlbumIntoTheHiddenFolder() {
        // Hide moves both Camera files into the hidden folder, drops them from the stored image
        // list and records where anchor.jpg came from.
        option(0);
        assertFalse(new File(Device.camera, "beach.jpg").exists());
        assertTrue(new File(AlbumAdapter.ALBUM_DIR, "beach.jpg").exists());
        assertTrue(new File(AlbumAdapter.ALBUM_DIR, "anchor.jpg").exists());
        assertEquals("[chart.png]", names(images(main)));
        assertEquals(new File(Device.camera, "anchor.jpg").getPath(), Gallery.hiddenFrom(main, "anchor.jpg"));
        assertEquals("[Clips 1, Screenshots 1]", rows(main).toString());
    }

    @Test
    public void longPressDeleteRemovesTheAlbumAfterYes() {
        option(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the confirmation's positive button is pressed.
        assertTrue(new File(Device.camera, "beach.jpg").exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[chart.png]", names(images(main)));
        assertFalse(new File(Device.camera, "beach.jpg").exists());
        assertEquals("[Clips 1, Screenshots 1]", rows(main).toString());
    }

    @Test
    public void imagesAndVideosOfOneBucketMakeOneAlbum() throws Exception {
        // Album equality by bucket id: a video in the Camera folder joins the Camera album
        Device.media(new File(Device.camera, "walk.mp4"), new byte[64], 1700000000000L);
        Device.scan();
        Gallery.drawer(main, R.id.nav_album);
        assertEquals("[Camera 3, Clips 1, Screenshots 1]", rows(main).toString());
        // The album opens with its images first, newest first, and the video after them.
        assertEquals("[beach.jpg, anchor.jpg, walk.mp4]", opened(tap(main, "Camera")));
    }

    @Test
    public void hideLeavesWhatItCannotMove() throws Exception {
        // a file where the hidden folder should be: neither rename nor copy can put anything there
        Device.media(new File(AlbumAdapter.ALBUM_DIR), new byte[1], 1700000000000L);
        Device.media(new File(Device.camera, "walk.mp4"), new byte[64], 1700000000000L);
        Device.scan();
        Gallery.drawer(main, R.id.nav_album);
        // Hide then fails for every file: the files stay in Camera and in MediaStore, and the
        // stored lists still hold them.
        option(0);
        assertTrue(new File(Device.camera, "beach.jpg").exists());
        assertTrue(new File(Device.camera, "walk.mp4").exists());
        assertTrue(Gallery.inMediaStore(main, new File(Device.camera, "beach.jpg")));
        assertEquals("[beach.jpg, anchor.jpg, chart.png]", names(images(main)));
        assertTrue(names(Gallery.videos(main)).contains("walk.mp4"));
    }

    @Test
    public void hideKeepsAHiddenFileOfTheSameName() throws Exception {
        // A second beach.jpg in Screenshots, green where the Camera one is blue, so the two
        // collide by name in the hidden folder.
        Device.image(new File(Device.screenshots, "beach.jpg"), android.graphics.Color.GREEN, 1700000000000L);
        // The Camera file's bytes, read before anything moves, to compare with what ends up
        // hidden.
        byte[] camera = Files.readAllBytes(new File(Device.camera, "beach.jpg").toPath());
        Device.scan();
        Gallery.drawer(main, R.id.nav_album);
        option(0);
        // Hiding Screenshots after Camera: its beach.jpg stays where it is while chart.png still
        // moves, and the hidden beach.jpg keeps the Camera bytes.
        option("Screenshots", 0);
        assertTrue(java.util.Arrays.equals(camera, Files.readAllBytes(new File(AlbumAdapter.ALBUM_DIR, "beach.jpg").toPath())));
        assertTrue(new File(Device.screenshots, "beach.jpg").exists());
        assertTrue(new File(AlbumAdapter.ALBUM_DIR, "chart.png").exists());
    }
}
