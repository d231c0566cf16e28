/*
 * Drives the exam screens through a user's steps against a backend whose replies are set per path
 * and whose recorded requests are read back to check what the app sent. signIn saves a user with
 * token t-1 before each test, and each test then scripts LIST, INFO or COMMIT replies, opens a
 * screen, and clicks through it by visible text or view id. find, row and page locate a text view,
 * the list item holding it, and a question page by its "position" argument. paper and exam build
 * the same three-question paper with a chosen status and start/end window, so one fixture can be
 * placed before, inside or after its window. tearDown closes the run and resets the static
 * APPCache.user so the next test does not start with this one's user.
 */
package com.quanotra.skxwy.activity.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.ExamQusetion;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.fragment.ExamQuestionFragment;
import com.quanotra.skxwy.util.APPCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.text;

/** Online exams as a user takes them: the list, the notice, answering and handing in, the result. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobTest {

    /**
     * Paths of the exam list, the paper/answer details and the hand-in; the backend replies and
     * requests are keyed by these.
     */
    private static final String LIST = "/rest/oa/test/getOaTestList";
    private static final String INFO = "/rest/oa/test/getQuesAnswerInfo";
    private static final String COMMIT = "/rest/oa/test/commitAnswer";
    /**
     * FUTURE and PAST lie far after and far before any run date, so (PAST, FUTURE) is an open
     * window, (FUTURE, FUTURE) has not started and (PAST, PAST) is over, whenever the tests run.
     */
    private static final String FUTURE = "2099-12-31 23:59";
    private static final String PAST = "2000-01-01 00:00";

    /** A paper of three questions: single choice, multiple choice and an essay. */
    private static final String QUESTIONS = "\"infQuesList\":["
            + "{\"quesId\":\"q-1\",\"quesText\":\"消防通道可以堆放杂物吗？\",\"quesType\":\"singleChoice\",\"score\":\"5\","
            + "\"optionList\":[{\"optionId\":\"o-1\",\"optionNo\":\"A\",\"optionText\":\"可以\"},"
            + "{\"optionId\":\"o-2\",\"optionNo\":\"B\",\"optionText\":\"不可以\"}]},"
            + "{\"quesId\":\"q-2\",\"quesText\":\"巡查时需要记录哪些内容？\",\"quesType\":\"multipleChoice\",\"score\":\"5\","
            + "\"optionList\":[{\"optionId\":\"o-3\",\"optionNo\":\"A\",\"optionText\":\"时间\"},"
            + "{\"optionId\":\"o-4\",\"optionNo\":\"B\",\"optionText\":\"地点\"}]},"
            + "{\"quesId\":\"q-3\",\"quesText\":\"简述巡查要点\",\"quesType\":\"essayQuestion\",\"score\":\"5\",\"optionList\":[]}]";

    /**
     * Created fresh in signIn and closed in tearDown, so no backend state is carried from one test
     * to another.
     */
    private AppRun run;

    /**
     * The token t-1 saved here is what the first test expects the list request to send as tokenId.
     */
    @Before
    public void signIn() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
    }

    @After
    public void tearDown() {
        run.close();
        APPCache.user = null;
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given one
     * exactly; contentEquals compares any CharSequence, so styled text still matches, and null
     * means nothing matched.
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

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // Searches the whole window, then climbs from the matching text view until its parent is
        // an AdapterView, so the caller gets the list item itself; the text must lie inside an
        // adapter view's item.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The cast is needed because DialogInterface has no getButton; which is BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    private static void press(DialogInterface dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
    }

    /**
     * Only fragments currently held by the fragment manager are searched, so a page the pager has
     * not built yet fails with an AssertionError rather than returning null.
     */
    private static ExamQuestionFragment page(FragmentActivity activity, int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExamQuestionFragment && f.getArguments().getInt("position") == index) {
                return (ExamQuestionFragment) f;
            }
        }
        throw new AssertionError("question page " + index + " is not shown");
    }

    /**
     * testTime is 30 minutes, which is why the paper first shows 29:59; the status values used
     * here are "2" open for answering, "3" marked and "4" being marked, as the tests below show.
     */
    private static String paper(String status, String start, String end) {
        return "{\"testTime\":\"30\",\"status\":\"" + status + "\",\"score\":\"8\","
                + "\"testStartDate\":\"" + start + "\",\"testEndDate\":\"" + end + "\"," + QUESTIONS + "}";
    }

    /**
     * Wraps the paper with resultCode 1 so the screens treat the INFO reply as a success.
     */
    private static String exam(String status, String start, String end) {
        return "{\"resultCode\":1,\"resultEntity\":" + paper(status, start, end) + "}";
    }

    /** The notice of an exam, once the paper it asked for is in. */
    private Activity explain(String notifyId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamExplainActivity.class)
                .putExtra("notifyId", notifyId);
        // The count taken before opening lets the predicate wait for this notice's own INFO
        // request, since one test opens four notices in turn.
        int asked = run.backend.requests(INFO).size();
        Activity notice = AppRun.open(ExamExplainActivity.class, intent);
        AppRun.request(notice, INFO, r -> run.backend.requests(INFO).size() > asked);
        return notice;
    }

    /**
     * Each row's label and tap target depend on status and, for an open exam, on whether endDate
     * has passed.
     */
    @Test
    public void theListShowsEachExamByStatusAndOpensTheRightScreen() throws Exception {
        // Rows n-2 and n-5 share status 2 and differ only in endDate, so the expired label for n-5
        // comes from the past end date.
        run.backend.answer(LIST, "{\"resultCode\":1,\"resultList\":["
                + "{\"notifyId\":\"n-2\",\"notifyTitle\":\"消防考试\",\"publishDate\":\"2024-03-01\",\"endDate\":\"" + FUTURE + "\",\"status\":\"2\"},"
                + "{\"notifyId\":\"n-3\",\"notifyTitle\":\"安全考试\",\"publishDate\":\"2024-03-02\",\"endDate\":\"" + FUTURE + "\",\"status\":\"3\",\"score\":\"90\"},"
                + "{\"notifyId\":\"n-4\",\"notifyTitle\":\"礼仪考试\",\"publishDate\":\"2024-03-03\",\"endDate\":\"" + FUTURE + "\",\"status\":\"4\"},"
                + "{\"notifyId\":\"n-5\",\"notifyTitle\":\"旧考试\",\"publishDate\":\"2024-01-01\",\"endDate\":\"" + PAST + "\",\"status\":\"2\"}]}");
        Activity list = AppRun.open(ExamMainActivity.class);
        AppRun.request(list, LIST);
        // The saved token and the first page number are sent as request parameters.
        assertEquals("t-1", run.backend.last(LIST).param("tokenId"));
        assertEquals("1", run.backend.last(LIST).param("page"));

        assertNotNull(find(row(list, "消防考试"), "您有一个待完成的考试"));
        assertNotNull(find(row(list, "安全考试"), "查看考试结果"));
        assertNotNull(find(row(list, "旧考试"), "考试已过期"));

        // An open exam starts the notice with its notifyId; a marked exam starts the result screen
        // with the row's own score.
        row(list, "消防考试").performClick();
        Intent notice = shadowOf(list).getNextStartedActivity();
        assertEquals(ExamExplainActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("n-2", notice.getStringExtra("notifyId"));

        row(list, "安全考试").performClick();
        Intent result = shadowOf(list).getNextStartedActivity();
        assertEquals(ExamResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("90", result.getStringExtra("score"));

        // a finished exam reloads the list
        shadowOf(list).receiveResult(notice, Activity.RESULT_OK, null);
        // Handing the notice's RESULT_OK back is what triggers the second LIST request;
        // settleUntil waits for it.
        AppRun.settleUntil(list, () -> run.backend.requests(LIST).size() == 2);
        assertEquals(2, run.backend.requests(LIST).size());

        // A status 4 row only shows a toast; the expired row starts nothing, and
        // getNextStartedActivity is null because the two earlier starts were already taken.
        row(list, "礼仪考试").performClick();
        assertEquals("正在阅卷，请耐心等待", ShadowToast.getTextOfLatestToast());
        row(list, "旧考试").performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Covers the full path from notice to handed-in paper, checking how each question type is
     * encoded.
     */
    @Test
    public void anExamIsAnsweredAndHandedIn() throws Exception {
        run.backend.answer(INFO, exam("2", PAST, FUTURE));
        run.backend.answer(COMMIT, "{\"resultCode\":1}");
        Activity notice = explain("n-2");
        // The INFO request carries its arguments as a JSON string in simpleArgs; the count 3 on
        // the notice comes from the three entries in infQuesList.
        assertEquals("{\"notifyId\":\"n-2\"}", run.backend.last(INFO).param("simpleArgs"));
        assertEquals("题量:3题", text(notice, R.id.tv_num));
        assertEquals("开始答题", text(notice, R.id.btn_ok));

        // Starting the exam finishes the notice with RESULT_OK, which is the result the list
        // reacts to by reloading.
        AppRun.click(notice, R.id.btn_ok);
        assertTrue(notice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        ExamQuestionsActivity paper = (ExamQuestionsActivity) AppRun.next(notice);
        assertEquals("n-2", paper.getIntent().getStringExtra("notifyId"));
        // 30 minutes, counting down (settling let about a second pass)
        assertEquals("29:59", text(paper, R.id.id_title_center));

        // Choosing B on the single-choice question records its optionId o-2.
        find(page(paper, 0).getView(), "B.不可以").performClick();
        ViewPager pager = paper.findViewById(R.id.view_pager);
        // Moving on advances the pager from 0 to 1 and the progress text to question 2 of 3.
        AppRun.click(paper, R.id.btn_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第2题/3题", text(paper, R.id.tv_progress));
        // Selecting both options of the multiple-choice question yields "o-3,o-4", joined in the
        // order tapped.
        find(page(paper, 1).getView(), "A.时间").performClick();
        find(page(paper, 1).getView(), "B.地点").performClick();
        AppRun.click(paper, R.id.btn_next);
        ((EditText) page(paper, 2).getView().findViewById(R.id.edt_question_answer)).setText("按时巡查");

        // id_title_ringht is the hand-in button; with all three answered the plain confirmation is
        // shown instead of the unanswered warning.
        AppRun.click(paper, R.id.id_title_ringht);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认交卷？", shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        AppRun.request(paper, COMMIT);

        // answerEntity holds notifyId and answerValList in question order: a single optionId, a
        // comma-joined list of optionIds, then the essay text under quesValue.
        JSONObject answer = new JSONObject(run.backend.last(COMMIT).param("answerEntity"));
        assertEquals("n-2", answer.getString("notifyId"));
        JSONArray values = answer.getJSONArray("answerValList");
        assertEquals("o-2", values.getJSONObject(0).getString("optionId"));
        assertEquals("o-3,o-4", values.getJSONObject(1).getString("optionId"));
        assertEquals("按时巡查", values.getJSONObject(2).getString("quesValue"));
        // A successful hand-in finishes the paper with RESULT_OK.
        assertTrue(paper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paper).getResultCode());
    }

    /**
     * Checks the warning for unanswered questions, a refused hand-in, and jumping via the answer
     * card.
     */
    @Test
    public void handingInAsksFirstIsRefusedWithAReasonAndTheAnswerCardJumps() throws Exception {
        run.backend.answer(INFO, exam("2", PAST, FUTURE));
        Activity notice = explain("n-2");
        AppRun.click(notice, R.id.btn_ok);
        ExamQuestionsActivity paper = (ExamQuestionsActivity) AppRun.next(notice);
        // Answering only the first of three questions makes the hand-in prompt warn about
        // unfinished ones.
        find(page(paper, 0).getView(), "A.可以").performClick();

        AppRun.click(paper, R.id.id_title_ringht);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您还有未完成题目是否交卷", shadowOf(ask).getMessage().toString());
        // The negative button cancels, so no COMMIT request is recorded.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        AppRun.settle(paper);
        assertNull(run.backend.last(COMMIT));

        // With resultCode 0 the server's resultMsg is shown as a toast and the paper stays open
        // for another try.
        run.backend.answer(COMMIT, "{\"resultCode\":0,\"resultMsg\":\"交卷失败，请重试\"}");
        AppRun.click(paper, R.id.id_title_ringht);
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        AppRun.request(paper, COMMIT);
        assertEquals("交卷失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(paper.isFinishing());

        // The answer card is started for a result; Robolectric does not launch it, so the test
        // opens it with the same intent and later relays its result back.
        AppRun.click(paper, R.id.iv_answer_card);
        Intent asked = shadowOf(paper).getNextStartedActivityForResult().intent;
        Activity card = AppRun.open(AnswerCardActivity.class, asked);
        assertEquals("共3题", text(card, R.id.tv_total));
        GridView cells = card.findViewById(R.id.gv_answer_card);
        // Tapping cell 2 finishes the card, and once its result reaches the paper the pager jumps
        // to page 2.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        assertTrue(card.isFinishing());
        shadowOf(paper).receiveResult(asked, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        AppRun.settle(paper);
        assertEquals(2, ((ViewPager) paper.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /**
     * The notice checks the window before the status: not yet started, already ended, being
     * marked, or marked.
     */
    @Test
    public void theNoticeKeepsToTheExamWindowAndStatus() throws Exception {
        // A start date in the future only toasts and starts nothing.
        run.backend.answer(INFO, exam("2", FUTURE, FUTURE));
        Activity early = explain("n-2");
        AppRun.click(early, R.id.btn_ok);
        assertEquals("考试还未开始，不允许作答", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(early).getNextStartedActivity());

        // An end date in the past gives the ended toast.
        run.backend.answer(INFO, exam("2", PAST, PAST));
        Activity late = explain("n-2");
        AppRun.click(late, R.id.btn_ok);
        assertEquals("考试已结束", ShadowToast.getTextOfLatestToast());

        // Status 4 relabels the button and tapping it only toasts.
        run.backend.answer(INFO, exam("4", PAST, FUTURE));
        Activity marking = explain("n-2");
        assertEquals("正在阅卷", text(marking, R.id.btn_ok));
        AppRun.click(marking, R.id.btn_ok);
        assertEquals("正在阅卷，请耐心等待", ShadowToast.getTextOfLatestToast());

        // Status 3 opens the result with the paper's score 8 and, unlike starting an exam, leaves
        // the notice open.
        run.backend.answer(INFO, exam("3", PAST, FUTURE));
        Activity done = explain("n-2");
        AppRun.click(done, R.id.btn_ok);
        Intent result = shadowOf(done).getNextStartedActivity();
        assertEquals(ExamResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("8", result.getStringExtra("score"));
        assertFalse(done.isFinishing());
    }

    /**
     * The paper is handed in by the timer alone, with no confirmation dialog.
     */
    @Test
    public void theCountdownHandsThePaperInWhenTimeIsUp() throws Exception {
        run.backend.answer(COMMIT, "{\"resultCode\":1}");
        // The paper goes straight in as the "question" extra, and exemTime "1" gives a one-minute
        // limit.
        ExamQusetion paper = new Gson().fromJson(paper("2", PAST, FUTURE), ExamQusetion.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamQuestionsActivity.class)
                .putExtra("question", paper).putExtra("notifyId", "n-2").putExtra("exemTime", "1");
        Activity questions = AppRun.open(ExamQuestionsActivity.class, intent);
        // 60 seconds less the first tick shows 00:59; one more idle second shows 00:58, and the
        // next 58 seconds reach 00:00.
        assertEquals("00:59", text(questions, R.id.id_title_center));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:58", text(questions, R.id.id_title_center));
        assertNull(run.backend.last(COMMIT));

        // Reaching zero sends COMMIT for n-2 and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        AppRun.request(questions, COMMIT);
        assertEquals("n-2", new JSONObject(run.backend.last(COMMIT).param("answerEntity")).getString("notifyId"));
        assertTrue(questions.isFinishing());
    }

    /**
     * The marked paper is reopened read-only with each question's score, right answer and the
     * user's own answer.
     */
    @Test
    public void theResultReopensThePaperWithScoresAndRightAnswers() throws Exception {
        // Question q-1 has rightAnswer B and option B marked isSelected "1", so it shows as
        // correct with B checked; the essay gives daScore 3, its right answer and the stored
        // answerStr.
        run.backend.answer(INFO, "{\"resultCode\":1,\"resultEntity\":{\"testTime\":\"30\",\"status\":\"3\",\"score\":\"8\","
                + "\"infQuesList\":[{\"quesId\":\"q-1\",\"quesText\":\"消防通道可以堆放杂物吗？\",\"quesType\":\"singleChoice\","
                + "\"score\":\"5\",\"daScore\":\"5\",\"rightAnswer\":\"B\",\"optionList\":["
                + "{\"optionId\":\"o-1\",\"optionNo\":\"A\",\"optionText\":\"可以\"},"
                + "{\"optionId\":\"o-2\",\"optionNo\":\"B\",\"optionText\":\"不可以\",\"isSelected\":\"1\"}]},"
                + "{\"quesId\":\"q-2\",\"quesText\":\"简述巡查要点\",\"quesType\":\"essayQuestion\",\"score\":\"5\",\"daScore\":\"3\","
                + "\"rightAnswer\":\"按时、按点、按记录\",\"answerStr\":\"按时巡查\",\"optionList\":[]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamResultActivity.class)
                .putExtra("notifyId", "n-3").putExtra("score", "8");
        Activity result = AppRun.open(ExamResultActivity.class, intent);
        // The score extra is shown with a unit appended.
        assertEquals("8分", text(result, R.id.tv_score));

        // The button fetches the paper again for n-3 before opening the review screen.
        AppRun.click(result, R.id.btn_ok);
        AppRun.request(result, INFO);
        assertEquals("{\"notifyId\":\"n-3\"}", run.backend.last(INFO).param("simpleArgs"));
        ExamQuestionsActivity review = (ExamQuestionsActivity) AppRun.next(result);
        assertEquals("考题解答", text(review, R.id.id_title_center));
        View first = page(review, 0).getView();
        assertEquals("答题正确", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(((RadioButton) find(first, "B.不可以")).isChecked());
        View second = page(review, 1).getView();
        assertEquals("得分：3", ((TextView) second.findViewById(R.id.tv_secore)).getText().toString());
        assertEquals("正确答案：按时、按点、按记录", ((TextView) second.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("按时巡查", ((TextView) second.findViewById(R.id.tv_answer)).getText().toString());
    }
}
