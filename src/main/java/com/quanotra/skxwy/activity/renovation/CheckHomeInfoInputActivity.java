/*
 * Records an acceptance check for one renovation ("zxId"). The user types acceptance notes and may
 * change the rectification status of earlier patrols before submitting. The earlier patrols arrive
 * as a serializable "proList" extra and ProAdapter lists them. Tapping a row opens a status picker
 * that writes the chosen code back into proList, and each row's button opens
 * CheckHomeDetailsActivity. submitInfo sends the notes together with each listed patrol's id and
 * current status; on success the screen returns RESULT_OK to its caller and closes.
 */
package com.quanotra.skxwy.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.HomeDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修管理-装修验收-验收
 *
 */
public class CheckHomeInfoInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to TextHandler; onTextSuccess does not check it because this screen makes only this
     * one request.
     */
    private static final int SUBMIT_ACCEPT_CODE = 1;    // 提交验收信息

    /**
     * Changed in place: the status picker updates its entries, and submitInfo sends the updated
     * statuses.
     */
    private List<HomeDetails.Patrol> proList;
    private String roomName;
    /**
     * Created only when proList has entries; the picker callback calls notifyDataSetChanged on it,
     * and the picker can only be opened from a row of this adapter.
     */
    private ProAdapter adapter;
    private EditText et_details;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_home_info_input);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("查验");
        // getExtras() is dereferenced directly, so this screen expects to be started with an
        // extras bundle; "proList" itself may be absent and then stays null.
        proList = (List<HomeDetails.Patrol>) getIntent().getExtras().getSerializable("proList");

        // 返回按钮
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_title_left);
        btn_back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        roomName = getIntent().getStringExtra("roomName");
        $TextView(R.id.tv_roomName).setText(roomName);
        et_details = $EditText(R.id.et_details);
        $Button(R.id.btn_ok).setOnClickListener(this);

        // 历史整改问题
        LinearLayout ll_history_pro = $LinearLayout(R.id.ll_history_pro);
        ListView lv_pro_list = $ListView(R.id.lv_pro_list);
        // With no earlier patrols, the whole history section is hidden and adapter stays null.
        if (proList != null && proList.size() > 0) {
            adapter = new ProAdapter();
            lv_pro_list.setAdapter(adapter);
        } else {
            ll_history_pro.setVisibility(View.GONE);
        }


    }

    /**
     * 提交验收信息
     */
    public void submitInfo() {
        // The false argument goes to BaseActivity's showProgressDialog; its meaning is defined
        // there.
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        param.put("zxId", getIntent().getStringExtra("zxId"));
        // The notes are trimmed, and an empty string is sent unchanged with no client-side check.
        param.put("acceptInfo", et_details.getText().toString().trim());
        params.put("simpleArgs", param);

        // hisPatrolList is added only when earlier patrols exist. For example, two patrols produce
        // an array of two objects, each holding a patrolId and a status. With none, the parameter
        // is omitted.
        if(proList != null && proList.size() > 0){
            JSONArray array = new JSONArray();
            for(HomeDetails.Patrol pro:proList){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("patrolId",pro.getPatrolId());
                    obj.put("status",pro.getStatus());
                } catch (JSONException e) {
                    // A JSONException here is only logged, and the partly filled object is still
                    // added to the array.
                    e.printStackTrace();
                }
                array.put(obj);
            }
            // Sent as its own top-level parameter, not inside simpleArgs.
            params.put("hisPatrolList",array);
        }

        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/zx/busiZx/submitAccept", params, new TextHandler(SUBMIT_ACCEPT_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Parsed with a wildcard type because only the result code and message are used.
        @SuppressWarnings("unchecked")
        ResultList<?> results = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());

        if (results.getResultCode() == 1) {
            showShortToast("提交成功");
            // RESULT_OK tells the starting activity that the acceptance was submitted
            // successfully.
            setResult(RESULT_OK);
            finish();
        } else if (results.getResultCode() == -3) {
            // 被踢出下线
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(results.getResultMsg());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // 提交
                submitInfo();
                break;
            default:
                break;
        }
    }

    class ProAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // No null check is needed here because the adapter is only created when proList is
            // non-empty.
            return proList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return proList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View con, ViewGroup parent) {
            ViewHolder h;
            View convertView = null;
            if (con == null) {
                h = new ViewHolder();
                convertView = View.inflate(CheckHomeInfoInputActivity.this, R.layout.item_home_check_pro, null);
                h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                h.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                h.btn_display_details = (Button) convertView.findViewById(R.id.btn_display_details);
                convertView.setTag(h);
            } else {
                convertView = con;
                h = (ViewHolder) convertView.getTag();
            }
            final HomeDetails.Patrol pro = getItem(position);
            h.tv_time.setText(pro.getPatrolDate());
            // A null or empty status shows the prompt label. The raw code and default colour set
            // first are always replaced by one of the four branches: codes "1", "2" and "4" get
            // their own label and colour, and any other non-empty code is shown as normal.
            if (!TextUtils.isEmpty(pro.getStatus())) {
                h.tv_status.setText(pro.getStatus());
                h.tv_status.setTextColor(getResources()
                    .getColor(R.color.black_de));
                // 1-未整改 2-整改中  4-整改完成
                String status = pro.getStatus();
                if ("1".equals(status)) {
                    h.tv_status.setText("未整改");
                    h.tv_status.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(status)) {
                    h.tv_status.setText("整改中");
                    h.tv_status.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(status)) {
                    h.tv_status.setText("整改完成");
                    h.tv_status.setTextColor(Color.parseColor("#999999"));
                } else {
                    h.tv_status.setText("正常");
                    h.tv_status.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                h.tv_status.setText("请选择");
                h.tv_status.setTextColor(Color.parseColor("#a1a1a1"));
            }

            // position is captured as final so the picker updates the entry of the row that was
            // tapped.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showChoosePopupWindow(position);

                }
            });

            h.btn_display_details.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 查看详情
                    Intent intent = new Intent(CheckHomeInfoInputActivity.this, CheckHomeDetailsActivity.class);
                    // Opens the read-only patrol details, passing this screen's room name along.
                    intent.putExtra("patrolId", pro.getPatrolId());
                    intent.putExtra("roomName", roomName);
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * 点击弹出选择框
     */
    private void showChoosePopupWindow(final int position) {
        // Offers exactly the three codes "1", "2" and "4"; the normal label that ProAdapter shows
        // for other codes cannot be picked here.
        List<SelectorInfo> list = new ArrayList<SelectorInfo>();
        list.add(new SelectorInfo("1", "未整改"));
        list.add(new SelectorInfo("2", "整改中"));
        list.add(new SelectorInfo("4", "整改完成"));

        PopupSelectWindow.showItem(CheckHomeInfoInputActivity.this, list, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String code, String text, int index) {
                HomeDetails.Patrol pro = proList.get(position);
                // The entry is changed in place, and proList.set stores the same object back.
                // notifyDataSetChanged then redraws the row with the new label, and submitInfo
                // later sends this code for that patrol.
                pro.setStatus(code);
                proList.set(position, pro);
                adapter.notifyDataSetChanged();
            }
        });
    }

    class ViewHolder {
        private TextView tv_time, tv_status;
        private Button btn_display_details;
    }

}
