/*
 * Robolectric tests for quality management. Before each test a user and a chosen project of type
 * "AppWyQuality" are stored. Each test sets backend replies per path, drives the screens by
 * clicks, pulls, dialogs and delivered results, and checks the simpleArgs or simpleParam sent and
 * the text shown. Screens started for a result are opened by hand from the captured intent, and
 * their outcome is fed back with receiveResult, so every handoff between screens is a visible
 * step. Plan choices live in preferences: planCheckId for the open-plan page and planCheckId1 for
 * the finished one.
 */
package com.quanotra.skxwy.activity.quality;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.QualityDetails;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.view.FlowLayout;
import com.quanotra.skxwy.util.PreferencesUtil;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quality management: check plans and their projects, checking items, acceptance, unsubmitted problems, history and search. */
@RunWith(RobolectricTestRunner.class)
public class QualityJobTest {

    /**
     * Two plans; the plan page takes the first one when nothing has been chosen.
     */
    private static final String PLANS = "{\"resultCode\":1,\"resultList\":[{\"checkId\":\"check-1\",\"checkName\":\"一月品质检查\"},"
            + "{\"checkId\":\"check-2\",\"checkName\":\"二月品质检查\"}]}";
    /**
     * One project instance of plan check-1 in project xq-1. Its status "1" shows as "未检查" and its
     * wtNum as the problem count.
     */
    private static final String INSTANCES = "{\"resultCode\":1,\"resultList\":[{\"checkId\":\"check-1\",\"checkNo\":\"ZJ-001\","
            + "\"checkName\":\"一月品质检查\",\"xqId\":\"xq-1\",\"xqName\":\"阳光小区\",\"effDate\":\"2024-01-01\",\"expDate\":\"2024-01-31\","
            + "\"status\":\"1\",\"wtNum\":\"2\",\"unZgNum\":\"1\"}]}";
    /**
     * Two check items. The first has initScore 10 and lostScore "2". The second has no initScore
     * and an empty lostScore, which tests the "0分" display.
     */
    private static final String ITEMS = "{\"resultCode\":1,\"resultList\":[{\"detailId\":\"d-1\",\"itemId\":\"item-1\",\"itemName\":\"楼道卫生\","
            + "\"initScore\":\"10\",\"testSite\":\"大堂\",\"remark\":\"地面有垃圾\",\"busiBelong\":\"保洁\",\"zgStatus\":\"2\","
            + "\"lostScore\":\"2\",\"checkDate\":\"2024-01-10\",\"checkNo\":\"ZJ-001\",\"checkName\":\"一月品质检查\",\"ifOverall\":\"1\","
            + "\"checkPeople\":\"staff-1\",\"effDate\":\"2024-01-01\",\"expDate\":\"2024-01-31\"},"
            + "{\"detailId\":\"d-2\",\"itemId\":\"item-2\",\"itemName\":\"绿化养护\",\"testSite\":\"屋面\",\"remark\":\"缺水\",\"busiBelong\":\"绿化\","
            + "\"zgStatus\":\"1\",\"lostScore\":\"\",\"checkDate\":\"2024-01-11\",\"checkPeople\":\"staff-2\"}]}";
    /**
     * The detail lives in resultEntity, with an empty resultList. It carries a responsible person
     * (personUser staff-7), a deadline and one problem record whose status "1" shows as "整改完成".
     */
    private static final String DETAIL = "{\"resultCode\":1,\"resultList\":[],\"resultEntity\":{\"itemName\":\"楼道卫生\",\"zgStatus\":\"2\","
            + "\"checkUser\":\"张三\",\"staffName\":\"李四\",\"icon\":\"http://img.example/li.png\",\"personUser\":\"staff-7\",\"checkDate\":\"2024-01-10\","
            + "\"ifProblem\":\"1\",\"remark\":\"地面有垃圾\",\"finishDate\":\"2024-01-20\",\"zgRemark\":\"清扫\",\"testSite\":\"大堂\",\"busiBelong\":\"保洁\","
            + "\"lostScore\":\"2\",\"imgList\":[],\"problemList\":[{\"userId\":\"staff-7\",\"checkUser\":\"李四\",\"status\":\"1\",\"checkDate\":\"2024-01-12\"}]}}";
    /**
     * Dictionary entries; their itemCode values, not their names, are what the app sends as
     * testSite.
     */
    private static final String SITES = "{\"resultCode\":1,\"resultList\":[{\"itemCode\":\"Lobby\",\"itemName\":\"大堂\"},"
            + "{\"itemCode\":\"Roof\",\"itemName\":\"屋面\"}]}";

    /**
     * One run per test, created in signIn and closed in close.
     */
    private AppRun run;

    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("token-1");
        user.setStaffId("staff-1");
        user.save();
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyQuality");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void close() {
        run.close();
    }

    private JSONObject args(Activity activity, String path) throws Exception {
        // Parses the simpleArgs of the request AppRun.request returns for the path; it fails if
        // that parameter is not JSON.
        return new JSONObject(AppRun.request(activity, path).param("simpleArgs"));
    }

    /** A simpleArgs value of a request, or null: what tells requests on one path apart. */
    private static String arg(BackendStandIn.Request request, String key) {
        try {
            // optString with a null default returns null for a missing key, which lets a predicate
            // tell calls apart by whether a key is present, as with ifAll.
            return new JSONObject(request.param("simpleArgs")).optString(key, null);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window from the decor view, so ids inside included layouts are found
        // too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The data intent a screen receives after a staff pick: the Staff object under "choose_staff".
     */
    private static Intent staff(String id, String name) {
        Staff staff = new Staff();
        staff.setStaffId(id);
        staff.setStaffName(name);
        return new Intent().putExtra("choose_staff", staff);
    }

    private static View page(QualityCheckPlanMainActivity plans, int index) {
        // Pages are matched by fragment type rather than list position: index 0 is the open-plan
        // page and any other index the finished page.
        for (Fragment f : plans.getSupportFragmentManager().getFragments()) {
            if (index == 0 ? f instanceof com.quanotra.skxwy.fragment.QualityPlanUnFinishFragment
                    : f instanceof com.quanotra.skxwy.fragment.QualityPlanFinishFragment) {
                return f.getView();
            }
        }
        // Reached when no fragment of that type is attached, for example before the finished page
        // has been shown.
        throw new AssertionError("no page " + index);
    }

    /**
     * Opens the check list the same way a tapped project row does, with the project's Quality
     * under the "quality" extra.
     */
    private QualityCheckMainActivity checkList() throws Exception {
        // getString(0) returns the first row's JSON text, which Gson maps to a Quality.
        Quality instance = new com.google.gson.Gson().fromJson(new JSONObject(INSTANCES).getJSONArray("resultList").getString(0), Quality.class);
        return AppRun.open(QualityCheckMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualityCheckMainActivity.class).putExtra("quality", instance));
    }

    @Test
    public void theFirstPlanIsTakenAndItsProjectsOpenTheirChecks() throws Exception {
        run.backend.answer("/rest/qa/check/getCheckPlanList", PLANS);
        run.backend.answer("/rest/qa/check/getCheckInstanceList", INSTANCES);
        QualityCheckPlanMainActivity plans = AppRun.open(QualityCheckPlanMainActivity.class);
        // The plan list is asked for with simpleParam "0", the open-plan query.
        assertEquals("0", AppRun.request(plans, "/rest/qa/check/getCheckPlanList").param("simpleParam"));
        // The first plan is stored before its projects are requested, and that request uses the
        // stored id as its simpleParam.
        assertEquals("check-1", PreferencesUtil.getString("planCheckId", plans));
        assertEquals("check-1", AppRun.request(plans, "/rest/qa/check/getCheckInstanceList").param("simpleParam"));
        View open = page(plans, 0);
        // The chosen plan's name is shown with " >" appended as a link to the chooser.
        assertEquals("一月品质检查 >", text(open, R.id.plan_name));
        View row = ((ListView) open.findViewById(R.id.lv_check_list)).getChildAt(0);
        assertEquals("阳光小区", text(row, R.id.name));
        assertEquals("未检查", text(row, R.id.status));
        assertEquals("问题数:2", text(row, R.id.wtNum));

        // Tapping a project opens its checks for a result, passing the project itself.
        row.performClick();
        ShadowActivity.IntentForResult checks = shadowOf(plans).getNextStartedActivityForResult();
        Quality chosen = (Quality) checks.intent.getSerializableExtra("quality");
        assertEquals("xq-1", chosen.getXqId());
        run.backend.answer("/rest/qa/check/getList", ITEMS);
        QualityCheckMainActivity list = AppRun.open(QualityCheckMainActivity.class, checks.intent);
        assertEquals("阳光小区", text(list, R.id.tv_title));
        // The check list asks with checkItemType "1" for the project's xqId.
        assertEquals("1", args(list, "/rest/qa/check/getList").getString("checkItemType"));
        assertEquals("xq-1", args(list, "/rest/qa/check/getList").getString("xqId"));
        ListView items = list.findViewById(R.id.lv_check_list);
        // The item name carries its initScore in parentheses.
        assertEquals("楼道卫生(10)", text(items.getChildAt(0), R.id.tv_title_main));
        // Formatted as #site#remark.
        assertEquals("#大堂#地面有垃圾", text(items.getChildAt(0), R.id.tv_title_child));
        // A lost score of "2" shows as "-2分", while the second item's empty one shows as "0分".
        assertEquals("-2分", text(items.getChildAt(0), R.id.tv_score));
        assertEquals("0分", text(items.getChildAt(1), R.id.tv_score));

        // the plan is remembered for later starts
        assertEquals("一月品质检查", PreferencesUtil.getString("planCheckName", plans));
    }

    @Test
    public void anotherPlanIsChosenForTheOpenAndTheFinishedProjects() throws Exception {
        run.backend.answer("/rest/qa/check/getCheckPlanList", PLANS);
        run.backend.answer("/rest/qa/check/getCheckInstanceList", INSTANCES);
        QualityCheckPlanMainActivity plans = AppRun.open(QualityCheckPlanMainActivity.class);
        // Both first requests are kept so the predicates below can skip them and wait for new
        // ones.
        BackendStandIn.Request planList = AppRun.request(plans, "/rest/qa/check/getCheckPlanList");
        BackendStandIn.Request firstLoad = AppRun.request(plans, "/rest/qa/check/getCheckInstanceList");
        // Tapping the plan name opens the chooser for a result, passing the page's query type.
        page(plans, 0).findViewById(R.id.plan_name).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals("0", choose.intent.getStringExtra("qryType"));
        QualityPlanChooseActivity chooser = AppRun.open(QualityPlanChooseActivity.class, choose.intent);
        // The chooser's own plan-list request is the one that is not the page's first.
        AppRun.request(chooser, "/rest/qa/check/getCheckPlanList", r -> r != planList);
        ((ListView) chooser.findViewById(R.id.lv_xq)).performItemClick(null, 1, 1);
        // A tap finishes the chooser at once.
        assertTrue(chooser.isFinishing());
        // The chooser writes the choice itself, before its result reaches the plan page.
        assertEquals("check-2", PreferencesUtil.getString("planCheckId", plans));
        // Delivering the chooser's result is what makes the open page reload its projects with
        // check-2.
        shadowOf(plans).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppRun.request(plans, "/rest/qa/check/getCheckInstanceList", r -> "check-2".equals(r.param("simpleParam")));
        assertEquals("check-2", run.backend.last("/rest/qa/check/getCheckInstanceList").param("simpleParam"));
        assertEquals("二月品质检查 >", text(page(plans, 0), R.id.plan_name));

        ((androidx.viewpager.widget.ViewPager) plans.findViewById(R.id.vp_fragment)).setCurrentItem(1);
        // Lets the pager create the finished page before page() looks for it.
        AppRun.settle(plans);
        View finished = page(plans, 1);
        // Showing the finished page switches the stored query type to "1".
        assertEquals("1", PreferencesUtil.getString("qryType", plans));
        // No finished plan is stored yet, so the page asks for one.
        assertEquals("请选择计划 >", text(finished, R.id.plan_name));
        finished.findViewById(R.id.plan_name).performClick();
        choose = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals("1", choose.intent.getStringExtra("qryType"));
        chooser = AppRun.open(QualityPlanChooseActivity.class, choose.intent);
        // This chooser asks for the finished plans.
        AppRun.request(chooser, "/rest/qa/check/getCheckPlanList", r -> "1".equals(r.param("simpleParam")));
        assertEquals("1", run.backend.last("/rest/qa/check/getCheckPlanList").param("simpleParam"));
        ((ListView) chooser.findViewById(R.id.lv_xq)).performItemClick(null, 0, 0);
        // The finished page's choice goes under planCheckId1 and leaves the open page's
        // planCheckId as it was.
        assertEquals("check-1", PreferencesUtil.getString("planCheckId1", plans));
        assertEquals("check-2", PreferencesUtil.getString("planCheckId", plans));
        shadowOf(plans).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The first load also used check-1, so it is excluded to wait for the finished page's
        // reload.
        AppRun.request(plans, "/rest/qa/check/getCheckInstanceList",
                r -> r != firstLoad && "check-1".equals(r.param("simpleParam")));
        assertEquals("check-1", run.backend.last("/rest/qa/check/getCheckInstanceList").param("simpleParam"));
        assertEquals("一月品质检查 >", text(finished, R.id.plan_name));
        assertEquals("阳光小区", text(((ListView) finished.findViewById(R.id.lv_check_list)).getChildAt(0), R.id.name));
    }

    @Test
    public void aRectifiedItemIsAcceptedFromItsDetailsAndTheListReloads() throws Exception {
        run.backend.answer("/rest/qa/check/getList", ITEMS);
        run.backend.answer("/rest/qa/check/getDetail", DETAIL);
        run.backend.answer("/rest/qa/check/accept", "{\"resultCode\":1}");
        QualityCheckMainActivity list = checkList();
        // Waits for the list to load before tapping its first row.
        AppRun.request(list, "/rest/qa/check/getList");
        ((ListView) list.findViewById(R.id.lv_check_list)).getChildAt(0).performClick();
        // Details open for a result so the list can reload when they close.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("quality", open.intent.getStringExtra("type"));
        QualityDetailsActivity details = AppRun.open(QualityDetailsActivity.class, open.intent);
        // The details screen asks for the tapped row's detailId.
        assertEquals("d-1", args(details, "/rest/qa/check/getDetail").getString("detailId"));
        assertEquals("此项扣分   2分", text(details, R.id.tv_score));
        assertEquals("受检部位   大堂", text(details, R.id.tv_test_site));
        // The problem record with status "1" shows as "整改完成".
        assertEquals("整改完成", text(((ListView) details.findViewById(R.id.lv_up_list)).getChildAt(0), R.id.tv_status));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_to_input).getVisibility());

        AppRun.click(details, R.id.btn_to_input);
        ShadowActivity.IntentForResult accept = shadowOf(details).getNextStartedActivityForResult();
        // The acceptance screen shows the detail's responsible person.
        QualityAcceptanceCheckActivity acceptance = AppRun.open(QualityAcceptanceCheckActivity.class, accept.intent);
        assertEquals("李四", text(acceptance, R.id.tv_inside_name));
        // refusing asks for a new deadline
        ((CheckBox) acceptance.findViewById(R.id.cb_pass)).setChecked(false);
        // Unchecking pass reveals the deadline chooser.
        assertEquals(View.VISIBLE, acceptance.findViewById(R.id.ll_choose_reform).getVisibility());
        AppRun.click(acceptance, R.id.btn_ok);
        assertEquals("请选择整改时间", ShadowToast.getTextOfLatestToast());
        // With no deadline chosen, only a toast appears and no accept request is sent.
        assertNull(run.backend.last("/rest/qa/check/accept"));
        ((CheckBox) acceptance.findViewById(R.id.cb_pass)).setChecked(true);
        ((EditText) acceptance.findViewById(R.id.edt_remark)).setText("已整改到位");
        AppRun.click(acceptance, R.id.btn_ok);
        JSONObject sent = args(acceptance, "/rest/qa/check/accept");
        assertEquals("d-1", sent.getString("detailId"));
        // A passing acceptance sends ifPass "3".
        assertEquals("3", sent.getString("ifPass"));
        // The responsible person is taken from the detail's personUser.
        assertEquals("staff-7", sent.getString("personUser"));
        assertEquals("已整改到位", sent.getString("remark"));
        assertTrue(acceptance.isFinishing());

        // The acceptance result alone makes the details screen finish as well.
        shadowOf(details).receiveResult(accept.intent, shadowOf(acceptance).getResultCode(), null);
        assertTrue(details.isFinishing());
        // Cleared so the getList read below can only be the reload's request.
        run.backend.clearRequests();
        shadowOf(list).receiveResult(open.intent, shadowOf(details).getResultCode(), null);
        AppRun.settle(list);
        // The list reloads from page 1 once the details screen returns.
        assertEquals("1", AppRun.request(list, "/rest/qa/check/getList").param("page"));
    }

    @Test
    public void anItemIsCheckedOnThePlansTestSitePageAndSubmitted() throws Exception {
        run.backend.answer("/rest/qa/check/getList", ITEMS);
        // Two plans for the project; the spinner starts on the first.
        run.backend.answer("/rest/qa/check/getUnCheckName", "{\"resultCode\":1,\"resultList\":[{\"checkId\":\"check-1\","
                + "\"checkName\":\"一月品质检查\",\"effDate\":\"2024-01-01\",\"expDate\":\"2024-01-31\"},{\"checkId\":\"check-2\","
                + "\"checkName\":\"专项检查\",\"effDate\":\"2024-01-15\",\"expDate\":\"2024-02-15\"}]}");
        // An empty unsubmitted list shows the no-task view.
        run.backend.answer("/rest/qa/check/doUnSubmit", "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/pub/getDictItemList", SITES);
        run.backend.answer("/rest/qa/check/doCheckList", "{\"resultCode\":1,\"resultList\":[{\"itemId\":\"item-1\","
                + "\"itemName\":\"楼道卫生\",\"itemInfo\":\"地面无垃圾\",\"busiBelong\":\"保洁\",\"ifOverall\":\"1\"}]}");
        run.backend.answer("/rest/qa/check/submit", "{\"resultCode\":1}");
        QualityCheckMainActivity list = checkList();
        // Adding a problem opens the entry screen for a result, with the project's xqId.
        AppRun.click(list, R.id.ll_add_problem);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("xq-1", add.intent.getStringExtra("xqId"));
        QualityCheckEntryActivity entry = AppRun.open(QualityCheckEntryActivity.class, add.intent);
        assertEquals("xq-1", args(entry, "/rest/qa/check/getUnCheckName").getString("xqId"));
        // Test sites come from the dictionary type "TestSite".
        assertEquals("TestSite", args(entry, "/rest/wy/pub/getDictItemList").getString("DictType"));
        assertEquals("一月品质检查", ((Spinner) entry.findViewById(R.id.spinner)).getSelectedItem());
        AppRun.request(entry, "/rest/qa/check/doUnSubmit");
        assertEquals(View.VISIBLE, entry.findViewById(R.id.quality_task_no).getVisibility());
        // each test site page asks for its own items
        AppRun.request(entry, "/rest/qa/check/doCheckList", r -> "Lobby".equals(arg(r, "testSite")));
        // Both waits together make the order of the two site requests irrelevant.
        AppRun.request(entry, "/rest/qa/check/doCheckList", r -> "Roof".equals(arg(r, "testSite")));
        java.util.List<String> sites = new java.util.ArrayList<>();
        // Every doCheckList request carries the selected plan and the project, and only testSite
        // changes between them.
        for (com.quanotra.skxwy.backend.BackendStandIn.Request r : run.backend.requests()) {
            if (r.path.equals("/rest/qa/check/doCheckList")) {
                JSONObject asked = new JSONObject(r.param("simpleArgs"));
                assertEquals("check-1", asked.getString("checkId"));
                assertEquals("xq-1", asked.getString("xqId"));
                sites.add(asked.getString("testSite"));
            }
        }
        // On failure, the message lists the site codes actually sent.
        assertTrue(sites.toString(), sites.contains("Lobby") && sites.contains("Roof"));

        // findViewById on the pager returns the first list in its subtree, which here is the first
        // site's page.
        ListView items = ((androidx.viewpager.widget.ViewPager) entry.findViewById(R.id.view_pager)).findViewById(R.id.list_view);
        assertEquals("楼道卫生", text(items.getChildAt(0), R.id.title));
        // Tapping an item's points opens the input screen in "checkEntry" mode.
        items.getChildAt(0).findViewById(R.id.tv_points).performClick();
        ShadowActivity.IntentForResult check = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals("checkEntry", check.intent.getStringExtra("flag"));
        QualityCheckListInputActivity input = AppRun.open(QualityCheckListInputActivity.class, check.intent);
        // The plan's effective and expiry dates are shown as its period.
        assertEquals("计划期限:2024-01-01至2024-01-31", text(input, R.id.tv_plan_time));
        AppRun.click(input, R.id.btn_ok);
        // An empty score is refused before anything is sent.
        assertEquals("请输入扣分", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edt_score)).setText("120");
        AppRun.click(input, R.id.btn_ok);
        // A score of 120 is refused because it is above 100, and no submit request follows.
        assertEquals("扣分不能大于100", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/qa/check/submit"));

        ((EditText) input.findViewById(R.id.edt_score)).setText("3");
        ((EditText) input.findViewById(R.id.edt_remark)).setText("地面有垃圾");
        ((EditText) input.findViewById(R.id.edt_reform_require)).setText("当日清扫");
        AppRun.click(input, R.id.ll_person_choose1);
        ShadowActivity.IntentForResult pick = shadowOf(input).getNextStartedActivityForResult();
        // The pick comes back as a RESULT_OK intent built by staff().
        shadowOf(input).receiveResult(pick.intent, Activity.RESULT_OK, staff("staff-6", "刘师傅"));
        AppRun.click(input, R.id.btn_ok);
        JSONObject sent = args(input, "/rest/qa/check/submit");
        assertEquals("check-1", sent.getString("checkId"));
        assertEquals("xq-1", sent.getString("xqId"));
        assertEquals("item-1", sent.getString("itemId"));
        assertEquals("3", sent.getString("lostScore"));
        // The picked staff member goes as personUser, with the reform requirement as
        // rectifyReform.
        assertEquals("staff-6", sent.getString("personUser"));
        assertEquals("当日清扫", sent.getString("rectifyReform"));
        assertEquals("地面有垃圾", sent.getString("remark"));
        // A new problem is submitted without a detailId, unlike a modification.
        assertFalse(sent.has("detailId"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());

        // another plan of the project: the page on screen shows that plan's items
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is set only around this selection and cleared in finally, so it cannot leak
        // into later tests in the same JVM.
        try {
            ((Spinner) entry.findViewById(R.id.spinner)).setSelection(1);
            AppRun.settle(entry);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // Changing the plan makes the entry screen ask for check-2's items.
        AppRun.request(entry, "/rest/qa/check/doCheckList", r -> "check-2".equals(arg(r, "checkId")));
        JSONObject again = args(entry, "/rest/qa/check/doCheckList");
        assertEquals("check-2", again.getString("checkId"));
        // The reload is for the site page on screen, Lobby, not for every site.
        assertEquals("Lobby", again.getString("testSite"));
        // After the reload, the item's intent carries the newly selected plan and that plan's
        // expiry date.
        items.getChildAt(0).findViewById(R.id.tv_points).performClick();
        ShadowActivity.IntentForResult next = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals("2024-02-15", next.intent.getStringExtra("expDate"));
        assertEquals("check-2", ((QualityDetails) next.intent.getSerializableExtra("qualityDetails")).getCheckId());
    }

    @Test
    public void finishingTheProjectsCheckIsConfirmedAndLeavesNoPlan() throws Exception {
        run.backend.answer("/rest/qa/check/getUnCheckName", "{\"resultCode\":1,\"resultList\":[{\"checkId\":\"check-1\","
                + "\"checkName\":\"一月品质检查\",\"effDate\":\"2024-01-01\",\"expDate\":\"2024-01-31\"}]}");
        run.backend.answer("/rest/qa/check/doUnSubmit", "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/pub/getDictItemList", SITES);
        run.backend.answer("/rest/qa/check/doCheckList", "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/qa/check/doCheckComplete", "{\"resultCode\":1}");
        QualityCheckEntryActivity entry = AppRun.open(QualityCheckEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualityCheckEntryActivity.class).putExtra("xqId", "xq-1"));
        // Kept so the reload after completion can be told apart from this first load.
        BackendStandIn.Request firstLoad = AppRun.request(entry, "/rest/qa/check/getUnCheckName");
        // Finishing asks for confirmation in an AlertDialog.
        AppRun.click(entry, R.id.check_finish);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Changed before confirming, so the reload after completion finds no plan left.
        run.backend.answer("/rest/qa/check/getUnCheckName", "{\"resultCode\":1,\"resultList\":[]}");
        ((android.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.request(entry, "/rest/qa/check/getUnCheckName", r -> r != firstLoad);
        // Completion is sent for the selected plan and the project.
        JSONObject sent = args(entry, "/rest/qa/check/doCheckComplete");
        assertEquals("check-1", sent.getString("checkId"));
        assertEquals("xq-1", sent.getString("xqId"));
        assertEquals("检查完成", ShadowToast.getTextOfLatestToast());
        // With no plan left, the finish button and the pager are hidden.
        assertEquals(View.GONE, entry.findViewById(R.id.check_finish).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.view_pager).getVisibility());
        android.view.ViewGroup main = entry.findViewById(R.id.ll_main);
        // The empty message is the last child of ll_main.
        assertEquals("该小区暂无计划", text(main.getChildAt(main.getChildCount() - 1), R.id.tv_no_content));
    }

    @Test
    public void unsubmittedProblemsAreSubmittedOneByOneOrAllTogether() throws Exception {
        // Two unsubmitted problems, which makes the entry screen show the task entry.
        run.backend.answer("/rest/qa/check/doUnSubmit", ITEMS);
        run.backend.answer("/rest/qa/check/getDetail", DETAIL);
        run.backend.answer("/rest/qa/check/doSubmitWenTi", "{\"resultCode\":1}");
        run.backend.answer("/rest/qa/check/doVerifierSubmitWenTi", "{\"resultCode\":1,\"resultList\":[]}");
        // No plans, so the entry screen's other loads stay empty.
        run.backend.answer("/rest/qa/check/getUnCheckName", "{\"resultCode\":1,\"resultList\":[]}");
        QualityCheckEntryActivity entry = AppRun.open(QualityCheckEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualityCheckEntryActivity.class).putExtra("xqId", "xq-1"));
        AppRun.request(entry, "/rest/qa/check/doUnSubmit");
        assertEquals(View.VISIBLE, entry.findViewById(R.id.quality_task).getVisibility());
        AppRun.click(entry, R.id.rl_task);
        Activity unsent = AppRun.open(QualityCheckUnSubmitActivity.class, shadowOf(entry).getNextStartedActivityForResult().intent);
        // Only the unsubmitted screen's own request carries ifAll, so this skips the entry
        // screen's request on the same path.
        AppRun.request(unsent, "/rest/qa/check/doUnSubmit", r -> arg(r, "ifAll") != null);
        assertEquals("xq-1", args(unsent, "/rest/qa/check/doUnSubmit").getString("xqId"));
        // The list asks with ifAll "0".
        assertEquals("0", args(unsent, "/rest/qa/check/doUnSubmit").getString("ifAll"));
        ListView rows = unsent.findViewById(R.id.list_view);
        assertEquals("-2分", text(rows.getChildAt(0), R.id.points));

        // One problem opens the confirm screen with type 1.
        rows.getChildAt(0).findViewById(R.id.tv_points).performClick();
        ShadowActivity.IntentForResult one = shadowOf(unsent).getNextStartedActivityForResult();
        assertEquals(1, one.intent.getIntExtra("type", 0));
        QualityCheckUnSubmitConfirmActivity confirm = AppRun.open(QualityCheckUnSubmitConfirmActivity.class, one.intent);
        AppRun.request(confirm, "/rest/qa/check/getDetail");
        assertEquals("李四", text(confirm, R.id.tv_inside_name));
        // The detail's finishDate is shown as the deadline.
        assertEquals("2024-01-20", text(confirm, R.id.tv_choose_time));
        // This detail already has a person and a deadline, so OK submits it straight away.
        AppRun.click(confirm, R.id.btn_ok);
        assertEquals("d-1", args(confirm, "/rest/qa/check/doSubmitWenTi").getString("detailId"));
        assertTrue(confirm.isFinishing());
        // Cleared so the doUnSubmit read below can only come from the reload.
        run.backend.clearRequests();
        shadowOf(unsent).receiveResult(one.intent, shadowOf(confirm).getResultCode(), null);
        AppRun.settle(unsent);
        assertEquals("xq-1", args(unsent, "/rest/qa/check/doUnSubmit").getString("xqId"));

        // all of them: none has a responsible person yet, so one is asked for with a deadline
        AppRun.click(unsent, R.id.tv_title_ringht);
        ShadowActivity.IntentForResult all = shadowOf(unsent).getNextStartedActivityForResult();
        assertEquals(2, all.intent.getIntExtra("type", 0));
        assertEquals("d-1,d-2", all.intent.getStringExtra("detailId"));
        QualityCheckUnSubmitConfirmActivity together = AppRun.open(QualityCheckUnSubmitConfirmActivity.class, all.intent);
        // For several problems, the confirm screen first asks doVerifierSubmitWenTi about the
        // joined ids.
        assertEquals("d-1,d-2", args(together, "/rest/qa/check/doVerifierSubmitWenTi").getString("detailId"));
        AppRun.click(together, R.id.btn_ok);
        // None of them has a person yet, so OK stops at this toast.
        assertEquals("请选择整改责任人", ShadowToast.getTextOfLatestToast());
        AppRun.click(together, R.id.ll_person_choose1);
        ShadowActivity.IntentForResult pick = shadowOf(together).getNextStartedActivityForResult();
        shadowOf(together).receiveResult(pick.intent, Activity.RESULT_OK, staff("staff-6", "刘师傅"));
        AppRun.click(together, R.id.btn_ok);
        // A person alone is not enough; a deadline is asked for next.
        assertEquals("请选择整改期限", ShadowToast.getTextOfLatestToast());
        AppRun.click(together, R.id.ll_reform_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 is the second month, and the shown text
        // adds one and pads it to two digits.
        date.updateDate(2024, 1, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(together);
        assertEquals("2024-02-05", text(together, R.id.tv_choose_time));
        AppRun.click(together, R.id.btn_ok);
        JSONObject sent = args(together, "/rest/qa/check/doSubmitWenTi");
        assertEquals("d-1,d-2", sent.getString("detailId"));
        assertEquals("staff-6", sent.getString("personUser"));
        // The deadline goes as claimFinishTime in the same format as it is shown.
        assertEquals("2024-02-05", sent.getString("claimFinishTime"));
        assertTrue(together.isFinishing());
    }

    @Test
    public void anAnswerWithoutUnsubmittedProblemsShowsTheEmptyView() throws Exception {
        // A successful reply with no resultList.
        run.backend.answer("/rest/qa/check/doUnSubmit", "{\"resultCode\":1}");
        QualityCheckUnSubmitActivity unsent = AppRun.open(QualityCheckUnSubmitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualityCheckUnSubmitActivity.class).putExtra("xqId", "xq-1"));
        AppRun.request(unsent, "/rest/qa/check/doUnSubmit");
        assertEquals(View.GONE, unsent.findViewById(R.id.list_view).getVisibility());
        // The submit-all button is hidden too, since there is nothing to submit.
        assertEquals(View.GONE, unsent.findViewById(R.id.tv_title_ringht).getVisibility());
    }

    @Test
    public void anUnsubmittedProblemIsChangedOrDeletedFromItsMenu() throws Exception {
        run.backend.answer("/rest/qa/check/doUnSubmit", ITEMS);
        // Extra keys are inserted just before zgStatus so the detail carries the ids, the item and
        // the reform text that a modification needs.
        run.backend.answer("/rest/qa/check/getDetail", DETAIL.replace("\"zgStatus\"", "\"detailId\":\"d-1\",\"checkId\":\"check-1\","
                + "\"xqId\":\"xq-1\",\"itemId\":\"item-1\",\"itemInfo\":\"地面无垃圾\",\"rectifyReform\":\"当日清扫\",\"ifOverall\":\"0\",\"zgStatus\""));
        run.backend.answer("/rest/qa/check/doModifyWenTi", "{\"resultCode\":1}");
        run.backend.answer("/rest/qa/check/doDeletWenTi", "{\"resultCode\":1}");
        QualityCheckUnSubmitActivity unsent = AppRun.open(QualityCheckUnSubmitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QualityCheckUnSubmitActivity.class).putExtra("xqId", "xq-1"));
        AppRun.request(unsent, "/rest/qa/check/doUnSubmit");
        ListView rows = unsent.findViewById(R.id.list_view);
        // The long-click listener is called directly with the row view and its position.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AppRun.settle(unsent);
        // A long press first fetches that row's detail.
        assertEquals("d-1", args(unsent, "/rest/qa/check/getDetail").getString("detailId"));
        // The menu is the latest popup window shown by the application.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.modify).performClick();
        ShadowActivity.IntentForResult modify = shadowOf(unsent).getNextStartedActivityForResult();
        // Modify opens the input screen in "checkUnSubmit" mode, filled from the fetched detail.
        assertEquals("checkUnSubmit", modify.intent.getStringExtra("flag"));
        QualityCheckListInputActivity input = AppRun.open(QualityCheckListInputActivity.class, modify.intent);
        assertEquals("当日清扫", ((EditText) input.findViewById(R.id.edt_reform_require)).getText().toString());
        assertEquals("李四", text(input, R.id.tv_inside_name));
        ((EditText) input.findViewById(R.id.edt_score)).setText("5");
        AppRun.click(input, R.id.btn_ok);
        JSONObject sent = args(input, "/rest/qa/check/doModifyWenTi");
        assertEquals("d-1", sent.getString("detailId"));
        // A modification sends the detailId and the new score.
        assertEquals("5", sent.getString("lostScore"));
        // The person from the detail is kept.
        assertEquals("staff-7", sent.getString("personUser"));
        assertTrue(input.isFinishing());

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        // The d-2 predicate waits for the second row's own fetch, not the earlier d-1 one.
        AppRun.request(unsent, "/rest/qa/check/getDetail", r -> "d-2".equals(arg(r, "detailId")));
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.delete).performClick();
        // Delete shows an AlertDialog, which must be confirmed before anything is sent.
        AppRun.settle(unsent);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(unsent);
        // The confirmed deletion sends the second row's detailId.
        assertEquals("d-2", args(unsent, "/rest/qa/check/doDeletWenTi").getString("detailId"));
    }

    @Test
    public void historyAndSearchSendTheProjectAndTheChosenFilters() throws Exception {
        run.backend.answer("/rest/qa/check/getList", ITEMS);
        run.backend.answer("/rest/qa/check/getHisList", ITEMS);
        run.backend.answer("/rest/wy/pub/getDictItemList", SITES);
        QualityCheckMainActivity list = checkList();
        // History opens with a plain start, so AppRun.next returns it.
        AppRun.click(list, R.id.ll_history);
        Activity history = AppRun.next(list);
        assertEquals("xq-1", args(history, "/rest/qa/check/getHisList").getString("xqId"));
        // History uses the same checkItemType "1" as the check list.
        assertEquals("1", args(history, "/rest/qa/check/getHisList").getString("checkItemType"));
        // A history row shows the item name in tv_title_child.
        assertEquals("楼道卫生", text(((ListView) history.findViewById(R.id.lv_history)).getChildAt(0), R.id.tv_title_child));

        // The filter opens the search screen in quality mode.
        AppRun.click(list, R.id.filter);
        Activity search = AppRun.next(list);
        assertEquals("品质管理搜索", text(search, R.id.tv_title));
        AppRun.request(search, "/rest/wy/pub/getDictItemList", r -> "TestSite".equals(arg(r, "DictType")));
        // Both dictionary types are answered with SITES, because replies are set per path.
        AppRun.request(search, "/rest/wy/pub/getDictItemList", r -> "CheckZgStatus".equals(arg(r, "DictType")));
        ((CheckBox) ((FlowLayout) search.findViewById(R.id.fl_testSite_tab)).getChildAt(2)).setChecked(true);
        ((CheckBox) ((FlowLayout) search.findViewById(R.id.fl_status_tab)).getChildAt(1)).setChecked(true);
        ((EditText) search.findViewById(R.id.et_search)).setText("一月");
        // Tab child 2 became Roof and child 1 became Lobby, so each tab row has one child ahead of
        // the dictionary entries.
        AppRun.click(search, R.id.btn_ok);
        AppRun.request(search, "/rest/qa/check/getList", r -> "一月".equals(arg(r, "checkName")));
        JSONObject sent = args(search, "/rest/qa/check/getList");
        assertEquals("xq-1", sent.getString("xqId"));
        assertEquals("Roof", sent.getString("testSite"));
        // The status tab is also fed SITES, so its chosen code, Lobby, goes out as zgStatus.
        assertEquals("Lobby", sent.getString("zgStatus"));
        assertEquals("一月", sent.getString("checkName"));
        // No delayFlag is sent for this search.
        assertFalse(sent.has("delayFlag"));
        assertEquals("楼道卫生(10)", text(((ListView) search.findViewById(R.id.search_worl_list)).getChildAt(0), R.id.tv_title_main));
    }

    /**
     * Builds a reply with n rows d-from onward, each with zgStatus "0" and an empty lostScore.
     */
    private static String items(int from, int n) {
        StringBuilder rows = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = from; i < from + n; i++) {
            rows.append(i == from ? "" : ",").append("{\"detailId\":\"d-").append(i).append("\",\"itemName\":\"检查项")
                    .append(i).append("\",\"zgStatus\":\"0\",\"lostScore\":\"\",\"checkDate\":\"2024-01-10\"}");
        }
        return rows.append("]}").toString();
    }

    @Test
    public void aNewSearchPagesAgainAfterTheLastOneReachedItsEnd() throws Exception {
        run.backend.answer("/rest/wy/pub/getDictItemList", SITES);
        // A full page of 10, so a further page can be pulled.
        run.backend.answer("/rest/qa/check/getList", items(1, 10));
        Activity search = AppRun.open(QualitySearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QualitySearchActivity.class).putExtra("quality", "quality").putExtra("xqId", "xq-1"));
        AppRun.click(search, R.id.btn_ok);
        AppRun.request(search, "/rest/qa/check/getList");
        run.backend.answer("/rest/qa/check/getList", items(11, 3));
        // The 3 rows of page 2 make a short page.
        AppRun.pull(search, search.findViewById(R.id.pullto_refresh_scrollview), true);
        AppRun.request(search, "/rest/qa/check/getList", r -> "2".equals(r.param("page")));
        assertEquals("2", run.backend.last("/rest/qa/check/getList").param("page"));
        AppRun.pull(search, search.findViewById(R.id.pullto_refresh_scrollview), true);
        // After a short page, the next pull only shows this toast.
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_search)).setText("二月");
        run.backend.answer("/rest/qa/check/getList", items(1, 10));
        // A new search resets paging.
        AppRun.click(search, R.id.btn_ok);
        AppRun.request(search, "/rest/qa/check/getList", r -> "二月".equals(arg(r, "checkName")));
        assertEquals("二月", args(search, "/rest/qa/check/getList").getString("checkName"));
        run.backend.answer("/rest/qa/check/getList", items(11, 2));
        AppRun.pull(search, search.findViewById(R.id.pullto_refresh_scrollview), true);
        // Page 2 is requested again, now for the new name.
        AppRun.request(search, "/rest/qa/check/getList", r -> "2".equals(r.param("page")) && "二月".equals(arg(r, "checkName")));
        assertEquals("2", run.backend.last("/rest/qa/check/getList").param("page"));
        // 10 plus 2 rows show that the list was replaced on the new search and appended to on the
        // pull.
        assertEquals(12, ((ListView) search.findViewById(R.id.search_worl_list)).getAdapter().getCount());
    }

    @Test
    public void aProblemIsSubmittedWithTheStaffAndDeadlinePickedOnTheConfirmScreen() throws Exception {
        // the detail has a responsible person and a deadline: the picked ones go instead
        run.backend.answer("/rest/qa/check/getDetail", DETAIL);
        run.backend.answer("/rest/qa/check/doSubmitWenTi", "{\"resultCode\":1}");
        // Type 1 is a single problem, named by its detailId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityCheckUnSubmitConfirmActivity.class)
                .putExtra("type", 1).putExtra("detailId", "d-1");
        QualityCheckUnSubmitConfirmActivity confirm = AppRun.open(QualityCheckUnSubmitConfirmActivity.class, intent);
        AppRun.request(confirm, "/rest/qa/check/getDetail");
        AppRun.click(confirm, R.id.ll_person_choose1);
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        shadowOf(confirm).receiveResult(pick.intent, Activity.RESULT_OK, staff("staff-6", "刘师傅"));
        AppRun.click(confirm, R.id.ll_reform_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Zero-based month again: the second month.
        date.updateDate(2024, 1, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(confirm);
        AppRun.click(confirm, R.id.btn_ok);
        JSONObject sent = args(confirm, "/rest/qa/check/doSubmitWenTi");
        // The picked staff member and date replace the detail's own.
        assertEquals("staff-6", sent.getString("personUser"));
        assertEquals("2024-02-05", sent.getString("claimFinishTime"));

        // a detail without either asks for the deadline once a person is picked
        run.backend.answer("/rest/qa/check/getDetail", DETAIL.replace("\"staffName\":\"李四\",\"icon\":\"http://img.example/li.png\",", "")
                .replace("\"finishDate\":\"2024-01-20\",", ""));
        // Cleared so the null check below sees only requests from the second screen.
        run.backend.clearRequests();
        // The same intent is reused; only the detail reply differs.
        QualityCheckUnSubmitConfirmActivity bare = AppRun.open(QualityCheckUnSubmitConfirmActivity.class, intent);
        AppRun.request(bare, "/rest/qa/check/getDetail");
        AppRun.click(bare, R.id.ll_person_choose1);
        pick = shadowOf(bare).getNextStartedActivityForResult();
        shadowOf(bare).receiveResult(pick.intent, Activity.RESULT_OK, staff("staff-6", "刘师傅"));
        AppRun.click(bare, R.id.btn_ok);
        // With a person picked but no deadline, only this toast shows and nothing is submitted.
        assertEquals("请选择整改期限", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/qa/check/doSubmitWenTi"));
    }
}
