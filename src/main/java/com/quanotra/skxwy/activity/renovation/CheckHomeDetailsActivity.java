/*
 * Loads one patrol record from the server and shows it read-only: room name, renovation status,
 * responsible person, date, violation flag, description, per-item results and thumbnails. onCreate
 * builds the views through initView, which hides the main layout and then posts the request keyed
 * by the intent's "patrolId". The response arrives in onTextSuccess through the TextHandler
 * callback. Only a result code of 1 reveals and fills the main layout, so a failed or rejected
 * request leaves the screen blank apart from the title bar. The item list and image URLs are kept
 * in fields that the inner adapter and the thumbnail click listener read later.
 */
package com.quanotra.skxwy.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.adapter.PublicGridImageAdapter;
import com.quanotra.skxwy.entity.CheckZxDetails;
import com.quanotra.skxwy.entity.RenovaCheckItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CheckHomeDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to TextHandler; onTextSuccess here does not check it because this screen
     * sends only this one request.
     */
    private static final int GET_PATROL_DETAILS_CODE = 1;   // 获取巡查细信息

    private ListView lv_check;      // 巡查项目列表
    /**
     * Filled only from a successful response; CheckResultAdapter reads it and treats null as an
     * empty list.
     */
    private List<RenovaCheckItem.PatrolItem> patrolItemList;
    private GridView gv_image_list;
    private LinearLayout ll_image_list;
    /**
     * Kept as a field so the thumbnail click listener can hand the whole list to
     * ImageShowActivity.
     */
    private List<String> imgList;
    private LinearLayout ll_main;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_home_details);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("巡查详情");
        // 返回按钮
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_title_left);
        btn_back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ll_main = $LinearLayout(R.id.ll_main);
        // Hidden until a successful response arrives, so empty labels are not shown while loading.
        ll_main.setVisibility(View.GONE);
        ll_image_list = $LinearLayout(R.id.ll_image_list);
        gv_image_list = (GridView) findViewById(R.id.gv_image_list);
        lv_check = $ListView(R.id.lv_check);
        // Runs last, after every view field is assigned, because the response handler uses them.
        initData();
    }

    private void initData() {
        // Dismissed in both onTextSuccess and onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        // The patrol id comes from the starting activity; both CheckHomeHistoryActivity and
        // CheckHomeInfoInputActivity set this extra.
        param.put("patrolId", getIntent().getStringExtra("patrolId"));
        params.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/zx/busiZx/getPatrolDetail", params, new TextHandler(GET_PATROL_DETAILS_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The body is parsed before the result code is checked, so a body that is not JSON of this
        // shape makes Gson throw here.
        @SuppressWarnings("unchecked")
        ResultList<CheckZxDetails> results = gson.fromJson(responseString, new TypeToken<ResultList<CheckZxDetails>>() {
        }.getType());
        if (results.getResultCode() == 1) {
            ll_main.setVisibility(View.VISIBLE);
            CheckZxDetails entity = results.getResultEntity();
            patrolItemList = entity.getPatrolItemList();
            // A new adapter is created after patrolItemList is assigned, so getCount sees the
            // loaded items. The room name shown next is not read from the response; it comes from
            // the caller's intent extra.
            lv_check.setAdapter(new CheckResultAdapter());

            // 巡查房间
            $TextView(R.id.tv_roomName).setText(getIntent().getStringExtra("roomName"));

            // 装修状态
            String status = entity.getStatus();
            // Only status codes "2", "5" and "4" get a label; any other value leaves tv_status
            // with whatever the layout defines.
            if("2".equals(status)){
                $TextView(R.id.tv_status).setText("装修中");
            }else if("5".equals(status)){
                $TextView(R.id.tv_status).setText("装修查验");
            } else if("4".equals(status)) {
                $TextView(R.id.tv_status).setText("装修暂停");
            }
            // 巡查负责人
            $TextView(R.id.tv_respon_person).setText(entity.getPatrolUser());
            // 巡查时间
            $TextView(R.id.tv_time).setText(entity.getPatrolDate());

            // 是否有违规
            if ("0".equals(entity.getIfError())) {
                $TextView(R.id.tv_violations).setText("否");
            } else {
                // Any ifError value other than "0", including null, is shown as a violation.
                $TextView(R.id.tv_violations).setText("是");
            }

            // 巡查描述
            if (!TextUtils.isEmpty(entity.getPatrolDesc())) {
                // Reached only for non-empty text; otherwise the description view keeps its
                // layout-defined visibility.
                $TextView(R.id.tv_details).setText(entity.getPatrolDesc());
                $TextView(R.id.tv_details).setVisibility(View.VISIBLE);
            }


            // 显示缩略图
            imgList = entity.getImgList();
            // The 54 is passed to PublicGridImageAdapter unchanged; its meaning is defined there.
            PublicGridImageAdapter adapter = new PublicGridImageAdapter(this, imgList, 54);
            gv_image_list.setAdapter(adapter);

            // 查看大图
            gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(CheckHomeDetailsActivity.this, ImageShowActivity.class);
                    // The cast expects Gson to have built imgList as an ArrayList; the tapped
                    // position tells the viewer which image to open first.
                    intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) imgList);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        } else if (results.getResultCode() == -3) {
            // 被踢出下线
            Intent intent = new Intent("ACTION_LINKLIST");
            // On result code -3 the screen broadcasts ACTION_LINKLIST with tab=close so a
            // registered receiver can react, then closes itself.
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            // Any other result code shows the server's message and leaves the main layout hidden.
            showShortToast(results.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // On a network failure only the dialog is closed; no message is shown and the main layout
        // stays hidden.
        dismissProgressDialog();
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

    /****
     * 巡查结果适配器
     */
    class CheckResultAdapter extends BaseAdapter {

        /**
         * Returns 0 until patrolItemList is set, so the list is empty before data arrives.
         */
        @Override
        public int getCount() {
            return patrolItemList == null ? 0 : patrolItemList.size();
        }

        @Override
        public RenovaCheckItem.PatrolItem getItem(int position) {
            return patrolItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return patrolItemList.size();
        }

        @Override
        public View getView(int position, View con, ViewGroup parent) {
            ViewHoler h = null;
            View convertView = null;
            // Rows are recycled: a new row is inflated and its two TextViews cached in a ViewHoler
            // tag only when con is null; otherwise the cached holder is reused.
            if (con == null) {
                h = new ViewHoler();
                convertView = LayoutInflater.from(CheckHomeDetailsActivity.this).inflate(R.layout.item_reno_check_result, parent, false);
                h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                h.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
                convertView.setTag(h);
            } else {
                convertView = con;
                h = (ViewHoler) convertView.getTag();
            }
            RenovaCheckItem.PatrolItem entity = getItem(position);
            h.tv_name.setText(entity.getItemDefName());

            // Text and colour are set in both branches, so a recycled row never keeps the previous
            // item's styling. An ifQualified value of "1" is labelled as a violation; anything
            // else, including null, is labelled as no violation.
            if ("1".equals(entity.getIfQualified())) {
                // 是违规
                h.tv_result.setText("违规");
                h.tv_result.setTextColor(Color.parseColor("#F8A824"));
            } else {
                // 不违规
                h.tv_result.setText("不违规");
                h.tv_result.setTextColor(Color.parseColor("#999999"));
            }
            return convertView;
        }
    }

    /**
     * Holds the two text views of one result row and is stored as that row's tag.
     */
    class ViewHoler {
        private TextView tv_name, tv_result;
    }

}
