/*
 * Hosts the gallery's main screen: a navigation drawer swaps the home pager, photo, album and
 * video fragments in content_frame, and toolbar menu actions go to whichever fragment is showing.
 * Fragments are found again by their transaction tags, and two static flags on PhotosFragment and
 * VideoListFragment decide whether the menu shows selection actions or view options. Grid columns
 * and sort order are stored in AppLockPrefs and applied by rebuilding the pager. Album folders are
 * created from a dialog that lists internal and external storage roots. An interstitial ad is
 * loaded on each resume and shown after a 3000 ms delay until one has been dismissed.
 */
package teltara.gallery.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import teltara.gallery.R;
import teltara.gallery.fragment.AlbumFragment;
import teltara.gallery.fragment.PagerFragment;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.MediaScanner;

/**
 * Tags are the shared key between methods: "" marks the home pager, and "photo", "album" and
 * "video" mark the standalone screens; each lookup below depends on these exact strings.
 */
@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built once at class load from the external storage root.
     */
    public static final String hiddenPhotosDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Set to each fragment this activity puts in content_frame; the menu actions look fragments up
     * by tag instead of reading this field.
     */
    public Fragment currentFragment;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    NavigationView navigationView;
    /**
     * Set true for home and false for photo, album and video; the selection actions use it to
     * choose between the pager and the standalone fragments.
     */
    boolean homeSelected = true;
    /**
     * False after moving to photo, album or video, so onBackPressed returns to home instead of
     * leaving.
     */
    public boolean atRoot = true;
    private InterstitialAd interstitialAd;
    /**
     * Becomes true once an interstitial is dismissed and nothing here clears it, so later resumes
     * post no delayed show.
     */
    private boolean adShown = false;

    /**
     * Bound to the looper of the thread that builds the activity, so the delayed show runs on the
     * UI thread.
     */
    Handler handler = new Handler();

    /**
     * Posted from onResume 3000 ms after each resume while adShown is false; it is removed again
     * in onPause and when the listener's onInterstitialDismissed callback fires, so it runs at
     * most once per pending post.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {

                showInterstitialAd();

        }
    };

    /**
     * Creates a fresh InterstitialAd with the id from string resource fb_interstitial_1 and starts
     * loading it; onResume calls this each time, so every resume replaces the ad object the field
     * held.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_1));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            // Load failures are ignored; the ad stays unloaded, showInterstitialAd then does
            // nothing, and the next onResume builds a new ad and tries again.
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // This callback calls interstitialAd.loadAd() again, cancels the pending delayed show
            // and sets adShown, so later onResume calls stop posting showAdRunnable.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAd.loadAd();
                handler.removeCallbacks(showAdRunnable);
                adShown = true;
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Shows only if loading has finished when the delay ends; otherwise this post is spent and
     * nothing retries until the next resume.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Relies on the toolbar that setupDrawer installs as the support action bar.
     */
    public void setToolbarTitle(String str) {
        getSupportActionBar().setTitle(str);
    }

    /**
     * Builds the folder as path + "/PhotoGallery/Pictures/" + dirName; for example path "/sdcard"
     * and name "Trips" give "/sdcard/PhotoGallery/Pictures/Trips".
     */
    public void createAlbum(String path,String dirName) {
        File albumDir = new File(path + "/PhotoGallery/Pictures/" + dirName);
        // A plain file at that path fails isDirectory, so mkdirs is tried, returns false and the
        // not-created message is printed.
        if (!albumDir.exists() || !albumDir.isDirectory()) {
            try {
                // mkdirs also creates missing PhotoGallery and Pictures parents; false covers any
                // failure to create them.
                if (albumDir.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("is directory", "true");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Home is tested on its own; its id matches no branch of the chain below, so only the
        // pager swap runs.
        if (id == R.id.nav_home) {
            homeSelected = true;
            atRoot = true;
            // Tag "" is the key refreshPhotoFragment and the selection actions use to find the
            // pager.
            currentFragment = new PagerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "").commit();
        }


        if (id == R.id.nav_photo) {
            homeSelected = false;
            currentFragment = new PhotosFragment();
            atRoot = false;
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "photo").commit();
        } else if (id == R.id.nav_album) {
            homeSelected = false;
            atRoot = false;
            currentFragment = new AlbumFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "album").commit();
        } else if (id == R.id.nav_video) {
            homeSelected = false;
            atRoot = false;
            currentFragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "video").commit();
        } else if (id == R.id.nav_setting) {
            // Opens settings on top without touching homeSelected or atRoot; code 50 triggers the
            // refresh in onActivityResult when it returns RESULT_OK.
            Intent it = new Intent(this, SettingActivity.class);
            startActivityForResult(it, 50);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, settings included.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Stores the count under key param_valid_column; onCreateOptionsMenu checks the two- or
     * three-column item from this value.
     */
    public void setGridColumns(int numCols) {
        AppLockPrefs.setColumnPref(getApplicationContext(), "param_valid_column", numCols);
        refreshPhotoFragment();
    }

    /**
     * Codes 0 to 5 map to sort_asc, sort_desc, sort_newest_created, sort_oldest_created,
     * sort_newest_added and sort_oldest_added, the same mapping the menu methods use.
     */
    public void setSortOrder(int sortOrder) {
        AppLockPrefs.setSortPref(getApplicationContext(), "param_valid_sort", sortOrder);
        refreshPhotoFragment();
    }

    /**
     * Must run after setContentView, since the toolbar, drawer and navigation view all come from
     * findViewById.
     */
    public void setupDrawer() {
        Log.e("isphoto", "isphoto" + PagerFragment.firstVisit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Runs the home item through the menu, which reaches onNavigationItemSelected and puts the
        // pager in place at start.
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Index 0 is taken to be the home entry of the drawer menu.
        navigationView.getMenu().getItem(0).setChecked(true);
    }

    /**
     * Shows a dialog with a name field and a storage spinner, saves the list of storage base
     * folders as JSON in GalleryPrefs, and on save creates the album under the chosen root and
     * reloads the album screen.
     */
    public void showAddAlbumDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        final AlertDialog dialog = alertDialogBuilder.create();
        final EditText etAlbumName = (EditText) promptView.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) promptView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) promptView.findViewById(R.id.tvSave);
        Spinner spinner = (Spinner) promptView.findViewById(R.id.storage);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType();
        List<String> photoItemList;

        if (GalleryPrefs.getPathList(this).equals("")) {
            photoItemList = new ArrayList<>();
        } else {
            photoItemList = new ArrayList<>();
        }
        // Spinner labels: index 0 is always Internal Storage, then one label per external path, in
        // the same order as the bases added to photoItemList.
        List<String> list = new ArrayList<String>();
        list.add("Internal Storage");
        String secondary_storage = System.getenv("EMULATED_STORAGE_TARGET");
        Log.e("folder", "" + secondary_storage);
        // From API 21 the internal base is under the external storage directory; below that,
        // tablets use it too, and phones with mounted storage use the EMULATED_STORAGE_TARGET
        // variable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photoItemList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            if (getResources().getBoolean(R.bool.isTab)) {
                photoItemList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else {
                if (isSDPresent) {
                    photoItemList.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                } else {
                    photoItemList.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }

        new MediaScanner();
        Iterator<String> it = MediaScanner.getExternalStoragePaths().iterator();
        while (it.hasNext()) {
            String curPath = it.next();
            // Keeps the last path segment as the label; for example "/mnt/media_rw/CARD" gives
            // label "CARD" and base "/storage/CARD/PhotoGallery/Pictures".
            String extSName = curPath.substring(curPath.lastIndexOf('/') + 1);

            list.add(extSName);
            photoItemList.add("/storage/" + extSName + "/PhotoGallery/Pictures");
        }

        // Gson writes the base list as a JSON array string, and it is stored each time the dialog
        // opens.
        String json = gson.toJson(photoItemList);
        GalleryPrefs.setPathList(getApplicationContext(), json);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
                dialog.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String parentDir = "";
                // An empty name skips creation, but the album reload and dismiss below still run.
                if (etAlbumName.getText().length() > 0) {
                    // Position 0 uses the external storage root; any other position uses
                    // "/storage/" plus its label, matching the base stored for that label.
                    if (spinner.getSelectedItemPosition() == 0) {
                        parentDir = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        parentDir = "/storage/" + spinner.getSelectedItem().toString();
                        Log.e("parentdirectory", "" + parentDir);
                    }
                    createAlbum(parentDir, etAlbumName.getText().toString());
                }


                // Only reloads when the album screen is the fragment holding tag "album".
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("album");

                if (fragment instanceof AlbumFragment) {
                    AlbumFragment albumFragment = ((AlbumFragment) getSupportFragmentManager().findFragmentByTag("album"));
                    albumFragment.initViews();
                }
                dialog.dismiss();
            }
        });

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Swaps the drawer indicator for a plain navigation button titled "first fragment"; clicking
     * it rebuilds the drawer toggle and leaves selection mode.
     */
    public void resetDrawerToggle() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("first fragment");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawerLayout.setDrawerListener(drawerToggle);
                drawerToggle.syncState();
                drawerToggle.setDrawerIndicatorEnabled(true);
                // Clearing both static flags before invalidateOptionsMenu makes the rebuilt menu
                // show the view options again.
                PhotosFragment.selectionMode = false;
                VideoListFragment.isSelecting = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                getSupportActionBar().setTitle(R.string.app_name);
                refreshPhotoFragment();
            }
        });
    }

    /**
     * Rebuilds the toggle the same way as the navigation click in resetDrawerToggle, but leaves
     * the selection flags alone and does not refresh the pager.
     */
    public void restoreDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * Does nothing when no fragment carries tag "", so column and sort changes reach the pager
     * only when it is present.
     */
    public void refreshPhotoFragment() {
        PagerFragment fragment = (PagerFragment) getSupportFragmentManager().findFragmentByTag("");
        if (fragment != null)
            fragment.setupPager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 49) {
                refreshPhotoFragment();
            }
            // After settings, the menu, the album list and the pager are all rebuilt, since
            // settings may have changed what they show.
            if (requestCode == 50) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("album");

                if (fragment instanceof AlbumFragment) {
                    AlbumFragment albumFragment = ((AlbumFragment) getSupportFragmentManager().findFragmentByTag("album"));
                    albumFragment.initViews();
                }
                refreshPhotoFragment();
            }
            if (requestCode == 51) {
                // Passes RESULT_OK on to whoever started this activity; the activity does not
                // finish here.
                setResult(RESULT_OK);
            }
            if (requestCode == 80) {
                // Builds a new pager under tag "" with homeSelected and atRoot left as they were.
                currentFragment = new PagerFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "").commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!atRoot) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            // Goes through the same menu action as the drawer, so onNavigationItemSelected resets
            // homeSelected, atRoot and the fragment.
            navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
            navigationView.getMenu().getItem(0).setChecked(true);
            atRoot = true;
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (!PhotosFragment.selectionMode && !VideoListFragment.isSelecting) {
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

        } else {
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

        }

        // Values other than 2 or 3 leave neither column item checked.
        if (AppLockPrefs.getColumnPref(getApplicationContext(), "param_valid_column") == 3) {
            MenuItem m = menu.findItem(R.id.menu_threecolums);
            m.setChecked(true);
        } else if (AppLockPrefs.getColumnPref(getApplicationContext(), "param_valid_column") == 2) {
            MenuItem m = menu.findItem(R.id.menu_twocolums);
            m.setChecked(true);
        }

        // Values outside 0 to 5 leave every sort item unchecked.
        if (AppLockPrefs.getSortPref(getApplicationContext(), "param_valid_sort") == 0) {
            MenuItem m = menu.findItem(R.id.sort_asc);
            m.setChecked(true);
        } else if (AppLockPrefs.getSortPref(getApplicationContext(), "param_valid_sort") == 1) {
            MenuItem m = menu.findItem(R.id.sort_desc);
            m.setChecked(true);
        } else if (AppLockPrefs.getSortPref(getApplicationContext(), "param_valid_sort") == 2) {
            MenuItem m = menu.findItem(R.id.sort_newest_created);
            m.setChecked(true);
        } else if (AppLockPrefs.getSortPref(getApplicationContext(), "param_valid_sort") == 3) {
            MenuItem m = menu.findItem(R.id.sort_oldest_created);
            m.setChecked(true);
        } else if (AppLockPrefs.getSortPref(getApplicationContext(), "param_valid_sort") == 4) {
            MenuItem m = menu.findItem(R.id.sort_newest_added);
            m.setChecked(true);
        } else if (AppLockPrefs.getSortPref(getApplicationContext(), "param_valid_sort") == 5) {
            MenuItem m = menu.findItem(R.id.sort_oldest_added);
            m.setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Invalidating first means the menu is rebuilt after this action, taking its checks from
        // the stored prefs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_folder:
                showAddAlbumDialog();
                return true;
            case R.id.menu_hide:
                hidePhotos();
                return true;
            case R.id.menu_delete:
                deletePhotos();
                return true;
            case R.id.menu_album:
                moveToAlbum();
                return true;
            case R.id.menu_selectall:
                selectAll();
                return true;
            case R.id.menu_share:
                share();
                return true;
            case R.id.menu_twocolums:
                // This toggle affects only the current menu; the rebuilt menu takes the check from
                // param_valid_column.
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setGridColumns(2);
                return true;
            case R.id.menu_threecolums:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setGridColumns(3);
                return true;
            case R.id.menu_hidden:
                // Request code 80; a RESULT_OK return rebuilds the pager.
                Intent it = new Intent(this, LockActivity.class);
                startActivityForResult(it, 80);
                return true;
            case R.id.menu_setting:
                it = new Intent(this, SettingActivity.class);
                startActivityForResult(it, 50);
                return true;
            case R.id.sort_desc:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setSortOrder(1);
                return true;
            case R.id.sort_oldest_created:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setSortOrder(3);
                return true;
            case R.id.sort_newest_added:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setSortOrder(4);
                return true;
            case R.id.sort_newest_created:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setSortOrder(2);
                return true;
            case R.id.sort_oldest_added:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setSortOrder(5);
                return true;
            case R.id.sort_asc:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                setSortOrder(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was "
                    + grantResults[0]);
            if (requestCode == 1) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("album");

                // The album list is reloaded only when an AlbumFragment holds tag "album"; the
                // pager refresh below runs for any granted request code 1.
                if (fragment instanceof AlbumFragment) {
                    AlbumFragment albumFragment = ((AlbumFragment) getSupportFragmentManager().findFragmentByTag("album"));
                    albumFragment.initViews();
                }
                refreshPhotoFragment();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadInterstitialAd();

        if (!adShown) {
            handler.postDelayed(showAdRunnable, 3000);
        }
    }

    @Override
    protected void onPause() {
        // Removing the pending show keeps the ad from appearing while the activity is paused.
        handler.removeCallbacks(showAdRunnable);
        super.onPause();
    }

    /**
     * On home the pager toggles selection for whichever lists are in selection mode; elsewhere the
     * standalone photo or video fragment does it.
     */
    public void selectAll() {
        if (homeSelected) {
            PagerFragment home = ((PagerFragment) getSupportFragmentManager().findFragmentByTag(""));

            if (PhotosFragment.selectionMode) {
                home.toggleSelectPhotos();
            }
            if (VideoListFragment.isSelecting) {
                home.toggleSelectVideos();
            }
        } else {
            // Both standalone fragments are looked up, but each is called only while its own
            // selection flag is set.
            PhotosFragment photo = ((PhotosFragment) getSupportFragmentManager().findFragmentByTag("photo"));
            VideoListFragment video = ((VideoListFragment) getSupportFragmentManager().findFragmentByTag("video"));
            if (PhotosFragment.selectionMode) {
                photo.toggleSelectMode();
            }
            if (VideoListFragment.isSelecting) {
                video.toggleSelectMode();
            }
        }
    }

    /**
     * Shares the selected items, through the pager on home or the standalone fragment otherwise,
     * chosen by the same flags as selectAll.
     */
    public void share() {
        if (homeSelected) {
            PagerFragment home = ((PagerFragment) getSupportFragmentManager().findFragmentByTag(""));
            if (PhotosFragment.selectionMode) {
                home.sharePhotos();
            }
            if (VideoListFragment.isSelecting) {
                home.shareVideos();
            }
        } else {
            PhotosFragment photo = ((PhotosFragment) getSupportFragmentManager().findFragmentByTag("photo"));
            VideoListFragment video = ((VideoListFragment) getSupportFragmentManager().findFragmentByTag("video"));
            if (PhotosFragment.selectionMode) {
                photo.onShareClicked();
            }
            if (VideoListFragment.isSelecting) {
                video.shareSelected();
            }
        }
    }

    /**
     * Hides the selected photos or videos; the two flags are checked independently, so both lists
     * act if both are selecting.
     */
    public void hidePhotos() {
        if (homeSelected) {
            PagerFragment home = ((PagerFragment) getSupportFragmentManager().findFragmentByTag(""));
            if (PhotosFragment.selectionMode) {
                home.hidePhotos();
            }
            if (VideoListFragment.isSelecting) {
                home.hideVideos();
            }
        } else {
            PhotosFragment photo = ((PhotosFragment) getSupportFragmentManager().findFragmentByTag("photo"));
            VideoListFragment video = ((VideoListFragment) getSupportFragmentManager().findFragmentByTag("video"));
            if (PhotosFragment.selectionMode) {
                photo.onHideClicked();
            }
            if (VideoListFragment.isSelecting) {
                video.hideSelected();
            }
        }
    }

    /**
     * Deletes the selected items through the pager or the standalone fragment, following the same
     * dispatch as hidePhotos.
     */
    public void deletePhotos() {
        if (homeSelected) {
            PagerFragment home = ((PagerFragment) getSupportFragmentManager().findFragmentByTag(""));
            if (PhotosFragment.selectionMode) {
                home.deletePhotos();
            }
            if (VideoListFragment.isSelecting) {
                home.deleteVideos();
            }
        } else {
            PhotosFragment photo = ((PhotosFragment) getSupportFragmentManager().findFragmentByTag("photo"));
            VideoListFragment video = ((VideoListFragment) getSupportFragmentManager().findFragmentByTag("video"));
            if (PhotosFragment.selectionMode) {
                photo.onDeleteClicked();
            }
            if (VideoListFragment.isSelecting) {
                video.deleteSelected();
            }
        }
    }

    /**
     * Moves the selected items to an album, dispatched like the other selection actions through
     * homeSelected and the two static flags.
     */
    public void moveToAlbum() {
        if (homeSelected) {
            PagerFragment home = ((PagerFragment) getSupportFragmentManager().findFragmentByTag(""));
            if (PhotosFragment.selectionMode) {
                home.movePhotos();
            }
            if (VideoListFragment.isSelecting) {
                home.moveVideos();
            }
        } else {
            PhotosFragment photo = ((PhotosFragment) getSupportFragmentManager().findFragmentByTag("photo"));
            VideoListFragment video = ((VideoListFragment) getSupportFragmentManager().findFragmentByTag("video"));
            if (PhotosFragment.selectionMode) {
                photo.onMoveClicked();
            }
            if (VideoListFragment.isSelecting) {
                video.moveSelected();
            }
        }
    }
}
