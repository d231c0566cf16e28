/*
 * Form screen that creates, or edits, the record linking a customer to a room. The add or update
 * mode comes from the intent. In update mode the fields are filled from an OwerInfo extra. Two
 * dictionary lists are loaded from the server to drive the customer-type and relation-type
 * pickers. On confirm the input is validated and either the add or the modify request is posted.
 * Every request carries a request code, and onTextSuccess switches on it to store a dictionary
 * list in chooseMapList or to close with RESULT_OK. The pickers read only chooseMapList, so each
 * shows nothing until its dictionary response has succeeded.
 */
package com.quanotra.skxwy.activity.owerinfo;

import android.app.DatePickerDialog;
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
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.OwerInfo;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddOwnerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes tag each HTTP call and onTextSuccess dispatches on them, so every value must
     * stay distinct.
     */
    private static final int GET_CUST_TYPE_ITEM_CODE = 1;
    private static final int ASSET_REAL_TYPE_KE_CODE = 2;
    private static final int ADD_OWNER_CODE = 3;
    private static final int UPDATE_OWNER_CODE = 4;

    /**
     * Dictionary type names sent as DictType; they also serve as keys into chooseMapList and tell
     * showChoosePopupWindow which field a pick updates.
     */
    private static final String CUST_TYPE_KEY = "CustAsType";//客户类型
    private static final String ASSET_REAL_TYPE_KEY = "AssetRealType";//用户房屋关联关系类型

    private TextView tvCustType;//客户类型
    /**
     * Code posted as custType. It starts as individual so a form confirmed without opening the
     * picker still sends a value; a pick replaces it with the chosen item's code.
     */
    private String custType = "individual";//个人或公司
    private EditText etOwnerName;
    private EditText etPhone;
    private TextView tvRelationType;//关系类型
    /**
     * Relation code posted as realType. It is null until picked or prefilled, and the confirm
     * handler refuses to submit while it is empty.
     */
    private String realType;//房屋与用户关系类型
    private TextView tvEngrossBeginDate;//起始日期

    /**
     * Dictionary items per type key, filled asynchronously by onTextSuccess; a key stays absent
     * until its request succeeds.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<>();//可选择的类型集合
    /**
     * Either add or update, read from the intent; it selects the title, the prefill and which
     * endpoint confirm posts to.
     */
    private String type;
    /**
     * Set only in update mode; its custId identifies the record in the modify request.
     */
    private OwerInfo info;//修改业主信息时的实体类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_owner);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.id_title_center);
        tvTitle.setText("添加客户");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_cust_type).setOnClickListener(this);
        tvCustType = $TextView(R.id.tv_cust_type);
        tvCustType.setText("个人");
        etOwnerName = $EditText(R.id.et_owner_name);
        etPhone = $EditText(R.id.et_phone);
        $LinearLayout(R.id.ll_relation_type).setOnClickListener(this);
        tvRelationType = $TextView(R.id.tv_relation_type);

        $LinearLayout(R.id.ll_engrossBeginDate).setOnClickListener(this);
        tvEngrossBeginDate = $TextView(R.id.tv_engrossBeginDate);
        // Defaults the start date to today in yyyy-MM-dd, the same shape the date picker writes,
        // so the posted value has one format either way.
        tvEngrossBeginDate.setText(DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd"));
        //获取跳转页面传递过来的类型 是add还是update
        type = getIntent().getStringExtra("type");
        if (type.equals("update")) {
            tvTitle.setText("修改客户");
            $Button(R.id.btn_ok).setText("修改");
            info = (OwerInfo) getIntent().getSerializableExtra("owner_info");
            // Stored codes are mapped to display labels; an unrecognised customer type leaves the
            // individual default in place.
            if ("individual".equals(info.getCustType())) {
                tvCustType.setText("个人");
                custType = "individual";
            } else if ("company".equals(info.getCustType())) {
                tvCustType.setText("企业");
                custType = "company";
            }
            etOwnerName.setText(info.getUserName());
            etPhone.setText(info.getMobile());
            // An unrecognised user type leaves realType null, so the user must pick a relation
            // before confirm is accepted.
            if ("Owner".equals(info.getUserType())) {
                tvRelationType.setText("业主");
                realType = "Owner";
            } else if ("household".equals(info.getUserType())) {
                tvRelationType.setText("住户");
                realType = "household";
            } else if ("Relative".equals(info.getUserType())) {
                tvRelationType.setText("亲友");
                realType = "Relative";
            } else if ("Caller".equals(info.getUserType())) {
                tvRelationType.setText("访客");
                realType = "Caller";
            } else if ("Other".equals(info.getUserType())) {
                tvRelationType.setText("其他");
                realType = "Other";
            } else if ("Renter".equals(info.getUserType())) {
                tvRelationType.setText("租户");
                realType = "Renter";
            }
            tvEngrossBeginDate.setText(info.getEngrossBeginDate());
        }
        $Button(R.id.btn_ok).setOnClickListener(this);
        // Both dictionary requests fire on every open, in add and update mode alike, and their
        // responses may arrive in either order.
        getCustTypeItem();//获取客户类型
        getAssetRealTypeItem();//获取房屋用户关系类型

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                //判断用户有无填写姓名和手机号，以及选择关系类型 是否为空
                if (TextUtils.isEmpty(etOwnerName.getText().toString().trim())) {
                    showShortToast("请输入业主姓名");
                    return;
                }
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showShortToast("请输入手机号");
                    return;
                }
                if (etPhone.getText().toString().trim().length() != 11) {
                    showShortToast("请填写正确手机号");
                    return;
                }
                if (TextUtils.isEmpty(realType)) {
                    showShortToast("请选择关系类型");
                    return;
                }
                // This progress dialog is dismissed in the ADD_OWNER_CODE or UPDATE_OWNER_CODE
                // branch of onTextSuccess.
                showProgressDialog("");
                RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                params.put("tokenId", APPCache.user.getTokenId());
                params.put("custType", custType);
                params.put("custName", etOwnerName.getText().toString().trim());
                params.put("mobile", etPhone.getText().toString().trim());
                // The room id comes straight from the launching intent; nothing on this screen
                // changes it.
                params.put("roomId", getIntent().getStringExtra("roomId"));//房屋id
                params.put("realType", realType);
                params.put("engrossBeginDate", tvEngrossBeginDate.getText().toString().trim());
                if (type.equals("add")) {
                    HttpClientUtils.newClient().post("https://api.example/rest/wy/user/addAuthCust",params, new TextHandler(ADD_OWNER_CODE, this));
                } else if (type.equals("update")) {
                    // custId is added only for update, naming which customer record the modify
                    // request changes.
                    params.put("custId", info.getCustId());
                    HttpClientUtils.newClient().post("https://api.example/rest/wy/user/modifyAuthCust",params, new TextHandler(UPDATE_OWNER_CODE, this));
                }
                break;
            case R.id.ll_cust_type://选择客户类型 个人、企业
                showChoosePopupWindow(AddOwnerActivity.CUST_TYPE_KEY);
                break;
            case R.id.ll_relation_type://选择关系类型
                showChoosePopupWindow(AddOwnerActivity.ASSET_REAL_TYPE_KEY);
                break;
            case R.id.ll_engrossBeginDate://选择关系起始时间
                // The dialog opens on today's date, not on the date currently shown in the field.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(
                        this,
                        (view, year, monthOfYear, dayOfMonth) -> {
                            String month;//设置时间
                            String day;
                            // DatePickerDialog months are zero-based, so one is added, and both
                            // parts are zero-padded. For example, monthOfYear 0 and dayOfMonth 7
                            // produce the suffix -01-07.
                            monthOfYear++;
                            if (monthOfYear < 10)
                                month = "0" + monthOfYear;
                            else
                                month = String.valueOf(monthOfYear);
                            if (dayOfMonth < 10)
                                day = "0" + dayOfMonth;
                            else
                                day = String.valueOf(dayOfMonth);
                            String date = year + "-" + month + "-" + day;
                            tvEngrossBeginDate.setText(date);
                        },
                        c.get(Calendar.YEAR), // 传入年份
                        c.get(Calendar.MONTH), // 传入月份
                        c.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();  //显示对话框
                break;
        }
    }


    /**
     * 获取客户类型  个人或公司
     */
    private void getCustTypeItem() {
        // The token is added only when a user is cached; the request is sent either way.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jsonParam = new JsonParam();
        jsonParam.put("DictType", AddOwnerActivity.CUST_TYPE_KEY);//键
        jsonParam.put("ParentItemId", "");//上级类型
        // The dictionary query goes nested as a JsonParam under simpleArgs rather than as
        // top-level fields.
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getDictItemList",params, new TextHandler(GET_CUST_TYPE_ITEM_CODE, this));
    }


    /**
     * 获取房屋与用户关系类型
     */
    private void getAssetRealTypeItem() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("DictType", AddOwnerActivity.ASSET_REAL_TYPE_KEY);//键
        jsonParam.put("ParentItemId", "");//上级类型
        params.put("simpleArgs", jsonParam);
        // Same endpoint as getCustTypeItem. Only DictType and the request code differ, and that
        // code decides which map key the response is stored under.
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getDictItemList",params, new TextHandler(ASSET_REAL_TYPE_KE_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        super.onTextSuccess(requestCode, headers, result);
        // The body is parsed as a dictionary list before the switch, even for add and update
        // responses, which are parsed again with a wildcard type inside their own branches.
        Gson gson = new Gson();
        ResultList<DictItem> info = gson.fromJson(result, new TypeToken<ResultList<DictItem>>() {
        }.getType());
        switch (requestCode) {
            case GET_CUST_TYPE_ITEM_CODE://客户类型   个人或公司
                if (info.getResultCode() == 1) {
                    List<DictItem> list = info.getResultList();
                    // Stores the list for the customer-type picker; a later successful response
                    // replaces it.
                    chooseMapList.put(AddOwnerActivity.CUST_TYPE_KEY, list);
                } else if (info.getResultCode() == -3) {
                    // Any -3 result code sends the ACTION_LINKLIST broadcast with tab set to close
                    // and then finishes this screen; the same handling repeats in every branch.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(info.getResultMsg());
                }
                break;
            case ASSET_REAL_TYPE_KE_CODE://关系类型
                if (info.getResultCode() == 1) {
                    List<DictItem> list = info.getResultList();
                    chooseMapList.put(AddOwnerActivity.ASSET_REAL_TYPE_KEY, list);
                } else if (info.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(info.getResultMsg());
                }
                break;
            case ADD_OWNER_CODE://新增业主
                dismissProgressDialog();
                ResultList<?> info2 = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                if (info2.getResultCode() == 1) {
                    showShortToast("新增成功");
                    // RESULT_OK is set before finish so the launching screen receives it as the
                    // outcome.
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == info2.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(info2.getResultMsg());
                }
                break;
            case UPDATE_OWNER_CODE://修改业主
                dismissProgressDialog();
                ResultList<?> info3 = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                if (info3.getResultCode() == 1) {
                    showShortToast("修改成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == info3.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(info3.getResultMsg());
                }
                break;
        }
    }

    /**
     * 显示可选的item弹窗
     *
     * @param currentKey 当前的key：CustAsType:客户类型   AssetRealType：用户房屋关联关系类型
     */
    private void showChoosePopupWindow(String currentKey) {
        // A no-data toast appears when the key's list has not been stored, because its response is
        // pending or failed. A no-content toast appears when the list was stored but is empty.
        if (!chooseMapList.isEmpty() && chooseMapList.containsKey(currentKey)) {
            List<DictItem> keyItemList = chooseMapList.get(currentKey);
            if (keyItemList.size() != 0) {
                List<SelectorInfo> list = changeSelectorInfo(keyItemList);
                PopupSelectWindow.showItem(this, list, new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String id, String name, int position) {
                        // currentKey decides which field the picked item updates. The item's id is
                        // the dictionary code that gets submitted, while its name is only
                        // displayed.
                        if (CUST_TYPE_KEY.equals(currentKey)) {//客户类型
                            tvCustType.setText(name);
                            custType = id;
                        } else if (ASSET_REAL_TYPE_KEY.equals(currentKey)) {//关系类型
                            tvRelationType.setText(name);
                            realType = id;
                        }
                    }
                });
            } else {
                showShortToast("无内容");
            }
        } else {
            showShortToast("无数据");
        }
    }

    /**
     * 数据转换
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> list) {
        // Copies each item's code into id and its name into name in the same order, so popup
        // positions line up with the dictionary list.
        List<SelectorInfo> mList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getItemCode());
            info.setName(list.get(i).getItemName());
            mList.add(info);
        }
        return mList;
    }
}
