/*
 * Builds the list of albums shown in a RecyclerView from image and video lists stored as JSON
 * strings in GalleryPrefs. When the view is created, initViews checks the storage permission and,
 * if it is granted, starts LoadAlbumsTask. The task's background step parses the lists with Gson,
 * groups items into Album objects and sorts them; its main-thread step hides the progress bar and
 * installs a fresh AlbumAdapter. albumList is the state the two steps share: it is replaced at the
 * start of every load and handed to the adapter at the end. A load still running when the fragment
 * is destroyed is cancelled.
 */
package teltara.gallery.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import teltara.gallery.R;
import teltara.gallery.adapter.AlbumAdapter;
import teltara.gallery.model.Album;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.ContextHolder;
import teltara.gallery.utils.GalleryPrefs;
import teltara.gallery.utils.MediaScanner;

public class AlbumFragment extends Fragment {
    /**
     * Computed once, when the class is loaded, by appending a fixed relative path to the external
     * storage directory.
     */
    public static final String HIDDEN_PHOTOS_DIR;
    static {
        HIDDEN_PHOTOS_DIR = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    }

    Gson gson;
    AlbumAdapter albumAdapter;
    View rootView;
    RecyclerView albumRecycler;
    public ArrayList<Album> albumList;
    ContextHolder contextHolder;
    LinearLayoutManager layoutManager;
    ProgressBar loadingBar;
    Boolean loading = Boolean.valueOf(false);
    Type listType;
    /**
     * Kept so onDestroy can cancel a load that has not finished.
     */
    public LoadAlbumsTask loadTask;
    public boolean scanned = false;
    ProgressDialog progressDialog = null;

    public class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        public Void loadAlbums(Void... params) {
            int videoIndex = 0;
            // A new list is made on every load, so a repeated load never adds the same albums
            // twice.
            AlbumFragment.this.albumList = new ArrayList();
            ArrayList imageItems;
            MediaScanner mediaScanner = new MediaScanner();
            // An empty stored string means no list has been saved and Gson is not called;
            // otherwise the JSON is read as a list of MediaItem using listType.
            if (GalleryPrefs.getImageList(AlbumFragment.this.getActivity()).equals("")) {
                imageItems = new ArrayList();
            } else {
                imageItems = (ArrayList) AlbumFragment.this.gson.fromJson(GalleryPrefs.getImageList(AlbumFragment.this.getActivity()), AlbumFragment.this.listType);
            }
            // Gson can return null for some input, and this check treats that the same as an empty
            // list.
            if (imageItems != null && imageItems.size() > 0) {
                for (int imageIndex = 0; imageIndex < imageItems.size(); imageIndex++) {
                    ArrayList albumImages = new ArrayList();
                    // A candidate album is built from each item and then matched against the
                    // albums found so far through Album.equals, by way of contains and indexOf.
                    Album album = new Album();
                    Log.e("llll", "llll" + ((MediaItem) imageItems.get(imageIndex)).getPath());
                    album.setBucketId(((MediaItem) imageItems.get(imageIndex)).getBucketId());
                    album.setBucketName(((MediaItem) imageItems.get(imageIndex)).getBucketName());
                    album.setCoverPath(((MediaItem) imageItems.get(imageIndex)).getThumbnailPath());
                    album.setDate(((MediaItem) imageItems.get(imageIndex)).getDate());
                    // The second setDate replaces the first, so the album keeps the item's
                    // timestamp, and that is the value the sort below compares.
                    album.setDate(((MediaItem) imageItems.get(imageIndex)).getTimestamp());
                    // The first item that yields a new album fixes its cover, item count and type
                    // "0"; later items that compare equal are only appended to its media list. For
                    // three items where the first and third produce equal albums, the list ends
                    // with two albums, the first holding both of those items.
                    if (!AlbumFragment.this.albumList.contains(album)) {
                        album.setItemCount(mediaScanner.countMediaInBucket(album.getBucketId(), AlbumFragment.this.getActivity()));
                        album.setMediaType("0");
                        album.setViewType(1);
                        albumImages.add(imageItems.get(imageIndex));
                        album.setMediaList(albumImages);
                        AlbumFragment.this.albumList.add(album);
                        Log.e("add1", "add1" + album.getBucketName());
                    } else if (AlbumFragment.this.albumList.indexOf(album) != -1) {
                        // the album already exists, so add the item to it
                        ((ArrayList) AlbumFragment.this.albumList.get(AlbumFragment.this.albumList.indexOf(album)).getMediaList()).add(imageItems.get(imageIndex));
                    }
                }
            }
            // Videos are merged only when the stored video flag is exactly 1; they are read from
            // their own JSON string with the same list type.
            if (AppLockPrefs.getVideoIncludedPref(AlbumFragment.this.getActivity(), "param_valid_video_included") == 1) {
                ArrayList videoItems;
                if (GalleryPrefs.getVideoList(AlbumFragment.this.getActivity()).equals("")) {
                    videoItems = new ArrayList();
                } else {
                    videoItems = (ArrayList) AlbumFragment.this.gson.fromJson(GalleryPrefs.getVideoList(AlbumFragment.this.getActivity()), AlbumFragment.this.listType);
                }
                if (videoItems != null && videoItems.size() > 0) {
                    while (videoIndex < videoItems.size()) {
                        ArrayList albumVideos = new ArrayList();
                        Album videoAlbum = new Album();
                        videoAlbum.setBucketId(((MediaItem) videoItems.get(videoIndex)).getBucketId());
                        videoAlbum.setBucketName(((MediaItem) videoItems.get(videoIndex)).getBucketName());
                        videoAlbum.setCoverPath(((MediaItem) videoItems.get(videoIndex)).getThumbnailPath());
                        videoAlbum.setDate(((MediaItem) videoItems.get(videoIndex)).getDate());
                        videoAlbum.setDate(((MediaItem) videoItems.get(videoIndex)).getTimestamp());
                        // A video whose album equals one already in the list, whether it came from
                        // images or from earlier videos, is appended to that album, which keeps
                        // its existing type; only new albums get type "1".
                        if (!AlbumFragment.this.albumList.contains(videoAlbum)) {
                            videoAlbum.setItemCount(mediaScanner.countMediaInBucket(videoAlbum.getBucketId(), AlbumFragment.this.getActivity()));
                            videoAlbum.setMediaType("1");
                            videoAlbum.setViewType(1);
                            albumVideos.add(videoItems.get(videoIndex));
                            videoAlbum.setMediaList(albumVideos);
                            AlbumFragment.this.albumList.add(videoAlbum);
                            Log.e("add2", "add2" + videoAlbum.getBucketName());
                        } else if (AlbumFragment.this.albumList.indexOf(videoAlbum) != -1) {
                            videoAlbum.setItemCount(mediaScanner.countMediaInBucket(videoAlbum.getBucketId(), AlbumFragment.this.getActivity()));
                            ((ArrayList) AlbumFragment.this.albumList.get(AlbumFragment.this.albumList.indexOf(videoAlbum)).getMediaList()).add(videoItems.get(videoIndex));
                        }
                        videoIndex++;
                    }
                }
            }
            if (AlbumFragment.this.albumList != null && AlbumFragment.this.albumList.size() > 0) {
                // sort the albums in descending order
                Collections.sort(AlbumFragment.this.albumList, new Comparator<Album>() {
                    public int compareAlbums(Album firstAlbum, Album secondAlbum) {
                        // The arguments are swapped against the natural order of the dates, so
                        // larger dates come first; every album needs a non-null date or compareTo
                        // throws here.
                        return secondAlbum.getDate().compareTo(firstAlbum.getDate());
                    }

                    @Override
                    public int compare(Album firstAlbum, Album secondAlbum) {
                        return compareAlbums(firstAlbum, secondAlbum);
                    }
                });
            }
            // AsyncTask needs a Void result; the albums reach the main thread through albumList
            // instead.
            return null;
        }

        public void updateAlbumList(Void result) {
            super.onPostExecute(result);
            Log.e("", "");
            // This runs on the main thread, and each load installs a new adapter.
            AlbumFragment.this.loadingBar.setVisibility(View.GONE);
            // The adapter also gets the fragment itself, and because it is built from the list
            // this load just filled, it shows the latest result.
            AlbumFragment.this.albumAdapter = new AlbumAdapter(AlbumFragment.this.getActivity(), AlbumFragment.this.albumList, AlbumFragment.this);
            AlbumFragment.this.albumRecycler.setAdapter(AlbumFragment.this.albumAdapter);
        }

        public void handleProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public Void doInBackground(Void... params) {
            return loadAlbums(params);
        }

        @Override
        public void onPostExecute(Void result) {
            updateAlbumList(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Any exception while showing the bar is swallowed, so a failure here does not stop
            // the load from starting.
            try {
                AlbumFragment.this.loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
            handleProgressUpdate(values);
        }
    }

    public AlbumFragment() {
        // The anonymous TypeToken subclass keeps the generic type List<MediaItem>, so Gson builds
        // MediaItem objects and the casts in loadAlbums hold; one Gson instance and one type are
        // reused for every load.
        Type type = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
        }.getType();
        this.listType = type;
        this.gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_album, viewGroup, false);
        // Asks the host to call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // invalidateOptionsMenu exists only from Honeycomb onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }
        // Must follow the inflate, since every lookup in initViews goes through rootView.
        initViews();
        Log.e("newactvitiy", "newactivityl" + new Random().nextInt(5));
        return this.rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every item here is looked up by id, so the menu must contain all of them or findItem
        // returns null and the call fails. On the album list only settings and add folder stay
        // visible.
        menu.findItem(R.id.menu_hide).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_album).setVisible(false);
        menu.findItem(R.id.menu_selectall).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_twocolums).setVisible(false);
        menu.findItem(R.id.menu_threecolums).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_hidden).setVisible(false);
        menu.findItem(R.id.menu_setting).setVisible(true);
        menu.findItem(R.id.action_add_folder).setVisible(true);
        menu.findItem(R.id.menu_twocolums).setVisible(false);
        menu.findItem(R.id.menu_threecolums).setVisible(false);
        menu.findItem(R.id.menu_sort).setVisible(false);
        menu.findItem(R.id.menu_hidden).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    public void initViews() {
        this.contextHolder = new ContextHolder(getActivity());
        this.albumRecycler = (RecyclerView) this.rootView.findViewById(R.id.listAlbum);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.albumRecycler.setLayoutManager(this.layoutManager);
        this.loadingBar = (ProgressBar) this.rootView.findViewById(R.id.pb_loading);
        // Without permission no task is created and the list stays empty; hasStoragePermission
        // only asks the user, and nothing in this method retries the load.
        if (hasStoragePermission()) {
            this.loadTask = new LoadAlbumsTask();
            this.loadTask.execute(new Void[0]);
        }
    }

    public boolean hasStoragePermission() {
        // Below Marshmallow, permissions are granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard", "Permission is granted");
            return true;
        }
        Log.v("sdcard", "Permission is revoked");
        // The request is made on the activity with code 1, so the answer arrives in the activity's
        // permission callback, not in this fragment.
        android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        return false;
    }

    @Override
    public void onDestroy() {
        // stop a load that is still running
        if (!(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so no adapter
            // is installed on a destroyed view.
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
