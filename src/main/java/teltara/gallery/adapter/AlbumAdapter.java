/*
 * Shows albums in a RecyclerView, one row per Album with a cover, name and photo count, and turns
 * taps and long presses into actions. A tap opens AlbumPhotoListActivity for the album, and a long
 * press opens a Hide/Delete/Cancel dialog. Hide runs HideAlbumTask, which moves the bucket's
 * images and then its videos into ALBUM_DIR, moves their saved entries from the image or video
 * JSON list in GalleryPrefs into the hidden list, broadcasts a media scan and then calls the
 * fragment's initViews. Delete, after a confirmation, runs DeleteAlbumTask, which removes the
 * bucket's media store rows and saved-list entries and then drops the row from albums. Both tasks
 * share the progressDialog field and the gson instance with the rest of the adapter.
 */
package teltara.gallery.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import teltara.gallery.R;
import teltara.gallery.act.AlbumPhotoListActivity;
import teltara.gallery.fragment.AlbumFragment;
import teltara.gallery.model.Album;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.BrightnessTransformation;
import teltara.gallery.utils.GalleryPrefs;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built once when the class loads, from the external storage root. The trailing slash lets
     * callers append a bare file name, as in ALBUM_DIR + "a.jpg". HideAlbumTask moves files here,
     * and createAlbumDirectory creates it.
     */
    public static final String ALBUM_DIR = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Shared by HideAlbumTask and DeleteAlbumTask. Each onPreExecute assigns a new dialog here,
     * and each onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * Video cover thumbnails keyed by path. A null value marks a path whose ThumbnailTask has
     * already been started. Weak keys let an entry disappear once nothing else holds the key
     * string, after which the next bind starts a new task. The map is synchronized because
     * ThumbnailTask writes from its background thread while onBindViewHolder reads on the main
     * thread.
     */
    Map<String, Bitmap> thumbCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * One Gson instance serves every JSON read and write of the saved image, video and hidden
     * lists.
     */
    Gson gson = new Gson();
    /**
     * While true, row clicks are ignored. The long-click handler sets it and clears it again
     * before returning.
     */
    public boolean longPressActive = false;
    int counter = 0;
    Activity activity;
    ArrayList<Album> albums;
    AlbumFragment listener;
    /**
     * Gson needs this token to rebuild List<MediaItem> from JSON, since the element type is erased
     * at runtime. Both the saved image list and the saved video list use it.
     */
    Type albumListType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
    }.getType();

    /**
     * The albums list is kept by reference, not copied, so DeleteAlbumTask's removal changes the
     * caller's list too. The listener is called back after a hide finishes.
     */
    public AlbumAdapter(Activity activity, ArrayList<Album> albums, AlbumFragment listener) {
        this.activity = activity;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * Copies src into dst in 1 KB chunks and returns true. It returns false without touching
     * either file when both have the same absolute path, since opening the output stream would
     * truncate the very file being read. Both streams are closed by try-with-resources even when a
     * read or write throws, and any IOException reaches the caller. In HideAlbumTask the same-path
     * case does not occur, because a target that already exists is skipped before copyFile is
     * called.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if (src.getAbsolutePath().toString()
                .equals(dst.getAbsolutePath().toString())) {
            return false;
        } else {
            try (FileInputStream inStream = new FileInputStream(src);
                 FileOutputStream outStream = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. Each pass writes exactly
                // the len bytes just read, so a short last chunk is not padded.
                while ((len = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
            }
            return true;
        }
    }

    @Override
    public int getItemCount() {
        // One row per Album; the adapter adds no header or footer rows.
        return this.albums.size();
    }

    //create a small video thumbnail for the album cover
    public Bitmap loadVideoThumbnail(String videoPath) {
        // Returns null when any step throws. A video the platform cannot read gives a null frame,
        // extractThumbnail then returns null, and the compress call throws a NullPointerException
        // that the catch swallows, so ThumbnailTask receives and caches null.
        Bitmap thumbnail = null;
        try {
            // MICRO_KIND asks for the platform's smallest frame size. extractThumbnail then
            // center-crops and scales it to exactly 80 by 80 pixels.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
            // OPTIONS_RECYCLE_INPUT recycles the micro-kind frame, so frame must not be used
            // after this call.
            thumbnail = ThumbnailUtils.extractThumbnail(frame,
                    80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 20,
                    new ByteArrayOutputStream());
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return thumbnail;
    }

    //rotate select album cover bitmap orientation
    public Bitmap decodeRotated(String orgImagePath, int orientation, ImageView img_vw) {
        // Decodes the whole file, scales it to 512 pixels wide with the height kept in proportion,
        // then rotates it by orientation degrees. For a 4032 by 3024 photo, newHeight is 512 *
        // 3024 / 4032 = 384, and a 90 degree rotation yields a 384 by 512 bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(orgImagePath);
        // The output width is fixed at 512 whatever the source size, so a source narrower than 512
        // is scaled up.
        int newWidth = 512;
        // Integer division truncates: a 3024 by 4032 source gives 512 * 4032 / 3024 = 682, not
        // 682.67.
        int newHeight = (newWidth * bitmap.getHeight()) / bitmap.getWidth();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        Matrix matrix = new Matrix();
        // createBitmap with this matrix sizes the result to the rotated bounds, so a 90 or 270
        // degree turn swaps width and height instead of cropping.
        matrix.postRotate(orientation);
        Bitmap rotatedBitmap = Bitmap
                .createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AlbumViewHolder uvh;
        // Only view type 1 is bound. A row of any other type keeps the freshly inflated layout
        // with no cover, text or listeners.
        switch (holder.getItemViewType()) {
            case 1:
                uvh = (AlbumViewHolder) holder;
                String path = albums.get(position).getCoverPath();
                // The cover this row shows now, so a late video thumbnail can't land on a reused row.
                uvh.thumbnail.setTag(R.id.ivPhoto, path);
                // A null or empty cover path skips image loading only; the name, count and
                // listeners below are still set.
                if (path != null && !path.equals("")) {
                    // A cover type of "0" loads through Glide as a still image. Every other type
                    // is treated as a video and goes through thumbCache and ThumbnailTask.
                    if (albums.get(position).getType().equals("0")) {

                        // This picks one of four cases from the cover's orientation and the
                        // "param_valid_brightness" flag. An unrotated cover loads as is with flag
                        // 0 and is darkened by BrightnessTransformation at 0.1 with flag 1. Any
                        // other combination, including a flag other than 0 or 1, goes through
                        // decodeRotated and is darkened the same way.
                        if (albums.get(position).getOrientation() == 0 && AppLockPrefs.getBrightnessPref(activity, "param_valid_brightness") == 0) {
                            // Plain case: Glide decodes and sizes the file for the view itself,
                            // with no rotation or darkening.
                            Glide.with(activity)
                                    .load("file://" + path)
                                    .into(uvh.thumbnail);
                        } else if (albums.get(position).getOrientation() != 0 && AppLockPrefs.getBrightnessPref(activity, "param_valid_brightness") == 0) {
                            Glide.with(activity)
                                    .load("file://" + path)
                                    .asBitmap()
                                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(uvh.thumbnail) {
                                        @Override
                                        public void setResource(Bitmap resourceBitmap) {
                                            // setResource ignores the bitmap Glide decoded and
                                            // decodes the cover again through decodeRotated, so
                                            // that the getOrientation rotation is applied. The
                                            // callback reads albums.get(position) when the load
                                            // finishes, so it uses whatever album holds that index
                                            // at that moment.
                                            super.setResource(decodeRotated(albums.get(position).getCoverPath(),
                                                    albums.get(position).getOrientation(),
                                                    uvh.thumbnail));
                                        }
                                    });
                        } else if (albums.get(position).getOrientation() == 0 && AppLockPrefs.getBrightnessPref(activity, "param_valid_brightness") == 1) {
                            // Unrotated but darkened: the brightness step runs as a Glide
                            // transformation, so it applies to the bitmap Glide decoded.
                            Glide.with(activity)
                                    .load("file://" + path)
                                    .bitmapTransform(new Transformation[]{new BrightnessTransformation(activity, 0.1f)})
                                    .into(uvh.thumbnail);
                        } else {
                            Glide.with(activity)
                                    .load("file://" + path)
                                    .asBitmap()
                                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(uvh.thumbnail) {
                                        @Override
                                        public void setResource(Bitmap resourceBitmap) {
                                            // Rotation comes first and darkening second. Both
                                            // apply to the 512-pixel-wide bitmap from
                                            // decodeRotated, not to the one Glide decoded.
                                            super.setResource(new BrightnessTransformation(activity, 0.1f).darken(
                                                    decodeRotated(albums.get(position).getCoverPath(),
                                                    albums.get(position).getOrientation(),
                                                    uvh.thumbnail)));
                                        }
                                    });
                        }

                    } else {
                        try {
                            // A hit whose value is still null, because its task has not finished
                            // or produced nothing, clears the view with setImageBitmap(null). On a
                            // miss, the null placeholder marks the path as started, so binding the
                            // same path again does not launch a second task.
                            if (thumbCache.containsKey(path)) {
                                uvh.thumbnail.setImageBitmap(thumbCache.get(path));
                            } else {
                                new ThumbnailTask(uvh.thumbnail).execute(path);
                                thumbCache.put(path, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Name and count are set on every bind, so a reused row never keeps the previous
                // album's text.
                uvh.albumName.setText(((Album) albums.get(position)).getAlbumName());
                uvh.albumCount.setText("" + ((Album) albums.get(position)).getPhotoCount());
                // The listeners capture the bind-time position and read albums.get(position) only
                // when fired. The notifyDataSetChanged after a delete rebinds every row, so the
                // captured positions follow the changed list.
                uvh.container.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!longPressActive) {
                            // Albums with no photos ignore taps. Otherwise the album's data, name,
                            // id and count travel as extras under the keys shown, and the activity
                            // is started for result with request code 49.
                            if ((albums.get(position)).getPhotoCount() > 0) {
                                Intent n = new Intent(activity, AlbumPhotoListActivity.class);
                                n.putExtra("data", ((Album) albums.get(position)).getData());
                                n.putExtra("albumname", "" + ((Album) albums.get(position)).getAlbumName());
                                n.putExtra("albumid", "" + ((Album) albums.get(position)).getAlbumId());
                                n.putExtra("photoount", ((Album) albums.get(position)).getPhotoCount());
                                activity.startActivityForResult(n, 49);
                            }
                        }
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                uvh.container.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // showAlbumOptions only builds and shows the dialog and returns at once,
                        // so the flag is already false again by the time the user picks an option.
                        longPressActive = true;
                        if (longPressActive) {
                            showAlbumOptions(position);
                            longPressActive = false;
                        }
                        return true;
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each Album; onBindViewHolder handles only type 1.
        return ((Album) this.albums.get(position)).getViewType();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted: every row inflates list_item_album. attachToRoot is false
        // because the RecyclerView attaches the view itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AlbumViewHolder(inflater.inflate(R.layout.list_item_album, parent, false));
    }

    /**
     * Holds the row's views, looked up once per inflated row, so binding does no findViewById
     * calls.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout container;
        TextView albumName;
        TextView albumCount;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbum);
            this.albumName = (TextView) itemView.findViewById(R.id.tvAlbum);
            this.albumCount = (TextView) itemView.findViewById(R.id.tvAlbumCount);
            this.container = (RelativeLayout) itemView.findViewById(R.id.lout_main);
        }
    }

    /**
     * One task per cache miss. doInBackground builds the thumbnail off the main thread and stores
     * it in thumbCache, even when null. onPostExecute then sets it on the view if the row still
     * shows the same path.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        String path;
        private ImageView imageView;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... params) {
            // Kept in a field so onPostExecute can compare it with the tag set on the view at bind
            // time.
            path = params[0];
            Bitmap thumbnail = loadVideoThumbnail(params[0]);
            // A null result is cached as well, so later binds of that path find the key, show
            // nothing and start no new task.
            thumbCache.put(path, thumbnail);
            return thumbnail;
        }

        /**
         * A cancelled task, a null bitmap or a row rebound to another album leaves the ImageView
         * unchanged.
         */
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            if (this.imageView != null && bitmap != null && path.equals(this.imageView.getTag(R.id.ivPhoto))) {
                this.imageView.setImageBitmap(bitmap);
            }
        }
    }

    //create the hidden dir if it doesn't exist
    public void createAlbumDirectory() {
        // Called before each HideAlbumTask so that renameTo and copyFile have a target folder.
        // mkdirs also creates missing parents such as .PhotoApp. Its boolean result is not
        // checked; if the folder cannot be created, renameTo fails, copyFile throws, and
        // HideAlbumTask leaves each file in place.
        File file = new File(ALBUM_DIR);
        if (file.exists() && file.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the media scanner to look at the external storage root. From KitKat on, apps may not
     * send MEDIA_MOUNTED, so the scan-file action is used there, and MEDIA_MOUNTED only on older
     * versions.
     */
    public void refreshMediaScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            this.activity.sendBroadcast(mediaScanIntent);
            return;
        }
        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    //options dialog for album hide delete
    public void showAlbumOptions(final int position) {
        // Dialog indices follow the order of the adds: 0 is Hide, 1 is Delete Album, 2 is Cancel.
        List<String> item = new ArrayList();
        item.add("Hide");
        item.add("Delete Album");
        item.add("Cancel");
        // toArray yields a String[], which is also a CharSequence[] because Java arrays are
        // covariant, so the cast succeeds.
        final CharSequence[] options = (CharSequence[]) item.toArray(new String[item.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            // The parameter item shadows the list and holds the index of the chosen entry.
            public void onClick(DialogInterface dialog, int item) {
                if (item == 2) {
                    dialog.cancel();
                }
                if (item == 1) {
                    confirmDelete(position);
                }
                // The folder is created before the task starts. The task then works on the bucket
                // id of the album at this position.
                if (item == 0) {
                    createAlbumDirectory();
                    new HideAlbumTask(albums.get(position).getAlbumId()).execute(new Void[0]);
                }
            }
        });
        builder.create().show();
    }

    //confirmation for album deletion
    public void confirmDelete(final int position) {
        // Yes starts DeleteAlbumTask; No, or a tap outside since the dialog is cancelable, closes
        // it without any change.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The task unpacks objects[0] as the String album id and objects[1] as the Integer
                // position, so the array order must stay as built here.
                new DeleteAlbumTask().execute(new Object[]{albums.get(position).getAlbumId(), Integer.valueOf(position)});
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

    //hide the whole album
    public class HideAlbumTask extends AsyncTask<Void, String, Void> {
        /**
         * Bucket id used as the bucket_id selection argument in both the image and the video
         * query.
         */
        String albumId;

        public HideAlbumTask(String albumId) {
            this.albumId = albumId;
        }

        /**
         * Handles images first, then videos of bucket albumId. Each file is moved into ALBUM_DIR
         * and its media store row is removed, unless a hidden file already has its name or it
         * cannot be moved. If the saved image or video list holds its path,
         * that entry moves to the hidden list with its metadata.
         */
        protected Void doInBackground(Void... voids) {
            // Type token for the saved hidden list, which is read once here and rewritten in full
            // after each entry is added.
            Type hiddenListType = new com.google.gson.reflect.TypeToken<List<HiddenInfo>>() {
            }.getType();
            int cnt;
            // progress counter shared by images and videos, counts only moved files
            int hiddenCount = 0;
            List<HiddenInfo> hiddeninfoList;
            // An empty saved string means no hidden list exists yet, so an empty one is started;
            // otherwise the stored JSON is parsed.
            if (GalleryPrefs.getHiddenPhotos(activity).equals("")) {
                hiddeninfoList = new ArrayList();
            } else {
                hiddeninfoList = (List) gson.fromJson(GalleryPrefs.getHiddenPhotos(activity), hiddenListType);
            }
            try {
                String[] projection = new String[]{MediaStore.MediaColumns.DATA, "datetaken", "date_modified"};
                // Images of this bucket, newest first by datetaken. Only the DATA column is read
                // below.
                Cursor bucketImageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", new String[]{this.albumId}, "datetaken DESC");
                // totalCount is the image count of the bucket; moving the third of ten images
                // publishes "3/10".
                final int totalCount = bucketImageCursor.getCount();
                if (bucketImageCursor.getCount() > 0) {
                    List<MediaItem> imageList;
                    // The saved image list is read once per task and written back after each
                    // matched file, so GalleryPrefs matches the files moved so far.
                    if (GalleryPrefs.getImageList(activity).equals("")) {
                        imageList = new ArrayList();
                    } else {
                        imageList = (List) gson.fromJson(GalleryPrefs.getImageList(activity), albumListType);
                    }
                    for (cnt = 0; cnt < bucketImageCursor.getCount(); cnt++) {
                        bucketImageCursor.moveToPosition(cnt);
                        String filePath = bucketImageCursor.getString(bucketImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File file = new File(filePath);
                        // The target uses only the file name, so two files with the same name from
                        // different folders map to the same hidden path.
                        File newFile = new File(ALBUM_DIR + file.getName());
                        Log.e("new path", ALBUM_DIR + file.getName());
                        // A hidden file of the same name, from another folder, is not overwritten;
                        // this file then stays where it is.
                        if (newFile.exists()) {
                            continue;
                        }
                        // renameTo can fail, for example when source and target are on different
                        // storage volumes. The else branch then copies the content and deletes the
                        // original instead, or leaves the file where it is when the copy fails.
                        if (file.renameTo(newFile)) {
                            try {
                                // The media store row is removed by the old path, so the gallery
                                // no longer lists the file at its former location.
                                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                                // item carries only the path, so contains and indexOf find the
                                // saved entry through MediaItem's equals.
                                MediaItem item = new MediaItem();
                                item.setPath(filePath);
                                if (imageList.contains(item) && imageList.indexOf(item) != -1) {
                                    int pos = imageList.indexOf(item);
                                    // The new entry takes its path and name from the original File
                                    // and the remaining fields from the saved image entry. The
                                    // hidden list is written before the entry is removed from the
                                    // image list.
                                    HiddenInfo info = new HiddenInfo();
                                    info.setPath(file.getPath());
                                    info.setName(file.getName());
                                    info.setBucketName(imageList.get(pos).getBucketName());
                                    info.setOrientation(imageList.get(pos).getOrientation());
                                    info.setDuration(imageList.get(pos).getDuration());
                                    info.setOriginalPath(imageList.get(pos).getPath());
                                    info.setDateTaken(Long.valueOf(imageList.get(pos).getDateTaken()));
                                    info.setBucketId(imageList.get(pos).getBucketId());
                                    info.setDateModified(imageList.get(pos).getDateModified());
                                    info.setMediaType(imageList.get(pos).getMediaType());
                                    hiddeninfoList.add(info);
                                    GalleryPrefs.setHiddenPhotos(activity, gson.toJson(hiddeninfoList));
                                    imageList.remove(pos);
                                    GalleryPrefs.setImageList(activity, gson.toJson(imageList));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only files moved by renameTo advance the counter and publish
                            // progress; files moved through the copy branch below do not.
                            hiddenCount++;
                            this.publishProgress(new String[]{hiddenCount + "/" + totalCount});
                        } else {
                            // A copy that throws skips the file: the original, its media store row
                            // and its saved entry all stay as they were.
                            try {
                                copyFile(file, newFile);
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                continue;
                            }
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                            MediaItem item = new MediaItem();
                            item.setPath(filePath);
                            if (imageList.contains(item) && imageList.indexOf(item) != -1) {
                                int pos = imageList.indexOf(item);
                                HiddenInfo info = new HiddenInfo();
                                info.setPath(file.getPath());
                                info.setName(file.getName());
                                info.setBucketName(imageList.get(pos).getBucketName());
                                info.setOrientation(imageList.get(pos).getOrientation());
                                info.setDuration(imageList.get(pos).getDuration());
                                info.setOriginalPath(imageList.get(pos).getPath());
                                info.setDateTaken(Long.valueOf(imageList.get(pos).getDateTaken()));
                                info.setBucketId(imageList.get(pos).getBucketId());
                                info.setDateModified(imageList.get(pos).getDateModified());
                                info.setMediaType(imageList.get(pos).getMediaType());
                                hiddeninfoList.add(info);
                                GalleryPrefs.setHiddenPhotos(activity, gson.toJson(hiddeninfoList));
                                imageList.remove(pos);
                                GalleryPrefs.setImageList(activity, gson.toJson(imageList));
                            }
                            // The original is deleted only after the copy succeeded and the
                            // bookkeeping above ran.
                            file.delete();
                        }
                    }
                }
                bucketImageCursor.close();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // Videos follow the same steps as images, against the video table and the saved video
            // list. Each part has its own catch, so a failure in the image part does not stop this
            // part.
            try {
                String[] videoProjection = new String[]{MediaStore.MediaColumns.DATA, "datetaken", "date_modified", "duration"};
                Cursor mCursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, "bucket_id = ?", new String[]{this.albumId}, "datetaken DESC");
                // totalItem is the bucket's video count, the denominator for the video progress
                // messages.
                final int totalItem = mCursor.getCount();
                if (mCursor.getCount() > 0) {
                    List<MediaItem> videoList;
                    if (GalleryPrefs.getVideoList(activity).equals("")) {
                        videoList = new ArrayList();
                    } else {
                        videoList = (List) gson.fromJson(GalleryPrefs.getVideoList(activity), albumListType);
                    }
                    mCursor.getColumnIndex("duration");
                    for (int windex = 0; windex < mCursor.getCount(); windex++) {
                        mCursor.moveToPosition(windex);
                        String filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File file = new File(filePath);
                        File newFile = new File(ALBUM_DIR + file.getName());
                        Log.e("new path", ALBUM_DIR + file.getName());
                        // A hidden file of the same name, from another folder, is not overwritten;
                        // this file then stays where it is.
                        if (newFile.exists()) {
                            continue;
                        }
                        if (file.renameTo(newFile)) {
                            try {
                                activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                                MediaItem item = new MediaItem();
                                item.setPath(filePath);
                                if (videoList.contains(item) && videoList.indexOf(item) != -1) {
                                    int pos = videoList.indexOf(item);
                                    HiddenInfo info = new HiddenInfo();
                                    info.setPath(file.getPath());
                                    info.setName(file.getName());
                                    info.setBucketName(videoList.get(pos).getBucketName());
                                    info.setOrientation(videoList.get(pos).getOrientation());
                                    info.setDuration(videoList.get(pos).getDuration());
                                    info.setOriginalPath(videoList.get(pos).getPath());
                                    info.setDateTaken(Long.valueOf(videoList.get(pos).getDateTaken()));
                                    info.setBucketId(videoList.get(pos).getBucketId());
                                    info.setDateModified(videoList.get(pos).getDateModified());
                                    info.setMediaType(videoList.get(pos).getMediaType());
                                    hiddeninfoList.add(info);
                                    GalleryPrefs.setHiddenPhotos(activity, gson.toJson(hiddeninfoList));
                                    videoList.remove(pos);
                                    GalleryPrefs.setVideoList(activity, gson.toJson(videoList));
                                }
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                            hiddenCount++;
                            this.publishProgress(new String[]{hiddenCount + "/" + totalItem});
                        } else {
                            try {
                                copyFile(file, newFile);
                            } catch (IOException e5) {
                                e5.printStackTrace();
                                continue;
                            }
                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                            MediaItem item = new MediaItem();
                            item.setPath(filePath);
                            if (videoList.contains(item) && videoList.indexOf(item) != -1) {
                                int pos = videoList.indexOf(item);
                                HiddenInfo info = new HiddenInfo();
                                info.setPath(file.getPath());
                                info.setName(file.getName());
                                info.setBucketName(videoList.get(pos).getBucketName());
                                info.setOrientation(videoList.get(pos).getOrientation());
                                info.setDuration(videoList.get(pos).getDuration());
                                info.setOriginalPath(videoList.get(pos).getPath());
                                info.setDateTaken(Long.valueOf(videoList.get(pos).getDateTaken()));
                                info.setBucketId(videoList.get(pos).getBucketId());
                                info.setDateModified(videoList.get(pos).getDateModified());
                                info.setMediaType(videoList.get(pos).getMediaType());
                                hiddeninfoList.add(info);
                                GalleryPrefs.setHiddenPhotos(activity, gson.toJson(hiddeninfoList));
                                videoList.remove(pos);
                                GalleryPrefs.setVideoList(activity, gson.toJson(videoList));
                            }
                            file.delete();
                        }
                    }
                }
                mCursor.close();
            } catch (Exception e6) {
                e6.printStackTrace();
            }
            // Same broadcast as refreshMediaScanner, sent from the worker thread once both parts
            // are done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Runs on the main thread for each publishProgress, showing for example "3/10  Hide
         * Album... ".
         */
        protected void onProgressUpdate(String... s) {
            super.onProgressUpdate(s);
            progressDialog.setMessage("" + s[0] + "  Hide Album... ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Hide Album... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            listener.initViews();
        }
    }

    //remove the album's media from the media store and saved lists, then drop it from the adapter
    public class DeleteAlbumTask extends AsyncTask<Object, String, String> {
        /**
         * Both fields are set in doInBackground and read in onPostExecute. AsyncTask makes values
         * set in doInBackground visible in onPostExecute.
         */
        int albumPosition;
        String albumId;

        protected String doInBackground(Object... objects) {
            // Arguments arrive in the order confirmDelete packs them: album id first, position
            // second.
            albumId = (String) objects[0];
            albumPosition = (Integer) objects[1];
            try {
                String[] projection = new String[]{MediaStore.MediaColumns.DATA, "datetaken", "date_modified"};
                // Images of the bucket. Only DATA is read, to find each media store row and saved
                // entry by path.
                Cursor bucketImageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", new String[]{this.albumId}, "datetaken DESC");
                bucketImageCursor.getCount();
                if (bucketImageCursor.getCount() > 0) {
                    List<MediaItem> imageList;
                    if (GalleryPrefs.getImageList(activity).equals("")) {
                        imageList = new ArrayList();
                    } else {
                        imageList = (List) gson.fromJson(GalleryPrefs.getImageList(activity), albumListType);
                    }
                    for (int cnt = 0; cnt < bucketImageCursor.getCount(); cnt++) {
                        bucketImageCursor.moveToPosition(cnt);
                        String path = bucketImageCursor.getString(bucketImageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File file = new File(path);
                        try {
                            // Only the media store row and the saved entry are removed here; this
                            // task does not call delete on the file itself.
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                            MediaItem item = new MediaItem();
                            item.setPath(path);
                            // The image list is written back only when it held the path, so a file
                            // missing from the saved list causes no write.
                            if (imageList.contains(item)) {
                                if (imageList.indexOf(item) != -1) {
                                    imageList.remove(imageList.indexOf(item));
                                }
                                GalleryPrefs.setImageList(activity, gson.toJson(imageList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                bucketImageCursor.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                String[] videoProjection = new String[]{MediaStore.MediaColumns.DATA, "datetaken", "date_modified", "duration"};
                Cursor mCursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, "bucket_id = ?", new String[]{this.albumId}, "datetaken DESC");
                mCursor.getCount();
                if (mCursor.getCount() > 0) {
                    ArrayList<MediaItem> videoList;
                    if (GalleryPrefs.getVideoList(activity).equals("")) {
                        videoList = new ArrayList();
                    } else {
                        // The cast to ArrayList holds because Gson builds a List type as an
                        // ArrayList by default.
                        videoList = (ArrayList) gson.fromJson(GalleryPrefs.getVideoList(activity), albumListType);
                    }
                    mCursor.getColumnIndex("duration");
                    for (int windex = 0; windex < mCursor.getCount(); windex++) {
                        mCursor.moveToPosition(windex);
                        String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File file = new File(path);
                        try {
                            activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getPath()});
                            MediaItem item = new MediaItem();
                            item.setPath(path);
                            if (videoList.contains(item)) {
                                if (videoList.indexOf(item) != -1) {
                                    videoList.remove(videoList.indexOf(item));
                                }
                                GalleryPrefs.setVideoList(activity, gson.toJson(videoList));
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                mCursor.close();
            } catch (Exception videoerror) {
                videoerror.printStackTrace();
            }
            // Same scan broadcast as in HideAlbumTask, sent from the worker thread after both
            // parts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Delete Album... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissal errors are ignored so that the row removal below still runs.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            // Sends the scan broadcast once more, this time from the main thread.
            refreshMediaScanner();
            // albumPosition is a primitive int, so remove(int) drops the element at that index
            // rather than searching for an equal object. notifyDataSetChanged then rebinds every
            // row, so each listener captures its new position.
            albums.remove(albumPosition);
            notifyDataSetChanged();
            Toast.makeText(activity, "Album deleted", Toast.LENGTH_LONG).show();
        }
    }
}
