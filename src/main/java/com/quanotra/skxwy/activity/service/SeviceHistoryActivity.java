/*
 * Shows the user's service history in a pull-to-refresh list, loading it page by page from the
 * service-list endpoint. initView requests page 1 with code 0 (REQUEST_CODE_NOTI), a pull-down
 * refresh repeats that, and reaching the last item requests the next page with code 1
 * (REQUEST_CODE_MESSAGE_UP). onTextSuccess branches on that code: code 0 replaces myService and
 * swaps the root frame between the list and a no-content view, while code 1 appends to myService.
 * The listeners and the reply handler share the flags isRefresh, isFirstRequest and
 * canUpPullRefresh and the page counter.
 */
package com.quanotra.skxwy.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.web.WorkWebActivity;
import com.quanotra.skxwy.adapter.ServiceImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceBean;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class SeviceHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    public static final int REQUEST_CODE_NOTI = 0;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Container whose only child is swapped between the pull-to-refresh list and a no-content
     * view.
     */
    private FrameLayout mRootView;
    /**
     * Set from each code-0 reply and grown by code-1 replies; ServiceAdapter reads it directly, so
     * it is null until the first successful load.
     */
    private List<ServiceBean> myService;
    private ServiceAdapter serviceAdapter;
    private AsyncHttpClient mClient;
    private LayoutInflater mInflater;
    /**
     * True until a non-empty first load creates and attaches ServiceAdapter; later loads only
     * notify the existing adapter.
     */
    private boolean isFirstRequest = true;
    private boolean canUpPullRefresh; // 用于标记分页最后一页
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    /**
     * Sent as simpleParam with every request; it is separate from sendRequest's type parameter,
     * which carries the page number.
     */
    String type = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        mClient = HttpClientUtils.newClient(); // 获取网络请求对象
        mInflater = getLayoutInflater();
        initView();
    }

    /**
     * Inflates the pull-to-refresh list without attaching it; it is added to mRootView only once a
     * load returns rows. The first load starts here as a code-0 request for page 1.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.id_title_center);
        title.setText("历史服务");
        ImageButton btn_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        if (mRootView == null)
            mRootView = (FrameLayout) findViewById(R.id.service_root);
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(
                R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        isFirstRequest = true;
        sendRequest(1, 0);


    }

    /**
     * Reloads page 1 with code 0, the same request a pull-down refresh sends.
     */
    public void refresh() {
        sendRequest(1, 0);
    }

    /**
     * The response is routed only by code. The request itself carries the base params, tokenId
     * when a user is cached, type as the page number, and this.type as simpleParam.
     */
    public void sendRequest(int type, int code) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());

        params.put("page", type);
        params.put("simpleParam", this.type);
        mClient.post("https://api.service.example/rest/wy/sr/getSrList", params, new TextHandler(code, this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLastItemVisible() {
        // Each call pre-increments page, so starting from 1 the following requests ask for pages
        // 2, 3 and so on; canUpPullRefresh becomes true only after a page came back with at least
        // 10 rows.
        if (canUpPullRefresh) {
            sendRequest(++page, REQUEST_CODE_MESSAGE_UP);
        } else {
            showShortToast("没有更多内容了");
        }
    }

    /**
     * isRefresh blocks a second pull-down request while one is outstanding and becomes true again
     * when a code-0 reply or any failure arrives. page holds the last page requested and is reset
     * to 1 on refresh.
     */
    boolean isRefresh = true;
    int page =1;
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            // The current date and time, abbreviated, becomes the list's last-updated label before
            // the reload starts.
            String label = DateUtils.formatDateTime(this,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(1, 0);
            isRefresh = false;
        }
    }

    /**
     * Any failure, whether a first load or a load-more, closes the dialog, re-enables pull-down
     * refresh, stops the refresh spinner and shows a toast.
     */
    @Override
    public void onTextFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onTextFailure(statusCode, headers, errorResponse, throwable);
        dismissProgressDialog();
        isRefresh = true;
        mPullToRefreshListView.onRefreshComplete();
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String content) {
        super.onTextSuccess(statusCode, headers, content);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Parsed once for both branches, before statusCode selects which kind of reply this is.
        ResultList<ServiceBean> result = gson.fromJson(content,
                new TypeToken<ResultList<ServiceBean>>() {
                }.getType());
        if (REQUEST_CODE_NOTI == statusCode) {// 初始化或者刷新
            isRefresh = true;
            mPullToRefreshListView.onRefreshComplete();
            if (result.getResultCode() == 1) {
                myService = result.getResultList();
                // A page of 10 or more rows allows loading more, and 1 to 9 rows mark the last
                // page; for example 10 rows set canUpPullRefresh true and 7 set it false. An empty
                // reply puts the no-content view in the root frame and leaves canUpPullRefresh as
                // it was.
                if (myService.size() >= 10) {
                    // 满一页时允许继续加载下一页
                    canUpPullRefresh = true;
                } else if (myService.size() == 0) {
                    View view = mInflater.inflate(R.layout.no_content, mRootView, false);
                    $TextView(view, R.id.tv_no_content).setText("暂无服务项");
                    mRootView.removeAllViews();
                    mRootView.addView(view);
                } else {
                    canUpPullRefresh = false;
                }
                // The adapter is created only on the first non-empty load. Later non-empty loads
                // put the list back into the root frame, which an earlier empty reply may have
                // filled with the no-content view, and then notify the adapter.
                if (isFirstRequest && myService.size() > 0) {// 第一次请求，并且结果不为0
                    mRootView.removeAllViews();
                    mRootView.addView(mPullToRefreshListView);
                    serviceAdapter = new ServiceAdapter();
                    mPullToRefreshListView.setAdapter(serviceAdapter);
                    isFirstRequest = false;
                } else if (myService.size() > 0) {
                    mRootView.removeAllViews();
                    mRootView.addView(mPullToRefreshListView);
                    serviceAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                }
            } else if (-3 == result.getResultCode()) {
                Intent i = new Intent("ACTION_LINKLIST");
                i.putExtra("tab", "close");
                sendBroadcast(i);
            } else {
                showShortToast(result.getResultMsg());
            }

        } else if (REQUEST_CODE_MESSAGE_UP == statusCode) {// 加载更多
            // Appends the next page to myService; canUpPullRefresh follows the size of this page
            // alone, so 10 rows keep loading enabled and 4 rows end it.
            if (result.getResultCode() == 1) {
                List<ServiceBean> noti = result.getResultList();
                myService.addAll(noti);
                if (noti.size() >= 10) {
                    canUpPullRefresh = true;
                } else {
                    canUpPullRefresh = false;
                }
                serviceAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            } else if (-3 == result.getResultCode()) {
                Intent i = new Intent("ACTION_LINKLIST");
                i.putExtra("tab", "close");
                sendBroadcast(i);
            } else {
                showShortToast(result.getResultMsg());
            }
        }
    }

    /**
     * 服务列表适配器
     */
    private class ServiceAdapter extends BaseAdapter {

        public ServiceAdapter() {
        }

        @Override
        public int getCount() {
            return myService.size();
        }

        @Override
        public ServiceBean getItem(int position) {
            return myService.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myService.size();
        }

        /**
         * Reuses convertView and its tagged ViewHolder when present; otherwise inflates
         * item_customer_service and caches its child views. Every bind sets the text and grid
         * visibility again, so a recycled row shows only the current record.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(SeviceHistoryActivity.this, R.layout.item_customer_service, null);
                holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
                holder.gv_image = (GridView) view.findViewById(R.id.gv_image);
                holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.gv_image = (GridView) view.findViewById(R.id.gv_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            final ServiceBean service = getItem(position);
            holder.tv_type.setText(service.getSrItemName());
            holder.tv_time.setText(service.getOrderInfo().getCreateTime());
            holder.tv_status.setText(service.getOrderInfo().getStatusName());
            holder.tv_address.setText(service.getOrderInfo().getAssetId());
            holder.tv_content.setText(service.getOrderInfo().getOrderReqMsg());
            // The image grid is hidden when there are no request images; otherwise a new
            // ServiceImageAdapter is bound on each draw.
            if (service.getReqImgs() == null || service.getReqImgs().size() == 0) {
                holder.gv_image.setVisibility(View.GONE);
            }else{
                holder.gv_image.setVisibility(View.VISIBLE);
            ServiceImageAdapter adapterImage = new ServiceImageAdapter(service.getReqImgs(), SeviceHistoryActivity.this);
            holder.gv_image.setAdapter(adapterImage);
            }
            // Opens WorkWebActivity with the record's srUrl; the listener captures this row's
            // ServiceBean, which is why it is set again on every bind.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 跳转至服务网页
                    Intent intent = new Intent(SeviceHistoryActivity.this, WorkWebActivity.class);
                    intent.putExtra("title", "客户服务");
                    intent.putExtra("url", service.getSrUrl());
                    startActivity(intent);
                }
            });
            return view;
        }

    }

    /**
     * Holds a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_status;
        private GridView gv_image;
        private TextView tv_address;
        private TextView tv_content;
    }
}
