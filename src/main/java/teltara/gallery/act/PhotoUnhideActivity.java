/*
 * Lists the files in a hidden folder in a grid and lets the user pick some and move them back into
 * public storage. LoadTask reads the folder in the background and fills photoList with MediaItems
 * typed "0" for images and "1" for everything else. It then installs a PhotoAdapter that shares
 * photoList and the selection map with the activity. A long press turns on select mode; after
 * that, taps toggle items, otherwise a tap opens a full-screen image or the video player. The
 * unhide menu item hands the selected items to UnhideTask, which moves each file to its recorded
 * original folder, registers it with MediaStore and the gallery's stored lists, and drops its
 * hidden record. It then rescans storage and calls setupViews, which lists the folder again.
 */
package teltara.gallery.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import teltara.gallery.R;
import teltara.gallery.model.HiddenInfo;
import teltara.gallery.model.MediaItem;
import teltara.gallery.player_video.VideoPlayerActivity;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.BrightnessTransformation;
import teltara.gallery.utils.GalleryPrefs;

public class PhotoUnhideActivity extends AppCompatActivity {
	Toolbar toolbar;
	GridView gridView;
	ImageLoader imageLoader;
	ArrayList<MediaItem> photoList;
	/**
	 * Folder that LoadTask lists and UnhideTask empties, under the external storage root, with a
	 * trailing slash; it is built once when the class loads.
	 */
	public static final String hiddenDirPath = Environment.getExternalStorageDirectory()+"/.PhotoApp/.Photos/";
	ProgressBar progressBar;
	/**
	 * Maps grid position to selected. The adapter keeps its own reference, so code that replaces
	 * this map must call refreshAdapter or build a new adapter before the grid sees it.
	 */
	SparseBooleanArray selection;
	private PhotoAdapter adapter;
	ArrayList<MediaItem> savedHiddenList;
	/**
	 * Video thumbnails keyed by file path. It is synchronized because ThumbnailTask writes from a
	 * worker thread while getView reads on the UI thread. Being weak-keyed, an entry can disappear
	 * once its path string is no longer referenced, and then the thumbnail is created again.
	 */
	Map<String, Bitmap> thumbCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
	/**
	 * While true, a tap toggles a cell's selection instead of opening it; long press and
	 * select-all set it, and unselecting the last item clears it.
	 */
	public boolean selectMode=false;
		
	com.google.gson.Gson gson = new com.google.gson.Gson();
	/**
	 * Tracks whether the select-all menu item last selected everything, so the next press clears
	 * the selection instead.
	 */
	boolean selectAllActive=false;
	ProgressDialog progressDialog=null;
	/**
	 * Gson target type for the stored image and video lists read in saveUnhiddenImage and
	 * saveUnhiddenVideo.
	 */
	Type listType = new com.google.gson.reflect.TypeToken<List<MediaItem>>() {
	}.getType();
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	public LoadTask loadTask;
	/**
	 * Streams the file in 1 KB chunks; when both arguments resolve to the same absolute path
	 * nothing is copied. Try-with-resources closes both streams even when a read or write fails,
	 * and the IOException reaches UnhideTask, which then leaves that item hidden. The result is
	 * true whenever no exception is thrown.
	 */
	private boolean copyFile(File _originalFile, File _unhiddenFile) throws IOException {
		if(!_originalFile.getAbsolutePath().toString().equals(_unhiddenFile.getAbsolutePath().toString())){
			try (InputStream in = new FileInputStream(_originalFile);
				 OutputStream out = new FileOutputStream(_unhiddenFile)) {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of file, which stops the loop; with a non-empty buffer it
				// never returns 0 before the end.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
		return true;

	}
	/**
	 * Decides from the file name's extension alone, with no look at the content: "a.png" guesses
	 * "image/png", which starts with "image", so true. An unknown extension guesses null, so
	 * false, and LoadTask then types the file "1".
	 */
	public static boolean isImageFile(String path){
		String mimeType =  URLConnection.guessContentTypeFromName(path);
		return mimeType != null&&mimeType.indexOf("image")==0;
	}
	/**
	 * Sets up the shared Universal Image Loader with RGB_565 bitmaps, a placeholder drawable for
	 * loading, empty and failed images, and a 300 ms fade-in. A failure while building or
	 * initialising is only printed. The field is then read from getInstance again, so it is set
	 * even when the try block threw early.
	 */
	private void initImageLoader(){
        try {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(R.drawable.iv_photo_back)
                                    .cacheInMemory(true)
                                    .showImageOnFail(R.drawable.iv_photo_back)
                                    .resetViewBeforeLoading(true)
                                    .cacheOnDisc(true)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .showImageOnLoading(R.drawable.iv_photo_back)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .considerExifParams(true)
                                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                                    .build())
                    .threadPriority(Thread.MAX_PRIORITY)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(19 * 1024))
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
        catch (Exception e){e.printStackTrace();}
		imageLoader = ImageLoader.getInstance();
	}
	/**
	 * Looks up the MediaStore image rows whose DATA equals originalPath and turns each into a
	 * MediaItem of type "0" carrying the given orientation. The item is appended to the gallery's
	 * image list stored as JSON in GalleryPrefs, unless contains() finds a match for a probe item
	 * that holds only the path. The list is written back once, after the loop. The row must
	 * already be in MediaStore, which is why UnhideTask inserts it first.
	 */
	public void saveUnhiddenImage(String originalPath,int orientation){
		ContentResolver cr = getContentResolver();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.ORIENTATION};
		String path=originalPath ;
		String query=MediaStore.Images.ImageColumns.DATA+"=?";
		// The DATA=? selection matches the exact path string; a null cursor means the provider
		// gave no result, and then nothing is stored.
		Cursor cur=cr.query(uri, projection,query, new String[]{path},null);
		String title="";
		ArrayList<MediaItem> photoList =null;
		if (cur != null) {
			int colName=cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME) ;
			int colId= cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
			int colTitle=cur.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
			cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				String date_taken = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
				String date_modified = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
				title=cur.getString(colTitle);
				String selectPath=cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				try {

					MediaItem image = new MediaItem();
					image.setPath(selectPath);
					image.setTitle(title);
					image.setDateTaken(date_taken);
					image.setDateModified(date_modified);
					image.setBucketName(cur.getString(colName));
					image.setBucketId(cur.getString(colId));
					image.setType("0");
					image.setResolution("");
					image.setOrientation(orientation);
					// An empty string means no image list has been stored yet, so a fresh list is
					// started instead of parsing.
					if(!GalleryPrefs.getImageList(getApplicationContext()).equals("")){
						photoList=gson.fromJson(GalleryPrefs.getImageList(getApplicationContext()), listType);
						MediaItem hiddenItem=new MediaItem();
						hiddenItem.setPath(path);
						if(!photoList.contains(hiddenItem)){
							photoList.add(image);
						}
					}else{
						photoList = new ArrayList<MediaItem>();
						MediaItem hiddenItem=new MediaItem();
						hiddenItem.setPath(path);
						if(!photoList.contains(hiddenItem)){
							photoList.add(image);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Still null only when the cursor had no rows, for example when the path has no
			// MediaStore entry; the stored list is then left as it was.
			if (photoList != null)
				GalleryPrefs.setImageList(getApplicationContext(), gson.toJson(photoList));
			cur.close();
		}

	}
	/**
	 * Same as saveUnhiddenImage, but it reads the video table and the stored video list. The item is
	 * marked type "1" and also carries duration and resolution.
	 */
	public void saveUnhiddenVideo(String path,String hiddenPath){
		ContentResolver cr = getContentResolver();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Video.VideoColumns.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DATE_MODIFIED,
				MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Video.VideoColumns.BUCKET_ID,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.RESOLUTION};


		String query=MediaStore.Video.VideoColumns.DATA+"=?";
		Cursor cur=cr.query(uri, projection,query, new String[]{path},null);
		String title="";
		ArrayList<MediaItem> videoList =null;
		if (cur != null) {
			int colName=cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME) ;
			int colId= cur.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
			int colTitle=cur.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
			int colDuration=cur.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			int colResolution=cur.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);

			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				String date_taken = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
				String date_modified = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
				title=cur.getString(colTitle);
				String selectPath=cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				try {

					MediaItem video = new MediaItem();
					video.setPath(selectPath);
					video.setTitle(title);
					video.setDateTaken(date_taken);
					video.setDateModified(date_modified);
					video.setBucketName(cur.getString(colName));
					video.setBucketId(cur.getString(colId));
					video.setType("1");
					video.setOrientation(0);
					video.setResolution(cur.getString(colResolution));
					// MediaStore stores DURATION in milliseconds; it goes both on the stored item
					// and on the probe used by contains().
					video.setDuration(cur.getLong(colDuration));
					if(!GalleryPrefs.getVideoList(getApplicationContext()).equals("")){
						videoList=gson.fromJson(GalleryPrefs.getVideoList(getApplicationContext()), listType);
						MediaItem hiddenItem=new MediaItem();
						hiddenItem.setPath(path);
						hiddenItem.setDuration(cur.getLong(colDuration));
						if(!videoList.contains(hiddenItem)){
							videoList.add(video);
						}
					}else{
						videoList = new ArrayList<MediaItem>();
						MediaItem hiddenItem=new MediaItem();
						hiddenItem.setPath(path);
						hiddenItem.setDuration(cur.getLong(colDuration));
						if(!videoList.contains(hiddenItem)){
							videoList.add(video);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (videoList != null)
				GalleryPrefs.setVideoList(getApplicationContext(), gson.toJson(videoList));
			cur.close();
		}

	}
	/**
	 * Asks the platform for a MICRO_KIND frame of the video and center-crops it to 80x80.
	 * OPTIONS_RECYCLE_INPUT frees the intermediate frame. For a file the platform can't decode,
	 * the failure is caught and null is returned; ThumbnailTask caches that null too.
	 */
	public Bitmap createVideoThumbnail(String filePath) {
		Bitmap thumb =null;
		try{
			thumb = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 20, stream);
		}catch(Exception ex){ex.printStackTrace();}
		return thumb;
	}
	/**
	 * mkdirs also creates any missing parent folders. Its result is only printed, and callers go
	 * on either way, so a folder that could not be made shows up later as a failed rename and
	 * copy.
	 */
	public void createDirectory(String dirname){
		File f = new File(dirname);
		if (f.exists() && f.isDirectory()){
			Log.e("is directory", "true");
		}
		else{
			try {
				if(f.mkdirs()){
					System.out.println("Directory created");
				}else{
					System.out.println("Directory is not created");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Binds the toolbar and the grid and starts a new LoadTask. onCreate calls it, and UnhideTask
	 * calls it again after unhiding to reload the grid from disk; each call replaces loadTask.
	 */
	public void setupViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Unhide Photos/Videos");
		// Up navigation finishes with RESULT_OK, the same as onBackPressed.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		gridView=(GridView)findViewById(R.id.gridUnhidePhoto);
		progressBar=(ProgressBar)findViewById(R.id.pb_loading);
		loadTask = new LoadTask();
		loadTask.execute();

	}
	/**
	 * A new adapter is the way this activity publishes a replaced selection map or list, because
	 * PhotoAdapter copies both references in its constructor.
	 */
	public void refreshAdapter() {
		adapter = new PhotoAdapter(getApplicationContext(), R.layout.list_item_photo, photoList, selection);
		gridView.setAdapter(adapter);
	}
	/**
	 * Grid adapter over a MediaItem list. It reads selection by position and draws either an image
	 * thumbnail through Glide or a cached or background-made video thumbnail.
	 */
	public class PhotoAdapter extends BaseAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		Context context;
		ArrayList<MediaItem> photos;
		LayoutInflater inflater;
		SparseBooleanArray selection;

		public PhotoAdapter(Context context, int layoutId,
							ArrayList<MediaItem> items, SparseBooleanArray selection) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.selection = selection;
			photos=new ArrayList<MediaItem>();
			// The adapter keeps the caller's list instance, not a copy.
			this.photos = items;
			initImageLoader();
		}
		/**
		 * Builds a new map with every position from 0 to size-1 set to true; for 4 items that is
		 * keys 0, 1, 2 and 3. The menu handler installs it as the activity's selection.
		 */
		public SparseBooleanArray selectAllItems(){
			SparseBooleanArray selectedall = new SparseBooleanArray();
			for (int i = 0; i < photos.size(); i++) {
				selectedall.put(i, true);
			}
			return selectedall;
		}
		/**
		 * Copies only the type and path of each selected position, which are the only fields
		 * UnhideTask reads.
		 */
		public ArrayList<MediaItem> getSelectedPhotos() {
			ArrayList<MediaItem> selectedPhotos = new ArrayList<MediaItem>();
			for (int i = 0; i < photos.size(); i++) {
				if (selection.get(i) == true) {
					MediaItem image=new MediaItem();
					image.setType(photos.get(i).getType());
					image.setPath(photos.get(i).getPath());
					selectedPhotos.add(image);
				}
			}
			return selectedPhotos;
		}
		/**
		 * SparseBooleanArray.get returns false for positions never put, so those are not counted.
		 */
		public Integer countSelected(){
			Integer selectedItems=0;
			for (int i = 0; i < photos.size(); i++) {
				if (selection.get(i) == true) {
					selectedItems++;
				}
			}
			return selectedItems;
		}

		@Override
		public int getCount() {
			return this.photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled cell carries its ViewHolder in its tag, which saves the findViewById
			// calls on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_photo, null);
				holder = new ViewHolder();
				holder.thumbnail=(ImageView)convertView.findViewById(R.id.ivPhoto);
				holder.checkBox=(ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
				holder.picture=(ImageView)convertView.findViewById(R.id.picture);
				holder.playIcon=(ImageView)convertView.findViewById(R.id.ivVideoPlay);
				
				convertView.setTag(holder);
			} else { 
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Both states are drawn on every bind because a recycled cell still shows the
				// previous position's checkmark and overlay.
				if(selection.get(position)) {
					holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
					holder.picture.setBackgroundColor(Color.parseColor("#55000000"));
				}else {
					holder.checkBox.setBackgroundResource(0);
					holder.picture.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				String imagePath = photos.get(position).getPath();
				// The item this cell shows now, so a late video thumbnail can't land on a reused cell.
				holder.thumbnail.setTag(R.id.ivPhoto, imagePath);

				if (imagePath != null && !imagePath.equals("")) {
				if(photos.get(position).getType().equals("0")){
					holder.playIcon.setVisibility(View.GONE);
					// When the stored brightness value is not 0, the thumbnail is drawn through
					// BrightnessTransformation with 0.1f; otherwise it is loaded plainly.
					if(AppLockPrefs.getBrightnessPref(getApplicationContext(), "param_valid_brightness") == 0){
						
						Glide.with(context)
							.load("file://" + imagePath)
							.into(holder.thumbnail);
						
					}else {
						Glide.with(context)
							.load("file://" + imagePath)
							.bitmapTransform(new BrightnessTransformation(context,0.1f))
							.into(holder.thumbnail);	
					}
				}else{
                    // Videos have no Glide path here. The cached bitmap is used when its path is
                    // present; otherwise a ThumbnailTask is started and the path is stored with
                    // null. A later bind before the task ends finds the key and sets that null,
                    // which clears the image.
                    if (thumbCache.containsKey(imagePath)) {
                        holder.thumbnail.setImageBitmap(thumbCache.get(imagePath));
                    } else {
                        // Create the video thumbnail in the background
                        new ThumbnailTask(holder.thumbnail).execute(imagePath);
                        thumbCache.put(imagePath, null);
                    }
					holder.playIcon.setVisibility(View.VISIBLE);
				}
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(final View view) {
						// In select mode the tap toggles this position and updates the tapped view
						// directly, so the grid does not need to be rebuilt.
						if(selectMode){
						
						boolean isSelected = selection.get(position);
						ImageButton checkBox = (ImageButton) view.findViewById(R.id.rememberMeCheckBox);
						ImageView picture=(ImageView)view.findViewById(R.id.picture);
						if (isSelected) {
							checkBox.setBackgroundResource(0);
							picture.setBackgroundColor(getResources().getColor(
									android.R.color.transparent));
						}
						if (!isSelected) {
							checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
							picture.setBackgroundColor(Color.parseColor("#55000000"));
						}
						// Stored after the view update; countSelected below reads the new value.
						selection.put(position, !isSelected);
						Integer count= countSelected();
						// Selecting nothing ends select mode, so the next tap opens the item
						// again.
						if(count==0){
							selectMode=false;
						}}else{
							String path=photos.get(position).getPath();
							// The choice is made on the path text, not on the item's type:
							// "a.jpeg" opens the image dialog, while "a.mp4" goes to
							// VideoPlayerActivity with the path as the "path" extra.
							if(path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png")){
								Log.e("url", "url"+"file://" + path);
								final Dialog dialog = new Dialog(PhotoUnhideActivity.this);
								dialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								DisplayMetrics metrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(metrics);
								int height = (int) ((metrics.heightPixels * 1.0));
								int width = (int) ((metrics.widthPixels * 1.0));

								// requestWindowFeature must come before setContentView, or Android
								// throws.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow().setFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
								dialog.setContentView(R.layout.activity_full_screen_view);
								// The dialog is sized to the full display width and height
								// measured just above.
								dialog.getWindow().setLayout(width, height);
								dialog.setCanceledOnTouchOutside(true);
								Glide.with(PhotoUnhideActivity.this)
								.load("file://" + path)
										.into( (ImageView)dialog.findViewById(R.id.iv_image));
								dialog.show();}
								else{
								Intent playerIntent=new Intent(PhotoUnhideActivity.this,VideoPlayerActivity.class);
								playerIntent.putExtra("path",path);
								startActivity(playerIntent);
							}
						}
					}
				});
				// A long press turns select mode on and then replays the tap, so the pressed item
				// becomes selected through the same click code. Returning true consumes the press,
				// so no second click follows.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						selectMode=true;
						v.performClick();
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
	 * Cached child views of one grid cell, stored in the cell's tag.
	 */
	public class ViewHolder{    	
		ImageButton checkBox;
		ImageView picture;
		ImageView playIcon;
		ImageView thumbnail;
	}
	/**
	 * Rebuilds photoList from the hidden folder off the UI thread. The adapter is built in
	 * onPostExecute, because views may only be touched on the UI thread.
	 */
	public class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public Void doInBackground(Void... params) {

			// A new list each run, so files unhidden since the last load do not stay in the grid.
			photoList = new ArrayList<MediaItem>();
			Type type = new com.google.gson.reflect.TypeToken<List<HiddenInfo>>() {
			}.getType();
			// An empty preference string means no hidden records exist yet.
			if(GalleryPrefs.getHiddenPhotos(PhotoUnhideActivity.this).equals("")){
				savedHiddenList = new ArrayList<MediaItem>();
			}
			else{
				savedHiddenList = gson.fromJson(GalleryPrefs.getHiddenPhotos(PhotoUnhideActivity.this), type);
			}
			Log.e("hidePhotos1", "hidePhotos1"+savedHiddenList);
			File hiddenDir = new File(hiddenDirPath);
			// listFiles returns null when the folder is missing or can't be read; the grid then
			// shows no items.
			File[] files=hiddenDir.listFiles();
			if(files!=null){
				for(File file:files){
					MediaItem image=new MediaItem();
					image.setPath(file.getPath());
					if(isImageFile(file.getPath())){
						image.setType("0");
                    }
                    else{
						image.setType("1");
						Log.e("album type", "1");
					}
					photoList.add(image);
				}
			}
			return null;
		}
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// A fresh selection on every load, so picks from before an unhide do not carry over to
			// new positions.
			selection = new SparseBooleanArray();
			adapter=new PhotoAdapter(getApplicationContext(), R.layout.list_item_photo, photoList, selection);
			gridView.setAdapter(adapter);


		}
	}

    /**
     * Moves the selected files back out of the hidden folder one at a time, reporting
     * "done/selected" progress to a ProgressDialog, and rescans storage at the end.
     */
    public class UnhideTask extends AsyncTask<Void, String, Void> {

        ArrayList<MediaItem> photosToUnhide;
        ArrayList<HiddenInfo> hiddenInfoList;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Type infoListType = new com.google.gson.reflect.TypeToken<List<HiddenInfo>>() {
        }.getType();


        public UnhideTask(ArrayList<MediaItem> _photosToUnhide) {
            this.photosToUnhide = _photosToUnhide;
        }


        @Override
        public Void doInBackground(Void... params) {
            // count is the number selected and total the number actually moved. With 3 selected
            // and one skipped because its name already exists, the last message reads "2/3".
            int count = photosToUnhide.size();
            int total = 0;

            for (int i = 0; i < photosToUnhide.size(); i++) {
                File hiddenFile = new File(photosToUnhide.get(i).getPath());
                String originalImagePath = null;
                int index = -1;
                // The records are re-read for every item, because the end of the previous pass
                // saved the list with that item's record removed. The match uses indexOf with a
                // probe that holds only the file name, so the result depends on HiddenInfo.equals.
                if (!GalleryPrefs.getHiddenPhotos(getApplicationContext()).equals("")) {
                    hiddenInfoList = gson.fromJson(GalleryPrefs.getHiddenPhotos(PhotoUnhideActivity.this), infoListType);
                    HiddenInfo hiddenInfo = new HiddenInfo();
                    hiddenInfo.setFileName(hiddenFile.getName());
                    if (hiddenInfoList.contains(hiddenInfo)) {
                        if (hiddenInfoList.indexOf(hiddenInfo) != -1) {
                            index = hiddenInfoList.indexOf(hiddenInfo);
                            originalImagePath = hiddenInfoList.get(index).getOriginalPath();
                        }
                    }
                } else {
                    hiddenInfoList = new ArrayList<HiddenInfo>();
                }
                // A file without a record takes a blank one, removed again below with the item.
                if (index == -1) {
                    index = hiddenInfoList.size();
                    hiddenInfoList.add(new HiddenInfo());
                }

                // For a record whose original path is "/storage/emulated/0/DCIM/a.jpg", the parent
                // is ".../DCIM", and the file goes back there under its hidden name. With no
                // usable original path, it goes to the external storage root.
                String unhiddenParentPath;
                if (TextUtils.isEmpty(originalImagePath))
                    unhiddenParentPath = Environment.getExternalStorageDirectory().getPath();
                else
                    unhiddenParentPath = new File(originalImagePath).getParent();

                // The original folder may have been removed since the file was hidden, so it is
                // created again before the move.
                createDirectory(unhiddenParentPath);
                File unhiddenFile = new File(unhiddenParentPath + "/" + hiddenFile.getName());
                // A file of that name back in the folder is not overwritten; this item stays hidden.
                if (unhiddenFile.exists()) {
                    continue;
                }
                // A rename moves the file in one step. When it fails, for example across file
                // systems, the file is copied and then the hidden copy is deleted. That is why
                // only the !success branches call delete. A failed copy leaves the item hidden.
                boolean success = hiddenFile.renameTo(unhiddenFile);
                // Type "0" items go to the image table and the stored image list; every other type
                // goes to the video table below.
                if (photosToUnhide.get(i).getType().equals("0")) {

                    // DATE_TAKEN comes from the moved file's last-modified time in milliseconds;
                    // DATE_MODIFIED and the duration come from the saved hidden record.
                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.ImageColumns.DATA, unhiddenFile.getPath());
                    image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, unhiddenFile.lastModified());
                    image.put(MediaStore.Files.FileColumns.DATE_MODIFIED, hiddenInfoList.get(index).getDateModified());
                    image.put(MediaStore.Video.VideoColumns.DURATION, hiddenInfoList.get(index).getDuration());

                    if (!success) {
                        try {
                            copyFile(hiddenFile, unhiddenFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // The row is inserted before saveUnhiddenImage runs, because that method
                        // finds the item by querying MediaStore for this path and stores nothing
                        // when no row exists.
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                        getContentResolver().notifyChange(FileProvider.getUriForFile(
                                PhotoUnhideActivity.this,
                                "teltara.gallery.provider", new File(unhiddenFile.getPath())), null);
                        saveUnhiddenImage(unhiddenFile.getPath(), hiddenInfoList.get(index).getOrientation());
                        total++;
                        publishProgress("" + total + "/" + count);
                        // index is still valid here, since the list has not changed in this pass;
                        // a blank record added for an unmatched file is removed the same way.
                        hiddenInfoList.remove(index);
                        // Only after a successful copy is the hidden copy deleted, so a failure
                        // before this point never loses the file.
                        hiddenFile.delete();
                    } else {

                        // The rename already moved the file, so there is nothing to delete; the
                        // MediaStore and list updates are the same as in the copy branch.
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                        getContentResolver().notifyChange(FileProvider.getUriForFile(
                                PhotoUnhideActivity.this,
                                "teltara.gallery.provider", new File(unhiddenFile.getPath())), null);
                        saveUnhiddenImage(unhiddenFile.getPath(), hiddenInfoList.get(index).getOrientation());
                        total++;
                        publishProgress("" + total + "/" + count);
                        hiddenInfoList.remove(index);
                    }
                } else {
                    ContentValues video = new ContentValues();
                    video.put(MediaStore.Video.VideoColumns.DATA, unhiddenFile.getPath());
                    video.put(MediaStore.Video.VideoColumns.DATE_TAKEN, unhiddenFile.lastModified());
                    video.put(MediaStore.Files.FileColumns.DATE_MODIFIED, hiddenInfoList.get(index).getDateModified());
                    video.put(MediaStore.Video.VideoColumns.DURATION, hiddenInfoList.get(index).getDuration());
                    if (!success) {
                        try {
                            copyFile(hiddenFile, unhiddenFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // The same order as for images: the row is inserted first so that
                        // saveUnhiddenVideo can find it by path.
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
                        getContentResolver().notifyChange(FileProvider.getUriForFile(
                                PhotoUnhideActivity.this,
                                "teltara.gallery.provider", new File(unhiddenFile.getPath())), null);
                        saveUnhiddenVideo(unhiddenFile.getPath(), hiddenFile.getPath());
                        total++;
                        publishProgress("" + total + "/" + count);
                        hiddenInfoList.remove(index);
                        hiddenFile.delete();
                    } else {

                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
                        getContentResolver().notifyChange(FileProvider.getUriForFile(
                                PhotoUnhideActivity.this,
                                "teltara.gallery.provider", new File(unhiddenFile.getPath())), null);
                        saveUnhiddenVideo(unhiddenFile.getPath(), hiddenFile.getPath());
                        total++;
                        publishProgress("" + total + "/" + count);
                        hiddenInfoList.remove(index);
                    }


                }
                // Saved after each item so the next pass reads it back. Items that hit continue
                // never reach this line, so the blank record they may have added is never saved.
                GalleryPrefs.setHiddenPhotos(getApplicationContext(), gson.toJson(hiddenInfoList));
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(PhotoUnhideActivity.this);
                progressDialog.setMessage("Unhide Photos... ");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "done/selected" text, for example "2/5".
            progressDialog.setMessage(values[0] + " Unhide Photos... ");
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            // Lists the hidden folder again, so moved files leave the grid and the selection is
            // reset.
            setupViews();
            Toast.makeText(PhotoUnhideActivity.this, "Photos Unhidden", Toast.LENGTH_LONG).show();
        }
    }

    @Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unhidephoto);
		// The grid starts loading as soon as the layout is set.
		setupViews();
		
		Log.e("newactvitiy", "newactivityl"+new Random().nextInt(5));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_unhidephotos, menu);
		return true;
	}
	@Override
	public void onDestroy() {
		// cancel(true) also interrupts the worker thread. A cancelled AsyncTask does not run
		// onPostExecute, so no views are touched after destruction.
		if(loadTask!=null && loadTask.getStatus()!= AsyncTask.Status.FINISHED)
			loadTask.cancel(true);
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

			case R.id.menu_unhide:
				// The adapter exists only after the first LoadTask finishes; menu presses before
				// that do nothing.
				if (adapter == null) break;
				ArrayList<MediaItem> photosToUnhide= adapter.getSelectedPhotos();
				if (photosToUnhide.size() > 0) {
					new UnhideTask(photosToUnhide).execute();
				} else
					Toast.makeText(getApplicationContext(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
				break;


			case R.id.menu_selectall:
				if (adapter == null) break;
				// Both branches install a new map and rebuild the adapter, since the old adapter
				// still holds the previous map.
				if(selectAllActive){
					selectAllActive=false;
					selectMode=false;
					selection = new SparseBooleanArray();
					refreshAdapter();
				}else{
					selectAllActive=true;
					selectMode=true;
					selection = adapter.selectAllItems();
					refreshAdapter();
				}
				break;
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Loads a video thumbnail in the background and caches it.
	 */
	private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
		String currentPath;
		private ImageView imageView;

		public ThumbnailTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public Bitmap doInBackground(String... params) {
			// The path is kept for onPostExecute, which compares it with the ImageView's tag.
			currentPath = params[0];
            Bitmap bitmap =createVideoThumbnail(params[0]);
            // Even a null result is cached, so a video that cannot be decoded is not tried again
            // while its entry stays.
            thumbCache.put(currentPath, bitmap);
            return bitmap;
        }

		@Override
		public void onPostExecute(Bitmap bitmap) {
			// A cancelled task still has its bitmap in the cache, but it is not drawn.
			if (isCancelled())
				bitmap = null;

			// If the cell was rebound from a.mp4 to b.mp4 before a.mp4's frame was ready, the tag
			// reads b.mp4 and the late bitmap is only cached, not drawn.
			if (imageView != null && bitmap != null && currentPath.equals(imageView.getTag(R.id.ivPhoto))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
