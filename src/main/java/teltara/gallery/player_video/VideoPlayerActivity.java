/*
 * Runs a full-screen video player for a path passed in the launching intent, using a VideoView
 * with slide-in top and bottom bars, a seek bar, drag gestures and a saved resume position.
 * Touches on the root layout go to a gesture detector. Horizontal drags preview a seek that is
 * applied on release, and vertical drags change music volume on the right half of the screen or
 * window brightness on the left. A main-thread handler runs the timed work through four messages:
 * a once-a-second progress refresh, auto-hiding the bars, applying a gesture seek, and hiding the
 * volume/brightness indicator. Leaving by back, home or the back button stores the position under
 * the file name in shared preferences, together with one shared paused flag. On the next start
 * that flag leads to a resume dialog, and the prepared callback seeks to the stored position.
 */
package teltara.gallery.player_video;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

import teltara.gallery.R;

/**
 * The activity is its own click, seek bar and playback helper listener; the helper's ready and
 * released callbacks are empty, so playback runs through the VideoView and the MediaPlayer
 * listeners set in startPlayback.
 */
@SuppressLint("WrongConstant")

public class VideoPlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
        , PlaybackHelper.PlayerEventListener {
    //----------------------------------------------------------
    private final String logTag ="bst_MainActivity_max";

    //----------------------------------------------------------
    private VideoView videoView;
    /**
     * One indicator serves both volume and brightness drags; its icon and text are rewritten by
     * whichever adjustment ran last, and MSG_HIDE_VOICE_LIGHT hides it after the finger lifts.
     */
    private RelativeLayout voiceLightLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout toolbarLayout;
    /**
     * playView is slid only by the gesture listener's hideControls and showControlsAfter;
     * hideControlsNow and showControls move only the toolbar and floorLayout.
     */
    private LinearLayout floorLayout, playView;
    private ImageView fullscreenButton;
    private ImageView cropButton;
    /**
     * Visible only while the screen is locked from the menu button; tapping it restores the bars
     * and clears locked.
     */
    ImageView unlockButton;
    private ImageView menuButton;
    private ImageView backButton;
    private ImageView playPauseButton;

    private SeekBar seekBar;
    private TextView titleText, durationText, currentTimeText, forwardTimeText,voiceLightText, tipText, forwardText;

    private ImageView voiceLightIcon;

    private AudioManager audioManager;
    /**
     * Set when rendering starts, in InfoListener; it stays 0 until then, and onProgressChanged
     * multiplies by it.
     */
    private long duration;
    /**
     * True while the seek bar thumb is held; it stops the progress loop and keeps the bars from
     * auto-hiding.
     */
    private boolean seeking;
    /**
     * With the strict greater-than test in the error listener, errorCount runs from 0 to 5 across
     * six reloads, and the seventh error onward shows the exit dialog.
     */
    private final int maxErrors = 5;
    private int errorCount = 0;
    /**
     * Milliseconds, read from preferences under the file name key.
     */
    int resumePosition;
    SharedPreferences prefs;
    /**
     * How long the bars stay visible after they are shown or after a seek, in milliseconds.
     */
    private int hideDelayMillis = 3000;

    private RelativeLayout forwardLayout;
    private RelativeLayout loadingView;
    /**
     * True from the first scroll step until the next down, tap or release; like seeking, it halts
     * progress updates and auto-hide.
     */
    private boolean scrolling = false;
    private int maxVolume;
    /**
     * Starts true to match the layout, and startPlayback hides the bars at once; every show/hide
     * helper checks it, so a repeated call does not replay the slide.
     */
    private boolean controlsShown = true;
    /**
     * Left false here, so startPlayback asks through the resume dialog unless something sets it.
     */
    boolean resumeEnabled = false;

    /**
     * 锁屏标志
     */
    boolean locked = false;
    /**
     * Set by back and by leaving with home or recents; onPause saves and stops only when it is
     * set, and onResume then reopens the view.
     */
    private boolean stoppedByUser = false;
    //------------------------------------------------
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Modes for setAspectRatio: ORIGINAL keeps the view's current size, and the other two fit that
     * ratio to the screen edge chosen by orientation.
     */
    private static int ASPECT_16_9 = 2;
    private static int ASPECT_4_3 = 1;
    private static int ASPECT_ORIGINAL = 0;
    /**
     * onClick increments it before switching, so one tap from 0 stretches, the next fits, and the
     * third crops and wraps back to 0.
     */
    int cropMode = 0;     //0-Crop 1-Stretch Video 2-Fit Screen
    /**
     * Reapplied through setAspectRatio on every configuration change.
     */
    private int defaultRatio = ASPECT_16_9;
    //------------------------------------------------
    static Uri currentUri;
    String title;
    String locationPath;
    PlaybackHelper playerHelper;
    GestureDetector gestureDetector;
    /**
     * -1 means not yet captured. Each drag captures its starting level once, and onTouchReleased
     * resets both so the next drag measures from the new level.
     */
    private int originalVolume = -1;
    private float savedBrightness = -1;
    ArrayList<Object> items = new ArrayList<>();
//---------------------------------------------------------------------------------------------------------------

    private static final int MSG_UPDATE_PROCESS = 1;//进度更新
    private static final int MSG_HIDE_CONTROL = 2;//隐藏控制性
    private static final int MSG_SEEK_COMPLETE = 3;//seek完成
    private static final int MSG_HIDE_VOICE_LIGHT = 4;//隐藏提示
    /**
     * Bound to the main looper so its messages can touch views; onDestroy drops every pending
     * message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE_PROCESS:
                    //更新进度
                    updateProgress();
                    // A seek bar drag or gesture ends the one-second loop here;
                    // onStopTrackingTouch, onTouchReleased and the show helpers post a new
                    // MSG_UPDATE_PROCESS to restart it.
                    if (!seeking && !scrolling) {//没有seek操作发生
                        //每秒执行一次
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_PROCESS),1000);
                        updatePlayIcon();
                    }

                    break;
                // A hide that falls due while the user is still dragging is dropped; the release
                // handlers post a fresh one.
                case MSG_HIDE_CONTROL:
                    //隐藏视频控制器
                    if (!seeking && !scrolling) {
                        hideControlsNow();
                    }

                    break;
                // Applies the position chosen by seekByGesture, which paused the video, then
                // resumes play; resetting seekTarget to -1 marks no gesture seek pending for the
                // next release.
                case MSG_SEEK_COMPLETE:
                    //完成seek
                    forwardText.setText("");
                    forwardTimeText.setText("");
                    forwardLayout.setVisibility(View.GONE);
                    videoView.seekTo((int) seekTarget);
                    videoView.start();
                    seekTarget = -1;

                    break;

                // Also hides the loading view, so a drag indicator and the loading view both go
                // away 500 ms after release.
                case MSG_HIDE_VOICE_LIGHT:
                    //隐藏声音亮度
                    voiceLightLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Target in ms of the current horizontal drag; -1 means no gesture seek is pending.
     */
    private long seekTarget = -1;

    /**
     * Shows the stop icon while playing and the play arrow otherwise; it reads the live player
     * state, so callers refresh it after pause or start.
     */
    private void updatePlayIcon() {
        playPauseButton.setImageResource(videoView.isPlaying() ? R.drawable.fm_ic_stop_white_24dp :
                R.drawable.fm_ic_play_arrow_white_24dp);
    }

    /**
     * Maps the position onto the 0..1000 seek bar: 30000 ms into a 120000 ms video gives 1000 *
     * 30000 / 120000 = 250. Buffer percent is scaled by 10 to the same range, so 40% becomes 400.
     * While the thumb is held or a drag is active it returns 0 and changes nothing, so the user's
     * preview is not overwritten.
     */
    private long updateProgress() {
        if (seeking) {
            return 0;
        }

        if (scrolling) {
            return 0;
        }

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            // A zero or negative duration leaves the thumb where it is instead of dividing by it.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        currentTimeText.setText(PlayerUtils.formatTime(position));

        return position;
    }

    //hide toolbar
    private void hideToolbar(View view) {
        // Slides the view up from rest by 55 dp, plus the navigation bar height on KitKat and
        // later, over 500 ms by setting translationY on each animation frame.
        final float start = 0 * 1.0f;
        float end;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            end = -(PlayerUtils.dpToPx(this, 55f) + PlayerUtils.getNavigationBarHeight(this));
        } else {
            end = -PlayerUtils.dpToPx(this, 55f);
        }
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setTarget(view);
        va.setDuration(500).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());

            }
        });

    }

    /**
     * Switches the system UI to fullscreen and slides the toolbar and bottom bar out, leaving
     * playView in place; used at startup and by the auto-hide message.
     */
    private void hideControlsNow() {
        if (controlsShown) {
            //全屏显示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            //隐藏操作栏
            hideToolbar(toolbarLayout);
            hideFloor(floorLayout);



            controlsShown = false;
        }
    }

    //去底部栏
    private void hideFloor(View view) {
        // Slides the view down by 75 dp, plus the navigation bar on KitKat and later, over 400 ms;
        // showFloor runs the reverse range.
        final float start = 0 * 1.0f;
        float end;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            end = PlayerUtils.dpToPx(this, 75f) + PlayerUtils.getNavigationBarHeight(this);
        } else {
            end = PlayerUtils.dpToPx(this, 75f);
        }

        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setTarget(view);
        va.setDuration(400).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());

            }
        });

    }


    /**
     * gestureDetector feeds it through TouchListener. Its fields hold the direction and screen
     * half fixed on the first scroll step of a gesture, so one drag cannot switch between seeking,
     * volume and brightness midway.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll;
        private boolean horizontalScroll;
        private boolean rightHalf;

        public GestureListener() {
            super();
        }

        /**
         * Consumes double taps with no action beyond ending the scroll state.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            scrolling = false;
            return true;
        }

        /**
         * Each new touch re-arms the direction choice made in onScroll.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            firstScroll = true;

            return super.onDown(e);
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While locked, drags change nothing and scrolling stays false, so progress updates go
            // on.
            if (locked) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            scrolling = true;
            // Both values are measured from the gesture start, not from the previous event. dragUp
            // holds the vertical movement (start Y minus current Y, positive when dragging up) and
            // dragLeft the horizontal one (start X minus current X).
            float startX = e1.getX(), startY = e1.getY();
            float dragUp = startY - e2.getY();
            float dragLeft = startX - e2.getX();

            // The first step fixes the mode: horizontal movement equal to or larger than vertical
            // means seek. The half comes from the screen width, so a start x of 1200 on a 1920 px
            // display is the right half, which adjusts volume.
            if (firstScroll) {
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                rightHalf = startX > getResources().getDisplayMetrics().widthPixels * 0.5f;
                firstScroll = false;
            }
            // Dragging right makes -dragLeft positive, so the seek goes forward. The fraction is of
            // the view width; e.g. 480 px on a 1920 px view is 0.25 of the duration.
            if (horizontalScroll) {
                //滑动
                seekByGesture(-dragLeft / videoView.getWidth());
            } else {
                // right half adjusts volume, left half brightness
                float percent = dragUp / videoView.getHeight();

                // The fraction is of the view height and positive when dragging up, e.g. 270 px up
                // on a 1080 px view is 0.25; each adjuster adds it to the level captured at the
                // drag's start.
                if (rightHalf) {
                    adjustVolume(percent);
                } else {
                    adjustBrightness(percent);
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Sets music volume to the starting level plus percent of the maximum, clamped to
         * 0..maxVolume, with no system UI (flag 0). With maxVolume 15, a start of 5 and percent
         * 0.4: delta 6, volume 11, shown as 11 / 15 * 100 = 73%. Level 0 is shown as off with the
         * muted icon. It also slides the bars away so the indicator stands alone.
         */
        private void adjustVolume(float percent) {
            //调节声音  voice light
            if (originalVolume == -1) {
                // Captured once per drag on its first vertical step; later steps add to this same
                // base, so the level follows the total drag instead of accumulating.
                originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (originalVolume < 0) originalVolume = 0;
            }

            hideControls(); //hide other controls

            // The cast truncates toward zero, so a drag shorter than 1/maxVolume of the view
            // height leaves the volume unchanged.
            int delta = (int) ((percent) * maxVolume);
            int volume = delta + originalVolume;
            if (volume > maxVolume) {
                volume = maxVolume;
            } else if (volume < 0) {
                volume = 0;
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            int result = (int) ((volume * 1.0 / maxVolume) * 100);

            String text = result + "%";
            if (result == 0) {
                text = "off";
            }

            voiceLightIcon.setImageResource(result == 0 ? R.drawable.fm_ic_volume_off_white_36dp : R.drawable.fm_ic_volume_up_white_36dp);

            voiceLightText.setText(text);
            voiceLightLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        /**
         * 调节亮度
         *
         * @param percent
         */
        private void adjustBrightness(float percent) {
            // A window brightness of 0 or below, including the negative value that means the
            // system default, starts the drag from 0.5. The new value is the start plus percent,
            // kept within 0.01..1 so the window never goes fully dark: a start of 0.5 dragged up
            // by 0.3 becomes 0.8, shown as 80%.
            if (savedBrightness < 0) {
                savedBrightness = getWindow().getAttributes().screenBrightness;

                if (savedBrightness <= 0) {
                    savedBrightness = 0.5f;
                } else if (savedBrightness < 0.01f) {
                    savedBrightness = 0.01f;
                }
            }

            //show brightness indicator
            voiceLightLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = savedBrightness + percent;
            if (lp.screenBrightness > 1) {
                lp.screenBrightness = 1;
            } else if (lp.screenBrightness < 0.01f) {
                lp.screenBrightness = 0.01f;
            }

            int value = (int) (lp.screenBrightness * 100);

            voiceLightText.setText("" + value + "%");
            voiceLightIcon.setImageResource(R.drawable.fm_ic_brightness_6_white_36dp);

            // The brightness takes effect only once the changed attributes are set back on the
            // window.
            getWindow().setAttributes(lp);
        }


        /**
         * Turns a fraction of the duration into a preview target without seeking yet. With a
         * duration of 120000 ms, position 10000 and percent 0.25: delta 30000, target 40000, label
         * [+30s]. Going below zero clamps the target to 0 and sets delta to the real backward
         * distance, so at 5000 ms a -30 s drag shows [-5s]. The actual seek happens on release
         * through MSG_SEEK_COMPLETE.
         */
        private void seekByGesture(float percent) {
            long currentposition = videoView.getCurrentPosition();
            long duration = videoView.getDuration();
            long delta = (long) (duration * percent);
            seekTarget = delta + currentposition;
            if (seekTarget > duration) seekTarget = duration;
            else if (seekTarget <= 0) {
                seekTarget = 0;
                delta = -currentposition;
            }

            // A shift under one second returns before any pause or UI update, but seekTarget is
            // already stored, so the release still seeks to it.
            int offset = (int) delta / 1000;
            if (offset == 0) {
                return;
            }
            //update seekbar position
            if (seekBar != null) {
                if (duration > 0) {
                    // Moves the thumb to the preview target on the same 0..1000 scale as
                    // updateProgress.
                    long pos = seekTarget * 1000L / duration;
                    seekBar.setProgress((int) pos);
                }
                int bufferPercent = videoView.getBufferPercentage();
                seekBar.setSecondaryProgress(bufferPercent * 10);
            }
            //--------------------------------------------
            videoView.pause();
            forwardLayout.setVisibility(View.VISIBLE);
            forwardText.setText("[" + (offset > 0 ? "+" : "") + offset + "s]");
            forwardTimeText.setText(PlayerUtils.formatTime(seekTarget));
            currentTimeText.setText(PlayerUtils.formatTime(seekTarget));
            durationText.setText(PlayerUtils.formatTime(duration));
        }


        /**
         * Counterpart of hideControls that also brings back playView. It restarts the progress
         * loop at once and replaces any pending hide with one after hidedelay ms; a delay of 0
         * keeps the bars up.
         */
        public void showControlsAfter(int hidedelay) {
            if (!controlsShown) {
                //显示
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                //显示工具栏
                showToolbar(toolbarLayout);
                showBarFromBelow(floorLayout);
                showBarFromBelow(playView);


                controlsShown = true;
                uiHandler.sendEmptyMessage(MSG_UPDATE_PROCESS);
                uiHandler.removeMessages(MSG_HIDE_CONTROL);
                if (hidedelay != 0) {
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_HIDE_CONTROL), hidedelay);
                }
            }
        }

        /**
         * The same 500 ms slide as the activity's showToolbar, from the hidden offset back to 0.
         */
        public void showToolbar(View view) {
            float start;
            start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    -(PlayerUtils.dpToPx(VideoPlayerActivity.this, 55f) + PlayerUtils.getNavigationBarHeight(VideoPlayerActivity.this)) :
                    -PlayerUtils.dpToPx(VideoPlayerActivity.this, 55f);
            float end = 0;
            ValueAnimator va = ValueAnimator.ofFloat(start, end);
            va.setTarget(view);
            va.setDuration(500).start();
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((Float) animation.getAnimatedValue());

                }
            });

        }

        /**
         * Like hideControlsNow, but also slides playView down; volume drags call it to clear the
         * screen.
         */
        public void hideControls() {
            if (controlsShown) {
                //全屏显示
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                //隐藏工具栏
                hideToolbar(toolbarLayout);
                hideFloor(floorLayout);
                hideFloor(playView);


                controlsShown = false;
            }
        }

 //-----------------------------------------------
        public void showBarFromBelow(View view) {
            // Slides the view up to rest from 55 dp below, plus the navigation bar on KitKat and
            // later, over 400 ms.
            float start;
            start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    (PlayerUtils.dpToPx(VideoPlayerActivity.this, 55f) + PlayerUtils.getNavigationBarHeight(VideoPlayerActivity.this)) :
                    PlayerUtils.dpToPx(VideoPlayerActivity.this, 55f);
            float end = 0;
            ValueAnimator va = ValueAnimator.ofFloat(start, end);
            va.setTarget(view);
            va.setDuration(400).start();
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((Float) animation.getAnimatedValue());

                }
            });

        }
        /**
         * Toggles the bars. Returning true makes the detector consume the up event, so
         * TouchListener does not call onTouchReleased after a tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            scrolling = false;
            if (controlsShown) {
                hideControls();
            } else {
                showControlsAfter(hideDelayMillis);
            }

            return true;
        }

    }

    /**
     * Runs on finger up after a drag and clears the drag state and captured levels. If a gesture
     * seek is pending, it applies it now, schedules auto-hide and restarts the progress loop a
     * second later. The indicator hides 500 ms after release; removing the earlier message first
     * means only the latest release counts.
     */
    private void onTouchReleased() {
        scrolling = false;
        originalVolume = -1;
        savedBrightness = -1;
        if (seekTarget >= 0) {
            // Removing first leaves a single seek message even after repeated releases.
            uiHandler.removeMessages(MSG_SEEK_COMPLETE);
            uiHandler.sendEmptyMessage(MSG_SEEK_COMPLETE);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_HIDE_CONTROL), hideDelayMillis);
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROCESS, 1000);
        }

        uiHandler.removeMessages(MSG_HIDE_VOICE_LIGHT);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_VOICE_LIGHT, 500);

    }

    /**
     * Sizes the root to the screen and hides the bars. It then loads the uri directly when no
     * positive position is saved, directly with an immediate start when resumeEnabled is set, or
     * only after the user answers the resume dialog. The listeners set afterwards serve every
     * later reload of the same uri.
     */
    private void startPlayback(final Uri uri) {


        screenWidth = PlayerUtils.getScreenWidth(VideoPlayerActivity.this);
        screenHeight = PlayerUtils.getScreenHeight(this);
        //rootview
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        lp.height = screenHeight;
        lp.width = screenWidth;
        rootLayout.setLayoutParams(lp);
        //----------------------------------
        hideControlsNow();
        //RESUME
        if (hasSavedPosition(getFileName(uri), videoView)) {
            // hasSavedPosition, just called, assigned prefs; this read depends on that.
            resumePosition = prefs.getInt(getFileName(uri), 0);
            if (resumePosition > 0) {
                if (resumeEnabled) {
                    videoView.setVideoURI(uri);
                    // Starts at 0 here; onPrepared then moves to the saved position because the
                    // flag is still set.
                    seekAndPlay(0, videoView);
                } else {
                    showResumeDialog(getFileName(uri), videoView);
                }
            } else {
                // A saved position of 0 plays from the start.
                videoView.setVideoURI(uri);
            }
        } else {
            videoView.setVideoURI(uri);
        }

        // Fires after each setVideoURI, including the reloads on completion and error. While the
        // paused flag is set it jumps to the saved position, so the flag, not the caller, decides
        // where play starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (hasSavedPosition(getFileName(uri), videoView)) {
                    resumePosition = prefs.getInt(getFileName(uri), 0);
                    videoView.seekTo(resumePosition);
                }
                videoView.start();
            }
        });

        videoView.setOnInfoListener(new InfoListener());

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d(logTag,"onCompletion");

                // Releases the player and loads the same uri again, so onPrepared starts it over,
                // or at the saved position if the flag is set. The loading view stays up until an
                // info event hides it.
                loadingView.setVisibility(View.VISIBLE);
                updatePlayIcon();
                videoView.stopPlayback();
                mediaPlayer.release();

                videoView.setVideoURI(uri);

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks every error handled, so the VideoView shows no error dialog
                // of its own; each retry releases the player and reloads the uri.
                if (errorCount > maxErrors) {
                    //show dialog

                    new AlertDialog.Builder(VideoPlayerActivity.this).setMessage("error.....")
                            .setPositiveButton(R.string.ok, new ExitOnClickListener())
                            .setCancelable(false).show();
                } else {
                    videoView.stopPlayback();
                    mediaPlayer.release();
                    videoView.setVideoURI(uri);
                }
                errorCount++;
                return true;
            }

            // Closes the player from the error dialog, which cannot be cancelled, so OK is the
            // only way out of it.
            class ExitOnClickListener implements DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    VideoPlayerActivity.this.finish();
                }
            }
        });
    }
   //-----------------------------------------------------------------

    String getFileName(Uri uri) {
        // Keeps the text after the last slash of the uri string, e.g. /sdcard/Movies/clip.mp4
        // gives clip.mp4. It is the preferences key and the dialog title, so two videos with the
        // same name share one saved position.
        String fileNameWithExt = new File(uri.toString()).getName();
        return fileNameWithExt;
    }
    /**
     * Whether a paused play position was saved
     *
     * @return true - has record
     */

    private boolean hasSavedPosition(String file, VideoView playVideo) {
        // The answer comes only from the PAUSED flag, which is the same for every file; prefs is
        // assigned here as a side effect that startPlayback relies on.
        prefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);

        if (prefs.getBoolean("PAUSED", false)) {
            return true;
        }
        return false;
    }
    /**
     * Holds playback until a button is pressed. Start Over clears the saved state before loading,
     * so onPrepared begins at 0; Resume loads and seeks, and onPrepared seeks again because the
     * flag is still set. Both buttons load currentUri.
     */
    public void showResumeDialog(final String file, final VideoView playVideo) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Do you wish to resume from where you stopped?")
                .setCancelable(false)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(file)
                .setPositiveButton("Start Over", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        clearSavedPosition(file, playVideo);
                       playVideo.setVideoURI(currentUri);

                    }
                })
                .setNegativeButton("Resume", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Restore resume state
                        resumePosition = prefs.getInt(file, 0);
                        playVideo.setVideoURI(currentUri);
                        seekAndPlay(resumePosition, playVideo);

                    }
                });
        // The window size is set in pixels on the dialog that show returns.
        dialog.show().getWindow().setLayout(600, 400);
    }
    /**
     * Play at the saved position
     *
     * @param playVideo
     */
    private void seekAndPlay(int resumePosition, VideoView playVideo) {
        playVideo.seekTo(resumePosition);
        playVideo.start();
    }

    /**
     * Method to save position
     *
     * @param playVideo
     */

    public void savePosition(String file, VideoView playVideo) {
        // Stores the current position under the file name and raises the shared flag; commit
        // writes synchronously, so the value is stored before onPause returns or finish runs.
        prefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Save current position
        editor.putInt(file, playVideo.getCurrentPosition());
        editor.putBoolean("PAUSED", true);
        editor.commit();

    }

    /**
     * Method to clear previous save position
     *
     * @param playVideo
     */

    public void clearSavedPosition(String file, VideoView playVideo) {
        // Zeroes this file's position and lowers the shared flag, which stops onPrepared from
        // seeking for every file.
        prefs = getSharedPreferences("LastVideoContinue", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Reset position
        editor.putInt(file, 0);
        editor.putBoolean("PAUSED", false);
        editor.commit();

    }

    //----------------------------------------------------------

    private void stretchVideo() {


        // Sets width to WRAP_CONTENT (-2) and height to MATCH_PARENT (-1), so the view fills the
        // height and the VideoView's own measuring picks the width.
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int videoWidth = lp.width;
        int videoHeight = lp.height;
        int videoRatio = videoWidth / videoHeight;

        int windowWidth = size.x;
        int windowHeight = size.y;
        int windowRatio = windowWidth / windowHeight;
        lp.width = -2;
        lp.height = -1;
        videoView.setLayoutParams(lp);
    }

    @Override
    public void onPlayerReady() {

    }
    /**
     * Sizes the video view for the requested orientation. Landscape keeps the full screen height
     * and divides first to get the width: 1080 / 3 * 4 = 1440 for 4:3 and 1080 / 9 * 16 = 1920 for
     * 16:9. Portrait keeps the full width: 1080 gives 810 or 607. ORIGINAL reuses the view's
     * current size, and a size of 0, as before layout, leaves the params untouched.
     */
    @SuppressLint("WrongConstant")
    public void setAspectRatio(int mode) {
        int width = 0;
        int height = 0;
        screenWidth = PlayerUtils.getScreenWidth(VideoPlayerActivity.this);
        screenHeight = PlayerUtils.getScreenHeight(this);
        // Compares the requested orientation, not the one the screen currently shows.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mode == ASPECT_ORIGINAL) {
                height = videoView.getHeight();
                width = videoView.getWidth();
            } else if (mode == ASPECT_4_3) {
                height = screenHeight;
                width = screenHeight / 3 * 4;
            } else if (mode == ASPECT_16_9) {
                height = screenHeight;
                width = screenHeight / 9 * 16;
            }
        } else {
            if (mode == ASPECT_ORIGINAL) {
                height = videoView.getHeight();
                width = videoView.getWidth();
            } else if (mode == ASPECT_4_3) {
                width = screenWidth;
                height = screenWidth * 3 / 4;
            } else if (mode == ASPECT_16_9) {
                width = screenWidth;
                height = screenWidth * 9 / 16;
            }
        }
        if (width > 0 && height > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            lp.width = width;
            lp.height = height;
            videoView.setLayoutParams(lp);
        }
    }


    @Override
    public void onPlayerReleased() {

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // Marks the exit so onPause saves the position before the activity finishes.
        stoppedByUser = true;
        super.onBackPressed();

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap advances cropMode first, then applies the layout for its new value.
            case R.id.crop:
                cropMode++;
                if (cropMode == 1) {
                    cropButton.setImageResource(R.drawable.fm_strech);
                    stretchVideo();
                    Toast.makeText(VideoPlayerActivity.this, "STRETCH", Toast.LENGTH_SHORT).show();

                } else if (cropMode == 2) {
                    cropButton.setImageResource(R.drawable.fm_fitscreen);
                    fitVideoToScreen();
                    Toast.makeText(VideoPlayerActivity.this, "FIT TO SCREEN", Toast.LENGTH_SHORT).show();
                } else {
                    cropButton.setImageResource(R.drawable.fm_crop);
                    stretchVideoLayout(videoView);
                    Toast.makeText(VideoPlayerActivity.this, "CROP", Toast.LENGTH_SHORT).show();
                    cropMode = 0;
                }
                break;
            // Locks the screen: the bars and indicator content are hidden, only the unlock button
            // shows, and locked makes drags do nothing.
            case R.id.iv_menu:
                floorLayout.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                voiceLightIcon.setVisibility(View.GONE);
                voiceLightText.setVisibility(View.GONE);
                locked =true;
                break;
            // Undoes the lock, restoring every view the menu button hid.
            case R.id.img_unlock:
                floorLayout.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
                voiceLightIcon.setVisibility(View.VISIBLE);
                voiceLightText.setVisibility(View.VISIBLE);
                locked = false;

                break;
            case R.id.iv_back:
                // In landscape the first press only turns to portrait and saves the position; a
                // press in portrait saves and closes.
                if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    savePosition(getFileName(currentUri), videoView);
                }else{
                    savePosition(getFileName(currentUri), videoView);
                    finish();
                }
                break;
            case R.id.iv_fullscreen:
                //切换
                toggleOrientation();
                break;
            // Toggles playback and refreshes the icon from the new state.
            case R.id.iv_start_pause:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    updatePlayIcon();
                } else {
                    videoView.start();
                    updatePlayIcon();
                }
                break;

        }

    }
    //切换屏幕方向
    @SuppressLint("WrongConstant")
    private void toggleOrientation() {
        // Flips between the two requested orientations; any other requested value goes to
        // landscape.
        setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

//----------------------------------------------------------
    private void fitVideoToScreen() {
        // Sizes the video view to the display's pixel width and height with no left margin,
        // matching the layout onCreate sets at start.
        RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        vp.width = dm.widthPixels;
        vp.height = dm.heightPixels;
        vp.leftMargin = 0;
        videoView.setLayoutParams(vp);
    }

    //----------------------------------------------------------

    private void stretchVideoLayout(VideoView vv) {
        // The same layout as stretchVideo, applied to the given view; the crop step of the cycle
        // uses it.
        ViewGroup.LayoutParams lp = vv.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int videoWidth = lp.width;
        int videoHeight = lp.height;
        int videoRatio = videoWidth / videoHeight;

        int windowWidth = size.x;
        int windowHeight = size.y;
        int windowRatio = windowWidth / windowHeight;
        lp.width = -2;
        lp.height = -1;
        vv.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the root to the new screen size and swaps the fullscreen icon to match; portrait
        // also sets the fullscreen window flag. Both paths end by reapplying the 16:9 default
        // ratio.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreenButton.setImageResource(R.drawable.fm_icon_live_normal);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            params.height = PlayerUtils.getScreenHeight(VideoPlayerActivity.this);
            params.width = PlayerUtils.getScreenWidth(VideoPlayerActivity.this);
            rootLayout.setLayoutParams(params);
        } else {
            fullscreenButton.setImageResource(R.drawable.fm_icon_live_fullscreen_normal);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            params.height = PlayerUtils.getScreenHeight(VideoPlayerActivity.this);
            params.width = PlayerUtils.getScreenWidth(VideoPlayerActivity.this);
            rootLayout.setLayoutParams(params);
        }
        setAspectRatio(defaultRatio);

    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        // The window is set up before the layout: fullscreen, landscape and kept on. Views are
        // then looked up and wired, the video view is sized to the display, and startPlayback runs
        // last because it uses the root, loading view and seek bar set up here.
        super.onCreate(savedInstanceState);
        //hide status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //keep screen on
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setContentView(R.layout.activity_video_player);
        // Uri.parse throws on a null string, so the path extra is required; its file name becomes
        // the title.
        locationPath = getIntent().getStringExtra("path");
        //init player
        playerHelper = new PlaybackHelper(this);
        playerHelper.setListener(this);
        playView = (LinearLayout) findViewById(R.id.play_view);
        titleText = (TextView) findViewById(R.id.tv_title);
        currentUri = Uri.parse(locationPath);
        title = getFileName(currentUri);
        titleText.setText(title);
        videoView = (VideoView) findViewById(R.id.videoview);
        cropButton =(ImageView) findViewById(R.id.crop);
        cropButton.setOnClickListener(this);
        menuButton =(ImageView) findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(this);
        unlockButton =(ImageView) findViewById(R.id.img_unlock);
        unlockButton.setOnClickListener(this);
        toolbarLayout =(RelativeLayout) findViewById(R.id.rl_tt);
        toolbarLayout.setOnClickListener(this);
        rootLayout=(RelativeLayout) findViewById(R.id.rl_allview);
        loadingView=(RelativeLayout) findViewById(R.id.load_view);

        voiceLightLayout =(RelativeLayout) findViewById(R.id.voice_light);

        backButton =(ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        fullscreenButton =(ImageView) findViewById(R.id.iv_fullscreen);
        fullscreenButton.setOnClickListener(this);
        playPauseButton =(ImageView) findViewById(R.id.iv_start_pause);
        playPauseButton.setOnClickListener(this);

        voiceLightIcon =(ImageView) findViewById(R.id.img_voice_light);
        floorLayout =(LinearLayout) findViewById(R.id.ly_floor);

        RelativeLayout.LayoutParams longParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        longParams.width = dm.widthPixels;
        longParams.height = dm.heightPixels;
        longParams.leftMargin = 0;
        videoView.setLayoutParams(longParams);


        tipText =(TextView) findViewById(R.id.tv_tip);
        voiceLightText =(TextView) findViewById(R.id.tv_voice_light);
        durationText =(TextView) findViewById(R.id.tv_time);
        currentTimeText =(TextView) findViewById(R.id.tv_curtime);
        forwardText =(TextView) findViewById(R.id.tv_forward);
        forwardLayout =(RelativeLayout) findViewById(R.id.rel_forward);
        forwardTimeText =(TextView) findViewById(R.id.tv_forward_min);

        seekBar =(SeekBar) findViewById(R.id.sb_time);
        // A maximum of 1000 matches the per-mille scale used by updateProgress, seekByGesture and
        // onProgressChanged.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);

        //get audio manager to adjust volume
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The stream's maximum is the scale for volume drags.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        gestureDetector = new GestureDetector(VideoPlayerActivity.this, new GestureListener());
        // Without clickable, the root would decline ACTION_DOWN once the touch listener returns
        // false, and the rest of the gesture would not reach the detector.
        rootLayout.setClickable(true);
        rootLayout.setOnTouchListener(new TouchListener());
        startPlayback(currentUri);
    }



    @Override
    protected void onPause() {
        super.onPause();

        // Only a user exit or a disabled view saves and stops; a brief pause otherwise leaves
        // playback as is. stopPlayback releases the player, resume reopens the current uri and
        // pause holds it there.
        if (stoppedByUser || !videoView.isEnabled()) {
            savePosition(getFileName(currentUri), videoView);
            videoView.stopPlayback();
            videoView.resume();
            videoView.pause();
        } else {
            if ( videoView.isPlaying()) {
            }

        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Home (or recents) is the user leaving, so onPause saves the position.
        stoppedByUser = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop reschedules itself; nothing may run on the closed screen.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek: setProgress calls from updateProgress arrive with fromUser false.
        // The position uses the duration field set on MEDIA_INFO_VIDEO_RENDERING_START; e.g.
        // progress 250 of a 120000 ms video seeks to 30000 ms. Before that event duration is 0, so
        // every drag maps to 0.
        if (fromUser) {
            Log.d("sqqqq","onProgressChanged");
            int position = (int) (duration * progress * 1.0 / 1000);
            videoView.seekTo(position);

            currentTimeText.setText(PlayerUtils.formatTime(position));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens only what onPause stopped; after a brief pause the video plays on as it was.
        if (stoppedByUser || !videoView.isEnabled()) {
            videoView.resume();
        }

        //------------------------------------------------------------------
    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holding the thumb halts the progress loop and blocks auto-hide; audio is muted because
        // every move of the thumb seeks.
        seeking = true;

        //mute
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //unmute
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        // Clearing seeking first lets the restarted progress loop run: it begins a second later,
        // and the bars hide after hideDelayMillis.
        seeking = false;
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_HIDE_CONTROL), hideDelayMillis);
        uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROCESS, 1000);
    }

    // show bottom bar
    public void showFloor(View view) {

        // Reverse of hideFloor: from 75 dp below, plus the navigation bar on KitKat and later,
        // back to 0 over 400 ms; showControls uses it.
        float start;
        start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                PlayerUtils.dpToPx(VideoPlayerActivity.this, 75f) + PlayerUtils.getNavigationBarHeight(VideoPlayerActivity.this) :
                PlayerUtils.dpToPx(VideoPlayerActivity.this, 75f);

        float end = 0;

        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setTarget(view);
        va.setDuration(400).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());

            }
        });

    }

    // show toolbar
    public void showToolbar(View view) {
        // Reverse of hideToolbar over 500 ms; the activity-level copy that showControls uses.
        float start;
        start = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                -(PlayerUtils.dpToPx(VideoPlayerActivity.this, 55f) + PlayerUtils.getNavigationBarHeight(VideoPlayerActivity.this)) :
                -PlayerUtils.dpToPx(VideoPlayerActivity.this, 55f);
        float end = 0;
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setTarget(view);
        va.setDuration(500).start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());

            }
        });

    }


    //-----------------------------------------------
    class InfoListener implements MediaPlayer.OnInfoListener {
        /**
         * Every info event but buffering start ends by hiding the loading view, and every one
         * shows the bars for hideDelayMillis and refreshes the play icon.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.d(logTag, "setOnInfoListener");
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    tipText.setText("loading");
                    loadingView.setVisibility(View.VISIBLE);
                    updatePlayIcon();
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // The duration is read once the first frame renders; seek bar drags before
                    // this point map to 0.
                    duration = videoView.getDuration();
                    durationText.setText(PlayerUtils.formatTime(duration));
                    break;
            }
            if (what != MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                loadingView.setVisibility(View.GONE);
            }
            showControls(hideDelayMillis);
            updatePlayIcon();
            return false;
        }
    }

    /**
     * Shows the toolbar and bottom bar when they are hidden, restarts the progress loop at once
     * and replaces any pending hide with one after the given delay; a delay of 0 keeps them shown.
     * The parameter hides the field of the same name.
     */
    private void showControls(int hideDelayMillis){
        if (!controlsShown) {
            //显示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            //显示工具栏
            showToolbar(toolbarLayout);
            showFloor(floorLayout);


            controlsShown = true;
            uiHandler.sendEmptyMessage(MSG_UPDATE_PROCESS);
            uiHandler.removeMessages(MSG_HIDE_CONTROL);
            if (hideDelayMillis != 0) {
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_HIDE_CONTROL), hideDelayMillis);
            }
        }
    }
    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector gets every event first; an up event it does not consume, as after a
            // drag, ends the gesture through onTouchReleased.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            // Masking drops the pointer index bits, so only a true ACTION_UP matches; returning
            // false below lets the clickable root keep receiving the gesture.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                onTouchReleased();
            }

            return false;
        }
    }


}
