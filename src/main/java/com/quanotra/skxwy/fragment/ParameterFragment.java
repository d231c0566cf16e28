/*
 * Shows a paged list of CheckWork records fetched from a remote service for one xqId and status,
 * with pull-down to reload and pull-up to load more. onCreateView builds the view once and starts
 * the first request. The refresh listener and refresh() call sendRequest with a page number and a
 * tag, and onTextSuccess parses the JSON reply into a ResultList. Depending on that tag, the reply
 * either replaces or extends mWorkList. The fields page, canUp and isRefresh carry paging state
 * between the listener and the reply handler, and ParameterAdapter renders mWorkList and opens
 * CheckeEquipmentInfoActivity on a row click.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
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

public class ParameterFragment extends BaseFragmet {

    /**
     * Tags passed through TextHandler so onTextSuccess can tell a reload (replace the list) from a
     * load-more (append to it).
     */
    protected static final int REQUEST_DOWN_CODE_NOTI = 0;
    private static final int REQUEST_UP_CODE_NOTI = 1;
    /**
     * Cleared when a reply holds fewer than 10 items; while false, pull-up only shows a toast and
     * requests nothing.
     */
    private Boolean canUp = true;
    private Activity mContext;
    private List<CheckWork> mWorkList;

    private String type;

    private LinearLayout ll_no_content;
    private LayoutInflater mInflater;

    private View mView;
    private ListView lv_check;
    private PullToRefreshScrollView pull_refresh_scrollview;
    /**
     * 1-based page number sent with every request; reset to 1 on reload and incremented on each
     * pull-up.
     */
    private int page = 1;
    /**
     * False while a pull-down request is in flight, so a second pull-down just closes the spinner
     * instead of sending a duplicate request; set back to true when the reload reply arrives.
     */
    boolean isRefresh = true;
    private AsyncHttpClient mClient;

    private ParameterAdapter adapter;
    private ProgressBar id_message_progress;
    /**
     * Sent as xqId in simpleArgs; refresh() replaces it before reloading.
     */
    private String xqFrgId;
    private boolean needTips = true;

    /**
     * type is sent as the status filter and xqId as the xqId filter of every request.
     */
    public ParameterFragment(String type, String xqId) {
        this.type = type;
        this.xqFrgId = xqId;
    }

    /**
     * Leaves type and xqFrgId null, so requests made from this instance carry null filters.
     */
    public ParameterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the listeners and the first
        // request are set up only once per fragment instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_task, null);
            //获取mListView
            lv_check = (ListView) mView.findViewById(R.id.lv_list);

            //获取空内容容器
            ll_no_content = $LinearLayout(mView, R.id.ll_no_content);
            $TextView(mView, R.id.tv_no_content).setText("暂无台账");

            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
            //上下拉刷新
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // A reload always restarts at page 1, even when the request is skipped below.
                    page = 1;
                    if (isRefresh) {
                        sendRequest(page, REQUEST_DOWN_CODE_NOTI);
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                    isRefresh = false;
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    if (canUp) {
                        // page is advanced before the reply arrives and is not stepped back if the
                        // request fails, so the next pull-up asks for the page after it.
                        page++;
                        sendRequest(page, REQUEST_UP_CODE_NOTI);
                    } else {
                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });

            // Initial load of page 1, tagged as a reload so it fills the list and sets up the
            // adapter.
            sendRequest(page, REQUEST_DOWN_CODE_NOTI);
        }
        // A cached view may still be attached to its previous container; it must be detached
        // before being returned, or adding it again would fail.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    /**
     * Tagged as a pull-down, so the response replaces the list rather than appending to it; like a
     * pull-down it loads the first page.
     */
    public void refresh(String xqId) {
        // Does not read or set isRefresh, so it can overlap a pull-down already in flight.
        xqFrgId = xqId;
        page = 1;
        sendRequest(page, REQUEST_DOWN_CODE_NOTI);
    }

    /**
     * 获取台账列表信息
     *
     * @param page    页码
     * @param request 请求标识，回调时区分下拉或上拉
     */
    private void sendRequest(int page, int request) {
        // Base params from HttpClientUtils plus the session token and page; the filters travel as
        // a JSON object under simpleArgs, with obMatch always empty.
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        JsonParam jObject = new JsonParam();
        jObject.put("xqId", xqFrgId);
        jObject.put("status", type);
        jObject.put("obMatch", "");
        params.put("simpleArgs", jObject);
        AsyncHttpClient client = HttpClientUtils.newClient();
        // The request tag rides in the TextHandler, and this fragment receives the reply in
        // onTextSuccess.
        client.post("https://service.example/rest/om/workPlan/getObList", params, new TextHandler(request, this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
        super.onTextSuccess(statusCode, headers, responseString);
        Gson gson = new Gson();
        // The reply body is parsed without a null check, so list is used directly in each branch
        // below.
        ResultList<CheckWork> list = gson.fromJson(responseString, new TypeToken<ResultList<CheckWork>>() {
        }.getType());
        // The switch matches statusCode against the tags sendRequest gives TextHandler, not
        // against HTTP codes.
        switch (statusCode) {
            case REQUEST_DOWN_CODE_NOTI:
                // Reopens the pull-down gate closed in onPullDownToRefresh, whatever the result
                // code.
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                if (list.getResultCode() == 1) {
                    // A null result list becomes empty, so mWorkList is never null after a
                    // successful reload; a fresh adapter is attached each time.
                    mWorkList = list.getResultList() != null ? list.getResultList() : new ArrayList<CheckWork>();
                    adapter = new ParameterAdapter();
                    lv_check.setAdapter(adapter);

                    // Fewer than 10 rows is taken as the last page: a reply of 7 rows sets canUp
                    // false, while a reply of 10 rows sets it true, so a pull-up asks for page 2.
                    if (mWorkList.size() < 10) {
                        canUp = false;
                    } else {
                        canUp = true;
                    }
                    if (mWorkList != null && mWorkList.size() != 0) {
                        ll_no_content.setVisibility(View.GONE);

                    } else {
                        ll_no_content.setVisibility(View.VISIBLE);
                    }
                } else if (-3 == list.getResultCode()) {
                    Intent i = new Intent("ACTION_LINKLIST");
                    i.putExtra("tab", "close");
                    mContext.sendBroadcast(i);
                    mContext.finish();
                } else {
                    showShortToast(list.getResultMsg());
                }
                break;
            case REQUEST_UP_CODE_NOTI:
                pull_refresh_scrollview.onRefreshComplete();
                if (list.getResultCode() == 1) {
                    List<CheckWork> c = list.getResultList() != null ? list.getResultList() : new ArrayList<CheckWork>();
                    // Appends to the list the current adapter already reads, so
                    // notifyDataSetChanged is enough and no new adapter is needed.
                    mWorkList.addAll(c);
                    if (null != adapter)
                        adapter.notifyDataSetChanged();
                    // canUp is only ever cleared here, never set; a later reload decides it
                    // afresh.
                    if (c.size() < 10) {
                        canUp = false;
                    }
                } else if (-3 == list.getResultCode()) {
                    Intent i = new Intent("ACTION_LINKLIST");
                    i.putExtra("tab", "close");
                    mContext.sendBroadcast(i);
                    mContext.finish();
                } else {
                    showShortToast(list.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    public class ParameterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWorkList.size();
        }

        @Override
        public CheckWork getItem(int position) {
            return mWorkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored in the view tag, so every branch
            // below sets the status row's visibility to avoid showing a stale status from a reused
            // row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_parameter_list, null);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_position = (TextView) convertView
                        .findViewById(R.id.tv_position);
                holder.ll_status = (LinearLayout) convertView.findViewById(R.id.ll_status);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CheckWork work = getItem(position);
            holder.tv_name.setText(work.getObName() + "  " + work.getObCode());

            // Status "1" and any unlisted or null status hide the status row; "2" to "5" each show
            // their own label, icon and text colour.
            if ("1".equals(work.getStatus())){

                holder.ll_status.setVisibility(View.GONE);
            } else if ("2".equals(work.getStatus())) {// 异常

                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("异常");
                holder.iv_status.setImageResource(R.drawable.icon_param_abnormal);
                holder.tv_status.setTextColor(Color.parseColor("#f8a824"));
            } else if ("3".equals(work.getStatus())) {

                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("停机");
                holder.iv_status.setImageResource(R.drawable.icon_disabled);
                holder.tv_status.setTextColor(Color.parseColor("#38adff"));
            } else if ("4".equals(work.getStatus())) {

                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("报废");
                holder.iv_status.setImageResource(R.drawable.icon_useless);
                holder.tv_status.setTextColor(Color.parseColor("#f26d7d"));
            } else if ("5".equals(work.getStatus())) {

                holder.ll_status.setVisibility(View.VISIBLE);
                holder.tv_status.setText("撤管");
                holder.iv_status.setImageResource(R.drawable.icon_check_control);
                holder.tv_status.setTextColor(getResources().getColor(R.color.btn_blue));
            }else{

                holder.ll_status.setVisibility(View.GONE);
            }
            holder.tv_position.setText("位置："+work.getObPosition());

            // The listener is replaced on each bind so it captures the CheckWork now shown in this
            // row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, CheckeEquipmentInfoActivity.class);
                    i.putExtra("order", "2");
                    i.putExtra("obId", work.getObId());
                    i.putExtra("typeId", work.getTypeId());
                    // Started through the host activity with request code 123, so the result goes
                    // to the activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(i, 123);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv_position;
        private TextView tv_name;
        private LinearLayout ll_status;
        private ImageView iv_status;
        private TextView tv_status;
    }
}
