/*
 * Checks the question and store views DataManager builds from saved rows, the task screen listing
 * one store's questions, OSDListAdapter's unlock walk, parcelling of a question row, and answer
 * picking in OSDAnswerListAdapter. Each test resets the app singletons through Harness and, where
 * it needs data, seeds the local database through DataManager's save methods the way a sync would.
 * The seed has one visible store with one current run for user 7. The other rows each miss one
 * filter (hidden store, ended run, other user, hidden question) and must not show up in the lists.
 */
package com.weltanex.merchandiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.weltanex.merchandiser.Harness.rows;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beyondz.mercz.merchandising.system.library.BZNetwork;
import com.weltanex.merchandiser.activity.TaskActivity;
import com.weltanex.merchandiser.adapter.OSDAnswerListAdapter;
import com.weltanex.merchandiser.adapter.OSDListAdapter;
import com.weltanex.merchandiser.manager.AppManager;
import com.weltanex.merchandiser.manager.DataManager;
import com.weltanex.merchandiser.model.Area;
import com.weltanex.merchandiser.model.Client;
import com.weltanex.merchandiser.model.OSD;
import com.weltanex.merchandiser.model.OSDData;
import com.weltanex.merchandiser.model.OSDListData;
import com.weltanex.merchandiser.model.OSDListGroup;
import com.weltanex.merchandiser.model.OSDQuestion;
import com.weltanex.merchandiser.model.OSDReason;
import com.weltanex.merchandiser.model.Photo;
import com.weltanex.merchandiser.model.Store;
import com.weltanex.merchandiser.model.StoreListData;
import com.weltanex.merchandiser.model.User;
import com.weltanex.merchandiser.view.OSDCellView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OSDListTest {
    /**
     * Formatted like StoreListActivity's date, in the default time zone, so lookups with TODAY
     * match the app's own.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * START and END bracket the test date, so runs built with them cover today.
     */
    private static final String START = "2000-01-01";
    private static final String END = "2999-12-31";

    private Context context;
    private DataManager data;

    @Before
    public void setUp() throws Exception {
        // New manager singletons for every test, so no login or data manager state from an earlier
        // test carries over.
        Harness.resetApp();
        context = RuntimeEnvironment.getApplication();
        data = DataManager.getInstance(context);
    }

    /**
     * org.json accepts the lenient form used in these strings: unquoted keys and single-quoted
     * values.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /**
     * Built by string concatenation, so the arguments must not contain a single quote.
     */
    private OSD osd(String filename, String storeCode, int userId, String start, String end) throws Exception {
        return new OSD(json("{filename:'" + filename + "', client_id:1, channel_code:'SUP', store_code:'" + storeCode
                + "', user_id:" + userId + ", start_date:'" + start + "', end_date:'" + end
                + "', task_name:'Shelf check', visible:1}"));
    }

    private OSDQuestion question(String column, String text, String category, String unlock, int visible) throws Exception {
        OSDQuestion question = new OSDQuestion(json("{filename:'F1', client_id:1, start_date:'" + START + "', end_date:'"
                + END + "', question_column:'" + column + "', question:'" + text + "', reason_category:'" + category
                + "', admin_only:0, visible:" + visible + "}"));
        // The unlock map is set after construction rather than from the JSON; it maps an option
        // code to the question column it unlocks, for example N to Q3.
        question.setOptionUnlock(unlock);
        return question;
    }

    /**
     * Uses the same store, user, run and dates as the seeded run and questions, so DataManager's
     * joins attach these answers.
     */
    private OSDData answer(String column, String answer, String lastUpdateTime) throws Exception {
        return new OSDData(json("{filename:'F1', client_id:1, channel_code:'SUP', store_code:'S001', user_id:7, start_date:'"
                + START + "', end_date:'" + END + "', question_column:'" + column + "', answer:'" + answer
                + "', sync_status:1, visible:1, last_update_time:'" + lastUpdateTime + "'}"));
    }

    /** A store with one osd run for user 7 and its questions, saved through DataManager, as a sync does. */
    private void seedStore() throws Exception {
        data.saveClients(rows(new Client(json("{client_id:1, client_name:'Acme Foods', visible:1}"))));
        data.saveAreas(rows(new Area(json("{area_code:'A1', area_name:'North', visible:1,"
                + " creation_time:'2026-01-01 08:00:00', last_update_time:'2026-02-01 08:00:00'}"))));
        data.saveStores(rows(
                new Store(json("{store_code:'S001', channel_code:'SUP', address:'1 High Street', area_code:'A1', visible:1}")),
                new Store(json("{store_code:'S002', channel_code:'SUP', address:'2 Low Street', area_code:'A1', visible:0}"))));
        // For S001, user 7 and today, only the first run passes: the second is at hidden store
        // S002, the third ended in 2000, and the fourth belongs to user 8.
        data.saveOSDs(rows(osd("F1", "S001", 7, START, END), osd("F1", "S002", 7, START, END),
                osd("F0", "S001", 7, "2000-01-01", "2000-01-02"), osd("F1", "S001", 8, START, END)));
        // Q1 sends answer N to Q3; Q9 has visible 0 and stays out of every list.
        data.saveOSDQuestions(rows(
                question("Q1", "Is the display set up?", "YESNO", "{\"Y\":\"\",\"N\":\"Q3\"}", 1),
                question("Q2", "How many facings?", "COUNT", "", 1),
                question("Q3", "Any comment?", "NOTE", "", 1),
                question("Q9", "Hidden question", "NOTE", "", 0)));
        // Each reason category's input_type becomes the input type of its questions, e.g. 1 for Q1
        // (YESNO) and -2 for Q2 (COUNT).
        data.saveOSDReasons(rows(
                new OSDReason(json("{reason_category:'YESNO', reason_code:'Y', reason_text:'Yes', input_type:1, visible:1}")),
                new OSDReason(json("{reason_category:'YESNO', reason_code:'N', reason_text:'No', input_type:1, visible:1}")),
                new OSDReason(json("{reason_category:'COUNT', reason_code:'NUM', reason_text:'Number', input_type:-2, visible:1}")),
                new OSDReason(json("{reason_category:'NOTE', reason_code:'TXT', reason_text:'Text', input_type:-1, visible:1}"))));
        data.saveOSDData(answer("Q1", "Y", "2026-03-01 10:00:00"));
        // Q2's answer is empty but carries the latest update time, which the store view reports as
        // the store's last time.
        data.saveOSDData(answer("Q2", "", "2026-03-02 11:00:00"));
        // The password is saved encoded with AppManager.SERVER_SECRET_KEY, so localLogin with the
        // plain text alice123 succeeds without a server.
        User user = new User(json("{user_id:7, client_id:1, username:'Alice Chan', email:'alice@example.com', visible:1, password:'"
                + BZNetwork.encodeStringWithKey("alice123", AppManager.SERVER_SECRET_KEY) + "'}"));
        data.saveUsers(rows(user));
    }

    private int color(int id) {
        return context.getResources().getColor(id);
    }

    @Test
    public void taskScreenListsTheStoresQuestionsAndFilters() throws Exception {
        seedStore();
        AppManager app = AppManager.getInstance(context);
        // Logs in as user 7 from the seeded users, without the network.
        app.localLogin("alice@example.com", "alice123", null);
        StoreListData store = data.getStores(7, TODAY).get(0);
        app.updateSelectedStore(store);
        Intent intent = new Intent(context, TaskActivity.class).putExtra(TaskActivity.SELECTED_STORE, store);
        // setup runs create, start and resume; resume also starts a sync against NETWORK_HOST,
        // which resetApp pointed at an unused local port.
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();

        ExpandableListView list = activity.findViewById(R.id.osd_list);
        // The adapter is attached later, so the main looper runs until it appears.
        Harness.idleUntil(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        // Laying out at a fixed size makes the list create its rows, so texts and getChildAt can
        // see them.
        Harness.layout(activity);

        assertEquals("SUP - S001", ((TextView) activity.findViewById(R.id.task_header_title_view)).getText().toString());
        List<String> shown = Harness.texts(list);
        // One group header, then three texts per question: question, category and answer. Q9 is
        // absent, and Q2's empty answer shows as an empty string.
        assertEquals(Arrays.asList("Acme Foods Shelf check (" + START + " - " + END + ")",
                "Is the display set up?", "YESNO", "Y",
                "How many facings?", "COUNT", "",
                "Any comment?", "NOTE", ""), shown);
        // Child 0 is the group header, so children 1 to 3 are Q1 to Q3.
        TextView answered = ((OSDCellView) list.getChildAt(1)).getQuestionTextView();
        TextView unlocked = ((OSDCellView) list.getChildAt(2)).getQuestionTextView();
        TextView locked = ((OSDCellView) list.getChildAt(3)).getQuestionTextView();
        // Q1 is answered, so it is blue. Its answer Y maps to an empty column and Q2, the next
        // row, is unlocked; Q3 stays gray because Q2 has no answer.
        assertEquals(color(R.color.DodgerBlue), answered.getCurrentTextColor());
        assertEquals(color(R.color.Black), unlocked.getCurrentTextColor());
        assertEquals(color(R.color.Gray), locked.getCurrentTextColor());

        ((EditText) activity.findViewById(R.id.task_tab_header_search_text)).setText("facings");
        Harness.layout(activity);
        assertEquals(Arrays.asList("Acme Foods Shelf check (" + START + " - " + END + ")",
                "How many facings?", "COUNT", ""), Harness.texts(list));
    }

    /**
     * A bare question row for the unlock walk, built without the database.
     */
    private static OSDListData row(String column, int inputType, String unlock, String answer) {
        OSDListData osd = new OSDListData();
        osd.setQuestionColumn(column);
        osd.setInputType(inputType);
        osd.setOptionUnlock(unlock);
        osd.setAnswer(answer);
        return osd;
    }

    /**
     * Runs the adapter's unlock pass on one group and writes one character per row, U for unlocked
     * and - for locked; e.g. UU-- means the first two of four rows are open.
     */
    private static String unlocked(OSDListData... osds) {
        OSDListGroup group = new OSDListGroup("F1", "Acme", "Task", START, END, new ArrayList<>(Arrays.asList(osds)));
        // The adapter's own list stays empty; only the rows of the group passed in are read
        // afterwards.
        new OSDListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>()).updateOptionUnlockStatusForGroup(group);
        StringBuilder result = new StringBuilder();
        for (OSDListData osd : osds) {
            result.append(osd.isUnlocked() ? "U" : "-");
        }
        return result.toString();
    }

    @Test
    public void unlockWalkFollowsTheAnswers() {
        // Shared by every case below: Y names an empty column, N names Q4, X names "-", Z names Q9
        // which no row has, and W is not in the map.
        String map = "{\"Y\":\"\",\"N\":\"Q4\",\"X\":\"-\",\"Z\":\"Q9\"}";
        // nothing answered: only the first row
        assertEquals("U---", unlocked(row("Q1", 1, map, ""), row("Q2", -1, "", ""), row("Q3", -1, "", ""), row("Q4", -1, "", "")));
        // text and multiple-choice answers unlock the next row
        assertEquals("UUU-", unlocked(row("Q1", -1, "", "a"), row("Q2", 2, "", "I1"), row("Q3", -1, "", ""), row("Q4", -1, "", "")));
        // a single choice jumps to the column its option names, passing over the rows between
        assertEquals("U--U", unlocked(row("Q1", 1, map, "N"), row("Q2", -1, "", "a"), row("Q3", -1, "", ""), row("Q4", -1, "", "")));
        // "-" stops the walk even past answered rows
        assertEquals("U---", unlocked(row("Q1", 1, map, "X"), row("Q2", -1, "", "a"), row("Q3", -1, "", "b"), row("Q4", -1, "", "")));
        // an unknown column, or an option missing from the map, falls back to the next row
        assertEquals("UU--", unlocked(row("Q1", 1, map, "Z"), row("Q2", -1, "", ""), row("Q3", -1, "", ""), row("Q4", -1, "", "")));
        // W falls back like Z: Q2 unlocks, and the walk stops there because Q2 has no answer.
        assertEquals("UU--", unlocked(row("Q1", 1, map, "W"), row("Q2", -1, "", ""), row("Q3", -1, "", ""), row("Q4", -1, "", "")));
    }

    @Test
    public void questionViewJoinsAnswersReasonsAndPhotosOfTheUsersStoreToday() throws Exception {
        seedStore();
        // Two photos for Q2 with different creation times; the view must pick the later one,
        // new.jpg.
        Photo first = new Photo(json("{photo_name:'old.jpg', channel_code:'SUP', store_code:'S001', client_id:1, user_id:7,"
                + " filename:'F1', start_date:'" + START + "', end_date:'" + END + "', question_column:'Q2',"
                + " creation_time:'2026-03-01 09:00:00'}"));
        Photo last = new Photo(json("{photo_name:'new.jpg', channel_code:'SUP', store_code:'S001', client_id:1, user_id:7,"
                + " filename:'F1', start_date:'" + START + "', end_date:'" + END + "', question_column:'Q2',"
                + " creation_time:'2026-03-02 09:00:00'}"));
        data.savePhoto(first);
        data.savePhoto(last);

        // Q9 is hidden, so three questions come back, with Q1 first and Q2 second.
        ArrayList<OSDListData> osds = data.getOSDQuestions("S001", 7, TODAY);
        assertEquals(3, osds.size());
        OSDListData q1 = osds.get(0);
        OSDListData q2 = osds.get(1);
        assertEquals("Q1", q1.getQuestionColumn());
        assertEquals("Acme Foods", q1.getClientName());
        assertEquals("Shelf check", q1.getTaskName());
        assertEquals("Y", q1.getAnswer());
        assertEquals(1, q1.getInputType());
        // With no photo, the name is an empty string, not null.
        assertEquals("", q1.getPhotoName());
        assertEquals(-2, q2.getInputType());
        assertEquals("new.jpg", q2.getPhotoName());
        assertEquals("SUP", q2.getChannelCode());
        assertEquals(7, q2.getUserId());

        // User 9 has no run, and 3000-01-01 lies past END, so both lookups are empty.
        assertTrue(data.getOSDQuestions("S001", 9, TODAY).isEmpty());
        assertTrue(data.getOSDQuestions("S001", 7, "3000-01-01").isEmpty());
    }

    @Test
    public void storeViewListsVisibleStoresOfTheDayOncePerStore() throws Exception {
        seedStore();
        // A second run, F2, at the same store for user 7 must not list S001 twice.
        data.saveOSDs(rows(osd("F2", "S001", 7, START, END)));

        ArrayList<StoreListData> stores = data.getStores(7, TODAY);
        assertEquals(1, stores.size());
        StoreListData store = stores.get(0);
        assertEquals("S001", store.getStoreCode());
        assertEquals("North", store.getAreaName());
        assertEquals("1 High Street", store.getAddress());
        // The store's latest answer time: Q2's 2026-03-02 11:00:00 beats Q1's 2026-03-01 10:00:00.
        assertEquals("2026-03-02 11:00:00", store.getLastStoreTime());
        assertEquals(7, store.getUserId());

        // 1999-12-31 falls before START, and user 9 has no runs.
        assertTrue(data.getStores(7, "1999-12-31").isEmpty());
        assertTrue(data.getStores(9, TODAY).isEmpty());
    }

    @Test
    public void areasKeepTheirOwnTimes() throws Exception {
        seedStore();
        // Reads the raw row back, so Area's Cursor constructor is checked and not only its JSON
        // one.
        android.database.Cursor cursor = data.getReadableDatabase().rawQuery("SELECT * FROM area", null);
        cursor.moveToFirst();
        Area area = new Area(cursor);
        cursor.close();
        assertEquals("2026-01-01 08:00:00", area.getCreationTime());
        assertEquals("2026-02-01 08:00:00", area.getLastUpdateTime());
    }

    @Test
    public void aQuestionPassedInAParcelKeepsItsColumnAndUnlocking() throws Exception {
        seedStore();
        OSDListData q1 = data.getOSDQuestions("S001", 7, TODAY).get(0);
        // The database does not set the unlocked flag; it is set here to check that it survives
        // the parcel.
        q1.unlock(true);
        Parcel parcel = Parcel.obtain();
        q1.writeToParcel(parcel, 0);
        // Rewinds first, as a Parcel reads from its current position.
        parcel.setDataPosition(0);
        OSDListData copy = OSDListData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Q1", copy.getQuestionColumn());
        assertTrue(copy.isUnlocked());
        // Q1's answer Y maps to an empty column, so its unlock task is empty; answering N yields
        // Q3 through the map carried in the parcel.
        assertEquals("", copy.getUnlockTask());
        copy.setAnswer("N");
        assertEquals("Q3", copy.getUnlockTask());
    }

    @Test
    public void aReasonPickedForAnEmptyAnswerIsTheWholeAnswer() throws Exception {
        ArrayList<OSDReason> reasons = rows(new OSDReason(json("{reason_category:'ITEMS', reason_code:'I1', reason_text:'Item 1', input_type:0, visible:1}")));
        OSDAnswerListAdapter adapter = new OSDAnswerListAdapter(context, reasons);
        // With an empty current answer, picking I1 makes the answer exactly I1.
        adapter.updateWithAnswers("", reasons);
        adapter.onItemClicked(0, null, null);
        assertEquals("I1", adapter.getAnswer());
    }
}
