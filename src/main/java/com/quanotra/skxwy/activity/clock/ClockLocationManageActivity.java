/*
 * Shows the user's clock-in points from the server in a pull-to-refresh list, and acts on row taps
 * according to the intent's "type" extra. With type 0, the default, the title bar gets an add
 * button and a tapped row opens ClockLocationCreateActivity to edit that point. With type 1, a
 * tapped point is stored as the local database's last ClockPostion record, its name is returned
 * with result code 11, and the screen closes. Add and edit are started for result, and a RESULT_OK
 * return reloads the whole list. isRefresh keeps pull-to-refresh requests from overlapping.
 */
package com.quanotra.skxwy.activity.clock;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ClockPostion;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 考勤地点管理
 */
public class ClockLocationManageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the point list; onTextSuccess acts only on this code.
     */
    private static final int GET_CLOCK_POINT_CODE = 0;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Replaced by each successful load and read directly by the adapter, so a notify is enough to
     * show new data.
     */
    private List<ClockPostion> mPositionList;
    private LocationAdapter adapter;
    /**
     * True until the first successful load, which creates and attaches the adapter exactly once.
     */
    private boolean isFirstRequest;
    private View noContent;
    /*是否可以上拉加载更多*/
    private Boolean canUpPullRefresh;
    private int page;
    private FrameLayout mRootView;
    boolean isRefresh = true;
    // 0是管理进入(默认)，1是选择点进入
    private int type = 0;
    private static final int REQUEST_CODE_POSITION_UP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_create_location);
        initView();
    }

    private void initView() {
        // Any value other than 0 or 1 only changes the title; rows then do nothing when tapped.
        type = getIntent().getIntExtra("type", 0);
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        if (type == 0) {
            tv_title.setText("考勤地点管理");
            $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
            $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        } else if (type == 1) {
            tv_title.setText("考勤地点选择");
        } else {
            tv_title.setText("选择考勤统计点");
        }
        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.message_root);
        }
        // The list is inflated on its own and added after the empty-state view, so it sits above
        // that view in the same FrameLayout.
        mPullToRefreshListView = (PullToRefreshListView) getLayoutInflater().inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        isFirstRequest = true;
        // The empty view starts hidden and is shown only when a successful load returns zero
        // points.
        noContent = getLayoutInflater().inflate(R.layout.no_content, mRootView, false);
        TextView tvAction = $TextView(noContent, R.id.tv_no_content);
        tvAction.setText("暂无考勤点");
        noContent.setVisibility(View.GONE);
        mRootView.addView(noContent);
        mRootView.addView(mPullToRefreshListView);
        sendRequest(REQUEST_CODE_POSITION_UP, GET_CLOCK_POINT_CODE);
    }

    /**
     * Posts only the token to the list endpoint. The type argument becomes the TextHandler request
     * code, which is how the reply reaches the GET_CLOCK_POINT_CODE case.
     */
    private void sendRequest(int page, int type) {
        showProgressDialog("");
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
        baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/clock/getClockPointList", baseRequestParams, new TextHandler(type, this));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // This flag blocks further pulls while a list request is pending. It is set back to true
        // when the list request succeeds or fails.
        if (isRefresh) {
            // The pull header shows when this refresh started, as an abbreviated date and time.
            String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(REQUEST_CODE_POSITION_UP, GET_CLOCK_POINT_CODE);
            isRefresh = false;
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The reply is parsed as a point list before the request code is checked.
        ResultList<ClockPostion> resultList = gson.fromJson(content, new TypeToken<ResultList<ClockPostion>>() {
        }.getType());
        switch (requestCode) {
            case GET_CLOCK_POINT_CODE:
                // Reset first, so a new pull is allowed after any reply, including the -3 and
                // error branches.
                isRefresh = true;
                if (resultList.getResultCode() == 1) {
                    mPositionList = resultList.getResultList();
                    // Ten or more points set canUpPullRefresh; nine or fewer clear it.
                    if (mPositionList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    if (isFirstRequest) {
                        adapter = new LocationAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    }
                    // Zero points shows the empty view and any points hide it. Both branches
                    // notify the adapter and end the refresh spinner.
                    if (mPositionList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    } else {
                        noContent.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;

        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        // A failure re-enables pulling and stops the spinner, so the user can retry by pulling
        // again.
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        isRefresh = true;
        mPullToRefreshListView.onRefreshComplete();
        showShortToast("加载失败");
    }

    /**
     * Adapter over mPositionList. It is created only inside a successful load, after mPositionList
     * has been assigned.
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPositionList.size();
        }

        @Override
        public ClockPostion getItem(int position) {
            return mPositionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as its id.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows inflate the layout and cache the name view in a tag; recycled rows reuse
            // that cached holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(ClockLocationManageActivity.this, R.layout.item_clock_location, null);
                viewHolder.tv_location_name = (TextView) convertView.findViewById(R.id.tv_location_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_location_name.setText(getItem(position).getPointName());
            // The listener is set on the row view itself and replaced on every bind, so a recycled
            // row acts on its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("location", getItem(position).getPointName());
                        // Keeps one stored point: if a record exists, the chosen point takes over
                        // its id and overwrites it; otherwise the chosen point is saved as the
                        // first record.
                        ClockPostion clockPostion = DataSupport.findLast(ClockPostion.class);
                        if (clockPostion == null) {
                            getItem(position).save();
                        } else {
                            int id = clockPostion.getId();
                            ClockPostion position1 = getItem(position);
                            position1.setId(id);
                            position1.update(id);
                        }
                        // The caller receives result code 11, with the point name under
                        // "location".
                        setResult(11, intent);
                        finish();
                    } else if (type == 0) {
                        Intent intent = new Intent(ClockLocationManageActivity.this, ClockLocationCreateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("location", getItem(position));
                        intent.putExtras(bundle);
                        // Request code 100 is not checked on return; onActivityResult reloads on
                        // RESULT_OK for any request.
                        startActivityForResult(intent, 100);
                    }

                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        private TextView tv_location_name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return, from either add or edit, reloads the full list.
        if (resultCode == RESULT_OK) {
            sendRequest(REQUEST_CODE_POSITION_UP, GET_CLOCK_POINT_CODE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                // Only reachable in type 0, the only mode that registers this click listener.
                startActivityForResult(new Intent(ClockLocationManageActivity.this, ClockLocationCreateActivity.class), 100);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
    }


    /**
     * Called when the list end becomes visible. No paging is done, so it only reports that there
     * is nothing more.
     */
    @Override
    public void onLastItemVisible() {
        showShortToast("没有更多内容了");
    }
}
