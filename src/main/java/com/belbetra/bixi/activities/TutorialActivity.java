/*
 * Tutorial screen that, after the user taps the button area, shows a six-page swipeable pager with
 * one page per gesture and a tab strip. initList builds three lists in the same gesture order:
 * video URI, gesture title and advice lines. The adapter hands the entries at each page position
 * to a new TutorialFragment. The lists must be built before the adapter is set, because pages are
 * created from them on demand.
 */
package com.belbetra.bixi.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belbetra.bixi.R;
import com.belbetra.bixi.fragments.TutorialFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the gesture tutorial screens
 */
public class TutorialActivity extends BaseActivity {

	/**
	 * Parallel to advicesList and gestureList: index n of each describes the same gesture.
	 */
	private List<String> videosList;
	private List<ArrayList<String>> advicesList;
	private List<String> gestureList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		setActionBar(getString(R.string.ab_learn_bixi));
		initList();

		final ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		final View buttonView = findViewById(R.id.layout_buttons);
		// Tapping hides the button area and the intro image and makes the pager visible.
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setVisibility(View.VISIBLE);
				buttonView.setVisibility(View.GONE);
				findViewById(R.id.tutorial_iv).setVisibility(View.GONE);
			}
		});

		PagerAdapter pagerAdapter =
				new TutorialSlidePagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.viewpager_tab);
		// Links the tabs to the pager's pages; true makes the tabs refresh when the adapter's data
		// changes.
		tabLayout.setupWithViewPager(pager, true);
	}

	private void initList() {
		videosList = new ArrayList<>();
		// Position 0 is center-to-right, followed by left, bottom, top, double tap and linear
		// control. The titles and advice lists below use the same order.
		videosList.add("android.resource://" + getPackageName() + "/" + R.raw.center_to_right); // droite
		videosList.add("android.resource://" + getPackageName() + "/" + R.raw.center_to_left); // gauche
		videosList.add("android.resource://" + getPackageName() + "/" + R.raw.center_to_bottom); // bas
		videosList.add("android.resource://" + getPackageName() + "/" + R.raw.center_to_top); // haut
		videosList.add("android.resource://" + getPackageName() + "/" + R.raw.double_tap);// deux doigts
		videosList.add("android.resource://" + getPackageName() + "/" + R.raw.linear_control);// haut bas

		gestureList = new ArrayList<>();
		gestureList.add(getString(R.string.center_to_right));
		gestureList.add(getString(R.string.center_to_left));
		gestureList.add(getString(R.string.center_to_bottom));
		gestureList.add(getString(R.string.center_to_top));
		gestureList.add(getString(R.string.change_profile));
		gestureList.add(getString(R.string.change_volume));

		advicesList = new ArrayList<>();
		// Each advice list has three steps: bring the hand to the centre, wait for the LED, then
		// the gesture-specific movement.
		ArrayList<String> tList = new ArrayList<>();
		tList.add(getString(R.string.bring_hand_center));
		tList.add(getString(R.string.wait_blue_LED));
		tList.add(getString(R.string.remove_right));
		advicesList.add(tList);
		ArrayList<String> tList2 = new ArrayList<>();
		tList2.add(getString(R.string.bring_hand_center));
		tList2.add(getString(R.string.wait_blue_LED));
		tList2.add(getString(R.string.remove_left));
		advicesList.add(tList2);
		ArrayList<String> tList3 = new ArrayList<>();
		tList3.add(getString(R.string.bring_hand_center));
		tList3.add(getString(R.string.wait_blue_LED));
		tList3.add(getString(R.string.remove_bottom));
		advicesList.add(tList3);
		ArrayList<String> tList4 = new ArrayList<>();
		tList4.add(getString(R.string.bring_hand_center));
		tList4.add(getString(R.string.wait_blue_LED));
		tList4.add(getString(R.string.remove_top));
		advicesList.add(tList4);
		ArrayList<String> tList5 = new ArrayList<>();
		tList5.add(getString(R.string.bring_hand_center));
		tList5.add(getString(R.string.wait_blue_LED));
		tList5.add(getString(R.string.tap_twice));
		advicesList.add(tList5);
		// Only the last gesture waits for the green LED instead of the blue one.
		ArrayList<String> tList6 = new ArrayList<>();
		tList6.add(getString(R.string.bring_hand_center));
		tList6.add(getString(R.string.wait_green_LED));
		tList6.add(getString(R.string.go_up_down));
		advicesList.add(tList6);
	}

	/**
	 * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
	 * state, so getItem may be called again for the same position.
	 */
	private class TutorialSlidePagerAdapter extends FragmentStatePagerAdapter {
		TutorialSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return TutorialFragment.newInstance(advicesList.get(position), videosList.get(position), gestureList.get(position));
		}

		@Override
		public int getCount() {
			return 6;
		}
	}
}
