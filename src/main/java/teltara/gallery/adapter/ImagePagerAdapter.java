/*
 * Shows one full-screen page per media item in a ViewPager. instantiateItem inflates the page,
 * adds it to the pager and picks one of four Glide loads from two inputs: whether the item's
 * orientation is zero and whether the "param_valid_brightness" preference is 0 or 1. Rotated loads
 * go through decodeRotatedBitmap, and dimmed loads use BrightnessTransformation with 0.1f. Tapping
 * an item of media type "0" toggles the static top and bottom bars of ImageSlidingActivity;
 * tapping any other item opens VideoPlayerActivity with a file URI. destroyItem removes a page,
 * and isViewFromObject matches the returned view by identity.
 */
package teltara.gallery.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import teltara.gallery.R;
import teltara.gallery.act.ImageSlidingActivity;
import teltara.gallery.model.MediaItem;
import teltara.gallery.player_video.VideoPlayerActivity;
import teltara.gallery.utils.BrightnessTransformation;
import teltara.gallery.utils.AppLockPrefs;

@SuppressLint("WrongConstant")
public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    /**
     * The caller's list is stored directly, so its size and positions are what getCount and every
     * position lookup see.
     */
    ArrayList<MediaItem> photos;
    LayoutInflater inflater;

    public ImagePagerAdapter(Activity activity,
            ArrayList<MediaItem> imageList) {
        context = activity;
        photos = imageList;
    }

    /**
     * Decodes the file at full size; scaling to its own width and height keeps the dimensions, and
     * the matrix then rotates it. For example, 4000x3000 rotated by 90 becomes 3000x4000.
     */
    public Bitmap decodeRotatedBitmap(String filePath, int orientation,
            ImageView ivPhoto) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                bitmap.getHeight(), true);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false because the page is added to the pager explicitly on
        // the next step.
        View itemView = inflater.inflate(R.layout.list_item_pagerimage,
                container, false);
        final ProgressBar loading = (ProgressBar) itemView
                .findViewById(R.id.pb_loading_vpp);

        final ImageView ivPhoto = (ImageView) itemView
                .findViewById(R.id.ivPhoto);

        final ImageView playIcon = (ImageView) itemView
                .findViewById(R.id.ivVideoPlay);

        ((ViewPager) container).addView(itemView);

        // Unrotated and undimmed: a plain load, with the spinner hidden as soon as the request is
        // made, not when it finishes.
        if (photos.get(position).getOrientation() == 0
                && AppLockPrefs.getBrightnessPref(context, "param_valid_brightness") == 0) {
            Glide.with(context)
                    .load("file://" + photos.get(position).getPath()).into(ivPhoto);
            loading.setVisibility(View.GONE);

        } else if (photos.get(position).getOrientation() != 0
                && AppLockPrefs.getBrightnessPref(context, "param_valid_brightness") == 0) {
            // The try catches only what is thrown while the request is started; setResource runs
            // later, outside this try.
            try {
                Glide.with(context)
                        .load("file://" + photos.get(position).getPath())
                        .asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(ivPhoto) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // Show the image rotated by its stored orientation
                        super.setResource(decodeRotatedBitmap(photos.get(position).getPath(), photos.get(position).getOrientation(), ivPhoto));
                        // In the rotated branches, the spinner is hidden only once the rotated
                        // bitmap has been set.
                        loading.setVisibility(View.GONE);
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (photos.get(position).getOrientation() == 0
                && AppLockPrefs.getBrightnessPref(context, "param_valid_brightness") == 1) {
            // Unrotated and dimmed: Glide applies the brightness transformation during the load.
            try {
                Glide.with(context)
                        .load("file://" + photos.get(position).getPath())
                        .bitmapTransform(new Transformation[] {new BrightnessTransformation(context, 0.1f)})
                        .into(ivPhoto);
                loading.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other combination ends here, for example a nonzero orientation with the flag at
            // 1, or orientation 0 with a flag value other than 0 or 1.
            try {
                Glide.with(context)
                        .load("file://" + photos.get(position).getPath())
                        .asBitmap().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(ivPhoto) {
                    @Override
                    public void setResource(Bitmap resource) {
                        // The rotated decode is dimmed as the third branch's load is.
                        super.setResource(new BrightnessTransformation(context, 0.1f).darken(
                                decodeRotatedBitmap(photos.get(position).getPath(), photos.get(position).getOrientation(), ivPhoto)));
                        loading.setVisibility(View.GONE);
                    }
                });
               
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Media type "0" hides the play icon; any other value shows it.
        if (photos.get(position).getMediaType().equals("0")) {
            playIcon.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.VISIBLE);

        }

        ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Animation anim;
                // The bottom bar's visibility alone decides the state of both bars.
                if (photos.get(position).getMediaType().equals("0")) {
                    // Toggle the top and bottom bars of the sliding activity
                    if (( ImageSlidingActivity.bottomBar).getVisibility() == View.VISIBLE) {
                    	// While the bars show, this branch hides both.
                    	anim = AnimationUtils.loadAnimation(context,
                                R.anim.bottom_down);

                        // Slides the top bar up by its own height; setFillAfter keeps it at the
                        // end position after the 500 ms animation.
                        TranslateAnimation animate = new TranslateAnimation(0,
                                0, 0, -  ( ImageSlidingActivity.topBar).getHeight());
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        ( ImageSlidingActivity.topBar).startAnimation(animate);
                        ( ImageSlidingActivity.topBar).setVisibility(View.GONE);

                        ( ImageSlidingActivity.bottomBar).startAnimation(anim);

                        ( ImageSlidingActivity.bottomBar).setVisibility(View.GONE);

                    } else {
                    	anim = AnimationUtils.loadAnimation(context,
                                R.anim.bottom_up);
                        // Reverse of the hide animation: starts one bar height above and slides
                        // back to 0.
                        TranslateAnimation animate = new TranslateAnimation(0,
                                0, -  ( ImageSlidingActivity.topBar).getHeight(), 0);
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        ( ImageSlidingActivity.topBar).startAnimation(animate);
                        ( ImageSlidingActivity.topBar).setVisibility(View.VISIBLE);

                        ( ImageSlidingActivity.bottomBar).startAnimation(anim);
                        ( ImageSlidingActivity.bottomBar).setVisibility(View.VISIBLE);

                    }
                } else {
                    // Items of any other type open the player, passing the file URI in the "path"
                    // extra.
                    Intent intent = new Intent(
                            context,
                            VideoPlayerActivity.class);
                    intent.putExtra("path",
                            "file://" + photos.get(position).getPath());

                    context.startActivity(intent);
                    Log.e("path",
                            "pathfile://" + photos.get(position).getPath());

                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object returned by instantiateItem is the view itself, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return photos.size();
    }
}
