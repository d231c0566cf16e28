/*
 * Robolectric tests that drive the knowledge screens through their user paths: the catalog tab,
 * the title list, the article screen, the collection and history tabs, and search. Each test
 * registers replies per REST path on run.backend, opens a screen through AppRun, and waits for the
 * matching request with AppRun.request. It then checks views, toasts, started intents, and the
 * LitePal Know rows that hold reading history. signIn saves a User with a token before each test,
 * and tearDown closes run and nulls APPCache.user so nothing signed in carries over. The private
 * helpers find views by their shown text, climb from that text to its list row, and look up tab
 * fragments by class.
 */
package com.quanotra.skxwy.activity.konwledge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.Know;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.fragment.KnowColllectFragment;
import com.quanotra.skxwy.fragment.KnowHistoryFragment;
import com.quanotra.skxwy.fragment.KnowledgeListFragment;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company knowledge base as staff use it: the catalog, articles, collections, history, search. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobTest {

    /**
     * The REST paths the knowledge screens call; run.backend keys both its registered replies and
     * its recorded requests by these exact strings.
     */
    private static final String TREE = "/rest/wy/know/getKnowTree";
    private static final String TITLES = "/rest/wy/know/getKnowList";
    private static final String COLLECT = "/rest/wy/know/collecKnow";
    private static final String COLLECTED = "/rest/wy/know/getCollecKnowList";
    private static final String SEARCH = "/rest/wy/know/getKnowListBySearch";
    private static final String FEES = "{\"knowId\":\"w-1\",\"knowTitle\":\"收费标准\",\"knowUrl\":\"http://files.example/know/w-1.html\","
            + "\"catalogName\":\"收费制度\",\"isCollec\":\"0\"}";
    /**
     * DRAFT has no knowUrl, unlike FEES, and the title list answers a tap on it with a toast
     * instead of opening an article.
     */
    private static final String DRAFT = "{\"knowId\":\"w-2\",\"knowTitle\":\"草稿\",\"catalogName\":\"收费制度\"}";

    /**
     * Per-test harness whose backend field holds the replies and the requests seen; it is created
     * in signIn and closed in tearDown.
     */
    private AppRun run;

    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        // The user row is saved before any screen opens, so it is already in the database when a
        // screen starts.
        user.save();
    }

    @After
    public void tearDown() {
        run.close();
        // APPCache.user is static, so without this the next test would start with this test's user
        // still cached.
        APPCache.user = null;
    }

    /**
     * Depth-first search that returns the first TextView whose text matches, or null when none
     * does; tests use the null result to prove a row is gone. contentEquals compares against any
     * CharSequence, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row under root that shows the text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull("no row shows " + text, view);
        // Climbs from the matched text up to the view whose parent is the list, that is, the row
        // itself, so clicks land where the row's listeners are.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row as its list hands taps on (item click). */
    private static void tapItem(View root, String text) {
        View row = row(root, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The row's adapter position and id are passed to performItemClick so the list's
        // OnItemClickListener gets the same arguments a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Returns the first attached fragment of the given class; the AssertionError names the missing
     * tab so the failure is readable.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Presses the positive button of the most recent dialog, so it must run after the action that
     * opened that dialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the reading-history row for an article; null means the article has no history row,
     * otherwise the first match is returned.
     */
    private static Know history(String knowId) {
        List<Know> rows = DataSupport.where("knowid=?", knowId).find(Know.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Stores a Know row as though the article had already been read, with a url built from its id.
     */
    private static void saveHistory(String knowId, String title, String isCollec) {
        Know know = new Know();
        know.setKnowId(knowId);
        know.setKnowTitle(title);
        know.setKnowUrl("http://files.example/know/" + knowId + ".html");
        know.setIsCollec(isCollec);
        know.save();
    }

    /** A finger drags the list down past its top and lets go. */
    private static void pullDown(Activity activity, PullToRefreshListView view) throws InterruptedException {
        // Touches down at a quarter of the height, then makes ten moves of 60 px each at 10 ms
        // apart, then lifts 200 ms in at 600 px below the start, so the list is dragged 600 px
        // down from its top.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
        AppRun.settle(activity);
    }

    private Activity content(String isCollec) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeContentActivity.class)
                .putExtra("knowId", "w-1").putExtra("title", "收费标准").putExtra("isCollec", isCollec)
                .putExtra("url", "http://files.example/know/w-1.html");
        // Opens the article screen with the extras the title list passes to it; the caller chooses
        // isCollec, so a test can start from either checkbox state.
        return AppRun.open(KnowledgeContentActivity.class, intent);
    }

    @Test
    public void theCatalogLeadsToAnArticleThatLandsInHistory() throws Exception {
        // The tree has two top nodes; only the first has a child, k-11, which must be shown before
        // it can be tapped.
        run.backend.answer(TREE, "{\"resultCode\":1,\"resultEntity\":{\"id\":\"root\",\"text\":\"知识库\",\"children\":["
                + "{\"id\":\"k-1\",\"text\":\"物业管理\",\"children\":[{\"id\":\"k-11\",\"text\":\"收费制度\"}]},"
                + "{\"id\":\"k-2\",\"text\":\"安全规范\"}]}}");
        run.backend.answer(TITLES, "{\"resultCode\":1,\"resultList\":[" + FEES + "," + DRAFT + "]}");
        KnowledgeActivity base = AppRun.open(KnowledgeActivity.class);
        // The pager opens on item 1. Item 0 is where history clearing is offered, and item 2 is
        // the collections page.
        assertEquals(1, ((ViewPager) base.findViewById(R.id.vp_fragment)).getCurrentItem());
        View catalog = page(base, KnowledgeListFragment.class).getView();
        View history = page(base, KnowHistoryFragment.class).getView();
        // No history row is saved yet, so the history tab shows its empty view.
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_no_content).getVisibility());

        // Waiting for the tree request means the catalog rows exist before they are searched for.
        AppRun.request(base, TREE);
        tapItem(catalog, "物业管理");
        // Settling after the first tap lays out the expanded child row before find looks for it.
        AppRun.settle(base);
        tapItem(catalog, "收费制度");
        Activity titles = AppRun.next(base);
        assertTrue(titles instanceof KnowledgeTitleListActivity);
        AppRun.request(titles, TITLES);
        // The title list asks for page "1" with the tapped catalog id as simpleParam.
        assertEquals("k-11", run.backend.last(TITLES).param("simpleParam"));
        assertEquals("1", run.backend.last(TITLES).param("page"));
        assertEquals("收费制度", ((TextView) titles.findViewById(R.id.id_title_center)).getText().toString());

        row(titles.getWindow().getDecorView(), "草稿").performClick();
        // The article without a url gives a toast and starts nothing, which is why the next tap on
        // the other row is the one that opens a screen.
        assertEquals("无文章内容", ShadowToast.getTextOfLatestToast());
        row(titles.getWindow().getDecorView(), "收费标准").performClick();
        Activity article = AppRun.next(titles);
        assertTrue(article instanceof KnowledgeContentActivity);
        assertEquals("w-1", article.getIntent().getStringExtra("knowId"));
        assertEquals("0", article.getIntent().getStringExtra("isCollec"));
        // The shadow WebView records the last url loaded, which proves the article screen loads
        // the url it was handed.
        assertEquals("http://files.example/know/w-1.html",
                shadowOf((WebView) article.findViewById(R.id.wv_knowledge)).getLastLoadedUrl());

        // opening the article told the knowledge screen to reload its history
        AppRun.settle(base);
        // Opening the article wrote a history row for it in the database.
        assertNotNull(history("w-1"));
        // Once a row exists, the history tab switches from its empty view to the list.
        assertEquals(View.VISIBLE, history.findViewById(R.id.know_title_list).getVisibility());
        assertNotNull(find(history, "收费标准"));
    }

    @Test
    public void collectingAndCancellingSendTheTypeAndMarkTheHistoryRow() throws Exception {
        // A history row that is not yet collected, so the collect result can be seen flipping its
        // flag.
        saveHistory("w-1", "收费标准", "0");
        run.backend.answer(COLLECT, "{\"resultCode\":1}");
        Activity article = content("0");
        CheckBox collect = article.findViewById(R.id.cb_collect);
        // Opening the article by itself sends no collect request.
        assertNull(run.backend.last(COLLECT));

        // The first click checks the box and sends type "1"; the history row follows the new
        // state.
        collect.performClick();
        AppRun.request(article, COLLECT);
        assertEquals("{\"id\":\"w-1\",\"type\":\"1\"}", run.backend.last(COLLECT).param("simpleArgs"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", history("w-1").getIsCollec());

        collect.performClick();
        // The predicate waits for the type "0" request, because the earlier type "1" request is
        // still recorded.
        AppRun.request(article, COLLECT, r -> r.param("simpleArgs").contains("\"type\":\"0\""));
        assertEquals("{\"id\":\"w-1\",\"type\":\"0\"}", run.backend.last(COLLECT).param("simpleArgs"));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", history("w-1").getIsCollec());
    }

    @Test
    public void theCollectionListsAndRemovesCollectedArticles() throws Exception {
        saveHistory("w-1", "收费标准", "0");
        saveHistory("w-9", "旧文章", "1");
        // FEES is flipped to collected for this reply, while w-9 is collected only in history and
        // does not appear in the reply.
        run.backend.answer(COLLECTED, "{\"resultCode\":1,\"resultList\":[" + FEES.replace("\"isCollec\":\"0\"", "\"isCollec\":\"1\"") + "]}");
        run.backend.answer(COLLECT, "{\"resultCode\":1}");
        KnowledgeActivity base = AppRun.open(KnowledgeActivity.class);
        View collected = page(base, KnowColllectFragment.class).getView();
        AppRun.request(base, COLLECTED);
        // the history follows the collection: in it is collected, out of it is not
        assertEquals("1", history("w-1").getIsCollec());
        assertEquals("0", history("w-9").getIsCollec());

        row(collected, "收费标准").performClick();
        // getNextStartedActivity takes the intent the row click started without running that
        // screen, so its extras can be checked.
        Intent opened = shadowOf(base).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("isCollec"));
        assertEquals("w-1", opened.getStringExtra("knowId"));

        // A long click asks for confirmation, and confirm() then sends the removal.
        row(collected, "收费标准").performLongClick();
        confirm();
        AppRun.request(base, COLLECT);
        // The string is compared exactly, so the key order matters; this screen puts type before
        // id, unlike the article screen.
        assertEquals("{\"type\":\"0\",\"id\":\"w-1\"}", run.backend.last(COLLECT).param("simpleArgs"));
        assertEquals("0", history("w-1").getIsCollec());
        // With its only row removed, the collection shows its empty text.
        assertNotNull(find(collected, "暂无收藏"));
    }

    @Test
    public void historyRowsAreDeletedOneByOneOrAllAtOnce() throws Exception {
        // w-2 is saved after w-1, which makes it the latest read.
        saveHistory("w-1", "收费标准", "0");
        saveHistory("w-2", "安全须知", "0");
        KnowledgeActivity base = AppRun.open(KnowledgeActivity.class);
        // clearing is offered on the history page only
        assertEquals(View.GONE, base.findViewById(R.id.delet_all).getVisibility());
        ((ViewPager) base.findViewById(R.id.vp_fragment)).setCurrentItem(0);
        // Settling lets the page change take effect before the button's visibility is checked
        // again.
        AppRun.settle(base);
        assertEquals(View.VISIBLE, base.findViewById(R.id.delet_all).getVisibility());
        View history = page(base, KnowHistoryFragment.class).getView();
        // the latest read comes first
        AdapterView<?> rows = history.findViewById(R.id.know_title_list);
        assertEquals("w-2", ((Know) rows.getItemAtPosition(0)).getKnowId());

        // A long click on one row, once confirmed, removes only that article from both the
        // database and the list.
        row(history, "安全须知").performLongClick();
        confirm();
        AppRun.settle(base);
        assertNull(history("w-2"));
        assertNotNull(history("w-1"));
        assertNull(find(history, "安全须知"));

        // Clearing everything removes every Know row and brings back the empty view.
        AppRun.click(base, R.id.delet_all);
        confirm();
        AppRun.settle(base);
        assertEquals(0, DataSupport.findAll(Know.class).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_no_content).getVisibility());
        // With no rows left, a second clear shows a toast instead of a dialog.
        AppRun.click(base, R.id.delet_all);
        assertEquals("无历史记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCatalogIsToldAndAnExpiredSessionClosesTheScreen() throws Exception {
        // resultCode -1 shows resultMsg as a toast and leaves the screen open.
        run.backend.answer(TREE, "{\"resultCode\":-1,\"resultMsg\":\"没有知识库权限\"}");
        KnowledgeActivity refused = AppRun.open(KnowledgeActivity.class);
        AppRun.request(refused, TREE);
        assertEquals("没有知识库权限", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        // resultCode -3 finishes the screen and broadcasts a close request instead.
        run.backend.answer(TREE, "{\"resultCode\":-3}");
        // Clearing the recorded requests means the wait below matches the second screen's tree
        // request, not the first screen's.
        run.backend.clearRequests();
        KnowledgeActivity expired = AppRun.open(KnowledgeActivity.class);
        AppRun.request(expired, TREE);
        assertTrue(expired.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast sent is checked, since earlier ones may exist.
        Intent close = sent.get(sent.size() - 1);
        assertEquals("ACTION_LINKLIST", close.getAction());
        assertEquals("close", close.getStringExtra("tab"));
    }

    @Test
    public void searchSendsTheTypedTitleAndShowsTheArticles() throws Exception {
        KnowledgeActivity base = AppRun.open(KnowledgeActivity.class);
        // The right title button opens the search screen.
        AppRun.click(base, R.id.id_title_ringht);
        Activity search = AppRun.next(base);
        assertTrue(search instanceof KnowledgeSearchActivity);

        // btn_cancle starts the search; with the field empty, it only toasts and sends no request.
        AppRun.click(search, R.id.btn_cancle);
        assertEquals("请输入搜索标题", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(SEARCH));

        // An empty resultList makes the screen show its empty text.
        run.backend.answer(SEARCH, "{\"resultCode\":1,\"resultList\":[]}");
        ((EditText) search.findViewById(R.id.et_search)).setText("停车");
        AppRun.click(search, R.id.btn_cancle);
        AppRun.request(search, SEARCH);
        assertNotNull(find(search.getWindow().getDecorView(), "暂无文章"));

        run.backend.answer(SEARCH, "{\"resultCode\":1,\"resultList\":[" + FEES + "]}");
        ((EditText) search.findViewById(R.id.et_search)).setText("收费");
        AppRun.click(search, R.id.btn_cancle);
        // The earlier search request is still recorded, so the predicate waits for the one
        // carrying the new term.
        AppRun.request(search, SEARCH, r -> "收费".equals(r.param("simpleParam")));
        assertEquals("收费", run.backend.last(SEARCH).param("simpleParam"));
        assertEquals("1", run.backend.last(SEARCH).param("page"));
        row(search.getWindow().getDecorView(), "收费标准").performClick();
        Activity article = AppRun.next(search);
        assertEquals("w-1", article.getIntent().getStringExtra("knowId"));
        // Opening an article from search also writes its history row.
        assertNotNull(history("w-1"));
    }

    @Test
    public void aFailedFirstPageOfArticlesCanBePulledAgain() throws Exception {
        // nothing answers the articles yet, so the first page fails
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeTitleListActivity.class)
                .putExtra("know_id", "k-11").putExtra("know_title", "收费制度");
        Activity titles = AppRun.open(KnowledgeTitleListActivity.class, intent);
        // The failed request is kept so that the retry after the pull can be told apart from it.
        BackendStandIn.Request failed = AppRun.request(titles, TITLES);

        run.backend.answer(TITLES, "{\"resultCode\":1,\"resultList\":[" + FEES + "]}");
        // The pull-to-refresh list is the first child of message_root.
        PullToRefreshListView list = (PullToRefreshListView) ((ViewGroup) titles.findViewById(R.id.message_root)).getChildAt(0);
        pullDown(titles, list);
        // Waits for a request other than the failed one; the retry asks for page "1" of the same
        // catalog again.
        BackendStandIn.Request again = AppRun.request(titles, TITLES, r -> r != failed);
        assertEquals("1", again.param("page"));
        assertEquals("k-11", again.param("simpleParam"));
        assertNotNull(find(titles.getWindow().getDecorView(), "收费标准"));
        // After the reply arrives, the refresh indicator has stopped.
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aFullFirstPageOfCollectionsLeavesTheOthersCollected() throws Exception {
        saveHistory("w-3", "第3篇", "0");
        saveHistory("w-20", "第20篇", "1");
        // Ten collected articles, w-1 to w-10, which the screen treats as a full page.
        StringBuilder ten = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            ten.append(i > 1 ? "," : "").append("{\"knowId\":\"w-").append(i).append("\",\"knowTitle\":\"第").append(i)
                    .append("篇\",\"isCollec\":\"1\"}");
        }
        run.backend.answer(COLLECTED, "{\"resultCode\":1,\"resultList\":[" + ten + "]}");
        KnowledgeActivity base = AppRun.open(KnowledgeActivity.class);
        AppRun.request(base, COLLECTED);
        // w-3 appears on the page, so its history row becomes collected.
        assertEquals("1", history("w-3").getIsCollec());
        // a full page may be followed by more: an article not on it can still be collected
        assertEquals("1", history("w-20").getIsCollec());
    }

    @Test
    public void aRestoredKnowledgeScreenKeepsTheKindOfItsHistoryAndCollectionTabs() throws Exception {
        saveHistory("w-1", "收费标准", "1");
        run.backend.answer(COLLECTED, "{\"resultCode\":1,\"resultList\":[" + FEES.replace("\"isCollec\":\"0\"", "\"isCollec\":\"1\"") + "]}");
        // setup() takes the screen through create, start and resume, which recreate() needs.
        ActivityController<KnowledgeActivity> screen = Robolectric.buildActivity(KnowledgeActivity.class).setup();
        // The first collection request is kept so the request made after recreation can be told
        // apart from it.
        BackendStandIn.Request before = AppRun.request(screen.get(), COLLECTED);

        // recreate() destroys the screen and builds it again, and the tab fragments come back from
        // saved state.
        screen.recreate();
        KnowledgeActivity restored = screen.get();
        AppRun.request(restored, COLLECTED, r -> r != before);
        // the restored history tab hands the stored flag on
        row(page(restored, KnowHistoryFragment.class).getView(), "收费标准").performClick();
        Intent opened = shadowOf(restored).getNextStartedActivity();
        assertEquals("w-1", opened.getStringExtra("knowId"));
        assertEquals("1", opened.getStringExtra("isCollec"));
        // the restored collections tab offers to remove a collection
        row(page(restored, KnowColllectFragment.class).getView(), "收费标准").performLongClick();
        // The long click on the restored collections tab still opens the removal confirmation.
        assertEquals("确定删除该条收藏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void collectionsShownAgainAfterTheHistoryTabAskForPageTwoNext() throws Exception {
        // Ten items make a full page, so reaching the end asks for page 2.
        StringBuilder ten = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            ten.append(i > 1 ? "," : "").append("{\"knowId\":\"w-").append(i).append("\",\"knowTitle\":\"第").append(i).append("篇\"}");
        }
        run.backend.answer(COLLECTED, "{\"resultCode\":1,\"resultList\":[" + ten + "]}");
        KnowledgeActivity base = AppRun.open(KnowledgeActivity.class);
        AppRun.request(base, COLLECTED);
        ViewPager pager = base.findViewById(R.id.vp_fragment);
        // Passing false switches to the collections page without smooth scrolling, so the switch
        // is immediate.
        pager.setCurrentItem(2, false);
        AppRun.settle(base);
        // Reaching the last item makes the tab request the next page.
        page(base, KnowColllectFragment.class).onLastItemVisible();
        AppRun.request(base, COLLECTED, r -> "2".equals(r.param("page")));

        pager.setCurrentItem(0, false);
        AppRun.settle(base);
        // Only requests made after returning to the collections page are recorded from here on.
        run.backend.clearRequests();
        pager.setCurrentItem(2, false);
        // Coming back to the page reloads page 1.
        AppRun.request(base, COLLECTED);
        page(base, KnowColllectFragment.class).onLastItemVisible();
        // The next end-of-list load asks for page 2 again, so the page counter starts over with
        // the reload and does not carry on from before.
        assertEquals("2", AppRun.request(base, COLLECTED, r -> !"1".equals(r.param("page"))).param("page"));
    }

    @Test
    public void aScannedCodeThatNoAppOpensIsShownInstead() throws Exception {
        KnowledgeContentActivity article = (KnowledgeContentActivity) content("0");
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which sends the screen down the path that shows the text instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        article.showOpenUrl("报修电话 800-1234");
        AppRun.settle(article);
        ((androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppRun.settle(article);
        assertEquals("报修电话 800-1234", ShadowToast.getTextOfLatestToast());
    }
}
