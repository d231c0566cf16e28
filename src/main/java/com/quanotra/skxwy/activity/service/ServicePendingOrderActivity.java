/*
 * Lets the user put a service order on hold: pick a hold reason from a dictionary list fetched at
 * startup, add a remark and photos, then submit. dataList backs the photo grid and keeps the entry
 * "000000" as a tappable add cell while there is room. uploadFileCount tracks real photos, and the
 * camera, gallery, preview and long-press paths each update both. Submit copies dataList into
 * baseImgList and calls startUpImage; endUpImg then posts the hold request with baseNetList when
 * set. Both server responses arrive in onTextSuccess, told apart by the code given to each
 * TextHandler.
 */
package com.quanotra.skxwy.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挂单界面
 */
public class ServicePendingOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Codes handed to each TextHandler; onTextSuccess switches on the same values to route the two
     * responses.
     */
    private static final int SUBMIT_PEND_ORDER_CODE = 1;
    private static final int GET_SERV_CLOSE_RESON_CODE = 2;
    /**
     * Used both as the DictType sent to the server and as the chooseMapList key that the popup
     * reads, so one constant keeps the two in step.
     */
    private static final String TYPE_KEY = "SERV_CLOSE_RESON";

    private EditText et_info;
    private TextView tv_presence_requirement;
    private GridView gv_imagelist;

    /**
     * 上传图片数目
     */
    private int uploadFileCount = 0;

    /**
     * Only the add-cell tap in onItemClick checks this cap. Gallery picks are bounded separately
     * by the six-slot figure in the num calculation and in loadAdpater.
     */
    private int uploadMaxCount = 9;

    /**
     * Item code of the chosen reason, set only by the popup callback. While it is null or empty,
     * submit stops with a toast.
     */
    private String hangupReson;

    private List<String> netPaths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_order);
        initView();
    }

    private void initView(){


        ((TextView) findViewById(R.id.id_title_center)).setText("挂单跟踪");
        et_info=$EditText(R.id.et_info);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        $Button(R.id.tv_submit).setOnClickListener(this);


        // Seeds the grid with only the add cell, so an empty form shows a single tappable add
        // entry.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        // The fetch starts at once. Until its response stores the list in chooseMapList, tapping
        // the reason row does nothing.
        getServCloseReson();

        // The reason row opens a popup built from the list cached under TYPE_KEY.
        $LinearLayout(R.id.ll_processing_specification).setOnClickListener(view -> showChoosePopupWindow(TYPE_KEY));
        tv_presence_requirement = $TextView(R.id.tv_presence_requirement);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_submit:
                if (TextUtils.isEmpty(hangupReson)){
                    showShortToast("请选择挂单跟踪理由");
                    return;
                }
                // Takes a snapshot of the grid, add cell included, before the upload starts.
                // endUpImg later chains into submitPendOrder.
                baseImgList=new ArrayList<>(dataList);
                startUpImage();

                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String picturePath = (String) parent.getItemAtPosition(position);
        // The add cell opens the photo dialog only while uploadFileCount is below uploadMaxCount;
        // at the cap the tap is ignored. A real photo opens the preview under request 1011 with
        // the whole list and the tapped position.
        if ("000000".equals(picturePath) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this,true, dataList);
        } else if(!"000000".equals(picturePath)) {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl",dataList);
            intent.putExtra("position",position);
            startActivityForResult(intent,1011);
        }
    }

    private void showPictureDailog(Context context, boolean isCamera, ArrayList<String> dataList) {
        final CharSequence[] items = new CharSequence[]{"拍摄照片", "选择照片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog index 0 takes a photo, 1 picks from the gallery when canChoosePhone allows it,
        // and 2 cancels.
        builder.setItems(items, (DialogInterface dialog, int index) -> {
            switch (index) {
                case 0:
                    //拍照
                    boolean hasCameraPermission = getExternalStorage(1);
                    if (hasCameraPermission) {
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        // Only the first result is used. The string returned by
                                        // drawTextToBitmap, not the raw path, is passed to
                                        // setImageTime along with dataList and imageAdapter.
                                        if (result != null && result.size() != 0) {
                                            uploadFileCount++;
                                            String path =result.get(0).getRealPath();
                                            String text = APPUtils.drawTextToBitmap(ServicePendingOrderActivity.this,path);
                                            setImageTime(ServicePendingOrderActivity.this,text, dataList, imageAdapter);
                                        }
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    break;
                case 1:
                    //从相册中选择
                    if (canChoosePhone){
                        boolean hasExternalStoragePermission = getExternalStorage(2);
                        if (hasExternalStoragePermission) {
                            // num counts the free slots out of six, ignoring the add cell. For
                            // example, [a, b, "000000"] gives 6 - 2 = 4, while six photos without
                            // the add cell give 0.
                            int num;
                            if (dataList.contains("000000")) {
                                num = 6 - (dataList.size() - 1);
                            } else {
                                num = 6 - (dataList.size());
                            }
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(num)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(2)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // baseImgList is cleared before the result is checked,
                                            // so a cancelled or empty pick leaves it empty. It is
                                            // reused here to carry the processed paths into
                                            // loadAdpater.
                                            baseImgList.clear();
                                            if (result == null || 0 == result.size()) {
                                                return;
                                            }
                                            for (LocalMedia localMedia : result) {
                                                String path =localMedia.getRealPath();
                                                String text = APPUtils.drawTextToBitmap(ServicePendingOrderActivity.this,path);
                                                baseImgList.add(text);
                                            }
                                            if (baseImgList != null && !baseImgList.isEmpty()) {
                                                loadAdpater(baseImgList);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    }else {
                        showShortToast("不可选择照片");
                    }


                    break;
                case 2:
                default:
                    break;
            }
        });
        builder.create().show();
    }


    /**
     * 存储权限检查，授权后按类型（1 拍照，2 相册）继续打开
     */
    private boolean externalStorage = false;
    /**
     * If storage is already granted, this sets the flag and returns true so the caller opens its
     * picker itself. Otherwise it shows StoragePermissionDialog and returns the flag's current
     * value at once, before the user answers. A grant reached through the dialog opens the gallery
     * for type 2 or the camera for any other type, handled like showPictureDailog.
     */
    private boolean getExternalStorage(int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog =
                    new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(
                    () -> {
                        // If permission was granted in the meantime, agreeing only sets the flag
                        // and opens nothing.
                        if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                            externalStorage = true;
                        } else {
                            XXPermissions.with(this)
                                    .permission(Permission.Group.STORAGE)
                                    .request(
                                            new OnPermissionCallback() {
                                                @Override
                                                public void onGranted(List<String> permissions, boolean all) {
                                                    externalStorage = true;
                                                    if (type == 2) {
                                                        // Same free-slot count out of six as in
                                                        // showPictureDailog.
                                                        int num;
                                                        if (dataList.contains("000000")) {
                                                            num = 6 - (dataList.size() - 1);
                                                        } else {
                                                            num = 6 - (dataList.size());
                                                        }
                                                        PictureSelector.create(ServicePendingOrderActivity.this)
                                                                .openGallery(SelectMimeType.ofImage())
                                                                .setMaxSelectNum(num)
                                                                .isDisplayCamera(false)
                                                                .setSelectionMode(2)
                                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                                    @Override
                                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                                        // Same gallery handling as in showPictureDailog:
                                                                        // clear baseImgList, convert each path with
                                                                        // drawTextToBitmap, then hand the batch to
                                                                        // loadAdpater.
                                                                        baseImgList.clear();
                                                                        if (result == null || 0 == result.size()) {
                                                                            return;
                                                                        }
                                                                        for (LocalMedia localMedia : result) {
                                                                            String path =localMedia.getRealPath();
                                                                            String text = APPUtils.drawTextToBitmap(ServicePendingOrderActivity.this,path);
                                                                            baseImgList.add(text);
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
                                                        PictureSelector.create(ServicePendingOrderActivity.this)
                                                                .openCamera(SelectMimeType.ofImage())
                                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                                    @Override
                                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                                        if (result != null && result.size() != 0) {
                                                                            uploadFileCount++;
                                                                            String path =result.get(0).getRealPath();
                                                                            String text = APPUtils.drawTextToBitmap(ServicePendingOrderActivity.this,path);
                                                                            setImageTime(ServicePendingOrderActivity.this, text, dataList, imageAdapter);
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
                                                    // never means further prompts are blocked, so the
                                                    // system permission page is opened instead. In both
                                                    // branches the flag is cleared and a toast is shown.
                                                    if (never) {
                                                        externalStorage = false;
                                                        XXPermissions.startPermissionActivity(ServicePendingOrderActivity.this, permissions);
                                                    } else {
                                                        externalStorage = false;
                                                    }
                                                    ToastUtils.showToast(ServicePendingOrderActivity.this, "相册权限被拒绝");
                                                }
                                            });
                        }
                    });
        } else {
            externalStorage = true;
        }
        return externalStorage;
    }

    // 摄像头权限
    private boolean cameraStorage = false;

    /**
     * Follows the same dialog-then-request flow as getExternalStorage, but for CAMERA. A grant
     * always opens the camera, and the return value is the flag as it stands when the method
     * exits.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog storagePermissionDialog =
                    new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(
                    () -> {
                        if (XXPermissions.isGranted(this, Permission.CAMERA)) {
                            cameraStorage = true;
                        } else {
                            XXPermissions.with(this)
                                    .permission(Permission.CAMERA)
                                    .request(
                                            new OnPermissionCallback() {
                                                @Override
                                                public void onGranted(List<String> permissions, boolean all) {
                                                    cameraStorage = true;
                                                    PictureSelector.create(ServicePendingOrderActivity.this)
                                                            .openCamera(SelectMimeType.ofImage())
                                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                                @Override
                                                                public void onResult(ArrayList<LocalMedia> result) {
                                                                    if (result != null && result.size() != 0) {
                                                                        uploadFileCount++;
                                                                        String path =result.get(0).getRealPath();
                                                                        String text = APPUtils.drawTextToBitmap(ServicePendingOrderActivity.this,path);
                                                                        setImageTime(ServicePendingOrderActivity.this, text, dataList, imageAdapter);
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
                                                        XXPermissions.startPermissionActivity(ServicePendingOrderActivity.this, permissions);
                                                    } else {
                                                        cameraStorage = false;
                                                    }
                                                    ToastUtils.showToast(ServicePendingOrderActivity.this, "相机权限被拒绝");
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
     * A long press removes a real photo and ignores the add cell. For example, pressing b in a
     * full [a, b, c, d, e, f] gives [a, c, d, e, f, "000000"] and lowers uploadFileCount by one.
     * Returning true consumes the press, so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String picturePath = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(picturePath)) {
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request 1011 comes back from the preview, which returns the kept paths under "imgUrl".
        // The grid is rebuilt from them: [a, c] sets uploadFileCount to 2 before the add cell is
        // appended, giving [a, c, "000000"]. A null data leaves dataList and the count unchanged.
        if(requestCode==1011){
            if(data!=null){
                dataList.clear();
                ArrayList<String> imgList = data.getStringArrayListExtra("imgUrl");
                if(imgList!=null){
                    dataList.addAll(imgList);
                }
                uploadFileCount=dataList.size();
                dataList.add("000000");
                imageAdapter.update(dataList);
            }
        }

    }
    /**
     * Adds the size of this batch to uploadFileCount, moves "000000" to the end and appends
     * the batch. For example, [a, b, "000000"] plus 3 new gives [a, b, c, d, e, "000000"] and
     * adds 3 to the count. With 4 new, the list has 6 entries and no add cell.
     */
    private void loadAdpater(List<String> localPaths) {
            uploadFileCount += localPaths.size();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            dataList.addAll(localPaths);
        if(dataList.size()!=6){
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    // 网络请求
    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
        // Result code 1 means success. A code of -3 broadcasts ACTION_LINKLIST with tab "close"
        // and finishes, and any other code shows resultMsg.
        super.onTextSuccess(statusCode, headers, responseString);
        dismissProgressDialog();

        Gson gson = new Gson();
        ResultList resultList=null;

        // statusCode carries the same values passed to each TextHandler, so the first TextHandler
        // argument decides which branch handles the body.
        switch (statusCode){
            case SUBMIT_PEND_ORDER_CODE:
                resultList=gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if(resultList.getResultCode()==1){
                    showShortToast("提交成功");
                    // Gives the starting activity RESULT_OK before this screen closes.
                    setResult(RESULT_OK);
                    finish();
                }else if(-3==resultList.getResultCode()) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();

                } else{
                    showShortToast(resultList.getResultMsg());
                }
                break;

            case GET_SERV_CLOSE_RESON_CODE: // 挂单跟踪原因
                resultList=gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                if(resultList.getResultCode()==1){
                    List<DictItem> typeList=resultList.getResultList();
                    // Stored under TYPE_KEY, where showChoosePopupWindow looks it up.
                    chooseMapList.put(TYPE_KEY, typeList);
                } else if(-3==resultList.getResultCode()) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();

                } else{
                    showShortToast(resultList.getResultMsg());
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);

        dismissProgressDialog();
        showShortToast( "加载失败");
        // After any failed request, dataList gets the add cell back at its end if it was missing.
        // The adapter is not updated here.
        if(!dataList.contains("000000")){
            dataList.add("000000");
        }

    }

    /**
     *挂单跟踪原因
     */
    private void getServCloseReson() {
        // Skipped with no message when no user is cached, so chooseMapList stays empty and the
        // reason row does nothing.
        if(APPCache.user!=null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jsonParam = new JsonParam();
            jsonParam.put("DictType", TYPE_KEY);

            params.put("simpleArgs", jsonParam);
            HttpClientUtils.newClient().post("https://www.service-app.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_SERV_CLOSE_RESON_CODE, this));
        }
    }
    private Map<String, List<DictItem>> chooseMapList = new HashMap<>();

    /**
     * 弹出选择框
     * @param key 数据定位
     */
    private void showChoosePopupWindow(String key) {
        // Does nothing when the list for key was never loaded. A loaded but empty list shows a
        // toast instead.
        if(!chooseMapList.isEmpty()) {
            if (chooseMapList.containsKey(key)) {
                List<DictItem> list = chooseMapList.get(key);
                if (list.size() != 0) {
                    // 显示选择栏
                    PopupSelectWindow.showItem(this, changeSelectorInfo(list), (selectId, selectName, position) -> {
                        $EditText(R.id.et_info).setText(selectName);
                        tv_presence_requirement.setText(selectName);
                        hangupReson = selectId;
                    });
                } else {
                    showShortToast("无内容");
                }
            }
        }
    }

    /**
     * Maps each DictItem to a SelectorInfo in the same order, item code as id and item name as
     * name, so a popup position matches the list index.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> list){
        List<SelectorInfo> selectorInfoList = new ArrayList<>();
        for (int i = 0;i<list.size();i++){
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(list.get(i).getItemCode());
            selectorInfo.setName(list.get(i).getItemName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        // Runs submitPendOrder after the base endUpImg, which is how onClick's startUpImage call
        // ends in the hold request.
        submitPendOrder();
    }

    /**
     * 提交挂单跟踪
     */
    private void submitPendOrder() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jsonParam = new JsonParam();
        // servId comes from the starting Intent's "serviceId" extra. remark is the trimmed et_info
        // text, which the popup may already have filled with the reason name.
        jsonParam.put("servId", getIntent().getStringExtra("serviceId"));
        jsonParam.put("hangupReson", hangupReson);
        jsonParam.put("remark", et_info.getText().toString().trim());
        params.put("simpleArgs", jsonParam);
        // imgList is sent only when baseNetList is non-null; otherwise the request carries just
        // tokenId and simpleArgs beyond the base parameters.
        if (baseNetList!=null) {
            params.put("imgList", JsonList.toJsonList(baseNetList));
        }
        HttpClientUtils.newClient().post("https://www.service-app.example/rest/wy/sr/task/hangupRemark", params,  new TextHandler(SUBMIT_PEND_ORDER_CODE,this));

    }
}
