/*
 * Loads the details of one record, identified by the rhId intent extra, and shows the customer
 * name and phone once the server answers. The main section stays hidden until a successful reply
 * fills it. Taps open the meter list or the problem list for the same rhId. The phone row asks for
 * the call permission, and the call itself is placed in onRequestPermissionsResult using the phone
 * number from the loaded details.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.MeterDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

/**
 * 房屋信息
 */
public class FormDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to TextHandler. Only this one request is sent from this screen.
     */
    private static final int GET_ROOM_DETAILS_CODE = 1;
    /**
     * Null until the first successful reply. The phone call in onRequestPermissionsResult reads
     * it.
     */
    private MeterDetails meterDetails;
    private TextView id_title_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_details);
        iniView();
    }

    private void iniView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("房屋信息");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_meter_read).setOnClickListener(this);
        $LinearLayout(R.id.ll_home_pro).setOnClickListener(this);
        $LinearLayout(R.id.ll_tel).setOnClickListener(this);

        $TextView(R.id.tv_room_name).setText(getIntent().getStringExtra("roomName"));
        // Made visible again only in the result-code-1 branch of onTextSuccess.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);

        getHomeInfo();
    }

    private void getHomeInfo(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("rhId", getIntent().getStringExtra("rhId"));
        params.put("simpleArgs", simpleArgs);
        L.d("TAG",simpleArgs.toString());
        HttpClientUtils.newClient().post("https://www.meterhub.example/rest/wy/rh/busiRh/getRhDetail", params, new TextHandler(GET_ROOM_DETAILS_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        dismissProgressDialog();
        L.d("房屋详情",content);
        // Parsed with MeterDetails as the entity type, so the cast below gets that class.
        // Declaring the variable with a wildcard is what makes the cast needed.
        ResultList<?> resultList = new Gson().fromJson(content, new TypeToken<ResultList<MeterDetails>>() {
        }.getType());
        if (resultList.getResultCode() == 1) {
            meterDetails = (MeterDetails) resultList.getResultEntity();
            $TextView(R.id.tv_use_name).setText(meterDetails.getRhAskCustName());
            $TextView(R.id.tv_use_tel).setText(meterDetails.getRhAskCustPhone());
            // An empty phone hides the call row. Otherwise the row gets the same click listener
            // that iniView already set.
            if (TextUtils.isEmpty(meterDetails.getRhAskCustPhone())){
                $LinearLayout(R.id.ll_tel).setVisibility(View.GONE);
            }else {
                $LinearLayout(R.id.ll_tel).setOnClickListener(this);
            }

            // An empty name hides only the name text, and the phone line can still show.
            if (TextUtils.isEmpty(meterDetails.getRhAskCustName())){
                $TextView(R.id.tv_use_name).setVisibility(View.GONE);
            }

            $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
        } else if (-3 == resultList.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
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
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_meter_read:
                // Both child screens get the same rhId extra that this screen was started with.
                Intent readIntent = new Intent(this,RoomMeterListActivity.class);
                readIntent.putExtra("rhId",getIntent().getStringExtra("rhId"));
                startActivity(readIntent);
                break;
            case R.id.ll_home_pro:
                Intent proIntent = new Intent(this,HomeProblemsListActivity.class);
                proIntent.putExtra("rhId",getIntent().getStringExtra("rhId"));
                startActivity(proIntent);
                break;
            case R.id.ll_tel:
                // Request code 100 is matched in onRequestPermissionsResult. Nothing is dialled
                // here; the call waits for the user's answer to come back.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CALL_PHONE}, 100);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // only place the call once the permission has been granted
        if(requestCode==100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // ACTION_CALL dials at once instead of opening the dialer, which is why the CALL_PHONE
            // permission is requested first. The number is the one loaded by getHomeInfo.
            Intent dialIntent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + meterDetails.getRhAskCustPhone()));
            startActivity(dialIntent);
        }
    }
}
