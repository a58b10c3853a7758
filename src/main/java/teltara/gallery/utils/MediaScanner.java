/*
 * Builds the album lists for the pickers from MediaStore queries and from folders on disk.
 * buildAlbumList runs addBuckets over images first and videos second, merging rows of the same
 * bucket into one album, then appends the empty folders found under the stored base paths.
 * countMediaInBucket asks both tables again for one bucket, and getExternalStoragePaths lists
 * removable volumes straight from the file system. Nothing is cached: each call queries afresh.
 */
package teltara.gallery.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import teltara.gallery.model.Album;

/**
 * Reads storage volumes and MediaStore for the album pickers and album counts.
 */
public class MediaScanner {

    /**
     * The roots of the removable volumes, the folders directly under /storage, such as
     * "/storage/1234-ABCD". Internal storage ("emulated", "self" and the primary external
     * storage) is left out.
     */
    public static List<String> getExternalStoragePaths() {
        List<String> paths = new ArrayList<String>();
        // listFiles returns null when /storage is missing or unreadable, and the list is then
        // empty.
        File[] volumes = new File("/storage").listFiles();
        if (volumes == null) {
            return paths;
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (File volume : volumes) {
            String name = volume.getName();
            // The "/" added to the volume path keeps a volume such as /storage/sd from being
            // dropped just because the primary path starts with /storage/sdcard.
            if (!volume.isDirectory() || name.equals("emulated") || name.equals("self")
                    || primary.equals(volume.getAbsolutePath()) || primary.startsWith(volume.getAbsolutePath() + "/")) {
                continue;
            }
            paths.add(volume.getAbsolutePath());
        }
        return paths;
    }

    /**
     * The folders the move and copy pickers offer: one album per MediaStore bucket of images and
     * videos, newest first, with the newest file as its cover (getPath) and the number of files
     * as its count; then each empty folder under the album base paths stored in
     * GalleryPrefs.getPathList (a new album), with the folder itself as its path.
     */
    public ArrayList<Album> buildAlbumList(Context context) {
        ArrayList<Album> albums = new ArrayList<Album>();
        // Images run first, so a bucket holding both keeps an image cover and the image media
        // type, and its videos only raise the count.
        addBuckets(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0", albums);
        addBuckets(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1", albums);

        String json = GalleryPrefs.getPathList(context);
        if (!json.equals("")) {
            List<String> basePaths = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            for (String basePath : basePaths) {
                // A base path that is missing or is not a folder lists as null and is skipped.
                File[] folders = new File(basePath).listFiles();
                if (folders == null) {
                    continue;
                }
                for (File folder : folders) {
                    File[] files = folder.listFiles();
                    // A plain file lists as null and a folder with files has a length above 0, so
                    // only empty folders pass; each gets count 0 and the folder itself as cover.
                    if (files != null && files.length == 0) {
                        Album album = new Album();
                        album.setBucketName(folder.getName());
                        album.setCoverPath(folder.getPath());
                        album.setItemCount(0);
                        albums.add(album);
                    }
                }
            }
        }
        return albums;
    }

    private void addBuckets(Context context, Uri uri, String mediaType, ArrayList<Album> albums) {
        // Only images have an orientation column; video covers stay at 0.
        boolean isImage = mediaType.equals("0");
        String[] projection = isImage
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN};
        // Sorted newest first, so the first row of each bucket, the one that creates its album,
        // supplies the cover path and date. The Images column constants name the same columns in
        // the video table.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return;
        }
        int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        int orientationIndex = isImage ? cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION) : -1;
        while (cursor.moveToNext()) {
            Album album = new Album();
            album.setBucketId(cursor.getString(idIndex));
            // The probe carries only the bucket id. A match means an album for this bucket already
            // exists, made by this query or by the image one, and the row just adds one to its
            // count. Example: two Camera images and one Camera video end as one Camera album with
            // a count of 3.
            int index = albums.indexOf(album);
            if (index != -1) {
                Album existing = albums.get(index);
                existing.setItemCount(existing.getPhotoCount() + 1);
                continue;
            }
            album.setBucketName(cursor.getString(nameIndex));
            album.setCoverPath(cursor.getString(dataIndex));
            album.setDate(cursor.getString(dateIndex));
            album.setMediaType(mediaType);
            if (orientationIndex != -1) {
                album.setOrientation(cursor.getInt(orientationIndex));
            }
            album.setItemCount(1);
            albums.add(album);
        }
        cursor.close();
    }

    /** The number of images and videos MediaStore holds in the bucket. */
    public int countMediaInBucket(String bucketId, Context context) {
        return count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId)
                + count(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId);
    }

    private int count(Context context, Uri uri, String bucketId) {
        // Only the bucket id column is fetched, since the row count is all that is used.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.BUCKET_ID},
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId}, null);
        // A null cursor, returned when the query cannot run, counts as 0.
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
