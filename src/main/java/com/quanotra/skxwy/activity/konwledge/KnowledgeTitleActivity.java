/*
 * Lists the knowledge titles under one category, whose name and id arrive as the know_title and
 * know_id extras. initData posts the id with the user's token as soon as the screen is created.
 * onTextSuccess then either fills the list through an adapter or, for an empty reply, shows the
 * no-content layout instead. Tapping a row stores the item locally if it is not already saved and
 * opens its content screen.
 */
package com.quanotra.skxwy.activity.konwledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowledgeTitleActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener {

    /**
     * Request code that ties the list request in initData to its reply in onTextSuccess.
     */
    private static final int KNOW_TREE_CONTENT_COSE = 1;

    private ListView know_title_list;

    /**
     * Items from the last successful reply; MyAdapter reads this field directly.
     */
    private List<Know> mList;

    private LinearLayout ll_no_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_title);
        initView();
        initData();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        // The header shows the category name passed in by the caller.
        id_title_center.setText(getIntent().getStringExtra("know_title"));
        ImageButton id_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        id_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        know_title_list=(ListView)findViewById(R.id.know_title_list);
        ll_no_content=(LinearLayout)findViewById(R.id.ll_no_content);
    }

    private void initData() {
        // The progress dialog stays up until a reply reaches onTextSuccess.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The category id from the know_id extra is sent as the query parameter.
        params.put("simpleParam", getIntent().getStringExtra("know_id"));
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/know/getKnowList", params, new TextHandler(KNOW_TREE_CONTENT_COSE, this));
    }


    @Override
    public void onTextSuccess(int code, Header[] headers, String repString) {
        super.onTextSuccess(code, headers, repString);
        dismissProgressDialog();
        Gson gs=new Gson();
        switch (code) {
            case KNOW_TREE_CONTENT_COSE:
                dismissProgressDialog();
                ResultList<Know> result= gs.fromJson(repString, new TypeToken<ResultList<Know>>() {}.getType());
                // Only result code 1 changes the screen; other codes leave the list as it is.
                if(result.getResultCode()==1){
                    mList=result.getResultList();
                    // A null or empty list hides the list view and shows the no-content layout, so
                    // zero items means no adapter is created.
                    if(mList!=null&&mList.size()>0) {
                        MyAdapter adapter = new MyAdapter();
                        know_title_list.setAdapter(adapter);
                    }else{
                        know_title_list.setVisibility(View.GONE);
                        ll_no_content.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
    /**
     * Left empty: this screen loads its list once, in initData, and has no paging.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onLastItemVisible() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Know getItem(int position) {
            return mList.get(position);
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
                view = View.inflate(KnowledgeTitleActivity.this, R.layout.list_item, null);
                holder.tv_title = (TextView) view.findViewById(R.id.id_treenode_label);
                holder.view =  view.findViewById(R.id.view);
                holder.icon = (ImageView) view.findViewById(R.id.id_treenode_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HolderView) view.getTag();
            }
            final  Know mKnow = getItem(position);
            holder.tv_title.setText(mKnow.getKnowTitle());

            // The divider under each row is hidden for the last one.
            if (position < mList.size() - 1) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            // The tree icon in the shared row layout is hidden on every row here.
            holder.icon.setVisibility(View.GONE);
            //单击item进入知识界面
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the search screen, every row opens the content screen, even when it
                    // has no URL.
                    Intent intent=new Intent(KnowledgeTitleActivity.this, KnowledgeContentActivity.class);
                    intent.putExtra("isCollec",mKnow.getIsCollec());
                    intent.putExtra("knowId",mKnow.getKnowId());
                    intent.putExtra("title", mKnow.getKnowTitle());
                    intent.putExtra("url", mKnow.getKnowUrl());
                    //本地没查询到时保存
                    List<Know> knows = DataSupport.where("knowid=?",mKnow.getKnowId()).find(Know.class);
                    // Saved through LitePal only if no local row has this knowid, so repeated taps
                    // don't store duplicates.
                    if(knows==null||knows.size()==0){
                        mKnow.save();
                    }
                    startActivity(intent);
                }

            });
            return view;
        }
    }

    class HolderView {
        private ImageView icon;
        private TextView tv_title;
        private View view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
