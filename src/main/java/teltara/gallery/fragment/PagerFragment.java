/*
 * Hosts a two-tab pager, with photos at position 0 and videos at position 1, and passes the host's
 * select, hide, share, delete and move commands to the fragment on the visible tab. Each command
 * checks the current page first and does nothing when the other tab is showing. It then gets the
 * page fragment from the adapter's instantiateItem and casts it to PhotosFragment or
 * VideoListFragment.
 */
package teltara.gallery.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import teltara.gallery.R;
import teltara.gallery.adapter.TabsPagerAdapter;

public class PagerFragment extends Fragment {
    TabsPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    /**
     * Static, so one value is shared by every instance and outlives a single fragment while the
     * process lives.
     */
    public static boolean firstVisit = true;
    View rootView;

    /**
     * Titles and pageCount go to the adapter together and must agree: two titles for two pages.
     */
    CharSequence[] tabTitles = {"PHOTOS", "VIDEOES"};

    ViewPager viewPager;
    int pageCount = 2;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_foto, viewGroup, false);
        setHasOptionsMenu(true);  //For setting menu in fragment
        setupPager();
        return this.rootView;
    }

    public void setupPager() {
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.pager);
        this.pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), this.tabTitles, this.pageCount);
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 2 keeps pages up to two positions away attached, so with two pages neither
        // tab's fragment is torn down on a swipe.
        this.viewPager.setOffscreenPageLimit(2);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tabs);
        // Links the tabs to the pager, so labels come from the adapter's titles and tab taps and
        // swipes stay in step.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    public void toggleSelectPhotos() {
        // Position 0 must hold a PhotosFragment and position 1 a VideoListFragment, or these casts
        // fail; the page check keeps a command meant for one tab from reaching the other.
        if (this.viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).toggleSelectMode();
        }
    }

    public void toggleSelectVideos() {
        if (this.viewPager.getCurrentItem() == 1) {
            ((VideoListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 1)).toggleSelectMode();
        }
    }


    public void hideVideos() {
        if (this.viewPager.getCurrentItem() == 1) {
            ((VideoListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 1)).hideSelected();
        }
    }

    public void hidePhotos() {
        if (this.viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).onHideClicked();
        }
    }

    public void shareVideos() {
        if (this.viewPager.getCurrentItem() == 1) {
            ((VideoListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 1)).shareSelected();
        }
    }

    public void sharePhotos() {
        if (this.viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).onShareClicked();
        }
    }

    public void deleteVideos() {
        if (this.viewPager.getCurrentItem() == 1) {
            ((VideoListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 1)).deleteSelected();
        }
    }

    public void deletePhotos() {
        if (this.viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).onDeleteClicked();
        }
    }

    public void movePhotos() {
        if (this.viewPager.getCurrentItem() == 0) {
            ((PhotosFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).onMoveClicked();
        }
    }

    public void moveVideos() {
        if (this.viewPager.getCurrentItem() == 1) {
            ((VideoListFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 1)).moveSelected();
        }
    }


}
