/*
 * Shows the user's exams as a paged list inside a pull-to-refresh scroll view. Pulling down
 * reloads page 1 and pulling up requests the next page. Both go through getData, and onTextSuccess
 * stores each reply into examList. The page counter, the canDown flag and examList are shared by
 * the refresh listener, the network callbacks and ExamAdapter. Tapping a row opens the pre-exam
 * screen or the result screen, and a RESULT_OK from either reloads page 1.
 */
package com.quanotra.skxwy.activity.exam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ExamInfo;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExamMainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_main;
    private PullToRefreshScrollView pull_refresh_scroll;
    private ExamAdapter adapter;
    private List<ExamInfo> examList;
    private ListView lv_exam;
    /**
     * One-based number of the page last requested. Pull-up increments it before the request, and
     * onTextFailure rolls it back.
     */
    private int page = 1;
    private static final int GET_EXAM_LIST_DOWN_CODE = 1;
    private View no_content;
    /**
     * Gates pull-down. It starts true, and every successful list reply sets it to true again.
     */
    private boolean isRefresh = true;
    /**
     * Set to false once a reply holds fewer than 10 exams, and pull-up treats that as the last
     * page.
     */
    private boolean canDown = true;
    /**
     * Captured once when the screen is created and used for every row's expiry check, so a row
     * does not turn expired while the screen stays open.
     */
    private String nowTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_main);
        initView();
    }

    private void initView() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        nowTime = format.format(date);
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("在线考试");
        ImageButton back = (ImageButton) findViewById(R.id.btn_title_left);
        back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        lv_exam = $ListView(R.id.lv_exam);
        // The empty-state view is inflated here and appended to ll_main hidden. Only a first-page
        // reply with no exams makes it visible.
        no_content = View.inflate(this, R.layout.no_content, null);
        ((TextView) no_content.findViewById(R.id.tv_no_content)).setText("暂无考试");
        ll_main = $LinearLayout(R.id.ll_main);
        //控制是否显示无考试提示
        no_content.setVisibility(View.GONE);
        ll_main.addView(no_content);


        pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
        // BOTH enables pull-down and pull-up. A branch that does not load must call
        // onRefreshComplete itself to end the refresh state.
        pull_refresh_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (isRefresh) {
                    page = 1;
                    getData(page, GET_EXAM_LIST_DOWN_CODE);
                } else {
                    pull_refresh_scroll.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (canDown) {
                    // For example, after page 2 has loaded, pull-up asks for page 3. If that
                    // request fails, onTextFailure sets page back to 2.
                    page++;
                    getData(page, GET_EXAM_LIST_DOWN_CODE);
                } else {
                    pull_refresh_scroll.onRefreshComplete();
                    showShortToast("没有更多了");
                }

            }
        });
        getData(page, GET_EXAM_LIST_DOWN_CODE);
    }

    /**
     * The page parameter shadows the field. status is the request id given to TextHandler, not an
     * exam status.
     */
    public void getData(int page, int status) {
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/oa/test/getOaTestList",
                params, new TextHandler(status, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // Reloads from page 1.
            page = 1;
            getData(page,GET_EXAM_LIST_DOWN_CODE);
        }
    }

    @Override
    public void onTextSuccess(int requestId, Header[] headers, String responseContent) {
        super.onTextSuccess(requestId, headers, responseContent);
        dismissProgressDialog();
        System.out.println(responseContent);
        // The refresh state is ended before parsing, so it stops whatever result code comes back.
        pull_refresh_scroll.onRefreshComplete();
        Gson gson = new Gson();
        ResultList<ExamInfo> examInfoResultList = (ResultList<ExamInfo>) gson.fromJson(responseContent,
                new TypeToken<ResultList<ExamInfo>>() {
                }.getType());
        switch (requestId) {
            case GET_EXAM_LIST_DOWN_CODE:
                isRefresh = true;
                if (examInfoResultList.getResultCode() == 1) {
                    List<ExamInfo> e_list = examInfoResultList.getResultList();
                    // A full page is taken as 10 items: a reply of 10 keeps pull-up enabled, and a
                    // reply of 7 disables it.
                    if (e_list.size() < 10) {
                        canDown = false;
                    } else {
                        canDown = true;
                    }
                    // Page 1, or the first page loaded, replaces examList with the server list.
                    // Later pages are appended to it, and only that first load toggles the empty view.
                    if (page == 1 || examList == null) {
                        examList = examInfoResultList.getResultList();
                        if (e_list.size() == 0) {
                            no_content.setVisibility(View.VISIBLE);
                            lv_exam.setVisibility(View.GONE);
                        } else {
                            no_content.setVisibility(View.GONE);
                            lv_exam.setVisibility(View.VISIBLE);
                        }
                    } else {
                        examList.addAll(e_list);
                    }
                    // The adapter reads the examList field on every call, so after page 1 swaps in
                    // a new list, notifyDataSetChanged is enough to show it.
                    if (adapter == null) {
                        adapter = new ExamAdapter();
                        lv_exam.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if(-3==examInfoResultList.getResultCode()){
                    Intent intent=new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(examInfoResultList.getResultMsg());
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int requestId, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestId, headers, responseString, throwable);
        dismissProgressDialog();
        pull_refresh_scroll.onRefreshComplete();
        // Only a pull-up raises page above 1, so this undoes that increment and the next pull-up
        // asks for the same page again. A failed page-1 load leaves page at 1.
        if (page > 1) {
            page--;
        }
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    private class ExamAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return examList.size();
        }

        @Override
        public ExamInfo getItem(int position) {
            return examList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ExamMainActivity.this, R.layout.item_exam_list, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_exam_time = (TextView) convertView.findViewById(R.id.tv_exam_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iv_gone_time = (ImageView) convertView.findViewById(R.id.iv_gone_time);
                // 绑定一个标记
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //考试状态，2：待答题；3：可查看结果；4：阅卷
            final ExamInfo info = getItem(position);
            holder.tv_time.setText(info.getPublishDate());
            holder.tv_title.setText(info.getNotifyTitle());
            // An empty status becomes 0, and no case below sets text for 0.
            int status = 0;
            if(!TextUtils.isEmpty(info.getStatus())){
                status=Integer.parseInt(info.getStatus());
            }
            switch (status) {
                case 2:
                    holder.tv_status.setText("您有一个待完成的考试");
                    break;
                case 3:
                    holder.tv_status.setText("查看考试结果");
                    break;
                case 4:
                    holder.tv_status.setText("正在阅卷，请耐心等待");
                    break;
            }
            // The end date is parsed and re-rendered in the same yyyy-MM-dd HH:mm pattern, which
            // gives it a fixed minute-precision form.
            String enTime=DateTimeHelper.formatDate(
                    DateTimeHelper.formatString(info.getEndDate(),"yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
            holder.tv_exam_time.setText("考试截止时间："+enTime);
            //是否过期
            final boolean expired = DateTimeHelper.timeCompare(nowTime, info.getEndDate(), "yyyy-MM-dd HH:mm");
            // Both branches set the badge visibility and the text colour because rows are recycled
            // and would otherwise keep the previous row's look. The expired text replaces any
            // status text set above.
            if(expired){
                holder.iv_gone_time.setVisibility(View.VISIBLE);
                holder.tv_status.setText("考试已过期");
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
            }else{
                holder.iv_gone_time.setVisibility(View.GONE);
                holder.tv_status.setTextColor(Color.parseColor("#F9A67A"));
            }

            // A new listener is set on every bind, so a recycled view opens the exam it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expired rows and rows under grading do not navigate. Only status 4 also
                    // shows a toast, even when the row is expired.
                    if(expired||"4".equals(info.getStatus())){
                        if("4".equals(info.getStatus())){
                            showShortToast("正在阅卷，请耐心等待");
                        }
                        return;
                    }
                    Intent intent;
                    // Status 2 opens the pre-exam screen, and any other status, including an empty
                    // one, opens the result screen. Both receive notifyId and score, and a
                    // RESULT_OK comes back to onActivityResult, which reloads the list.
                    if ("2".equals(info.getStatus())) {
                        intent = new Intent(ExamMainActivity.this, ExamExplainActivity.class);
                    } else  {
                        intent = new Intent(ExamMainActivity.this, ExamResultActivity.class);
                    }
                    intent.putExtra("notifyId", info.getNotifyId());
                    intent.putExtra("score", info.getScore());
                    startActivityForResult(intent,101);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the row views found once at inflation, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_time;
        private TextView tv_exam_time;
        private TextView tv_status;
        private TextView tv_title;
        private ImageView iv_gone_time;

    }
}
