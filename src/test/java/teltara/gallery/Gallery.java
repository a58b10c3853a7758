/*
 * Drives the app the way a user does and reads back what it shows or has stored. Every action ends
 * by running the main looper's queued work through idle, so an assertion that follows sees the
 * finished result. fragment finds the visible grid fragment by walking fragment managers down
 * through pager pages, and grid, shown and cell build on it. The stored-list readers parse the
 * JSON that GalleryPrefs holds, while hiddenFrom and inMediaStore look up single records.
 */
package teltara.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import teltara.gallery.act.MainActivity;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.model.Album;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.GalleryPrefs;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do with the gallery as a user would, and what they read back from it. */
public final class Gallery {
    /** The grids' fragments, home pager tabs or screens of their own. */
    public static final Class<PhotosFragment> PHOTOS = PhotosFragment.class;
    public static final Class<VideoListFragment> VIDEOS = VideoListFragment.class;

    public static void idle() {
        // Runs everything queued on the main looper now, without moving the clock; delayed
        // messages keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scan from the splash, then MainActivity as the splash leads to it. */
    public static MainActivity start() {
        // The scan stores the lists that MainActivity reads, so it must come first.
        Device.scan();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The drawer item with this id, as its menu runs it. */
    public static void drawer(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The idle lets the screen that the drawer item opens finish its queued work.
        idle();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The fragment of this type on screen, a page of the home pager or a screen of its own. */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        return fragment(main.getSupportFragmentManager(), type);
    }

    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // A visible instance of the type wins. Otherwise the search goes depth-first down each
        // added fragment's child manager, which holds the pager pages, and returns the first match
        // found there.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            // Only added fragments are asked for a child manager, since an unattached fragment has
            // none.
            T page = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /** The grid of the photo or video fragment on screen. */
    public static GridView grid(MainActivity main, Class<? extends Fragment> tab) {
        return (GridView) fragment(main, tab).getView().findViewById(R.id.grid);
    }

    /** What the grid shows, in order: header titles and item titles. */
    public static List<String> shown(MainActivity main, Class<? extends Fragment> tab) {
        GridView grid = grid(main, tab);
        ListAdapter adapter = grid.getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A MediaItem contributes its title; any other non-null item is a section header,
            // whose text is read from a view built for it; null items are skipped.
            if (item instanceof MediaItem) {
                shown.add(((MediaItem) item).getTitle());
            } else if (item != null) {
                shown.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.header)).getText().toString());
            }
        }
        return shown;
    }

    /** The grid cell showing the item with this title. */
    public static View cell(MainActivity main, Class<? extends Fragment> tab, String title) {
        GridView grid = grid(main, tab);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children cover only the visible cells, so the adapter position is the first visible
            // position plus the child index.
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof MediaItem && ((MediaItem) item).getTitle().equals(title)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + title);
    }

    /** A finger held on the view past the long-press timeout, then lifted, as the window gets it. */
    public static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, where the root view dispatches the touch.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock advances past the long-press timeout plus the tap timeout, so the pending long
        // press fires while the finger is still down; with 500 and 100 ms that is 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        // The up event keeps the down time, so it ends the same gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks the album row with this name in the move dialog, then the item (Move 0 or Copy 1). */
    public static void moveTo(Dialog picker, String album, int item) {
        ListView albums = (ListView) picker.findViewById(R.id.listAlbum);
        // Every row with the name is clicked, so duplicate names click more than one row.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (album.equals(((Album) albums.getAdapter().getItem(i)).getName())) {
                albums.performItemClick(null, i, i);
            }
        }
        // Takes the newest dialog, the one the row click opened, as the Move or Copy choice.
        android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, item, item);
        idle();
    }

    /** Names and saves the album in the add-album dialog on screen. */
    public static void newAlbum(String name) {
        // The add-album dialog is a platform AlertDialog, unlike the support dialogs used
        // elsewhere.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.etAlbumName)).setText(name);
        add.findViewById(R.id.tvSave).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stored image list. */
    public static List<MediaItem> images(Context context) {
        return stored(GalleryPrefs.getImageList(context));
    }

    /** The stored video list. */
    public static List<MediaItem> videos(Context context) {
        return stored(GalleryPrefs.getVideoList(context));
    }

    static List<MediaItem> stored(String json) {
        return new Gson().fromJson(json, new TypeToken<List<MediaItem>>() {
        }.getType());
    }

    public static List<String> paths(List<MediaItem> items) {
        List<String> out = new ArrayList<String>();
        for (MediaItem item : items) {
            out.add(item.getPath());
        }
        return out;
    }

    /** The file names of the items, in order. */
    public static String names(List<MediaItem> items) {
        List<String> out = new ArrayList<String>();
        for (MediaItem item : items) {
            // Only the last path segment is kept, so two items of the same name in different
            // folders look alike.
            out.add(new File(item.getPath()).getName());
        }
        return out.toString();
    }

    /** Where the hidden list says the hidden file of this name came from (HiddenInfo equality: by file name). */
    public static String hiddenFrom(Context context, String name) {
        List<HiddenInfo> hidden = new Gson().fromJson(GalleryPrefs.getHiddenPhotos(context),
                new TypeToken<List<HiddenInfo>>() {
                }.getType());
        HiddenInfo probe = new HiddenInfo();
        probe.setFileName(name);
        // indexOf needs a record with this name; with none it returns -1 and get throws.
        return hidden.get(hidden.indexOf(probe)).getOriginalPath();
    }

    public static boolean inMediaStore(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
        // Only exactly one row counts as found; no rows, or two rows with the same path, count as
        // absent.
        boolean found = cursor.getCount() == 1;
        cursor.close();
        return found;
    }
}
