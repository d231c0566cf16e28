/*
 * Shows the rooms of the building chosen for fee collection, grouped by floor, with counts of
 * rooms in arrears, normal and not moved in. The chosen area and building come from the
 * AssestChoose row of type AppWyFeeReceive, read in onCreate and again in onActivityResult. A
 * building choice first goes through getAllow, whose true reply shows the filter row and calls
 * initData. initData loads the room list in two passes, first without fee info and then with it.
 * Changing the rb_mine filter reloads through initData, while a false permission reply empties the
 * screen through clearRooms.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ChooseBuildingActivity;
import com.quanotra.skxwy.adapter.MobileFeeExpandableListAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.CostFeeBean;
import com.quanotra.skxwy.entity.Floor;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MobileFeeHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The stored selection; its area and building ids go to the requests and its names fill the
     * header.
     */
    private AssestChoose mAssest;
    private TextView xq_name;
    private TextView xq_building;

    /**
     * Tags routed back to onTextSuccess; the two values must differ.
     */
    private static final int GET_ROOM_LIST_CODE = 0x01;
    private static final int GET_ALLOW_COSE = 0x02;

    private MobileFeeExpandableListAdapter adapter;
    private TextView tv_arrearage;
    private TextView tv_normal;
    private TextView tv_no_live;
    private TextView tv_loading;
    private LinearLayout ll_type;
    private RadioButton rb_mine;
    private View no_content;
    private List<Floor> mFloorsList;
    /**
     * 0 asks for the room list without fee info, 1 with it; onTextSuccess sets it to 1 for the
     * second pass and back to 0 afterwards.
     */
    private int needFeeInfo = 0;
    private ExpandableListView el_root_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_fee_home);

        // Needs at least one stored row of this type; the first one found is used.
        List<AssestChoose> assestChooses = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        mAssest = assestChooses.get(0);
        initView();
        // Without a building id no request is made and the room list stays empty.
        if (!TextUtils.isEmpty(mAssest.getBuildingId())) {
            getAllow(mAssest.getXqId());
        }
    }

    /**
     * 权限校验
     */
    private void getAllow(String xqId) {
        // With no cached user the check is skipped, so its reply never triggers a room list load.
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", xqId);
            HttpClientUtils.newClient().post("https://www.fee-service.example/rest/wy/work/fee/chkFeeRight", params, new TextHandler(GET_ALLOW_COSE, this));
        }
    }

    private void initData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // Without a selection the request carries only needFeeInfo and responsibleFlag.
        if (mAssest != null) {
            jsonParam.put("xqId", mAssest.getXqId());
            jsonParam.put("unitId", mAssest.getBuildingId());
        }
        jsonParam.put("needFeeInfo", String.valueOf(needFeeInfo));
        // responsibleFlag is "1" when rb_mine is checked, else "0".
        if (rb_mine.isChecked()) {
            jsonParam.put("responsibleFlag", "1");
        } else {
            jsonParam.put("responsibleFlag", "0");
        }
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post(
                "https://www.fee-service.example/rest/wy/work/fee/getRoomList", params, new TextHandler(
                        GET_ROOM_LIST_CODE, this));
    }

    @Override
    public void onTextFailure(int tag, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(tag, headers, responseString, throwable);
        // Either tag's failure shows the same load-failed toast.
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String response) {
        super.onTextSuccess(tag, headers, response);
        Gson gson = new Gson();
        switch (tag) {
            case GET_ROOM_LIST_CODE:
                ResultList<CostFeeBean> result = gson.fromJson(response,
                        new TypeToken<ResultList<CostFeeBean>>() {
                        }.getType());
                if (result.getResultCode() == 1) {
                    CostFeeBean costFeeBean = result.getResultEntity();
                    String arrearRoomNum = costFeeBean.getArrearRooms();
                    String normalNum = costFeeBean.getNormalRooms();
                    // This list object is also handed to the adapter, which lets clearRooms empty
                    // the shown rows in place.
                    mFloorsList = costFeeBean.getFloors();
                    tv_arrearage.setText("欠费（" + arrearRoomNum + "）");
                    tv_normal.setText("正常（" + normalNum + "）");
                    tv_no_live.setText("未入住（" + costFeeBean.getUnCheckRooms() + "）");
                    if (mFloorsList != null) {
                        adapter = new MobileFeeExpandableListAdapter(
                                this, mFloorsList, mAssest.getXqName(), mAssest.getXqId());
                        el_root_list.setAdapter(adapter);
                        // Every floor group is expanded so all rooms show without tapping.
                        for (int i = 0; i < mFloorsList.size(); i++) {
                            el_root_list.expandGroup(i);
                        }
                    }
                    if (mFloorsList == null || mFloorsList.size() == 0) {
                        no_content.setVisibility(View.VISIBLE);
                    } else {
                        no_content.setVisibility(View.GONE);
                    }
                    // Two-pass load: a first reply (needFeeInfo 0) with at least one floor sets it
                    // to 1, requests again and shows the loading label; the second reply resets it
                    // to 0 and hides the label. A first reply with no floors stops after one pass.
                    if (needFeeInfo == 0 && mFloorsList != null && mFloorsList.size() > 0) {
                        // 第一次加载完
                        needFeeInfo = 1;
                        initData();
                        tv_loading.setVisibility(View.VISIBLE);
                    } else {
                        needFeeInfo = 0;
                        tv_loading.setVisibility(View.GONE);
                    }
                } else {
                    // A result code of -3 broadcasts ACTION_LINKLIST with tab=close and closes
                    // this screen; other failures show the server message.
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
            case GET_ALLOW_COSE:
                // Parsed with a wildcard type and the entity cast to Boolean; a null entity leaves
                // the screen unchanged.
                ResultList<Boolean> allowEntity = gson.fromJson(response, new TypeToken<ResultList<?>>() {
                }.getType());
                if (allowEntity.getResultCode() == 1) {// success
                    if (allowEntity.getResultEntity() != null) {
                        if ((Boolean) allowEntity.getResultEntity()) {
                            ll_type.setVisibility(View.VISIBLE);
                            initData();
                        } else {
                            // Without fee rights the filter row is hidden and rooms and counts are
                            // cleared instead of loaded.
                            ll_type.setVisibility(View.GONE);
                            clearRooms();
                            showShortToast("该小区您没有收费权限");
                        }
                    }
                } else {
                    if (-3 == allowEntity.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(allowEntity.getResultMsg());
                    }
                }
                break;

            default:
                break;
        }
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        xq_name = $TextView(R.id.xq_name);
        xq_building = $TextView(R.id.xq_building);
        xq_name.setText(mAssest.getXqName());
        xq_building.setText(mAssest.getBuildingName());

        tv_arrearage = $TextView(R.id.tv_arrearage);
        tv_normal = $TextView(R.id.tv_normal);
        tv_no_live = $TextView(R.id.tv_no_live);
        tv_loading = $TextView(R.id.tv_loading);

        el_root_list = (ExpandableListView) findViewById(R.id.el_root_list);

        $RelativeLayout(R.id.rl_cost_history).setOnClickListener(this);
        $LinearLayout(R.id.ll_xq_choose).setOnClickListener(this);

        ll_type = $LinearLayout(R.id.ll_type);
        // Hidden until the permission check returns true.
        ll_type.setVisibility(View.GONE);

        rb_mine = (RadioButton) findViewById(R.id.rb_mine);
        no_content = findViewById(R.id.no_content);
        $TextView(R.id.tv_no_content).setText("没有房屋信息");
        // Fires when rb_mine is checked or unchecked, so each filter change reloads the rooms
        // using the current needFeeInfo.
        rb_mine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code, the chooser's 11 and the history's 66 alike, and rereads
        // the stored selection each time.
        List<AssestChoose> assestChooses = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        mAssest = assestChooses.get(0);
        xq_name.setText(mAssest.getXqName());
        xq_building.setText(mAssest.getBuildingName());
        // An empty building name clears the rooms; a building name together with RESULT_OK
        // rechecks permission, which in turn reloads the list.
        if (TextUtils.isEmpty(mAssest.getBuildingName())) {
            clearRooms();
        }
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mAssest.getBuildingName())) {
            getAllow(mAssest.getXqId());
        }
    }

    /** Empties the shown rooms and sets the three counts to 0. */
    private void clearRooms() {
        // Rows are cleared only once a list and adapter exist, but the three counts are reset to 0
        // either way.
        if (mFloorsList != null && adapter != null) {
            mFloorsList.clear();
            adapter.notifyDataSetChanged();
        }
        tv_arrearage.setText("欠费（0）");
        tv_normal.setText("正常（0）");
        tv_no_live.setText("未入住（0）");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_xq_choose:
                intent = new Intent(this, ChooseBuildingActivity.class);
                // The chooser is launched with order=3; its return is handled by onActivityResult.
                intent.putExtra("order", "3");
                startActivityForResult(intent, 11);
                break;
            case R.id.rl_cost_history:
                intent = new Intent(this, CostFeeHistoryActivity.class);
                // The history screen is given the current area id.
                intent.putExtra("XqId", mAssest.getXqId());
                startActivityForResult(intent, 66);
                break;
            default:
                break;
        }
    }
}
