package com.weltanex.merchandiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltanex.merchandiser.activity.LoginActivity;
import com.weltanex.merchandiser.activity.StoreListActivity;
import com.weltanex.merchandiser.activity.TaskActivity;
import com.weltanex.merchandiser.fragment.CameraFragment;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.view.StoreCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The login and store list screens, as a user goes through them against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Context context;
    /**
     * Kept so that a test can pause the list screen, as the forced-logout test does.
     */
    private ActivityController<StoreListActivity> listScreen;

    @Before
    public void setUp() throws Exception {
        Harness.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts the app at its launcher, types in each value (unless null: then the filled-in one stays), taps login. */
    private LoginActivity login(String email, String password) throws Exception {
        // Confirms that the manifest's launcher is the login screen before building it from that
        // intent.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        if (email != null) {
            ((EditText) login.findViewById(R.id.login_email)).setText(email);
        }
        if (password != null) {
            ((EditText) login.findViewById(R.id.login_password)).setText(password);
        }
        // Counting toasts first lets the wait tell a new failure toast from an older one.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_button).performClick();
        // A login ends either by finishing on success or by a toast on failure; the network answer
        // arrives on another thread.
        Harness.idleUntil(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** Follows the screen a login or logout opened, and lets its sync answer. */
    private StoreListActivity storeList(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen is followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), next.getComponent().getClassName());
        listScreen = Robolectric.buildActivity(StoreListActivity.class, next).setup();
        StoreListActivity list = listScreen.get();
        ExpandableListView stores = list.findViewById(R.id.store_list);
        // Two groups means the sync's update broadcast has reloaded the list; expanding both
        // groups makes their rows exist after layout.
        Harness.idleUntil(() -> stores.getExpandableListAdapter().getGroupCount() == 2);
        stores.expandGroup(0);
        stores.expandGroup(1);
        Harness.layout(list);
        return list;
    }

    /**
     * A screen counts as left when it has started the given screen and is finishing.
     */
    private static void assertOpened(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void logsInSeesTodaysStoresWithLogosAndFilters() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            StoreListActivity list = storeList(login("alice@example.com", "alice123"));
            ExpandableListView stores = list.findViewById(R.id.store_list);
            // Each group shows its name and store count, followed by four texts per store in the
            // order the server's data gives.
            assertEquals(Arrays.asList(
                    "North", "2 stores", "S002", "", "22 Mill Road", "555-0102", "S001", "", "1 High Street", "555-0101",
                    "South", "2 stores", "S004", "", "90 Ring Road", "555-0104", "S003", "", "5 Harbour Way", "555-0103"),
                    Harness.texts(stores));
            // Channel logos load after the rows, so the wait continues until every store cell has
            // a drawable.
            Harness.idleUntil(() -> {
                for (int i = 0; i < stores.getChildCount(); i++) {
                    View row = stores.getChildAt(i);
                    if (row instanceof StoreCellView && ((StoreCellView) row).getChannelImageView().getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            });
            // Logos are saved to one local file per channel; HYP is one of the channels in the
            // server's data.
            assertTrue(new File(AppManager.getChannelLocalPath(context, "HYP")).isFile());

            ((EditText) list.findViewById(R.id.store_list_search_text)).setText("harbour");
            Harness.layout(list);
            // "harbour" matches only S003's address; North stays as an empty group showing 0
            // stores.
            assertEquals(Arrays.asList("North", "0 stores", "South", "1 stores", "S003", "", "5 Harbour Way", "555-0103"),
                    Harness.texts(stores));
        }
    }

    @Test
    public void aWrongPasswordStaysOnLoginAndSaysSo() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            LoginActivity login = login("alice@example.com", "wrong");
            assertFalse(login.isFinishing());
            // No next screen was started, so the user is still on the login form.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals(context.getString(R.string.LOGIN_FAILED), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void opensAStoresTasksAndComesBack() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            StoreListActivity list = storeList(login("alice@example.com", "alice123"));
            // Flat position 0 is North's header and 1 is S002, so 2 is S001.
            assertTrue(Harness.tapRow(list.findViewById(R.id.store_list), 2));

            ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(TaskActivity.class.getName(), opened.intent.getComponent().getClassName());
            StoreListData store = opened.intent.getParcelableExtra(TaskActivity.SELECTED_STORE);
            assertEquals("S001", store.getStoreCode());
            assertEquals("S001", AppManager.getInstance(context).getSelectedStore().getStoreCode());

            // Back from tasks ends with DONE and clears the selected store; handing DONE to the
            // list must not finish it.
            TaskActivity task = Robolectric.buildActivity(TaskActivity.class, opened.intent).setup().get();
            task.onBackPressed();
            assertTrue(task.isFinishing());
            assertEquals(TaskActivity.STORE_TASK_RESULT_CODE_DONE, shadowOf(task).getResultCode());
            assertNull(AppManager.getInstance(context).getSelectedStore());
            shadowOf(list).receiveResult(opened.intent, TaskActivity.STORE_TASK_RESULT_CODE_DONE, null);
            assertFalse(list.isFinishing());
        }
    }

    @Test
    public void logsOutThenLogsInOfflineWithTheSameAccount() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            StoreListActivity list = storeList(login("alice@example.com", "alice123"));
            list.findViewById(R.id.store_header_btn_logout).performClick();
            assertOpened(list, LoginActivity.class);
            // Logging out clears the access token.
            assertNull(AppManager.getInstance(context).getAccessToken());
        }
        // Outside the try block the server has stopped, so this login can only succeed offline;
        // null keeps the email the form filled in from the last login.
        LoginActivity offline = login(null, "alice123");
        // The offline login yields the same user id, 1, and the list then loads that user's
        // stores.
        assertEquals(1, AppManager.getInstance(context).getLoginUserId());
        storeList(offline);
    }

    @Test
    public void aForcedLogoutLandsOnLogin() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            StoreListActivity list = storeList(login("alice@example.com", "alice123"));
            Harness.tapRow(list.findViewById(R.id.store_list), 1);
            Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
            // Pausing unregisters the list's receiver, as happens when TaskActivity covers it, so
            // only the task screen hears the broadcast.
            listScreen.pause();
            TaskActivity task = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();

            Intent forcedLogout = new Intent(context.getString(R.string.INTENT_FORCE_LOGOUT));
            LocalBroadcastManager.getInstance(context).sendBroadcast(forcedLogout);
            Harness.idleUntil(task::isFinishing);
            assertEquals(TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT, shadowOf(task).getResultCode());
            // The list ignored the broadcast; it leaves only when the force-logout result is
            // handed to it next.
            assertFalse(list.isFinishing());
            shadowOf(list).receiveResult(opened, TaskActivity.STORE_TASK_RESULT_CODE_ON_FORCE_LOGOUT, null);
            assertOpened(list, LoginActivity.class);

            // Now the list is resumed with its receiver registered, so the broadcast alone sends
            // it back to login.
            StoreListActivity shown = storeList(login("alice@example.com", "alice123"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(forcedLogout);
            Harness.idleUntil(shown::isFinishing);
            assertOpened(shown, LoginActivity.class);
        }
    }

    @Test
    public void theHeaderCameraShowsTheCameraScreenAndBackHidesIt() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            StoreListActivity list = storeList(login("alice@example.com", "alice123"));
            list.findViewById(R.id.store_header_btn_camera).performClick();
            // The fragment transaction commits later, so the looper runs until the fragment is in
            // place.
            Harness.idleUntil(() -> list.getSupportFragmentManager().findFragmentById(R.id.store_list_main_frame) instanceof CameraFragment);
            assertEquals("Camera", Harness.texts(list.findViewById(R.id.store_header_title_view)).get(0));
            assertTrue(Harness.texts(list.findViewById(R.id.store_list_main_frame)).contains("Capture"));
            // In camera mode the header hides the logout button.
            assertEquals(View.INVISIBLE, list.findViewById(R.id.store_header_btn_logout).getVisibility());

            // Back with the camera shown pops the fragment and restores the store header, without
            // finishing the list.
            list.onBackPressed();
            Harness.idleUntil(() -> list.getSupportFragmentManager().findFragmentById(R.id.store_list_main_frame) == null);
            assertEquals("Store List", Harness.texts(list.findViewById(R.id.store_header_title_view)).get(0));
            assertEquals(View.VISIBLE, list.findViewById(R.id.store_header_btn_logout).getVisibility());
            assertFalse(list.isFinishing());
        }
    }
}
