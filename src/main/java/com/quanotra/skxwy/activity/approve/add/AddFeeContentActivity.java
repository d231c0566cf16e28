/*
 * Screen for composing and submitting a fee request with up to six attached photos. On creation it
 * sends four dictionary requests, and their responses, routed back through onTextSuccess by
 * request code, fill chooseMapList. The pick rows open popups from those lists and write each
 * chosen id into putParams under the same key; a business-belong choice also triggers a fresh
 * fee-purpose request. Photos from the camera or gallery go into dataList, where the string
 * "000000" marks the add tile kept at the end while fewer than six photos are present. Submitting
 * validates the on-screen labels, uploads the photos on a MyThread, then posts to mHandler so
 * putFeeContent runs on the main thread. A -1 reply with otherMsg "10001" opens an approver
 * chooser and resubmits with the approver added.
 */
package com.quanotra.skxwy.activity.approve.add;

import android.Manifest;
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
 * The activity is its own click, item-click and long-click listener and the handler passed to
 * every TextHandler, so all network replies for this screen arrive in onTextSuccess or
 * onTextFailure, told apart only by the integer code each request was created with.
 */
public class AddFeeContentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {


    /**
     * Request codes 1 to 4 here, plus 5 and 6 declared further down, are handed to TextHandler and
     * switched on in onTextSuccess; they must stay distinct or two replies would land in the same
     * case.
     */
    private static final int GET_APPLY_TYPE_COSE = 1;
    private static final int GET_FEE_PURPOSE_COSE = 2;
    private static final int GET_BUSI_BELONG_COSE = 3;
    private static final int GET_APPLY_LEVEL_COSE = 4;
    /**
     * Each key serves twice: as the chooseMapList key for a dictionary list and as the request
     * parameter name written into putParams, so picking a category stores applyType set to the
     * chosen item code.
     */
    private static final String TYPE_KEY = "applyType";
    private static final String DEGREE_KEY = "applyLevel";
    private static final String FEE_USE_KEY = "feePurpose";
    private static final String BELONG_KEY = "busiBelong";
    private static final String DEPARTMENT_KEY = "applyOrg";
    private EditText notice_title;
    private EditText edi_notice_content;
    private List<String> pathList;
    /**
     * Raised by the camera and gallery callbacks, lowered by long-press removal and reset from the
     * image viewer result; onItemClick refuses to open the picker once it reaches uploadMaxCount.
     */
    private int uploadFileCount = 0; // 上传的图片数

    /**
     * A separate cap from the six-photo grid limit applied in the picker and in loadAdpater; with
     * at most six photos in the grid, the six-photo limit is the one that applies first.
     */
    private int uploadMaxCount = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_content);
        initView();

    }

    private void initView() {
        TextView tv_center = (TextView) findViewById(R.id.id_title_center);
        tv_center.setText("费用呈文");
        //左侧
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);


        $Button(R.id.btn_ok).setOnClickListener(this);
        // The grid starts with only the sentinel, so an empty form shows just the add tile.
        dataList.add("000000");

        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_belong).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_degree).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_use).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_org).setOnClickListener(this);

        // All four requests are in flight together and may answer in any order; each reply fills
        // only its own key, so the popups become usable one by one as lists arrive.
        getApplyType();
        getApplyLevel();
        getBusiBelong();
        getDepartment();

        // Created once and never replaced: popup selections, submit fields, image URLs and later
        // the approver all accumulate in this same object, which the resubmission in
        // onActivityResult relies on.
        putParams = HttpClientUtils.getBaseRequestParams(AddFeeContentActivity.this);
    }

    /**
     * 获取申请科室
     */
    private void getDepartment() {
        // Sends no simpleArgs; the items that come back are read through their org id and org name
        // in changeOrgSelectorInfo rather than item code and name.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/work/approve/getApplyOrg", params, new TextHandler(GET_DEPARTMENT_LIST_COSE, this));
    }

    /**
     * 获取 类别
     */
    private void getApplyType() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // Asks for the ApplyType dictionary limited by ParentItemId "1"; the reply is stored under
        // TYPE_KEY.
        jsonParam.put("DictType", "ApplyType");
        jsonParam.put("ParentItemId", "1");
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_APPLY_TYPE_COSE, this));
    }


    /**
     * 获取 呈文 级别
     */
    private void getApplyLevel() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("DictType", "PRIOR_LEVEL");
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_APPLY_LEVEL_COSE, this));
    }

    /**
     * 获取 业务归口
     */
    private void getBusiBelong() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // The item codes of this dictionary become the argument to getFeePurpose when the user
        // picks a business belong.
        jsonParam.put("DictType", "BUSI_BELONG");
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_BUSI_BELONG_COSE, this));
    }

    private RequestParams putParams;

    /**
     * 提交 费用呈文
     */
    private void putFeeContent() {

        // Adds the typed text fields on top of the ids already placed by the popups; it is reached
        // only from mHandler, after MyThread has set applyImgUrl when any upload succeeded.
        putParams.put("tokenId", APPCache.user.getTokenId());
        putParams.put("page", "1");
        putParams.put("title", title);//呈文标题
        putParams.put("feeAmount", cost);//费用金额
        putParams.put("applyDesc", content);//呈文内容
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/work/approve/feeApply", putParams, new TextHandler(PUT_FEE_APPLY_COSE, this));
    }

    @Override
    public void onTextFailure(int i, Header[] headers, String s, Throwable throwable) {
        super.onTextFailure(i, headers, s, throwable);
        // The tile is restored on failure too, if it is missing.
        if (!dataList.contains("000000") && dataList.size() < 6) {
            dataList.add("000000");
        }

        // Any failed request, including a dictionary load, closes the progress dialog and shows
        // the same toast; nothing is retried, so a failed list leaves its key absent and its popup
        // does nothing when tapped.
        dismissProgressDialog();
        showShortToast("请求失败");

    }

    /**
     * 获取费用用途
     */
    private void getFeePurpose(String busiBelongCode) {
        // Unlike the dictionary requests, the business-belong code travels as a plain simpleParam
        // value; the reply replaces whatever is stored under FEE_USE_KEY.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", "1");
        params.put("version", "1.0");
        params.put("simpleParam", busiBelongCode);
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/work/approve/getFeePurposeDic", params, new TextHandler(GET_FEE_PURPOSE_COSE, this));
    }


    /**
     * 选择弹窗
     */
    private void showChoosePopupWindow(String key) {
        // Three outcomes: no lists loaded yet or the key absent gives a silent return, a present
        // but empty list shows a toast, and otherwise the popup opens.
        if (chooseMapList.isEmpty()) return;
        if (chooseMapList.containsKey(key)) {
            List<DictItem> dictItemList = chooseMapList.get(key);

            if (dictItemList.size() == 0) {
                showShortToast("无内容");
                return;
            }
            PopupSelectWindow.showItem(this, changeSelectorInfo(dictItemList), new PopupSelectWindow.OnSelectItemListener() {
                @Override
                public void selectedData(String id, String name, int index) {
                    // Each branch writes the chosen name into its label and switches it to the
                    // dark text colour, replacing the placeholder that submit validation checks
                    // for.
                    if (TYPE_KEY.equals(key)) {
                        $TextView(R.id.tv_type).setText(name);
                        $TextView(R.id.tv_type).setTextColor(getResources().getColor(R.color.black_de));
                    } else if (DEGREE_KEY.equals(key)) {
                        $TextView(R.id.tv_event_degree).setText(name);
                        $TextView(R.id.tv_event_degree).setTextColor(getResources().getColor(R.color.black_de));
                    } else if (BELONG_KEY.equals(key)) {
                        $TextView(R.id.tv_business_belong).setText(name);
                        $TextView(R.id.tv_business_belong).setTextColor(getResources().getColor(R.color.black_de));
                        // Changing the business belong resets the fee-purpose label to the
                        // placeholder and drops its cached list. Tapping fee purpose then does
                        // nothing until the new list arrives, and submit refuses until the user
                        // picks again, although the old feePurpose id stays in putParams until it
                        // is overwritten.
                        $TextView(R.id.tv_cost_use).setText("请选择");
                        chooseMapList.remove(FEE_USE_KEY);
                        getFeePurpose(id);
                    } else if (FEE_USE_KEY.equals(key)) {
                        $TextView(R.id.tv_cost_use).setText(name);
                        $TextView(R.id.tv_cost_use).setTextColor(getResources().getColor(R.color.black_de));
                    }
                    // The key doubles as the parameter name, so the selected id is sent as, for
                    // example, busiBelong with the chosen item code.
                    putParams.put(key, id);

                }
            });
        }
    }

    /**
     * Maps item code to id and item name to name in list order, so the index passed back by the
     * popup matches the position in the dictionary list.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> list) {
        List<SelectorInfo> selectorInfos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(list.get(i).getItemCode());
            selectorInfo.setName(list.get(i).getItemName());
            selectorInfos.add(selectorInfo);
        }
        return selectorInfos;
    }


    /**
     * These complete the request-code set: 6 for the department list and 5 for the submission.
     */
    private static final int GET_DEPARTMENT_LIST_COSE = 6;
    private static final int PUT_FEE_APPLY_COSE = 5;

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String result) {
        super.onTextSuccess(statusCode, headers, result);
        // The first argument is matched against the codes handed to each TextHandler, so every
        // request constant must stay unique. The sentinel is re-added here if it is missing, since
        // without it the grid would lose its add tile.
        Gson gson = new Gson();
        // Example: five photos with no sentinel get the add tile back, while six photos with no
        // sentinel stay at six, so a full grid never regains the tile here.
        if (!dataList.contains("000000") && dataList.size() < 6) {
            dataList.add("000000");
        }

        dismissProgressDialog();
        // Every reply except the submission is parsed as a list of DictItem before the switch; the
        // submission reply is parsed separately inside its own case.
        ResultList resultList = null;
        if (PUT_FEE_APPLY_COSE != statusCode) {
            resultList = gson.fromJson(result, new TypeToken<ResultList<DictItem>>() {
            }.getType());
        }

        switch (statusCode) {
            case GET_APPLY_TYPE_COSE: // 类别
                if (resultList.getResultCode() == 1) {
                    List<DictItem> datas = resultList.getResultList();
                    chooseMapList.put(TYPE_KEY, datas);
                } else if (resultList.getResultCode() == -3) {
                    Intent intents = new Intent();
                    intents.setAction("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_APPLY_LEVEL_COSE: // 呈文级别
                if (resultList.getResultCode() == 1) {
                    List<DictItem> datas = resultList.getResultList();
                    chooseMapList.put(DEGREE_KEY, datas);
                } else if (resultList.getResultCode() == -3) {
                    Intent intents = new Intent();
                    intents.setAction("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_BUSI_BELONG_COSE:// 获取业务归口
                if (resultList.getResultCode() == 1) {
                    List<DictItem> datas = resultList.getResultList();
                    chooseMapList.put(BELONG_KEY, datas);
                } else if (resultList.getResultCode() == -3) {
                    Intent intents = new Intent();
                    intents.setAction("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_FEE_PURPOSE_COSE://获取费用用途
                if (resultList.getResultCode() == 1) {
                    List<DictItem> datas = resultList.getResultList();
                    chooseMapList.put(FEE_USE_KEY, datas);
                } else if (resultList.getResultCode() == -3) {
                    Intent intents = new Intent();
                    intents.setAction("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_DEPARTMENT_LIST_COSE:
                if (resultList.getResultCode() == 1) {
                    List<DictItem> datas = resultList.getResultList();
                    chooseMapList.put(DEPARTMENT_KEY, datas);
                } else if (resultList.getResultCode() == -3) {
                    Intent intents = new Intent();
                    intents.setAction("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case PUT_FEE_APPLY_COSE:
                // The submission reply's list content is never read, so it is parsed with a
                // wildcard element type; the progress dialog is dismissed here again after the
                // general dismissal above.
                ResultList resultLists = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                dismissProgressDialog();
                // On success the screen shows a toast, broadcasts ACTION_REFREESH_WORK and closes.
                if (resultLists.getResultCode() == 1) {
                    showShortToast("发布成功");
                    sendBroadcast(new Intent("ACTION_REFREESH_WORK"));
                    finish();
                } else if (resultLists.getResultCode() == -3) {
                    Intent intents = new Intent();
                    intents.setAction("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else if (-1 == resultLists.getResultCode()) {
                    String otherMsg = resultLists.getOtherMsg();
                    // An otherMsg of "10001" opens ApproveStaffChooseActivity with request code
                    // 5000; the chosen approver comes back through onActivityResult, which posts
                    // the submission again.
                    if ("10001".equals(otherMsg)) {
                        Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                        startActivityForResult(intent, 5000);
                        showShortToast(resultLists.getResultMsg());
                    } else {
                        showShortToast(resultLists.getResultMsg());
                    }
                } else {
                    showShortToast(resultLists.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items are strings: the sentinel opens the capture dialog only while uploadFileCount
        // is below 12, so at the limit tapping it does nothing. Any real photo opens the viewer
        // with request code 1011 and the whole list, sentinel included.
        String url = (String) parent.getItemAtPosition(position);
        if (("000000").equals(url) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else if (!("000000").equals(url)) {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * 选择上传方式 相册 or 相机
     */
    private void showPictureDailog(Context context, boolean isOnlyPhoto, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {"拍摄照片", "选择照片", "取消"};
        // Index 2, the cancel entry, matches no case, so choosing it only closes the dialog.
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0: // 拍摄照片
                    // The camera opens here only when storage access is already granted; otherwise
                    // getExternalStorage returns without it and its own permission callback opens
                    // the camera after a grant.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(AddFeeContentActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result != null && result.size() != 0) {
                                            // The counter is raised before the stamped image is
                                            // handed to setImageTime together with dataList and
                                            // the adapter.
                                            uploadFileCount++;
                                            LocalMedia lm = result.get(0);
                                            String filePath = lm.getRealPath();
                                            String imgPath = APPUtils.drawTextToBitmap(AddFeeContentActivity.this, filePath);
                                            setImageTime(AddFeeContentActivity.this, imgPath, dataList, imageAdapter);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    break;
                case 1: // 选择照片
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // Free slots are six minus the real photos. Example: photo A, photo B
                            // and the sentinel count as 2 photos, so up to 4 images may be chosen
                            // in this round.
                            int max = dataList.contains("000000") ? dataList.size() - 1 : dataList.size();
                            max = 6 - max;
                            PictureSelector.create(AddFeeContentActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(max)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(2)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // The shared batch list is cleared before the empty
                                            // check, so a cancelled or empty pick never reuses an
                                            // earlier batch.
                                            baseImgList.clear();
                                            if (result == null || result.size() == 0)
                                                return;
                                            for (LocalMedia image : result) {
                                                String imgPath = APPUtils.drawTextToBitmap(AddFeeContentActivity.this, image.getRealPath());
                                                baseImgList.add(imgPath);
                                            }
                                            if (baseImgList != null && !baseImgList.isEmpty()) {
                                                // Each chosen image is first passed through
                                                // drawTextToBitmap, and the returned paths, not the
                                                // originals, go into the grid.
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
            }
        });
        builder.create().show();
    }


    /**
     * Both flags hold the latest permission outcome and are returned by getExternalStorage and
     * getCamera; they change inside callbacks that run after those methods have already returned.
     */
    private boolean externalStorage = false; //权限（相册）
    private boolean cameraStorage = false; // 权限 相机


    /**
     * When storage access is granted it returns true at once and the caller opens the picker
     * itself. Otherwise it shows the explanation dialog and returns the flag's current value,
     * which stays false unless an earlier callback set it, so the caller skips the picker and the
     * permission callback opens it instead.
     */
    private boolean getExternalStorage(final int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog spdg = new StoragePermissionDialog(AddFeeContentActivity.this);
            spdg.show();
            spdg.setCanceledOnTouchOutside(false);
            spdg.setOnAgreeClickListener(() -> {
                // If the permission was granted while the dialog was open, only the flag is set
                // and no picker is opened, so the user has to choose again.
                if (XXPermissions.isGranted(AddFeeContentActivity.this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(AddFeeContentActivity.this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // Type 2 repeats the gallery flow from the dialog; any other
                                    // type, such as the 1 used for the camera, opens the camera.
                                    if (type == 2) {
                                        int max = dataList.contains("000000") ? dataList.size() - 1 : dataList.size();
                                        max = 6 - max;
                                        PictureSelector.create(AddFeeContentActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(max)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(2)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if (result == null || result.size() == 0)
                                                            return;
                                                        for (LocalMedia image : result) {
                                                            String imgPath = APPUtils.drawTextToBitmap(AddFeeContentActivity.this, image.getRealPath());
                                                            baseImgList.add(imgPath);
                                                        }
                                                        if (baseImgList != null && !baseImgList.isEmpty()) {
                                                            loadAdpater(baseImgList);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(AddFeeContentActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result != null && result.size() != 0) {
                                                            uploadFileCount++;
                                                            LocalMedia lm = result.get(0);
                                                            String filePath = lm.getRealPath();
                                                            String imgPath = APPUtils.drawTextToBitmap(AddFeeContentActivity.this, filePath);
                                                            setImageTime(AddFeeContentActivity.this, imgPath, dataList, imageAdapter);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // A permanent denial sends the user to the system permission
                                    // screen; either way the flag is cleared and a toast reports
                                    // the refusal.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(AddFeeContentActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(AddFeeContentActivity.this, "相册权限被拒绝");
                                }
                            });

                }
            });
        } else {
            // Already granted: the flag is set synchronously, so the return value below is true.
            externalStorage = true;
        }
        return externalStorage;
    }

    /**
     * Mirrors getExternalStorage for the camera permission, except that a grant from the request
     * always opens the camera.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            StoragePermissionDialog spdg = new StoragePermissionDialog(AddFeeContentActivity.this);
            spdg.show();
            spdg.setCanceledOnTouchOutside(false);
            spdg.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(AddFeeContentActivity.this, Manifest.permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(AddFeeContentActivity.this)
                            .permission(Manifest.permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(AddFeeContentActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result != null && result.size() != 0) {
                                                        uploadFileCount++;
                                                        LocalMedia lm = result.get(0);
                                                        String filePath = lm.getRealPath();
                                                        String imgPath = APPUtils.drawTextToBitmap(AddFeeContentActivity.this, filePath);
                                                        setImageTime(AddFeeContentActivity.this, imgPath, dataList, imageAdapter);
                                                    }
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
                                        XXPermissions.startPermissionActivity(AddFeeContentActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(AddFeeContentActivity.this, "相机权限被拒绝");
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
        // Request code 5000 is the approver chooser opened after a "10001" submission reply.
        if (resultCode == RESULT_OK && requestCode == 5000) {
            // 审批人选择返回的数据
            if (data != null) {
                chooseStaff = (Staff) data.getExtras().getSerializable("choose_staff");
                if (chooseStaff != null) {
                    showProgressDialog("");
                    // putParams still holds the title, amount, selections and image URLs from the
                    // first submission, so the repeated post differs only by the approver fields
                    // added here.
                    putParams.put("approveUser", chooseStaff.getStaffId());
                    putParams.put("approveUserName", chooseStaff.getStaffName());
                    L.d("提交", putParams.toString());
                    HttpClientUtils.newClient().post("https://www.server.example/rest/wy/work/approve/feeApply", putParams, new TextHandler(PUT_FEE_APPLY_COSE, this));
                }
            }

        } else if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> stringArrayList = data.getStringArrayListExtra("imgUrl");
            if (stringArrayList != null)
                dataList.addAll(stringArrayList);
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * Example: with three photos plus the sentinel and two new paths, the counter rises by 2 and
     * the list becomes five photos; since five is not six, the sentinel is appended again. A batch
     * that reaches exactly six leaves the tile out.
     */
    private void loadAdpater(List<String> result) {
        uploadFileCount += result.size();
        if (dataList.contains("000000"))
            dataList.remove("000000");
        dataList.addAll(result);
        if (dataList.size() != 6)
            dataList.add("000000");
        imageAdapter.update(dataList);
    }

    /**
     * 申请科室选择
     */
    private void showOrgChoosePopupWindow(String key) {
        // Unlike showChoosePopupWindow, a missing or unloaded department list shows a toast
        // instead of doing nothing.
        if (!chooseMapList.isEmpty() && chooseMapList.containsKey(key)) {
            List<DictItem> dictItemList = chooseMapList.get(key);

            if (dictItemList.size() == 0) {
                showShortToast("无内容");
                return;
            }
            PopupSelectWindow.showItem(this, changeOrgSelectorInfo(dictItemList), new PopupSelectWindow.OnSelectItemListener() {
                @Override
                public void selectedData(String id, String name, int index) {
                    $TextView(R.id.tv_org).setText(name);
                    $TextView(R.id.tv_org).setTextColor(getResources().getColor(R.color.black_de));
                    putParams.put(key, id);

                }
            });

        } else showShortToast("无数据");
    }

    /**
     * Department items carry their identity in the org fields, so org id and org name are used
     * instead of item code and name.
     */
    private List<SelectorInfo> changeOrgSelectorInfo(List<DictItem> list) {
        List<SelectorInfo> selectorInfos = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(list.get(i).getOrgId());
            selectorInfo.setName(list.get(i).getOrgName());
            selectorInfos.add(selectorInfo);
        }
        return selectorInfos;
    }

    private Staff chooseStaff;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing a photo removes it by position and lowers the counter, and returning true
        // consumes the gesture. Example: a full grid of six photos drops to five and regains the
        // add tile; pressing the sentinel itself changes nothing.
        String url = (String) parent.getItemAtPosition(position);
        if (!("000000").equals(url)) {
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
     * These are read from the views on submit; only title, cost and content are sent by
     * putFeeContent, while the other labels serve the validation checks and the ids behind them
     * are already in putParams.
     */
    private String cost;
    private String use;
    private String belong;
    private String degree;
    private String type;
    private String title;
    private String content;
    private String department;

    /**
     * Filled by onTextSuccess and read by both popup methods; the fee-purpose entry is removed and
     * refetched whenever the business belong changes.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_select_type:
                showChoosePopupWindow(TYPE_KEY);
                break;
            case R.id.ll_select_degree:
                showChoosePopupWindow(DEGREE_KEY);
                break;
            case R.id.ll_select_use:
                // The fee-purpose list depends on the chosen business belong, so the popup is
                // blocked while the belong label is empty or still shows its placeholder.
                belong = $TextView(R.id.tv_business_belong).getText().toString();

                if (TextUtils.isEmpty(belong) || "请选择".equals(belong)) {
                    showShortToast("请先选择业务归口");
                } else {
                    showChoosePopupWindow(FEE_USE_KEY);
                }


                break;
            case R.id.ll_select_belong:
                showChoosePopupWindow(BELONG_KEY);
                break;
            case R.id.ll_select_org:
                showOrgChoosePopupWindow(DEPARTMENT_KEY);
                break;
            case R.id.btn_ok:
                cost = $EditText(R.id.tv_cost).getText().toString();
                use = $TextView(R.id.tv_cost_use).getText().toString();
                belong = $TextView(R.id.tv_business_belong).getText().toString();
                degree = $TextView(R.id.tv_event_degree).getText().toString();
                type = $TextView(R.id.tv_type).getText().toString();
                title = $EditText(R.id.et_title).getText().toString();
                content = $EditText(R.id.et_content).getText().toString();
                department = $TextView(R.id.tv_org).getText().toString();


                // Checks run in a fixed order and stop at the first failure with its own toast.
                // Labels are compared against their placeholder text, the title must be 30
                // characters or fewer (31 is rejected), and the amount is only checked for being
                // non-empty.
                if (TextUtils.isEmpty(title) || "请输入标题".equals(title)) {
                    showShortToast("请输入标题");
                    return;
                } else if (title.length() > 30) {
                    showShortToast("标题输入过长不得超过30字");
                    return;
                }
                if (TextUtils.isEmpty(type) || "请选择".equals(type)) {
                    showShortToast("请选择类别");
                    return;
                }

                if (TextUtils.isEmpty(degree) || "请选择".equals(degree)) {
                    showShortToast("请选择紧急程度");
                    return;
                }
                if (TextUtils.isEmpty(belong) || "请选择".equals(belong)) {
                    showShortToast("请选择业务归口");
                    return;
                }
                if (TextUtils.isEmpty(cost) || "请选择".equals(cost)) {
                    showShortToast("请输入金额");
                    return;
                }
                if (TextUtils.isEmpty(use) || "请选择".equals(use)) {
                    showShortToast("请选择费用用途");
                    return;
                }
                if (TextUtils.isEmpty(department) || "请选择".equals(department)) {
                    showShortToast("请选择部门");
                    return;
                }
                if (TextUtils.isEmpty(content) || "请填写呈文说明".equals(content)) {
                    showShortToast("请填写呈文说明");
                    return;
                }
                // The progress dialog is shown before the upload thread starts; it is closed in
                // the reply handlers.
                showProgressDialog($Button(R.id.btn_ok), "", false);
                new MyThread().start();
                break;
            default:
                break;
        }
    }

    /**
     * Created together with the activity on the main thread, this handler belongs to the main
     * looper, so putFeeContent runs on the UI thread whatever message arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            putFeeContent();
        }
    };

    /**
     * These activity-level upload callbacks are empty; the upload result used for the submission
     * comes from the list returned in MyThread.run.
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
     * Runs the photo upload off the main thread and then passes control back through mHandler; it
     * holds its own copy of the grid list.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        /**
         * The copy is taken when the thread is constructed on the main thread, so grid edits made
         * during the upload do not change which files are sent.
         */
        private final ArrayList<String> files = new ArrayList<>(dataList);

        @Override
        public void run() {
            super.run();
            // The add-tile sentinel is removed from a copy so it is not sent as a file.
            if (files.contains("000000")) {
                files.remove("000000");
            }
            // The returned URL list, when it is non-empty, is stored in putParams as a JSON list
            // under applyImgUrl before the handler message is sent.
            List<String> strings = OSSUitls.asyncUploadFiles(this, files, OSSUitls.addressArr[2]);
            if (strings.size() > 0) {
                putParams.put("applyImgUrl", JsonList.toJsonList(strings));
            }
            // Always sent, even when nothing was uploaded, so a form without photos is still
            // submitted.
            mHandler.sendEmptyMessage(0);
        }

        /**
         * The thread's own upload callbacks are empty; the outcome is taken only from the return
         * value of asyncUploadFiles.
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
}
