/*
 * Looks up one piece of equipment by a typed code and opens its detail screen. The xqId comes from
 * the launching intent, and the submit button posts it with the trimmed code to the work-plan info
 * endpoint. The reply arrives in onTextSuccess, which does one of three things: opens
 * CheckeEquipmentInfoActivity, closes the screen on result code -3, or shows the server message. A
 * separate ll_light button switches the CameraManager singleton between openF and stopF.
 */
package com.quanotra.skxwy.activity.check;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.WorkPlanInfo;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.zxing.camera.CameraManager;

import cz.msebera.android.httpclient.Header;

public class CheckInputCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_CHECK_WORK_INFO_CODE = 1;
    private EditText edt_code;
    /**
     * Records which CameraManager call the ll_light button made last. false means the next tap
     * calls openF and true means it calls stopF. It starts false, so the first tap calls openF.
     */
    private boolean isOpan=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_input_code);
        initView();
    }

    private void initView() {
        $LinearLayout(R.id.ll_title_left).setOnClickListener(this);
        $Button(R.id.btn_put).setOnClickListener(this);
        edt_code=$EditText(R.id.edt_code);
        LinearLayout ll_light=(LinearLayout)findViewById(R.id.ll_light);
        ll_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOpan){
                    CameraManager.get().openF();
                    isOpan=true;
                }else{
                    CameraManager.get().stopF();
                    isOpan=false;
                }
            }
        });
    }

    /**
     * Posts the lookup. TextHandler is given GET_CHECK_WORK_INFO_CODE and this activity, and
     * onTextSuccess checks that code before acting. onTextSuccess also dismisses the progress
     * dialog shown here.
     */
    private void initData() {
        showProgressDialog("");
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param=new JsonParam();
        // If the launching intent has no xqId extra, getStringExtra yields null and that null is
        // what gets put here.
        param.put("xqId",getIntent().getStringExtra("xqId"));//小区
        param.put("obCode",edt_code.getText().toString().trim());//设备编号
        params.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.server.example/rest/om/workPlan/getWorkPlanInfo",params,new TextHandler(GET_CHECK_WORK_INFO_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson=new Gson();
        WorkPlanInfo result=gson.fromJson(response, new TypeToken<WorkPlanInfo>(){}.getType());
        if(requestCode==GET_CHECK_WORK_INFO_CODE){
            // Result code 1 means the lookup ran. The device counts as found only when
            // resultEntity exists and has a non-empty obId. In that case the whole WorkPlanInfo,
            // not only the entity, is passed on as the Serializable extra "equipInfo".
            if(result.getResultCode()==1){
                WorkPlanInfo.Equipment resultEntity=result.getResultEntity();
                if(resultEntity!=null && !TextUtils.isEmpty(resultEntity.getObId())){
                    Intent intent=new Intent(this,CheckeEquipmentInfoActivity.class);
                    Bundle b=new Bundle();
                    b.putSerializable("equipInfo",result);
                    intent.putExtras(b);
                    startActivity(intent);
                }else{
                    showShortToast("没有找到该设备");
                }
            }else if(-3==result.getResultCode()){
                Intent intent=new Intent("ACTION_LINKLIST");
                intent.putExtra("tab","close");
                sendBroadcast(intent);
                finish();
            }else{
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_title_left:
                finish();
                break;
            case R.id.btn_put:
                // Blank or whitespace-only input stops here. initData is only called below, so it
                // always sends a non-empty obCode.
                if(TextUtils.isEmpty(edt_code.getText().toString().trim())){
                    showShortToast("编号不能为空");
                    return;
                }
                initData();
                break;
        }
    }
}
