/*
 * Drives the field-work screens end to end under Robolectric. OutWorkMainActivity loads the
 * current month's list from LIST and opens a row's approval detail. AddOutWorkActivity collects a
 * start and end time, each through a date dialog followed by a time dialog, checks the form, and
 * posts to APPLY. Each test scripts the backend replies before opening a screen, because the
 * screens send requests as they start. Results go back to the opener by handing the started
 * intent, plus the finished activity's result code and intent, to receiveResult; that is how the
 * list reload and the approver resend are reached.
 */
package com.quanotra.skxwy.activity.outwork;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.text;

/** Field work: the month's list and applying to go out. */
@RunWith(RobolectricTestRunner.class)
public class OutWorkJobTest {

    /**
     * Request paths used both to script replies and to look up sent requests; they have to match
     * the paths the activities call.
     */
    private static final String LIST = "/rest/wy/clock/leave/getWaichuList";
    private static final String APPLY = "/rest/wy/clock/leave/waiChu";

    /**
     * Created in setUp and closed in tearDown, so scripted replies and recorded requests do not
     * carry over from one test to the next.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        // The saved user's token t-1 is what the apply test expects to be sent as tokenId, so the
        // user has to exist before any screen opens.
        User user = new User();
        user.setTokenId("t-1");
        user.save();
    }

    @After
    public void tearDown() {
        run.close();
        // Clearing the static cached user keeps one test's login from leaking into the next.
        APPCache.user = null;
    }

    /**
     * Completes the two dialogs that one time-field tap opens. The date is set to the given day of
     * month index 2 in 2024; DatePicker months count from zero, so index 2 is March. Confirming
     * the date leads to the time dialog, which is set to the given hour and minute 30. Idling the
     * main looper in between lets the time dialog appear before getLatestDialog is read. For
     * example, day 5 and hour 9 give 2024-03-05 09:30 on screen.
     */
    private static void pickDateTime(Activity activity, int day, int hour) throws Exception {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the screen show the picked time before the caller clicks on.
        AppRun.settle(activity);
    }

    @Test
    public void theMonthsFieldWorkShowsAndARowOpensItsDetail() throws Exception {
        // Two rows. The first has signFlag 0 and the second has signFlag 1, and the visibility
        // checks below expect the clock-in block only on the first.
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultEntity\":{\"wqDetailList\":["
                + "{\"taskId\":\"task-3\",\"status\":\"2\",\"wqStatusName\":\"审批中\",\"signFlag\":\"0\","
                + "\"wqBeginTime\":\"2024-03-05 09:30\",\"wqEndTime\":\"2024-03-05 17:30\"},"
                + "{\"taskId\":\"task-4\",\"status\":\"3\",\"wqStatusName\":\"已通过\",\"signFlag\":\"1\","
                + "\"wqBeginTime\":\"2024-03-01 09:30\",\"wqEndTime\":\"2024-03-01 12:00\"}]}}");
        OutWorkMainActivity list = AppRun.open(OutWorkMainActivity.class);
        // The list fills asynchronously, so the test waits for an adapter to be set rather than
        // settling once.
        AppRun.settleUntil(list, () -> ((ListView) list.findViewById(R.id.lv_list)).getAdapter() != null);
        // Both date bounds in the request are today's year-month, not the months of the returned
        // rows, so the expected value is computed from the current date.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        JSONObject asked = new JSONObject(AppRun.request(list, LIST).param("simpleArgs"));
        assertEquals(month, asked.getString("wqBeginDate"));
        assertEquals(month, asked.getString("wqEndDate"));
        // The count label equals the number of rows returned, two here.
        assertEquals("2", text(list, R.id.tv_leave_nums));

        ListView rows = list.findViewById(R.id.lv_list);
        // Row views are built straight from the adapter, so the checks do not depend on the
        // ListView having laid out its children.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("开始时间 2024-03-05 09:30", ((TextView) first.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_work_clock).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.ll_work_clock).getVisibility());

        // Tapping the row starts the approval detail, carrying that row's taskId, task-3.
        first.performClick();
        Activity detail = AppRun.next(list);
        assertTrue(detail instanceof ApproveDetailsActivity);
        assertEquals("task-3", detail.getIntent().getStringExtra("taskId"));
    }

    @Test
    public void applyingToGoOutSendsTheTimesAndReasonAndReloadsTheList() throws Exception {
        // An empty list keeps the main screen's own traffic small, so only the apply request and
        // the reload matter.
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultEntity\":{\"wqDetailList\":[]}}");
        run.backend.answer(APPLY, "{\"resultCode\":1}");
        OutWorkMainActivity list = AppRun.open(OutWorkMainActivity.class);
        AppRun.click(list, R.id.iv_add);
        // The add screen is started for a result; this IntentForResult is kept so the add screen's
        // result can later be fed back through the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        AddOutWorkActivity add = AppRun.open(AddOutWorkActivity.class, asked.intent);

        AppRun.click(add, R.id.ll_start_time);
        pickDateTime(add, 5, 9);
        AppRun.click(add, R.id.ll_end_time);
        pickDateTime(add, 5, 17);
        assertEquals("2024-03-05 09:30", text(add, R.id.tv_start_time));
        ((EditText) add.findViewById(R.id.et_reason)).setText("去业主家查看漏水");
        AppRun.click(add, R.id.btn_ok);
        // Waits until the apply request has been sent before its parameters are read.
        AppRun.request(add, APPLY);

        // Times are sent in the same yyyy-MM-dd HH:mm form the screen shows.
        assertEquals("2024-03-05 09:30", run.backend.last(APPLY).param("beginTime"));
        assertEquals("2024-03-05 17:30", run.backend.last(APPLY).param("endTime"));
        assertEquals("去业主家查看漏水", run.backend.last(APPLY).param("reason"));
        assertEquals("t-1", run.backend.last(APPLY).param("tokenId"));
        assertTrue(add.isFinishing());

        // Counting requests before the result is delivered isolates the reload: exactly one new
        // request appears, and it goes to LIST.
        int before = run.backend.requests().size();
        shadowOf(list).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppRun.settleUntil(list, () -> run.backend.requests().size() > before);
        assertEquals(before + 1, run.backend.requests().size());
        assertEquals(LIST, run.backend.requests().get(before).path);
    }

    @Test
    public void theFormAsksForBothTimesAnEndAfterTheStartAndAReason() throws Exception {
        // No reply for APPLY is scripted here, and the final assertNull shows that none of the
        // rejected submits sent anything.
        AddOutWorkActivity add = AppRun.open(AddOutWorkActivity.class);
        AppRun.click(add, R.id.btn_ok);
        // The checks fire in a fixed order: missing start, then missing end, then an end that is
        // not after the start, then a missing reason.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_start_time);
        pickDateTime(add, 5, 15);
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_end_time);
        // An end of 09:30 against a start of 15:30 on the same day trips the ordering check.
        pickDateTime(add, 5, 9);
        AppRun.click(add, R.id.btn_ok);
        assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_end_time);
        // 18:30 is after 15:30, so the empty reason is the only problem left to report.
        pickDateTime(add, 5, 18);
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(APPLY));
    }

    @Test
    public void whenTheBackendAsksForAnApproverTheApplicationIsSentAgainWithTheChosenOne() throws Exception {
        // A reply with resultCode -1 and otherMsg 10001 makes the add screen toast the resultMsg
        // and start the staff chooser for a result.
        run.backend.answer(APPLY, "{\"resultCode\":-1,\"otherMsg\":\"10001\",\"resultMsg\":\"请选择审批人\"}");
        AddOutWorkActivity add = AppRun.open(AddOutWorkActivity.class);
        AppRun.click(add, R.id.ll_start_time);
        pickDateTime(add, 5, 9);
        AppRun.click(add, R.id.ll_end_time);
        pickDateTime(add, 5, 11);
        ((EditText) add.findViewById(R.id.et_reason)).setText("外出采购");
        AppRun.click(add, R.id.btn_ok);
        AppRun.request(add, APPLY);
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());

        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // APPLY is rescripted to succeed before the resend, so the second send finishes the
        // screen.
        run.backend.answer(APPLY, "{\"resultCode\":1}");
        run.backend.answer("/rest/wy/work/public/getStaffList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-9\",\"staffName\":\"王经理\"}]}");
        Activity choose = AppRun.open(ApproveStaffChooseActivity.class, chooser.intent);
        ((EditText) choose.findViewById(R.id.et_search)).setText("王");
        AppRun.click(choose, R.id.btn_searcher);
        ListView people = choose.findViewById(R.id.list_person);
        AppRun.settleUntil(choose, () -> people.getAdapter().getCount() > 0);
        people.getAdapter().getView(0, null, people).performClick();
        // The title bar's right button confirms the picked person and sets the chooser's result.
        AppRun.click(choose, R.id.id_title_ringht);
        shadowOf(add).receiveResult(chooser.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // The predicate skips the first request, which had no approver, and waits for the resend
        // that carries approveUser.
        AppRun.request(add, APPLY, r -> r.param("approveUser") != null);

        // The chosen staffId is sent as approveUser, and the reason typed earlier is kept in the
        // resend.
        assertEquals("s-9", run.backend.last(APPLY).param("approveUser"));
        assertEquals("外出采购", run.backend.last(APPLY).param("reason"));
        assertTrue(add.isFinishing());
    }
}
