/*
 * Supplies tab fragments: position 0 creates PhotosFragment and position 1 creates
 * VideoListFragment, each after setting the static PagerFragment.firstVisit. Any other position
 * returns null. The count and titles come from the constructor, so titles needs at least pageCount
 * entries.
 */
package teltara.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import teltara.gallery.fragment.PagerFragment;
import teltara.gallery.fragment.PhotosFragment;
import teltara.gallery.fragment.VideoListFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    CharSequence[] titles;

    int pageCount;

    public TabsPagerAdapter(FragmentManager fm, CharSequence[] titles, int pageCount) {
	super(fm);
	this.titles = titles;
	this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
	// firstVisit is set to true for position 0 and false for position 1, each time that fragment
	// is created.
	if (position == 0) {
	    PagerFragment.firstVisit = true;
	    return new PhotosFragment();
	} else if (position == 1) {
	    PagerFragment.firstVisit = false;
	    return new VideoListFragment();
	}
	return null;
    }

    @Override
    public int getCount() {
	return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
	return titles[position];
    }
}
