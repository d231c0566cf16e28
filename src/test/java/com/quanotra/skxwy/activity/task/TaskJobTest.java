/*
 * Drives the task screens under Robolectric: a list screen with three paged task lists, a details
 * screen loaded by task id, the screens its popup menu and title button open (finish, appoint,
 * remark, revoke, arrival), and a temporary dispatch screen. Each test first registers the
 * backend's answer for each path, then opens or taps a screen. It then reads the params the
 * backend captured and checks what the screen shows. Results are handed from child screens to
 * parents to check which screen reloads and which one finishes. The AppRun in run is created fresh
 * for every test and closed after it.
 */
package com.quanotra.skxwy.activity.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.service.ServiceChangeActivity;
import com.quanotra.skxwy.activity.service.ServiceRemarkActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONException;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.type;

/** My tasks (the menu's AppWyMyJob): the three task lists, a task's details and what is done with it. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobTest {

    /**
     * The list screen asks this path once per page, telling the pages apart only by queryKind
     * inside simpleArgs; the tests see waitProcess, myDispatch and processed.
     */
    private static final String LIST = "/rest/wy/sr/task/getMyTaskListV2";
    /**
     * Answered with the task built by task(...) or WAITING; the details screen sends the task id
     * as simpleParam, as the first test checks.
     */
    private static final String DETAILS = "/rest/wy/sr/task/getServInfo";
    /**
     * Enough for a send to count as accepted; screens that only submit read no entity from it.
     */
    private static final String OK = "{\"resultCode\":1}";
    /**
     * Two tasks, the second with empty taskName and taskInfo, so the list's fallback text and
     * hidden address can be checked. The test counts three adapter items for these two tasks and
     * reads the task rows at children 1 and 2.
     */
    private static final String TASKS = "{\"resultCode\":1,\"resultList\":["
            + "{\"taskId\":\"task-1\",\"taskName\":\"1栋1单元101\",\"taskInfo\":\"厨房水管漏水\",\"taskTypeName\":\"报修\","
            + "\"statusName\":\"待处理\",\"dispatchTime\":\"2024-03-01 10:00\"},"
            + "{\"taskId\":\"task-2\",\"taskName\":\"\",\"taskInfo\":\"\",\"taskTypeName\":\"临时任务\","
            + "\"statusName\":\"待处理\",\"dispatchTime\":\"2024-03-02 09:00\"}]}";

    /**
     * Made anew by signIn for each test; tests register answers on run.backend and read its
     * captured requests from there.
     */
    private AppRun run;

    /**
     * The saved user's token t-1 is what the first list request is checked to carry as tokenId.
     */
    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.setStaffId("s-1");
        user.setUserName("张三");
        user.save();
    }

    /**
     * APPCache.user is static, so it outlives the test instance unless cleared here; the next test
     * then starts without a user until signIn saves one.
     */
    @After
    public void stop() {
        run.close();
        APPCache.user = null;
    }

    /** A task as the details request answers it; extra base fields as "key":"value" pairs. */
    private static String task(String baseInfo) {
        // baseInfo is spliced in after reqMsg with a comma already placed before it and the
        // closing brace after it, so callers pass bare pairs with no leading or trailing comma.
        // For example, task("\"taskState\":\"processed\"") ends the object with ...reqMsg, then
        // taskState. Fees, parts, process steps and images are all empty, and the details title is
        // built from srItemName, subitemName and orderNo.
        return "{\"resultCode\":1,\"resultEntity\":{\"baseInfo\":{\"servId\":\"serv-1\",\"srItemId\":\"SrRepair\","
                + "\"srItemName\":\"报修\",\"subitemName\":\"水管\",\"orderNo\":\"NO-1\",\"custName\":\"李四\","
                + "\"custMobile\":\"13800000002\",\"assetName\":\"1栋1单元101\",\"reqTime\":\"2024-03-01 10:00\","
                + "\"reqMsg\":\"厨房水管漏水\"," + baseInfo + "},"
                + "\"feeInfos\":{\"initAmout\":\"0\",\"payAmount\":\"0\"},\"addressInfo\":{},\"partsList\":[],"
                + "\"processInfos\":[],\"reqImages\":[]}}";
    }

    /**
     * A waiting PG task of kind PersonalRepair that needs no arrival; with it the menu shows
     * ll_linearLayout1 and ll_linearLayout5 and hides ll_linearLayout4. The finish screen receives
     * repairKind and taskType as extras.
     */
    private static final String WAITING = task("\"taskState\":\"waitProcess\",\"status\":\"DOING\",\"taskType\":\"PG\","
            + "\"repairKind\":\"PersonalRepair\",\"needPresent\":\"0\"");

    /**
     * Both text helpers cast to TextView, so passing an id of another view type fails with a
     * ClassCastException instead of a failed assertion.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only the newest toast is read, so each check must follow the action that raised it before
     * another toast can replace it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The request on path sent after the first `before` ones, once its answer is in. */
    private BackendStandIn.Request after(Activity activity, String path, int before) throws InterruptedException {
        // The predicate keeps only requests whose position in the path's captured list is at least
        // before. For example, with before = 2 the first two requests are skipped and the wait
        // ends on the third one's answer.
        return AppRun.request(activity, path, r -> run.backend.requests(path).indexOf(r) >= before);
    }

    /** Taps id and lets the screen run until its request reaches path (uploads run on threads first). */
    private BackendStandIn.Request send(Activity activity, int id, String path) throws Exception {
        // The count is taken before the tap so the wait matches the request this tap causes, not
        // one sent earlier on the same path.
        int before = run.backend.requests(path).size();
        activity.findViewById(id).performClick();
        return after(activity, path, before);
    }

    private JSONObject args(String path) throws Exception {
        // Reads the last request on path, so the caller must already have waited for it (send
        // does); with no request recorded the call fails.
        return new JSONObject(run.backend.last(path).param("simpleArgs"));
    }

    /** The value of a key in a request's simpleArgs, or "" when it has none. */
    private static String arg(BackendStandIn.Request r, String key) {
        // optString gives "" for a missing key. The JSONException is rethrown as an
        // AssertionError, so a malformed simpleArgs fails the test and the predicates that call
        // arg need no throws clause.
        try {
            return new JSONObject(r.param("simpleArgs")).optString(key);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The last list request for the given kind of task, once answered (the pages load side by side). */
    private static BackendStandIn.Request listRequest(Activity activity, String kind) throws Exception {
        // Matching on queryKind keeps a request from another page, which may load at the same
        // time, from ending the wait.
        return AppRun.request(activity, LIST, r -> kind.equals(arg(r, "queryKind")));
    }

    /** The list of the page at index in the screen's pager. */
    private static ListView page(FragmentActivity activity, int index) {
        // The list is looked up in the view of the fragment the adapter returns for index, so that
        // fragment must already have a view; callers wait for its request or tap its tab first.
        ViewPager pager = activity.findViewById(R.id.vp_fragment);
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        return view.findViewById(R.id.lv_list);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) throws InterruptedException {
        // The child's own starting intent is passed as the request, so Robolectric can find the
        // request code the parent used when it started the child. settle then lets the parent
        // react, for example by reloading or finishing.
        ShadowActivity child = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), child.getResultCode(), child.getResultIntent());
        AppRun.settle(to);
    }

    /** What a staff picker hands back for the one chosen. */
    private static Intent chosen(String staffId, String name) {
        // Only id and name are set; the screens under test read the name for display
        // (tv_inside_name) and the id for staffId in the request.
        Staff staff = new Staff();
        staff.setStaffId(staffId);
        staff.setStaffName(name);
        Bundle bundle = new Bundle();
        bundle.putSerializable("choose_staff", staff);
        return new Intent().putExtras(bundle);
    }

    /** Taps the picker row of a screen and answers it with the staff chosen there. */
    private static void pick(Activity activity, int row, String staffId, String name) throws Exception {
        // Checks that the row opens ApproveStaffChooseActivity, then answers it with RESULT_OK and
        // settles so the chosen name shows before the next step.
        AppRun.click(activity, row);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, chosen(staffId, name));
        AppRun.settle(activity);
    }

    /**
     * The details screen's menu appears as a popup after btn_finish is tapped; this reads the
     * newest one from the application shadow.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The task list of the menu, with the first row's details opened. */
    private TaskDetailsActivity detailsFromList(TaskActivity tasks) throws Exception {
        // The waiting list must answer before the tap, because child 1, the first task row, exists
        // only then. After the details screen opens, the wait on DETAILS lets its views fill, so
        // LIST and DETAILS answers must both be registered beforehand.
        listRequest(tasks, "waitProcess");
        page(tasks, 0).getChildAt(1).performClick();
        Activity details = AppRun.next(tasks);
        assertTrue(details instanceof TaskDetailsActivity);
        AppRun.request(details, DETAILS);
        return (TaskDetailsActivity) details;
    }

    /**
     * The first list request carries token, page 1 and a simpleArgs holding only the queryKind.
     * The second task's empty fields fall back to placeholder text with the address hidden. A row
     * passes taskId and its type name as title, and the title line combines item, subitem and
     * order number as 【报修】水管 | NO-1. The phone tap asks for a permission; granting it with the
     * same request code starts ACTION_CALL to tel: plus custMobile.
     */
    @Test
    public void theMenuShowsWaitingTasksAndARowOpensItsDetails() throws Exception {
        run.backend.answer(LIST, TASKS);
        run.backend.answer(DETAILS, WAITING);
        TaskActivity tasks = AppRun.open(TaskActivity.class);

        BackendStandIn.Request first = listRequest(tasks, "waitProcess");
        assertEquals("t-1", first.param("tokenId"));
        assertEquals("1", first.param("page"));
        assertEquals("{\"queryKind\":\"waitProcess\"}", first.param("simpleArgs"));
        ListView rows = page(tasks, 0);
        assertEquals(3, rows.getAdapter().getCount());
        View row1 = rows.getChildAt(1), row2 = rows.getChildAt(2);
        assertEquals("报修", text(row1, R.id.tv_type));
        assertEquals("厨房水管漏水", text(row1, R.id.tv_content));
        assertEquals("1栋1单元101", text(row1, R.id.tv_address));
        assertEquals("无内容", text(row2, R.id.tv_content));
        assertEquals(View.GONE, row2.findViewById(R.id.tv_address).getVisibility());

        TaskDetailsActivity details = detailsFromList(tasks);
        assertEquals("task-1", details.getIntent().getStringExtra("taskId"));
        assertEquals("报修", details.getIntent().getStringExtra("title"));
        assertEquals("task-1", run.backend.last(DETAILS).param("simpleParam"));
        assertEquals("【报修】水管 | NO-1", text(details, R.id.tv_type));
        assertEquals("李四", text(details, R.id.tv_staff_name));
        assertEquals("去处理", text(details, R.id.btn_finish));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_finish).getVisibility());
        assertEquals("撤销", text(details, R.id.tv_title_ringht));

        AppRun.click(details, R.id.tv_telephone);
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    /**
     * The right check is asked with code SYS.TASK.LOOK.OPER and answered with the string "true".
     * The second tab then shows the mine/all switch and first asks with queryType myself. Checking
     * cb_if_all sends a new request with queryType all and page back at 1. The predicate needs
     * both keys so the earlier myself request cannot end the wait.
     */
    @Test
    public void theAssignedTabAsksForMineOrEveryonesWhenTheUserMaySeeAll() throws Exception {
        run.backend.answer(LIST, TASKS);
        run.backend.answer("/rest/wy/pub/checkRight", "{\"resultCode\":1,\"resultEntity\":\"true\"}");
        TaskActivity tasks = AppRun.open(TaskActivity.class);
        assertEquals("SYS.TASK.LOOK.OPER", AppRun.request(tasks, "/rest/wy/pub/checkRight").param("simpleParam"));

        AppRun.click(tasks, R.id.tv_2);
        ListView rows = page(tasks, 1);
        assertEquals(View.VISIBLE, rows.findViewById(R.id.ll_change_data).getVisibility());
        JSONObject mine = new JSONObject(listRequest(tasks, "myDispatch").param("simpleArgs"));
        assertEquals("myself", mine.getString("queryType"));

        ((CheckBox) rows.findViewById(R.id.cb_if_all)).setChecked(true);
        BackendStandIn.Request all = AppRun.request(tasks, LIST,
                r -> "myDispatch".equals(arg(r, "queryKind")) && "all".equals(arg(r, "queryType")));
        assertEquals("all", new JSONObject(all.param("simpleArgs")).getString("queryType"));
        assertEquals("1", all.param("page"));
    }

    /**
     * A "false" right answer hides the switch on the third tab, and an empty resultList shows the
     * no-content block held by the list's parent. A later answer with resultCode -1 makes the
     * reload caused by tapping the first tab show resultMsg as a toast. loads is counted before
     * that tap so the wait ends on the new request.
     */
    @Test
    public void aTaskWithNoRightToSeeAllOrNoRowsShowsNeither() throws Exception {
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/pub/checkRight", "{\"resultCode\":1,\"resultEntity\":\"false\"}");
        TaskActivity tasks = AppRun.open(TaskActivity.class);
        AppRun.click(tasks, R.id.tv_3);
        ListView rows = page(tasks, 2);
        assertEquals(View.GONE, rows.findViewById(R.id.ll_change_data).getVisibility());
        listRequest(tasks, "processed");
        View empty = ((View) rows.getParent()).findViewById(R.id.ll_no_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无任务", text(empty, R.id.tv_no_content));

        run.backend.answer(LIST, "{\"resultCode\":-1,\"resultMsg\":\"登录已过期\"}");
        int loads = run.backend.requests(LIST).size();
        AppRun.click(tasks, R.id.tv_1);
        after(tasks, LIST, loads);
        assertEquals("登录已过期", toast());
    }

    /**
     * A finish with fees: 50 + 12.5 shows as ￥62.50 and goes out as top-level params, not
     * simpleArgs. Amounts are compared as numbers with a tolerance, so their text format is not
     * fixed by this test. With no photos, picUrlList is absent. The finish screen ends with
     * RESULT_OK, which makes the details screen finish too. Handing that on to the list adds
     * exactly one list request, for waitProcess only.
     */
    @Test
    public void finishingATaskWithFeesClosesItsDetailsAndReloadsTheList() throws Exception {
        run.backend.answer(LIST, TASKS);
        run.backend.answer(DETAILS, WAITING);
        run.backend.answer("/rest/wy/sr/task/finishTask", OK);
        TaskActivity tasks = AppRun.open(TaskActivity.class);
        TaskDetailsActivity details = detailsFromList(tasks);

        AppRun.click(details, R.id.btn_finish);
        View menu = popup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_linearLayout1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_linearLayout4).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_linearLayout5).getVisibility());
        menu.findViewById(R.id.ll_linearLayout1).performClick();
        Activity finish = AppRun.next(details);
        assertTrue(finish instanceof TaskFinishActivity);
        assertEquals("PersonalRepair", finish.getIntent().getStringExtra("repairKind"));
        assertEquals("PG", finish.getIntent().getStringExtra("task_type"));

        type(finish, R.id.et_content, "已更换水管");
        type(finish, R.id.et_fee_service, "50");
        type(finish, R.id.et_fee_other, "12.5");
        type(finish, R.id.et_fee_details, "配件费");
        assertEquals("￥62.50", text(finish, R.id.tv_total_fee));
        send(finish, R.id.tv_submit, "/rest/wy/sr/task/finishTask");

        BackendStandIn.Request sent = run.backend.last("/rest/wy/sr/task/finishTask");
        assertEquals("task-1", sent.param("taskId"));
        assertEquals("已更换水管", sent.param("processDesc"));
        assertEquals("1", sent.param("hasFee"));
        assertEquals(50.0, Double.parseDouble(sent.param("servFeeAmount")), 0.001);
        assertEquals(12.5, Double.parseDouble(sent.param("otherFeeAmount")), 0.001);
        assertEquals("配件费", sent.param("otherFeeDesc"));
        assertEquals("0", sent.param("flagRec"));
        assertEquals("finish", sent.param("busiType"));
        assertNull(sent.param("picUrlList"));
        assertTrue(finish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());

        back(finish, details);
        assertTrue(details.isFinishing());
        int loads = run.backend.requests(LIST).size();
        back(details, tasks);
        after(tasks, LIST, loads);
        assertEquals(loads + 1, run.backend.requests(LIST).size());
        assertEquals("{\"queryKind\":\"waitProcess\"}", run.backend.last(LIST).param("simpleArgs"));
    }

    /**
     * Submit checks run in this order: remark text, at least one fee, a description when the other
     * fee is set, then a total above 0. Other fee 0 with no service fee gives a total of 0 and is
     * refused, and none of these refusals sends anything. With no fee chosen, the fee block hides
     * and hasFee 0 is sent without otherFeeAmount or flagRec. A refused answer shows resultMsg and
     * leaves the screen open with submit clickable again. A PublicRepair task hides ll_foot.
     */
    @Test
    public void aFinishIsCheckedBeforeItIsSentAndNoFeeSendsNone() throws Exception {
        run.backend.answer("/rest/wy/sr/task/finishTask", "{\"resultCode\":-1,\"resultMsg\":\"任务已完成\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFinishActivity.class)
                .putExtra("taskId", "task-1").putExtra("repairKind", "PersonalRepair").putExtra("srItemId", "SrRepair");
        TaskFinishActivity finish = AppRun.open(TaskFinishActivity.class, intent);
        AppRun.click(finish, R.id.tv_submit);
        assertEquals("请输入备注信息", toast());
        type(finish, R.id.et_content, "已处理");
        AppRun.click(finish, R.id.tv_submit);
        assertEquals("服务费和其他费用至少填一项", toast());
        type(finish, R.id.et_fee_other, "5");
        AppRun.click(finish, R.id.tv_submit);
        assertEquals("请输入其他费用描述", toast());
        type(finish, R.id.et_fee_other, "0");
        type(finish, R.id.et_fee_details, "无");
        AppRun.click(finish, R.id.tv_submit);
        assertEquals("合计应收款必须大于0", toast());
        assertNull(run.backend.last("/rest/wy/sr/task/finishTask"));

        ((RadioButton) finish.findViewById(R.id.rb_none_fee)).setChecked(true);
        assertEquals(View.GONE, finish.findViewById(R.id.ll_fee).getVisibility());
        send(finish, R.id.tv_submit, "/rest/wy/sr/task/finishTask");
        BackendStandIn.Request sent = run.backend.last("/rest/wy/sr/task/finishTask");
        assertEquals("0", sent.param("hasFee"));
        assertNull(sent.param("otherFeeAmount"));
        assertNull(sent.param("flagRec"));
        assertEquals("任务已完成", toast());
        assertFalse(finish.isFinishing());
        assertTrue(finish.findViewById(R.id.tv_submit).isClickable());

        Intent other = new Intent(intent).putExtra("repairKind", "PublicRepair");
        TaskFinishActivity plain = AppRun.open(TaskFinishActivity.class, other);
        assertEquals(View.GONE, plain.findViewById(R.id.ll_foot).getVisibility());
    }

    /**
     * A lone "." in the service fee is read as 0, so the total stays ￥0.00 and servFeeAmount goes
     * out as 0. The other fee of 5 alone makes the total positive, so the submit goes through.
     */
    @Test
    public void aFeeThatIsOnlyAPointCountsAsZero() throws Exception {
        run.backend.answer("/rest/wy/sr/task/finishTask", OK);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFinishActivity.class)
                .putExtra("taskId", "task-1").putExtra("repairKind", "PersonalRepair").putExtra("srItemId", "SrRepair");
        TaskFinishActivity finish = AppRun.open(TaskFinishActivity.class, intent);
        type(finish, R.id.et_content, "已处理");
        type(finish, R.id.et_fee_service, ".");
        assertEquals("￥0.00", text(finish, R.id.tv_total_fee));
        type(finish, R.id.et_fee_other, "5");
        type(finish, R.id.et_fee_details, "配件费");
        send(finish, R.id.tv_submit, "/rest/wy/sr/task/finishTask");
        BackendStandIn.Request sent = run.backend.last("/rest/wy/sr/task/finishTask");
        assertEquals(0.0, Double.parseDouble(sent.param("servFeeAmount")), 0.001);
        assertEquals(5.0, Double.parseDouble(sent.param("otherFeeAmount")), 0.001);
    }

    /**
     * The list's title button opens the temporary dispatch screen. An internal receiver is
     * required before the remark. The dispatch sends the picked staffId with userType Inner and
     * the remark as taskDesc. Once it finishes, handing its result to the list adds one list
     * request.
     */
    @Test
    public void aTemporaryTaskGoesToTheChosenStaffAndTheListReloads() throws Exception {
        run.backend.answer(LIST, TASKS);
        run.backend.answer("/rest/wy/sr/task/dispatchTask", OK);
        TaskActivity tasks = AppRun.open(TaskActivity.class);
        AppRun.click(tasks, R.id.id_title_ringht);
        Activity temporary = AppRun.next(tasks);
        assertTrue(temporary instanceof TemporaryTaskActivity);
        assertEquals("临时派工", text(temporary, R.id.id_title_center));

        AppRun.click(temporary, R.id.btn_submit);
        assertEquals("请选择内部接单人", toast());
        pick(temporary, R.id.ll_person_choose1, "s-2", "李四");
        assertEquals("李四", text(temporary, R.id.tv_inside_name));
        AppRun.click(temporary, R.id.btn_submit);
        assertEquals("请输入备注", toast());
        type(temporary, R.id.rt_content, "清理地下车库积水");
        send(temporary, R.id.btn_submit, "/rest/wy/sr/task/dispatchTask");

        JSONObject sent = args("/rest/wy/sr/task/dispatchTask");
        assertEquals("s-2", sent.getString("staffId"));
        assertEquals("Inner", sent.getString("userType"));
        assertEquals("清理地下车库积水", sent.getString("taskDesc"));
        assertTrue(temporary.isFinishing());
        int loads = run.backend.requests(LIST).size();
        back(temporary, tasks);
        after(tasks, LIST, loads);
        assertEquals(loads + 1, run.backend.requests(LIST).size());
    }

    /**
     * Option ll_linearLayout3 opens the appoint screen for the task. With the outside choice, the
     * receiver's typed name is checked before the internal person in charge, picked through
     * ll_person_choose2. The request carries userType Outer, that name as userName and the
     * internal staffId. Unlike a finish, the result reloads the details once and leaves them open.
     */
    @Test
    public void aTaskIsHandedToAnOutsideReceiverAndItsDetailsReload() throws Exception {
        run.backend.answer(LIST, TASKS);
        run.backend.answer(DETAILS, WAITING);
        run.backend.answer("/rest/wy/sr/task/appointTask", OK);
        TaskDetailsActivity details = detailsFromList(AppRun.open(TaskActivity.class));
        AppRun.click(details, R.id.btn_finish);
        popup().getContentView().findViewById(R.id.ll_linearLayout3).performClick();
        Activity appoint = AppRun.next(details);
        assertEquals("委派", text(appoint, R.id.id_title_center));
        assertEquals("task-1", appoint.getIntent().getStringExtra("taskId"));

        ((RadioButton) appoint.findViewById(R.id.rb_outside)).setChecked(true);
        type(appoint, R.id.rt_content, "请外包单位处理");
        AppRun.click(appoint, R.id.btn_submit);
        assertEquals("请填写外部接单人", toast());
        type(appoint, R.id.et_out_staff, "王师傅");
        AppRun.click(appoint, R.id.btn_submit);
        assertEquals("请选择内部负责人", toast());
        pick(appoint, R.id.ll_person_choose2, "s-3", "王五");
        send(appoint, R.id.btn_submit, "/rest/wy/sr/task/appointTask");

        JSONObject sent = args("/rest/wy/sr/task/appointTask");
        assertEquals("task-1", sent.getString("taskId"));
        assertEquals("s-3", sent.getString("staffId"));
        assertEquals("Outer", sent.getString("userType"));
        assertEquals("王师傅", sent.getString("userName"));
        assertTrue(appoint.isFinishing());
        int loads = run.backend.requests(DETAILS).size();
        back(appoint, details);
        after(details, DETAILS, loads);
        assertEquals(loads + 1, run.backend.requests(DETAILS).size());
        assertFalse(details.isFinishing());
    }

    /**
     * Option ll_linearLayout2 opens ServiceRemarkActivity, which sends busiId, busiType Task and
     * msgInfo; its result reloads the details once. The title button opens ServiceChangeActivity
     * for revoking: an empty reason is refused, and the request carries processInfo and busiType
     * revoke. Its result closes the details with RESULT_OK.
     */
    @Test
    public void aRemarkReloadsTheDetailsAndARevokeClosesThem() throws Exception {
        run.backend.answer(LIST, TASKS);
        run.backend.answer(DETAILS, WAITING);
        run.backend.answer("/rest/wy/sr/task/remark", OK);
        run.backend.answer("/rest/wy/sr/task/revokeTask", OK);
        TaskDetailsActivity details = detailsFromList(AppRun.open(TaskActivity.class));

        AppRun.click(details, R.id.btn_finish);
        popup().getContentView().findViewById(R.id.ll_linearLayout2).performClick();
        Activity remark = AppRun.next(details);
        assertTrue(remark instanceof ServiceRemarkActivity);
        assertEquals("任务备注", text(remark, R.id.id_title_center));
        type(remark, R.id.et_info, "已联系业主");
        send(remark, R.id.tv_submit, "/rest/wy/sr/task/remark");
        JSONObject note = args("/rest/wy/sr/task/remark");
        assertEquals("task-1", note.getString("busiId"));
        assertEquals("Task", note.getString("busiType"));
        assertEquals("已联系业主", note.getString("msgInfo"));
        int loads = run.backend.requests(DETAILS).size();
        back(remark, details);
        after(details, DETAILS, loads);
        assertEquals(loads + 1, run.backend.requests(DETAILS).size());

        AppRun.click(details, R.id.id_title_ringht);
        Activity revoke = AppRun.next(details);
        assertTrue(revoke instanceof ServiceChangeActivity);
        assertEquals("撤销", text(revoke, R.id.id_title_center));
        AppRun.click(revoke, R.id.btn_submit);
        assertEquals("请输入撤销说明", toast());
        type(revoke, R.id.rt_content, "重复派发");
        send(revoke, R.id.btn_submit, "/rest/wy/sr/task/revokeTask");
        JSONObject sent = args("/rest/wy/sr/task/revokeTask");
        assertEquals("task-1", sent.getString("taskId"));
        assertEquals("重复派发", sent.getString("processInfo"));
        assertEquals("revoke", sent.getString("busiType"));
        back(revoke, details);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    /**
     * For this LS task with needPresent 1, the menu shows only the arrival option
     * ll_linearLayout4, and the arrival screen refuses a submit until the door-number photo is
     * there. The answer is then changed to a processed, DONE task before a second details screen
     * opens. loads, counted before, makes the wait end on that screen's own request. That screen
     * hides btn_finish and shows no title-button text.
     */
    @Test
    public void theMenuOffersArrivalBeforeWorkBeginsAndNothingOnAClosedTask() throws Exception {
        run.backend.answer(DETAILS, task("\"taskState\":\"waitProcess\",\"status\":\"DOING\",\"taskType\":\"LS\","
                + "\"needPresent\":\"1\""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class).putExtra("taskId", "task-1");
        TaskDetailsActivity details = AppRun.open(TaskDetailsActivity.class, intent);
        AppRun.request(details, DETAILS);
        AppRun.click(details, R.id.btn_finish);
        View menu = popup().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_linearLayout4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_linearLayout1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ll_linearLayout5).getVisibility());
        menu.findViewById(R.id.ll_linearLayout4).performClick();
        Activity arrival = AppRun.next(details);
        assertTrue(arrival instanceof PresentAffirmActivity);
        assertEquals("task-1", arrival.getIntent().getStringExtra("taskId"));
        AppRun.click(arrival, R.id.tv_submit);
        assertEquals("请上传门牌号照片", toast());

        run.backend.answer(DETAILS, task("\"taskState\":\"processed\",\"status\":\"DONE\",\"taskType\":\"PG\""));
        int loads = run.backend.requests(DETAILS).size();
        TaskDetailsActivity closed = AppRun.open(TaskDetailsActivity.class, intent);
        after(closed, DETAILS, loads);
        assertEquals(View.GONE, closed.findViewById(R.id.btn_finish).getVisibility());
        assertTrue(text(closed, R.id.tv_title_ringht).isEmpty()
                || closed.findViewById(R.id.tv_title_ringht).getVisibility() != View.VISIBLE);
    }

    /** A photo file as the camera leaves it. */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static ArrayList<LocalMedia> shot(String path) {
        // Path and real path are both set to the same file, giving the one-item list that the
        // screens read as a camera or gallery result.
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setRealPath(path);
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        return list;
    }

    /**
     * Permissions are granted first so the photo actions are not held up by a prompt. The door
     * photo comes back under extra_result_media, and the wait ends once the image view's drawable
     * changes, since the picture appears only after settling. The door photo alone is refused with
     * a second toast. A site photo is added through the grid's dialog and the selector's result
     * listener, then the test waits for two grid items. Both URLs must start with the backend base
     * URL, so the uploads finish before present is sent. Arrival then closes the details screen.
     */
    @Test
    public void arrivalIsConfirmedWithTheDoorAndSitePhotosAndClosesTheDetails() throws Exception {
        run.backend.answer(DETAILS, task("\"taskState\":\"waitProcess\",\"status\":\"DOING\",\"taskType\":\"PG\","
                + "\"needPresent\":\"1\""));
        run.backend.answer("/rest/wy/sr/task/present", OK);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class).putExtra("taskId", "task-1");
        TaskDetailsActivity details = AppRun.open(TaskDetailsActivity.class, intent);
        AppRun.request(details, DETAILS);
        AppRun.click(details, R.id.btn_finish);
        popup().getContentView().findViewById(R.id.ll_linearLayout4).performClick();
        Activity arrival = AppRun.next(details);

        AppRun.click(arrival, R.id.iv_house_number);
        Intent camera = shadowOf(arrival).getNextStartedActivity();
        ImageView door = arrival.findViewById(R.id.iv_house_number);
        Drawable before = door.getDrawable();
        shadowOf(arrival).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", shot(photo("door.jpg"))));
        AppRun.settleUntil(arrival, () -> door.getDrawable() != before);
        AppRun.click(arrival, R.id.tv_submit);
        assertEquals("最少拍摄或选择一张照片", toast());

        GridView grid = arrival.findViewById(R.id.gv_imagelist);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppRun.settle(arrival);
        Dialog choice = ShadowDialog.getLatestDialog();
        ((AlertDialog) choice).getListView().performItemClick(null, 0, 0);
        AppRun.settle(arrival);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(shot(photo("site.jpg")));
        AppRun.settleUntil(arrival, () -> grid.getAdapter().getCount() == 2);

        type(arrival, R.id.et_content, "已到场");
        send(arrival, R.id.tv_submit, "/rest/wy/sr/task/present");
        JSONObject sent = args("/rest/wy/sr/task/present");
        assertEquals("task-1", sent.getString("taskId"));
        assertEquals("已到场", sent.getString("remark"));
        assertTrue(sent.getString("imgUrl").startsWith(run.backend.baseUrl()));
        String site = sent.getString("otherImgUrls");
        assertTrue(site.startsWith(run.backend.baseUrl()));
        assertTrue(run.backend.stored(site.substring(run.backend.baseUrl().length())).length > 0);
        assertTrue(arrival.isFinishing());
        back(arrival, details);
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRefusedArrivalPhotoFromTheDetailsShowsTheServersMessage() throws Exception {
        run.backend.answer(DETAILS, task("\"taskState\":\"waitProcess\",\"status\":\"DOING\",\"taskType\":\"PG\""));
        run.backend.answer("/rest/wy/sr/task/present", "{\"resultCode\":0,\"resultMsg\":\"不在服务范围内\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class).putExtra("taskId", "task-1");
        TaskDetailsActivity details = AppRun.open(TaskDetailsActivity.class, intent);
        AppRun.request(details, DETAILS);
        run.backend.clearRequests();
        // the camera's photo, under the code the details screen opens it with
        shadowOf(details).callOnActivityResult(99, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", shot(photo("door.jpg"))));
        assertEquals("task-1", new JSONObject(AppRun.request(details, "/rest/wy/sr/task/present").param("simpleArgs")).getString("taskId"));
        AppRun.settleUntil(details, () -> "不在服务范围内".equals(toast()));
        assertEquals("不在服务范围内", toast());
        assertNull(run.backend.last(DETAILS));
    }
}
