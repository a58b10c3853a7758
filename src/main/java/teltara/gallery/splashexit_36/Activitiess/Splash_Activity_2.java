/*
 * Holds one button that opens MainActivity.
 */
package teltara.gallery.splashexit_36.Activitiess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import teltara.gallery.R;
import teltara.gallery.act.MainActivity;

/**
 * Opened by Splash_Activity1 after the media scan: a start button that opens the gallery.
 */
public class Splash_Activity_2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_2);
        findViewById(R.id.splash2_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Splash_Activity_2.this, MainActivity.class));
                // Finishing here means back from the gallery does not return to this screen.
                finish();
            }
        });
    }
}
