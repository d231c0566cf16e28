/*
 * Robolectric tests drive the release-slip screens from end to end against JSON replies registered
 * per path with run.backend.answer: the list tabbed by state, the project chooser, the application
 * form, the detail view and the approval screen. Each test registers its replies before opening an
 * activity. It then checks both the views shown and the simpleArgs JSON the screens posted, read
 * back through args and arg. setUp stores a user and a chosen project x-1, which the screens show
 * and send as their current project. Results between screens are passed by hand: a started intent
 * is reopened with AppRun.open, and its outcome is fed back with receiveResult.
 */
package com.quanotra.skxwy.activity.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.type;

/** Item release: the project's release slips by state, applying for one, approving it. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseJobTest {

    /**
     * Path the list screen posts to, once per tab, with the tab's status in simpleArgs.
     */
    private static final String LIST = "/rest/wy/sr/release/getReleaseList";
    /**
     * One path serves every write in these tests; the operationType arg tells them apart: add,
     * modify, submitApprove or approve.
     */
    private static final String SAVE = "/rest/wy/sr/release/saveRelease";

    /**
     * Built fresh before each test and closed after it, so replies and recorded requests never
     * carry over between tests.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        // AppRun must exist before the User and AssestChoose rows below are saved, because
        // tearDown closes this instance.
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.setXqId("x-1");
        // Its name is what the list and form screens are expected to show in their project field.
        user.setXqName("阳光小区");
        user.save();
        AssestChoose chosen = new AssestChoose();
        // The type string is the key the release screens use for their chosen project; the
        // switching test reads the row back by this same type.
        chosen.setType("AppWyInfReleasePass");
        chosen.setXqId("x-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Works for any inflated view, such as a list row taken from getChildAt, and not just for the
     * activity root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Screens post their fields as one JSON string in the simpleArgs parameter, so each check
     * parses it before reading a key.
     */
    private static JsonObject args(BackendStandIn.Request request) {
        return JsonParser.parseString(request.param("simpleArgs")).getAsJsonObject();
    }

    private String arg(String path, String key) {
        // Reads the most recent request to the path, so after several saves it sees the last one
        // only; a request to that path must already be recorded.
        JsonObject args = args(run.backend.last(path));
        // Returns null for an absent key, so a missing field and an empty one can be told apart.
        return args.has(key) ? args.get(key).getAsString() : null;
    }

    /** Picks a row of the bottom choice sheet that a tap on the given row opened. */
    private static void choose(Activity activity, int rowId, int position) throws InterruptedException {
        AppRun.click(activity, rowId);
        // Relies on the sheet being the most recent dialog, so the tap above must open a new one.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select);
        // The position is passed as both the position and the row id; no row view is needed.
        choices.performItemClick(null, position, position);
        // Lets the screen handle the pick, and any request it sends, before the next step reads
        // views or requests.
        AppRun.settle(activity);
    }

    /** The list of the tab whose status is the given one. */
    private static ListView tab(FragmentActivity activity, String status) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each tab fragment carries its status under the "type" argument, matching the status
            // value sent to LIST.
            if (status.equals(f.getArguments().getString("type"))) {
                return f.getView().findViewById(R.id.lv_list);
            }
        }
        // Fails the test, rather than returning null, when no tab has that status.
        throw new AssertionError("no tab " + status);
    }

    @Test
    public void theListShowsTheProjectsSlipsByStateAndOpensThem() throws Exception {
        // Two slips in different states; the row text comes from transMap, while releaseId,
        // releaseNo and status drive what a tap opens.
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultList\":["
                + "{\"releaseId\":\"r-1\",\"releaseNo\":\"FX-1\",\"status\":\"2\",\"custName\":\"李四\",\"custTel\":\"13800000002\","
                + "\"releaseDate\":\"2024-03-05\",\"transMap\":{\"bd-unit\":\"1栋1单元\",\"roomId\":\"101\",\"releaseType\":\"搬家\",\"status\":\"待审核\"}},"
                + "{\"releaseId\":\"r-2\",\"releaseNo\":\"FX-2\",\"status\":\"1\",\"custName\":\"王五\",\"custTel\":\"13800000003\","
                + "\"releaseDate\":\"2024-03-06\",\"transMap\":{\"bd-unit\":\"2栋1单元\",\"roomId\":\"202\",\"releaseType\":\"装修\",\"status\":\"草稿\"}}]}");
        ReleaseActivity release = AppRun.open(ReleaseActivity.class);
        assertEquals("阳光小区", text(release, R.id.tv_xq_name));
        // The first page load is the "all" tab, posted with the stored project and page "1".
        BackendStandIn.Request all = AppRun.request(release, LIST, r -> "all".equals(args(r).get("status").getAsString()));
        assertEquals("x-1", args(all).get("xqId").getAsString());
        assertEquals("1", all.param("page"));

        ListView rows = tab(release, "all");
        assertEquals(2, rows.getAdapter().getCount());
        // The room cell joins the transMap bd-unit and roomId values with a hyphen: "1栋1单元" and
        // "101" give "1栋1单元-101".
        assertEquals("1栋1单元-101", text(rows.getChildAt(0), R.id.tv_room));
        assertEquals("待审核", text(rows.getChildAt(0), R.id.tv_status));
        // The time cell puts a fixed label before the slip's releaseDate.
        assertEquals("计划出门日期2024-03-05", text(rows.getChildAt(0), R.id.tv_time));

        ((ViewPager) release.findViewById(R.id.vp_fragment)).setCurrentItem(1);
        // Paging to item 1 makes that tab post its own list request, with status waitApprove.
        AppRun.request(release, LIST, r -> "waitApprove".equals(args(r).get("status").getAsString()));

        // Slip r-1, in state "2", opens the detail screen by its releaseId.
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(ReleaseDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("r-1", detail.intent.getStringExtra("id"));
        assertEquals(12, detail.requestCode);
        // Slip r-2, in state "1", opens the form in modify mode with its releaseNo instead of the
        // detail.
        rows.getChildAt(1).performClick();
        ShadowActivity.IntentForResult draft = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(AddReleaseActivity.class.getName(), draft.intent.getComponent().getClassName());
        assertEquals("modify", draft.intent.getStringExtra("type"));
        assertEquals("FX-2", draft.intent.getStringExtra("no"));

        // Cleared so that the "all" request found below must come from the reload after the
        // result, not from the first load.
        run.backend.clearRequests();
        shadowOf(release).receiveResult(detail.intent, Activity.RESULT_OK, null);
        AppRun.request(release, LIST, r -> "all".equals(args(r).get("status").getAsString()));
        // After an OK result the pager is back on its first tab, so the reload lands on "all".
        assertEquals(0, ((ViewPager) release.findViewById(R.id.vp_fragment)).getCurrentItem());
    }

    @Test
    public void switchingTheProjectStoresItAndListsItsSlips() throws Exception {
        // An empty list is enough here; only the request's xqId matters.
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultList\":[]}");
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"xqFLetter\":\"ygxq\"},"
                + "{\"xqId\":\"x-2\",\"xqName\":\"北辰花园\",\"xqFLetter\":\"bchy\"}]}");
        ReleaseActivity release = AppRun.open(ReleaseActivity.class);
        AppRun.click(release, R.id.ll_xq);
        ShadowActivity.IntentForResult asked = shadowOf(release).getNextStartedActivityForResult();
        Activity choose = AppRun.open(com.quanotra.skxwy.activity.pub.XqChooseActivity.class, asked.intent);
        ListView projects = choose.findViewById(R.id.lv_xq);
        // The entry that arrived second is expected in the first row, in line with sorting by the
        // letter field, where "bchy" comes before "ygxq".
        assertEquals("北辰花园", text(projects.getChildAt(0), R.id.tv_letter_sort_name));
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        AppRun.settle(choose);
        assertTrue(choose.isFinishing());
        // findFirst returning x-2 shows the pick overwrote the row saved in setUp; an added second
        // row would leave x-1 first.
        assertEquals("x-2", DataSupport.where("type=?", "AppWyInfReleasePass").findFirst(AssestChoose.class).getXqId());

        // Hands the chooser's own result code and intent back to the list screen, as the framework
        // would.
        shadowOf(release).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        AppRun.request(release, LIST, r -> "x-2".equals(args(r).get("xqId").getAsString()));
        assertEquals("北辰花园", text(release, R.id.tv_xq_name));
    }

    @Test
    public void anApplicationIsFilledFromTheRoomAndSubmittedForApproval() throws Exception {
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":[{\"xqId\":\"x-1\",\"xqName\":\"阳光小区\"}]}");
        run.backend.answer("/rest/wy/pub/getXqRoomList", "{\"resultCode\":1,\"resultList\":[{\"bdId\":\"b-1\",\"unitId\":\"u-1\","
                + "\"bdUnitName\":\"1栋1单元\",\"listOfRoom\":[{\"roomId\":\"room-101\",\"roomCode\":\"101\"}]}]}");
        run.backend.answer("/rest/wy/pub/getDictItemList", "{\"resultCode\":1,\"resultList\":[{\"itemCode\":\"K1\",\"itemName\":\"身份证\"}]}");
        // The form fetches this per-project parameter; this test answers "2" and the draft test
        // answers "0".
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"2\"}");
        run.backend.answer("/rest/wy/sr/getRoomCust", "{\"resultCode\":1,\"resultList\":[{\"custId\":\"c-1\",\"custName\":\"李四\",\"mobile\":\"13800000002\"}]}");
        run.backend.answer(SAVE, "{\"resultCode\":1,\"resultEntity\":{\"releaseId\":\"r-9\"}}");
        ReleaseActivity release = AppRun.open(ReleaseActivity.class);
        AppRun.click(release, R.id.iv_add_image);
        ShadowActivity.IntentForResult asked = shadowOf(release).getNextStartedActivityForResult();
        Activity add = AppRun.open(AddReleaseActivity.class, asked.intent);
        assertEquals("阳光小区", text(add, R.id.tv_xq));
        // The room tree is loaded for the current project, sent as the plain simpleParam and not
        // inside simpleArgs.
        assertEquals("x-1", AppRun.request(add, "/rest/wy/pub/getXqRoomList").param("simpleParam"));

        choose(add, R.id.ll_selector_building, 0);
        choose(add, R.id.ll_room_code, 0);
        // Picking a room posts its roomId, not its shown roomCode, to fetch that room's customers.
        assertEquals("room-101", AppRun.request(add, "/rest/wy/sr/getRoomCust").param("simpleParam"));
        choose(add, R.id.ll_owner, 0);
        // Picking the customer fills the applicant name and phone fields from the customer entry.
        assertEquals("李四", text(add, R.id.et_applicant));
        assertEquals("13800000002", text(add, R.id.et_phone));
        // The carry-type sheet is filled from the same single-item dictionary reply, so it also
        // yields K1.
        choose(add, R.id.ll_carry_type, 0);
        type(add, R.id.et_application_reasons, "搬家");
        type(add, R.id.et_list_item, "沙发一张");
        AppRun.click(add, R.id.btn_ok);
        // Submitting without an ID-card type shows this message and sends no save.
        assertEquals("请选择证件类型", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(SAVE));

        choose(add, R.id.ll_id_card_type, 0);
        type(add, R.id.et_id_card, "110101199001010000");
        AppRun.click(add, R.id.btn_ok);
        // The first save posts operationType add with the fields gathered above.
        AppRun.request(add, SAVE);
        assertEquals("add", arg(SAVE, "operationType"));
        assertEquals("x-1", arg(SAVE, "xqId"));
        // bdId and unitId come from the building entry picked first, not from the room entry.
        assertEquals("b-1", arg(SAVE, "bdId"));
        assertEquals("u-1", arg(SAVE, "unitId"));
        assertEquals("room-101", arg(SAVE, "roomId"));
        assertEquals("李四", arg(SAVE, "custName"));
        assertEquals("K1", arg(SAVE, "idType"));
        // One dictionary reply serves both sheets, so releaseType and idType are both K1.
        assertEquals("K1", arg(SAVE, "releaseType"));
        assertEquals("沙发一张", arg(SAVE, "physicalInv"));

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否提交审核", ((TextView) confirm.findViewById(R.id.tv_commom_content)).getText().toString());
        // Confirming sends a second save, submitApprove, carrying the releaseId r-9 that the first
        // save returned.
        confirm.findViewById(R.id.tv_commom_submit).performClick();
        AppRun.request(add, SAVE, r -> "submitApprove".equals(args(r).get("operationType").getAsString()));
        // arg now reads the submitApprove request, since it is the latest one to SAVE.
        assertEquals("r-9", arg(SAVE, "releaseId"));
        assertEquals("提交审核成功！", ShadowToast.getTextOfLatestToast());
        // After submitting, the form returns RESULT_OK and finishes, which makes the list reload.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }

    @Test
    public void aDraftIsOpenedWithItsValuesAndSavedAgainUnderItsNumber() throws Exception {
        // transMap holds display text for the coded fields, such as the building name for bdId and
        // the type name for releaseType K2.
        run.backend.answer("/rest/wy/sr/release/getReleaseInfo", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"releaseId\":\"r-2\",\"releaseNo\":\"FX-2\",\"xqId\":\"x-1\",\"bdId\":\"b-1\",\"unitId\":\"u-1\",\"roomId\":\"room-101\","
                + "\"custName\":\"王五\",\"custTel\":\"13800000003\",\"idType\":\"K1\",\"idNum\":\"1101\",\"releaseType\":\"K2\","
                + "\"releaseDate\":\"2024-03-06\",\"releaseReason\":\"装修\",\"physicalInv\":\"木板\",\"transMap\":"
                + "{\"xqId\":\"阳光小区\",\"bd-unit\":\"1栋1单元\",\"roomId\":\"101\",\"idType\":\"身份证\",\"releaseType\":\"装修\"}}}");
        run.backend.answer("/rest/wy/pub/getXqRoomList", "{\"resultCode\":1,\"resultList\":[{\"bdId\":\"b-1\",\"unitId\":\"u-1\","
                + "\"bdUnitName\":\"1栋1单元\",\"listOfRoom\":[{\"roomId\":\"room-101\",\"roomCode\":\"101\"}]}]}");
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
        run.backend.answer(SAVE, "{\"resultCode\":1,\"resultEntity\":{\"releaseId\":\"r-2\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddReleaseActivity.class)
                .putExtra("type", "modify").putExtra("id", "r-2").putExtra("no", "FX-2");
        Activity add = AppRun.open(AddReleaseActivity.class, intent);
        // In modify mode the form loads the slip by the id extra, sent as releaseId in simpleArgs.
        assertEquals("r-2", args(AppRun.request(add, "/rest/wy/sr/release/getReleaseInfo")).get("releaseId").getAsString());
        assertEquals("1栋1单元", text(add, R.id.tv_building));
        assertEquals("101", text(add, R.id.tv_room_code));
        assertEquals("木板", text(add, R.id.et_list_item));
        // The stored releaseDate is shown as it is and sent back unchanged in the save.
        assertEquals("2024-03-06", text(add, R.id.tv_carry_time));

        type(add, R.id.et_list_item, "木板两块");
        AppRun.click(add, R.id.btn_ok);
        AppRun.request(add, SAVE);
        // The save keeps the draft's releaseId and releaseNo and the loaded coded values, changing
        // only the edited list of items.
        assertEquals("modify", arg(SAVE, "operationType"));
        assertEquals("r-2", arg(SAVE, "releaseId"));
        assertEquals("FX-2", arg(SAVE, "releaseNo"));
        assertEquals("room-101", arg(SAVE, "roomId"));
        assertEquals("K2", arg(SAVE, "releaseType"));
        assertEquals("2024-03-06", arg(SAVE, "releaseDate"));
        assertEquals("木板两块", arg(SAVE, "physicalInv"));

        // Cancelling the confirm dialog keeps the slip as a saved draft; no submitApprove follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commom_cancel).performClick();
        AppRun.settle(add);
        // Exactly one SAVE request: the modify save, with nothing sent on cancel.
        assertEquals(1, run.backend.requests(SAVE).size());
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // The form still reports RESULT_OK after a cancel, so the list reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /**
     * Reply template for the detail screen; %s takes the slip's status, and one process-log entry
     * feeds the track list.
     */
    private static final String DETAIL = "{\"resultCode\":1,\"resultEntity\":{\"releaseId\":\"r-1\",\"status\":\"%s\","
            + "\"custName\":\"李四\",\"custTel\":\"13800000002\",\"idNum\":\"1101\",\"licensePlate\":\"京A12345\","
            + "\"releaseDate\":\"2024-03-05\",\"releaseReason\":\"搬家\",\"physicalInv\":\"沙发\",\"transMap\":{\"bd-unit\":\"1栋1单元\","
            + "\"roomId\":\"101\",\"releaseType\":\"搬家\",\"xqId\":\"阳光小区\",\"idType\":\"身份证\"},"
            + "\"infReleasePassLogEntityList\":[{\"operationUser\":\"张三\",\"operationDate\":\"2024-03-04 10:00\","
            + "\"operationContent\":\"提交申请\",\"operationImgUrlList\":[]}]}}";

    /**
     * Each call opens a new detail screen for slip r-1 with whatever replies are registered at
     * that moment.
     */
    private static Activity detail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseDetailActivity.class).putExtra("id", "r-1");
        return AppRun.open(ReleaseDetailActivity.class, intent);
    }

    @Test
    public void anApproverRejectsASlipWithAReasonAndTheDetailCloses() throws Exception {
        run.backend.answer("/rest/wy/sr/release/getReleaseInfo", String.format(DETAIL, "2"));
        // The right check answers true, so a state "2" slip offers the action button.
        run.backend.answer("/rest/wy/pub/checkRight", "{\"resultCode\":1,\"resultEntity\":true}");
        run.backend.answer(SAVE, "{\"resultCode\":1}");
        Activity detail = detail();
        // The applicant line joins the name and phone with four spaces after a fixed label.
        assertEquals("申请人：李四    13800000002", text(detail, R.id.tv_applicant));
        // The right is checked under this code, sent as simpleParam.
        assertEquals("SYS.CS.RELEASE.APPROVE", AppRun.request(detail, "/rest/wy/pub/checkRight").param("simpleParam"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_operation).getVisibility());
        assertEquals("提交申请", text(((ListView) detail.findViewById(R.id.lv_process_track)).getChildAt(0), R.id.tv_content));

        AppRun.click(detail, R.id.btn_operation);
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        // In state "2" the action opens the handling screen with the title extra "审核".
        assertEquals("审核", asked.intent.getStringExtra("title"));
        Activity handle = AppRun.open(ReleaseHandleActivity.class, asked.intent);
        assertEquals("放行条审核", text(handle, R.id.id_title_center));
        handle.findViewById(R.id.rb_reject).performClick();
        AppRun.click(handle, R.id.btn_ok);
        // A rejection with no remark shows this message and sends no save.
        assertEquals("请输入审核描述", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(SAVE));

        type(handle, R.id.et_remark, "物品与清单不符");
        AppRun.click(handle, R.id.btn_ok);
        AppRun.request(handle, SAVE);
        assertEquals("r-1", arg(SAVE, "releaseId"));
        assertEquals("approve", arg(SAVE, "operationType"));
        // A rejection posts processResult "0" with the remark as processInfo under operationType
        // approve.
        assertEquals("0", arg(SAVE, "processResult"));
        assertEquals("物品与清单不符", arg(SAVE, "processInfo"));
        assertEquals("审核驳回", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(handle).getResultCode());

        // The handler's OK is fed back to the detail screen, which then returns RESULT_OK itself
        // and finishes.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theDetailOffersNoActionWithoutTheRightOrOnceTheSlipIsDone() throws Exception {
        run.backend.answer("/rest/wy/sr/release/getReleaseInfo", String.format(DETAIL, "2"));
        run.backend.answer("/rest/wy/pub/checkRight", "{\"resultCode\":1,\"resultEntity\":false}");
        // State "2" without the right hides the action button.
        assertEquals(View.GONE, detail().findViewById(R.id.btn_operation).getVisibility());

        // Only the detail reply changes here; checkRight still answers false, yet a state "4" slip
        // shows the button.
        run.backend.answer("/rest/wy/sr/release/getReleaseInfo", String.format(DETAIL, "4"));
        Activity waiting = detail();
        // In state "4" the button reads "放行" instead of the approval action.
        assertEquals("放行", text(waiting, R.id.btn_operation));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.btn_operation).getVisibility());

        // In state "6" no action is offered.
        run.backend.answer("/rest/wy/sr/release/getReleaseInfo", String.format(DETAIL, "6"));
        assertEquals(View.GONE, detail().findViewById(R.id.btn_operation).getVisibility());
    }
}
