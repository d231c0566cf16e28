/*
 * A form activity for filing a service request. The user picks a service type, a community (xq), a
 * building unit, a room and an owner through chained popup selectors; each list comes from a POST
 * whose response onTextSuccess routes by request code. Choosing an upper level clears the fields
 * below it, and choosing a community or a room fetches the next list. Images live in dataList,
 * where the string "000000" marks the grid's trailing add cell; camera, gallery, the image viewer
 * and long-press deletion all edit that list together with uploadFileCount. Submitting validates
 * the form, disables the button and passes a copy of dataList to startUpImage, and endUpImg then
 * calls submitService.
 */
package com.quanotra.skxwy.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.Building;
import com.quanotra.skxwy.entity.Owner;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.entity.ServiceItem;
import com.quanotra.skxwy.entity.SubitemItem;
import com.quanotra.skxwy.entity.Xq;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布服务界面
 */
public class AddServiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * Request codes given to each TextHandler and echoed back to onTextSuccess/onTextFailure,
     * where the switch uses them to decide which entity type to parse the response into.
     */
    private static final int GET_XQ_LIST_COSE = 1;
    private static final int GET_BUILDING_LIST_CODE = 2;
    private static final int GET_SERVICE_ITEM_CODE = 3;
    private static final int SUBMIT_SERVICE_CODE = 4;
    private static final int GET_OWNER_CODE = 5;

    //选择小区
    private LinearLayout ll_select_item,ll_choose_time;
    /**
     * tv_xq, tv_building, tv_room_code and tv_woner double as selection state: onClick reads their
     * text, compared with the placeholder "请选择", to decide whether the next selector may open.
     */
    private TextView tv_xq, tv_type, tv_service_item;
    //楼栋
    private TextView tv_building;
    //房号
    private TextView tv_room_code, tv_woner;
    private EditText et_contacts, et_phone, et_content;
    // 可选择图片grid
    private GridView gv_imagelist;
    private Button btn_ok;

    /**
     * Each list is replaced only when its response arrives with result code 1 (owners: with any
     * response), so an older list stays in place until then.
     */
    private List<Xq> mXqList;//小区列表
    private List<Building> mBuildingList;//楼栋列表
    private List<Room> mRoomList;//房号列表
    private List<Owner> mOwnerList;//业主列表

    /**
     * Selected community key, sent as xqId on submit and passed to ChooseServiceItemActivity; an
     * empty value blocks opening the sub-item screen.
     */
    private String chooseXqId;//选择的项目ID
    /**
     * Holds the srItemId of the chosen service item; it is sent as srItemCode, and the values
     * "SrLife" and "PersonalRepair" switch on the extra form rows and the stricter validation.
     */
    private String chooseServiceType;//选择的服务类型

    private List<ServiceItem> serviceList;//服务项列表
    /**
     * Empty until a room is picked; reset to empty whenever the community or the building changes.
     */
    private String roomId = "";//选择的房间ID
    /**
     * Filled from the owner selector's key and cleared whenever community, building or room
     * changes, so a stale owner is never sent with a new room.
     */
    private String custId = "";//保修人ID
    /**
     * 提交保修参数
     */
    private RequestParams paramsSubmitService;
    private String cacheImagePath;//缓存图片地址

    /**
     * The add cell responds only while this is below uploadMaxCount (699). Camera shots raise it
     * by one, gallery batches raise it by their size, long-press deletions lower it, and the
     * viewer result overwrites it.
     */
    private int uploadFileCount = 0;//当前选择图片个数
    /**
     * onItemClick opens the picture dialog from the add cell only while uploadFileCount is below
     * this value of 9; the gallery picker itself is capped separately at six images in total.
     */
    private int uploadMaxCount = 9;//最大图片个数
    private List<String> netPaths;

    /**
     * Set by the result of ChooseServiceItemActivity (request code 11) and cleared when the
     * community or the service type changes; submitService adds subitemId only while it is
     * non-null.
     */
    private SubitemItem subitemItem;//子项
    //选择预约时间
    private TextView tv_order_time;

    /**
     * Booking time in the server format "yyyy-MM-dd HH:mm", kept apart from the display text in
     * tv_order_time; submitService always sends it, for every service type.
     */
    private String orderTime = "";
    /**
     * Builds the whole screen in initView; no request or selection state is restored from
     * savedInstanceState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_service);
        initView();
    }

    /**
     * Wires every selector row to onClick, seeds the image grid, starts the service-item and
     * community requests, and presets the booking time.
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("服务发布");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        // The title-bar back area routes to onClick, which finishes the activity.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        // 选择小区
        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_xq).setOnClickListener(this);
        $LinearLayout(R.id.ll_selector_building).setOnClickListener(this);
        $LinearLayout(R.id.ll_room_code).setOnClickListener(this);
        $LinearLayout(R.id.ll_owner).setOnClickListener(this);
        ll_select_item = $LinearLayout(R.id.ll_select_item);
        // The sub-item row stays hidden until a service type of SrLife or PersonalRepair is
        // chosen.
        ll_select_item.setVisibility(View.GONE);
        ll_select_item.setOnClickListener(this);
        tv_service_item = $TextView(R.id.tv_service_item);
        ll_choose_time=$LinearLayout(R.id.ll_choose_time);
        tv_type = $TextView(R.id.tv_type);
        tv_xq = $TextView(R.id.tv_xq);
        tv_building = $TextView(R.id.tv_building);
        tv_room_code = $TextView(R.id.tv_room_code);
        tv_woner = $TextView(R.id.tv_woner);
        et_contacts = $EditText(R.id.et_contacts);
        et_phone = $EditText(R.id.et_phone);
        et_content = $EditText(R.id.et_content);
        gv_imagelist = findViewById(R.id.gv_imagelist);
        // Seeds the grid with only the add-cell marker, so the first cell the user sees is the add
        // button; dataList must keep this marker at its end for onItemClick to offer adding.
        dataList.add("000000");
        // The adapter is built over dataList itself; later edits to the list reach the grid
        // through imageAdapter.update.
        imageAdapter = new UploadImageAdapter(AddServiceActivity.this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        //获取服务项信息
        getServiceItem();
        //获取小区列表
        getXqList();
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        //预约时间
        tv_order_time=$TextView(R.id.tv_order_time);
        tv_order_time.setOnClickListener(this);

        // Default booking time is 30 minutes ahead: 30 × 60 × 1000 = 1,800,000 ms, so a form
        // opened at 14:05 shows 14:35.
        long before30Min = System.currentTimeMillis() + 30 * 60 * 1000;
        Date date=new Date(before30Min);

        // Two formats for the same instant: dateFormat feeds orderTime for the server, while
        // displayFormat only fills the visible text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        orderTime=dateFormat.format(date);
        tv_order_time.setText(displayFormat.format(date));
    }

    /**
     * 服务项
     */
    private void getServiceItem() {
        // Loads the selectable service types; the response lands in the GET_SERVICE_ITEM_CODE case
        // and fills serviceList.
        showProgressDialog("");
        RequestParams params = HttpClientUtils
                .getBaseRequestParams(AddServiceActivity.this);
        // Every request in this class carries the session token from APPCache.user on top of the
        // base parameters.
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils
                .newClient()
                .post("https://www.service.example/rest/wy/sr/getSrItemCode", params,
                        new TextHandler(GET_SERVICE_ITEM_CODE, AddServiceActivity.this));
    }

    /**
     * Handles a failed request of any code, including the submit, so it undoes the submit-time
     * changes as well.
     */
    @Override
    public void onTextFailure(int reqCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(reqCode, headers, responseString, throwable);
        // Re-enables the submit button that onClick disables before uploading, so the user can try
        // again.
        btn_ok.setClickable(true);
        dismissProgressDialog();
        // Puts the add cell back if the list lost its marker, so images can still be added after a
        // failure.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("加载失败");
    }

    /**
     * 提交服务
     */
    public void submitService() {
        // Assembles the submit request from the chosen keys and the text fields; it runs after
        // endUpImg, so baseNetList is expected to hold whatever the image upload produced.
        paramsSubmitService = HttpClientUtils.getBaseRequestParams(AddServiceActivity.this);
        paramsSubmitService.put("srItemCode", chooseServiceType);
        paramsSubmitService.put("tokenId", APPCache.user.getTokenId());
        paramsSubmitService.put("xqId", chooseXqId);
        paramsSubmitService.put("roomId", roomId);
        paramsSubmitService.put("custId", custId);
        paramsSubmitService.put("custName", et_contacts.getText()
                .toString());
        paramsSubmitService.put("custMobile", et_phone.getText().toString());
        paramsSubmitService.put("reqMsg", et_content.getText().toString());
        // subitemId is sent only once a sub-item has been chosen; without one the parameter is
        // left out entirely rather than sent empty.
        if(subitemItem!=null){
            paramsSubmitService.put("subitemId",subitemItem.getSubitemCode());
        }
        paramsSubmitService.put("orderBookingTime",orderTime);
        // Picture URLs are included only when at least one exists, serialized as one JSON list
        // string under reqPicUrlList.
        if (baseNetList != null && baseNetList.size() > 0) {
            paramsSubmitService.put("reqPicUrlList",
                    JsonList.toJsonList(baseNetList));
        }

        HttpClientUtils
                .newClient()
                .post("https://www.service.example/rest/wy/sr/applyService",
                        paramsSubmitService,
                        new TextHandler(SUBMIT_SERVICE_CODE, AddServiceActivity.this));
    }

    //获取业主信息
    private void getHouseholderList(String simpleParam) {
        // Owner lookup for one room: simpleParam carries the roomId, and the GET_OWNER_CODE case
        // stores the reply in mOwnerList.
        showProgressDialog("");
        RequestParams params = HttpClientUtils
                .getBaseRequestParams(AddServiceActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam",simpleParam);
        HttpClientUtils
                .newClient()
                .post("https://www.service.example/rest/wy/sr/getRoomCust", params,
                        new TextHandler(GET_OWNER_CODE, AddServiceActivity.this));
    }
    /**
     * 获取小区列表
     */
    private void getXqList() {
        // No progress dialog here, since getServiceItem started one just before in initView.
        RequestParams params = HttpClientUtils
                .getBaseRequestParams(AddServiceActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils
                .newClient()
                .post("https://www.service.example/rest/wy/user/getMgrXqList", params,
                        new TextHandler(GET_XQ_LIST_COSE, AddServiceActivity.this));
    }

    /**
     * 获取楼栋信息，房间信息
     */
    public void getBuilding(String xqId) {
        // One call returns the buildings with their rooms nested inside; rooms are later taken
        // from the chosen building via getListOfRoom, without a separate request.
        showProgressDialog("");
        RequestParams params = HttpClientUtils
                .getBaseRequestParams(AddServiceActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The community id travels in the generic simpleParam field.
        params.put("simpleParam", xqId);
        HttpClientUtils
                .newClient()
                .post("https://www.service.example/rest/wy/pub/getXqRoomList", params,
                        new TextHandler(GET_BUILDING_LIST_CODE, AddServiceActivity.this));
    }


    @Override
    public void onTextSuccess(int reqCode, Header[] headers, String responseString) {
        super.onTextSuccess(reqCode, headers, responseString);
        // Every response dismisses the progress dialog before parsing, whatever its request code.
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (reqCode) {
            case GET_XQ_LIST_COSE:
                //获取小区列表
                ResultList<Xq> list2 = gson.fromJson(responseString, new TypeToken<ResultList<Xq>>() {
                }.getType());
                // Result code 1 means success, -3 triggers the ACTION_LINKLIST broadcast with
                // tab=close, and any other code shows the server's message; the community,
                // building, service and submit cases all follow this pattern.
                if (list2.getResultCode() == 1) {
                    mXqList = list2.getResultList();
                } else if (list2.getResultCode() == -3) {
                    // The -3 branch only sends the broadcast; whatever receives ACTION_LINKLIST
                    // decides what "close" means.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(list2.getResultMsg());
                }
                break;
            case GET_BUILDING_LIST_CODE:
                //获取楼栋
                ResultList<Building> ll = gson.fromJson(responseString, new TypeToken<ResultList<Building>>() {
                }.getType());
                // mBuildingList is swapped only on success; on an error response the previous
                // community's buildings remain selectable.
                if (ll.getResultCode() == 1) {
                    mBuildingList = ll.getResultList();
                } else if (ll.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(ll.getResultMsg());
                }
                break;
            case GET_SERVICE_ITEM_CODE:
                //获取服务项信息
                ResultList<ServiceItem> list = gson.fromJson(responseString, new TypeToken<ResultList<ServiceItem>>() {
                }.getType());
                // serviceList feeds the type selector; while it is null or empty, tapping that row
                // shows a toast instead.
                if (list.getResultCode() == 1) {
                    serviceList = list.getResultList();
                } else if (list.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(list.getResultMsg());
                }
                break;
            case SUBMIT_SERVICE_CODE:
                //提交服务信息
                btn_ok.setClickable(true);
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                ResultList<?> list1 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (list1.getResultCode() == 1) {
                    // On success the form returns RESULT_OK to its caller and closes.
                    showShortToast("发布成功！");
                    setResult(RESULT_OK);
                    finish();
                } else if (list1.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(list1.getResultMsg());
                }
                break;
            case GET_OWNER_CODE:
                //获取业主信息
                ResultList<Owner> ll2 = gson.fromJson(responseString, new TypeToken<ResultList<Owner>>() {
                }.getType());
                // Unlike the other cases, the owner reply is stored without checking its result
                // code, so an error reply can replace mOwnerList with whatever list it parses to.
                mOwnerList=ll2.getResultList();
                break;
        }
    }

    /**
     * Community selector: a new choice clears the sub-item and every field downstream, then
     * requests the buildings for the new community.
     */
    private void showChoosePopupWindow(String selectId, List<Xq> list) {
        PopupSelectWindow.showItem(AddServiceActivity.this,
                changeSelectorInfo(list), new PopupSelectWindow
                        .OnSelectItemListener() {

                    @Override
                    public void selectedData(String selectedKey,
                                             String selectedValue, int position) {
                        tv_xq.setText(selectedValue);
                        tv_xq.setTextColor(getResources().getColor(R.color.black_de));
                        // The sub-item is cleared because sub-items are requested per community in
                        // ChooseServiceItemActivity.
                        subitemItem=null;
                        tv_service_item.setText("");
                        tv_building.setText("");
                        tv_room_code.setText("");
                        tv_woner.setText("");
                        et_contacts.setText("");
                        et_phone.setText("");
                        roomId = "";
                        custId = "";


                        // Stores the key before getBuilding so that submit and the sub-item screen
                        // use the new community.
                        chooseXqId = selectedKey;
                        getBuilding(chooseXqId);
                    }
                });
    }

    /**
     * Building selector: downstream fields reset only when the displayed name changes, but the
     * room list is taken from the chosen building every time.
     */
    private void showChooseBuildingPopupWindow(String selectId, List<Building> list) {
        PopupSelectWindow.showItem(AddServiceActivity.this,
                changeBuidlingSelectorInfo(list), new PopupSelectWindow
                        .OnSelectItemListener() {

                    @Override
                    public void selectedData(String selectedKey,
                                             String selectedValue, int position) {

                        // Picking the same building again keeps the chosen room and owner.
                        if(!selectedValue.equals(tv_building.getText().toString().trim())){
                            tv_building.setText(selectedValue);
                            tv_building.setTextColor(getResources().getColor(R.color.black_de));
                            tv_room_code.setText("");
                            tv_woner.setText("");
                            et_contacts.setText("");
                            et_phone.setText("");
                            roomId = "";
                            custId = "";
                        }

                        // position indexes mBuildingList directly; this holds because
                        // changeBuidlingSelectorInfo builds the popup entries in the same order as
                        // the list.
                        mRoomList = mBuildingList.get(position).getListOfRoom();
                    }
                });
    }

    /**
     * Service-type selector: a changed key clears the sub-item, and the two types SrLife and
     * PersonalRepair reveal the sub-item and booking-time rows.
     */
    private void showChooseServicePopupWindow(String selectId, List<ServiceItem> list) {
        PopupSelectWindow.showItem(AddServiceActivity.this,
                changeServiceSelectorInfo(list), new PopupSelectWindow
                        .OnSelectItemListener() {

                    @Override
                    public void selectedData(String selectedKey,
                                             String selectedValue, int position) {
                        tv_type.setText(selectedValue);
                        tv_type.setTextColor(getResources().getColor(R.color.black_de));
                        // Compared before chooseServiceType is overwritten; re-selecting the same
                        // type keeps the chosen sub-item.
                        if(!selectedKey.equals(chooseServiceType)){
                            tv_service_item.setText("");
                            subitemItem=null;
                        }
                        chooseServiceType = selectedKey;
                        // Any other type hides both rows, but orderTime keeps its value and is
                        // still sent by submitService.
                        if ("SrLife".equals(chooseServiceType) || "PersonalRepair".equals(chooseServiceType)){
                            ll_select_item.setVisibility(View.VISIBLE);
                            ll_choose_time.setVisibility(View.VISIBLE);
                        } else {
                            ll_select_item.setVisibility(View.GONE);
                            ll_choose_time.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Room selector: a changed room resets the owner and contact fields, and every pick, even the
     * same room, fetches that room's owners.
     */
    private void showChooseRoomPopupWindow(String selectId, List<Room> list) {
        PopupSelectWindow.showItem(AddServiceActivity.this,
                changeRoomSelectorInfo(list), new PopupSelectWindow
                        .OnSelectItemListener() {

                    @Override
                    public void selectedData(String selectedKey,
                                             String selectedValue, int position) {

                        if(!selectedValue.equals(tv_room_code.getText().toString().trim())){
                            tv_room_code.setText(selectedValue);
                            tv_room_code.setTextColor(getResources().getColor(R.color.black_de));
                            // Puts the owner row back to its placeholder and hint color, which the
                            // owner check in onClick treats as not chosen.
                            tv_woner.setText("请选择");
                            tv_woner.setTextColor(getResources().getColor(R.color.hint_text));
                            et_contacts.setText("");
                            et_phone.setText("");
                            custId = "";
                        }
                        // The room key is stored before the owner request so that the request uses
                        // the new room.
                        roomId = selectedKey;

                        //获取业主信息
                        getHouseholderList(roomId);

                    }

                });
    }

    /**
     * Owner selector: fills the contact name and phone from the chosen owner, which the user may
     * still edit before submitting.
     */
    private void showChooseOwnerPopupWindow(String selectId, List<Owner> list) {
        PopupSelectWindow.showItem(AddServiceActivity.this,
                changeOwnerSelectorInfo(list), new PopupSelectWindow
                        .OnSelectItemListener() {

                    @Override
                    public void selectedData(String selectedKey,
                                             String selectedValue, int position) {

                        tv_woner.setText(selectedValue);
                        tv_woner.setTextColor(getResources().getColor(R.color.black_de));
                        // Index lookup relies on changeOwnerSelectorInfo keeping mOwnerList's
                        // order.
                        Owner owner=mOwnerList.get(position);
                        et_contacts.setText(owner.getCustName());
                        et_phone.setText(owner.getMobile());
                        // The selector key is the owner's custId, set by changeOwnerSelectorInfo.
                        custId = selectedKey;
                    }

                });
    }

    //选择业主信息
    private List<SelectorInfo> changeOwnerSelectorInfo(List<Owner> list) {
        // Maps each owner to a selector entry keyed by custId and labeled by name, in list order;
        // an empty list yields an empty selector.
        List<SelectorInfo> infoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getCustId());
            info.setName(list.get(i).getCustName());
            infoList.add(info);
        }

        return infoList;
    }
    //选择房号信息
    private List<SelectorInfo> changeRoomSelectorInfo(List<Room> list) {
        // Room entries are keyed by roomId and labeled by room code; the key later becomes both
        // roomId and the owner lookup parameter.
        List<SelectorInfo> infoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getRoomId());
            info.setName(list.get(i).getRoomCode());
            infoList.add(info);
        }

        return infoList;
    }

    //选择服务项
    private List<SelectorInfo> changeServiceSelectorInfo(List<ServiceItem> list) {
        // Service entries use srItemId as key, which becomes chooseServiceType and is sent as
        // srItemCode.
        List<SelectorInfo> infoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getSrItemId());
            info.setName(list.get(i).getItemName());
            infoList.add(info);
        }

        return infoList;
    }

    //选择小区信息
    private List<SelectorInfo> changeSelectorInfo(List<Xq> list) {
        // Community entries use xqId as key and xqName as label.
        List<SelectorInfo> infoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getXqId());
            info.setName(list.get(i).getXqName());
            infoList.add(info);
        }

        return infoList;
    }

    //选择楼栋信息
    private List<SelectorInfo> changeBuidlingSelectorInfo(List<Building> list) {
        // Building entries use unitId as key, but the building selector reads only the label and
        // the position, not this key.
        List<SelectorInfo> infoList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getUnitId());
            info.setName(list.get(i).getBdUnitName());
            infoList.add(info);
        }
        return infoList;
    }


    @Override
    public void onClick(View view) {
        // These three labels are read up front because the building, room and owner cases use them
        // as prerequisites.
        String xqName = tv_xq.getText().toString();
        String buildingCode = tv_building.getText().toString();
        String roomCode = tv_room_code.getText().toString();
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_select_type://服务类型
                // A selector opens only once its list has arrived and is non-empty; otherwise a
                // toast explains why nothing happens.
                if (serviceList != null && serviceList.size() > 0) {
                    showChooseServicePopupWindow("", serviceList);
                } else {
                    showShortToast("暂无可选择服务项");
                }
                break;
            case R.id.ll_select_item:
                // The sub-item screen needs both a type and a community, because both are passed
                // to ChooseServiceItemActivity.
                if(TextUtils.isEmpty(chooseServiceType)){
                    showShortToast("请先选择服务类型");
                    return ;
                }
                if(TextUtils.isEmpty(chooseXqId)){
                    showShortToast("请先选择项目");
                    return ;
                }

                Intent intent =new Intent(AddServiceActivity.this,ChooseServiceItemActivity.class);
                intent.putExtra("xqId",chooseXqId);
                intent.putExtra("serviceType",chooseServiceType);
                // Request code 11 routes the chosen SubitemItem back through onActivityResult.
                startActivityForResult(intent,11);

                break;
            case R.id.ll_select_xq://小区
                if (mXqList != null && mXqList.size() > 0) {
                    showChoosePopupWindow("", mXqList);
                } else {
                    showShortToast("暂无可选择小区");
                }
                break;
            case R.id.ll_selector_building://楼栋
                // A building can be chosen only after a community label differs from empty and
                // from the placeholder.
                if(TextUtils.isEmpty(xqName)||"请选择".equals(xqName)){
                    showShortToast("请先选择服务项目");
                    return ;
                }

                if (mBuildingList != null && mBuildingList.size() > 0) {
                    showChooseBuildingPopupWindow("", mBuildingList);
                } else {
                    showShortToast("暂无可选择楼栋单元");
                }
                break;
            case R.id.ll_room_code://房间号码
                // Rooms require a chosen building label, because mRoomList is set only by the
                // building selector.
                if(TextUtils.isEmpty(buildingCode)||"请选择".equals(buildingCode)){
                    showShortToast("请先选择楼栋单元");
                    return ;
                }

                if (mRoomList != null && mRoomList.size() > 0) {
                    showChooseRoomPopupWindow("", mRoomList);
                } else {
                    showShortToast("暂无可选择房号");
                }
                break;
            case R.id.ll_owner://选择业主
                // Owners require a chosen room label; mOwnerList is filled by the lookup that the
                // room pick starts.
                if(TextUtils.isEmpty(roomCode)||"请选择".equals(roomCode)){
                    showShortToast("请先选择房号");
                    return ;
                }

                if (mOwnerList != null && mOwnerList.size() > 0) {
                    showChooseOwnerPopupWindow("", mOwnerList);
                } else {
                    showShortToast("暂无可选择业主");
                }
                break;
            case R.id.btn_ok://提交信息
                // Validation checks run in screen order and stop at the first failing field with
                // its own toast.
                String serviceType=tv_type.getText().toString();
                String name=et_contacts.getText().toString();
                String phone=et_phone.getText().toString();
                String des=et_content.getText().toString();

                if(TextUtils.isEmpty(serviceType)||"请选择".equals(serviceType)){
                    showShortToast("请选择服务类型");
                    return ;
                }
                if(TextUtils.isEmpty(xqName)||"请选择".equals(xqName)){
                    showShortToast("请选择服务项目");
                    return ;
                }

                // Only these two service types require building, room, owner, contact and booking
                // time; other types need only type, community and description.
                if("PersonalRepair".equals(chooseServiceType)|| "SrLife".equals(chooseServiceType)){
                    if(TextUtils.isEmpty(tv_building.getText().toString().trim())){
                        showShortToast("请选择楼栋单元");
                        return ;
                    }

                    if(TextUtils.isEmpty(tv_room_code.getText().toString().trim())){
                        showShortToast("请选择房号");
                        return ;
                    }
                    if(TextUtils.isEmpty(tv_woner.getText().toString().trim())||"请选择".equals(tv_woner.getText().toString().trim())){
                        showShortToast("请选择业主");
                        return ;
                    }

                    if(TextUtils.isEmpty(et_contacts.getText().toString().trim())){
                        showShortToast("请输入联系方式");
                        return ;
                    }

                    if(TextUtils.isEmpty(et_contacts.getText().toString().trim())){
                        showShortToast("请输入联系人");
                        return ;
                    }


                    if(TextUtils.isEmpty(et_phone.getText().toString().trim())){
                        showShortToast("请输入联系方式");
                        return ;
                    }

                    if(TextUtils.isEmpty(tv_order_time.getText().toString().trim())){
                        showShortToast("请选择预约时间");
                        return ;
                    }
                }

                // The description is required for every service type.
                if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                    showShortToast("请输入具体问题");
                    return ;
                }



                // Blocks repeated taps while uploading and submitting; the submit response and
                // onTextFailure make it clickable again.
                btn_ok.setClickable(false);
                // This assignment copies dataList into baseImgList, so the "000000" add-cell marker
                // is part of what startUpImage receives.
                baseImgList = new ArrayList<>(dataList);
                L.e("data", "data=" + dataList);
                L.e("baseImgList", "baseImgList=" + baseImgList);

                // The submission continues in endUpImg, which calls submitService.
                startUpImage();
                break;
            case R.id.tv_order_time://预约时间选择
                // Preloads the picker with the shown time unless it is empty or the placeholder,
                // in which case the picker gets an empty start value.
                String time=tv_order_time.getText().toString().trim();
                String initDateTime="";
                if(!TextUtils.isEmpty(time)&& !"请选择".equals(time)){
                    initDateTime=time;
                }
                DateTimePickDialogUtils timePicker=new DateTimePickDialogUtils(this, initDateTime);
                // The picker returns two strings: time in the server format goes to orderTime, and
                // timeShow goes only to the label.
                timePicker.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
                    @Override
                    public void getTime(String time, String timeShow) {
                        tv_order_time.setText(timeShow);
                        orderTime=time;
                    }
                });
               break;
            }
    }

    @Override
    public void endUpImg() {
        // The base class's endUpImg runs first, and then the request is sent with whatever image
        // URLs it left behind.
        super.endUpImg();
        submitService();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Three cases: the add marker while under the limit opens the picture dialog, a real image
        // opens the viewer, and the add marker at or above the limit does nothing.
        Object obj = parent.getItemAtPosition(position);
        if ("000000".equals((String) obj) && uploadFileCount < uploadMaxCount) {// 最后一个添加键处理
            showPictureDailog(this, true, dataList);
        } else if (!"000000".equals((String) obj)) {
            // 查看原图

            Intent intent = new Intent(this, UpImageShowActivity.class);
            //传入原图文件列表
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            // Request code 1011 (10 × 101 + 1); the viewer receives the whole dataList and the
            // tapped position, and onActivityResult rebuilds the list from its reply.
            startActivityForResult(intent, 10 * 101 + 1);
        }
    }

    /**
     * Offers camera, gallery or cancel; each option checks storage permission first through
     * getExternalStorage.
     */
    private void showPictureDailog(final Context context,
                                   final boolean allowCamera, final ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddServiceActivity.this);
        final String[] items = new String[]{"拍摄照片", "选择照片", "取消"};
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    // When permission is missing, this returns before the user answers the dialog,
                    // so the camera opens later from onGranted rather than here.
                    if (getExternalStorage(1))
                        PictureSelector.create(AddServiceActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        // An empty or null result means nothing was taken, so the
                                        // counter and the list stay as they are.
                                        if (result == null || result.size() == 0)
                                            return;
                                        // A camera shot always adds exactly one image, so the
                                        // counter rises by one before the image goes to the list.
                                        uploadFileCount++;
                                        String cacherealPath = result.get(0).getRealPath();
                                        // Only the first result is used, and the path returned by
                                        // drawTextToBitmap, not the raw capture, goes into the
                                        // grid through setImageTime.
                                        String mPath = APPUtils.drawTextToBitmap(AddServiceActivity.this, cacherealPath);
                                        setImageTime(AddServiceActivity.this, mPath, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    break;
                case 1:
                    // The gallery is offered only while canChoosePhone is true; otherwise a toast
                    // refuses it.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // The gallery cap is six images minus those already in the grid, not
                            // counting the marker: with two images plus the marker (size 3),
                            // maxnum = 6 − 2 = 4.
                            int maxnum = 6;
                            if (dataList.contains("000000")) {
                                maxnum = maxnum - (dataList.size() - 1);
                            } else {
                                maxnum = maxnum - (dataList.size());
                            }
                            PictureSelector.create(AddServiceActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(maxnum)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result == null || result.size() == 0)
                                                return;
                                            // baseImgList is reused as a scratch list for this
                                            // batch only, so it is cleared before the new paths
                                            // are added and handed to loadAdpater.
                                            baseImgList.clear();
                                            String cacherealPath;
                                            for (LocalMedia media : result) {
                                                cacherealPath = media.getRealPath();
                                                cacherealPath = APPUtils.drawTextToBitmap(AddServiceActivity.this, cacherealPath);
                                                baseImgList.add(cacherealPath);
                                            }
                                            if (baseImgList != null && !baseImgList.isEmpty())
                                                loadAdpater(baseImgList);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }
                    } else {
                        showShortToast("不可选择照片");
                    }
                    break;
                case 2:
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * Result of the latest storage check, and the value getExternalStorage returns; it keeps its
     * previous value while the permission dialog is still waiting for the user.
     */
    private boolean externalStorage = false;

    /**
     * 获取相册权限
     */
    private boolean getExternalStorage(final int type) {
        // When storage is already granted, this skips the dialog and the caller opens the picker
        // itself.
        if (!XXPermissions.isGranted(AddServiceActivity.this, Permission.Group.STORAGE)) {
            final StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // Runs after the user agrees in the explanation dialog; a permission granted in the
            // meantime only sets the flag, while a missing one triggers the system request.
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(AddServiceActivity.this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(AddServiceActivity.this)
                            // 申请多个权限
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // type 2 means the gallery and any other value the camera,
                                    // matching the calls from showPictureDailog; granting
                                    // therefore opens the same picker the user asked for.
                                    if (type == 2) {
                                        // Same cap as the direct gallery path: six minus the
                                        // images already present, marker excluded.
                                        int maxnum = 6;
                                        if (dataList.contains("000000")) {
                                            maxnum = maxnum - (dataList.size() - 1);
                                        } else {
                                            maxnum = maxnum - (dataList.size());
                                        }
                                        PictureSelector.create(AddServiceActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxnum)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0)
                                                            return;
                                                        baseImgList.clear();
                                                        String cacherealPath;
                                                        for (LocalMedia media : result) {
                                                            cacherealPath = media.getRealPath();
                                                            cacherealPath = APPUtils.drawTextToBitmap(AddServiceActivity.this, cacherealPath);
                                                            baseImgList.add(cacherealPath);
                                                        }
                                                        if (baseImgList != null && !baseImgList.isEmpty())
                                                            loadAdpater(baseImgList);
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    } else {
                                        // The camera branch repeats the direct camera path: one
                                        // shot, counter +1, processed path added through
                                        // setImageTime.
                                        PictureSelector.create(AddServiceActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0)
                                                            return;
                                                        uploadFileCount++;
                                                        String cacherealPath = result.get(0).getRealPath();
                                                        String mPath = APPUtils.drawTextToBitmap(AddServiceActivity.this, cacherealPath);
                                                        setImageTime(AddServiceActivity.this, mPath, dataList, imageAdapter);

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // A permanent denial opens the app's permission settings page;
                                    // either way the flag becomes false and a toast reports the
                                    // refusal.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(AddServiceActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(AddServiceActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });
        } else {
            // The flag is set here only on the already-granted path; on the dialog path the value
            // returned below is whatever the previous call left.
            externalStorage = true;
        }
        return externalStorage;
    }

    /**
     * Counterpart of externalStorage for the camera permission, returned by getCamera with the
     * same timing: stale until the dialog is answered.
     */
    private boolean cameraStorage = false;

    /**
     * 获取相机权限
     */
    private boolean getCamera() {
        // Checks only the CAMERA permission, not storage; when it is granted, the caller must open
        // the camera itself.
        if (!XXPermissions.isGranted(AddServiceActivity.this, Permission.CAMERA)) {
            final StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(AddServiceActivity.this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(AddServiceActivity.this)
                            // 申请单个权限
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // Granting through the request opens the camera directly and
                                    // adds the shot the same way as the other camera paths.
                                    cameraStorage = true;
                                    PictureSelector.create(AddServiceActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result == null || result.size() == 0)
                                                        return;
                                                    uploadFileCount++;
                                                    String cacherealPath = result.get(0).getRealPath();
                                                    String mPath = APPUtils.drawTextToBitmap(AddServiceActivity.this, cacherealPath);
                                                    setImageTime(AddServiceActivity.this, mPath, dataList, imageAdapter);

                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // A permanent denial sends the user to the permission settings
                                    // page; either way cameraStorage ends false.
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(AddServiceActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(AddServiceActivity.this, "相机权限被拒绝");
                                }
                            });
                }
            });
        } else {
            cameraStorage = true;
        }
        return cameraStorage;
    }

    /**
     * Long-press deletes a real image; the add marker itself cannot be removed this way.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (!"000000".equals((String) obj)) {  // 正常的图片
            // 执行删除处理
            dataList.remove(position);
            // Keeps uploadFileCount in step with the removal so the add cell responds again below
            // the limit.
            uploadFileCount--;
            // A full grid of six images has no marker, so deleting one must add the add cell back.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        // Returning true consumes the long-press, so a normal click is not also delivered for the
        // same touch.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Viewer reply: dataList is rebuilt from the returned "imgUrl" list, or emptied if
            // that extra is missing, and then the marker is appended.
            case 10 * 101 + 1:
                if (data != null) {
                    dataList.clear();
                    ArrayList<String> array = data.getStringArrayListExtra("imgUrl");
                    if (array != null) {
                        dataList.addAll(array);
                    }
                    // The counter is set from the list size before the marker is added, so the
                    // marker itself is not counted.
                    uploadFileCount = dataList.size();
                    dataList.add("000000");
                    imageAdapter.update(dataList);
                }
                
                break;
            default:
                // The default label sits before case 11, but Java matches case labels by value, so
                // request code 11 still reaches its own case.
                break;
            case 11:
                if(data!=null){
                    Bundle bundle = data.getExtras();
                    // The chosen sub-item arrives as a Serializable under "item"; a null item is
                    // stored as well, clearing any previous choice without changing the label.
                    SubitemItem subitemItem=(SubitemItem) bundle.getSerializable("item");
                    this.subitemItem=subitemItem;
                    if(subitemItem!=null){
                        tv_service_item.setText(subitemItem.getSubitemName());
                    }
                }
                break;
        }
    }

    /**
     * Appends a gallery batch to the grid and moves the add marker to the end, unless the grid now
     * holds exactly six entries.
     */
    private void loadAdpater(List<String> mList) {
        // The counter rises by the whole batch size.
        uploadFileCount += mList.size();
        // The marker is removed first so that the new images land before it, not after it.
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(mList);
        // With two images plus a batch of four, the list reaches size 6 and gets no marker, so the
        // add cell disappears; with a batch of three (size 5) the marker is appended again.
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }


    /**
     * These OSS callbacks act on nothing; the request is sent from endUpImg.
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

}
