/*
 * Prepares each test's device. setUp empties one shared storage folder, fixes the zone to UTC,
 * makes AsyncTasks run their background part on the calling thread, and resets the static state
 * that the app and FileProvider keep. It then registers the MediaStore provider, grants storage
 * permissions, starts a catalog server that the splash is pointed at, and writes four sample
 * files. scan drives the splash as a user would, and tearDown restores the zone and stops the
 * server; setUp must run before either.
 */
package teltara.gallery;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.splashexit_36.Activitiess.Splash_Activity1;
import teltara.gallery.splashexit_36.utils.AppConfig;
import teltara.gallery.stubs.CatalogServer;
import teltara.gallery.stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app under Robolectric: the MediaStore stand-in, the app catalog
 * stand-in on this machine, the storage permissions a user grants, and a few media files in two
 * or more folders of external storage. Also what a device keeps fixed but the JVM shares
 * between tests: one storage folder, the zone, the app's static selection flags.
 */
public final class Device {
    /**
     * The machine's zone, read once when the class loads, before any setUp changes it.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    static File storage;
    public static CatalogServer catalog;
    public static File camera, screenshots, clips;

    public static void setUp() throws Exception {
        // One external storage folder for every test, emptied first: the app's classes keep
        // folders under it in static finals (the hidden folder) from the test that loads them
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        empty(storage);
        // External storage then resolves to this folder, so every path the app builds from it
        // lands here.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // the date sections of the sample media, whatever the machine's zone
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // AsyncTasks run their background part at once; idle() delivers the rest
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // The background part has finished by the time execute returns.
                command.run();
            }
        });
        // These static flags keep the previous test's selection state unless reset.
        PhotosFragment.selectionMode = false;
        VideoListFragment.isSelecting = false;
        // FileProvider keeps the roots it read in a static cache, from a test with another files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh server for each test, stopped in tearDown; catalogBaseUrl is set only after
        // start, from the running server.
        catalog = new CatalogServer(CatalogServer.DATA_FILE);
        catalog.start(0);
        AppConfig.catalogBaseUrl = catalog.getBaseUrl();
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        screenshots = new File(root, "Pictures/Screenshots");
        clips = new File(root, "Movies/Clips");
        // two days apart, so the date sections differ
        image(new File(camera, "beach.jpg"), Color.BLUE, 1700000000000L);
        image(new File(camera, "anchor.jpg"), Color.RED, 1700000000000L - 86400000L);
        image(new File(screenshots, "chart.png"), Color.GREEN, 1700000000000L - 2 * 86400000L);
        media(new File(clips, "clip.mp4"), new byte[64], 1700000000000L);
    }

    /** A tap on the splash's start image, as a user gives it: scans MediaStore into the stored lists. */
    public static Splash_Activity1 scan() {
        // setup runs the splash through to resumed before the start view is clicked.
        Splash_Activity1 splash = Robolectric.buildActivity(Splash_Activity1.class).setup().get();
        splash.findViewById(R.id.strathere).performClick();
        return splash;
    }

    public static void tearDown() {
        TimeZone.setDefault(ZONE);
        // The null check covers a setUp that failed before the server was made.
        if (catalog != null) {
            catalog.stop();
        }
    }

    public static void empty(File dir) {
        // Deletes depth-first, since File.delete fails on a folder that still holds files; dir
        // itself stays.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                empty(file);
            }
            file.delete();
        }
    }

    public static void image(File file, int color, long time) throws IOException {
        // A solid 4 by 3 bitmap, written as PNG when the name ends in .png and as JPEG at quality
        // 90 otherwise.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Set after the write, since writing would move the last-modified time.
        file.setLastModified(time);
    }

    public static void media(File file, byte[] data, long time) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        file.setLastModified(time);
    }
}
