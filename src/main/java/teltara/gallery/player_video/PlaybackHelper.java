/*
 * Keeps an activity and a PlayerEventListener that is only stored.
 */
package teltara.gallery.player_video;

import android.app.Activity;

/**
 * Holds the player screen and its event listener. VideoPlayerActivity drives its VideoView
 * itself; nothing here calls the listener.
 */
public class PlaybackHelper {

    public interface PlayerEventListener {
        void onPlayerReady();

        void onPlayerReleased();
    }

    Activity activity;
    /**
     * Null until setListener is called.
     */
    PlayerEventListener listener;

    public PlaybackHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }
}
