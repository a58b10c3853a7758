/*
 * Pages through the shared SelectedItems.items list in a ViewPager, starting at the page named by
 * the "position" extra, and can run a timed slideshow over it. onCreate publishes the two bar
 * views in static fields, gives the pager its adapter and then wires the back, details and
 * slideshow buttons. startSlideshow and stopSlideshow share slideshowRunning and one main-looper
 * Handler that reposts slideshowStep. A touch-down, onPause or reaching the last page cancels that
 * chain.
 */
package teltara.gallery.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import teltara.gallery.R;
import teltara.gallery.adapter.ImagePagerAdapter;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.SelectedItems;

/**
 * The viewer: shows SelectedItems.items from the "position" extra, one item a page. A tap on a
 * photo slides the bars in or out (ImagePagerAdapter does that through topBar and bottomBar).
 * Back returns RESULT_OK, which makes the grid that asked with request 49 reload.
 */
public class ImageSlidingActivity extends AppCompatActivity {

    /**
     * Static, so the pager adapter reaches the bars without holding this activity; each onCreate
     * overwrites them with the newest viewer's views.
     */
    public static View topBar;
    public static View bottomBar;

    ViewPager viewPager;
    ArrayList<MediaItem> items;

    /**
     * Bound to the main looper, so slideshowStep runs on the UI thread, where the pager may be
     * changed.
     */
    Handler slideshowHandler = new Handler(Looper.getMainLooper());
    /**
     * True from startSlideshow until stopSlideshow; only dispatchTouchEvent reads it, to decide
     * whether a touch has a slideshow to stop.
     */
    boolean slideshowRunning = false;
    /**
     * Milliseconds between turns, read afresh from the stored seconds on every start.
     */
    long slideshowDelay;

    // Turns one page every slideshowDelay ms and stops after the last page.
    Runnable slideshowStep = new Runnable() {
        @Override
        public void run() {
            // With 5 items on page 3, next is 4 and the pager turns; on page 4, next is 5, which
            // is not below 5, so the slideshow stops instead.
            int next = viewPager.getCurrentItem() + 1;
            if (next < items.size()) {
                viewPager.setCurrentItem(next, true);
                // The step reposts itself, so one step stays pending while the slideshow runs, and
                // stopSlideshow removes it.
                slideshowHandler.postDelayed(this, slideshowDelay);
            } else {
                stopSlideshow();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_sliding);

        // items is the very list SelectedItems holds, so the adapter and the details button index
        // the same entries.
        items = SelectedItems.items;
        // With no extra, the viewer opens at page 0.
        int position = getIntent().getIntExtra("position", 0);

        topBar = findViewById(R.id.viewer_top_bar);
        bottomBar = findViewById(R.id.viewer_bottom_bar);
        viewPager = (ViewPager) findViewById(R.id.viewer_pager);
        // The adapter is set before setCurrentItem, since without pages there is nothing to move
        // to.
        viewPager.setAdapter(new ImagePagerAdapter(this, items));
        viewPager.setCurrentItem(position);

        findViewById(R.id.viewer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.viewer_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up at click time, so it follows swipes and slideshow turns.
                MediaItem item = items.get(viewPager.getCurrentItem());
                Intent intent = new Intent(ImageSlidingActivity.this, ImageDetailActivity.class);
                intent.putExtra("imagepath", item.getPath());
                intent.putExtra("rotate", item.getOrientation());
                intent.putExtra("createdate", item.getDateTaken());
                intent.putExtra("addeddate", item.getDateModified());
                // ImageDetailActivity decodes the resolution only for type "0", a photo.
                intent.putExtra("albumtype", item.getMediaType());
                intent.putExtra("resolution", item.getResolution());
                startActivity(intent);
            }
        });

        findViewById(R.id.viewer_slideshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSlideshow();
            }
        });
    }

    /**
     * Hides the bars and turns the page every "param_valid_slideshow_interval" seconds, as set on
     * the settings screen. A touch or leaving the screen stops it.
     */
    void startSlideshow() {
        // Seconds times 1000L gives ms in long arithmetic: an interval of 3 becomes a 3000 ms
        // delay.
        slideshowDelay = AppLockPrefs.getIntervalPref(getApplicationContext(),
                "param_valid_slideshow_interval") * 1000L;
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        slideshowRunning = true;
        // The first turn comes after one full delay, not at once.
        slideshowHandler.postDelayed(slideshowStep, slideshowDelay);
    }

    void stopSlideshow() {
        slideshowRunning = false;
        // removeCallbacks drops every pending post of slideshowStep, so a single stop also ends
        // the chains of repeated starts.
        slideshowHandler.removeCallbacks(slideshowStep);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch that stops the slideshow still reaches the page, so a tap on a photo brings
        // the bars back.
        if (slideshowRunning && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopSlideshow();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps the handler from turning pages while the screen is hidden or gone.
        stopSlideshow();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
