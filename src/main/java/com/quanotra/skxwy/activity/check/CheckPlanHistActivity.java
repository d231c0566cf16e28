/*
 * Shows the plan history of one piece of equipment, named by the "obId" extra, with pull-down
 * reload and pull-up paging. Each request carries a code that selects a branch in onTextSuccess:
 * the down code replaces resultList and the up code appends to it. showList then either creates
 * the single adapter or notifies it. A reply with fewer than ten items sets canUp false, after
 * which pull-up only shows a toast. page, isRefresh, canUp and resultList are shared by the pull
 * listener and the response callbacks.
 */
package com.quanotra.skxwy.activity.check;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WorkPlanInfo;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CheckPlanHistActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_CHECK_PLAN_HIST_LIST_DOWN_CODE = 1;
    private static final int GET_CHECK_PLAN_HIST_LIST_UP_CODE = 2;
    private ListView lv_list;
    private View noContent;
    private PullToRefreshScrollView pull_refresh;
    /**
     * Page number used for the next pull-up. Pull-down resets it to 1, and each allowed pull-up
     * adds one before posting.
     */
    private int page = 1;
    /**
     * Set false when a pull posts a request. Any response or failure sets it back to true.
     */
    private Boolean isRefresh = true;
    /**
     * Whether pull-up may post, set from the size of the latest reply, where ten items make a full
     * page. For example, a first page of 10 leaves it true and one of 7 sets it false.
     */
    private Boolean canUp = true;
    /**
     * The rows the adapter reads. Down replies replace it and up replies append to it.
     */
    private List<WorkPlanInfo.PlanItem> resultList;
    private QuipmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_hist_plan);
        initView();
    }

    private void initView() {
        TextView centerText = (TextView) findViewById(R.id.id_title_center);
        centerText.setText("计划历史");
        ImageButton btnLeft = (ImageButton) findViewById(R.id.btn_title_left);
        btnLeft.setVisibility(View.VISIBLE);
        RelativeLayout leftLayout = $RelativeLayout(R.id.id_title_left);
        leftLayout.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(this);

        noContent = View.inflate(this, R.layout.no_content, null);
        LinearLayout ll_main = $LinearLayout(R.id.ll_main);
        TextView tv_no_content = $TextView(noContent, R.id.tv_no_content);
        tv_no_content.setText("暂无记录");
        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);//隐藏暂无记录
        lv_list = $ListView(R.id.lv_list);
        pull_refresh = (PullToRefreshScrollView) findViewById(R.id.pull_refresh);
        // BOTH turns on pulling in both directions, and each direction is handled by one of the
        // two OnRefreshListener2 methods below.
        pull_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                // While a request is pending, the pull is only completed, so no second request
                // starts.
                if (isRefresh) {
                    initDate(page, GET_CHECK_PLAN_HIST_LIST_DOWN_CODE);
                    isRefresh = false;
                } else {
                    pull_refresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up checks only canUp, not isRefresh. Once it posts, it blocks pull-down
                // until the reply comes.
                if (canUp) {
                    page++;
                    initDate(page, GET_CHECK_PLAN_HIST_LIST_UP_CODE);
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh.onRefreshComplete();
                }
            }
        });
        // The first load uses the down code, so its reply replaces the list.
        initDate(page, GET_CHECK_PLAN_HIST_LIST_DOWN_CODE);
    }

    /**
     * TextHandler receives code and hands it back as requestCode, which chooses the replace or
     * append branch. If the intent lacks obId, a null value is put.
     */
    private void initDate(int page, int code) {

        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);// 获取基本参数
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        param.put("obId",getIntent().getStringExtra("obId"));
        params.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.server.example/rest/om/workPlan/getObPlanHisList", params, new TextHandler(code, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The animation and isRefresh are reset before parsing, so even a body that fails to parse
        // unblocks the next pull.
        pull_refresh.onRefreshComplete();
        isRefresh = true;
        ResultList<WorkPlanInfo.PlanItem> result;
        try {
            result = gson.fromJson(response, new TypeToken<ResultList<WorkPlanInfo.PlanItem>>() {
            }.getType());
        } catch (JsonSyntaxException j) {
            // A body that is not valid JSON for ResultList of PlanItem shows a toast and leaves
            // the list state as it was.
            showShortToast("数据异常");
            return;
        }
        if (requestCode == GET_CHECK_PLAN_HIST_LIST_DOWN_CODE) {
            isRefresh = true;
            if (result.getResultCode() == 1) {
                // Page one replaces resultList outright. When the new list has items, showList
                // only needs to notify the adapter, because the adapter reads this field.
                resultList = result.getResultList();
                if (resultList != null && resultList.size() != 0) {
                    // canUp is set both ways here because a reload starts paging over. A reply of
                    // 10 items turns pull-up on, and 9 or fewer turns it off.
                    if (resultList.size() < 10) {
                        canUp = false;
                    } else {
                        canUp = true;
                    }
                    showList();
                } else {
                    noContent.setVisibility(View.VISIBLE);//显示暂无记录
                    lv_list.setVisibility(View.GONE);//隐藏列表
                }
            } else if (-3 == result.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        } else if (requestCode == GET_CHECK_PLAN_HIST_LIST_UP_CODE) {
            if (result.getResultCode() == 1) {
                List<WorkPlanInfo.PlanItem> list = result.getResultList();
                if (list != null && list.size() != 0) {
                    // A short page ends paging, while a full page leaves canUp unchanged.
                    if (list.size() < 10) {
                        canUp = false;
                    }
                    // Appends to the list from an earlier page-one response, creating the list
                    // and adapter if that response left them unset.
                    if (resultList == null) {
                        resultList = new ArrayList<WorkPlanInfo.PlanItem>();
                    }
                    resultList.addAll(list);
                    showList();
                } else {
                    // An empty page also ends paging, and the items already shown stay in place.
                    canUp = false;
                    showShortToast("没有更多了");
                }
            } else if (-3 == result.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }

        }
    }

    /**
     * Shows the list in place of the empty view. The adapter reads the resultList field on every
     * call, so after the field is replaced or grown, notifyDataSetChanged is enough and no new
     * adapter is needed.
     */
    private void showList() {
        noContent.setVisibility(View.GONE);//隐藏暂无记录
        lv_list.setVisibility(View.VISIBLE);//显示列表
        if (adapter == null) {
            adapter = new QuipmentAdapter();
            lv_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String response, Throwable throwable) {
        super.onTextFailure(requestCode, headers, response, throwable);
        dismissProgressDialog();
        pull_refresh.onRefreshComplete();
        isRefresh = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    /**
     * Adapter backed by the resultList field. getCount dereferences that field, and showList, the
     * only place that creates this adapter, runs only once resultList is non-null.
     */
    class QuipmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public WorkPlanInfo.PlanItem getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are reused. A row is inflated and its views are cached in a ViewHolder tag only
            // when there is no convertView to reuse.
            if (convertView == null) {
                view = View.inflate(CheckPlanHistActivity.this, R.layout.item_equipment_plan, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);
                holder.tv_pass = (TextView) view.findViewById(R.id.tv_pass);
                holder.tv_last_check = (TextView) view.findViewById(R.id.tv_last_check);
                holder.iv_to_more = (ImageView) view.findViewById(R.id.iv_to_more);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            WorkPlanInfo.PlanItem item = getItem(position);
            // A plan type other than CHECK or KEEP sets no icon in this call.
            if ("CHECK".equals(item.getPlanType())) {
                holder.iv_type.setImageResource(R.drawable.icon_check);
            } else if ("KEEP".equals(item.getPlanType())) {
                holder.iv_type.setImageResource(R.drawable.icon_keep);
            }
            // The row title is the plan date and planRate, separated by two spaces.
            holder.tv_name.setText(item.getPlanDate()+"  "+item.getPlanRate());
            // Status "1" and "0" each get their own text and colour. Other values leave tv_pass
            // untouched by this call.
            if ("1".equals(item.getStatus())) {
                holder.tv_pass.setText("已完成");
                holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            } else if ("0".equals(item.getStatus())) {
                holder.tv_pass.setText("未完成");
                holder.tv_pass.setTextColor(Color.parseColor("#F9A678"));
            }
            holder.iv_to_more.setVisibility(View.GONE);
            // A non-empty leftCount is shown with a suffix, so "3" becomes "3次未执行". Empty or null
            // hides the line.
            if (!(TextUtils.isEmpty(item.getLeftCount()))) {
                holder.tv_last_check.setText(item.getLeftCount() + "次未执行");
                holder.tv_last_check.setVisibility(View.VISIBLE);
            } else {
                holder.tv_last_check.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Holds the five views of one row, so getView does not repeat findViewById for a reused row.
     */
    class ViewHolder {
        private TextView tv_name;

        private ImageView iv_type;

        private TextView tv_pass;

        private TextView tv_last_check;

        private ImageView iv_to_more;

    }
}
