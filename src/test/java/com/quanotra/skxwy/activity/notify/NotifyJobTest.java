/*
 * Drives the staff and customer notice screens, the comment and read-receipt screens, the
 * publishing screens, the questionnaire and the main screen's message tab under Robolectric,
 * against a backend that answers each REST path with a JSON body set by the test and records every
 * request. Each test starts with a signed-in user saved locally and a fresh AppRun that owns the
 * backend. It then opens screens and waits through AppRun until a given request has been sent and
 * answered. Assertions check both the request parameters and the views that result. Screens
 * started for a result are opened by hand and given their result back, innermost first, so each
 * caller's reload can be observed.
 */
package com.quanotra.skxwy.activity.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushService;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.exam.ExamExplainActivity;
import com.quanotra.skxwy.activity.main.HistoryMessageActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.text;
import static com.quanotra.skxwy.AppRun.type;

/**
 * Notices as staff use them: the staff and customer notice lists, a notice with its comments and
 * read receipts, publishing notices, votes and receipts, questionnaires, and the message tab with
 * the push routing behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobTest {

    /**
     * Each path is used both to set the backend's answer and to look up the requests recorded on
     * it, so it must match the path the screen calls exactly.
     */
    private static final String LIST = "/rest/wy/work/notify/getNotifyList";
    private static final String READ = "/rest/wy/message/markMsgReaded";
    private static final String INFO = "/rest/wy/work/notify/getNotifyInfo";
    private static final String COMMENTS = "/rest/wy/work/notify/getCommentList";
    private static final String ADD_COMMENT = "/rest/wy/work/notify/addComment";
    private static final String READERS = "/rest/wy/work/notify/getNotifyReadList";
    private static final String GROUPS = "/rest/wy/work/public/getWorkGroupList";
    private static final String PUBLISH = "/rest/wy/work/notify/addWyNotify";
    private static final String REVOKE = "/rest/wy/work/notify/revokeCustNotify";
    private static final String ADD_CUST = "/rest/wy/work/notify/addCustNotify";
    private static final String QUESTIONS = "/rest/wy/work/notify/getQuesInfo";
    private static final String ANSWER = "/rest/wy/work/notify/commitAnswer";
    private static final String UNREAD = "/rest/wy/message/getUnReadMsgList";
    /**
     * The smallest success body: only resultCode 1, for calls whose screens look at nothing else
     * in the reply.
     */
    private static final String OK = "{\"resultCode\":1}";
    /**
     * Two publishing groups for the range screens. When no group is tapped, the request carries
     * the first id, g-1, as the vote and receipt tests show. Tapping the second group's name sends
     * g-2.
     */
    private static final String TWO_GROUPS = "{\"resultCode\":1,\"resultList\":[{\"groupId\":\"g-1\",\"groupName\":\"工程部\"},"
            + "{\"groupId\":\"g-2\",\"groupName\":\"客服部\"}]}";

    /**
     * Created anew before every test and closed after it. Its backend keeps the answers and the
     * recorded requests for that test only.
     */
    private AppRun run;

    /**
     * The user row is saved before any screen opens. Screens then send its token t-1 as tokenId
     * and its xqId where a project is needed.
     */
    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.setXqId("xq-1");
        user.setXqName("阳光小区");
        user.save();
    }

    /** Settles until the backend has had n requests on the path and the last one's answer is in. */
    private void settleUntil(Activity activity, String path, int n) throws InterruptedException {
        // The first wait only counts requests, so the second wait is what makes sure the latest
        // one on the path has been answered. For example, with one list load already recorded, n =
        // 2 waits for the reload started by a read mark and then for its reply.
        AppRun.settleUntil(activity, () -> run.backend.requests(path).size() >= n);
        AppRun.request(activity, path);
    }

    @After
    public void tearDown() {
        // APPCache.user is static, so it is cleared here; otherwise the next test's screens could
        // see this test's signed-in user before signIn saves a new one.
        run.close();
        APPCache.user = null;
    }

    /**
     * Depth-first and parent before children; the first TextView, in child order, whose text
     * equals the string is returned, and null if there is none. contentEquals compares characters,
     * so styled text still matches its plain string.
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

    /**
     * Only the activity's own window is searched, so text inside a dialog or popup window is not
     * found here.
     */
    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // Climbs from the matching text view to the ancestor whose parent is an AdapterView, so
        // the returned view is the whole list item. If the text is not inside any AdapterView, the
        // climb runs past the root and fails with an exception instead of returning.
        View view = find(activity, text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * which is one of the DialogInterface.BUTTON_ constants, applied to the most recently shown
     * dialog, which must be an AlertDialog.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Reads a parameter of the latest recorded request on the path. last returns null when nothing
     * was sent, so calling this before any such request throws instead of returning null.
     */
    private String param(String path, String name) {
        return run.backend.last(path).param(name);
    }

    /** Opens the screen the activity started for a result, and hands the result back after. */
    private static Activity nextForResult(Activity activity, ShadowActivity.IntentForResult[] asked) throws Exception {
        // Each call takes the next start-for-result that the activity has not yet handed out, so
        // two calls in a row return different entries.
        asked[0] = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen was started for a result", asked[0]);
        return AppRun.open(Class.forName(asked[0].intent.getComponent().getClassName()).asSubclass(Activity.class),
                asked[0].intent);
    }

    /**
     * Fails unless the callee has finished. It then delivers the callee's result code and data to
     * the caller's onActivityResult and lets the caller settle, so any reload the result starts
     * gets sent.
     */
    private static void giveBack(Activity caller, ShadowActivity.IntentForResult asked, Activity callee)
            throws InterruptedException {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(asked.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppRun.settle(caller);
    }

    private Activity staffNotices(String otherMsg) throws Exception {
        // otherMsg is the list's flag for the title-bar add button: "0" hides it and "1" shows it,
        // as the tests assert. The Wy-Notify row has an htmlUrl and opens the details screen. The
        // Wy-Ques row opens the questionnaire.
        run.backend.answer(LIST, "{\"resultCode\":1,\"otherMsg\":\"" + otherMsg + "\",\"resultList\":["
                + "{\"notifyId\":\"n-1\",\"notifyType\":\"Wy-Notify\",\"notifyTitle\":\"五一放假通知\",\"publishDate\":\"2024-04-28\","
                + "\"htmlUrl\":\"http://files.example/notify/n-1.html\",\"isComment\":\"1\",\"isReadTrack\":\"1\"},"
                + "{\"notifyId\":\"n-2\",\"notifyType\":\"Wy-Ques\",\"notifyTitle\":\"食堂满意度调查\",\"publishDate\":\"2024-04-20\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OaNotifyMainActivity.class)
                .putExtra("title", "我的通知");
        Activity list = AppRun.open(OaNotifyMainActivity.class, intent);
        // Waits for the first list reply, so the rows exist before callers look for them.
        AppRun.request(list, LIST);
        return list;
    }

    private Activity customerNotices() throws Exception {
        // The saved choice of type AppWyCustNotify is the project the customer list starts on: its
        // name is shown and its xqId goes into the list request.
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyCustNotify");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
        run.backend.answer(LIST, "{\"resultCode\":1,\"otherMsg\":\"1\",\"resultList\":["
                + "{\"notifyId\":\"c-1\",\"notifyType\":\"Cust-Notify\",\"notifyTitle\":\"停水通知\",\"publishDate\":\"2024-05-01\","
                + "\"htmlUrl\":\"http://files.example/notify/c-1.html\"},"
                + "{\"notifyId\":\"c-2\",\"notifyType\":\"Cust-Survey\",\"notifyTitle\":\"物业满意度调查\",\"publishDate\":\"2024-05-02\"}]}");
        Activity list = AppRun.open(CustomNotifyMainActivity.class);
        AppRun.request(list, LIST);
        return list;
    }

    @Test
    public void aStaffNoticeIsMarkedReadAndOpensByItsType() throws Exception {
        // Answered before the list opens, because tapping a row sends the read mark right away.
        run.backend.answer(READ, OK);
        Activity list = staffNotices("0");
        assertEquals("t-1", param(LIST, "tokenId"));
        assertEquals("1", param(LIST, "page"));
        assertEquals(View.GONE, list.findViewById(R.id.btn_title_ringht).getVisibility());

        row(list, "五一放假通知").performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(NotifyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("n-1", details.getStringExtra("notifyId"));
        assertEquals("http://files.example/notify/n-1.html", details.getStringExtra("notifyUrl"));
        // the read mark reloads the list
        settleUntil(list, LIST, 2);
        // The read mark carries the notice id as simpleParam. The second list load is the reload
        // that follows the mark's reply.
        assertEquals("n-1", param(READ, "simpleParam"));
        assertEquals(2, run.backend.requests(LIST).size());

        row(list, "食堂满意度调查").performClick();
        Intent questionnaire = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), questionnaire.getComponent().getClassName());
        assertEquals("n-2", questionnaire.getStringExtra("notifyId"));
        // The questionnaire gets the row's publishDate as its time extra.
        assertEquals("2024-04-20", questionnaire.getStringExtra("time"));
    }

    @Test
    public void aNoticeTakesCommentsAndShowsItsCommentsAndReaders() throws Exception {
        // isComment "1" shows the comment bar, and commentNum fills the counter, 2 here. Each of
        // the four later calls gets its own body, so the replies do not depend on the order of the
        // calls.
        run.backend.answer(INFO, "{\"resultCode\":1,\"otherMsg\":\"0\",\"resultEntity\":{\"notifyId\":\"n-1\","
                + "\"notifyKind\":\"OaNotify\",\"notifyTitle\":\"五一放假通知\",\"isComment\":\"1\",\"commentNum\":\"2\",\"isReadTrack\":\"1\"}}");
        run.backend.answer(COMMENTS, "{\"resultCode\":1,\"resultList\":[{\"userName\":\"李四\",\"commentDate\":\"2024-04-28 10:00\","
                + "\"commentInfo\":\"收到\"},{\"userName\":\"王五\",\"commentDate\":\"2024-04-28 11:00\",\"commentInfo\":\"好的\"}]}");
        run.backend.answer(ADD_COMMENT, OK);
        run.backend.answer(READERS, "{\"resultCode\":1,\"readedNum\":\"2\",\"noReadNum\":\"1\",\"readList\":["
                + "{\"staffName\":\"赵六\",\"topOrgName\":\"工程部\",\"positionName\":\"维修员\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDetailsActivity.class)
                .putExtra("notifyId", "n-1").putExtra("title", "五一放假通知")
                .putExtra("notifyUrl", "http://files.example/notify/n-1.html");
        Activity notice = AppRun.open(NotifyDetailsActivity.class, intent);
        // The info request names the notice only in its simpleArgs JSON. The web view loads the
        // notifyUrl passed in the intent, since the info reply carries no URL.
        assertEquals("{\"notifyId\":\"n-1\"}", AppRun.request(notice, INFO).param("simpleArgs"));
        assertEquals("http://files.example/notify/n-1.html",
                shadowOf((WebView) notice.findViewById(R.id.wv_notify)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.ll_comment).getVisibility());
        assertEquals("2", text(notice, R.id.tv_comment_num));

        type(notice, R.id.et_comment, "已知晓");
        // The send button appears only once the comment field has text.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.ll_comment_send).getVisibility());
        AppRun.click(notice, R.id.ll_comment_send);
        // The comment is sent under entityId and commnetText, the keys as the screen sends them.
        // After the reply the counter goes from 2 to 3 on screen and the field is emptied, with no
        // new info request needed.
        assertEquals("n-1", AppRun.request(notice, ADD_COMMENT).param("entityId"));
        assertEquals("已知晓", param(ADD_COMMENT, "commnetText"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(notice, R.id.tv_comment_num));
        assertEquals("", text(notice, R.id.et_comment));

        // The counter opens the comment list, which asks for the notice's comments with its id as
        // simpleParam.
        AppRun.click(notice, R.id.ll_comment_num);
        Activity comments = AppRun.next(notice);
        assertTrue(comments instanceof CommentListActivity);
        assertEquals("n-1", AppRun.request(comments, COMMENTS).param("simpleParam"));
        assertNotNull(find(comments, "收到"));
        assertNotNull(find(comments, "王五"));

        AppRun.click(notice, R.id.iv_look);
        Activity readers = AppRun.next(notice);
        assertTrue(readers instanceof ReceiptReadActivity);
        // The receipt screen sends one request for unread (readStatus 0) and one for read
        // (readStatus 1), in either order, so each wait picks its request by content. Both get the
        // same body, so the tab labels show noReadNum 1 and readedNum 2.
        AppRun.request(readers, READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"0\""));
        AppRun.request(readers, READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"1\""));
        assertEquals("未读(1)", text(readers, R.id.tv_1));
        assertEquals("已读(2)", text(readers, R.id.tv_2));
        assertNotNull(find(readers, "赵六"));
        // Every receipt request must carry n-1, and the statuses seen must be exactly 0 and 1.
        // Repeats of a status are allowed, but a third status is not.
        Set<String> asked = new HashSet<String>();
        for (BackendStandIn.Request r : run.backend.requests()) {
            if (r.path.equals(READERS)) {
                JSONObject args = new JSONObject(r.param("simpleArgs"));
                assertEquals("n-1", args.getString("notifyId"));
                asked.add(args.getString("readStatus"));
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("0", "1")), asked);
    }

    @Test
    public void commentsLoadPageByPage() throws Exception {
        // Ten comments joined by commas, with none before the first, make a first page. Scrolling
        // to the end then asks for page 2. The one-row second page ends the paging: the next
        // scroll gives the no-more toast and sends no third request.
        StringBuilder ten = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            ten.append(i > 1 ? "," : "").append("{\"userName\":\"员工").append(i).append("\",\"commentInfo\":\"意见").append(i).append("\"}");
        }
        run.backend.answer(COMMENTS, "{\"resultCode\":1,\"resultList\":[" + ten + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("notifyId", "n-1");
        CommentListActivity comments = AppRun.open(CommentListActivity.class, intent);

        // Setting a new answer changes only the later replies, so the page-2 request gets this
        // single row.
        run.backend.answer(COMMENTS, "{\"resultCode\":1,\"resultList\":[{\"userName\":\"员工11\",\"commentInfo\":\"意见11\"}]}");
        comments.onLastItemVisible();
        AppRun.request(comments, COMMENTS, r -> "2".equals(r.param("page")));
        // The pull-to-refresh list is the first child of message_root. Header views are subtracted
        // so that only comment rows are counted: 10 + 1 = 11.
        ListView rows = ((PullToRefreshListView) ((ViewGroup) comments.findViewById(R.id.message_root)).getChildAt(0))
                .getRefreshableView();
        assertEquals(11, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        comments.onLastItemVisible();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        // Two requests, page 1 and page 2. The final scroll sent nothing.
        assertEquals(2, run.backend.requests(COMMENTS).size());
    }

    @Test
    public void publishingANoticeGoesThroughTheRangeAndReloadsTheList() throws Exception {
        run.backend.answer(GROUPS, TWO_GROUPS);
        run.backend.answer(PUBLISH, OK);
        Activity list = staffNotices("1");
        // otherMsg "1" shows the add button. Its popup menu is found through the application
        // shadow, because it is not part of the activity's window.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_title_ringht).getVisibility());
        AppRun.click(list, R.id.id_title_ringht);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_notice).performClick();
        ShadowActivity.IntentForResult[] toAdd = new ShadowActivity.IntentForResult[1];
        Activity add = nextForResult(list, toAdd);
        assertTrue(add instanceof AddOaNotifyActivity);

        // The add screen checks the title first and the content second, showing a toast for the
        // first one missing and opening nothing.
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());
        type(add, R.id.notice_title, "停电检修");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edi_notice_content, "周六上午停电");
        // Ticking this box makes the request carry isComment "1".
        AppRun.click(add, R.id.cb_yes_no_comment);
        AppRun.click(add, R.id.btn_ok);

        ShadowActivity.IntentForResult[] toRange = new ShadowActivity.IntentForResult[1];
        Activity range = nextForResult(add, toRange);
        assertTrue(range instanceof NotifyPutRangeActivity);
        // The range screen sends the publish request itself, after the group is tapped and the
        // title button pressed. The title, text and comment flag come from the add screen, and the
        // notice goes out with notifyType "Notify".
        find(range, "客服部").performClick();
        AppRun.click(range, R.id.id_title_ringht);
        AppRun.request(range, PUBLISH);
        assertEquals("Notify", param(PUBLISH, "notifyType"));
        assertEquals("1", param(PUBLISH, "isComment"));
        assertEquals("停电检修", param(PUBLISH, "notifyTitle"));
        assertEquals("周六上午停电", param(PUBLISH, "notifyText"));
        assertEquals("g-2", param(PUBLISH, "publishGroupId"));
        assertEquals("t-1", param(PUBLISH, "tokenId"));

        // Results go back innermost first. The range screen's result lets the add screen finish,
        // and the add screen's result code 211 then makes the list reload. The count is taken just
        // before, so only that reload is counted.
        giveBack(add, toRange[0], range);
        int before = run.backend.requests(LIST).size();
        giveBack(list, toAdd[0], add);
        assertEquals(211, shadowOf(add).getResultCode());
        AppRun.settleUntil(list, () -> run.backend.requests(LIST).size() > before);
        assertEquals(before + 1, run.backend.requests(LIST).size());
    }

    @Test
    public void aVoteIsCheckedThenPublishedWithItsQuestion() throws Exception {
        run.backend.answer(GROUPS, TWO_GROUPS);
        run.backend.answer(PUBLISH, OK);
        Activity list = staffNotices("1");
        AppRun.click(list, R.id.id_title_ringht);
        // The same popup, this time with its vote entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_vote).performClick();
        ShadowActivity.IntentForResult[] toVote = new ShadowActivity.IntentForResult[1];
        Activity vote = nextForResult(list, toVote);
        assertTrue(vote instanceof PutVoteActivity);

        type(vote, R.id.et_vote_title, "团建投票");
        type(vote, R.id.et_vote_problem, "去哪里团建？");
        // The options container starts with two option rows. Filling only the first gives the
        // incomplete-options toast. add_option appends a third row, which is why child 2 exists
        // only after that click.
        ViewGroup options = vote.findViewById(R.id.list_option);
        ((EditText) options.getChildAt(0).findViewById(R.id.et_vote_option)).setText("爬山");
        AppRun.click(vote, R.id.id_title_ringht);
        assertEquals("请输入选项完整", ShadowToast.getTextOfLatestToast());
        ((EditText) options.getChildAt(1).findViewById(R.id.et_vote_option)).setText("露营");
        AppRun.click(vote, R.id.add_option);
        ((EditText) options.getChildAt(2).findViewById(R.id.et_vote_option)).setText("聚餐");
        AppRun.click(vote, R.id.id_title_ringht);

        ShadowActivity.IntentForResult[] toRange = new ShadowActivity.IntentForResult[1];
        Activity range = nextForResult(vote, toRange);
        assertTrue(range instanceof VotePutRangeActivity);
        // No group is tapped, so the publish goes to the first group, g-1.
        AppRun.click(range, R.id.id_title_ringht);
        AppRun.request(range, PUBLISH);
        assertEquals("Vote", param(PUBLISH, "notifyType"));
        assertEquals("团建投票", param(PUBLISH, "notifyTitle"));
        assertEquals("g-1", param(PUBLISH, "publishGroupId"));
        // notifyQues is a JSON array held in a string, with the vote's one question first. Its
        // quesOptions is itself a string holding a JSON array of the options in row order.
        JSONObject question = new JSONArray(param(PUBLISH, "notifyQues")).getJSONObject(0);
        assertEquals("singleChoice", question.getString("quesType"));
        assertEquals("去哪里团建？", question.getString("quesText"));
        assertEquals("[\"爬山\",\"露营\",\"聚餐\"]", question.getString("quesOptions"));

        giveBack(vote, toRange[0], range);
        // Only the vote screen's result code is checked here. Its list's reload is covered by the
        // notice and receipt tests.
        assertEquals(211, shadowOf(vote).getResultCode());
    }

    @Test
    public void aReceiptNoticeAsksForReadTracking() throws Exception {
        run.backend.answer(GROUPS, TWO_GROUPS);
        run.backend.answer(PUBLISH, OK);
        Activity list = staffNotices("1");
        AppRun.click(list, R.id.id_title_ringht);
        // The receipt entry opens a screen that publishes directly, with no range screen between
        // it and the backend.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_receipt).performClick();
        ShadowActivity.IntentForResult[] toReceipt = new ShadowActivity.IntentForResult[1];
        Activity receipt = nextForResult(list, toReceipt);
        assertTrue(receipt instanceof ReceiptNotifyActivity);

        type(receipt, R.id.et_notify_title, "消防演练");
        AppRun.click(receipt, R.id.id_title_ringht);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        // A failed check sends nothing, so no publish request has been recorded.
        assertNull(run.backend.last(PUBLISH));
        type(receipt, R.id.et_notify_content, "周五下午全员参加");
        // Ticking this box gives isComment "1". isReadTrack is "1" without any box, and the group
        // is the first one, g-1.
        AppRun.click(receipt, R.id.cb_comment);
        AppRun.click(receipt, R.id.id_title_ringht);
        AppRun.request(receipt, PUBLISH);
        assertEquals("1", param(PUBLISH, "isReadTrack"));
        assertEquals("1", param(PUBLISH, "isComment"));
        assertEquals("g-1", param(PUBLISH, "publishGroupId"));
        assertEquals("消防演练", param(PUBLISH, "notifyTitle"));
        int before = run.backend.requests(LIST).size();
        // The receipt screen must have finished after the publish reply. Its result alone is what
        // makes the list reload.
        giveBack(list, toReceipt[0], receipt);
        AppRun.settleUntil(list, () -> run.backend.requests(LIST).size() > before);
        assertEquals(before + 1, run.backend.requests(LIST).size());
    }

    @Test
    public void customerNoticesFollowTheChosenProjectAndCanBeTakenOffline() throws Exception {
        run.backend.answer(REVOKE, OK);
        Activity list = customerNotices();
        assertEquals("阳光小区", text(list, R.id.tv_xq_name));
        // Compared as a whole string, so the key order in simpleArgs matters as well as the
        // values.
        assertEquals("{\"xqId\":\"xq-1\",\"notifyKind\":\"CustNotify\"}", param(LIST, "simpleArgs"));

        row(list, "停水通知").performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(NotifyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A customer notice opens the details screen with notifyType "custNotify". The Cust-Survey
        // row opens the questionnaire.
        assertEquals("custNotify", details.getStringExtra("notifyType"));
        assertEquals("c-1", details.getStringExtra("notifyId"));
        row(list, "物业满意度调查").performClick();
        Intent survey = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), survey.getComponent().getClassName());
        // a customer survey is shown with its answers, not for answering
        run.backend.answer(QUESTIONS, "{\"resultCode\":1,\"resultMsg\":\"false\",\"resultEntity\":{},\"resultList\":[]}");
        // Opened with the very intent the list started. Unlike the staff questionnaire, resultMsg
        // "false" still shows the finished view and hides submit for this kind.
        Activity answers = AppRun.open(QuestionnaireActivity.class, survey);
        assertEquals("c-2", AppRun.request(answers, QUESTIONS).param("simpleParam"));
        assertEquals("{\"notifyKind\":\"CustNotify\"}", param(QUESTIONS, "simpleArgs"));
        assertEquals(View.VISIBLE, answers.findViewById(R.id.tv_finish).getVisibility());
        assertEquals(View.GONE, answers.findViewById(R.id.btn_submit).getVisibility());

        // A long press asks for confirmation. Only the positive button sends the revoke with the
        // notice id, then shows the success toast and reloads the list, which gives the second
        // list request.
        row(list, "停水通知").performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("{\"notifyId\":\"c-1\"}", AppRun.request(list, REVOKE).param("simpleArgs"));
        assertEquals("下线成功", ShadowToast.getTextOfLatestToast());
        AppRun.settleUntil(list, () -> run.backend.requests(LIST).size() > 1);
        assertEquals(2, run.backend.requests(LIST).size());

        // The project chooser loads its projects from this path, and its first row is xq-2.
        run.backend.answer("/rest/wy/user/getMgrXqList", "{\"resultCode\":1,\"resultList\":["
                + "{\"xqId\":\"xq-2\",\"xqName\":\"北辰花园\",\"xqFLetter\":\"bchy\"}]}");
        AppRun.click(list, R.id.ll_xq);
        ShadowActivity.IntentForResult[] toChoose = new ShadowActivity.IntentForResult[1];
        Activity choose = nextForResult(list, toChoose);
        assertTrue(choose instanceof XqChooseActivity);
        ((ListView) choose.findViewById(R.id.lv_xq)).performItemClick(null, 0, 0);
        giveBack(list, toChoose[0], choose);
        // Picked by content, because only the request naming xq-2 follows the new choice.
        AppRun.request(list, LIST, r -> r.param("simpleArgs").contains("xq-2"));
        assertEquals("北辰花园", text(list, R.id.tv_xq_name));
        assertEquals("{\"xqId\":\"xq-2\",\"notifyKind\":\"CustNotify\"}", param(LIST, "simpleArgs"));
    }

    @Test
    public void aCustomerNoticeIsWrittenForTheChosenProject() throws Exception {
        run.backend.answer(ADD_CUST, OK);
        Activity list = customerNotices();
        AppRun.click(list, R.id.id_title_ringht);
        ShadowActivity.IntentForResult[] toAdd = new ShadowActivity.IntentForResult[1];
        Activity add = nextForResult(list, toAdd);
        assertTrue(add instanceof AddCustNotifyActivity);
        // The add screen shows the project chosen on the list, and that project's id later goes to
        // publishXqList.
        assertEquals("阳光小区", text(add, R.id.tv_xq));

        type(add, R.id.notice_title, "停水通知");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edi_notice_content, "明日8点至12点停水");
        AppRun.click(add, R.id.tv_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is the third month and is shown as 03. The
        // same text is sent as suspendDate.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(add);
        assertEquals("2024-03-05", text(add, R.id.tv_time));
        AppRun.click(add, R.id.btn_ok);

        assertEquals("停水通知", AppRun.request(add, ADD_CUST).param("notifyTitle"));
        assertEquals("明日8点至12点停水", param(ADD_CUST, "notifyText"));
        assertEquals("2024-03-05", param(ADD_CUST, "suspendDate"));
        // A JSON array holding just the chosen project's id.
        assertEquals("[\"xq-1\"]", param(ADD_CUST, "publishXqList"));
        int before = run.backend.requests(LIST).size();
        giveBack(list, toAdd[0], add);
        // This screen returns RESULT_OK, whereas the staff publishing screens return 211, and the
        // list reloads on it.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        AppRun.settleUntil(list, () -> run.backend.requests(LIST).size() > before);
        assertEquals(before + 1, run.backend.requests(LIST).size());
    }

    @Test
    public void theCreatorOfACustomerNoticeTakesItOfflineFromTheNotice() throws Exception {
        // The test expects otherMsg "1" on a CustNotify to turn the title button into the offline
        // action. The comment bar stays hidden for this kind.
        run.backend.answer(INFO, "{\"resultCode\":1,\"otherMsg\":\"1\",\"resultEntity\":{\"notifyId\":\"c-1\","
                + "\"notifyKind\":\"CustNotify\",\"notifyTitle\":\"停水通知\"}}");
        run.backend.answer(REVOKE, OK);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDetailsActivity.class)
                .putExtra("notifyId", "c-1").putExtra("notifyType", "custNotify")
                .putExtra("notifyUrl", "http://files.example/notify/c-1.html");
        Activity notice = AppRun.open(NotifyDetailsActivity.class, intent);
        assertEquals("下线", text(notice, R.id.tv_title_ringht));
        assertEquals(View.GONE, notice.findViewById(R.id.ll_comment).getVisibility());

        AppRun.click(notice, R.id.id_title_ringht);
        // After the revoke reply the notice finishes itself with RESULT_OK, so whichever screen
        // opened it can reload.
        assertEquals("{\"notifyId\":\"c-1\"}", AppRun.request(notice, REVOKE).param("simpleArgs"));
        assertTrue(notice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
    }

    @Test
    public void aQuestionnaireIsAnsweredOnceEveryQuestionHasAnAnswer() throws Exception {
        // One question of each type. Choice rows are labelled by optionNo, a separator and
        // optionText. The essay question has an empty optionList and a text field instead.
        run.backend.answer(QUESTIONS, "{\"resultCode\":1,\"resultMsg\":\"false\",\"otherMsg\":\"食堂满意度调查\","
                + "\"resultEntity\":{\"simpleContent\":\"请如实填写\"},\"resultList\":["
                + "{\"quesId\":\"q-1\",\"quesText\":\"饭菜口味\",\"quesType\":\"singleChoice\",\"optionList\":["
                + "{\"optionId\":\"o-1\",\"optionNo\":\"A\",\"optionText\":\"满意\"},{\"optionId\":\"o-2\",\"optionNo\":\"B\",\"optionText\":\"不满意\"}]},"
                + "{\"quesId\":\"q-2\",\"quesText\":\"常吃的餐\",\"quesType\":\"multipleChoice\",\"optionList\":["
                + "{\"optionId\":\"o-3\",\"optionNo\":\"A\",\"optionText\":\"午餐\"},{\"optionId\":\"o-4\",\"optionNo\":\"B\",\"optionText\":\"晚餐\"}]},"
                + "{\"quesId\":\"q-3\",\"quesText\":\"其他建议\",\"quesType\":\"essayQuestion\",\"optionList\":[]}]}");
        run.backend.answer(ANSWER, OK);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("notifyId", "n-2").putExtra("time", "2024-04-20").putExtra("title", "食堂调查");
        Activity form = AppRun.open(QuestionnaireActivity.class, intent);
        assertEquals("n-2", AppRun.request(form, QUESTIONS).param("simpleParam"));
        assertEquals("食堂满意度调查", text(form, R.id.tv_question_title));
        assertEquals("请如实填写", text(form, R.id.tv_question_content));

        // Each choice is settled before the next action, so the screen has recorded it before
        // submit checks the answers.
        find(form, "A、满意").performClick();
        AppRun.settle(form);
        AppRun.click(form, R.id.btn_submit);
        // With two questions still unanswered, submit shows the toast and sends nothing.
        assertEquals("您还有未完成题目，不能提交！", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last(ANSWER));

        find(form, "A、午餐").performClick();
        AppRun.settle(form);
        find(form, "B、晚餐").performClick();
        AppRun.settle(form);
        ((EditText) form.findViewById(R.id.edt_question_answer)).setText("增加夜宵");
        AppRun.click(form, R.id.btn_submit);

        JSONObject answer = new JSONObject(AppRun.request(form, ANSWER).param("answerEntity"));
        assertEquals("n-2", answer.getString("notifyId"));
        JSONArray values = answer.getJSONArray("answerValList");
        assertEquals("o-1", values.getJSONObject(0).getString("optionId"));
        // The multiple choice sends both option ids in one comma-joined string. The essay question
        // sends its text as quesValue. The values follow the question order.
        assertEquals("o-3,o-4", values.getJSONObject(1).getString("optionId"));
        assertEquals("增加夜宵", values.getJSONObject(2).getString("quesValue"));
        assertTrue(form.isFinishing());
        assertEquals(211, shadowOf(form).getResultCode());

        // Set before the next screen loads, so the reopened questionnaire sees resultMsg "true".
        run.backend.answer(QUESTIONS, "{\"resultCode\":1,\"resultMsg\":\"true\",\"resultEntity\":{},\"resultList\":[]}");
        // After submitting, the form finishes with 211 and starts itself again for the same
        // notice. With resultMsg "true" the new one shows the finished view and hides submit.
        Activity again = AppRun.next(form);
        assertEquals("n-2", again.getIntent().getStringExtra("notifyId"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_finish).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void eachEssayQuestionSendsTheAnswerTypedIntoItsOwnField() throws Exception {
        // Two essay questions whose answer fields share one id, so each field has to be reached
        // through its own row.
        run.backend.answer(QUESTIONS, "{\"resultCode\":1,\"resultMsg\":\"false\",\"resultEntity\":{},\"resultList\":["
                + "{\"quesId\":\"q-1\",\"quesText\":\"最喜欢的菜\",\"quesType\":\"essayQuestion\",\"optionList\":[]},"
                + "{\"quesId\":\"q-2\",\"quesText\":\"其他建议\",\"quesType\":\"essayQuestion\",\"optionList\":[]}]}");
        run.backend.answer(ANSWER, OK);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("notifyId", "n-3").putExtra("title", "食堂调查");
        Activity form = AppRun.open(QuestionnaireActivity.class, intent);
        AppRun.request(form, QUESTIONS);

        // the later question is answered first
        ((EditText) row(form, "2、其他建议").findViewById(R.id.edt_question_answer)).setText("增加夜宵");
        ((EditText) row(form, "1、最喜欢的菜").findViewById(R.id.edt_question_answer)).setText("红烧肉");
        AppRun.click(form, R.id.btn_submit);

        JSONArray values = new JSONObject(AppRun.request(form, ANSWER).param("answerEntity")).getJSONArray("answerValList");
        // Each answer carries its own quesId and the text from its own row, in question order.
        assertEquals("q-1", values.getJSONObject(0).getString("quesId"));
        assertEquals("红烧肉", values.getJSONObject(0).getString("quesValue"));
        assertEquals("q-2", values.getJSONObject(1).getString("quesId"));
        assertEquals("增加夜宵", values.getJSONObject(1).getString("quesValue"));
    }

    @Test
    public void aShownQuestionnaireThatIsGivenAnotherNoticeLoadsTheOtherOne() throws Exception {
        // The same finished-state body serves both loads. Only which notice each request names
        // matters here.
        run.backend.answer(QUESTIONS, "{\"resultCode\":1,\"resultMsg\":\"true\",\"resultEntity\":{},\"resultList\":[]}");
        Intent first = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("notifyId", "n-2").putExtra("time", "2024-04-20");
        ActivityController<QuestionnaireActivity> shown = Robolectric.buildActivity(QuestionnaireActivity.class, first).setup();
        Activity form = shown.get();
        assertEquals("n-2", AppRun.request(form, QUESTIONS).param("simpleParam"));

        // newIntent delivers the intent to the already shown screen. The screen must then send a
        // second questions request, this time for n-5.
        shown.newIntent(new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("notifyId", "n-5").putExtra("time", "2024-05-01"));
        settleUntil(form, QUESTIONS, 2);
        assertEquals("n-5", param(QUESTIONS, "simpleParam"));
    }

    /**
     * The platform's TabHost shows the first tab as it is added; Robolectric's stand-in for it does
     * not, so when the tabs come after the window is attached the message tab is shown here as the
     * platform would (nothing happens when it is shown already).
     */
    private static void showFirstTab(Activity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
    }

    /** The main screen with its message tab, signed in, three tabs. */
    private Activity mainScreen() throws Exception {
        // The unread list has two messages. The OaNotify one has a business id and a URL; the
        // Birthday one has neither.
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
        run.backend.answer(UNREAD, "{\"resultCode\":1,\"resultList\":["
                + "{\"msgId\":\"m-1\",\"sceneType\":\"OaNotify\",\"sceneTypeName\":\"员工通知\",\"arriveDate\":\"2024-04-28 09:00\","
                + "\"pushContent\":\"五一放假通知\",\"msgBusiId\":\"n-1\",\"msgUrl\":\"http://files.example/notify/n-1.html?v=1\"},"
                + "{\"msgId\":\"m-2\",\"sceneType\":\"Birthday\",\"sceneTypeName\":\"生日祝福\",\"pushContent\":\"生日快乐\"}]}");
        run.backend.answer(READ, OK);
        Activity main = AppRun.open(MainActivity.class);
        // the tabs come after the first answer (the update check follows them), the messages after a second
        settleUntil(main, "/rest/wy/pub/getParamsValue", 1);
        showFirstTab(main);
        settleUntil(main, UNREAD, 1);
        return main;
    }

    @Test
    public void theMessageTabOpensAMessageMarksItReadAndReloads() throws Exception {
        Activity main = mainScreen();
        assertEquals("t-1", param(UNREAD, "tokenId"));
        assertNotNull(find(main, "五一放假通知"));
        // a message with a screen of its own offers its details
        assertEquals(View.VISIBLE, row(main, "五一放假通知").findViewById(R.id.ll_display_details).getVisibility());
        assertEquals(View.GONE, row(main, "生日快乐").findViewById(R.id.ll_display_details).getVisibility());
        int loads = run.backend.requests(UNREAD).size();

        row(main, "五一放假通知").performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("n-1", details.getStringExtra("notifyId"));
        // The screen appends the token and the channel to the message URL. It uses & here because
        // the URL already has a query part.
        assertEquals("http://files.example/notify/n-1.html?v=1&token=t-1&channel=ANDR", details.getStringExtra("notifyUrl"));
        // Marking a message read reloads the unread list, so the wait is for one more load than
        // was counted before the tap.
        settleUntil(main, UNREAD, loads + 1);
        assertEquals("m-1", param(READ, "simpleParam"));
        assertEquals(loads + 1, run.backend.requests(UNREAD).size());

        row(main, "生日快乐").performClick();
        // A message with no screen opens nothing and sends no read mark when tapped. The latest
        // mark is still m-1 until the dialog's positive button is pressed.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("m-1", param(READ, "simpleParam"));
        press(DialogInterface.BUTTON_POSITIVE);
        settleUntil(main, READ, 2);
        assertEquals("m-2", param(READ, "simpleParam"));

        // The title button opens the message history screen.
        AppRun.click(main, R.id.id_title_ringht);
        assertEquals(HistoryMessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionOnTheMessageTabSignsOut() throws Exception {
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
        // resultCode -3 on the unread list ends the session. The main screen finishes, the
        // password sign-in screen starts, and the saved user row is deleted.
        run.backend.answer(UNREAD, "{\"resultCode\":-3}");
        Activity main = AppRun.open(MainActivity.class);
        settleUntil(main, "/rest/wy/pub/getParamsValue", 1);
        showFirstTab(main);
        settleUntil(main, UNREAD, 1);
        assertTrue(main.isFinishing());
        assertEquals("com.quanotra.skxwy.activity.main.PasswordLoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(DataSupport.findLast(User.class));
    }

    @Test
    public void aPushIsRoutedByItsSceneFromTheMainScreen() throws Exception {
        Activity main = mainScreen();
        // The push payload is UTF-8 JSON, and deliverMessage returns true when it has been
        // delivered. sceneType OaNotifyTest opens the exam screen with msgBusiId as notifyId, and
        // the message is marked read.
        assertTrue(PushService.deliverMessage("task-1", "msg-1", ("{\"msgId\":\"m-7\",\"sceneType\":\"OaNotifyTest\","
                + "\"msgBusiId\":\"exam-1\"}").getBytes(StandardCharsets.UTF_8)));
        AppRun.settle(main);
        Intent exam = shadowOf(main).getNextStartedActivity();
        assertEquals(ExamExplainActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("exam-1", exam.getStringExtra("notifyId"));
        assertEquals("m-7", AppRun.request(main, READ).param("simpleParam"));

        assertTrue(PushService.deliverMessage("task-2", "msg-2", ("{\"msgId\":\"m-8\",\"sceneType\":\"OaNotifyQues\","
                + "\"msgBusiId\":\"n-2\",\"arriveDate\":\"2024-04-20 08:00\"}").getBytes(StandardCharsets.UTF_8)));
        AppRun.settle(main);
        Intent questionnaire = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), questionnaire.getComponent().getClassName());
        assertEquals("n-2", questionnaire.getStringExtra("notifyId"));
        // sceneType OaNotifyQues opens the questionnaire with msgBusiId as notifyId and arriveDate
        // as time. Neither push closes the main screen.
        assertEquals("2024-04-20 08:00", questionnaire.getStringExtra("time"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void receiptsWithoutAReadListShowNoReaders() throws Exception {
        // A reply with no readList still fills both counts. The list then shows its no-readers row
        // instead of names.
        run.backend.answer(READERS, "{\"resultCode\":1,\"readedNum\":\"0\",\"noReadNum\":\"0\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptReadActivity.class).putExtra("notifyId", "n-1");
        Activity readers = AppRun.open(ReceiptReadActivity.class, intent);
        AppRun.request(readers, READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"0\""));
        AppRun.request(readers, READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"1\""));
        assertEquals("未读(0)", text(readers, R.id.tv_1));
        assertNotNull(find(readers, "暂无阅读"));
    }

    @Test
    public void aFailedOrRefusedPullOfTheReceiptsEndsAndCanBePulledAgain() throws Exception {
        run.backend.answer(READERS, "{\"resultCode\":1,\"readedNum\":\"0\",\"noReadNum\":\"1\",\"readList\":[{\"staffName\":\"李四\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptReadActivity.class).putExtra("notifyId", "n-1");
        ReceiptReadActivity readers = (ReceiptReadActivity) AppRun.open(ReceiptReadActivity.class, intent);
        AppRun.request(readers, READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"1\""));
        AppRun.settleUntil(readers, () -> find(readers, "李四") != null);
        // The first fragment of the receipt screen is the one refreshed here. Its pull-to-refresh
        // list is the first child of its message_root.
        View unread = readers.getSupportFragmentManager().getFragments().get(0).getView();
        PullToRefreshListView list = (PullToRefreshListView) ((ViewGroup) unread.findViewById(R.id.message_root)).getChildAt(0);

        run.backend.answer(READERS, "{\"resultCode\":0,\"resultMsg\":\"回执查询失败\"}");
        // Requests are cleared so that the following wait matches only the request sent by this
        // pull.
        run.backend.clearRequests();
        AppRun.pull(readers, list, false);
        AppRun.request(readers, READERS);
        AppRun.settleUntil(readers, () -> !list.isRefreshing());
        // A reply with resultCode 0 shows its resultMsg as a toast and still ends the refresh.
        assertEquals("回执查询失败", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isRefreshing());

        // nothing answers: the pull fails, and the next pull is sent and ends the same way
        run.backend.answer(READERS, null);
        // Two rounds: the second pull must still send a request and end, which shows the failed
        // first pull did not leave the list stuck refreshing.
        for (int pull = 0; pull < 2; pull++) {
            run.backend.clearRequests();
            AppRun.pull(readers, list, false);
            AppRun.request(readers, READERS);
            AppRun.settleUntil(readers, () -> !list.isRefreshing());
            assertFalse(list.isRefreshing());
        }
    }

    @Test
    public void aRestoredReceiptScreenAsksForTheReadersOfItsNotice() throws Exception {
        run.backend.answer(READERS, "{\"resultCode\":1,\"readedNum\":\"0\",\"noReadNum\":\"0\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptReadActivity.class).putExtra("notifyId", "n-1");
        ActivityController<ReceiptReadActivity> screen = Robolectric.buildActivity(ReceiptReadActivity.class, intent).setup();
        AppRun.request(screen.get(), READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"1\""));
        // Cleared so that the waits after recreate match only the requests from the new instance.
        run.backend.clearRequests();

        // The recreated screen asks for both statuses again, and its unread request still names
        // n-1 from the restored intent.
        screen.recreate();
        AppRun.request(screen.get(), READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"1\""));
        BackendStandIn.Request unread = AppRun.request(screen.get(), READERS, r -> r.param("simpleArgs").contains("\"readStatus\":\"0\""));
        assertEquals("n-1", new JSONObject(unread.param("simpleArgs")).getString("notifyId"));
    }
}
