/*
 * Shows the help screen under a titled action bar and makes the action bar's home button act like
 * Back.
 */
package com.belbetra.bixi.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.belbetra.bixi.R;

/**
 * Shows the support screen
 */
public class SupportActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		setActionBar(getString(R.string.menu_help));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Returning true consumes the event so default handling does not also run.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
