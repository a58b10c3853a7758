/*
 * Drives the settings screen the same way the drawer opens it, and checks what each row stores in
 * the preferences and shows on screen. setUp must call Device.setUp before Gallery.start. It then
 * takes the request the drawer item started from main's shadow and builds SettingActivity from
 * that same intent, so the screen receives exactly what the drawer passes. Clearing main's
 * started-activity queue afterwards leaves nothing behind for later checks. The tests share the
 * app, main and settings fields, and tearDown undoes the device set-up.
 */
package teltara.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltara.gallery.act.ChangePinActivity;
import teltara.gallery.act.MainActivity;
import teltara.gallery.act.SettingActivity;
import teltara.gallery.utils.AppLockPrefs;
import teltara.gallery.utils.GalleryPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.text;

/** Job 11: the settings screen: brightness, columns, slideshow interval, change of pattern. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application context, used to read back the preferences the screen writes.
     */
    Context app;
    MainActivity main;
    SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Gallery.start();
        app = RuntimeEnvironment.getApplication();
        // as the drawer opens it
        Gallery.drawer(main, R.id.nav_setting);
        // The activity started for result comes from the drawer item, and the assertion pins the
        // request code it was started with.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(50, open.requestCode);
        shadowOf(main).clearNextStartedActivities();
        // setup() runs the create, start and resume steps, so the rows are laid out and clickable.
        settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    @Test
    public void brightnessColumnsAndInterval() {
        // Each click toggles the stored flag: it is 1 after the first click and back to 0 after
        // the second.
        settings.findViewById(R.id.lout_brightness).performClick();
        assertEquals(1, AppLockPrefs.getBrightnessPref(app, "param_valid_brightness"));
        settings.findViewById(R.id.lout_brightness).performClick();
        assertEquals(0, AppLockPrefs.getBrightnessPref(app, "param_valid_brightness"));

        // the stored count is checked (3 by default), a pick stores its count
        assertEquals("3 in portrait", text(settings, R.id.tvColumns));
        settings.findViewById(R.id.lout_thumbnaillist).performClick();
        AlertDialog columns = ShadowAlertDialog.getLatestAlertDialog();
        // The default of 3 is checked at position 1, and a click on position 2 stores 4, so each
        // position in this list holds its count minus two.
        assertEquals(1, columns.getListView().getCheckedItemPosition());
        shadowOf(columns).clickOnItem(2);
        assertEquals(4, AppLockPrefs.getColumnPref(app, "param_valid_column"));
        assertEquals("4 in portrait", text(settings, R.id.tvColumns));

        // a number is stored; an empty entry, or one too long for a number, changes nothing
        assertEquals("3 seconds", text(settings, R.id.tvinterval));
        // The first pass stores 7. The empty entry and 12345678901, which is above int's largest
        // value of 2147483647, leave it unchanged, so every pass expects 7 in both the preference
        // and the label.
        for (String entry : new String[]{"7", "", "12345678901"}) {
            settings.findViewById(R.id.lout_slideshow_interval).performClick();
            AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(interval).getView()).setText(entry);
            interval.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the dialog posted before the preference and label are read.
            Gallery.idle();
            assertEquals(7, AppLockPrefs.getIntervalPref(app, "param_valid_slideshow_interval"));
            assertEquals("7 seconds", text(settings, R.id.tvinterval));
        }

        // Back returns -1, which is Activity.RESULT_OK, to the drawer's caller.
        settings.onBackPressed();
        assertEquals(-1, shadowOf(settings).getResultCode());
    }

    @Test
    public void changePatternEntryNeedsASetPattern() {
        // With no password stored, the click only shows a toast: no activity is started and the
        // screen stays open.
        settings.findViewById(R.id.changepass).performClick();
        assertEquals("First Set PassWord ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        // Once a password is stored, the same click opens ChangePinActivity and finishes the
        // settings screen.
        GalleryPrefs.setPassword(app, "0125");
        settings.findViewById(R.id.changepass).performClick();
        assertEquals(ChangePinActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
