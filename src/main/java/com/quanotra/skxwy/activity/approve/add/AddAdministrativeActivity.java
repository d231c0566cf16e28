/*
 * Builds and submits an administrative filing: a title, a description, four server-supplied
 * choices (category, urgency, business owner, department), a yes/no fee flag and attached photos.
 * On start, four lookup requests run at once. Each reply comes back through onTextSuccess, tagged
 * by its request code, and is stored in chooseMapList, which the popup selectors read. Every
 * selection is written straight into the shared putParams, which collects the whole payload.
 * Submitting validates the form, uploads the photos on a background thread and then posts the
 * form. The photo grid uses dataList: image paths followed by an add-tile marker "000000".
 */
package com.quanotra.skxwy.activity.approve.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, grid taps and long presses. It also implements the upload
 * callback interface, but those callback methods are empty.
 */
public class AddAdministrativeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    private EditText notice_title;
    private EditText edi_notice_content;
    /**
     * These five fields hold snapshots of the form texts, taken in onClick only for validation.
     * The posted values come from putParams and the EditTexts instead.
     */
    private String belong;
    private String degree;
    private String type;
    private String title;
    private String content;
    private List<String> pathList;
    //上传文件的数量
    private int uploadFileCount = 0;
    //上传的最大值
    private int uploadMaxCount = 9;
    //获取行政呈文类别
    private static final int GET_APPLY_TYPE_COSE = 1;
    //获取行政呈文紧急程度
    private static final int GET_APPLY_LEVEL_COSE = 4;
    //获取行政呈文业务归口
    private static final int GET_BUSI_BELONG_COSE = 3;
    //获取部门
    private static final int GET_DEPARTMENT_LIST_COSE = 6;
    //提交上报
    private static final int PUT_EVENT_APPLY_COSE = 5;
    /**
     * Each of these keys is used in two ways: as the chooseMapList key for its lookup list, and as
     * the request parameter name, because a selection does putParams.put(key, id).
     */
    private static final String TYPE_KEY = "applyType";
    private static final String DEGREE_KEY = "applyLevel";
    private static final String BELONG_KEY = "busiBelong";
    private static final String DEPARTMENT_KEY = "applyOrg";
    /**
     * Used only as the parameter name for the fee flag. The fee choice is fixed, so nothing is
     * stored in chooseMapList under this key.
     */
    private static final String IF_FEE = "ifFee";
    private TextView tv_if_fee;
    /**
     * Filled only by successful lookup replies. A popup will not open until its key is present, so
     * it stays unusable when its request failed or was never sent.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<String, List<DictItem>>();
    /**
     * Guards the submit button. It is set to false once a submission passes validation, and set
     * back to true only by a submit reply or by any request failure.
     */
    private Boolean canClick = true;
    private String department;
    private Staff chooseStaff;
    /**
     * Created once and reused for every submission. Popup selections, the fee flag and later
     * approver fields all collect here, so a repost after choosing a staff member still carries
     * every earlier field.
     */
    private RequestParams putParams;
    /**
     * Results of the permission helpers. They are set inside asynchronous callbacks, so the value
     * a helper returns shows only the state at the moment it was called.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * MyThread posts an empty message so that putEventContent, which reads EditTexts, runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            putEventContent();
        }
    };
    /**
     * Holds "0" or "1" from showIfFee. It is null until the user picks a value, and submission is
     * refused while it is empty.
     */
    private String ifFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the views looked up later, including the title and content
        // EditTexts, the choice labels and the image grid.
        setContentView(R.layout.activity_event);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("行政呈文");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton backImg = (ImageButton) findViewById(R.id.btn_title_left);
        tv_if_fee = $TextView(R.id.tv_if_fee);

        backImg.setVisibility(View.VISIBLE);
        GridViewViewForScrollView gridView = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);

        $Button(R.id.btn_ok).setOnClickListener(this);

        // Seeds the grid with only the add-tile marker, so an empty form shows a single tile that
        // opens the photo dialog.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_belong).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_degree).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_org).setOnClickListener(this);
        $LinearLayout(R.id.ll_if_fee).setOnClickListener(this);

        // The four lookups run at the same time and may finish in any order. Each fills only its
        // own chooseMapList entry, so the order does not matter.
        getApplyType();
        getApplyLevel();
        getBusiBelong();
        getDepartment();
        // Created before any popup can open, because every popup needs lookup data that arrives
        // only after this method returns.
        putParams = HttpClientUtils.getBaseRequestParams(this);

    }

    /*
     * 行政呈文：获取类别
     */
    private void getApplyType() {
        // Unlike the other three lookups, this one is sent even when no user is cached. In that
        // case the tokenId parameter is left out.
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            requestParams.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam param = new JsonParam();
        // Asks for the ApplyType dictionary, restricted to parent item "0".
        param.put("DictType", "ApplyType");
        param.put("ParentItemId", "0");
        requestParams.put("simpleArgs", param);
        String url = "https://www.service.example/rest/wy/pub/getDictItemList";
        // The request code passed to TextHandler is how onTextSuccess knows which branch handles
        // this reply.
        HttpClientUtils.newClient().post(url, requestParams, new TextHandler(GET_APPLY_TYPE_COSE, this));
    }

    /*
     * 行政呈文：获取紧急程度
     */
    private void getApplyLevel() {
        // With no cached user, nothing is sent, the urgency key never reaches chooseMapList, and
        // its popup shows "无数据".
        if (APPCache.user == null) {
            return;
        }
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        // Urgency options come from the PRIOR_LEVEL dictionary, without a parent filter.
        param.put("DictType", "PRIOR_LEVEL");
        requestParams.put("simpleArgs", param);
        String url = "https://www.service.example/rest/wy/pub/getDictItemList";
        HttpClientUtils.newClient().post(url, requestParams, new TextHandler(GET_APPLY_LEVEL_COSE, this));
    }

    /*
     * 行政呈文：获取业务归口
     */
    private void getBusiBelong() {
        // Same guard as getApplyLevel: with no user, the business-owner popup stays empty.
        if (APPCache.user == null) {
            return;
        }
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        // Business-owner options come from the BUSI_BELONG dictionary.
        param.put("DictType", "BUSI_BELONG");
        requestParams.put("simpleArgs", param);
        String url = "https://www.service.example/rest/wy/pub/getDictItemList";
        HttpClientUtils.newClient().post(url, requestParams, new TextHandler(GET_BUSI_BELONG_COSE, this));
    }

    /**
     * 获取部门
     */
    private void getDepartment() {
        // Same guard: with no user, the department popup reports no data.
        if (APPCache.user == null) {
            return;
        }
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        // This endpoint takes only the token, with no simpleArgs. Its items carry orgId and
        // orgName rather than item code and name.
        String url = "https://www.service.example/rest/wy/work/approve/getApplyOrg";
        HttpClientUtils.newClient().post(url, requestParams, new TextHandler(GET_DEPARTMENT_LIST_COSE, this));
    }


    /**
     * 上报公共部分
     */
    private void putEventContent() {
        // Title and description are read fresh from the EditTexts at send time, not from the
        // snapshots taken during validation.
        String eventTitle = $EditText(R.id.et_title).getText().toString();
        String eventContent = $EditText(R.id.et_content).getText().toString();

        putParams.put("tokenId", APPCache.user.getTokenId());
        // The page parameter is always sent as "1".
        putParams.put("page", "1");
        putParams.put("title", eventTitle);
        putParams.put(IF_FEE, ifFee);
        putParams.put("applyDesc", eventContent);
        // applyImgUrl is built here from baseNetList. This replaces whatever value putParams
        // already held under that name.
        putParams.put("applyImgUrl", JsonList.toJsonList(baseNetList));
        L.d("TAG", putParams.toString() + "https://www.service.example/rest/wy/work/approve/accidentApply");
        // The reply is tagged PUT_EVENT_APPLY_COSE, so it takes the submit branch of onTextSuccess
        // rather than the lookup parsing.
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/approve/accidentApply", putParams, new TextHandler(PUT_EVENT_APPLY_COSE, this));
    }

    @Override
    public void onTextFailure(int resultCode, Header[] headers, String result, Throwable e) {
        super.onTextFailure(resultCode, headers, result, e);
        canClick = true;
        dismissProgressDialog();
        // The tile is re-added only when it is missing and fewer than six entries remain. For
        // example, four images and no marker gives size 4, which is below 6, so the marker is
        // appended and the list has five entries.
        if (!dataList.contains("000000") && dataList.size() < 6) {
            dataList.add("000000");
        }
        showShortToast("请求失败");
    }

    /**
     * 下拉选择框
     *
     * @param key
     */
    private void showChoosePopupWindow(final String key) {
        // A key is absent when its request failed, was skipped for lack of a user, or has not
        // answered yet. Any of these gives "无数据".
        if (chooseMapList.isEmpty() || !chooseMapList.containsKey(key)) {
            showShortToast("无数据");
            return;
        }

        List<DictItem> list = chooseMapList.get(key);
        // A successful reply with an empty list is reported separately, as "无内容".
        if (list.size() == 0) {
            showShortToast("无内容");
            return;
        }
        // The id passed back from the popup is the dictionary item code, produced by
        // changeSelectorInfo.
        PopupSelectWindow.showItem(this,
                changeSelectorInfo(list), new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String id, String text, int position) {
                        // The key decides which label shows the chosen text. Only type, urgency
                        // and business owner have labels in this method.
                        if (TYPE_KEY.equals(key)) {
                            $TextView(R.id.tv_type).setText(text);
                            $TextView(R.id.tv_type).setTextColor(getResources().getColor(R.color.black_de));
                        } else if (DEGREE_KEY.equals(key)) {
                            $TextView(R.id.tv_event_degree).setText(text);
                            $TextView(R.id.tv_event_degree).setTextColor(getResources().getColor(R.color.black_de));
                        } else if (BELONG_KEY.equals(key)) {
                            $TextView(R.id.tv_business_belong).setText(text);
                            $TextView(R.id.tv_business_belong).setTextColor(getResources().getColor(R.color.black_de));
                        }
                        // Stores the code under the key name. For example, a choice in the urgency
                        // popup puts that item's code into putParams as applyLevel.
                        putParams.put(key, id);
                    }
                });
    }

    /**
     * Same guards as showChoosePopupWindow, but for the department list, whose items use the org
     * fields.
     */
    private void showOrgChoosePopupWindow(final String key) {
        if (chooseMapList.isEmpty() || !chooseMapList.containsKey(key)) {
            showShortToast("无数据");
            return;
        }
        List<DictItem> list = chooseMapList.get(key);
        if (list.size() == 0) {
            showShortToast("无内容");
            return;
        }
        PopupSelectWindow.showItem(this,
                changeOrgSelectorInfo(list), new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String id, String text, int position) {
                        $TextView(R.id.tv_org).setText(text);
                        $TextView(R.id.tv_org).setTextColor(getResources().getColor(R.color.black_de));
                        // The department id is stored under "applyOrg", which the submit request
                        // sends.
                        putParams.put(key, id);
                    }
                });
    }

    /**
     * 构造适用于PopWindow的数据类型
     *
     * @param list
     * @return
     */
    private List<SelectorInfo> changeOrgSelectorInfo(List<DictItem> list) {
        // Keeps the list order, so the popup's position matches the index in the source list. Each
        // entry uses orgId as its id and orgName as its text.
        List<SelectorInfo> orgInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getOrgId());
            info.setName(list.get(i).getOrgName());
            orgInfoList.add(info);
        }
        return orgInfoList;
    }

    /**
     * 构造适用于PopWindow的数据类型
     *
     * @param list
     * @return
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> list) {
        // Keeps the list order. Each entry takes the dictionary item code as its id and the item
        // name as its text.
        List<SelectorInfo> orgInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo info = new SelectorInfo();
            info.setId(list.get(i).getItemCode());
            info.setName(list.get(i).getItemName());
            orgInfoList.add(info);
        }
        return orgInfoList;
    }

    @Override
    public void onTextSuccess(int resultCode, Header[] headers, String result) {
        // All four lookups and the submit end here. The dialog is dismissed first, whichever
        // request this reply belongs to.
        super.onTextSuccess(resultCode, headers, result);
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("TAG", result);
        ResultList resultList = null;
        // Lookup replies are parsed as lists of DictItem. The submit reply is skipped here and
        // parsed inside its own case with a wildcard element type.
        if (PUT_EVENT_APPLY_COSE != resultCode) {
            resultList = gson.fromJson(result,
                    new TypeToken<ResultList<DictItem>>() {
                    }.getType());
        }
        // Restore the add tile after any response while fewer than 6 images are attached, since
        // the upload thread may have removed it.
        if (!dataList.contains("000000") && dataList.size() < 6) {
            dataList.add("000000");
        }
        // In each lookup case, result code 1 stores the list. Code -3 broadcasts ACTION_LINKLIST
        // with tab=close and closes this screen. Any other code shows the server message.
        switch (resultCode) {
            case GET_APPLY_TYPE_COSE:
                if (resultList.getResultCode() == 1) {
                    List<DictItem> data = (List<DictItem>) resultList.getResultList();
                    chooseMapList.put(TYPE_KEY, data);
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_BUSI_BELONG_COSE:
                if (resultList.getResultCode() == 1) {
                    List<DictItem> data = (List<DictItem>) resultList.getResultList();
                    chooseMapList.put(BELONG_KEY, data);
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_APPLY_LEVEL_COSE:
                if (resultList.getResultCode() == 1) {
                    List<DictItem> data = (List<DictItem>) resultList.getResultList();
                    chooseMapList.put(DEGREE_KEY, data);
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_DEPARTMENT_LIST_COSE:
                if (resultList.getResultCode() == 1) {
                    List<DictItem> data = (List<DictItem>) resultList.getResultList();
                    // The literal "applyOrg" is the same string as DEPARTMENT_KEY, which is the
                    // key showOrgChoosePopupWindow looks up.
                    chooseMapList.put("applyOrg", data);
                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case PUT_EVENT_APPLY_COSE:
                // The submit reply re-enables the button whatever the outcome, so the user can
                // retry after an error.
                canClick = true;
                ResultList<?> results = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                $Button(R.id.btn_ok).setClickable(true);
                // Code 1 means the filing was accepted. ACTION_REFREESH_WORK is broadcast before
                // the screen closes.
                if (results.getResultCode() == 1) {
                    showShortToast("发布成功");
                    // 发送广播，刷新
                    sendBroadcast(new Intent("ACTION_REFREESH_WORK"));
                    finish();
                } else if (-3 == results.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else if (-1 == results.getResultCode()) {
                    // For code -1, otherMsg "10001" starts staff selection. The chooser uses
                    // request code 5000, and onActivityResult uses it to resend with an approver.
                    String sign = results.getOtherMsg();
                    //启动选择人员
                    if ("10001".equals(sign)) {
                        Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                        startActivityForResult(intent, 5000);
                        showShortToast(results.getResultMsg());
                    } else {
                        showShortToast(results.getResultMsg());
                    }
                } else {
                    showShortToast(results.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items are the plain strings in dataList, so the marker is recognised by its text.
        String btnTxt = (String) parent.getItemAtPosition(position);
        // The add tile opens the photo dialog only while uploadFileCount is below uploadMaxCount
        // (9). At the limit, tapping the tile does nothing.
        if ("000000".equals(btnTxt) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            if (!"000000".equals(btnTxt)) {
                // Tapping a photo opens the preview with the whole dataList, marker included if
                // present. The list it returns is read under request code 1011.
                Intent intent = new Intent(this, UpImageShowActivity.class);
                intent.putStringArrayListExtra("imgUrl", dataList);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1011);
            }
        }
    }

    /**
     * 拍摄图片
     */
    private void showPictureDailog(Context conn, boolean flag,
                                   final ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog's item index decides the branch: 0 takes a photo, 1 picks from the gallery,
        // and 2 just closes the dialog.
        String litm[] = {"拍摄照片", "选择照片", "取消"};
        builder.setItems(litm, (dialog, which) -> {
            //拍照、相册选择
            switch (which) {
                case 0:
                    // If storage permission is not held yet, this returns false and nothing opens
                    // here. The camera is then opened later by the grant callback for type 1.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result == null || result.size() == 0) {
                                            return;
                                        }
                                        // The count goes up before the image is added, so it
                                        // matches the number of photos shown.
                                        uploadFileCount++;
                                        // The captured file's real path goes through
                                        // drawTextToBitmap, and the string it returns is what
                                        // setImageTime adds to the grid.
                                        String image = APPUtils.drawTextToBitmap(AddAdministrativeActivity.this, result.get(0).getRealPath());
                                        setImageTime(AddAdministrativeActivity.this, image, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }

                    break;
                case 1:
                    // When canChoosePhone is false, the gallery is refused with a toast and no
                    // permission is requested.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // Gallery slots left out of six, not counting the marker. For example,
                            // [a, b, "000000"] gives 6 − (3 − 1) = 4. Six images and no marker
                            // give 0.
                            int maxSize = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(maxSize)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(2)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Reset before the empty check, so a pick that returns
                                            // nothing leaves baseImgList empty rather than holding
                                            // an earlier batch.
                                            baseImgList = new ArrayList<String>();
                                            if (result == null || result.size() == 0) {
                                                return;
                                            }
                                            for (LocalMedia localMedia : result) {
                                                String image = APPUtils.drawTextToBitmap(AddAdministrativeActivity.this, localMedia.getRealPath());
                                                baseImgList.add(image);
                                            }
                                            if (null != baseImgList && !baseImgList.isEmpty()) {
                                                // Every picked image has been processed through
                                                // drawTextToBitmap, and loadAdpater adds the whole
                                                // batch at once.
                                                loadAdpater(baseImgList);
                                            }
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
                default:
                    break;
            }
        });
        builder.create().show();
    }

    //获取SD卡权限，调起相册或相机
    private boolean getExternalStorage(int type) {
        // When the storage group is already granted, the flag is set and true is returned at once.
        // Otherwise an explanation dialog appears and the caller gets the current flag while the
        // request carries on asynchronously.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog permissionDialog = new StoragePermissionDialog(this);
            permissionDialog.show();
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setOnAgreeClickListener(() -> {
                // If permission was granted while the dialog was open, only the flag is set and
                // nothing opens. The user has to choose the option again.
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // type 2 means the gallery was asked for, and any other value
                                    // opens the camera. The grant callback opens the requested
                                    // picker itself, because the original call has already
                                    // returned.
                                    if (type == 2) {
                                        // Same free-slot formula as the direct gallery path: six
                                        // minus the images already present, not counting the
                                        // marker.
                                        int maxSize = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                        PictureSelector.create(AddAdministrativeActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxSize)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(2)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList = new ArrayList<String>();
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        for (LocalMedia localMedia : result) {
                                                            String image = APPUtils.drawTextToBitmap(AddAdministrativeActivity.this, localMedia.getRealPath());
                                                            baseImgList.add(image);
                                                        }
                                                        if (null != baseImgList && !baseImgList.isEmpty()) {
                                                            loadAdpater(baseImgList);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(AddAdministrativeActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        uploadFileCount++;
                                                        String image = APPUtils.drawTextToBitmap(AddAdministrativeActivity.this, result.get(0).getRealPath());
                                                        setImageTime(AddAdministrativeActivity.this, image, dataList, imageAdapter);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // After a permanent denial, the app's system permission
                                    // settings page is opened, since a new request would not show
                                    // a prompt.
                                    if (never) {
                                        externalStorage = false;
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(AddAdministrativeActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(AddAdministrativeActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });
        } else {
            externalStorage = true;
        }
        return externalStorage;
    }

    //获取照相机权限
    private boolean getCamera() {
        // Same pattern as getExternalStorage, for the camera alone. On grant, the callback opens
        // the camera directly.
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog permissionDialog = new StoragePermissionDialog(this);
            permissionDialog.show();
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            // 申请单个权限
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(AddAdministrativeActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    // A capture that returns nothing leaves the count
                                                    // and the grid unchanged.
                                                    if (result == null || result.size() == 0) {
                                                        return;
                                                    }
                                                    uploadFileCount++;
                                                    String image = APPUtils.drawTextToBitmap(AddAdministrativeActivity.this, result.get(0).getRealPath());
                                                    setImageTime(AddAdministrativeActivity.this, image, dataList, imageAdapter);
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
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(AddAdministrativeActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(AddAdministrativeActivity.this, "相机权限被拒绝");
                                }
                            });
                }
            });
        } else {
            cameraStorage = true;
        }
        return cameraStorage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The staff-chooser and preview results are checked one after the other. Only an OK result
        // with data for request code 5000 resends the filing.
        if (resultCode == RESULT_OK && requestCode == 5000 && data != null) {

            // The chooser returns the selected staff member as the serializable extra
            // "choose_staff".
            this.chooseStaff = (Staff) data.getExtras().getSerializable("choose_staff");

            if (chooseStaff != null) {
                showProgressDialog("");

                //重新发起信息提交
                putParams.put("approveUser", chooseStaff.getStaffId());
                putParams.put("approveUserName", chooseStaff.getStaffName());
                L.d("提交", putParams.toString());
                HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/approve/accidentApply", putParams, new TextHandler(PUT_EVENT_APPLY_COSE, this));

            }
        }


        // The preview returns the surviving image paths under "imgUrl". The grid is rebuilt from
        // them.
        if (requestCode == 1011) {
            if (null != data) {
                //照片选中返回的数据信息
                dataList.clear();
                ArrayList<String> imgUrl = data.getStringArrayListExtra("imgUrl");
                if (null != imgUrl) {
                    dataList.addAll(imgUrl);
                }
                // The count is set from the list before the marker is added. For example, three
                // returned paths give uploadFileCount 3 and four grid entries. Here the marker is
                // always appended, whatever the image count.
                uploadFileCount = dataList.size();
                dataList.add("000000");
                imageAdapter.update(dataList);
            }
        }

    }

    private void loadAdpater(List<String> paths) {
        // This adds the images in this batch to the images already counted.
        uploadFileCount += paths.size();
        // The marker is removed first so the new paths go ahead of it, keeping the add tile last.
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        // The tile comes back unless there are exactly six entries. For example, 2 images plus the
        // marker, then 4 picked, gives 6 entries and no tile. Picking 3 instead gives 5 images
        // plus the tile.
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Grid positions match dataList indexes, so the item under the finger is the one removed.
        String btnTxt = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(btnTxt)) {
            // A long press on the add tile does nothing. Returning true uses up the event, so
            // onItemClick does not also fire.
            dataList.remove(position);
            uploadFileCount--;
            // The tile is put back after a removal, because a full grid of six has no marker.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Ignores taps while a submission is in flight, which is until a response or
                // failure resets canClick.
                if (!canClick) {
                    return;
                }
                belong = $TextView(R.id.tv_business_belong).getText().toString();
                degree = $TextView(R.id.tv_event_degree).getText().toString();
                type = $TextView(R.id.tv_type).getText().toString();
                title = $EditText(R.id.et_title).getText().toString();
                content = $EditText(R.id.et_content).getText().toString();
                department = $TextView(R.id.tv_org).getText().toString();

                // The title must not be empty or equal to the placeholder "请输入标题". Titles over 30
                // characters are rejected. Both break and return leave the method without
                // submitting.
                if (TextUtils.isEmpty(title) || "请输入标题".equals(title)) {
                    showShortToast("请输入标题");
                    break;
                } else if (title.length() > 30) {
                    showShortToast("标题输入过长不得超过30字");
                    return;
                }

                // The choice labels count as unset when they still read "请选择". The checks run in
                // screen order, and the first failure is the only message shown.
                if (TextUtils.isEmpty(type) || "请选择".equals(type)) {
                    showShortToast("请选择类别");
                    break;
                }
                if (TextUtils.isEmpty(degree) || "请选择".equals(degree)) {
                    showShortToast("请选择紧急程度");
                    break;
                }
                if (TextUtils.isEmpty(belong) || "请选择".equals(belong)) {
                    showShortToast("请选择业务归口");
                    break;
                }
                if (TextUtils.isEmpty(department) || "请选择".equals(department)) {
                    showShortToast("请选择部门");
                    break;
                }
                // The fee flag is checked on the stored id rather than the label, since ifFee
                // stays null until a popup choice is made.
                if (TextUtils.isEmpty(ifFee)) {
                    showShortToast("请选择是否涉及费用");
                    break;
                }
                if (TextUtils.isEmpty(content) || "请填写呈文说明".equals(content)) {
                    showShortToast("请填写呈文说明");
                    break;
                }
                // Blocks further taps before the asynchronous work starts.
                canClick = false;
                // The add-tile marker is removed so it is neither uploaded nor counted as an
                // image.
                dataList.remove("000000");
                // MyThread uploads the paths in dataList in the background and then signals
                // mHandler, which posts the form on the UI thread.
                new MyThread().start();
                // Assigns a reference, so baseImgList and dataList are the same list object from
                // here on.
                baseImgList = dataList;
                startUpImage();
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_select_type:
                showChoosePopupWindow(TYPE_KEY);
                break;
            case R.id.ll_select_belong:
                showChoosePopupWindow(BELONG_KEY);
                break;
            case R.id.ll_select_degree:
                showChoosePopupWindow(DEGREE_KEY);
                break;
            case R.id.ll_select_org:
                showOrgChoosePopupWindow(DEPARTMENT_KEY);
                break;
            case R.id.ll_if_fee:
                showIfFee();
                break;
            default:
                break;
        }

    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        putEventContent();
    }

    private void showIfFee() {
        // The two options are fixed: id "0" is 否 (no) and "1" is 是 (yes). The chosen id is what
        // gets sent as ifFee.
        List<SelectorInfo> list = new ArrayList<SelectorInfo>();
        list.add(new SelectorInfo("0", "否"));
        list.add(new SelectorInfo("1", "是"));

        PopupSelectWindow.showItem(this, list, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String id, String text, int position) {
                tv_if_fee.setText(text);
                tv_if_fee.setTextColor(getResources().getColor(R.color.black_de));
                // Setting ifFee is what lets the fee check in onClick pass.
                ifFee = id;
            }
        });
    }

    /**
     * The activity's upload callbacks are empty. Upload results reach the request only through
     * MyThread's returned list.
     */
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
    }

    @Override
    public void onProgress(PutObjectRequest arg0, long arg1, long arg2) {
    }

    @Override
    public void onSuccess(PutObjectRequest arg0, PutObjectResult arg1) {
    }

    /**
     * Runs the image upload off the UI thread. The paths are read from dataList, the returned list
     * goes into putParams, and the UI thread then sends the form.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            // Removes the marker again, in case it was re-added before this thread started.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }

            // The upload target is the third entry of OSSUitls.addressArr. The list returned by
            // the upload call is what goes into the request.
            List<String> upImgList = OSSUitls.asyncUploadFiles(this,
                    dataList, OSSUitls.addressArr[2]);
            // applyImgUrl is set only when the returned list is non-empty. With no images,
            // putParams is left as it was here.
            if (upImgList.size() > 0) {
                putParams.put("applyImgUrl", JsonList.toJsonList(upImgList));
            }
            // The message is sent whatever the upload outcome, so the form is always posted after
            // this thread finishes.
            mHandler.sendEmptyMessage(0);
        }

        /**
         * MyThread's own callbacks are empty, so progress and per-file results are not acted on.
         */
        @Override
        public void onFailure(PutObjectRequest arg0,
                              ClientException arg1, ServiceException arg2) {
        }

        @Override
        public void onProgress(PutObjectRequest arg0, long arg1, long arg2) {

        }

        @Override
        public void onSuccess(PutObjectRequest arg0, PutObjectResult arg1) {

        }
    }

}
