/*
 * Drives the home-joining screens: searching rooms by code, the room detail, its meters and first
 * readings, a new meter form, and the room's problem list. setUp saves user t-1 and an
 * AssestChoose of type AppWyHome for project xq-1, whose name heads the search screen and whose id
 * is sent with searches and new meters. Requests carry their arguments as JSON in simpleArgs,
 * which the args helpers parse. roomDetails scripts the search and detail replies and walks from
 * search to detail, and most tests start from there. tapRow and pick tap list rows, including rows
 * inside dialog sheets.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.settleUntil;
import static com.quanotra.skxwy.AppRun.text;
import static com.quanotra.skxwy.AppRun.withText;

/** Home joining: a room found by its code, its energy meters and their first readings, and its problems. */
@RunWith(RobolectricTestRunner.class)
public class HomeJoinJobTest {

    /**
     * One water meter with multiple 2 and no initial reading, and two problems: zgStatus 2 shows
     * as awaiting repair with a delete icon, zgStatus 6 as repaired without one.
     */
    private static final String DETAIL = "{\"resultCode\":1,\"resultEntity\":{\"roomId\":\"room-1\",\"roomName\":\"1栋1单元101\","
            + "\"rhAskCustName\":\"李四\",\"rhAskCustPhone\":\"13800000002\","
            + "\"wyRoomMeterList\":[{\"meterId\":\"meter-1\",\"meterCode\":\"SB-101\",\"meterKind\":\"water\","
            + "\"meterCountMultiple\":\"2\",\"meterType\":\"户表\",\"initNumber\":\"\"}],"
            + "\"wyRoomProblemList\":[{\"problemId\":\"p-1\",\"problemContent\":\"墙面开裂\",\"zgStatus\":\"2\",\"problemKind\":\"土建\","
            + "\"problemLevel\":\"一般\",\"imgList\":[]},{\"problemId\":\"p-2\",\"problemContent\":\"门锁损坏\",\"zgStatus\":\"6\","
            + "\"problemKind\":\"门窗\",\"problemLevel\":\"一般\",\"imgList\":[]}]}}";

    private AppRun run;

    /**
     * The saved project supplies both the title on the search screen and the xqId in requests.
     */
    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyHome");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private JSONObject args(String path) throws Exception {
        return args(run.backend.last(path));
    }

    /**
     * Turns JSONException into an AssertionError so it can be called inside the request predicates
     * passed as lambdas, which cannot throw checked exceptions.
     */
    private static JSONObject args(BackendStandIn.Request request) {
        try {
            return new JSONObject(request.param("simpleArgs"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row that shows the text: the nearest ancestor that listens for taps, or the list's item. */
    private static void tapRow(Activity activity, View root, String text) throws InterruptedException {
        // Only the first view with the text is used.
        List<TextView> found = withText(root, text);
        assertFalse("nothing shows " + text, found.isEmpty());
        View v = found.get(0);
        // Climbs until a view has its own click listener or is an adapter item; adapter items are
        // tapped with performItemClick and their position and id, because an item's selection
        // reaches the list's item listener, not a view listener.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        // Settling after the tap lets any activity start or dialog the tap caused take effect
        // before the caller checks it.
        AppRun.settle(activity);
    }

    /** The room 101 found from the module's start screen, and its detail screen. */
    private Activity roomDetails() throws Exception {
        // The search reply holds one room, rh-1, which the detail screen then loads.
        run.backend.answer("/rest/wy/rh/busiRh/getRhList", "{\"resultCode\":1,\"resultList\":["
                + "{\"rhId\":\"rh-1\",\"roomName\":\"1栋1单元101\",\"operDate\":\"2024-03-01\"}]}");
        run.backend.answer("/rest/wy/rh/busiRh/getRhDetail", DETAIL);
        HomeJoinMainActivity search = AppRun.open(HomeJoinMainActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(" 101 ");
        AppRun.click(search, R.id.btn_searcher);
        // Rows exist only after the reply arrives, so this waits for the adapter before tapping.
        settleUntil(search, () -> ((ListView) search.findViewById(R.id.lv_seach_result)).getAdapter() != null);
        tapRow(search, search.findViewById(R.id.lv_seach_result), "1栋1单元101");
        return AppRun.next(search);
    }

    @Test
    public void aRoomIsFoundByItsCodeInTheProjectAndItsDetailsOpen() throws Exception {
        // An empty search only toasts and sends no request.
        HomeJoinMainActivity search = AppRun.open(HomeJoinMainActivity.class);
        assertEquals("阳光小区", text(search, R.id.id_title_center));
        AppRun.click(search, R.id.btn_searcher);
        assertEquals("请输入搜索房号", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/wy/rh/busiRh/getRhList"));

        Activity details = roomDetails();
        // xqId comes from the saved project and roomCode from the trimmed input.
        JSONObject asked = args("/rest/wy/rh/busiRh/getRhList");
        assertEquals("xq-1", asked.getString("xqId"));
        assertEquals("101", asked.getString("roomCode"));
        assertTrue(details instanceof FormDetailsActivity);
        assertEquals("rh-1", details.getIntent().getStringExtra("rhId"));
        // The detail screen asks for the room by the rhId it was started with.
        AppRun.request(details, "/rest/wy/rh/busiRh/getRhDetail");
        assertEquals("rh-1", args("/rest/wy/rh/busiRh/getRhDetail").getString("rhId"));
        assertEquals("1栋1单元101", text(details, R.id.tv_room_name));
        assertEquals("李四", text(details, R.id.tv_use_name));
        assertEquals("13800000002", text(details, R.id.tv_use_tel));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void aSearchWithoutRoomsSaysSo() throws Exception {
        // An empty resultList hides the list and shows the no-result text once.
        run.backend.answer("/rest/wy/rh/busiRh/getRhList", "{\"resultCode\":1,\"resultList\":[]}");
        HomeJoinMainActivity search = AppRun.open(HomeJoinMainActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("999");
        AppRun.click(search, R.id.btn_searcher);
        settleUntil(search, () -> search.findViewById(R.id.lv_seach_result).getVisibility() == View.GONE);
        assertEquals(1, withText(search.findViewById(R.id.ll_main), "无搜索结果").size());
    }

    @Test
    public void aMetersFirstReadingIsEnteredAndTheListReloads() throws Exception {
        Activity details = roomDetails();
        AppRun.click(details, R.id.ll_meter_read);
        Activity meters = AppRun.next(details);
        assertTrue(meters instanceof RoomMeterListActivity);
        // The predicate picks the meter-list request, marked by roomType "meter", from the detail
        // screen's earlier request without it.
        AppRun.request(meters, "/rest/wy/rh/busiRh/getRhDetail", r -> "meter".equals(args(r).optString("roomType")));
        assertEquals("meter", args("/rest/wy/rh/busiRh/getRhDetail").getString("roomType"));

        // The row text joins meterType and meterCode.
        tapRow(meters, meters.findViewById(R.id.lv_problem), "户表SB-101");
        Activity input = AppRun.next(meters);
        assertTrue(input instanceof InputMeterActivity);
        assertEquals("SB-101", text(input, R.id.tv_code));
        assertEquals("×2", text(input, R.id.tv_count_multiple));
        // Saving with no reading only toasts.
        AppRun.click(input, R.id.btn_save);
        assertEquals("请输入初始读数", ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.et_input_meter)).setText(" 35 ");
        run.backend.answer("/rest/wy/rh/busiRh/submitMeter", "{\"resultCode\":1}");
        AppRun.click(input, R.id.btn_save);
        AppRun.request(input, "/rest/wy/rh/busiRh/submitMeter");
        JSONObject sent = args("/rest/wy/rh/busiRh/submitMeter");
        assertEquals("meter-1", sent.getString("meterId"));
        assertEquals("35", sent.getString("initNumber"));
        assertTrue(input.isFinishing());

        // Clearing recorded requests makes the next check see only the reload caused by the
        // returned result.
        run.backend.clearRequests();
        shadowOf(meters).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), null);
        AppRun.request(meters, "/rest/wy/rh/busiRh/getRhDetail");
        assertEquals("meter", args("/rest/wy/rh/busiRh/getRhDetail").getString("roomType"));
    }

    @Test
    public void aNewMeterIsCheckedFieldByFieldAndCreatedForTheRoom() throws Exception {
        Activity details = roomDetails();
        AppRun.click(details, R.id.ll_meter_read);
        Activity meters = AppRun.next(details);
        AppRun.request(meters, "/rest/wy/rh/busiRh/getRhDetail", r -> "meter".equals(args(r).optString("roomType")));
        AppRun.click(meters, R.id.id_title_ringht);
        Activity add = AppRun.next(meters);
        assertTrue(add instanceof AddMeterFormActivity);
        assertEquals("room-1", add.getIntent().getStringExtra("roomId"));

        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择表种类", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_select_genre);
        // The chosen labels are sent as codes: electricity, intelligentMeter, JMSH and Communal.
        pick(add, "电");
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_select_prop).getVisibility());
        AppRun.click(add, R.id.ll_select_type);
        pick(add, "智能表");
        AppRun.click(add, R.id.ll_use_type);
        pick(add, "居民生活");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择表属性", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_select_prop);
        pick(add, "公变");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入表编号", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.edt_code)).setText("DB-101");
        ((EditText) add.findViewById(R.id.edt_multiple)).setText("1");
        ((EditText) add.findViewById(R.id.edt_meter_num)).setText("0");
        // A success reply toasts and finishes the form.
        run.backend.answer("/rest/wy/rh/busiRh/submitNewMeter", "{\"resultCode\":1}");
        AppRun.click(add, R.id.btn_ok);
        AppRun.request(add, "/rest/wy/rh/busiRh/submitNewMeter");
        JSONObject sent = args("/rest/wy/rh/busiRh/submitNewMeter");
        assertEquals("xq-1", sent.getString("xqId"));
        assertEquals("room-1", sent.getString("roomId"));
        assertEquals("electricity", sent.getString("meterKind"));
        assertEquals("intelligentMeter", sent.getString("meterType"));
        assertEquals("JMSH", sent.getString("meterKindUsetype"));
        assertEquals("Communal", sent.getString("meterProp"));
        assertEquals("DB-101", sent.getString("meterCode"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
    }

    /**
     * Settles so the selection sheet is showing, then taps the matching row inside the latest
     * dialog's window.
     */
    private static void pick(Activity activity, String text) throws InterruptedException {
        AppRun.settle(activity);
        Dialog sheet = ShadowDialog.getLatestDialog();
        tapRow(activity, sheet.getWindow().getDecorView(), text);
    }

    @Test
    public void onlyAProblemAwaitingRepairIsDeletedAfterAsking() throws Exception {
        Activity details = roomDetails();
        AppRun.click(details, R.id.ll_home_pro);
        Activity problems = AppRun.next(details);
        assertTrue(problems instanceof HomeProblemsListActivity);
        // roomType "problem" marks the problem-list request.
        AppRun.request(problems, "/rest/wy/rh/busiRh/getRhDetail", r -> "problem".equals(args(r).optString("roomType")));
        assertEquals("problem", args("/rest/wy/rh/busiRh/getRhDetail").getString("roomType"));
        ListView rows = problems.findViewById(R.id.lv_problem);
        assertEquals(1, withText(rows, "待整改").size());
        assertEquals(1, withText(rows, "整改完成").size());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_del).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_del).getVisibility());

        // The delete icon opens a confirmation; confirming sends delProblem for p-1 and toasts on
        // success.
        rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
        AppRun.settle(problems);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该房屋问题？", shadowOf(ask).getMessage().toString());
        run.backend.answer("/rest/wy/rh/busiRh/delProblem", "{\"resultCode\":1}");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.request(problems, "/rest/wy/rh/busiRh/delProblem");
        assertEquals("p-1", args("/rest/wy/rh/busiRh/delProblem").getString("problemId"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // Adding a problem passes type "add" with the room's rhId and roomId.
        AppRun.click(problems, R.id.id_title_ringht);
        Intent add = shadowOf(problems).getNextStartedActivity();
        assertEquals("add", add.getStringExtra("type"));
        assertEquals("rh-1", add.getStringExtra("rhId"));
        assertEquals("room-1", add.getStringExtra("roomId"));
    }
}
