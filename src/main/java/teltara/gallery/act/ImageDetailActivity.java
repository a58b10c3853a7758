/*
 * Shows the details of one image whose path, dates, rotation and album type arrive as Intent
 * extras. onCreate sets the layout and then calls populateViews, which reads the extras, fills
 * each label, measures the file and, for album type "0", decodes the image to get its pixel size.
 * Both ways of leaving, the back row and the system back key, close the screen with RESULT_OK.
 */
package teltara.gallery.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;

import teltara.gallery.R;

public class ImageDetailActivity extends Activity {


    String albumType;
    String imagePath;
    TextView createdView;
    TextView addedView;
    TextView noLocationView;
    TextView titleView;
    TextView sizeView;
    TextView resolutionView;
    TextView orientationView;
    TextView pathView;
    LinearLayout backLayout;
    String createDate;
    String addedDate;
    String resolution;
    int rotation;

    // Takes a size in KB and shows it in MB when it exceeds 1 MB
    public String formatSize(long kilobytes) {
        // The value is converted only when it is over 1 MB. 2048 gives "2.00 MB", while 1024 gives
        // exactly 1.0 MB, fails the test and shows as "1024.00 KB".
        double megabytes = (double) kilobytes / 1024;

        String strSize;
        DecimalFormat dec = new DecimalFormat("0.00");
        if (megabytes > 1) {
            strSize = dec.format(megabytes) + " MB";

        } else {
            strSize = dec.format((double) kilobytes) + " KB";
        }

        return strSize;
    }

    public void populateViews() {
        // The imagepath extra must be present, because new File throws on a null path below.
        imagePath = getIntent().getStringExtra("imagepath");
        // A missing rotate extra shows as orientation 0.
        rotation = getIntent().getIntExtra("rotate", 0);
        createDate = getIntent().getStringExtra("createdate");
        addedDate = getIntent().getStringExtra("addeddate");
        albumType = getIntent().getStringExtra("albumtype");
        resolution = getIntent().getStringExtra("resolution");

        backLayout = (LinearLayout) findViewById(R.id.loutBack);
        createdView = (TextView) findViewById(R.id.tvCreated);
        addedView = (TextView) findViewById(R.id.tvAdded);
        noLocationView = (TextView) findViewById(R.id.tvNoLocation);
        titleView = (TextView) findViewById(R.id.tvTitle);
        sizeView = (TextView) findViewById(R.id.tvSize);


        orientationView = (TextView) findViewById(R.id.tvOrientation);
        resolutionView = (TextView) findViewById(R.id.tvResolution);
        pathView = (TextView) findViewById(R.id.tvPath);

        File file = new File(imagePath);
        titleView.setText("Title: " + file.getName());
        createdView.setText("Created:  " + createDate);
        addedView.setText("Added: " + addedDate);
        // Integer division truncates to whole KB, so a file under 1024 bytes shows as 0.00 KB.
        // File.length also returns 0 when the file does not exist.
        sizeView.setText("File Size: " + formatSize(file.length() / 1024));
        orientationView.setText("Orientation: " + rotation);
        // The albumtype extra must be present. Only type "0" is decoded to read its pixel size;
        // other types, and a file that does not decode to a bitmap, hide the row.
        Bitmap bitmap = albumType.equals("0") ? BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath()) : null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            resolutionView.setText("Resolution: " + width + " x " + height);
        } else {
            resolutionView.setVisibility(View.GONE);

        }

        pathView.setText("Path: " + imagePath);
        noLocationView.setText("No Location");

        // The back listener is attached only after backLayout has been looked up above.
        setBackClickListener();


    }

    public void setBackClickListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button closes with RESULT_OK too.
                setResult(RESULT_OK);
                finish();


            }
        });
    }

    @Override
    public void onBackPressed() {

        // Overrides the default back handling so the caller also receives RESULT_OK.
        setResult(RESULT_OK);

        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagedetail);
        populateViews();
        Random r = new Random();
        int Low = 0;
        int High = 5;
        // nextInt(5) plus 0 gives a value from 0 to 4, used only in the log line below.
        int Result = r.nextInt(High - Low) + Low;

        Log.e("newactvitiy", "newactivityl" + Result);

    }
}
