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

import java.util.List;

import teltara.gallery.R;
import teltara.gallery.utils.GalleryPrefs;

public class ChangePinActivity extends AppCompatActivity {
    public static final String photosPath = Environment.getExternalStorageDirectory()    +"/.PhotoApp/.Photos/";
    String newPattern;
    TextView messageView;
    String confirmPattern;
    private PatternLockView patternLockView;
    // 0: verify old pattern, 1: draw new pattern, 2: confirm new pattern
    int stage = 0;
    private com.andrognito.patternlockview.a.a patternListener = new com.andrognito.patternlockview.a.a() {
        @Override
        public void a() {
        }

        @Override
        public void a(List<PatternLockView.a> pattern) {
        }

        @Override
        public void b() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }


        @Override
        public void b(List<PatternLockView.a> pattern) {
            newPattern = com.andrognito.patternlockview.b.a.a(patternLockView, pattern);
            // The stored password is compared before the stage is checked. Drawing the current
            // pattern in stage 1 or 2 lands here and does nothing, so the current pattern can
            // never become the new one.
            if (GalleryPrefs.getPassword(ChangePinActivity.this).equals(newPattern)) {


                if (stage == 0) {
                    patternLockView.a();
                    messageView.setText("Draw New Pattern");
                    stage = 1;
                }
            } else if (stage == 1) {
                // confirmPattern keeps the first drawing of the new pattern. In stage 2 the repeat
                // arrives in newPattern and is compared with it.
                confirmPattern = com.andrognito.patternlockview.b.a.a(patternLockView, pattern);
                patternLockView.a();

                messageView.setText("Confirm Pattern");
                stage = 2;
            } else if (stage == 2) {

                // On a mismatch the stage stays 2 and confirmPattern is kept, so every retry is
                // compared with the stage 1 drawing.
                if (confirmPattern.equals(newPattern)) {
                    GalleryPrefs.setPassword(ChangePinActivity.this, newPattern);

                    Toast.makeText(getApplicationContext(), "Password Set successfully ", Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    patternLockView.a();

                    Toast.makeText(getApplicationContext(), "Draw Correct Pattern ", Toast.LENGTH_SHORT).show();
                }

            }
            else {

                // Reached only in stage 0 with a pattern other than the stored one, and the stage
                // does not advance.
                patternLockView.a();

                Toast.makeText(getApplicationContext(), "Draw Correct Pattern ", Toast.LENGTH_SHORT).show();

            }


        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock);

        //Initializing components
        messageView = (TextView) findViewById(R.id.passstring);
        messageView.setText("Draw Old Password");
        patternLockView = (PatternLockView) findViewById(R.id.pattern_lock_view);
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) com.andrognito.patternlockview.b.b.b(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) com.andrognito.patternlockview.b.b.b(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) com.andrognito.patternlockview.b.b.b(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(2);
        patternLockView.setViewMode(0);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(com.andrognito.patternlockview.b.b.a(this, R.color.white));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.a(patternListener);


    }
}
