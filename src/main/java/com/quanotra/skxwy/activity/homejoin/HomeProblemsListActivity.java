/*
 * Shows the problems recorded for one record, identified by the "rhId" extra this screen was
 * started with, and lets the user add or delete problems. getHomeInfo fetches the record details,
 * including the problem list. Every successful delete and every RESULT_OK from a child activity
 * ends in another getHomeInfo call, so the list is rebuilt from the server rather than edited
 * locally. Replies return through onTextSuccess, which picks the parser by request code. The
 * header button for adding a problem gets its click listener only after a successful load, because
 * adding needs the room id from the fetched details.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.activity.service.ToHomeProblemActivity;
import com.quanotra.skxwy.adapter.PublicImageListAdapter;
import com.quanotra.skxwy.entity.MeterDetails;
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

public class HomeProblemsListActivity extends BaseActivity implements View.OnClickListener {

    private TextView id_title_center;
    /**
     * Request codes passed to TextHandler and returned as `what`, which decides how onTextSuccess
     * parses the body.
     */
    private static final int DELETE_ROOM_PRO_CODE = 1;
    private static final int GET_ROOM_DETAILS_CODE = 2;
    private PullToRefreshScrollView pull_refresh_scroll;
    private View no_content;
    private ListView lv_problem;
    private LinearLayout ll_main;
    /**
     * Details from the last successful load; null until then.
     */
    private MeterDetails meterDetails;
    /**
     * Problem list taken from meterDetails. It is replaced on each load and read directly by
     * ProblemAdapter.
     */
    private List<MeterDetails.HomeProblem> wyRoomProblemList;
    private ProblemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_problem_list);
        initView();
    }

    private void initView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("房屋问题");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        // The right header text is set here but made visible and clickable only in onTextSuccess.
        $TextView(R.id.tv_title_ringht).setText("新增问题");
        pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);
        no_content = View.inflate(this, R.layout.no_content, null);
        TextView tv_no_content = (TextView) no_content.findViewById(R.id.tv_no_content);
        tv_no_content.setText("暂无房屋问题");
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.addView(no_content);
        // The whole content area, empty view included, stays hidden until the details load.
        ll_main.setVisibility(View.GONE);
        // Pull-to-refresh reloads the full details; there is no paging.
        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getHomeInfo();
            }
        });
        lv_problem = $ListView(R.id.lv_problem);
        getHomeInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whatever the request code, so problems added through
        // ToHomeProblemActivity appear.
        if(resultCode==RESULT_OK){
            getHomeInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            // Opens the add form with this record's rhId and the room id from meterDetails. This
            // case is reachable only after a load, because its listener is attached in
            // onTextSuccess.
            case R.id.id_title_ringht:
                //新增问题
                Intent intent = new Intent(this,ToHomeProblemActivity.class);
                intent.putExtra("type","add");
                intent.putExtra("rhId",getIntent().getStringExtra("rhId"));
                intent.putExtra("roomId",meterDetails.getRoomId());
                startActivityForResult(intent,11);
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button calls delectItem, and both buttons
     * dismiss the dialog.
     */
    public void showMessage(final String problemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除提醒");
        builder.setMessage("是否删除该房屋问题？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delectItem(problemId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts the token plus rhId and roomType "problem" in simpleArgs, and the reply is handled
     * with what = GET_ROOM_DETAILS_CODE. The progress dialog shown here is dismissed by
     * onTextSuccess or onTextFailure.
     */
    private void getHomeInfo() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("rhId", getIntent().getStringExtra("rhId"));
        jsonParam.put("roomType", "problem");
        params.put("simpleArgs", jsonParam);
        L.d("TAG", params.toString());
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/rh/busiRh/getRhDetail", params, new TextHandler(GET_ROOM_DETAILS_CODE, this));
    }

    /**
     * Posts the problem id in simpleArgs. On success, onTextSuccess reloads the details instead of
     * removing the row locally.
     */
    public void delectItem(String problemId) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("problemId", problemId);
        params.put("simpleArgs", jsonParam);
        L.d("Tag", params.toString());
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/rh/busiRh/delProblem", params, new TextHandler(DELETE_ROOM_PRO_CODE, this));
    }

    @Override
    public void onTextSuccess(int what, Header[] headers, String json) {
        super.onTextSuccess(what, headers, json);
        Gson gson = new Gson();
        dismissProgressDialog();
        // The refresh indicator is released for both request types, even when the request came
        // from a dialog rather than a pull.
        pull_refresh_scroll.onRefreshComplete();
        L.d("Tag", json);
        switch (what) {
            case DELETE_ROOM_PRO_CODE: {
                // Only the result code and message matter for a delete, so the payload type is
                // left open.
                ResultList<?> resultList = gson.fromJson(json, new TypeToken<ResultList<?>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    showShortToast("删除成功");
                    getHomeInfo();
                } else {
                    // Result code -3 sends the "ACTION_LINKLIST" broadcast with tab=close and
                    // closes this screen; other codes show the server message.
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
            break;
            case GET_ROOM_DETAILS_CODE: {
                ResultList<MeterDetails> resultList = gson.fromJson(json, new TypeToken<ResultList<MeterDetails>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    // The header listener is attached on every successful load, so the add button
                    // only works once meterDetails is set.
                    meterDetails = resultList.getResultEntity();
                    $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                    $RelativeLayout(R.id.id_title_ringht).setOnClickListener(HomeProblemsListActivity.this);
                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                    wyRoomProblemList = meterDetails.getWyRoomProblemList();
                    // An empty list swaps the list view for the no-content view; any rows reverse
                    // the swap.
                    if (wyRoomProblemList.size() == 0) {
                        lv_problem.setVisibility(View.GONE);
                        no_content.setVisibility(View.VISIBLE);
                    } else {
                        lv_problem.setVisibility(View.VISIBLE);
                        no_content.setVisibility(View.GONE);
                    }

                    // The adapter is built once and later only notified, since it reads
                    // wyRoomProblemList on every call.
                    if (adapter == null) {
                        adapter = new ProblemAdapter();
                        lv_problem.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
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
            break;
        }
    }

    @Override
    public void onTextFailure(int what, Header[] headers, String message, Throwable throwable) {
        super.onTextFailure(what, headers, message, throwable);
        // Ends the refresh and the progress dialog for either request; nothing is retried
        // automatically.
        pull_refresh_scroll.onRefreshComplete();
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * Binds wyRoomProblemList to lv_problem. Each row shows content, level, kind, status text, an
     * optional image grid and a delete icon.
     */
    class ProblemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wyRoomProblemList.size();
        }

        @Override
        public MeterDetails.HomeProblem getItem(int position) {
            return wyRoomProblemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder stored in its tag, so its views are looked up only
            // when the row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(HomeProblemsListActivity.this, R.layout.item_home_problem, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_belong = (TextView) convertView.findViewById(R.id.tv_belong);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                holder.gv_imge_list = (GridView) convertView.findViewById(R.id.gv_imge_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MeterDetails.HomeProblem item = getItem(position);
            holder.tv_title.setText(item.getProblemContent());
            // A non-empty status must be numeric, or Integer.valueOf throws. Codes outside 2 to 6
            // leave tv_status empty.
            holder.tv_status.setText("");
            if (!TextUtils.isEmpty(item.getZgStatus())) {
                switch (Integer.valueOf(item.getZgStatus())) {
                    case 2:
                        holder.tv_status.setText("待整改");
                        break;
                    case 3:
                        holder.tv_status.setText("整改中");
                        break;
                    case 4:
                        holder.tv_status.setText("待验收");
                        break;
                    case 5:
                        holder.tv_status.setText("整改失败");
                        break;
                    case 6:
                        holder.tv_status.setText("整改完成");
                        break;
                }
            }
            // Delete is offered only while the status string is exactly "2". Every other value,
            // null included, hides the icon, and visibility must be reset on each bind because
            // rows are recycled.
            if("2".equals(item.getZgStatus())){
                holder.iv_del.setVisibility(View.VISIBLE);
            }else{
                holder.iv_del.setVisibility(View.GONE);
            }


            holder.tv_belong.setText(item.getProblemKind());
            holder.tv_grade.setText(item.getProblemLevel());
            // getImgList must not be null here. An empty list hides the grid.
            if (item.getImgList().size() == 0) {
                holder.gv_imge_list.setVisibility(View.GONE);
            } else {
                holder.gv_imge_list.setVisibility(View.VISIBLE);
                List<String> imgUrlsData = new ArrayList<>();
                // Each thumbnail URL gets a resize query with p_20 appended; the stored URLs are
                // left unchanged.
                for (String url : item.getImgList()) {
                    url += "?x-oss-process=image/resize,p_20";
                    imgUrlsData.add(url);
                }
                int dpSize = getResources().getDimensionPixelSize(R.dimen.x8);
                // A new PublicImageListAdapter is built on every bind; this local variable shadows
                // the activity's adapter field.
                PublicImageListAdapter adapter = new PublicImageListAdapter(imgUrlsData, HomeProblemsListActivity.this, dpSize);
                holder.gv_imge_list.setAdapter(adapter);
                holder.gv_imge_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<String> imgShow = new ArrayList<String>();
                        for (String url : item.getImgList()) {
                            url += "?x-oss-process=image/resize,p_70";
                            imgShow.add(url);
                        }
                        Intent intent = new Intent(HomeProblemsListActivity.this, ImageShowActivity.class);
                        intent.putStringArrayListExtra("imgUrl", imgShow);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            }
            // Set on every bind, so a recycled row deletes the problem it now shows. The icon can
            // be clicked only when it is visible, that is, when the status is "2".
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(item.getProblemId());
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the views of an item_home_problem row, so getView looks them up only once per
     * inflated row.
     */
    class ViewHolder {
        private ImageView iv_del;
        private TextView tv_title;
        private TextView tv_grade;
        private TextView tv_status;
        private TextView tv_belong;
        private GridView gv_imge_list;
    }
}
