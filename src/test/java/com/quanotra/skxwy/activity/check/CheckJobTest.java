/*
 * Robolectric tests that drive the equipment check screens from end to end. Each test registers
 * JSON answers for backend paths on run.backend, opens activities through AppRun, lets their
 * pending calls complete with AppRun.request, then asserts on views, toasts, started intents and
 * the parameters that were sent. The @Before method stores a signed-in User and a chosen project
 * of type AppWyOB, which the screens read for their title and for xqId. Flows are chained: an
 * intent captured from one activity's shadow opens the next activity, and receiveResult feeds that
 * activity's outcome back to the screen that started it.
 */
package com.quanotra.skxwy.activity.check;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.CaptureActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.entity.WorkPlanInfo;

import org.json.JSONArray;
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

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.text;

/** Equipment checks: the work plans of the chosen project, plan and task entry, equipment, history. */
@RunWith(RobolectricTestRunner.class)
public class CheckJobTest {

    /**
     * One equipment group holding two plans. Once the expandable list is shown, the group is child
     * 0, plan-1 is child 1 and plan-2 is child 2. Only plan-2 carries nextExecuteTime and
     * leftCount, and the first test expects that row to refuse to open.
     */
    private static final String PLANS = "{\"resultCode\":1,\"resultList\":[{\"obId\":\"ob-1\",\"obName\":\"消防水泵\","
            + "\"obCode\":\"XF-001\",\"obPosition\":\"B1泵房\",\"typeId\":\"type-1\",\"planList\":["
            + "{\"planId\":\"plan-1\",\"instanceId\":\"inst-1\",\"planType\":\"CHECK\",\"planBDate\":\"2024-03-01\","
            + "\"planEDate\":\"2099-12-31\",\"planRate\":\"1/4\"},"
            + "{\"planId\":\"plan-2\",\"instanceId\":\"inst-2\",\"planType\":\"KEEP\",\"planBDate\":\"2024-03-01\","
            + "\"planEDate\":\"2099-12-31\",\"planRate\":\"1/2\",\"nextExecuteTime\":\"2099-01-02 08:00:00\",\"leftCount\":\"1\"}]}]}";
    /**
     * Detail answer for ob-1. Status "1" is expected to read as 正常 and to make the boot button
     * offer 停机. The stop test swaps it to "3" to get 开机 instead.
     */
    private static final String EQUIPMENT = "{\"resultCode\":1,\"resultEntity\":{\"obId\":\"ob-1\",\"obName\":\"消防水泵\","
            + "\"obCode\":\"XF-001\",\"typeId\":\"type-1\",\"status\":\"1\",\"obPosition\":\"B1泵房\",\"obPower\":\"15kW\","
            + "\"obModel\":\"XBD-40\",\"obUseDate\":\"2020-05-01\",\"obFactory\":\"水泵厂\",\"checkUser\":\"王五\","
            + "\"checkTime\":\"2024-03-01 10:00\"},\"resultList\":[{\"planId\":\"plan-1\",\"instanceId\":\"inst-1\","
            + "\"planType\":\"CHECK\",\"planBDate\":\"2024-03-01\",\"planEDate\":\"2099-12-31\",\"planRate\":\"1/4\"}]}";
    /**
     * A single company, so choose(0) always selects it and co-1 is the companyId expected in
     * submissions.
     */
    private static final String COMPANIES = "{\"resultCode\":1,\"resultList\":[{\"companyId\":\"co-1\",\"companyName\":\"维保公司\"}]}";

    /**
     * Created fresh for every test; its backend records each request and serves the registered
     * answers.
     */
    private AppRun run;

    /**
     * The rows are saved after laterLaunch and before any activity is opened, so every screen in a
     * test finds a signed-in user and the chosen project xq-1.
     */
    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("token-1");
        user.setStaffId("staff-1");
        user.save();
        // The AppWyOB choice supplies the project name shown as the check screen's title and the
        // xqId sent by the list, history and scan requests. The last test deletes it to cover
        // entry without a project.
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyOB");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void close() {
        // Runs after every test, including failed ones, so state from one test cannot carry into
        // the next.
        run.close();
    }

    /**
     * Parses the simpleArgs form parameter of the most recent request to path as a JSON object.
     * last returns null when path was never requested (the validation test relies on this), so
     * calling args on such a path fails.
     */
    private JSONObject args(String path) throws Exception {
        return new JSONObject(run.backend.last(path).param("simpleArgs"));
    }

    /** The picture the camera left, as the camera callback adds it to the grid. */
    private static void photo(CheckInfoEntryActivity entry) throws Exception {
        // Writes a real four-byte file into the cache directory so that a submission has something
        // to upload. Inserting it at index 0 and refreshing the adapter mirrors what the camera
        // callback does.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        entry.dataList.add(0, file.getPath());
        entry.imageAdapter.update(entry.dataList);
    }

    /**
     * Builds the result intent a staff picker would return: a Staff object under the
     * "choose_staff" extra, with only its id and name set.
     */
    private static Intent staff(String id, String name) {
        Staff staff = new Staff();
        staff.setStaffId(id);
        staff.setStaffName(name);
        return new Intent().putExtra("choose_staff", staff);
    }

    /**
     * Clicks the row at position in the list of the most recently shown dialog. It must be called
     * right after the click that opens a sheet, because it acts on whatever dialog was shown last:
     * a company sheet, a radio option sheet or a stop reason sheet.
     */
    private static void choose(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.lv_popup_select)).performItemClick(null, position, position);
    }

    @Test
    public void aPlanOfTheWorkListIsFilledInAndSubmitted() throws Exception {
        run.backend.answer("/rest/om/workPlan/getWorkPlanList", PLANS);
        run.backend.answer("/rest/om/workPlan/companyList", COMPANIES);
        run.backend.answer("/rest/om/workPlan/getWorkPlanAttrList", "{\"resultCode\":1,\"resultList\":["
                + "{\"attrId\":\"a-1\",\"attrName\":\"出水压力\",\"attrType\":\"Number\"},"
                + "{\"attrId\":\"a-2\",\"attrName\":\"运行状态\",\"attrType\":\"Radio\",\"optionList\":"
                + "[{\"itemCode\":\"OK\",\"itemName\":\"正常\"},{\"itemCode\":\"BAD\",\"itemName\":\"异常\"}]}]}");
        run.backend.answer("/rest/om/workPlan/submitWorkPlan", "{\"resultCode\":1}");
        // The title comes from the stored project name, and the plan list request carries that
        // project's xqId.
        CheckMainActivity main = AppRun.open(CheckMainActivity.class);
        assertEquals("阳光小区", text(main, R.id.tv_title));
        AppRun.request(main, "/rest/om/workPlan/getWorkPlanList");
        assertEquals("xq-1", args("/rest/om/workPlan/getWorkPlanList").getString("xqId"));
        ExpandableListView plans = main.findViewById(R.id.elv_check_list);
        // The group row joins the equipment name and code with two spaces.
        assertEquals("消防水泵  XF-001", ((TextView) plans.getChildAt(0).findViewById(R.id.tv_check_name)).getText().toString());

        // a plan with a next time is not open yet
        plans.getChildAt(2).performClick();
        // Clicking the plan that has a next execution time only shows a toast and starts no
        // activity.
        assertEquals("下次检查为2099-01-02 08:00:00", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // plan-1 has no next time, so its row starts the entry screen for a result. The test
        // expects request code 22, the plan's instanceId and the group's obId as extras.
        plans.getChildAt(1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(22, asked.requestCode);
        assertEquals("inst-1", asked.intent.getStringExtra("instanceId"));
        assertEquals("ob-1", asked.intent.getStringExtra("obId"));
        // The entry screen is opened with exactly the intent the list produced, so its extras
        // match what a real launch would carry.
        CheckInfoEntryActivity entry = AppRun.open(CheckInfoEntryActivity.class, asked.intent);
        AppRun.request(entry, "/rest/om/workPlan/getWorkPlanAttrList");
        assertEquals("inst-1", args("/rest/om/workPlan/getWorkPlanAttrList").getString("instanceId"));
        // The company list is requested with the typeId of the equipment group.
        AppRun.request(entry, "/rest/om/workPlan/companyList");
        assertEquals("type-1", args("/rest/om/workPlan/companyList").getString("typeId"));

        // Row 0 is the Number attribute with an edit field. Clicking row 1, the Radio attribute,
        // opens an option sheet; choose(1) picks 异常, and settle lets the list redraw before its
        // label is read.
        ListView rows = entry.findViewById(R.id.lv_info);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_num_text)).setText("0.6");
        rows.getChildAt(1).performClick();
        choose(1);
        AppRun.settle(entry);
        assertEquals("异常", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        ((EditText) entry.findViewById(R.id.et_info_details)).setText("压力偏低");
        // A photo is added before submitting because the entry screen refuses to submit without
        // one, as the validation test shows.
        photo(entry);
        // The click starts the submission; AppRun.request then lets the pending submitWorkPlan
        // call complete so its parameters can be checked.
        AppRun.click(entry, R.id.btn_submit);
        AppRun.request(entry, "/rest/om/workPlan/submitWorkPlan");

        JSONObject sent = args("/rest/om/workPlan/submitWorkPlan");
        assertEquals("inst-1", sent.getString("instanceId"));
        assertEquals("ob-1", sent.getString("obId"));
        assertEquals("压力偏低", sent.getString("taskInfo"));
        assertEquals("1", sent.getString("flagRepair"));
        // Attributes and images travel as separate form parameters, not inside simpleArgs.
        // Attributes follow row order, and the radio attribute sends its itemCode BAD rather than
        // the displayed name.
        JSONArray attrs = new JSONArray(run.backend.last("/rest/om/workPlan/submitWorkPlan").param("attrList"));
        assertEquals("a-1", attrs.getJSONObject(0).getString("attrId"));
        assertEquals("0.6", attrs.getJSONObject(0).getString("attrValue"));
        assertEquals("BAD", attrs.getJSONObject(1).getString("attrValue"));
        // The image entry is a URL. Stripping the backend's base URL leaves the stored path, and a
        // non-null stored file shows that the photo was uploaded.
        String image = new JSONArray(run.backend.last("/rest/om/workPlan/submitWorkPlan").param("imgList")).getString(0);
        assertNotNull(run.backend.stored(image.substring(run.backend.baseUrl().length())));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // The list request count is taken before the result is delivered. receiveResult with
        // RESULT_OK should make the main screen reload once, and settleUntil waits for that extra
        // request.
        int loads = run.backend.requests("/rest/om/workPlan/getWorkPlanList").size();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppRun.settleUntil(main, () -> run.backend.requests("/rest/om/workPlan/getWorkPlanList").size() == loads + 1);
        assertEquals(loads + 1, run.backend.requests("/rest/om/workPlan/getWorkPlanList").size());
    }

    @Test
    public void aPlanEntryIsCheckedBeforeItIsSent() throws Exception {
        // The only attribute is a Number one, so leaving its field empty is the first failure the
        // entry screen can report.
        run.backend.answer("/rest/om/workPlan/getWorkPlanAttrList", "{\"resultCode\":1,\"resultList\":["
                + "{\"attrId\":\"a-1\",\"attrName\":\"出水压力\",\"attrType\":\"Number\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInfoEntryActivity.class)
                .putExtra("instanceId", "inst-1").putExtra("obId", "ob-1").putExtra("typeId", "type-1");
        // Opened directly with the extras a plan row would pass, without going through the list.
        CheckInfoEntryActivity entry = AppRun.open(CheckInfoEntryActivity.class, intent);
        AppRun.request(entry, "/rest/om/workPlan/getWorkPlanAttrList");
        // Each submit reports only the first missing item. The order shown is the empty attribute,
        // then the remark, then the photo, and, once the repair box is ticked, the handler.
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("出水压力为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ((ListView) entry.findViewById(R.id.lv_info)).getChildAt(0).findViewById(R.id.et_num_text)).setText("0.6");
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.et_info_details)).setText("正常");
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("请拍摄至少一张照片", ShadowToast.getTextOfLatestToast());
        // ticking the repair box asks for the person who handles it
        entry.<android.widget.CheckBox>findViewById(R.id.cb_repair).setChecked(true);
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("请选择故障处理人", ShadowToast.getTextOfLatestToast());
        // None of the failed submits may reach the backend, so no submitWorkPlan request exists.
        assertNull(run.backend.last("/rest/om/workPlan/submitWorkPlan"));
    }

    @Test
    public void aRepairIsReportedFromTheEquipmentAndClosesIt() throws Exception {
        run.backend.answer("/rest/om/workPlan/getWorkPlanList", PLANS);
        run.backend.answer("/rest/om/workPlan/getWorkPlanInfo", EQUIPMENT);
        run.backend.answer("/rest/om/workPlan/companyList", COMPANIES);
        run.backend.answer("/rest/om/workPlan/submitWorkPlan", "{\"resultCode\":1}");
        CheckMainActivity main = AppRun.open(CheckMainActivity.class);
        ExpandableListView plans = main.findViewById(R.id.elv_check_list);
        AppRun.request(main, "/rest/om/workPlan/getWorkPlanList");
        // Clicking group 0 opens the equipment detail as a plain start, not for a result, so
        // AppRun.next fetches the started activity.
        plans.performItemClick(plans.getChildAt(0), 0, 0);
        Activity equipment = AppRun.next(main);
        assertTrue(equipment instanceof CheckeEquipmentInfoActivity);
        AppRun.request(equipment, "/rest/om/workPlan/getWorkPlanInfo");
        // The detail request sends the group's obId together with the stored project's xqId.
        JSONObject asked = args("/rest/om/workPlan/getWorkPlanInfo");
        assertEquals("ob-1", asked.getString("obId"));
        assertEquals("xq-1", asked.getString("xqId"));
        // Here the name and code are joined with no space. Status "1" shows as 正常 and the boot
        // button offers 停机.
        assertEquals("消防水泵XF-001", text(equipment, R.id.tv_name_id));
        assertEquals("设备状态：正常", text(equipment, R.id.tv_status));
        assertEquals("停机", text(equipment, R.id.tv_open_close));

        // The repair entry is started for a result with taskType REPAIR, and the entry screen
        // titles itself 报修 from that extra.
        AppRun.click(equipment, R.id.ll_repair);
        ShadowActivity.IntentForResult task = shadowOf(equipment).getNextStartedActivityForResult();
        assertEquals("REPAIR", task.intent.getStringExtra("taskType"));
        CheckInfoEntryActivity entry = AppRun.open(CheckInfoEntryActivity.class, task.intent);
        assertEquals("报修", text(entry, R.id.id_title_center));
        ((EditText) entry.findViewById(R.id.et_info_details)).setText("漏水");
        // A repair with a remark but no handler is rejected before anything is sent.
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("请选择故障处理人", ShadowToast.getTextOfLatestToast());

        // The handler comes back as an activity result built by staff(), and its name is shown at
        // once.
        AppRun.click(entry, R.id.ll_person_choose);
        ShadowActivity.IntentForResult pick = shadowOf(entry).getNextStartedActivityForResult();
        shadowOf(entry).receiveResult(pick.intent, Activity.RESULT_OK, staff("staff-9", "李工"));
        assertEquals("李工", text(entry, R.id.tv_inside_name));
        // The company list must be loaded before the company sheet is opened, so that choose(0)
        // finds a row.
        AppRun.request(entry, "/rest/om/workPlan/companyList");
        AppRun.click(entry, R.id.ll_campany);
        choose(0);
        assertEquals("维保公司", text(entry, R.id.tv_campany));
        AppRun.click(entry, R.id.btn_submit);
        AppRun.request(entry, "/rest/om/workPlan/submitWorkPlan");
        // repairUser is the picked staff id and companyId is the chosen company; no photo was
        // needed for this repair.
        JSONObject sent = args("/rest/om/workPlan/submitWorkPlan");
        assertEquals("REPAIR", sent.getString("taskType"));
        assertEquals("staff-9", sent.getString("repairUser"));
        assertEquals("co-1", sent.getString("companyId"));
        assertEquals("漏水", sent.getString("taskInfo"));
        assertTrue(entry.isFinishing());

        // Passing RESULT_OK back to the detail screen makes it finish with RESULT_OK itself, so
        // the outcome travels up to the list.
        shadowOf(equipment).receiveResult(task.intent, Activity.RESULT_OK, null);
        assertTrue(equipment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(equipment).getResultCode());
    }

    @Test
    public void stoppingNeedsAReasonAndAStoppedMachineIsStartedAgain() throws Exception {
        run.backend.answer("/rest/om/workPlan/submitWorkPlan", "{\"resultCode\":1}");
        run.backend.answer("/rest/om/workPlan/getWorkPlanInfo", EQUIPMENT);
        // The detail screen is opened directly, with obId, order and typeId as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckeEquipmentInfoActivity.class)
                .putExtra("obId", "ob-1").putExtra("order", "1").putExtra("typeId", "type-1");
        CheckeEquipmentInfoActivity equipment = AppRun.open(CheckeEquipmentInfoActivity.class, intent);
        // The first detail request is kept so that a later filter can tell it apart from the
        // second screen's request to the same path.
        BackendStandIn.Request running = AppRun.request(equipment, "/rest/om/workPlan/getWorkPlanInfo");
        // With status "1" the boot button starts a STOP entry for a result.
        AppRun.click(equipment, R.id.ll_boot);
        Intent stop = shadowOf(equipment).getNextStartedActivityForResult().intent;
        assertEquals("STOP", stop.getStringExtra("taskType"));
        CheckInfoEntryActivity entry = AppRun.open(CheckInfoEntryActivity.class, stop);
        ((EditText) entry.findViewById(R.id.et_info_details)).setText("检修");
        AppRun.click(entry, R.id.btn_submit);
        // A stop with a remark but no reason is rejected.
        assertEquals("请选择停机原因", ShadowToast.getTextOfLatestToast());
        // Position 1 of the reason sheet is shown as 故障停机 and sent as the code Repair.
        AppRun.click(entry, R.id.tv_stop_reason);
        choose(1);
        assertEquals("故障停机", text(entry, R.id.tv_stop_reason));
        AppRun.click(entry, R.id.btn_submit);
        AppRun.request(entry, "/rest/om/workPlan/submitWorkPlan");
        assertEquals("Repair", args("/rest/om/workPlan/submitWorkPlan").getString("stopReason"));
        assertEquals("STOP", args("/rest/om/workPlan/submitWorkPlan").getString("taskType"));

        // The same answer with status "3" makes a freshly opened detail screen offer 开机, and its
        // boot button starts a START entry.
        run.backend.answer("/rest/om/workPlan/getWorkPlanInfo", EQUIPMENT.replace("\"status\":\"1\"", "\"status\":\"3\""));
        CheckeEquipmentInfoActivity stopped = AppRun.open(CheckeEquipmentInfoActivity.class, intent);
        // Both detail screens ask the same path, so the filter skips the first screen's earlier
        // request.
        AppRun.request(stopped, "/rest/om/workPlan/getWorkPlanInfo", r -> r != running);
        assertEquals("开机", text(stopped, R.id.tv_open_close));
        AppRun.click(stopped, R.id.ll_boot);
        assertEquals("START", shadowOf(stopped).getNextStartedActivityForResult().intent.getStringExtra("taskType"));
    }

    @Test
    public void theWorkHistoryListsTheTasksAndOpensOne() throws Exception {
        // Two history rows: a CHECK task with status "2", and a STOP task with no status.
        run.backend.answer("/rest/om/workPlan/getWorkPlanHisList", "{\"resultCode\":1,\"resultList\":["
                + "{\"taskId\":\"task-1\",\"obName\":\"消防水泵\",\"obPosition\":\"B1泵房\",\"checkTime\":\"2024-03-02 09:00\","
                + "\"planType\":\"CHECK\",\"status\":\"2\"},"
                + "{\"taskId\":\"task-2\",\"obName\":\"消防水泵\",\"obPosition\":\"B1泵房\",\"checkTime\":\"2024-03-03 09:00\","
                + "\"planType\":\"STOP\"}]}");
        run.backend.answer("/rest/om/workPlan/getWorkPlanHisInfo", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"obDetail\":{\"obName\":\"消防水泵\",\"obCode\":\"XF-001\",\"status\":\"2\",\"planType\":\"CHECK\","
                + "\"checkUser\":\"王五\",\"checkTime\":\"2024-03-02 09:00\"},\"taskInfo\":\"压力偏低\",\"flagRepair\":\"0\","
                + "\"attrList\":[{\"attrName\":\"出水压力\",\"attrValue\":\"0.6\"}],"
                + "\"repairInfo\":{\"status\":\"DONE\",\"repairUser\":\"李工\",\"repairDate\":\"2024-03-03\",\"repairInfo\":\"已更换\"}}}");
        CheckMainActivity main = AppRun.open(CheckMainActivity.class);
        // The history button starts the history list, which is fetched with the project's xqId.
        AppRun.click(main, R.id.ll_read_history);
        Activity history = AppRun.next(main);
        AppRun.request(history, "/rest/om/workPlan/getWorkPlanHisList");
        assertEquals("xq-1", args("/rest/om/workPlan/getWorkPlanHisList").getString("xqId"));
        ListView rows = history.findViewById(R.id.lv_check_list);
        // The expected texts: row 0 shows 报修 in its type field, and row 1 shows [停机] in its status
        // field.
        assertEquals("报修", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("[停机]", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());

        // Clicking a row opens the history item screen, which asks for that row's taskId.
        rows.getChildAt(0).performClick();
        Activity item = AppRun.next(history);
        assertTrue(item instanceof CheckHistoryItemActivity);
        AppRun.request(item, "/rest/om/workPlan/getWorkPlanHisInfo");
        assertEquals("task-1", args("/rest/om/workPlan/getWorkPlanHisInfo").getString("taskId"));
        // For this answer the screen is expected to show planType CHECK as 巡检, status "2" as 报修
        // and repair status DONE as 处理完成, with the repair icon visible.
        assertEquals("作业类型：巡检", text(item, R.id.tv_check_status));
        assertEquals("设备状态：报修", text(item, R.id.tv_status));
        assertEquals("压力偏低", text(item, R.id.tv_remark));
        assertEquals("处理完成", text(item, R.id.tv_details_status));
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_repair).getVisibility());
        // Each attribute row shows its value in tv_content.
        assertEquals("0.6", ((TextView) ((ViewGroup) ((ListView) item.findViewById(R.id.lv_history)).getChildAt(0))
                .findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aCodeTypedInTheScannerFindsTheEquipment() throws Exception {
        CheckMainActivity main = AppRun.open(CheckMainActivity.class);
        // The scan button starts the capture screen and passes along the project's xqId.
        AppRun.click(main, R.id.ll_qr_check);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("xq-1", scan.getStringExtra("xqId"));

        run.backend.answer("/rest/om/workPlan/getWorkPlanInfo", EQUIPMENT);
        CheckInputCodeActivity input = AppRun.open(CheckInputCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckInputCodeActivity.class).putExtra("xqId", "xq-1"));
        ((EditText) input.findViewById(R.id.edt_code)).setText("  ");
        AppRun.click(input, R.id.btn_put);
        assertEquals("编号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edt_code)).setText("XF-001");
        AppRun.click(input, R.id.btn_put);
        // The equipment is looked up by the typed obCode together with the xqId taken from the
        // intent.
        BackendStandIn.Request found = AppRun.request(input, "/rest/om/workPlan/getWorkPlanInfo");
        assertEquals("XF-001", args("/rest/om/workPlan/getWorkPlanInfo").getString("obCode"));
        assertEquals("xq-1", args("/rest/om/workPlan/getWorkPlanInfo").getString("xqId"));
        // The request count is recorded before the detail screen starts. The check below then
        // proves that the detail screen uses the WorkPlanInfo passed in equipInfo and does not
        // fetch getWorkPlanInfo again.
        int asked = run.backend.requests().size();
        Activity equipment = AppRun.next(input);
        assertTrue(equipment.getIntent().getSerializableExtra("equipInfo") instanceof WorkPlanInfo);
        assertEquals("消防水泵XF-001", text(equipment, R.id.tv_name_id));
        assertFalse(run.backend.requests().subList(asked, run.backend.requests().size()).stream()
                .anyMatch(r -> r.path.equals("/rest/om/workPlan/getWorkPlanInfo")));

        // An empty resultEntity is treated as no equipment found and shown as a toast. The filter
        // skips the earlier successful request.
        run.backend.answer("/rest/om/workPlan/getWorkPlanInfo", "{\"resultCode\":1,\"resultEntity\":{}}");
        AppRun.click(input, R.id.btn_put);
        AppRun.request(input, "/rest/om/workPlan/getWorkPlanInfo", r -> r != found);
        assertEquals("没有找到该设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEquipmentShowsItsPlanHistoryAndAPlanItsInstruction() throws Exception {
        // A single plan history row: status "0" is expected as 未完成, and leftCount 3 as 3次未执行.
        run.backend.answer("/rest/om/workPlan/getObPlanHisList", "{\"resultCode\":1,\"resultList\":["
                + "{\"planDate\":\"2024-02\",\"planRate\":\"1/4\",\"planType\":\"CHECK\",\"status\":\"0\",\"leftCount\":\"3\"}]}");
        run.backend.answer("/rest/om/workPlan/getPlanInfo", "{\"resultCode\":1,\"resultEntity\":\"每周检查一次出水压力\"}");
        run.backend.answer("/rest/om/workPlan/getWorkPlanList", PLANS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckeEquipmentInfoActivity.class)
                .putExtra("obId", "ob-1").putExtra("order", "1").putExtra("typeId", "type-1");
        // The detail answer is registered before the screen opens, in case the screen requests it
        // while starting.
        run.backend.answer("/rest/om/workPlan/getWorkPlanInfo", EQUIPMENT);
        CheckeEquipmentInfoActivity equipment = AppRun.open(CheckeEquipmentInfoActivity.class, intent);
        // The plan history link opens CheckPlanHistActivity, which asks for the equipment's obId.
        AppRun.click(equipment, R.id.tv_plan_hist);
        Activity plans = AppRun.next(equipment);
        assertTrue(plans instanceof CheckPlanHistActivity);
        AppRun.request(plans, "/rest/om/workPlan/getObPlanHisList");
        assertEquals("ob-1", args("/rest/om/workPlan/getObPlanHisList").getString("obId"));
        View row = ((ListView) plans.findViewById(R.id.lv_list)).getChildAt(0);
        assertEquals("未完成", ((TextView) row.findViewById(R.id.tv_pass)).getText().toString());
        assertEquals("3次未执行", ((TextView) row.findViewById(R.id.tv_last_check)).getText().toString());

        CheckMainActivity main = AppRun.open(CheckMainActivity.class);
        AppRun.request(main, "/rest/om/workPlan/getWorkPlanList");
        ExpandableListView list = main.findViewById(R.id.elv_check_list);
        // The info icon on the plan-1 row opens the instruction screen. That screen sends the
        // planId as a plain simpleParam rather than as JSON, and shows the string resultEntity in
        // tv_info.
        list.getChildAt(1).findViewById(R.id.iv_plan_info).performClick();
        Activity instruction = AppRun.next(main);
        assertEquals("plan-1", AppRun.request(instruction, "/rest/om/workPlan/getPlanInfo").param("simpleParam"));
        assertEquals("每周检查一次出水压力", text(instruction, R.id.tv_info));
    }

    @Test
    public void aTaskOpenedWithoutAStoredProjectAsksForTheCompaniesOfItsType() throws Exception {
        // reached from the parameter module or a scan: no project was chosen on the check screen
        DataSupport.deleteAll(AssestChoose.class, "type=?", "AppWyOB");
        // The title still comes from taskType.
        run.backend.answer("/rest/om/workPlan/companyList", COMPANIES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInfoEntryActivity.class)
                .putExtra("taskType", "REPAIR").putExtra("obId", "ob-1").putExtra("typeId", "type-1");
        CheckInfoEntryActivity entry = AppRun.open(CheckInfoEntryActivity.class, intent);
        assertEquals("报修", text(entry, R.id.id_title_center));
        AppRun.request(entry, "/rest/om/workPlan/companyList");
        // With no stored project, the company request carries typeId and no xqId, and the company
        // sheet still fills from the answer.
        JSONObject asked = args("/rest/om/workPlan/companyList");
        assertEquals("type-1", asked.getString("typeId"));
        assertFalse(asked.has("xqId"));
        AppRun.click(entry, R.id.ll_campany);
        choose(0);
        assertEquals("维保公司", text(entry, R.id.tv_campany));
    }
}
