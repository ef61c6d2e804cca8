/*
 * Drives TaskActivity under Robolectric, with ShadowJpegCamera standing in for the camera, to
 * answer questions and take photos, then checks that the osd_data and photo rows and files reach
 * the Harness.Api server. openStore logs in, syncs, picks store S001, opens its tasks and expands
 * the first group. tapQuestion, pick, ok and answerText then work each answer dialog the way a
 * user would, and column reads query results that awaitAnswersSynced and awaitPhotoSynced poll
 * until rows show sync_status 1. Tests that span server downtime close the server, work offline,
 * then reopen it on the saved api.data folder. The remaining tests exercise TaskManager and
 * TaskManagerdb, CameraView, camera parameter choice, outdated-row cleanup and external image
 * saving on their own.
 */
package com.weltanex.merchandiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanex.merchandiser.activity.TaskActivity;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;
import com.weltanex.merchandiser.manager.NetworkManager;
import com.weltanex.merchandiser.manager.TaskManager;
import com.weltanex.merchandiser.manager.TaskManagerdb;
import com.weltanex.merchandiser.model.NetworkTask;
import com.weltanex.merchandiser.model.OSDData;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.Photo;
import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.stubs.ShadowJpegCamera;
import com.weltanex.merchandiser.view.CameraView;
import com.weltanex.merchandiser.view.OSDCellView;

import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** Answers, photos and their uploads to the API stand-in, as a user makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class UploadTest {
    /** The single choice lists its reasons in code order: (N) No, then (Y) Yes. */
    private static final int NO = 0;
    private static final int YES = 1;
    /**
     * Formatted once at class load in the default time zone. It selects the day's stores and dates
     * the recent seeded photo.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private Context context;
    /**
     * Set only by openStore. ok() lays out this activity, so dialog helpers need openStore to have
     * run first.
     */
    private TaskActivity task;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        Harness.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    /** Logs Alice in, syncs, and opens store S001's tasks (Q1 single choice, Q2 number, Q3 two of three, Q4 text). */
    private void openStore() throws Exception {
        assertTrue(Harness.login(context, "alice@example.com", "alice123"));
        Harness.sync(context);
        StoreListData store = null;
        // Keeps the entry whose code is S001 from the stores listed for user 1 on TODAY.
        for (StoreListData each : DataManager.getInstance(context).getStores(1, TODAY)) {
            if (each.getStoreCode().equals("S001")) {
                store = each;
            }
        }
        // The selected store is stored in AppManager and also passed as the activity extra.
        AppManager.getInstance(context).updateSelectedStore(store);
        Intent intent = new Intent(context, TaskActivity.class).putExtra(TaskActivity.SELECTED_STORE, store);
        task = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        list = task.findViewById(R.id.osd_list);
        // The adapter is set after the activity starts, so the test waits for it before expanding.
        Harness.idleUntil(() -> list.getExpandableListAdapter() != null);
        // With group 0 expanded, its header sits at position 0 and the questions follow it:
        // position 1 is Q1, up to position 4 for Q4. Every row index used by the tests counts this
        // way.
        list.expandGroup(0);
        // Lays out the list so child views exist for tapRow and getChildAt.
        Harness.layout(task);
    }

    private AlertDialog tapQuestion(int row) throws Exception {
        // tapRow must report the row as tappable, or the test fails here.
        assertTrue(Harness.tapRow(list, row));
        Harness.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog is itself an AlertDialog, so it must be excluded to reach the
            // question's own dialog.
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the items one after another in the given order, with each position also used as the
     * item id. pick(d, 0, 1, 2) therefore makes three separate picks, and the choice limit sees
     * the third.
     */
    private void pick(AlertDialog dialog, int... items) {
        for (int item : items) {
            dialog.getListView().performItemClick(null, item, item);
        }
    }

    private void answerText(int row, String text) throws Exception {
        AlertDialog dialog = tapQuestion(row);
        ((EditText) shadowOf(dialog).getView()).setText(text);
        ok(dialog);
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Relays out the list so rows show the new answer and unlock state.
        Harness.layout(task);
    }

    /** Answers Q1 with Yes (a single choice) and Q2 with 12 (a number). */
    private void answerYesThenTwelve() throws Exception {
        // Row 1 is Q1, and YES picks the second listed reason.
        AlertDialog single = tapQuestion(1);
        pick(single, YES);
        ok(single);
        answerText(2, "12");
    }

    private OSDListData row(int row) {
        // Rows 1 to 4 hold OSDListData; the group header at row 0 is not one.
        return (OSDListData) list.getItemAtPosition(row);
    }

    /**
     * Joins the first column of every result row with commas and returns an empty string when
     * there are no rows. An answer that itself holds commas merges into the list: Y, 12, I1,I3 and
     * Shelf tidy give "Y,12,I1,I3,Shelf tidy". A null value is appended as the text null.
     */
    private String column(String query) {
        Cursor cursor = DataManager.getInstance(context).getReadableDatabase().rawQuery(query, null);
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) {
            values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
        }
        cursor.close();
        return values.toString();
    }

    private void awaitAnswersSynced(int count) throws Exception {
        // The count comes back as a string, so it is compared with the number turned into text.
        Harness.idleUntil(() -> column("SELECT COUNT(*) FROM osd_data WHERE sync_status = 1").equals("" + count));
    }

    private JSONObject answerOnServer(Harness.Api api, String column) throws Exception {
        // Returns the first server answer whose question_column matches, or null when none does.
        JSONArray answers = new JSONArray(api.answers());
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("question_column").equals(column)) {
                return answers.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void answersOfEveryKindReachTheServer() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            openStore();
            answerYesThenTwelve();
            AlertDialog multiple = tapQuestion(3);
            pick(multiple, 0, 2);
            ok(multiple);
            answerText(4, "Shelf tidy");

            awaitAnswersSynced(4);
            // Ordering by question_column puts Q1 to Q4 in turn. The Q3 value I1,I3 comes from
            // picks 0 and 2.
            assertEquals("Y,12,I1,I3,Shelf tidy", column("SELECT answer FROM osd_data ORDER BY question_column"));
            // Waits for the last answer to reach the server before reading each one.
            Harness.idleUntil(() -> api.answers().contains("Shelf tidy"));
            assertEquals("Y", answerOnServer(api, "Q1").getString("answer"));
            assertEquals("12", answerOnServer(api, "Q2").getString("answer"));
            assertEquals("I1,I3", answerOnServer(api, "Q3").getString("answer"));
            assertEquals("S001", answerOnServer(api, "Q4").getString("store_code"));
        }
    }

    @Test
    public void aPickPastTheChoiceLimitIsUndone() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            openStore();
            answerYesThenTwelve();
            AlertDialog multiple = tapQuestion(3);
            // With a limit of two, the third pick is undone. Item 1 stays checked, item 2 is
            // cleared and a toast names the limit.
            pick(multiple, 0, 1, 2);
            assertTrue(multiple.getListView().isItemChecked(1));
            assertFalse(multiple.getListView().isItemChecked(2));
            assertEquals("Can only choose 2 options.", ShadowToast.getTextOfLatestToast());
            ok(multiple);
            // Only the first two picks are kept, giving I1,I2.
            assertEquals("I1,I2", row(3).getAnswer());
        }
    }

    @Test
    public void changingASingleChoiceResetsLaterAnswersAndUnlocksByOption() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            openStore();
            answerYesThenTwelve();
            // After Yes on Q1 and an answer to Q2, Q3 is open while Q4 stays locked.
            assertTrue(row(3).isUnlocked());
            assertFalse(row(4).isUnlocked());

            AlertDialog single = tapQuestion(1);
            // Choosing No clears Q2's answer, locks Q2 and Q3 and unlocks Q4. tapRow on row 2 must
            // then report the row as not tappable.
            pick(single, NO);
            ok(single);
            assertEquals("N", row(1).getAnswer());
            assertEquals("", row(2).getAnswer());
            assertFalse(row(2).isUnlocked());
            assertFalse(row(3).isUnlocked());
            assertTrue(row(4).isUnlocked());
            assertFalse(Harness.tapRow(list, 2));

            awaitAnswersSynced(2);
            // Two answer rows remain: Q1 as N and Q2 as an empty answer, which column joins as
            // "N,".
            assertEquals("N,", column("SELECT answer FROM osd_data ORDER BY question_column"));
            Harness.idleUntil(() -> answerOnServer(api, "Q2").getString("answer").isEmpty());
        }
    }

    private String awaitPhotoSynced() throws Exception {
        // Matches "1" only when exactly one photo row exists and it is synced; two synced rows
        // would read "1,1".
        Harness.idleUntil(() -> column("SELECT sync_status FROM photo").equals("1"));
        return column("SELECT photo_name FROM photo");
    }

    @Test
    public void aRowsPhotoIsShownSavedAndUploaded() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            openStore();
            // Child 2 is the Q2 row, which is why the saved photo carries question_column Q2.
            ImageButton photoButton = ((OSDCellView) list.getChildAt(2)).getOSDCellPhotoButton();
            // Kept so the test can check that the button shows a new image after the capture.
            Drawable placeholder = photoButton.getDrawable();
            photoButton.performClick();

            String name = awaitPhotoSynced();
            assertTrue(name.startsWith("SUP_S001_AliceChan_"));
            assertEquals("Q2", column("SELECT question_column FROM photo"));
            assertEquals(name, row(2).getPhotoName());
            assertNotSame(placeholder, photoButton.getDrawable());
            // The photo must exist both in the local photo path and on the server.
            assertTrue(new File(AppManager.getPhotoLocalPath(context, name)).isFile());
            Harness.idleUntil(() -> api.photo(name).isFile());
        }
    }

    @Test
    public void theCameraScreensCaptureUploadsAnAdHocPhoto() throws Exception {
        try (Harness.Api api = new Harness.Api()) {
            openStore();
            // The capture button appears only after the camera screen is shown, so the test waits
            // for it and lays out again.
            task.findViewById(R.id.task_header_btn_camera).performClick();
            Harness.idleUntil(() -> task.findViewById(R.id.btn_capture) != null);
            Harness.layout(task);
            task.findViewById(R.id.btn_capture).performClick();

            String name = awaitPhotoSynced();
            assertTrue(name.startsWith("SUP_S001_AliceChan_"));
            // A photo taken from the camera screen is stored under ADHOC rather than a question
            // column.
            assertEquals("ADHOC", column("SELECT question_column FROM photo"));
            Harness.idleUntil(() -> api.photo(name).isFile());

            // Back leaves the camera screen, removing its capture button, while the task activity
            // stays open.
            task.onBackPressed();
            Harness.idleUntil(() -> task.findViewById(R.id.btn_capture) == null);
            assertFalse(task.isFinishing());
        }
    }

    @Test
    public void workDoneWhileTheServerWasDownIsUploadedAtTheNextLogin() throws Exception {
        File data;
        try (Harness.Api api = new Harness.Api()) {
            openStore();
            // The server is closed once the block ends, so the answer and photo that follow are
            // made while it is down.
            data = api.data;
        }
        AlertDialog single = tapQuestion(1);
        pick(single, YES);
        ok(single);
        ((OSDCellView) list.getChildAt(1)).getOSDCellPhotoButton().performClick();
        // Both rows must be saved with sync_status 0 before the server comes back.
        Harness.idleUntil(() -> column("SELECT COUNT(*) FROM photo WHERE sync_status = 0").equals("1")
                && column("SELECT sync_status FROM osd_data").equals("0"));
        String name = column("SELECT photo_name FROM photo");

        try (Harness.Api api = new Harness.Api(data)) {
            // Logging in again against a server reopened on the same data must upload both pending
            // rows.
            assertTrue(Harness.login(context, "alice@example.com", "alice123"));
            awaitAnswersSynced(1);
            awaitPhotoSynced();
            // The server's answers JSON holds the quoted "Y" once the Q1 answer arrives.
            Harness.idleUntil(() -> api.photo(name).isFile() && api.answers().contains("\"Y\""));
        }
    }

    /** Photos old.jpg (synced 100 days ago), recent.jpg (synced today) and pending.jpg, and one old synced answer. */
    private void seedOutdated() throws Exception {
        // 100 days is 100 × 24 × 3600 × 1000 = 8,640,000,000 ms, beyond int range, hence the long
        // literal 100L.
        String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        DataManager data = DataManager.getInstance(context);
        for (String name : new String[] {"old.jpg", "recent.jpg", "pending.jpg"}) {
            // pending.jpg is unsynced with the old timestamp, recent.jpg is synced at midnight
            // today and old.jpg is synced 100 days ago.
            Photo photo = new Photo(new JSONObject("{photo_name:'" + name + "', sync_status:" + (name.equals("pending.jpg") ? 0 : 1)
                    + ", last_update_time:'" + (name.equals("recent.jpg") ? TODAY + " 00:00:00" : old) + "'}"));
            data.savePhoto(photo);
            File file = new File(AppManager.getPhotoLocalPath(context, name));
            file.getParentFile().mkdirs();
            // createNewFile returns true only if no file is there yet, so the folder must start
            // empty.
            assertTrue(file.createNewFile());
        }
        // A synced answer with the old timestamp, which the cleanup must remove.
        data.saveOSDData(new OSDData(new JSONObject("{question_column:'Q1', answer:'Y', sync_status:1, last_update_time:'" + old + "'}")));
    }

    @Test
    public void rowsAndPhotosSyncedOverNinetyDaysAgoAreDeletedAtLogin() throws Exception {
        seedOutdated();
        try (Harness.Api api = new Harness.Api()) {
            assertTrue(Harness.login(context, "alice@example.com", "alice123"));
            // The unsynced pending.jpg stays despite its old timestamp; only synced rows past the
            // cutoff go.
            Harness.idleUntil(() -> column("SELECT photo_name FROM photo ORDER BY photo_name").equals("pending.jpg,recent.jpg"));
            assertEquals("0", column("SELECT COUNT(*) FROM osd_data"));
            // Cleanup at login removes the old photo's file as well as its row.
            assertFalse(new File(AppManager.getPhotoLocalPath(context, "old.jpg")).exists());
            assertTrue(new File(AppManager.getPhotoLocalPath(context, "recent.jpg")).exists());
        }
    }

    @Test
    public void theModelsOutdatedQueriesFindAndClearRowsSyncedOverNinetyDaysAgo() throws Exception {
        seedOutdated();
        // Runs the model's queries directly, without logging in. Only the old synced photo is
        // found, and the clear queries must leave the same rows the login cleanup leaves.
        assertEquals("old.jpg", column(Photo.GET_OUT_DATE_DATA_QUERY));
        SQLiteDatabase database = DataManager.getInstance(context).getWritableDatabase();
        database.execSQL(Photo.CLEAR_OUT_DATE_DATA_QUERY);
        database.execSQL(OSDData.CLEAR_OUT_DATE_DATA_QUERY);
        assertEquals("pending.jpg,recent.jpg", column("SELECT photo_name FROM photo ORDER BY photo_name"));
        assertEquals("0", column("SELECT COUNT(*) FROM osd_data"));
    }

    /** An upload to url whose answers, good or bad, are counted. */
    private static NetworkTask upload(String url, AtomicInteger successes, AtomicInteger failures) {
        // Builds a POST data task with empty parameters; the handler only counts how each attempt
        // ends.
        NetworkTask upload = new NetworkTask();
        upload.setRequestType(NetworkTask.TASK_TYPE.DATA);
        upload.setRequestMethod(NetworkTask.TASK_METHOD.POST);
        upload.setUrl(url);
        upload.setParameter(new RequestParams());
        upload.setHandler(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                successes.incrementAndGet();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                failures.incrementAndGet();
            }
        });
        return upload;
    }

    @Test
    public void theQueueTriesAFailingUploadFiveTimesThenDropsIt() throws Exception {
        TaskManager queue = new TaskManager();
        AtomicInteger failures = new AtomicInteger();
        NetworkTask upload = upload(NetworkManager.NETWORK_HOST + "api/osd/osd_data/", new AtomicInteger(), failures);
        queue.addTask(upload);
        // Waits for five failures, then sleeps and idles the main looper so any further retry
        // would show. Exactly five failures and a retry count of 5 must remain.
        Harness.idleUntil(() -> failures.get() >= 5);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, failures.get());
        assertEquals(5, upload.getRetryCount());
    }

    /**
     * Upload a is in flight when the queue pauses: upload b, added then, sends nothing twice, and a
     * second pause holds b back until resume.
     */
    private void pausedQueueSendsEachUploadOnceAndHoldsTheNext(Consumer<NetworkTask> add, Runnable pause, Runnable resume) throws Exception {
        // A local server on a free port answers every path with 200 and an empty body, and records
        // each path it gets.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            AtomicInteger successes = new AtomicInteger();
            add.accept(upload(host + "a", successes, new AtomicInteger()));
            // Pausing while upload a is in flight must neither send a twice nor let b through.
            pause.run();
            add.accept(upload(host + "b", successes, new AtomicInteger()));
            // A second pause must keep holding b.
            pause.run();
            Harness.idleUntil(() -> successes.get() >= 1);
            // The extra wait and looper idle give any stray or repeated request time to arrive
            // before the list is checked.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("/a"), requests);

            // Resuming must send b exactly once after a.
            resume.run();
            Harness.idleUntil(() -> successes.get() >= 2);
            assertEquals(Arrays.asList("/a", "/b"), requests);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPausedQueueSendsEachUploadOnceAndHoldsTheNext() throws Exception {
        TaskManager queue = new TaskManager();
        // The same checks run on both queue classes.
        pausedQueueSendsEachUploadOnceAndHoldsTheNext(queue::addTask, queue::pause, queue::resume);
        TaskManagerdb twin = new TaskManagerdb();
        pausedQueueSendsEachUploadOnceAndHoldsTheNext(twin::addTask, twin::pause, twin::resume);
    }

    @Test
    public void aStoppedPreviewTakesNoPictureUntilItStartsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger preparing = new AtomicInteger();
        CameraView view = new CameraView(activity);
        view.setCapturePictureListener(new CameraView.CapturePictureListener() {
            @Override
            public void onCameraFinishedSetup() {
            }

            @Override
            public void onCapturePreparing() {
                preparing.incrementAndGet();
            }

            @Override
            public void onPictureCaptured(byte[] data) {
            }
        });
        // Lets the view finish the setup it posts to the main looper before preview calls are
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        view.startPreview();
        view.stopPreview();
        // With the preview stopped, takePicture must not reach onCapturePreparing.
        view.takePicture();
        assertEquals(0, preparing.get());

        view.startPreview();
        view.takePicture();
        assertEquals(1, preparing.get());
    }

    /** A camera that also offers a 16:9 preview, nearer the wanted width than any 4:3 one. */
    @Implements(Camera.class)
    public static class ShadowWideCamera extends ShadowJpegCamera {
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Adds the 16:9 size only if it is not already listed, so repeated calls add no
            // duplicate.
            if (!parameters.get("preview-size-values").contains("1280x720")) {
                shadowOf(parameters).addSupportedPreviewSize(1280, 720);
            }
            return parameters;
        }
    }

    @Test
    @Config(shadows = ShadowWideCamera.class)
    public void thePreviewTakesTheShapeOfThePicture() {
        // The test expects an 800 × 600 picture with a 4:3 preview of 640 × 480, chosen over 1280
        // × 720 even though that size is nearer the wanted width.
        Camera.Parameters parameters = AppManager.getCameraInstance().getParameters();
        assertEquals(800, parameters.getPictureSize().width);
        assertEquals(600, parameters.getPictureSize().height);
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(480, parameters.getPreviewSize().height);
    }

    @Test
    public void anExternalSaveWithNoWritableRootReportsFailure() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage reads as mounted, but its root is a folder that was never created.
        ShadowEnvironment.setExternalStorageDirectory(new File(context.getCacheDir(), "missing").toPath());
        // A one-slot array lets the anonymous listener store the result.
        Boolean[] saved = new Boolean[1];
        AppManager.saveImageToExternal(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "photos", "a.jpg",
                new AppManager.SaveImageListener() {
                    @Override
                    public void onImageSaveSuccess(String savePath) {
                        saved[0] = true;
                    }

                    @Override
                    public void onImageSaveFailed() {
                        saved[0] = false;
                    }
                });
        // Comparing with false fails both when success is reported and when no callback has run
        // before the method returns.
        assertEquals(false, saved[0]);
    }
}
