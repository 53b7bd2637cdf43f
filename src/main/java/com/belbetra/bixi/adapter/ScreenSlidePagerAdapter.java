/*
 * Keeps the BixiBean list behind a view pager and reports one page per entry plus one trailing
 * page. addItem appends entries whose bixiAddress is not already present and then notifies the
 * pager. Because getItemPosition answers POSITION_NONE, each notify makes the pager rebuild its
 * pages instead of reusing cached ones. getBixi maps a page index back to its entry.
 */
package com.belbetra.bixi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.belbetra.bixi.model.BixiBean;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
    public static final String TAG = ScreenSlidePagerAdapter.class.getSimpleName();

    /**
     * Stays null until the list constructor or addItem sets it; getCount treats null as the
     * trailing page alone.
     */
    public List<BixiBean> feedsList;
    private BixiBean currentBixi;
    private int last;

    public ScreenSlidePagerAdapter(FragmentManager fm, List<BixiBean> mList) {
        super(fm);
        this.feedsList = mList;
    }

    public ScreenSlidePagerAdapter(FragmentManager fm, BixiBean bixi) {
        super(fm);
        this.currentBixi = bixi;
    }

    public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);

        currentBixi = null;
        feedsList = null;
    }


    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "ScreenSlidePagerAdapter - getItem pos=" + position);

        if (feedsList != null) {
            last = feedsList.size() + 1;

            Log.d(TAG, "feedsList size: " + feedsList.size());
            // The index equal to the list size is the trailing page, which has no element, so it
            // is logged without get(), which would throw.
            if (position == feedsList.size()) {
                Log.d(TAG, "feedsList item at position:" + position);
            } else {
                Log.d(TAG, "feedsList item at position: " + position + " -- " + feedsList.get(position).toString());
            }
        } else {
            if (currentBixi == null)
                Log.d(TAG, "feedsList item at position: " + position + " Bixi is null");
        }

        return null;
    }

    @Override
    public int getItemPosition(final Object object) {
        // Marks every page as changed, so notifyDataSetChanged in addItem redraws all pages rather
        // than only new ones.
        return POSITION_NONE;
    }

    public void addItem(BixiBean b) {

        // Created on demand so that adapters built without a list can still take items.
        if (feedsList == null)
            feedsList = new ArrayList<BixiBean>();
        if (b != null) {
            boolean found = false;
            for (BixiBean bixiBean : feedsList) {

                // Duplicates are found by address as well as by equals; the loop scans the whole
                // list without stopping early.
                if (bixiBean != null && bixiBean.bixiAddress.equals(b.bixiAddress))
                    found = true;
            }
            if (!feedsList.contains(b) && !found) {
                Log.d("addItem", b.toString());
                feedsList.add(b);
            }
        } else {
            // A null item skips the duplicate check, so each call appends another null entry and
            // adds a page.
            feedsList.add(feedsList.size(), null);
        }

        this.notifyDataSetChanged();
    }

    public BixiBean getBixi(int position) {
        // Out-of-range indexes give null. For example, with three entries, index 3 (the trailing
        // page) or -1 returns null.
        return (position >= 0 && position < feedsList.size()) ? feedsList.get(position) : null;
    }

    @Override
    public int getCount() {
        // One page per list element plus the trailing page; no list gives the trailing page alone.
        return (feedsList != null) ? (feedsList.size() + 1) : 1;
    }

}
