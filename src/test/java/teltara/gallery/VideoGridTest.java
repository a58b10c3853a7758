package teltara.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.model.Album;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.SelectedItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Videos screen (drawer: Videos): its sectioned grid, selection and the selection's actions. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridTest {
    static TimeZone zone;
    MainActivity main;
    File clip, wave;

    @Before
    public void setUp() throws Exception {
        device();
        clip = new File(Device.clips, "clip.mp4");
        wave = new File(Device.clips, "wave.mp4");
        Device.media(wave, new byte[64], 1700000000000L - 86400000L);
        Device.scan();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openVideos();
    }

    @After
    public void tearDown() {
        undevice();
    }

    public static void undevice() {
        Device.tearDown();
        TimeZone.setDefault(zone);
    }

    /** Device.setUp, and what a device keeps fixed but the JVM shares between tests. */
    public static void device() throws Exception {
        // dates as the section titles show them, wherever the tests run
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // AsyncTasks run at once on the calling thread; their results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) {
                r.run();
            }
        });
        // each test has its own external storage: FileProvider must not keep the last one's root
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PhotosFragment.selectionMode = false;
        VideoListFragment.isSelecting = false;
        Device.setUp();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    GridView grid() {
        return (GridView) main.findViewById(R.id.grid);
    }

    /** What the grid shows, in order: "# title" for a header, the file name for a video. */
    List<String> shown() {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = grid().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MediaItem) {
                out.add(new File(((MediaItem) item).getPath()).getName());
            } else if (item != null) {
                out.add("# " + ((TextView) adapter.getView(i, null, grid()).findViewById(R.id.header)).getText());
            }
        }
        return out;
    }

    /** The grid cell showing the video with this file name. */
    View cell(String name) {
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof MediaItem && ((MediaItem) item).getPath().endsWith("/" + name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + name);
    }

    /** A finger held on the view past the long-press timeout, then lifted, as the window gets it. */
    public static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static List<MediaItem> stored(String json) {
        return new Gson().fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
    }

    /** The paths of the stored video list. */
    public static String storedVideos(Context context) {
        List<String> paths = new ArrayList<String>();
        for (MediaItem item : stored(GalleryPrefs.getVideoList(context))) {
            paths.add(item.getPath());
        }
        return paths.toString();
    }

    void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    @Test
    public void gridShowsStoredVideosInDateSectionsAndATapOpensTheViewer() {
        assertEquals("[# 14 November 2023, clip.mp4, # 13 November 2023, wave.mp4]", shown().toString());
        cell("wave.mp4").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), view.getComponent().getClassName());
        MediaItem shown = SelectedItems.items.get(view.getIntExtra("position", -1));
        assertEquals(wave.getPath(), shown.getPath());
        // the viewer hands a "1" to the player
        assertEquals("1", shown.getMediaType());
    }

    void openVideos() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_video, 0);
        idle();
    }

    @Test
    public void sortAndColumnMenusShapeTheGridOnTheNextVisit() {
        int[] sorts = {R.id.sort_asc, R.id.sort_desc, R.id.sort_newest_created, R.id.sort_oldest_created,
                R.id.sort_newest_added, R.id.sort_oldest_added};
        String[] grids = {"[# c : Name start, clip.mp4, # w : Name start, wave.mp4]",
                "[# w : Name start, wave.mp4, # c : Name start, clip.mp4]",
                "[# 14 November 2023, clip.mp4, # 13 November 2023, wave.mp4]",
                "[# 13 November 2023, wave.mp4, # 14 November 2023, clip.mp4]",
                "[# 14 November 2023, clip.mp4, # 13 November 2023, wave.mp4]",
                "[# 13 November 2023, wave.mp4, # 14 November 2023, clip.mp4]"};
        for (int i = 0; i < sorts.length; i++) {
            menu(sorts[i]);
            openVideos();
            assertEquals(grids[i], shown().toString());
        }
        menu(R.id.menu_twocolums);
        openVideos();
        assertEquals(2, grid().getNumColumns());
    }

    @Test
    public void longPressSelectsAndSelectAllSelectsEveryVideo() {
        longPress(cell("wave.mp4"));
        assertTrue(VideoListFragment.isSelecting);
        assertEquals("1", main.getSupportActionBar().getTitle());
        menu(R.id.menu_selectall);
        assertEquals("2", main.getSupportActionBar().getTitle());
        // a tap in selection mode unchecks
        cell("clip.mp4").performClick();
        assertEquals("1", main.getSupportActionBar().getTitle());
    }

    @Test
    public void shareSendsEverySelectedVideo() {
        longPress(cell("clip.mp4"));
        cell("wave.mp4").performClick();
        menu(R.id.menu_share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("[" + Uri.fromFile(clip) + ", " + Uri.fromFile(wave) + "]", streams.toString());
    }

    @Test
    public void deleteRemovesTheVideoAfterYes() {
        longPress(cell("wave.mp4"));
        menu(R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(wave.exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(wave.exists());
        assertEquals("[" + clip.getPath() + "]", storedVideos(main));
        assertEquals("[# 14 November 2023, clip.mp4]", shown().toString());
    }

    @Test
    public void hideMovesTheVideoAndItsRecordIntoTheHiddenList() {
        longPress(cell("clip.mp4"));
        menu(R.id.menu_hide);
        assertFalse(clip.exists());
        assertTrue(new File(VideoListFragment.hiddenDir, "clip.mp4").exists());
        assertEquals("[" + wave.getPath() + "]", storedVideos(main));
        assertEquals(clip.getPath(), hiddenFrom(main, "clip.mp4"));
        assertEquals("[# 13 November 2023, wave.mp4]", shown().toString());
    }

    /** Where the hidden list says the hidden file of this name came from (HiddenInfo equality: by file name). */
    public static String hiddenFrom(Context context, String name) {
        List<HiddenInfo> hidden = new Gson().fromJson(GalleryPrefs.getHiddenPhotos(context),
                new TypeToken<List<HiddenInfo>>() {
                }.getType());
        HiddenInfo probe = new HiddenInfo();
        probe.setFileName(name);
        return hidden.get(hidden.indexOf(probe)).getOriginalPath();
    }

    /** Picks the album row with this name in the move dialog, then the item (Move or Copy). */
    public static void moveTo(Dialog picker, String album, int item) {
        ListView albums = (ListView) picker.findViewById(R.id.listAlbum);
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (album.equals(((Album) albums.getAdapter().getItem(i)).getName())) {
                albums.performItemClick(null, i, i);
            }
        }
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void moveToAnAlbumMovesTheFileAndItsRecord() {
        longPress(cell("clip.mp4"));
        menu(R.id.menu_album);
        moveTo(ShadowAlertDialog.getLatestAlertDialog(), "Camera", 0);
        File moved = new File(Device.camera, "clip.mp4");
        assertTrue(moved.exists());
        assertFalse(clip.exists());
        assertEquals("[" + moved.getPath() + ", " + wave.getPath() + "]", storedVideos(main));
    }

    @Test
    public void copyToANewAlbumKeepsBothFiles() {
        longPress(cell("wave.mp4"));
        menu(R.id.menu_album);
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.tvAddAlbum).performClick();
        android.app.AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.etAlbumName)).setText("Trips");
        add.findViewById(R.id.tvSave).performClick();
        idle();
        moveTo(picker, "Trips", 1);
        File copy = new File(Environment.getExternalStorageDirectory(), "PhotoGallery/Pictures/Trips/wave.mp4");
        assertTrue(copy.exists());
        assertTrue(wave.exists());
        assertEquals("[" + clip.getPath() + ", " + wave.getPath() + ", " + copy.getPath() + "]", storedVideos(main));
    }
}
