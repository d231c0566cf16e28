/*
 * Robolectric tests drive the meter-reading screens end to end. The home screen lists the meter
 * files stored on the phone, the download screen fetches the chosen files, and the list and input
 * screens record readings; upload and update talk to the backend. Each test seeds the LitePal
 * database (user, chosen project, meter files), opens an activity through AppRun, and sets the
 * backend reply for a REST path before the action that calls it. It then checks the request
 * parameters, toasts, dialogs and stored rows. The test itself delivers each return to a parent
 * screen with receiveResult.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.PublicMeter;
import com.quanotra.skxwy.entity.RoomMeter;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.entity.XqMeterItem;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.settleUntil;
import static com.quanotra.skxwy.AppRun.type;
import static com.quanotra.skxwy.AppRun.withText;

/** Meter reading: meter files downloaded for the project, read on the phone, and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MeterReadingJobTest {

    /**
     * Created anew before each test and closed after it.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        // The home screen shows this user's name and this meter-reading project choice; the tests
        // expect 张三 and 阳光小区 from them, and xq-1 is the xqId sent when the file list is requested.
        User user = new User();
        user.setTokenId("t-1");
        user.setUserName("张三");
        user.save();
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyMeterReading");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Reads the text of the TextView with that id under root. A NullPointerException follows if
     * the id is absent, and a ClassCastException if it names another kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views inside fragments and the title bar are found as well.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the row that shows the text: the nearest ancestor that listens for taps, or the list's item. */
    private static void tapRow(Activity activity, View root, String text) throws InterruptedException {
        // Only the first match is tapped, so the tests pick a text that one row alone shows.
        List<TextView> found = withText(root, text);
        assertFalse("nothing shows " + text, found.isEmpty());
        View v = found.get(0);
        // Climbs from the text view until a view has its own click listener or is a direct child
        // of an AdapterView. A row inside a ListView is then tapped with performItemClick, which
        // fires the list's item listener; a plain performClick on the row would not.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The position comes from the list itself, so the row view maps to its adapter
            // position even with headers.
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        // Settles the activity after the tap so the screen it opens or the list it changes can be
        // checked right away.
        AppRun.settle(activity);
    }

    /** The page (0 unread, 1 read) of a screen with two meter lists. */
    private static View page(FragmentActivity activity, int index) {
        // Keeps only fragments whose view contains report_form_list, in the order the fragment
        // manager returns them. The tests rely on that order being the unread page first and the
        // read page second.
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.report_form_list) != null) pages.add(f);
        }
        // Fails with a clear message, rather than an index error, when the screen has fewer
        // meter-list pages than asked for.
        if (pages.size() <= index) fail("no page " + index);
        return pages.get(index).getView();
    }

    private static RoomMeter roomMeter(String meterId, String roomCode, String curNumber) {
        // Builds an unread water meter with gone "0" and every app reading blank. Its curNumber is
        // the previous reading the input screen shows, for example 100 for room 101.
        RoomMeter m = new RoomMeter();
        m.setMeterId(meterId);
        m.setMeterCode("SB-" + roomCode);
        m.setRoomCode(roomCode);
        m.setMeterKind("water");
        m.setCurNumber(curNumber);
        m.setReadingDate("2024-01-01");
        m.setGone("0");
        m.setConstruction("1");
        m.setBusiStatusName("已入住");
        m.setAppNumber("");
        m.setAppEndNumber("");
        m.setAppEndJfNumber("");
        m.setAppEndFNumber("");
        m.setAppEndGNumber("");
        m.setAppEndPNumber("");
        return m;
    }

    /** A resident meter file as the download screen stores it: the meters first, then the file holding them. */
    private static XqMeterItem downloadedRoomFile() {
        // LitePal links a file to its meters only if the meters already have ids, so saveAll runs
        // before file.save(). In the other order the file would be stored without its meters, and
        // the xqmeteritem_id queries would find none.
        List<RoomMeter> meters = Arrays.asList(roomMeter("m-1", "101", "100"), roomMeter("m-2", "102", "200"));
        DataSupport.saveAll(meters);
        XqMeterItem file = new XqMeterItem();
        file.setFileKind("RoomMeter");
        file.setFileId("file-2");
        file.setFileName("1号楼");
        // The counts start at 0 read and 2 unread, matching the two meters, so the screens that
        // show or recount them begin consistent.
        file.setMeterReadNum("0");
        file.setMeterUnReadNum("2");
        file.setRoomMeter(meters);
        file.save();
        return file;
    }

    /**
     * The server supplies the file list, and files already on the phone are left out of it. The
     * tapped file is fetched and stored with its meters, while files that were not tapped are not
     * stored.
     */
    @Test
    public void theChosenMeterFilesOfTheProjectAreDownloaded() throws Exception {
        // file-3 is stored beforehand, so the download screen must leave it out of its list and
        // the home screen must show it next to the new download.
        XqMeterItem stored = new XqMeterItem();
        stored.setFileKind("RoomMeter");
        stored.setFileId("file-3");
        stored.setFileName("2号楼");
        stored.setMeterReadNum("0");
        stored.save();
        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);
        assertEquals("阳光小区", text(home, R.id.tv_xq_name));
        assertEquals("张三", text(home, R.id.copy_person));

        // The reply is set before the click because the download screen requests the list once it
        // opens.
        run.backend.answer("/rest/wy/work/meter/getXqMeterFileList", "{\"resultCode\":1,\"resultList\":["
                + "{\"fileKind\":\"PublicMeter\",\"fileId\":\"file-1\",\"fileName\":\"1号楼公摊表\",\"meterReadNum\":\"0\",\"meterUnReadNum\":\"2\"},"
                + "{\"fileKind\":\"RoomMeter\",\"fileId\":\"file-2\",\"fileName\":\"1号楼\",\"meterReadNum\":\"0\",\"meterUnReadNum\":\"2\"},"
                + "{\"fileKind\":\"RoomMeter\",\"fileId\":\"file-3\",\"fileName\":\"2号楼\",\"meterReadNum\":\"0\",\"meterUnReadNum\":\"5\"}]}");
        AppRun.click(home, R.id.rl_download);
        Activity download = AppRun.next(home);
        assertTrue(download instanceof FormDownLoadActivity);
        // Waits until the list has an adapter, which happens once the file-list reply is handled;
        // asserting earlier would see an empty list.
        settleUntil(download, () -> ((ListView) download.findViewById(R.id.lv_building)).getAdapter() != null);
        // simpleParam carries the chosen project's xqId from setUp.
        assertEquals("xq-1", run.backend.last("/rest/wy/work/meter/getXqMeterFileList").param("simpleParam"));
        assertTrue(withText(download.findViewById(R.id.lv_building), "2号楼").isEmpty());

        run.backend.answer("/rest/wy/work/meter/downXqMeterFile", "{\"resultCode\":1,\"resultList\":["
                + "{\"meterId\":\"m-1\",\"meterCode\":\"SB-101\",\"roomCode\":\"101\",\"meterKind\":\"water\",\"curNumber\":\"35\",\"gone\":\"0\",\"construction\":\"1\"},"
                + "{\"meterId\":\"m-2\",\"meterCode\":\"SB-102\",\"roomCode\":\"102\",\"meterKind\":\"water\",\"curNumber\":\"40\",\"gone\":\"0\",\"construction\":\"1\"}]}");
        // Tapping 1号楼 selects file-2, and tv_download then requests that file alone, as the
        // simpleArgs check shows.
        tapRow(download, download.findViewById(R.id.lv_building), "1号楼");
        AppRun.click(download, R.id.tv_download);
        BackendStandIn.Request asked = AppRun.request(download, "/rest/wy/work/meter/downXqMeterFile");
        assertEquals("{\"fileKind\":\"RoomMeter\",\"fileId\":\"file-2\"}", asked.param("simpleArgs"));
        // After storing the meters the screen toasts and finishes itself.
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(download.isFinishing());

        XqMeterItem file = DataSupport.where("fileid=?", "file-2").findFirst(XqMeterItem.class);
        // Meters are linked to their file through the xqmeteritem_id column, so counting on it
        // checks that both downloaded meters belong to file-2.
        assertEquals(2, DataSupport.where("xqmeteritem_id=?", String.valueOf(file.getId())).count(RoomMeter.class));
        // file-1 was listed but not tapped, so no row exists for it.
        assertNull(DataSupport.where("fileid=?", "file-1").findFirst(XqMeterItem.class));
        // Passes the download screen's result back to home, which reloads its list. Each name
        // appears once, so file-2 was not stored twice and file-3 was kept.
        shadowOf(home).receiveResult(download.getIntent(), shadowOf(download).getResultCode(), null);
        AppRun.settle(home);
        assertEquals(1, withText(home.findViewById(R.id.report_forms), "1号楼").size());
        assertEquals(1, withText(home.findViewById(R.id.report_forms), "2号楼").size());
    }

    /**
     * Reads one resident meter and follows the counts through the list screen, the stored file and
     * the home screen.
     */
    @Test
    public void aResidentMeterIsReadAndMovesToTheReadPage() throws Exception {
        XqMeterItem file = downloadedRoomFile();
        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);
        tapRow(home, home.findViewById(R.id.report_forms), "1号楼");
        Activity nums = AppRun.next(home);
        assertTrue(nums instanceof ReportFormNumsActivity);
        // By the expected labels, tv_read_num shows the unread count and tv_unread_num the read
        // count.
        assertEquals("未抄（2）", text(nums, R.id.tv_read_num));
        assertEquals("已抄（0）", text(nums, R.id.tv_unread_num));

        tapRow(nums, page((FragmentActivity) nums, 0), "101");
        Activity input = AppRun.next(nums);
        assertTrue(input instanceof ResidentFormInputActivity);
        // The title joins the file name and the room code.
        assertEquals("1号楼-101", text(input, R.id.tv_ID));
        assertEquals("100", text(input, R.id.tv_before_num));
        // Saving with an empty reading only toasts and keeps the screen open.
        AppRun.click(input, R.id.btn_save);
        assertEquals("请输入本次抄表数", ShadowToast.getTextOfLatestToast());
        type(input, R.id.et_input_meter, "120");
        AppRun.click(input, R.id.btn_save);
        // A valid reading finishes the screen with RESULT_OK, which the list screen receives below
        // before it refreshes.
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

        RoomMeter read = DataSupport.where("meterid=?", "m-1").findFirst(RoomMeter.class);
        // The typed 120 is stored as "120.0", and gone "1" marks the meter read. The Simpleness
        // isChange value "1" records that there are readings not yet uploaded.
        assertEquals("1", read.getGone());
        assertEquals("120.0", read.getAppNumber());
        assertEquals("1", DataSupport.findLast(Simpleness.class).getIsChange());

        shadowOf(nums).receiveResult(input.getIntent(), Activity.RESULT_OK, null);
        AppRun.settle(nums);
        // After the result the counts move from 2 unread and 0 read to 1 and 1, and room 101
        // appears on the read page. The file's stored counts change the same way.
        assertEquals("未抄（1）", text(nums, R.id.tv_read_num));
        assertEquals("已抄（1）", text(nums, R.id.tv_unread_num));
        assertEquals(1, withText(page((FragmentActivity) nums, 1), "101").size());
        XqMeterItem counted = DataSupport.findAll(XqMeterItem.class, file.getId()).get(0);
        assertEquals("1", counted.getMeterReadNum());
        assertEquals("1", counted.getMeterUnReadNum());

        // The title's back button finishes the list screen, and its result goes to home. With
        // isChange at "1", home shows tv_dot2 and a finished count of 1 for the file.
        AppRun.click(nums, R.id.id_title_left);
        shadowOf(home).receiveResult(nums.getIntent(), shadowOf(nums).getResultCode(), null);
        AppRun.settle(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_dot2).getVisibility());
        assertEquals("1", text(home.findViewById(R.id.report_forms), R.id.tv_finish_num));
    }

    /** The reading screen of room 101 in 1号楼, from a downloaded room file. */
    private Activity openRoom101() throws Exception {
        // Seeds the two-meter file and walks from home through the file's unread page to the input
        // screen of m-1, whose previous reading is 100.
        downloadedRoomFile();
        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);
        tapRow(home, home.findViewById(R.id.report_forms), "1号楼");
        Activity nums = AppRun.next(home);
        tapRow(nums, page((FragmentActivity) nums, 0), "101");
        return AppRun.next(nums);
    }

    /**
     * A reading below the previous one, or more than 30% above it, opens a dialog before anything
     * is saved.
     */
    @Test
    public void aReadingFarFromTheLastOneIsSavedOnlyWhenConfirmed() throws Exception {
        Activity input = openRoom101();

        // 90 is below the previous 100, so the lower-reading dialog appears; its negative button
        // leaves the meter unread and the screen open.
        type(input, R.id.et_input_meter, "90");
        AppRun.click(input, R.id.btn_save);
        AlertDialog lower = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次抄表数不得小于上次抄表", shadowOf(lower).getMessage().toString());
        lower.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle(input);
        assertFalse(input.isFinishing());
        assertEquals("0", DataSupport.where("meterid=?", "m-1").findFirst(RoomMeter.class).getGone());

        // 100 to 131 rises by more than 30%
        type(input, R.id.et_input_meter, "131");
        AppRun.click(input, R.id.btn_save);
        AlertDialog higher = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次抄表数大于上次抄表30%，是否继续保存？", shadowOf(higher).getMessage().toString());
        // The positive button saves 131 as "131.0" and finishes the screen.
        higher.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(input);
        assertTrue(input.isFinishing());
        assertEquals("131.0", DataSupport.where("meterid=?", "m-1").findFirst(RoomMeter.class).getAppNumber());
    }

    @Test
    public void aReadingThatIsNoNumberIsRefusedAndTheScreenStays() throws Exception {
        Activity input = openRoom101();

        // "." is not empty, so it passes the empty check and fails the number check; the screen
        // toasts and stores nothing.
        type(input, R.id.et_input_meter, ".");
        AppRun.click(input, R.id.btn_save);
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertEquals("0", DataSupport.where("meterid=?", "m-1").findFirst(RoomMeter.class).getGone());
    }

    @Test
    public void theReadMetersAreUploadedAndLeaveThePhone() throws Exception {
        // Marks m-1 as read the way the input screen would: appNumber "120.0", the other app
        // readings "0.0" and gone "1". It also raises isChange, so the upload has exactly one
        // meter to send.
        XqMeterItem file = downloadedRoomFile();
        RoomMeter read = DataSupport.where("meterid=?", "m-1").findFirst(RoomMeter.class);
        read.setAppNumber("120.0");
        read.setAppEndNumber("0.0");
        read.setAppEndJfNumber("0.0");
        read.setAppEndFNumber("0.0");
        read.setAppEndGNumber("0.0");
        read.setAppEndPNumber("0.0");
        read.setGone("1");
        read.update(read.getId());
        Simpleness changed = DataSupport.findLast(Simpleness.class);
        changed.setIsChange("1");
        changed.update(changed.getId());

        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);
        // The dot is shown while readings are unsent.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_dot2).getVisibility());
        run.backend.answer("/rest/wy/work/meter/upXqMeterFile", "{\"resultCode\":1}");
        AppRun.click(home, R.id.rl_upload);
        // The completion toast comes some time after the click, so the test settles until it
        // appears.
        settleUntil(home, () -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));

        BackendStandIn.Request sent = run.backend.last("/rest/wy/work/meter/upXqMeterFile");
        assertEquals("RoomMeter", sent.param("fileKind"));
        // meterList holds only the read meter; m-2, still unread, is not sent.
        JSONArray meters = new JSONArray(sent.param("meterList"));
        assertEquals(1, meters.length());
        assertEquals("m-1", meters.getJSONObject(0).getString("meterId"));
        assertEquals("120.0", meters.getJSONObject(0).getString("appNumber"));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());

        // After a successful upload the sent meter is deleted from the phone and the file's counts
        // drop to 0 read and 1 unread. isChange is cleared to "" and the dot hides.
        assertNull(DataSupport.where("meterid=?", "m-1").findFirst(RoomMeter.class));
        XqMeterItem counted = DataSupport.findAll(XqMeterItem.class, file.getId()).get(0);
        assertEquals("0", counted.getMeterReadNum());
        assertEquals("1", counted.getMeterUnReadNum());
        assertEquals("", DataSupport.findLast(Simpleness.class).getIsChange());
        assertEquals(View.GONE, home.findViewById(R.id.tv_dot2).getVisibility());
    }

    /**
     * With construction "3", the input screen shows settlement fields that must be filled before
     * saving. A read public meter opens a details screen that stays read-only until iv_edit is
     * tapped.
     */
    @Test
    public void aPublicMeterOfTimeOfUseNeedsItsSettlementAndCanBeCorrectedFromTheReadPage() throws Exception {
        PublicMeter meter = new PublicMeter();
        meter.setMeterId("meter-1");
        meter.setMeterCode("GT-001");
        meter.setMeterKind("electricity");
        meter.setMeterInstallPosition("1号楼配电室");
        meter.setCurNumber("1200");
        meter.setConstruction("3");
        meter.setGone("0");
        meter.save();
        XqMeterItem file = new XqMeterItem();
        file.setFileKind("PublicMeter");
        file.setFileId("file-1");
        file.setFileName("1号楼公摊表");
        file.setMeterReadNum("0");
        file.setPublicMeter(Arrays.asList(meter));
        file.save();

        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);
        tapRow(home, home.findViewById(R.id.report_forms), "1号楼公摊表");
        Activity list = AppRun.next(home);
        assertTrue(list instanceof PublicFormActivity);
        assertEquals("未抄（1）", text(list, R.id.tv_read_num));
        tapRow(list, page((FragmentActivity) list, 0), "GT-001");
        Activity input = AppRun.next(list);
        assertTrue(input instanceof PublicFormInputActivity);
        assertEquals(View.VISIBLE, input.findViewById(R.id.ll_settlement_amount).getVisibility());

        // With only the reading typed, the save is refused until a settlement amount is given.
        type(input, R.id.et_input_meter, "1250");
        AppRun.click(input, R.id.btn_save);
        assertEquals("请输入结算用量", ShadowToast.getTextOfLatestToast());
        // Two settlement fields are filled: appEndNumber and appEndFNumber keep 50 and 30, and the
        // unfilled G amount is stored as "0.0".
        type(input, R.id.et_input_settlement_amount, "50");
        type(input, R.id.et_input_settlement_amount_f, "30");
        AppRun.click(input, R.id.btn_save);
        assertTrue(input.isFinishing());
        PublicMeter saved = DataSupport.where("meterid=?", "meter-1").findFirst(PublicMeter.class);
        assertEquals("1250.0", saved.getAppNumber());
        assertEquals("50.0", saved.getAppEndNumber());
        assertEquals("30.0", saved.getAppEndFNumber());
        assertEquals("0.0", saved.getAppEndGNumber());

        shadowOf(list).receiveResult(input.getIntent(), Activity.RESULT_OK, null);
        AppRun.settle(list);
        assertEquals("已抄（1）", text(list, R.id.tv_unread_num));
        // Tapping tv_unread_num switches to the read page, which is page 1.
        AppRun.click(list, R.id.tv_unread_num);
        tapRow(list, page((FragmentActivity) list, 1), "GT-001");
        Activity details = AppRun.next(list);
        assertTrue(details instanceof PublicFormDetailsActivity);
        // The details screen first shows the saved reading with save hidden. iv_edit enables the
        // field and shows save, and saving replaces the reading with 1260.0.
        assertEquals("1250.0", text(details, R.id.et_input_meter));
        assertEquals(View.GONE, details.findViewById(R.id.btn_save).getVisibility());
        AppRun.click(details, R.id.iv_edit);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_save).getVisibility());
        assertTrue(details.findViewById(R.id.et_input_meter).isEnabled());
        type(details, R.id.et_input_meter, "1260");
        AppRun.click(details, R.id.btn_save);
        assertTrue(details.isFinishing());
        assertEquals("1260.0", DataSupport.where("meterid=?", "meter-1").findFirst(PublicMeter.class).getAppNumber());
    }

    /**
     * With unsent readings, an update asks first. Confirming downloads the stored file again and
     * replaces its meters with the server's list.
     */
    @Test
    public void anUpdateAsksWhenReadingsAreUnsentAndReplacesTheMetersFromTheServer() throws Exception {
        XqMeterItem file = downloadedRoomFile();
        // isChange at "1" is what leads to the confirmation dialog.
        Simpleness changed = DataSupport.findLast(Simpleness.class);
        changed.setIsChange("1");
        changed.update(changed.getId());
        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);

        run.backend.answer("/rest/wy/work/meter/downXqMeterFile", "{\"resultCode\":1,\"resultList\":["
                + "{\"meterId\":\"m-9\",\"meterCode\":\"SB-109\",\"roomCode\":\"109\",\"curNumber\":\"8\",\"gone\":\"0\"}]}");
        AppRun.click(home, R.id.rl_checked_upodate);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有未上传数据,是否继续更新？", shadowOf(ask).getMessage().toString());
        // No download request goes out while the dialog is open.
        assertNull(run.backend.last("/rest/wy/work/meter/downXqMeterFile"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settleUntil(home, () -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));

        // The stored file's kind and id are sent in simpleArgs to fetch its meters again.
        assertEquals("{\"fileKind\":\"RoomMeter\",\"fileId\":\"file-2\"}",
                run.backend.last("/rest/wy/work/meter/downXqMeterFile").param("simpleArgs"));
        // Both old meters are gone and only m-9 is linked to the file. The counts follow the new
        // list: 0 read and 1 unread.
        List<RoomMeter> meters = DataSupport.where("xqmeteritem_id=?", String.valueOf(file.getId())).find(RoomMeter.class);
        assertEquals(1, meters.size());
        assertEquals("m-9", meters.get(0).getMeterId());
        XqMeterItem counted = DataSupport.findAll(XqMeterItem.class, file.getId()).get(0);
        assertEquals("0", counted.getMeterReadNum());
        assertEquals("1", counted.getMeterUnReadNum());
    }

    /**
     * Returning from the picker with the same project keeps the downloaded files, while a
     * different project clears them all.
     */
    @Test
    public void anotherProjectClearsTheDownloadedFiles() throws Exception {
        downloadedRoomFile();
        ReportFormsHomeActivity home = AppRun.open(ReportFormsHomeActivity.class);
        AppRun.click(home, R.id.ll_form_head);
        // The header starts the project picker for a result and passes the meter-reading type, the
        // same AssestChoose type setUp stores.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("AppWyMeterReading", asked.getStringExtra("type"));

        // the picker keeps the same project: nothing is cleared
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        AppRun.settle(home);
        assertEquals(1, DataSupport.count(XqMeterItem.class));

        // The choice is changed in the database as the picker would change it, and the same result
        // is delivered again. Home then shows 北辰花园, deletes every XqMeterItem row and shows
        // rl_no_content.
        AssestChoose chosen = DataSupport.where("type=?", "AppWyMeterReading").findFirst(AssestChoose.class);
        chosen.setXqId("xq-2");
        chosen.setXqName("北辰花园");
        chosen.update(chosen.getId());
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        AppRun.settle(home);
        assertEquals("北辰花园", text(home, R.id.tv_xq_name));
        assertEquals(0, DataSupport.count(XqMeterItem.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_content).getVisibility());
    }
}
