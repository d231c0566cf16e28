/*
 * Walks the daily inspection screens end to end. Each test sets the backend's JSON answers, opens
 * the list, add, detail, history or search screen, then takes the request it sent. It checks that
 * request's simpleArgs and the texts shown. signIn saves a user with staffId staff-1 and a chosen
 * project xq-1 of type AppWyDailyInspection. The list screen reads that choice, and the detail
 * screen's accept button depends on whether the item's responsible person is that user. add()
 * drives the kind dialog and keeps the started intent in lastAdd, so a test can hand the add
 * screen's result back to the list. page() builds numbered rows for the paging tests, where ten
 * rows make a full page.
 */
package com.quanotra.skxwy.activity.daycheck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.quality.QualityDetailsActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.view.FlowLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily inspection: the project's inspection list, recording a planned or a temporary inspection, history and search. */
@RunWith(RobolectricTestRunner.class)
public class DayCheckJobTest {

    /**
     * One checked row. zgStatus 2 is shown as awaiting acceptance, and the title is itemName with
     * initScore in brackets. responsPerson staff-1 equals the signed-in user's staffId.
     */
    private static final String LIST = "{\"resultCode\":1,\"resultList\":[{\"detailId\":\"d-1\",\"itemName\":\"楼道卫生\","
            + "\"initScore\":\"10\",\"remark\":\"地面有垃圾\",\"busiBelong\":\"保洁\",\"zgStatus\":\"2\",\"checkDate\":\"2024-03-05\","
            + "\"score\":\"8\",\"checkNo\":\"XJ-001\",\"responsPerson\":\"staff-1\",\"itemId\":\"item-1\",\"ifOverall\":\"0\"}]}";
    /**
     * Dictionary answer for the business kinds. Requests send itemCode and screens show itemName,
     * so picking the second entry sends Green.
     */
    private static final String DICT = "{\"resultCode\":1,\"resultList\":[{\"itemCode\":\"Clean\",\"itemName\":\"保洁\"},"
            + "{\"itemCode\":\"Green\",\"itemName\":\"绿化\"}]}";

    private AppRun run;
    /**
     * The intent the list screen started the latest add screen with. receiveResult needs it to
     * match the pending request code 222.
     */
    private Intent lastAdd;

    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("token-1");
        // staff-1 is the id the detail screen compares with an item's responsPerson.
        user.setStaffId("staff-1");
        user.save();
        // The chosen project for type AppWyDailyInspection; the list screen takes its title and
        // xqId from it.
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyDailyInspection");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void close() {
        run.close();
    }

    /**
     * Parses simpleArgs of the latest request on the path as a JSONObject, so tests can check
     * has() as well as values.
     */
    private JSONObject args(String path) throws Exception {
        return new JSONObject(run.backend.last(path).param("simpleArgs"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** a value of the request's simpleArgs ("" when it has none), to tell requests on one path apart */
    private static String arg(BackendStandIn.Request request, String key) {
        try {
            return new JSONObject(request.param("simpleArgs")).optString(key);
        } catch (JSONException e) {
            // simpleArgs that is not JSON fails the test as an AssertionError, since the predicate
            // lambdas cannot throw the checked JSONException.
            throw new AssertionError(e);
        }
    }

    /**
     * A chooser result: the Staff under choose_staff, the extra the add screen reads.
     */
    private static Intent staff(String id, String name) {
        Staff staff = new Staff();
        staff.setStaffId(id);
        staff.setStaffName(name);
        return new Intent().putExtra("choose_staff", staff);
    }

    /** Taps 登记 on the list screen and picks the kind of inspection in its dialog. */
    private DayCheckAddTemporaryActivity add(DayCheckMainActivity main, boolean temporary) throws Exception {
        AppRun.click(main, R.id.ll_add_problem);
        Dialog kind = ShadowDialog.getLatestDialog();
        // The submit button picks a temporary inspection and the cancel button a planned one.
        kind.findViewById(temporary ? R.id.tv_commom_submit : R.id.tv_commom_cancel).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The add screen is started for result with request code 222 and the chosen project's id.
        assertEquals(222, asked.requestCode);
        assertEquals("xq-1", asked.intent.getStringExtra("xqId"));
        lastAdd = asked.intent;
        // Opens the add screen from the very intent the list screen built, so its extras are the
        // ones the app sets.
        return AppRun.open(DayCheckAddTemporaryActivity.class, asked.intent);
    }

    @Test
    public void theInspectionListShowsTheProjectsItemsAndOpensOne() throws Exception {
        run.backend.answer("/rest/xj/getList", LIST);
        run.backend.answer("/rest/xj/getDetail", "{\"resultCode\":1,\"resultEntity\":{\"itemName\":\"楼道卫生\","
                + "\"zgStatus\":\"2\",\"checkUser\":\"张三\",\"staffName\":\"李四\",\"checkDate\":\"2024-03-05\",\"ifProblem\":\"1\","
                + "\"remark\":\"地面有垃圾\",\"finishDate\":\"2024-03-08\",\"zgRemark\":\"清扫\",\"testSite\":\"\",\"busiBelong\":\"保洁\","
                + "\"lostScore\":\"2\",\"imgList\":[],\"problemList\":[{\"userId\":\"staff-7\",\"checkUser\":\"李四\",\"status\":\"1\","
                + "\"checkDate\":\"2024-03-06\",\"remark\":\"已清扫\"}]}}");
        DayCheckMainActivity main = AppRun.open(DayCheckMainActivity.class);
        assertEquals("阳光小区", text(main.getWindow().getDecorView(), R.id.tv_title));
        AppRun.request(main, "/rest/xj/getList");
        // The list asks for checkItemType 2 and the chosen project's id.
        JSONObject asked = args("/rest/xj/getList");
        assertEquals("xq-1", asked.getString("xqId"));
        assertEquals("2", asked.getString("checkItemType"));
        // page is a separate request parameter, outside simpleArgs; the first load asks for page
        // 1.
        assertEquals("1", run.backend.last("/rest/xj/getList").param("page"));
        View row = ((ListView) main.findViewById(R.id.lv_check_list)).getChildAt(0);
        assertEquals("楼道卫生(10)", text(row, R.id.tv_title_main));
        assertEquals("待验收", text(row, R.id.tv_status));
        assertEquals("2024-03-05 得分：8分", text(row, R.id.tv_time));

        // A row tap starts the detail screen for result, with type daily and the row's detailId.
        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("daily", open.intent.getStringExtra("type"));
        assertEquals("d-1", open.intent.getStringExtra("detailId"));
        Activity details = AppRun.open(QualityDetailsActivity.class, open.intent);
        assertTrue(details instanceof QualityDetailsActivity);
        BackendStandIn.Request detail = AppRun.request(details, "/rest/xj/getDetail");
        assertEquals("d-1", args("/rest/xj/getDetail").getString("detailId"));
        assertEquals("待验收", text(details.getWindow().getDecorView(), R.id.tv_status));
        // ifProblem 1 shows as having a problem, and zgRemark follows the requirement label.
        assertEquals("有", text(details.getWindow().getDecorView(), R.id.tv_problem));
        assertEquals("整改要求   清扫", text(details.getWindow().getDecorView(), R.id.tv_reform_details));
        // the person responsible for acceptance (this user) may accept a rectified item
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_to_input).getVisibility());
        AppRun.click(details, R.id.btn_to_input);
        Intent accept = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("d-1", accept.getStringExtra("detailId"));
        // The acceptance screen gets the rectifier from the userId in problemList.
        assertEquals("staff-7", ((Staff) accept.getSerializableExtra("reformStaff")).getStaffId());

        // another person's item cannot be accepted here
        open.intent.putExtra("responsPerson", "staff-2");
        // The same intent with responsPerson staff-2, which is not the user, must hide the accept
        // button.
        Activity other = AppRun.open(QualityDetailsActivity.class, open.intent);
        // The predicate skips the first screen's detail request, so the check waits for this
        // screen's own request.
        AppRun.request(other, "/rest/xj/getDetail", r -> r != detail);
        assertEquals(View.GONE, other.findViewById(R.id.btn_to_input).getVisibility());
    }

    @Test
    public void aFirstUseWithNoProjectOpensAndLoadsTheProjectChosenThen() throws Exception {
        // With no saved project choice, the list has no project until one is picked.
        DataSupport.deleteAll(AssestChoose.class);
        run.backend.answer("/rest/xj/getList", LIST);
        DayCheckMainActivity main = AppRun.open(DayCheckMainActivity.class);
        AppRun.click(main, R.id.rl_choose_xq);
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is given the type, so the choice it saves is the one the list screen reads.
        assertEquals("AppWyDailyInspection", choose.intent.getStringExtra("type"));
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyDailyInspection");
        chosen.setXqId("xq-2");
        chosen.setXqName("绿地小区");
        chosen.save();
        // Delivering RESULT_OK makes the list reread the saved choice and reload with xq-2.
        shadowOf(main).receiveResult(choose.intent, Activity.RESULT_OK, new Intent());
        AppRun.request(main, "/rest/xj/getList");
        assertEquals("xq-2", args("/rest/xj/getList").getString("xqId"));
        assertEquals("绿地小区", text(main.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void aTemporaryInspectionIsRecordedAndTheListReloads() throws Exception {
        run.backend.answer("/rest/xj/getList", LIST);
        run.backend.answer("/rest/wy/pub/getDictItemList", DICT);
        run.backend.answer("/rest/xj/add", "{\"resultCode\":1}");
        DayCheckMainActivity main = AppRun.open(DayCheckMainActivity.class);
        // true picks a temporary inspection.
        DayCheckAddTemporaryActivity add = add(main, true);
        View screen = add.getWindow().getDecorView();
        assertEquals("临时巡查", text(screen, R.id.tv_task_type));
        AppRun.request(add, "/rest/wy/pub/getDictItemList");
        // The add screen loads the Check_busi dictionary and shows its first entry as the default
        // attribute.
        assertEquals("Check_busi", args("/rest/wy/pub/getDictItemList").getString("DictType"));
        assertEquals("保洁", text(screen, R.id.tv_attribute));
        AppRun.click(add, R.id.ll_attribute);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select)).performItemClick(null, 1, 1);
        assertEquals("绿化", text(screen, R.id.tv_attribute));
        ((EditText) add.findViewById(R.id.edt_result)).setText("草坪完好");
        // The rectification date starts filled in, and the request must carry the same text as
        // finishDate.
        String today = text(screen, R.id.tv_reform_time);
        AppRun.click(add, R.id.btn_ok);
        AppRun.request(add, "/rest/xj/add");

        JSONObject sent = args("/rest/xj/add");
        assertEquals("xq-1", sent.getString("xqId"));
        assertEquals("Green", sent.getString("busiBelong"));
        // A temporary inspection sends taskType temp. Because pass is unchecked, problemFlag is 0.
        assertEquals("temp", sent.getString("taskType"));
        assertEquals("0", sent.getString("problemFlag"));
        assertEquals(today, sent.getString("finishDate"));
        assertEquals("草坪完好", sent.getString("remark"));
        // With no problem, neither a rectification person nor an image list is sent.
        assertFalse(sent.has("personUser"));
        assertNull(run.backend.last("/rest/xj/add").param("imgList"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload shows a toast and finishes the add screen.
        assertTrue(add.isFinishing());

        // Clearing the recorded requests makes the next getList the reload rather than the first
        // load.
        run.backend.clearRequests();
        // Passes the add screen's result code back through the pending request held in lastAdd.
        shadowOf(main).receiveResult(lastAdd, shadowOf(add).getResultCode(), null);
        AppRun.request(main, "/rest/xj/getList");
        // The reload starts again at page 1.
        assertEquals("1", run.backend.last("/rest/xj/getList").param("page"));
    }

    @Test
    public void aProblemNeedsBothPeopleARequirementAndAPictureAndAPlannedRoundAPicture() throws Exception {
        run.backend.answer("/rest/xj/getList", LIST);
        run.backend.answer("/rest/wy/pub/getDictItemList", DICT);
        run.backend.answer("/rest/xj/add", "{\"resultCode\":1}");
        DayCheckMainActivity main = AppRun.open(DayCheckMainActivity.class);
        DayCheckAddTemporaryActivity add = add(main, true);
        assertEquals("图片上传（可不传）", text(add.getWindow().getDecorView(), R.id.tv_photo_upload));
        ((CheckBox) add.findViewById(R.id.cb_pass)).setChecked(true);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_prolem).getVisibility());
        assertEquals("图片上传", text(add.getWindow().getDecorView(), R.id.tv_photo_upload));
        // Kept so the planned screen's dictionary request can be told apart from this one.
        BackendStandIn.Request belong = AppRun.request(add, "/rest/wy/pub/getDictItemList");
        // Submit checks run in order: acceptance person, rectification person, requirement text,
        // then a photo. Each failed check stops the submit with its own toast.
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择验收责任人", ShadowToast.getTextOfLatestToast());

        AppRun.click(add, R.id.ll_person_choose2);
        ShadowActivity.IntentForResult acceptor = shadowOf(add).getNextStartedActivityForResult();
        // The acceptance chooser returns staff-5.
        shadowOf(add).receiveResult(acceptor.intent, Activity.RESULT_OK, staff("staff-5", "王主管"));
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择整改责任人", ShadowToast.getTextOfLatestToast());
        AppRun.click(add, R.id.ll_person_choose1);
        ShadowActivity.IntentForResult doer = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(doer.intent, Activity.RESULT_OK, staff("staff-6", "刘师傅"));
        assertEquals("王主管", text(add.getWindow().getDecorView(), R.id.tv_acceptance_name));
        assertEquals("刘师傅", text(add.getWindow().getDecorView(), R.id.tv_inside_name));
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入整改要求描述", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_details)).setText("三日内清理");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请上传照片后提交", ShadowToast.getTextOfLatestToast());
        // None of the blocked submits reached the backend.
        assertNull(run.backend.last("/rest/xj/add"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "problem.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Adds the three-byte file's path at index 0 of the screen's dataList. The next submit
        // passes the photo check and sends one image.
        add.dataList.add(0, file.getPath());
        AppRun.click(add, R.id.btn_ok);
        AppRun.request(add, "/rest/xj/add");
        JSONObject sent = args("/rest/xj/add");
        assertEquals("1", sent.getString("problemFlag"));
        // The acceptance person is sent as responsPerson and the rectification person as
        // personUser.
        assertEquals("staff-5", sent.getString("responsPerson"));
        assertEquals("staff-6", sent.getString("personUser"));
        assertEquals("三日内清理", sent.getString("zgRemark"));
        assertEquals(1, new JSONArray(run.backend.last("/rest/xj/add").param("imgList")).length());

        // false picks a planned round.
        DayCheckAddTemporaryActivity planned = add(main, false);
        assertEquals("日常巡查", text(planned.getWindow().getDecorView(), R.id.tv_task_type));
        // Waits for the planned screen's own dictionary request, not the earlier one kept in
        // belong.
        AppRun.request(planned, "/rest/wy/pub/getDictItemList", r -> r != belong);
        run.backend.clearRequests();
        AppRun.click(planned, R.id.btn_ok);
        // A planned round needs a photo even when no problem is marked.
        assertEquals("请上传照片后提交", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/xj/add"));
    }

    @Test
    public void historyAndSearchSendTheProjectAndTheChosenFilters() throws Exception {
        run.backend.answer("/rest/xj/getList", LIST);
        run.backend.answer("/rest/xj/getHisList", LIST);
        run.backend.answer("/rest/wy/pub/getDictItemList", DICT);
        DayCheckMainActivity main = AppRun.open(DayCheckMainActivity.class);
        AppRun.click(main, R.id.ll_history);
        Activity history = AppRun.next(main);
        assertTrue(history instanceof DayCheckHistoryActivity);
        AppRun.request(history, "/rest/xj/getHisList");
        assertEquals("xq-1", args("/rest/xj/getHisList").getString("xqId"));
        // History sends the same project and checkItemType as the list.
        assertEquals("2", args("/rest/xj/getHisList").getString("checkItemType"));
        assertEquals("楼道卫生", text(((ListView) history.findViewById(R.id.lv_history)).getChildAt(0), R.id.tv_title_main));

        AppRun.click(history, R.id.iv_search);
        Activity search = AppRun.next(history);
        assertEquals("历史搜索", text(search.getWindow().getDecorView(), R.id.tv_title));
        // Waits for the search screen's Check_busi request and skips other dictionary requests on
        // the path.
        BackendStandIn.Request busi = AppRun.request(search, "/rest/wy/pub/getDictItemList", r -> "Check_busi".equals(arg(r, "DictType")));
        FlowLayout types = search.findViewById(R.id.fl_type_tab);
        ((CheckBox) types.getChildAt(2)).setChecked(true);
        AppRun.click(search, R.id.btn_ok);
        AppRun.request(search, "/rest/xj/getHisList", r -> "Green".equals(arg(r, "busiBelong")));
        JSONObject sent = args("/rest/xj/getHisList");
        assertEquals("Green", sent.getString("busiBelong"));
        // The history search sends problemFlag as an empty string when none is chosen; the patrol
        // search below leaves it out.
        assertEquals("", sent.getString("problemFlag"));
        assertEquals("楼道卫生(10)", text(((ListView) search.findViewById(R.id.search_worl_list)).getChildAt(0), R.id.tv_title_main));

        // The filter on the list screen opens the patrol search.
        AppRun.click(main, R.id.filter);
        Activity patrol = AppRun.next(main);
        assertEquals("日常巡查搜索", text(patrol.getWindow().getDecorView(), R.id.tv_title));
        // Skips the history search's request, which has the same DictType.
        AppRun.request(patrol, "/rest/wy/pub/getDictItemList", r -> r != busi && "Check_busi".equals(arg(r, "DictType")));
        FlowLayout kinds = patrol.findViewById(R.id.fl_type_tab);
        ((CheckBox) kinds.getChildAt(1)).setChecked(true);
        ((CheckBox) kinds.getChildAt(2)).setChecked(true);
        AppRun.click(patrol, R.id.btn_ok);
        // Two checked kinds are joined with a comma in tab order.
        AppRun.request(patrol, "/rest/xj/getList", r -> "Clean,Green".equals(arg(r, "busiBelong")));
        sent = args("/rest/xj/getList");
        assertEquals("Clean,Green", sent.getString("busiBelong"));
        assertFalse(sent.has("problemFlag"));
    }

    /**
     * Builds a getList answer of n rows numbered from the given start: page(11, 3) gives d-11 to
     * d-13, named 巡查11 to 巡查13.
     */
    private static String page(int from, int n) {
        StringBuilder rows = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = from; i < from + n; i++) {
            rows.append(i == from ? "" : ",").append("{\"detailId\":\"d-").append(i).append("\",\"itemName\":\"巡查")
                    .append(i).append("\",\"zgStatus\":\"0\",\"checkDate\":\"2024-03-05\"}");
        }
        return rows.append("]}").toString();
    }

    @Test
    public void aFullPageLetsTheNextOneBeAppendedAndAShortPageEndsTheList() throws Exception {
        // Ten rows make a full page, so a further page may be asked for.
        run.backend.answer("/rest/xj/getList", page(1, 10));
        DayCheckMainActivity main = AppRun.open(DayCheckMainActivity.class);
        ListView rows = main.findViewById(R.id.lv_check_list);
        AppRun.request(main, "/rest/xj/getList");
        assertEquals(10, rows.getAdapter().getCount());
        run.backend.answer("/rest/xj/getList", page(11, 3));
        // true pulls for more, and that request carries page 2.
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_sv), true);
        AppRun.request(main, "/rest/xj/getList", r -> "2".equals(r.param("page")));
        assertEquals("2", run.backend.last("/rest/xj/getList").param("page"));
        // Three rows appended to ten give 13, and the first appended row sits at index 10.
        assertEquals(13, rows.getAdapter().getCount());
        assertEquals("巡查11", ((com.quanotra.skxwy.entity.Quality) rows.getAdapter().getItem(10)).getItemName());
        run.backend.clearRequests();
        // After a short page, a further pull only shows the toast and sends nothing.
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_sv), true);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/xj/getList"));

        run.backend.answer("/rest/xj/getList", page(1, 2));
        // false refreshes: page 1 is asked again, and its two rows replace the list.
        AppRun.pull(main, main.findViewById(R.id.pull_refresh_sv), false);
        AppRun.request(main, "/rest/xj/getList");
        assertEquals("1", run.backend.last("/rest/xj/getList").param("page"));
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aNewSearchPagesAgainAfterTheLastOneReachedItsEnd() throws Exception {
        run.backend.answer("/rest/wy/pub/getDictItemList", DICT);
        run.backend.answer("/rest/xj/getList", page(1, 10));
        // Opened straight with the patrol and xqId extras, so the search queries getList.
        Activity search = AppRun.open(DayCheckSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DayCheckSearchActivity.class).putExtra("patrol", "patrol").putExtra("xqId", "xq-1"));
        AppRun.click(search, R.id.btn_ok);
        AppRun.request(search, "/rest/xj/getList");
        run.backend.answer("/rest/xj/getList", page(11, 3));
        AppRun.pull(search, search.findViewById(R.id.pullto_refresh_scrollview), true);
        AppRun.request(search, "/rest/xj/getList", r -> "2".equals(r.param("page")));
        assertEquals("2", run.backend.last("/rest/xj/getList").param("page"));
        // The second page was short, so paging has ended.
        AppRun.pull(search, search.findViewById(R.id.pullto_refresh_scrollview), true);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        AppRun.request(search, "/rest/wy/pub/getDictItemList", r -> "Check_busi".equals(arg(r, "DictType")));
        ((CheckBox) ((FlowLayout) search.findViewById(R.id.fl_type_tab)).getChildAt(1)).setChecked(true);
        // The new search gets a full first page again.
        run.backend.answer("/rest/xj/getList", page(1, 10));
        AppRun.click(search, R.id.btn_ok);
        AppRun.request(search, "/rest/xj/getList", r -> "Clean".equals(arg(r, "busiBelong")));
        assertEquals("Clean", args("/rest/xj/getList").getString("busiBelong"));
        run.backend.answer("/rest/xj/getList", page(11, 2));
        // Paging works again after the new search: page 2 is asked for with the same filter.
        AppRun.pull(search, search.findViewById(R.id.pullto_refresh_scrollview), true);
        AppRun.request(search, "/rest/xj/getList", r -> "2".equals(r.param("page")) && "Clean".equals(arg(r, "busiBelong")));
        assertEquals("2", run.backend.last("/rest/xj/getList").param("page"));
        // 10 + 2 = 12 rows: only the new search's pages, with none left from the earlier search.
        assertEquals(12, ((ListView) search.findViewById(R.id.search_worl_list)).getAdapter().getCount());
    }
}
