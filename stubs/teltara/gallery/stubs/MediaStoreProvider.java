/*
 * Stand-in for the device's media provider (MediaStore, authority "media"), not Android's:
 * Robolectric has no media provider, so the start and the tests register this one. It answers
 * content://media/external/images/media and content://media/external/video/media from the files
 * under external storage, walked at every query (folders and files whose names start with "."
 * are left out, as MediaStore leaves hidden ones out), plus the rows inserted by _data while
 * their files exist. What a file can't tell (a video's duration and frame size, orientation) is 0 or "".
 * Selections: "column = ?" or "column = 'value'" terms joined by AND; sort orders: "column
 * [ASC|DESC]", comma separated. Deleting a row deletes its file, as on a device. The internal
 * volume answers empty.
 */
package teltara.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Insert and delete notify no content observers here, and query sets no notification URI on its
 * cursor. The device's media provider does both, so an observer of these URIs is never told of a
 * change here.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int IMAGES = 1;
    private static final int VIDEO = 2;
    private static final int INTERNAL = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the collection URIs match. An item URI, such as the one insert returns
        // (".../media/5"), gives null from query and 0 from delete here, while the device's
        // provider answers it for that one row.
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(AUTHORITY, "internal/images/media", INTERNAL);
        MATCHER.addURI(AUTHORITY, "internal/video/media", INTERNAL);
    }

    // the MediaStore column names
    private static final String[] COLUMNS = {"_id", "_data", "title", "_display_name", "datetaken",
            "date_added", "date_modified", "bucket_display_name", "bucket_id", "mime_type",
            "orientation", "width", "height", "duration", "_size", "resolution"};

    // extension -> mime type
    private static final Map<String, String> IMAGE_TYPES = new HashMap<String, String>();
    private static final Map<String, String> VIDEO_TYPES = new HashMap<String, String>();

    static {
        IMAGE_TYPES.put("jpg", "image/jpeg");
        IMAGE_TYPES.put("jpeg", "image/jpeg");
        IMAGE_TYPES.put("png", "image/png");
        IMAGE_TYPES.put("gif", "image/gif");
        IMAGE_TYPES.put("webp", "image/webp");
        IMAGE_TYPES.put("bmp", "image/bmp");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("avi", "video/avi");
    }

    // per table: path -> the values inserted for it
    private final Map<Integer, Map<String, ContentValues>> inserted = new HashMap<Integer, Map<String, ContentValues>>();
    // path -> _id, kept for as long as the provider lives
    private final Map<String, Long> ids = new HashMap<String, Long>();

    @Override
    public boolean onCreate() {
        inserted.put(IMAGES, new LinkedHashMap<String, ContentValues>());
        inserted.put(VIDEO, new LinkedHashMap<String, ContentValues>());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int table = MATCHER.match(uri);
        if (table == UriMatcher.NO_MATCH) {
            return null;
        }
        String[] columns = projection != null ? projection : COLUMNS;
        for (String column : columns) {
            checkColumn(column);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        if (table == INTERNAL) {
            return cursor;
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(table)) {
            if (matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        sort(rows, sortOrder);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int table = MATCHER.match(uri);
        if (table != IMAGES && table != VIDEO) {
            return null;
        }
        String path = values.getAsString("_data");
        inserted.get(table).put(path, new ContentValues(values));
        return ContentUris.withAppendedId(uri, idOf(path));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int table = MATCHER.match(uri);
        if (table != IMAGES && table != VIDEO) {
            return 0;
        }
        int count = 0;
        for (Map<String, Object> row : rows(table)) {
            if (matches(row, selection, selectionArgs)) {
                String path = (String) row.get("_data");
                inserted.get(table).remove(path);
                new File(path).delete();
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows can't be changed here, while the device's provider updates the matching rows and
        // returns their count.
        throw new UnsupportedOperationException("MediaStoreProvider stand-in: update is not supported");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the device's provider returns the MIME type of a collection or
        // item URI.
        return null;
    }

    // the rows of a table: media files under external storage, then inserted paths still on disk
    private List<Map<String, Object>> rows(int table) {
        Map<String, String> types = table == IMAGES ? IMAGE_TYPES : VIDEO_TYPES;
        List<File> files = new ArrayList<File>();
        walk(Environment.getExternalStorageDirectory(), types, files);
        Map<String, ContentValues> added = inserted.get(table);
        for (Iterator<String> it = added.keySet().iterator(); it.hasNext(); ) {
            File file = new File(it.next());
            if (!file.isFile()) {
                it.remove();
            } else if (!files.contains(file)) {
                files.add(file);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (File file : files) {
            rows.add(describe(file, table, types, added.get(file.getPath())));
        }
        return rows;
    }

    private static void walk(File dir, Map<String, String> types, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            // Only names starting with "." are left out. A folder holding a .nomedia file is still
            // listed here, though the device's media scanner leaves its contents out.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                walk(child, types, out);
            } else if (types.containsKey(extension(child))) {
                out.add(child);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private Map<String, Object> describe(File file, int table, Map<String, String> types, ContentValues values) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File parent = file.getParentFile();
        int width = 0;
        int height = 0;
        if (table == IMAGES) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("_id", idOf(file.getPath()));
        row.put("_data", file.getPath());
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("_display_name", name);
        row.put("datetaken", file.lastModified());
        // The file's modification time stands in for date_added here, while on a device it is when
        // the row was added to the provider.
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("bucket_display_name", parent.getName());
        row.put("bucket_id", parent.getPath().toLowerCase().hashCode());
        row.put("mime_type", types.get(extension(file)));
        row.put("orientation", 0);
        row.put("width", width);
        row.put("height", height);
        row.put("duration", 0L);
        row.put("_size", file.length());
        row.put("resolution", width > 0 && height > 0 ? width + "x" + height : "");
        // values given on insert stand, as in a real row
        if (values != null) {
            for (String key : values.keySet()) {
                if (row.containsKey(key) && !key.equals("_id") && !key.equals("_data")) {
                    row.put(key, values.get(key));
                }
            }
        }
        return row;
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            // A file deleted and made again at the same path gets its old _id back here, while the
            // device's provider gives it a new one.
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private static void checkColumn(String column) {
        if (!Arrays.asList(COLUMNS).contains(column)) {
            throw new IllegalArgumentException("MediaStoreProvider stand-in: no such column: " + column);
        }
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().length() == 0) {
            return true;
        }
        int argIndex = 0;
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            String[] parts = term.split("=", 2);
            if (parts.length != 2) {
                throw new IllegalArgumentException("MediaStoreProvider stand-in: unsupported selection: " + selection);
            }
            String column = parts[0].trim();
            checkColumn(column);
            String value = parts[1].trim();
            if (value.equals("?")) {
                value = args[argIndex++];
            } else if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            Object actual = row.get(column);
            if (actual == null || !String.valueOf(actual).equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        final String[] terms = (sortOrder == null || sortOrder.trim().length() == 0 ? "_id" : sortOrder).split(",");
        for (String term : terms) {
            checkColumn(term.trim().split("\\s+")[0]);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> r1, Map<String, Object> r2) {
                for (String term : terms) {
                    // Only the first two words of each term count. In "title COLLATE NOCASE" the
                    // collation is ignored and the sort is case-sensitive, while the device's
                    // provider applies it.
                    String[] parts = term.trim().split("\\s+");
                    int c = compareValues(r1.get(parts[0]), r2.get(parts[0]));
                    if (c != 0) {
                        return parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static int compareValues(Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            return Long.compare(((Number) v1).longValue(), ((Number) v2).longValue());
        }
        return String.valueOf(v1).compareTo(String.valueOf(v2));
    }
}
