/*
 * Loads a room's outstanding fee items from the server, shows them in an expandable list grouped
 * by RoomArrear, lets the user tick single items or whole groups, can add a prepayment for a
 * chosen number of periods, and submits the selection as a fee order. Each request is posted with
 * a TextHandler tagged by a request code, and onTextSuccess dispatches on that code. Selection
 * state lives in the entities' isChoose strings, and each group's total lives in its totalMoney.
 * getTotalMoney adds those totals to preMone to give the amount shown. Most handlers read
 * mArrearList, so they expect the arrear request to have succeeded first. When an order is
 * created, CostOrderActivity opens, and a RESULT_OK it returns is passed up and closes this
 * screen.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.AssestCostExpandableListAdapter;
import com.quanotra.skxwy.entity.ArrearBean;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.CostPeriods;
import com.quanotra.skxwy.entity.FeeOrder;
import com.quanotra.skxwy.entity.HuZhuInfo;
import com.quanotra.skxwy.entity.PrePay;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.entity.RoomArrear;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class AssestCostActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView el_fee_list;
    /**
     * First AssestChoose row of type AppWyFeeReceive read from the local LitePal store; only its
     * xqId is used, in the prepay request.
     */
    private AssestChoose mAssest;
    private LinearLayout ll_cost_nums;
    private TextView tv_cost_periods;
    private Button btn_total;
    private Button btn_count;
    private LinearLayout ll_count_prepay;
    private TextView tv_prepay;
    private TextView tv_total;
    private TextView tv_name;
    private TextView tv_mobile;

    //获取房产欠费
    private static final int GET_ROOM_ARREAR_CODE = 1;
    //获得预缴
    private static final int GET_PRE_FEE_CODE = 2;
    //初始化订单
    private static final int INIT_ORDER_FEE_CODE = 3;
    //获取户主信息
    private static final int GET_HUZHU_INFO_CODE = 4;

    /**
     * Groups from the arrear request, null until that request succeeds. A group's isChoose is "0"
     * for none, "1" for some and "2" for all items ticked; an item's isChoose is "0" or "1".
     */
    private List<RoomArrear> mArrearList;
    private AssestCostExpandableListAdapter adapter;
    private Room room;
    /**
     * Items to submit, cleared and refilled by getAllPre on each press of the total button.
     */
    private List<ArrearBean> mPreArrearList = new ArrayList<>();
    /**
     * Distinct itemIds of mPreArrearList, in first-seen order, used to group dueIds per entity in
     * initOrder.
     */
    private List<String> entityIdList = new ArrayList<>();
    private List<String> mPreIdList = new ArrayList<>();
    private CheckBox cb_choose_all;
    /**
     * Prepay amount as a decimal string added into the displayed total; it must stay parseable by
     * BigDecimal, so the reset paths store "0" rather than an empty string.
     */
    private String preMone = "0.0";
    /**
     * True while a prepayment is applied, which switches btn_count from requesting a prepay to
     * cancelling it.
     */
    private Boolean isChecked = false;
    /**
     * Key chosen in the period popup, one of "1" to "24"; sent as prepayCount.
     */
    private String prepayCount = "";
    /**
     * Due items returned with the prepayment, appended to the selected arrears on submit.
     */
    private List<ArrearBean> resultPre = new ArrayList<>();
    private TextView tv_asset;

    /**
     * Householder data from the householder-info request; read when permission request 100 is
     * granted.
     */
    private HuZhuInfo resultEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_fee);
        // get(0) expects at least one saved record of this type, otherwise it throws
        // IndexOutOfBoundsException.
        mAssest = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class).get(0);
        // Views must exist before getData, because the response handlers write into them and into
        // room.
        initView();
        getData();
    }

    private void getData() {
        // Dismissed in onTextSuccess or onTextFailure, whichever the response reaches.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("roomId", getIntent().getStringExtra("room_id"));
        jsonParam.put("custId", getIntent().getStringExtra("cust_id"));
        requestParams.put("simpleArgs", jsonParam);
        // The reply comes back to onTextSuccess under GET_ROOM_ARREAR_CODE.
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/work/fee/getRoomArrear", requestParams, new TextHandler(GET_ROOM_ARREAR_CODE, this));
    }

    /**
     * Fetches the householder's name and mobile for the room; the reply overwrites the values
     * taken from the intent.
     */
    public void getHuZhuInfo() {
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("roomId", getIntent().getStringExtra("room_id"));
        requestParams.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/work/fee/getHuZhuInfo", requestParams, new TextHandler(GET_HUZHU_INFO_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        L.e("responseString1", "responseString1=" + responseString);
        // Dismissed for every request code, so each branch below runs with the dialog closed.
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_ROOM_ARREAR_CODE:
                ResultList<RoomArrear> result = gson.fromJson(responseString, new TypeToken<ResultList<RoomArrear>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    mArrearList = result.getResultList();
                    // A missing list becomes empty so initData and getTotalMoney can loop over it
                    // without a null check.
                    if (mArrearList == null) {
                        mArrearList = new ArrayList<>();
                    }
                    // The owed-fees label shows only when there is at least one group.
                    if (mArrearList == null || mArrearList.size() == 0) {
                        $TextView(R.id.tv_owe).setVisibility(View.GONE);
                    } else {
                        $TextView(R.id.tv_owe).setVisibility(View.VISIBLE);
                    }
                    // The adapter is built only once data exists, because its callbacks index into
                    // mArrearList.
                    initData();
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_HUZHU_INFO_CODE:
                ResultList<HuZhuInfo> resultList = gson.fromJson(responseString, new TypeToken<ResultList<HuZhuInfo>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    resultEntity = resultList.getResultEntity();
                    tv_name.setText(resultEntity.getCustName());
                    tv_mobile.setText(resultEntity.getMobile());
                    // room is updated too, so the order screen receives the server's name and
                    // mobile rather than the intent values.
                    room.setCustName(resultEntity.getCustName());
                    room.setMobile(resultEntity.getMobile());
                    // Replaces the listener from initView, so a tap now requests code 100, which
                    // dials resultEntity's mobile.
                    tv_mobile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AssestCostActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                        }
                    });
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_PRE_FEE_CODE:
                ResultList<PrePay> resut = gson.fromJson(responseString, new TypeToken<ResultList<PrePay>>() {
                }.getType());
                if (resut.getResultCode() == 1) {
                    // On success btn_count switches to cancel mode, and the amount and items are
                    // stored before the total is refreshed.
                    btn_count.setVisibility(View.VISIBLE);
                    ll_count_prepay.setVisibility(View.VISIBLE);
                    btn_count.setText("取消预缴");
                    btn_count.setTextColor(getResources().getColor(R.color.text_6));
                    isChecked = true;
                    PrePay entity = resut.getResultEntity();
                    preMone = entity.getDueAmount();
                    tv_prepay.setText(preMone);
                    resultPre = entity.getDueList();
                    getTotalMoney();
                } else if (-3 == resut.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // On failure the prepayment is cleared. The total is refreshed only when the
                    // arrear list exists, because getTotalMoney loops over it.
                    isChecked = false;
                    ll_count_prepay.setVisibility(View.GONE);
                    preMone = "0";
                    resultPre = new ArrayList<>();
                    if (mArrearList != null) {
                        getTotalMoney();
                    }
                    showShortToast(resut.getResultMsg());
                }
                break;
            case INIT_ORDER_FEE_CODE:
                ResultList<FeeOrder> re = gson.fromJson(responseString, new TypeToken<ResultList<FeeOrder>>() {
                }.getType());
                // The created order, the room and the ids from the intent go to CostOrderActivity.
                // Its result arrives in onActivityResult.
                if (re.getResultCode() == 1) {
                    FeeOrder order = re.getResultEntity();
                    showShortToast("提交成功");
                    Intent intent = new Intent(this, CostOrderActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("order_details", order);
                    intent.putExtras(mbundle);
                    intent.putExtra("room", room);
                    intent.putExtra("room_id", getIntent().getStringExtra("room_id"));
                    intent.putExtra("xqId", getIntent().getStringExtra("xqId"));
                    intent.putExtra("cust_id", getIntent().getStringExtra("cust_id"));
                    startActivityForResult(intent, 44);
                } else if (-3 == re.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(re.getResultMsg());
                }
                break;
        }

    }

    private void initData() {
        // The adapter shares mArrearList itself. The callbacks below change its entities in place
        // and then call notifyDataSetChanged.
        adapter = new AssestCostExpandableListAdapter(this, mArrearList);
        adapter.setOnSelectorLisener(new AssestCostExpandableListAdapter.OnSelectLisener() {
            @Override
            public void onChangeParentByChild(int groupposition) {
                Boolean isCheckAll = true;
                for (ArrearBean entity : mArrearList.get(groupposition).getDuelist()) {
                    if ("0".equals(entity.getIsChoose())) {
                        isCheckAll = false;
                        break;
                    }
                }
                Boolean isNoChoose = true;
                for (ArrearBean entity : mArrearList.get(groupposition).getDuelist()) {
                    if ("1".equals(entity.getIsChoose())) {
                        isNoChoose = false;
                        break;
                    }
                }
                if (isCheckAll) {
                    mArrearList.get(groupposition).setIsChoose("2");
                } else if (isNoChoose) {
                    mArrearList.get(groupposition).setIsChoose("0");
                } else {
                    mArrearList.get(groupposition).setIsChoose("1");
                }
                // The choose-all box is checked only when every group is "2"; an empty list also
                // counts as all chosen.
                Boolean isAllChoose = true;
                for (RoomArrear a : mArrearList) {
                    if (!"2".equals(a.getIsChoose())) {
                        isAllChoose = false;
                        break;
                    }
                }
                if (isAllChoose) {
                    cb_choose_all.setChecked(true);
                } else {
                    cb_choose_all.setChecked(false);
                }
                // The group total is recomputed before the redraw; getCountGroupMoney then
                // refreshes the overall total.
                getCountGroupMoney(groupposition);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChangeChild(int groupposition, int childposition, Boolean ischeck) {
                if (ischeck) {
                    mArrearList.get(groupposition).getDuelist().get(childposition).setIsChoose("1");
                } else {
                    mArrearList.get(groupposition).getDuelist().get(childposition).setIsChoose("0");
                }
                onChangeParentByChild(groupposition);
            }

            @Override
            public void onChangeParent(int groupposition, Boolean ischeck) {
                if (ischeck) {
                    mArrearList.get(groupposition).setIsChoose("2");
                    for (int i = 0; i < mArrearList.get(groupposition).getDuelist().size(); i++) {
                        mArrearList.get(groupposition).getDuelist().get(i).setIsChoose("1");
                    }
                } else {
                    mArrearList.get(groupposition).setIsChoose("0");
                    for (int i = 0; i < mArrearList.get(groupposition).getDuelist().size(); i++) {
                        mArrearList.get(groupposition).getDuelist().get(i).setIsChoose("0");
                    }
                }
                Boolean isAllChoose = true;
                for (RoomArrear a : mArrearList) {
                    if (!"2".equals(a.getIsChoose())) {
                        isAllChoose = false;
                        break;
                    }
                }
                if (isAllChoose) {
                    cb_choose_all.setChecked(true);
                } else {
                    cb_choose_all.setChecked(false);
                }
                getCountGroupMoney(groupposition);
                adapter.notifyDataSetChanged();
            }
        });
        el_fee_list.setAdapter(adapter);
        // Each group's totalMoney must parse as a decimal here, before any tick has recomputed it.
        getTotalMoney();
    }


    private void initView() {
        // Requires a Serializable "room" extra; getExtras() must not be null.
        room = (Room) getIntent().getExtras().getSerializable("room");
        ((TextView) findViewById(R.id.id_title_center)).setText("资产收费");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        cb_choose_all = $CheckBox(R.id.cb_choose_all);
        // Starts checked; it is re-evaluated only in the selection callbacks.
        cb_choose_all.setChecked(true);
        cb_choose_all.setOnClickListener(this);
        tv_name = $TextView(R.id.tv_name);
        tv_asset = $TextView(R.id.tv_asset);
        tv_asset.setText(room.getRoomName());
        tv_mobile = $TextView(R.id.tv_mobile);
        // The intent's name and mobile are shown and copied into room until householder info
        // replaces them.
        tv_name.setText(getIntent().getStringExtra("cust_name"));
        tv_mobile.setText(getIntent().getStringExtra("cust_mobile"));
        room.setCustName(getIntent().getStringExtra("cust_name"));
        room.setMobile(getIntent().getStringExtra("cust_mobile"));
        // Request code 101 leads to dialling the mobile passed in the intent.
        tv_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(AssestCostActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
            }
        });
        el_fee_list = findViewById(R.id.el_fee_list);
        ll_cost_nums = $LinearLayout(R.id.ll_cost_nums);
        ll_cost_nums.setOnClickListener(this);
        tv_cost_periods = $TextView(R.id.tv_cost_periods);
        tv_total = $TextView(R.id.tv_total);
        btn_total = $Button(R.id.btn_total);
        btn_total.setOnClickListener(this);
        btn_count = findViewById(R.id.btn_count);
        // Hidden until a prepay request succeeds, because it only cancels or recomputes an
        // existing period choice.
        btn_count.setVisibility(View.GONE);
        ll_count_prepay = $LinearLayout(R.id.ll_count_prepay);
        tv_prepay = $TextView(R.id.tv_prepay);
        btn_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isAllChecked = true;
                for (RoomArrear a : mArrearList) {
                    if (!"2".equals(a.getIsChoose())) {
                        isAllChecked = false;
                        break;
                    }
                }
                // The period label still holding its initial text means no period was chosen, so
                // only a toast is shown.
                if (!"请选择".equals(tv_cost_periods.getText().toString())) {
                    // Not applied yet: request the prepayment again with the stored period count.
                    if (!isChecked) {
                        getPrepay();
                        btn_count.setVisibility(View.VISIBLE);
                    } else {
                        // Cancelling resets the label, hides the prepay row and button, and
                        // restores the button text and colour.
                        tv_cost_periods.setText("请选择");
                        ll_count_prepay.setVisibility(View.GONE);
                        btn_count.setText("计算预缴");
                        btn_count.setVisibility(View.GONE);
                        btn_count.setTextColor(getResources().getColor(R.color.btn_blue));
                        // resultPre is emptied and preMone zeroed before the recount, so the total
                        // drops the prepayment.
                        if (resultPre != null) {
                            resultPre.clear();
                        }
                        preMone = "0";
                        getTotalMoney();
                        isChecked = false;
                    }
                } else {
                    showShortToast("请先选择预缴期数");
                }
            }
        });
        btn_total.setOnClickListener(this);
    }

    /**
     * Asks the server for the prepayment over prepayCount periods for this room as a Room asset.
     * xqId is added only when the local record was found.
     */
    public void getPrepay() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        JsonParam param = new JsonParam();
        requestParams.put("tokenId", APPCache.user.getTokenId());
        param.put("assetId", getIntent().getStringExtra("room_id"));
        param.put("assetKind", "Room");
        param.put("prepayCount", prepayCount);
        if (mAssest != null) {
            param.put("xqId", mAssest.getXqId());
        }
        requestParams.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/work/fee/getPreFee", requestParams, new TextHandler(GET_PRE_FEE_CODE, this));
    }

    /**
     * Sums the dueTotalAmount of ticked items with BigDecimal, which avoids binary rounding;
     * "12.50" plus "7.25" gives "19.75". The sum is stored as the group's totalMoney and the
     * overall total is refreshed.
     */
    public void getCountGroupMoney(int groupPosition) {
        BigDecimal countMinus = new BigDecimal("0");
        for (ArrearBean child : mArrearList.get(groupPosition).getDuelist()) {
            if ("1".equals(child.getIsChoose())) {
                BigDecimal minus = new BigDecimal(child.getDueTotalAmount());
                countMinus = countMinus.add(minus);
            }
        }
        mArrearList.get(groupPosition).setTotalMoney(countMinus.toString());
        getTotalMoney();
    }

    /**
     * Adds all group totals and preMone. Example: groups "19.75" and "0" with preMone "30.00" show
     * ¥49.75.
     */
    public void getTotalMoney() {
        BigDecimal countMinus = new BigDecimal("0");
        for (int i = 0; i < mArrearList.size(); i++) {
            BigDecimal minus = new BigDecimal(mArrearList.get(i).getTotalMoney());
            countMinus = countMinus.add(minus);
        }
        BigDecimal add = new BigDecimal(preMone);
        BigDecimal countALl = countMinus.add(add);
        tv_total.setText("¥" + countALl.toString());
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    /**
     * Offers 24 choices with keys "1" to "24"; each label is the number plus a suffix.
     */
    private void showChoosePopupWindow() {
        List<CostPeriods> chooses = new ArrayList<>();
        for (int i = 1; i < 25; i++) {
            chooses.add(new CostPeriods(String.valueOf(i), String.valueOf(i) + "期"));
        }
        PopupSelectWindow.showItem(this, changeSelectorInfo(chooses), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String data, int position) {
                // Picking a period replaces the label text, which lets btn_count act, and requests
                // the prepayment at once.
                prepayCount = key;
                tv_cost_periods.setText(data);
                getPrepay();
            }
        });
    }

    /**
     * Maps each CostPeriods key to the selector id and its data to the name, keeping the order.
     */
    private List<SelectorInfo> changeSelectorInfo(List<CostPeriods> data) {
        List<SelectorInfo> selectorInfos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(data.get(i).getKey());
            info.setName(data.get(i).getData());
            selectorInfos.add(info);
        }
        return selectorInfos;
    }

    /**
     * Collects ticked items from every group, then appends the prepay items. If the list is still
     * empty, only a toast appears and no order is sent.
     */
    public void getAllPre() {
        mPreArrearList.clear();
        if (mArrearList != null) {
            for (int i = 0; i < mArrearList.size(); i++) {
                for (int j = 0; j < mArrearList.get(i).getDuelist().size(); j++) {
                    ArrearBean entity = mArrearList.get(i).getDuelist().get(j);
                    if ("1".equals(entity.getIsChoose())) {
                        mPreArrearList.add(entity);
                    }
                }
            }
            // Prepay items follow the arrears, so their entities come last in the order details.
            mPreArrearList.addAll(resultPre);
        }
        if (mPreArrearList == null || mPreArrearList.size() == 0) {
            showShortToast("请选择缴费项");
        } else {
            initOrder();
        }

    }

    /**
     * Posts the order with the selected dues grouped by itemId. Example: (A,d1), (B,d2), (A,d3)
     * become entity A with fees d1 and d3, then entity B with fee d2.
     */
    public void initOrder() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam orderparam = new JsonParam();
        orderparam.put("custId", getIntent().getStringExtra("cust_id"));
        orderparam.put("busiType", "WY");
        orderparam.put("sceneType", "Payment");
        orderparam.put("assetId", getIntent().getStringExtra("room_id"));
        orderparam.put("assetType", "Room");
        JSONArray jsonArray = new JSONArray();
        // Rebuilt on each submit, so items left from a refused earlier submit are not sent again.
        entityIdList.clear();
        for (ArrearBean entity : mPreArrearList) {
            if (!entityIdList.contains(entity.getItemId())) {
                entityIdList.add(entity.getItemId());
            }
        }
        try {
            for (String id : entityIdList) {
                JSONObject object = new JSONObject();
                object.put("entityId", id);
                JSONArray array = new JSONArray();
                for (ArrearBean entity : mPreArrearList) {
                    // Each item needs a non-null itemId, since it is compared with equals against
                    // the collected ids.
                    if (id.equals(entity.getItemId())) {
                        JSONObject json = new JSONObject();
                        json.put("dueId", entity.getDueId());
                        array.put(json);
                    }
                }
                object.put("fees", array);
                jsonArray.put(object);
                L.e("orderDetails", "orderDetails=");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        orderparam.put("orderDetails", jsonArray);
        requestParams.put("orderValue", orderparam);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/work/fee/initOrder", requestParams, new TextHandler(INIT_ORDER_FEE_CODE, this));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cost_nums:
                showChoosePopupWindow();
                break;
            case R.id.btn_total:
                getAllPre();
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.cb_choose_all:
                // The checkbox has already toggled when onClick runs, so isChecked gives the new
                // state. Every group and item is set to match, and each group total is recomputed.
                if (cb_choose_all.isChecked()) {
                    for (int i = 0; i < mArrearList.size(); i++) {
                        mArrearList.get(i).setIsChoose("2");
                        for (int j = 0; j < mArrearList.get(i).getDuelist().size(); j++) {
                            mArrearList.get(i).getDuelist().get(j).setIsChoose("1");
                        }
                        getCountGroupMoney(i);
                    }
                } else {
                    for (int i = 0; i < mArrearList.size(); i++) {
                        mArrearList.get(i).setIsChoose("0");
                        for (int j = 0; j < mArrearList.get(i).getDuelist().size(); j++) {
                            mArrearList.get(i).getDuelist().get(j).setIsChoose("0");
                        }
                        getCountGroupMoney(i);
                    }
                }
                // One redraw after all groups are updated.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calling without the granted permission would throw a SecurityException
        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Code 100 comes from the householder-info listener and dials the server's mobile; code
        // 101 dials the mobile passed in the intent.
        if (requestCode == 100) {
            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + resultEntity.getMobile()));
            startActivity(call);
        } else if (requestCode == 101) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + getIntent().getStringExtra("cust_mobile")));
            startActivity(intent);
        }
    }


}
