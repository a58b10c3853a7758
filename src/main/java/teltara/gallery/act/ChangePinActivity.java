/*
 * Changes the stored lock pattern in three steps driven by the stage field: the user first draws
 * the stored pattern, then a new one, then the new one again. Every completed drawing arrives in
 * the listener's onComplete, which compares it with GalleryPrefs and advances stage. Only a
 * matching third drawing writes the new pattern through GalleryPrefs and closes the screen.
 * onCreate builds the pattern view and attaches the listener last, after all view settings are
 * applied.
 */
package teltara.gallery.act;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;

import java.util.List;

import teltara.gallery.R;
import teltara.gallery.utils.GalleryPrefs;

public class ChangePinActivity extends AppCompatActivity {
    public static final String photosPath = Environment.getExternalStorageDirectory()    +"/.PhotoApp/.Photos/";
    /**
     * Holds the drawing just completed; it is overwritten at the start of every onComplete call.
     */
    String newPattern;
    TextView messageView;
    /**
     * Holds the stage 1 drawing, which the stage 2 drawing must equal before anything is saved.
     */
    String confirmPattern;
    private PatternLockView patternLockView;
    // 0: verify old pattern, 1: draw new pattern, 2: confirm new pattern
    int stage = 0;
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
            newPattern = PatternLockUtils.patternToString(patternLockView, pattern);
            // A drawing equal to the stored pattern always takes this branch, so in stages 1 and 2
            // redrawing the old pattern changes nothing and shows no message.
            if (GalleryPrefs.getPassword(ChangePinActivity.this).equals(newPattern)) {


                if (stage == 0) {
                    patternLockView.clearPattern();
                    messageView.setText("Draw New Pattern");
                    stage = 1;
                }
            } else if (stage == 1) {
                confirmPattern = PatternLockUtils.patternToString(patternLockView, pattern);
                patternLockView.clearPattern();

                messageView.setText("Confirm Pattern");
                stage = 2;
            } else if (stage == 2) {

                // Example: with old pattern A, stage 0 draws A and moves to stage 1, stage 1 draws
                // B, and stage 2 draws B, so B is saved. Drawing C in stage 2 instead clears the
                // view and stays in stage 2, so B can be tried again.
                if (confirmPattern.equals(newPattern)) {
                    GalleryPrefs.setPassword(ChangePinActivity.this, newPattern);

                    Toast.makeText(getApplicationContext(), "Password Set successfully ", Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    patternLockView.clearPattern();

                    Toast.makeText(getApplicationContext(), "Draw Correct Pattern ", Toast.LENGTH_SHORT).show();
                }

            }
            else {

                patternLockView.clearPattern();

                Toast.makeText(getApplicationContext(), "Draw Correct Pattern ", Toast.LENGTH_SHORT).show();

            }


        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock);

        //Initializing components
        messageView = (TextView) findViewById(R.id.passstring);
        messageView.setText("Draw Old Password");
        patternLockView = (PatternLockView) findViewById(R.id.pattern_lock_view);
        // Three dots per side gives a 3x3 grid, whose drawings are compared as the strings
        // patternToString returns.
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


    }
}
