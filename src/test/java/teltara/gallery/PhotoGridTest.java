/*
 * Checks how the photo grid groups and orders items under headers for each sort menu item. It also
 * checks how a long press, taps and select all change the selection, the check marks and the
 * action bar title. The first test rewrites the stored image list through GalleryPrefs before
 * sorting, so the grid sorts the edited data. checked() reads a cell's mark from the drawable
 * resource its background was made from.
 */
package teltara.gallery;

import android.view.View;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import teltara.gallery.act.MainActivity;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.model.MediaItem;
import teltara.gallery.utils.GalleryPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static teltara.gallery.Gallery.PHOTOS;
import static teltara.gallery.Gallery.cell;
import static teltara.gallery.Gallery.longPress;
import static teltara.gallery.Gallery.menu;
import static teltara.gallery.Gallery.shown;

/** Job 3: the photo grid's sections in each sort order, and selection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PhotoGridTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Gallery.start();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    @Test
    public void sectionsFollowEachSortOrder() {
        // stored data where date taken, date modified and names each give another order:
        // chart was modified last, "bay" (anchor) was modified on beach's day and shares its initial
        List<MediaItem> stored = Gallery.images(main);
        // Index 1 is anchor in the stored order; renaming it "bay" puts it beside beach under the
        // "b" header.
        stored.get(1).setTitle("bay");
        stored.get(1).setDateModified("1699990000");
        stored.get(2).setDateModified("1700100000");
        // Writes the edited list back as JSON, and the sorts below show that the grid picks up
        // these edits.
        GalleryPrefs.setImageList(main, new Gson().toJson(stored));

        menu(main, R.id.sort_asc);
        // Ascending by name no "a" header is left, and bay sorts before beach.
        assertEquals(Arrays.asList("b : Name start", "bay", "beach", "c : Name start", "chart"), shown(main, PHOTOS));
        menu(main, R.id.sort_desc);
        assertEquals(Arrays.asList("c : Name start", "chart", "b : Name start", "beach", "bay"), shown(main, PHOTOS));
        menu(main, R.id.sort_newest_created);
        // In date-modified order chart is newest and alone on its day, while bay and beach share
        // one header.
        assertEquals(Arrays.asList("16 November 2023", "chart", "14 November 2023", "beach", "bay"), shown(main, PHOTOS));
        // date taken, in milliseconds, as the viewer's details get it
        assertEquals("14 November 2023 22 :13 :20", Gallery.fragment(main, PHOTOS).photos.get(1).getDateTaken());
        menu(main, R.id.sort_oldest_created);
        assertEquals(Arrays.asList("14 November 2023", "bay", "beach", "16 November 2023", "chart"), shown(main, PHOTOS));
        menu(main, R.id.sort_newest_added);
        // The date-added orders use the unchanged original dates, one photo per day.
        assertEquals(Arrays.asList("14 November 2023", "beach", "13 November 2023", "bay", "12 November 2023", "chart"), shown(main, PHOTOS));
        menu(main, R.id.sort_oldest_added);
        assertEquals(Arrays.asList("12 November 2023", "chart", "13 November 2023", "bay", "14 November 2023", "beach"), shown(main, PHOTOS));
    }

    @Test
    public void longPressSelectsTapTogglesSelectAll() {
        longPress(cell(main, PHOTOS, "beach"));
        // A long press turns selectionMode on, checks the cell and sets the action bar title to
        // the selected count.
        assertTrue(PhotosFragment.selectionMode);
        assertTrue(checked(cell(main, PHOTOS, "beach")));
        assertEquals("1", main.getSupportActionBar().getTitle());
        cell(main, PHOTOS, "anchor").performClick();
        assertEquals("2", main.getSupportActionBar().getTitle());
        cell(main, PHOTOS, "beach").performClick();
        assertFalse(checked(cell(main, PHOTOS, "beach")));
        assertTrue(checked(cell(main, PHOTOS, "anchor")));
        assertEquals("1", main.getSupportActionBar().getTitle());

        menu(main, R.id.menu_selectall);
        assertEquals("3", main.getSupportActionBar().getTitle());
        for (String title : new String[]{"beach", "anchor", "chart"}) {
            assertTrue(title, checked(cell(main, PHOTOS, title)));
        }

        // unchecking the last one leaves selection
        for (String title : new String[]{"beach", "anchor", "chart"}) {
            // Tapping each of the three deselects it, and the last tap turns selection mode off
            // and restores the title.
            cell(main, PHOTOS, title).performClick();
        }
        assertFalse(PhotosFragment.selectionMode);
        assertEquals("Gallery", main.getSupportActionBar().getTitle());

        // the next selection's select all selects all again, a second press clears
        longPress(cell(main, PHOTOS, "chart"));
        menu(main, R.id.menu_selectall);
        assertEquals("3", main.getSupportActionBar().getTitle());
        // Select all toggles: a second press with everything checked clears the selection, and the
        // title then shows a count of 0.
        menu(main, R.id.menu_selectall);
        assertEquals("0", main.getSupportActionBar().getTitle());
        assertFalse(checked(cell(main, PHOTOS, "chart")));
    }

    static boolean checked(View cell) {
        View check = cell.findViewById(R.id.rememberMeCheckBox);
        // A cell counts as checked only when its check view's background was made from
        // iv_photo_checked; a missing background counts as unchecked.
        return check.getBackground() != null
                && shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.iv_photo_checked;
    }
}
