/*
 * Robolectric tests drive the work tab of MainActivity against JSON answers that each test
 * registers by request path on an AppRun, before the screen that asks for them opens. setUp stores
 * a signed-in User and a default answer for the per-project parameter query, and tearDown closes
 * the run. The helpers walk the decor view tree to collect each group's grid cells and read their
 * names. The assertions then check which entries and groups appear, their pending-count badges,
 * what a tap starts, the editor that hides an entry, and the sign-out on an expired token.
 */
package com.quanotra.skxwy.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.count.income.XqIncomeTimeActivtiy;
import com.quanotra.skxwy.activity.release.ReleaseActivity;
import com.quanotra.skxwy.activity.web.WorkWebActivity;
import com.quanotra.skxwy.entity.Apply;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The work menu: the entries the backend grants, their pending counts, opening the modules and editing the menu. */
@RunWith(RobolectricTestRunner.class)
public class WorkMenuJobTest {

    /**
     * The granted menu ids in the shape the menu request returns. Only entries whose id is in this
     * list are expected to appear, so changing an id here changes which names and groups the
     * assertions find.
     */
    private static final String GRANTED = "{\"resultCode\":1,\"resultList\":[\"AppWyOaWork\",\"AppWyBusi\",\"AppWyReport\","
            + "\"AppWyOaNotify\",\"AppWyInfReleasePass\",\"AppWyReportXqIncome\"]}";

    /**
     * Created in setUp and closed in tearDown; its backend holds the answers keyed by request
     * path.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        // The screens read this row for token and project: the menu request must carry tokenId
        // t-1, and the release module must show x-1's name.
        User user = new User();
        user.setTokenId("t-1");
        user.setStaffId("s-1");
        user.setUserName("张三");
        user.setXqId("x-1");
        user.setXqName("阳光小区");
        user.save();
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** The main screen on its work tab. */
    private static MainActivity workTab() throws Exception {
        // Tab index 1 is the work tab; settling lets the switch finish before callers read the
        // view tree.
        MainActivity main = AppRun.open(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.settle(main);
        return main;
    }

    /** The menu cells as shown: each entry's name in the grid of its group. */
    private static List<View> cells(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Depth-first walk that stops at a GridView and takes only its direct children as cells, so
     * views inside a cell are never counted as cells. Only children the grid has laid out are
     * found, and views that are neither grids nor groups are ignored.
     */
    private static void collect(View view, List<View> out) {
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                out.add(grid.getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (View cell : cells(root)) {
            // Every cell must hold tv_apply_name; the names come back in walk order, group by
            // group.
            names.add(((TextView) cell.findViewById(R.id.tv_apply_name)).getText().toString());
        }
        return names;
    }

    private static View cell(View root, String name) {
        for (View cell : cells(root)) {
            if (name.equals(((TextView) cell.findViewById(R.id.tv_apply_name)).getText().toString())) {
                return cell;
            }
        }
        // The failure lists the names that were shown, so a missing entry's message tells what was
        // there instead.
        throw new AssertionError("no menu entry " + name + " in " + names(root));
    }

    private static List<String> groups(View root) {
        ExpandableListView list = root.findViewById(R.id.elv_apply);
        List<String> out = new ArrayList<>();
        // Reads the adapter rather than the views, so collapsed or off-screen groups are still
        // counted, in adapter order.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            out.add(((Apply) list.getExpandableListAdapter().getGroup(i)).getMenuName());
        }
        return out;
    }

    @Test
    public void theMenuShowsTheGrantedEntriesWithTheirCountsAndOpensTheModules() throws Exception {
        run.backend.answer("/rest/wy/work/getMenuList", GRANTED);
        // Only two ids get counts, so the third checked entry has none and must hide its badge.
        run.backend.answer("/rest/wy/work/getUndoWorkNum", "{\"resultCode\":1,\"resultEntity\":{\"undoNumMap\":"
                + "{\"AppWyOaNotify\":\"150\",\"AppWyInfReleasePass\":\"3\"}}}");
        run.backend.answer("/rest/wy/ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":"
                + "\"http://img.example/work.png\",\"adHtmlUrl\":\"http://img.example/work.html\"}]}");
        MainActivity main = workTab();
        View root = main.getWindow().getDecorView();
        // The menu request must authenticate with the stored user's token.
        assertEquals("t-1", AppRun.request(main, "/rest/wy/work/getMenuList").param("tokenId"));
        assertEquals("[OA工作, 物业管理, 报表统计]", groups(root).toString());
        List<String> shown = names(root);
        // Granted entries appear by their display names, while entries whose ids are not granted
        // stay absent.
        assertTrue(shown.toString(), shown.contains("行政通知") && shown.contains("物品放行") && shown.contains("项目收费"));
        assertTrue(shown.toString(), !shown.contains("我的任务") && !shown.contains("本年收费率"));
        // Waits for the count request so the badges are filled before they are read.
        AppRun.request(main, "/rest/wy/work/getUndoWorkNum");
        // A count of 150 is capped to "99+" in the badge, 3 is shown as is, and an entry absent
        // from undoNumMap gets a GONE badge.
        assertEquals("99+", ((TextView) cell(root, "行政通知").findViewById(R.id.tv_dot)).getText().toString());
        assertEquals("3", ((TextView) cell(root, "物品放行").findViewById(R.id.tv_dot)).getText().toString());
        assertEquals(View.GONE, cell(root, "项目收费").findViewById(R.id.tv_dot).getVisibility());

        cell(root, "物品放行").performClick();
        Activity release = AppRun.next(main);
        assertTrue(release instanceof ReleaseActivity);
        // Opening the release module stores an AssestChoose row of its type with the user's
        // project; the module's screen shows that project's name.
        AssestChoose chosen = DataSupport.where("type=?", "AppWyInfReleasePass").findFirst(AssestChoose.class);
        assertEquals("x-1", chosen.getXqId());
        assertEquals("阳光小区", ((TextView) release.findViewById(R.id.tv_xq_name)).getText().toString());

        cell(root, "项目收费").performClick();
        // The report entry is checked by its intent alone: the class and the title extra.
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(XqIncomeTimeActivtiy.class.getName(), report.getComponent().getClassName());
        assertEquals("项目收费统计", report.getStringExtra("title"));

        // The ad is asked for under the place WyWorkPage. Tapping the shown image opens the web
        // screen with the ad's adHtmlUrl, not its image URL.
        assertEquals("WyWorkPage", AppRun.request(main, "/rest/wy/ad/getAdInfoByAdPlace").param("simpleParam"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.adv_image).getVisibility());
        root.findViewById(R.id.adv_image).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://img.example/work.html", ad.getStringExtra("url"));
    }

    @Test
    public void anEntryHiddenInTheEditorLeavesTheMenu() throws Exception {
        run.backend.answer("/rest/wy/work/getMenuList", GRANTED);
        MainActivity main = workTab();
        View root = main.getWindow().getDecorView();
        AppRun.request(main, "/rest/wy/work/getMenuList");
        // The edit label is checked once the menu has loaded; the editor receives the granted ids
        // as menuIdList.
        assertEquals("编辑", ((TextView) root.findViewById(R.id.tv_title_ringht)).getText().toString());
        AppRun.click(main, R.id.id_title_ringht);
        Activity editor = AppRun.next(main);
        assertTrue(editor instanceof ApplyEditActivity);
        assertTrue(editor.getIntent().getStringArrayListExtra("menuIdList").contains("AppWyInfReleasePass"));

        ExpandableListView entries = editor.findViewById(R.id.elv_apply_list);
        // Scrolls the editor list to the release entry so its row is laid out, since getChildCount
        // only covers rows on screen.
        for (int g = 0; g < entries.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < entries.getExpandableListAdapter().getChildrenCount(g); c++) {
                if ("物品放行".equals(((Apply) entries.getExpandableListAdapter().getChild(g, c)).getMenuName())) {
                    entries.setSelection(entries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                }
            }
        }
        AppRun.settle(editor);
        View row = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.tv_child_title);
            if (title != null && "物品放行".equals(title.getText().toString())) {
                row = entries.getChildAt(i);
            }
        }
        assertNotNull(row);
        CheckBox shown = row.findViewById(R.id.cb_edit);
        assertTrue(shown.isChecked());
        // Unticking stores isVisible "0" on that entry's Apply row.
        shown.performClick();
        AppRun.settle(editor);
        assertEquals("0", DataSupport.where("menuid=?", "AppWyInfReleasePass").findFirst(Apply.class).getIsVisible());

        // Leaving the editor finishes it; after settling, the main menu drops the hidden entry and
        // keeps the others.
        AppRun.click(editor, R.id.id_title_left);
        assertTrue(editor.isFinishing());
        AppRun.settle(main);
        List<String> left = names(root);
        assertTrue(left.toString(), !left.contains("物品放行") && left.contains("行政通知"));
    }

    @Test
    public void aGrantWithoutItsListLeavesTheMenuEmpty() throws Exception {
        // resultCode 1 without a resultList must leave the grid empty rather than fail.
        run.backend.answer("/rest/wy/work/getMenuList", "{\"resultCode\":1}");
        MainActivity main = workTab();
        AppRun.request(main, "/rest/wy/work/getMenuList");
        assertTrue(names(main.getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void anExpiredSignInOnTheMenuSendsTheUserBackToSignIn() throws Exception {
        run.backend.answer("/rest/wy/work/getMenuList", "{\"resultCode\":-3,\"resultMsg\":\"登录失效\"}");
        MainActivity main = workTab();
        AppRun.request(main, "/rest/wy/work/getMenuList");
        Intent next = null;
        // Drains every started intent and keeps the last, so earlier starts can't hide the sign-in
        // one. A -3 result is expected to delete the stored User and finish the main screen.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            next = i;
        }
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(DataSupport.findLast(User.class));
        assertTrue(main.isFinishing());
    }
}
