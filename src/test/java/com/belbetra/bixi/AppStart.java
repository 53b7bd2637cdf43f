package com.belbetra.bixi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (not a test: the README's start command runs
 * it). It starts the manifest's launcher activity as Android would, follows the screens it opens,
 * prints the texts on the last screen and saves it to target/app-start.png.
 * -Dstart.launches=N starts the app N times in a row, keeping its data, as a later start does.
 * Bluetooth is on and a stand-in device (BixiDevice) advertises. -Dstart.scan=true goes on, on the
 * scan screen, as a user would: dismisses the first-run showcase, taps scan and lets the scan run;
 * the device picker then lists the device, and is printed and drawn over the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BleTestHelper.bluetoothOn();
        new BixiDevice().comeInReach();
        int launches = Integer.getInteger("start.launches", 1);
        Activity screen = null;
        for (int launch = 1; launch <= launches; launch++) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            screen = follow(intent);
            System.out.println("Start " + launch + ": " + screen.getClass().getSimpleName());
        }
        if (Boolean.getBoolean("start.scan") && screen instanceof DeviceScanActivity) {
            BleTestHelper.dismissShowcase(screen);
            screen.findViewById(R.id.scan_btn).performClick();
            BleTestHelper.idleFor(Duration.ofSeconds(10));
            System.out.println("Scan");
        }
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog:");
            printTexts(dialogView);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        save(screen.getWindow().getDecorView(), dialogView, new File("target/app-start.png"));
    }

    /** Starts the activity of the intent, then each activity it starts in turn; returns the last. */
    private static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> screenClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screenClass, intent).setup().get();
            BleTestHelper.idleFor(Duration.ofSeconds(1));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Opens another app: " + intent);
                intent = null;
            }
        }
        return activity;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the screen, and the dialog over it in the middle, to a PNG file. */
    private static void save(View view, View dialogView, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (dialogView != null && dialogView.getWidth() > 0) {
            canvas.drawColor(0x99000000);
            canvas.translate((view.getWidth() - dialogView.getWidth()) / 2f, (view.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
