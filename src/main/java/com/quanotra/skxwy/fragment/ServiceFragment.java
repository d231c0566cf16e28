/*
 * Shows a paged list of service orders for the category given in the "type" argument, loaded by
 * POST and drawn in a ListView that sits inside a pull-to-refresh scroll view. onCreateView builds
 * the view once and requests page 1. Pulling down reloads page 1 and pulling up asks for the next
 * page. Replies reach onTextSuccess or onTextFailure, which merge rows into mServiceList and
 * update the inner adapter that reads that list directly. The flags isRefresh and
 * canUpPullRefresh, together with page, carry state between a pull gesture and the reply that
 * follows it.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.service.ServiceDetailsActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceBeanItem;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshing is handled by the listener attached to the scroll view in onCreateView; the list-view
 * refresh, last-item and click callbacks declared here have empty bodies.
 */
public class ServiceFragment extends BaseLazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>
        , PullToRefreshBase.OnLastItemVisibleListener {
    private LayoutInflater mInflater;
    private Activity mContext;
    private View mView;
    private FrameLayout mRootView;
    private ProgressBar id_message_progress;
    private boolean isFirstRequest = true;
    private LinearLayout ll_no_content;
    private View noContent;
    private AsyncHttpClient mClient;
    private ServiceAdapter serviceAdapter;
    private ListView lv_list;
    String type;
    /**
     * Cleared whenever a request is sent and set again by both reply callbacks. A pull-down only
     * starts a new page-1 request while it is true, so a pull-down during an outstanding request
     * just ends the spinner.
     */
    boolean isRefresh = true;
    /**
     * One-based page number sent as "page". It is incremented before a pull-up request and stepped
     * back on failure, so the failed page is asked for again on the next pull-up.
     */
    int page = 1;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    /**
     * Rows gathered across all loaded pages. It is cleared only by a successful page-1 reply, and
     * the adapter reads it live.
     */
    private List<ServiceBeanItem> mServiceList = new ArrayList<>();
    /**
     * Becomes false once a successful reply brings fewer than 10 rows or none. For example, 7 rows
     * on page 3 means the next pull-up shows a toast instead of requesting page 4.
     */
    private boolean canUpPullRefresh = true;
    private PullToRefreshListView mPullToRefreshListView;
    private PullToRefreshScrollView pull_refresh_scrollview;

    /**
     * Passed to the TextHandler on each request; onTextSuccess only touches the list when the
     * reply carries this code.
     */
    public static final int REQUEST_CODE_NOTI = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the adapter, which inflates rows with it, and for the session-close broadcast.
        mContext = getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Read on every call, so the arguments must hold "type". It is sent as simpleParam and
        // forwarded to the details screen.
        type = getArguments().getString("type");
        // The view is built once and reused. Later calls only detach it from its previous parent,
        // because a View can have only one parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_task, null);
            ll_no_content = $LinearLayout(mView, R.id.ll_no_content);
            lv_list = (ListView) mView.findViewById(R.id.lv_list);
            TextView tv_no_content = $TextView(mView, R.id.tv_no_content);
            tv_no_content.setText("暂无服务");
            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
            // BOTH enables the pull-down and pull-up handlers below.
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);//两端都刷新
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (isRefresh) {
                        page = 1;
                        sendRequest(page);
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                    isRefresh = false;
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (canUpPullRefresh) {
                        // Advanced before the request; onTextFailure undoes this if the load
                        // fails.
                        page++;
                        sendRequest(page);
                    } else {
                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });
            // Initial load of page 1, done only when the view is first built.
            sendRequest(page);
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    protected void onFirstUserVisible() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Resets to page 1 and reloads, which replaces the list on success. Unlike a pull-down, it
     * does not check isRefresh.
     */
    public void refresh() {
        page = 1;
        sendRequest(page);
    }

    public void sendRequest(int page) {
        // Base parameters plus tokenId (only when a user is cached), the page number and the
        // category as simpleParam.
        RequestParams p = HttpClientUtils.getBaseRequestParams(getActivity());
        if (null != APPCache.user) {
            p.put("tokenId", APPCache.user.getTokenId());
        }
        p.put("page", page);
        p.put("simpleParam", type);

        // A new client is created for each call. The handler gets REQUEST_CODE_NOTI and this
        // fragment, whose onTextSuccess checks for that code.
        AsyncHttpClient client = HttpClientUtils.newClient();
        client.post("https://api.example/rest/wy/sr/getSrListV2", p, new TextHandler(REQUEST_CODE_NOTI, this));
        // Blocks further pull-down reloads until one of the reply callbacks sets the flag back.
        isRefresh = false;
    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String response, Throwable error) {
        super.onTextFailure(requestCode, headers, response, error);
        isRefresh = true;
        // A failed page 3 puts page back to 2, so the next pull-up asks for 3 again. A failed page
        // 1 stays at 1.
        if (page > 1) {
            page--;
        }
        // Ends the spinner for whichever pull started the request.
        pull_refresh_scrollview.onRefreshComplete();
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        Gson gson = new Gson();
        // The whole reply is parsed into a ResultList before the request code is checked.
        ResultList<ServiceBeanItem> resultList = gson.fromJson(response, new TypeToken<ResultList<ServiceBeanItem>>() {
        }.getType());

        if (requestCode == REQUEST_CODE_NOTI) {
            // Re-allows pull-down reloads and stops the spinner, whatever result code came back.
            isRefresh = true;
            pull_refresh_scrollview.onRefreshComplete();
            if (resultList.getResultCode() == 1) {
                // A page-1 reply replaces earlier rows; any later page is appended to them.
                if (page == 1) {
                    mServiceList.clear();
                }
                // Ten rows is the page size that counts as full. A short or missing list marks the
                // last page.
                if (null == resultList.getResultList() || resultList.getResultList().size() < 10) {
                    canUpPullRefresh = false;
                } else {
                    canUpPullRefresh = true;
                }
                if (resultList.getResultList() != null) {
                    mServiceList.addAll(resultList.getResultList());
                }
                // The "no content" placeholder depends on the total gathered so far, not on the
                // latest page.
                if (mServiceList.size() == 0) {
                    ll_no_content.setVisibility(View.VISIBLE);
                } else {
                    ll_no_content.setVisibility(View.GONE);
                }
                // The adapter is created and attached on the first successful reply; after that
                // the list is only told its data changed.
                if (null == serviceAdapter) {
                    serviceAdapter = new ServiceAdapter();
                    lv_list.setAdapter(serviceAdapter);
                } else {
                    serviceAdapter.notifyDataSetChanged();
                }

            } else if (-3 == resultList.getResultCode()) {
                // Result code -3 broadcasts ACTION_LINKLIST with tab "close" when a context
                // exists. Any other non-1 code shows the server's message.
                if (mContext != null) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    mContext.sendBroadcast(intent);
                }
            } else {
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    /**
     * Reads mServiceList on every call and uses the row position as the item id.
     */
    private class ServiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mServiceList.size();
        }

        @Override
        public ServiceBeanItem getItem(int position) {
            return mServiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // New rows look up their child views once and store them in a holder kept in the
            // view's tag. Recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_customer_service, null);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.iv_back_no = (ImageView) convertView.findViewById(R.id.iv_back_no);
                viewHolder.iv_delay_back = (ImageView) convertView.findViewById(R.id.iv_delay_back);
                viewHolder.iv_no_need_back = (ImageView) convertView.findViewById(R.id.iv_no_need_back);
                viewHolder.iv_re_back = (ImageView) convertView.findViewById(R.id.iv_re_back);
                viewHolder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                viewHolder.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
                viewHolder.iv_survice = (ImageView) convertView.findViewById(R.id.iv_survice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ServiceBeanItem service = getItem(position);
            viewHolder.tv_type.setText(service.getSrItemName());
            // The creation time is parsed with seconds and shown again without them.
            String format = DateTimeHelper.formatDate(DateTimeHelper.formatString(service.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm");
            viewHolder.tv_time.setText(format);
            viewHolder.tv_status.setText(service.getStatusName());

            // Only flag "2" shows the appraisal icon. It is hidden otherwise, because a recycled
            // row could still show it from an earlier item.
            if ("2".equals(service.getFlagAppraise())) {
                viewHolder.iv_survice.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_survice.setVisibility(View.GONE);
            }
            viewHolder.tv_address.setText(service.getAssetName());
            viewHolder.tv_content.setText(service.getOrderReqMsg());
            // The ID line is always shown, as "subitem | order number" when a subitem name exists,
            // or as the order number alone.
            viewHolder.tv_ID.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(service.getSubitemName())) {
                viewHolder.tv_ID.setText(service.getSubitemName() + " | " + service.getOrderNo());
            } else {
                viewHolder.tv_ID.setText(service.getOrderNo());
            }
            // Replaces the text set above with a placeholder when the request message is empty.
            if (TextUtils.isEmpty(service.getOrderReqMsg())) {
                viewHolder.tv_content.setText("无内容");
            }
            // Only "finish" lists show the follow-up icons. Each listed code shows exactly one of
            // the four icons and hides the rest. Any other code leaves the icons as they were,
            // which on a recycled row means the previous item's state.
            if ("finish".equals(type)) {//完成的时候显示回访的状态
                switch (service.getIsReturnvisit()) {
                    case "0"://未回访
                        viewHolder.iv_re_back.setVisibility(View.GONE);
                        viewHolder.iv_back_no.setVisibility(View.VISIBLE);
                        viewHolder.iv_no_need_back.setVisibility(View.GONE);
                        viewHolder.iv_delay_back.setVisibility(View.GONE);
                        break;
                    case "1"://已回访
                        viewHolder.iv_re_back.setVisibility(View.VISIBLE);
                        viewHolder.iv_back_no.setVisibility(View.GONE);
                        viewHolder.iv_no_need_back.setVisibility(View.GONE);
                        viewHolder.iv_delay_back.setVisibility(View.GONE);
                        break;
                    case "3"://无需回访
                        viewHolder.iv_re_back.setVisibility(View.GONE);
                        viewHolder.iv_back_no.setVisibility(View.GONE);
                        viewHolder.iv_no_need_back.setVisibility(View.VISIBLE);
                        viewHolder.iv_delay_back.setVisibility(View.GONE);
                        break;
                    case "2"://延期回访
                        viewHolder.iv_re_back.setVisibility(View.GONE);
                        viewHolder.iv_back_no.setVisibility(View.GONE);
                        viewHolder.iv_no_need_back.setVisibility(View.GONE);
                        viewHolder.iv_delay_back.setVisibility(View.VISIBLE);
                        break;

                }
            }
            // Same placeholder approach as the content line, applied to an empty asset name.
            if (TextUtils.isEmpty(service.getAssetName())) {
                viewHolder.tv_address.setText("无资产");
            }


            // The image grid is hidden for every row.
            viewHolder.gv_image.setVisibility(View.GONE);
            // A new listener is set on every bind, so it captures this position's item. It opens
            // the details screen with the service id, category and title, using request code 222.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //服务详情
                    Intent intent = new Intent(mContext, ServiceDetailsActivity.class);
                    intent.putExtra("serviceId", service.getServId());
                    intent.putExtra("type", type);
                    intent.putExtra("title", service.getSrItemName());
                    startActivityForResult(intent, 222);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds the row's child views so getView skips repeated lookups on recycled rows.
     */
    class ViewHolder {
        private TextView tv_type, tv_time, tv_status, tv_address, tv_content, tv_ID;
        private GridView gv_image;
        private ImageView iv_back_no, iv_re_back, iv_no_need_back, iv_delay_back, iv_survice;
    }


}
