/*
 * Searches knowledge articles by title text and shows the matches in a pull-to-refresh list that
 * loads page by page. A tap on the cancel-labelled button sends page 1 of the typed query.
 * Scrolling to the last row asks for the next page, and pulling down reloads page 1 of the last
 * query. Each reply comes back through onTextSuccess under request code 1 or 2. It then replaces
 * or extends the list shared with the adapter, and swaps the root container between the list and a
 * no-content view. Tapping a row that has a URL stores the item locally if absent and opens its
 * content screen.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 知识搜索界面**/
public class KnowledgeSearchActivity extends BaseActivity implements  PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener,View.OnClickListener {
    /**
     * Request code for a fresh search or a pull-down refresh, whose reply replaces the whole list;
     * onClick and onRefresh pass the literal 1, which matches it.
     */
    private static final int GET_KNOW_BY_SEARCH_COSE = 1;

    /**
     * Request code for the next page, whose reply is appended to the current list;
     * onLastItemVisible passes the matching literal 2.
     */
    private static final int GET_MORE_BY_SEARCH_COSE = 2;

    private ListView know_title_list;

    /**
     * Current results, shared with MyAdapter, which reads this field on every call, so assigning a
     * new list and then calling notifyDataSetChanged is enough to show it.
     */
    private List<Know> mKnowList;

    private LinearLayout ll_no_content;

    private MyAdapter adapter;

    private EditText et_search;

    private LayoutInflater mInflater;
    /**
     * True until the first non-empty reply attaches the list view and creates the adapter; later
     * replies only refresh that adapter.
     */
    private boolean isFirstRequest;
    /** 包含下拉刷新脚布局的容器布局:加载网络数据失败的界面与该界面互斥 */
    private FrameLayout mRootView;
    /** 下拉刷新控件 */
    private PullToRefreshListView mPullToRefreshListView;

    private AsyncHttpClient mClient;

    /**
     * One-based number of the last page requested for nowSearch; a new search or a refresh resets
     * it to 1, and each load-more raises it.
     */
    private int page=1;

    /**
     * Last non-empty query; refresh and load-more reuse it rather than whatever is in the text box
     * now.
     */
    private String nowSearch;

    /**
     * Whether the last page came back full (10 or more items), which is taken to mean another page
     * may exist.
     */
    boolean canUpPullRefresh ;

    /**
     * Allows only one pull-down refresh in flight: onRefresh clears it, and a code-1 reply sets it
     * again.
     */
    boolean isRefresh=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_know);
        mClient=HttpClientUtils.newClient();
        mInflater=getLayoutInflater();
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("知识搜索");
        ImageButton id_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        id_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        $TextView(R.id.btn_cancle).setOnClickListener(this);
        ll_no_content = $LinearLayout(R.id.ll_no_content);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        if(mRootView==null){ mRootView = (FrameLayout)findViewById(R.id.message_root); }
        // Inflated without a parent, so it stays off screen until onTextSuccess adds it to
        // mRootView with the first non-empty result.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        isFirstRequest = true;
    }

    /**获取搜索的知识**/
    public void getKnowledge(int currentPage,int requestCode,String param){
        // An empty query sends nothing and only shows a prompt asking for a title.
        if(!TextUtils.isEmpty(param)) {
            // The page number and query travel with the user's token; requestCode is handed to
            // TextHandler so the reply reaches onTextSuccess under the same code.
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("page",currentPage);
            params.put("simpleParam",param);
            HttpClientUtils.newClient().post("https://www.service.example/rest/wy/know/getKnowListBySearch", params, new TextHandler(requestCode, this));
        }else{
            showShortToast("请输入搜索标题");
        }
    }
    @Override
    public void onTextSuccess(int code, Header[] headers, String repString) {
        super.onTextSuccess(code, headers, repString);
        Gson gson=new Gson();
        // Both request codes share this parse; the reply's result code decides the outcome:
        // success (1), session close (-3) or an error message.
        ResultList<Know>  resultL=gson.fromJson(repString, new TypeToken<ResultList<Know>>(){}.getType());
        switch (code) {
            case GET_KNOW_BY_SEARCH_COSE:
                isRefresh=true;
                if (resultL.getResultCode() == 1) {
                    mKnowList=resultL.getResultList();
                    // Example: 10 items enables load-more and 7 disables it, while an empty result
                    // shows the no-content view in place of the list.
                    if(mKnowList.size()>=10){
                        canUpPullRefresh=true;
                    }else {
                        if(mKnowList.size()==0){
                            // The no-content view replaces whatever the root shows now, including
                            // a list from an earlier search.
                            View no_content_view = mInflater.inflate(R.layout.no_content, mRootView, false);
                            $TextView(no_content_view, R.id.tv_no_content).setText("暂无文章");
                            mRootView.removeAllViews();
                            mRootView.addView(no_content_view);
                        }else if(mKnowList.size()<10){
                            canUpPullRefresh=false;
                        }
                    }
                    if (isFirstRequest && mKnowList.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        adapter=new MyAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    } else if (mKnowList.size() > 0) {
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        adapter.notifyDataSetChanged();
                        // 在此更新listview内容
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }else if(-3 == resultL.getResultCode()){
                    //结果码为-3时发送关闭广播并结束界面
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(resultL.getResultMsg());
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;
            case GET_MORE_BY_SEARCH_COSE:
                if (resultL.getResultCode() == 1) {
                    List<Know> more=resultL.getResultList();
                    // New items are appended to the same list object the adapter reads.
                    mKnowList.addAll(more);
                    // Same rule as a fresh search: a full page of 10 or more keeps load-more
                    // enabled.
                    if(more.size()>=10){
                        canUpPullRefresh=true;
                    }else {
                        canUpPullRefresh=false;
                    }
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                }else if(-3 == resultL.getResultCode()){
                    //结果码为-3时发送关闭广播并结束界面
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(resultL.getResultMsg());
                    // Rolls the page number back so the next scroll to the bottom asks for the
                    // same page again; for example, a failed request for page 3 leaves page at 2.
                    page--;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_cancle:
                // The query is remembered and paging reset only when the text is non-empty; an
                // empty box still reaches getKnowledge, which shows the prompt.
                String search=et_search.getText().toString();
                if(!TextUtils.isEmpty(search)){
                    nowSearch=search;
                    page=1;
                }
                getKnowledge(1,1,search);
                break;
            case R.id.btn_to_null:
                // Clears only the text box; the shown results and nowSearch stay.
                et_search.setText("");
                break;
        }
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mKnowList.size();
        }

        @Override
        public Know getItem(int position) {
            return mKnowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                // Row views are recycled through convertView, with their looked-up children cached
                // in a HolderView stored as the tag.
                view = View.inflate(KnowledgeSearchActivity.this, R.layout.item_know_title, null);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.view =  view.findViewById(R.id.view);
                holder.tv_catalog_name=(TextView) view.findViewById(R.id.tv_catalog_name);
                holder.iv_to_load=(ImageView)view.findViewById(R.id.iv_to_load);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HolderView) view.getTag();
            }
            final  Know mKnow = getItem(position);
            holder.tv_title.setText(mKnow.getKnowTitle());

            // The arrow icon marks rows that have article content to open.
            if(!TextUtils.isEmpty(mKnow.getKnowUrl())){
                holder.iv_to_load.setVisibility(View.VISIBLE);
            }else{
                holder.iv_to_load.setVisibility(View.GONE);
            }

            // The divider is hidden under the last row only.
            if (position < mKnowList.size() - 1) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            holder.tv_catalog_name.setText(mKnow.getCatalogName());
            //单击item进入知识界面
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rows without a URL only show a toast; otherwise the item's collect flag, id,
                    // title and URL go to the content screen.
                    if(!TextUtils.isEmpty(mKnow.getKnowUrl())) {
                        Intent intent = new Intent(KnowledgeSearchActivity.this, KnowledgeContentActivity.class);
                        intent.putExtra("isCollec", mKnow.getIsCollec());
                        intent.putExtra("knowId", mKnow.getKnowId());
                        intent.putExtra("title", mKnow.getKnowTitle());
                        intent.putExtra("url", mKnow.getKnowUrl());
                        //本地没查询到时保存
                        List<Know> knows = DataSupport.where("knowid=?",mKnow.getKnowId()).find(Know.class);
                        // Saved through LitePal only when no local row has the same knowid, so
                        // repeated taps don't store duplicates.
                        if(knows==null||knows.size()==0){
                            mKnow.save();
                        }
                        startActivity(intent);
                    }else{
                        showShortToast("无文章内容");
                    }
                }

            });
            return view;
        }
    }

    class HolderView {
        private TextView tv_title;
        private View view;
        private TextView tv_catalog_name;
        private ImageView iv_to_load;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLastItemVisible() {
        // Example: after a full first page, reaching the bottom requests page 2 with code 2; a
        // short page turns this off until a later search or refresh returns a full page.
        if(canUpPullRefresh){
            page++;
            getKnowledge(page,2,nowSearch);
        }else{
            showShortToast("没有更多内容了");
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if(isRefresh){
            // Labels the refresh header with the current date and time before reloading page 1 of
            // the last query.
            String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page=1;
            getKnowledge(page,1,nowSearch);
            // Cleared after sending, so further pulls are ignored until the code-1 reply sets it
            // back.
            isRefresh=false;
        }
    }
}
