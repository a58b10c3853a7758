/*
 * Binds a list of albums to rows showing a cover thumbnail, the album name, a photo count in
 * parentheses and, for the selected album, a check mark over a dark overlay. updateAlbums swaps in
 * new albums and the selected folder path, then refreshes the list. getView works out each row's
 * folder from its cover path and compares it with that selected path. It loads the cover with
 * Glide, and for a nonzero orientation it replaces the loaded bitmap with one from
 * decodeRotatedBitmap. The constructor also configures the shared Universal Image Loader
 * singleton.
 */
package teltara.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import teltara.gallery.R;
import teltara.gallery.model.Album;

@SuppressLint("WrongConstant")
public class AlbumListAdapter extends BaseAdapter {

    /**
     * Backing list for the adapter; updateAlbums refills this same instance rather than replacing
     * it.
     */
    ArrayList<Album> albums = new ArrayList<Album>();
    int selectedIndex = 0;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    Context context;
    /**
     * Folder path of the selected album, compared in getView against each row's resolved folder.
     */
    String selectedPath;

    public AlbumListAdapter(Context context) {
	super();
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	this.context = context;
	initImageLoader();
    }

    /**
     * Sets up default display options: one placeholder drawable for loading, empty URI and
     * failure, memory and disc caching, RGB_565 and a 300 ms fade-in.
     */
    private void initImageLoader() {
	try {
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
			    .showImageForEmptyUri(R.drawable.iv_photo_back)
			    .cacheInMemory(true)
			    .showImageOnFail(R.drawable.iv_photo_back)
			    .resetViewBeforeLoading(true)
			    .cacheOnDisc(true)
			    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			    .showImageOnLoading(R.drawable.iv_photo_back)
			    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
			    .build()).threadPriority(Thread.MAX_PRIORITY).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(19456))

		    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).build();
	    imageLoader = ImageLoader.getInstance();
	    imageLoader.init(config);

	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Runs after the try as well, so imageLoader still holds the singleton when building or init
	// throws.
	imageLoader = ImageLoader.getInstance();

    }

    /**
     * Decodes the file, scales it to 512 px wide keeping its aspect ratio, then rotates it by
     * orientation degrees. For example, 2048x1536 scales to 512x384 (1536*512/2048), and a 90
     * rotation gives 384x512. The multiplication comes before the division, so integer truncation
     * happens only once.
     */
    public Bitmap decodeRotatedBitmap(String filePath, int orientation,
	    ImageView ivPhoto) {
	Bitmap bitmap = BitmapFactory.decodeFile(filePath);
	bitmap = Bitmap.createScaledBitmap(bitmap, 512, bitmap.getHeight()
		* 512 / bitmap.getWidth(), true);
	Matrix matrix = new Matrix();
	matrix.postRotate(orientation);
	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
		bitmap.getHeight(), matrix, true);
	return bitmap;
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so findViewById runs only when
     * a row is inflated.
     */
    class AlbumViewHolder {

	TextView albumName;
	ImageView thumbnail;
	ImageView overlay;
	ImageView checkMark;
	TextView photoCount;

    }

    public Album getAlbum(int position) {
	return (albums.get(position));
    }

    /**
     * Clears the list and copies the new albums in; notifyDataSetChanged runs even if the copy
     * throws.
     */
    public void updateAlbums(List<Album> albums, String selectedPath) {
	try {

	    this.selectedPath = selectedPath;
	    this.albums.clear();
	    this.albums.addAll(albums);

	} catch (Exception e) {
	    e.printStackTrace();
	}
	notifyDataSetChanged();

    }

    @Override
    public int getCount() {
	return albums.size();
    }

    @Override
    public Object getItem(int position) {
	return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
	// Row id is just the position, so ids change whenever the list is reordered.
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	final AlbumViewHolder holder;

	// A recycled row already carries its holder as its tag; only a new row is inflated and tagged.
	if (convertView == null) {
	    holder = new AlbumViewHolder();
	    convertView = inflater.inflate(
		    R.layout.list_item_movephoto, null);
	    holder.albumName = (TextView) convertView
		    .findViewById(R.id.tvAlbum);
	    holder.thumbnail = (ImageView) convertView
		    .findViewById(R.id.ivAlbum);
	    holder.overlay = (ImageView) convertView
		    .findViewById(R.id.ivtransparent);
	    holder.checkMark = (ImageView) convertView
		    .findViewById(R.id.ivDone);
	    holder.photoCount = (TextView) convertView
		    .findViewById(R.id.tvAlbumCount);
	    convertView.setTag(holder);
	} else
	    holder = (AlbumViewHolder) convertView.getTag();
	// path stays null when the cover is a non-empty directory, and such a row is always shown
	// unselected.
	String path = null;
	try {
	    File cover = new File(albums.get(position).getCoverPath());

	    // Resolve the album folder from its cover file, or an empty folder itself
	    if (!cover.isDirectory()) {
		path = cover.getParent().toString();

	    } else if (cover.listFiles().length == 0) {
		path = cover.getPath().toString();

	    }
	    if (path != null && path.equals(selectedPath)) {
		Log.e("getalbumpath", "" + selectedPath);
		holder.checkMark.setVisibility(View.VISIBLE);
		holder.overlay.setVisibility(View.VISIBLE);
		// ARGB colour with alpha 0x55 over black, a translucent dark tint.
		holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));

	    } else {
		holder.checkMark.setVisibility(View.GONE);
		holder.overlay.setVisibility(View.GONE);

	    }

	    final String coverPath;
	    coverPath = albums.get(position).getCoverPath();

	    // With a null or empty cover path, no load is started for this row.
	    if (coverPath != null && !coverPath.equals("")) {
		// Orientation 0 is loaded as is. Otherwise Glide delivers a bitmap, and setResource swaps
		// it for a rotated decode of the album at this position when the load completes.
		if (albums.get(position).getOrientation() == 0) {
		    Glide.with(context)
			    .load("file://" + coverPath).into(holder.thumbnail);

		} else {
		    Glide.with(context)
			    .load("file://" + coverPath)
			    .asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.thumbnail) {
				@Override
				public void setResource(Bitmap resource) {
				    super.setResource(decodeRotatedBitmap(albums.get(position).getCoverPath(),
							albums.get(position).getOrientation(),
							holder.thumbnail));
				}
			    });
		}
	    }

	    holder.albumName.setText(albums.get(position).getName());
	    // A count of 12 is shown as "(12)".
	    holder.photoCount.setText("(" + albums.get(position).getPhotoCount() + ")");

	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Any exception during binding is printed, and the row is returned as far as it was filled.
	return convertView;
    }

}
