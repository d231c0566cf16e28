/*
 * Drives the offline equipment-check screens end to end under Robolectric against a scripted
 * backend. Each test starts signed in with a chosen project, downloads that project's plans into
 * the LitePal store, records checks on the entry screen and then uploads, keeps or drops them. The
 * helpers build on each other: downloaded opens the list with fresh data, record saves one check
 * from it, and threeRecords leaves the upload screen with three stored checks. A backend answer is
 * registered with answer before the screen that sends the request opens or its submit is clicked.
 * AppRun.request, settle or settleUntil is called before views or the store are read.
 */
package com.quanotra.skxwy.activity.checklocal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.CaptureActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.CheckStaff;
import com.quanotra.skxwy.entity.CheckTasktLocal;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.Company;
import com.quanotra.skxwy.entity.OptionItem;
import com.quanotra.skxwy.entity.Plan;
import com.quanotra.skxwy.entity.PlanAttr;
import com.quanotra.skxwy.entity.PlanInstruction;
import com.quanotra.skxwy.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline equipment checks: the project's plans are downloaded, checks are recorded into the local store and uploaded later. */
@RunWith(RobolectricTestRunner.class)
public class CheckLocalJobTest {

    /**
     * Template for one equipment record in the download answer. %1$s is the equipment id and also
     * builds its plan and instance ids, so ob-1 yields plan-ob-1 and inst-ob-1; %2$s is the name
     * and %3$s the code. Each record has one plan with a Number attribute and a Radio attribute
     * with two options, plus one company, co-1. Plan rate 2 with unit M is what the list shows as
     * 2次/月.
     */
    private static final String WORK = "{\"obId\":\"%1$s\",\"obName\":\"%2$s\",\"obCode\":\"%3$s\",\"obPosition\":\"B1泵房\","
            + "\"typeId\":\"type-1\",\"planList\":[{\"planId\":\"plan-%1$s\",\"instanceId\":\"inst-%1$s\",\"planType\":\"CHECK\","
            + "\"planBDate\":\"2024-03-01\",\"planEDate\":\"2099-12-31\",\"planRate\":\"2\",\"planRateUnit\":\"M\",\"attrList\":["
            + "{\"attrId\":\"a-1\",\"attrName\":\"出水压力\",\"attrType\":\"Number\",\"optionList\":[]},"
            + "{\"attrId\":\"a-2\",\"attrName\":\"运行状态\",\"attrType\":\"Radio\",\"optionList\":["
            + "{\"itemCode\":\"OK\",\"itemName\":\"正常\"},{\"itemCode\":\"BAD\",\"itemName\":\"异常\"}]}]}],"
            + "\"companyList\":[{\"companyId\":\"co-1\",\"companyName\":\"维保公司\"}]}";
    /**
     * Download answer with two pumps, one plan instruction keyed by plan-ob-1, and two staff of
     * whom only the first has an on-job status. In the list, flat rows 0, 1 and 2 are pump one's
     * header, its plan row and pump two's header.
     */
    private static final String DOWNLOAD = "{\"resultCode\":1,\"resultEntity\":{\"planInfoMap\":{\"plan-ob-1\":\"每月检查两次\"},"
            + "\"staffList\":[{\"staffId\":\"staff-9\",\"staffName\":\"李工\",\"onJobStatus\":\"on\"},"
            + "{\"staffId\":\"staff-8\",\"staffName\":\"赵工\"}]},\"resultList\":["
            + String.format(WORK, "ob-1", "消防水泵", "XF-001") + "," + String.format(WORK, "ob-2", "生活水泵", "SH-002") + "]}";
    /** DOWNLOAD with a third pump, so a batch can skip the record between two chosen ones */
    private static final String DOWNLOAD_THREE = DOWNLOAD.substring(0, DOWNLOAD.length() - "]}".length())
            + "," + String.format(WORK, "ob-3", "喷淋水泵", "PL-003") + "]}";
    /**
     * Paths the scripted backend answers and records; tests look up sent requests by these.
     */
    private static final String DOWNLOAD_PATH = "/rest/om/workPlan/offline/downloadData";
    private static final String SUBMIT_PATH = "/rest/om/workPlan/submitWorkPlan";

    /**
     * Harness for one test, created in signIn and closed in close; its backend field scripts
     * answers and keeps the requests the app sent.
     */
    private AppRun run;

    /**
     * Every test starts with a signed-in user and project xq-1 chosen under type AppWyOB1. The
     * download request sends this xqId, and the list title shows its name.
     */
    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("token-1");
        user.setStaffId("staff-1");
        user.save();
        // The chosen project is stored under the type AppWyOB1, which is also the type the project
        // picker is started with.
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyOB1");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void close() {
        run.close();
    }

    /** a value of the request's simpleArgs ("" when it has none), to tell requests on one path apart */
    private static String arg(BackendStandIn.Request request, String key) {
        try {
            // optString gives "" for a missing key, so a request without the key never matches a
            // filter that compares it to a real id.
            return new JSONObject(request.param("simpleArgs")).optString(key);
        } catch (JSONException e) {
            // Unparsable simpleArgs fail the test instead of counting as no match.
            throw new AssertionError(e);
        }
    }

    private static String text(View view, int id) {
        // Reads a TextView under the given row or window; a wrong id ends in a
        // NullPointerException from the null view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list screen after the project's plans were downloaded. */
    private CheckLocalMainActivity downloaded() throws Exception {
        // The answer is registered before the screen opens so that its download gets it; the list
        // is read only after request has run for that path.
        run.backend.answer(DOWNLOAD_PATH, DOWNLOAD);
        CheckLocalMainActivity main = AppRun.open(CheckLocalMainActivity.class);
        AppRun.request(main, DOWNLOAD_PATH);
        return main;
    }

    /** Records the check of the given plan row (flat position in the list) on the offline entry screen. */
    private CheckInfoEntryLocalActivity record(CheckLocalMainActivity main, int row, String remark) throws Exception {
        ((ExpandableListView) main.findViewById(R.id.elv_check_list)).getChildAt(row).performClick();
        // The plan row starts the entry screen for a result. The started intent is cleared so that
        // a later record call or getNextStarted… lookup does not see this one again.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        // Opening the entry screen with the same intent gives it the plan's instanceId extra.
        CheckInfoEntryLocalActivity entry = AppRun.open(CheckInfoEntryLocalActivity.class, asked.intent);
        // Form row 0 is the Number attribute and row 1 the Radio attribute, in download order.
        ListView rows = entry.findViewById(R.id.lv_info);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_num_text)).setText("0.6");
        // The Radio row opens a picker dialog. Item 0 is the first option, OK, which the upload
        // test later expects as attrValue.
        rows.getChildAt(1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select)).performItemClick(null, 0, 0);
        ((EditText) entry.findViewById(R.id.et_info_details)).setText(remark);
        // A real three-byte file named after the remark gives the upload a picture to send, and
        // the remark keeps each record's file distinct.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), remark + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The picture is put straight into the entry's list because submit refuses a record with
        // no picture.
        entry.dataList.add(0, file.getPath());
        AppRun.click(entry, R.id.btn_submit);
        // Handing the entry's result back to the list removes the recorded plan. After that, row 1
        // is the plan of the next pump still listed.
        shadowOf(main).receiveResult(asked.intent, shadowOf(entry).getResultCode(), null);
        AppRun.settle(main);
        return entry;
    }

    /** The upload screen with one record of each of three pumps. */
    private CheckUploadDataActivity threeRecords() throws Exception {
        // Each record call uses row 1, which after every save is the next remaining pump's plan.
        // So the stored records are pumps one, two and three, in that order.
        run.backend.answer(DOWNLOAD_PATH, DOWNLOAD_THREE);
        CheckLocalMainActivity main = AppRun.open(CheckLocalMainActivity.class);
        AppRun.request(main, DOWNLOAD_PATH);
        record(main, 1, "一号泵正常");
        record(main, 1, "二号泵正常");
        record(main, 1, "三号泵正常");
        // Submit is answered before the upload screen opens so any submit it sends gets a success.
        run.backend.answer(SUBMIT_PATH, "{\"resultCode\":1}");
        return AppRun.open(CheckUploadDataActivity.class);
    }

    @Test
    public void theProjectsPlansAreDownloadedOnceAndThenReadFromTheLocalStore() throws Exception {
        CheckLocalMainActivity main = downloaded();
        // The download sends the chosen project's id inside simpleArgs.
        assertEquals("xq-1", new JSONObject(run.backend.last(DOWNLOAD_PATH).param("simpleArgs")).getString("xqId"));
        assertEquals("阳光小区", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        ExpandableListView list = main.findViewById(R.id.elv_check_list);
        assertEquals("消防水泵  XF-001", text(list.getChildAt(0), R.id.tv_check_name));
        assertEquals("2次/月", text(list.getChildAt(1), R.id.tv_frequency));
        assertEquals("生活水泵  SH-002", text(list.getChildAt(2), R.id.tv_check_name));
        // Both pumps and both staff are stored, and the instruction is stored under its plan id.
        assertEquals(2, DataSupport.count(CheckWork.class));
        assertEquals(2, DataSupport.count(CheckStaff.class));
        assertEquals("每月检查两次", DataSupport.where("planid=?", "plan-ob-1").findFirst(PlanInstruction.class).getPlanInstruction());

        // Requests are cleared so the second open can be shown to send no download at all.
        run.backend.clearRequests();
        CheckLocalMainActivity again = AppRun.open(CheckLocalMainActivity.class);
        assertNull(run.backend.last(DOWNLOAD_PATH));
        assertEquals("生活水泵  SH-002", text(((ExpandableListView) again.findViewById(R.id.elv_check_list)).getChildAt(2), R.id.tv_check_name));
        // the plan's instruction is read from the local store
        ((ExpandableListView) again.findViewById(R.id.elv_check_list)).getChildAt(1).findViewById(R.id.iv_plan_info).performClick();
        // The instruction button starts an activity whose planInstruction extra comes from the
        // stored instruction.
        assertEquals("每月检查两次", shadowOf(again).getNextStartedActivity().getStringExtra("planInstruction"));
    }

    @Test
    public void aCheckIsRecordedOfflineWithItsValuesAndThePlanLeavesTheList() throws Exception {
        CheckLocalMainActivity main = downloaded();
        ((ExpandableListView) main.findViewById(R.id.elv_check_list)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The entry screen is started with request code 22; the list's later result handling uses
        // this same intent.
        assertEquals(22, asked.requestCode);
        assertEquals("inst-ob-1", asked.intent.getStringExtra("instanceId"));
        CheckInfoEntryLocalActivity entry = AppRun.open(CheckInfoEntryLocalActivity.class, asked.intent);
        // Request count before recording; it must be unchanged after saving, because an offline
        // check only goes into the local store.
        int before = run.backend.requests().size();
        ListView rows = entry.findViewById(R.id.lv_info);
        assertEquals("出水压力", text(rows.getChildAt(0), R.id.tv_title));
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_num_text)).setText("0.6");
        rows.getChildAt(1).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select)).performItemClick(null, 1, 1);
        ((EditText) entry.findViewById(R.id.et_info_details)).setText("漏水");

        // a repair names the person who handles it, picked from the downloaded staff
        ((CheckBox) entry.findViewById(R.id.cb_repair)).setChecked(true);
        AppRun.click(entry, R.id.ll_campany);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select)).performItemClick(null, 0, 0);
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("请选择故障处理人", ShadowToast.getTextOfLatestToast());
        AppRun.click(entry, R.id.ll_person_choose);
        ShadowActivity.IntentForResult pick = shadowOf(entry).getNextStartedActivityForResult();
        CheckStaffChooseActivity staff = AppRun.open(CheckStaffChooseActivity.class, pick.intent);
        ((EditText) staff.findViewById(R.id.et_search)).setText("李");
        AppRun.click(staff, R.id.btn_searcher);
        ListView people = staff.findViewById(R.id.list_person);
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("李工(在岗)", text(people.getChildAt(0), R.id.tv_link_name));
        people.getChildAt(0).performClick();
        // Confirming in the title bar finishes the chooser and sets the chosen staff's singnHis to
        // "1" in the store.
        AppRun.click(staff, R.id.id_title_ringht);
        assertTrue(staff.isFinishing());
        assertEquals("1", DataSupport.where("staffid=?", "staff-9").findFirst(CheckStaff.class).getSingnHis());
        // The chooser's result intent is passed back by hand, which fills the handler name on the
        // entry screen.
        shadowOf(entry).receiveResult(pick.intent, shadowOf(staff).getResultCode(), shadowOf(staff).getResultIntent());
        assertEquals("李工", text(entry.getWindow().getDecorView(), R.id.tv_inside_name));

        AppRun.click(entry, R.id.btn_submit);
        // Even with every field filled, submit is refused while the picture list is empty.
        assertEquals("请拍摄至少一张照片", ShadowToast.getTextOfLatestToast());
        entry.dataList.add(0, "/sdcard/shot.jpg");
        AppRun.click(entry, R.id.btn_submit);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // No request was sent while saving; the record is stored locally only.
        assertEquals(before, run.backend.requests().size());

        // The saved record holds the submit payload as JSON text. It contains simpleArgs with
        // equipment, handler, company and remark, attrList in form order, and imgList with the
        // picture paths.
        CheckTasktLocal saved = DataSupport.findFirst(CheckTasktLocal.class);
        assertEquals("inst-ob-1", saved.getInstanceId());
        assertEquals("0", saved.getIsRepair());
        JSONObject json = new JSONObject(saved.getResult());
        JSONObject args = json.getJSONObject("simpleArgs");
        assertEquals("ob-1", args.getString("obId"));
        assertEquals("staff-9", args.getString("repairUser"));
        assertEquals("co-1", args.getString("companyId"));
        assertEquals("漏水", args.getString("taskInfo"));
        assertEquals("BAD", json.getJSONArray("attrList").getJSONObject(1).getString("attrValue"));
        assertEquals("/sdcard/shot.jpg", json.getJSONArray("imgList").getString(0));
        // After one saved check, the plan's checkTime is 1.
        assertEquals(1, DataSupport.where("instanceid=?", "inst-ob-1").findFirst(Plan.class).getCheckTime());

        // RESULT_OK on the list's intent reloads the list without the recorded plan, leaving pump
        // two as the only group.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppRun.settle(main);
        ExpandableListView list = main.findViewById(R.id.elv_check_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("生活水泵  SH-002", text(list.getChildAt(0), R.id.tv_check_name));
    }

    @Test
    public void recordedChecksAreUploadedWithTheirPicturesAndLeaveTheStore() throws Exception {
        CheckLocalMainActivity main = downloaded();
        record(main, 1, "一号泵正常");
        assertEquals(1, DataSupport.count(CheckTasktLocal.class));

        // The history button opens the upload screen. Its rows join name and code with three
        // spaces, one more than the list screen uses.
        AppRun.click(main, R.id.ll_read_history);
        Activity upload = AppRun.next(main);
        assertTrue(upload instanceof CheckUploadDataActivity);
        ListView rows = upload.findViewById(R.id.lv_histoty);
        assertEquals("消防水泵   XF-001", text(rows.getChildAt(0), R.id.tv_name));
        AppRun.click(upload, R.id.tv_submit);
        // Submit with nothing selected shows this toast.
        assertEquals("请选择要上传的数据", ShadowToast.getTextOfLatestToast());

        run.backend.answer(SUBMIT_PATH, "{\"resultCode\":1}");
        // Tapping a row selects it and shows its check mark; with the only row selected,
        // select-all is ticked.
        rows.getChildAt(0).performClick();
        AppRun.settle(upload);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_choose).getVisibility());
        assertTrue(((CheckBox) upload.findViewById(R.id.cb_all_choose)).isChecked());
        AppRun.click(upload, R.id.tv_submit);
        // Upload runs off the main thread, so the test settles until the store is empty instead of
        // settling once.
        AppRun.settleUntil(upload, () -> DataSupport.count(CheckTasktLocal.class) == 0);

        // The stored payload is sent as separate params: simpleArgs, attrList and imgList.
        JSONObject args = new JSONObject(run.backend.last(SUBMIT_PATH).param("simpleArgs"));
        assertEquals("inst-ob-1", args.getString("instanceId"));
        assertEquals("ob-1", args.getString("obId"));
        assertEquals("一号泵正常", args.getString("taskInfo"));
        JSONArray attrs = new JSONArray(run.backend.last(SUBMIT_PATH).param("attrList"));
        assertEquals("0.6", attrs.getJSONObject(0).getString("attrValue"));
        assertEquals("OK", attrs.getJSONObject(1).getString("attrValue"));
        String image = new JSONArray(run.backend.last(SUBMIT_PATH).param("imgList")).getString(0);
        assertNotNull(run.backend.stored(image.substring(run.backend.baseUrl().length())));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // With no records left, the empty view is shown.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void uploadingSomeOfTheRecordsKeepsTheOthers() throws Exception {
        CheckLocalMainActivity main = downloaded();
        record(main, 1, "一号泵正常");
        record(main, 1, "二号泵正常");
        run.backend.answer(SUBMIT_PATH, "{\"resultCode\":1}");
        CheckUploadDataActivity upload = AppRun.open(CheckUploadDataActivity.class);
        ListView rows = upload.findViewById(R.id.lv_histoty);
        assertEquals(2, rows.getAdapter().getCount());
        rows.getChildAt(0).performClick();
        AppRun.settle(upload);
        // Selecting one of two rows leaves select-all unticked.
        assertFalse(((CheckBox) upload.findViewById(R.id.cb_all_choose)).isChecked());
        AppRun.click(upload, R.id.tv_submit);
        // Settle until one record has left the store, then until the progress dialog has closed.
        AppRun.settleUntil(upload, () -> DataSupport.count(CheckTasktLocal.class) == 1);
        AppRun.settleUntil(upload, () -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("一号泵正常", new JSONObject(run.backend.last(SUBMIT_PATH).param("simpleArgs")).getString("taskInfo"));
        List<CheckTasktLocal> left = DataSupport.findAll(CheckTasktLocal.class);
        assertEquals(1, left.size());
        assertTrue(left.get(0).getResult().contains("二号泵正常"));
        assertFalse("the progress dialog is still up", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows.getAdapter().getCount());
        // The remaining row is shown unselected after the batch.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_choose).getVisibility());
    }

    @Test
    public void finishedChecksWaitingForUploadSurviveTheNextStart() throws Exception {
        CheckLocalMainActivity main = downloaded();
        record(main, 1, "一号泵正常");
        record(main, 1, "二号泵正常");
        int downloads = run.backend.requests(DOWNLOAD_PATH).size();
        // Reopening the list with records waiting sends no download and keeps both records.
        AppRun.open(CheckLocalMainActivity.class);
        assertEquals(2, DataSupport.count(CheckTasktLocal.class));
        assertEquals(downloads, run.backend.requests(DOWNLOAD_PATH).size());
    }

    @Test
    public void aNewDownloadIsOfferedOnlyWhenNoRecordWaitsForUpload() throws Exception {
        CheckLocalMainActivity main = downloaded();
        record(main, 1, "一号泵正常");
        int downloads = run.backend.requests(DOWNLOAD_PATH).size();
        // With a record waiting, the download button first shows a dialog. Confirming opens the
        // upload screen and sends no download.
        AppRun.click(main, R.id.ll_equipment_record);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog && ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(main);
        assertEquals(CheckUploadDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(downloads, run.backend.requests(DOWNLOAD_PATH).size());
        assertEquals(1, DataSupport.count(CheckTasktLocal.class));

        // Once the store is empty, the same button downloads. The filter waits for a request other
        // than the earlier download.
        DataSupport.deleteAll(CheckTasktLocal.class);
        BackendStandIn.Request first = run.backend.last(DOWNLOAD_PATH);
        AppRun.click(main, R.id.ll_equipment_record);
        AppRun.request(main, DOWNLOAD_PATH, r -> r != first);
        assertEquals(downloads + 1, run.backend.requests(DOWNLOAD_PATH).size());
        // the download starts afresh: the recorded plan is back
        assertEquals(2, ((ExpandableListView) main.findViewById(R.id.elv_check_list)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aScannedEquipmentIsPinnedOnTopAndAnUnknownOneIsReported() throws Exception {
        CheckLocalMainActivity main = downloaded();
        // The scan screen is started for a result in local mode with the project id.
        AppRun.click(main, R.id.ll_qr_check);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("local", scan.intent.getStringExtra("type"));
        assertEquals("xq-1", scan.intent.getStringExtra("xqId"));

        // A scanned id found in the downloaded data moves that pump to the top and shows its
        // result sign.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("obId", "ob-2"));
        AppRun.settle(main);
        ExpandableListView list = main.findViewById(R.id.elv_check_list);
        assertEquals("生活水泵  SH-002", text(list.getChildAt(0), R.id.tv_check_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_result_sign).getVisibility());

        // An id missing from the offline data shows a toast.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("obId", "ob-9"));
        AppRun.settle(main);
        assertEquals("离线数据没有该设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingTheProjectDropsTheLocalDataAndDownloadsTheNewOne() throws Exception {
        CheckLocalMainActivity main = downloaded();
        AppRun.click(main, R.id.rl_choose_xq);
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(XqChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        assertEquals("AppWyOB1", choose.intent.getStringExtra("type"));
        // The picker's choice is imitated by rewriting the stored project record before RESULT_OK;
        // the title then shows the new name.
        AssestChoose chosen = DataSupport.where("type=?", "AppWyOB1").findFirst(AssestChoose.class);
        chosen.setXqId("xq-2");
        chosen.setXqName("北辰花园");
        chosen.update(chosen.getBaseObjId());
        // The new project's answer is empty, so each table checked below must end with no rows.
        run.backend.answer(DOWNLOAD_PATH, "{\"resultCode\":1,\"resultEntity\":{},\"resultList\":[]}");
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, null);
        // Waits for the download whose xqId is xq-2, skipping the first project's.
        AppRun.request(main, DOWNLOAD_PATH, r -> "xq-2".equals(arg(r, "xqId")));
        assertEquals("北辰花园", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("xq-2", new JSONObject(run.backend.last(DOWNLOAD_PATH).param("simpleArgs")).getString("xqId"));
        assertEquals(0, DataSupport.count(CheckWork.class));
        assertEquals(0, DataSupport.count(Company.class));
        assertEquals(0, DataSupport.count(OptionItem.class));
        assertEquals(0, DataSupport.count(PlanAttr.class));
    }

    @Test
    public void theSubmitThreadEndsOnceItsRecordIsSent() throws Exception {
        CheckLocalMainActivity main = downloaded();
        record(main, 1, "一号泵正常");
        run.backend.answer(SUBMIT_PATH, "{\"resultCode\":1}");
        CheckUploadDataActivity upload = AppRun.open(CheckUploadDataActivity.class);
        ((ListView) upload.findViewById(R.id.lv_histoty)).getChildAt(0).performClick();
        AppRun.click(upload, R.id.tv_submit);
        AppRun.request(upload, SUBMIT_PATH);
        // submitThread is a private field read by reflection. Joining it for at most 5000 ms shows
        // whether it ended after sending its record.
        Thread submit = ReflectionHelpers.getField(upload, "submitThread");
        submit.join(5000);
        assertFalse("the submit thread is still running", submit.isAlive());
    }

    @Test
    public void aBatchEndingWithTheLastRecordLeavesTheOthersUnselected() throws Exception {
        CheckUploadDataActivity upload = threeRecords();
        ListView rows = upload.findViewById(R.id.lv_histoty);
        assertEquals(3, rows.getAdapter().getCount());
        rows.getChildAt(0).performClick();
        AppRun.settle(upload);
        rows.getChildAt(2).performClick();
        AppRun.settle(upload);
        AppRun.click(upload, R.id.tv_submit);
        AppRun.settleUntil(upload, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, run.backend.requests(SUBMIT_PATH).size());
        assertEquals("三号泵正常", new JSONObject(run.backend.last(SUBMIT_PATH).param("simpleArgs")).getString("taskInfo"));
        // Only the unchosen middle record remains, and it is not shown as selected.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("the record left is shown selected", View.GONE,
                rows.getChildAt(0).findViewById(R.id.iv_choose).getVisibility());

        // A second submit finds nothing selected: it shows the toast, sends no request and keeps
        // pump two's record.
        AppRun.click(upload, R.id.tv_submit);
        assertEquals("请选择要上传的数据", ShadowToast.getTextOfLatestToast());
        assertEquals(2, run.backend.requests(SUBMIT_PATH).size());
        assertTrue(DataSupport.findFirst(CheckTasktLocal.class).getResult().contains("二号泵正常"));
    }

    @Test
    public void aChosenRecordStaysChosenWhenARecordAboveItIsDeleted() throws Exception {
        CheckUploadDataActivity upload = threeRecords();
        ListView rows = upload.findViewById(R.id.lv_histoty);
        // Row 1 is chosen, then row 0 is deleted through item 0 of its long-press menu. The chosen
        // record, now at row 0, is the one uploaded, leaving only pump three's record.
        rows.getChildAt(1).performClick();
        rows.getChildAt(0).performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppRun.settle(upload);
        assertEquals(2, rows.getAdapter().getCount());
        AppRun.click(upload, R.id.tv_submit);
        AppRun.settleUntil(upload, () -> DataSupport.count(CheckTasktLocal.class) == 1);
        assertEquals("二号泵正常", new JSONObject(run.backend.last(SUBMIT_PATH).param("simpleArgs")).getString("taskInfo"));
        assertTrue(DataSupport.findAll(CheckTasktLocal.class).get(0).getResult().contains("三号泵正常"));
    }
}
