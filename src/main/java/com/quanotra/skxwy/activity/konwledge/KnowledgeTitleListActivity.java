/*
 * Shows a paged list of articles for the catalog whose id and title arrive in the launching
 * intent. The list is fetched by POST and parsed with Gson into ResultList<Know>. initView adds a
 * pull-to-refresh list to the root frame and starts the first-page load through onRefresh. Replies
 * reach onTextSuccess keyed by request code: 0 for a first page, which replaces mKnowList, and 1
 * for a further page, which is appended to it. The adapter reads that shared list directly, and
 * canUpPullRefresh, set from each successful reply's size, decides whether reaching the last row
 * asks for another page.
 */
package com.quanotra.skxwy.activity.konwledge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Know;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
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
 * 文章列表
 */
public class KnowledgeTitleListActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for a next-page load, whose items are appended to mKnowList.
     */
    private static final int REQUEST_CODE_KNOW_UP = 1;
    /**
     * Request code for a first-page load. onRefresh passes REQUEST_CODE_KNOW_UP - 1, which is 0
     * and so lands on this case.
     */
    private static final int KNOW_TREE_CONTENT_COSE = 0;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullToRefreshListView;
    private MyAdapter adapter;
    private AsyncHttpClient mClient;
    private List<Know> mKnowList;
    /**
     * Number of the last requested page. It is reset to 1 by every accepted pull, incremented
     * before a next-page request, and decremented again when the server answers that request with
     * an error code.
     */
    private int page;
    /**
     * True until the first successful first-page reply builds and attaches the adapter; after
     * that, replies only notify it.
     */
    private boolean isFirstRequest;
    private FrameLayout mRootView;
    /**
     * Set true when a successful reply held 10 or more items and false when it held fewer. For
     * example, a page of 10 allows another request, while a page of 7 makes the last-row callback
     * show a toast instead. An empty first page leaves it unchanged.
     */
    boolean canUpPullRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_message);
        // One client is created per activity and reused for every page request.
        mClient = HttpClientUtils.newClient();
        mInflater = getLayoutInflater();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String knowTitle = intent.getStringExtra("know_title");
        TextView mTitle = (TextView) findViewById(R.id.id_title_center);
        mTitle.setText(knowTitle);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        if (mRootView == null) {
            mRootView = (FrameLayout) findViewById(R.id.message_root);
        }
        // Inflated without a parent and attached to mRootView below, so clearing mRootView later
        // removes the list too.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        // Must be true before the first onRefresh, so that the first successful reply creates the
        // adapter instead of notifying a null one.
        isFirstRequest = true;
        mRootView.addView(mPullToRefreshListView);
        // Starts the first load through the same path a pull uses, which also sets the
        // last-updated label and clears isRefresh.
        onRefresh(mPullToRefreshListView);
    }

    private void sendRequest(int loadPage, int requestCode) {
        // Without a logged-in user nothing is posted, so no reply or failure callback follows.
        if (APPCache.user != null){
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("page", loadPage);
            params.put("tokenId", APPCache.user.getTokenId());
            // The catalog id from the intent selects which articles the server returns.
            params.put("simpleParam", getIntent().getStringExtra("know_id"));

            // TextHandler hands requestCode back to onTextSuccess or onTextFailure, which is how
            // replies are routed to the first-page or next-page branch.
            mClient.post("https://www.appserver.example/rest/wy/know/getKnowList", params, new
                    TextHandler(requestCode, this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        System.out.println(responseString);
        // The body is parsed before the request code is examined. A result code of 1 is success,
        // and -3 broadcasts ACTION_LINKLIST with tab "close" and finishes this screen.
        ResultList<Know> resultlist = new Gson().fromJson(responseString,new TypeToken<ResultList<Know>>(){}.getType());
        switch (requestCode) {
            case KNOW_TREE_CONTENT_COSE:
                // Pulls are re-enabled as soon as any parsed first-page reply arrives, whatever
                // its result code.
                isRefresh = true;
                if (resultlist.getResultCode() == 1) {
                    mKnowList = resultlist.getResultList();
                    if (mKnowList.size() >= 10) {
                        canUpPullRefresh = true;
                    } else if (mKnowList.size() == 0) {
                        View notYetView = mInflater.inflate(R.layout.no_content, mRootView, false);
                        $TextView(notYetView, R.id.tv_no_content).setText("暂无文章");
                        mRootView.removeAllViews();
                        mRootView.addView(notYetView);
                    } else {
                        canUpPullRefresh = false;
                    }
                    // The adapter is built only once. Later replies swap mKnowList, which the
                    // adapter reads directly, and then notify it. The first list may come from a
                    // pull too, when the load from initView failed, so the refresh ends after either.
                    if (isFirstRequest) {
                        adapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    mPullToRefreshListView.onRefreshComplete();
                }else if (-3 == resultlist.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else {
                    // Only the server's message is shown; mKnowList and the adapter keep their
                    // previous contents.
                    showShortToast(resultlist.getResultMsg());
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;
            case REQUEST_CODE_KNOW_UP:
                if (resultlist.getResultCode() == 1) {
                    List<Know> knowList = resultlist.getResultList();
                    // Appended to the same list the adapter reads, so rows from earlier pages keep
                    // their positions.
                    mKnowList.addAll(knowList);
                    if (knowList.size() >= 10) {
                        canUpPullRefresh = true;
                    }else {
                        canUpPullRefresh = false;
                    }
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                }else if (-3 == resultlist.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else {
                    showShortToast(resultlist.getResultMsg());
                    // Rolls the counter back so the next last-row request asks for the same page
                    // again.
                    --page;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseBody, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseBody, throwable);
        // A first page that failed may be pulled again.
        if (requestCode == KNOW_TREE_CONTENT_COSE) {
            isRefresh = true;
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    boolean isRefresh = true;
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulls are ignored while isRefresh is false. It is cleared once a first-page request goes
        // out and set back to true when a first-page reply arrives or the request fails.
        if (isRefresh) {
            // Current date and time in abbreviated form, shown as the pull header's last-updated
            // text.
            String label = DateUtils.formatDateTime(this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            // The request code here is 0, so the reply takes the first-page branch that replaces
            // the list.
            sendRequest(page, REQUEST_CODE_KNOW_UP - 1);
            isRefresh = false;
        }
    }

    /**
     * ListView的适配器
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is only created after a successful first page has assigned mKnowList, so
            // the list is set whenever this runs.
            return mKnowList.size();
        }

        @Override
        public Know getItem(int i) {
            return mKnowList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView;
            // A new row is inflated only when no recycled view is offered. Its child views are
            // cached in a HolderView tag so rebinding skips findViewById.
            if (null == view) {
                holderView = new HolderView();
                view = View.inflate(KnowledgeTitleListActivity.this, R.layout.item_know_title, null);
                holderView.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holderView.divider = view.findViewById(R.id.view);
                holderView.tv_catalog_name = (TextView) view.findViewById(R.id.tv_catalog_name);
                holderView.iv_to_load = (ImageView) view.findViewById(R.id.iv_to_load);
                view.setTag(holderView);
            } else {
                holderView = (HolderView) view.getTag();
            }
            final Know know = getItem(i);
            holderView.tv_title.setText(know.getKnowTitle());

            // Hides the divider under the last row only; with 5 items, rows 0 to 3 show it and row
            // 4 does not.
            if (i < mKnowList.size() - 1)
                holderView.divider.setVisibility(View.VISIBLE);
            else
                holderView.divider.setVisibility(View.GONE);
            holderView.tv_catalog_name.setText(know.getCatalogName());
            // The arrow icon marks rows that have a URL, the same test the click handler uses to
            // decide between opening the article and showing a toast.
            if (!TextUtils.isEmpty(know.getKnowUrl())) {
                holderView.iv_to_load.setVisibility(View.VISIBLE);
            } else {
                holderView.iv_to_load.setVisibility(View.GONE);
            }
            // The listener is set on every bind so that it captures the Know at the current
            // position; a recycled view would otherwise keep its old item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(know.getKnowUrl())){
                        Intent intent = new Intent(KnowledgeTitleListActivity.this, KnowledgeContentActivity.class);
                        intent.putExtra("isCollec", know.getIsCollec());
                        intent.putExtra("knowId", know.getKnowId());
                        intent.putExtra("title", know.getKnowTitle());
                        intent.putExtra("url", know.getKnowUrl());

                        // LitePal looks up stored rows with this knowid, and the item is saved
                        // only when none exist, so repeated taps add no duplicates.
                        List<Know> beans = DataSupport
                                .where("knowid=?", know.getKnowId())
                                .find(Know.class);
                        if (beans == null || beans.size() == 0){
                            know.save();
                        }

                        startActivity(intent);
                    }else {
                        showShortToast("无文章内容");
                    }
                }
            });
            return view;
        }
    }

    @Override
    public void onLastItemVisible() {
        // Each time the last row becomes visible while the flag is set, the page counter advances
        // and a next-page request is sent.
        if (canUpPullRefresh) {
            ++page;
            sendRequest(page, REQUEST_CODE_KNOW_UP);
        }else {
            showShortToast("没有更多内容了");
        }
    }


    /**
     * Row child views cached once per inflated row.
     */
    class HolderView {
        private TextView tv_title;
        private View divider;
        private TextView tv_catalog_name;
        private ImageView iv_to_load;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left area is handled; it closes the screen.
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
