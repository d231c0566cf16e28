/*
 * Form for creating or editing a release pass record. The user picks a project (xq), a building
 * unit, a room and a linked person, fills in applicant, ID, release type, date, reason and item
 * list, and saves the record to the server. Every request is posted through HttpClientUtils with a
 * TextHandler tagged by a request code, and each reply comes back through onTextSuccess or
 * onTextFailure, which switches on that code to fill the shared list and selection fields. The
 * pickers depend on each other in order: a project loads buildings, a building supplies its rooms,
 * and a room loads its linked people. A successful save is followed by a dialog that either keeps
 * the draft or sends a second save that submits it for approval.
 */
package com.quanotra.skxwy.activity.release;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Building;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.Owner;
import com.quanotra.skxwy.entity.ReleaseDetail;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.entity.Xq;
import com.quanotra.skxwy.framework.dialog.CommomDialog;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Acts as its own click listener, so one onClick switch serves the OK button and every selectable
 * row registered in initView. Network replies arrive through the onTextSuccess and onTextFailure
 * overrides of BaseActivity.
 */
public class AddReleaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each request code is passed to a TextHandler and matched in onTextSuccess, which chooses the
     * Gson target type from this number alone. All codes, including REQUEST_CODE_RELEASE_DETAIL
     * (8) and GET_OWNER_CODE (9) declared further down, must stay distinct.
     */
    private static final int GET_XQ_LIST_CODE = 1;
    private static final int GET_BUILDING_LIST_CODE = 2;
    private static final int GET_ID_CARD_LIST_CODE = 3;
    private static final int GET_CARRY_LIST_CODE = 4;
    private static final int GET_PARAMS_CODE = 5;
    private static final int GET_PARAMS_ID_CARD_CODE = 6;
    private static final int SUBMIT_RELEASE_CODE = 7;
    private static final int SUBMIT_RELEASE_CODE_2 = 10;
    /**
     * These keys store the ID type and release type dictionary lists in chooseMapList.
     * showChoosePopupWindow(String) compares against them to decide which row and which code field
     * a pick updates.
     */
    private static final String ID_CARD_KEY = "id_card";
    private static final String CARRY_KEY = "carry";
    private static final int GET_OWNER_CODE = 9;

    private static final int REQUEST_CODE_RELEASE_DETAIL = 8;// 查看详情
    /**
     * Mode taken from the launching intent. initView, onTextSuccess and submit call equals on it,
     * so the intent is expected to supply it. It is compared with "modify" and "add", and submit
     * sends it as operationType.
     */
    private String type;
    /**
     * Only set in modify mode. id addresses the existing record for the detail, save and approval
     * requests, and no is sent as releaseNo when saving.
     */
    private String id;
    private String no;

    private TextView tv_xq;
    /**
     * Selected project id. It comes from the locally cached choice, the project popup or the
     * detail reply, and is sent with the parameter, building and save requests.
     */
    private String chooseXqId;
    private TextView tv_building;
    /**
     * The building popup sets chooseBuildId and chooseUnitId together from the picked Building,
     * and the detail reply sets them from the stored record. Both are sent as bdId and unitId on
     * save.
     */
    private String chooseBuildId;
    private String chooseUnitId;
    private TextView tv_room_code;
    private List<Building> mBuildingList;
    private List<Xq> mXqList;
    /**
     * Starts as an empty string, so a save sent before any room is chosen carries roomId "". The
     * room popup and the detail reply replace it.
     */
    private String roomId = "";
    private TextView tv_woner;
    private EditText et_applicant;
    private EditText et_phone;
    private EditText et_id_card;
    /**
     * Holds the dictionary item code of the chosen ID type, not the name shown in the row. submit
     * sends it as idType.
     */
    private String idCardType;
    private TextView tv_carry_time;
    private EditText et_application_reasons;
    private EditText et_list_item;
    private Button btn_ok;
    /**
     * Date string sent as releaseDate. getTime, the detail reply and the date picker all keep it
     * in yyyy-MM-dd form alongside tv_carry_time.
     */
    private String carryTime = "";
    /**
     * Raw value of the per-project fee check parameter. onClick makes ID type and number mandatory
     * only when it equals "2" or "3".
     */
    private String idCardRequired;

    /**
     * Dictionary lists filled by the GET_ID_CARD_LIST_CODE and GET_CARRY_LIST_CODE replies. Until
     * a reply arrives the key is absent, and the dictionary popup shows a toast instead of
     * opening.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<String, List<DictItem>>();
    /**
     * Number of days after today that the date picker allows, parsed with Integer.parseInt. It
     * stays null when the parameter reply is null or "0", and the picker then ends at its fixed
     * far date.
     */
    private String carryRange;
    private EditText et_license_plate;
    /**
     * Code of the chosen release type. It is checked as mandatory in onClick and sent as
     * releaseType.
     */
    private String carry;
    private List<Room> mRoomList;
    private List<Owner> mOwnerList;
    private TimePickerView pvTime;
    /**
     * Building unit display name from the detail reply. It is set before getBuilding runs, so the
     * GET_BUILDING_LIST_CODE branch can find that unit's rooms by name.
     */
    private String room;
    /**
     * Returns true for a BACK event whose repeat count is 0, consuming it so the approval dialog
     * stays open. All other keys return false and pass through.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // 拦截"后退"键，防止关闭dialog
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_release);
        // initView calls findViewById through the $ helpers, so it must run after setContentView.
        initView();
    }

    private void initView() {
        type =
                getIntent().getStringExtra("type");
        // The detail reply is handled in onTextSuccess, which writes into the view fields bound
        // further down in this method.
        if (type.equals("modify")) {
            id = getIntent().getStringExtra("id");
            no = getIntent().getStringExtra("no");
            getDetail();
        }

        ((TextView) findViewById(R.id.id_title_center)).setText("添加放行条");

        ImageButton btn_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);


        $LinearLayout(R.id.ll_select_xq).setOnClickListener(this);
        $LinearLayout(R.id.ll_selector_building).setOnClickListener(this);
        $LinearLayout(R.id.ll_room_code).setOnClickListener(this);
        $LinearLayout(R.id.ll_owner).setOnClickListener(this);
        $LinearLayout(R.id.ll_id_card_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_carry_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_carry_time).setOnClickListener(this);

        tv_xq = $TextView(R.id.tv_xq);
        tv_building = $TextView(R.id.tv_building);
        tv_room_code = $TextView(R.id.tv_room_code);
        tv_woner = $TextView(R.id.tv_woner);
        et_applicant = $EditText(R.id.et_applicant);
        et_phone = $EditText(R.id.et_phone);
        et_id_card = $EditText(R.id.et_id_card);
        et_license_plate = $EditText(R.id.et_license_plate);
        tv_carry_time = $TextView(R.id.tv_carry_time);
        et_application_reasons = $EditText(R.id.et_application_reasons);
        et_list_item = $EditText(R.id.et_list_item);
        // Reads the locally stored LitePal row of type AppWyInfReleasePass. If one exists, the
        // first row preselects the project and starts loading its buildings, so the building row
        // can be used without a project pick.
        List<AssestChoose> assestChooseList = DataSupport.where("type=?", "AppWyInfReleasePass").find(AssestChoose.class);
        if (assestChooseList != null && assestChooseList.size() > 0) {
            AssestChoose assest = assestChooseList.get(0);
            tv_xq.setText(assest.getXqName());
            chooseXqId = assest.getXqId();
            getBuilding(chooseXqId);
        }
        // The project list is requested in both modes so the project popup has data.
        getXqList();
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        // Prefills the release date; in modify mode the detail reply may overwrite it later.
        getTime();

        // getParam and getIdCardParam send chooseXqId as it stands at this call: the cached
        // project id, or nothing when no choice was cached. Later project picks do not send them
        // again.
        getIdCard();
        getCarry();
        getParam();
        getIdCardParam();
    }

    /**
     * Prefills the release date with the day 30 minutes from now. At 23:45 this gives the next
     * day's date; at any time before 23:30 it gives today. carryTime is read back from the view so
     * the two match.
     */
    private void getTime() {
        long time = System.currentTimeMillis() + 30 * 60 * 1000;
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        tv_carry_time.setText(sdf.format(date));
        carryTime = tv_carry_time.getText().toString().trim();
    }

    /**
     * Requests the stored record by releaseId, adding tokenId only when a user is cached. The
     * reply fills the form under REQUEST_CODE_RELEASE_DETAIL.
     */
    public void getDetail() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam obj = new JsonParam();
        obj.put("releaseId", id);
        params.put("simpleArgs", obj);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/sr/release/getReleaseInfo", params,
                new TextHandler(REQUEST_CODE_RELEASE_DETAIL, this));
    }

    /**
     * Fetches the projects the logged-in user manages. The reply becomes mXqList, which is the
     * only data source for the project popup.
     */
    private void getXqList() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/user/getMgrXqList", params,
                new TextHandler(GET_XQ_LIST_CODE, this));
    }

    /**
     * Opens a progress dialog that the next onTextSuccess or onTextFailure closes. The project id
     * goes as simpleParam, and the reply is a Building list in which each entry carries its own
     * rooms and unit id.
     */
    public void getBuilding(String xqId) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", xqId);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/pub/getXqRoomList", params,
                new TextHandler(GET_BUILDING_LIST_CODE, this));
    }


    /**
     * Loads the ID type dictionary under RELEASE_ID_TYPE. getCarry below uses the same endpoint
     * with RELEASE_TYPE, and only the request code decides which chooseMapList key receives the
     * items.
     */
    public void getIdCard() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam obj = new JsonParam();
        obj.put("DictType", "RELEASE_ID_TYPE");
        params.put("simpleArgs", obj);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/pub/getDictItemList", params,
                new TextHandler(GET_ID_CARD_LIST_CODE, this));
    }

    public void getCarry() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam obj = new JsonParam();
        obj.put("DictType", "RELEASE_TYPE");
        params.put("simpleArgs", obj);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/pub/getDictItemList", params,
                new TextHandler(GET_CARRY_LIST_CODE, this));
    }

    /**
     * Asks for the per-project CS.RELEASE.DATE.RANGE parameter. A usable value becomes carryRange,
     * the day limit of the date picker.
     */
    public void getParam() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam obj = new JsonParam();
        obj.put("paramCode", "CS.RELEASE.DATE.RANGE");
        obj.put("xqId", chooseXqId);
        params.put("simpleArgs", obj);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/pub/getParamsValueByXq", params,
                new TextHandler(GET_PARAMS_CODE, this));
    }

    /**
     * Asks for the per-project CS.RELEASE.FEE.CHECK parameter. Its value is stored as
     * idCardRequired and decides whether ID fields are mandatory on save.
     */
    public void getIdCardParam() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam obj = new JsonParam();
        obj.put("paramCode", "CS.RELEASE.FEE.CHECK");
        obj.put("xqId", chooseXqId);
        params.put("simpleArgs", obj);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/pub/getParamsValueByXq", params,
                new TextHandler(GET_PARAMS_ID_CARD_CODE, this));
    }

    /**
     * The roomId parameter hides the field of the same name. The reply replaces mOwnerList, the
     * data source of the linked person popup.
     */
    private void getHouseholderList(String roomId) {//房产关联人  租户

        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        params.put("simpleParam", roomId);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/sr/getRoomCust", params,
                new TextHandler(GET_OWNER_CODE, this));
    }

    /**
     * Single dispatcher for every successful reply; Gson parses the body into the type matching
     * the request code. In most branches resultCode 1 means success, -3 sends an ACTION_LINKLIST
     * broadcast with tab set to close, and any other code shows resultMsg as a toast.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The dialog is dismissed before the switch, so any reply closes it, including replies to
        // requests that never opened it.
        dismissProgressDialog();
        ResultList resultList;
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_XQ_LIST_CODE:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<Xq>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {
                    mXqList = resultList.getResultList();
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_BUILDING_LIST_CODE:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<Building>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {
                    mBuildingList = resultList.getResultList();
                    // When editing, takes the rooms of the building whose unit name equals room,
                    // so the room popup works without a building pick. If several buildings match,
                    // the last one in the list wins.
                    if (type.equals("modify")) {
                        for (Building building : mBuildingList) {
                            if (building.getBdUnitName().equals(room)) {
                                mRoomList = building.getListOfRoom();
                            }
                        }
                    }

                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;

            // The approval dialog needs a release id. A new record's id comes from the reply
            // entity, while an edited record reuses the id from the intent.
            case SUBMIT_RELEASE_CODE:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<ReleaseDetail>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {
                    if (type.equals("add")) {
                        submitExamine(((ReleaseDetail) resultList.getResultEntity()).getReleaseId());
                    }else{
                        submitExamine(id);
                    }
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_ID_CARD_LIST_CODE:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<DictItem>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {
                    List<DictItem> idCardList = resultList.getResultList();
                    chooseMapList.put(ID_CARD_KEY, idCardList);
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_CARRY_LIST_CODE:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<DictItem>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {
                    List<DictItem> carryList = resultList.getResultList();
                    chooseMapList.put(CARRY_KEY, carryList);
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }

                break;
            // A null entity or the string "0" leaves carryRange as it was, so the date picker
            // falls back to its fixed far end date.
            case GET_PARAMS_CODE:
                ResultEntity<String> resultEntity = gson.fromJson(
                        responseString,
                        new TypeToken<ResultEntity<String>>() {
                        }.getType());
                if (resultEntity != null && resultEntity.getResultEntity() != null
                        && !resultEntity.getResultEntity().equals("0")) {
                    carryRange = resultEntity.getResultEntity();
                }
                break;
            case GET_PARAMS_ID_CARD_CODE:
                resultEntity = gson.fromJson(
                        responseString,
                        new TypeToken<ResultEntity<String>>() {
                        }.getType());
                // Whatever string comes back is stored, and any value other than "2" or "3" leaves
                // the ID fields optional.
                idCardRequired = resultEntity.getResultEntity();

                break;
            case GET_OWNER_CODE:

                // resultCode is not checked here. The list is taken as returned, and a null or
                // empty list makes the linked person row show a toast instead of the popup.
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<Owner>>() {
                        }.getType());
                mOwnerList = resultList.getResultList();


                break;
            // Fills the form from the stored record: ids and codes go to the state fields that
            // submit sends, and display names come from getTransMap(). It also starts the building
            // and linked person loads for the stored location, so those pickers have data without
            // new picks.
            case REQUEST_CODE_RELEASE_DETAIL:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<ReleaseDetail>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {

                    ReleaseDetail resultEntity1 = (ReleaseDetail) resultList.getResultEntity();
                    if (resultEntity1 != null) {
                        chooseXqId = resultEntity1.getXqId();
                        tv_xq.setText(resultEntity1.getTransMap().getXqId());
                        chooseBuildId = resultEntity1.getBdId();
                        room = resultEntity1.getTransMap().getBdunit();
                        getBuilding(chooseXqId);
                        tv_building.setText(resultEntity1.getTransMap().getBdunit());
                        chooseUnitId = resultEntity1.getUnitId();
                        roomId = resultEntity1.getRoomId();
                        tv_room_code.setText(resultEntity1.getTransMap().getRoomId());
                        getHouseholderList(roomId);
                        et_applicant.setText(resultEntity1.getCustName());
                        et_phone.setText(resultEntity1.getCustTel());
                        $TextView(R.id.tv_id_card_type).setText(resultEntity1.getTransMap().getIdType());
                        $TextView(R.id.tv_id_card_type).setTextColor(getResources().getColor(R.color.black_de));
                        idCardType = resultEntity1.getIdType();
                        et_id_card.setText(resultEntity1.getIdNum());
                        $TextView(R.id.tv_carry_type).setText(resultEntity1.getTransMap().getReleaseType());
                        $TextView(R.id.tv_carry_type).setTextColor(getResources().getColor(R.color.black_de));
                        carry = resultEntity1.getReleaseType();
                        et_license_plate.setText(resultEntity1.getLicensePlate());
                        // An empty stored date falls back to the default from getTime. Either way,
                        // carryTime is then read back from the view.
                        if (!TextUtils.isEmpty(resultEntity1.getReleaseDate())) {
                            tv_carry_time.setText(resultEntity1.getReleaseDate());
                        } else {
                            getTime();
                        }

                        carryTime =tv_carry_time.getText().toString().trim();
                        et_application_reasons.setText(resultEntity1.getReleaseReason());
                        et_list_item.setText(resultEntity1.getPhysicalInv());
                    }
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;

            // Reply to the approval submit. On success the screen returns RESULT_OK to its caller
            // and closes; other codes keep the screen open.
            case SUBMIT_RELEASE_CODE_2:
                resultList = gson.fromJson(responseString,
                        new TypeToken<ResultList<?>>() {
                        }.getType());
                if (resultList.getResultCode() == 1) {
                    showShortToast("提交审核成功！");
                    setResult(RESULT_OK);
                    finish();
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
        }
    }

    /**
     * Runs after a successful save. Confirming sends saveRelease again with only the release id
     * and operationType submitApprove, and the reply goes to SUBMIT_RELEASE_CODE_2. Declining
     * keeps the saved draft, shows a toast and returns RESULT_OK. Outside touches and the back key
     * are blocked, so one of the two buttons must be chosen.
     */
    private void submitExamine(String id) {
        CommomDialog dialog = new CommomDialog(this, R.style.dialogComment, "是否提交审核",
                new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            showProgressDialog("");
                            RequestParams params = HttpClientUtils.getBaseRequestParams(AddReleaseActivity.this);
                            if (APPCache.user != null) {
                                params.put("tokenId", APPCache.user.getTokenId());
                            }
                            JsonParam obj = new JsonParam();
                            obj.put("releaseId", id);
                            obj.put("operationType", "submitApprove");
                            params.put("simpleArgs", obj);
                            HttpClientUtils.newClient().post(
                                    "https://www.wy-service.example/rest/wy/sr/release/saveRelease", params,
                                    new TextHandler(SUBMIT_RELEASE_CODE_2, AddReleaseActivity.this));
                        } else {
                            showShortToast("保存成功！");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
        // The negative button keeps the record as a draft, and the positive button submits it for
        // approval.
        dialog.setNegativeButton("保存草稿");
        dialog.setPositiveButton("提交审核");
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);

        // The width is applied after show(). On a 1080 px wide display the dialog becomes 1080 * 4
        // / 5 = 864 px. Multiplying before dividing keeps integer truncation to the final step.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth() * 4 / 5;    //宽度为屏幕的4/5
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * Any failed request re-enables the OK button, closes the progress dialog and shows the same
     * generic failure toast, whichever request code it had.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        btn_ok.setClickable(true);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * The three location rows are read before the switch because several branches need them. The
     * OK branch checks fields in screen order and stops at the first missing one with a toast.
     * Each row branch opens its popup only when the row it depends on has a value.
     */
    @Override
    public void onClick(View v) {
        String xqText = tv_xq.getText().toString();
        String buildingText = tv_building.getText().toString();
        String roomCodeText = tv_room_code.getText().toString();
        switch (v.getId()) {
            case R.id.btn_ok:
                if (TextUtils.isEmpty(xqText)) {
                    showShortToast("请选择项目");
                    return;
                }
                if (TextUtils.isEmpty(buildingText)) {
                    showShortToast("请选择楼栋单元");
                    return;
                }
                if (TextUtils.isEmpty(roomCodeText)) {
                    showShortToast("请选择房号");
                    return;
                }
                if (TextUtils.isEmpty(et_applicant.getText().toString().trim())) {
                    showShortToast("请输入申请人");
                    return;
                }
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    showShortToast("请输入联系电话");
                    return;
                }
                // ID type and number are required only when the fee check parameter is "2" or "3".
                // Any other value, including no reply, skips both checks.
                if ("2".equals(idCardRequired) || "3".equals(idCardRequired)) {
                    if (TextUtils.isEmpty(idCardType)) {
                        showShortToast("请选择证件类型");
                        return;
                    }
                    if (TextUtils.isEmpty(et_id_card.getText().toString().trim())) {
                        showShortToast("请输入证件号码");
                        return;
                    }
                }

                if (TextUtils.isEmpty(carry)) {
                    showShortToast("请选择放行条类型");
                    return;
                }
                if (TextUtils.isEmpty(tv_carry_time.getText().toString().trim())) {
                    showShortToast("请选择计划出门日期");
                    return;
                }
                if (TextUtils.isEmpty(et_application_reasons.getText().toString().trim())) {
                    showShortToast("请输入申请事由");
                    return;
                }
                // The trimmed reason is rejected at 120 characters or more, so 119 passes and 120
                // fails. The item list below uses the same limit.
                if (et_application_reasons.getText().toString().trim().length() >= 120) {
                    showShortToast("请输入申请事由不超过140字");
                    return;
                }
                if (TextUtils.isEmpty(et_list_item.getText().toString().trim())) {
                    showShortToast("请输入物品清单");
                    return;
                }
                if (et_list_item.getText().toString().trim().length() >= 120) {
                    showShortToast("物品清单不超过140字");
                    return;
                }
                submit();
                break;
            case R.id.id_title_left:
                finish();

                break;
            case R.id.ll_carry_time:
                // The date picker needs a project. The row placeholder text counts as empty, the
                // same as no text.
                if (TextUtils.isEmpty(xqText) || "请选择".equals(xqText)) {
                    showShortToast("请先选择项目");

                } else {
                    showDateDialog();
                }

                break;
            case R.id.ll_carry_type:

                showChoosePopupWindow(CARRY_KEY);

                break;
            case R.id.ll_id_card_type:
                showChoosePopupWindow(ID_CARD_KEY);
                break;
            case R.id.ll_owner:
                if (TextUtils.isEmpty(roomCodeText) || "请选择".equals(roomCodeText)) {
                    showShortToast("请先选择房号");
                } else {
                    // The linked person list comes from the last getHouseholderList reply. An
                    // empty or missing list shows a toast instead of the popup.
                    if (mOwnerList != null && mOwnerList.size() > 0) {
                        showChooseOwnerPopupWindow(mOwnerList);
                    } else {
                        showShortToast("暂无可选择资产关联人");
                    }
                }


                break;
            case R.id.ll_room_code:
                if (TextUtils.isEmpty(buildingText) || "请选择".equals(buildingText)) {
                    showShortToast("请先选择楼栋单元");
                } else {
                    // mRoomList is set by the building popup or the modify-mode building reply.
                    // Without it, the room row only shows a toast.
                    if (mRoomList != null && mRoomList.size() > 0) {
                        showChooseRoomPopupWindow(mRoomList);
                    } else {
                        showShortToast("暂无可选择房号");
                    }
                }

                break;
            case R.id.ll_selector_building:
                if (TextUtils.isEmpty(xqText) || "请选择".equals(xqText)) {
                    showShortToast("请先选择项目");
                } else {
                    if (mBuildingList != null && mBuildingList.size() > 0) {
                        showChooseBuildingPopupWindow(mBuildingList);
                    } else {
                        showShortToast("暂无可选择楼栋单元");
                    }

                }

                break;
            case R.id.ll_select_xq:

                // The project row has no prerequisite row, but it needs the project list reply to
                // have arrived.
                if (mXqList != null && mXqList.size() > 0) {
                    showChoosePopupWindow(mXqList);
                } else {
                    showShortToast("暂无可选择小区");
                }

                break;
        }
    }

    /**
     * Builds the save request from the current state fields, sending codes and ids rather than
     * display names. In modify mode it adds the existing id and number. operationType carries the
     * mode, and a successful reply leads to submitExamine.
     */
    private void submit() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam obj = new JsonParam();
        if (type.equals("modify")) {
            obj.put("releaseId", id);
            obj.put("releaseNo", no);
        }
        obj.put("custName", et_applicant.getText().toString().trim());
        obj.put("custTel", et_phone.getText().toString().trim());
        obj.put("idType", idCardType);
        obj.put("idNum", et_id_card.getText().toString().trim());
        obj.put("licensePlate", et_license_plate.getText().toString().trim());
        // The stored carryTime is sent, not the row text. Both are kept in yyyy-MM-dd form.
        obj.put("releaseDate", carryTime);
        obj.put("releaseType", carry);
        obj.put("releaseReason", et_application_reasons.getText().toString()
                .trim());
        obj.put("physicalInv", et_list_item.getText().toString().trim());
        obj.put("xqId", chooseXqId);
        obj.put("bdId", chooseBuildId);
        obj.put("unitId", chooseUnitId);
        obj.put("roomId", roomId);
        obj.put("operationType", type);
        params.put("simpleArgs", obj);
        HttpClientUtils.newClient().post(
                "https://www.wy-service.example/rest/wy/sr/release/saveRelease", params,
                new TextHandler(SUBMIT_RELEASE_CODE, this));
    }

    /**
     * Picking a project clears the dependent text rows and loads that project's buildings. value
     * is the xqId set in changeSelectorXQInfo.
     */
    private void showChoosePopupWindow(List<Xq> xqList) {
        PopupSelectWindow.showItem(this,
                changeSelectorXQInfo(xqList),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String value, String name, int position) {
                        tv_xq.setText(name);
                        tv_xq.setTextColor(getResources().getColor(R.color.black_de));
                        tv_building.setText("");
                        tv_room_code.setText("");
                        tv_woner.setText("");
                        et_applicant.setText("");
                        et_phone.setText("");
                        $TextView(R.id.tv_id_card_type).setText("");
                        et_id_card.setText("");
                        tv_carry_time.setText("");

                        chooseXqId = value;
                        getBuilding(value);
                    }
                });
    }

    /**
     * Maps projects to popup items, with xqId as the value and xqName as the label, keeping list
     * order.
     */
    private List<SelectorInfo> changeSelectorXQInfo(List<Xq> list) {
        List<SelectorInfo> partList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo item = new SelectorInfo();
            item.setId(list.get(i).getXqId());
            item.setName(list.get(i).getXqName());
            partList.add(item);
        }
        return partList;
    }

    /**
     * position indexes mBuildingList directly, which relies on the popup items being built from
     * that same list in the same order. Dependent rows are cleared only when a different name is
     * picked, while rooms and unit id are refreshed on every pick.
     */
    private void showChooseBuildingPopupWindow(List<Building> buildingList) {
        PopupSelectWindow.showItem(this, changeBuidlingSelectorInfo(buildingList),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String value, String name, int position) {
                        chooseBuildId = mBuildingList.get(position).getBdId();
                        if (!name.equals(tv_building.getText().toString().trim())) {
                            tv_building.setText(name);
                            tv_building.setTextColor(getResources().getColor(R.color.black_de));
                            tv_woner.setText("");
                            et_applicant.setText("");
                            et_phone.setText("");
                            tv_room_code.setText("");
                            $TextView(R.id.tv_id_card_type).setText("");
                            et_id_card.setText("");
                        }
                        mRoomList = mBuildingList.get(position).getListOfRoom();
                        chooseUnitId = mBuildingList.get(position).getUnitId();

                    }
                });
    }

    /**
     * The item value is the unit id, not the building id. The building popup reads bdId from
     * mBuildingList by position.
     */
    private List<SelectorInfo> changeBuidlingSelectorInfo(List<Building> list) {
        List<SelectorInfo> buildingList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo item = new SelectorInfo();
            item.setId(list.get(i).getUnitId());
            item.setName(list.get(i).getBdUnitName());
            buildingList.add(item);
        }
        return buildingList;
    }

    /**
     * value is the room id. Any pick, even of the same room, resets the linked person row to its
     * hint-colored placeholder, clears the applicant and ID fields, and reloads the linked people.
     */
    private void showChooseRoomPopupWindow(List<Room> mRoomList) {
        PopupSelectWindow.showItem(this, changeRoomSelectorInfo(mRoomList),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String value, String name, int position) {
                        if (!name.equals(tv_room_code.getText().toString().trim())) {
                            tv_room_code.setText(name);
                            tv_room_code.setTextColor(getResources().getColor(R.color.black_de));
                        }
                        roomId = value;

                        tv_woner.setText("请选择");
                        tv_woner.setTextColor(getResources().getColor(R.color.hint_text));
                        et_applicant.setText("");
                        et_phone.setText("");
                        $TextView(R.id.tv_id_card_type).setText("");
                        et_id_card.setText("");
                        getHouseholderList(value);
                    }
                });
    }

    private List<SelectorInfo> changeRoomSelectorInfo(List<Room> roomList) {
        List<SelectorInfo> partRoomList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < roomList.size(); i++) {
            SelectorInfo item = new SelectorInfo();
            item.setId(roomList.get(i).getRoomId());
            item.setName(roomList.get(i).getRoomCode());
            partRoomList.add(item);
        }
        return partRoomList;
    }
    /**
     * Copies the chosen person's name and mobile into the applicant fields, reading the person
     * from mOwnerList by position. The ID type label and ID number are then cleared.
     */
    private void showChooseOwnerPopupWindow(List<Owner> list) {
        PopupSelectWindow.showItem(this, changeOwnerSelectorInfo(list),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String value, String name, int position) {
                        tv_woner.setText(name);
                        tv_woner.setTextColor(getResources().getColor(R.color.black_de));
                        Owner owner = mOwnerList.get(position);
                        et_applicant.setText(owner.getCustName());
                        et_phone.setText(owner.getMobile());
                        $TextView(R.id.tv_id_card_type).setText("");
                        et_id_card.setText("");
                    }
                });
    }

    /**
     * Maps linked people to popup items, with custId as the value and custName as the label,
     * keeping list order.
     */
    private List<SelectorInfo> changeOwnerSelectorInfo(List<Owner> list) {
        List<SelectorInfo> partList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo item = new SelectorInfo();
            item.setId(list.get(i).getCustId());
            item.setName(list.get(i).getCustName());
            partList.add(item);
        }
        return partList;
    }
    /**
     * Dictionary picker shared by ID type and release type. A missing key, meaning no successful
     * reply yet, and an empty list each get their own toast. The chosen item code goes to
     * idCardType or carry, and its name goes to the matching row.
     */
    private void showChoosePopupWindow(final String currentKey) {
        if (chooseMapList.isEmpty() || !chooseMapList.containsKey(currentKey)) {
            showShortToast("无数据");
            return;
        }
        List<DictItem> list = chooseMapList.get(currentKey);
        if (list.size() == 0) {
            showShortToast("无内容");
            return;
        }
        PopupSelectWindow.showItem(this, changeSelectorInfo(list),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String value, String name, int position) {

                        if (ID_CARD_KEY.equals(currentKey)) {
                            $TextView(R.id.tv_id_card_type).setText(name);
                            $TextView(R.id.tv_id_card_type).setTextColor(getResources().getColor(R.color.black_de));
                            idCardType = value;

                        } else if (CARRY_KEY.equals(currentKey)) {
                            $TextView(R.id.tv_carry_type).setText(name);
                            $TextView(R.id.tv_carry_type).setTextColor(getResources().getColor(R.color.black_de));
                            carry = value;
                        }
                    }

                });
    }

    /**
     * Maps dictionary entries to popup items, with itemCode as the value stored on pick and
     * itemName as the label.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> list) {
        List<SelectorInfo> accidentList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo item = new SelectorInfo();
            item.setId(list.get(i).getItemCode());
            item.setName(list.get(i).getItemName());
            accidentList.add(item);
        }
        return accidentList;
    }

    /**
     * Date-only picker from today to today plus carryRange days; for example, carryRange "7"
     * allows today and the next seven days. With no range, the end is set(2100, 11, 30), where
     * month 11 is December because Calendar months count from zero. A non-numeric carryRange makes
     * Integer.parseInt throw.
     */
    private void showDateDialog() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        String[] nowDate = DateTimeHelper.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd").split("-");
        startDate.set(Integer.parseInt(nowDate[0]), Integer.parseInt(nowDate[1]) - 1, Integer.parseInt(nowDate[2]));
        if (!TextUtils.isEmpty(carryRange)) {
            endDate.add(Calendar.DAY_OF_YEAR, Integer.parseInt(carryRange));
        } else {
            endDate.set(2100, 11, 30);
        }
        // The chosen day is formatted once and written to both carryTime and the row, so they stay
        // equal.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                carryTime = DateTimeHelper.formatDate(date, "yyyy-MM-dd");
                tv_carry_time.setText(carryTime);

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setSubmitColor(Color.BLUE)
                .setCancelColor(Color.GRAY)
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.confirm))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .isDialog(false)
                .setDecorView(null)
                .build();
        pvTime.show();
    }
}
