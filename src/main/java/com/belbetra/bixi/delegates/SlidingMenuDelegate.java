/*
 * Drives the app's sliding navigation menu. The constructor attaches one shared click listener to
 * each menu row inside the given root view, fills in the app version label, and creates and
 * registers an event bus. onClick then routes each row's id to a destination: a dedicated
 * activity, a web page shown in WebViewActivity, or a device-bound screen that needs the device
 * stored under the current-device preference key. enable turns every row on or off together.
 * Several cases cast the context to BaseActivity to close the drawer, so the delegate expects to
 * be built with such an activity.
 */
package com.belbetra.bixi.delegates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;
import com.belbetra.bixi.activities.ConfigProfilesActivity;
import com.belbetra.bixi.activities.MyBixiActivity;
import com.belbetra.bixi.activities.PolicyActivity;
import com.belbetra.bixi.activities.SupportActivity;
import com.belbetra.bixi.activities.WebViewActivity;
import com.belbetra.bixi.bose.view.activity.BoseActivity;
import com.belbetra.bixi.database.DBManager;
import com.belbetra.bixi.goPro.view.GoProActivity;
import com.belbetra.bixi.http.HttpNewActivity;
import com.belbetra.bixi.light.lifx.LifxActivity;
import com.belbetra.bixi.light.philipsHue.view.PhilipsHueActivity;
import com.belbetra.bixi.model.BixiBean;
import com.belbetra.bixi.phone.PhoneActivity;
import com.belbetra.bixi.settings.SettingsActivity;
import com.belbetra.bixi.tutorial.StartTutorialActivity;
import com.belbetra.bixi.utils.MainThreadBus;

public class SlidingMenuDelegate implements View.OnClickListener {

    private static final String TAG = SlidingMenuDelegate.class.getSimpleName();

    /**
     * This is both the launching context for every intent and, through a cast, the activity whose
     * drawer is closed. It must be a BaseActivity wherever a case calls closeDrawer, or a
     * ClassCastException follows.
     */
    private Context mContext;

    /**
     * Firmware version label, looked up in the constructor and kept here; this class sets no text
     * on it.
     */
    private TextView tvFirmwareVersion;

    /**
     * Menu root kept so that enable can look the rows up again by id.
     */
    private View rootView;


    private MainThreadBus _bus;
    /**
     * Device record loaded on the last GoPro or tutorial click. Each of those clicks overwrites
     * it, with null when no device is found.
     */
    private BixiBean bixiBean;

    public SlidingMenuDelegate(Context context, View view) {


        this.mContext = context;
        this.rootView = view;

        // The ids wired here must match the cases in onClick and the list in enable. A row
        // registered here with no matching case is clickable but does nothing, since the switch
        // has no default branch.
        view.findViewById(R.id.faq_layout).setOnClickListener(this);
        view.findViewById(R.id.help_layout).setOnClickListener(this);
        view.findViewById(R.id.bose_layout).setOnClickListener(this);
        view.findViewById(R.id.lifx_layout).setOnClickListener(this);
        view.findViewById(R.id.about_layout).setOnClickListener(this);
        view.findViewById(R.id.phone_layout).setOnClickListener(this);
        view.findViewById(R.id.gopro_layout).setOnClickListener(this);
        view.findViewById(R.id.legacy_layout).setOnClickListener(this);
        view.findViewById(R.id.my_bixi_layout).setOnClickListener(this);
        view.findViewById(R.id.tutorial_layout_drawer).setOnClickListener(this);
        view.findViewById(R.id.settings_layout).setOnClickListener(this);
        view.findViewById(R.id.bixi_name_layout).setOnClickListener(this);
        view.findViewById(R.id.hue_lights_layout).setOnClickListener(this);
        view.findViewById(R.id.http_config_layout).setOnClickListener(this);
        view.findViewById(R.id.quick_guide_layout).setOnClickListener(this);
        view.findViewById(R.id.gesture_tips_layout).setOnClickListener(this);
        view.findViewById(R.id.device_setup_layout).setOnClickListener(this);
        view.findViewById(R.id.config_bixi_layout).setOnClickListener(this);
        view.findViewById(R.id.bixi_app_store_layout).setOnClickListener(this);


        // The app store row is hidden right after being wired. Its listener and its onClick case
        // stay in place, but a user cannot tap the row while it is GONE.
        view.findViewById(R.id.bixi_app_store_layout).setVisibility(View.GONE);

        TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion) ;
        tvFirmwareVersion = (TextView) view.findViewById(R.id.tvfirmwareVersion)  ;


        // Reads the installed versionName for the label, so a versionName of 2.3 shows as "Version
        // : 2.3". If the package lookup fails, the trace is printed and the label keeps its layout
        // text.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("Version : "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /** Get the bus */
        _bus = new MainThreadBus();
        /** Register for events */
        _bus.register(this);
    }



    /**
     * Sets enabled and clickable together on the same rows the constructor wires, so a disabled
     * row neither looks active nor delivers clicks to onClick. The hidden app store row is
     * included as well. Any row added to the menu needs a matching pair of calls here.
     */
    public void enable(boolean flag) {

        rootView.findViewById(R.id.faq_layout).setEnabled(flag);
        rootView.findViewById(R.id.faq_layout).setClickable(flag);

        rootView.findViewById(R.id.help_layout).setEnabled(flag);
        rootView.findViewById(R.id.help_layout).setClickable(flag);

        rootView.findViewById(R.id.bose_layout).setEnabled(flag);
        rootView.findViewById(R.id.bose_layout).setClickable(flag);


        rootView.findViewById(R.id.lifx_layout).setEnabled(flag);
        rootView.findViewById(R.id.lifx_layout).setClickable(flag);

        rootView.findViewById(R.id.about_layout).setEnabled(flag);
        rootView.findViewById(R.id.about_layout).setClickable(flag);

        rootView.findViewById(R.id.phone_layout).setEnabled(flag);
        rootView.findViewById(R.id.phone_layout).setClickable(flag);

        rootView.findViewById(R.id.gopro_layout).setEnabled(flag);
        rootView.findViewById(R.id.gopro_layout).setClickable(flag);

        rootView.findViewById(R.id.legacy_layout).setEnabled(flag);
        rootView.findViewById(R.id.legacy_layout).setClickable(flag);

        rootView.findViewById(R.id.my_bixi_layout).setEnabled(flag);
        rootView.findViewById(R.id.my_bixi_layout).setClickable(flag);

        rootView.findViewById(R.id.tutorial_layout_drawer).setEnabled(flag);
        rootView.findViewById(R.id.tutorial_layout_drawer).setClickable(flag);

        rootView.findViewById(R.id.settings_layout).setEnabled(flag);
        rootView.findViewById(R.id.settings_layout).setClickable(flag);

        rootView.findViewById(R.id.bixi_name_layout).setEnabled(flag);
        rootView.findViewById(R.id.bixi_name_layout).setClickable(flag);

        rootView.findViewById(R.id.hue_lights_layout).setEnabled(flag);
        rootView.findViewById(R.id.hue_lights_layout).setClickable(flag);

        rootView.findViewById(R.id.http_config_layout).setEnabled(flag);
        rootView.findViewById(R.id.http_config_layout).setClickable(flag);

        rootView.findViewById(R.id.quick_guide_layout).setEnabled(flag);
        rootView.findViewById(R.id.quick_guide_layout).setClickable(flag);

        rootView.findViewById(R.id.gesture_tips_layout).setEnabled(flag);
        rootView.findViewById(R.id.gesture_tips_layout).setClickable(flag);

        rootView.findViewById(R.id.device_setup_layout).setEnabled(flag);
        rootView.findViewById(R.id.device_setup_layout).setClickable(flag);

        rootView.findViewById(R.id.config_bixi_layout).setEnabled(flag);
        rootView.findViewById(R.id.config_bixi_layout).setClickable(flag);

        rootView.findViewById(R.id.bixi_app_store_layout).setEnabled(flag);
        rootView.findViewById(R.id.bixi_app_store_layout).setClickable(flag);

    }



    @Override
    public void onClick(View v) {

        Intent i;
        Bundle b;
        // Dispatch is by view id. The cases differ in whether they also close the drawer: http
        // config, settings, the tutorial and the four web page rows leave it open, while the other
        // screen-starting cases close it after starting their activity.
        switch (v.getId()) {

            // The name row starts nothing; it only closes the drawer.
            case R.id.bixi_name_layout:
                ((BaseActivity) mContext).closeDrawer();
                break;
            case R.id.my_bixi_layout:

                // If the current screen already is MyBixiActivity, only the drawer is closed, so a
                // second copy of that screen is not started on top of it.
                if( mContext instanceof MyBixiActivity) {
                    ((BaseActivity) mContext).closeDrawer();
                }
                else {

                    mContext.startActivity(new Intent(mContext, MyBixiActivity.class));

                    ((BaseActivity) mContext).closeDrawer();
                }
                break;

            case R.id.gopro_layout:

                 // The locals i and b are declared once above the switch because all cases share
                 // one scope; each click still builds a fresh Intent and Bundle.
                 i = new Intent(mContext, GoProActivity.class);
                 b = new Bundle();
                // A null address, or one whose device was removed since, means no device is
                // stored. Nothing is then passed on, and only a toast is shown.
                String currentDeviceAddress = PreferenceManager.getDefaultSharedPreferences(mContext).getString("CURRENT_BIXI_ADDRESS", null);
                bixiBean = currentDeviceAddress != null ? DBManager.getBixi(currentDeviceAddress) : null;
                if( bixiBean != null ) {
                    // The GoPro screen receives the device under the key ARG_BIXI, while the
                    // tutorial case below uses ARG_CURRENT_BIXI, so each target must read its own
                    // key. The drawer is closed only on success; on the toast path it stays open.
                    b.putParcelable("ARG_BIXI", bixiBean);
                    i.putExtras(b);
                    mContext.startActivity(i);

                    ((BaseActivity) mContext).closeDrawer();
                }
                else{
                    Toast.makeText(mContext, R.string.make_sure_connection, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.hue_lights_layout:
                // The light, speaker, phone and profile rows start their screen with no extras and
                // then close the drawer.
                mContext.startActivity(new Intent(mContext, PhilipsHueActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;

            case R.id.lifx_layout:
                mContext.startActivity(new Intent(mContext, LifxActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;

            case R.id.bose_layout:
                mContext.startActivity(new Intent(mContext, BoseActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;
            case R.id.phone_layout:
                mContext.startActivity(new Intent(mContext, PhoneActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;
            case R.id.config_bixi_layout:
                    mContext.startActivity(new Intent(mContext, ConfigProfilesActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;
            case R.id.http_config_layout:
                // This case and the settings case start their screen without closing the drawer.
                mContext.startActivity(new Intent(mContext, HttpNewActivity.class));
                break;
            case R.id.bixi_app_store_layout:
                // The app store row starts no screen; it only shows a coming-soon toast and closes
                // the drawer.
                Toast.makeText( mContext, mContext.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                ((BaseActivity) mContext).closeDrawer();
                break;
            case R.id.settings_layout:
                mContext.startActivity(new Intent(mContext, SettingsActivity.class));
                break;
            case R.id.quick_guide_layout:

                // Each web page row opens the same WebViewActivity. It passes the page location
                // under ARG_URL and a localized resource string under ARG_AB, and only these two
                // extras differ between the four cases.
                i = new Intent(mContext, WebViewActivity.class);
                 i.putExtra("ARG_URL", "http://docs.example/quickguide");
                 i.putExtra("ARG_AB", mContext.getString(R.string.quick_guide));
                 mContext.startActivity(i );

                break;
            case R.id.tutorial_layout_drawer:

                 i = new Intent(mContext, StartTutorialActivity.class);
                 b = new Bundle();
                String deviceAddress = PreferenceManager.getDefaultSharedPreferences(mContext).getString("CURRENT_BIXI_ADDRESS", null);
                // With no stored device this case starts nothing and shows the same toast as the
                // GoPro case.
                bixiBean = deviceAddress != null ? DBManager.getBixi(deviceAddress) : null;
                if( bixiBean != null ) {
                    // Unlike the GoPro case, success here leaves the drawer open.
                    b.putParcelable("ARG_CURRENT_BIXI", bixiBean);
                    i.putExtras(b);
                    mContext.startActivity(i);
                }
                else{
                    Toast.makeText(mContext, R.string.make_sure_connection, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.device_setup_layout:

                 i = new Intent(mContext, WebViewActivity.class);
                 i.putExtra("ARG_URL", "http://docs.example/device-setup");
                 i.putExtra("ARG_AB", mContext.getString(R.string.device_setup));
                 mContext.startActivity(i);

                break;

            case R.id.gesture_tips_layout:

                 i = new Intent(mContext, WebViewActivity.class);
                 i.putExtra("ARG_URL", "http://docs.example/gesture-tips");
                 i.putExtra("ARG_AB", mContext.getString(R.string.tips));
                 mContext.startActivity(i );

                break;
            case R.id.faq_layout:

                 i = new Intent(mContext, WebViewActivity.class);
                 i.putExtra("ARG_URL", "http://docs.example/faq");
                 i.putExtra("ARG_AB", mContext.getString(R.string.faq));
                 mContext.startActivity(i );

                break;

            case R.id.help_layout:
                // The support and policy rows close the drawer after starting their screens, like
                // the other extra-free activity rows above.
                mContext.startActivity(new Intent(mContext, SupportActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;

            case R.id.legacy_layout:
                mContext.startActivity(new Intent(mContext, PolicyActivity.class));

                ((BaseActivity) mContext).closeDrawer();
                break;
        }

    }

}
