/*
 * Runs the video player with the path extra and plays the part of the device's media stack, which
 * Robolectric's VideoView lacks. rendering sets a duration, then fires the prepared listener and
 * the private info listener with the first-frame event. open builds a visible player. playing also
 * renders a two-minute video and seeks, then returns the controller so tests can drive it through
 * pause, stop and destroy. Saved positions outlive a player, so a later open shows a resume offer,
 * which resumeOffered answers. drag sends a down event, five evenly spaced moves and an up event,
 * then idles so the player's posted work runs.
 */
package teltara.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import teltara.gallery.player_video.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.text;

/**
 * The video player, opened with the "path" extra the viewer's play marker gives it. Robolectric's
 * VideoView plays nothing: the test reports what a device's player would (prepared, the first
 * frame with the duration, the position reached).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    String path;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        path = "file://" + new File(Device.clips, "clip.mp4").getAbsolutePath();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    VideoPlayerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().visible().get();
    }

    /** A player of a two-minute video that has got to positionMs, to drive through its lifecycle. */
    ActivityController<VideoPlayerActivity> playing(int positionMs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("path", path);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().visible();
        rendering(player.get(), 120000);
        ((VideoView) player.get().findViewById(R.id.videoview)).seekTo(positionMs);
        return player;
    }

    /** Picks "Resume" in the offer the newest player shows and returns where it plays from. */
    static int resumeOffered(VideoPlayerActivity player) {
        // BUTTON_NEGATIVE is the offer's Resume button, as the resume test checks by its text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Gallery.idle();
        return ((VideoView) player.findViewById(R.id.videoview)).getCurrentPosition();
    }

    static ShadowVideoView video(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.videoview));
    }

    /** What the device's player reports once the file is loaded: prepared, then the first frame. */
    static void rendering(Activity player, int durationMs) {
        VideoView view = (VideoView) player.findViewById(R.id.videoview);
        shadowOf(view).setDuration(durationMs);
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        // The info listener is read from VideoView's private field because the shadow has no
        // getter for it.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
        info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        Gallery.idle();
    }

    /** A finger pressed at fromX, moved to toX and lifted, in the view's own coordinates. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Step i covers i/5 of the distance, spaced 20 ms apart, and the finger lifts at 120
            // ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        Gallery.idle();
    }

    @Test
    public void playsThePathItIsGivenAndShowsItsTimes() {
        VideoPlayerActivity player = open();
        VideoView view = (VideoView) player.findViewById(R.id.videoview);
        assertEquals(path, video(player).getVideoURIString());
        assertEquals("clip.mp4", text(player, R.id.tv_title));

        // 3723000 ms is 1 h 2 min 3 s, which the total time shows as 1:02:03.
        rendering(player, 3723000);
        assertTrue(view.isPlaying());
        assertEquals("1:02:03", text(player, R.id.tv_time));
        view.seekTo(65000); // where playback has got to
        // One second of looper time lets the progress update run. 65000 ms is 1 min 5 s, which
        // shows as 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:05", text(player, R.id.tv_curtime));
        assertEquals(17, ((SeekBar) player.findViewById(R.id.sb_time)).getProgress());

        player.findViewById(R.id.iv_start_pause).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.iv_start_pause).performClick();
        assertTrue(view.isPlaying());
    }

    @Test
    public void movingTheSeekBarSeeks() {
        VideoPlayerActivity player = open();
        rendering(player, 3723000);
        SeekBar bar = (SeekBar) player.findViewById(R.id.sb_time);
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();

        // Drags from a quarter to half of the track. Half of 3723000 is 1861500 ms, which is 31
        // min 1.5 s and shows as 31:01.
        drag(bar, bar.getPaddingLeft() + width / 4, bar.getHeight() / 2f, bar.getPaddingLeft() + width / 2, bar.getHeight() / 2f);
        assertEquals(1861500, ((VideoView) player.findViewById(R.id.videoview)).getCurrentPosition());
        assertEquals("31:01", text(player, R.id.tv_curtime));
    }

    @Test
    public void positionSavedOnLeavingIsOfferedOnTheNextOpen() {
        VideoPlayerActivity player = open();
        rendering(player, 120000);
        ((VideoView) player.findViewById(R.id.videoview)).seekTo(30000);
        // back turns a landscape player to portrait first, then leaves
        player.findViewById(R.id.iv_back).performClick();
        // The first back only asks for portrait and keeps the player open; the second back
        // finishes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());

        VideoPlayerActivity again = open();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("clip.mp4", shadowOf(offer).getTitle());
        // While the offer is open no URI is set. Resume sets the URI and seeks to the saved 30000
        // ms.
        assertNull(video(again).getVideoURIString());
        assertEquals("Resume", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Gallery.idle();
        assertEquals(path, video(again).getVideoURIString());
        assertEquals(30000, ((VideoView) again.findViewById(R.id.videoview)).getCurrentPosition());
        assertTrue(((VideoView) again.findViewById(R.id.videoview)).isPlaying());

        // "Start Over" plays from the start and ends the offer
        VideoPlayerActivity third = open();
        AlertDialog offerAgain = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Each open shows a new offer dialog.
        assertTrue(offerAgain != offer);
        offerAgain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Gallery.idle();
        assertEquals(path, video(third).getVideoURIString());
        assertEquals(0, ((VideoView) third.findViewById(R.id.videoview)).getCurrentPosition());
        // Clearing the latest dialog lets the null check show that the fourth open offers nothing,
        // because Start Over ended the saved position.
        ShadowAlertDialog.reset();
        assertEquals(path, video(open()).getVideoURIString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lockHidesControlsAndIgnoresDragsUntilUnlocked() {
        VideoPlayerActivity player = open();
        rendering(player, 120000);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        View root = player.findViewById(R.id.rl_allview);

        // The menu button locks the player, hiding the top and bottom bars and showing the unlock
        // button.
        player.findViewById(R.id.iv_menu).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.rl_tt).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.ly_floor).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.img_unlock).getVisibility());
        // upwards on the right half: the volume drag
        drag(root, root.getWidth() * 0.75f, root.getHeight() * 0.7f, root.getWidth() * 0.75f, root.getHeight() * 0.3f);
        // While locked, the volume drag leaves the music stream at 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.img_unlock).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_tt).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.img_unlock).getVisibility());
        drag(root, root.getWidth() * 0.75f, root.getHeight() * 0.7f, root.getWidth() * 0.75f, root.getHeight() * 0.3f);
        // After unlocking, the same drag raises the volume to 6, shown as 40%.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("40%", text(player, R.id.tv_voice_light));
    }

    @Test
    public void cropCyclesStretchFitCropAndFullScreenTurnsTheScreen() {
        VideoPlayerActivity player = open();
        View crop = player.findViewById(R.id.crop);
        ViewGroup.LayoutParams lp = player.findViewById(R.id.videoview).getLayoutParams();

        // Each click moves to the next mode, so the fourth click wraps back to STRETCH.
        crop.performClick();
        assertEquals("STRETCH", ShadowToast.getTextOfLatestToast());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        crop.performClick();
        assertEquals("FIT TO SCREEN", ShadowToast.getTextOfLatestToast());
        assertEquals(player.getResources().getDisplayMetrics().widthPixels, lp.width);
        assertEquals(player.getResources().getDisplayMetrics().heightPixels, lp.height);
        crop.performClick();
        assertEquals("CROP", ShadowToast.getTextOfLatestToast());
        crop.performClick();
        assertEquals("STRETCH", ShadowToast.getTextOfLatestToast());

        // The player opens in landscape, and the full-screen button toggles between portrait and
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void leavingByHomeOrSystemBackSavesThePosition() {
        ActivityController<VideoPlayerActivity> player = playing(30000);
        // userLeaving stands for the home key, and the later destroy stands for the system ending
        // the player.
        player.userLeaving().pause().stop().destroy(); // home, and the system ends the player later
        ActivityController<VideoPlayerActivity> again = playing(0);
        assertEquals(30000, resumeOffered(again.get()));
        ((VideoView) again.get().findViewById(R.id.videoview)).seekTo(50000);
        // A system back followed by the rest of the lifecycle also saves the 50000 ms position.
        again.get().onBackPressed(); // system back
        again.pause().stop().destroy();
        assertEquals(50000, resumeOffered(open()));
    }

    @Test
    public void closedPlayerStopsItsProgressLoopAndAnErrorShowsNoSecondDialog() {
        ActivityController<VideoPlayerActivity> player = playing(0);
        VideoView view = (VideoView) player.get().findViewById(R.id.videoview);
        // the device's VideoView hands an error to the player's listener, and shows its own
        // dialog unless that listener handles it
        ReflectionHelpers.setField(view, "mOnErrorListener", video(player.get()).getOnErrorListener());
        ReflectionHelpers.setField(view, "mMediaPlayer", new MediaPlayer());
        // VideoView's own internal error listener, which hands the error on to the listener set
        // above.
        MediaPlayer.OnErrorListener error = ReflectionHelpers.getField(view, "mErrorListener");
        error.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Gallery.idle();
        // The error brings up no dialog from either the VideoView or the player, and the URI stays
        // set.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(path, video(player.get()).getVideoURIString());

        String shown = text(player.get(), R.id.tv_curtime);
        // After destroy, a seek and three seconds of looper time leave the time label unchanged,
        // which shows the progress loop stopped.
        player.pause().stop().destroy();
        view.seekTo(65000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(player.get(), R.id.tv_curtime));
    }
}
