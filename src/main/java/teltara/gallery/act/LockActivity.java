/*
 * Guards the hidden-photo screen with a drawn pattern. onCreate builds the pattern view and sets
 * setupPending when GalleryPrefs returns an empty password. Each completed drawing then reaches
 * onComplete, which uses isFirstTime and setupPending to decide whether the drawing is the first
 * setup drawing, the setup confirmation or an unlock attempt. A confirmed or correct pattern opens
 * PhotoUnhideActivity for request 51 if the hidden folder has entries. onActivityResult closes
 * this screen with RESULT_OK once that screen returns OK.
 */
package teltara.gallery.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.io.File;
import java.util.List;

import teltara.gallery.R;
import teltara.gallery.utils.GalleryPrefs;

public class LockActivity extends AppCompatActivity {
    /**
     * Folder whose entries decide whether the unhide screen is opened after a correct pattern.
     */
    public static final String hiddenPhotosPath = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    TextView messageView;
    /**
     * Holds the first setup drawing until it is confirmed; on the unlock path it is overwritten
     * with every attempt.
     */
    String tempPattern;
    // true while the first pattern of a new lock is awaited
    boolean setupPending;
    private PatternLockView patternLockView;
    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }


        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            String newPattern = PatternLockUtils.patternToString(patternLockView, pattern);
            // Cases by isFirstTime and setupPending: both true is the first setup drawing, handled
            // in the else branch below. First time with setupPending cleared is the confirmation.
            // Any case where isFirstTime is false is an unlock attempt against the stored
            // password.
            if (!GalleryPrefs.isFirstTime(LockActivity.this) || !setupPending) {

                if (GalleryPrefs.isFirstTime(LockActivity.this) && !setupPending) {
                    // A mismatch keeps tempPattern, so every retry is compared with the same first
                    // drawing.
                    if (newPattern.equals(tempPattern)) {
                        // The first-time flag is cleared and the pattern saved only after the two
                        // setup drawings match.
                        GalleryPrefs.setFirstTime(LockActivity.this, false);
                        GalleryPrefs.setPassword(LockActivity.this, tempPattern);
                        File file = new File(hiddenPhotosPath);
                        // The unhide screen opens only when the hidden folder exists, can be listed
                        // and has entries. Request code 51 is matched in onActivityResult.
                        if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {


                            startActivityForResult(new Intent(LockActivity.this, PhotoUnhideActivity.class), 51);

                        } else {
                            Toast.makeText(getApplicationContext(), "You don't have hidden photos.", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        messageView.setText("Draw Right Pattern");
                        patternLockView.clearPattern();
                    }
                } else {
                    // Reached whenever isFirstTime is false, whatever setupPending holds.
                    tempPattern = newPattern;
                    messageView.setText("Draw  Pattern");
                    if (tempPattern.equals(GalleryPrefs.getPassword(LockActivity.this))) {
                        File file = new File(hiddenPhotosPath);

                        if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {


                            startActivityForResult(new Intent(LockActivity.this, PhotoUnhideActivity.class), 51);

                        } else {
                            Toast.makeText(getApplicationContext(), "You don't have hidden photos.", Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        // A wrong attempt only clears the view and updates the message; retries
                        // are not counted.
                        messageView.setText("Wrong Pattern");
                        patternLockView.clearPattern();
                    }

                }
            } else {
                // Both isFirstTime and setupPending are true here. Clearing setupPending routes
                // the next drawing to the confirmation branch.
                tempPattern = newPattern;
                patternLockView.clearPattern();
                messageView.setText("Confirm Pattern");
                setupPending = false;
            }
        }


    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 51 closes the lock and passes OK back. Any other result
        // leaves the lock screen open.
        if (resultCode == RESULT_OK && requestCode == 51) {
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock);

        //Initializing components
        messageView = (TextView) findViewById(R.id.passstring);
        messageView.setText("draw Pattern");
        patternLockView = (PatternLockView) findViewById(R.id.pattern_lock_view);
        // Uses the same 3x3 grid as the pattern change screen, so the strings compared with the
        // stored password are built the same way.
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(2);
        patternLockView.setViewMode(0);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.addPatternLockListener(patternListener);

        // setupPending starts false and is set only here, so with any other stored password every
        // drawing goes to the confirmation or unlock branches.
        if ("".equals(GalleryPrefs.getPassword(this))) {
            messageView.setText("Set Pattern Lock to Hide Images");
            setupPending = true;
        }

    }
}
