/*
 * Shows one album's photos and videos in a three-column grid, and lets the user select items to
 * move or copy into another album folder, delete, hide in a hidden folder, or share. onCreate
 * takes the item list from the intent, and initViews starts LoadAlbumTask, which turns photoList
 * into displayPhotos with readable dates, sorted newest first, before PhotoAdapter binds them.
 * Every background task edits files, MediaStore rows, the JSON image, video and hidden lists kept
 * in GalleryPrefs, and the shared photoList, then calls initViews so the grid is rebuilt from what
 * remains. Moving or copying takes a fixed order: showAlbumPickerDialog fills albums,
 * showMoveOrCopyDialog sets currentFolder from the chosen album, and only then does MoveCopyTask
 * read currentFolder to build each destination path.
 */
package teltara.gallery.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import teltara.gallery.R;
import teltara.gallery.adapter.AlbumListAdapter;
import teltara.gallery.model.Album;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.BrightnessTransformation;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.MediaScanner;
import teltara.gallery.utils.SelectedItems;

/**
 * The fields below are shared between the UI thread and the AsyncTasks declared at the end of the
 * class; the tasks change photoList and progressDialog, and initViews reads them again once each
 * task ends.
 */
@SuppressLint("WrongConstant")
public class AlbumPhotoListActivity  extends android.support.v7.app.AppCompatActivity {
    /**
     * photoList holds the raw items from the intent, with dateTaken as milliseconds and
     * dateModified as seconds, both as strings. displayPhotos is the copy shown in the grid, and
     * its date fields hold formatted text. Items are removed from photoList by MediaItem.equals
     * against a new item that carries only a path.
     */
    ArrayList<MediaItem> photoList,displayPhotos;
    private PhotoAdapter photoAdapter;
    /**
     * While true, a tap on a cell toggles its selection instead of opening the viewer. A long
     * press or select-all turns it on, and it turns off when the selected count drops to zero.
     */
    public boolean selectionMode = false;
    Toolbar toolbar;
    /**
     * Switches the select-all menu item between selecting every cell and clearing the selection.
     */
    boolean allSelected = false;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    /**
     * Holds the most recently started load task so that onDestroy can cancel it if it is still
     * running.
     */
    public LoadAlbumTask loadTask;
    String albumId,albumName;
    /**
     * Maps a video path to its thumbnail. A null value means a ThumbnailTask has already been
     * started for that path, so binding the cell again does not start a second one. Because the
     * map is a WeakHashMap, an entry can vanish once nothing else strongly references its key
     * string, and the next bind then starts a new task.
     */
    Map<String,Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * Selection flags keyed by adapter position, which is the index into the sorted displayPhotos
     * and not into photoList. LoadAlbumTask replaces the array on every reload, so any reload
     * clears the selection.
     */
    SparseBooleanArray selectedItems;
    ProgressBar loadingBar;
    /**
     * Shared by every method that reads or writes the image and video lists stored as JSON in
     * GalleryPrefs. listType makes Gson produce an ArrayList of MediaItem, which is what the
     * assignments to ArrayList variables need.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();
    Type listType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {}.getType();
    ListView albumListView;
    private int requestCode = 100;
    /**
     * Ends with a slash so that HideTask can append a bare file name to it directly.
     */
    public static final String hiddenPhotosPath = Environment
            .getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Filled by MediaScanner.buildAlbumList. A position picked in the album dialog is used as an
     * index into this list, so the list and the dialog's adapter must be updated together.
     */
    ArrayList<Album> albums;
    AlbumListAdapter albumAdapter;
    int photoCount;
    /**
     * A single dialog shared by MoveCopyTask, HideTask and DeleteTask. Each task's onPreExecute
     * replaces it, and its onPostExecute dismisses whichever one is current.
     */
    ProgressDialog progressDialog = null;
    /**
     * The destination directory for MoveCopyTask. It is set by showMoveOrCopyDialog or by the save
     * button of the add-album dialog, and it is read when the task runs, not passed in as a task
     * parameter.
     */
    String currentFolder;
    /**
     * Indexed by Calendar.MONTH, which counts from zero. The date formatting below adds 1 to the
     * month and then subtracts it again, so March (MONTH 2) maps to index 2.
     */
    String[] monthNames = { "January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October",
            "November", "December" };


    /**
     * Copies a file's bytes and returns true, or returns false without touching either file when
     * both resolve to the same absolute path. An IOException from opening, reading or writing
     * reaches the caller, and try-with-resources closes both streams in every case. An existing
     * destination is truncated and overwritten.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {
        // Opening a FileOutputStream on the source itself would truncate it before any byte was
        // read, so this check keeps the source intact.
        if (sourceFile.getAbsolutePath().toString().equals(destFile.getAbsolutePath().toString())) {
            return false;
        }

        try (FileInputStream fromFileStream = new FileInputStream(sourceFile);
             FileOutputStream toFileStream = new FileOutputStream(destFile)) {
            // Copies in 1024-byte chunks; a 2500-byte file is read as 1024, 1024 and 452 bytes,
            // and then read returns -1, which ends the loop.
            byte[] buffer = new byte[1024];
            int fileBytesRead = 0;
            while ((fileBytesRead = fromFileStream.read(buffer)) > 0) {
                toFileStream.write(buffer, 0, fileBytesRead);
            }
        }

        return true;
    }
    /**
     * Decodes the whole file, scales it to a width of 512 with the height in proportion, and
     * rotates it by rotate degrees. For example, a 4000x3000 image becomes 512 by 512*3000/4000 =
     * 384, and a rotation of 90 gives a 384x512 bitmap. The imageView argument is not read.
     */
    public Bitmap loadRotatedBitmap(String path, int rotate, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, 512 * bitmap.getHeight() / bitmap.getWidth(), true);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // createBitmap applies the matrix to the scaled bitmap, so the rotation works on the
        // 512-wide copy and never on the full-size decode.
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }
    /**
     * Turns a string of seconds since the epoch into text in the device's local time zone.
     * Long.parseLong throws NumberFormatException on an empty or non-numeric string, so callers
     * must pass a number. LoadAlbumTask uses it only for dateModified.
     */
    public String formatTimestamp(String timestamp) {
        Calendar cal = Calendar.getInstance();
        // The input is in seconds, and Calendar needs milliseconds.
        cal.setTimeInMillis(Long.parseLong(timestamp) * 1000L);
        int timestamp_year = cal.get(Calendar.YEAR);
        int timestamp_month = cal.get(Calendar.MONTH) + 1;
        int timestamp_day = cal.get(Calendar.DAY_OF_MONTH);
        int timestamp_hour = cal.get(Calendar.HOUR_OF_DAY);
        int timestamp_minute = cal.get(Calendar.MINUTE);
        int timestamp_second = cal.get(Calendar.SECOND);
        // The fields are not zero-padded, so 5 March 2021 at 09:07:03 becomes "5 March 2021 9 :7
        // :3".
        String modifiedDate = "" + timestamp_day + " " + monthNames[timestamp_month - 1] + " " + timestamp_year + " " + timestamp_hour + " :" + timestamp_minute + " :" + timestamp_second;
        return modifiedDate;
    }
    /**
     * Moves a video file and keeps MediaStore and the stored video list in step with its new path.
     * A source equal to the destination does nothing. Each successful branch replaces the old
     * store row with a new row holding the path, a DATE_TAKEN from the file's modified time and
     * the given duration. The orientation argument is not read.
     */
    public void moveVideoFile(File sourceFile,File destFile, long duration, int orientation) {
        if (!sourceFile.equals(destFile)) {
            // renameTo fails across storage volumes. In that case the else branch copies the file
            // and then deletes the source; a failed copy leaves the source, its row and record.
            if (sourceFile.renameTo(destFile)) {
                // Removes the row for the old path before the new row is inserted, so no store row
                // is left pointing at the old location.
                getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "=?", new String[]{sourceFile.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, destFile.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, destFile.lastModified());
                values.put(MediaStore.Video.Media.DURATION, duration);
                // The inserted row is what updateVideoRecord later finds through its DATA=? query
                // on destFile's path.
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // FileProvider.getUriForFile throws IllegalArgumentException if the authority or
                // the file's location is not covered by the provider's configuration, so a
                // destination outside the configured paths fails at this point.
                getContentResolver().notifyChange(
                        FileProvider.getUriForFile(AlbumPhotoListActivity.this, "teltara.gallery.provider", new File(destFile.getPath())), null);

            } else {
                try {
                    // The boolean result is ignored, but an IOException returns early, leaving the
                    // source file and its store row as they were and skipping updateVideoRecord.
                    copyFile(sourceFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "=?", new String[]{sourceFile.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, destFile.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, destFile.lastModified());
                values.put(MediaStore.Video.Media.DURATION, duration);
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver()
                        .notifyChange(
                                FileProvider.getUriForFile(AlbumPhotoListActivity.this, "teltara.gallery.provider", new File(destFile.getPath())), null);
                // The source is removed only after the copy has finished and the store points at
                // the copy.
                sourceFile.delete();
            }
            // This runs after either branch, once a store row for destFile exists, because
            // updateVideoRecord queries by the new path. A failed copy has returned above.
            updateVideoRecord(destFile.getPath(), sourceFile.getPath());
        }
    }
    /**
     * The image counterpart of moveVideoFile: it renames or copies the file, replaces the store
     * row with one holding only the path and date taken, then rewrites the stored image list
     * through updateImageRecord. The resolution and orientation arguments are not stored in the
     * row.
     */
    public void moveImageFile(File sourceFile,File destFile, String resolution, int orientation) {
        if (!sourceFile.equals(destFile)) {
            if (sourceFile.renameTo(destFile)) {
                getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", new String[]{sourceFile.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, destFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, destFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver()
                        .notifyChange(
                        FileProvider.getUriForFile(AlbumPhotoListActivity.this,"teltara.gallery.provider", new File(destFile.getPath())), null);

            } else {
                try {
                    // An IOException returns before any store change, so the source stays in place
                    // with its row and stored-list entry.
                    copyFile(sourceFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", new String[]{sourceFile.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, destFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, destFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver()
                        .notifyChange(
                        FileProvider.getUriForFile(AlbumPhotoListActivity.this,  "teltara.gallery.provider", new File(destFile.getPath())), null);
                // Deleted only after the new store row exists.
                sourceFile.delete();
            }
            // Runs after the new store row exists, because updateImageRecord looks it up by
            // destFile's path.
            updateImageRecord(destFile.getPath(),sourceFile.getPath());
        }
    }
    /**
     * Uses the store row for newPath to rebuild a MediaItem, then, in the JSON image list from
     * GalleryPrefs, replaces the entry whose path matches oldPath, keeping its list position and
     * its orientation. It also drops oldPath from photoList, so the next reload leaves the moved
     * item out of this album. If the query finds no row, nothing changes. If the stored list is
     * empty, photoList is still trimmed, but nothing is written back.
     */
    public void updateImageRecord(String newPath,String oldPath){
		String path="";
		String title="";
		String dateTaken="";
		String dateModified="";
		ArrayList<MediaItem> imageList=null;
		MediaItem item;
		// The DATA=? selection, bound to newPath, matches only the row the move has just inserted.
		Cursor cursor =
				getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
								MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.BUCKET_ID,
								MediaStore.Images.Media.ORIENTATION},
						MediaStore.Images.Media.DATA + "=?", new String[]{newPath},null);


		if (cursor != null) {
			int bucketNameColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);


			int titleColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orientationColumn = cursor
					.getColumnIndex(MediaStore.Images.Media.ORIENTATION);


			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				// getColumnIndexOrThrow throws IllegalArgumentException for a column that is not
				// in the projection, while getColumnIndex, used for the other columns, returns -1
				// instead.
				dateTaken = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));

				dateModified = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

				title = cursor.getString(titleColumn);

				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				try {
					item = new MediaItem();
					item.setPath(path);
					item.setTitle(title);
					item.setDateTaken(dateTaken);
					item.setDateModified(dateModified);
					item.setBucketName(cursor.getString(bucketNameColumn));
					item.setBucketId(cursor.getString(bucketIdColumn));
					// Type "0" marks an image throughout this class. shareMedia, MoveCopyTask,
					// HideTask and DeleteTask all treat every other value as a video.
					item.setType("0");
					item.setResolution("");

					MediaItem oldItem = new MediaItem();
					oldItem.setPath(oldPath);

					// An empty string means no list has been stored. imageList then stays null,
					// and the write after the loop is skipped.
					if (!GalleryPrefs.getImageList(getApplicationContext()).equals("")) {
						imageList = gson.fromJson(GalleryPrefs.getImageList(getApplicationContext()), listType);
						// Lookups use MediaItem.equals against an item that holds only oldPath, so
						// whether an entry is found depends on how MediaItem compares items.
						if (imageList.contains(oldItem) && imageList.indexOf(oldItem) != -1) {
							int index = imageList.indexOf(oldItem);
							// The new item is built from the store without an orientation, so it
							// takes the orientation of the entry it replaces. The remove and add
							// at the same index keep the list order.
							item.setOrientation(imageList.get(index).getOrientation());
							imageList.remove(index);
							imageList.add(index, item);
						}
					}
					// photoList is the source for the next LoadAlbumTask, so removing the entry
					// here takes the moved item off this album's grid once initViews runs.
					if (photoList.contains(oldItem))
						photoList.remove(photoList.indexOf(oldItem));
				} catch (Exception e) {
					// An exception in one row is printed and the loop goes on to the next row.
					e.printStackTrace();
				}
			}
			// The stored list is written once, after every row has been processed, if one was read.
			if (imageList != null)
				GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(imageList));
			cursor.close();
		}
	}
    public void shareMedia(ArrayList<MediaItem> photos){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Here are some files.");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for(int i=0;i<photos.size();i++) {
            if (photos.get(i).getType().equals(""+0)) {
                // The MIME type follows the items; photos and videos together are shared as */*.
                shareIntent.setType(i > 0 && !"image/jpeg".equals(shareIntent.getType()) ? "*/*" : "image/jpeg");
            } else {
                shareIntent.setType(i > 0 && !"video/*".equals(shareIntent.getType()) ? "*/*" : "video/*");
            }
            // The URI is built from the stored path alone; the file's existence is not checked.
            Uri uri = Uri.fromFile(new File(photos.get(i).getPath()));
            uris.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // Starts the intent directly, with no chooser wrapped around it.
        startActivity(shareIntent);
    }
    /**
     * Opens the Move / Copy / Cancel list for the album at pos in albums. currentFolder becomes
     * the album's path, or its parent when that path is not a directory. Move and Copy both start
     * MoveCopyTask, which reads currentFolder for its destination, and an empty selection only
     * shows a toast.
     */
    public void showMoveOrCopyDialog(ArrayList<MediaItem> photos,int pos){
        File directory;
        // If the album path is not a directory, its parent is used; if it is a directory, the
        // directory itself is used.
        directory = new File(albums.get(pos).getPath());
        if (!directory.isDirectory()) {
            currentFolder = directory.getParent().toString();
        } else {
            currentFolder = directory.getPath().toString();
        }
        final ArrayList<MediaItem> images = photos;
        final int position=pos;

        final List<String> options = new ArrayList<>();
        options.add("Move");
        options.add("Copy");
        options.add("Cancel");
        // setItems takes an array of CharSequence, so the option list is converted to one here.
        CharSequence[] cs = options.toArray(new String[options.size()]);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // MoveCopyTask.doInBackground casts the parameters by position: the item list,
                    // the album path, the move flag and the album name. Changing this order breaks
                    // those casts.
                    Object[] params = {images,albums.get(position).getPath(),true,albums.get(position).getName()};
                    if (images.size() > 0) {
                        MoveCopyTask task = new MoveCopyTask();
                        task.execute(params);
                    } else {
                        Toast.makeText(getApplicationContext(),"Please select at least one photo/video first!..",Toast.LENGTH_SHORT).show();
                    }

                } else if (which == 1) {
                    // Same parameter layout as Move, with the flag false, so the task copies the
                    // files and leaves the sources in place.
                    Object[] params = {images,albums.get(position).getPath(),false,albums.get(position).getName()};
                    if (images.size() > 0) {
                        MoveCopyTask task = new MoveCopyTask();
                        task.execute(params);
                    } else {
                        Toast.makeText(getApplicationContext(),"Please select at least one photo/video first!..",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The only remaining option is Cancel (index 2). Returning here skips the
                    // dismiss below, because cancel has already closed the dialog.
                    if (which == 2) {
                        dialog.cancel();
                    }
                    return;
                }
                // Reached after a task has started or a toast has been shown, which closes the
                // list.
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
    /**
     * Returns an 80x80 center-cropped video thumbnail made from the MICRO_KIND frame, or null.
     * OPTIONS_RECYCLE_INPUT recycles the intermediate frame, so only the cropped bitmap survives.
     * Any exception is printed, and the method returns whatever photoBitmap holds, which is null
     * if extraction did not finish. ThumbnailTask calls it off the UI thread.
     */
    public Bitmap createVideoThumbnail(String videoPath) {
        Bitmap photoBitmap = null;
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            photoBitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // The JPEG bytes written to blob are not returned; the method returns the bitmap
            // itself.
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 20, blob);
        } catch (Exception e) {
            try {

                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return photoBitmap;
    }
    /**
     * The video counterpart of updateImageRecord. It builds a type "1" item from the store row for
     * newPath, with orientation 0 and the store's resolution, replaces the stored video-list entry
     * for oldPath at the same index, and drops oldPath from photoList. It writes the list back
     * once, and only if a stored list existed.
     */
    public void updateVideoRecord(String newPath,String oldPath) {
        String path = "",title="",dateTaken = "";
        String dateModified = "";
        ArrayList<MediaItem> videoList=null;
        MediaItem item;
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.DURATION,MediaStore.Video.Media.RESOLUTION},
                MediaStore.Video.Media.DATA + "=?", new String[]{newPath},null);

        if (cursor != null) {
            int bucketNameColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int titleColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.TITLE);
            int durationColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumn=cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            // The query is filtered to a single path, so this usually sees one row. Each pass
            // reads the stored list from GalleryPrefs again.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                dateTaken = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                dateModified = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                title = cursor.getString(titleColumn);
                path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                try {
                    item = new MediaItem();
                    item.setPath(path);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameColumn));
                    item.setBucketId(cursor.getString(bucketIdColumn));
                    item.setType("1");
                    item.setOrientation(0);
                    item.setResolution(cursor.getString(resolutionColumn));
                    MediaItem oldItem = new MediaItem();
                    oldItem.setPath(oldPath);
                    if (!GalleryPrefs.getVideoList(getApplicationContext()).equals("")) {
                        videoList = gson.fromJson(GalleryPrefs.getVideoList(getApplicationContext()), listType);
                        // Replacing the entry at its own index keeps the list in the same order.
                        if (videoList.contains(oldItem) && videoList.indexOf(oldItem) != -1) {
                            int index = videoList.indexOf(oldItem);
                            videoList.remove(index);
                            videoList.add(index,item);
                        }
                    }
                    // Takes the moved video off this album's next reload.
                    if (photoList.contains(oldItem))
                        photoList.remove(photoList.indexOf(oldItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoList != null)
                GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(videoList));
            cursor.close();
        }
    }
    /**
     * Asks for confirmation before deleting. Yes starts DeleteTask for the given items, or shows a
     * toast when the list is empty. No, or a cancel by back press or an outside touch, does
     * nothing.
     */
    public void confirmDelete(ArrayList<MediaItem> photos){
        final ArrayList<MediaItem> items = photos;

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (items.size() > 0) {
                    // DeleteTask takes the list in its constructor, unlike MoveCopyTask, which
                    // takes its parameters through execute.
                    DeleteTask task = new DeleteTask(items);
                    task.execute();
                } else {
                    Toast.makeText(getApplicationContext(),"Please select at least one photo/video first!..",Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }
    /**
     * Used after a copy. It reads the store row for the new path and appends a matching type "1"
     * item to the end of the stored video list, keeping the source entry as well. The append
     * happens only when oldPath is found in the stored list, so copying a video the list does not
     * know about adds nothing. photoList is left alone, since the source stays in this album.
     */
    public void addVideoRecord(String path,String oldPath) {
        String title = "",dateTaken = "";
        String dateModified = "";

        ArrayList<MediaItem> videoList=null;
        MediaItem item;
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.DURATION,MediaStore.Video.Media.RESOLUTION},
                MediaStore.Video.Media.DATA + "=?", new String[]{path},null);

        if (cursor != null) {
            int bucketNameColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int titleColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.TITLE);
            int durationColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumn=cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                dateTaken = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                dateModified = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                title = cursor.getString(titleColumn);
                String videoPath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                try {

                    item = new MediaItem();
                    item.setPath(videoPath);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameColumn));
                    item.setBucketId(cursor.getString(bucketIdColumn));
                    item.setType("1");
                    item.setOrientation(0);
                    item.setResolution(cursor.getString(resolutionColumn));
                    if (!GalleryPrefs.getVideoList(getApplicationContext()).equals("")) {
                        videoList = gson.fromJson(GalleryPrefs.getVideoList(getApplicationContext()), listType);
                        MediaItem oldItem = new MediaItem();
                        oldItem.setPath(oldPath);
                        // The new entry is appended rather than inserted at the source's index, so
                        // the copy comes after every existing entry.
                        if (videoList.contains(oldItem) && videoList.indexOf(oldItem) != -1) {
                            int index = videoList.indexOf(oldItem);
                            videoList.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoList != null)
                GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(videoList));
            cursor.close();
        }
    }
    /**
     * Shows the album picker for the given selection. Tapping an album opens showMoveOrCopyDialog
     * with that row's position; "add album" opens showAddAlbumDialog, which refreshes albums and
     * this adapter together; the button labelled Cancel closes the picker. The window is sized
     * after show to 80% of the screen width and 70% of its height.
     */
    public void showAlbumPickerDialog(final ArrayList<MediaItem> photos){
        albums = new ArrayList<Album>();
        View dialogView = LayoutInflater.from(AlbumPhotoListActivity.this).inflate(R.layout.lout_photomove_dialogue, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(AlbumPhotoListActivity.this);
        dialogbuilder.setView(dialogView);
        final AlertDialog alert = dialogbuilder.create();

        TextView tvAdd = (TextView) dialogView.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) dialogView.findViewById(R.id.tvOkay);
        albumListView = (ListView) dialogView.findViewById(R.id.listAlbum);
        albumAdapter = new AlbumListAdapter(this);
        albumListView.setAdapter(albumAdapter);

        // The layout's cancel view is blanked, and tvOkay, relabelled Cancel, acts as the cancel
        // button instead.
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        tvOkay.setTextColor(getResources().getColor(R.color.tabsScrollColor));

        MediaScanner mediaScanner = new MediaScanner();
        // The same list goes into albums and into the adapter, so a row position picked in the
        // dialog indexes the matching Album.
        albums = mediaScanner.buildAlbumList(this);

        // The second argument is empty on first load; the add-album save passes currentFolder
        // instead.
        albumAdapter.updateAlbums(albums, "");

        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a row in the adapter, which only stays a valid index into albums
                // while both are refreshed together, as they are here and in the add-album save.
                showMoveOrCopyDialog(photos, position);
                // The picker closes once the Move / Copy dialog has been opened.
                alert.dismiss();
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddAlbumDialog();
            }
        });
        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        // With a transparent window background only the inflated layout's own background shows.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a 1080x1920 display this gives 864 by 1344 pixels.
        int width = (int) (metrics.widthPixels * 0.8);
        int height = (int) (metrics.heightPixels * 0.7);
        alert.getWindow().setLayout(width, height);
    }
    /**
     * The image counterpart of addVideoRecord. After a copy, it appends an item built from the
     * store row for path to the stored image list, taking its orientation from the source entry
     * found by oldPath. Nothing is appended when the source is not in the stored list, and nothing
     * is written when the list is empty.
     */
    public void addImageRecord(String path,String oldPath) {
        String imagePath = "",title="",dateTaken = "";
        String dateModified = "";
        ArrayList<MediaItem> imageList=null;
        MediaItem item;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.ORIENTATION},
                MediaStore.Images.Media.DATA + "=?", new String[]{path},null);


        if (cursor != null) {


            int bucketNameColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);


            int titleColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.TITLE);
            int orientationColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.ORIENTATION);


            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                dateTaken = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));

                dateModified = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                title = cursor.getString(titleColumn);

                imagePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    item = new MediaItem();
                    item.setPath(imagePath);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketNameColumn));
                    item.setBucketId(cursor.getString(bucketIdColumn));
                    item.setType("0");
                    item.setResolution("");
                    if (!GalleryPrefs.getImageList(getApplicationContext()).equals("")) {
                        imageList = gson.fromJson(GalleryPrefs.getImageList(getApplicationContext()), listType);
                        MediaItem oldItem = new MediaItem();
                        oldItem.setPath(oldPath);
                        if (imageList.contains(oldItem) && imageList.indexOf(oldItem) != -1) {
                            int index = imageList.indexOf(oldItem);
                            // The copy has no orientation of its own in the store row, so it
                            // inherits the source entry's orientation.
                            item.setOrientation(imageList.get(index).getOrientation());
                            imageList.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (imageList != null)
                GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(imageList));
            cursor.close();
        }
    }
    /**
     * Creates path + "/PhotoGallery/Pictures/" + folderName, along with any missing parents,
     * unless it already exists as a directory. The result is only logged; callers check the
     * directory themselves afterwards.
     */
    public  void createAlbumFolder(String path, String folderName) {
        File albumDirectory = new File(path + "/PhotoGallery/Pictures/" + folderName);
        if (albumDirectory.exists() && albumDirectory.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                // mkdirs returns false both on failure and when nothing had to be created, and
                // either case lands in the else branch.
                if (albumDirectory.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Sets up the toolbar and the grid, then starts a fresh LoadAlbumTask. It runs from onCreate,
     * from onActivityResult and from the end of every move, copy, hide and delete task, so each
     * change redraws the grid from photoList. The title uses photoCount as received from the
     * intent, for example "Camera(12)".
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(albumName+"("+photoCount+")");
        // The up arrow ends the activity with RESULT_OK, just as the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.gridAlbum);
        // A new layout manager is created on every call, replacing the one from the previous load.
        layoutManager = new GridLayoutManager(getApplicationContext(), 3); // 3= no of columns
        recyclerView.setLayoutManager(layoutManager);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        // The field keeps only the newest task; onDestroy cancels it if it is still running. The
        // path argument is not stored.
        loadTask = new LoadAlbumTask("");
        loadTask.execute();
    }
    /**
     * Rebuilds the adapter around the current displayPhotos and selectedItems. The select-all
     * toggle uses this to redraw every cell with the new flags. Cells of view type 2 would span
     * two columns, but LoadAlbumTask gives every item type 1, so each cell takes one column.
     */
    public void setupAdapter(){
        photoAdapter = new PhotoAdapter(this, R.layout.list_item_photo, displayPhotos,
                selectedItems);
        recyclerView.setAdapter(photoAdapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (photoAdapter.getItemViewType(position) == 2) ? 2 : 1;
            }
        });
    }
    /**
     * Creates hiddenPhotosPath, with any missing parents, when it is not already a directory. The
     * hide menu calls it before HideTask runs, and HideTask then renames or copies files into it.
     */
    public void createHiddenDir() {
        File folder = new File(hiddenPhotosPath);
        if (folder.exists() && folder.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                folder.mkdirs();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Asks the system to rescan the whole external storage root so that galleries pick up moved
     * and copied files. ACTION_MEDIA_MOUNTED is a protected broadcast from KitKat on, which is why
     * newer versions send the scan-file action with the root directory instead.
     */
    public void refreshMediaScan()
    {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://"+ Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory()));

        }
        sendBroadcast(intent);
    }
    /**
     * Shows the new-album dialog with a storage spinner. Index 0 is "Internal Storage", and each
     * further entry is the last path segment of an external storage path. A parallel list of base
     * paths is saved to GalleryPrefs as JSON each time the dialog opens. Saving a non-empty name
     * creates the folder, updates currentFolder, and reloads albums and the picker adapter
     * together.
     */
    public void showAddAlbumDialog(){
        View dialogView = LayoutInflater.from(AlbumPhotoListActivity.this).inflate(R.layout.lout_add_album, null);

        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(AlbumPhotoListActivity.this);
        dialogbuilder.setView(dialogView);
        final AlertDialog alert = dialogbuilder.create();

        final EditText editText = (EditText) dialogView.findViewById(R.id.etAlbumName);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) dialogView.findViewById(R.id.tvSave);
        final Spinner spinStorage=(Spinner)dialogView.findViewById(R.id.storage);
        com.google.gson.Gson gson;

        final List<String> lststorageLocations=new ArrayList<String>();
        ArrayList<String> lstStoragePaths;
        gson = new com.google.gson.Gson();
        Type listType = new com.google.gson.reflect.TypeToken<List<String>>() {}.getType();
        // Both branches start with an empty list, so any path list already stored is replaced by
        // the one built here.
        if (GalleryPrefs.getPathList(AlbumPhotoListActivity.this).equals("")) {
            lstStoragePaths = new ArrayList<>();
        } else {
            lstStoragePaths = new ArrayList<>();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lstStoragePaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            // Before Lollipop, a tablet (the isTab resource) or unmounted external storage uses
            // the external storage root; a phone with mounted storage uses the
            // EMULATED_STORAGE_TARGET environment variable.
            Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

            if (getResources().getBoolean(R.bool.isTab)) {
                lstStoragePaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else {
                if (isSDPresent) {
                    lstStoragePaths.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                } else {
                    lstStoragePaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }
        lststorageLocations.add("Internal Storage");
        new MediaScanner();
        for (String externalPath : MediaScanner.getExternalStoragePaths()) {
            Log.e("sdcard path","" +externalPath);
            // The label is the text after the last slash: "/mnt/media_rw/card" gives "card", and
            // the stored path becomes "/storage/card/PhotoGallery/Pictures".
            String sdcardName=externalPath.substring(externalPath.lastIndexOf('/')+1);
            lststorageLocations.add(sdcardName);
            lstStoragePaths.add("/storage"+"/"+sdcardName+
                    "/PhotoGallery/Pictures");
        }
        // Stored as JSON through this method's own Gson instance, as a list of strings.
        GalleryPrefs.setPathList(AlbumPhotoListActivity.this, gson.toJson(lstStoragePaths));
        ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(AlbumPhotoListActivity.this,android.R.layout.simple_spinner_item,lststorageLocations);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinStorage.setAdapter(dataAdapter);
        spinStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().length() > 0) {
                    String sdcardPath="";
                    // Position 0 is the "Internal Storage" label added first. Any other choice is
                    // rebuilt from its label as /storage/<label>.
                    if(spinStorage.getSelectedItemPosition()==0){
                         sdcardPath = Environment
                                .getExternalStorageDirectory().getPath();
                    }
                    else
                    {
                         sdcardPath = "/storage"+"/"+spinStorage.getSelectedItem().toString();
                        Log.e("parentdirectory","" +sdcardPath);
                    }
                    // createAlbumFolder appends "/PhotoGallery/Pictures/" and the name, the same
                    // layout the next line rebuilds to check the result.
                    createAlbumFolder(sdcardPath, editText.getText().toString());
                    File albumDirectory = new File(sdcardPath + "/PhotoGallery/Pictures/" + editText.getText().toString());
                    // If the folder could not be made, its parent becomes currentFolder. If it
                    // exists and is empty, the folder itself does. An existing folder that already
                    // has files leaves currentFolder unchanged.
                    if (!albumDirectory.isDirectory()) {
                        currentFolder = albumDirectory.getParent().toString();
                    } else if (albumDirectory.listFiles().length == 0) {
                        currentFolder = albumDirectory.getPath().toString();
                    }
                    MediaScanner mediaScanner = new MediaScanner();
                    albums = mediaScanner.buildAlbumList(AlbumPhotoListActivity.this);

                    // The picker adapter and albums are updated together, so positions tapped in
                    // the picker still index the right Album.
                    albumAdapter.updateAlbums(albums, currentFolder);
                }
                // The dialog closes even when the name is empty, without creating anything.
                alert.dismiss();
            }
        });
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }
    /**
     * Handles the return from ImageSlidingActivity (request code 49). The returned list in the
     * "data" extra replaces photoList, but first each returned item takes the raw dates of the
     * photoList entry with the same path. The viewer is handed displayPhotos, whose date fields
     * hold formatted text, and LoadAlbumTask parses dateTaken as a number. A returned item with no
     * match keeps its own dates. The grid reloads even when data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode==49) {
            if(data!=null) {
                // The extra is cast to ArrayList<MediaItem>, so the viewer has to return that type
                // under the "data" key.
                ArrayList<MediaItem> updatedList=(ArrayList<MediaItem>) data.getSerializableExtra("data");
                for(int i=0;i<updatedList.size();i++){
                    for(int j=0;j<photoList.size();j++){
                        // Dates are matched by path, so each item gets its own entry's dates.
                        if(updatedList.get(i).getPath().equals(photoList.get(j).getPath())){
                            updatedList.get(i).setDateTaken(photoList.get(j).getDateTaken());
                            updatedList.get(i).setDateModified(photoList.get(j).getDateModified());
                        }
                    }
                }
                // Any item missing from the returned list drops out of this album's grid on the
                // reload below.
                photoList=updatedList;
            }
            initViews();
        }
    }
    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK, so the caller can refresh after any move, hide or delete made
        // here.
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Reads the album's items and labels from the intent and starts the first load. photoList must
     * be non-null, because LoadAlbumTask iterates it. A missing "photoount" extra makes the title
     * count 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumphotolist);
        photoList = (ArrayList<MediaItem>) getIntent().getSerializableExtra("data");
        albumName=getIntent().getStringExtra("albumname");
        photoCount=getIntent().getIntExtra("photoount",0);
        albumId=getIntent().getStringExtra("albumid");
        initViews();
        Log.e("newactvitiy","newactivityl" + new Random().nextInt(5));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photos, menu);
        return true;
    }
    /**
     * cancel(true) interrupts the worker thread. doInBackground does not check isCancelled, but a
     * cancelled AsyncTask never runs onPostExecute, so the adapter is not set on a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
    /**
     * Each action works on getSelectedPhotos, which yields fresh items holding only type, path and
     * duration. Album, hide and share show a toast when nothing is selected. Delete opens the
     * confirmation dialog anyway, and its Yes button shows the toast instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        if (itemId == R.id.menu_album) {
            ArrayList<MediaItem> selectedPhotos=photoAdapter.getSelectedPhotos();
            if(selectedPhotos.size()>0) {
                showAlbumPickerDialog(selectedPhotos);
            }else {
                Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
            }
            return true;
        }  else if (itemId == R.id.menu_delete) {
            confirmDelete(photoAdapter.getSelectedPhotos());
            return true;
        } else if (itemId == R.id.menu_hide) {
            ArrayList<MediaItem> selectedPhotos=photoAdapter.getSelectedPhotos();
            // The hidden folder is created before the selection is checked, so it can exist even
            // when nothing ends up hidden.
            createHiddenDir();
            if(selectedPhotos.size()>0) {
                HideTask task=new HideTask(selectedPhotos);
                task.execute();
            }else {
                Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.menu_selectall) {
            // The first press selects every cell through createSelectionAll and turns on selection
            // mode; the next press clears the flags. The adapter is rebuilt either way so every
            // cell redraws.
            if(allSelected) {
                allSelected=false;
                selectionMode=false;
                selectedItems = new SparseBooleanArray();
                setupAdapter();
            }else {
                allSelected = true;
                selectionMode = true;
                selectedItems=photoAdapter.createSelectionAll();
                setupAdapter();
            }
            return true;
        }
        else if (itemId == R.id.menu_share) {
            ArrayList<MediaItem> selectedPhotos = photoAdapter.getSelectedPhotos();
            if(selectedPhotos.size() > 0) {
                shareMedia(selectedPhotos);
            }else {
                Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds displayPhotos from photoList off the UI thread, then installs a new PhotoAdapter and
     * span lookup on the UI thread in onPostExecute. The loading bar is shown before the work
     * starts and hidden once the adapter is in place.
     */
    public class LoadAlbumTask extends AsyncTask<Void, String, Void> {
        public LoadAlbumTask(String path) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any exception from showing the bar is swallowed, so loading still goes ahead.
                loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            MediaItem item;
            // New lists are assigned rather than cleared, so an adapter still bound to the old
            // lists keeps its data until onPostExecute swaps it out.
            displayPhotos = new ArrayList<MediaItem>();
            selectedItems = new SparseBooleanArray();
            // An IdentityHashMap is keyed by object identity, so each new item maps to its own
            // sort time even if two items are equal under MediaItem.equals.
            final Map<MediaItem, Long> taken = new IdentityHashMap<MediaItem, Long>();

            for (int i = 0; i < photoList.size(); i ++) {
                item = new MediaItem();
                item.setPath(photoList.get(i).getPath());
                item.setTitle(photoList.get(i).getTitle());
                Calendar cal = Calendar.getInstance();
                // dateTaken is taken as milliseconds, with no seconds-to-milliseconds conversion
                // as formatTimestamp does for dateModified. An empty value becomes the current
                // time, so such an item sorts as newest and shows today's date.
                cal.setTimeInMillis(photoList.get(i).getDateTaken().equals("")? System.currentTimeMillis(): Long.parseLong(photoList.get(i).getDateTaken()));
                int timestamp_year = cal.get(Calendar.YEAR);
                int timestamp_month = cal.get(Calendar.MONTH) + 1;
                int timestamp_day = cal.get(Calendar.DAY_OF_MONTH);
                int timestamp_hour = cal.get(Calendar.HOUR_OF_DAY);
                int timestamp_minute = cal.get(Calendar.MINUTE);
                int timestamp_second = cal.get(Calendar.SECOND);
                String takenDate = "" + timestamp_day + " " + monthNames[timestamp_month - 1] + " " + timestamp_year + " " + timestamp_hour + " :" + timestamp_minute + " :" + timestamp_second;

                item.setDateTaken(takenDate);
                // The milliseconds are kept alongside the item because the text can't be sorted:
                // "2 March 2020" would come after "10 January 2021" in a string comparison.
                taken.put(item, cal.getTimeInMillis());
                item.setDateModified(formatTimestamp(photoList.get(i).getDateModified()));
                item.setBucketName(photoList.get(i).getBucketName());
                item.setBucketId(photoList.get(i).getBucketId());
                item.setType(photoList.get(i).getType());
                item.setResolution(photoList.get(i).getResolution());
                item.setOrientation(photoList.get(i).getOrientation());
                // View type 1 is the only case onBindViewHolder draws, and the span lookup gives
                // it one column.
                item.setViewType(1);
                displayPhotos.add(item);
            }
            // Sorted newest-first by the date taken, the stored value behind the shown text.
            Collections.sort(displayPhotos, new Comparator<MediaItem>() {
                @Override
                public int compare(final MediaItem object1, final MediaItem object2) {
                    // Comparing object2 to object1 sorts in descending order: with times 2000 and
                    // 1000, the item at 2000 comes first.
                    return  taken.get(object2).compareTo(taken.get(object1));
                }
            });


            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hidden only here, so the bar stays visible if the task is cancelled.
            loadingBar.setVisibility(View.GONE);
            photoAdapter = new PhotoAdapter(AlbumPhotoListActivity.this, R.layout.list_item_photo, displayPhotos,
                    selectedItems);
            recyclerView.setAdapter(photoAdapter);
            // Same lookup as in setupAdapter: view type 2 would take two columns, and everything
            // else takes one.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (photoAdapter.getItemViewType(position) == 2) ? 2 : 1;
                }
            });
        }
    }
    /**
     * Binds displayPhotos into grid cells of list_item_photo. Images are loaded with Glide, and
     * videos get a cached thumbnail or a ThumbnailTask. Selection lives in the SparseBooleanArray
     * handed in at construction, which hides the activity field of the same name, so a new flag
     * array needs a new adapter, as setupAdapter creates. Taps toggle selection or open the
     * viewer, depending on selectionMode.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity activity;
        SparseBooleanArray selectedItems;
        ArrayList<MediaItem> photos;

        public PhotoAdapter(Activity activity, int resource, ArrayList<MediaItem> photos,
                            SparseBooleanArray selectedItems) {
            this.activity = activity;
            this.selectedItems = selectedItems;
            this.photos = photos;
        }

        @Override
        public int getItemCount() {
            // photos is displayPhotos, so the item count is the number of entries LoadAlbumTask
            // built.
            return photos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only view type 1 is handled; a holder of any other type would be left unbound.
            switch (holder.getItemViewType()) {


                case 1:
                    final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
                    // SparseBooleanArray.get returns false for a missing key, so a position never
                    // toggled draws as unselected.
                    if(selectedItems.get(position)) {
                        viewHolder.checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                        // The checked drawable and the overlay colour mark a selected cell; the
                        // else branch clears both, because recycled cells can still show an
                        // earlier state.
                        viewHolder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                    } else {
                        viewHolder.checkButton.setBackgroundResource(0);
                        viewHolder.overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                    String path = photos.get(position).getPath();
                    // The item this cell shows now, so a late video thumbnail can't land on a reused cell.
                    viewHolder.thumbnail.setTag(R.id.ivPhoto, path);

                    if (path != null && !path.equals("")) {
                        if(photos.get(position).getType().equals("" + 0)){
                            viewHolder.playIcon.setVisibility(View.GONE);
                            // The getBrightnessPref value for "param_valid_brightness" chooses how the
                            // image is drawn. With 0 it loads as is; with 1 it gets
                            // BrightnessTransformation at 0.1f. A nonzero orientation takes a
                            // rotating branch instead.
                            if(photos.get(position).getOrientation()==0 && AppLockPrefs.getBrightnessPref(getApplicationContext(),"param_valid_brightness")==0){
                                Glide.with(activity).load("file://" + path).into(viewHolder.thumbnail);
                            }else if (photos.get(position).getOrientation()!=0 && AppLockPrefs.getBrightnessPref(getApplicationContext(),"param_valid_brightness")==0) {
                                Glide.with(activity).load("file://"+path).asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.thumbnail){
                                    @Override
                                    public void setResource(Bitmap bitmap) {
                                        Bitmap orientationBitmap=loadRotatedBitmap(photos.get(position).getPath(),photos.get(position).getOrientation(), viewHolder. thumbnail);
                                        super.setResource(orientationBitmap);
                                    }
                                });
                            }
                            else if(photos.get(position).getOrientation()==0 && AppLockPrefs.getBrightnessPref(getApplicationContext(),"param_valid_brightness")==1) {
                                // Brightness flag 1 with no rotation lets Glide apply
                                // BrightnessTransformation at 0.1f while it loads.
                                Glide.with(activity).load("file://" + path).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BrightnessTransformation(activity, 0.1f)}).into(viewHolder.thumbnail);
                            }else {
                                // Any other case is rotated and darkened as with flag 1 above.
                                Glide.with(activity).load("file://"+path).asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.thumbnail){
                                    @Override
                                    public void setResource(Bitmap bitmap) {
                                        Bitmap orientationBitmap=loadRotatedBitmap(photos.get(position).getPath(),photos.get(position).getOrientation(), viewHolder. thumbnail);
                                        // Rotates first and then darkens the result with the same
                                        // 0.1f factor used in the unrotated branch.
                                        super.setResource(new BrightnessTransformation(activity, 0.1f).darken(orientationBitmap));
                                    }
                                });
                            }

                        } else {

                            // A key holding null means a task for this path is still running.
                            // setImageBitmap(null) then blanks the recycled cell until the task
                            // delivers, provided the tag still matches.
                            if (thumbnailCache.containsKey(path)) {
                                viewHolder.thumbnail.setImageBitmap(thumbnailCache.get(path));
                            } else {
                                ThumbnailTask task = new ThumbnailTask(viewHolder.thumbnail);
                                String[] params = {path};
                                task.execute(params);
                                // The null placeholder stops later binds of the same path from
                                // starting another ThumbnailTask. The task overwrites it with its
                                // result.
                                thumbnailCache.put(path, null);
                            }

                            viewHolder.playIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    // position is fixed when the cell is bound and indexes displayPhotos. In
                    // selection mode a tap flips the flag and repaints this cell's views directly,
                    // without rebinding; otherwise the viewer opens at that position.
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(selectionMode){
                                boolean value = selectedItems.get(position);
                                Log.e("value","" +value);
                                ImageButton checkButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                                ImageView overlayView = (ImageView) view.findViewById(R.id.picture);
                                if(value){
                                    checkButton.setBackgroundResource(0);
                                    overlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                }
                                if(!value){
                                    checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                                    overlayView.setBackgroundColor(Color.parseColor("#55000000"));
                                }
                                selectedItems.put(position, !value);

                                // Clearing the last selected cell ends selection mode, so the next
                                // tap opens the viewer again, and the select-all toggle starts
                                // over from "select".
                                if(getSelectedCount() == 0) {
                                    selectionMode = false;
                                    allSelected = false;
                                }
                            }
                            else {
                                Intent intent = new Intent(activity, ImageSlidingActivity.class);
                                Log.e("position","" +position);
                                // The viewer gets the list through the static SelectedItems.items
                                // rather than an intent extra, and position indexes the same
                                // sorted list.
                                SelectedItems.items = displayPhotos;
                                intent.putExtra("position", position);
                                // Request code 49 is the one onActivityResult checks before
                                // reading the returned list.
                                startActivityForResult(intent,49);
                            }
                        }
                    });

                    viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A long press always enters selection mode and toggles this cell. If
                            // that unselects the only selected cell, the count check below leaves
                            // selection mode again.
                            selectionMode = true;
                            if(selectionMode){
                                boolean value = selectedItems.get(position);
                                Log.e("value","" +value);
                                ImageButton checkButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                                ImageView overlayView = (ImageView) view.findViewById(R.id.picture);
                                if(value){
                                    checkButton.setBackgroundResource(0);
                                    overlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                }
                                if(!value){
                                    checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                                    overlayView.setBackgroundColor(Color.parseColor("#55000000"));
                                }
                                selectedItems.put(position, !value);

                                if(getSelectedCount() == 0) {
                                    selectionMode = false;
                                    allSelected = false;
                                }
                            }

                            // Returning true consumes the long press, so the tap listener is not
                            // also triggered.
                            return true;
                        }
                    });
                    break;
            }



        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item itself; LoadAlbumTask sets 1 on every item.
            return photos.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Every view type inflates the same cell layout as a PhotoViewHolder, which is why the
            // case 1 cast in onBindViewHolder holds.
            View view = inflater.inflate(R.layout.list_item_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        /**
         * Marks every index from 0 to size-1 as true; for three items that is {0: true, 1: true,
         * 2: true}.
         */
        public  SparseBooleanArray createSelectionAll() {
            SparseBooleanArray newList = new SparseBooleanArray();
            for (int i =0; i < photos.size(); i++) {
                newList.put(i, true);
            }

            return newList;
        }
        /**
         * Returns new items, in grid order, for each selected position. Only type, path and
         * duration are copied, and these are the fields the share and task code in this class
         * read; the dates, bucket and orientation have to be looked up again from the stored
         * lists.
         */
        public ArrayList<MediaItem> getSelectedPhotos() {
            ArrayList<MediaItem> newList = new ArrayList<>();

            for (int i =0; i < photos.size(); i++) {
                if(selectedItems.get(i)) {
                    MediaItem photo = new MediaItem();
                    photo.setType(photos.get(i).getType());
                    photo.setPath(photos.get(i).getPath());
                    photo.setDuration(photos.get(i).getDuration());
                    newList.add(photo);
                }
            }

            return newList;
        }
        /**
         * Counts true flags across the current item positions only, so a flag stored for a
         * position beyond the list is ignored.
         */
        public Integer getSelectedCount() {
            Integer count = 0;

            for (int i =0; i < photos.size(); i++) {
                if(selectedItems.get(i)) {
                    count++;
                }
            }

            return count;
        }
        /**
         * Holds the cell's views, looked up once by id when the holder is created. The click
         * handlers find the check button and overlay again from the clicked view.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, overlay,playIcon;
            ImageButton checkButton;
            RelativeLayout container;

            public PhotoViewHolder(View view) {
                super(view);

                thumbnail = (ImageView) view.findViewById(R.id.ivPhoto);
                checkButton = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
                overlay = (ImageView) view.findViewById(R.id.picture);
                playIcon = (ImageView) view.findViewById(R.id.ivVideoPlay);
                container = (RelativeLayout) view.findViewById(R.id.lay_rel);
            }
        }
    }
    /**
     * Makes one video thumbnail off the UI thread and stores it in thumbnailCache, even when it is
     * null. The result is set on the ImageView only if that view's tag still names the same path.
     */
    private class ThumbnailTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap thumbnail = null;
            // Saved in a field so that onPostExecute can compare it with the view's current tag.
            path = params[0];
            thumbnail = createVideoThumbnail(params[0]);
            // A null result is cached too, so later binds of this path show an empty cell instead
            // of starting another task.
            thumbnailCache.put(path, thumbnail);
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A cancelled task, or a view rebound to another item, is left as it is.
            if (isCancelled()) result = null;

            if (imageView != null && path.equals(imageView.getTag(R.id.ivPhoto))) {
                if (result != null) {
                    // A null result leaves whatever the view already shows.
                    imageView.setImageBitmap(result);
                }
            }
        }
    }
    /**
     * Moves or copies each selected item into currentFolder, skipping any whose file name already
     * exists there. A copy gets a new store row and an appended entry in the stored image or video
     * list. A move goes through moveImageFile or moveVideoFile, which also drop the item from
     * photoList. At the end the dialog closes, the media scan is requested, and the grid reloads.
     */
    public class MoveCopyTask extends AsyncTask<Object, Void, String> {
        ArrayList<MediaItem> photos;
        String destPath,albumName;
        boolean move;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                // The same message is shown for a copy as for a move.
                progressDialog.setMessage("Move photos/videos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Object... params) {

            photos=(ArrayList<MediaItem>)params[0];
            // This value is replaced for every item below by a path built from currentFolder, so
            // the album path in params does not decide the destination.
            destPath=(String)params[1];
            move=(Boolean)params[2];
            albumName=(String)params[3];
            File sourceFile;
            File destFile;
            for(int i=0;i<photos.size();i++){
                sourceFile=new File(photos.get(i).getPath());
                String fileName = sourceFile.getName();
                // With currentFolder "/sdcard/PhotoGallery/Pictures/Trips" and a source named
                // "a.jpg", the destination is ".../Trips/a.jpg". Only the file name carries over
                // from the source.
                destPath=currentFolder.toString()+"/"+fileName;
                destFile=new File(destPath);
                // A file of that name already in the album is not overwritten; this item stays.
                if (destFile.exists()) {
                    continue;
                }
                if(!move){
                    boolean success = false;
                    try {
                        success = copyFile(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // success is false when copyFile threw or the paths were equal; then no store
                    // row or list entry is added for this item.
                    if (success) {
                    if(photos.get(i).getType().equals(""+0)){
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destFile.getPath());
                        // The copy has just been written, so its modified time, and with it the
                        // DATE_TAKEN stored here, is the time of the copy.
                        values.put(MediaStore.Images.Media.DATE_TAKEN, destFile.lastModified());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        getContentResolver()
                                .notifyChange(
                                        FileProvider.getUriForFile(AlbumPhotoListActivity.this,  "teltara.gallery.provider", new File(destFile.getPath())), null);
                        // Runs after the insert so that addImageRecord's query on the new path
                        // finds the row.
                        addImageRecord(destFile.getPath(),sourceFile.getPath());
                    }
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, destFile.getPath());
                        values.put(MediaStore.Video.Media.DATE_TAKEN, destFile.lastModified());
                        values.put(MediaStore.Video.Media.DURATION, photos.get(i).getDuration());
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        getContentResolver()
                                .notifyChange(
                                        FileProvider.getUriForFile(AlbumPhotoListActivity.this, "teltara.gallery.provider", new File(destFile.getPath())), null);
                        // Videos carry over the duration held in the selected item; addVideoRecord
                        // then reads the inserted row back.
                        addVideoRecord(destFile.getPath(),sourceFile.getPath());
                    }

                    }
                }
                else
                {
                    if(photos.get(i).getType().equals(""+0)){
                        // The move helpers' resolution and orientation arguments are passed as ""
                        // and 0.
                        moveImageFile(sourceFile,destFile,"",0);
                    }
                    else
                    {
                        moveVideoFile(sourceFile,destFile,photos.get(i).getDuration(),0);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Wrapped in try because the dialog may never have been created if onPreExecute
                // failed.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception ex){

            }
            // Asks for a rescan of all of external storage after the per-file store updates.
            refreshMediaScan();
            // Reloads from photoList. Moved items are gone from it; copied items stay, because
            // their sources remain in this album.
            initViews();
            Toast.makeText(AlbumPhotoListActivity.this,(move?"Photos/videos moved to ":"Photos/videos Copied to ")
                    +albumName,Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Puts each selected file in hiddenPhotosPath, by rename or by copy-then-delete, and removes
     * its store row. For items found in the stored image or video list, it appends a HiddenInfo
     * entry to the hidden list in GalleryPrefs and removes the item from both the stored list and
     * photoList. Progress is published only for renamed items; the grid reloads at the end.
     */
    public class HideTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> photos;
        int count;
        public HideTask(ArrayList<MediaItem> photos) {
            this.photos=photos;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Hide photos/Videos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int totalFiles = photos.size();
            File file;
            File newPath;
            int index;
            MediaItem updatedPhoto;
            ArrayList<MediaItem> imageList=null;
            ArrayList<MediaItem> videoList=null;
            ArrayList<HiddenInfo> hiddenList=null;
            HiddenInfo hiddenInfo;
            boolean renameSuccess;
            final Type type = new com.google.gson.reflect.TypeToken<List<HiddenInfo>>() {}.getType();
            // The hidden list is loaded once before the loop and written back in full after each
            // addition, so entries added earlier survive a failure on a later item.
            if (GalleryPrefs.getHiddenPhotos(AlbumPhotoListActivity.this).equals("")) {
                hiddenList = new ArrayList<>();
            } else {
                hiddenList = gson.fromJson(GalleryPrefs.getHiddenPhotos(AlbumPhotoListActivity.this), type);
            }

            for (int i = 0; i < photos.size(); i++) {
                Log.e("old path", ""+String.valueOf(photos.get(i)));
                file = new File(photos.get(i).getPath());
                // The target is hiddenPhotosPath plus the bare file name. An item whose hidden
                // path is taken by a file of the same name stays.
                newPath = new File(hiddenPhotosPath + file.getName());
                if (newPath.exists()) {
                    continue;
                }
                Log.e("new path",hiddenPhotosPath + file.getName());
                // The outcome of the rename chooses the branch below; renameTo does not work
                // across file systems, and a failed rename falls back to a copy.
                renameSuccess = file.renameTo(new File(newPath.getPath()));

                if (photos.get(i).getType().equals(""+0)) {
                    // Re-read for every item, so each pass sees the list written by the previous
                    // one.
                    if (GalleryPrefs.getImageList(getApplicationContext()).equals("")) {
                        imageList=new ArrayList<>();
                    } else {
                        imageList = gson.fromJson(GalleryPrefs.getImageList(getApplicationContext()), listType);
                    }
                    if (renameSuccess) {
                        try {
                            // The row is matched by the file's original path.
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                            updatedPhoto = new MediaItem();
                            updatedPhoto.setPath(photos.get(i).getPath());
                            // An item missing from the stored list is still moved and loses its
                            // store row, but it gets no hidden entry and stays in photoList.
                            if (imageList.contains(updatedPhoto)) {
                                index = imageList.indexOf(updatedPhoto);
                                if (index!=-1) {
                                    hiddenInfo=new HiddenInfo();
                                    // The entry records the original path and file name. The
                                    // hidden file sits at hiddenPhotosPath plus that same name.
                                    hiddenInfo.setPath(file.getPath());
                                    hiddenInfo.setName(file.getName());
                                    hiddenInfo.setType(imageList.get(index).getType());
                                    hiddenInfo.setOrientation(imageList.get(index).getOrientation());
                                    hiddenInfo.setDateModified(imageList.get(index).getDateModified());
                                    hiddenInfo.setDateTaken(imageList.get(index).getDateTaken());
                                    hiddenInfo.setDuration(imageList.get(index).getDuration());
                                    hiddenInfo.setBucketId(imageList.get(index).getBucketId());
                                    hiddenInfo.setBucketName(imageList.get(index).getBucketName());
                                    hiddenInfo.setResolution(imageList.get(index).getResolution());

                                    hiddenList.add(hiddenInfo);
                                    GalleryPrefs.setHiddenPhotos(getApplicationContext(),gson.toJson(hiddenList));
                                    imageList.remove(index);
                                }
                                // Written whenever the item was found, so the removal is saved
                                // right away.
                                GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(imageList));
                                if (photoList.contains(updatedPhoto))
                                    photoList.remove(photoList.indexOf(updatedPhoto));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only renamed items are counted, so the total shown can trail the number
                        // of items actually hidden.
                        count++;
                        publishProgress(new String[] { count + "/" + totalFiles });
                        // continue skips the file.delete at the end of the loop, because the
                        // rename has already taken the file away from its original path.
                        continue;
                    } else {
                        try {
                            // Fallback copy into the hidden folder. The original is removed by the
                            // file.delete at the end of the loop; a failed copy leaves it as it was.
                            copyFile(file, newPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // The copy succeeded, so the original's store row is removed now. The file
                        // itself goes at the bottom of the loop.
                        getContentResolver().delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                        updatedPhoto = new MediaItem();
                        updatedPhoto.setPath(photos.get(i).getPath());
                        if (imageList.contains(updatedPhoto)) {
                            index = imageList.indexOf(updatedPhoto);
                            if (index!=-1) {
                                hiddenInfo=new HiddenInfo();
                                hiddenInfo.setPath(file.getPath());
                                hiddenInfo.setName(file.getName());
                                hiddenInfo.setType(imageList.get(index).getType());
                                hiddenInfo.setOrientation(imageList.get(index).getOrientation());
                                hiddenInfo.setDateModified(imageList.get(index).getDateModified());
                                hiddenInfo.setDateTaken(imageList.get(index).getDateTaken());
                                hiddenInfo.setDuration(imageList.get(index).getDuration());
                                hiddenInfo.setBucketId(imageList.get(index).getBucketId());
                                hiddenInfo.setBucketName(imageList.get(index).getBucketName());
                                hiddenInfo.setResolution(imageList.get(index).getResolution());

                                hiddenList.add(hiddenInfo);
                                GalleryPrefs.setHiddenPhotos(getApplicationContext(),gson.toJson(hiddenList));
                                imageList.remove(index);
                            }
                            GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(imageList));
                            if (photoList.contains(updatedPhoto))
                                photoList.remove(photoList.indexOf(updatedPhoto));
                        }
                    }
                } else {
                    if (GalleryPrefs.getVideoList(getApplicationContext()).equals("")) {
                        videoList=new ArrayList<>();
                    } else {
                        videoList = gson.fromJson(GalleryPrefs.getVideoList(getApplicationContext()), listType);
                    }
                    if (renameSuccess) {
                        try {
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
                            updatedPhoto = new MediaItem();
                            updatedPhoto.setPath(photos.get(i).getPath());
                            if (videoList.contains(updatedPhoto)) {
                                index = videoList.indexOf(updatedPhoto);
                                if (index!=-1) {
                                    hiddenInfo=new HiddenInfo();
                                    hiddenInfo.setPath(file.getPath());
                                    hiddenInfo.setName(file.getName());
                                    // Only the renamed-video branch also carries the description
                                    // into the hidden entry.
                                    hiddenInfo.setDescription(videoList.get(index).getDescription());
                                    hiddenInfo.setType(videoList.get(index).getType());
                                    hiddenInfo.setOrientation(videoList.get(index).getOrientation());
                                    hiddenInfo.setDateModified(videoList.get(index).getDateModified());
                                    hiddenInfo.setDateTaken(videoList.get(index).getDateTaken());
                                    hiddenInfo.setDuration(videoList.get(index).getDuration());
                                    hiddenInfo.setBucketId(videoList.get(index).getBucketId());
                                    hiddenInfo.setBucketName(videoList.get(index).getBucketName());
                                    hiddenInfo.setResolution(videoList.get(index).getResolution());

                                    hiddenList.add(hiddenInfo);
                                    GalleryPrefs.setHiddenPhotos(getApplicationContext(),gson.toJson(hiddenList));
                                    videoList.remove(index);
                                }
                                GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(videoList));
                                if (photoList.contains(updatedPhoto))
                                    photoList.remove(photoList.indexOf(updatedPhoto));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        count++;
                        publishProgress(new String[] { count + "/" + totalFiles });
                        continue;
                    } else {
                        try {
                            // As with images, a failed copy leaves the file, its store row and its
                            // list entry untouched.
                            copyFile(file, newPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }
                        getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});

                        updatedPhoto = new MediaItem();
                        updatedPhoto.setPath(photos.get(i).getPath());
                        if (videoList.contains(updatedPhoto)) {
                            index = videoList.indexOf(updatedPhoto);
                            if (index!=-1) {
                                hiddenInfo=new HiddenInfo();
                                hiddenInfo.setPath(file.getPath());
                                hiddenInfo.setName(file.getName());
                                hiddenInfo.setType(videoList.get(index).getType());
                                hiddenInfo.setOrientation(videoList.get(index).getOrientation());
                                hiddenInfo.setDateModified(videoList.get(index).getDateModified());
                                hiddenInfo.setDateTaken(videoList.get(index).getDateTaken());
                                hiddenInfo.setDuration(videoList.get(index).getDuration());
                                hiddenInfo.setBucketId(videoList.get(index).getBucketId());
                                hiddenInfo.setBucketName(videoList.get(index).getBucketName());
                                hiddenInfo.setResolution(videoList.get(index).getResolution());

                                hiddenList.add(hiddenInfo);
                                GalleryPrefs.setHiddenPhotos(getApplicationContext(),gson.toJson(hiddenList));
                                videoList.remove(index);
                            }
                            GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(videoList));
                            if (photoList.contains(updatedPhoto))
                                photoList.remove(photoList.indexOf(updatedPhoto));
                        }
                    }
                }
                // Reached only by items that went through the copy fallback and were copied.
                file.delete();
            }
            // The same rescan broadcast as refreshMediaScan, sent from the worker thread once
            // every item is done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://"+ Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception ex){

            }
            // Reloads the grid from photoList, which no longer holds the hidden items that were
            // found in the stored lists.
            initViews();
        }

        @Override
        protected void onProgressUpdate(String... string) {
            super.onProgressUpdate(string);

            // With three of ten renamed, the message reads "3/10  Hide Photos/Videos... ".
            progressDialog.setMessage(string[0] + "  Hide Photos/Videos... ");
        }



    }
    /**
     * Deletes each selected file, after removing its store row and its entry in the stored image
     * or video list, and drops it from photoList. Progress is published after every item, whatever
     * the outcome. remaining is read again from GalleryPrefs for each item, so each pass starts
     * from the previous pass's write.
     */
    public class DeleteTask extends AsyncTask<Void, String, Void> {
        ArrayList<MediaItem> photos,remaining;
        public DeleteTask(ArrayList<MediaItem> photos) {
            this.photos=photos;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Delete photos/videos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int totalFiles = photos.size();
            File file;
            MediaItem updatedPhoto;
            for (int i = 0; i < photos.size(); i++) {
                Log.e("old path", ""+String.valueOf(photos.get(i)));
                file = new File(photos.get(i).getPath());
                if (photos.get(i).getType().equals(""+0)) {
                    if (GalleryPrefs.getImageList(getApplicationContext()).equals("")) {
                        remaining=new ArrayList<>();
                    } else {
                        remaining = gson.fromJson(GalleryPrefs.getImageList(getApplicationContext()), listType);
                    }
                    try {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                        updatedPhoto = new MediaItem();
                        updatedPhoto.setPath(photos.get(i).getPath());
                        // Only an item found in the stored list causes the list to be written back
                        // and the item to be removed from photoList; the file is deleted either
                        // way.
                        if (remaining.contains(updatedPhoto)) {
                            if(remaining.indexOf(updatedPhoto)!=-1){
                                remaining.remove(remaining.indexOf(updatedPhoto));
                            }
                            GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(remaining));
                            if (photoList.contains(updatedPhoto))
                                photoList.remove(photoList.indexOf(updatedPhoto));
                        }
                        // Runs last inside the try, so an exception in the store delete or the
                        // list update keeps the file on disk.
                        file.delete();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (GalleryPrefs.getVideoList(getApplicationContext()).equals("")) {
                        remaining=new ArrayList<>();
                    } else {
                        remaining = gson.fromJson(GalleryPrefs.getVideoList(getApplicationContext()), listType);
                    }
                    try {
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});

                        updatedPhoto = new MediaItem();
                        updatedPhoto.setPath(photos.get(i).getPath());
                        if (remaining.contains(updatedPhoto)) {
                            if(remaining.indexOf(updatedPhoto)!=-1){
                                remaining.remove(remaining.indexOf(updatedPhoto));
                            }
                            GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(remaining));
                            if (photoList.contains(updatedPhoto))
                                photoList.remove(photoList.indexOf(updatedPhoto));
                        }
                        // Same order as for images: store row, stored list, photoList, then the
                        // file.
                        file.delete();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The progress text is the count done so far followed by the total.
                publishProgress(new String[] { (i + 1) + "/" + totalFiles });
            }
            // Requests the same full rescan as refreshMediaScan once all deletions are done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://"+ Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception ex){

            }
            // Reloads the grid from photoList, then confirms with a toast whether or not every
            // file was actually removed.
            initViews();
            Toast.makeText(getApplicationContext(), "Photos/videos deleted",Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(String... string) {
            super.onProgressUpdate(string);
            // For the second of five items, the message reads "2/5  Delete Photos/videos... ".
            progressDialog.setMessage(string[0] + "  Delete Photos/videos... ");

        }
    }
}
