/*
 * Shows the signed-in staff member's profile. onCreate sets up the title bar and hides the
 * content, then initData posts the cached token to the staff info endpoint. onTextSuccess parses
 * the reply, fills the fields, and only then wires the editable rows. Each row opens
 * UpdateInformationActivity for a result, and the shared staff field supplies the current value
 * passed to it.
 */
package com.quanotra.skxwy.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

/**
 * 个人资料
 * @ClassName: MyInformationActivity
 */
public class MyInformationActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request codes for the editor screen; onActivityResult does not compare them, so every
     * RESULT_OK return is handled the same way.
     */
    private static final int UPDATE_SEX = 1;
    private Staff staff;
    /**
     * Task id handed to TextHandler and passed back as taskId in onTextSuccess, where it is the
     * only id this screen acts on.
     */
    private static final int GET_STAFF_INFO_COSE = 111;
    private static final int UPDATE_PHONE1 = 2;
    private static final int UPDATE_PHONE2 = 3;
    private static final int UPDATE_ADDRESS = 4;
    private static final String ACTION_REFRESH_INFORMATION = "REFRESH_INFORMATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_information);
        initView();
        initData();
    }

    public void initData() {
        // With no cached user nothing is posted, so the content section stays hidden as initView
        // left it.
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            HttpClientUtils.newClient().post("https://service.example/rest/wy/user/getStaffInfo", params, new TextHandler(GET_STAFF_INFO_COSE, this));
        }
    }

    @Override
    public void onTextSuccess(int taskId, Header[] headers, String responseString) {
        super.onTextSuccess(taskId, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The reply is parsed before the task id is checked; the TypeToken subclass keeps the
        // generic Staff argument so Gson can build the entity inside ResultList.
        ResultList<Staff> rList = gson.fromJson(responseString, new TypeToken<ResultList<Staff>>() {
        }.getType());
        if (taskId == GET_STAFF_INFO_COSE) {
            // Result code 1 fills the screen, -3 broadcasts ACTION_LINKLIST with tab set to close,
            // and any other code shows the server's message.
            if (1 == rList.getResultCode()) {
                staff = (Staff) rList.getResultEntity();
                $LinearLayout(R.id.ll_mian).setVisibility(View.VISIBLE);
                $TextView(R.id.tv_name).setText(staff.getStaffName());
                // Only the strings woman and man are mapped to labels; any other value leaves the
                // sex text as the layout set it.
                if ("woman".equals(staff.getSex())) {
                    $TextView(R.id.tv_sex).setText("女");
                } else if ("man".equals(staff.getSex())) {
                    $TextView(R.id.tv_sex).setText("男");
                }
                $TextView(R.id.tv_phone_num).setText(staff.getMobile());
                $TextView(R.id.tv_phone_num2).setText(staff.getTel());
                // Row listeners are attached only here, after staff has been assigned, so the
                // staff reads in onClick follow a successful load.
                $LinearLayout(R.id.ll_phone2).setOnClickListener(this);
                $TextView(R.id.tv_address).setText(staff.getAddress());
                $TextView(R.id.tv_work_date).setText(staff.getRzDate());
                $TextView(R.id.tv_department).setText(staff.getTopOrgName());
                $TextView(R.id.tv_work).setText(staff.getPositionName());
                $LinearLayout(R.id.ll_sex).setOnClickListener(this);
                $LinearLayout(R.id.ll_phone1).setOnClickListener(this);
                $LinearLayout(R.id.rl_address).setOnClickListener(this);
            } else if (-3 == rList.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
            } else {
                showShortToast(rList.getResultMsg());
            }
        }
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("我的资料");
        ((ImageButton) findViewById(R.id.btn_title_left))
                .setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        // Kept hidden until the first successful profile reply makes it visible.
        $LinearLayout(R.id.ll_mian).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any editor triggers a fresh fetch of the whole profile instead of
        // reading the returned resultInfo; other result codes leave the display unchanged.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_sex://性别
                intent = new Intent(this, UpdateInformationActivity.class);
                intent.putExtra("title", "修改性别");
                // Each case passes the row's current value as info; only the phone case adds type
                // mobile, which the editor uses to switch to numeric input.
                intent.putExtra("info", staff.getSex());
                startActivityForResult(intent, UPDATE_SEX);
                break;
            case R.id.ll_phone1://电话
                intent = new Intent(this, UpdateInformationActivity.class);
                intent.putExtra("title", "修改电话");
                intent.putExtra("info", staff.getMobile());
                intent.putExtra("type", "mobile");
                startActivityForResult(intent, UPDATE_PHONE1);
                break;
            case R.id.ll_phone2://其他方式
                intent = new Intent(this, UpdateInformationActivity.class);
                intent.putExtra("title", "修改其他联系方式");
                intent.putExtra("info", staff.getTel());
                startActivityForResult(intent, UPDATE_PHONE2);
                break;
            case R.id.rl_address://地址
                intent = new Intent(this, UpdateInformationActivity.class);
                intent.putExtra("title", "修改地址");
                intent.putExtra("info", staff.getAddress());
                startActivityForResult(intent, UPDATE_ADDRESS);
                break;
        }
    }
}
