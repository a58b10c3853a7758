/*
 * Shows photos from a JSON list of MediaItem kept in GalleryPrefs as a sectioned grid, and lets
 * the user select, delete, hide, share, move or copy them. loadPhotos sizes the grid and starts
 * LoadPhotosTask, which parses and sorts the list off the UI thread, builds display items with
 * section titles and start positions, then binds a PhotoAdapter inside a SectionedGridAdapter.
 * Selection lives in checkedItems, keyed by grid position, with the static selectionMode flag read
 * by the menu and by each cell's click handler. The delete, hide and move or copy tasks change
 * files, MediaStore rows and the stored list, then call loadPhotos to rebuild the grid.
 */
package teltara.gallery.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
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

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.adapter.AlbumListAdapter;
import teltara.gallery.model.Album;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.sectionedgridview.SectionedGridAdapter;
import teltara.gallery.sectionedgridview.SectionedGridAdapter.SectionItem;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.BrightnessTransformation;
import teltara.gallery.utils.GalleryApp;
import teltara.gallery.utils.GalleryApp.Screen;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.MediaScanner;
import teltara.gallery.utils.SelectedItems;

/**
 * The fragment, its inner adapter and its tasks share mutable fields instead of passing data:
 * photos and the section lists are filled by LoadPhotosTask on a worker thread and read on the UI
 * thread once it finishes, targetDir is set by the album dialogs and read by MoveCopyTask, and
 * progressDialog belongs to whichever task started last. The WrongConstant suppression covers the
 * whole class.
 */
@SuppressLint("WrongConstant")
public class PhotosFragment extends android.support.v4.app.Fragment {
    /**
     * Kept so onDestroy can cancel a load still running; each loadPhotos call replaces it with a
     * new task, since an AsyncTask instance can execute only once.
     */
    public LoadPhotosTask loadTask;
    /**
     * Display list rebuilt by every load. Index i here is both the adapter position and the key in
     * checkedItems. Its date fields hold formatted text built from monthNames, not the epoch
     * numbers of the stored list.
     */
    public ArrayList<MediaItem> photos;
    /**
     * Universal Image Loader singleton, set up by initImageLoader.
     */
    ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Folder that MoveCopyTask writes into. Only moveOrCopyPhotos and the add-album save handler
     * assign it, and only in the cases they test; otherwise it keeps its last value.
     */
    String targetDir;
    /**
     * Album picker list, created by showMoveDialog together with albumAdapter; the add-album save
     * handler refreshes albumAdapter, so it expects the picker to have been opened first.
     */
    ListView albumList;
    AlbumListAdapter albumAdapter;
    ProgressBar loadingBar;
    /**
     * Section markers rebuilt from sectionPositions and sectionTitles each time an adapter is
     * bound.
     */
    private ArrayList<SectionItem> sections;
    /**
     * Grid position where each section starts, in ascending order; entry i pairs with
     * sectionTitles entry i.
     */
    ArrayList<Integer> sectionPositions;
    ArrayList<String> sectionTitles;
    /**
     * Grouping keys already seen during a load, one per section, used only to spot the first item
     * of each group.
     */
    ArrayList<String> dateKeys;
    View rootView;
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Whether toggleSelectMode last checked every photo; the next toggle clears all when this is
     * true and checks all when it is false.
     */
    boolean selecting = false;
    /**
     * Albums from MediaScanner.buildAlbumList. The row picked in the album picker indexes this
     * list, so it must stay in the order given to albumAdapter.
     */
    public ArrayList<Album> folders;
    private GridView gridView;
    private PhotoAdapter photoAdapter;
    /**
     * Pixel width of a grid column; the initial 100 holds only until loadPhotos computes it from
     * the screen width.
     */
    private int columnWidth = 100;
    /**
     * Indexed with month - 1, because Calendar.MONTH counts from 0 and the code adds 1 before use.
     */
    String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Gson needs the full generic type to rebuild List<MediaItem>; a raw List class would give
     * maps instead of MediaItem objects.
     */
    Type photoListType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
    }.getType();

    /**
     * Folder that HidePhotosTask moves photos into, under the primary external storage root. It
     * ends with a slash so a bare file name can be appended, and it is computed once when the
     * class loads.
     */
    public static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Shared by the delete, hide and move tasks; each onPreExecute replaces it, and each
     * onPostExecute dismisses whatever it holds then.
     */
    ProgressDialog progressDialog = null;
    /**
     * Static, so every instance of this fragment sees one value. onPrepareOptionsMenu reads it
     * together with VideoListFragment.isSelecting, and each cell's click handler reads it to
     * choose between toggling a check and opening the photo.
     */
    public static boolean selectionMode;
    /**
     * Checked state keyed by position in photos; an absent key reads as false. It is replaced
     * rather than cleared, and the adapter holds the same instance, so a new array needs a new
     * adapter, which refreshGrid builds.
     */
    SparseBooleanArray checkedItems;


    // Copies src to dst; returns false when both are the same file.
    private boolean copyFile(File src, File dst) throws IOException {
        // Paths are compared before any stream opens, because opening the output first would
        // truncate the very file about to be read.
        if (src.getAbsolutePath().toString().equals(dst.getAbsolutePath().toString())) {
            return false;
        }
        // try-with-resources closes both streams even when a read or write throws; the IOException
        // then reaches the caller and a partly written dst may remain. An existing dst is
        // truncated and overwritten.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; a short read writes only its
            // len bytes, so a 2500 byte file goes out as 1024, 1024 and 452.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        // Reached only after every byte is written; failures throw instead of returning false.
        return true;
    }

    /**
     * Initializes the shared ImageLoader with the library's default configuration and builds
     * displayOptions. PhotoAdapter's constructor calls it, so it runs again on every grid rebuild.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity()));//创建默认配置。
        // Shows the iv_photo_back drawable while loading and for an empty URI, clears the view
        // before each load, decodes to RGB_565 (2 bytes per pixel rather than 4 for ARGB_8888) and
        // caches in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(teltara.gallery.R.drawable.iv_photo_back)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(teltara.gallery.R.drawable.iv_photo_back)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    // Scales the image to a width of 512 and rotates it by turnValue degrees
    public Bitmap loadRotatedBitmap(String imagePath,int turnValue,ImageView imageView) {

        // The whole file is decoded at its own size before scaling, and this runs each time a
        // rotated cell is bound.
        Bitmap src = BitmapFactory.decodeFile(imagePath);
        // The height keeps the aspect ratio with integer division: a 4000 × 3000 photo becomes 512
        // × 384, and a 3000 × 4000 one becomes 512 × 682.
        src = Bitmap.createScaledBitmap(src,512, src.getHeight()*512/src.getWidth(),true);
        Matrix matrix = new Matrix();   //图片旋转
        // postRotate turns about the origin; createBitmap below fits the output to the rotated
        // bounds, so 90 degrees turns 512 × 384 into 384 × 512.
        matrix.postRotate(turnValue);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

    }

    /**
     * Loads the grid only if storage access is already granted; otherwise checkStoragePermission
     * has asked for it and the grid stays empty until loadPhotos is called again. The menu is
     * invalidated after a load starts, so it is prepared with selectionMode already reset by
     * loadPhotos.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(teltara.gallery.R.layout.fragment_photos, container, false);
        if (checkStoragePermission()) {
            loadPhotos();
        }
        setHasOptionsMenu(true);
        // invalidateOptionsMenu exists on Activity from API 11, hence the version test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }
        return rootView;
    }


    /**
     * Swaps between two disjoint menu sets: browsing items (column count, sort, hidden photos,
     * settings, add folder) and selection actions (hide, delete, album, select all, share). Each
     * id must exist in the menu, because setVisible is called on findItem's result directly.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // A selection in the video list also counts, so selecting videos shows the action items
        // here too.
        if (selectionMode == false && VideoListFragment.isSelecting == false) {

            menu.findItem(teltara.gallery.R.id.menu_hide).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_delete).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_album).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_selectall).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_share).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_twocolums).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_threecolums).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_sort).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_hidden).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_setting).setVisible(true);
            menu.findItem(teltara.gallery.R.id.action_add_folder).setVisible(true);


        } else {

            menu.findItem(teltara.gallery.R.id.menu_hide).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_delete).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_album).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_selectall).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_share).setVisible(true);
            menu.findItem(teltara.gallery.R.id.menu_twocolums).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_threecolums).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_sort).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_hidden).setVisible(false);
            menu.findItem(teltara.gallery.R.id.menu_setting).setVisible(false);
            menu.findItem(teltara.gallery.R.id.action_add_folder).setVisible(false);


        }

        super.onPrepareOptionsMenu(menu);
    }



    //文件移动方法
    public void moveFile(File src, File dst, String oldstordirectory, int p) {
        // Moves src to dst, first by rename and, if that fails, by copy then delete; either way
        // the MediaStore row for the old path is replaced by one for the new path, and the stored
        // list entry follows. File.equals compares the abstract paths, and equal paths leave the
        // file, MediaStore and the stored list untouched.
        if (!src.equals(dst)) {
            // renameTo fails when src and dst are on different volumes, for example internal
            // storage and a removable card, which sends the move down the copy branch.
            if (src.renameTo(dst)) {
                // The old row is matched by its DATA path; the inserted row gets DATE_TAKEN from
                // dst.lastModified(), in milliseconds, which a rename carries over from the
                // original file.
                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{src.getPath()});
                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.Media.DATA, dst.getPath());
                image.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
                getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

                //uri  通知新文件到系统DB
                getActivity().getContentResolver().notifyChange(FileProvider.getUriForFile(getContext(),"teltara.gallery.provider",(new File(dst.getPath()))),null);

            } else {
                // rename failed: copy, then delete the source
                try {
                    // If the copy throws, the method returns before touching MediaStore, the
                    // source or the stored list, so the photo stays where it was.
                    copyFile(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{src.getPath()});
                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.Media.DATA, dst.getPath());
                // Here dst is a newly written file, so lastModified() is the time of the copy, and
                // the row's DATE_TAKEN records that time.
                image.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
                getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                getActivity().getContentResolver().notifyChange(FileProvider.getUriForFile(getContext(),"teltara.gallery.provider",(new File(dst.getPath()))),null);
                // The source is deleted only after the row for the new path exists.
                src.delete();

            }
            // Runs after either branch: replaceStoredPhoto reads the row just inserted for dst and
            // puts it into the stored list where the entry for src was, keeping that entry's
            // orientation.
            replaceStoredPhoto(dst.getPath(), src.getPath());

        }


    }

    /**
     * Creates storageRoot/PhotoGallery/Pictures/albumName with any missing parents, so root
     * "/storage/card1" and name "Trips" give "/storage/card1/PhotoGallery/Pictures/Trips". An
     * existing directory returns at once; success or failure is only printed, and callers test the
     * folder afterwards.
     */
    public void createAlbumFolder(String storageRoot, String albumName) {
        File newAlbumFolder = new File(storageRoot + "/PhotoGallery/Pictures/" + albumName);
        if (newAlbumFolder.exists() && newAlbumFolder.isDirectory()) {
            Log.e("is directory", "true");
            return;
        }
        try {
            // mkdirs returns false when nothing was created, for instance when a plain file
            // already has that path.
            if (newAlbumFolder.mkdirs()) {
                System.out.println("Album created");
            } else {
                System.out.println("Album is not created");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends every path in one ACTION_SEND_MULTIPLE intent with a URI each, declaring image/jpeg
     * for the whole set whatever the actual formats. The intent is started directly, not through a
     * chooser.
     */
    public void shareImages(ArrayList<String> selectedimages) {
        Intent iback = new Intent();
        iback.setAction(Intent.ACTION_SEND_MULTIPLE);
        iback.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        iback.setType("image/jpeg");
        ArrayList<Uri> files = new ArrayList<Uri>();

        for (String path : selectedimages) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }
        iback.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(iback);
    }

    /**
     * Asks whether to move or copy the selected paths into the album at folders[index] and starts
     * MoveCopyTask for the choice. The album picker calls it with the clicked row's position.
     */
    public void moveOrCopyPhotos(final ArrayList<String> selectedImagePaths, final int index) {

        File targetdiretroy = new File(folders.get(index).getPath());

        // targetDir, not the album path, is what MoveCopyTask writes into. A path that isn't a
        // directory resolves to its parent folder, and an empty directory is used as is; for a
        // directory that already holds files neither branch runs, and targetDir keeps its earlier
        // value.
        if (targetdiretroy.isDirectory() == false) {
            targetDir = targetdiretroy.getParent().toString();
        }
        if (targetdiretroy.isDirectory() == true && targetdiretroy.listFiles().length == 0) {
            targetDir = targetdiretroy.getPath().toString();

        }

        List<String> options = new ArrayList<String>();
        options.add("Move");
        options.add("Copy");
        options.add("Cancel");
        // Item positions 0, 1 and 2 are the switch cases below, so reordering this list means
        // reordering the cases.
        final CharSequence[] items = options.toArray(new String[options.size()]);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Object[] params;
                MoveCopyTask task;
                switch (item) {
                    case 0:
                        // The param order is a contract with MoveCopyTask.copyPhotos, which casts
                        // index 0 to the path list, 1 to String, 2 to boolean and 3 to String.
                        params = new Object[]{selectedImagePaths, folders.get(index).getPath(), true, folders.get(index).getName()};
                        // An empty selection shows a toast and starts nothing.
                        if (selectedImagePaths.size() > 0) {
                            task = new MoveCopyTask();
                            task.execute(params);
                        } else {
                            Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // Same params as Move except index 2 is false, which makes MoveCopyTask
                        // copy instead.
                        params = new Object[]{selectedImagePaths, folders.get(index).getPath(), false, folders.get(index).getName()};
                        if (selectedImagePaths.size() > 0) {
                            task = new MoveCopyTask();
                            task.execute(params);
                        } else {
                            Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // Cancel and unknown positions return before the dismiss below.
                        dialog.cancel();
                        return;
                    default:
                        return;
                }
                dialog.dismiss();
            }

        });
        builder.create().show();
    }

    /**
     * Starts a fresh load with selection mode off. It needs rootView, so it can run only after
     * onCreateView.
     */
    public void loadPhotos() {
        // Selection is dropped because onPostExecute replaces checkedItems, and after a resort old
        // positions may point at other photos.
        selectionMode = false;
        gridView = (GridView) rootView.findViewById(teltara.gallery.R.id.grid);
        loadingBar = (ProgressBar) rootView.findViewById(teltara.gallery.R.id.pb_loading);
        // Column count from preferences under "param_valid_column"; it drives both the grid and
        // the width computed below.
        int columnCount = AppLockPrefs.getColumnPref(getActivity(), "param_valid_column");
        gridView.setNumColumns(columnCount);
        // This leaves columnCount + 1 gaps of scale(4.0F) each: one at each side and one between each
        // pair of columns. With Screen.x = 1080, three columns and a gap of 12, the width is (1080
        // - 4 × 12) / 3 = 344. A stored column count of 0 divides by zero.
        columnWidth = (Screen.x - (columnCount + 1) * GalleryApp.scale(4.0F)) / columnCount;
        gridView.setColumnWidth(columnWidth);
       // A new task each time; loadTask then refers only to the newest, which is the one onDestroy
       // may cancel.
       loadTask= new LoadPhotosTask();
        loadTask.execute();

    }

    /**
     * Opens the album picker for the checked photos. photoAdapter exists only once a load has
     * finished, which these click handlers depend on.
     */
    public void onMoveClicked() {
        ArrayList<String> imagepaths = this.photoAdapter.getSelectedPaths();
        if (imagepaths.size() > 0) {
            this.showMoveDialog(imagepaths);
        } else {
            Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before DeletePhotosTask runs on the checked paths.
     */
    public void onDeleteClicked() {
        ArrayList<String> imagepaths = this.photoAdapter.getSelectedPaths();
        if (imagepaths.size() > 0) {
            this.confirmDelete(imagepaths);
        } else {
            Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the checked paths in grid order.
     */
    public void onShareClicked() {
        ArrayList<String> imagepaths = this.photoAdapter.getSelectedPaths();
        if (imagepaths.size() > 0) {
            this.shareImages(imagepaths);
        } else {

            Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the checked photos in PHOTO_DIR through HidePhotosTask.
     */
    public void onHideClicked() {
        ArrayList<String> imagepaths = this.photoAdapter.getSelectedPaths();
        // The hidden folder is made first so the task's renames and copies have a destination;
        // this happens even when nothing is checked.
        ensureDirectory();
        if (imagepaths.size() > 0) {
            HidePhotosTask task = new HidePhotosTask(imagepaths);
            task.execute();
        } else {
            Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips between every photo checked and none checked, keeping selecting and selectionMode in
     * step, and shows the count in the toolbar.
     */
    public void toggleSelectMode() {

        if (selecting) {
            selecting = false;
            selectionMode = false;
            // A new empty array, so the toolbar title becomes "0"; refreshGrid must follow because
            // the current adapter still holds the old array.
            checkedItems = new SparseBooleanArray();
            refreshGrid();
            ((MainActivity)getActivity()).setToolbarTitle(checkedItems.size()+"");




        } else {
            selecting = true;
            selectionMode = true;
            // selectAll marks positions 0 to photos.size() - 1, so with 25 photos the title reads
            // "25".
            checkedItems = this.photoAdapter.selectAll();
            ((MainActivity)getActivity()).setToolbarTitle(checkedItems.size()+"");
            refreshGrid();
        }
    }

    /**
     * Makes PHOTO_DIR and any missing parents when it isn't already a directory; the catch covers
     * exceptions such as SecurityException that mkdirs may throw.
     */
    public void ensureDirectory() {
        File directory = new File(PHOTO_DIR);
        if ((directory.exists() == true) && (directory.isDirectory()))
        {
            System.out.println("Directory exist");
            return;
        }
        try {
            directory.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds the grid with the current photos and checkedItems and the section lists of the last
     * load, doing what LoadPhotosTask.onPostExecute does; it is needed whenever checkedItems is
     * replaced. It reads sectionPositions, so a load must have finished first.
     */
    public void refreshGrid() {
        photoAdapter = new PhotoAdapter(getActivity(), teltara.gallery.R.layout.list_item_photo, photos, checkedItems);
        sections = new ArrayList<SectionItem>();
        // sectionPositions and sectionTitles are parallel lists filled by the same load, so entry
        // i of each describes section i.
        for (int i = 0; i < sectionPositions.size(); i++) {
            sections.add(new SectionedGridAdapter.SectionItem(sectionPositions.get(i), sectionTitles.get(i)));
        }
        SectionedGridAdapter sectionedAdapter = new SectionedGridAdapter(getActivity(),
                photoAdapter, teltara.gallery.R.layout.grid_item_header, teltara.gallery.R.id.header_layout, teltara.gallery.R.id.header);
        sectionedAdapter.setGridView(gridView);
        sectionedAdapter.setSections(sections.toArray(new SectionItem[0]));
        gridView.setAdapter(sectionedAdapter);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted, which is always so below
     * API 23. Otherwise it asks for the permission and returns false; the answer arrives in the
     * activity's onRequestPermissionsResult with request code 1, because the activity is what is
     * passed to requestPermissions.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermissionCheck = getActivity().checkSelfPermission(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {
                Log.v("sdcard", "Permission is revoked");
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }


        } else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }

    /**
     * Asks the system media scanner to look at the external storage root so MediaStore catches up
     * after files change. From KitKat the scan-file intent is used, since ACTION_MEDIA_MOUNTED is
     * a protected system broadcast from that version on. The delete and hide tasks repeat these
     * steps inline.
     */
    public void scanMediaStore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://"
                    + Environment.getExternalStorageDirectory()));
            getActivity().sendBroadcast(intent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Prompts for an album name and a storage volume, creates the folder, points targetDir at it
     * and refreshes the album picker. The spinner lists "Internal Storage" and then one entry per
     * external volume, and the matching target paths are saved in the same order as a JSON list in
     * GalleryPrefs.
     */
    public void showAddAlbumDialog() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(teltara.gallery.R.layout.lout_add_album, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        final EditText albumName = (EditText) promptsView.findViewById(teltara.gallery.R.id.etAlbumName);
        TextView cancel = (TextView) promptsView.findViewById(teltara.gallery.R.id.tvCancel);
        TextView save = (TextView) promptsView.findViewById(teltara.gallery.R.id.tvSave);
        Spinner spStorage = (Spinner) promptsView.findViewById(teltara.gallery.R.id.storage);
        final com.google.gson.Gson gson1 = new com.google.gson.Gson();
        Type typeOfT = new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();
        ArrayList<String> targetPaths;
        List<String> list = new ArrayList<String>();         //初始化新的 spinner列表
        if (GalleryPrefs.getPathList(getActivity()).equals("")) {
            targetPaths = new ArrayList<String>();
        } else {
            targetPaths = new ArrayList<String>();
        }
        // Spinner position 0 is always internal storage; the save handler relies on that.
        list.add("Internal Storage");      //定义内置本地存储


        // 判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //  获取手机内置存储路径
            targetPaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            //  判断手机是否插入SD卡
            Boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // isTab is a boolean resource, so its value can differ per screen configuration.
            boolean isTab = getResources().getBoolean(teltara.gallery.R.bool.isTab);

            String rootPath;
            // Before Lollipop the root is the primary external storage on tablets and on phones
            // without mounted storage, and the EMULATED_STORAGE_TARGET environment variable
            // otherwise.
            if (isTab) {
                rootPath = Environment.getExternalStorageDirectory().getPath();
            } else {
                if (isSDCardExist) {
                    rootPath = System.getenv("EMULATED_STORAGE_TARGET");
                } else {
                    rootPath = Environment.getExternalStorageDirectory().getPath();
                }
            }

            targetPaths.add(rootPath + "/PhotoGallery/Pictures");
        }

        MediaScanner scanner = new MediaScanner();
        // Each volume path from MediaScanner adds one spinner label and one target path, so
        // spinner position k and targetPaths index k stay paired.
        List<String> volumePaths = scanner.getExternalStoragePaths();
                for (String path : volumePaths) {

                    Log.e("sdcard path", "" + path);
                    // The label is the last path segment: "/storage/card1" gives "card1" and the
                    // target path "/storage/card1/PhotoGallery/Pictures".
                    String sdcardPath = path.substring(path.lastIndexOf('/') + 1);
                    list.add(sdcardPath);
                    targetPaths.add("/storage/" + sdcardPath + "/PhotoGallery/Pictures");
                }
        // Saved every time the dialog opens, replacing the previous list.
        GalleryPrefs.setPathList(getActivity(),gson1.toJson(targetPaths));
        ArrayAdapter<String> sppadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        sppadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStorage.setAdapter(sppadapter);
        // Selection changes are not tracked; the save handler reads the spinner's current
        // selection when pressed.
        spStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // An empty name only closes the dialog.
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                String rootpath="";
                if (albumName.getText().length() > 0) {

                    // Position 0 maps to the primary external storage root; any other position
                    // rebuilds "/storage/" plus the label, reversing how the label was cut from
                    // the volume path.
                    if (spStorage.getSelectedItemPosition() == 0) {

                        rootpath = Environment.getExternalStorageDirectory().getPath();

                    } else {

                        rootpath = "/storage/" + spStorage.getSelectedItem().toString();
                        Log.e("parentdirectory", "" + rootpath);

                    }
                    // Creates the folder, then resolves targetDir by the same rule as
                    // moveOrCopyPhotos. A freshly made folder is an empty directory, so saving
                    // "Trips" on internal storage makes targetDir the new Trips folder; if
                    // creation failed, the path isn't a directory and its parent, the Pictures
                    // folder, is used.
                    createAlbumFolder(rootpath, albumName.getText().toString());
                    File targetdiretroy = new File(rootpath + "/PhotoGallery/Pictures/" + albumName.getText().toString());
                    if (targetdiretroy.isDirectory() == false) {
                        targetDir = targetdiretroy.getParent().toString();
                    }
                    if (targetdiretroy.isDirectory() == true && targetdiretroy.listFiles().length == 0) {
                        targetDir = targetdiretroy.getPath().toString();

                    }

                    // The album list is rebuilt so the new folder can appear, and is passed with
                    // targetDir to the picker's adapter; albumAdapter is set only by
                    // showMoveDialog, so this dialog expects the picker to be open beneath it.
                    MediaScanner scanner = new MediaScanner();
                    folders = scanner.buildAlbumList(getActivity());
                    albumAdapter.updateAlbums(folders, targetDir);
                }
                alertDialog.dismiss();
            }
        });
        // A transparent window background lets the inflated layout's own background and shape
        // show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Turns epoch milliseconds into display text. Empty or non-numeric input gives the current
     * time instead. Fields are not zero-padded, so 0 in a UTC time zone gives "1 January 1970 0
     * :0 :0".
     */
    public String formatTimestamp(String epochMillis) {
        // Calendar.getInstance uses the default time zone and locale, so the same input gives
        // different text on devices in different zones.
        Calendar cal = Calendar.getInstance();
        try {
            if (epochMillis.equals("")) {
                cal.setTimeInMillis(System.currentTimeMillis());
            } else {
                cal.setTimeInMillis(Long.parseLong(epochMillis));
            }
        } catch (NumberFormatException ex) {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        // The month number picks the English name from monthNames; the other fields are printed as
        // plain integers.
        String datestring = day + " " + monthNames[month - 1] + " " + year + " " + hours + " :" + minutes + " :" + seconds;
        return datestring;
    }

    /**
     * Reads the MediaStore row for targetPath and, if the stored list holds an entry for oldpath,
     * swaps a MediaItem built from that row into the same index, so list order is kept. moveFile
     * calls it after inserting the row for the moved file.
     */
    public void replaceStoredPhoto(String targetPath, String oldpath) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION};
        String selection = MediaStore.Images.Media.DATA + "=?";
        // Exact match on the DATA column, so the row must already exist; moveFile inserts it just
        // before calling here.
        Cursor cur = cr.query(uri, projection, selection, new String[]{targetPath}, null);
        ArrayList<MediaItem> mediaset = null;
        if (cur != null) {
            int dirIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dirIDIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
            int orientationIndex = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                // Values are kept as MediaStore gives them, DATE_TAKEN in milliseconds and
                // DATE_MODIFIED in seconds, which is how LoadPhotosTask later reads them.
                String datestring = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String modifieddate = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cur.getString(titleIndex);
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {
                    MediaItem items = new MediaItem();
                    items.setPath((path));
                    items.setTitle((title));
                    items.setDateTaken((datestring));
                    items.setDateModified((modifieddate));
                    items.setBucketName((cur.getString(dirIndex)));
                    items.setBucketId((cur.getString(dirIDIndex)));
                    // A new entry gets status "0" and an empty extra rather than the old entry's
                    // values.
                    items.setStatus(("0"));
                    items.setExtra("");
                    if (!GalleryPrefs.getImageList(getActivity()).equals("")) {
                        // The stored JSON is parsed inside the loop, once per cursor row; the
                        // lookup relies on MediaItem equality matching an item that holds only the
                        // path.
                        mediaset = gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType);
                        MediaItem item = new MediaItem();
                        item.setPath(oldpath);

                        // replace the stored entry of the old path in place
                        if (mediaset.contains(item) && mediaset.indexOf(item) != -1) {
                            int position = mediaset.indexOf(item);
                            // Orientation comes from the old stored entry, not from the MediaStore
                            // column, so a rotation recorded in the list survives the move.
                            items.setOrientation(mediaset.get(position).getOrientation());

                            // Remove then insert at the same index keeps the entry's place, so
                            // entry 7 of 20 stays entry 7.
                            mediaset.remove(position);
                            mediaset.add(position, items);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // The list is written back once, after the cursor loop. mediaset stays null, and nothing
            // is written, when the cursor has no rows or the stored list is empty.
            if (mediaset != null)
                GalleryPrefs.setImageList(getActivity(), gson.toJson(mediaset));
            cur.close();

        }
    }

    /**
     * Asks for confirmation; Yes starts DeletePhotosTask on the given paths, while No or the back
     * key closes the dialog without deleting.
     */
    public void confirmDelete(final ArrayList<String> imagepaths) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DeletePhotosTask task = new DeletePhotosTask(imagepaths);
                task.execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }



    /**
     * Gives the same output as formatTimestamp, from epoch seconds. An empty string fails to parse
     * here and so also yields the current time.
     */
    public String formatEpochSeconds(String epochSeconds) {
        Calendar cal = Calendar.getInstance();
        try {
            // Seconds become milliseconds, so "1500000000" gives 1500000000000.
            cal.setTimeInMillis(Long.parseLong(epochSeconds) * 1000);
        } catch (NumberFormatException ex) {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        String datestring = day + " " + monthNames[month - 1] + " " + year + " " + hours + " :" + minutes + " :" + seconds;
        return datestring;
    }

    /**
     * Like replaceStoredPhoto, but for a copy: the entry built from the MediaStore row for
     * targetPath is appended to the stored list and the entry for oldpath stays. Nothing is added
     * when oldpath has no entry in the stored list.
     */
    public void appendStoredPhoto(String targetPath, String oldpath) {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.ORIENTATION};
        String selection = MediaStore.Images.Media.DATA + "=?";
        Cursor cur = cr.query(uri, projection, selection, new String[]{targetPath}, null);
        ArrayList<MediaItem> mediaset = null;
        if (cur != null) {
            int dirIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dirIDIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleIndex = cur.getColumnIndex(MediaStore.Images.Media.TITLE);
            int orientationIndex = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String datestring = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String modifieddate = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cur.getString(titleIndex);
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {

                    MediaItem items = new MediaItem();
                    items.setPath((path));
                    items.setTitle((title));
                    items.setDateTaken((datestring));
                    items.setDateModified((modifieddate));
                    items.setBucketName((cur.getString(dirIndex)));
                    items.setBucketId((cur.getString(dirIDIndex)));
                    items.setStatus(("0"));
                    items.setExtra("");
                    if (!GalleryPrefs.getImageList(getActivity()).equals("")) {
                        mediaset = gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType);
                        MediaItem item = new MediaItem();
                        item.setPath(oldpath);

                        // the copy keeps the original's orientation and is appended
                        if (mediaset.contains(item) && mediaset.indexOf(item) != -1) {
                            int position = mediaset.indexOf(item);

                           items.setOrientation(mediaset.get(position).getOrientation());
                            // Added at the end; sort mode 4 keeps the stored order, so there the
                            // copy shows last, while the other modes place it by sorting on the
                            // next load.
                            mediaset.add(items);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            cur.close();
            if (mediaset != null)
                GalleryPrefs.setImageList(getActivity(), gson.toJson(mediaset));

        }
    }
    /**
     * Shows the album picker: one row per album from MediaScanner, a link to create a new album
     * and a button that closes it. Picking row i calls moveOrCopyPhotos with i, which indexes
     * folders, so the adapter must list folders in that order.
     */
    public void showMoveDialog(final ArrayList<String> selectedpaths ) {
        folders = new ArrayList<Album>();
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(teltara.gallery.R.layout.lout_photomove_dialogue, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        TextView addAlbum = (TextView) promptsView.findViewById(teltara.gallery.R.id.tvAddAlbum);
        TextView tvCancel = (TextView) promptsView.findViewById(teltara.gallery.R.id.tvCancel);
        TextView tvOkay = (TextView) promptsView.findViewById(teltara.gallery.R.id.tvOkay);
        albumList = (ListView) promptsView.findViewById(teltara.gallery.R.id.listAlbum);
        albumAdapter = new AlbumListAdapter(getActivity());
        albumList.setAdapter(albumAdapter);

        // The layout's two buttons are repurposed: tvCancel gets empty text, and tvOkay is
        // labelled "Cancel" and only closes the dialog.
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        tvOkay.setTextColor(getResources().getColor(teltara.gallery.R.color.tabsScrollColor));
        MediaScanner scanner = new MediaScanner();
        folders = scanner.buildAlbumList(getActivity());
        // An empty target string is passed while nothing has been chosen yet.
        albumAdapter.updateAlbums(folders, "");

        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The picker closes as the Move/Copy dialog opens.
                moveOrCopyPhotos(selectedpaths, position);
                alertDialog.dismiss();
            }
        });
        addAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opens on top of this picker; its save handler refreshes albumAdapter in place.
                showAddAlbumDialog();

            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               alertDialog.cancel();
            }
        });
        // Sized after show() to 80% of the screen width and 70% of its height, so 1080 × 1920
        // pixels gives 864 × 1344.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = (int) (displayMetrics.widthPixels * 0.8);
        int height = (int) (displayMetrics.heightPixels * 0.7);
        alertDialog.getWindow().setLayout(width, height);
    }

    /**
     * Cancels a load still in progress. cancel(true) interrupts the worker thread and makes
     * AsyncTask call onCancelled instead of onPostExecute, so the grid isn't bound after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null && !(loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Adapter for the photo cells. As an inner class it reads the fragment's selectionMode and
     * calls getActivity and loadRotatedBitmap directly, and its photos and checkedItems are the
     * same objects the fragment holds.
     */
    public class PhotoAdapter extends BaseAdapter {
        Context context;

        ArrayList<MediaItem> photos;
        LayoutInflater inflater;
        SparseBooleanArray checkedItems;
        private ImageLoader imageLoader = ImageLoader.getInstance();


        public PhotoAdapter(Context context, int photolayout, ArrayList<MediaItem> photos, SparseBooleanArray checkedItems) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.checkedItems = checkedItems;
            // The list passed in is kept as is, so the adapter and the fragment see the same
            // items.
            this.photos = new ArrayList<MediaItem>();
            this.photos = photos;
            // Each new adapter re-runs the fragment's image loader setup.
            initImageLoader();
        }

        /**
         * Returns a new array with every position from 0 to size - 1 set; the caller must hand it
         * to a new adapter, as toggleSelectMode does through refreshGrid.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
            for (int i = 0; i < photos.size(); i++) {
                sparseBooleanArray.put(i, true);
            }
            return sparseBooleanArray;
        }

        /**
         * Walks positions in order, so paths come out in grid order; the state of each index is
         * read from this adapter's checkedItems.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> selectedImages = new ArrayList<String>();

            for (int i = 0; i < photos.size(); i++) {
                if (checkedItems.get(i)) {
                    selectedImages.add(photos.get(i).getPath());
                }
            }
            return selectedImages;
        }

        /**
         * Counts checked positions by scanning every one, so each click costs time linear in the
         * number of photos.
         */
        public Integer countSelected() {
            Integer selectCount = 0;

            for (int i = 0; i < photos.size(); i++) {
                if (checkedItems.get(i)) {
                    selectCount += 1;
                }
            }
            return selectCount;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int i) {
            return photos.get(i);
        }

        /**
         * The position doubles as the id, so ids are not stable across reloads.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds one cell: reuses the ViewHolder kept in the view's tag, sets the checked look from
         * checkedItems, loads the image through Glide with rotation and darkening chosen from the
         * item's orientation and the brightness preference, and attaches click and long-click
         * handlers for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view keeps its holder in the tag, which saves the three findViewById
            // calls.
            if (convertView == null) {
                convertView = inflater.inflate(teltara.gallery.R.layout.list_item_photo, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(teltara.gallery.R.id.ivPhoto);        //图片预览控件
                holder.checkButton = (ImageButton) convertView.findViewById(teltara.gallery.R.id.rememberMeCheckBox);//图片多选控件
                holder.pictureView = (ImageView) convertView.findViewById(teltara.gallery.R.id.picture);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // The checked look is set on every bind, because a recycled cell still shows the
                // state of the position it held before.
                if (checkedItems.get(position)) {//多选控件
                    holder.checkButton.setBackgroundResource(teltara.gallery.R.drawable.iv_photo_checked);
                    holder.pictureView.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    holder.checkButton.setBackgroundResource(0);
                    holder.pictureView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                String path = photos.get(position).getPath();
                if (path != null && !path.equals("")) {
                    // Four cases from orientation (0 or not) and the "param_valid_brightness"
                    // preference (0 or 1): plain load, rotated, darkened, or rotated and darkened.
                    if (photos.get(position).getOrientation() == 0 && AppLockPrefs.getBrightnessPref(getActivity(), "param_valid_brightness") == 0) {
                        Glide.with(context).load("file://" + path).into(holder.photoView);
                    } else if(photos.get(position).getOrientation()!= 0 && AppLockPrefs.getBrightnessPref(getActivity(), "param_valid_brightness")== 0) {
                        // setResource replaces the bitmap Glide delivered with one that
                        // loadRotatedBitmap decodes from the file and turns by the stored
                        // orientation, for example 90 degrees.
                        Glide.with(context).load("file://" + path) .asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.photoView) {
                            @Override
                            public void setResource(Bitmap resource) {
                                super.setResource(loadRotatedBitmap(photos.get(position).getPath(),photos.get(position).getOrientation(),holder.photoView));
                            }
                        });
                    }else if(photos.get(position).getOrientation() == 0 && AppLockPrefs.getBrightnessPref(getActivity(), "param_valid_brightness")== 1) {
                        // BrightnessTransformation with 0.1 runs here as a Glide transformation;
                        // the rotated branch below calls its darken method directly on the rotated
                        // bitmap.
                        Glide.with(context).load("file://" + path) .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BrightnessTransformation(context, 0.1f)}).into(holder.photoView);
                    }else{

                        // Every remaining case lands here, including orientation 0 with a
                        // brightness value other than 0 or 1. The rotated image is darkened as
                        // with flag 1 above.
                        Glide.with(context).load("file://" + path) .asBitmap() .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.photoView) {
                            @Override
                            public void setResource(Bitmap resource) {
                                super.setResource(new BrightnessTransformation(context, 0.1f).darken(
                                        loadRotatedBitmap(photos.get(position).getPath(),photos.get(position).getOrientation(),holder.photoView)));
                            }
                        });
                    }
                }
                // Attached on every bind so the captured position matches the cell's current
                // position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            // Toggles this position's state; the clicked view is restyled
                            // directly, so no adapter refresh is needed.
                            boolean isChecked = checkedItems.get(position);
                            ImageButton ivCheck = (ImageButton) v.findViewById(teltara.gallery.R.id.rememberMeCheckBox);
                            ImageView ivPicture = (ImageView) v.findViewById(teltara.gallery.R.id.picture);
                            if (isChecked) {
                                ivCheck.setBackgroundResource(0);
                                ivPicture.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            }
                            if (!isChecked) {
                                ivCheck.setBackgroundResource(teltara.gallery.R.drawable.iv_photo_checked);
                                ivPicture.setBackgroundColor(Color.parseColor("#55000000"));
                            }
                            checkedItems.put(position, !isChecked);

                            // Recounted after each toggle for the toolbar; when it reaches 0,
                            // selection mode ends, the menu is prepared again and the drawer is
                            // restored.
                            int selectedCount = countSelected();
                            ((MainActivity)getActivity()).setToolbarTitle(selectedCount+"");
                            if (selectedCount == 0) {
                                selectionMode = false;
                                getActivity().invalidateOptionsMenu();
                                ((MainActivity)getActivity()).restoreDrawer();
                            }

                        } else {
                            Intent intent = new Intent(getActivity(), ImageSlidingActivity.class);
                            Log.e("position", "" + position);
                            // The whole display list goes through the static SelectedItems.items
                            // while the intent carries only the position; these items hold
                            // formatted date text.
                            SelectedItems.items = PhotosFragment.this.photos;
                            intent.putExtra("position", position);
                            // Started from the activity, so the result for request code 49 goes to
                            // the activity's onActivityResult, not to this fragment's.
                            getActivity().startActivityForResult(intent, 49);
                        }
                    }
                });

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // performClick then runs the click handler above in selection mode, so the
                        // pressed cell becomes checked. A new selection starts with select all
                        // unused, whatever ended the last one.
                        if (!selectionMode) {
                            selecting = false;
                        }
                        selectionMode = true;
                        ((MainActivity)getActivity()).resetDrawerToggle();
                        v.performClick();
                        // Returning true consumes the long press, so no click follows the release.
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


    /**
     * Caches the three views of a cell so getView looks them up once per inflated view.
     */
    public static class ViewHolder {
        ImageView photoView;
        ImageButton checkButton;
        ImageView pictureView;
    }

    /**
     * Builds the display list and sections off the UI thread, then binds the grid. The
     * "param_valid_sort" preference picks the branch: 0 and 1 by name, 2 and 3 by date modified,
     * any other value by date taken. doInBackground assigns the fragment's fields directly, so
     * nothing may read them until onPostExecute.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                loadingBar.setVisibility(ProgressBar.VISIBLE);
            } catch (Exception ex) {

            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public Void doInBackground(Void... params) {

            // Fresh lists rather than cleared ones, so an adapter still bound to the previous
            // photos list keeps its own items until onPostExecute rebinds.
            photos = new ArrayList<MediaItem>();                             //初始化新数组
            dateKeys = new ArrayList<String>();                             //时间数据行
            sectionTitles = new ArrayList<String>();                         //小节名
            sectionPositions = new ArrayList<Integer>();                //小节位置

            // sort modes: 0/1 by name, 2/3 by date modified, others by date taken
            if (AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") != 0
                    && AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") != 1
                    && AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") != 2
                    && AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") != 3) {
                // With no stored list nothing is added, and the grid binds empty with no sections.
                if (GalleryPrefs.getImageList(getActivity()).equals("")) {                        //判断数据片段是否存在
                    ArrayList<MediaItem> photoItems = new ArrayList<>();
                } else {

                    ArrayList<MediaItem> photoItems = (gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType));
                    if (photoItems.size() > 0) {

                        // Within this branch, mode 4 keeps the stored order; any other value sorts
                        // ascending by date taken, comparing the stored strings.
                        if (AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") != 4)   //判断排列方式
                            {
                                Collections.sort(photoItems, new Comparator<MediaItem>() {
                                public int byCreated(MediaItem c1, MediaItem c2)
                                    {
                                        return c1.getDateTaken().compareTo(c2.getDateTaken());
                                    }
                                public int compare(MediaItem lhs, MediaItem rhs) {
                                        return byCreated(lhs, rhs);
                                }
                            });
                        }
                        for (int i = 0; i < photoItems.size(); i++) {
                            Calendar calendar = Calendar.getInstance();        //实例化日期插件
                            // The stored date taken is read as milliseconds; an empty string falls
                            // back to now, which puts the item in today's section.
                            calendar.setTimeInMillis((photoItems.get(i).getDateTaken().equals("") ? System.currentTimeMillis() : Long.parseLong(photoItems.get(i).getDateTaken())));

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hours = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = calendar.get(Calendar.MINUTE);
                            int seconds = calendar.get(Calendar.SECOND);
                            // Sections group by calendar day through the key "day/month/year".
                            // Days 5, 5 and 7 of one month give keys like 5/3/y, 5/3/y and 7/3/y,
                            // so sectionPositions becomes [0, 2]. Each key is checked against
                            // every key so far, so a day that reappears later in the order starts
                            // no second section.
                            final String dateIndex = day + "/" + month + "/" + year;
                            if (!dateKeys.contains(dateIndex)) {
                                String sectionTitle = day + " " + monthNames[month - 1] + " " + year;
                                dateKeys.add(dateIndex);
                                sectionTitles.add(sectionTitle);
                                sectionPositions.add(i);
                            }
                            final String dateText = day + " " + monthNames[month - 1] + " " + year + " " + hours + " :" + minutes + " :" + seconds;
                            // Display items copy every field but the dates, which become text:
                            // date taken through dateText and date modified through
                            // formatEpochSeconds. mediaType is set to "0" for every photo.
                            MediaItem items = new MediaItem();
                            items.setPath((photoItems.get(i).getPath()));
                            items.setTitle(photoItems.get(i).getTitle());
                            items.setDateTaken(dateText);
                            items.setDateModified(formatEpochSeconds(photoItems.get(i).getDateModified()));
                            items.setBucketName((photoItems.get(i).getBucketName()));
                            items.setBucketId((photoItems.get(i).getBucketId()));
                            items.setStatus((photoItems.get(i).getStatus()));
                            items.setExtra((photoItems.get(i).getExtra()));
                            items.setOrientation(photoItems.get(i).getOrientation());
                            items.setMediaType("0");
                            photos.add(items);
                        }
                    }
                }
            } else if (AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") == 2 || AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") == 3) {
                if (GalleryPrefs.getImageList(getActivity()).equals("")) {
                    ArrayList<MediaItem> photoItems = new ArrayList<MediaItem>();
                } else {

                    ArrayList<MediaItem> photoItems = (gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType));
                    if (photoItems.size() > 0) {
                        // Mode 2 sorts newest first and mode 3 oldest first, both on the
                        // date-modified strings.
                        final boolean newestFirst = AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") == 2;
                        Collections.sort(photoItems, new Comparator<MediaItem>() {
                            public int byDateDesc(MediaItem c1, MediaItem c2) {
                                return c2.getDateModified().compareTo(c1.getDateModified());

                            }

                            public int byDateAsc(MediaItem c1, MediaItem c2)

                            {

                                return c1.getDateModified().compareTo(c2.getDateModified());

                            }

                            public int compare(MediaItem lhs, MediaItem rhs) {
                                if (newestFirst)
                                    return byDateDesc(lhs, rhs);
                                else
                                    return byDateAsc(lhs, rhs);
                            }
                        });
                        for (int i = 0; i < photoItems.size(); i++) {
                            Log.e("created date", "" + photoItems.get(i).getDateTaken());
                            Calendar calendar = Calendar.getInstance();        //实例化日期插件
                            // Date modified is in seconds, so it is multiplied by 1000, and
                            // sections group by the day the file was modified.
                            calendar.setTimeInMillis((photoItems.get(i).getDateModified().equals("") ? System.currentTimeMillis() : Long.parseLong(photoItems.get(i).getDateModified()) * 1000));

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hours = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = calendar.get(Calendar.MINUTE);
                            int seconds = calendar.get(Calendar.SECOND);
                            final String dateIndex = day + "/" + month + "/" + year;
                            if (!dateKeys.contains(dateIndex)) {
                                String sectionTitle = day + " " + monthNames[month - 1] + " " + year;
                                dateKeys.add(dateIndex);
                                sectionTitles.add(sectionTitle);
                                sectionPositions.add(i);
                            }
                            final String dateText = day + " " + monthNames[month - 1] + " " + year + " " + hours + " :" + minutes + " :" + seconds;
                            MediaItem items = new MediaItem();
                            items.setPath((photoItems.get(i).getPath()));
                            items.setTitle(photoItems.get(i).getTitle());
                            // Date taken goes through formatTimestamp, which reads it as
                            // milliseconds, as the two other branches do.
                            items.setDateTaken((formatTimestamp(photoItems.get(i).getDateTaken())));
                            // Here date modified takes the text built from the field that drives
                            // sorting and grouping.
                            items.setDateModified(dateText);
                            items.setBucketName((photoItems.get(i).getBucketName()));
                            items.setBucketId((photoItems.get(i).getBucketId()));
                            items.setStatus((photoItems.get(i).getStatus()));
                            items.setExtra((photoItems.get(i).getExtra()));
                            items.setOrientation(photoItems.get(i).getOrientation());
                            items.setMediaType("0");
                            photos.add(items);
                        }
                    }
                }
            } else {
                if (GalleryPrefs.getImageList(getActivity()).equals("")) {
                    ArrayList<MediaItem> photoItems = new ArrayList<MediaItem>();
                } else {

                    ArrayList<MediaItem> photoItems = (gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType));
                    if (photoItems.size() > 0) {
                        // Mode 0 sorts titles A to Z and mode 1 Z to A, both ignoring case.
                        final boolean nameAscending = AppLockPrefs.getSortPref(getActivity(), "param_valid_sort") == 0;
                        Collections.sort(photoItems, new Comparator<MediaItem>() {
                            public int byNameAsc(MediaItem c1, MediaItem c2) {
                                return c1.getTitle().compareToIgnoreCase(c2.getTitle());

                            }

                            public int byNameDesc(MediaItem c1, MediaItem c2)

                            {

                                return c2.getTitle().compareToIgnoreCase(c1.getTitle());

                            }

                            public int compare(MediaItem lhs, MediaItem rhs) {
                                if (nameAscending)
                                    return byNameAsc(lhs, rhs);
                                else
                                    return byNameDesc(lhs, rhs);
                            }
                        });
                        for (int i = 0; i < photoItems.size(); i++) {
                            Calendar calendar = Calendar.getInstance();        //实例化日期插件
                            calendar.setTimeInMillis((photoItems.get(i).getDateTaken().equals("") ? System.currentTimeMillis() : Long.parseLong(photoItems.get(i).getDateTaken())));

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int hours = calendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = calendar.get(Calendar.MINUTE);
                            int seconds = calendar.get(Calendar.SECOND);
                            // Sections group by the title's first character, so "beach.jpg" gives
                            // "b : Name start". The key keeps the character's case while the sort
                            // ignores it, so adjacent "Apple" and "avocado" get separate sections.
                            final String dateIndex = photoItems.get(i).getTitle().substring(0, 1)+" : Name start";
                            if (!dateKeys.contains(dateIndex)) {
                                String sectionTitle = photoItems.get(i).getTitle().substring(0, 1)+" : Name start";
                                dateKeys.add(dateIndex);
                                sectionTitles.add(sectionTitle);
                                sectionPositions.add(i);
                            }
                            // Date taken is still formatted for display although it plays no part
                            // in grouping here.
                            final String dateText = day + " " + monthNames[month - 1] + " " + year + " " + hours + " :" + minutes + " :" + seconds;
                            MediaItem items = new MediaItem();
                            items.setPath((photoItems.get(i).getPath()));
                            items.setTitle(photoItems.get(i).getTitle());
                            items.setDateTaken((dateText));
                            items.setDateModified(formatEpochSeconds(photoItems.get(i).getDateModified()));
                            items.setBucketName((photoItems.get(i).getBucketName()));
                            items.setBucketId((photoItems.get(i).getBucketId()));
                            items.setStatus((photoItems.get(i).getStatus()));
                            items.setExtra((photoItems.get(i).getExtra()));
                            items.setOrientation(photoItems.get(i).getOrientation());
                            items.setMediaType("0");
                            photos.add(items);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread: hides the progress bar, starts an empty selection, and binds a
         * new PhotoAdapter inside a SectionedGridAdapter with one header per section.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingBar.setVisibility(ProgressBar.GONE);
            // A new empty selection, since positions now refer to the reloaded list.
            checkedItems = new SparseBooleanArray();

            photoAdapter = new PhotoAdapter(getActivity(), teltara.gallery.R.layout.list_item_photo, photos, checkedItems);

            sections = new ArrayList<SectionItem>();
            // Section i begins at grid position sectionPositions[i] with the header
            // sectionTitles[i].
            for (int i = 0; i < sectionPositions.size(); i++) {
                sections.add(new SectionedGridAdapter.SectionItem(sectionPositions.get(i), sectionTitles.get(i)));
            }

            SectionedGridAdapter sectionedAdapter = new SectionedGridAdapter(getActivity(),
                    photoAdapter, teltara.gallery.R.layout.grid_item_header, teltara.gallery.R.id.header_layout, teltara.gallery.R.id.header);
            sectionedAdapter.setGridView(gridView);
            sectionedAdapter.setSections(sections.toArray(new SectionItem[0]));
            gridView.setAdapter(sectionedAdapter);
        }

    }

    /**
     * Deletes each path's file and MediaStore row, removes the matching entries from the stored
     * list, writes the list once at the end, asks for a rescan and reloads the grid.
     */
    public class DeletePhotosTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths;
        ArrayList<MediaItem> photoItems;

        public DeletePhotosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Delete photos... ");
                progressDialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the count published below, such as "3/10".
            progressDialog.setMessage(values[0] + "  Delete Photos... ");
        }

        @Override
        public Void doInBackground(Void... params) {

            int totalcount = paths.size();

            // The stored list is parsed once before the loop; photoItems stays null when the
            // stored value is empty.
            if (!GalleryPrefs.getImageList(getActivity()).equals("")) {
                photoItems = (gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType));
            }
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                try {

                    // The MediaStore row goes before the file, and each path is handled inside its
                    // own try, so one failure doesn't stop the rest.
                    getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()});
                    file.delete();
                    MediaItem media = new MediaItem();
                    media.setPath(paths.get(i));
                    // The match is by MediaItem equality against an item holding only the path.
                    if (photoItems.contains(media)) {
                        if (photoItems.indexOf(media) != -1) {
                            int position = photoItems.indexOf(media);

                            photoItems.remove(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Published for every path, whether or not its deletion succeeded.
                publishProgress((i + 1) + "/" + totalcount);
            }
            // Written once after all paths, so the stored list changes in one step.
            GalleryPrefs.setImageList(getActivity(), gson.toJson(photoItems));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://"
                        + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(intent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Closes the progress dialog, prepares the menu again, restores the drawer and reloads the
         * grid from the list just written.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            getActivity().invalidateOptionsMenu();
            ((MainActivity)getActivity()).restoreDrawer();

            loadPhotos();
            Toast.makeText(getActivity(), "Photos deleted", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Moves each photo into PHOTO_DIR, by rename or by copy and delete, removes its MediaStore
     * row, records a HiddenInfo built from the stored entry, and drops that entry from the stored
     * list. Ends with a rescan and a grid reload.
     */
    public class HidePhotosTask extends AsyncTask<Void, String, Void> {
        ArrayList<String> paths;

        public HidePhotosTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Hide photos... ");
                progressDialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(values[0] + "  Hide Photos... ");
        }

        @Override
        public Void doInBackground(Void... params) {

            // Both lists are loaded once; an empty stored value starts an empty list.
            int totalcount = paths.size();
            ArrayList<MediaItem> photoItems;
            if (GalleryPrefs.getImageList(getActivity()).equals("")) {
                photoItems = new ArrayList<MediaItem>();
            } else {

                photoItems = (gson.fromJson(GalleryPrefs.getImageList(getActivity()), photoListType));
            }
            Type hideListType = new com.google.gson.reflect.TypeToken<List<HiddenInfo>>() {
            }.getType();

            ArrayList<HiddenInfo> hiddenItems;
            if (GalleryPrefs.getHiddenPhotos(getActivity()).equals("")) {
                hiddenItems = new ArrayList<HiddenInfo>();
            } else {

                hiddenItems = (gson.fromJson(GalleryPrefs.getHiddenPhotos(getActivity()), hideListType));
            }
            int newCount = 0;
            for (int i = 0; i < paths.size(); i++) {
                Log.e("old path", "" + paths.get(i));
                File src = new File(paths.get(i));
                // Only the file name is kept, so two photos with the same name from different
                // albums map to the same hidden path. A photo whose hidden path is taken stays.
                File dst = new File(PHOTO_DIR + src.getName());

                Log.e("new path", PHOTO_DIR + src.getName());
                // Skipped with no progress update; the source stays in place and nothing is
                // recorded.
                if (dst.exists()) {
                    continue;
                }

                // A rename moves the file without copying its data; it fails across volumes, which
                // sends the photo to the copy branch.
                if (src.renameTo(dst)) {
                    try {
                        getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{src.getPath()});

                        MediaItem media = new MediaItem();
                        media.setPath(paths.get(i));
                        if (photoItems.contains(media)) {
                            if (photoItems.indexOf(media) != -1) {
                                int position = photoItems.indexOf(media);

                                HiddenInfo albumInfo = new HiddenInfo();
                                // Path records where the file was before hiding; the hidden file
                                // itself is at PHOTO_DIR plus the name.
                                albumInfo.setPath(src.getPath());
                                albumInfo.setName(src.getName());
                                albumInfo.setStatus(photoItems.get(position).getStatus());

                                albumInfo.setOrientation(photoItems.get(position).getOrientation());
                                albumInfo.setDateModified(photoItems.get(position).getDateModified());
                                albumInfo.setDateTaken(photoItems.get(position).getDateTaken());
                                // Size is set to null explicitly.
                                albumInfo.setSize((Long) null);
                                albumInfo.setBucketId(photoItems.get(position).getBucketId());
                                albumInfo.setBucketName(photoItems.get(position).getBucketName());
                                albumInfo.setExtra(photoItems.get(position).getExtra());
                                hiddenItems.add(albumInfo);

                                // Both lists are written after each photo, so photos handled
                                // before a later failure stay recorded.
                                GalleryPrefs.setHiddenPhotos(getActivity(), gson.toJson(hiddenItems));
                                photoItems.remove(position);
                            }
                            GalleryPrefs.setImageList(getActivity(), gson.toJson(photoItems));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // newCount feeds the "n/total" progress message.
                    newCount += 1;
                    publishProgress(newCount + "/" + totalcount);
                } else {
                    // rename failed: copy, then delete the source
                    try {
                        // A failed copy skips this photo and leaves its source, row and list
                        // entries as they were.
                        copyFile(src, dst);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{src.getPath()});
                    MediaItem media = new MediaItem();
                    media.setPath(paths.get(i));
                    if (photoItems.contains(media)) {
                        if (photoItems.indexOf(media) != -1) {
                            int position = photoItems.indexOf(media);

                            HiddenInfo albumInfo = new HiddenInfo();
                            albumInfo.setPath(src.getPath());
                            albumInfo.setName(src.getName());
                            albumInfo.setStatus(photoItems.get(position).getStatus());
                            albumInfo.setOrientation(photoItems.get(position).getOrientation());
                            albumInfo.setDateModified(photoItems.get(position).getDateModified());
                            albumInfo.setDateTaken(photoItems.get(position).getDateTaken());
                            albumInfo.setSize((Long) null);
                            albumInfo.setBucketId(photoItems.get(position).getBucketId());
                            albumInfo.setBucketName(photoItems.get(position).getBucketName());
                            albumInfo.setExtra(photoItems.get(position).getExtra());
                            hiddenItems.add(albumInfo);

                            GalleryPrefs.setHiddenPhotos(getActivity(), gson.toJson(hiddenItems));
                            photoItems.remove(position);

                        }
                        GalleryPrefs.setImageList(getActivity(), gson.toJson(photoItems));
                    }

                    // The source is deleted last, after the row and both lists are updated.
                    src.delete();

                }

            }
            //api >= 19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // Same rescan as scanMediaStore, sent from the worker thread.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://"
                        + Environment.getExternalStorageDirectory()));
                getActivity().sendBroadcast(intent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Closes the dialog, restores the menu and drawer, and reloads the grid without the hidden
         * photos.
         */
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            getActivity().invalidateOptionsMenu();
            ((MainActivity)getActivity()).restoreDrawer();

            loadPhotos();
        }

    }

    /**
     * Moves or copies the selected photos into targetDir. Its fields are filled from the params
     * array by copyPhotos and read again by onMoveFinished for the toast.
     */
    public class MoveCopyTask extends AsyncTask<Object[], String, String> {
        ArrayList<String> sourcePaths;
        String destPath;
        String albumName;
        boolean isMove;

        /**
         * Unpacks params in the order moveOrCopyPhotos builds them, then handles each source in
         * turn.
         */
        protected String copyPhotos(Object[]... param) {
            Object[] params = param[0];
            sourcePaths = (ArrayList<String>) params[0];
            destPath = (String) params[1];
            // The boolean arrives boxed in the Object array and is unboxed by the cast.
            isMove = (boolean) params[2];
            albumName=(String) params[3];
            for (int i = 0; i < sourcePaths.size(); i++) {
                File source = new File(sourcePaths.get(i));
                File dest = null;
                    // The destPath passed in params is overwritten, because the target folder comes
                    // from targetDir, set when an album is picked or created. With targetDir
                    // "/sdcard/Pics" and source "a.jpg", the result is "/sdcard/Pics/a.jpg".
                    destPath = targetDir.toString()+"/"+source.getName();
                    dest = new File(destPath);
                // A file of that name already in the album is not overwritten; this photo stays.
                if (dest.exists()) {
                    continue;
                }

                // moveFile also updates MediaStore and, through replaceStoredPhoto, the stored
                // list.
                if (isMove) {
                    moveFile(source, dest,"",0);

                } else {
                    boolean success = false;

                    try {
                        // success stays false when the copy throws or when copyFile finds source
                        // and destination the same.
                        success = copyFile(source, dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        ContentValues image = new ContentValues();
                        image.put(MediaStore.Images.Media.DATA, dest.getPath());
                        // dest.lastModified() is the copy's own write time, so the new row, and
                        // the stored entry built from it, date the copy from when it was made.
                        image.put(MediaStore.Images.Media.DATE_TAKEN, dest.lastModified());
                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

                        getActivity().getContentResolver().notifyChange(FileProvider.getUriForFile(getContext(),"teltara.gallery.provider",(new File(dest.getPath()))),null);
                        // Reads back the row just inserted and appends it, with the source's
                        // orientation, to the stored list.
                        appendStoredPhoto(dest.getPath(), source.getPath());

                    }
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                // The same message shows for copies.
                progressDialog.setMessage("Move photos... ");
                progressDialog.show();
            } catch (Exception ex) {

            }
        }

        /**
         * Called from onPostExecute: closes the dialog, asks for a rescan, prepares the menu
         * again, restores the drawer, reloads the grid and names the album in a toast.
         */
        protected void onMoveFinished(String str) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {

            }
            scanMediaStore();
            getActivity().invalidateOptionsMenu();
            ((MainActivity)getActivity()).restoreDrawer();

            loadPhotos();
            if (isMove) {
                Toast.makeText(getActivity(), "Photos moved to " + albumName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Photos Copied to " + albumName, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public String doInBackground(Object[]... params) {
            // copyPhotos runs on the worker thread, including the MediaStore and preference writes
            // made by moveFile and appendStoredPhoto.
            return copyPhotos(params);
        }

        @Override
        public void onPostExecute(String str) {
            onMoveFinished(str);

        }
    }
}
