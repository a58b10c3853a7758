/*
 * Shows a grid of promoted apps built from a cached JSON reply, plus a blinking start image that
 * scans device images and videos into stored lists before opening the next splash screen. In
 * onCreate, checkElapsedTime compares the saved fetch time with now. It then either builds the
 * grid through showCachedApps, or calls fetchSplashData, which on a background thread stores a
 * fresh reply and time and runs the check again. The splashLoaded flag stops showCachedApps from
 * starting another fetch once a reply has arrived. An interstitial ad is created and loaded in
 * onCreate, reloaded after each close, and shown after the media scan. Back presses hand over to
 * BackActivity once apps are loaded and the device is online; otherwise a second press within two
 * seconds exits.
 */
package teltara.gallery.splashexit_36.Activitiess;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import teltara.gallery.R;
import teltara.gallery.model.MediaItem;
import teltara.gallery.splashexit_36.Model.AppEntry;
import teltara.gallery.splashexit_36.adapter.AppListAdapter;
import teltara.gallery.splashexit_36.utils.ApiClient;
import teltara.gallery.splashexit_36.utils.ApiClient.ResponseCallback;
import teltara.gallery.splashexit_36.utils.AppConfig;
import teltara.gallery.splashexit_36.utils.AppPrefs;
import teltara.gallery.utils.GalleryPrefs;

public class Splash_Activity1 extends AppCompatActivity {

    /**
     * Loaded from R.anim.blink in initViews and attached to the start image so it blinks until
     * tapped.
     */
    Animation blinkAnimation;
    AppPrefs prefs;

    GridView gridView;
    private ImageView startImage;
    /**
     * Milliseconds from the saved fetch time to now; when parsing fails it keeps its previous
     * value, which is 0 on a fresh instance.
     */
    private long timeDiffMs = 0;
    /**
     * Whole hours, truncated, so 5 h 59 min counts as 5.
     */
    private int hoursElapsed = 0;

    /**
     * onBackPressed hands over to BackActivity only while this is 0; onCreate resets it.
     */
    int backCount = 0;

    private InterstitialAd interstitialAd;

    Gson gson = new Gson();
    /**
     * Static, so it keeps its value across instances of this activity within the process; it
     * becomes true once a non-empty cached "data" array is parsed, and onBackPressed reads it.
     */
    public static boolean appsLoaded = false;


    /**
     * Set in the fetch success callback, so it also covers replies that turn out to hold no apps.
     */
    private boolean splashLoaded = false;


    /**
     * The same listener receives both buttons, so callers must switch on the button id they are
     * given.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create().show();
    }

    private void checkElapsedTime() {

        Calendar c = Calendar.getInstance();
        // Formatting now and parsing it back drops milliseconds, so both times compared below have
        // whole-second precision; saveSplashTime must keep this exact pattern.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        String saved_time = prefs.getString("time_of_get_app_splash");

        try {
            Date date1 = df.parse(formattedDate);
            // When the saved time cannot be parsed, the exception path sets 0 hours; on a fresh
            // instance timeDiffMs is still 0, so the cache path is taken and an empty cache leads
            // to a fetch.
            Date date2 = df.parse(saved_time);
            // Example: saved 08:00:00 and now 13:30:00 on the same day gives 19,800,000 ms, which
            // is 5 hours, so the cache is used; at 14:00:00 it is 6 hours and a fetch runs if
            // online. A clock set back gives a negative difference, which also fetches when
            // online.
            timeDiffMs = (date1.getTime() - date2.getTime());
            hoursElapsed = (int) (timeDiffMs / (60 * 60 * 1000));

        } catch (Exception e) {
            e.printStackTrace();
            hoursElapsed = 0;
        }

        // the cached list is reused for 6 hours, or while offline
        if ((timeDiffMs >= 0 && hoursElapsed < 6) || !isNetworkAvailable()) {
            showCachedApps();
        } else {
            fetchSplashData();
        }
    }


    /**
     * Must run before checkElapsedTime, because showCachedApps sets the adapter on gridView.
     */
    private void initViews() {
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        gridView = (GridView) findViewById(R.id.mainmore);
         startImage = (ImageView) findViewById(R.id.strathere);
        startImage.setAnimation(blinkAnimation);
        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On Android 6 and later the scan runs only if both storage permissions are
                // already held; otherwise the tap only triggers a request, and a later tap is
                // needed after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkStoragePermission()) {
                        scanMediaLibrary();
                    }
                } else {
                    scanMediaLibrary();
                }
            }
        });

    }

    /**
     * Returns true only when both permissions are granted; otherwise it requests just the missing
     * ones with code 2000, which onRequestPermissionsResult matches.
     */
    private boolean checkStoragePermission() {
        int write_per = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_per = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (write_per != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (read_per != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 2000);
            return false;
        }
        return true;
    }


    private void fetchSplashData() {
        // The request runs on its own thread so the network call stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiClient.get("", "splash_36/" + AppConfig.splashPath, false, new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        // Set before the cache is re-read, so a reply with an empty body or an
                        // empty "data" array does not start another fetch from showCachedApps.
                        splashLoaded = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // The raw body is stored as is; a body that is not JSON or lacks "data"
                        // ends in the JSONException catch of showCachedApps.
                        prefs.putString("splash1_json", response);
                        saveSplashTime();
                        // saveSplashTime has just stamped the time, so this check sees about 0
                        // elapsed hours and goes to showCachedApps, which parses the reply just
                        // stored.
                        checkElapsedTime();
                    }

                    @Override
                    public void onFailure(int code, String failureResponse) {

                    }
                });
            }
        }).start();
    }

    /**
     * Builds the grid from the cached "splash1_json". A missing, empty or empty-array cache falls
     * back to a fetch, unless this activity has already had a reply.
     */
    private void showCachedApps() {
        String appsJSON = prefs.getString("splash1_json");
        if (!TextUtils.isEmpty(appsJSON)) {
            try {
                final JSONObject mainObj = new JSONObject(appsJSON);
                // getJSONArray throws when "data" is missing, and getString below throws for a
                // missing key in any entry; either way the catch logs it and the grid adapter is
                // left unchanged.
                JSONArray array = mainObj.getJSONArray("data");
                if (array.length() > 0) {
                    // Set before the grid is shown; onBackPressed uses it to decide whether to
                    // open BackActivity.
                    appsLoaded = true;
                    // Cleared first, so re-reading the cache after a fetch replaces the list
                    // instead of appending duplicates.
                    apps.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);

                        String appName = object1.getString("application_name");
                        String appLink = object1.getString("application_link");
                        String appIcon = object1.getString("icon");
                        // The "icon" value is a file name appended to a fixed image base path;
                        // name and link are passed through unchanged.
                        apps.add(new AppEntry("http://apps-catalog.example/images/" + appIcon, appName, appLink));
                    }

                    // The adapter wraps the same apps list the item click listener indexes, so
                    // grid positions match list indices.
                    final AppListAdapter adapter = new AppListAdapter(this, apps);

                    // This method can run after a fetch started on a background thread, so the
                    // adapter is attached on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setAdapter(adapter);
                        }
                    });

                } else {
                    // An empty array, like an empty or absent JSON, fetches only if nothing has
                    // been fetched yet in this activity.
                    if (!splashLoaded) {
                        fetchSplashData();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!splashLoaded) {
            fetchSplashData();
        }
    }

    private ArrayList<AppEntry> apps = new ArrayList<>();


    private InterstitialAd createInterstitial() {

        InterstitialAd ad = new InterstitialAd(this);

        // The ad unit id comes from string resources.
        ad.setAdUnitId(getString(R.string.interstitial_full_screen));


        ad.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next showInterstitialIfReady call.
                loadInterstitial();
            }


        });
        return ad;
    }


    private void loadInterstitial() {
        // Needs interstitialAd assigned first; onCreate creates it before the first load.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialIfReady() {

        //run the interstitial here
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Runs on the UI thread from the start-image tap and merges MediaStore images and videos into
     * the lists stored in GalleryPrefs, then opens the next splash screen.
     */
    public void scanMediaLibrary() {

        Type type = new TypeToken<List<MediaItem>>() {
        }.getType();
        ArrayList<MediaItem> images;
        // An empty stored string means no saved list yet; otherwise the saved JSON is read back
        // into MediaItem objects with Gson.
        if (GalleryPrefs.getImageList(Splash_Activity1.this).equals("")) {
            images = new ArrayList<>();
        } else {
            images = gson.fromJson(GalleryPrefs.getImageList(Splash_Activity1.this), type);
        }
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION


        };
        ContentResolver contentResolver = getContentResolver();
        // Newest first by DATE_TAKEN, so new items are appended to the stored list in that order.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // With a null cursor the stored image list is left as it was.
        if (cursor != null) {
            int bucketDisplayName = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int title = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int orientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String date_taken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String date_modif = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title_ima = cursor.getString(title);
                String np = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {

                    MediaItem dto = new MediaItem();
                    dto.setPath(np);
                    dto.setTitle(title_ima);
                    // A missing DATE_TAKEN or DATE_MODIFIED is replaced by the scan time in
                    // milliseconds, written as a string.
                    dto.setDateTaken(date_taken != null ? date_taken : String.valueOf(System.currentTimeMillis()));
                    dto.setDateModified(date_modif != null ? date_modif : String.valueOf(System.currentTimeMillis()));
                    dto.setBucketName(cursor.getString(bucketDisplayName));
                    dto.setBucketId(cursor.getString(bucketId));
                    // "0" marks an image here and "1" marks a video below.
                    dto.setMediaType("0");
                    dto.setResolution("");
                    dto.setOrientation(0);
                    // Duplicates are judged by MediaItem's equals, so rescanning only appends
                    // items not already stored.
                    if (!images.contains(dto)) {
                        images.add(dto);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }


            // Written back even when nothing new was found, replacing the stored string with the
            // merged list.
            GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(images));

            cursor.close();


        }


        Type type1 = new TypeToken<List<MediaItem>>() {
        }.getType();
        ArrayList<MediaItem> videos;
        // Same merge as for images, applied to the stored video list.
        if (GalleryPrefs.getVideoList(Splash_Activity1.this).equals("")) {
            videos = new ArrayList<>();
        } else {
            videos = gson.fromJson(GalleryPrefs.getVideoList(Splash_Activity1.this), type1);
        }
        String[] projection1 = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        };
        ContentResolver contentResolver1 = getContentResolver();
        Cursor cursor1 = contentResolver1.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection1, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor1 != null) {
            int bucketDisplayName1 = cursor1
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketId1 = cursor1.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int title1 = cursor1.getColumnIndex(MediaStore.Video.Media.TITLE);
            int resolution = cursor1.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int duration = cursor1.getColumnIndex(MediaStore.Video.Media.DURATION);
            for (int i = 0; i < cursor1.getCount(); i++) {
                cursor1.moveToPosition(i);
                String date_taken1 = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String date_modif1 = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String title_ima1 = cursor1.getString(title1);
                String np1 = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                try {
                    MediaItem dto1 = new MediaItem();
                    dto1.setPath(np1);
                    dto1.setTitle(title_ima1);
                    dto1.setDateTaken(date_taken1 != null ? date_taken1 : String.valueOf(System.currentTimeMillis()));
                    if(date_modif1!=null){
                        dto1.setDateModified(date_modif1);
                    }else {
                        dto1.setDateModified(String.valueOf(System.currentTimeMillis()));
                    }
                    dto1.setBucketName(cursor1.getString(bucketDisplayName1));
                    dto1.setBucketId(cursor1.getString(bucketId1));
                    dto1.setMediaType("1");
                    // Videos keep the RESOLUTION column; images store an empty resolution.
                    dto1.setResolution(cursor1.getString(resolution));
                    long timeInMillisec = cursor1.getLong(duration);
                    int videoS = (int) (timeInMillisec / 1000) % 60;
                    long videoM = (timeInMillisec / (1000 * 60)) % 60;
                    long videoH = (timeInMillisec / (1000 * 60 * 60)) % 24;
                    // The stored duration is the raw DURATION value in milliseconds.
                    dto1.setDuration(timeInMillisec);
                    dto1.setOrientation(0);
                    if (!videos.contains(dto1)) {
                        videos.add(dto1);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            // As with images, the merged list overwrites the stored video list even if unchanged.
            GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(videos));

            cursor1.close();


        }
        // Started only after both lists are saved, so the next screen can read them.
        startActivity(new Intent(Splash_Activity1.this, Splash_Activity_2.class));
        // The ad shows only if one has finished loading.
        showInterstitialIfReady();

    }

    public boolean isNetworkAvailable() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Connecting counts as available, so a network still being set up also counts as online.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else
            return false;
    }

    /**
     * True for two seconds after a first back press; a second press in that window exits.
     */
    boolean exitPending = false;

    /**
     * Must use the same pattern that checkElapsedTime parses, or the elapsed-time check falls back
     * to 0 hours.
     */
    void saveSplashTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        prefs.putString("time_of_get_app_splash", formattedDate);
    }


    /**
     * Example: offline, a press at 0 s shows the snackbar and toast, a press at 1.5 s exits, and a
     * press at 2.5 s would only show the hint again.
     */
    @Override
    public void onBackPressed() {
        if (isNetworkAvailable()) {
            if ((!TextUtils.isEmpty(prefs.getString("exit_json")) || isNetworkAvailable()) && appsLoaded) {
                if (backCount == 0) {
                    // NEW_TASK with CLEAR_TOP opens BackActivity and finish closes this screen, so
                    // back does not return here.
                    startActivity(new Intent(this, BackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            } else {
                if (exitPending) {
                    finish();
                    super.onBackPressed();
                    return;
                }
                exitPending = true;
                Snackbar snackbar = Snackbar.make(gridView, "click BACK again to exit", Snackbar.LENGTH_SHORT);
                // The snackbar's own text view is looked up by the design library id so its text
                // can be made white.
                TextView textview = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textview.setTextColor(Color.WHITE);
                snackbar.show();
                Toast.makeText(Splash_Activity1.this, "click BACK again to exit", Toast.LENGTH_LONG).show();
                // The Handler is created on the UI thread, so the reset runs there 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            if (exitPending) {
                finish();
                super.onBackPressed();
                return;
            }
            exitPending = true;
            Snackbar snackbar = Snackbar.make(gridView, "click BACK again to exit", Snackbar.LENGTH_SHORT);
            TextView textview = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textview.setTextColor(Color.WHITE);
            snackbar.show();
            Toast.makeText(Splash_Activity1.this, "click BACK again to exit", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_1);
        // prefs must be set before initViews and checkElapsedTime, which read and write it.
        prefs = AppPrefs.getInstance(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backCount = 0;
        initViews();
        checkElapsedTime();

        // Registers the device id from resources as a test device with the Facebook ads SDK.
        AdSettings.addTestDevice(getResources().getString(R.string.device_id));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The link from the tapped entry is opened with ACTION_VIEW; if no app can handle
                // it, the toast is shown instead.
                Uri uri = Uri.parse(apps.get(position).getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Splash_Activity1.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });


        interstitialAd = createInterstitial();
        // Loading starts at creation so an ad may be ready by the time the start image is tapped.
        loadInterstitial();

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2000: {


                // Both permissions default to granted, so one already held and absent from this
                // request still counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty result array, such as after an interrupted request, skips all handling.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // When both are granted nothing runs here; the user taps the start image again
                    // to scan.
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        //permissions have been denied
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            showConfirmDialog("Permission required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // OK requests the missing permissions again; Cancel
                                            // just closes the dialog.
                                            checkStoragePermission();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            });

                        } else {

                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();

                        }
                    }

                }
            }

        }
    }


}
