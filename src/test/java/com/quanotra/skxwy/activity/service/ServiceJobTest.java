/*
 * Drives the customer-service screens under Robolectric. Server paths are answered ahead through
 * run.backend, a screen is opened or reached by a tap, and the test waits for its request before
 * checking the drawn views and the request's arguments. Most arguments travel as a simpleArgs JSON
 * object read back with args, while applyService sends plain parameters. Child screens are reached
 * with AppRun.next, and back replays their result into the parent, so a parent's reload can be
 * shown by counting requests and its closing by isFinishing. signIn saves a user before each test,
 * and stop closes the harness and clears the cached user.
 */
package com.quanotra.skxwy.activity.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.ChangeSendStaff;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.StaffList;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.type;

/** Customer service (the menu's AppWyCustService): the service lists, a service's details and what is done with it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobTest {

    /**
     * Current service list, asked per tab with simpleParam stayProcess (first tab) or finish
     * (third tab).
     */
    private static final String LIST = "/rest/wy/sr/getSrListV2";
    /**
     * Details request; the reload checks count requests on this path.
     */
    private static final String DETAILS = "/rest/wy/sr/getSrInfoV2";
    /**
     * Dictionary request; its DictType argument names the list, such as NEED_PRESENT or
     * SERV_CLOSE_RESON.
     */
    private static final String DICT = "/rest/wy/pub/getDictItemList";
    /**
     * Older list, used by the plain and history service screens and by the order-number search,
     * and paged by its page parameter.
     */
    private static final String SR_LIST = "/rest/wy/sr/getSrList";
    /**
     * Bare success reply for submit paths whose answer body is not checked.
     */
    private static final String OK = "{\"resultCode\":1}";
    /**
     * Two waiting services. The first is complete. The second has an empty assetName and
     * orderReqMsg to bring out the placeholders. isReturnvisit "0" against "1" drives the done
     * tab's two marks.
     */
    private static final String SERVICES = "{\"resultCode\":1,\"resultList\":["
            + "{\"servId\":\"serv-1\",\"srItemName\":\"报修\",\"subitemName\":\"水管\",\"orderNo\":\"NO-1\","
            + "\"createTime\":\"2024-03-01 10:05:42\",\"statusName\":\"待处理\",\"assetName\":\"1栋1单元101\","
            + "\"orderReqMsg\":\"厨房水管漏水\",\"flagAppraise\":\"2\",\"isReturnvisit\":\"0\"},"
            + "{\"servId\":\"serv-2\",\"srItemName\":\"投诉\",\"orderNo\":\"NO-2\",\"createTime\":\"2024-03-02 08:00:00\","
            + "\"statusName\":\"待处理\",\"assetName\":\"\",\"orderReqMsg\":\"\",\"isReturnvisit\":\"1\"}]}";
    /**
     * Two reason choices: sheet row 0 gives itemCode R1 and row 1 gives R2.
     */
    private static final String REASONS = "{\"resultCode\":1,\"resultList\":["
            + "{\"itemCode\":\"R1\",\"itemName\":\"已修复\"},{\"itemCode\":\"R2\",\"itemName\":\"业主不在家\"}]}";

    private AppRun run;

    /**
     * The saved user supplies tokenId t-1, which the first list request carries.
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

    @After
    public void stop() {
        run.close();
        // APPCache.user is static, so it is cleared after the harness closes to keep one test's
        // user out of the next.
        APPCache.user = null;
    }

    /** A service as the details request answers it; extra base fields as "key":"value" pairs. */
    private static String service(String baseInfo) {
        return "{\"resultCode\":1,\"resultEntity\":{\"baseInfo\":{\"servId\":\"serv-1\",\"srItemName\":\"报修\","
                + "\"subitemName\":\"水管\",\"orderNo\":\"NO-1\",\"custName\":\"李四\",\"custMobile\":\"13800000002\","
                + "\"assetName\":\"1栋1单元101\",\"reqTime\":\"2024-03-01 10:05\",\"reqMsg\":\"厨房水管漏水\",\"xqId\":\"xq-1\","
                + "\"repairKind\":\"PersonalRepair\",\"status_trans\":\"处理中\"," + baseInfo + "},"
                + "\"feeInfos\":{\"initAmout\":\"80\",\"payAmount\":\"0\"},\"addressInfo\":{},\"partsList\":[],"
                + "\"processInfos\":[{\"userName\":\"王五\",\"msgTime\":\"2024-03-01 10:06\",\"msgInfo\":\"已受理\",\"images\":[]}],"
                + "\"reqImages\":[]}}";
    }

    /**
     * A repair service (srItemId SrRepair) in status 12. This kind offers the
     * convert-to-house-problem action, which the SrLife variant hides.
     */
    private static final String IN_PROCESS = service("\"srState\":\"inProcess\",\"status\":\"12\",\"srItemId\":\"SrRepair\"");

    /**
     * Looks up id in the activity's content; a missing view gives a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns only the most recent toast, so after an action that shows none it still returns the
     * earlier text.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps id and waits until its new request on path has been answered (uploads run on threads first). */
    private BackendStandIn.Request send(Activity activity, int id, String path) throws Exception {
        // Requests recorded before the tap are excluded from the wait below, so a repeat call to
        // the same path, such as a second search, is not mistaken for the earlier one.
        List<BackendStandIn.Request> earlier = run.backend.requests();
        activity.findViewById(id).performClick();
        return AppRun.request(activity, path, r -> !earlier.contains(r));
    }

    private JSONObject args(String path) throws Exception {
        // Parses simpleArgs of the last request to path. getString throws JSONException for a
        // missing key, which is why absent keys are checked with has.
        return new JSONObject(run.backend.last(path).param("simpleArgs"));
    }

    private static ListView page(FragmentActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vp_fragment);
        // Reaches the list of the pager fragment at index through the adapter. That fragment's
        // view must already exist, or getView returns null.
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        return view.findViewById(R.id.lv_list);
    }

    private static void back(Activity from, Activity to) throws InterruptedException {
        ShadowActivity child = shadowOf(from);
        // receiveResult finds the parent's pending request by intent, so from must have been
        // opened with the intent the parent started. The child's result code and data are passed
        // on unchanged.
        shadowOf(to).receiveResult(from.getIntent(), child.getResultCode(), child.getResultIntent());
        // Settling lets the parent's reaction run, such as a reload or its own finish.
        AppRun.settle(to);
    }

    /** Taps the row-th choice of the selection sheet that is showing. */
    private static void choose(Activity activity, int row) throws InterruptedException {
        // Fails at once if no selection sheet is showing, instead of clicking an old dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((ListView) sheet.findViewById(R.id.lv_popup_select)).performItemClick(null, row, row);
        AppRun.settle(activity);
    }

    private static Staff staff(String id, String name) {
        Staff staff = new Staff();
        staff.setStaffId(id);
        staff.setStaffName(name);
        return staff;
    }

    /** Taps a picker row of the screen and answers the staff picker it opens with the result given. */
    private static void pick(Activity activity, int row, Intent result) throws Exception {
        // The tapped row must start the staff chooser.
        activity.findViewById(row).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), asked.getComponent().getClassName());
        // The answer is delivered as RESULT_OK with result as data, then settled so the picked
        // names are drawn.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        AppRun.settle(activity);
    }

    private static Intent one(Staff staff) {
        Bundle bundle = new Bundle();
        // A single pick goes under the choose_staff key, as the receiver and responsible-staff
        // rows read it.
        bundle.putSerializable("choose_staff", staff);
        return new Intent().putExtras(bundle);
    }

    private static Intent several(Staff... staff) {
        StaffList list = new StaffList();
        // A multi pick is wrapped in a StaffList under the staffList key, as the helper row reads
        // it.
        list.setStaffList(new ArrayList<>(Arrays.asList(staff)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("staffList", list);
        return new Intent().putExtras(bundle);
    }

    private static View popup() {
        // Content of the most recently shown popup, such as the details' action menu.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    private static ServiceMainActivity menu() throws InterruptedException {
        // Opens the menu with bizKind BizSr and the service title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceMainActivity.class)
                .putExtra("bizKind", "BizSr").putExtra("title", "客户服务");
        ServiceMainActivity main = AppRun.open(ServiceMainActivity.class, intent);
        // The predicate picks the first tab's request, the one with simpleParam stayProcess, among
        // any other list requests.
        AppRun.request(main, LIST, r -> "stayProcess".equals(r.param("simpleParam")));
        return main;
    }

    private ServiceDetailsActivity details(String serviceId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class)
                .putExtra("serviceId", serviceId).putExtra("type", "inProcess").putExtra("title", "报修");
        // Taken before opening, so a second details screen waits for its own load and not for one
        // an earlier screen sent.
        List<BackendStandIn.Request> earlier = run.backend.requests();
        ServiceDetailsActivity details = AppRun.open(ServiceDetailsActivity.class, intent);
        AppRun.request(details, DETAILS, r -> !earlier.contains(r));
        return details;
    }

    /** Opens the action the popup of the details' "去处理" offers under id. */
    private static Activity action(ServiceDetailsActivity details, int id) throws Exception {
        // Taps the details' action button, then the popup entry under id, and returns the screen
        // that entry starts.
        AppRun.click(details, R.id.btn_finish);
        popup().findViewById(id).performClick();
        return AppRun.next(details);
    }

    /** A page of count services as the older list request answers it. */
    private static String srPage(int count, String prefix) {
        // Older-list reply of count services with ids prefix0 to prefix(count-1). For example,
        // srPage(3, "b") gives b0, b1 and b2. Ten rows form a full first page, after which
        // reaching the last row asks for page 2.
        StringBuilder json = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"servId\":\"").append(prefix).append(i)
                    .append("\",\"srItemName\":\"报修\",\"orderInfo\":{\"orderNo\":\"").append(prefix).append(i)
                    .append("\",\"createTime\":\"2024-03-03 09:00\",\"statusName\":\"已完成\",\"orderReqMsg\":\"门锁坏了\"}}");
        }
        return json.append("]}").toString();
    }

    /** A finger drags the screen's list up until its last row is in view, letting go after each drag;
     *  returns the list request that follows. */
    private BackendStandIn.Request scrollToLastRow(Activity activity) throws InterruptedException {
        // Taken before the drags, so the wait at the end matches only a list request made while
        // scrolling.
        List<BackendStandIn.Request> earlier = run.backend.requests();
        // The pull-to-refresh list is taken as the first child of service_root.
        PullToRefreshListView view = (PullToRefreshListView) ((ViewGroup) activity.findViewById(R.id.service_root)).getChildAt(0);
        ListView list = view.getRefreshableView();
        // At most ten drags, stopping as soon as the last row is visible; the request wait below
        // follows either way.
        for (int drag = 0; drag < 10 && list.getLastVisiblePosition() < list.getCount() - 1; drag++) {
            long t = SystemClock.uptimeMillis();
            // Each drag starts at 90% of the view's height and moves up 8% per step. On a view
            // 1000 pixels tall, ten steps take y from 900 to 100.
            float x = view.getWidth() / 2f, y = view.getHeight() * 0.9f, step = -view.getHeight() * 0.08f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            }
            // The finger lifts where the last move ended, 200 ms after it went down; settling
            // before the next drag lets the list scroll and load.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
            AppRun.settle(activity);
        }
        return AppRun.request(activity, SR_LIST, r -> !earlier.contains(r));
    }

    /**
     * The first tab's rows are drawn from the list reply. A row opens its details, whose follow
     * list ends with an add-handler row that opens dispatching.
     */
    @Test
    public void theMenuShowsWaitingServicesAndARowOpensItsDetails() throws Exception {
        run.backend.answer(LIST, SERVICES);
        run.backend.answer(DETAILS, IN_PROCESS);
        ServiceMainActivity main = menu();
        BackendStandIn.Request first = null;
        // Keeps the last stayProcess request. If there is none, first stays null and the next line
        // fails with a NullPointerException.
        for (BackendStandIn.Request r : run.backend.requests(LIST)) {
            if ("stayProcess".equals(r.param("simpleParam"))) {
                first = r;
            }
        }
        assertEquals("t-1", first.param("tokenId"));
        assertEquals("1", first.param("page"));

        ListView rows = page(main, 0);
        View row1 = rows.getChildAt(0), row2 = rows.getChildAt(1);
        // createTime keeps its minutes and drops the seconds.
        assertEquals("2024-03-01 10:05", text(row1, R.id.tv_time));
        // The field joins subitemName and orderNo with a bar; the second service has no
        // subitemName and shows only its number.
        assertEquals("水管 | NO-1", text(row1, R.id.tv_ID));
        assertEquals(View.VISIBLE, row1.findViewById(R.id.iv_survice).getVisibility());
        assertEquals("NO-2", text(row2, R.id.tv_ID));
        // An empty assetName and orderReqMsg show placeholder texts instead of blanks.
        assertEquals("无资产", text(row2, R.id.tv_address));
        assertEquals("无内容", text(row2, R.id.tv_content));

        row1.performClick();
        Activity details = AppRun.next(main);
        assertTrue(details instanceof ServiceDetailsActivity);
        assertEquals("serv-1", details.getIntent().getStringExtra("serviceId"));
        // The type extra comes from the tab the row sits in, not from the service.
        assertEquals("stayProcess", details.getIntent().getStringExtra("type"));
        assertEquals("serv-1", new JSONObject(AppRun.request(details, DETAILS).param("simpleArgs")).getString("servId"));
        assertEquals("【报修】水管 | NO-1", text(details, R.id.tv_type));
        assertEquals("处理中", text(details, R.id.tv_status));
        assertEquals("￥80", text(details, R.id.tv_receivable_fee));
        assertEquals("去处理", text(details, R.id.btn_finish));
        ListView follow = details.findViewById(R.id.lv_follow);
        // One processInfos entry gives two rows; the last one is the add-handler row.
        assertEquals(2, follow.getAdapter().getCount());
        assertEquals("王五", text(follow.getChildAt(0), R.id.tv_staff_name));
        assertEquals(View.VISIBLE, follow.getChildAt(1).findViewById(R.id.tv_add_deal_person).getVisibility());

        follow.getChildAt(1).performClick();
        Activity dispatch = AppRun.next(details);
        assertTrue(dispatch instanceof ServiceDispatchingActivity);
        // Dispatching is handed the service's repairKind from baseInfo.
        assertEquals("PersonalRepair", dispatch.getIntent().getStringExtra("repairKind"));
    }

    @Test
    public void anEmptyListSaysSoAndTheDoneTabShowsEachReturnVisit() throws Exception {
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultList\":[]}");
        ServiceMainActivity main = menu();
        // The no-content view is found through the list's parent, where it sits beside the list.
        View empty = (View) page(main, 0).getParent();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无服务", text(empty, R.id.tv_no_content));
        // with no next page a pull-up sends nothing, and a pull-down after it still reloads
        PullToRefreshScrollView pull = (PullToRefreshScrollView) ((FragmentPagerAdapter) ((ViewPager) main
                .findViewById(R.id.vp_fragment)).getAdapter()).getItem(0).getView();
        // Cleared so that a null last request proves the pull-up sent nothing.
        run.backend.clearRequests();
        // With no next page, a pull-up only shows a toast.
        AppRun.pull(main, pull, true);
        assertEquals("没有更多内容了", toast());
        assertNull(run.backend.last(LIST));
        // A pull-down still reloads, from page 1.
        AppRun.pull(main, pull, false);
        assertEquals("1", AppRun.request(main, LIST).param("page"));

        run.backend.answer(LIST, SERVICES);
        // The third tab asks with simpleParam finish, and its rows are on pager page 2.
        AppRun.click(main, R.id.tv_3);
        AppRun.request(main, LIST, r -> "finish".equals(r.param("simpleParam")));
        ListView rows = page(main, 2);
        // isReturnvisit "0" shows iv_back_no and "1" shows iv_re_back, each hiding the other mark.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_back_no).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_re_back).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_re_back).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_back_no).getVisibility());
    }

    /**
     * Dispatch to an inside receiver with helpers and a presence choice. Helpers are merged and
     * deleted, the request carries them, and the details reload after the screen closes.
     */
    @Test
    public void aServiceIsDispatchedWithHelpersAndPresenceAndItsDetailsReload() throws Exception {
        run.backend.answer(DETAILS, IN_PROCESS);
        run.backend.answer(DICT, "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"1\",\"itemName\":\"需要到场\"},{\"itemCode\":\"0\",\"itemName\":\"无需到场\"}]}");
        run.backend.answer("/rest/wy/sr/dispatchV2", OK);
        ServiceDetailsActivity details = details("serv-1");
        Activity dispatch = action(details, R.id.tv_assign);
        AppRun.request(dispatch, DICT);
        assertEquals("serv-1", dispatch.getIntent().getStringExtra("serviceId"));
        // The dictionary's first item is shown as the default presence.
        assertEquals("需要到场", text(dispatch, R.id.tv_presence_requirement));
        assertEquals("NEED_PRESENT", args(DICT).getString("DictType"));

        AppRun.click(dispatch, R.id.btn_submit);
        // Submit checks for an inside receiver first.
        assertEquals("请选择内部接单人", toast());
        pick(dispatch, R.id.ll_person_choose1, one(staff("s-2", "李四")));
        pick(dispatch, R.id.iv_add_person, several(staff("s-3", "王五"), staff("s-4", "赵六")));
        // Helpers merge by staff id. This pick repeats s-4, so three rows remain: s-3, s-4 and
        // s-5.
        pick(dispatch, R.id.iv_add_person, several(staff("s-4", "赵六"), staff("s-5", "钱七")));
        LinearLayout helpers = dispatch.findViewById(R.id.ll_copy_person_list);
        assertEquals(3, helpers.getChildCount());
        // Deleting row 1 removes s-4 and moves s-5 up, so cooperateStaff becomes "s-3,s-5",
        // comma-joined in row order.
        helpers.getChildAt(1).findViewById(R.id.img_delete_person).performClick();
        assertEquals("钱七", text(helpers.getChildAt(1), R.id.tv_person_name));
        AppRun.click(dispatch, R.id.ll_presence_requirement);
        // Row 1 of the presence sheet has itemCode "0", which is sent as needPresent.
        choose(dispatch, 1);
        assertEquals("无需到场", text(dispatch, R.id.tv_presence_requirement));
        type(dispatch, R.id.rt_content, "尽快上门");
        send(dispatch, R.id.btn_submit, "/rest/wy/sr/dispatchV2");

        JSONObject sent = args("/rest/wy/sr/dispatchV2");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("s-2", sent.getString("userStaff"));
        assertEquals("Inner", sent.getString("userType"));
        assertEquals("尽快上门", sent.getString("taskInfo"));
        assertEquals("s-3,s-5", sent.getString("cooperateStaff"));
        assertEquals("0", sent.getString("needPresent"));
        assertTrue(dispatch.isFinishing());
        // Loads are counted before the result, so exactly one more details request shows the
        // reload.
        int loads = run.backend.requests(DETAILS).size();
        back(dispatch, details);
        AppRun.settleUntil(details, () -> run.backend.requests(DETAILS).size() > loads);
        assertEquals(loads + 1, run.backend.requests(DETAILS).size());
        assertFalse(details.isFinishing());
    }

    /**
     * An outside dispatch asks for the outside receiver's name, then for an inside responsible
     * staff. Refused replies show their message and leave the screen open.
     */
    @Test
    public void anOutsideDispatchNeedsTheReceiversNameAndTheResponsibleStaff() throws Exception {
        // A resultCode -1 reply shows its resultMsg as a toast, and the screen does not finish.
        run.backend.answer("/rest/wy/sr/dispatchV2", "{\"resultCode\":-1,\"resultMsg\":\"服务已派单\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDispatchingActivity.class)
                .putExtra("serviceId", "serv-1").putExtra("repairKind", "PublicRepair");
        ServiceDispatchingActivity dispatch = AppRun.open(ServiceDispatchingActivity.class, intent);
        // For PublicRepair the presence starts on the no-presence choice, and needPresent goes out
        // as "0".
        assertEquals("无需到场", text(dispatch, R.id.tv_presence_requirement));
        ((RadioButton) dispatch.findViewById(R.id.rb_outside)).setChecked(true);
        // Outside mode hides the helper row, and the request then has no cooperateStaff key.
        assertEquals(View.GONE, dispatch.findViewById(R.id.ll_help_person).getVisibility());
        AppRun.click(dispatch, R.id.btn_submit);
        assertEquals("请填写外部接单人", toast());
        type(dispatch, R.id.et_out_staff, "王师傅");
        AppRun.click(dispatch, R.id.btn_submit);
        assertEquals("请选择内部负责人", toast());
        pick(dispatch, R.id.ll_person_choose2, one(staff("s-3", "王五")));
        send(dispatch, R.id.btn_submit, "/rest/wy/sr/dispatchV2");

        JSONObject sent = args("/rest/wy/sr/dispatchV2");
        assertEquals("Outer", sent.getString("userType"));
        assertEquals("s-3", sent.getString("userStaff"));
        assertEquals("王师傅", sent.getString("userName"));
        assertEquals("0", sent.getString("needPresent"));
        assertFalse(sent.has("cooperateStaff"));
        assertEquals("服务已派单", toast());
        assertFalse(dispatch.isFinishing());
    }

    /**
     * Finishing a service picks a reason, a fee state and a close flag. The finish result closes
     * the details, and the details' result makes the menu reload its first tab.
     */
    @Test
    public void finishingAServiceSendsTheReasonAndFeeAndClosesTheDetails() throws Exception {
        run.backend.answer(LIST, SERVICES);
        run.backend.answer(DETAILS, IN_PROCESS);
        run.backend.answer(DICT, REASONS);
        run.backend.answer("/rest/wy/sr/doFinish", OK);
        ServiceMainActivity main = menu();
        page(main, 0).getChildAt(0).performClick();
        ServiceDetailsActivity details = (ServiceDetailsActivity) AppRun.next(main);
        Activity finish = action(details, R.id.tv_finish);
        assertTrue(finish instanceof ServiceFinishActivity);
        AppRun.request(finish, DICT);
        // The initFee extra comes from feeInfos.initAmout.
        assertEquals("80", finish.getIntent().getStringExtra("initFee"));
        assertEquals("SERV_CLOSE_RESON", args(DICT).getString("DictType"));
        assertEquals(View.VISIBLE, finish.findViewById(R.id.rg_fee).getVisibility());

        AppRun.click(finish, R.id.tv_submit);
        assertEquals("请选择处理说明", toast());
        AppRun.click(finish, R.id.ll_processing_specification);
        // Reason row 0 (R1) fills both the remark field and the label, and that name is sent as
        // remark.
        choose(finish, 0);
        assertEquals("已修复", text(finish, R.id.et_info));
        assertEquals("已修复", text(finish, R.id.tv_presence_requirement));
        RadioGroup fee = finish.findViewById(R.id.rg_fee);
        ((RadioButton) fee.getChildAt(1)).setChecked(true);
        ((CheckBox) finish.findViewById(R.id.cb_close)).setChecked(true);
        send(finish, R.id.tv_submit, "/rest/wy/sr/doFinish");

        JSONObject sent = args("/rest/wy/sr/doFinish");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("R1", sent.getString("reason"));
        assertEquals("已修复", sent.getString("remark"));
        assertEquals("1", sent.getString("isFeePaid"));
        assertEquals("close", sent.getString("finishType"));
        assertTrue(finish.isFinishing());
        // The finish result closes the details too.
        back(finish, details);
        assertTrue(details.isFinishing());
        int loads = run.backend.requests(LIST).size();
        // The details' result then makes the menu reload its first tab exactly once.
        back(details, main);
        AppRun.settleUntil(main, () -> run.backend.requests(LIST).size() > loads);
        assertEquals(loads + 1, run.backend.requests(LIST).size());
        assertEquals("stayProcess", run.backend.last(LIST).param("simpleParam"));
    }

    /**
     * Status 14 keeps the remark action and shows the pending-order entry instead of hang up. Each
     * submit reloads the details once more.
     */
    @Test
    public void aRemarkAndAPendingOrderReloadTheDetails() throws Exception {
        run.backend.answer(DETAILS, service("\"srState\":\"inProcess\",\"status\":\"14\",\"srItemId\":\"SrRepair\""));
        run.backend.answer(DICT, REASONS);
        run.backend.answer("/rest/wy/sr/task/remark", OK);
        run.backend.answer("/rest/wy/sr/task/hangupRemark", OK);
        ServiceDetailsActivity details = details("serv-1");

        // The remark screen sits under ll_linearLayout4 of the popup and also receives initFee.
        Activity remark = action(details, R.id.ll_linearLayout4);
        assertEquals("服务备注", text(remark, R.id.id_title_center));
        assertEquals("80", remark.getIntent().getStringExtra("initFee"));
        AppRun.click(remark, R.id.tv_submit);
        assertEquals("请输入备注信息", toast());
        type(remark, R.id.et_info, "业主约明天上午");
        send(remark, R.id.tv_submit, "/rest/wy/sr/task/remark");
        JSONObject note = args("/rest/wy/sr/task/remark");
        // The remark is sent with busiType Service and the service id as busiId.
        assertEquals("serv-1", note.getString("busiId"));
        assertEquals("Service", note.getString("busiType"));
        assertEquals("业主约明天上午", note.getString("msgInfo"));
        // Counted once, so the pending order below expects loads + 2 for its own reload.
        int loads = run.backend.requests(DETAILS).size();
        back(remark, details);
        AppRun.settleUntil(details, () -> run.backend.requests(DETAILS).size() > loads);
        assertEquals(loads + 1, run.backend.requests(DETAILS).size());

        AppRun.click(details, R.id.btn_finish);
        assertEquals(View.GONE, popup().findViewById(R.id.tv_hang_up).getVisibility());
        assertEquals(View.VISIBLE, popup().findViewById(R.id.ll_pending_order).getVisibility());
        popup().findViewById(R.id.ll_pending_order).performClick();
        Activity pending = AppRun.next(details);
        assertTrue(pending instanceof ServicePendingOrderActivity);
        AppRun.click(pending, R.id.tv_submit);
        assertEquals("请选择挂单跟踪理由", toast());
        AppRun.click(pending, R.id.ll_processing_specification);
        // Row 1 gives R2 as hangupReson, and the typed text is sent as remark.
        choose(pending, 1);
        type(pending, R.id.et_info, "等配件");
        send(pending, R.id.tv_submit, "/rest/wy/sr/task/hangupRemark");
        JSONObject sent = args("/rest/wy/sr/task/hangupRemark");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("R2", sent.getString("hangupReson"));
        assertEquals("等配件", sent.getString("remark"));
        back(pending, details);
        AppRun.settleUntil(details, () -> run.backend.requests(DETAILS).size() > loads + 1);
        assertEquals(loads + 2, run.backend.requests(DETAILS).size());
        assertFalse(details.isFinishing());
    }

    /**
     * A forward is sent to the staff chosen in the chooser, and that choice is saved locally. A
     * later forward opens with it filled in, and choosing a position instead replaces the saved
     * record.
     */
    @Test
    public void aForwardGoesToTheChosenStaffAndTheNextForwardOffersThemAgain() throws Exception {
        run.backend.answer(DETAILS, IN_PROCESS);
        run.backend.answer("/rest/wy/work/public/getPositionList", "{\"resultCode\":1,\"resultList\":["
                + "{\"positionId\":\"pos-1\",\"positionName\":\"维修主管\",\"positionBelong\":\"2\"}]}");
        run.backend.answer("/rest/wy/work/public/getStaffList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-2\",\"staffName\":\"李四\",\"positionName\":\"维修工\"}]}");
        run.backend.answer("/rest/wy/sr/forward", OK);
        ServiceDetailsActivity details = details("serv-1");
        Activity change = action(details, R.id.tv_change);
        assertEquals("转发", text(change, R.id.id_title_center));
        AppRun.click(change, R.id.btn_submit);
        assertEquals("请选择接收人", toast());

        AppRun.click(change, R.id.ll_person_choose1);
        Activity chooser = AppRun.next(change);
        assertTrue(chooser instanceof ChangeStaffChooseActivity);
        // The chooser gets the project from the service's baseInfo xqId.
        assertEquals("xq-1", chooser.getIntent().getStringExtra("xqId"));
        type(chooser, R.id.et_search, "李");
        AppRun.click(chooser, R.id.btn_searcher);
        // The search text goes out as simpleParam of getStaffList.
        AppRun.request(chooser, "/rest/wy/work/public/getStaffList", r -> "李".equals(r.param("simpleParam")));
        ListView people = chooser.findViewById(R.id.list_person);
        people.getChildAt(0).performClick();
        AppRun.click(chooser, R.id.id_title_ringht);
        assertTrue(chooser.isFinishing());
        back(chooser, change);
        assertEquals("李四", text(change, R.id.tv_inside_name));
        type(change, R.id.rt_content, "请维修组处理");
        send(change, R.id.btn_submit, "/rest/wy/sr/forward");

        JSONObject sent = args("/rest/wy/sr/forward");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("s-2", sent.getString("receiveUser"));
        assertEquals("Staff", sent.getString("targetType"));
        assertEquals("请维修组处理", sent.getString("forwardInfo"));
        // The chosen receiver is saved with the service's srItemId as serviceType and its project.
        ChangeSendStaff kept = DataSupport.findLast(ChangeSendStaff.class);
        assertEquals("s-2", kept.getStaffId());
        assertEquals("SrRepair", kept.getServiceType());
        assertEquals("xq-1", kept.getXqId());
        back(change, details);
        // A forward result closes the details.
        assertTrue(details.isFinishing());

        ServiceDetailsActivity again = details("serv-1");
        Activity second = action(again, R.id.tv_change);
        // The next forward opens with the saved receiver already filled in.
        assertEquals("李四", text(second, R.id.tv_inside_name));

        AppRun.click(second, R.id.ll_person_choose1);
        Activity positions = AppRun.next(second);
        ((RadioButton) positions.findViewById(R.id.rb_department)).setChecked(true);
        AppRun.settle(positions);
        ((ListView) positions.findViewById(R.id.list_person)).getChildAt(0).performClick();
        AppRun.click(positions, R.id.id_title_ringht);
        back(positions, second);
        assertEquals("维修主管", text(second, R.id.tv_inside_name));
        send(second, R.id.btn_submit, "/rest/wy/sr/forward");
        JSONObject toPosition = args("/rest/wy/sr/forward");
        assertEquals("pos-1", toPosition.getString("receiveUser"));
        assertEquals("Position", toPosition.getString("targetType"));
        // Still one saved row: the forward replaces the record, which now has an empty staffId and
        // the position id.
        assertEquals(1, DataSupport.count(ChangeSendStaff.class));
        assertEquals("", DataSupport.findLast(ChangeSendStaff.class).getStaffId());
        assertEquals("pos-1", DataSupport.findLast(ChangeSendStaff.class).getPositionId());
    }

    /**
     * A hang-up is refused until it has both a description and a reason. A refused revoke keeps
     * its screen and button usable.
     */
    @Test
    public void aHangUpNeedsAReasonAndARevokeAnExplanation() throws Exception {
        run.backend.answer(DETAILS, IN_PROCESS);
        run.backend.answer(DICT, REASONS);
        run.backend.answer("/rest/wy/sr/hangup", OK);
        run.backend.answer("/rest/wy/sr/revoke", "{\"resultCode\":-1,\"resultMsg\":\"服务已完成\"}");
        ServiceDetailsActivity details = details("serv-1");
        Activity hangUp = action(details, R.id.tv_hang_up);
        assertEquals("挂起", text(hangUp, R.id.id_title_center));
        // The description is checked before the reason, and after each refusal the submit button
        // stays clickable.
        AppRun.click(hangUp, R.id.btn_submit);
        assertEquals("请输入挂起说明", toast());
        type(hangUp, R.id.rt_content, "业主出差");
        AppRun.click(hangUp, R.id.btn_submit);
        assertEquals("请选择挂起理由", toast());
        assertTrue(hangUp.findViewById(R.id.btn_submit).isClickable());
        AppRun.click(hangUp, R.id.ll_processing_specification);
        // Choosing reason row 1 overwrites the typed description with the reason's name, so
        // hangupInfo carries that name rather than the typed text.
        choose(hangUp, 1);
        assertEquals("业主不在家", text(hangUp, R.id.rt_content));
        send(hangUp, R.id.btn_submit, "/rest/wy/sr/hangup");
        JSONObject sent = args("/rest/wy/sr/hangup");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("R2", sent.getString("hangupReson"));
        assertEquals("业主不在家", sent.getString("hangupInfo"));
        back(hangUp, details);
        assertTrue(details.isFinishing());

        // The revoke's error reply shows its message, and the screen stays open with submit
        // clickable.
        Activity revoke = action(details("serv-1"), R.id.tv_back);
        assertEquals("撤销", text(revoke, R.id.id_title_center));
        type(revoke, R.id.rt_content, "业主取消");
        send(revoke, R.id.btn_submit, "/rest/wy/sr/revoke");
        assertEquals("业主取消", args("/rest/wy/sr/revoke").getString("revokeInfo"));
        assertEquals("服务已完成", toast());
        assertFalse(revoke.isFinishing());
        assertTrue(revoke.findViewById(R.id.btn_submit).isClickable());
    }

    /**
     * A repair is turned into a house problem. The contractor sheet is narrowed to the chosen
     * problem kind, and the submit sends each choice's code.
     */
    @Test
    public void aRepairBecomesAHouseProblemWithAContractorOfItsKind() throws Exception {
        run.backend.answer(DETAILS, IN_PROCESS);
        run.backend.answer("/rest/wy/sr/getPersonList", "{\"resultCode\":1,\"resultList\":["
                + "{\"problemKind\":\"tujian\",\"personId\":\"p-1\",\"personName\":\"建工公司\"},"
                + "{\"problemKind\":\"jishui\",\"personId\":\"p-2\",\"personName\":\"水电公司\"}]}");
        run.backend.answer("/rest/wy/sr/convertRoomProblem", OK);
        ServiceDetailsActivity details = details("serv-1");
        Activity problem = action(details, R.id.ll_linearLayout3);
        assertTrue(problem instanceof ToHomeProblemActivity);
        // The contractor list is asked for with the service id as simpleParam.
        assertEquals("serv-1", AppRun.request(problem, "/rest/wy/sr/getPersonList").param("simpleParam"));

        AppRun.click(problem, R.id.ll_company);
        assertEquals("请先选择问题类型", toast());
        // Submit checks type, company, grade and belonging in that order, as the toasts below
        // show.
        AppRun.click(problem, R.id.btn_ok);
        assertEquals("请选择问题类型", toast());
        AppRun.click(problem, R.id.ll_problem_type);
        // Row 1 is the jishui kind, and the company sheet then lists only the one contractor of
        // that kind.
        choose(problem, 1);
        assertEquals("给水", text(problem, R.id.tv_problem_type));
        AppRun.click(problem, R.id.ll_company);
        Dialog companies = ShadowDialog.getLatestDialog();
        assertEquals(1, ((ListView) companies.findViewById(R.id.lv_popup_select)).getAdapter().getCount());
        choose(problem, 0);
        assertEquals("水电公司", text(problem, R.id.tv_company));
        AppRun.click(problem, R.id.btn_ok);
        assertEquals("请选择问题等级", toast());
        AppRun.click(problem, R.id.ll_problem_grad);
        // Grade row 0 is sent as A; belonging row 1 is sent as PUB.
        choose(problem, 0);
        AppRun.click(problem, R.id.btn_ok);
        assertEquals("请选择问题归属", toast());
        AppRun.click(problem, R.id.ll_problem_belong);
        choose(problem, 1);
        type(problem, R.id.et_content, "卫生间漏水");
        send(problem, R.id.btn_ok, "/rest/wy/sr/convertRoomProblem");

        JSONObject sent = args("/rest/wy/sr/convertRoomProblem");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("jishui", sent.getString("problemKind"));
        assertEquals("A", sent.getString("problemLevel"));
        assertEquals("PUB", sent.getString("problemAffiliation"));
        assertEquals("p-2", sent.getString("personId"));
        assertEquals("卫生间漏水", sent.getString("problemContent"));
        assertTrue(problem.isFinishing());
        int loads = run.backend.requests(DETAILS).size();
        back(problem, details);
        AppRun.settleUntil(details, () -> run.backend.requests(DETAILS).size() > loads);
        assertEquals(loads + 1, run.backend.requests(DETAILS).size());

        // The same status with srItemId SrLife hides the convert action.
        run.backend.answer(DETAILS, service("\"srState\":\"inProcess\",\"status\":\"12\",\"srItemId\":\"SrLife\""));
        ServiceDetailsActivity life = details("serv-1");
        AppRun.click(life, R.id.btn_finish);
        assertEquals(View.GONE, popup().findViewById(R.id.ll_linearLayout3).getVisibility());
    }

    /**
     * The customer exchange gets the customer's mobile and lists the service's messages. Sending a
     * reply clears the input and reloads the messages once.
     */
    @Test
    public void theCustomerIsAnsweredInTheExchangeOfTheService() throws Exception {
        run.backend.answer(DETAILS, IN_PROCESS);
        run.backend.answer("/rest/wy/pub/getMsgList", "{\"resultCode\":1,\"resultList\":["
                + "{\"msgUserName\":\"李四\",\"msgUserType\":\"Cust\",\"msgTime\":\"2024-03-01 11:00\",\"msgInfo\":\"什么时候来？\"}]}");
        run.backend.answer("/rest/wy/pub/msgFeedback", OK);
        ServiceDetailsActivity details = details("serv-1");
        AppRun.click(details, R.id.rl_feedback);
        Activity exchange = AppRun.next(details);
        assertTrue(exchange instanceof ServiceExchangeActivity);
        // The telephone extra comes from custMobile, and the phone icon is shown.
        assertEquals("13800000002", exchange.getIntent().getStringExtra("telephone"));
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.iv_phone).getVisibility());
        assertEquals("serv-1", AppRun.request(exchange, "/rest/wy/pub/getMsgList").param("simpleParam"));
        ListView messages = exchange.findViewById(R.id.lv_exchange_list);
        assertEquals("什么时候来？", text(messages.getChildAt(0), R.id.tv_content));

        AppRun.click(exchange, R.id.tv_send);
        assertEquals("请输入内容", toast());
        type(exchange, R.id.et_input, "下午两点到");
        // Counted before sending, so exactly one more message request shows the reload.
        int loads = run.backend.requests("/rest/wy/pub/getMsgList").size();
        send(exchange, R.id.tv_send, "/rest/wy/pub/msgFeedback");
        JSONObject sent = args("/rest/wy/pub/msgFeedback");
        assertEquals("serv-1", sent.getString("servId"));
        assertEquals("下午两点到", sent.getString("msgInfo"));
        // The input is cleared once the feedback is accepted.
        assertEquals("", text(exchange, R.id.et_input));
        AppRun.settleUntil(exchange, () -> run.backend.requests("/rest/wy/pub/getMsgList").size() > loads);
        assertEquals(loads + 1, run.backend.requests("/rest/wy/pub/getMsgList").size());
    }

    /**
     * Filing a personal repair walks through type, project, building, room, owner and service
     * item. Each choice enables or loads the next, and the menu list reloads once the new service
     * is filed.
     */
    @Test
    public void aNewServiceIsFiledForTheChosenRoomAndOwnerAndTheListReloads() throws Exception {
        run.backend.answer(LIST, SERVICES);
        run.backend.answer("/rest/wy/sr/getSrItemCode", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemName\":\"投诉\",\"srItemId\":\"SrComplaint\"},{\"itemName\":\"个人报修\",\"srItemId\":\"PersonalRepair\"}]}");
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"xq-1\",\"xqName\":\"阳光小区\"},{\"xqId\":\"xq-2\",\"xqName\":\"北辰花园\"}]}");
        run.backend.answer("/rest/wy/pub/getXqRoomList", "{\"resultCode\":1,\"resultList\":["
                + "{\"unitId\":\"unit-1\",\"bdUnitName\":\"1栋1单元\",\"listOfRoom\":[{\"roomId\":\"room-1\",\"roomCode\":\"101\"}]},"
                + "{\"unitId\":\"unit-2\",\"bdUnitName\":\"2栋1单元\",\"listOfRoom\":[{\"roomId\":\"room-3\",\"roomCode\":\"201\"},"
                + "{\"roomId\":\"room-4\",\"roomCode\":\"202\"}]}]}");
        run.backend.answer("/rest/wy/sr/getRoomCust", "{\"resultCode\":1,\"resultList\":["
                + "{\"custId\":\"cust-1\",\"custName\":\"李四\",\"mobile\":\"13800000002\"}]}");
        run.backend.answer("/rest/wy/sr/getServiceItemList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemName\":\"水电\",\"subitemList\":[{\"subitemCode\":\"sub-1\",\"subitemName\":\"水管维修\"}]}]}");
        run.backend.answer("/rest/wy/sr/applyService", OK);
        ServiceMainActivity main = menu();
        AppRun.click(main, R.id.iv_add_image);
        Activity add = AppRun.next(main);
        assertTrue(add instanceof AddServiceActivity);

        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择服务类型", toast());
        AppRun.click(add, R.id.ll_select_type);
        // Type row 1 is PersonalRepair, which shows the service-item row; that row needs a project
        // first.
        choose(add, 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_select_item).getVisibility());
        AppRun.click(add, R.id.ll_select_item);
        assertEquals("请先选择项目", toast());
        AppRun.click(add, R.id.ll_select_xq);
        // Project row 1 is xq-2, whose rooms are loaded with its id as simpleParam.
        choose(add, 1);
        assertEquals("xq-2", AppRun.request(add, "/rest/wy/pub/getXqRoomList").param("simpleParam"));
        type(add, R.id.et_content, "阳台下水堵塞");
        // With content already typed, the submit reaches the building check.
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择楼栋单元", toast());
        AppRun.click(add, R.id.ll_selector_building);
        // Building row 1 is unit-2, and room row 1 in it is 202 (room-4), whose customers are then
        // loaded.
        choose(add, 1);
        AppRun.click(add, R.id.ll_room_code);
        choose(add, 1);
        assertEquals("202", text(add, R.id.tv_room_code));
        assertEquals("room-4", AppRun.request(add, "/rest/wy/sr/getRoomCust").param("simpleParam"));
        AppRun.click(add, R.id.ll_owner);
        // Owner row 0 fills both the contact name and the phone.
        choose(add, 0);
        assertEquals("李四", text(add, R.id.et_contacts));
        assertEquals("13800000002", text(add, R.id.et_phone));

        AppRun.click(add, R.id.ll_select_item);
        Activity items = AppRun.next(add);
        assertTrue(items instanceof ChooseServiceItemActivity);
        AppRun.request(items, "/rest/wy/sr/getServiceItemList");
        JSONObject asked = args("/rest/wy/sr/getServiceItemList");
        assertEquals("PersonalRepair", asked.getString("srItemCode"));
        assertEquals("xq-2", asked.getString("xqId"));
        ((ExpandableListView) items.findViewById(R.id.ex_list)).performItemClick(null, 1, 0);
        back(items, add);
        assertEquals("水管维修", text(add, R.id.tv_service_item));
        send(add, R.id.btn_ok, "/rest/wy/sr/applyService");

        // applyService sends plain parameters rather than simpleArgs. orderBookingTime is
        // formatted as yyyy-MM-dd HH:mm, and no picture list is sent when no images were added.
        BackendStandIn.Request sent = run.backend.last("/rest/wy/sr/applyService");
        assertEquals("PersonalRepair", sent.param("srItemCode"));
        assertEquals("xq-2", sent.param("xqId"));
        assertEquals("room-4", sent.param("roomId"));
        assertEquals("cust-1", sent.param("custId"));
        assertEquals("李四", sent.param("custName"));
        assertEquals("13800000002", sent.param("custMobile"));
        assertEquals("阳台下水堵塞", sent.param("reqMsg"));
        assertEquals("sub-1", sent.param("subitemId"));
        assertTrue(sent.param("orderBookingTime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertNull(sent.param("reqPicUrlList"));
        assertTrue(add.isFinishing());
        int loads = run.backend.requests(LIST).size();
        back(add, main);
        AppRun.settleUntil(main, () -> run.backend.requests(LIST).size() > loads);
        assertEquals(loads + 1, run.backend.requests(LIST).size());
    }

    /**
     * Changing the project clears the building, room and owner already chosen. A complaint can
     * then be filed with no room, owner or service item.
     */
    @Test
    public void anotherProjectClearsTheRoomAndOwnerChosenBefore() throws Exception {
        run.backend.answer("/rest/wy/sr/getSrItemCode", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemName\":\"投诉\",\"srItemId\":\"SrComplaint\"}]}");
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"xq-1\",\"xqName\":\"阳光小区\"},{\"xqId\":\"xq-2\",\"xqName\":\"北辰花园\"}]}");
        run.backend.answer("/rest/wy/pub/getXqRoomList", "{\"resultCode\":1,\"resultList\":["
                + "{\"unitId\":\"unit-1\",\"bdUnitName\":\"1栋1单元\",\"listOfRoom\":[{\"roomId\":\"room-1\",\"roomCode\":\"101\"}]}]}");
        run.backend.answer("/rest/wy/sr/getRoomCust", "{\"resultCode\":1,\"resultList\":["
                + "{\"custId\":\"cust-1\",\"custName\":\"李四\",\"mobile\":\"13800000002\"}]}");
        run.backend.answer("/rest/wy/sr/applyService", OK);
        AddServiceActivity add = AppRun.open(AddServiceActivity.class);
        AppRun.click(add, R.id.ll_selector_building);
        // Building needs a project first.
        assertEquals("请先选择服务项目", toast());
        AppRun.click(add, R.id.ll_select_xq);
        choose(add, 0);
        AppRun.click(add, R.id.ll_selector_building);
        choose(add, 0);
        AppRun.click(add, R.id.ll_room_code);
        choose(add, 0);
        AppRun.click(add, R.id.ll_owner);
        choose(add, 0);
        AppRun.click(add, R.id.ll_select_xq);
        // Choosing another project empties the building, room and contact fields, and the room
        // picker asks for a building again.
        choose(add, 1);
        assertEquals("", text(add, R.id.tv_building));
        assertEquals("", text(add, R.id.tv_room_code));
        assertEquals("", text(add, R.id.et_contacts));
        AppRun.click(add, R.id.ll_room_code);
        assertEquals("请先选择楼栋单元", toast());

        AppRun.click(add, R.id.ll_select_type);
        // Type row 0 is SrComplaint, which hides the booking-time row.
        choose(add, 0);
        assertEquals(View.GONE, add.findViewById(R.id.ll_choose_time).getVisibility());
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入具体问题", toast());
        type(add, R.id.et_content, "噪音扰民");
        send(add, R.id.btn_ok, "/rest/wy/sr/applyService");
        BackendStandIn.Request sent = run.backend.last("/rest/wy/sr/applyService");
        assertEquals("SrComplaint", sent.param("srItemCode"));
        assertEquals("xq-2", sent.param("xqId"));
        // With no room or owner chosen, roomId and custId go out empty and no subitemId is sent.
        assertEquals("", sent.param("roomId"));
        assertEquals("", sent.param("custId"));
        assertNull(sent.param("subitemId"));
    }

    /**
     * The order-number search shows the matching service and opens its details, and an empty reply
     * clears the results.
     */
    @Test
    public void aServiceIsFoundByItsOrderNumber() throws Exception {
        run.backend.answer(LIST, SERVICES);
        run.backend.answer("/rest/wy/sr/getSrList", "{\"resultCode\":1,\"resultList\":[{\"servId\":\"serv-7\","
                + "\"servStatus\":\"24\",\"srItemName\":\"报修\",\"isReturnvisit\":\"1\",\"orderInfo\":{\"orderNo\":\"NO-7\","
                + "\"createTime\":\"2024-03-03 09:00\",\"statusName\":\"已完成\",\"assetId\":\"\",\"orderReqMsg\":\"门锁坏了\","
                + "\"flagAppraise\":\"1\"}}]}");
        ServiceMainActivity main = menu();
        AppRun.click(main, R.id.iv_search2);
        Activity search = AppRun.next(main);
        assertTrue(search instanceof ServiceSearchActivity);
        AppRun.click(search, R.id.btn_search);
        assertEquals("请输入搜索编号", toast());
        // Surrounding spaces are trimmed before orderNo is sent.
        type(search, R.id.et_search, " NO-7 ");
        send(search, R.id.btn_search, "/rest/wy/sr/getSrList");
        assertEquals("NO-7", args("/rest/wy/sr/getSrList").getString("orderNo"));
        View row = ((ListView) search.findViewById(R.id.lv_search_result)).getChildAt(0);
        assertEquals("NO-7", text(row, R.id.tv_ID));
        // An empty assetId shows the no-asset placeholder.
        assertEquals("无资产", text(row, R.id.tv_address));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_survice).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_re_back).getVisibility());
        row.performClick();
        Activity details = AppRun.next(search);
        assertTrue(details instanceof ServiceDetailsActivity);
        assertEquals("serv-7", details.getIntent().getStringExtra("serviceId"));
        // The status extra comes from servStatus.
        assertEquals("24", details.getIntent().getStringExtra("status"));

        run.backend.answer("/rest/wy/sr/getSrList", "{\"resultCode\":1,\"resultList\":[]}");
        send(search, R.id.btn_search, "/rest/wy/sr/getSrList");
        // An empty reply empties the results instead of keeping the earlier row.
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_search_result)).getAdapter().getCount());
    }

    /**
     * Both the plain and the history screen, after a first page of ten, ask for page 2 when
     * scrolled to the last row.
     */
    @Test
    public void theOlderServiceListAndItsHistoryAskForPageTwoAtTheLastRowOfAFullPage() throws Exception {
        run.backend.answer(SR_LIST, srPage(10, "a"));
        Activity services = AppRun.open(CustomerServiceActivity.class);
        AppRun.request(services, SR_LIST);
        run.backend.answer(SR_LIST, srPage(3, "b"));
        BackendStandIn.Request more = scrollToLastRow(services);
        // The plain screen asks with simpleParam "0", and the history screen with "1".
        assertEquals("0", more.param("simpleParam"));
        assertEquals("2", more.param("page"));

        run.backend.answer(SR_LIST, srPage(10, "c"));
        AppRun.click(services, R.id.iv_history_image);
        Activity history = AppRun.next(services);
        assertTrue(history instanceof SeviceHistoryActivity);
        AppRun.request(history, SR_LIST, r -> "1".equals(r.param("simpleParam")));
        run.backend.answer(SR_LIST, srPage(3, "d"));
        BackendStandIn.Request older = scrollToLastRow(history);
        assertEquals("1", older.param("simpleParam"));
        assertEquals("2", older.param("page"));
    }

    /**
     * A refused staff-status reply shows its message and leaves the chooser open with the saved
     * staff still listed.
     */
    @Test
    public void aRefusedReplyForTheStaffHistoryShowsItsMessageAndKeepsTheChooserOpen() throws Exception {
        run.backend.answer("/rest/wy/work/public/getPositionList", "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/work/public/getStaffInfoList", "{\"resultCode\":0,\"resultMsg\":\"人员状态查询失败\"}");
        staff("s-2", "李四").save();
        Activity chooser = AppRun.open(ChangeStaffChooseActivity.class);
        // The ids of the saved staff go out as simpleParam of getStaffInfoList.
        assertEquals("s-2", AppRun.request(chooser, "/rest/wy/work/public/getStaffInfoList").param("simpleParam"));
        assertEquals("人员状态查询失败", toast());
        assertFalse(chooser.isFinishing());
        assertEquals(1, ((ListView) chooser.findViewById(R.id.list_person)).getAdapter().getCount());
    }

    /**
     * A long press and confirmation on a history row delete that staff both from the database and
     * from the list.
     */
    @Test
    public void aHistoryRowThatTheServerRefreshedIsDeletedOnLongPress() throws Exception {
        run.backend.answer("/rest/wy/work/public/getPositionList", "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/work/public/getStaffInfoList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-2\",\"staffName\":\"李四\"},{\"staffId\":\"s-3\",\"staffName\":\"王五\"}]}");
        staff("s-2", "李四").save();
        staff("s-3", "王五").save();
        Activity chooser = AppRun.open(ChangeStaffChooseActivity.class);
        AppRun.request(chooser, "/rest/wy/work/public/getStaffInfoList");
        ListView people = chooser.findViewById(R.id.list_person);
        people.getChildAt(0).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(chooser);
        assertEquals(1, DataSupport.count(Staff.class));
        assertEquals("s-3", DataSupport.findFirst(Staff.class).getStaffId());
        assertEquals(1, people.getAdapter().getCount());
    }

    /**
     * A refused position reply leaves department mode with nothing to pick, and confirming then is
     * refused. A person row drawn after the position rows shows its department and position lines
     * again.
     */
    @Test
    public void positionModeShowsOnlyPositionsAndPersonRowsGetTheirLinesBack() throws Exception {
        // the positions were refused: position mode has nothing to choose
        run.backend.answer("/rest/wy/work/public/getPositionList", "{\"resultCode\":0,\"resultMsg\":\"岗位查询失败\"}");
        run.backend.answer("/rest/wy/work/public/getStaffInfoList", "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-2\",\"staffName\":\"李四\",\"topOrgName\":\"工程部\",\"positionName\":\"维修工\"}]}");
        staff("s-2", "李四").save();
        Activity chooser = AppRun.open(ChangeStaffChooseActivity.class);
        AppRun.request(chooser, "/rest/wy/work/public/getPositionList");
        AppRun.request(chooser, "/rest/wy/work/public/getStaffInfoList");
        ListView people = chooser.findViewById(R.id.list_person);
        people.getChildAt(0).performClick();
        ((RadioButton) chooser.findViewById(R.id.rb_department)).setChecked(true);
        AppRun.settle(chooser);
        // The refused position reply leaves the department list empty.
        assertEquals(0, people.getAdapter().getCount());
        // Confirming with nothing chosen shows a toast and keeps the chooser open.
        AppRun.click(chooser, R.id.id_title_ringht);
        assertEquals("请选择后确定", toast());
        assertFalse(chooser.isFinishing());

        // with positions shown, a staff row drawn after them shows its department and position
        run.backend.answer("/rest/wy/work/public/getPositionList", "{\"resultCode\":1,\"resultList\":["
                + "{\"positionId\":\"pos-1\",\"positionName\":\"维修主管\",\"positionBelong\":\"\"}]}");
        run.backend.clearRequests();
        Activity again = AppRun.open(ChangeStaffChooseActivity.class);
        AppRun.request(again, "/rest/wy/work/public/getPositionList");
        AppRun.request(again, "/rest/wy/work/public/getStaffInfoList");
        ListView rows = again.findViewById(R.id.list_person);
        ((RadioButton) again.findViewById(R.id.rb_department)).setChecked(true);
        // The first row is drawn as a position first and then redrawn as a person.
        AppRun.settleUntil(again, () -> rows.getChildAt(0) != null && "维修主管".equals(text(rows.getChildAt(0), R.id.tv_link_name)));
        ((RadioButton) again.findViewById(R.id.rb_person)).setChecked(true);
        AppRun.settleUntil(again, () -> rows.getChildAt(0) != null && "李四".equals(text(rows.getChildAt(0), R.id.tv_link_name)));
        // The redrawn person row shows the department and position lines, with topOrgName as the
        // department.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_link_department).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_position).getVisibility());
        assertEquals("工程部", text(rows.getChildAt(0), R.id.tv_link_department));
    }
}
