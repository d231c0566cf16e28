/*
 * Loads one exam's pre-exam details from the server and lets the user start the exam or view its
 * result. The main layout and the action button stay hidden until onTextSuccess gets result code
 * 1. It then fills the duration, question count and time window, stores the entity, status and
 * score, and labels the button by status. onClick uses those stored values to check the exam
 * window and then opens ExamQuestionsActivity or ExamResultActivity, while result code -3
 * broadcasts ACTION_LINKLIST and finishes.
 */
package com.quanotra.skxwy.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ExamQusetion;
import com.quanotra.skxwy.entity.Question;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamExplainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to TextHandler as the request id, so it comes back as requestId in onTextSuccess and
     * onTextFailure, which here do not branch on it.
     */
    private static final int GET_EXAM_EXPLAIN_CODE = 1;
    private LinearLayout ll_main;
    private List<Question> infQuesList;
    private Button btn_ok;
    /**
     * Exam status from the server: "2" can be answered, "3" has a result, "4" is being graded. It
     * stays empty until the first successful load.
     */
    private String status = "";
    private ExamQusetion resultEntity;
    private String score;
    /**
     * Exam duration from getTestTime, shown on screen in minutes and forwarded to
     * ExamQuestionsActivity under the extra "exemTime".
     */
    private String exemTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_explain);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("考前须知");
        ImageButton back = (ImageButton) findViewById(R.id.btn_title_left);
        back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setVisibility(View.GONE);
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.setVisibility(View.GONE);
        getDate();
    }

    /**
     * Posts the user's token plus msgId and notifyId from the launching intent, wrapped as JSON
     * under simpleArgs. The progress dialog shown here is dismissed in both the success and the
     * failure callback.
     */
    private void getDate() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonData = new JsonParam();
        jsonData.put("msgId", getIntent().getStringExtra("msgId"));
        jsonData.put("notifyId", getIntent().getStringExtra("notifyId"));
        params.put("simpleArgs", jsonData);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/oa/test/getQuesAnswerInfo",
                params, new TextHandler(GET_EXAM_EXPLAIN_CODE, this));

    }

    @Override
    public void onTextSuccess(int requestId, Header[] headers, String responseContent) {
        super.onTextSuccess(requestId, headers, responseContent);
        Gson gson = new Gson();
        dismissProgressDialog();
        L.d("TAG", responseContent);
        ResultList<ExamQusetion> resultList = (ResultList<ExamQusetion>) gson.fromJson(responseContent,
                new TypeToken<ResultList<ExamQusetion>>() {
                }.getType());
        if (resultList.getResultCode() == 1) {
            ll_main.setVisibility(View.VISIBLE);
            resultEntity = resultList.getResultEntity();
            exemTime = resultEntity.getTestTime();
            //考试时间
            $TextView(R.id.tv_time).setText("考试时间:" + resultEntity.getTestTime() + "分钟");
            $TextView(R.id.tv_num).setText("题量:" + resultEntity.getInfQuesList().size() + "题");
            // Start and end dates are parsed with the pattern yyyy-MM-dd HH:mm and shown as MM-dd
            // HH:mm, dropping the year.
            String start = DateTimeHelper.formatDate(
                    DateTimeHelper.formatString(resultEntity.getTestStartDate(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
            String end = DateTimeHelper.formatDate(
                    DateTimeHelper.formatString(resultEntity.getTestEndDate(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
            $TextView(R.id.tv_time1).setText("参考时间：" + start + "至" + end);
            infQuesList = resultEntity.getInfQuesList();
            status = resultEntity.getStatus();
            score = resultEntity.getScore();
            // A status other than 2, 3 or 4 leaves the button with its layout text, but the button
            // is still made visible and clickable below.
            switch (status) {
                case "2":
                    btn_ok.setText("开始答题");
                    break;
                case "4":
                    btn_ok.setText("正在阅卷");
                    break;
                case "3":
                    btn_ok.setText("查看结果");
                    break;

            }
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setOnClickListener(this);
        }else if(-3==resultList.getResultCode()){
            Intent intent=new Intent("ACTION_LINKLIST");
            intent.putExtra("tab","close");
            sendBroadcast(intent);
            finish();
        }else{
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from a screen started here is passed on to this screen's caller, and the
        // exam list reloads page 1 when it receives it.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTextFailure(int requestId, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestId, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // Both window checks run before the status switch, so even viewing a result is
                // refused when either check is true.
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = format.format(date);
                // If the first check returns true, the not-started toast is shown and the click
                // stops there. Otherwise, if the second returns true, the ended toast is shown and
                // the click stops. The status switch runs only when both checks are false.
                boolean beforeStart = DateTimeHelper.timeCompare(resultEntity.getTestStartDate(), currentTime, "yyyy-MM-dd HH:mm");
                boolean afterEnd = DateTimeHelper.timeCompare(currentTime, resultEntity.getTestEndDate(), "yyyy-MM-dd HH:mm");
                if (beforeStart) {
                    showShortToast("考试还未开始，不允许作答");
                    return;
                }
                if (afterEnd) {
                    showShortToast("考试已结束");
                    return;
                }
                switch (status) {
                    // Starting the exam hands the whole entity to ExamQuestionsActivity, then
                    // reports RESULT_OK and finishes at once, so the caller is told as soon as the
                    // exam opens.
                    case "2":
                        Intent intent = new Intent(this, ExamQuestionsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("question", resultEntity);
                        intent.putExtras(bundle);
                        intent.putExtra("notifyId",getIntent().getStringExtra("notifyId"));
                        intent.putExtra("exemTime",exemTime);
                        startActivityForResult(intent,121);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case "4":
                        showShortToast("正在阅卷，请耐心等待");
                        break;
                    case "3":
                        // Viewing a result keeps this screen open, so a RESULT_OK from
                        // ExamResultActivity reaches onActivityResult above and is passed on.
                        Intent intent1 = new Intent(this, ExamResultActivity.class);
                        intent1.putExtra("notifyId",getIntent().getStringExtra("notifyId"));
                        intent1.putExtra("score",score);
                        startActivityForResult(intent1,121);

                        break;

                }


                break;

        }
    }
}
