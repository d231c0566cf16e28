/*
 * Shows the comments of one notice, whose id arrives as the notifyId extra, in a pull-to-refresh
 * list loaded from the server a page at a time. onRefresh asks for page 1 and onLastItemVisible
 * for the next page; both go through getComment, and onTextSuccess tells the answers apart by
 * request code, replacing or extending mList. The adapter reads mList directly, so each change
 * only needs notifyDataSetChanged. Result code 1 means success, -3 broadcasts ACTION_LINKLIST with
 * tab set to close and closes the screen, and any other code shows the server message.
 */
package com.quanotra.skxwy.activity.notify;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.NotifyComment;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情内所有评论
 */
public class CommentListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Last page number loaded; set to 1 by onRefresh and raised only when a next page arrives.
     */
    private int page;
    /**
     * Comment rows; replaced on each first-page success and appended to by later pages.
     */
    private List<NotifyComment> mList;
    private CommentAdapter adapter;
    private FrameLayout mRootView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * True when the last page held at least 10 comments, meaning another page may exist, and no
     * next-page request is pending.
     */
    boolean canUpPullRefresh;
    /**
     * True until the first page succeeds; that response creates and attaches the adapter.
     */
    private boolean isFirstRequest;
    private LayoutInflater mInflater;
    private AsyncHttpClient mClient;
    private String notifyId;

    /* 获取通知评论列表 */
    private static final int GET_COMMENT_LIST_CODE = 0;
    /* 加载通知评论列表 */
    private static final int GET_COMMENT_LIST_CODE_UP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        mClient = HttpClientUtils.newClient();
        mInflater = getLayoutInflater();
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("通知评论");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        notifyId = getIntent().getStringExtra("notifyId");
        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.message_root);
        }

        // The list is inflated on its own and added into the root frame, so an empty result can
        // swap it for the no-content view.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);

        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        ListView mlistView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(mlistView);
        isFirstRequest = true;

        mRootView.addView(mPullToRefreshListView);
        // Loads page 1 right away through the same guarded path as a pull.
        onRefresh(mPullToRefreshListView);
    }

    /**
     * Posts the token, the notice id as simpleParam and the page number; type goes to the
     * TextHandler as the request code that onTextSuccess switches on. Nothing is sent when no user
     * is cached.
     */
    private void getComment(int page, int type) {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", notifyId);
            params.put("page", String.valueOf(page));
            // A new client is made for each request.
            AsyncHttpClient mClient = HttpClientUtils.newClient();
            mClient.post("https://www.service.example/rest/wy/work/notify/getCommentList", params, new TextHandler(type, CommentListActivity.this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseBody) {
        super.onTextSuccess(requestCode, headers, responseBody);
        ResultList<NotifyComment> mResultList = new Gson().fromJson(responseBody,
                new TypeToken<ResultList<NotifyComment>>() {
                }.getType());
        L.d("TAG", responseBody);
        switch (requestCode) {
            case GET_COMMENT_LIST_CODE:
                // Re-arms onRefresh as soon as any first-page answer arrives, whatever its result
                // code.
                isRefresh = true;
                if (mResultList.getResultCode() == 1) {
                    mList = mResultList.getResultList();
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }
                    // A page of ten or more means another page may follow. Example: 10 comments
                    // turn paging on, 7 turn it off.
                    if (mList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        // An empty first page removes the list from the root frame and shows the
                        // no-content view instead.
                        if (mList.size() == 0) {
                            View view = mInflater.inflate(R.layout.no_content, mRootView, false);
                            mRootView.removeAllViews();
                            mRootView.addView(view);
                        } else {
                            canUpPullRefresh = false;
                        }
                    }
                    // Later refreshes reuse the adapter; because it reads the field, the newly
                    // assigned mList is picked up by notifyDataSetChanged.
                    if (isFirstRequest) {
                        adapter = new CommentAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    } else {
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                } else if (-3 == mResultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(mResultList.getResultMsg());
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;
            case GET_COMMENT_LIST_CODE_UP:
                if (mResultList.getResultCode() == 1) {
                    List<NotifyComment> mList2 = mResultList.getResultList();
                    if (mList2 == null) {
                        mList2 = new ArrayList<>();
                    }
                    // Appends to the existing list, so a first page must already have succeeded.
                    mList.addAll(mList2);
                    // page is raised only here, after the requested page has arrived, which keeps
                    // it in step with page + 1 in onLastItemVisible.
                    page += 1;
                    if (mList2.size() >= 10) {
                        canUpPullRefresh = true;
                    } else {
                        canUpPullRefresh = false;
                    }
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } else if (mResultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // A server-side error leaves paging enabled, so scrolling to the end again
                    // retries the same page.
                    canUpPullRefresh = true;
                    showShortToast(mResultList.getResultMsg());
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseBody, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseBody, throwable);
        // A next page that failed may be asked for again.
        if (requestCode == GET_COMMENT_LIST_CODE_UP) {
            canUpPullRefresh = true;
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page only when the previous one was full. page is raised once that
        // page arrives.
        if (canUpPullRefresh) {
            canUpPullRefresh = false;
            getComment(page + 1, GET_COMMENT_LIST_CODE_UP);
        } else {
            showShortToast("没有更多内容了");
        }
    }

    /**
     * Keeps onRefresh from sending a second first-page request while one is pending; onTextSuccess
     * sets it back to true.
     */
    boolean isRefresh  = true;

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if(isRefresh){
            // The pull header shows the current date and time as its last-updated label.
            String label = DateUtils.formatDateTime(CommentListActivity.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            getComment(page, GET_COMMENT_LIST_CODE);
            isRefresh = false;
        }

    }


    /**
     * Binds each NotifyComment to a row with avatar, name, date and text, reusing rows through the
     * ViewHolder stored as the view tag.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public NotifyComment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CommentListActivity.this, R.layout.item_comment_notify_list, null);
                holder.image_head = convertView.findViewById(R.id.image_head);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_time = convertView.findViewById(R.id.tv_time);
                holder.tv_data = convertView.findViewById(R.id.tv_data);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NotifyComment item = getItem(position);
            // The avatar URL is loaded through Universal Image Loader's shared instance.
            ImageLoader.getInstance().displayImage(item.getUserIcon(), holder.image_head);
            holder.tv_name.setText(item.getUserName());
            holder.tv_time.setText(item.getCommentDate());
            holder.tv_data.setText(item.getCommentInfo());
            return convertView;
        }

        class ViewHolder {
            private CircleImageView image_head;
            private TextView tv_name;
            private TextView tv_time;
            private TextView tv_data;
        }
    }
}
