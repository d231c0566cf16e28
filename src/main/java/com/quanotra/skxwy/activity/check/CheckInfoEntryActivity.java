/*
 * Collects a work-plan entry (attribute values, remarks, repair staff, company and photos) and
 * posts it to the work-plan service. initView picks a mode from the taskType extra. An empty type
 * or INSPECT loads an attribute list into mList, which InfoAdapter renders as editable rows. The
 * other types show a free-form remark form at once. Every request goes through a TextHandler
 * tagged with a request code, and onTextSuccess and onTextFailure dispatch on that code. Photos
 * live in dataList beside a "000000" marker entry that acts as the add slot. On submit the checked
 * list is handed to startUpImage through baseImgList, and endUpImg and mHandler both end in
 * submitInfo, which sends attrList and baseNetList.
 */
package com.quanotra.skxwy.activity.check;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Company;
import com.quanotra.skxwy.entity.OptionItem;
import com.quanotra.skxwy.entity.PlanAttr;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Also the grid's click and long-click listener, and the OSS upload callback whose three methods
 * here have empty bodies.
 */
public class CheckInfoEntryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener,
        OSSUitls.OSSUploadCallback {
    /**
     * Request code for the staff chooser; onActivityResult reads the chosen Staff from the
     * "choose_staff" extra only when the result is RESULT_OK.
     */
    protected static final int CHOOSE_PERSON_CODE = 10000;

    private LinearLayout ll_main;

    private TextView tv_stop_reason;
    private TextView tv_other_plan;

    private LinearLayout ll_inside_person;
    private LinearLayout ll_person_choose;
    private LinearLayout ll_campany;
    private TextView tv_campany;

    private ImageView iv_inside_head;

    private TextView tv_inside_name;
    private EditText et_info_details;

    private ListView lv_info;
    private InfoAdapter adapter;
    private GridView gv_imagelist;

    private Button btn_submit;

    /**
     * An empty value selects the plan-attribute mode. initView handles STOP, START, SCRAP, REPAIR,
     * LGSMT, REVOKE, IMDMT and INSPECT, and any other non-empty value gets the free-form form
     * under the default title.
     */
    private String taskType;//工单类型

    /**
     * Both attribute-list requests use this code, so onTextSuccess parses their answers the same
     * way.
     */
    private static final int GET_WORK_PLAN_ATTR_CODE = 1;//根据设备分类获取任务属性
    private static final int GET_SUBMIT_CHECK_INFO_CODE = 2;//提交维保信息
    private static final int GET_COMPANY_CODE = 3;//获取维保单位

    private CheckBox cb_repair;
    /**
     * Flipped by the cb_repair listener and sent as flagRepair by submitInfo; in the plan branch
     * of onClick, "0" makes a chosen repair staff mandatory.
     */
    private String flagRepair = "1";//是否是内部维修 0是表示是



    /**
     * Attribute rows from the server, null until the attribute answer arrives. InfoAdapter,
     * showTime, showChoosePopupWindow and the submit checks all index into it and change its items
     * in place.
     */
    private List<PlanAttr> mList;

    /**
     * Holds the list returned by OSSUitls.asyncUploadFiles in MyThread.run.
     */
    private List<String> asyncUploadFiles;

    /**
     * Incremented for each photo taken and decremented on each long-press removal; while it is
     * below uploadMaxCount (9) the add marker is offered again.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;

    /**
     * One of the ids Plan, Repair or Accident picked in showChooseStopReason; a STOP submit is
     * refused while it is empty.
     */
    private String stopReasonId;

    /**
     * Set from the staff chooser result; its staff id is sent as repairUser only when it is
     * non-null.
     */
    private Staff chooseStaff;

    /**
     * Filled from the company answer only when resultCode is 1; showCompany builds its popup from
     * it.
     */
    private List<Company> companyList;

    /**
     * Stays null until a company is picked in showCompany, and is sent as companyId either way.
     */
    private String companyId;
    /**
     * Permission flag returned by getExternalStorage and getCamera; the permission callbacks
     * update it after the dialog closes.
     */
    private boolean cameraStorage = false;
    /**
     * First stored asset of type AppWyOB, or null when none is stored.
     */
    private AssestChoose mAssest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info_entry);
        // The first stored AssestChoose of type AppWyOB supplies the xqId that getCompany sends.
        // If none is stored, mAssest stays null and no xqId is sent.
        List<AssestChoose> assestChooseList = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
        if (assestChooseList !=null && assestChooseList.size() !=0){
            mAssest = assestChooseList.get(0);
        }
        initView();
    }

    private void initView() {
        TextView tv_center = (TextView) findViewById(R.id.id_title_center);
        tv_center.setText("维护信息录入");

        ImageButton ib_left = (ImageButton) findViewById(R.id.btn_title_left);
        ib_left.setVisibility(View.VISIBLE);
        // The title's left area is clickable and onClick finishes the activity for it.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        tv_other_plan = $TextView(R.id.tv_other_plan);

        btn_submit = $Button(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText("提交");
        ll_main = $LinearLayout(R.id.ll_main);
        // Hidden at first: the free-form modes show the form and submit button below, while the
        // attribute modes wait for onTextSuccess to show them.
        ll_main.setVisibility(View.GONE);
        btn_submit.setVisibility(View.GONE);

        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        et_info_details = $EditText(R.id.et_info_details);
        lv_info = $ListView(R.id.lv_info);
        cb_repair = (CheckBox) findViewById(R.id.cb_repair);
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        // Shown only while cb_repair is checked or for REPAIR.
        ll_inside_person.setVisibility(View.GONE);

        ll_person_choose = $LinearLayout(R.id.ll_person_choose);

        ll_campany = $LinearLayout(R.id.ll_campany);
        ll_campany.setOnClickListener(this);

        tv_campany = $TextView(R.id.tv_campany);

        ll_person_choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckInfoEntryActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_CODE);
            }
        });

        // Checking marks the entry as internal repair ("0") and shows the staff and company rows;
        // unchecking sets "1" and hides both again.
        cb_repair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flagRepair = "0";
                    ll_inside_person.setVisibility(View.VISIBLE);
                    ll_campany.setVisibility(View.VISIBLE);
                } else {
                    flagRepair = "1";
                    ll_inside_person.setVisibility(View.GONE);
                    ll_campany.setVisibility(View.GONE);
                }

            }
        });

        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // dataList starts with only the marker entry, which onItemClick treats as a request to
        // take a photo.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        taskType = getIntent().getStringExtra("taskType");
        $LinearLayout(R.id.ll_stop_reason).setVisibility(View.GONE);
        tv_stop_reason = $TextView(R.id.tv_stop_reason);
        tv_stop_reason.setOnClickListener(this);

        // With no taskType the plan attributes of the instanceId extra are loaded, and the form
        // stays hidden until that answer arrives.
        if (TextUtils.isEmpty(taskType)) {
            $LinearLayout(R.id.ll_on_plan).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
            canChoosePhone = false;
            initData();
        } else {
            $LinearLayout(R.id.ll_on_plan).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
            ll_main.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            // Only STOP shows the stop-reason row, which opens showChooseStopReason when tapped.
            if ("STOP".equals(taskType)) {
                tv_center.setText("停机");
                $LinearLayout(R.id.ll_stop_reason).setVisibility(View.VISIBLE);
            } else if ("START".equals(taskType)) {
                tv_center.setText("开机");
            } else if ("SCRAP".equals(taskType)) {
                tv_center.setText("报废");
            } else if ("REPAIR".equals(taskType)) {
                // REPAIR shows the company and staff rows without the checkbox, and onClick then
                // requires a chosen staff.
                tv_center.setText("报修");
                ll_campany.setVisibility(View.VISIBLE);
                ll_inside_person.setVisibility(View.VISIBLE);
            } else if ("LGSMT".equals(taskType)) {
                tv_center.setText("大修");
            } else if ("REVOKE".equals(taskType)) {
                tv_center.setText("撤管");
            } else if ("IMDMT".equals(taskType)) {
                tv_center.setText("中修");
            } else if("INSPECT".equals(taskType)) {
                tv_center.setText("检查");
                $LinearLayout(R.id.ll_on_plan).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
                ll_main.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
                getInfoList();
            }
        }
        // Runs in every mode, so the company list can arrive before the company row is tapped.
        getCompany();

    }

    /**
     * Sends the typeId extra, plus xqId only when mAssest was found in onCreate; the answer comes
     * back under GET_COMPANY_CODE.
     */
    private void getCompany() {
        String tpyeId = getIntent().getStringExtra("typeId");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        if (mAssest != null) {
            jsonParam.put("xqId", mAssest.getXqId());
        }
        jsonParam.put("typeId", tpyeId);
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.workplan-service.example/rest/om/workPlan/companyList", params, new TextHandler(GET_COMPANY_CODE, this));
    }

    /**
     * Loads the attributes of a single item by the obId extra, answered under the same code as
     * initData.
     */
    private void getInfoList() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("obId", getIntent().getStringExtra("obId"));
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.workplan-service.example/rest/om/workPlan/getObAttrList", params, new TextHandler(GET_WORK_PLAN_ATTR_CODE, this));
    }

    /**
     * Loads the plan attributes of the instanceId extra and shows a progress dialog that
     * onTextSuccess or onTextFailure dismisses.
     */
    private void initData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("instanceId", getIntent().getStringExtra("instanceId"));
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.workplan-service.example/rest/om/workPlan/getWorkPlanAttrList", params, new TextHandler(GET_WORK_PLAN_ATTR_CODE, this));
    }

    /**
     * Builds simpleArgs from the intent extras and the form state; stopReason and companyId go in
     * even when they are still null.
     */
    private void submitInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("instanceId", getIntent().getStringExtra("instanceId"));
        jsonParam.put("obId", getIntent().getStringExtra("obId"));
        jsonParam.put("flagRepair", flagRepair);
        if (chooseStaff != null) {
            jsonParam.put("repairUser", chooseStaff.getStaffId());
        }
        jsonParam.put("taskType", taskType);
        jsonParam.put("stopReason", stopReasonId);
        jsonParam.put("taskInfo", et_info_details.getText().toString().trim());
        jsonParam.put("companyId", companyId);
        params.put("simpleArgs", jsonParam);

        // attrList

        if (mList != null) {
            // Each PlanAttr becomes one object with attrId and attrValue in list order, so two
            // attributes give a two-element array; a JSONException is only printed and the object
            // is still added.
            JSONArray jsonArr = new JSONArray();

            for (PlanAttr attr : mList) {
                JSONObject json = new JSONObject();
                try {
                    json.put("attrId", attr.getAttrId());
                    json.put("attrValue", attr.getAttrValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArr.put(json);
            }

            params.put("attrList", jsonArr);
        }

        // Uploaded image references are attached only when baseNetList holds at least one entry.
        if (baseNetList != null && baseNetList.size() > 0) {
            params.put("imgList", JsonList.toJsonList(baseNetList));
        }
        // The answer comes back under GET_SUBMIT_CHECK_INFO_CODE.
        HttpClientUtils.newClient().post("https://www.workplan-service.example/rest/om/workPlan/submitWorkPlan", params, new TextHandler(GET_SUBMIT_CHECK_INFO_CODE, this));
    }

    @Override
    public void onTextSuccess(int request, Header[] headers, String str) {
        super.onTextSuccess(request, headers, str);
        dismissProgressDialog();
        Gson gs = new Gson();
        // Restores the add marker that onClick removed before uploading, so the grid keeps its add
        // slot after any answer.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }

        switch (request) {

            // The form and submit button are shown whatever the result code is.
            case GET_WORK_PLAN_ATTR_CODE:
                ll_main.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.VISIBLE);

                ResultList<PlanAttr> planAttResultList = gs.fromJson(str, new TypeToken<ResultList<PlanAttr>>() {
                }.getType());
                if (planAttResultList.getResultCode() == 1) {

                    mList = planAttResultList.getResultList();

                    // lv_info is made visible only for a non-empty list.
                    if (mList != null && mList.size() > 0) {
                        lv_info.setVisibility(View.VISIBLE);
                    }
                    adapter = new InfoAdapter();
                    lv_info.setAdapter(adapter);
                } else if (-3 == planAttResultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(planAttResultList.getResultMsg());
                }
                break;

            case GET_SUBMIT_CHECK_INFO_CODE:
                ResultList<?> resultList = gs.fromJson(str, new TypeToken<ResultList<?>>() {
                }.getType());
                // Only result code 1 reports success and returns RESULT_OK to the caller; any
                // other code except -3 shows the server message and leaves the form open for
                // another try.
                if (resultList.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                }  else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    if (!dataList.contains("000000")) {
                        dataList.add("000000");
                    }
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_COMPANY_CODE:
                // When httpRequest returns false, the rest of this case is skipped and companyList
                // keeps its earlier value.
                if (!httpRequest(gs, str)) {
                    return;
                }

                ResultList<Company> compnayList = gs.fromJson(str, new TypeToken<ResultList<Company>>() {
                }.getType());
                if (compnayList.getResultCode() == 1) {
                    companyList = compnayList.getResultList();
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int request, Header[] headers, String str, Throwable throwable) {
        super.onTextFailure(request, headers, str, throwable);
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        // Every failed request gets the same toast, whichever request code it carried.
        showShortToast("请求失败");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PERSON_CODE && data != null) {
                Bundle bundle = data.getExtras();
                // The chooser puts the Staff under "choose_staff"; its icon and name fill the
                // staff row, and the name switches to the filled-in text colour.
                Staff staff = (Staff) bundle.getSerializable("choose_staff");
                ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                tv_inside_name.setText(staff.getStaffName());
                tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                chooseStaff = staff;
            }
        }
        // 1011: result of the image preview screen
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            List<String> imgUrls = data.getStringArrayListExtra("imgUrl");
            if (imgUrls != null) {
                dataList.addAll(imgUrls);
            }
        }
        // The add marker is added again only below the limit; with uploadFileCount at 9 no add
        // slot is shown.
        if (uploadFileCount < uploadMaxCount && !dataList.contains("000000")) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    /**
     * With no company list or an empty one, a toast is shown instead of the popup.
     */
    public void showCompany() {
        List<SelectorInfo> selectList = new ArrayList<>();
        if(companyList != null){
            for (Company company : companyList) {
                selectList.add(new SelectorInfo(company.getCompanyId(), company.getCompanyName()));
            }
        }
        if(selectList.size() == 0){
            showShortToast("无可选维保单位");
            return;
        }
        // The picked company's name is shown and its id kept for submitInfo.
        PopupSelectWindow.showItem(this, selectList, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String id, String value, int position) {
                tv_campany.setText(value);
                companyId = id;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_submit:
                // Free-form branch for a non-empty type other than INSPECT. It checks, in order,
                // the STOP reason, the REPAIR staff and a non-blank remark, and stops at the first
                // failure.
                if (!TextUtils.isEmpty(taskType) && !"INSPECT".equals(taskType)) {
                    if ("STOP".equals(taskType) && TextUtils.isEmpty(stopReasonId)) {
                        showShortToast("请选择停机原因");
                        return;
                    }
                    if ("REPAIR".equals(taskType) && chooseStaff == null) {
                        showShortToast("请选择故障处理人");
                        return;
                    }
                    if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
                        showShortToast("请输入备注信息");
                        return;
                    }
                    // The marker is removed so that only real photos reach the upload.
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
                        showShortToast("请拍摄至少一张照片");
                        dataList.add("000000");
                        dismissProgressDialog();
                        return;
                    }
                    // baseImgList now refers to the same list object as dataList, not a copy.
                    baseImgList = dataList;

                    startUpImage();
                } else {
                            // This branch covers the plan path and INSPECT. Each visible ListView
                            // row is matched to the mList item at its adapter position. Text and
                            // Number values are copied from that row's EditText into the
                            // attribute, and blank input leaves the stored value unchanged.
                            boolean falg = true;
                            for (int i = 0; i < lv_info.getChildCount(); i++) {
                                ViewGroup layout = (ViewGroup) lv_info.getChildAt(i);
                                EditText editText;
                                // Child views cover only the visible rows, so the position is
                                // offset: with the first visible position 3, child 0 maps to mList
                                // index 3.
                                int index = lv_info.getFirstVisiblePosition() + i;
                                PlanAttr attr = mList.get(index);
                                // Only Text and Number rows are read here; Date and Radio values
                                // were already stored by showTime and showChoosePopupWindow.
                                if ("Text".equals(attr.getAttrType()) || "Number".equals(attr.getAttrType())) {
                                    for (int j = 0; j < layout.getChildCount(); j++) {
                                        View child = layout.getChildAt(j);
                                        if (child instanceof EditText) {
                                            editText = (EditText) child;
                                            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                                attr.setAttrValue(editText.getText().toString().trim());
                                                mList.set(index,attr);
                                            }
                                        }
                                    }
                                }
                            }

                            // Every attribute needs a value, and the first empty one is named in
                            // the toast.
                            for (PlanAttr attr : mList) {
                                if (TextUtils.isEmpty(attr.getAttrValue())) {
                                    falg = false;
                                    showShortToast(attr.getAttrName() + "为空");
                                    break;
                                }
                            }

                            if (falg) {
                                // When the internal-repair box is checked, a staff must be chosen
                                // before the remark and photo checks run.
                                if ("0".equals(flagRepair) && chooseStaff == null) {
                                    showShortToast("请选择故障处理人");
                                    return;
                                }
                                if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
                                    showShortToast("请输入备注信息");
                                    return;
                                }
                                if (dataList.contains("000000")) {
                                    dataList.remove("000000");
                                }
                                if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
                                    showShortToast("请拍摄至少一张照片");
                                    dataList.add("000000");
                                    dismissProgressDialog();
                                    return;
                                }
                                baseImgList = dataList;
                                // Same hand-off as the free-form branch: the checked list goes to
                                // startUpImage through baseImgList.
                                startUpImage();
                            }

                }
                break;
            // The stop-reason row is only shown for STOP.
            case R.id.tv_stop_reason:
                showChooseStopReason();
                break;
            case R.id.ll_campany:
                showCompany();
                break;

            default:
                break;
        }
    }

    /**
     * Offers three fixed reasons, and the chosen id is what submitInfo sends as stopReason.
     */
    private void showChooseStopReason() {
        List<SelectorInfo> selectList = new ArrayList<>();
        selectList.add(new SelectorInfo("Plan", "计划停机"));
        selectList.add(new SelectorInfo("Repair", "故障停机"));
        selectList.add(new SelectorInfo("Accident", "事故停机"));

        PopupSelectWindow.showItem(this, selectList, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String id, String value, int position) {
                tv_stop_reason.setText(value);
                stopReasonId = id;
            }
        });

    }

    /**
     * Submission runs only from here or from mHandler, once the image step reports its end.
     */
    @Override
    public void endUpImg() {
        super.endUpImg();
        submitInfo();
    }

    /**
     * A tap on the marker below the limit opens the camera; any other tap, including the marker at
     * the limit, opens the preview screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) parent.getItemAtPosition(position);
        if ("000000".equals(str) && uploadFileCount < uploadMaxCount) {
            // When storage is not yet granted, the camera is opened from the permission callback
            // in getExternalStorage instead of from here.
            if (getExternalStorage()) {
                PictureSelector.create(CheckInfoEntryActivity.this)
                        .openCamera(SelectMimeType.ofImage())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if (result == null || result.size() == 0) {
                                    return;
                                }
                                uploadFileCount++;
                                // Only the first result is used; its file is stamped by
                                // drawTextToBitmap and the new path is handed to setImageTime with
                                // dataList and imageAdapter.
                                String path = APPUtils.drawTextToBitmap(CheckInfoEntryActivity.this, result.get(0).getRealPath());
                                setImageTime(CheckInfoEntryActivity.this, path, dataList, imageAdapter);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } else {
            // The preview gets the current list and the tapped position, and its result arrives in
            // onActivityResult under 1011.
            Intent intent = new Intent(CheckInfoEntryActivity.this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * When storage is already granted, this sets the flag and returns true at once. Otherwise it
     * shows an explanation dialog and returns the flag as it stands, and the dialog's callbacks
     * act later.
     */
    private boolean getExternalStorage() {
        if(!XXPermissions.isGranted(CheckInfoEntryActivity.this, Permission.Group.STORAGE)){
            StoragePermissionDialog dialog = new StoragePermissionDialog(CheckInfoEntryActivity.this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            // If the permission was granted while the dialog was open, only the flag is set;
            // otherwise storage is requested, and a grant opens the camera directly.
            dialog.setOnAgreeClickListener(() -> {

                if(XXPermissions.isGranted(CheckInfoEntryActivity.this, Permission.Group.STORAGE)){
                    cameraStorage = true;
                }else{
                    XXPermissions.with(CheckInfoEntryActivity.this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(CheckInfoEntryActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result == null || result.size() == 0) {
                                                        return;
                                                    }
                                                    uploadFileCount++;
                                                    String path = APPUtils.drawTextToBitmap(CheckInfoEntryActivity.this, result.get(0).getRealPath());
                                                    setImageTime(CheckInfoEntryActivity.this, path, dataList, imageAdapter);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // A permanent denial opens the system permission page; either
                                    // way the flag is cleared and a toast is shown.
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(CheckInfoEntryActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(CheckInfoEntryActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });
        }else{
            cameraStorage = true;
        }
        return cameraStorage;
    }

    /**
     * Same dialog and request flow as getExternalStorage, but for the camera permission only.
     */
    private boolean getCamera() {
        if(!XXPermissions.isGranted(CheckInfoEntryActivity.this, Permission.CAMERA)){
            StoragePermissionDialog dialog = new StoragePermissionDialog(CheckInfoEntryActivity.this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnAgreeClickListener(() -> {

                if(XXPermissions.isGranted(CheckInfoEntryActivity.this, Permission.CAMERA)){
                    cameraStorage = true;
                }else{
                    XXPermissions.with(CheckInfoEntryActivity.this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(CheckInfoEntryActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result == null || result.size() == 0) {
                                                        return;
                                                    }
                                                    uploadFileCount++;
                                                    String path = APPUtils.drawTextToBitmap(CheckInfoEntryActivity.this, result.get(0).getRealPath());
                                                    setImageTime(CheckInfoEntryActivity.this, path, dataList, imageAdapter);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(CheckInfoEntryActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(CheckInfoEntryActivity.this, "相机权限被拒绝");
                                }
                            });
                }
            });
        }else{
            cameraStorage = true;
        }
        return cameraStorage;
    }

    /**
     * Removes a real photo, never the marker, and makes sure the add slot is present again.
     * Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(str)) {
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    /**
     * Holds one recycled row. position is reassigned on every bind so the shared text watcher
     * writes to the attribute currently shown, and timeText and timeColor keep the layout's
     * original placeholder.
     */
    class ViewHolder {

        private TextView tv_title;
        private EditText et_text;

        private LinearLayout ll_time;
        private TextView tv_time;


        private EditText et_num_text;
        private int position;
        private CharSequence timeText;
        private ColorStateList timeColor;

        private CheckBox cb_check;
    }

    class InfoAdapter extends BaseAdapter {

        /**
         * Text typed per list position, reapplied on each bind so a recycled row shows its own
         * position's text.
         */
        private final Map<Integer, String> typedText = new HashMap<>();

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PlanAttr getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and attaches one watcher to both edit fields only on first creation;
         * later binds reuse the holder from the view tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(CheckInfoEntryActivity.this, R.layout.item_check_info, null);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.et_text = (EditText) view.findViewById(R.id.et_text);
                holder.ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);

                holder.et_num_text = (EditText) view.findViewById(R.id.et_num_text);
                // Captured before any binding, so a Date or Radio row with no value can get its
                // placeholder back after reuse.
                holder.timeText = holder.tv_time.getText();
                holder.timeColor = holder.tv_time.getTextColors();
                // Typed text is kept per position and on the attribute, so it survives the row
                // being recycled for another attribute.
                final ViewHolder h = holder;
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Blank text is recorded in typedText but leaves the attribute value
                        // unchanged.
                        typedText.put(h.position, s.toString());
                        if (!TextUtils.isEmpty(s.toString().trim())) {
                            mList.get(h.position).setAttrValue(s.toString().trim());
                        }
                    }
                };
                holder.et_text.addTextChangedListener(watcher);
                holder.et_num_text.addTextChangedListener(watcher);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final PlanAttr attr = getItem(position);
            holder.tv_title.setText(attr.getAttrName());
            // Set before the setText calls below, because those calls fire the watcher, which must
            // write to this row's new position.
            holder.position = position;
            // Both fields get the same text, but only the field matching the attribute type stays
            // visible.
            String typed = typedText.get(position);
            holder.et_text.setText(typed);
            holder.et_num_text.setText(typed);

            // Date rows show attrValue, while Radio rows show selectValue (the option label) even
            // though attrValue holds the option id.
            if ("Date".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.VISIBLE);
                holder.et_text.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(attr.getAttrValue())) {
                    holder.tv_time.setText(attr.getAttrValue());
                    holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
                } else {
                    holder.tv_time.setText(holder.timeText);
                    holder.tv_time.setTextColor(holder.timeColor);
                }
            } else if ("Radio".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.VISIBLE);
                holder.et_text.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(attr.getSelectValue())) {
                    holder.tv_time.setText(attr.getSelectValue());
                    holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
                } else {
                    holder.tv_time.setText(holder.timeText);
                    holder.tv_time.setTextColor(holder.timeColor);
                }
            } else if ("Text".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.GONE);
                holder.et_text.setVisibility(View.VISIBLE);
                // normalValue, when present, becomes the hint and is not stored as the value.
                if (!TextUtils.isEmpty(attr.getNormalValue())) {
                    holder.et_text.setHint(attr.getNormalValue());
                } else {
                    holder.et_text.setHint("请输入");
                }
            } else if ("Number".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(attr.getNormalValue())) {
                    holder.et_num_text.setHint(attr.getNormalValue());
                } else {
                    holder.et_num_text.setHint("请输入");
                }
                holder.et_text.setVisibility(View.GONE);
            }
            // Row taps open the date picker for Date and the option popup for Radio, or toast when
            // the Radio has no options; Text and Number rows ignore taps.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("Date".equals(attr.getAttrType())) {
                        showTime(position);
                    } else if ("Radio".equals(attr.getAttrType())) {
                        if (attr.getOptionList() == null || attr.getOptionList().isEmpty()) {
                            ToastUtils.showToast(CheckInfoEntryActivity.this, attr.getAttrName() + "没有选择项");
                        } else {
                            showChoosePopupWindow(attr.getOptionList(), position);
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Removes the marker, uploads dataList to the first entry of OSSUitls.addressArr, and then
     * sends message 0 to mHandler, whose handler calls submitInfo. Its upload callbacks have empty
     * bodies.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            asyncUploadFiles = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }
    }

    /**
     * The picker starts from attrTime1. A pick stores the picker's time string as attrValue and
     * its display string as attrTime1, then redraws the list.
     */
    public void showTime(final int position) {
        final PlanAttr planAttr = mList.get(position);
        String time = planAttr.getAttrTime1();
        DateTimePickDialogUtils pickDialogUtils = new DateTimePickDialogUtils(this, time);

        pickDialogUtils.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {

            @Override
            public void getTime(String time, String displayTime) {
                planAttr.setAttrValue(time);
                planAttr.setAttrTime1(displayTime);
                mList.set(position, planAttr);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The option's id goes to attrValue for submission and its label to selectValue for display.
     */
    private void showChoosePopupWindow(List<OptionItem> list, final int position) {
        PopupSelectWindow.showItem(this, changeSelectorInfo(list), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String id, String value, int i) {
                PlanAttr attr = mList.get(position);
                attr.setSelectValue(value);
                attr.setAttrValue(id);
                mList.set(position, attr);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps each option's itemCode to the id and its itemName to the name, keeping the list order.
     */
    private List<SelectorInfo> changeSelectorInfo(List<OptionItem> list) {
        List<SelectorInfo> selectList = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getItemCode());
            info.setName(list.get(i).getItemName());
            selectList.add(info);
        }
        return selectList;
    }

    /**
     * The activity's own upload callbacks have empty bodies, so upload results and progress are
     * not tracked here.
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread's looper; any message it receives triggers submitInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submitInfo();
        }
    };
}
