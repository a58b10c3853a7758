package teltara.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import teltara.gallery.act.LockActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.adapter.AlbumListAdapter;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.GalleryPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.MainScreenTest.cell;
import static teltara.gallery.MainScreenTest.idle;
import static teltara.gallery.MainScreenTest.longPress;
import static teltara.gallery.MainScreenTest.menu;
import static teltara.gallery.MainScreenTest.shown;

/** Job 4: share, delete, hide, move and copy of the selected photos, and a new album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PhotoActionsTest {
    MainActivity main;
    File beach, anchor, chart;

    @Before
    public void setUp() throws Exception {
        main = MainScreenTest.start();
        beach = new File(Device.camera, "beach.jpg");
        anchor = new File(Device.camera, "anchor.jpg");
        chart = new File(Device.screenshots, "chart.png");
    }

    @After
    public void tearDown() {
        MainScreenTest.stop();
    }

    void select(String... titles) {
        longPress(cell(main, titles[0]));
        for (int i = 1; i < titles.length; i++) {
            cell(main, titles[i]).performClick();
        }
    }

    List<String> storedPaths() {
        List<String> paths = new ArrayList<String>();
        for (MediaItem item : new Gson().<List<MediaItem>>fromJson(GalleryPrefs.getImageList(main), new TypeToken<List<MediaItem>>() {
        }.getType())) {
            paths.add(item.getPath());
        }
        return paths;
    }

    boolean inMediaStore(File file) {
        Cursor cursor = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
        boolean found = cursor.getCount() == 1;
        cursor.close();
        return found;
    }

    @Test
    public void shareSendsEverySelectedFile() {
        select("beach", "chart");
        menu(main, R.id.menu_share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(beach), Uri.fromFile(chart)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAfterYes() {
        select("anchor");
        menu(main, R.id.menu_delete);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(anchor.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(anchor.exists());
        assertFalse(inMediaStore(anchor));
        assertEquals(Arrays.asList(beach.getPath(), chart.getPath()), storedPaths());
        assertEquals(Arrays.asList("14 November 2023", "beach", "12 November 2023", "chart"), shown(main));
    }

    @Test
    public void hideMovesFileAndRecord() {
        select("chart");
        menu(main, R.id.menu_hide);
        idle();
        assertFalse(chart.exists());
        assertTrue(new File(LockActivity.hiddenPhotosPath, "chart.png").isFile());
        List<HiddenInfo> hidden = new Gson().fromJson(GalleryPrefs.getHiddenPhotos(main), new TypeToken<List<HiddenInfo>>() {
        }.getType());
        assertEquals(1, hidden.size());
        HiddenInfo probe = new HiddenInfo();
        probe.setFileName("chart.png");
        assertEquals(probe, hidden.get(0));
        assertEquals(chart.getPath(), hidden.get(0).getOriginalPath());
        assertEquals(Arrays.asList(beach.getPath(), anchor.getPath()), storedPaths());
        assertEquals(Arrays.asList("14 November 2023", "beach", "13 November 2023", "anchor"), shown(main));
    }

    /** The move dialog's album list, by name. */
    static ListView albumList(ListView list, List<String> names) {
        AlbumListAdapter adapter = (AlbumListAdapter) list.getAdapter();
        List<String> shownNames = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shownNames.add(adapter.getAlbum(i).getName());
        }
        assertEquals(names, shownNames);
        return list;
    }

    static ListView moveDialogList() {
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listAlbum);
    }

    /** Taps an album of the move dialog, then Move (0) or Copy (1). */
    void pick(ListView albums, int album, int moveOrCopy) {
        albums.performItemClick(albums.getAdapter().getView(album, null, albums), album, album);
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, moveOrCopy, moveOrCopy);
        idle();
    }

    void newAlbum(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etAlbumName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
        idle();
    }

    @Test
    public void moveIntoAlbumAddedFromTheMenu() {
        menu(main, R.id.action_add_folder);
        newAlbum("Trips");
        File trips = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Trips");
        assertTrue(trips.isDirectory());

        select("beach");
        menu(main, R.id.menu_album);
        pick(albumList(moveDialogList(), Arrays.asList("Camera", "Screenshots", "Clips", "Trips")), 3, 0);
        File moved = new File(trips, "beach.jpg");
        assertTrue(moved.isFile());
        assertFalse(beach.exists());
        assertTrue(inMediaStore(moved));
        assertEquals(Arrays.asList(moved.getPath(), anchor.getPath(), chart.getPath()), storedPaths());
    }

    @Test
    public void copyIntoAlbumAddedInTheMoveDialog() {
        select("anchor");
        menu(main, R.id.menu_album);
        ListView albums = albumList(moveDialogList(), Arrays.asList("Camera", "Screenshots", "Clips"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvAddAlbum).performClick();
        newAlbum("Copies");
        pick(albumList(albums, Arrays.asList("Camera", "Screenshots", "Clips", "Copies")), 3, 1);
        File copy = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Copies/anchor.jpg");
        assertTrue(copy.isFile());
        assertTrue(anchor.isFile());
        assertTrue(inMediaStore(copy));
        assertEquals(Arrays.asList(beach.getPath(), anchor.getPath(), chart.getPath(), copy.getPath()), storedPaths());
    }
}
