/*
 * Shows a paged, pull-to-refresh list of quality check entries fetched from the server for one
 * xqId. The xqId and title come from a Quality passed in the intent when present, otherwise from
 * the first stored AssestChoose of type "AppWyQuality". initView wires the clicks and pull
 * gestures and requests page 1; initData posts each request with a DOWN or UP tag, and
 * onTextSuccess uses that tag to either replace or extend mQualityList, which QualityAdapter
 * renders. The pull callbacks and the response handlers share page, isRefresh and canUp to decide
 * which request to send next. Returning from a child screen with RESULT_OK reloads page 1.
 */
package com.quanotra.skxwy.activity.quality;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 质量维修默认界面
 */

public class QualityCheckMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the area chooser; onActivityResult re-reads the stored AssestChoose only
     * for this code.
     */
    private static final int CHOOSE_XQ_CODE = 100;
    /**
     * onTextSuccess skips JSON parsing when a response carries this tag.
     */
    private static final int CHECK_RIGHT_CODE = 3;
    private TextView tv_title;
    private ListView lv_check_list;
    private LinearLayout ll_main;
    private View noContent;
    /**
     * First stored AssestChoose of type "AppWyQuality"; supplies the title and xqId whenever
     * quality is null, and stays null if nothing is stored.
     */
    private AssestChoose mAssest;
    private QualityAdapter adapter;
    /**
     * 1-based page index sent to the server. Pull-down and activity results reset it to 1, pull-up
     * increments it, and a failed pull-up decrements it again.
     */
    private int page = 1;
    /**
     * Response tags passed to TextHandler: DOWN replaces the list with the returned page, UP
     * appends the returned page to it.
     */
    protected static final int GET_QUALITY_LIST_DOWN_CODE = 2;
    private static final int GET_QUALITY_LIST_UP_CODE = 1;
    /**
     * Cleared when a pull starts a request and set back on any response or failure; while it is
     * false, a pull-down only ends the refresh animation and sends nothing.
     */
    private Boolean isRefresh = true;
    /**
     * Set false whenever a page returns fewer than 10 items, since that is taken as the last page.
     */
    private boolean canUp = true;//true 可以加载下一页，false没有下一页了
    private PullToRefreshScrollView pull_refresh_sv;
    /**
     * Backing list read by QualityAdapter through this field, so replacing the reference on
     * pull-down is picked up by notifyDataSetChanged.
     */
    private List<Quality> mQualityList = new ArrayList<>();
    /**
     * Quality from the intent extra "quality"; when set, its xqId and name take precedence over
     * mAssest, and choosing a new area clears it.
     */
    private Quality quality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_main);
        List<AssestChoose> assests = DataSupport.where("type=?", "AppWyQuality").find(AssestChoose.class);
        if (assests != null && assests.size() != 0) {
            mAssest = assests.get(0);
        }
        // Read before initView, which uses it for the title and for the first request.
        quality = (Quality) getIntent().getSerializableExtra("quality");
        L.e("quality", "quality = " + quality);
        initView();
    }

    /**
     * @Descrption 初始化布局
     */

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_title = $TextView(R.id.tv_title);
        if (mAssest != null) {
            tv_title.setText(mAssest.getXqName());
        }
        // Set after the stored area's name, so the intent's Quality wins when both exist.
        if (quality != null) {
            tv_title.setText(quality.getXqName());
        }
        $LinearLayout(R.id.ll_add_problem).setOnClickListener(this);
        $LinearLayout(R.id.ll_history).setOnClickListener(this);
        lv_check_list = $ListView(R.id.lv_check_list);
        ll_main = $LinearLayout(R.id.ll_main);
        // Empty-state view is added to ll_main once and hidden; response handling toggles it
        // against the ListView.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无内容");
        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);
        $ImageView(R.id.filter).setOnClickListener(this);
        $RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
        pull_refresh_sv = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_sv);
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
        pull_refresh_sv.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The page is reset even when no request is sent because one is already in flight.
                page = 1;
                if (isRefresh) {
                    initData(page, GET_QUALITY_LIST_DOWN_CODE);
                    isRefresh = false;
                } else {
                    pull_refresh_sv.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up is gated only by canUp, not by isRefresh.
                if (canUp) {
                    page += 1;
                    initData(page, GET_QUALITY_LIST_UP_CODE);
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh_sv.onRefreshComplete();
                }
            }
        });
        // The first load uses the DOWN tag, so its response replaces the list and creates the
        // adapter.
        initData(page, GET_QUALITY_LIST_DOWN_CODE);
    }

    /**
     * 请求检查列表，type 区分下拉刷新与上拉加载
     */
    private void initData(int page, int type) {
        // Dismissed in onTextSuccess or onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        // Filters go in the JSON "simpleArgs" value: checkItemType is always "1" and xqId comes
        // from quality when set, else from mAssest.
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("checkItemType", "1");
        if (quality != null) {
            jsonParam.put("xqId", quality.getXqId());
        } else {
            jsonParam.put("xqId", mAssest.getXqId());
        }
        params.put("simpleArgs", jsonParam);

        // The type argument becomes the tag that the response callbacks receive.
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/qa/check/getList", params, new TextHandler(type, this));
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String result) {
        super.onTextSuccess(tag, headers, result);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<Quality> entityList = null;
        if (CHECK_RIGHT_CODE != tag) {
            TypeToken<ResultList<Quality>> typeToken = new TypeToken<ResultList<Quality>>() {
            };
            entityList = gson.fromJson(result, typeToken.getType());
        }
        //上拉
        if (tag == GET_QUALITY_LIST_UP_CODE) {
            // isRefresh is restored and the indicator stopped before the result code is checked,
            // so an error result still re-enables pulling.
            isRefresh = true;
            pull_refresh_sv.onRefreshComplete();
            if (1 == entityList.getResultCode()) {
                List<Quality> qualityList = entityList.getResultList();
                // Items are appended before the size checks. A page of 10 keeps canUp true, a page
                // of 7 sets it false, and an empty page also shows a toast and leaves the adapter
                // untouched.
                mQualityList.addAll(qualityList);
                if (qualityList.size() < 10) {
                    canUp = false;
                } else {
                    canUp = true;
                }
                if (qualityList.size() == 0) {
                    canUp = false;
                    showShortToast("没有更多内容了");
                } else {
                    if (adapter == null) {
                        adapter = new QualityAdapter();
                        lv_check_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (-3 == entityList.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
            } else {
                showShortToast(entityList.getResultMsg());
            }
        }
        if (tag == GET_QUALITY_LIST_DOWN_CODE) {
            isRefresh = true;
            pull_refresh_sv.onRefreshComplete();
            if (1 == entityList.getResultCode()) {
                // A null result list becomes an empty list, so the size checks and getCount have a
                // list to read.
                mQualityList = entityList.getResultList() != null ? entityList.getResultList() : new ArrayList<Quality>();
                if (mQualityList == null || mQualityList.size() == 0) {
                    // An empty first page shows the empty-state view and disables pull-up.
                    noContent.setVisibility(View.VISIBLE);
                    lv_check_list.setVisibility(View.GONE);
                    canUp = false;
                } else {
                    noContent.setVisibility(View.GONE);
                    lv_check_list.setVisibility(View.VISIBLE);
                    canUp = true;
                    // A first page shorter than 10 means there are no more pages; for example, 4
                    // results set canUp false.
                    if (mQualityList.size() < 10) {
                        canUp = false;
                    }
                }
                // The adapter is created on the first successful load, even an empty one, and
                // later loads only notify it.
                if (adapter == null) {
                    adapter = new QualityAdapter();
                    lv_check_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else if (-3 == entityList.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
            } else {
                showShortToast(entityList.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int tag, Header[] headers, String content, Throwable error) {
        super.onTextFailure(tag, headers, content, error);
        dismissProgressDialog();
        // Failures also restore isRefresh and stop the indicator so the list can be pulled again.
        isRefresh = true;
        pull_refresh_sv.onRefreshComplete();
        // Undoes the increment of a failed pull-up so the next pull-up retries the same page: page
        // 3 fails, page goes back to 2, and the next pull-up requests 3 again.
        if (tag == GET_QUALITY_LIST_UP_CODE && page > 1) {
            page -= 1;
        }
        showShortToast("加载失败");
    }

    /**
     * Renders mQualityList rows through a cached ViewHolder; tapping a row opens
     * QualityDetailsActivity for that item.
     */
    class QualityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mQualityList.size();
        }

        @Override
        public Quality getItem(int position) {
            return mQualityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated and looked up only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QualityCheckMainActivity.this, R.layout.item_quality_main, null);
                holder.tv_title_main = (TextView) convertView.findViewById(R.id.tv_title_main);
                holder.tv_title_child = (TextView) convertView.findViewById(R.id.tv_title_child);
                holder.tv_title_testSite = (TextView) convertView.findViewById(R.id.tv_title_testSite);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_check_no = (TextView) convertView.findViewById(R.id.tv_check_no);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Quality item = getItem(position);
            String title_main = item.getItemName();
            // The init score, when present, is appended to the name in parentheses: name "A" with
            // score "5" gives "A(5)".
            if (!TextUtils.isEmpty(item.getInitScore())) {
                title_main = item.getItemName() + "(" + item.getInitScore() + ")";
            }
            holder.tv_title_main.setText(title_main);
            // Shows the test site and remark each prefixed by "#".
            String title_child = "#" + item.getTestSite() + "#" + item.getRemark();
            holder.tv_title_child.setText(title_child);
            if (!TextUtils.isEmpty(item.getCheckName())) {
                holder.tv_title_testSite.setText(item.getCheckName());
                holder.tv_title_testSite.setVisibility(View.VISIBLE);
            } else {
                holder.tv_title_testSite.setVisibility(View.GONE);
            }
            String busiBelong = item.getBusiBelong();
            holder.tv_type.setVisibility(View.VISIBLE);
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            if (!TextUtils.isEmpty(busiBelong)) {
                holder.tv_type.setText(busiBelong);
                holder.tv_type.setVisibility(View.VISIBLE);
            } else {
                holder.tv_type.setVisibility(View.GONE);
            }
            // Maps zgStatus codes "0" to "5" to a label and color. Any other value is shown as is
            // and keeps the color the recycled row already had.
            String zgStatus = item.getZgStatus();
            if ("0".equals(zgStatus)) {
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
                zgStatus = "无需整改";
            } else if ("1".equals(zgStatus)) {
                holder.tv_status.setTextColor(Color.parseColor("#38adff"));
                zgStatus = "未整改";
            } else if ("2".equals(zgStatus)) {
                holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
                zgStatus = "待验收";
            } else if ("3".equals(zgStatus)) {
                holder.tv_status.setTextColor(Color.parseColor("#999999"));
                zgStatus = "验收通过";
            } else if ("4".equals(zgStatus)) {
                holder.tv_status.setTextColor(Color.parseColor("#f9a678"));
                zgStatus = "验收不通过 ";
            } else if ("5".equals(zgStatus)) {
                holder.tv_status.setTextColor(Color.parseColor("#38adff"));
                zgStatus = "撤销";
            }
            holder.tv_status.setText(zgStatus);
            holder.tv_score.setVisibility(View.VISIBLE);
            // An empty lost score shows "0分"; otherwise the value is prefixed with a minus, so "3"
            // shows "-3分".
            String lostScore = item.getLostScore();
            if (lostScore.isEmpty()) {
                holder.tv_score.setText("0分");
            } else {
                holder.tv_score.setText("-" + lostScore + "分");
            }
            String checkDate = item.getCheckDate();
            holder.tv_time.setText(checkDate);
            holder.tv_check_no.setVisibility(View.VISIBLE);
            holder.tv_check_no.setText(item.getCheckNo());
            // The listener is set on every bind so a recycled row opens the item now at its
            // position; item is final so the anonymous class can capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are passed one by one with type "quality"; a RESULT_OK from this
                    // screen reloads page 1 through onActivityResult.
                    Intent intent = new Intent(QualityCheckMainActivity.this, QualityDetailsActivity.class);
                    intent.putExtra("overall", item.getIfOverall());
                    intent.putExtra("status", item.getZgStatus());
                    intent.putExtra("itemInfo", item.getItemInfo());
                    intent.putExtra("itemName", item.getItemName());
                    intent.putExtra("checkDate", item.getCheckDate());
                    intent.putExtra("initScore", item.getInitScore());
                    intent.putExtra("detailId", item.getDetailId());
                    intent.putExtra("itemId", item.getItemId());
                    intent.putExtra("type", "quality");
                    startActivityForResult(intent, 111);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's TextViews and is stored as that row view's tag.
     */
    class ViewHolder {
        private TextView tv_title_main;
        private TextView tv_title_child;
        private TextView tv_title_testSite;
        private TextView tv_type;
        private TextView tv_status;
        private TextView tv_score;
        private TextView tv_time;
        private TextView tv_check_no;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK reloads page 1. Only the area chooser also clears quality
        // and re-reads the stored AssestChoose, so later requests use the newly chosen xqId.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_XQ_CODE) {
                quality = null;
                List<AssestChoose> assests = DataSupport.where("type=?", "AppWyQuality").find(AssestChoose.class);
                if (assests != null && assests.size() > 0) {
                    mAssest = assests.get(0);
                    if (mAssest != null) {
                        tv_title.setText(mAssest.getXqName());
                    }
                }
            }
            page = 1;
            initData(page, GET_QUALITY_LIST_DOWN_CODE);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller, the same as the back button in onClick.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ll_add_problem:
                // Each launch below passes xqId from quality when set, else from mAssest.
                Intent intent1 = new Intent(this, QualityCheckEntryActivity.class);
                if (quality != null) {
                    intent1.putExtra("xqId", quality.getXqId());
                } else {
                    intent1.putExtra("xqId", mAssest.getXqId());
                }
                // Its result returns through onActivityResult, where RESULT_OK reloads the list.
                startActivityForResult(intent1, 1003);
                break;
            case R.id.ll_history:
                Intent intent2 = new Intent(this, QualityHistoryActivity.class);
                if (quality != null) {
                    intent2.putExtra("xqId", quality.getXqId());
                } else {
                    intent2.putExtra("xqId", mAssest.getXqId());
                }
                // Uses the same checkItemType "1" as the list request.
                intent2.putExtra("checkItemType", "1");
                // Started without a result, so returning from history does not reload the list.
                startActivity(intent2);
                break;
            case R.id.filter:
                Intent intent = new Intent(this, QualitySearchActivity.class);
                if (quality != null) {
                    intent.putExtra("xqId", quality.getXqId());
                } else {
                    intent.putExtra("xqId", mAssest.getXqId());
                }
                intent.putExtra("quality", "quality");
                startActivity(intent);
                break;
            case R.id.rl_choose_xq:
                Intent chooseXqIntent = new Intent(this, XqChooseActivity.class);
                // Matches the "AppWyQuality" type used when querying the stored AssestChoose
                // afterwards.
                chooseXqIntent.putExtra("type", "AppWyQuality");
                startActivityForResult(chooseXqIntent, CHOOSE_XQ_CODE);
                break;
            default:
                break;
        }
    }
}
