/*
 * Shows the Bixi devices stored in the database as a grid, with a trailing null entry that acts as
 * the "add a new Bixi" cell. When the view is created, each stored device is sent battery and
 * firmware requests through BLEServiceCommander. The replies come back as broadcasts to
 * mBroadcastReceiver, which is registered only between onResume and onPause. Battery and
 * connection broadcasts mark the matching device as connected, and firmware broadcasts record the
 * names of devices whose version differs from the one saved in shared preferences. Tapping a
 * connected device or the add cell opens DeviceScanActivity, and long-pressing a device offers to
 * remove it everywhere.
 */
package com.belbetra.bixi.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belbetra.bixi.BLEServiceCommander;
import com.belbetra.bixi.DeviceScanActivity;
import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.adapter.MyBixiAdapter;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.model.BixiBean_Table;
import com.belbetra.bixi.notification.NotifManager;
import com.belbetra.bixi.utils.PreferencesHelper;

import java.util.List;

public class MyBixisFragment extends Fragment {

	private static final String TAG = MyBixisFragment.class.getSimpleName();
	/**
	 * Argument key written by newInstance and read by getBundle; if the key is absent, getBoolean
	 * yields false.
	 */
	public static final String ARG_SHOULD_DISPLAY_NAVBAR = "ARG_SHOULD_DISPLAY_NAVBAR";
	/**
	 * The same list object is handed to MyBixiAdapter, so every add or remove here is followed by
	 * notifyDataSetChanged.
	 */
	private List<BixiBean> bixiBeanList;

	private MyBixiAdapter adapter;
	private SharedPreferences sharedPreferences;

	private boolean shouldDisplayMainNavBar;
	/**
	 * Counts the firmware-version broadcasts received and serves as a 1-based slot index into
	 * bixisToUpdate.
	 */
	private int totalNumbers = 0;

	/**
	 * Sized to the stored device count before the null cell is appended. With 3 devices the length
	 * is 3, replies 1 to 3 fill slots 0 to 2, and a fourth reply fails the bound check.
	 */
	private String[] bixisToUpdate;

	/**
	 * Puts the flag in the fragment arguments, which the framework restores when it recreates the
	 * fragment.
	 */
	public static MyBixisFragment newInstance(boolean displayMainNavBar) {
		MyBixisFragment f = new MyBixisFragment();
		Bundle b = new Bundle();
		b.putBoolean(ARG_SHOULD_DISPLAY_NAVBAR, displayMainNavBar);
		f.setArguments(b);
		return f;
	}

	/**
	 * Must run before shouldDisplayMainNavBar is read in onViewCreated; without arguments the
	 * field keeps its default of false.
	 */
	private void getBundle() {
		Bundle b = getArguments();
		if (b != null) {
			shouldDisplayMainNavBar = b.getBoolean(ARG_SHOULD_DISPLAY_NAVBAR);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mybixis_view, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so list updates arrive only
		// while the fragment is resumed.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.belbetra.bixi.batterie_update"));
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED"));
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.belbetra.bixi.ACTION_UNPAIR"));
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.belbetra.bixi.ACTION_GET_F_VERSION"));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getBundle();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		//Navbar
		if (shouldDisplayMainNavBar == true) {
			view.findViewById(R.id.action_bar_id).setVisibility(View.VISIBLE);
			// The cast requires the host to be a MyBixiActivity; any other host throws
			// ClassCastException on tap.
			view.findViewById(R.id.navigation_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MyBixiActivity) getActivity()).openDrawer();
				}
			});
		} else {
			view.findViewById(R.id.action_bar_id).setVisibility(View.GONE);
		}
		//Bixis
		GridView gridViewMyBixi = (GridView) view.findViewById(R.id.my_bixis_grid_view);
		// May return null, in which case the adapter gets null and no device requests are sent.
		bixiBeanList = DBManager.getAll(BixiBean.class);
		adapter = new MyBixiAdapter(bixiBeanList);
		if (bixiBeanList != null) {
			bixisToUpdate = new String[bixiBeanList.size()];
			// Reset because the view, and with it this method, can be recreated while the fragment
			// instance survives.
			totalNumbers = 0;

			// trailing null entry is the "add a new Bixi" cell
			bixiBeanList.add(null);
			for (BixiBean bixi : bixiBeanList) {
				if (bixi != null) {
					// Re-applies the stored connection flag through its setter, passing a caller
					// tag.
					bixi.setConnected(bixi.isConnected, "MyBixiFragment - onViewCreated");
					// Both requests are asynchronous; their results reach this fragment only
					// through mBroadcastReceiver.
					requestBatteryState(bixi);
					requestFirmwareVersion(bixi);
					bixi.update();

					adapter.notifyDataSetChanged();
				}
			}
		}
		gridViewMyBixi.setAdapter(adapter);
		gridViewMyBixi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), DeviceScanActivity.class);
				if (bixiBeanList != null) {
					Log.d("bixiBean.get(position)", "" + bixiBeanList.get(position));
				}
				// Grid positions map directly onto the list, so the last position yields the null
				// add cell.
				final BixiBean bixi = bixiBeanList.get(position);
				// Taps on stored devices that are not connected do nothing.
				if (bixi == null || bixi.isConnected) {
					Bundle b = new Bundle();
					b.putString("BUNDLE_BIXI", bixi != null ? bixi.bixiAddress : null);
					b.putBoolean("BUNDLE_BIXI_SHOULD_DISPLAY", false);
					if (bixiBeanList.get(position) == null) {
						b.putBoolean("BUNDLE_NEW_BIXI", true);
					} else {
						b.putBoolean("BUNDLE_NEW_BIXI", false);
					}
					// With CLEAR_TOP and SINGLE_TOP, an existing DeviceScanActivity instance in
					// the task is reused and receives the intent through onNewIntent.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtras(b);
					startActivity(i);
				}
			}
		});
		gridViewMyBixi.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning false for the add cell leaves the long press unconsumed.
				final BixiBean bixi = bixiBeanList.get(position);
				if (bixi != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.remove_bixi).setMessage(R.string.remove_bixi_info)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Removal sequence: unpair over BLE, set the per-address help
									// preference to -1, delete the database row by address, clear
									// the notification, then drop the item from the in-memory
									// list.
									BLEServiceCommander.unpair(bixi, getContext());
									PreferencesHelper.saveInt(getContext(), "PREF_SHOW_HELP" + bixi.bixiAddress, -1);
									DBManager.deleteWithSqlCondition(BixiBean.class, BixiBean_Table.bixiAddress.eq(bixi.bixiAddress));
									NotifManager.clearNotification(getContext(), bixi.bixiName, bixi.bixiAddress);
									// Removes by the index captured at long-press time, which
									// still addresses this device because the dialog is confirmed
									// before any other list change.
									bixiBeanList.remove(position);
									adapter.notifyDataSetChanged();
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							})
							.create();
					builder.show();
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void enableLongClick() {

	}

	private void requestBatteryState(BixiBean theBixi) {
		BLEServiceCommander.requestBatteryState(theBixi, getActivity());
	}

	private void requestFirmwareVersion(BixiBean theBixi) {
		BLEServiceCommander.getFNum(theBixi, getActivity());
	}

	/**
	 * Builds, but does not show, a dialog listing the given names.
	 */
	private AlertDialog createDialog(final String[] names) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("The following Bixi need some update")
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						//TODO create intent and redirect to this page.. do not hurry with this...

					}
				});
		return builder.create();
	}

	//update that bixi status
	private void updateScreen(BixiBean theBixi, String action) {
		// Matches devices by bixiAddress and sets connected to true for both battery and
		// connection broadcasts, then persists the change and refreshes the grid.
		if (theBixi != null) {
			for (BixiBean bixiBean : bixiBeanList) {
				if (bixiBean != null && bixiBean.bixiAddress.equals(theBixi.bixiAddress)) {
					bixiBean.setConnected(true, "MyBixiFragment - ACTION_BIXI_CONNECTED");
					bixiBean.update();
					adapter.notifyDataSetChanged();
				}

			}
		} else {
			Log.d(TAG, action + " : Bixi is null ==========");
		}
	}


	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// Either the extra or the action can be missing; updateScreen logs and ignores a null
			// device.
			final BixiBean theBixi = intent.getParcelableExtra("com.belbetra.bixi.EXTRA_DATA_BIXI");

			if (action.equals("com.belbetra.bixi.batterie_update")) {
				updateScreen(theBixi, action);

			} else
				if (action.equals("com.belbetra.bixi.service.ACTION_BIXI_CONNECTED")) {
						updateScreen(theBixi, action);
					}
			else if (action.equals("com.belbetra.bixi.ACTION_GET_F_VERSION")) {
				// Increments on every firmware reply, including ones not recorded, so slots follow
				// reply order. For example, with latest "2.0" and replies "2.0" then "1.5", slot 1
				// gets the second name and slot 0 stays null.
				totalNumbers++;
				// Null until a latest version has been saved; in that case nothing is recorded.
				String latestVersion = sharedPreferences.getString("VERSION_FIRMWARE", null);
				//check if latest version != theBixi.version --> if true --> add to array -> now you have all the bixi that need to be updated!!
				if (bixisToUpdate != null && totalNumbers <= bixisToUpdate.length
						&& theBixi != null && latestVersion != null && theBixi.firmwareVersion != null && !latestVersion.equals(theBixi.firmwareVersion)) {
					bixisToUpdate[totalNumbers -1] = theBixi.bixiName;
				}

			}
		}
	};
}
