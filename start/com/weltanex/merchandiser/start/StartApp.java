/*
 * Launches the app's launcher activity on Robolectric against a server host that can be chosen at
 * run time, and waits until the app's update broadcast arrives or 20 seconds pass. It then lays
 * out the window at 480 by 800, prints the visible text views and saves the drawn window as a PNG.
 * The broadcast receiver and the wait loop share one flag, which is also printed as the sync
 * result.
 */
package com.weltanex.merchandiser.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltanex.merchandiser.R;
import com.weltanex.merchandiser.manager.NetworkManager;
import com.weltanex.merchandiser.stubs.ShadowJpegCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the Android host here (Robolectric), run by start/run: launches the launcher
 * activity with NetworkManager.NETWORK_HOST taken from the setting merchandiser.host, lets its first
 * sync answer, then prints what the screen holds and saves a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the activity is built so its first request uses the chosen host; without the
        // property the current value is kept.
        NetworkManager.NETWORK_HOST = System.getProperty("merchandiser.host", NetworkManager.NETWORK_HOST);
        Context context = RuntimeEnvironment.getApplication();
        AtomicBoolean synced = new AtomicBoolean();
        // Registered before launch so a broadcast sent during setup is not missed; it only sets
        // the flag the wait loop polls.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.set(true);
            }
        }, new IntentFilter(context.getString(R.string.INTENT_GET_UPDATE)));

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component; asSubclass throws if it is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 20 ms and stops at the first answer; at the deadline it goes on and reports
        // "no sync answer" instead of failing.
        while (!synced.get() && System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, where the app's callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View window = activity.getWindow().getDecorView();
        // Exact measure and layout give every view a size matching the 480 by 800 bitmap, so draw
        // has something to paint.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        System.out.println("API server: " + NetworkManager.NETWORK_HOST + (synced.get() ? " (synced)" : " (no sync answer)"));
        System.out.println("Screen: " + screen.getSimpleName());
        print(window);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        // Creates target/start if it is missing, or the stream cannot open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint part is added only when a hint is set.
            System.out.println("  " + view.getClass().getSimpleName() + ": \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        }
        if (view instanceof ViewGroup) {
            // Depth-first, children in index order, so output follows the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
