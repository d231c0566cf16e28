/*
 * Robolectric tests for the equipment ledger screens. Before each test a user and a chosen project
 * of type "AppWyOB" are stored. Each test then sets the backend's reply on the ledger path, opens
 * a screen, and checks two things: the arguments the app sends and the rows it shows. Every ledger
 * request goes to one path, so asked() and args() read each recorded request as its simpleArgs
 * JSON with the page folded in, and the status, obMatch and page keys tell the calls apart.
 * Replies are set before the step that triggers the request they are meant for.
 */
package com.quanotra.skxwy.activity.parameter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.check.CheckMainActivity;
import com.quanotra.skxwy.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.fragment.ParameterFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equipment ledger of the chosen project: its pages by equipment status, and the ledger search. */
@RunWith(RobolectricTestRunner.class)
public class ParameterJobTest {

    /**
     * The single endpoint behind every status page and the search; requests on it differ only in
     * their simpleArgs and page.
     */
    private static final String PATH = "/rest/om/workPlan/getObList";

    /**
     * Built fresh in signIn and closed in close, so backend replies and recorded requests never
     * carry over between tests.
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
        // The project record the ledger reads: the tests expect its xqId in every request and its
        // name as the title.
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyOB");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
    }

    @After
    public void close() {
        run.close();
    }

    /**
     * Builds a successful reply with n rows numbered from `from`; for example, ledger(11, 4, "1")
     * yields ob-11 to ob-14. All rows share one position, the typeId type-1 and the given status.
     */
    private static String ledger(int from, int n, String status) {
        StringBuilder rows = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = from; i < from + n; i++) {
            // The comma goes before every row except the first, which keeps the array valid for
            // any n of one or more.
            rows.append(i == from ? "" : ",").append("{\"obId\":\"ob-").append(i).append("\",\"obName\":\"水泵").append(i)
                    .append("\",\"obCode\":\"SB-").append(i).append("\",\"obPosition\":\"B1泵房\",\"typeId\":\"type-1\",\"status\":\"")
                    .append(status).append("\"}");
        }
        return rows.append("]}").toString();
    }

    /** A ledger request as its simpleArgs plus the page. */
    private static JSONObject args(BackendStandIn.Request r) {
        try {
            // The page travels as its own parameter beside the simpleArgs JSON, so it is put into
            // the parsed object and a single JSONObject answers every assertion.
            return new JSONObject(r.param("simpleArgs")).put("page", r.param("page"));
        } catch (JSONException e) {
            // Turned into an unchecked error so this can be called inside the request predicates
            // the lambdas pass to AppRun.request.
            throw new AssertionError(e);
        }
    }

    /** The ledger requests made so far, as their simpleArgs plus the page. */
    private List<JSONObject> asked() {
        List<JSONObject> list = new ArrayList<>();
        // Requests are read in recorded order, so the last element of the result is the most
        // recent ledger call; the tests depend on this when they read sent.get(sent.size() - 1).
        for (BackendStandIn.Request r : run.backend.requests()) {
            if (r.path.equals(PATH)) {
                list.add(args(r));
            }
        }
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View page(Activity ledger, int index) {
        // The cast is needed because callers pass a plain Activity. Index 0 is the page the first
        // test sees asking for status "ALL".
        Fragment f = ((androidx.fragment.app.FragmentActivity) ledger).getSupportFragmentManager().getFragments().get(index);
        // A wrong index fails here rather than as a null view later.
        assertTrue(f instanceof ParameterFragment);
        return f.getView();
    }

    @Test
    public void theLedgerListsTheProjectsEquipmentByStatusAndOpensOne() throws Exception {
        // Two rows, both with status "2", which the first row shows as the label "异常".
        run.backend.answer(PATH, ledger(1, 2, "2"));
        CheckMainActivity work = AppRun.open(CheckMainActivity.class);
        AppRun.click(work, R.id.ll_equipment_record);
        Activity ledger = AppRun.next(work);
        assertTrue(ledger instanceof ParameterMainActivity);
        assertEquals("阳光小区", ((TextView) ledger.findViewById(R.id.id_title_center)).getText().toString());
        // The predicate picks the "ALL" request out of the ledger calls, so a request from another
        // page cannot satisfy it.
        JSONObject first = args(AppRun.request(ledger, PATH, r -> "ALL".equals(args(r).optString("status"))));
        assertEquals("xq-1", first.getString("xqId"));
        assertEquals("ALL", first.getString("status"));
        // The first page is sent as the string "1", not a number.
        assertEquals("1", first.getString("page"));
        View row = ((ListView) page(ledger, 0).findViewById(R.id.lv_list)).getChildAt(0);
        // Name and code are joined with two spaces.
        assertEquals("水泵1  SB-1", text(row, R.id.tv_name));
        assertEquals("位置：B1泵房", text(row, R.id.tv_position));
        assertEquals("异常", text(row, R.id.tv_status));

        ((ViewGroup) ledger.findViewById(R.id.rg_group)).getChildAt(2).performClick();
        // Clicking the third radio button brings a request with status "3" and moves the pager to
        // item 2, so tab index 2 maps to status "3".
        AppRun.request(ledger, PATH, r -> "3".equals(args(r).optString("status")));
        assertEquals(2, ((ViewPager) ledger.findViewById(R.id.vp_fragment)).getCurrentItem());

        // A row opens the info screen for a result, so the ledger can react when that screen comes
        // back.
        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(ledger).getNextStartedActivityForResult();
        assertEquals(CheckeEquipmentInfoActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("ob-1", open.intent.getStringExtra("obId"));
        assertEquals("type-1", open.intent.getStringExtra("typeId"));
        // "order" carries the row's status, here "2".
        assertEquals("2", open.intent.getStringExtra("order"));
        // a task done on the equipment reloads the page on screen
        int before = asked().size();
        // The result carries no data; RESULT_OK alone is enough to trigger the reload.
        shadowOf(ledger).receiveResult(open.intent, Activity.RESULT_OK, null);
        // Runs until the count of ledger requests grows past the count before the result.
        AppRun.settleUntil(ledger, () -> asked().size() > before);
        List<JSONObject> all = asked();
        // Exactly one new request, and it is for status "3", the tab on screen; the other pages
        // are not asked again.
        assertEquals(before + 1, all.size());
        assertEquals("3", all.get(all.size() - 1).getString("status"));
    }

    @Test
    public void aFullPageLetsTheNextBeAppendedAndAReloadStartsAgainAtTheFirst() throws Exception {
        // Ten rows make a full page, which lets a pull ask for the next one.
        run.backend.answer(PATH, ledger(1, 10, "1"));
        ParameterMainActivity ledger = AppRun.open(ParameterMainActivity.class);
        BackendStandIn.Request firstPage = AppRun.request(ledger, PATH, r -> "ALL".equals(args(r).optString("status")));
        View all = page(ledger, 0);
        ListView rows = all.findViewById(R.id.lv_list);
        assertEquals(10, rows.getAdapter().getCount());
        run.backend.answer(PATH, ledger(11, 4, "1"));
        // With true, the pull asks for the next page, which here is page 2; test four shows that
        // false reloads page 1 instead.
        AppRun.pull(ledger, all.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(ledger, PATH, r -> "2".equals(r.param("page")));
        List<JSONObject> sent = asked();
        assertEquals("2", sent.get(sent.size() - 1).getString("page"));
        // The 4 new rows are added after the first 10, giving 14 rather than 4.
        assertEquals(14, rows.getAdapter().getCount());

        // coming back to the page loads it afresh, from its first page
        run.backend.answer(PATH, ledger(1, 10, "1"));
        ((ViewPager) ledger.findViewById(R.id.vp_fragment)).setCurrentItem(1);
        // Lets the switch away finish before the pager returns, so coming back counts as a fresh
        // visit.
        AppRun.settle(ledger);
        ((ViewPager) ledger.findViewById(R.id.vp_fragment)).setCurrentItem(0);
        // Excluding the first request means only a new page-1 "ALL" load can match.
        AppRun.request(ledger, PATH, r -> r != firstPage && "ALL".equals(args(r).optString("status")) && "1".equals(r.param("page")));
        sent = asked();
        assertEquals("ALL", sent.get(sent.size() - 1).getString("status"));
        assertEquals("1", sent.get(sent.size() - 1).getString("page"));
        // Ten again rather than 24 shows the reload replaced the list instead of appending to it.
        assertEquals(10, rows.getAdapter().getCount());
    }

    @Test
    public void theSearchSendsTheTypedNameAndANewSearchStartsAtTheFirstPage() throws Exception {
        run.backend.answer(PATH, ledger(1, 10, "4"));
        ParameterMainActivity ledger = AppRun.open(ParameterMainActivity.class);
        AppRun.click(ledger, R.id.iv_search);
        Activity search = AppRun.next(ledger);
        assertTrue(search instanceof ParameterSearchActivity);
        ((EditText) search.findViewById(R.id.et_search)).setText(" 水泵 ");
        AppRun.click(search, R.id.btn_searcher);
        // The predicate expects the trimmed text as obMatch, so the search trims what was typed.
        AppRun.request(search, PATH, r -> "水泵".equals(args(r).optString("obMatch")));
        List<JSONObject> sent = asked();
        JSONObject last = sent.get(sent.size() - 1);
        assertEquals("水泵", last.getString("obMatch"));
        // An empty status searches across all statuses, unlike the "ALL" value the ledger pages
        // send.
        assertEquals("", last.getString("status"));
        assertEquals("xq-1", last.getString("xqId"));
        ListView rows = search.findViewById(R.id.lv_list);
        assertEquals("水泵1", text(rows.getChildAt(0), R.id.tv_name));
        // Status "4" shows as "报废".
        assertEquals("报废", text(rows.getChildAt(0), R.id.tv_status));
        rows.getChildAt(0).performClick();
        // The search starts the info screen with a plain start, not for a result.
        assertEquals("ob-1", shadowOf(search).getNextStartedActivity().getStringExtra("obId"));

        run.backend.answer(PATH, ledger(11, 3, "1"));
        AppRun.pull(search, search.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(search, PATH, r -> "2".equals(r.param("page")));
        sent = asked();
        assertEquals("2", sent.get(sent.size() - 1).getString("page"));
        // 10 first-page rows plus 3 from page 2 make 13.
        assertEquals(13, rows.getAdapter().getCount());

        // A new search must start again at page 1 and replace the list: 2 rows, not 15.
        run.backend.answer(PATH, ledger(1, 2, "1"));
        ((EditText) search.findViewById(R.id.et_search)).setText("阀门");
        AppRun.click(search, R.id.btn_searcher);
        AppRun.request(search, PATH, r -> "阀门".equals(args(r).optString("obMatch")));
        sent = asked();
        assertEquals("阀门", sent.get(sent.size() - 1).getString("obMatch"));
        assertEquals("1", sent.get(sent.size() - 1).getString("page"));
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void aReplyWithoutAListAppendsNothingOrShowsTheEmptyLedger() throws Exception {
        run.backend.answer(PATH, ledger(1, 10, "1"));
        ParameterMainActivity ledger = AppRun.open(ParameterMainActivity.class);
        BackendStandIn.Request firstPage = AppRun.request(ledger, PATH, r -> "ALL".equals(args(r).optString("status")));
        View all = page(ledger, 0);
        ListView rows = all.findViewById(R.id.lv_list);
        assertEquals(10, rows.getAdapter().getCount());

        // A successful reply with no resultList key; it stays in force for both pulls below.
        run.backend.answer(PATH, "{\"resultCode\":1}");
        AppRun.pull(ledger, all.findViewById(R.id.pull_refresh_scrollview), true);
        AppRun.request(ledger, PATH, r -> "2".equals(r.param("page")));
        // Pulling for page 2 with this reply leaves the 10 rows as they are.
        assertEquals(10, rows.getAdapter().getCount());

        // A reload with the same reply clears the list and shows the empty-ledger view.
        AppRun.pull(ledger, all.findViewById(R.id.pull_refresh_scrollview), false);
        AppRun.request(ledger, PATH, r -> r != firstPage && "ALL".equals(args(r).optString("status")) && "1".equals(r.param("page")));
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, all.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无台账", text(all, R.id.tv_no_content));
    }
}
