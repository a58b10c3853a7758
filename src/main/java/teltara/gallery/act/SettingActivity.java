/*
 * Shows and edits gallery settings stored through AppLockPrefs: the slideshow interval, the number
 * of thumbnail columns and a brightness on/off flag, plus a way into the PIN change screen.
 * onCreate sets the layout and calls initViews. initViews sets up the toolbar, looks up the views,
 * fills them from the stored values with refreshSettingsUi and then attaches the click handlers in
 * bindListeners. Each handler writes its preference at once and updates its own label or icon, so
 * the screen and storage stay in step without a separate save step. Leaving by the toolbar or the
 * back button returns RESULT_OK.
 */
package teltara.gallery.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import teltara.gallery.R;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.GalleryPrefs;

/**
 * Settings screen class
 */
public class SettingActivity extends AppCompatActivity {
    LinearLayout slideshowLayout, thumbnailLayout;
    RelativeLayout brightnessLayout;
    ImageView brightnessIcon;
    TextView intervalText, columnsText;
    LinearLayout changePassLayout;
    /**
     * Mirrors the stored brightness flag so the toggle knows which way to flip; refreshSettingsUi
     * sets it from the preference and every click keeps the two in step.
     */
    boolean brightnessOn = false;
    boolean pendingChange = false;
    boolean firstLoad = true;
    Toolbar toolbar;

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used
        // below, or that call has no bar to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The back button returns the same code, so the caller sees one result however the
                // screen is left.
                setResult(RESULT_OK);
                finish();
            }
        });
        brightnessLayout = (RelativeLayout) findViewById(R.id.lout_brightness);
        slideshowLayout = (LinearLayout) findViewById(R.id.lout_slideshow_interval);
        thumbnailLayout = (LinearLayout) findViewById(R.id.lout_thumbnaillist);
        changePassLayout = (LinearLayout) findViewById(R.id.changepass);
        brightnessIcon = (ImageView) findViewById(R.id.ivBrightness);
        intervalText = (TextView) findViewById(R.id.tvinterval);
        columnsText = (TextView) findViewById(R.id.tvColumns);

        // Runs only after all views are looked up, since it writes into intervalText, columnsText
        // and brightnessIcon.
        refreshSettingsUi();
        bindListeners();
    }

    public void refreshSettingsUi() {
        intervalText.setText(AppLockPrefs.getIntervalPref(getApplicationContext(), "param_valid_slideshow_interval") + " seconds");
        columnsText.setText(AppLockPrefs.getColumnPref(getApplicationContext(), "param_valid_column") + " in portrait");
        // Any stored value other than 0 counts as on, while the toggle below only ever writes 0 or
        // 1.
        if (AppLockPrefs.getBrightnessPref(getApplicationContext(), "param_valid_brightness") == 0) {
            brightnessOn = false;
            brightnessIcon.setBackgroundResource(R.drawable.iv_unchecked);
        } else {
            brightnessOn = true;
            brightnessIcon.setBackgroundResource(R.drawable.iv_checked);
        }
    }


    public void bindListeners() {
        brightnessLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the flag, stores 0 for off or 1 for on and swaps the icon; the early
                // return keeps the on-branch from running right after turning it off.
                if (brightnessOn) {
                    brightnessOn = false;
                    AppLockPrefs.setBrightnessPref(getApplicationContext(), "param_valid_brightness", 0);
                    brightnessIcon.setBackgroundResource(R.drawable.iv_unchecked);
                    return;
                }
                brightnessOn = true;
                AppLockPrefs.setBrightnessPref(getApplicationContext(), "param_valid_brightness", 1);
                brightnessIcon.setBackgroundResource(R.drawable.iv_checked);
            }
        });
        thumbnailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showColumnsDialog();
            }
        });
        slideshowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showIntervalDialog();
            }
        });
        changePassLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty stored password means none has been set, so there is nothing to change
                // yet and the user only gets a toast.
                if ("".equals(GalleryPrefs.getPassword(SettingActivity.this))) {
                    Toast.makeText(getApplicationContext(), "First Set PassWord ", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(SettingActivity.this, ChangePinActivity.class));
                    // Settings closes without setResult on this path, so its caller gets
                    // RESULT_CANCELED rather than the RESULT_OK of the back paths.
                    finish();
                }
            }
        });
    }

    public void showIntervalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Slideshow interval");
        final EditText input = new EditText(this);
        // The keyboard offers digits only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        // The field starts with the current interval and the cursor is put after its last digit,
        // so typing appends and backspace edits it.
        input.setText(AppLockPrefs.getIntervalPref(getApplicationContext(), "param_valid_slideshow_interval") + "");
        input.setSelection(input.getText().length());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Empty input, or a number too large for an int, saves nothing and leaves the
                // stored interval unchanged.
                if (input.getText().length() != 0) {
                    try {
                        AppLockPrefs.setIntervalPref(getApplicationContext(), "param_valid_slideshow_interval",
                                Integer.parseInt(input.getText().toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    intervalText.setText(AppLockPrefs.getIntervalPref(getApplicationContext(), "param_valid_slideshow_interval") + " seconds");
                    dialog.cancel();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showColumnsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = new CharSequence[]{"2 in portrait", "3 in portrait", "4 in portrait"};
        // Columns 2, 3 and 4 map to indexes 0, 1 and 2 by subtracting 2, and back by adding 2: a
        // stored 3 checks "3 in portrait", and tapping index 2 stores 4. This relies on the stored
        // value lying between 2 and 4.
        builder.setTitle("Thumbnail columns").setSingleChoiceItems(items, AppLockPrefs.getColumnPref(getApplicationContext(), "param_valid_column") - 2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLockPrefs.setColumnPref(getApplicationContext(), "param_valid_column", which + 2);
                // The label reuses the chosen item's text, which matches the format
                // refreshSettingsUi builds from the stored number.
                columnsText.setText(items[which].toString());
                dialog.dismiss();
            }
        }).setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_settings);
        initViews();
    }
}
