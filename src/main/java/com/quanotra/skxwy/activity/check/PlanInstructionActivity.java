/*
 * Shows a plan's instruction text. The text comes straight from the "planInstruction" extra or,
 * when that is empty and a "planId" extra is present, from the getPlanInfo endpoint. The reply is
 * read as a ResultEntity<String>, and its entity string fills tv_info.
 */
package com.quanotra.skxwy.activity.check;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

/**
 * 计划说明
 */

public class PlanInstructionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that lets onTextSuccess recognise the plan-info reply.
     */
    private final static int GET_PLAN_INSTRUCTION_CODE = 1;
    private TextView tv_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_instruction);
        String planId = getIntent().getStringExtra("planId");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("计划说明");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_info = $TextView(R.id.tv_info);
        String info = getIntent().getStringExtra("planInstruction");
        if (!TextUtils.isEmpty(info)) {
            tv_info.setText(info);
        } else {
            // With neither extra, no request is sent and tv_info keeps the layout's text.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("planId"))) {
                getInfo();
            }
        }
    }

    public void getInfo() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        // The plan id is sent as a plain simpleParam string, not wrapped in JSON.
        requestParams.put("simpleParam", getIntent().getStringExtra("planId"));
        HttpClientUtils.newClient().post("https://www.service.example/rest/om/workPlan/getPlanInfo", requestParams,
                new TextHandler(GET_PLAN_INSTRUCTION_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson = new Gson();
        // BaseActivity's httpRequest decides whether the reply is usable. When it returns false,
        // the method returns early and tv_info is left unchanged.
        boolean isDataOK = httpRequest(gson, response);
        if (!isDataOK) {
            return;
        }
        if (requestCode == GET_PLAN_INSTRUCTION_CODE) {
            Type type = new TypeToken<ResultEntity<String>>() {
            }.getType();
            ResultEntity<String> result = gson.fromJson(response, type);
            tv_info.setText(result.getResultEntity());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title's back area is handled; it closes the screen.
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
