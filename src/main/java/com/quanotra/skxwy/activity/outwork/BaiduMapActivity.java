/*
 * Runs an out-of-office sign-in screen on a Baidu map, in one of two modes chosen in onCreate by
 * the "signCoordinate" intent extra. With no extra, a LocationClient delivers a fix about every
 * second to MyBDLocationListener. The listener stores the fix in mLatitude/mLongtitude, draws it
 * as the location dot and centres the map once. The sign-in button then posts the stored fix to
 * the server, and onTextSuccess or onTextFailure handles the reply. With the extra, the activity
 * only drops a marker at the given "longitude,latitude" pair and hides the button.
 */
package com.quanotra.skxwy.activity.outwork;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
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

public class BaiduMapActivity extends BaseActivity implements View.OnClickListener{

    private MapView map_view;
    private BaiduMap mBaiduMap;
    /**
     * One bitmap serves both the fixed marker and the custom location-dot icon.
     */
    private BitmapDescriptor mNaviIcon;

    /**
     * Nothing in this class changes it, so the location dot is always drawn with direction 0.
     */
    private  float mCurrentX = 0.0f;
    private MyBDLocationListener mBDListener =null;
    private LocationClient mLocationClient =null;
    /**
     * Stays true until the first fix centres the camera; later fixes move the dot but leave the
     * camera where the user put it.
     */
    private boolean isFirstIn = true;
    private TextView iv_clock;

    /**
     * Hold the latest fix. They stay 0 until the first one arrives, and onClick reads 0 as "no fix
     * yet".
     */
    private double mLatitude = 0;
    private double mLongtitude = 0;
    private MyLocationConfiguration.LocationMode mLocaitonMode = MyLocationConfiguration.LocationMode.NORMAL;

    /**
     * Passed to TextHandler as the request id; the callbacks below receive it as their id
     * argument.
     */
    private static final int  WORK_CLOCK_CODE = 1;
    private String signCoordinate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("外出打卡");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        map_view = (MapView) findViewById(R.id.map_view);
        mBaiduMap = map_view.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 设置缩放级别
        MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.setMapStatus(u2);


        // 自定义Marker的样式
        mNaviIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

        iv_clock = $TextView(R.id.iv_clock);

        signCoordinate = getIntent().getStringExtra("signCoordinate");

        // An empty or absent extra selects live-location mode; only then is the LocationClient
        // created and the button enabled.
        if (TextUtils.isEmpty(signCoordinate)){
            initLocation();
            iv_clock.setVisibility(View.VISIBLE);
            iv_clock.setOnClickListener(this);
        }else{
            iv_clock.setVisibility(View.GONE);
            // Index 0 is longitude and index 1 latitude, the order clock() sends. For example,
            // "116.40,39.91" gives latitude 39.91 and longitude 116.40. A value without a comma
            // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException.
            String[] locationArray = signCoordinate.split(",");
            float latitude = Float.parseFloat(locationArray[1]);
            float longitude = Float.parseFloat(locationArray[0]);
            final LatLng ll = new LatLng(latitude, longitude);
            MarkerOptions ooA = new MarkerOptions().position(ll).icon(mNaviIcon).zIndex(5);
            Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
            mMarker.setExtraInfo(new Bundle());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);

        }

    }

    /**
     * Only creates and configures the client. onStart starts it, and onStart runs after onCreate.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mBDListener = new MyBDLocationListener();
        mLocationClient.registerLocationListener(mBDListener);

        LocationClientOption ops = new LocationClientOption();
        ops.setCoorType("bd09ll");
        ops.setIsNeedAddress(true);
        ops.setOpenGps(true);
        // Asks for a new fix about every 1000 ms, so the listener fires repeatedly, not once.
        ops.setScanSpan(1000);
        mLocationClient.setLocOption(ops);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enabled in both modes; setMyLocationData only draws a dot once this is on.
        mBaiduMap.setMyLocationEnabled(true);

        // In marker mode the client is never created, so the null check skips location entirely.
        if (null !=mLocationClient && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart() starts the client again when the screen returns.
        if (null != mLocationClient && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    /**
     * Sends tokenId from the cached user. simpleArgs carries the stored fix and the intent's
     * "wyId" extra, put under the key "wqId". The reply arrives asynchronously through
     * TextHandler.
     */
    public void clock() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(BaiduMapActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());


        JsonParam jsonParam = new JsonParam();
        // Longitude comes first: longitude 116.4 and latitude 39.9 are sent as "116.4,39.9".
        jsonParam.put("signCoordinate", mLongtitude+","+mLatitude);
        jsonParam.put("wqId", getIntent().getStringExtra("wyId"));

        params.put("simpleArgs", jsonParam);
        L.d("Tag", jsonParam.toString());

        HttpClientUtils.newClient().post("https://clock.example/rest/wy/clock/leave/waiChuSign", params, new TextHandler(WORK_CLOCK_CODE, this));
    }

    @Override
    public void onTextSuccess(int id, Header[] headers, String responseString) {
        super.onTextSuccess(id, headers, responseString);
        Gson gson = new Gson();
        // Parsed with a wildcard type because only the result code and message are read.
        ResultList<?> resultList = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        // A result code of 1 means signed in, and RESULT_OK goes back to the caller. A code of -3
        // broadcasts ACTION_LINKLIST with tab=close before closing. Any other code shows the
        // server's message.
        if(resultList.getResultCode()==1){
            showShortToast("签到成功");
            setResult(RESULT_OK);
            finish();
        }else if(-3 == resultList.getResultCode()){
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        }else{
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int id, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(id, headers, responseString, throwable);
        // The activity stays open after a failed request, so the user can tap again.
        showShortToast("签到失败");
    }

    class MyBDLocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {


            // Accuracy takes the fix's radius, so the dot's accuracy circle follows each new fix.
            MyLocationData locationData = new MyLocationData.Builder()
                    .direction(mCurrentX)
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();

            mBaiduMap.setMyLocationData(locationData);

            // These fields are what clock() sends, so a tap always posts the most recent fix.
            mLatitude = bdLocation.getLatitude();
            mLongtitude = bdLocation.getLongitude();

            // 设置自定义图标
            MyLocationConfiguration config = new MyLocationConfiguration(mLocaitonMode
                    , true, mNaviIcon );
            mBaiduMap.setMyLocationConfigeration(config);

            // Centring only on the first fix lets the user pan freely afterwards.
            if(isFirstIn){
                LatLng latLng = new LatLng(mLatitude, mLongtitude);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(mapStatusUpdate);

                isFirstIn = false;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        map_view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A static MapView setting, turned off as this map is torn down.
        MapView.setMapCustomEnable(false);
        // Null in marker mode. Otherwise the client is stopped and the listener removed, so no fix
        // reaches a destroyed map.
        if (null != mLocationClient) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mBDListener);
        }
        // Called last, after location updates have stopped.
        map_view.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.iv_clock:
                // Until the first fix arrives mLatitude is still 0, so a tap sends no request.
                if (mLatitude == 0&&mLatitude == 0){
                    return;
                }

                clock();
                break;
        }

    }
}
