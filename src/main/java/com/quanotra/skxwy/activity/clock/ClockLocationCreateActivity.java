/*
 * Screen for creating or editing a clock-in point. On open it fetches the user's areas from the
 * server. When the launching intent carries a ClockPostion under "location", it also fetches that
 * point's details and switches to edit mode. Every server reply reaches onTextSuccess and is
 * routed by request code to the area-list, point-details or save-result case. The user picks an
 * area and a range of 100 to 1000 metres from popups. Tapping create copies the current coordinate
 * and status flags from ClockInMainFragment's static fields, validates the form and posts it
 * through submitLocation. A successful save returns RESULT_OK so the calling list reloads.
 */
package com.quanotra.skxwy.activity.clock;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ClockPostion;
import com.quanotra.skxwy.entity.ClockXq;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.fragment.ClockInMainFragment;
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

/**
 * 创建打卡点
 */
public class ClockLocationCreateActivity extends BaseActivity implements View.OnClickListener {


    /*定位信息提供者*/
    private LocationManager locationManager = null;
    /*定位信息提供者列表*/
    private List<String> providers = null;
    /*距离*/
    private String distance = "100";
    /*定位*/
    private Location location = null;
    private LocationClient mLocationClient;
    private String locationProvider = "";
    private Boolean isFirst = true;
    /**
     * Coordinate string sent as pointCoordinate; it is overwritten from
     * ClockInMainFragment.locationInfo on each create tap rather than filled in by this screen.
     */
    private String locationInfo = "";
    /**
     * Request codes handed to TextHandler and matched again in onTextSuccess to tell the three
     * replies apart, so the three values must stay distinct.
     */
    private static final int GET_MY_XQ_LIST_CODE = 1;
    private static final int CREATE_CLOCK_CODE = 2;
    /*打卡范围*/
    private String pointRange = "100";
    /*小区信息*/
    private List<ClockXq> mXqList;
    private TextView tv_distance;
    private TextView tv_xq_name;
    /*小区编号*/
    private String xqItem = "";
    private static final int GET_CLOCK_POSITION_INFO_CODE = 3;
    /**
     * Set from the intent extra when editing. Non-null means edit mode: the success toast changes,
     * optionType becomes MODIFY, and the area-list reply no longer overwrites the chosen area.
     * Once point details arrive, the server's record replaces the intent's copy.
     */
    private ClockPostion historyLocation;
    private EditText et_point_name;
    private CheckBox cb_exist_position;
    /**
     * Mirrors the check box; it only matters in edit mode, where true means the freshly obtained
     * coordinate replaces the stored one.
     */
    private Boolean existPosition = false;
    /**
     * Copied from ClockInMainFragment on each create tap; it must be true before a new coordinate
     * can be submitted.
     */
    private Boolean positionSuc=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_attendance);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        initView();

    }

    /**
     * Requests one point's details by id. The reply is handled under GET_CLOCK_POSITION_INFO_CODE,
     * which fills the name, range and area fields. No progress dialog is shown for this request.
     */
    public void getLocationInfo(String pointId) {
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
        // APPCache.user must already be set, because its token is read for every request this
        // screen makes.
        baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("pointId", pointId);
        // The point id is wrapped in a JSON object under simpleArgs, the same request shape that
        // submitLocation uses.
        baseRequestParams.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/clock/getClockPointInfo", baseRequestParams, new TextHandler(GET_CLOCK_POSITION_INFO_CODE, this));
    }

    private void initView() {
        TextView tv_centernt = (TextView) findViewById(R.id.id_title_center);
        tv_centernt.setText("创建打卡点");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.btn_create).setOnClickListener(this);
        et_point_name = $EditText(R.id.et_point_name);
        $LinearLayout(R.id.ll_xq_list).setOnClickListener(this);
        tv_distance = $TextView(R.id.tv_distance);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        $LinearLayout(R.id.ll_range).setOnClickListener(this);
        // The area list is requested in both create and edit modes, before the intent extras are
        // read.
        getXqList();
        cb_exist_position = (CheckBox) findViewById(R.id.cb_exist_position);
        // The box only appears in edit mode, and this listener just keeps existPosition equal to
        // its checked state.
        cb_exist_position.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    existPosition=true;
                }else{
                    existPosition=false;
                }
            }
        });
        // An extra named "location" holding a ClockPostion switches the screen to edit mode: the
        // title changes, the point's details are fetched and the check box becomes visible.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            historyLocation = (ClockPostion) bundle.getSerializable("location");
            if (historyLocation != null) {
                tv_centernt.setText("修改打卡点");
                getLocationInfo(historyLocation.getPointId());
                cb_exist_position.setVisibility(View.VISIBLE);
            }
        }
    }


    private void getXqList() {
        showProgressDialog("");
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
        baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/clock/getMyXqList", baseRequestParams, new TextHandler(GET_MY_XQ_LIST_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        // Dismissed for every reply, including the point-details request that did not show a
        // dialog.
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_MY_XQ_LIST_CODE:
                // Area list: on code 1 the first area becomes the default only for a new point.
                // For example, a list of three areas preselects item 0's code and name. In edit
                // mode the area comes from the point details instead.
                ResultList<ClockXq> resultList = gson.fromJson(content, new TypeToken<ResultList<ClockXq>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    mXqList = resultList.getResultList();
                    if (mXqList != null && mXqList.size() > 0 && historyLocation == null) {
                        xqItem = mXqList.get(0).getItemCode();
                        tv_xq_name.setText(mXqList.get(0).getItemName());
                    }
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case CREATE_CLOCK_CODE:
                // The save reply is parsed with the area-list type; only its result code and
                // message are read.
                ResultList<ClockXq> createResultList = gson.fromJson(content, new TypeToken<ResultList<ClockXq>>() {
                }.getType());
                if (createResultList.getResultCode() == 1) {
                    if (historyLocation != null) {
                        showShortToast("修改成功");
                    } else {
                        showShortToast("创建成功");
                    }
                    // RESULT_OK is what makes the management list reload in its onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == createResultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(createResultList.getResultMsg());
                }
                break;
            case GET_CLOCK_POSITION_INFO_CODE:
                // Point details: the server's record replaces the intent's copy, so a later submit
                // uses this record's pointId and stored coordinate.
                ResultList<ClockPostion> pointList = gson.fromJson(content, new TypeToken<ResultList<ClockPostion>>() {
                }.getType());
                if (pointList.getResultCode() == 1) {
                    historyLocation = pointList.getResultEntity();
                    if (historyLocation != null) {
                        // The submitted area id comes from getClockAreaId while the shown label
                        // comes from getOrgName.
                        xqItem = historyLocation.getClockAreaId();
                        et_point_name.setText(historyLocation.getPointName());
                        // The range is shown with a 米 suffix but stored bare; for example, 300
                        // displays as 300米 and is submitted as 300.
                        tv_distance.setText(historyLocation.getPointRange() + "米");
                        pointRange = historyLocation.getPointRange();
                        tv_xq_name.setText(historyLocation.getOrgName());
                    }
                } else if (-3 == pointList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(pointList.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("加载失败");
    }


    /**
     * Builds ten options from 100 to 1000 metres in steps of 100. Each option's id is the bare
     * number and its label adds 米; for example, i=3 gives id 300 and label 300米.
     */
    private void showChoosePopupWindow(String choose) {
        List<SelectorInfo> infos = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            infos.add(new SelectorInfo(String.valueOf(i * 100), i * 100 + "米"));
        }
        PopupSelectWindow.showItem(this, infos, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String s, String result, int position) {
                tv_distance.setText(result);
                // pointRange keeps the bare id rather than the label, matching what the server
                // returns in getPointRange.
                pointRange = s;
            }
        });

    }

    private void showXqChoosePopupWindow(String choose) {
        // Nothing happens until the area list has loaded with at least one entry.
        if (mXqList != null && mXqList.size() > 0) {
            PopupSelectWindow.showItem(this, changeXqSelectorInfo(mXqList), new PopupSelectWindow.OnSelectItemListener() {
                @Override
                public void selectedData(String s, String result, int position) {
                    $TextView(R.id.tv_xq_name).setText(result);
                    // The selected area's item code is the value submitLocation sends as xqId.
                    xqItem = s;
                }
            });
        }

    }

    /**
     * Maps each area to a selector entry whose id is the item code and whose label is the item
     * name, keeping list order.
     */
    private List<SelectorInfo> changeXqSelectorInfo(List<ClockXq> clockXqList) {
        List<SelectorInfo> selectorInfos = new ArrayList<>();
        for (int i = 0; i < clockXqList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(clockXqList.get(i).getItemCode());
            selectorInfo.setName(clockXqList.get(i).getItemName());
            selectorInfos.add(selectorInfo);
        }
        return selectorInfos;
    }

    /**
     * 获取GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    private boolean getGPSState(Context context) {
        // Reports only whether the GPS provider is enabled; network providers and permissions are
        // not checked.
        LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Posts the form with optionType ADD, or with MODIFY plus pointId when editing. A new point
     * always sends locationInfo. When editing, locationInfo is sent only while the box is checked;
     * otherwise the stored coordinate is resent unchanged. onClick's checks run before this is
     * called.
     */
    public void submitLocation() {
        showProgressDialog("");
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
        baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("xqId", xqItem);
        // The name is sent untrimmed, although onClick validates the trimmed text.
        jsonParam.put("pointName", et_point_name.getText().toString());
        jsonParam.put("pointRange", pointRange);
        if (historyLocation != null) {
            if (existPosition) {
                jsonParam.put("pointCoordinate", locationInfo);
            }else{
                jsonParam.put("pointCoordinate",historyLocation.getPointCoordinate());
            }
            jsonParam.put("optionType", "MODIFY");
            jsonParam.put("pointId", historyLocation.getPointId());
        }else{
            jsonParam.put("optionType", "ADD");
            jsonParam.put("pointCoordinate", locationInfo);
        }
        baseRequestParams.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/clock/createClockPoint", baseRequestParams, new TextHandler(CREATE_CLOCK_CODE, this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_create:
                // Location state is read at tap time from ClockInMainFragment's static fields, so
                // it reflects whatever that fragment last stored.
                locationInfo =ClockInMainFragment.locationInfo;
                isFirst=ClockInMainFragment.isFirst;
                positionSuc=ClockInMainFragment.positionSuc;

                // Checks run in order: name, then area, then location. The first failure shows its
                // toast and stops the submit.
                if (TextUtils.isEmpty(et_point_name.getText().toString().trim())) {
                    showShortToast("请填写打卡点名字");
                    return;
                }
                if (TextUtils.isEmpty(xqItem)) {
                    showShortToast("请选择项目");
                    return;
                }
                // These checks run when creating a point or while the box is checked. An empty locationInfo shows the
                // waiting message. After that, positionSuc must also be true.
                if (existPosition || historyLocation == null) {
                    if (TextUtils.isEmpty(locationInfo)){
                        showShortToast("正在获取定位请稍等...");
                        return;
                    }
                    if (TextUtils.isEmpty(locationInfo)) {
                        showShortToast("无法获取定位信息，请检查GPS和GPS权限是否开启");
                        return;
                    }
                    if(!positionSuc) {
                        showShortToast("无法获取定位信息，请检查GPS和GPS权限是否开启");
                        return;
                    }
                }
                submitLocation();
                break;
            case R.id.ll_range:
                showChoosePopupWindow("");
                break;
            case R.id.ll_xq_list:
                showXqChoosePopupWindow("");
                break;
        }
    }
}
