/*
 * Shows the patrol history of one renovation, keyed by the intent's "zxId", as a list of patrol
 * dates with a rectification status for each. initView sets up an empty-state view and a
 * pull-to-refresh wrapper, then loads the list. Each pull sends the same request again, and
 * onTextSuccess replaces patrolList and attaches a fresh HomeAdapter. Tapping a row opens
 * CheckHomeDetailsActivity with that patrol's id and the room name from this screen's intent. Both
 * the success and failure callbacks end the refresh animation and dismiss the progress dialog.
 */
package com.quanotra.skxwy.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.HomeDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 装修管理-装修验收-巡查记录
 *
 */
public class CheckHomeHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checked in onTextSuccess; a response carrying any other request code is parsed but otherwise
     * ignored.
     */
    private static final int GET_PATROL_LIST_CODE = 1;  // 获取巡查记录

    private PullToRefreshScrollView pull_refresh_scrollview;    // 可下拉ScrollView
    private ListView lv_list;   // 巡查记录列表
    /**
     * Empty-state view built in code and appended to ll_main; it is shown instead of lv_list when
     * the response list is null or empty.
     */
    private View noContent;
    /**
     * Replaced on each successful load and read by HomeAdapter; each row's click handler captures
     * its own item from it.
     */
    private List<HomeDetails.Patrol> patrolList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_home_history);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("巡查历史");
        // 返回按钮
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_title_left);
        btn_back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        lv_list = $ListView(R.id.lv_list);
        $TextView(R.id.tv_roomName).setText(getIntent().getStringExtra("roomName"));

        // Inflated without a parent and then added to ll_main, so its visibility can be toggled
        // alongside lv_list.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无记录");
        $LinearLayout(R.id.ll_main).addView(noContent);
        // Both views start hidden, so neither the list nor the empty message shows before the
        // first response.
        noContent.setVisibility(View.GONE);
        lv_list.setVisibility(View.GONE);


        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull repeats the full load; there is no paging, so the whole list is fetched
                // again.
                initData();
            }
        });
        initData();
    }

    private void initData() {
        // The progress dialog also appears during pull-to-refresh, since both the first load and a
        // pull go through initData.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        param.put("zxId", getIntent().getStringExtra("zxId"));
        params.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/zx/busiZx/getPatrolList", params, new TextHandler(GET_PATROL_LIST_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        // Called before parsing, so the refresh indicator stops even when the result code is an
        // error.
        pull_refresh_scrollview.onRefreshComplete();
        Gson gson = new Gson();
        // Parsing happens before the request code check; a body that is not JSON of this shape
        // throws here.
        @SuppressWarnings("unchecked")
        ResultList<HomeDetails.Patrol> results = gson.fromJson(responseString, new TypeToken<ResultList<HomeDetails.Patrol>>() {
        }.getType());
        if (requestCode == GET_PATROL_LIST_CODE) {
            if (results.getResultCode() == 1) {
                patrolList = results.getResultList();
                // Example: a resultList of null or [] shows the "no records" view and hides the
                // list; three entries hide the empty view and show three rows.
                if (patrolList == null || patrolList.size() == 0 ) {
                    noContent.setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                } else {
                    noContent.setVisibility(View.GONE);
                    lv_list.setVisibility(View.VISIBLE);
                }
                // The adapter is re-created on every success, even for an empty result, so rows
                // from an earlier load are dropped.
                HomeAdapter adapter = new HomeAdapter();
                lv_list.setAdapter(adapter);

            } else if (results.getResultCode() == -3) {
                // 被踢出下线
                Intent intent = new Intent("ACTION_LINKLIST");
                // On result code -3 the screen broadcasts ACTION_LINKLIST with tab=close, then
                // finishes.
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(results.getResultMsg());
            }

        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        // A failed request shows a toast and keeps whatever list was displayed before.
        showShortToast("加载失败");
        pull_refresh_scrollview.onRefreshComplete();
    }


    /**
     * 适配器
     */
    class HomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return patrolList == null ? 0 : patrolList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return patrolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View con, ViewGroup parent) {
            ViewHolder h;
            View convertView = null;
            // Same recycling pattern: a ViewHolder is created and tagged only for a newly inflated
            // row.
            if (con == null) {
                h = new ViewHolder();
                convertView = View.inflate(CheckHomeHistoryActivity.this, R.layout.item_home_erro_check, null);
                h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                h.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
                convertView.setTag(h);
            } else {
                convertView = con;
                h = (ViewHolder) convertView.getTag();
            }
            final HomeDetails.Patrol item = getItem(position);
            // The colour is reset on every bind. For an ifError of "1" whose status is not "1",
            // "2" or "4", no branch below sets the text or colour.
            h.tv_pass.setTextColor(Color.parseColor("#999999"));
            h.tv_name.setText(item.getPatrolDate());

            // Only an ifError of exactly "1" goes through the rectification-status branch; null or
            // any other value shows the normal label.
            if ("1".equals(item.getIfError())) {
                //是违规
                if ("1".equals(item.getStatus())) {
                    // 1-未整改 2-整改中  4-整改完成
                    h.tv_pass.setText("未整改");
                    h.tv_pass.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(item.getStatus())) {
                    h.tv_pass.setText("整改中");
                    h.tv_pass.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(item.getStatus())) {
                    h.tv_pass.setText("整改完成");
                    h.tv_pass.setTextColor(Color.parseColor("#999999"));
                }

            } else {
                // 不违规
                h.tv_pass.setText("正常");
                h.tv_pass.setTextColor(Color.parseColor("#999999"));
            }

            // A new listener is attached on every bind and captures the current item, so a
            // recycled row opens the patrol it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 巡查详情
                    Intent intent = new Intent(CheckHomeHistoryActivity.this, CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId", item.getPatrolId());
                    // The room name is forwarded because the details screen reads it from its
                    // intent rather than from its own response.
                    intent.putExtra("roomName", getIntent().getStringExtra("roomName"));

                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    class ViewHolder {
        private TextView tv_name;
        private TextView tv_pass;
    }

}
