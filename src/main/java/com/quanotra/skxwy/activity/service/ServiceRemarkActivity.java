/*
 * Collects a text remark and pictures for a service or a task, then posts them to the server once
 * the base activity's image step has run. The picture grid is backed by the inherited dataList,
 * where the string "000000" marks the add tile: tapping it opens a camera or gallery chooser,
 * tapping any other entry opens the image viewer, and a long press deletes the entry.
 * uploadFileCount counts the real images and gates the chooser, while loadAdpater, onItemLongClick
 * and onActivityResult keep the tile at the end of the list. Submitting copies dataList into
 * baseImgList and calls startUpImage, and submitRemark runs later from endUpImg; canAdd blocks a
 * second submit until the server answers. Storage and camera permissions go through a rationale
 * dialog and XXPermissions, whose granted callback opens the picker itself because the request
 * finishes after the permission check has already returned.
 */
package com.quanotra.skxwy.activity.service;

import android.app.Activity;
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
import android.widget.RadioButton;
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
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own click, grid-item and OSS upload listener, and receives the remark response
 * through onTextSuccess and onTextFailure, since it passes itself to the TextHandler.
 */
public class ServiceRemarkActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    private GridView gv_imagelist;
    private List<String> netPaths;
    /**
     * Number of real images in the grid, excluding the add tile; camera results raise it by one,
     * loadAdpater by the batch size, and a long press lowers it by one.
     */
    private int uploadFileCount = 0;
    /**
     * Tapping the add tile opens the chooser only while uploadFileCount is below this value.
     */
    private int uploadMaxCount = 9;
    /**
     * Cleared when a submit starts and set again by either response callback, so repeated taps on
     * submit send one request at a time.
     */
    private boolean canAdd = true;
    /**
     * Either "service" or "task" from the launching intent; it picks the title and which id and
     * busiType submitRemark sends.
     */
    private String type;
    /**
     * Request code handed to TextHandler, so responses to this post arrive tagged with 1.
     */
    private static final int SUBMIT_REMARK_CODE = 1;
    private EditText et_info;
    private RadioButton rb_un_receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_remark);
        initView();
    }

    private void initView() {
        TextView topTitle = (TextView) findViewById(R.id.id_title_center);
        topTitle.setText("备注");
        // Any other value, or a missing extra, keeps the generic title, and submitRemark then puts
        // neither busiId nor busiType into the arguments.
        type = getIntent().getStringExtra("type");
        if ("service".equals(type)) {
            topTitle.setText("服务备注");
        } else if ("task".equals(type)) {
            topTitle.setText("任务备注");
        }

        et_info = $EditText(R.id.et_info);

        ImageButton backbtn = (ImageButton) findViewById(R.id.btn_title_left);
        backbtn.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);

        Button btn_publish = $Button(R.id.tv_submit);
        btn_publish.setOnClickListener(this);

        // The grid starts with just the add tile, so its only cell opens the picture chooser.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
    }

    private void submitRemark() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // The token goes into the outer params, while the business fields are nested as one JSON
        // object under simpleArgs.
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam args = new JsonParam();
        if ("service".equals(type)) {
            args.put("busiId", getIntent().getStringExtra("serviceId"));
            args.put("busiType", "Service");
        } else if ("task".equals(type)) {
            args.put("busiId", getIntent().getStringExtra("taskId"));
            args.put("busiType", "Task");
        }
        // The remark is trimmed here, although onClick only rejects an entirely empty field.
        args.put("msgInfo", et_info.getText().toString().trim());
        params.put("simpleArgs", args);

        // When the base class's baseNetList is null, the request carries no imgList key at all.
        if (baseNetList != null) {
            params.put("imgList", JsonList.toJsonList(baseNetList));
        }

        // Log only the request arguments, never the token
        L.d("TAG", args.toString());
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/sr/task/remark", params,
                new TextHandler(SUBMIT_REMARK_CODE, this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseBody) {
        super.onTextSuccess(statusCode, headers, responseBody);
        dismissProgressDialog();
        // Re-enables submit whatever the result code, so a rejected remark can be corrected and
        // sent again.
        canAdd = true;
        // Puts the add tile back if dataList lacks it, as loadAdpater leaves it out when the grid
        // reaches six entries.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        ResultList<?> resultList = new Gson().fromJson(responseBody,
                new TypeToken<ResultList<?>>(){}.getType());

        // A code of 1 means accepted: RESULT_OK tells the caller to refresh before this screen
        // closes.
        if (resultList.getResultCode() == 1) {
            showShortToast("提交成功");
            setResult(Activity.RESULT_OK);
            finish();
        } else if (-3 == resultList.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            // Any other code shows the server's own message and leaves the form open for another
            // try.
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseBody,
                              Throwable error) {
        super.onTextFailure(statusCode, headers, responseBody, error);
        // Same recovery as a rejected response: submit is re-enabled and the add tile restored,
        // but the form stays open.
        canAdd = true;
        dismissProgressDialog();
        showShortToast("加载失败");
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_title_left:// 左上方按键的点击事件
                finish();
                break;

            case R.id.tv_submit: // 提交
                // Ignores taps while a submit is still waiting for its response.
                if(!canAdd){
                    return;
                }
                // Reads the field through a fresh lookup and checks it untrimmed, so only an empty
                // field is refused here.
                if (TextUtils.isEmpty($EditText(R.id.et_info).getText().toString())) {
                    showShortToast("请输入备注信息");
                    return;
                }

                // baseImgList now holds a copy of dataList, so the add tile is in it too.
                canAdd = false;
                baseImgList = new ArrayList<>(dataList);
                // The request itself is not sent here; it goes out from endUpImg below.
                startUpImage();
                break;

            default:
                break;
        }
    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        // Each call of endUpImg sends one remark request, with canAdd still false until that
        // request answers.
        submitRemark();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        // The add tile does nothing once uploadFileCount reaches uploadMaxCount (9); any other
        // entry always opens the viewer.
        if ("000000".equals(item) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this,true,dataList);
        } else if (!"000000".equals(item)) {
            Intent intent = new Intent(ServiceRemarkActivity.this, UpImageShowActivity.class);
            // The viewer gets the whole dataList, the tile included, plus the tapped position, and
            // its result comes back to onActivityResult under code 1011.
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * 添加图像
     * @param activity
     * @param isHasCamera
     * @param dataList 集合
     */

    private void showPictureDailog(Context activity, boolean isHasCamera, ArrayList<String>  dataList){

       final AlertDialog.Builder builder= new AlertDialog.Builder(ServiceRemarkActivity.this);
       // The item index picks the action: 0 takes a photo, 1 picks from the gallery, and 2 only
       // lets the dialog close.
       final String[] items = {"拍摄照片","选择照片","取消"};
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    // Opens the camera now only when storage access is already recorded as
                    // granted; otherwise the granted callback in getExternalStorage(1) opens it
                    // later.
                    if(getExternalStorage(1)){
                        PictureSelector.create(ServiceRemarkActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if(result == null||result.size()==0){
                                            return;
                                        }
                                        // A camera shot always adds exactly one image, so the
                                        // count rises by one before the path is handed to
                                        // setImageTime.
                                        uploadFileCount++;
                                        String drawTextToBitmap=APPUtils.drawTextToBitmap(ServiceRemarkActivity.this,result.get(0).getRealPath());
                                        setImageTime(ServiceRemarkActivity.this,drawTextToBitmap,dataList,imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    break;
                case 1:
                    // canChoosePhone comes from the base class; when it is false only a toast
                    // appears.
                    if(canChoosePhone){
                        if(getExternalStorage(2)){
                            // Free gallery slots are six minus the real images, not counting the
                            // tile; e.g. dataList [a, b, "000000"] has size 3, holds the tile, so
                            // 6 - 2 = 4 picks are allowed.
                            int maxSelect = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(ServiceRemarkActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(maxSelect)

                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // baseImgList is reused as scratch space for the
                                            // picked batch, so it is emptied first, even when the
                                            // picker returns nothing.
                                            baseImgList.clear();
                                            if(result == null||result.size()==0){
                                                return;
                                            }
                                            for(LocalMedia item:result){
                                                String drawTextToBitmap=APPUtils.drawTextToBitmap(ServiceRemarkActivity.this,item.getRealPath());
                                                baseImgList.add(drawTextToBitmap);
                                            }

                                            //展示图片
                                            if (baseImgList != null && !baseImgList.isEmpty()){
                                                // loadAdpater adds the whole batch to dataList and
                                                // to uploadFileCount at once.
                                                loadAdpater(baseImgList);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                    }else{
                        showShortToast("不可选择照片");
                    }
                    break;
                case 2:

                    break;

            }
        });
       AlertDialog dialog=builder.create();
       dialog.show();
    }

    /**
     * Last known outcome of the storage and camera permission flows; a denial resets them to
     * false.
     */
    private boolean externalStorage =false;
    private boolean cameraStorage=false;

    /**
     * 读取存储卡 1拍照 2相册
     */
    private boolean getExternalStorage(int from){
        // Without storage permission a rationale dialog is shown first, and the system request is
        // made only after the user agrees in it.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog=new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                        OnPermissionCallback callback = new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                externalStorage = true;
                                // Because the caller already got its answer, the granted callback
                                // opens the matching picker itself: 2 opens the gallery, any other
                                // value opens the camera.
                                if(from == 2){
                                    // Uses the same six-slot limit as the direct gallery path in
                                    // showPictureDailog.
                                    int maxSelect = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                    PictureSelector.create(ServiceRemarkActivity.this)
                                            .openGallery(SelectMimeType.ofImage())
                                            .setMaxSelectNum(maxSelect)
                                            .isDisplayCamera(false)
                                            .setSelectionMode(SelectModeConfig.MULTIPLE)
                                            .setImageEngine(GlideEngine.createGlideEngine())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    baseImgList.clear();
                                                    if(result == null||result.size()==0){
                                                        return;
                                                    }
                                                    for(LocalMedia item:result){
                                                        String drawTextToBitmap=APPUtils.drawTextToBitmap(ServiceRemarkActivity.this,item.getRealPath());
                                                        baseImgList.add(drawTextToBitmap);
                                                    }

                                                    //展示图片
                                                    if (baseImgList != null && !baseImgList.isEmpty()){
                                                        loadAdpater(baseImgList);
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }else{
                                    PictureSelector.create(ServiceRemarkActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if(result == null||result.size()==0){
                                                        return;
                                                    }
                                                    uploadFileCount++;
                                                    String drawTextToBitmap=APPUtils.drawTextToBitmap(ServiceRemarkActivity.this,result.get(0).getRealPath());
                                                    setImageTime(ServiceRemarkActivity.this,drawTextToBitmap,dataList,imageAdapter);
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // When the user chose never to be asked again, the app settings
                                // screen is opened so the permission can be turned on there; both
                                // branches then show the same toast.
                                if (never) {
                                    externalStorage = false;
                                    XXPermissions.startPermissionActivity(ServiceRemarkActivity.this, permissions);
                                }else{
                                    externalStorage = false;
                                }
                                ToastUtils.showToast(ServiceRemarkActivity.this,"相册权限被拒绝");
                            }
                        };
                    // Permission may have been granted outside the app while the dialog was up;
                    // then no request is made and the picker opens directly.
                    if (XXPermissions.isGranted(ServiceRemarkActivity.this, Permission.Group.STORAGE)) {
                        externalStorage = true;
                        callback.onGranted(Arrays.asList(Permission.Group.STORAGE), true);
                    }else{
                        XXPermissions.with(ServiceRemarkActivity.this).permission(Permission.Group.STORAGE).request(callback);
                    }
            });
        }else{
            externalStorage =true;
        }
        // If the rationale dialog was shown, this returns the value the field held before the
        // request, because the request's outcome arrives later through the callback.
        return externalStorage;
    }

    /**
     * 打开相机
     */
    private boolean getCamera() {
        // Same rationale-then-request pattern as getExternalStorage, but for the camera permission
        // alone.
        if (!XXPermissions.isGranted(ServiceRemarkActivity.this, Permission.CAMERA)) {
            StoragePermissionDialog storagePermissionDialog=new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                    // If the permission turned up while the dialog was open, this branch only
                    // records it and does not open the camera.
                    if (XXPermissions.isGranted(ServiceRemarkActivity.this, Permission.CAMERA)) {
                        cameraStorage = true;
                    }else{
                        XXPermissions.with(ServiceRemarkActivity.this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                cameraStorage = true;
                                PictureSelector.create(ServiceRemarkActivity.this)
                                        .openCamera(SelectMimeType.ofImage())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                if(result == null||result.size()==0){
                                                    return;
                                                }
                                                uploadFileCount++;
                                                String drawTextToBitmap=APPUtils.drawTextToBitmap(ServiceRemarkActivity.this,result.get(0).getRealPath());
                                                setImageTime(ServiceRemarkActivity.this,drawTextToBitmap,dataList,imageAdapter);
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
                                    XXPermissions.startPermissionActivity(ServiceRemarkActivity.this, permissions);
                                }else{
                                    cameraStorage = false;
                                }
                                ToastUtils.showToast(ServiceRemarkActivity.this,"相机权限被拒绝");
                            }
                        });
                    }
            });
        }else{
            cameraStorage =true;
        }
        // As with storage, after the dialog appears the result reflects the earlier state and not
        // this request's outcome.
        return cameraStorage;

    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        // Only real images can be deleted; a long press on the add tile is consumed and does
        // nothing.
        if (!"000000".equals(item)) {
            // Removing by position matches what the user pressed even when the same path appears
            // twice in the list.
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1011 && data != null) { //查看图片返回
            // The viewer's list replaces the grid contents, so deletions made there carry over; a
            // result without the extra leaves only the tile.
            dataList.clear();
            ArrayList<String> list = data.getStringArrayListExtra("imgUrl");
            if (list != null) {
                dataList.addAll(list);
            }
            // The count is taken before the tile is appended; e.g. three returned paths give
            // uploadFileCount 3 and a four-entry dataList.
            uploadFileCount = dataList.size();
            dataList.add("000000");

            imageAdapter.update(dataList);
        }
    }

    /**
     * Appends newly picked images after the current ones, moving the add tile to the end. The
     * count grows by the size of the new batch.
     */
    private void loadAdpater(List<String> list) {
        uploadFileCount += list.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }

        dataList.addAll(list);
        // Six entries fill the grid, so no tile is added; e.g. [a, b, c, tile] plus three new
        // paths becomes [a, b, c, d, e, f] with no add cell, while a batch of two ends as [a, b,
        // c, d, e, tile].
        if(dataList.size()!=6){
            dataList.add("000000");
        }

        imageAdapter.update(dataList);
    }

    /**
     * The OSS upload callbacks take no action here; the submit flow goes on from endUpImg.
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

    }
}
