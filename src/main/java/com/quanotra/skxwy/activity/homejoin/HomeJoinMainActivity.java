/*
 * Searches for rooms by room code within the currently chosen area and lists the matches, paging
 * through results with a pull-to-refresh scroll view. The area comes from a locally stored
 * AssestChoose row of type "AppWyHome", read on create and read again whenever an activity started
 * from here returns. A search button click stores the trimmed query in seachStr and requests page
 * 1. Pull gestures reuse seachStr, so pulling does nothing until a search has run. Each response
 * reaches onTextSuccess, which replaces or extends roomList and refreshes HomeAdapter, which reads
 * roomList directly; tapping a row opens FormDetailsActivity for that record.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.JoinHome;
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

public class HomeJoinMainActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshScrollView pull_refresh_scroll;
    /**
     * Checked before a pull-down reload; onTextSuccess sets it back to true after every response.
     */
    private boolean isRefresh = true;
    /**
     * Current page number. onTextSuccess and onTextFailure read this field, not the argument
     * passed to seachHome, so it must be set before each request is sent.
     */
    private int page = 1;
    /**
     * Whether a pull-up may ask for the next page; set from the size of the last page received.
     */
    private boolean canDown = false;
    private AssestChoose mAssest;
    private EditText et_search;
    private TextView btn_searcher;
    private ListView lv_seach_result;
    private HomeAdapter adapter;
    /**
     * Request code handed to TextHandler and returned as `what`; onTextSuccess only acts when
     * `what` is 0.
     */
    private static final int SEARCH_ROMM_CODE = 0;
    /**
     * Rows shown by HomeAdapter; a first page replaces the list and later pages append to it.
     */
    private List<JoinHome> roomList = new ArrayList<>();
    private View no_content;
    private LinearLayout ll_main;
    private TextView id_title_center;
    /**
     * Last submitted room code. It stays empty until a search is submitted, and while it is empty
     * both pull gestures end at once.
     */
    private String seachStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // find returns a list and get(0) needs at least one stored AssestChoose of this type. That
        // row supplies the area name for the title and the area id sent with every search.
        mAssest = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class).get(0);
        setContentView(R.layout.activity_main_home_join);
        iniView();
    }

    private void iniView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(mAssest.getXqName());
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageView btn_title_right = $ImageView(R.id.iv_add_image);
        btn_title_right.setImageResource(R.drawable.icon_change_xq);
        btn_title_right.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        lv_seach_result = $ListView(R.id.lv_seach_result);
        btn_searcher = $TextView(R.id.btn_searcher);
        btn_searcher.setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The empty-state view is appended to ll_main and stays hidden until a first-page search
        // returns no rows.
        no_content = View.inflate(this, R.layout.no_content, null);
        TextView tv_no_content = (TextView) no_content.findViewById(R.id.tv_no_content);
        tv_no_content.setText("无搜索结果");
        no_content.setVisibility(View.GONE);
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.addView(no_content);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        // The search button is revealed when the field gains focus; nothing here hides it again.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btn_searcher.setVisibility(View.VISIBLE);
                }
            }
        });
        pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pull_refresh_scroll.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // With no submitted query there is nothing to reload, so the refresh indicator is
                // released right away.
                if(TextUtils.isEmpty(seachStr)){
                    pull_refresh_scroll.onRefreshComplete();
                    return;
                }
                if (isRefresh) {
                    page = 1;
                    seachHome(page);
                } else {
                    pull_refresh_scroll.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if(TextUtils.isEmpty(seachStr)){
                    pull_refresh_scroll.onRefreshComplete();
                    return;
                }
                // Example: a first page of 10 rows sets canDown, so a pull-up moves page to 2 and
                // requests it. A page of 7 rows clears canDown, and the pull-up only shows a
                // toast.
                if (canDown) {
                    page++;
                    seachHome(page);
                } else {
                    pull_refresh_scroll.onRefreshComplete();
                    showShortToast("没有更多了");
                }

            }
        });
    }

    /**
     * Posts the base params plus token and page, with the area id and room code wrapped in
     * simpleArgs. The reply is handled with what = 0. The argument is only sent, so callers must
     * keep the page field in step with it.
     */
    public void seachHome(int page) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("xqId", mAssest.getXqId());
        jsonParam.put("roomCode", seachStr);
        params.put("simpleArgs", jsonParam);
        L.d("TAG", params.toString());
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/rh/busiRh/getRhList", params, new TextHandler(SEARCH_ROMM_CODE, this));
    }

    @Override
    public void onTextSuccess(int what, Header[] headers, String json) {
        super.onTextSuccess(what, headers, json);
        dismissProgressDialog();
        pull_refresh_scroll.onRefreshComplete();
        Gson gson = new Gson();
        isRefresh = true;
        L.d("TAG", json);
        // The body is parsed as ResultList<JoinHome> before `what` is checked, so every reply is
        // expected to have that shape.
        ResultList<JoinHome> resultList = gson.fromJson(json, new TypeToken<ResultList<JoinHome>>() {
        }.getType());
        if (what == 0) {
            if (resultList.getResultCode() == 1) {
                List<JoinHome> list = resultList.getResultList();
                // Pages are treated as holding 10 rows, so a shorter page means the end has been
                // reached.
                if (list.size() < 10) {
                    canDown = false;
                } else {
                    canDown = true;
                }
                if (page == 1) {
                    // A first page swaps in the new list instead of appending, so a new search
                    // drops the earlier results. The empty view is toggled only here, on first
                    // pages.
                    roomList = resultList.getResultList();
                    if (list.size() == 0) {
                        no_content.setVisibility(View.VISIBLE);
                        lv_seach_result.setVisibility(View.GONE);
                    } else {
                        no_content.setVisibility(View.GONE);
                        lv_seach_result.setVisibility(View.VISIBLE);
                    }
                } else {
                    roomList.addAll(list);
                }
                // The adapter is built on the first success and only notified after that, since it
                // reads roomList on each call.
                if (adapter == null) {
                    adapter = new HomeAdapter();
                    lv_seach_result.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Steps back so the next pull-up asks for the same page again; for example, a
                // failed page 3 returns page to 2.
                if (page > 1) {
                    page--;
                }
                // Result code -3 sends the "ACTION_LINKLIST" broadcast with tab=close and ends
                // this screen; any other code just shows the server message.
                if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
            }
        }
    }

    @Override
    public void onTextFailure(int what, Header[] headers, String message, Throwable throwable) {
        super.onTextFailure(what, headers, message, throwable);
        // Same rollback as an unsuccessful result, so the failed page is requested again on the
        // next pull-up.
        if (page > 1) {
            page--;
        }
        dismissProgressDialog();
        pull_refresh_scroll.onRefreshComplete();
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-read on every return, whatever the result, because the chooser may have changed the
        // stored row. This needs the same non-empty query result as onCreate.
        mAssest = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class).get(0);
        if (resultCode == RESULT_OK) {
            // 11 is the request code used to open XqChooseActivity. The new area's name is shown,
            // and the old results and the input text are cleared.
            if (requestCode == 11) {
                id_title_center.setText(mAssest.getXqName());
                roomList.clear();
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                no_content.setVisibility(View.GONE);
                et_search.setText("");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                Intent intent2 = new Intent(HomeJoinMainActivity.this, XqChooseActivity.class);
                intent2.putExtra("type", "AppWyHome");
                // The result arrives in onActivityResult with requestCode 11.
                startActivityForResult(intent2, 11);
                break;
            case R.id.btn_searcher:
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    showShortToast("请输入搜索房号");
                } else {
                    // The trimmed text becomes seachStr, so later pulls repeat this same query.
                    seachStr = et_search.getText().toString().trim();
                    page = 1;
                    seachHome(1);
                }

                break;
            case R.id.btn_to_null:
                et_search.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Binds roomList to the result list, recycling row views through ViewHolder tags.
     */
    class HomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return roomList.size();
        }

        @Override
        public JoinHome getItem(int position) {
            return roomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(HomeJoinMainActivity.this, R.layout.item_home_search, null);
                holder.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final JoinHome home = getItem(position);
            holder.tv_room_name.setText(home.getRoomName());
            holder.tv_time.setText("办理时间" + home.getOperDate());

            // A fresh listener is set on each bind, so a recycled row opens the record now at its
            // position and passes that record's room name and rhId.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeJoinMainActivity.this, FormDetailsActivity.class);
                    intent.putExtra("roomName", home.getRoomName());
                    intent.putExtra("rhId", home.getRhId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the two text views of an item_home_search row.
     */
    class ViewHolder {
        private TextView tv_room_name;
        private TextView tv_time;
    }
}
