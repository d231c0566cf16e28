/*
 * Robolectric tests that drive the attendance screens from start to finish. Each test registers
 * backend replies by path, opens screens through AppRun and feeds location fixes through
 * LocationClient.deliver. It then clicks, waits for the recorded requests and checks the toasts,
 * views and LitePal rows that result. setUp saves a logged-in user and resets the static fields on
 * ClockInMainFragment, because static state lives on between tests in the same JVM. Replies are
 * registered before the request they serve; a request with no registered reply is treated by the
 * screens as a failure.
 */
package com.quanotra.skxwy.activity.clock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.ClockPostion;
import com.quanotra.skxwy.entity.ClockResult;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.entity.WorkTime;
import com.quanotra.skxwy.fragment.ClockInMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance: clocking in at a clock point with a location fix, the history, re-signing, the clock points
 *  and the staff statistics. */
@RunWith(RobolectricTestRunner.class)
public class ClockJobTest {

    /**
     * Shift reply with resultCode 1 and a 09:00 to 18:00 shift. The first test reads 09:00 back
     * from tv_begin_time. The point-creation test relies on the settings icon being visible after
     * this reply.
     */
    private static final String SHIFT = "{\"resultCode\":1,\"otherMsg\":\"true\","
            + "\"resultEntity\":{\"beginTime\":\"09:00\",\"endTime\":\"18:00\"}}";

    /**
     * A new AppRun is built for each test in setUp and closed in tearDown. Its backend keeps every
     * request so the tests can inspect them afterwards.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        // Saved so that outgoing requests carry tokenId "t-1", which the first test asserts on
        // doClock.
        User user = new User();
        user.setTokenId("t-1");
        user.setStaffId("s-1");
        user.setUserName("张三");
        user.save();
        // A fresh process: the fragment's location state starts empty.
        ClockInMainFragment.isFirst = true;
        // With mLocation null, a click on the clock button before any fix only reports that the
        // location is still being fetched, as the refusal test shows.
        ClockInMainFragment.positionSuc = true;
        ClockInMainFragment.locationInfo = "";
        ClockInMainFragment.mLocation = null;
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Stores clock point p-1 centred at longitude 116.4, latitude 39.9 with a range of 200; the
     * edit test shows ranges in metres. A fix at 116.4001,39.9001 is about 14 m away and falls
     * inside the range. A fix at 116.41,39.91 is about 1.4 km away and falls outside it.
     */
    private static void savePoint() {
        ClockPostion point = new ClockPostion();
        point.setPointId("p-1");
        point.setPointName("大门");
        point.setPointCoordinate("116.400000,39.900000");
        point.setPointRange("200");
        point.save();
    }

    /** The attendance screen in its host, the main screen. */
    private MainActivity clockScreen() throws Exception {
        MainActivity main = AppRun.open(MainActivity.class);
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ClockInMainFragment()).commitNow();
        AppRun.settle(main);
        return main;
    }

    /**
     * The location type decides the outcome: GPS and network types count as a successful fix,
     * while a server-error type produces the failure toast. Callers settle the activity afterwards
     * so the screen can react.
     */
    private static void fix(int type, double lng, double lat) {
        BDLocation location = new BDLocation();
        location.setLocType(type);
        location.setLongitude(lng);
        location.setLatitude(lat);
        LocationClient.deliver(location);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the latest request to the path. Call it only after that request has been awaited,
     * because last returns null when there is none.
     */
    private String arg(String path, String key) {
        return arg(run.backend.last(path), key);
    }

    /**
     * The request must carry a simpleArgs parameter holding a JSON object. A key missing from that
     * object gives null instead of an error.
     */
    private static String arg(BackendStandIn.Request request, String key) {
        JsonObject args = JsonParser.parseString(request.param("simpleArgs")).getAsJsonObject();
        return args.has(key) ? args.get(key).getAsString() : null;
    }

    private static void tapRow(Activity activity, ListView list, int position) throws InterruptedException {
        // Converts the adapter position to a visible child index. For example, with one header and
        // the first visible position at 0, position 0 is child 1.
        list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
        AppRun.settle(activity);
    }

    private static View popup() {
        // Returns the menu opened by iv_history, so it is only meaningful right after that click.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    @Test
    public void clockingInInRangeSendsThePointAndTheFixAndShowsThePunch() throws Exception {
        savePoint();
        run.backend.answer("/rest/wy/clock/getClassDefine", SHIFT);
        run.backend.answer("/rest/wy/clock/getAttendStaffInfo", "{\"resultCode\":1,\"resultEntity\":{}}");
        run.backend.answer("/rest/wy/clock/doClock", "{\"resultCode\":1,\"resultEntity\":"
                + "{\"punchinTime\":\"08:55\",\"punchinStatus\":\"1\"}}");
        MainActivity main = clockScreen();
        // The address comes from the saved point before any request is made.
        assertEquals("大门", text(main.getWindow().getDecorView(), R.id.tv_address));
        // Both start-up requests are awaited before the begin time is read, because the view is
        // only filled once the shift reply arrives.
        AppRun.request(main, "/rest/wy/clock/getClassDefine");
        AppRun.request(main, "/rest/wy/clock/getAttendStaffInfo");
        assertEquals("09:00", text(main.getWindow().getDecorView(), R.id.tv_begin_time));

        // This fix is about 14 m from the point, well inside the 200 m range.
        fix(BDLocation.TypeGpsLocation, 116.4001, 39.9001);
        AppRun.settle(main);
        assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
        assertEquals("您已在打卡范围内", text(main.getWindow().getDecorView(), R.id.tv_rang_true));

        AppRun.click(main, R.id.btn_clock_in);
        assertEquals("t-1", AppRun.request(main, "/rest/wy/clock/doClock").param("tokenId"));
        assertEquals("p-1", arg("/rest/wy/clock/doClock", "pointId"));
        // The coordinate sent is the fix as "longitude,latitude", not the point's stored
        // coordinate.
        assertEquals("116.4001,39.9001", arg("/rest/wy/clock/doClock", "pointCoordinate"));
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("08:55", text(main.getWindow().getDecorView(), R.id.tv_clock_in_time));
        // punchinStatus "1" is shown as "正常"; the stored-shift test shows "2" displayed as "迟到".
        assertEquals("正常", text(main.getWindow().getDecorView(), R.id.btn_in_type));
        // The punch reply is also saved locally, so the next screen can show it without a request.
        assertEquals("08:55", DataSupport.findLast(ClockResult.class).getPunchinTime());
    }

    @Test
    public void clockingIsRefusedUntilShiftPointFixAndRangeAllowIt() throws Exception {
        MainActivity main = clockScreen();
        // No reply is registered yet for this path, so the screen has no shift. The request is
        // kept so the wait after refresh can skip it.
        BackendStandIn.Request noShift = AppRun.request(main, "/rest/wy/clock/getClassDefine");
        AppRun.click(main, R.id.btn_clock_in);
        assertEquals("未获取到班次信息", ShadowToast.getTextOfLatestToast());

        run.backend.answer("/rest/wy/clock/getClassDefine", SHIFT);
        AppRun.click(main, R.id.tv_refresh);
        // The predicate waits for the request made by the refresh, not the one already recorded.
        AppRun.request(main, "/rest/wy/clock/getClassDefine", r -> r != noShift);
        AppRun.click(main, R.id.btn_clock_in);
        assertEquals("请选择打卡点", ShadowToast.getTextOfLatestToast());

        savePoint();
        // A new screen is needed so that the fragment picks up the point saved just before.
        main = clockScreen();
        AppRun.click(main, R.id.btn_clock_in);
        assertEquals("正在获取定位请稍等...", ShadowToast.getTextOfLatestToast());

        // A server-error fix shows a failure toast. A click after it then reports that no location
        // is available instead of waiting.
        fix(BDLocation.TypeServerError, 0, 0);
        AppRun.settle(main);
        assertEquals("定位失败，请检查定位权限", ShadowToast.getTextOfLatestToast());
        AppRun.click(main, R.id.btn_clock_in);
        assertEquals("无法获取定位信息，请检查GPS和GPS权限是否开启", ShadowToast.getTextOfLatestToast());

        // This network fix is about 1.4 km from the point, so the range label turns negative and
        // the click is refused.
        fix(BDLocation.TypeNetWorkLocation, 116.41, 39.91);
        AppRun.settle(main);
        assertEquals("您未在打卡范围内", text(main.getWindow().getDecorView(), R.id.tv_rang_true));
        AppRun.click(main, R.id.btn_clock_in);
        assertEquals("您未在打卡范围", ShadowToast.getTextOfLatestToast());
        // None of the refusals ever reaches the backend.
        assertNull(run.backend.last("/rest/wy/clock/doClock"));
    }

    @Test
    public void todaysShiftAndPunchesComeFromTheStoreWithoutAsking() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        WorkTime shift = new WorkTime();
        shift.setBeginTime("08:30");
        shift.setEndTime("17:30");
        // This stored flag is what makes iv_setting visible, as asserted below.
        shift.setAssest("true");
        shift.setUpdateTime(today);
        shift.save();
        ClockResult punches = new ClockResult();
        punches.setPunchinTime("08:40");
        punches.setPunchinStatus("2");
        punches.setUpdateTime(today);
        punches.save();

        MainActivity main = clockScreen();
        View root = main.getWindow().getDecorView();
        assertEquals("08:30", text(root, R.id.tv_begin_time));
        // punchinStatus "2" is shown as "迟到".
        assertEquals("迟到", text(root, R.id.btn_in_type));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_setting).getVisibility());
        assertNull(run.backend.last("/rest/wy/clock/getClassDefine"));
        assertNull(run.backend.last("/rest/wy/clock/getAttendStaffInfo"));
    }

    @Test
    public void theHistoryLeadsToADaysDetailAndAReSigningRequest() throws Exception {
        run.backend.answer("/rest/wy/clock/getAttendStaffDetail", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"attendInfoMap\":{\"QUEKA\":\"1\",\"ZHENGCHANG\":\"20\"},"
                + "\"attendStaffList\":[{\"attendId\":\"att-1\",\"attendDate\":\"2024-03-05\",\"attendMonthDay\":\"03-05\","
                + "\"attendWeekDay\":\"星期二\",\"classBeginTime\":\"09:00\",\"classEndTime\":\"18:00\","
                + "\"punchinTime\":\"08:55\",\"punchinStatus\":\"1\",\"punchoutStatus\":\"3\",\"attendDesc\":\"QUEKA\"}]}}");
        run.backend.answer("/rest/wy/clock/getAttendStaffInfo", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"attendId\":\"att-1\",\"attendDate\":\"2024-03-05\",\"attendWeekDay\":\"星期二\","
                + "\"punchinTime\":\"08:55\",\"punchinStatus\":\"1\",\"punchoutStatus\":\"3\","
                + "\"attendExpandInfo\":[\"下班未打卡\"]}}");
        run.backend.answer("/rest/wy/clock/leave/buQian", "{\"resultCode\":1}");
        MainActivity main = clockScreen();
        AppRun.click(main, R.id.iv_history);
        popup().findViewById(R.id.ll_history_clock).performClick();
        Activity history = AppRun.next(main);
        assertTrue(history instanceof ClockHistoryActivity);
        AppRun.request(history, "/rest/wy/clock/getAttendStaffDetail");
        // attendInfoMap counts are shown with a suffix per kind: QUEKA "1" becomes "1次" and
        // ZHENGCHANG "20" becomes "20天".
        assertEquals("1次", text(history.getWindow().getDecorView(), R.id.tv_queqin));
        assertEquals("20天", text(history.getWindow().getDecorView(), R.id.tv_zhengchang));
        // The first query always asks for the current month in yyyy-MM format.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()),
                arg("/rest/wy/clock/getAttendStaffDetail", "queryMonth"));
        // Calendar handles the year change, so in January the expected month is December of the
        // previous year.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        ((RadioGroup) history.findViewById(R.id.rb_now_month).getParent()).getChildAt(1).performClick();
        // The predicate waits for the request carrying last month, because the earlier
        // current-month request has the same path.
        AppRun.request(history, "/rest/wy/clock/getAttendStaffDetail",
                r -> new SimpleDateFormat("yyyy-MM").format(last.getTime()).equals(arg(r, "queryMonth")));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(last.getTime()),
                arg("/rest/wy/clock/getAttendStaffDetail", "queryMonth"));
        assertEquals("上月考勤", text(history.getWindow().getDecorView(), R.id.tv_month_clock));

        ListView days = history.findViewById(R.id.lv_missing_card_history);
        // attendDesc QUEKA is shown with a leading space.
        assertEquals(" 缺卡", text(days.getChildAt(0), R.id.tv_status));
        tapRow(history, days, 0);
        Activity day = AppRun.next(history);
        assertTrue(day instanceof ClockInfomationActivity);
        // Another request to this path can be recorded without simpleArgs, so the predicate picks
        // the one that has them. The regex then pulls the attendId out of its JSON.
        assertEquals("att-1", AppRun.request(day, "/rest/wy/clock/getAttendStaffInfo", r -> r.param("simpleArgs") != null).param("simpleArgs")
                .replaceAll(".*\"attendId\":\"([^\"]+)\".*", "$1"));
        // Each attendExpandInfo entry is shown followed by a newline.
        assertEquals("下班未打卡\n", text(day.getWindow().getDecorView(), R.id.tv_attend_info));
        assertEquals(View.VISIBLE, day.findViewById(R.id.btn_retroactive).getVisibility());

        AppRun.click(day, R.id.btn_retroactive);
        Activity resign = AppRun.next(day);
        assertTrue(resign instanceof ClockRetroactiveActivity);
        // The day's attendDate is carried to the re-signing form as its start date.
        assertEquals("2024-03-05", text(resign.getWindow().getDecorView(), R.id.tv_tv_start_time));
        // Choosing the end-of-work option makes the request send bqType ClockOut, along with
        // optionType ADD.
        resign.findViewById(R.id.rb_end_work).performClick();
        ((EditText) resign.findViewById(R.id.et_reason)).setText("忘记打卡");
        AppRun.click(resign, R.id.btn_submit);
        AppRun.request(resign, "/rest/wy/clock/leave/buQian");
        assertEquals("2024-03-05", run.backend.last("/rest/wy/clock/leave/buQian").param("bqDate"));
        assertEquals("忘记打卡", run.backend.last("/rest/wy/clock/leave/buQian").param("qjReason"));
        assertEquals("ClockOut", run.backend.last("/rest/wy/clock/leave/buQian").param("bqType"));
        assertEquals("ADD", run.backend.last("/rest/wy/clock/leave/buQian").param("optionType"));
        // The form closes itself after a reply with resultCode 1.
        assertTrue(resign.isFinishing());
    }

    @Test
    public void aReSigningThatNeedsAnApproverAsksForOneAndIsSentAgainWithIt() throws Exception {
        run.backend.answer("/rest/wy/clock/leave/buQian",
                "{\"resultCode\":-1,\"otherMsg\":\"10001\",\"resultMsg\":\"请选择审批人\"}");
        ClockResult clock = new ClockResult();
        clock.setAttendDate("2024-03-05");
        clock.setPunchinStatus("1");
        clock.setPunchoutStatus("3");
        // The form is opened directly with a "clock" extra instead of through the history screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockRetroactiveActivity.class)
                .putExtra("clock", clock);
        Activity resign = AppRun.open(ClockRetroactiveActivity.class, intent);
        ((EditText) resign.findViewById(R.id.et_reason)).setText("忘记打卡");
        AppRun.click(resign, R.id.btn_submit);
        AppRun.request(resign, "/rest/wy/clock/leave/buQian");
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult asked = shadowOf(resign).getNextStartedActivityForResult();
        assertEquals(ApproveStaffChooseActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The chooser is started for a result with request code 5000. Robolectric does not run it,
        // so its result is fed back by hand below.
        assertEquals(5000, asked.requestCode);

        run.backend.answer("/rest/wy/clock/leave/buQian", "{\"resultCode\":1}");
        Staff approver = new Staff();
        approver.setStaffId("s-9");
        approver.setStaffName("赵六");
        // The chosen staff's id is sent as approveUser, and the other fields such as bqDate are
        // sent again unchanged.
        shadowOf(resign).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("choose_staff", approver));
        AppRun.request(resign, "/rest/wy/clock/leave/buQian", r -> "s-9".equals(r.param("approveUser")));
        assertEquals("s-9", run.backend.last("/rest/wy/clock/leave/buQian").param("approveUser"));
        assertEquals("2024-03-05", run.backend.last("/rest/wy/clock/leave/buQian").param("bqDate"));
        assertTrue(resign.isFinishing());
    }

    @Test
    public void choosingAClockPointStoresItForClocking() throws Exception {
        run.backend.answer("/rest/wy/clock/getClockPointList", "{\"resultCode\":1,\"resultList\":["
                + "{\"pointId\":\"p-1\",\"pointName\":\"大门\",\"pointCoordinate\":\"116.4,39.9\",\"pointRange\":\"100\"},"
                + "{\"pointId\":\"p-2\",\"pointName\":\"后门\",\"pointCoordinate\":\"116.5,39.8\",\"pointRange\":\"300\"}]}");
        MainActivity main = clockScreen();
        AppRun.click(main, R.id.ll_location);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ClockInMainFragment.CHOOSE_LOCATION, asked.requestCode);
        // The started intent is opened by hand, since Robolectric only records it.
        Activity points = AppRun.open(ClockLocationManageActivity.class, asked.intent);
        assertEquals("考勤地点选择", text(points.getWindow().getDecorView(), R.id.id_title_center));

        ListView rows = points.findViewById(android.R.id.list);
        AppRun.request(points, "/rest/wy/clock/getClockPointList");
        // Position 1 is the second point, p-2, with range 300.
        tapRow(points, rows, 1);
        // The chooser answers with result code 11 and the point's name in the "location" extra.
        assertEquals(11, shadowOf(points).getResultCode());
        assertEquals("后门", shadowOf(points).getResultIntent().getStringExtra("location"));
        // Nothing was saved before this test, so findFirst returns the row written by the chooser.
        ClockPostion stored = DataSupport.findFirst(ClockPostion.class);
        assertEquals("p-2", stored.getPointId());
        assertEquals("300", stored.getPointRange());
        assertTrue(points.isFinishing());
    }

    @Test
    public void aNewClockPointIsCreatedAtTheCurrentFix() throws Exception {
        run.backend.answer("/rest/wy/clock/getClassDefine", SHIFT);
        run.backend.answer("/rest/wy/clock/getClockPointList", "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/clock/getMyXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"xq-1\",\"itemName\":\"阳光小区\"},{\"itemCode\":\"xq-2\",\"itemName\":\"北辰花园\"}]}");
        run.backend.answer("/rest/wy/clock/createClockPoint", "{\"resultCode\":1}");
        MainActivity main = clockScreen();
        // Delivered before the form opens, because creation sends this fix as the point's
        // coordinate.
        fix(BDLocation.TypeGpsLocation, 116.3, 39.8);
        AppRun.settle(main);
        AppRun.request(main, "/rest/wy/clock/getClassDefine");
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting).getVisibility());
        AppRun.click(main, R.id.iv_setting);
        Activity manage = AppRun.next(main);
        assertEquals("考勤地点管理", text(manage.getWindow().getDecorView(), R.id.id_title_center));
        AppRun.click(manage, R.id.id_title_ringht);
        ShadowActivity.IntentForResult asked = shadowOf(manage).getNextStartedActivityForResult();
        Activity create = AppRun.open(ClockLocationCreateActivity.class, asked.intent);
        // The first community from getMyXqList, xq-1, is preselected.
        AppRun.request(create, "/rest/wy/clock/getMyXqList");
        assertEquals("阳光小区", text(create.getWindow().getDecorView(), R.id.tv_xq_name));

        // An empty name is refused with a toast before any request is made.
        AppRun.click(create, R.id.btn_create);
        assertEquals("请填写打卡点名字", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_point_name)).setText("东门");
        AppRun.click(create, R.id.btn_create);
        AppRun.request(create, "/rest/wy/clock/createClockPoint");
        assertEquals("xq-1", arg("/rest/wy/clock/createClockPoint", "xqId"));
        assertEquals("东门", arg("/rest/wy/clock/createClockPoint", "pointName"));
        // "100" is sent as the range when the form's range is never changed.
        assertEquals("100", arg("/rest/wy/clock/createClockPoint", "pointRange"));
        assertEquals("ADD", arg("/rest/wy/clock/createClockPoint", "optionType"));
        assertEquals("116.3,39.8", arg("/rest/wy/clock/createClockPoint", "pointCoordinate"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Feeding RESULT_OK back to the management screen makes it request the point list again,
        // so the count of list requests reaches 2.
        shadowOf(manage).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppRun.settleUntil(manage, () -> run.backend.requests().stream()
                .filter(r -> r.path.equals("/rest/wy/clock/getClockPointList")).count() == 2);
        assertEquals(2, run.backend.requests().stream()
                .filter(r -> r.path.equals("/rest/wy/clock/getClockPointList")).count());
    }

    @Test
    public void anExistingClockPointIsEditedInPlaceOrMovedToTheCurrentFix() throws Exception {
        run.backend.answer("/rest/wy/clock/getClockPointList", "{\"resultCode\":1,\"resultList\":["
                + "{\"pointId\":\"p-1\",\"pointName\":\"大门\"}]}");
        run.backend.answer("/rest/wy/clock/getMyXqList", "{\"resultCode\":1,\"resultList\":[{\"itemCode\":\"xq-1\",\"itemName\":\"阳光小区\"}]}");
        run.backend.answer("/rest/wy/clock/getClockPointInfo", "{\"resultCode\":1,\"resultEntity\":{\"pointId\":\"p-1\","
                + "\"pointName\":\"大门\",\"pointCoordinate\":\"116.4,39.9\",\"pointRange\":\"300\",\"clockAreaId\":\"xq-2\",\"orgName\":\"北辰花园\"}}");
        run.backend.answer("/rest/wy/clock/createClockPoint", "{\"resultCode\":1}");
        // The clock screen is opened before the fix is delivered. The final step of this test
        // expects that fix's coordinate.
        clockScreen();
        fix(BDLocation.TypeGpsLocation, 116.5, 39.7);
        // With the type extra 0, tapping a row starts an edit form for a result with request code
        // 100, instead of returning the point as the chooser does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockLocationManageActivity.class).putExtra("type", 0);
        Activity manage = AppRun.open(ClockLocationManageActivity.class, intent);
        AppRun.request(manage, "/rest/wy/clock/getClockPointList");
        tapRow(manage, manage.findViewById(android.R.id.list), 0);
        ShadowActivity.IntentForResult asked = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        Activity edit = AppRun.open(ClockLocationCreateActivity.class, asked.intent);
        BackendStandIn.Request info = AppRun.request(edit, "/rest/wy/clock/getClockPointInfo");
        assertEquals("p-1", arg("/rest/wy/clock/getClockPointInfo", "pointId"));
        assertEquals("修改打卡点", text(edit.getWindow().getDecorView(), R.id.id_title_center));
        assertEquals("北辰花园", text(edit.getWindow().getDecorView(), R.id.tv_xq_name));
        // The range from the info reply is shown with a metre suffix.
        assertEquals("300米", text(edit.getWindow().getDecorView(), R.id.tv_distance));

        ((EditText) edit.findViewById(R.id.et_point_name)).setText("南大门");
        AppRun.click(edit, R.id.btn_create);
        AppRun.request(edit, "/rest/wy/clock/createClockPoint");
        // MODIFY is sent with the pointId, xqId, range and coordinate from the info reply. The
        // xqId comes from that reply, not from the first community xq-1 in the list.
        assertEquals("MODIFY", arg("/rest/wy/clock/createClockPoint", "optionType"));
        assertEquals("p-1", arg("/rest/wy/clock/createClockPoint", "pointId"));
        assertEquals("xq-2", arg("/rest/wy/clock/createClockPoint", "xqId"));
        assertEquals("南大门", arg("/rest/wy/clock/createClockPoint", "pointName"));
        assertEquals("300", arg("/rest/wy/clock/createClockPoint", "pointRange"));
        assertEquals("116.4,39.9", arg("/rest/wy/clock/createClockPoint", "pointCoordinate"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The same intent is opened again. The predicate waits for this form's info request, not
        // the earlier one.
        edit = AppRun.open(ClockLocationCreateActivity.class, asked.intent);
        AppRun.request(edit, "/rest/wy/clock/getClockPointInfo", r -> r != info);
        edit.findViewById(R.id.cb_exist_position).performClick();
        AppRun.click(edit, R.id.btn_create);
        // The predicate waits for the request carrying the fix 116.5,39.7, skipping the earlier
        // MODIFY request.
        AppRun.request(edit, "/rest/wy/clock/createClockPoint", r -> "116.5,39.7".equals(arg(r, "pointCoordinate")));
        assertEquals("116.5,39.7", arg("/rest/wy/clock/createClockPoint", "pointCoordinate"));
    }

    @Test
    public void staffStatisticsNeedTheRightAndListTheStaffOfAType() throws Exception {
        savePoint();
        MainActivity main = clockScreen();
        AppRun.click(main, R.id.iv_history);
        popup().findViewById(R.id.ll_staff_clock).performClick();
        // The check request below has no reply yet, so the right is denied and a toast is shown
        // instead.
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
        BackendStandIn.Request denied = AppRun.request(main, "/rest/wy/pub/checkRight");
        // The right checked is sent as the simpleParam value.
        assertEquals("APP.OA.CLOCK.ATTEND.VIEW", denied.param("simpleParam"));

        run.backend.answer("/rest/wy/pub/checkRight", "{\"resultCode\":1,\"resultEntity\":true}");
        run.backend.answer("/rest/wy/clock/getAttendOrgInfo", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"YICHANG\":\"3\",\"CHIDAO\":\"2\",\"ZAOTUI\":\"0\",\"QINGJIA\":\"0\",\"QUEKA\":\"1\",\"KUANGGONG\":\"0\"}}");
        run.backend.answer("/rest/wy/clock/getAttendOrgList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffName\":\"李四\",\"orgName\":\"客服部\",\"positionName\":\"客服\"},"
                + "{\"staffName\":\"王五\",\"orgName\":\"工程部\",\"positionName\":\"电工\"}]}");
        // A new screen runs the check again. The predicate skips the denied request.
        main = clockScreen();
        AppRun.request(main, "/rest/wy/pub/checkRight", r -> r != denied);
        AppRun.click(main, R.id.iv_history);
        popup().findViewById(R.id.ll_staff_clock).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        Activity count = AppRun.open(ClockStaffCountActivity.class, asked.intent);
        AppRun.request(count, "/rest/wy/clock/getAttendOrgInfo");
        // The statistics query is scoped to the stored clock point.
        assertEquals("p-1", arg("/rest/wy/clock/getAttendOrgInfo", "clockPointId"));
        // The unusual total shows YICHANG as given, not a sum of the other counts.
        assertEquals("3", text(count.getWindow().getDecorView(), R.id.tv_unusual_num));
        ListView types = count.findViewById(R.id.lv_staff_count);
        // Row order is fixed by the screen: CHIDAO is at index 0 with its count and a "人" suffix,
        // and QUEKA is at index 3.
        assertEquals("迟到", text(types.getChildAt(0), R.id.tv_status));
        assertEquals("2人", text(types.getChildAt(0), R.id.tv_nums));
        assertEquals("缺卡", text(types.getChildAt(3), R.id.tv_status));

        tapRow(count, types, 0);
        Activity late = AppRun.next(count);
        assertTrue(late instanceof ClockUnusualActivity);
        AppRun.request(late, "/rest/wy/clock/getAttendOrgList");
        // Tapping the CHIDAO row queries the list with that type and titles the screen
        // accordingly.
        assertEquals("CHIDAO", arg("/rest/wy/clock/getAttendOrgList", "queryType"));
        assertEquals("迟到明细", text(late.getWindow().getDecorView(), R.id.id_title_center));
        assertEquals("共2人迟到", text(late.getWindow().getDecorView(), R.id.tv_person_nums));
        assertEquals(2, ((ListView) late.findViewById(R.id.lv_staff_list)).getAdapter().getCount());
    }
}
