/*
 * Drives the report screens end to end under Robolectric. Each test sets the JSON the backend
 * answers on a report path, opens a screen and takes the request it sent. It then checks the
 * simpleArgs that request carried and the texts the screen shows. setUp saves a signed-in user
 * before any screen opens, and tearDown closes the per-test AppRun. The helpers turn taps, date
 * and month dialogs and list rows into settled UI steps, so a test walks from a time picker
 * through a ranking to a project's detail. Most report answers put a totals element first, and the
 * tests check that it fills the header rather than the list.
 */
package com.quanotra.skxwy.activity.count;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.count.income.XqIncomeCountDatailsActivity;
import com.quanotra.skxwy.activity.count.income.XqIncomeTimeActivtiy;
import com.quanotra.skxwy.activity.count.income.XqIncomeTotalActivity;
import com.quanotra.skxwy.activity.count.meter.MeterCountDetailsActivity;
import com.quanotra.skxwy.activity.count.meter.MeterCountMainActivity;
import com.quanotra.skxwy.activity.count.meter.MeterDatailsHelpActivity;
import com.quanotra.skxwy.activity.count.service.ServiceCountDetailsActivity;
import com.quanotra.skxwy.activity.count.service.ServiceCountMainActivity;
import com.quanotra.skxwy.activity.count.service.ServiceCountTimeActivtiy;
import com.quanotra.skxwy.activity.count.wy.ChargeCanalActivity;
import com.quanotra.skxwy.activity.count.wy.WyChargeCountDatailsActivity;
import com.quanotra.skxwy.activity.count.wy.WyFeeCountActivity;
import com.quanotra.skxwy.activity.count.xqarrear.XqArrearageMainActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports: project income, this year's fee rate, old arrears, service and energy statistics. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {

    /** This year's fee rate: the totals first, then two ranked projects. */
    private static final String FEE_RATES = "{\"resultCode\":1,\"resultList\":["
            + "{\"recAmount\":\"900\",\"noRecAmount\":\"100\"},"
            + "{\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"rate\":\"95\",\"recAmount\":\"570\",\"noRecAmount\":\"30\"},"
            + "{\"xqId\":\"x-2\",\"xqName\":\"北辰花园\",\"rate\":\"82\",\"recAmount\":\"330\",\"noRecAmount\":\"70\"}]}";

    /**
     * One AppRun per test; its backend field serves the answers each test sets and records the
     * requests the screens send.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        // Saves a user holding token t-1 before any screen is opened.
        User user = new User();
        user.setTokenId("t-1");
        user.save();
    }

    @After
    public void tearDown() {
        // Each test builds its own AppRun in setUp, so this closes only the current one.
        run.close();
    }

    /**
     * Looks the id up under any view, so it works for list rows as well as whole screens. An id
     * that is not a TextView fails with ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, starting at its decor view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Reads a key from the latest request recorded on the path.
     */
    private String arg(String path, String key) {
        return arg(run.backend.last(path), key);
    }

    /**
     * Parses the request's simpleArgs parameter as a JSON object and returns the key's value as a
     * string, or null when the key is absent. The assertNull on xqId for all projects relies on
     * that null.
     */
    private static String arg(BackendStandIn.Request request, String key) {
        JsonObject args = JsonParser.parseString(request.param("simpleArgs")).getAsJsonObject();
        return args.has(key) ? args.get(key).getAsString() : null;
    }

    /**
     * Builds an explicit Intent and adds the title extra only when a title is given. The service
     * and energy screens are opened with null, so they get no title extra.
     */
    private static <T extends Activity> T screen(Class<T> type, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (title != null) {
            intent.putExtra("title", title);
        }
        return AppRun.open(type, intent);
    }

    /**
     * Clicks the child view at the same position. getChildAt counts only laid-out children, so
     * this reaches the first rows on screen. settle lets the click's work finish before the caller
     * looks for the next screen.
     */
    private static void tapRow(Activity activity, int listId, int position) throws InterruptedException {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.settle(activity);
    }

    /**
     * Opens the row's date dialog, sets the date and confirms it. The month is zero-based, as
     * DatePickerDialog expects: (2024, 2, 1) reaches the request as 2024-03-01.
     */
    private static void pickDate(Activity activity, int rowId, int year, int month, int day) throws InterruptedException {
        AppRun.click(activity, rowId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(activity);
    }

    /** Picks the year and month in the month dialog that the row opens. */
    private static void pickMonth(Activity activity, int rowId, int year, int month) throws InterruptedException {
        // Collects the dialog's NumberPickers in layout order. The first is set as the year and
        // the second as the month, which here is one-based, so 3 gives 2024-03. There is no settle
        // here; callers wait on AppRun.request with a predicate instead.
        AppRun.click(activity, rowId);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        pickers(picker.getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(month);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first walk that adds each NumberPicker in child order and does not descend into a
     * NumberPicker itself.
     */
    private static void pickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void projectIncomeRanksTheProjectsAndOpensAProjectsItemsAndChannels() throws Exception {
        // Today's date in the format the screen sends, so the today shortcut can be checked
        // without fixing the clock.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The first element holds the total and the next two are ranked projects. The screen puts
        // the total in the header and only the projects in the list, which is why the list counts
        // two rows.
        run.backend.answer("/rest/wy/report/ar/getXqIncome", "{\"resultCode\":1,\"resultList\":["
                + "{\"amount\":\"300.00\"},"
                + "{\"seqNo\":\"1\",\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"amount\":\"200.00\"},"
                + "{\"seqNo\":\"2\",\"xqId\":\"x-2\",\"xqName\":\"北辰花园\",\"amount\":\"100.00\"}]}");
        run.backend.answer("/rest/wy/report/ar/getXqIncomeItem", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqName\":\"阳光小区\",\"amount\":\"200.00\"},{\"itemName\":\"物业费\",\"amount\":\"150.00\"}]}");
        run.backend.answer("/rest/wy/report/ar/getXqIncomePaytype", "{\"resultCode\":1,\"resultList\":["
                + "{\"payTypeName\":\"微信\",\"amount\":\"120.00\"},{\"payTypeName\":\"收入合计\",\"amount\":\"200.00\"}]}");
        Activity time = screen(XqIncomeTimeActivtiy.class, "项目收费统计");
        assertEquals("项目收费统计", text(time, R.id.id_title_center));
        // The today shortcut opens the ranking directly, with today as both the begin and the end
        // date.
        AppRun.click(time, R.id.ll_today);
        Activity ranking = AppRun.next(time);
        assertTrue(ranking instanceof XqIncomeCountDatailsActivity);
        AppRun.request(ranking, "/rest/wy/report/ar/getXqIncome");
        assertEquals(today, arg("/rest/wy/report/ar/getXqIncome", "beginDate"));
        assertEquals(today, arg("/rest/wy/report/ar/getXqIncome", "endDate"));
        assertEquals("￥ 300.00", text(ranking, R.id.tv_count_fee));
        ListView rows = ranking.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the second project, which confirms that the totals element took no row.
        assertEquals("北辰花园", text(rows.getChildAt(1), R.id.tv_xq_name));

        // Tapping project x-1 opens its fee items, and the item request carries that id.
        tapRow(ranking, R.id.lv_list, 0);
        Activity project = AppRun.next(ranking);
        assertTrue(project instanceof XqIncomeTotalActivity);
        AppRun.request(project, "/rest/wy/report/ar/getXqIncomeItem");
        assertEquals("x-1", arg("/rest/wy/report/ar/getXqIncomeItem", "xqId"));
        assertEquals("阳光小区", text(project, R.id.tv_xq_name));
        ListView items = project.findViewById(R.id.lv_list);
        // The fee item is the answer's second element and is checked at row 1. Its amount 150.00
        // is shown after the ￥ sign with no space.
        assertEquals("物业费", text(items.getChildAt(1), R.id.tv_fee_name));
        assertEquals("￥150.00", text(items.getChildAt(1), R.id.tv_fee));

        // The channel screen reuses the project's id and the range's begin date.
        AppRun.click(project, R.id.tv_charge_canal);
        Activity channels = AppRun.next(project);
        assertTrue(channels instanceof ChargeCanalActivity);
        AppRun.request(channels, "/rest/wy/report/ar/getXqIncomePaytype");
        assertEquals("x-1", arg("/rest/wy/report/ar/getXqIncomePaytype", "xqId"));
        assertEquals(today, arg("/rest/wy/report/ar/getXqIncomePaytype", "beginDate"));
        ListView payTypes = channels.findViewById(R.id.lv_list);
        assertEquals("微信", text(payTypes.getChildAt(0), R.id.tv_fee_name));
        // The payTypeName total element is shown as an ordinary row, at index 1.
        assertEquals("￥200.00", text(payTypes.getChildAt(1), R.id.tv_fee));
    }

    @Test
    public void aChosenRangeIsNeededAndAProjectWithoutIncomeOpensNothing() throws Exception {
        // Both the total and the only project are 0, so neither the project row nor the details
        // link may open anything.
        run.backend.answer("/rest/wy/report/ar/getXqIncome", "{\"resultCode\":1,\"resultList\":["
                + "{\"amount\":\"0\"},{\"seqNo\":\"1\",\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"amount\":\"0\"}]}");
        Activity time = screen(XqIncomeTimeActivtiy.class, "项目收费统计");
        // Querying with no dates shows the start-date toast; with only a start date it shows the
        // end-date toast. Only both dates together start the ranking.
        AppRun.click(time, R.id.btn_query);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(time, R.id.ll_start_time, 2024, 2, 1);
        AppRun.click(time, R.id.btn_query);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // Zero-based month 2 with day 31 gives 2024-03-31, the last day of March.
        pickDate(time, R.id.ll_end_time, 2024, 2, 31);
        AppRun.click(time, R.id.btn_query);
        Activity ranking = AppRun.next(time);
        AppRun.request(ranking, "/rest/wy/report/ar/getXqIncome");
        assertEquals("2024-03-01", arg("/rest/wy/report/ar/getXqIncome", "beginDate"));
        assertEquals("2024-03-31", arg("/rest/wy/report/ar/getXqIncome", "endDate"));
        assertEquals("2024-03-01至2024-03-31", text(ranking, R.id.tv_start_end_time));

        // A zero-amount project shows a toast instead of opening. The details link does the same
        // when the total is zero.
        tapRow(ranking, R.id.lv_list, 0);
        assertEquals("该小区暂无收费", ShadowToast.getTextOfLatestToast());
        AppRun.click(ranking, R.id.ll_read_details);
        assertEquals("该时间段内暂无收费", ShadowToast.getTextOfLatestToast());
        // Neither tap started another screen.
        assertNull(shadowOf(ranking).getNextStartedActivity());
    }

    @Test
    public void thisYearsFeeRateRanksTheProjectsAndOpensAProjectsMonths() throws Exception {
        // The fee rate screen defaults to the current month, sent as yyyy-MM.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        run.backend.answer("/rest/wy/report/ar/getWyFeeRateNew", FEE_RATES);
        run.backend.answer("/rest/wy/report/ar/getWyFeeRateDtNew", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemType\":\"物业费\",\"month\":\"3月\",\"rate\":\"82\",\"recAmount\":\"330\",\"dueAmount\":\"400\","
                + "\"noRecAmount\":\"70\",\"adjAmount\":\"0\"}]}");
        Activity rate = screen(WyChargeCountDatailsActivity.class, "本年收费率统计");
        AppRun.request(rate, "/rest/wy/report/ar/getWyFeeRateNew");
        assertEquals(month, arg("/rest/wy/report/ar/getWyFeeRateNew", "beginDate"));
        // This screen sends typeParam DN; the arrears screen sends JQ on the same path.
        assertEquals("DN", arg("/rest/wy/report/ar/getWyFeeRateNew", "typeParam"));
        // The totals come from the first element and are shown with two decimals, so 900 becomes
        // 900.00.
        assertEquals("已收:￥900.00", text(rate, R.id.tv_count_fee));
        assertEquals("尚欠:￥100.00", text(rate, R.id.tv_count_fee1));
        ListView rows = rate.findViewById(R.id.lv_list);
        // Row 1 is the second project; its rate 82 gets a percent sign.
        assertEquals("收费率：82%", text(rows.getChildAt(1), R.id.tv_rate));

        // Picking March 2024 sends a second request on the same path. The predicate skips the
        // first request, which carried the current month.
        pickMonth(rate, R.id.ll_start_end_time, 2024, 3);
        AppRun.request(rate, "/rest/wy/report/ar/getWyFeeRateNew", r -> "2024-03".equals(arg(r, "beginDate")));
        assertEquals("2024年03月", text(rate, R.id.tv_start_end_time));
        assertEquals("2024-03", arg("/rest/wy/report/ar/getWyFeeRateNew", "beginDate"));
        // A picked month is sent as both the begin and the end.
        assertEquals("2024-03", arg("/rest/wy/report/ar/getWyFeeRateNew", "endDate"));

        // Tapping row 1 opens project x-2's months for the picked month, not the current one.
        tapRow(rate, R.id.lv_list, 1);
        Activity months = AppRun.next(rate);
        assertTrue(months instanceof WyFeeCountActivity);
        AppRun.request(months, "/rest/wy/report/ar/getWyFeeRateDtNew");
        assertEquals("2024-03", arg("/rest/wy/report/ar/getWyFeeRateDtNew", "beginDate"));
        assertEquals("x-2", arg("/rest/wy/report/ar/getWyFeeRateDtNew", "xqId"));
        assertEquals("DN", arg("/rest/wy/report/ar/getWyFeeRateDtNew", "typeParam"));
        assertEquals("北辰花园", text(months, R.id.tv_xq_name));
        ListView items = months.findViewById(R.id.lv_list);
        // itemType and month are joined with no separator.
        assertEquals("物业费3月", text(items.getChildAt(0), R.id.tv_fee_type));
        assertEquals("应收 ￥400", text(items.getChildAt(0), R.id.tv_due_amount));
    }

    @Test
    public void oldArrearsShowTheTotalsAndTheDetailOfAllProjects() throws Exception {
        // One project; its totals element fills the header with the outstanding 450.
        run.backend.answer("/rest/wy/report/ar/getWyFeeRateNew", "{\"resultCode\":1,\"resultList\":["
                + "{\"recAmount\":\"50\",\"noRecAmount\":\"450\"},"
                + "{\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"rate\":\"10\",\"recAmount\":\"50\",\"noRecAmount\":\"450\"}]}");
        // An empty detail list must bring up the no-content view.
        run.backend.answer("/rest/wy/report/ar/getWyFeeRateDtNew", "{\"resultCode\":1,\"resultList\":[]}");
        Activity arrears = screen(XqArrearageMainActivity.class, "项目尚欠统计");
        AppRun.request(arrears, "/rest/wy/report/ar/getWyFeeRateNew");
        assertEquals("JQ", arg("/rest/wy/report/ar/getWyFeeRateNew", "typeParam"));
        assertEquals("尚欠:￥450.00", text(arrears, R.id.tv_count_fee1));
        assertEquals("尚欠 ￥450.00", text(((ListView) arrears.findViewById(R.id.lv_list)).getChildAt(0), R.id.tv_fee));

        // The details link opens the month screen for all projects, and its request has no xqId at
        // all.
        AppRun.click(arrears, R.id.ll_read_details);
        Activity detail = AppRun.next(arrears);
        assertTrue(detail instanceof WyFeeCountActivity);
        AppRun.request(detail, "/rest/wy/report/ar/getWyFeeRateDtNew");
        assertEquals("JQ", arg("/rest/wy/report/ar/getWyFeeRateDtNew", "typeParam"));
        assertNull(arg("/rest/wy/report/ar/getWyFeeRateDtNew", "xqId"));
        assertEquals("全部项目", text(detail, R.id.tv_xq_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_no_content).getVisibility());
    }

    @Test
    public void serviceStatisticsListTheProjectsAndOpenAProjectsDetail() throws Exception {
        // Summary answer: a totals element first, then one project with unfinished and total
        // counts for complaints and repairs.
        run.backend.answer("/rest/wy/report/server/getServerSummaryList", "{\"resultCode\":1,\"resultList\":["
                + "{\"totalCount\":\"12\"},"
                + "{\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"srComplaintUnfinishCount\":\"1\",\"srComplaintTotalCount\":\"3\","
                + "\"srRepairUnfinishCount\":\"2\",\"srRepairTotalCount\":\"9\",\"feedBackRate\":\"98%\"}]}");
        // One item object is reused under every key of the detail entity.
        String item = "{\"itemName\":\"项\",\"totalCount\":\"4\",\"finishCount\":\"3\",\"feedBackRate\":\"90%\"}";
        StringBuilder detail = new StringBuilder("{\"resultCode\":1,\"resultEntity\":{");
        // The fifteen keys filled into resultEntity, spelt with the mixed case the answer uses.
        String[] keys = {"srRepairRate", "srComplaintRate", "SrEnquiryRate", "SrLifeRate", "srRepairIn", "srRepairOut",
                "srComplaintH", "srComplaintM", "srComplaintS", "enquiry", "proposal", "praise", "Personal",
                "Housekeeping", "LifeOther"};
        // Appends key:item pairs, with a comma before every pair but the first.
        for (int i = 0; i < keys.length; i++) {
            detail.append(i == 0 ? "" : ",").append('"').append(keys[i]).append("\":").append(item);
        }
        run.backend.answer("/rest/wy/report/server/getServerDetail", detail.append("}}").toString());
        Activity time = screen(ServiceCountTimeActivtiy.class, null);
        // The this-month shortcut; its begin date is the first day of the month.
        AppRun.click(time, R.id.ll_month);
        Activity summary = AppRun.next(time);
        assertTrue(summary instanceof ServiceCountMainActivity);
        AppRun.request(summary, "/rest/wy/report/server/getServerSummaryList");
        assertTrue(arg("/rest/wy/report/server/getServerSummaryList", "beginDate").endsWith("-01"));
        assertEquals("12", text(summary, R.id.tv_count_fee));
        ListView rows = summary.findViewById(R.id.lv_list);
        // Each pair is unfinished over total: 1 of 3 complaints, 2 of 9 repairs.
        assertEquals("1/3", text(rows.getChildAt(0), R.id.tv_tousu));
        assertEquals("2/9", text(rows.getChildAt(0), R.id.tv_baoxiu));

        tapRow(summary, R.id.lv_list, 0);
        Activity project = AppRun.next(summary);
        assertTrue(project instanceof ServiceCountDetailsActivity);
        AppRun.request(project, "/rest/wy/report/server/getServerDetail");
        assertEquals("x-1", arg("/rest/wy/report/server/getServerDetail", "xqId"));
        assertEquals("阳光小区", text(project, R.id.tv_xq_name));
        ExpandableListView groups = project.findViewById(R.id.elv_details);
        assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void serviceStatisticsWithOnlyTheTotalShowNoContent() throws Exception {
        run.backend.answer("/rest/wy/report/server/getServerSummaryList",
                "{\"resultCode\":1,\"resultList\":[{\"totalCount\":\"0\"}]}");
        // Opens the summary straight from the start_time and end_time extras, without the time
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCountMainActivity.class)
                .putExtra("start_time", "2024-03-01").putExtra("end_time", "2024-03-31");
        Activity summary = AppRun.open(ServiceCountMainActivity.class, intent);
        AppRun.request(summary, "/rest/wy/report/server/getServerSummaryList");
        // An answer holding only the totals element counts as empty: the no-content view shows and
        // the list is gone.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.lv_list).getVisibility());
    }

    @Test
    public void energyStatisticsListTheProjectsAndOpenAProjectsMeters() throws Exception {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // This answer has no totals element, so the energy list's row 0 is the project itself.
        run.backend.answer("/rest/wy/report/meter/getMeterSummaryList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"x-1\",\"xqName\":\"阳光小区\",\"electLossAmount\":\"12\",\"waterLossAmount\":\"3\",\"gasLossAmount\":\"1\"}]}");
        // Two meter groups, each with a title and a listMap of name and value pairs.
        run.backend.answer("/rest/wy/report/meter/getMeterDetail", "{\"resultCode\":1,\"resultList\":["
                + "{\"title\":\"电表\",\"listMap\":[{\"name\":\"公区用电\",\"value\":\"120\"}]},"
                + "{\"title\":\"水表\",\"listMap\":[{\"name\":\"公区用水\",\"value\":\"30\"}]}]}");
        Activity energy = screen(MeterCountMainActivity.class, null);
        AppRun.request(energy, "/rest/wy/report/meter/getMeterSummaryList");
        assertEquals(month, arg("/rest/wy/report/meter/getMeterSummaryList", "beginDate"));
        ListView rows = energy.findViewById(R.id.lv_list);
        assertEquals("12", text(rows.getChildAt(0), R.id.tv_electric));
        assertEquals("3", text(rows.getChildAt(0), R.id.tv_water));

        tapRow(energy, R.id.lv_list, 0);
        Activity meters = AppRun.next(energy);
        assertTrue(meters instanceof MeterCountDetailsActivity);
        AppRun.request(meters, "/rest/wy/report/meter/getMeterDetail");
        assertEquals("x-1", arg("/rest/wy/report/meter/getMeterDetail", "xqId"));
        // The meter detail sends the current month as its end date.
        assertEquals(month, arg("/rest/wy/report/meter/getMeterDetail", "endDate"));
        ExpandableListView groups = meters.findViewById(R.id.elv_details);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // The title bar's right-hand view opens the meter help screen.
        AppRun.click(meters, R.id.id_title_ringht);
        assertTrue(AppRun.next(meters) instanceof MeterDatailsHelpActivity);
    }

    @Test
    public void aRefusedFeeRateForAnotherMonthKeepsTheShownRanking() throws Exception {
        run.backend.answer("/rest/wy/report/ar/getWyFeeRateNew", FEE_RATES);
        Activity rate = screen(WyChargeCountDatailsActivity.class, "本年收费率统计");
        AppRun.request(rate, "/rest/wy/report/ar/getWyFeeRateNew");
        ListView rows = rate.findViewById(R.id.lv_list);
        assertEquals(2, rows.getAdapter().getCount());

        // A resultCode of 0 is a refusal, and its resultMsg becomes the toast.
        run.backend.answer("/rest/wy/report/ar/getWyFeeRateNew", "{\"resultCode\":0,\"resultMsg\":\"统计尚未完成\"}");
        pickMonth(rate, R.id.ll_start_end_time, 2024, 3);
        // Waits for the March request, not the first one.
        AppRun.request(rate, "/rest/wy/report/ar/getWyFeeRateNew", r -> "2024-03".equals(arg(r, "beginDate")));
        assertEquals("统计尚未完成", ShadowToast.getTextOfLatestToast());
        // After the refusal, the rows and the header from the first answer stay in place.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("北辰花园", text(rows.getChildAt(1), R.id.tv_xq_name));
        assertEquals("已收:￥900.00", text(rate, R.id.tv_count_fee));
    }
}
