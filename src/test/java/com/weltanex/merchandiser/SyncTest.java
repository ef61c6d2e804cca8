/*
 * Runs login and sync against a Harness.Api server under Robolectric and checks the session values
 * AppManager keeps and the row counts left in each local table. Before every test, setUp resets
 * the app through Harness, takes the AppManager singleton and registers a local receiver that
 * records force-logout broadcasts. Tests that need the server open it in try-with-resources so it
 * is closed when the block ends. The forced-logout test reopens the server on the data folder
 * saved by the first one, then waits on the recorded broadcasts before checking that the session
 * and store rows are gone.
 */
package com.weltanex.merchandiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.weltanex.merchandiser.Harness.rows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;
import com.weltanex.merchandiser.model.Area;
import com.weltanex.merchandiser.model.Channel;
import com.weltanex.merchandiser.model.Client;
import com.weltanex.merchandiser.model.OSD;
import com.weltanex.merchandiser.model.OSDData;
import com.weltanex.merchandiser.model.OSDQuestion;
import com.weltanex.merchandiser.model.OSDReason;
import com.weltanex.merchandiser.model.Photo;
import com.weltanex.merchandiser.model.Store;
import com.weltanex.merchandiser.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Context context;
    private AppManager app;
    /**
     * Filled by the receiver on the main thread and polled by Harness.idleUntil. It holds only
     * action strings that pass the filter set up in setUp.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Harness.resetApp();
        context = RuntimeEnvironment.getApplication();
        app = AppManager.getInstance(context);
        // Only the force-logout action passes this filter, so any entry in broadcasts means the
        // app asked for a logout.
        IntentFilter filter = new IntentFilter(context.getString(R.string.INTENT_FORCE_LOGOUT));
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Returns the single COUNT(*) value from column 0 of the first row. The table name is joined
     * straight into the SQL, so callers pass literal table names only.
     */
    private int count(String table) {
        Cursor cursor = DataManager.getInstance(context).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void loginThenSyncFillsEveryTable() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            assertTrue(Harness.login(context, "alice@example.com", "alice123"));
            assertEquals(1, app.getLoginUserId());
            assertNotNull(app.getAccessToken());
            assertEquals("alice@example.com", app.getLastLoginName());
            // After a good login the login name is kept but the stored password is the empty
            // string.
            assertEquals("", app.getLastPassword());

            // Each count below is the number of rows the server's seeded data must give after one
            // full sync.
            Harness.sync(context);
            assertEquals(2, count("client"));
            assertEquals(3, count("channel"));
            assertEquals(2, count("area"));
            assertEquals(4, count("store"));
            assertEquals(2, count("users"));
            assertEquals(6, count("osd"));
            assertEquals(7, count("osd_question"));
            assertEquals(7, count("osd_reason"));
            // A completed sync must replace the stored update timestamp with one that does not
            // begin with 0000.
            assertFalse(app.getUpdateTimestamp().startsWith("0000"));
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            // A refused login must leave no access token and must not record the login name.
            assertFalse(Harness.login(context, "alice@example.com", "wrong"));
            assertNull(app.getAccessToken());
            assertEquals("", app.getLastLoginName());
        }
    }

    @Test
    public void aTokenTheServerNoLongerKnowsForcesLogout() throws Exception {
        // Captures the first server's data folder before the block closes it, so the second server
        // starts from the same data.
        java.io.File data;
        try (Harness.Api api = new Harness.Api()) {
            assertTrue(Harness.login(context, "alice@example.com", "alice123"));
            data = api.data;
        }
        try (Harness.Api restarted = new Harness.Api(data)) {
            // Called directly rather than through Harness.sync. The test then waits for the
            // force-logout broadcast before checking that the token is cleared and the store table
            // is empty.
            app.getUpdateFromServer();
            Harness.idleUntil(() -> broadcasts.contains(context.getString(R.string.INTENT_FORCE_LOGOUT)));
            assertNull(app.getAccessToken());
            assertEquals(0, count("store"));
        }
    }

    @Test
    public void aRowThatCannotBeSavedLeavesNoTransactionOpen() throws Exception {
        DataManager data = DataManager.getInstance(context);
        Client client = new Client();
        client.setCreationTime(null);
        User user = new User();
        user.setPhone(null);
        Area area = new Area();
        area.setCreationTime(null);
        Channel channel = new Channel();
        channel.setThumbnail(null);
        Store store = new Store();
        store.setOpeningHour(null);
        OSD osd = new OSD();
        osd.setCreationTime(null);
        OSDData answer = new OSDData();
        answer.setCreationTime(null);
        OSDQuestion question = new OSDQuestion();
        question.setReasonCategory(null);
        OSDReason reason = new OSDReason();
        reason.setCreationTime(null);
        Photo photo = new Photo();
        photo.setCreationTime(null);
        // Wrapping each save in a Callable lets one loop check them all. saveOSDData and savePhoto
        // take a single object, while the rest take rows(...).
        List<Callable<Boolean>> saves = Arrays.asList(() -> data.saveClients(rows(client)), () -> data.saveUsers(rows(user)),
                () -> data.saveAreas(rows(area)), () -> data.saveChannels(rows(channel)), () -> data.saveStores(rows(store)),
                () -> data.saveOSDs(rows(osd)), () -> data.saveOSDData(answer), () -> data.saveOSDQuestions(rows(question)),
                () -> data.saveOSDReasons(rows(reason)), () -> data.savePhoto(photo));
        for (Callable<Boolean> save : saves) {
            assertFalse(save.call());
            // Checked after every call, so a save that begins a transaction and leaves it open
            // fails at that save rather than at a later one.
            assertFalse(data.getReadableDatabase().inTransaction());
        }
    }
}
