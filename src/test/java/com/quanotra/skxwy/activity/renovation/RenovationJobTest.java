/*
 * Drives the renovation screens end to end under Robolectric. Server paths are answered in advance
 * through run.backend, and the requests the screens send are checked by their parameters. A test
 * opens a screen and waits for the request it sends, then asserts on the drawn views and on the
 * arguments parsed from the request's simpleArgs JSON. A screen opened for a result is followed by
 * reading the shadow's next for-result intent and opening that class with the same intent, and
 * results are fed back with receiveResult. setUp stores a signed-in user and a chosen project
 * before any screen opens, and tearDown closes the harness after each test.
 */
package com.quanotra.skxwy.activity.renovation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.RenovationItem;
import com.quanotra.skxwy.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Renovation: the project's renovations, a house's detail, patrols, the final inspection and the history. */
@RunWith(RobolectricTestRunner.class)
public class RenovationJobTest {

    /**
     * Path of the renovation list request; the list tests answer it, wait for it and read its
     * status, timeRange, xqId and page arguments.
     */
    private static final String LIST = "/rest/wy/zx/busiZx/getZxList";
    /**
     * Detail reply whose single %s is the renovation status, filled by String.format with "2", "4"
     * or "5" to choose which action the house offers. It has no other percent sign, so formatting
     * leaves the rest intact. Of its two patrols only pa-1 has ifError "1", which is why the
     * patrol screen's open list has one row. The final inspection sends both patrols back.
     */
    private static final String DETAIL = "{\"resultCode\":1,\"resultEntity\":{\"roomName\":\"1栋1单元101\",\"custName\":\"李四\","
            + "\"custMobile\":\"13800000002\",\"zxDate\":\"2024-03-01\",\"zxStatus\":\"%s\",\"acceptAskDate\":\"2024-04-01\","
            + "\"patrolUserName\":\"王五\",\"structureType\":\"框架\",\"buildingArea\":\"89\",\"knockAreaPre\":\"5\","
            + "\"rubbishClearMethod\":\"自行清运\",\"patrolList\":["
            + "{\"patrolId\":\"pa-1\",\"patrolDate\":\"2024-03-10\",\"ifError\":\"1\",\"status\":\"1\"},"
            + "{\"patrolId\":\"pa-2\",\"patrolDate\":\"2024-03-12\",\"ifError\":\"0\",\"status\":\"3\"}]}}";

    /**
     * Created fresh in setUp and closed in tearDown; its backend holds the canned answers and the
     * recorded requests the helpers read.
     */
    private AppRun run;

    /**
     * Both rows are saved before any screen opens. The token is the signed-in user's, and the
     * AssestChoose of type AppWyDecoration supplies the project the first list request asks for
     * (xqId x-1) and the name in the list header.
     */
    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyDecoration");
        chosen.setXqId("x-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * The cast fails with ClassCastException if id is not a TextView, and an id missing from root
     * gives a NullPointerException rather than an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks through the whole decor view, so views outside the content area are found as well.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads key from the simpleArgs of the most recent request to path, so that path must already
     * have been requested.
     */
    private String arg(String path, String key) {
        return arg(run.backend.last(path), key);
    }

    /**
     * Parses simpleArgs as a JSON object and returns null only when key is absent; a value that is
     * an object or array would make getAsString throw.
     */
    private static String arg(BackendStandIn.Request request, String key) {
        JsonObject args = JsonParser.parseString(request.param("simpleArgs")).getAsJsonObject();
        return args.has(key) ? args.get(key).getAsString() : null;
    }

    /**
     * Reads a parameter that was sent as a JSON array, such as hisPatrolList or patrolItemList,
     * from the last request to path.
     */
    private JsonArray array(String path, String name) {
        return JsonParser.parseString(run.backend.last(path).param(name)).getAsJsonArray();
    }

    /** The screen's hazard box; the check-item rows reuse its id for their own marks. */
    private static CheckBox hazard(View view) {
        // Depth-first in child order, returning the first CheckBox carrying cb_if_erro. Because
        // the check-item rows use the same id, the box found depends on where those rows sit in
        // the tree relative to the screen's own box.
        if (view instanceof CheckBox && view.getId() == R.id.cb_if_erro) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = hazard(((ViewGroup) view).getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        // Null when nothing in this subtree matches, so the parent's loop goes on to its next
        // child.
        return null;
    }

    /**
     * Opens the house detail for zx-1 with the given status. The stopTime extra is what the paused
     * case later shows in tv_start_end_time and on the patrol screen.
     */
    private static Activity house(String zxStatus) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDatailsActivity.class)
                .putExtra("zxId", "zx-1").putExtra("zxStatus", zxStatus).putExtra("stopTime", "2024-03-15");
        return AppRun.open(HomeDatailsActivity.class, intent);
    }

    /** The screen the house detail opened for its result, opened with the extras it was given. */
    private static Activity opened(Activity from) throws Exception {
        // The house must already have started a screen for a result, or asked is null. The class
        // is loaded from the intent's component name, so one helper serves both the patrol screen
        // and the check screen.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        return AppRun.open(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class),
                asked.intent);
    }

    /**
     * Covers four things: the first list request's defaults, the label each zxStatus gets, the
     * extras a row hands to the house, and the request that a changed filter sends.
     */
    @Test
    public void theListShowsTheProjectsRenovationsAndTheFilterAsksAgain() throws Exception {
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultEntity\":{\"totalCount\":\"2\"},\"resultList\":["
                + "{\"zxId\":\"zx-1\",\"roomName\":\"1栋1单元101\",\"zxStatus\":\"2\",\"zxDate\":\"2024-03-01\"},"
                + "{\"zxId\":\"zx-2\",\"roomName\":\"2栋1单元202\",\"zxStatus\":\"4\",\"stopDate\":\"2024-03-15\"}]}");
        RenovationMainActivity main = AppRun.open(RenovationMainActivity.class);
        AppRun.request(main, LIST);
        assertEquals("x-1", arg(LIST, "xqId"));
        assertEquals("ALL", arg(LIST, "status"));
        assertEquals("0", arg(LIST, "timeRange"));
        assertEquals("阳光小区", text(main, R.id.tv_xq_name));
        assertEquals("全部数量  2", text(main, R.id.tv_num));
        ListView rows = main.findViewById(R.id.lv_renovation_list);
        // zxStatus "2" and "4" get different labels, and the paused row shows its stopDate, with a
        // prefix, in the time field.
        assertEquals("装修中", text(rows.getChildAt(0), R.id.tv_status));
        assertEquals("装修暂停", text(rows.getChildAt(1), R.id.tv_status));
        assertEquals("暂停日期2024-03-15", text(rows.getChildAt(1), R.id.tv_time));

        // The stopTime extra is taken from the row's stopDate. The house is opened for a result,
        // which the paging test uses to make the list start over.
        rows.getChildAt(1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HomeDatailsActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("zx-2", asked.intent.getStringExtra("zxId"));
        assertEquals("4", asked.intent.getStringExtra("zxStatus"));
        assertEquals("2024-03-15", asked.intent.getStringExtra("stopTime"));

        AppRun.click(main, R.id.id_title_ringht);
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) ((RadioGroup) filter.findViewById(R.id.fl_type_tab)).getChildAt(1)).setChecked(true);
        ((RadioButton) ((RadioGroup) filter.findViewById(R.id.fl_time_tab)).getChildAt(2)).setChecked(true);
        filter.findViewById(R.id.btn_ok).performClick();
        // The predicate waits for the filtered request instead of accepting the default one that
        // is still recorded.
        AppRun.request(main, LIST, r -> "2".equals(arg(r, "status")));
        assertEquals("2", arg(LIST, "status"));
        assertEquals("7", arg(LIST, "timeRange"));
        // A confirmed filter restarts paging at page 1.
        assertEquals("1", run.backend.last(LIST).param("page"));
    }

    /**
     * Builds a list reply with rows from..to inclusive, ids zx-i and a room label of i followed by
     * 号房. For example, rows(11, 20) gives ten rows, zx-11 to zx-20. totalCount is fixed at 30, so
     * after one or two pages more remain and a pull-up still asks for the next page. A comma goes
     * before every row except the first.
     */
    private static String rows(int from, int to) {
        StringBuilder rows = new StringBuilder();
        for (int i = from; i <= to; i++) {
            rows.append(i == from ? "" : ",").append("{\"zxId\":\"zx-").append(i).append("\",\"roomName\":\"")
                    .append(i).append("号房\",\"zxStatus\":\"2\",\"zxDate\":\"2024-03-01\"}");
        }
        return "{\"resultCode\":1,\"resultEntity\":{\"totalCount\":\"30\"},\"resultList\":[" + rows + "]}";
    }

    /**
     * Walks paging through three restarts: an OK result coming back from a house, a confirmed
     * filter, and a changed project. After each one the list asks for page 1, and the next pull-up
     * asks for page 2.
     */
    @Test
    public void moreRenovationsLoadPageByPageAndTheListStartsOverAfterAChange() throws Exception {
        run.backend.answer(LIST, rows(1, 10));
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"x-2\",\"xqName\":\"北辰花园\",\"xqFLetter\":\"bchy\"}]}");
        RenovationMainActivity main = AppRun.open(RenovationMainActivity.class);
        AppRun.request(main, LIST);
        run.backend.answer(LIST, rows(11, 20));
        // A pull with true asks for the next page, and its ten rows are appended to the first ten,
        // giving the 20 checked below.
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(main, LIST, r -> "2".equals(r.param("page")));
        assertEquals("2", run.backend.last(LIST).param("page"));
        ListView list = main.findViewById(R.id.lv_renovation_list);
        assertEquals(20, list.getAdapter().getCount());

        // back from a house whose patrol was sent: the list starts over at its first page
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        run.backend.answer(LIST, rows(1, 10));
        // Clearing the recorded requests makes the page-1 wait below match only the reload the
        // result causes, not the first load.
        run.backend.clearRequests();
        // RESULT_OK from the house replaces the rows with page 1 (10 rows, starting at zx-1)
        // instead of appending to the 20.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppRun.request(main, LIST, r -> "1".equals(r.param("page")));
        assertEquals("1", run.backend.last(LIST).param("page"));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("1号房", ((RenovationItem) list.getAdapter().getItem(0)).getRoomName());
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(main, LIST, r -> "2".equals(r.param("page")));
        assertEquals("2", run.backend.last(LIST).param("page"));

        // a new filter, then more
        AppRun.click(main, R.id.id_title_ringht);
        // Cleared again so the page-1 predicate cannot match the reload above.
        run.backend.clearRequests();
        // Confirming the filter with its default choices is enough to restart at page 1.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();
        AppRun.request(main, LIST, r -> "1".equals(r.param("page")));
        assertEquals("1", run.backend.last(LIST).param("page"));
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(main, LIST, r -> "2".equals(r.param("page")));
        assertEquals("2", run.backend.last(LIST).param("page"));

        // another project, then more
        AppRun.click(main, R.id.ll_xq_choose);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is opened with the intent main started, so receiveResult below can find
        // main's pending request. Its only answered project, x-2, is row 0.
        Activity choose = AppRun.open(XqChooseActivity.class, pick.intent);
        AppRun.request(choose, "/rest/wy/user/getMgrXqList");
        ((ListView) choose.findViewById(R.id.lv_xq)).performItemClick(null, 0, 0);
        // The chooser's own result code is passed on. The list then asks for x-2 from page 1 and
        // shows the new project's name.
        shadowOf(main).receiveResult(pick.intent, shadowOf(choose).getResultCode(), null);
        AppRun.request(main, LIST, r -> "x-2".equals(arg(r, "xqId")));
        assertEquals("北辰花园", text(main, R.id.tv_xq_name));
        assertEquals("ALL", arg(LIST, "status"));
        assertEquals("1", run.backend.last(LIST).param("page"));
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(main, LIST, r -> "x-2".equals(arg(r, "xqId")) && "2".equals(r.param("page")));
        assertEquals("x-2", arg(LIST, "xqId"));
        assertEquals("2", run.backend.last(LIST).param("page"));
    }

    /**
     * A patrol on a house under renovation sends the open finding's new state, the marked items,
     * the hazard flag and a typed description. It then closes the house detail.
     */
    @Test
    public void aPatrolOfAHouseInRenovationSendsItsFindingsAndClosesTheDetail() throws Exception {
        run.backend.answer("/rest/wy/zx/busiZx/getZxDetail", String.format(DETAIL, "2"));
        run.backend.answer("/rest/wy/zx/busiZx/getPatrolItems", "{\"resultCode\":1,\"resultEntity\":{\"patrolId\":\"pa-9\","
                + "\"patrolItemList\":[{\"itemDefId\":\"d-1\",\"itemDefName\":\"拆改承重墙\",\"patrolId\":\"pa-9\"},"
                + "{\"itemDefId\":\"d-2\",\"itemDefName\":\"封闭阳台\",\"patrolId\":\"pa-9\"}]}}");
        run.backend.answer("/rest/wy/zx/busiZx/submitPatrol", "{\"resultCode\":1}");
        Activity house = house("2");
        AppRun.request(house, "/rest/wy/zx/busiZx/getZxDetail");
        assertEquals("zx-1", arg("/rest/wy/zx/busiZx/getZxDetail", "zxId"));
        assertEquals("李四", text(house, R.id.tv_cust_person));
        assertEquals("89㎡", text(house, R.id.tv_area));
        assertEquals("巡查信息录入", text(house, R.id.btn_ok));
        // pa-1's status "1" is shown with the not-yet-rectified label.
        assertEquals("未整改", text(((ListView) house.findViewById(R.id.lv_abnormal)).getChildAt(0), R.id.tv_pass));

        AppRun.click(house, R.id.btn_ok);
        ShadowActivity.IntentForResult asked = shadowOf(house).getNextStartedActivityForResult();
        Activity patrol = AppRun.open(InspectionInputActivity.class, asked.intent);
        assertEquals(InspectionInputActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("1栋1单元101", text(patrol, R.id.tv_roomName));
        ListView open = patrol.findViewById(R.id.lv_pro_list);
        // Only pa-1 has ifError "1" in DETAIL, and it is the one row here.
        assertEquals(1, open.getAdapter().getCount());
        open.getChildAt(0).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select)).performItemClick(null, 2, 2);
        AppRun.settle(patrol);
        assertEquals("整改完成", text(open.getChildAt(0), R.id.tv_status));

        // The items reply carries patrolId pa-9, and the submit sends that id.
        AppRun.request(patrol, "/rest/wy/zx/busiZx/getPatrolItems");
        ListView items = patrol.findViewById(R.id.lv_check_item_list);
        // Marking the second row sends d-2 with ifQualified "1"; the untouched first row goes out
        // with "0".
        items.getChildAt(1).findViewById(R.id.cb_if_erro).performClick();
        // The screen's hazard box, once checked, gives ifError "1" in the submit.
        hazard(patrol.getWindow().getDecorView()).setChecked(true);
        // With no description typed yet, this first submit is refused with a toast.
        AppRun.click(patrol, R.id.btn_ok);
        assertEquals("请填写巡查描述", ShadowToast.getTextOfLatestToast());
        ((EditText) patrol.findViewById(R.id.et_details)).setText("阳台未按图施工");
        AppRun.click(patrol, R.id.btn_ok);
        AppRun.request(patrol, "/rest/wy/zx/busiZx/submitPatrol");

        assertEquals("zx-1", arg("/rest/wy/zx/busiZx/submitPatrol", "zxId"));
        assertEquals("pa-9", arg("/rest/wy/zx/busiZx/submitPatrol", "patrolId"));
        assertEquals("1", arg("/rest/wy/zx/busiZx/submitPatrol", "ifError"));
        assertEquals("阳台未按图施工", arg("/rest/wy/zx/busiZx/submitPatrol", "patrolDesc"));
        JsonObject history = array("/rest/wy/zx/busiZx/submitPatrol", "hisPatrolList").get(0).getAsJsonObject();
        assertEquals("pa-1", history.get("patrolId").getAsString());
        assertEquals("4", history.get("status").getAsString());
        JsonArray checked = array("/rest/wy/zx/busiZx/submitPatrol", "patrolItemList");
        assertEquals("0", checked.get(0).getAsJsonObject().get("ifQualified").getAsString());
        assertEquals("d-2", checked.get(1).getAsJsonObject().get("itemDefId").getAsString());
        assertEquals("1", checked.get(1).getAsJsonObject().get("ifQualified").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The house receives the patrol's RESULT_OK, sets its own result to OK and finishes. That
        // result is what makes the list start over in the paging test.
        shadowOf(house).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(house).getResultCode());
        assertTrue(house.isFinishing());
    }

    /**
     * A paused house shows the stop section on the patrol screen with the stopTime extra. Ticking
     * return-to-work sends ifReturnWork "1", and with the hazard box left alone ifError is "0". An
     * empty item list sends no patrolItemList parameter at all.
     */
    @Test
    public void aPausedHouseCanBeReturnedToWork() throws Exception {
        run.backend.answer("/rest/wy/zx/busiZx/getZxDetail", String.format(DETAIL, "4"));
        run.backend.answer("/rest/wy/zx/busiZx/getPatrolItems", "{\"resultCode\":1,\"resultEntity\":{\"patrolId\":\"pa-9\",\"patrolItemList\":[]}}");
        run.backend.answer("/rest/wy/zx/busiZx/submitPatrol", "{\"resultCode\":1}");
        Activity house = house("4");
        AppRun.request(house, "/rest/wy/zx/busiZx/getZxDetail");
        assertEquals("2024-03-15", text(house, R.id.tv_start_end_time));
        AppRun.click(house, R.id.btn_ok);
        Activity patrol = opened(house);
        assertEquals(View.VISIBLE, patrol.findViewById(R.id.ll_stop).getVisibility());
        assertEquals("2024-03-15", text(patrol, R.id.tv_stop_time));
        ((CheckBox) patrol.findViewById(R.id.tv_return_work)).setChecked(true);
        AppRun.click(patrol, R.id.btn_ok);
        AppRun.request(patrol, "/rest/wy/zx/busiZx/submitPatrol");
        assertEquals("1", arg("/rest/wy/zx/busiZx/submitPatrol", "ifReturnWork"));
        assertEquals("0", arg("/rest/wy/zx/busiZx/submitPatrol", "ifError"));
        assertNull(run.backend.last("/rest/wy/zx/busiZx/submitPatrol").param("patrolItemList"));
    }

    /**
     * Status "5" turns the house's button into the check action and shows acceptAskDate as the
     * order time. The check screen sends the typed verdict as acceptInfo along with both of
     * DETAIL's patrols in hisPatrolList, then finishes with RESULT_OK.
     */
    @Test
    public void theFinalInspectionSendsTheVerdictOnOpenPatrols() throws Exception {
        run.backend.answer("/rest/wy/zx/busiZx/getZxDetail", String.format(DETAIL, "5"));
        run.backend.answer("/rest/wy/zx/busiZx/submitAccept", "{\"resultCode\":1}");
        Activity house = house("5");
        AppRun.request(house, "/rest/wy/zx/busiZx/getZxDetail");
        assertEquals("查验", text(house, R.id.btn_ok));
        assertEquals("2024-04-01", text(house, R.id.tv_order_time));
        AppRun.click(house, R.id.btn_ok);
        Activity check = opened(house);
        assertTrue(check instanceof CheckHomeInfoInputActivity);
        ((EditText) check.findViewById(R.id.et_details)).setText("验收合格");
        AppRun.click(check, R.id.btn_ok);
        AppRun.request(check, "/rest/wy/zx/busiZx/submitAccept");
        assertEquals("zx-1", arg("/rest/wy/zx/busiZx/submitAccept", "zxId"));
        assertEquals("验收合格", arg("/rest/wy/zx/busiZx/submitAccept", "acceptInfo"));
        assertEquals(2, array("/rest/wy/zx/busiZx/submitAccept", "hisPatrolList").size());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    /**
     * The history lists a house's patrols by zxId, and tapping a row opens that patrol's detail by
     * patrolId. There, ifError "1" shows as the yes label and an item with ifQualified "1" shows
     * as the violation label.
     */
    @Test
    public void theHistoryListsThePatrolsAndShowsOnesResults() throws Exception {
        run.backend.answer("/rest/wy/zx/busiZx/getZxDetail", String.format(DETAIL, "2"));
        run.backend.answer("/rest/wy/zx/busiZx/getPatrolList", "{\"resultCode\":1,\"resultList\":["
                + "{\"patrolId\":\"pa-1\",\"patrolDate\":\"2024-03-10\",\"ifError\":\"1\",\"status\":\"2\"}]}");
        run.backend.answer("/rest/wy/zx/busiZx/getPatrolDetail", "{\"resultCode\":1,\"resultEntity\":{\"status\":\"2\","
                + "\"patrolUser\":\"王五\",\"patrolDate\":\"2024-03-10\",\"ifError\":\"1\",\"patrolDesc\":\"阳台未按图施工\","
                + "\"imgList\":[],\"patrolItemList\":[{\"itemDefName\":\"封闭阳台\",\"ifQualified\":\"1\"}]}}");
        Activity house = house("2");
        AppRun.request(house, "/rest/wy/zx/busiZx/getZxDetail");
        AppRun.click(house, R.id.id_title_ringht);
        Activity history = AppRun.next(house);
        assertTrue(history instanceof CheckHomeHistoryActivity);
        AppRun.request(history, "/rest/wy/zx/busiZx/getPatrolList");
        assertEquals("zx-1", arg("/rest/wy/zx/busiZx/getPatrolList", "zxId"));
        ListView rows = history.findViewById(R.id.lv_list);
        // A listed patrol's status "2" is shown with the in-rectification label.
        assertEquals("整改中", text(rows.getChildAt(0), R.id.tv_pass));

        rows.getChildAt(0).performClick();
        Activity one = AppRun.next(history);
        assertTrue(one instanceof CheckHomeDetailsActivity);
        AppRun.request(one, "/rest/wy/zx/busiZx/getPatrolDetail");
        assertEquals("pa-1", arg("/rest/wy/zx/busiZx/getPatrolDetail", "patrolId"));
        assertEquals("1栋1单元101", text(one, R.id.tv_roomName));
        assertEquals("是", text(one, R.id.tv_violations));
        assertEquals("阳台未按图施工", text(one, R.id.tv_details));
        assertEquals("违规", text(((ListView) one.findViewById(R.id.lv_check)).getChildAt(0), R.id.tv_result));
    }
}
