package com.quanotra.skxwy.activity.approve;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.add.AddEventActivity;
import com.quanotra.skxwy.activity.outwork.BaiduMapActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.entity.Work;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.text;

/** Approvals: the work lists, a task's detail and its actions, search, the staff chooser and event reports. */
@RunWith(RobolectricTestRunner.class)
public class ApproveJobTest {

    /**
     * The paths under which the tests register answers and look up recorded requests.
     */
    private static final String WORK = "/rest/wy/work/getMyWorkList";
    private static final String DETAIL = "/rest/wy/work/approve/getApprovInfo";
    private static final String SUBMIT = "/rest/wy/work/approve/doApproveSubmit";
    /**
     * Two tasks for the pending tab. The first carries creator and owner details and priorLevel 1,
     * whose row hides the type image. The second is rejected with curBusiStatus 5, which the
     * search row shows as its rejected state.
     */
    private static final String WORKS = "{\"resultCode\":1,\"resultList\":["
            + "{\"taskId\":\"task-1\",\"instId\":\"inst-1\",\"instName\":\"采购办公用品申请\",\"bizName\":\"行政呈文\","
            + "\"taskSDate\":\"2024-03-05 09:00\",\"createUserName\":\"李四\",\"createUserOrgName\":\"客服部\","
            + "\"taskOwnerName\":\"张三\",\"status\":\"审批中\",\"priorLevel\":\"1\"},"
            + "{\"taskId\":\"task-2\",\"instId\":\"inst-2\",\"instName\":\"维修费用申请\",\"bizName\":\"费用呈文\","
            + "\"status\":\"已驳回\",\"curBusiStatus\":\"5\",\"priorLevel\":\"2\"}]}";
    /**
     * One staff member, s-9, returned for every chooser search in chooseStaff.
     */
    private static final String STAFF = "{\"resultCode\":1,\"resultList\":["
            + "{\"staffId\":\"s-9\",\"staffName\":\"王经理\",\"topOrgName\":\"物业公司\",\"positionName\":\"经理\"}]}";

    private AppRun run;
    /** The approvals screen openTask came from. */
    private ApproveMainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
    }

    @After
    public void tearDown() {
        run.close();
        // APPCache.user is a static field, so it is cleared here to keep the logged-in user from
        // reaching the next test.
        APPCache.user = null;
    }

    /** A finger dragging the page's list up from its end (or down from its top), then letting go. */
    private static void pull(FragmentActivity activity, String taskKind, boolean up) throws InterruptedException {
        // The pull goes to the page's pull-to-refresh scroll view. AppRun.pull scrolls that view's
        // content to its end or top before dragging.
        AppRun.pull(activity, pageView(activity, taskKind).findViewById(R.id.pull_refresh_scrollview), up);
    }

    private static String works(int count, String prefix) {
        // Builds a list answer of count tasks named by prefix and index. For example, works(3,
        // "b") gives task ids b0, b1 and b2, each with a matching instName.
        StringBuilder json = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"taskId\":\"").append(prefix).append(i)
                    .append("\",\"instName\":\"申请").append(prefix).append(i).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view for the position from the adapter, with no view to reuse. This
        // lets rows that are not on screen be read and clicked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String arg(BackendStandIn.Request request, String name) throws Exception {
        // optString gives an empty string for an absent name, so a missing argument fails an
        // equality check instead of throwing.
        return new JSONObject(request.param("simpleArgs")).optString(name);
    }

    /** The detail of a task, as the backend answers it. */
    private static String detail(boolean initiate, boolean process, String taskStatus, String more) {
        // initiate and process set isMyInitiate and isMyProces, which the tests tie to whether
        // revoke, recall or the action tab appears. more is spliced in just before the entity's
        // closing brace, so it must begin with a comma. The one approval step is waiting, which is
        // what lets the initiator remind it.
        return "{\"resultCode\":1,\"resultEntity\":{\"instId\":\"inst-9\",\"wfStatus\":\"1\",\"taskStatus\":\""
                + taskStatus + "\",\"isMyInitiate\":" + initiate + ",\"isMyProces\":" + process + ",\"isReject\":false,"
                + "\"initiateInfo\":{\"staffName\":\"李四\",\"orgName\":\"客服部\",\"position\":\"客服\",\"sex\":\"man\"},"
                + "\"busiInfoMap\":{\"signFlag\":\"0\"},\"fieldInfos\":[{\"title\":\"事由\",\"value\":\"采购办公用品\"}],"
                + "\"listOfAppove\":[{\"approveUserName\":\"王五\",\"approveStage\":\"部门审批\",\"nodeStatus\":\"wait\","
                + "\"attachs\":[],\"imageAttachs\":[]}]" + more + "}}";
    }

    private static ApproveMainActivity approvals(String bizKind) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveMainActivity.class)
                .putExtra("bizKind", bizKind).putExtra("title", "我的审批");
        ApproveMainActivity main = AppRun.open(ApproveMainActivity.class, intent);
        // The pending page, task kind 3, loads on opening, so waiting for its adapter waits for
        // that first list answer.
        AppRun.settleUntil(main, () -> page(main, "3").getAdapter() != null);
        return main;
    }

    /** The page whose work kind is taskKind. */
    private static View pageView(FragmentActivity activity, String taskKind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each page fragment carries its task kind under the type argument.
            if (taskKind.equals(f.getArguments().getString("type"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for " + taskKind);
    }

    private static ListView page(FragmentActivity activity, String taskKind) {
        return pageView(activity, taskKind).findViewById(R.id.lv_list);
    }

    /** Opens the first pending task from the approvals list. */
    private ApproveDetailsActivity openTask(String detailJson) throws Exception {
        // Both answers are set before opening: the list loads on open, and the row click leads
        // straight to the detail request.
        run.backend.answer(WORK, WORKS);
        run.backend.answer(DETAIL, detailJson);
        main = approvals("BizOa");
        row(page(main, "3"), 0).performClick();
        // A row click starts ApproveDetailsActivity, as the tab test checks. The wait for the
        // initiator's name marks the detail answer as shown.
        ApproveDetailsActivity task = (ApproveDetailsActivity) AppRun.next(main);
        AppRun.settleUntil(task, () -> text(task, R.id.tv_name).length() > 0);
        return task;
    }

    /** Answers the staff chooser the caller opened for a result with the first person found. */
    private void chooseStaff(Activity caller) throws Exception {
        // Only a screen started for a result can be answered this way, so this also checks that
        // the caller asked for one.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ApproveStaffChooseActivity.class.getName(), asked.intent.getComponent().getClassName());
        run.backend.answer("/rest/wy/work/public/getStaffList", STAFF);
        Activity chooser = AppRun.open(ApproveStaffChooseActivity.class, asked.intent);
        ((EditText) chooser.findViewById(R.id.et_search)).setText("王");
        ListView people = chooser.findViewById(R.id.list_person);
        // The chooser may already list saved history. Keeping its first item lets the wait below
        // tell the search answer apart by identity.
        Object before = people.getAdapter().getCount() > 0 ? people.getAdapter().getItem(0) : null;
        AppRun.click(chooser, R.id.btn_searcher);
        AppRun.settleUntil(chooser, () -> people.getAdapter().getCount() > 0 && people.getAdapter().getItem(0) != before);
        row(people, 0).performClick();
        // The title's right button confirms the choice and sets the chooser's result.
        // receiveResult then delivers that result to the caller as if the chooser had returned.
        AppRun.click(chooser, R.id.id_title_ringht);
        shadowOf(caller).receiveResult(asked.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        AppRun.settle(caller);
    }

    @Test
    public void eachTabListsItsWorkAndARowOpensTheTask() throws Exception {
        run.backend.answer(WORK, WORKS);
        ApproveMainActivity main = approvals("BizOa");
        assertEquals("我的审批", text(main, R.id.id_title_center));
        boolean pendingAsked = false;
        for (BackendStandIn.Request r : run.backend.requests()) {
            // The loop keeps the verdict for the last request of task kind 3. A later reload with
            // another bizKind or page would therefore fail the check.
            if (WORK.equals(r.path) && "3".equals(arg(r, "taskKind"))) {
                pendingAsked = "BizOa".equals(arg(r, "bizKind")) && "1".equals(r.param("page"));
            }
        }
        assertTrue(pendingAsked);
        ListView pending = page(main, "3");
        assertEquals(2, pending.getAdapter().getCount());
        View first = row(pending, 0);
        assertEquals("采购办公用品申请", ((TextView) first.findViewById(R.id.work_details)).getText().toString());
        // The owner label has two spaces after its prefix, and priorLevel 1 leaves the type image
        // hidden.
        assertEquals("处理人  张三", ((TextView) first.findViewById(R.id.tv_report_person)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.work_type_image).getVisibility());

        first.performClick();
        Activity task = AppRun.next(main);
        assertTrue(task instanceof ApproveDetailsActivity);
        assertEquals("task-1", task.getIntent().getStringExtra("taskId"));
        assertEquals("inst-1", task.getIntent().getStringExtra("instId"));
        assertEquals("采购办公用品申请", task.getIntent().getStringExtra("message"));

        // An empty answer for the next tab's load.
        run.backend.answer(WORK, "{\"resultCode\":1,\"resultList\":[]}");
        // The tv_3 tab shows the page of task kind 2, so the wait matches that kind in the JSON
        // args.
        main.findViewById(R.id.tv_3).performClick();
        BackendStandIn.Request second = AppRun.request(main, WORK, r -> r.param("simpleArgs").contains("\"taskKind\":\"2\""));
        AppRun.settleUntil(main, () -> page(main, "2").getAdapter() != null);
        assertEquals("2", arg(second, "taskKind"));
        // With no rows, the list itself is hidden and the empty-content panel, the parent of the
        // message, is shown.
        assertEquals(View.GONE, page(main, "2").getVisibility());
        TextView empty = pageView(main, "2").findViewById(R.id.tv_no_content);
        assertEquals(View.VISIBLE, ((View) empty.getParent()).getVisibility());
        assertEquals("暂无审批", empty.getText().toString());
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAShortPageAndPullingDownStartsOver() throws Exception {
        // Ten rows count as a full page here, so pulling up asks for more. The three-row answer
        // that follows is short and ends the paging.
        run.backend.answer(WORK, works(10, "a"));
        ApproveMainActivity main = approvals("BizHr");
        assertEquals(10, page(main, "3").getAdapter().getCount());

        run.backend.answer(WORK, works(3, "b"));
        pull(main, "3", true);
        // Page 2 follows page 1, and its rows are appended after the first ten, so row 10 is b0.
        BackendStandIn.Request next = AppRun.request(main, WORK, r -> "2".equals(r.param("page")));
        AppRun.settleUntil(main, () -> page(main, "3").getAdapter().getCount() > 10);
        assertEquals("BizHr", arg(next, "bizKind"));
        assertEquals(13, page(main, "3").getAdapter().getCount());
        assertEquals("b0", ((Work) page(main, "3").getAdapter().getItem(10)).getTaskId());

        // After a short page, pulling up only shows a no-more toast; the unchanged request count
        // shows that nothing was sent.
        int sent = run.backend.requests().size();
        pull(main, "3", true);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, run.backend.requests().size());

        run.backend.answer(WORK, works(2, "c"));
        // Pulling down starts over from page 1 and replaces the list with the two new rows instead
        // of appending them.
        pull(main, "3", false);
        AppRun.settleUntil(main, () -> page(main, "3").getAdapter().getCount() == 2);
        assertEquals("1", run.backend.last(WORK).param("page"));
        assertEquals(2, page(main, "3").getAdapter().getCount());
    }

    @Test
    public void passingATaskSendsTheCommentAndClosesTheTask() throws Exception {
        // signFlag 1 with a coordinate makes the detail offer the map, and the coordinate is
        // passed to the map screen as an extra.
        ApproveDetailsActivity task = openTask(detail(false, true, "5", "")
                .replace("\"signFlag\":\"0\"", "\"signFlag\":\"1\",\"signCoordinate\":\"116.40,39.91\""));
        assertEquals("task-1", arg(run.backend.last(DETAIL), "taskId"));
        assertEquals("李四", text(task, R.id.tv_name));
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_approve_tab).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_reject).getVisibility());
        AppRun.click(task, R.id.ll_map);
        Intent map = shadowOf(task).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("116.40,39.91", map.getStringExtra("signCoordinate"));

        run.backend.answer(SUBMIT, "{\"resultCode\":1}");
        AppRun.click(task, R.id.ll_pass);
        // Pass opens ApproveResultActivity for a result. The test opens it with that intent and
        // later hands its result back.
        ShadowActivity.IntentForResult asked = shadowOf(task).getNextStartedActivityForResult();
        Activity result = AppRun.open(ApproveResultActivity.class, asked.intent);
        assertEquals("通过", text(result, R.id.tv_type));
        ((EditText) result.findViewById(R.id.rt_suggestion)).setText("同意采购");
        AppRun.click(result, R.id.btn_ok);
        AppRun.settleUntil(result, result::isFinishing);

        BackendStandIn.Request sent = run.backend.last(SUBMIT);
        assertEquals("task-1", sent.param("taskId"));
        // Pass is sent as approveResult 3 and delegation as 2. No approveUser is sent while the
        // backend has not asked for one.
        assertEquals("3", sent.param("approveResult"));
        assertEquals("同意采购", sent.param("approveComment"));
        assertNull(sent.param("approveUser"));
        assertTrue(result.isFinishing());
        // Delivering the result screen's result to the task makes the task finish as well.
        shadowOf(task).receiveResult(asked.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(task.isFinishing());

        int before = run.backend.requests().size();
        // The task was itself started for a result from the list. Its result is delivered to main,
        // which then has to reload the pending list.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(task).getResultCode(), null);
        // The first request after the result must be the work list of kind 3, found by its index
        // in the recorded list.
        AppRun.settleUntil(main, () -> run.backend.requests().size() > before);
        assertEquals(WORK, run.backend.requests().get(before).path);
        assertEquals("3", arg(run.backend.requests().get(before), "taskKind"));
    }

    @Test
    public void whenTheBackendAsksForTheNextApproverThePassIsSentAgainWithTheChosenOne() throws Exception {
        ApproveDetailsActivity task = openTask(detail(false, true, "5", ""));
        // resultCode -1 with otherMsg 10001 is the backend asking for the next approver. The
        // result screen shows the message, stays open, and opens the staff chooser for a result.
        run.backend.answer(SUBMIT, "{\"resultCode\":-1,\"otherMsg\":\"10001\",\"resultMsg\":\"请选择下一审批人\"}");
        AppRun.click(task, R.id.ll_pass);
        Activity result = AppRun.open(ApproveResultActivity.class, shadowOf(task).getNextStartedActivityForResult().intent);
        ((EditText) result.findViewById(R.id.rt_suggestion)).setText("同意");
        AppRun.click(result, R.id.btn_ok);
        AppRun.settleUntil(result, () -> "请选择下一审批人".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请选择下一审批人", ShadowToast.getTextOfLatestToast());

        // Set before the chooser returns, because the pass is sent again as soon as a person is
        // chosen.
        run.backend.answer(SUBMIT, "{\"resultCode\":1}");
        chooseStaff(result);
        AppRun.settleUntil(result, result::isFinishing);
        BackendStandIn.Request sent = run.backend.last(SUBMIT);
        // The resent pass keeps the earlier result and comment and adds the chosen person.
        assertEquals("s-9", sent.param("approveUser"));
        assertEquals("3", sent.param("approveResult"));
        assertEquals("同意", sent.param("approveComment"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void delegatingNeedsAChosenPersonWhoIsSentWithTheCopyRecipient() throws Exception {
        ApproveDetailsActivity task = openTask(detail(false, true, "5", ""));
        run.backend.answer(SUBMIT, "{\"resultCode\":1}");
        AppRun.click(task, R.id.ll_delegate);
        ShadowActivity.IntentForResult asked = shadowOf(task).getNextStartedActivityForResult();
        ApproveResultActivity result = AppRun.open(ApproveResultActivity.class, asked.intent);
        assertEquals("委派人", text(result, R.id.tv_1));
        AppRun.click(result, R.id.btn_ok);
        // Submitting a delegation with no one chosen stops at a toast.
        assertEquals("请选择委派人", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) result.findViewById(R.id.ll_approve_person)).getChildAt(0).performClick();
        chooseStaff(result);
        ViewGroup people = result.findViewById(R.id.ll_approve_person);
        assertEquals(1, people.getChildCount());
        assertEquals("王经理", ((TextView) people.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The send icon opens a second chooser for the copy recipient, whose name then appears
        // beside it.
        AppRun.click(result, R.id.iv_send);
        chooseStaff(result);
        assertEquals("王经理", text(result, R.id.tv_send_name));

        AppRun.click(result, R.id.btn_ok);
        AppRun.settleUntil(result, result::isFinishing);
        BackendStandIn.Request sent = run.backend.last(SUBMIT);
        assertEquals("2", sent.param("approveResult"));
        assertEquals("s-9", sent.param("approveUser"));
        assertEquals("王经理", sent.param("approveUserName"));
        // staffIds carries the copy recipient, who here is the same person as the delegate.
        assertEquals("s-9", sent.param("staffIds"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void aTaskAtItsLastStepOffersOnlyPassAndOthersSeeNoActions() throws Exception {
        // taskStatus 10 is the last step, and its action tab shows only pass.
        ApproveDetailsActivity last = openTask(detail(false, true, "10", ""));
        assertEquals(View.VISIBLE, last.findViewById(R.id.ll_approve_tab).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.ll_delegate).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.ll_reject).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.ll_pass).getVisibility());

        // A second openTask reopens the approvals screen and overwrites main. A task that the user
        // neither started nor handles shows no actions, only recall in the title.
        ApproveDetailsActivity seen = openTask(detail(false, false, "5", ""));
        assertEquals(View.GONE, seen.findViewById(R.id.ll_approve_tab).getVisibility());
        TextView recall = seen.findViewById(R.id.tv_title_ringht);
        assertEquals("撤回", recall.getText().toString());
        run.backend.answer("/rest/wy/work/approve/recall", "{\"resultCode\":1}");
        recall.performClick();
        AppRun.settleUntil(seen, seen::isFinishing);
        assertEquals("task-1", arg(run.backend.last("/rest/wy/work/approve/recall"), "taskId"));
        assertEquals("已撤回", ShadowToast.getTextOfLatestToast());
        assertTrue(seen.isFinishing());
    }

    @Test
    public void theInitiatorRevokesTheInstanceTheBackendNamedAndRemindsAWaitingStepOnce() throws Exception {
        // As initiator, the user sees revoke in the title and a remind button on the waiting step.
        ApproveDetailsActivity mine = openTask(detail(true, false, "5", ""));
        ExpandableListView steps = mine.findViewById(R.id.elv_process);
        View step = steps.getExpandableListAdapter().getGroupView(0, true, null, steps);
        assertEquals(View.VISIBLE, step.findViewById(R.id.ll_remind).getVisibility());
        run.backend.answer("/rest/wy/work/approve/sendRemind", "{\"resultCode\":1}");
        step.findViewById(R.id.ll_remind).performClick();
        AppRun.settleUntil(mine, () -> "提醒成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("task-1", arg(run.backend.last("/rest/wy/work/approve/sendRemind"), "taskId"));
        assertEquals("提醒成功！", ShadowToast.getTextOfLatestToast());
        int sent = run.backend.requests().size();
        // The group view is rebuilt so that it reflects the reminded state. The second tap only
        // toasts that the step was already reminded and sends no request.
        steps.getExpandableListAdapter().getGroupView(0, true, null, steps).findViewById(R.id.ll_remind).performClick();
        AppRun.settle(mine);
        assertEquals("已提醒", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, run.backend.requests().size());

        TextView revoke = mine.findViewById(R.id.tv_title_ringht);
        assertEquals("撤销", revoke.getText().toString());
        run.backend.answer("/rest/wy/work/approve/revoke", "{\"resultCode\":1}");
        revoke.performClick();
        AppRun.settleUntil(mine, mine::isFinishing);
        // Revoke sends the instance id from the detail answer, inst-9, not the inst-1 that the
        // list row passed in.
        assertEquals("inst-9", arg(run.backend.last("/rest/wy/work/approve/revoke"), "instId"));
        assertTrue(mine.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
    }

    @Test
    public void aTasksFormOpensItsTable() throws Exception {
        // more adds tableTitle, which labels the form entry on the detail and titles the table
        // screen.
        ApproveDetailsActivity task = openTask(detail(false, true, "5", ",\"tableTitle\":\"费用明细\""));
        assertEquals("费用明细", text(task, R.id.tv_table_title));
        run.backend.answer("/rest/wy/work/approve/getTaskExtraData",
                "{\"resultCode\":1,\"resultEntity\":[[\"项目\",\"金额\"],[\"保洁\",\"300\"],[\"绿化\",\"120\"]]}");
        AppRun.click(task, R.id.ll_form);
        Activity table = AppRun.next(task);
        AppRun.settleUntil(table, () -> ((TableLayout) table.findViewById(R.id.tl_table)).getChildCount() > 0);
        assertTrue(table instanceof ApproveTableActivity);
        assertEquals("费用明细", text(table, R.id.id_title_center));
        assertEquals("task-1", arg(run.backend.last("/rest/wy/work/approve/getTaskExtraData"), "taskId"));
        assertEquals("table", arg(run.backend.last("/rest/wy/work/approve/getTaskExtraData"), "type"));
        TableLayout rows = table.findViewById(R.id.tl_table);
        assertEquals(3, rows.getChildCount());
        assertEquals("300", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void searchSendsTheTitleCheckedTypesAndStatusAndOpensAFoundTask() throws Exception {
        run.backend.answer(WORK, WORKS);
        // The search screen fills its type boxes from the BIZ_TYPE dictionary answer.
        run.backend.answer("/rest/wy/pub/getDictItemList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"BIZ0001\",\"itemName\":\"行政呈文\"},{\"itemCode\":\"BIZ0002\",\"itemName\":\"费用呈文\"},"
                + "{\"itemCode\":\"BIZ0003\",\"itemName\":\"请假\"}]}");
        ApproveMainActivity main = approvals("BizOa");
        AppRun.click(main, R.id.btn_search);
        Activity search = AppRun.next(main);
        AppRun.settleUntil(search, () -> ((ViewGroup) search.findViewById(R.id.fl_type_tab)).getChildCount() > 0);
        assertTrue(search instanceof SearchApproveActivity);
        assertEquals("BIZ_TYPE", arg(run.backend.last("/rest/wy/pub/getDictItemList"), "DictType"));

        ViewGroup types = search.findViewById(R.id.fl_type_tab);
        // There are four boxes for three dictionary items. Checking children 1 and 3 sends BIZ0001
        // and BIZ0003, so child i stands for item i - 1.
        assertEquals(4, types.getChildCount());
        ((CheckBox) types.getChildAt(1)).setChecked(true);
        ((CheckBox) types.getChildAt(3)).setChecked(true);
        ((RadioButton) ((ViewGroup) search.findViewById(R.id.rg_status)).getChildAt(2)).performClick();
        ((EditText) search.findViewById(R.id.et_search)).setText("采购");
        // Searching sends the checked codes joined by commas, the typed title as instName, status
        // 1 for the third status button, and searchAll 1.
        AppRun.click(search, R.id.btn_ok);
        AppRun.settleUntil(search, () -> ((ListView) search.findViewById(R.id.search_worl_list)).getAdapter() != null);

        BackendStandIn.Request asked = run.backend.last(WORK);
        assertEquals("BizOa", arg(asked, "bizKind"));
        assertEquals("采购", arg(asked, "instName"));
        assertEquals("BIZ0001,BIZ0003", arg(asked, "bizCodes"));
        assertEquals("1", arg(asked, "status"));
        assertEquals("1", arg(asked, "searchAll"));
        ListView found = search.findViewById(R.id.search_worl_list);
        // The rejected second task shows the rejected-state label in its row.
        assertEquals("审批驳回", ((TextView) row(found, 1).findViewById(R.id.tv_state)).getText().toString());
        row(found, 1).performClick();
        Activity task = AppRun.next(search);
        assertEquals("task-2", task.getIntent().getStringExtra("taskId"));
    }

    @Test
    public void theStaffChooserKeepsChosenPeopleAsHistoryThatCanBeDeleted() throws Exception {
        Activity chooser = AppRun.open(ApproveStaffChooseActivity.class);
        AppRun.click(chooser, R.id.btn_searcher);
        // An empty search box and a confirm with no one chosen each stop at their own toast.
        assertEquals("请输入搜索姓名", ShadowToast.getTextOfLatestToast());
        AppRun.click(chooser, R.id.id_title_ringht);
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());

        run.backend.answer("/rest/wy/work/public/getStaffList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-9\",\"staffName\":\"王经理\"},{\"staffId\":\"s-8\",\"staffName\":\"王主管\"}]}");
        ((EditText) chooser.findViewById(R.id.et_search)).setText("王");
        AppRun.click(chooser, R.id.btn_searcher);
        AppRun.settleUntil(chooser, () -> ((ListView) chooser.findViewById(R.id.list_person)).getAdapter().getCount() == 2);
        // The search term is sent as simpleParam.
        assertEquals("王", run.backend.last("/rest/wy/work/public/getStaffList").param("simpleParam"));
        row(chooser.findViewById(R.id.list_person), 1).performClick();
        AppRun.click(chooser, R.id.id_title_ringht);
        // The chosen person comes back as a Staff extra. Choosing also saves that person, which is
        // why the reopened chooser lists them as history.
        assertEquals("s-8", ((Staff) shadowOf(chooser).getResultIntent().getSerializableExtra("choose_staff")).getStaffId());
        // A second person is saved directly so that history holds two and one is left after the
        // deletion below.
        Staff other = new Staff("s-7", "赵工");
        other.save();

        run.backend.answer("/rest/wy/work/public/getStaffInfoList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-8\",\"staffName\":\"王主管\",\"onJobStatus\":\"on\"},"
                + "{\"staffId\":\"s-7\",\"staffName\":\"赵工\",\"onJobStatus\":\"out\"}]}");
        Activity again = AppRun.open(ApproveStaffChooseActivity.class);
        // On opening, the chooser asks for the current details of each saved person, with the ids
        // joined by commas in saved order.
        assertEquals("s-8,s-7", AppRun.request(again, "/rest/wy/work/public/getStaffInfoList").param("simpleParam"));
        ListView history = again.findViewById(R.id.list_person);
        // The history rows appear before this answer arrives. Waiting until the job status is set
        // waits for the refresh, after which status on is shown as in post.
        AppRun.settleUntil(again, () -> ((Staff) history.getAdapter().getItem(0)).getOnJobStatus() != null);
        assertEquals("王主管(在岗)", ((TextView) row(history, 0).findViewById(R.id.tv_link_name)).getText().toString());

        // A long press asks for confirmation. Confirming deletes the person from both the database
        // and the list, leaving only s-7.
        row(history, 0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(again);
        assertEquals(1, DataSupport.findAll(Staff.class).size());
        assertEquals("s-7", DataSupport.findAll(Staff.class).get(0).getStaffId());
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void reportingAnEventSendsTheChosenProjectKindDegreeAndTime() throws Exception {
        run.backend.answer(WORK, "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"x-y\",\"xqName\":\"阳光小区\"},{\"xqId\":\"x-b\",\"xqName\":\"北辰花园\"}]}");
        run.backend.answer("/rest/wy/pub/getDictItemList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"k-1\",\"itemName\":\"设备故障\"},{\"itemCode\":\"k-2\",\"itemName\":\"紧急\"}]}");
        run.backend.answer("/rest/wy/work/accident/accidentSubmit", "{\"resultCode\":1}");
        ApproveMainActivity main = approvals("BizEvent");
        // For BizEvent the title's right button is visible, and it opens AddEventActivity for a
        // result.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_title_ringht).getVisibility());
        AppRun.click(main, R.id.btn_title_ringht);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        AddEventActivity add = AppRun.open(AddEventActivity.class, asked.intent);
        AppRun.settle(add);

        AppRun.click(add, R.id.btn_ok);
        // Validation checks the project first. The time check only comes up after the title, type
        // and degree are filled in.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_select_project);
        // Index 1 of the project popup is the second project, which is sent as x-b.
        pick(add, 1);
        ((EditText) add.findViewById(R.id.et_title)).setText("水泵漏水");
        AppRun.click(add, R.id.ll_select_type);
        // Type and degree read the same dictionary answer here, so type 0 is k-1 and degree 1 is
        // k-2.
        pick(add, 0);
        AppRun.click(add, R.id.ll_select_degree);
        pick(add, 1);
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_select_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 here is the third month in the sent
        // accidentDate.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time dialog that follows the date confirmation show before it is fetched
        // as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(add);
        assertEquals("北辰花园", text(add, R.id.tv_project));
        ((EditText) add.findViewById(R.id.et_content)).setText("B1泵房水泵漏水");
        AppRun.click(add, R.id.btn_ok);
        AppRun.settleUntil(add, add::isFinishing);

        BackendStandIn.Request sent = run.backend.last("/rest/wy/work/accident/accidentSubmit");
        assertEquals("x-b", sent.param("xqId"));
        assertEquals("k-1", sent.param("accidentType"));
        assertEquals("k-2", sent.param("emergencyDegree"));
        assertEquals("2024-03-05 08:15", sent.param("accidentDate"));
        assertEquals("水泵漏水", sent.param("accidentName"));
        assertEquals("B1泵房水泵漏水", sent.param("accidentContent"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
    }

    /**
     * The popup list's item listener gets a null view and id 0, so picking this way relies on that
     * listener reading only the position.
     */
    private static void pick(Activity activity, int position) throws Exception {
        Dialog popup = ShadowDialog.getLatestDialog();
        ((ListView) popup.findViewById(R.id.lv_popup_select)).performItemClick(null, position, 0);
        AppRun.settle(activity);
    }

    @Test
    public void aShownTaskThatIsGivenAnotherTaskLoadsTheOtherTask() throws Exception {
        run.backend.answer(DETAIL, detail(false, true, "5", ""));
        Intent first = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class)
                .putExtra("taskId", "task-1").putExtra("instId", "inst-1");
        // Built directly instead of through AppRun.open so that the controller is kept for
        // newIntent.
        ActivityController<ApproveDetailsActivity> shown = Robolectric.buildActivity(ApproveDetailsActivity.class, first).setup();
        ApproveDetailsActivity task = shown.get();
        assertEquals("task-1", arg(AppRun.request(task, DETAIL), "taskId"));

        // Delivering a new intent to the shown screen loads the detail of the task it names. The
        // wait counts detail requests until the second one is recorded.
        shown.newIntent(new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class)
                .putExtra("taskId", "task-2").putExtra("instId", "inst-2"));
        AppRun.settleUntil(task, () -> run.backend.requests(DETAIL).size() == 2);
        assertEquals("task-2", arg(AppRun.request(task, DETAIL), "taskId"));
    }
}
