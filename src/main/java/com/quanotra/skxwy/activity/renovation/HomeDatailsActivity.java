/*
 * Loads one renovation record named by the "zxId" extra and shows its room, customer, dates, areas
 * and patrol entries, plus an action button that depends on status. initView wires the views and
 * hides the main layout and the button, then initData posts the request. onTextSuccess parses the
 * reply as a ResultList of HomeDetails, fills the screen and only then shows ll_main. The details,
 * patrolList and roomName it stores are later read by the click handlers, the permission callback
 * and the inner HomeAdapter.
 */
package com.quanotra.skxwy.activity.renovation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.HomeDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

/**
 * 装修详情
 */
public class HomeDatailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the TextHandler and checked in onTextSuccess, so only replies carrying this code
     * fill the screen.
     */
    private static final int GET_ZX_DETAILS_CODE = 1; // 获取装修详情
    private ListView lv_abnormal;
    private Button btn_ok;
    /**
     * Status taken from the launch intent: "2" and "4" lead to InspectionInputActivity, "5" to
     * CheckHomeInfoInputActivity, and any other value leaves the button hidden.
     */
    private String zxStatus;
    private List<HomeDetails.Patrol> patrolList;
    private HomeDetails details;
    private TextView tv_order_time;
    private LinearLayout ll_order_time;
    private TextView tv_start_end_time;
    private LinearLayout ll_start_end_time;
    private String roomName;
    /**
     * Launch extra shown only for status "4" and forwarded unchanged to the next screen.
     */
    private String stopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("房屋详情");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        stopTime = getIntent().getStringExtra("stopTime");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_history_image).setImageResource(R.drawable.icon_history_blue);
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        btn_ok.setVisibility(View.GONE);
        zxStatus = getIntent().getStringExtra("zxStatus");
        ll_order_time = $LinearLayout(R.id.ll_order_time);
        ll_order_time.setVisibility(View.GONE);
        tv_order_time = $TextView(R.id.tv_order_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        lv_abnormal = $ListView(R.id.lv_abnormal);
        // Kept hidden until a successful reply fills it, so empty fields never show while loading.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        // Dismissed at the start of onTextSuccess, whatever result code comes back.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam args = new JsonParam();
        args.put("zxId", getIntent().getStringExtra("zxId"));
        // The zxId goes inside a JsonParam under "simpleArgs", next to the base params and the
        // user's token, so APPCache.user must already be set when this screen opens.
        params.put("simpleArgs", args);
        HttpClientUtils
                .newClient()
                .post("https://www.service.example/rest/wy/zx/busiZx/getZxDetail",
                        params, new TextHandler(GET_ZX_DETAILS_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        super.onTextSuccess(requestCode, headers, result);
        dismissProgressDialog();
        Gson gson = new Gson();
        System.out.println(result);
        // Parsing runs before the request code check, so a body that is not ResultList JSON makes
        // Gson throw here.
        ResultList<HomeDetails> detailsResuList = gson.fromJson(result,
                new TypeToken<ResultList<HomeDetails>>() {}.getType());

        if (requestCode == GET_ZX_DETAILS_CODE) {
            if (detailsResuList.getResultCode() == 1) {
                details = detailsResuList.getResultEntity();
                // Branches on the launch extra, not the server status; for example extra "5" shows
                // the blue check button and the ordered acceptance date and hides the start/end
                // row.
                if ("2".equals(zxStatus)) {
                    //装修中
                    btn_ok.setVisibility(View.VISIBLE);
                    btn_ok.setText("巡查信息录入");
                    btn_ok.setBackgroundColor(Color.parseColor("#37c856"));
                    ll_start_end_time.setVisibility(View.GONE);
                }else if ("5".equals(zxStatus)){
                    //装修查验
                    btn_ok.setVisibility(View.VISIBLE);
                    btn_ok.setText("查验");
                    ll_order_time.setVisibility(View.VISIBLE);
                    tv_order_time.setText(details.getAcceptAskDate());
                    btn_ok.setBackgroundColor(Color.parseColor("#38adff"));
                    ll_start_end_time.setVisibility(View.GONE);
                }else if ("4".equals(zxStatus)){
                    //装修暂停
                    ll_start_end_time.setVisibility(View.VISIBLE);
                    $TextView(R.id.tv_start_end_time).setText(stopTime);
                    btn_ok.setVisibility(View.VISIBLE);
                    btn_ok.setText("巡查信息录入");
                    btn_ok.setBackgroundColor(Color.parseColor("#37c856"));
                }
                $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                roomName = details.getRoomName();
                $ImageView(R.id.iv_history_image).setVisibility(View.VISIBLE);
                // The history listener is attached only after data arrives, so the history screen
                // cannot open before roomName is set.
                $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
                $TextView(R.id.tv_roomName).setText(details.getRoomName());
                $TextView(R.id.tv_cust_person).setText(details.getCustName());
                $TextView(R.id.tv_cust_tel).setText(details.getCustMobile());
                $TextView(R.id.tv_cust_tel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only asks for CALL_PHONE with request code 100; the call itself is
                        // placed in onRequestPermissionsResult once the permission is granted.
                        ActivityCompat.requestPermissions(HomeDatailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                    }
                });
                $TextView(R.id.tv_time).setText(details.getZxDate());
                // This local shadows the field, so the status label below follows the server's
                // status while the button choice here and in onClick keeps the launch extra.
                String zxStatus = details.getZxStatus();
                if ("2".equals(zxStatus)) {
                    $TextView(R.id.tv_status).setText("装修中");
                } else if ("5".equals(zxStatus)) {
                    $TextView(R.id.tv_status).setText("装修查验");
                } else if ("4".equals(zxStatus)) {
                    $TextView(R.id.tv_status).setText("装修暂停");
                }
                $TextView(R.id.tv_respon_person).setText(details.getPatrolUserName());
                $TextView(R.id.tv_structure).setText(details.getStructureType());
                $TextView(R.id.tv_area).setText(details.getBuildingArea() + "㎡");
                $TextView(R.id.tv_expect).setText(details.getKnockAreaPre() + "㎡");
                $TextView(R.id.tv_method).setText(details.getRubbishClearMethod());

                patrolList = details.getPatrolList();
                // The adapter reads the patrolList field directly, and its getCount returns 0 when
                // the list is null.
                HomeAdapter adapter = new HomeAdapter();
                lv_abnormal.setAdapter(adapter);
                if (patrolList == null || patrolList.size() == 0) {
                    $TextView(R.id.tv_abnormal_title).setVisibility(View.GONE);
                } else {
                    $TextView(R.id.tv_abnormal_title).setVisibility(View.VISIBLE);
                }
            } else if (detailsResuList.getResultCode() == -3) {
                // Result code -3 broadcasts "ACTION_LINKLIST" with tab "close" and closes this
                // screen; any other code besides 1 only toasts the server message.
                Intent intentLink = new Intent("ACTION_LINKLIST");
                intentLink.putExtra("tab", "close");
                sendBroadcast(intentLink);
                finish();
            } else {
                showShortToast(detailsResuList.getResultMsg());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child that finishes with RESULT_OK, such as the
        // input screen started with code 11, makes this screen pass RESULT_OK to its caller and
        // close.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                Intent intent = null;
                if ("2".equals(zxStatus)) {
                    //跳转巡查信息录入界面
                    intent = new Intent(this, InspectionInputActivity.class);
                } else if ("5".equals(zxStatus)) {
                    //房屋验收
                    intent = new Intent(this, CheckHomeInfoInputActivity.class);
                }else if ("4".equals(zxStatus)) {
                    //跳转巡查信息录入界面
                    intent = new Intent(this, InspectionInputActivity.class);
                }
                // The zxId is read again from the launch intent, and status, stopTime and roomName
                // are forwarded as they are.
                intent.putExtra("zxId",getIntent().getStringExtra("zxId"));
                intent.putExtra("zxStatus",zxStatus);
                intent.putExtra("stopTime",stopTime);
                intent.putExtra("roomName", roomName);

                // The patrol list is attached only when it is non-empty, so the receiving screen
                // must cope with a missing "proList".
                if (patrolList != null && patrolList.size() > 0) {
                    Bundle b = new Bundle();
                    // The cast succeeds only if the runtime list object implements Serializable.
                    b.putSerializable("proList", (Serializable) patrolList);
                    intent.putExtras(b);
                }
                startActivityForResult(intent, 11);
                break;
            case R.id.id_title_ringht:
                Intent intentRight = new Intent(this, CheckHomeHistoryActivity.class);
                intentRight.putExtra("roomName", roomName);
                intentRight.putExtra("zxId", getIntent().getStringExtra("zxId"));
                intentRight.putExtra("zxStatus", zxStatus);
                startActivity(intentRight);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only for code 100, matching the request made from the phone field, and only when
        // the first result is granted; a denial does nothing.
        if (requestCode == 100 && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL dials at once, using the mobile number from the fetched details.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + details.getCustMobile())));
        }
    }

    class HomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return patrolList == null ? 0 : patrolList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return patrolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row stores its ViewHolder in the view tag, and a recycled row takes it back
            // from there, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(HomeDatailsActivity.this, R.layout.item_home_erro_check, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_pass = (TextView) view.findViewById(R.id.tv_pass);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final HomeDetails.Patrol item = getItem(position);
            //设置默认字体颜色
            holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            holder.tv_pass.setText("");
            holder.tv_name.setText(item.getPatrolDate());
            // An ifError of "1" marks an abnormal entry, coloured by status: "1" blue, "2" green,
            // "4" grey; any other ifError gets the grey normal label.
            if ("1".equals(item.getIfError())) {
                if ("1".equals(item.getStatus())) {
                    holder.tv_pass.setText("未整改");
                    holder.tv_pass.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(item.getStatus())) {
                    holder.tv_pass.setText("整改中");
                    holder.tv_pass.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(item.getStatus())) {
                    holder.tv_pass.setText("整改完成");
                    holder.tv_pass.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.tv_pass.setText("正常");
                holder.tv_pass.setTextColor(Color.parseColor("#999999"));
            }

            // 点击
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeDatailsActivity.this, CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId", item.getPatrolId());
                    intent.putExtra("roomName", roomName);
                    startActivity(intent);
                }
            });
            return view;
        }

    }

    /**
     * Holds each row's two text views, filled when a row is inflated in getView.
     */
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_pass;
    }

}
