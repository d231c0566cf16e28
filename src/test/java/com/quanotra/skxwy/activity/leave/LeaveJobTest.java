/*
 * Robolectric tests for the leave and make-up clock-in screens: the month lists, the leave form,
 * the staff chooser, the approval detail, and cancelling and revoking. setUp signs in and
 * registers the leave-type dictionary reply, because every leave form loads types when it opens.
 * Screens started for a result are opened by the test from the recorded intent, and their result
 * is handed back with receiveResult. This is how the list gets the form's result, the form gets
 * the chooser's pick, and the detail gets the cancel screen's result. The helpers fill form rows
 * through a popup list and through the two dialogs of the date-time picker.
 */
package com.quanotra.skxwy.activity.leave;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.type;

/** Leave: the month's list, applying, the approver and handover rules, cancelling and revoking. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobTest {

    /**
     * REST paths for the leave list, applying and cancelling, and the approval detail; replies and
     * recorded requests are matched on these strings.
     */
    private static final String LIST = "/rest/wy/clock/leave/getLeaveList";
    private static final String DO_LEAVE = "/rest/wy/clock/leave/doLeave";
    private static final String DETAIL = "/rest/wy/work/approve/getApprovInfo";
    /**
     * Two leave types: row 0 of the type popup is SJ and row 1 is NJ, which is why picking row 1
     * sends NJ.
     */
    private static final String TYPES = "{\"resultCode\":1,\"resultList\":["
            + "{\"itemCode\":\"SJ\",\"itemName\":\"事假\"},{\"itemCode\":\"NJ\",\"itemName\":\"年假\"}]}";
    /**
     * A single leave with status "3"; leaveDetail swaps in another status to get a different
     * detail action.
     */
    private static final String ONE_LEAVE = "{\"resultCode\":1,\"resultEntity\":{\"totalDays\":\"2\",\"qjDetailList\":["
            + "{\"qjId\":\"qj-1\",\"qjTypeName\":\"年假\",\"qjDays\":\"2\",\"qjStatus\":\"3\",\"qjStatusName\":\"已通过\","
            + "\"qjBeginDate\":\"2024-03-05 09:00\",\"qjEndDate\":\"2024-03-06 18:00\",\"taskId\":\"task-1\","
            + "\"bizEntityId\":\"biz-1\",\"busiType\":\"QJ\"}]}}";
    /**
     * A single staff member, so the chooser's first row is always s-9.
     */
    private static final String STAFF = "{\"resultCode\":1,\"resultList\":["
            + "{\"staffId\":\"s-9\",\"staffName\":\"王经理\",\"topOrgName\":\"物业公司\",\"positionName\":\"经理\"}]}";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        // Every leave form requests this dictionary when it opens, so the reply must be registered
        // before any form starts.
        run.backend.answer("/rest/wy/pub/getDictItemList", TYPES);
    }

    @After
    public void tearDown() {
        run.close();
        APPCache.user = null;
    }

    private static <T extends Activity> T loaded(T list) throws InterruptedException {
        // The list screens set an adapter only once their data arrives, so a non-null adapter
        // marks the list as loaded.
        AppRun.settleUntil(list, () -> ((ListView) list.findViewById(R.id.lv_list)).getAdapter() != null);
        return list;
    }

    /** The leave form, once the leave types have come. */
    private static LeaveAddActivity form(Intent intent) throws InterruptedException {
        LeaveAddActivity add = AppRun.open(LeaveAddActivity.class, intent);
        // The form shows a dialog while it loads; waiting until the latest dialog is no longer
        // showing is taken to mean the types have arrived.
        AppRun.settleUntil(add, () -> !ShadowDialog.getLatestDialog().isShowing());
        return add;
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Builds a fresh row view from the adapter rather than the one on screen. Its listeners
        // and text reflect the current data, and because each call gives a new view, callers fetch
        // the row again after each change.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String simpleArg(Activity activity, String path, String name) throws Exception {
        // Waits for a request on the path, parses its simpleArgs JSON, and returns the named
        // field, or "" when it is absent because optString is used.
        return new JSONObject(AppRun.request(activity, path).param("simpleArgs")).optString(name);
    }

    /** Picks a date, then a time, in the two dialogs the date-time picker opens. */
    private static void pickDateTime(Activity activity, int year, int month, int day, int hour, int minute)
            throws Exception {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the calendar month passed in is lowered by one
        // here.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date click posts the time dialog; idling the main looper opens it before
        // getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(activity);
    }

    private static void pickRow(Activity activity, int position) throws Exception {
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView rows = popup.findViewById(R.id.lv_popup_select);
        // Clicks the popup row at the position given, which follows the order of the reply's list.
        rows.performItemClick(null, position, 0);
        AppRun.settle(activity);
    }

    /** Fills the first leave row: its type, times and days. */
    private static void fillRow(LeaveAddActivity add, int typeRow, String days) throws Exception {
        // Sets the type, a start at 9:00, an end at 18:00 on the next day, and the days as typed
        // text, getting the row view again after each step.
        row(add, R.id.lv_leave_item, 0).findViewById(R.id.tv_leave_type).performClick();
        pickRow(add, typeRow);
        row(add, R.id.lv_leave_item, 0).findViewById(R.id.tv_start_time).performClick();
        pickDateTime(add, 2024, 3, 5, 9, 0);
        row(add, R.id.lv_leave_item, 0).findViewById(R.id.tv_end_time).performClick();
        pickDateTime(add, 2024, 3, 6, 18, 0);
        ((EditText) row(add, R.id.lv_leave_item, 0).findViewById(R.id.et_leave_day_num)).setText(days);
    }

    /** Answers the staff chooser the caller opened for a result with the first person found. */
    private static void chooseStaff(AppRun run, Activity caller) throws Exception {
        // The caller started the chooser for a result. Robolectric does not run that screen, so
        // the test opens the recorded intent itself and later passes the result back.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ApproveStaffChooseActivity.class.getName(), asked.intent.getComponent().getClassName());
        run.backend.answer("/rest/wy/work/public/getStaffList", STAFF);
        Activity chooser = AppRun.open(ApproveStaffChooseActivity.class, asked.intent);
        type(chooser, R.id.et_search, "王");
        ListView people = chooser.findViewById(R.id.list_person);
        // The current first item is kept so that the wait below ends only once the search reply
        // has put a new first item in the list.
        Object before = people.getAdapter().getCount() > 0 ? people.getAdapter().getItem(0) : null;
        AppRun.click(chooser, R.id.btn_searcher);
        AppRun.settleUntil(chooser, () -> people.getAdapter().getCount() > 0 && people.getAdapter().getItem(0) != before);
        row(chooser, R.id.list_person, 0).performClick();
        // The right title button confirms the pick and sets the chooser's result.
        AppRun.click(chooser, R.id.id_title_ringht);
        shadowOf(caller).receiveResult(asked.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        AppRun.settle(caller);
    }

    @Test
    public void theMonthsLeaveShowsAndARowOpensItsDetail() throws Exception {
        run.backend.answer(LIST, ONE_LEAVE);
        LeaveListMainActivity list = loaded(AppRun.open(LeaveListMainActivity.class));
        // The list asks for the current month in yyyy-MM form, as both the start and the end of
        // the range.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals(month, simpleArg(list, LIST, "qjBeginDate"));
        assertEquals(month, simpleArg(list, LIST, "qjEndDate"));
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_leave_nums)).getText().toString());
        View first = row(list, R.id.lv_list, 0);
        assertEquals("年假", text(first, R.id.tv_type));
        // The days value is shown with a unit suffix added to it.
        assertEquals("2天", text(first, R.id.tv_days));

        first.performClick();
        Activity detail = AppRun.next(list);
        assertTrue(detail instanceof ApproveDetailsActivity);
        assertEquals("task-1", detail.getIntent().getStringExtra("taskId"));
        assertEquals("qj-1", detail.getIntent().getStringExtra("qjId"));
        assertEquals("3", detail.getIntent().getStringExtra("qjStatus"));
        // The list row's busiType is passed to the detail as queryType.
        assertEquals("QJ", detail.getIntent().getStringExtra("queryType"));
        assertEquals("请假详情", ((TextView) detail.findViewById(R.id.id_title_center)).getText().toString());

        AppRun.click(list, R.id.ll_start_end_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Because months count from zero, the 10 passed here is the eleventh month, which is the
        // month the request filter and the assertions expect.
        picker.updateDate(2023, 10, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first month's request is still recorded, so the predicate waits for the one for the
        // new month.
        AppRun.request(list, LIST, r -> r.param("simpleArgs").contains("2023-11"));
        assertEquals("2023-11", simpleArg(list, LIST, "qjBeginDate"));
        assertEquals("2023-11", ((TextView) list.findViewById(R.id.tv_start_end_time)).getText().toString());
    }

    @Test
    public void applyingForLeaveSendsTheRowsAndReloadsTheList() throws Exception {
        run.backend.answer(LIST, ONE_LEAVE);
        run.backend.answer(DO_LEAVE, "{\"resultCode\":1}");
        LeaveListMainActivity list = loaded(AppRun.open(LeaveListMainActivity.class));
        AppRun.click(list, R.id.iv_add);
        // The add button starts the form for a result, and that intent is used to open the form.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        LeaveAddActivity add = form(asked.intent);
        assertEquals("QingJiaType", simpleArg(add, "/rest/wy/pub/getDictItemList", "DictType"));

        // Type row 1 gives NJ, and a fractional day count is sent as it was typed.
        fillRow(add, 1, "1.5");
        assertEquals("年假", text(row(add, R.id.lv_leave_item, 0), R.id.tv_leave_type));
        assertEquals("2024-03-05 09:00", text(row(add, R.id.lv_leave_item, 0), R.id.tv_start_time));
        type(add, R.id.et_reason, "家中有事");
        AppRun.click(add, R.id.btn_submit);
        AppRun.request(add, DO_LEAVE);

        assertEquals("ADD", run.backend.last(DO_LEAVE).param("optionType"));
        assertEquals("家中有事", run.backend.last(DO_LEAVE).param("qjReason"));
        // handedUser is absent because the leave is under seven days.
        assertNull(run.backend.last(DO_LEAVE).param("handedUser"));
        JSONObject sent = new JSONArray(run.backend.last(DO_LEAVE).param("qjDetailList")).getJSONObject(0);
        assertEquals("NJ", sent.getString("qjType"));
        assertEquals("2024-03-05 09:00", sent.getString("qjBeginDate"));
        assertEquals("2024-03-06 18:00", sent.getString("qjEndDate"));
        assertEquals("1.5", sent.getString("qjDays"));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Counting the requests first means the request at index loads is the first one made after
        // the result is handed back, and it must be the list reload.
        int loads = run.backend.requests().size();
        shadowOf(list).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppRun.settleUntil(list, () -> run.backend.requests().size() > loads);
        assertEquals(LIST, run.backend.requests().get(loads).path);
    }

    @Test
    public void theLeaveFormIsCheckedAndSevenDaysNeedAHandoverPerson() throws Exception {
        run.backend.answer(DO_LEAVE, "{\"resultCode\":1}");
        LeaveAddActivity add = form(new Intent(RuntimeEnvironment.getApplication(), LeaveAddActivity.class));
        // The form checks in this order: reason, then type, then start time, then days; each click
        // shows only the first problem found.
        AppRun.click(add, R.id.btn_submit);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_reason, "探亲");
        AppRun.click(add, R.id.btn_submit);
        assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());
        row(add, R.id.lv_leave_item, 0).findViewById(R.id.tv_leave_type).performClick();
        pickRow(add, 0);
        AppRun.click(add, R.id.btn_submit);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        fillRow(add, 0, "4");
        // Adding a second row gives it a visible remove control.
        AppRun.click(add, R.id.tv_add_leave);
        View second = row(add, R.id.lv_leave_item, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_cut).getVisibility());
        second.findViewById(R.id.tv_leave_type).performClick();
        pickRow(add, 1);
        row(add, R.id.lv_leave_item, 1).findViewById(R.id.tv_start_time).performClick();
        pickDateTime(add, 2024, 3, 7, 9, 0);
        row(add, R.id.lv_leave_item, 1).findViewById(R.id.tv_end_time).performClick();
        pickDateTime(add, 2024, 3, 9, 18, 0);
        AppRun.click(add, R.id.btn_submit);
        // The second row has no days yet, so submitting stops at the days check.
        assertEquals("请填写请假天数", ShadowToast.getTextOfLatestToast());
        ((EditText) row(add, R.id.lv_leave_item, 1).findViewById(R.id.et_leave_day_num)).setText("3");
        // The rows add up to 4 + 3 = 7 days, so the form requires a handover person and sends
        // nothing.
        AppRun.click(add, R.id.btn_submit);
        assertEquals("7天以上需选择工作交接人", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(DO_LEAVE));

        AppRun.click(add, R.id.ll_person_choose);
        // Choosing a handover person fills the name and is then sent as handedUser.
        chooseStaff(run, add);
        assertEquals("王经理", ((TextView) add.findViewById(R.id.tv_inside_name)).getText().toString());
        AppRun.click(add, R.id.btn_submit);
        AppRun.request(add, DO_LEAVE);
        assertEquals("s-9", run.backend.last(DO_LEAVE).param("handedUser"));
        JSONArray rows = new JSONArray(run.backend.last(DO_LEAVE).param("qjDetailList"));
        // Both rows are sent in the order shown, each with its own type.
        assertEquals(2, rows.length());
        assertEquals("SJ", rows.getJSONObject(0).getString("qjType"));
        assertEquals("NJ", rows.getJSONObject(1).getString("qjType"));
        assertEquals("3", rows.getJSONObject(1).getString("qjDays"));
    }

    @Test
    public void whenTheBackendAsksForAnApproverTheLeaveIsSentAgainWithTheChosenOne() throws Exception {
        // resultCode -1 with this otherMsg makes the form show the message and start the staff
        // chooser for a result.
        run.backend.answer(DO_LEAVE, "{\"resultCode\":-1,\"otherMsg\":\"10001\",\"resultMsg\":\"请选择审批人\"}");
        LeaveAddActivity add = form(new Intent(RuntimeEnvironment.getApplication(), LeaveAddActivity.class));
        fillRow(add, 0, "1");
        type(add, R.id.et_reason, "看病");
        AppRun.click(add, R.id.btn_submit);
        AppRun.request(add, DO_LEAVE);
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(DO_LEAVE).param("approveUser"));

        run.backend.answer(DO_LEAVE, "{\"resultCode\":1}");
        // Returning the chosen staff member makes the form send the leave again without another
        // submit click.
        chooseStaff(run, add);
        // The first attempt without approveUser is still recorded, so the predicate waits for the
        // one that carries it.
        AppRun.request(add, DO_LEAVE, r -> r.param("approveUser") != null);
        assertEquals("s-9", run.backend.last(DO_LEAVE).param("approveUser"));
        assertEquals("王经理", run.backend.last(DO_LEAVE).param("approveUserName"));
        assertEquals("看病", run.backend.last(DO_LEAVE).param("qjReason"));
        assertTrue(add.isFinishing());
    }

    /** The detail of an approved leave, opened from the list. */
    private Activity leaveDetail(String status) throws Exception {
        // Status "3" gives the detail a cancel action and status "2" a revoke action; the same
        // list row is otherwise reused.
        run.backend.answer(LIST, ONE_LEAVE.replace("\"qjStatus\":\"3\"", "\"qjStatus\":\"" + status + "\""));
        run.backend.answer(DETAIL, "{\"resultCode\":1,\"resultEntity\":{\"instId\":\"inst-1\",\"wfStatus\":\"1\","
                + "\"isMyInitiate\":false,\"isMyProces\":false,\"isReject\":false,"
                + "\"initiateInfo\":{\"staffName\":\"张三\",\"orgName\":\"物业服务中心\"},\"busiInfoMap\":{\"signFlag\":\"0\"},"
                + "\"listOfAppove\":[]}}");
        LeaveListMainActivity list = loaded(AppRun.open(LeaveListMainActivity.class));
        row(list, R.id.lv_list, 0).performClick();
        Activity detail = AppRun.next(list);
        // A filled tv_name shows the detail reply has been applied to the screen.
        AppRun.settleUntil(detail, () -> ((TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0);
        return detail;
    }

    @Test
    public void anApprovedLeaveIsCancelledWithNoMoreDaysThanItHad() throws Exception {
        Activity detail = leaveDetail("3");
        TextView action = detail.findViewById(R.id.tv_title_ringht);
        assertEquals("销假", action.getText().toString());

        run.backend.answer("/rest/wy/clock/leave/getLeaveInfo", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"qjReason\":\"年假出行\",\"picUrlList\":[],\"qjDetailList\":[{\"qjType\":\"NJ\",\"qjTypeName\":\"年假\","
                + "\"qjBeginDate\":\"2024-03-05 09:00\",\"qjEndDate\":\"2024-03-06 18:00\",\"qjDays\":\"2\"}]}}");
        run.backend.answer("/rest/wy/clock/leave/cancleLeave", "{\"resultCode\":1}");
        action.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        // The cancel screen is opened from the intent the detail started for a result.
        LeaveCancelActivity cancel = AppRun.open(LeaveCancelActivity.class, asked.intent);
        AppRun.settleUntil(cancel, () -> ((ListView) cancel.findViewById(R.id.lv_leave_item)).getAdapter().getCount() > 0);
        assertEquals("qj-1", simpleArg(cancel, "/rest/wy/clock/leave/getLeaveInfo", "qjId"));
        assertEquals("年假出行", ((TextView) cancel.findViewById(R.id.et_reason)).getText().toString());
        assertEquals("年假", text(row(cancel, R.id.lv_leave_item, 0), R.id.tv_leave_type));

        ((EditText) row(cancel, R.id.lv_leave_item, 0).findViewById(R.id.et_leave_day_num)).setText("2.5");
        AppRun.click(cancel, R.id.btn_submit);
        assertEquals("请假天数不能比原来多", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/wy/clock/leave/cancleLeave"));

        row(cancel, R.id.lv_leave_item, 0).findViewById(R.id.tv_end_time).performClick();
        // The end time is moved back to 18:00 on the start day, with 1 day typed in to match.
        pickDateTime(cancel, 2024, 3, 5, 18, 0);
        ((EditText) row(cancel, R.id.lv_leave_item, 0).findViewById(R.id.et_leave_day_num)).setText("1");
        AppRun.click(cancel, R.id.btn_submit);
        AppRun.request(cancel, "/rest/wy/clock/leave/cancleLeave");
        BackendStandIn.Request sent = run.backend.last("/rest/wy/clock/leave/cancleLeave");
        assertEquals("qj-1", sent.param("qjId"));
        // bizEntityId comes from the list row and passes through the detail to the cancel request.
        assertEquals("biz-1", sent.param("bizEntityId"));
        JSONObject day = new JSONArray(sent.param("qjDetailList")).getJSONObject(0);
        assertEquals("2024-03-05 18:00", day.getString("qjEndDate"));
        assertEquals("1", day.getString("qjDays"));
        assertTrue(cancel.isFinishing());

        // Handing the cancel screen's result back to the detail makes the detail finish too.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aLeaveStillInApprovalIsRevokedFromItsDetail() throws Exception {
        Activity detail = leaveDetail("2");
        TextView action = detail.findViewById(R.id.tv_title_ringht);
        assertEquals("撤销", action.getText().toString());
        run.backend.answer("/rest/wy/clock/leave/revoke", "{\"resultCode\":1}");
        action.performClick();
        AppRun.request(detail, "/rest/wy/clock/leave/revoke");
        // The revoke request sends QJ as optionType along with the leave's bizEntityId.
        assertEquals("QJ", simpleArg(detail, "/rest/wy/clock/leave/revoke", "optionType"));
        assertEquals("biz-1", simpleArg(detail, "/rest/wy/clock/leave/revoke", "bizEntityId"));
        assertEquals("撤销已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The detail finishes with RESULT_OK after revoking.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void theMonthsMakeUpClockInsShowAndARowOpensItsDetail() throws Exception {
        // A single make-up record that is still in approval, with its own ids and a bq-prefixed
        // set of fields.
        run.backend.answer("/rest/wy/clock/leave/getBuqianList", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"totalDays\":\"1\",\"bqDetailList\":[{\"bqId\":\"bq-1\",\"bqTypeName\":\"上班补签\","
                + "\"bqStatus\":\"2\",\"bqStatusName\":\"审批中\",\"bqBeginDate\":\"2024-03-05 09:00\","
                + "\"taskId\":\"task-7\",\"bizEntityId\":\"biz-7\"}]}}");
        RetroactiveListMainActivity list = loaded(AppRun.open(RetroactiveListMainActivity.class));
        assertEquals("补签", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_leave_nums)).getText().toString());
        View first = row(list, R.id.lv_list, 0);
        // The start time is shown after a label prefix.
        assertEquals("补签时间 2024-03-05 09:00", text(first, R.id.tv_start_time));

        first.performClick();
        Activity detail = AppRun.next(list);
        assertTrue(detail instanceof ApproveDetailsActivity);
        assertEquals("bq-1", detail.getIntent().getStringExtra("bqId"));
        // Make-up rows open the same detail screen as leave rows, but with queryType BQ and a bqId
        // extra.
        assertEquals("BQ", detail.getIntent().getStringExtra("queryType"));
        assertEquals("task-7", detail.getIntent().getStringExtra("taskId"));
        assertEquals("补签详情", ((TextView) detail.findViewById(R.id.id_title_center)).getText().toString());
    }
}
