/*
 * Holds two buttons, one closing the app, one reopening the splash.
 */
package teltara.gallery.splashexit_36.Activitiess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import teltara.gallery.R;

/**
 * The exit screen that Splash_Activity1 opens on back once its app list has loaded. "Exit"
 * closes the app; "Back" returns to the splash.
 */
public class BackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        findViewById(R.id.back_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
            }
        });
        findViewById(R.id.back_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new splash instance is started and this screen finishes, so it is not left in
                // the back stack.
                startActivity(new Intent(BackActivity.this, Splash_Activity1.class));
                finish();
            }
        });
    }
}
