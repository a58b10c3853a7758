/*
 * Shows the stored video list as a grid sectioned by date or title initial and lets the user
 * share, delete, hide, move or copy selected videos. The list is JSON in GalleryPrefs; loadVideos
 * starts LoadVideosTask, which sorts and groups it off the main thread, then installs new lists
 * and a VideoAdapter inside a SectionedGridAdapter. Selection is a SparseBooleanArray keyed by
 * grid position and shared with the adapter; the static isSelecting makes a tap toggle instead of
 * open the viewer. The delete, hide and move tasks change files, MediaStore rows and the stored
 * JSON, then reload through loadVideos.
 */
package teltara.gallery.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import teltara.gallery.R;
import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.adapter.AlbumListAdapter;
import teltara.gallery.model.Album;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.sectionedgridview.SectionedGridAdapter;
import teltara.gallery.sectionedgridview.SectionedGridAdapter.SectionItem;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.MediaScanner;
import teltara.gallery.utils.SelectedItems;

@SuppressLint("WrongConstant")
public class VideoListFragment extends android.support.v4.app.Fragment {
    /**
     * Static, so it is shared by every instance; while true a tap on a grid cell toggles its
     * selection instead of opening the viewer, and onPrepareOptionsMenu shows the selection
     * actions. loadVideos resets it to false and the click handler clears it when the selected
     * count drops to zero.
     */
    public static boolean isSelecting;
    /**
     * Rebuilt by each getSelectedVideos call in the same order as the list it returns, so
     * HideVideosTask and MoveVideosTask read the duration of their i-th video at index i.
     */
    public static ArrayList<Long> selectedDurations;
    /**
     * Ends with a slash, so callers append a bare file name; HideVideosTask builds each hidden
     * path this way. The value is taken from the external storage directory when the class loads.
     */
    public final static String hiddenDir = Environment.getExternalStorageDirectory()
            + "/.PhotoApp/.Photos/";
    /**
     * Albums as built by MediaScanner.buildAlbumList; showMoveCopyDialog reads it by the row
     * position clicked in the picker, so it must hold the same list the picker's adapter shows.
     */
    public ArrayList<Album> folders;
    /**
     * Group keys of the last load; LoadVideosTask.onPostExecute replaces this and the two section
     * lists together.
     */
    ArrayList<String> dateKeys;
    /**
     * Section header text; entry i pairs with sectionPositions entry i when refreshGrid and
     * onPostExecute build SectionItems, so both lists must keep equal length.
     */
    ArrayList<String> sectionTitles;
    /**
     * Destination directory for MoveVideosTask, set by showMoveCopyDialog and by the save button
     * of showAddAlbumDialog. A chosen album that is a non-empty directory leaves the previous
     * value in place.
     */
    String currentFolder;
    /**
     * Index in videoItems of the first item of each section.
     */
    ArrayList<Integer> sectionPositions;

    ListView albumListView;
    AlbumListAdapter albumAdapter;
    View rootView;
    /**
     * Keyed by position in videoItems. The VideoAdapter holds this same instance, so taps it
     * records are read here; replacing the field needs a new adapter, which refreshGrid builds.
     */
    SparseBooleanArray selectedItems;
    /**
     * Synchronized because ThumbnailTask writes from background threads while getView reads on the
     * main thread. A key mapped to null marks a path whose thumbnail task has already started, so
     * getView starts only one per path.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());

    private GridView gridView;
    private VideoAdapter videoAdapter;

    // Image
    ImageLoader imageLoader;
    /**
     * Gson target type for the JSON video list kept in GalleryPrefs; each read deserializes a
     * fresh ArrayList of MediaItem.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
    }.getType();
    /**
     * Display copies built by LoadVideosTask, with dates already formatted as text; the click
     * handler hands this list to the viewer through SelectedItems.items.
     */
    public ArrayList<MediaItem> videoItems;
    /**
     * Durations in milliseconds, parallel to videoItems and replaced at each load;
     * getSelectedVideos reads it by grid position.
     */
    public ArrayList<Long> durations = new ArrayList<>();
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Tracks whether toggleSelectMode last selected everything, so its next call clears instead; a
     * long press that starts a fresh selection resets it.
     */
    boolean allSelected = false;
    private int defaultCount = 100;
    private ArrayList<SectionItem> sections;
    ProgressBar loadingBar;
    /**
     * Kept so onDestroy can cancel a load still running; each loadVideos call overwrites it with
     * the newest task.
     */
    public LoadVideosTask loadTask;
    /**
     * Shared by the hide, delete and move tasks: each onPreExecute creates and shows a new dialog,
     * and its onPostExecute dismisses whatever is stored here.
     */
    ProgressDialog progressDialog = null;

    /**
     * Indexed by Calendar month minus one; Calendar.MONTH counts from 0, the formatters add 1 and
     * subtract it again for this lookup.
     */
    String[] months = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    /**
     * Copies source to dest in 1 KB chunks and returns true; the same absolute path returns false
     * before any stream opens, because opening a FileOutputStream on the source would truncate it
     * first. Read or write errors propagate as IOException, and both streams close through
     * try-with-resources.
     */
    private boolean copyFile(File source, File dest) throws IOException {
        if (source.getAbsolutePath().toString().equals(dest.getAbsolutePath().toString()))
            return false;

        try (InputStream inputStream = new FileInputStream(source);
             OutputStream outputStream = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file; a 0 return also ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
        return true;
    }

    /**
     * Configures the shared universal-image-loader singleton with a placeholder image, memory and
     * disc caching and FIFO order, then initialises it. Each VideoAdapter constructor calls this,
     * so it runs at every grid build.
     */
    private void initImageLoader() {
        try {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.iv_photo_back) // resource or
                            // drawable
                            .cacheInMemory(true).showImageOnFail(R.drawable.iv_photo_back).resetViewBeforeLoading(true)
                            .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                            .showImageOnLoading(R.drawable.iv_photo_back).bitmapConfig(Bitmap.Config.RGB_565)
                            .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build())
                    .threadPriority(Thread.MAX_PRIORITY)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(19 * 1024))
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetched again after the try, so the field holds the singleton even when building the
        // configuration or init throws.
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Inflates the grid layout and loads only when storage permission is already held; otherwise
     * checkStoragePermission asks for it and returns false. onRequestPermissionsResult here only
     * logs, so a grant does not by itself start a load from this class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        if (checkStoragePermission()) {
            loadVideos();
        }
        // Lets this fragment take part in the options menu so onPrepareOptionsMenu runs;
        // invalidating right after makes the activity rebuild the menu for the current selection
        // state.
        setHasOptionsMenu(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActivity().invalidateOptionsMenu();

        // The random number is only written to the log.
        int number = new Random().nextInt(5);
        Log.e("newactvitiy", "newactivityl" + number);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                  String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions[0] is read only after grantResults is known to be non-empty and its first
        // result a grant.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was "
                    + grantResults[0]);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Selection mode here or in PhotosFragment shows the actions that work on a selection and
        // hides the column, sort, hidden, settings and add-folder items; otherwise the reverse.
        // Menu.findItem returns null for an id the menu lacks, so every id here must be in the
        // inflated menu.
        if (PhotosFragment.selectionMode || isSelecting) {
            menu.findItem(R.id.menu_hide).setVisible(true);
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_album).setVisible(true);
            menu.findItem(R.id.menu_selectall).setVisible(true);
            menu.findItem(R.id.menu_share).setVisible(true);
            menu.findItem(R.id.menu_twocolums).setVisible(false);
            menu.findItem(R.id.menu_threecolums).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_hidden).setVisible(false);
            menu.findItem(R.id.menu_setting).setVisible(false);
            menu.findItem(R.id.action_add_folder).setVisible(false);

        } else {

            menu.findItem(R.id.menu_hide).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_album).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_twocolums).setVisible(true);
            menu.findItem(R.id.menu_threecolums).setVisible(true);
            menu.findItem(R.id.menu_sort).setVisible(true);
            menu.findItem(R.id.menu_hidden).setVisible(true);
            menu.findItem(R.id.menu_setting).setVisible(true);
            menu.findItem(R.id.action_add_folder).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Renames first and falls back to copy then delete. Either way the MediaStore row for the old
     * path is dropped and a row for dest is inserted with dest's modification time as date taken
     * and the given duration, and the FileProvider URI of dest is notified. updateVideoPath then
     * rewrites the stored entry; a failed copy returns before any row or stored entry changes. The
     * equals guard skips everything when both paths are equal.
     */
    public void moveVideo(File source, File dest, long source_duration,
                          int resolution) {
        // Check that we're not copying the file onto itself
        if (!source.equals(dest)) {
            // Try the simple rename method
            if (source.renameTo(dest)) {
                // Replace the media store entry of the moved file
                getActivity().getContentResolver()
                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{source.getPath()});

                // Built after the rename so dest.lastModified reads the moved file;
                // File.lastModified returns milliseconds, the unit DATE_TAKEN holds elsewhere in
                // this class.
                ContentValues info = new ContentValues();
                info.put(MediaStore.Images.Media.DATA, dest.getPath());
                info.put(MediaStore.Video.Media.DATE_TAKEN, dest.lastModified());
                info.put(MediaStore.Video.Media.DURATION, source_duration);

                getActivity().getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info);
                getActivity().getContentResolver().notifyChange(
                        FileProvider.getUriForFile(getContext(), "teltara.gallery.provider", new File(
                                dest.getPath())), null);

            } else {
                // If the simple rename fails...
                // Try the more powerful copy.
                try {
                    copyFile(source, dest);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return;
                }
                ContentValues info = new ContentValues();
                info.put(MediaStore.Images.Media.DATA, dest.getPath());
                info.put(MediaStore.Video.Media.DATE_TAKEN, dest.lastModified());
                info.put(MediaStore.Video.Media.DURATION, source_duration);

                // Rows change only after copyFile returned without throwing, and the source file
                // is deleted last, so an exception before that point leaves the original in place.
                getActivity().getContentResolver()
                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{source.getPath()});
                getActivity().getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, info);
                getActivity().getContentResolver().notifyChange(
                        FileProvider.getUriForFile(getContext(), "teltara.gallery.provider", new File(
                                dest.getPath())), null);

                // Delete the original
                source.delete();

            }

            // Runs for both branches, after the new MediaStore row exists, since updateVideoPath
            // looks that row up by dest's path.
            updateVideoPath(dest.getPath(), source.getPath());

        }
    }

    /**
     * Looks up the MediaStore row at the new path, builds a MediaItem from it with status "1" and
     * selection 0, and swaps it into the stored JSON list at the index where the entry for oldPath
     * sat, so list order stays. The entry is found through MediaItem's equals with a probe
     * carrying only oldPath. With no stored list nothing is read or written.
     */
    public void updateVideoPath(String path, String oldPath) {


        // Column names come from MediaStore.Images.Media; shared media columns such as DATA, TITLE
        // and BUCKET_ID are the same strings for video rows, so the query against the video table
        // resolves them.
        Cursor mediaCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{

                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);

        if (mediaCursor != null) {
            int bucketIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            int titleIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int durationIndex = mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resoultionindex = mediaCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

            MediaItem item = null;
            ArrayList<MediaItem> storedVideos = null;
            // Normally one row matches a path. Each row re-reads the stored list from
            // GalleryPrefs, and only the list read for the last processed row is written back.
            for (int i = 0; i < mediaCursor.getCount(); i++) {
                mediaCursor.moveToPosition(i);


                String taken = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String modified = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = mediaCursor.getString(titleIndex);
                String data = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                Log.e("long", "long" + mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));

                try {

                    item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(taken);
                    // Long.parseLong throws NumberFormatException for a null or non-numeric
                    // duration; the catch below then skips this row with no change.
                    item.setDuration(Long.parseLong(mediaCursor.getString(durationIndex)));
                    item.setDateModified(modified);
                    item.setBucketName(mediaCursor.getString(bucketIndex));
                    item.setBucketId(mediaCursor.getString(bucketIdIndex));
                    item.setStatus("1");
                    item.setSelected(0);
                    item.setResolution(mediaCursor.getString(resoultionindex));

                    // An empty stored list means nothing to update; continue leaves storedVideos
                    // null, so nothing is written at the end.
                    if (GalleryPrefs.getVideoList(getActivity()).equals(""))
                        continue;
                    storedVideos = (ArrayList<MediaItem>) gson.fromJson(
                            GalleryPrefs.getVideoList(getActivity()), listType);
                    MediaItem comparison = new MediaItem();
                    comparison.setPath(oldPath);
                    // indexOf returns the first match, so with duplicate paths only the first
                    // entry is replaced.
                    if (storedVideos.contains(comparison)) {
                        if (storedVideos.indexOf(comparison) != -1) {
                            int index = storedVideos.indexOf(comparison);
                            storedVideos.remove(index);
                            storedVideos.add(index, item);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
            // Written only when a stored list was actually read.
            if (storedVideos != null)
                GalleryPrefs.setVideoList(getActivity(), gson.toJson(storedVideos));
            mediaCursor.close();
        }

    }

    public void shareVideos(ArrayList<MediaItem> selectedVideos) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        shareIntent.setType("video/*");
        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        for (int i = 0; i < selectedVideos.size(); i++) {
            fileUris.add(Uri.fromFile(new File(selectedVideos.get(i).getPath())));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

        startActivity(shareIntent);
    }

    /**
     * Sets currentFolder from the album at position, then offers Move, Copy and Cancel. For an
     * album path that is not a directory its parent becomes the target; an empty directory becomes
     * the target itself; a directory with files keeps the earlier currentFolder. Move and Copy
     * start MoveVideosTask; an empty selection only shows a toast.
     */
    public void showMoveCopyDialog(final ArrayList<MediaItem> selectedVideos,
                                   final int position) {
        File folder = new File(folders.get(position).getPath());
        if (!folder.isDirectory()) {
            File parent = folder.getParentFile();
            currentFolder = parent.toString();

        } else {
            if (folder.listFiles().length == 0) {
                currentFolder = folder.getPath();
            }
        }
        // List order fixes the indexes the click handler tests: 0 Move, 1 Copy, 2 Cancel.
        List<String> options = new ArrayList<String>();
        options.add("Move");
        options.add("Copy");
        options.add("Cancel");
        CharSequence[] cs = options.toArray(new String[options
                .size()]);

        final android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // move
                    Object[] arguments = new Object[4];
                    // MoveVideosTask.doInBackground casts these slots in this order: the videos,
                    // the album path, the move flag as Boolean, and the album name used in the
                    // final toast.
                    arguments[0] = selectedVideos;
                    arguments[1] = folders.get(position).getPath();
                    arguments[2] = true;
                    arguments[3] = folders.get(position).getName();
                    if (selectedVideos.size() > 0) {
                        MoveVideosTask mMoveTask = new MoveVideosTask();
                        mMoveTask.execute(arguments);
                    } else {
                        Toast.makeText(getActivity(),
                                "Please select at least one Video first!..",
                                Toast.LENGTH_SHORT).show();
                    }

                } else if (item == 1) {
                    // copy
                    Object[] arguments = new Object[4];
                    arguments[0] = selectedVideos;
                    arguments[1] = folders.get(position).getPath();
                    arguments[2] = false;
                    arguments[3] = folders.get(position).getName();
                    if (selectedVideos.size() > 0) {
                        MoveVideosTask mMoveTask = new MoveVideosTask();
                        mMoveTask.execute(arguments);
                    } else {
                        Toast.makeText(getActivity(),
                                "Please select at least one Video first!..",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Cancel returns before the dismiss below; the dialog was already cancelled.
                    if (item == 2) {
                        dialog.cancel();
                    }
                    return;
                }

                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Needs rootView from onCreateView, since it looks up the grid and progress bar there on every
     * call. The column count comes from the saved preference; a task still running from an earlier
     * call is not cancelled, only replaced in loadTask.
     */
    public void loadVideos() {

        // Clear selection
        isSelecting = false;

        // Initialize grid view
        gridView = (GridView) rootView.findViewById(R.id.grid);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        gridView.setNumColumns(AppLockPrefs.getColumnPref(getActivity(),
                "param_valid_column"));

        loadTask = new VideoListFragment.LoadVideosTask();
        loadTask.execute();
    }

    /**
     * Like shareSelected, moveSelected and hideSelected, it reads the selection through
     * getSelectedVideos, which also rebuilds selectedDurations in the same order; an empty
     * selection shows a toast and does nothing else.
     */
    public void deleteSelected() {
        ArrayList<MediaItem> selectedVideos = videoAdapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {
            confirmDelete(selectedVideos);
        } else {
            Toast.makeText(getActivity(),
                    "Please select at least one Video first!..",
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void shareSelected() {
        ArrayList<MediaItem> selectedVideos = videoAdapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {
            shareVideos(selectedVideos);
        } else {
            Toast.makeText(getActivity(),
                    "Please select at least one Video first!..",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void moveSelected() {
        ArrayList<MediaItem> selectedVideos = videoAdapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {

            showFolderPicker(selectedVideos);
        } else {
            Toast.makeText(getActivity(),
                    "Please select at least one Video first!..",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * ensureHiddenDir runs before the empty check, so the hidden folder is created even when
     * nothing is selected. The grid changes only when the task reloads at its end.
     */
    public void hideSelected() {

        ArrayList<MediaItem> selectedVideos = videoAdapter.getSelectedVideos();
        ensureHiddenDir();
        if (selectedVideos.size() > 0) {
            HideVideosTask task = new HideVideosTask(selectedVideos);
            task.execute();
        } else {
            Toast.makeText(getActivity(),
                    "Please select at least one Video first!..",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Alternates between selecting every item and clearing all. Selecting asks the adapter for a
     * new array with every position true; refreshGrid must follow each change because the existing
     * adapter still holds the old array. The toolbar shows the count: the item count on select, 0
     * on clear.
     */
    public void toggleSelectMode() {

        if (allSelected) {
            allSelected = false;
            isSelecting = false;
            selectedItems = new SparseBooleanArray();
            refreshGrid();
            ((MainActivity) getActivity()).setToolbarTitle("" + selectedItems.size());
        } else {
            allSelected = true;
            isSelecting = true;
            selectedItems = videoAdapter.selectAll();
            ((MainActivity) getActivity()).setToolbarTitle("" + selectedItems.size());
            refreshGrid();
        }

    }

    /**
     * Creates hiddenDir with any missing parents unless it already is a directory. mkdirs reports
     * failure by returning false, which is ignored here; only exceptions such as a
     * SecurityException reach the catch.
     */
    public void ensureHiddenDir() {

        File hidden_dir = new File(hiddenDir);
        if (hidden_dir.exists() && hidden_dir.isDirectory()) {
            System.out.println("Directory exist");
            return;
        }

        try {
            hidden_dir.mkdirs();

            return;

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Rebuilds both adapters from the current lists and selection without reloading or clearing
     * anything, the same steps as LoadVideosTask.onPostExecute minus the selection reset.
     * videoItems and the section lists must already come from one finished load.
     */
    public void refreshGrid() {

        videoAdapter = new VideoAdapter(getActivity(), R.layout.list_item_video, videoItems,
                selectedItems);
        sections = new ArrayList<SectionItem>();
        // SectionItem i joins position i and title i; SectionedGridAdapter receives them as an
        // array in load order.
        for (int i = 0; i < sectionPositions.size(); i++) {
            sections.add(new SectionItem(sectionPositions.get(i), sectionTitles
                    .get(i)));
        }

        SectionedGridAdapter sectionedGridAdapter = new SectionedGridAdapter(
                getActivity(), videoAdapter, R.layout.grid_item_header,
                R.id.header_layout, R.id.header);

        sectionedGridAdapter.setGridView(gridView);
        sectionedGridAdapter.setSections(sections.toArray(new SectionItem[0]));

        gridView.setAdapter(sectionedGridAdapter);
    }


    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted or the platform predates runtime
     * permissions. Otherwise it asks through the activity with request code 1 and returns false,
     * so the caller does not load; the answer arrives later in a callback.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {

                Log.v("sdcard", "Permission is revoked");
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }

    /**
     * Broadcasts a media scan of the whole external storage root, using ACTION_MEDIA_MOUNTED on
     * releases before KitKat; MoveVideosTask calls it so the system picks up new and moved files.
     */
    public void scanMediaStore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent
                    .setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        }

    }

    /**
     * Dialog to create an album folder on internal storage or on an external volume. The spinner
     * lists "Internal Storage" first and then one entry per volume from MediaScanner, and the
     * matching base paths are stored as JSON in GalleryPrefs. Saving creates the folder, points
     * currentFolder at it and refreshes the picker's album list, so it relies on albumAdapter set
     * by showFolderPicker.
     */
    public void showAddAlbumDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        final EditText etAlbumName = (EditText) dialogView
                .findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) dialogView.findViewById(R.id.tvSave);
        final Spinner storage = (Spinner) dialogView
                .findViewById(R.id.storage);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();

        ArrayList<String> paths = null;
        // Either branch starts from an empty list, so the stored path list is rebuilt from scratch
        // each time the dialog opens.
        if (GalleryPrefs.getPathList(getActivity()).equals("")) {
            paths = new ArrayList<String>();
        } else {
            paths = new ArrayList<String>();
        }

        List<String> items = new ArrayList<String>();
        items.add("Internal Storage");

        // The internal entry is chosen by release and device type: the external storage directory
        // on Lollipop and later and on tablets, otherwise EMULATED_STORAGE_TARGET when storage is
        // mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            paths.add(Environment.getExternalStorageDirectory().getPath()
                    + "/PhotoGallery/Pictures");

        } else {

            Boolean isSDPresent = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (getResources().getBoolean(R.bool.isTab)) {
                paths.add(Environment.getExternalStorageDirectory().getPath()
                        + "/PhotoGallery/Pictures");

            } else {
                if (isSDPresent) {

                    paths.add(System.getenv("EMULATED_STORAGE_TARGET")
                            + "/PhotoGallery/Pictures");

                } else {
                    paths.add(Environment.getExternalStorageDirectory().getPath()
                            + "/PhotoGallery/Pictures");

                }

            }

        }

        MediaScanner scanner = new MediaScanner();
        for (String path : scanner.getExternalStoragePaths()) {
            // The volume name is the last path segment; a volume at /storage/sdcard1 shows as
            // "sdcard1" and adds /storage/sdcard1/PhotoGallery/Pictures, so entry i of paths
            // matches spinner item i.
            String volumeName = path.substring(path.lastIndexOf('/') + 1);
            items.add(volumeName);
            paths.add("/storage/" + volumeName + "/PhotoGallery/Pictures");

        }
        String jsonPaths = gson.toJson(paths);
        GalleryPrefs.setPathList(getActivity(), jsonPaths);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        storage.setAdapter(adapter);

        storage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only dismisses the dialog.
                if (etAlbumName.getText().length() > 0) {

                    String basePath = null;
                    // Position 0 is internal storage; any other position rebuilds the volume root
                    // from its spinner label, which is the volume name added above.
                    if (storage.getSelectedItemPosition() == 0) {

                        basePath = Environment.getExternalStorageDirectory()
                                .getPath();
                    } else {

                        basePath = "/storage/"
                                + storage.getSelectedItem().toString();
                    }

                    createAlbumDir(basePath, etAlbumName.getText()
                            .toString());
                    File folder = new File(basePath
                            + "/PhotoGallery/Pictures/"
                            + etAlbumName.getText().toString());
                    // Same target rule as showMoveCopyDialog; a freshly created empty folder
                    // becomes currentFolder.
                    if (!folder.isDirectory()) {
                        File parent = folder.getParentFile();
                        currentFolder = parent.toString();

                    } else {
                        if (folder.listFiles().length == 0) {
                            currentFolder = folder.getPath();
                        }
                    }

                    // Rescans albums so the new folder appears, and stores the result in folders
                    // so picker positions still index it correctly.
                    MediaScanner scanner = new MediaScanner();
                    folders = scanner.buildAlbumList(getActivity());
                    albumAdapter.updateAlbums(folders, currentFolder);
                }
                alertDialog.dismiss();
            }
        });

        // A transparent window background lets the inflated layout's own background and shape
        // show.
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Expects milliseconds since the epoch as text and returns "day Month year hours :min :sec".
     * Anything that is not a number formats the current time.
     */
    public String formatTime(String time) {
        // date time calcute
        Calendar cal = Calendar.getInstance();

        try {
            // Input is milliseconds since the epoch, rendered in the device's default time zone.
            cal.setTimeInMillis(Long.parseLong(time));

        } catch (NumberFormatException e) {
            cal.setTimeInMillis(System.currentTimeMillis());

        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        String monthName = months[month - 1];
        // Fields are not zero padded: hour 9, minute 5 and second 3 end the text with "9 :5 :3".
        String dateNow = "" + day + " " + monthName + " " + year + " " + hours
                + " :" + min + " :" + sec;

        return dateNow;

    }

    /**
     * Like updateVideoPath, but adds the MediaItem for the new path at the end of the stored list
     * instead of replacing, so a copy gets its own entry while the original keeps its own. Nothing
     * is added when oldPath is absent from the stored list or the list is empty.
     */
    public void appendStoredVideo(String path, String oldPath) {
        Cursor mediaCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{

                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.RESOLUTION}, MediaStore.Images.Media.DATA + "=?", new String[]{path},

                null);

        if (mediaCursor != null) {
            int bucketIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = mediaCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int durationIndex = mediaCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resoultionindex = mediaCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            MediaItem item = null;
            ArrayList<MediaItem> storedVideos = null;
            for (int i = 0; i < mediaCursor.getCount(); i++) {
                mediaCursor.moveToPosition(i);

                String taken = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String modified = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = mediaCursor.getString(titleIndex);
                String data = mediaCursor.getString(mediaCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {

                    item = new MediaItem();
                    item.setPath(data);
                    item.setTitle(title);
                    item.setDateTaken(taken);
                    item.setDateModified(modified);
                    // A null or non-numeric duration throws inside the try, and that row is
                    // skipped.
                    item.setDuration(Long.parseLong(mediaCursor.getString(durationIndex)));
                    item.setBucketName(mediaCursor.getString(bucketIndex));
                    item.setBucketId(mediaCursor.getString(bucketIdIndex));
                    item.setStatus("1");
                    item.setSelected(0);
                    item.setResolution(mediaCursor.getString(resoultionindex));

                    if (GalleryPrefs.getVideoList(getActivity()).equals(""))
                        continue;
                    storedVideos = (ArrayList<MediaItem>) gson.fromJson(
                            GalleryPrefs.getVideoList(getActivity()), listType);
                    MediaItem comparison = new MediaItem();
                    comparison.setPath(oldPath);
                    if (storedVideos.contains(comparison)) {
                        if (storedVideos.indexOf(comparison) != -1) {
                            // Appended after every existing entry; LoadVideosTask re-sorts on the
                            // next load except with sort preference 4, which keeps stored order.
                            storedVideos.add(item);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
            if (storedVideos != null)
                GalleryPrefs.setVideoList(getActivity(), gson.toJson(storedVideos));
            mediaCursor.close();
        }

    }

    /**
     * Deletion starts only from the Yes button; No, back or a tap outside closes the dialog
     * without changes.
     */
    public void confirmDelete(final ArrayList<MediaItem> selectedVideos) {

        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog.setMessage("Do you want to Delete it?");
        dialog.setCancelable(true);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DeleteVideosTask task = new DeleteVideosTask(selectedVideos);
                task.execute();
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        android.support.v7.app.AlertDialog alert = dialog.create();
        alert.show();

    }


    /**
     * Same as formatTime but for seconds, except that an explicit empty-string check also gives
     * the current time.
     */
    public String formatEpochSeconds(String time) {
        // date time calcute
        Calendar cal = Calendar.getInstance();

        try {
            if (time.equals("")) {
                cal.setTimeInMillis(System.currentTimeMillis());
            } else {
                // Input is seconds, the unit MediaStore uses for DATE_MODIFIED; "1" becomes 1000
                // ms.
                cal.setTimeInMillis(Long.parseLong(time) * 1000);

            }

        } catch (NumberFormatException e) {

            cal.setTimeInMillis(System.currentTimeMillis());

        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // Month minus one again, since the line above added one.
        String monthName = months[month - 1];
        String dateNow = "" + day + " " + monthName + " " + year + " " + hours
                + " :" + min + " :" + sec;

        return dateNow;

    }

    /**
     * Creates basePath/PhotoGallery/Pictures/album_name with any missing parents unless a
     * directory is already there; success or failure is only printed, so callers check the folder
     * themselves, as showAddAlbumDialog does with isDirectory.
     */
    public void createAlbumDir(String basePath, String album_name) {

        File folder = new File(basePath + "/PhotoGallery/Pictures/"
                + album_name);
        if (folder.exists() && folder.isDirectory()) {
        } else {
            try {
                if (folder.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }

    /**
     * Shows the album picker for the selected videos. folders and the adapter are filled from the
     * same buildAlbumList result, so a clicked row position indexes folders directly in
     * showMoveCopyDialog. The add-album link opens showAddAlbumDialog, which refreshes this same
     * list.
     */
    public void showFolderPicker(final ArrayList<MediaItem> selectedVideos) {
        folders = new ArrayList<Album>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogView = inflater.inflate(R.layout.lout_photomove_dialogue,
                null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView tvAddAlbum = (TextView) dialogView
                .findViewById(R.id.tvAddAlbum);

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) dialogView.findViewById(R.id.tvOkay);

        albumListView = (ListView) dialogView.findViewById(R.id.listAlbum);
        albumAdapter = new AlbumListAdapter(getActivity());

        albumListView.setAdapter(albumAdapter);

        // The left button is blanked and the right one relabelled Cancel, so tvOkay closes the
        // picker without a choice.
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        tvOkay.setTextColor(getResources().getColor(R.color.tabsScrollColor));

        MediaScanner scanner = new MediaScanner();
        folders = scanner.buildAlbumList(getActivity());
        albumAdapter.updateAlbums(folders, "");

        albumListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // The picker closes once the move or copy dialog is open; the selection
                        // stays in the adapter until the task reloads.
                        showMoveCopyDialog(selectedVideos, position);
                        alertDialog.dismiss();

                    }
                });
        tvAddAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showAddAlbumDialog();
            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();
            }
        });

        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The size is set after show(); a 1080 by 1920 pixel display gives a dialog 864 wide and
        // 1344 high.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        alertDialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.80),
                (int) (displayMetrics.heightPixels * 0.70));

    }

    /**
     * Decodes a micro-size video frame and crops it to 80 by 80 pixels, recycling the larger
     * frame. createVideoThumbnail returns null when it cannot decode and extractThumbnail returns
     * null for a null source, so callers get null on failure; exceptions are printed and leave the
     * last value assigned.
     */
    public Bitmap createThumbnail(String path) {
        Bitmap thumb_bitmap = null;
        try {

            thumb_bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            thumb_bitmap = ThumbnailUtils.extractThumbnail(thumb_bitmap, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);

        } catch (Exception e1) {

            try {

                e1.printStackTrace();
            } catch (Exception ez) {
                ez.printStackTrace();
            }

        }

        return thumb_bitmap;

    }

    /**
     * cancel(true) also interrupts the worker; a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so the grid is not rebuilt after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
        super.onDestroy();
    }

    /*
     * Loads the thumbnail in a background Thread
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * A row's ImageView may be recycled for another path before the task ends, which is why
         * onPostExecute checks the view's tag.
         */
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

            // Kept in a field because onPostExecute compares it with the view's current tag.
            path = params[0];
            Bitmap thumb_bitmap = createThumbnail(params[0]);

            // Replaces the null placeholder getView stored; a failed thumbnail stores null again,
            // so containsKey stays true and that path is not retried.
            thumbnailCache.put(path, thumb_bitmap);
            return thumb_bitmap;

        }

        // Set bitmap thumbnail to the view.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (isCancelled()) {
                bitmap = null;
            }

            // A cancelled task, a failed thumbnail or a view rebound to another video leaves the
            // view unchanged.
            if (imageView != null && bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Moves each selected video into hiddenDir, drops its MediaStore row and moves its record from
     * the stored video list to the stored hidden list, publishing a counter on the progress
     * dialog. Both lists are saved after each video, so work already done persists. onPostExecute
     * rescans storage, restores the toolbar and reloads the grid.
     */
    public class HideVideosTask extends AsyncTask<Void, String, Void> {

        ArrayList<MediaItem> videos = new ArrayList<MediaItem>();

        public HideVideosTask(ArrayList<MediaItem> selectedVideos) {
            videos = selectedVideos;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Denominator of the progress text.
            int totalItems = videos.size();
            ArrayList<MediaItem> list = null;
            if (GalleryPrefs.getVideoList(getActivity()).equals(""))
                list = new ArrayList<MediaItem>();
            else
                list = (ArrayList<MediaItem>) gson.fromJson(GalleryPrefs.getVideoList(getActivity()), listType);

            Type listTypei = new com.google.gson.reflect.TypeToken<List<HiddenInfo>>() {
            }.getType();
            // Hidden entries are kept as JSON HiddenInfo records, separate from the video list.
            ArrayList<HiddenInfo> hList;
            if (GalleryPrefs.getHiddenPhotos(getActivity()).equals(""))
                hList = new ArrayList<HiddenInfo>();
            else
                hList = (ArrayList<HiddenInfo>) gson.fromJson(GalleryPrefs.getHiddenPhotos(getActivity()), listTypei);
            // Counts only videos hidden by rename; the copy branch below publishes no progress.
            int counter = 0;
            for (int i = 0; i < videos.size(); i++) {

                File source = new File(videos.get(i).getPath());
                // hiddenDir ends with a slash, so the file name is appended directly. A video
                // whose hidden path is taken by a file of the same name stays.
                File hiddenFile = new File(hiddenDir + source.getName());
                if (hiddenFile.exists()) {
                    continue;
                }

                // Rename comes first. When it fails, the else branch copies the file into the
                // hidden folder and then deletes the source. A failed copy leaves the video as it is.
                if (source.renameTo(hiddenFile)) {

                    try {

                        getActivity().getContentResolver()
                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{source.getPath()});
                        MediaItem video = new MediaItem();

                        // Probe by original path; list entries are matched through MediaItem's
                        // equals.
                        video.setPath(videos.get(i).getPath());
                        if (list.contains(video)) {
                            if (list.indexOf(video) != -1) {
                                int index = list.indexOf(video);
                                HiddenInfo info = new HiddenInfo();
                                // HiddenInfo keeps the original path and file name, not the hidden
                                // location; the hidden file is hiddenDir followed by that name.
                                info.setPath(source.getPath());
                                info.setName(source.getName());
                                info.setStatus(list.get(index).getStatus());
                                info.setSelected(list.get(index).getSelected());
                                info.setDateModified(list.get(index)
                                        .getDateModified());
                                info.setDateTaken(list.get(index)
                                        .getDateTaken());
                                // Index i of the selection, which matches selectedDurations as
                                // built by getSelectedVideos for the same list.
                                info.setDuration(selectedDurations.get(i));
                                info.setBucketId(list
                                        .get(index).getBucketId());
                                info.setBucketName(list
                                        .get(index).getBucketName());
                                info.setResolution(list.get(index).getResolution());
                                hList.add(info);

                                // Saved before removing from the video list; the video list is
                                // saved after, and only when the probe matched.
                                GalleryPrefs.setHiddenPhotos(getActivity(), gson.toJson(hList));
                                list.remove(index);

                            }
                            GalleryPrefs.setVideoList(getActivity(),

                                    gson.toJson(list));

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    counter++;
                    publishProgress("" + counter + "/" + totalItems);
                } else {

                    try {
                        copyFile(source, hiddenFile);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        continue;
                    }
                    // The MediaStore row and stored records change before the source is deleted at
                    // the end of this branch.
                    getActivity().getContentResolver()
                    .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{source.getPath()});

                    MediaItem image = new MediaItem();

                    image.setPath(videos.get(i).getPath());
                    if (list.contains(image)) {
                        if (list.indexOf(image) != -1) {
                            int index = list.indexOf(image);
                            HiddenInfo info = new HiddenInfo();
                            info.setPath(source.getPath());
                            info.setName(source.getName());
                            info.setStatus(list.get(index).getStatus());
                            info.setSelected(list.get(index).getSelected());
                            info.setDateModified(list.get(index)
                                    .getDateModified());
                            info.setDateTaken(list.get(index)
                                    .getDateTaken());
                            info.setDuration(selectedDurations.get(i));
                            info.setBucketId(list
                                    .get(index).getBucketId());
                            info.setBucketName(list
                                    .get(index).getBucketName());
                            info.setResolution(list.get(index).getResolution());
                            hList.add(info);

                            GalleryPrefs.setHiddenPhotos(getActivity(), gson.toJson(hList));
                            list.remove(index);

                        }

                        GalleryPrefs.setVideoList(getActivity(),

                                gson.toJson(list));

                    }
                    source.delete();

                }

            }
            return null;
        }

        /**
         * The try covers a dialog left null when onPreExecute failed. The rescan, menu refresh and
         * drawer restore run before loadVideos, which rebuilds the grid and ends selection mode.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Same broadcast as scanMediaStore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.parse("file://"
                        + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(mediaScanIntent);
            } else {

                getActivity().sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory())));

            }
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).restoreDrawer();
            loadVideos();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure to create or show the dialog is swallowed here.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Hide Videos...");
                progressDialog.show();

            } catch (Exception e) {
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Text reads "k/n  Hide Videos... " where k counts renamed videos so far.
            progressDialog.setMessage(values[0] + "  Hide Videos... ");

        }

    }

    /**
     * Deletes each selected file after removing its MediaStore row and removes its entry from the
     * stored list, saving the list once after the loop. Progress counts every video attempted,
     * failures included.
     */
    public class DeleteVideosTask extends AsyncTask<Void, String, Void> {

        ArrayList<MediaItem> videos;
        ArrayList<MediaItem> list;

        public DeleteVideosTask(ArrayList<MediaItem> selectedVideos) {
            videos = selectedVideos;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            int totalItems = videos.size();

            // With no stored JSON, list stays null.
            if (!GalleryPrefs.getVideoList(getActivity()).equals("")) {
                list = (ArrayList<MediaItem>) gson.fromJson(
                        GalleryPrefs.getVideoList(getActivity()), listType);
            }

            for (int i = 0; i < videos.size(); i++) {
                Log.e("old path", "" + String.valueOf(videos.get(i)));

                File source = new File(videos.get(i).getPath());
                try {

                    // The row goes first, then the file; the File.delete result is not checked.
                    getActivity().getContentResolver()
                            .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                                    new String[]{source.getPath()});
                    source.delete();
                    MediaItem image = new MediaItem();
                    image.setPath(videos.get(i).getPath());
                    // Matched through MediaItem's equals on a probe carrying only the path; only
                    // the first match is removed.
                    if (list.contains(image)) {
                        if (list.indexOf(image) != -1) {
                            int index = list.indexOf(image);
                            list.remove(index);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Published even when the try failed, so k runs from 1 to n.
                publishProgress("" + (i + 1) + "/" + totalItems);
            }

            // Saved once here with every removal made in the loop.
            GalleryPrefs.setVideoList(getActivity(),
                    gson.toJson(list));
            // The rescan broadcast goes out from the worker thread here, before onPostExecute
            // reloads the grid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.parse("file://"
                        + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory())));

            }
            return null;
        }

        /**
         * The try covers a dialog left null by onPreExecute; the toast appears whatever happened
         * to each file.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).restoreDrawer();
            loadVideos();
            Toast.makeText(getActivity(), "Video deleted", Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Delete Videos... ");
                progressDialog.show();

            } catch (Exception e) {
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Shows "k/n  Delete Video... ".
            progressDialog.setMessage(values[0] + "  Delete Video... ");

        }

    }

    /**
     * Reads the stored JSON list and builds display items and sections according to the sort
     * preference: 0 and 1 sort by title ascending or descending and group by first letter; 2 and 3
     * sort by date modified descending or ascending and group by day modified; any other value
     * groups by day taken, sorted ascending except 4, which keeps stored order.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        // Durations of this load, parallel to videoItems
        ArrayList<Long> loadedDurations = new ArrayList<>();
        // This load's lists, under the fragment's names: filled on the background thread and
        // handed to the fragment in onPostExecute, so the main thread never reads one half filled.
        ArrayList<MediaItem> videoItems = new ArrayList<MediaItem>();
        /**
         * Group keys already seen, so each day or first letter opens one section at its first
         * item.
         */
        ArrayList<String> dateKeys = new ArrayList<String>();
        ArrayList<String> sectionTitles = new ArrayList<String>();
        ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Swallows a missing progress bar; onPostExecute hides it without a guard.
                loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<MediaItem> list = null;

            // The sort preference is read afresh for every test; values 0 to 3 fall to the later
            // branches.
            if ((AppLockPrefs.getSortPref(getActivity(),
                    "param_valid_sort") != 0)
                    && (AppLockPrefs.getSortPref(getActivity(),
                    "param_valid_sort") != 1)
                    && (AppLockPrefs.getSortPref(getActivity(),
                    "param_valid_sort") != 2)
                    && (AppLockPrefs.getSortPref(getActivity(),
                    "param_valid_sort") != 3)) {
                // Grouped by date taken

                if (GalleryPrefs.getVideoList(getActivity()).equals("")) {} else {
                    list = (ArrayList<MediaItem>) gson.fromJson(
                            GalleryPrefs.getVideoList(getActivity()), listType);

                    if (list.size() > 0) {

                        if ((AppLockPrefs.getSortPref(getActivity(),
                                "param_valid_sort") != 4)) {
                            // Dates are compared as text, so values of equal length, such as
                            // millisecond times with the same digit count, order numerically.
                            Collections.sort(list, new Comparator<MediaItem>() {
                                public int compareItems(MediaItem v1,
                                                        MediaItem v2) {
                                    return v1.getDateTaken().compareTo(
                                            v2.getDateTaken());
                                }

                                @Override
                                public int compare(MediaItem c1, MediaItem c2) {
                                    return compareItems(c1, c2);
                                }
                            });

                        }

                        for (int i = 0; i < list.size(); i++) {
                            Calendar cal = Calendar.getInstance();
                            // DATE_TAKEN is milliseconds, so it is used as is; an empty value
                            // groups the item under the current time.
                            cal.setTimeInMillis(list.get(i).getDateTaken().equals("") ? System
                                    .currentTimeMillis() : Long
                                    .parseLong(list.get(i).getDateTaken()));
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DATE);
                            int hours = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            int sec = cal.get(Calendar.SECOND);
                            // Day 7 of month 3 gives key "7/3/" plus the year and header "7 March"
                            // plus the year; keys are not padded.
                            String dateKey = "" + day + "/" + month + "/" + year;
                            // Only a key's first occurrence opens a section; with stored order
                            // kept, a day that returns later stays under whatever section precedes
                            // it.
                            if (!dateKeys.contains(dateKey)) {
                                String monthName = months[month - 1];
                                String dateNow = day + " " + monthName + " "
                                        + year;
                                dateKeys.add(dateKey);
                                sectionTitles.add(dateNow);
                                // i is also the index this item gets in videoItems, since every
                                // item of list is added in order.
                                sectionPositions.add(i);

                            }
                            String monthName = months[month - 1];
                            String dateText = day + " " + monthName + " " + year
                                    + " " + hours + " :" + min + " :" + sec;

                            MediaItem item = new MediaItem();
                            item.setPath(list.get(i).getPath());
                            item.setTitle(list.get(i).getTitle());
                            // Display items carry formatted text in place of the raw dates; the
                            // stored JSON keeps the numbers.
                            item.setDateTaken(dateText);
                            item.setDateModified(formatEpochSeconds(list.get(i)
                                    .getDateModified()));
                            item.setBucketName(list.get(i).getBucketName());
                            item.setBucketId(list.get(i).getBucketId());
                            item.setStatus(list.get(i).getStatus());
                            item.setResolution(list.get(i).getResolution());
                            item.setSelected(list.get(i).getSelected());
                            item.setMediaType("1");

                            // Parallel to videoItems; getSelectedVideos reads it by the same
                            // index.
                            long  millseconds=list.get(i).getDuration();
                            loadedDurations.add(millseconds);

                            // Hours, minutes and seconds without padding, hours taken modulo 24;
                            // 3,723,000 ms gives "1:2:3", 90,000 ms gives "0:1:30" and 0 gives
                            // "0".
                            String durationText=millseconds !=0 ? (int)((millseconds / (1000*60*60)) % 24)+ ":" +(int)((millseconds / (1000*60)) % 60) + ":" + (int)(millseconds / 1000) % 60:"0";
                            item.setDurationText(durationText);
                            videoItems.add(item);
                        }

                    }

                }


            } else if (((AppLockPrefs.getSortPref(getActivity(),
                    "param_valid_sort") == 2) || (AppLockPrefs
                    .getSortPref(getActivity(), "param_valid_sort") == 3))) {
                // Grouped by date modified
                if (GalleryPrefs.getVideoList(getActivity()).equals("")) {} else {

                    list = (ArrayList<MediaItem>) gson.fromJson(
                            GalleryPrefs.getVideoList(getActivity()), listType);

                    if (list.size() > 0) {
                        if (AppLockPrefs.getSortPref(getActivity(),
                                "param_valid_sort") == 2) {

                            // Pref 2 swaps the operands for newest first; pref 3 below keeps
                            // oldest first.
                            Collections.sort(list, new Comparator<MediaItem>() {
                                public int compareItems(MediaItem v1,
                                                        MediaItem v2) {
                                    return v2.getDateModified().compareTo(
                                            v1.getDateModified());
                                }

                                @Override
                                public int compare(MediaItem c1, MediaItem c2) {
                                    return compareItems(c1, c2);
                                }
                            });

                        } else {
                            Collections.sort(list, new Comparator<MediaItem>() {
                                public int compareItems(MediaItem v1,
                                                        MediaItem v2) {
                                    return v1.getDateModified().compareTo(
                                            v2.getDateModified());
                                }

                                @Override
                                public int compare(MediaItem c1, MediaItem c2) {
                                    return compareItems(c1, c2);
                                }
                            });

                        }

                        for (int i = 0; i < list.size(); i++) {
                            Calendar cal = Calendar.getInstance();
                            // DATE_MODIFIED is seconds, hence the multiplication; an empty value
                            // uses the current time.
                            cal.setTimeInMillis(list.get(i).getDateModified().equals("") ? System
                                    .currentTimeMillis() : Long
                                    .parseLong(list.get(i).getDateModified()) * 1000);
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DATE);
                            int hours = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            int sec = cal.get(Calendar.SECOND);
                            String dateKey = "" + day + "/" + month + "/" + year;
                            if (!dateKeys.contains(dateKey)) {
                                String monthName = months[month - 1];
                                String dateNow = day + " " + monthName + " "
                                        + year;
                                dateKeys.add(dateKey);
                                sectionTitles.add(dateNow);
                                sectionPositions.add(i);

                            }
                            String monthName = months[month - 1];
                            String dateText = day + " " + monthName + " " + year
                                    + " " + hours + " :" + min + " :" + sec;

                            MediaItem item = new MediaItem();
                            item.setPath(list.get(i).getPath());
                            item.setTitle(list.get(i).getTitle());
                            // Date taken goes through formatTime as milliseconds, while date
                            // modified is the grouping field in this branch.
                            item.setDateTaken(formatTime(list.get(i)
                                    .getDateTaken()));
                            item.setDateModified(dateText);
                            item.setBucketName(list.get(i).getBucketName());
                            item.setBucketId(list.get(i).getBucketId());
                            item.setStatus(list.get(i).getStatus());
                            item.setResolution(list.get(i).getResolution());
                            item.setSelected(list.get(i).getSelected());
                            item.setMediaType("1");

                            long  millseconds=list.get(i).getDuration();
                            loadedDurations.add(millseconds);

                            String durationText=millseconds !=0 ? (int)((millseconds / (1000*60*60)) % 24)+ ":" +(int)((millseconds / (1000*60)) % 60) + ":" + (int)(millseconds / 1000) % 60:"0";
                            item.setDurationText(durationText);

                            videoItems.add(item);

                        }

                    }
                }
            } else {
                // Grouped by first letter of the title
                if (GalleryPrefs.getVideoList(getActivity()).equals("")) {
                    // With no stored JSON the list is empty and the loop below adds nothing.
                    list = new ArrayList<MediaItem>();

                } else {
                    list = (ArrayList<MediaItem>) gson.fromJson(
                            GalleryPrefs.getVideoList(getActivity()), listType);
                }

                if (list.size() > 0) {
                    if (AppLockPrefs.getSortPref(getActivity(),
                            "param_valid_sort") == 0) {
                        // Pref 0 sorts titles A to Z ignoring case; the other value reaching here,
                        // 1, sorts Z to A.
                        Collections.sort(list, new Comparator<MediaItem>() {
                            public int compareItems(MediaItem v1,
                                                    MediaItem v2) {
                                Log.e("objext","" + v2.getTitle());
                                return v1.getTitle().compareToIgnoreCase(v2.getTitle());
                            }

                            @Override
                            public int compare(MediaItem c1, MediaItem c2) {
                                return compareItems(c1, c2);
                            }
                        });


                    } else {

                        Collections.sort(list, new Comparator<MediaItem>() {
                            public int compareItems(MediaItem v1, MediaItem v2) {
                                return v2.getTitle().compareToIgnoreCase(v1.getTitle());

                            }

                            @Override
                            public int compare(MediaItem c1, MediaItem c2) {
                                return compareItems(c1, c2);
                            }
                        });

                    }
                }

                for (int i = 0; i < list.size(); i++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(list.get(i).getDateTaken().equals("") ? System
                            .currentTimeMillis() : Long.parseLong(list.get(i)
                            .getDateTaken()));
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    int hours = cal.get(Calendar.HOUR_OF_DAY);
                    int min = cal.get(Calendar.MINUTE);
                    int sec = cal.get(Calendar.SECOND);

                    String videoTitle = list.get(i).getTitle();

                    Log.e("title", "" + videoTitle);
                    // A title Beach gives key and header "B : Name start". Keys keep case, so
                    // titles starting with b and B open separate sections although the sort
                    // ignores case.
                    String title = videoTitle.substring(0, 1) + " : Name start";
                    if (!dateKeys.contains(title)) {

                        dateKeys.add(title);
                        sectionTitles.add(title);
                        sectionPositions.add(i);

                    }
                    String monthName = months[month - 1];
                    String dateText = day + " " + monthName + " " + year + " "
                            + hours + " :" + min + " :" + sec;

                    MediaItem item = new MediaItem();
                    item.setPath(list.get(i).getPath());
                    item.setTitle(list.get(i).getTitle());
                    item.setDateTaken(dateText);
                    item.setDateModified(formatEpochSeconds(list.get(i)
                            .getDateModified()));
                    item.setBucketName(list.get(i).getBucketName());
                    item.setBucketId(list.get(i).getBucketId());
                    item.setStatus(list.get(i).getStatus());
                    item.setResolution(list.get(i).getResolution());
                    item.setSelected(list.get(i).getSelected());
                    item.setMediaType("1");

                    long  millseconds=list.get(i).getDuration();
                    loadedDurations.add(millseconds);

                    String durationText=millseconds !=0 ? (int)((millseconds / (1000*60*60)) % 24)+ ":" +(int)((millseconds / (1000*60)) % 60) + ":" + (int)(millseconds / 1000) % 60:"0";
                    item.setDurationText(durationText);


                    videoItems.add(item);
                }

            }
            return null;
        }



        /**
         * Runs on the main thread: publishes this load's lists, resets the selection because its
         * positions belonged to the previous list, and builds new adapters the same way
         * refreshGrid does.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingBar.setVisibility(View.GONE);
            // Replaced together with videoItems so durations and grid positions stay aligned.
            durations = loadedDurations;
            VideoListFragment.this.videoItems = videoItems;
            VideoListFragment.this.dateKeys = dateKeys;
            VideoListFragment.this.sectionTitles = sectionTitles;
            VideoListFragment.this.sectionPositions = sectionPositions;

            // The new adapter and the fragment share this empty array.
            selectedItems = new SparseBooleanArray();
            videoAdapter = new VideoAdapter(getActivity(), R.layout.list_item_video,
                    videoItems, selectedItems);
            sections = new ArrayList<SectionItem>();
            for (int i = 0; i < sectionPositions.size(); i++) {
                sections.add(new SectionItem(sectionPositions.get(i),
                        sectionTitles.get(i)));
            }

            SectionedGridAdapter sectionedGridAdapter = new SectionedGridAdapter(
                    getActivity(), videoAdapter, R.layout.grid_item_header,
                    R.id.header_layout, R.id.header);

            sectionedGridAdapter.setGridView(gridView);
            sectionedGridAdapter.setSections(sections.toArray(new SectionItem[0]));

            gridView.setAdapter(sectionedGridAdapter);

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Binds display items to grid cells, sharing the selection array with the fragment.
     * getSelectedVideos turns that array into minimal MediaItems holding only path and duration,
     * which the selection actions pass to the tasks. Thumbnails come from thumbnailCache or a new
     * ThumbnailTask, and each cell's click and long-click decide between toggling selection and
     * opening the viewer.
     */
    public class VideoAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        SparseBooleanArray selected;
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        private ImageLoader imageLoader = ImageLoader
                .getInstance();

        public VideoAdapter(Context context, int rowLayoutId,
                            ArrayList<MediaItem> items, SparseBooleanArray selected) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.selected = selected;
            this.items = new ArrayList<MediaItem>();
            this.items = items;

            // Image Loader
            initImageLoader();
        }

        /**
         * Returns a new array with each position set true; nothing changes until the caller stores
         * it and rebuilds the adapter, as toggleSelectMode does.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray selection = new SparseBooleanArray();
            for (int i = 0; i < items.size(); i++) {
                selection.put(i, true);
            }

            return selection;
        }

        /**
         * Walks positions in order and reads the fragment's durations by the same position, so
         * both lists must come from one load. With positions 1 and 4 selected it returns two items
         * and sets selectedDurations to durations 1 and 4, at indexes 0 and 1.
         */
        public ArrayList<MediaItem> getSelectedVideos() {
            selectedDurations=new ArrayList<>();

            ArrayList<MediaItem> selectedVideos = new ArrayList<MediaItem>();
            for (int i = 0; i < items.size(); i++) {
                if (this.selected.get(i)) {
                    MediaItem mediaItem=new MediaItem();
                    mediaItem.setPath(items.get(i).getPath());
                    mediaItem.setDuration(durations.get(i));

                    selectedDurations.add(durations.get(i));
                    selectedVideos.add(mediaItem);
                }
            }

            return selectedVideos;
        }

        /**
         * SparseBooleanArray.get returns false for unset keys, so only positions marked true
         * count.
         */
        public Integer countSelected() {
            Integer count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (this.selected.get(i)) {
                    count++;
                }
            }

            return count;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder;
            // Recycled cells reuse the ViewHolder stored in their tag, so view lookups run once
            // per inflated cell.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.list_item_video, null);
                // configure view holder
                viewHolder = new ViewHolder();

                viewHolder.thumbnail = (ImageView) rowView
                        .findViewById(R.id.ivPhoto);
                viewHolder.checkButton = (ImageButton) rowView
                        .findViewById(R.id.rememberMeCheckBox);

                viewHolder.overlay = (ImageView) rowView
                        .findViewById(R.id.picture);

                viewHolder.durationText = (TextView) rowView
                        .findViewById(R.id.tvDuration);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();

            }

            // Both selection branches below set both views because a recycled cell keeps the state
            // of the item it showed before.
            try {
                // Select state
                if (selected.get(position)) {
                    viewHolder.checkButton
                            .setBackgroundResource(R.drawable.iv_photo_checked);
                    viewHolder.overlay.setBackgroundColor(Color
                            .parseColor("#55000000"));
                } else {
                    viewHolder.checkButton.setBackgroundResource(0);
                    viewHolder.overlay.setBackgroundColor(getResources()
                            .getColor(android.R.color.transparent));
                }

                viewHolder.durationText.setText(items.get(position)
                        .getDurationText());
                // Get the thumbnail from map
                String path = items.get(position).getPath();
                // ThumbnailTask sets its bitmap only if this tag still equals its path when it
                // finishes.
                viewHolder.thumbnail.setTag(path);
                if (path != null && !path.equals("")) {
                    // A cached null means a task is running or has failed; setting it clears any
                    // image left from a recycled cell.
                    if (thumbnailCache.containsKey(path)) {
                        viewHolder.thumbnail.setImageBitmap(thumbnailCache
                                .get(path));
                    } else {
                        ThumbnailTask mTask = new ThumbnailTask(
                                viewHolder.thumbnail);
                        mTask.execute(path);
                        // The placeholder stops later binds of the same path from starting another
                        // task.
                        thumbnailCache.put(path, null);
                    }

                    Log.e("imagepath", "" + path);
                }

                // A new listener per bind captures this position.
                rowView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Updates the cell's views directly instead of notifying the adapter.
                        if (isSelecting) {
                            boolean isItemSelected = selected.get(position);
                            ImageButton checkBox = (ImageButton) view
                                    .findViewById(R.id.rememberMeCheckBox);
                            ImageView overlay = (ImageView) view
                                    .findViewById(R.id.picture);

                            if (isItemSelected) {
                                checkBox.setBackgroundResource(0);
                                overlay.setBackgroundColor(getResources()
                                        .getColor(
                                                android.R.color.transparent));
                            }
                            if (!isItemSelected) {
                                checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                                overlay.setBackgroundColor(Color
                                        .parseColor("#55000000"));
                            }

                            selected.put(position, !isItemSelected);

                            // Recounted from the array on each tap; zero leaves selection mode and
                            // restores the menu and drawer.
                            int selectedcount = countSelected();
                            ((MainActivity) getActivity())
                                    .setToolbarTitle("" + selectedcount);

                            if (selectedcount == 0) {
                                isSelecting = false;
                                getActivity().invalidateOptionsMenu();
                                ((MainActivity) getActivity()).restoreDrawer();
                            }

                        } else {
                            // The viewer receives the whole display list through the static
                            // SelectedItems.items and opens at this position; the result goes to
                            // the activity, since the activity starts it.
                            Intent intent = new Intent(getActivity(),
                                    ImageSlidingActivity.class);

                            Log.e("position", "" + position);
                            SelectedItems.items = videoItems;

                            intent.putExtra("position", position);

                            getActivity().startActivityForResult(intent, 49);
                        }

                    }
                });

                rowView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {

                        // Selection mode is switched on first, so the performClick below takes the
                        // selection branch and marks this row. A new selection starts with select
                        // all unused, whatever ended the last one.
                        if (!isSelecting) {
                            allSelected = false;
                        }
                        isSelecting = true;
                        getActivity().invalidateOptionsMenu();
                        ((MainActivity) getActivity()).resetDrawerToggle();
                        view.performClick();
                        // Returning true consumes the long press, so only the performClick above
                        // counts as a click.
                        return true;
                    }
                });

                return rowView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }

        // view holder pattern
        public class ViewHolder {
            ImageView thumbnail;
            ImageView overlay;
            ImageButton checkButton;
            TextView durationText;

        }
    }

    /**
     * Moves or copies each selected video into currentFolder. Moving delegates to moveVideo;
     * copying inserts a MediaStore row for the copy and appends a stored entry through
     * appendStoredVideo. onPostExecute rescans, reloads and reports with the album name.
     */
    public class MoveVideosTask extends AsyncTask<Object, Object, Object> {

        ArrayList<MediaItem> videos;
        String destPath;
        boolean isMove;
        String folderName;

        @Override
        protected Object doInBackground(Object... params) {

            // Slots as filled by showMoveCopyDialog: videos, album path, move flag, album name.
            videos = (ArrayList<MediaItem>) params[0];

            destPath = (String) params[1];
            isMove = (Boolean) params[2];
            folderName = (String) params[3];

            for (int i = 0; i < videos.size(); i++) {
                File source = new File(videos.get(i).getPath());
                // The album path from params[1] is overwritten here; the destination comes from
                // currentFolder plus the file name, not from that argument.
                destPath = currentFolder.toString() + "/" + source.getName();

                File dest_final = new File(currentFolder.toString() + "/"
                        + source.getName());
                // A file of that name already in the album is not overwritten; this video stays.
                if (dest_final.exists()) {
                    continue;
                }

                if (isMove == true) {

                    // Duration i from selectedDurations matches video i of this list when both
                    // came from one getSelectedVideos call; 0 is passed for resolution.
                    moveVideo(source, dest_final, selectedDurations.get(i), 0);
                } else {
                    // A copy that throws or returns false adds no row or stored entry.
                    boolean completeCopy = false;
                    try {
                        completeCopy = copyFile(source, dest_final);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (completeCopy) {

                        ContentValues info = new ContentValues();
                        info.put(MediaStore.Images.Media.DATA,
                                dest_final.getPath());
                        // The copy's own modification time, so a copy is dated when it was made
                        // rather than when the original was taken.
                        info.put(MediaStore.Video.Media.DATE_TAKEN,
                                dest_final.lastModified());
                        info.put(MediaStore.Video.Media.DURATION,
                                videos.get(i).getDuration());


                        // Reached only when copyFile returned true; a source and destination with
                        // the same absolute path return false and add no row. The row is inserted
                        // before appendStoredVideo because that method looks it up by the
                        // destination path.
                        getActivity().getContentResolver()
                                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        info);
                        getActivity().getContentResolver().notifyChange(
                                FileProvider.getUriForFile(getContext(), "teltara.gallery.provider",
                                        new File(dest_final.getPath())), null);
                        // image update
                        appendStoredVideo(dest_final.getPath(), source.getPath());

                    }

                }

            }

            return null;

        }

        /**
         * The try covers a dialog left null by onPreExecute. The toast names the album even when
         * every video was skipped.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // Rescans storage before reloading; loadVideos reads the stored JSON, not MediaStore,
            // so the grid shows what the loop wrote there.
            scanMediaStore();

            getActivity().invalidateOptionsMenu();
            ((MainActivity) getActivity()).restoreDrawer();

            loadVideos();
            if (isMove) {
                Toast.makeText(getActivity(),
                        "Videos moved to " + folderName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(),
                        "Videos Copied to " + folderName, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A copy shows the same "Move Videos..." message as a move.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Move Videos... ");
                progressDialog.show();

            } catch (Exception e) {
            }
        }
    }

}
