package com.weltanex.merchandiser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;
import com.weltanex.merchandiser.manager.NetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Shared steps of the tests: fresh app singletons, the API stand-in, waiting, reading screens. */
public final class Harness {

    private Harness() {
    }

    /**
     * The app keeps its managers and last context in static fields, and LocalBroadcastManager keeps
     * the receivers of earlier tests' screens; each test starts from none.
     */
    public static void resetApp() throws Exception {
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        AppManager.releaseCameraInstance();
        Field hud = AppManager.class.getDeclaredField("mProgressDialog");
        hud.setAccessible(true);
        hud.set(null, null);
        AppManager.releaseManager();
        DataManager.releaseInstance();
        NetworkManager.releaseInstance();
        NetworkManager.NETWORK_HOST = "http://127.0.0.1:" + freePort() + "/";
    }

    /** Rows as DataManager's save methods take them. */
    @SafeVarargs
    public static <T> ArrayList<T> rows(T... rows) {
        return new ArrayList<>(Arrays.asList(rows));
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, as network answers arrive on other threads. */
    public static void idleUntil(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in time");
    }

    /** AppManager's login, as the login screen calls it; answers whether it succeeded. */
    public static boolean login(Context context, String email, String password) throws Exception {
        Boolean[] result = new Boolean[1];
        AppManager.getInstance(context).login(email, password, success -> result[0] = success);
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    /** A sync as every screen's resume starts it, until its INTENT_GET_UPDATE broadcast. */
    public static void sync(Context context) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.set(true);
            }
        }, new IntentFilter(context.getString(R.string.INTENT_GET_UPDATE)));
        AppManager.getInstance(context).handleOnResume();
        idleUntil(done::get);
    }

    /** Lays the window out at a phone's size, so lists make their rows. */
    public static View layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root;
    }

    /** Every shown text under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A tap on a list row: like a touch, it does nothing on a row the adapter disables. */
    public static boolean tapRow(ExpandableListView list, int flatPosition) {
        if (!list.getAdapter().isEnabled(flatPosition)) {
            return false;
        }
        return list.performItemClick(list.getChildAt(flatPosition - list.getFirstVisiblePosition()),
                flatPosition, list.getItemIdAtPosition(flatPosition));
    }

    /** The API server stand-in (stubs/api/server.py) on a free port, with its own data folder. */
    public static final class Api implements AutoCloseable {
        public final File data;
        public final String host;
        private final Process process;

        public Api() throws IOException {
            this(Files.createTempDirectory("api").toFile());
        }

        public Api(File data) throws IOException {
            this.data = data;
            process = new ProcessBuilder("python3", "stubs/api/server.py", "--port", "0", "--data", data.getPath())
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            host = out.readLine();
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // the server's request log is not needed
                    }
                } catch (IOException ignored) {
                    // the server stopped
                }
            });
            drain.setDaemon(true);
            drain.start();
            NetworkManager.NETWORK_HOST = host;
        }

        public File photo(String name) {
            return new File(data, "photos/" + name);
        }

        public String answers() throws IOException {
            File file = new File(data, "osd_data.json");
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        }

        @Override
        public void close() throws Exception {
            process.destroy();
            process.waitFor();
        }
    }
}
