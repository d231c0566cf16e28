/*
 * Lets the user enter or correct the starting reading of one meter and send it to the server. The
 * opening intent carries the meter's id, kind, code, multiplier, type and any stored reading, and
 * initView shows them. The save button rejects a blank field; otherwise submitMeter posts the
 * meter id and the trimmed reading with the user's token. onTextSuccess then handles the reply:
 * code 1 returns RESULT_OK to the caller and closes, -3 broadcasts a close request and finishes,
 * and any other code shows the server's message.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

public class InputMeterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to TextHandler; only this one request is sent here, so neither callback branches on
     * the request code.
     */
    private static final int SUBMIT_METER_CODE = 1;
    private EditText et_input_meter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_meter);

        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.id_title_center);
        textView.setText("录入初始读数");
        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_title_left);
        imageButton.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        String meterId = getIntent().getStringExtra("meterId");
        String meterKind = getIntent().getStringExtra("meterKind");

        String meterCode = getIntent().getStringExtra("meterCode");
        // The key "countMultipl" is spelled exactly as RoomMeterListActivity puts it; both sides
        // must change together.
        String countMultiple = getIntent().getStringExtra("countMultipl");
        String meterType = getIntent().getStringExtra("meterType");
        String initNumber = getIntent().getStringExtra("initNumber");

        // Chooses the icon from the meter kind; a kind other than these three sets no image, so
        // the layout's own image stays.
        if ("water".equals(meterKind)) {
            $ImageView(R.id.iv_electric).setImageResource(R.drawable.icon_water_form);
        } else if ("electricity".equals(meterKind)) {
            $ImageView(R.id.iv_electric).setImageResource(R.drawable.icon_electric_form);
        } else if ("gas".equals(meterKind)) {
            $ImageView(R.id.iv_electric).setImageResource(R.drawable.icon_fire);
        }

        $TextView(R.id.tv_code).setText(meterCode);
        // Shown as a multiplier, so an extra of "10" displays as "×10".
        $TextView(R.id.tv_count_multiple).setText("×" + countMultiple);
        $TextView(R.id.tv_type).setText(meterType);
        et_input_meter = $EditText(R.id.et_input_meter);

        // Prefills a reading that is already stored so the user edits it; a null or empty extra
        // leaves the field blank.
        if (!TextUtils.isEmpty(initNumber)) {
            et_input_meter.setText(initNumber);
        }

        $Button(R.id.btn_save).setOnClickListener(this);
    }

    public void submitMeter() {
        // The dialog stays up until onTextSuccess or onTextFailure dismisses it.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam params = new JsonParam();
        params.put("meterId", getIntent().getStringExtra("meterId"));
        // Trimmed, so " 123 " is sent as "123"; onClick has already refused a value that trims to
        // empty.
        params.put("initNumber", et_input_meter.getText().toString().trim());
        requestParams.put("simpleArgs", params);
        // Log only the arguments, not the request carrying the token
        L.d("TAG", params.toString());
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/rh/busiRh/submitMeter", requestParams, new TextHandler(SUBMIT_METER_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        dismissProgressDialog();

        Gson gson = new Gson();
        // Only the result code and message are read, so the entity type is left as a wildcard.
        ResultList<?> resultList = gson.fromJson(content, new TypeToken<ResultList<?>>() {
        }.getType());
        if (resultList.getResultCode() == 1) {
            showShortToast("提交成功");
            // RESULT_OK makes the list screen's onActivityResult reload its meters.
            setResult(RESULT_OK);
            finish();
        }  else if (-3 == resultList.getResultCode()) {
            // Result code -3 sends an "ACTION_LINKLIST" broadcast with tab=close and closes this
            // screen instead of showing a message.
            Intent mIntent = new Intent("ACTION_LINKLIST");
            mIntent.putExtra("tab", "close");
            sendBroadcast(mIntent);
            finish();
        } else {
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_save:
                // Whitespace-only input counts as empty: it shows a prompt and no request is sent.
                if (TextUtils.isEmpty(et_input_meter.getText().toString().trim())) {
                    showShortToast("请输入初始读数");
                    return;
                }

                submitMeter();
                break;
        }
    }
}
