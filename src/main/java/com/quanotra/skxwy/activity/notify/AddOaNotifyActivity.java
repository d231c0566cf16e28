/*
 * Collects a notice title, body, a comment switch and up to six pictures, then hands them to a
 * range-selection screen for publishing. The picture grid is backed by the base class list
 * dataList, which keeps a "000000" marker entry as the add cell whenever fewer than six pictures
 * are shown, while uploadFileCount tracks the real pictures beside it. Tapping send checks the
 * text, copies the list into baseImgList and starts the base class upload, and endUpImg then opens
 * NotifyPutRangeActivity with the texts and uploaded paths. A RESULT_OK from that screen closes
 * this one with RESULT_PUBLISHED, and the preview screen's result rebuilds the grid list.
 */
package com.quanotra.skxwy.activity.notify;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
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
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class AddOaNotifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request code for the range screen; onActivityResult closes this screen when that screen
     * answers it with RESULT_OK.
     */
    public static final int PUT_SUCCESS = 101 ;/**发送选人Intent*/
    private CheckBox cb_yes_no_comment;
    private EditText edi_notice_content;
    private EditText notice_title;
    /**
     * Number of real pictures in the grid, not counting the add cell; raised per camera shot,
     * recomputed after a gallery pick or a preview return, and lowered by one on each long-press
     * removal.
     */
    private int uploadFileCount = 0;
    /**
     * Cap read by onItemClick: once uploadFileCount reaches it, tapping the add cell does nothing.
     * The gallery limit and loadAdpater apply the same cap as a literal 6.
     */
    private int uploadMaxCount = 6 ;
    /** 发布通知*/
    private static final int PUT_NOTIFY_CODE = 1;
    /**
     * Built afresh on each openPutRange call and used to start the range screen.
     */
    private Intent intentResult;
    private List<String> netPaths;
    /**
     * Last known storage grant; getExternalStorage returns it, and the permission callbacks update
     * it later.
     */
    private boolean externalStorage = false;/**是否开启存储权限*/
    /**
     * Last known camera grant, returned by getCamera and updated by its permission callbacks.
     */
    private boolean cameraStorage = false;/**是否开启相机权限*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_oa_notify);
        initView() ;
    }

    /**
     *初始化View
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("发布通知");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_left).setText("取消");
        cb_yes_no_comment = (CheckBox) findViewById(R.id.cb_yes_no_comment);
        edi_notice_content = $EditText(R.id.edi_notice_content);
        notice_title = $EditText(R.id.notice_title);
        /**图片列表*/
        GridViewViewForScrollView grid = (GridViewViewForScrollView) findViewById(R.id.gv_notice_imagelist);

        $Button(R.id.btn_ok).setOnClickListener(this);
        // Seeds the grid with the add-cell marker; every check for the add cell in this class
        // compares against this same string.
        dataList.add("000000");
        // The adapter is built over dataList, and later changes to that list are pushed with
        // imageAdapter.update.
        imageAdapter= new UploadImageAdapter(this,dataList);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String notice_content = edi_notice_content.getText().toString().trim();
                // The title and the body are both checked after trimming.
                if (TextUtils.isEmpty(notice_title.getText().toString().trim())) {
                    showShortToast("请输入通知标题");
                } else {
                    if (TextUtils.isEmpty(notice_content)) {
                        showShortToast("请输入通知内容");
                    } else {
                        // Gives a copy of the current grid list, add cell included, to the base class
                        // upload. endUpImg, overridden below, moves on to the range screen.
                        baseImgList = new ArrayList<>(dataList);
                        startUpImage();
                    }
                }
                break;
            case R.id.id_title_left: //返回
                finish();
                break;
        }
    }

    @Override
    public void endUpImg() {
        // The base class step runs first, so baseNetList already holds whatever that step left in
        // it when the range screen is opened.
        super.endUpImg();
        openPutRange();
    }

    //跳转权限设置
    public void openPutRange() {
         // Title and body are read again at this point, trimmed the same way as in onClick.
         intentResult = new Intent(this, NotifyPutRangeActivity.class);
        intentResult.putExtra("tokenId", APPCache.user.getTokenId());
        intentResult.putExtra("notifyType", "Notify");
        intentResult.putExtra("notifyTitle", notice_title.getText().toString().trim());
        intentResult.putExtra("notifyText", edi_notice_content.getText().toString().trim());
        // The comment checkbox travels as the string "1" when checked and "0" otherwise.
        intentResult.putExtra("isComment", cb_yes_no_comment.isChecked() ? "1" : "0");
        // The netPaths extra is left out entirely when no paths exist; the cast requires
        // baseNetList to be an ArrayList at runtime.
        if(baseNetList != null && baseNetList.size()>0){
            intentResult.putStringArrayListExtra("netPaths",(ArrayList<String>) baseNetList);
        }
        // The answer comes back to onActivityResult under PUT_SUCCESS.
        startActivityForResult(intentResult, PUT_SUCCESS);
        // The progress dialog is closed only after the next screen has been started.
        dismissProgressDialog();
    }


    /**
     * 图片点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items are path strings, and the marker string identifies the add cell.
        String currentPosition = (String) parent.getItemAtPosition(position);
        // The add cell opens the picker only while fewer than uploadMaxCount pictures are shown;
        // with six, tapping it does nothing.
        if ("000000".equals(currentPosition) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            if(!"000000".equals(currentPosition)){
                // Any picture cell opens the preview with the whole list, marker included, and the
                // tapped position; its answer comes back as request 1011.
                Intent intent = new Intent(this, UpImageShowActivity.class);
                intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) dataList);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1011);
            }
        }
    }

    /**
     * 显示选照片对话框
     */
    private void showPictureDailog(final Context mContext, final boolean isCanSel, final ArrayList<String> mImgUrlList) {
        // Item 0 opens the camera and item 1 the gallery; the cancel item has no case and only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"},
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            // The camera is gated on the storage check with number 1; if that
                            // grant is still pending, nothing opens here and the permission
                            // callback opens the camera instead.
                            if (getExternalStorage(1)) {
                                PictureSelector.create(AddOaNotifyActivity.this).openCamera(SelectMimeType.ofImage()).forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result == null || result.size() == 0) {
                                            return;
                                        }
                                        // Only the first captured item is used, and the count
                                        // rises by one before the picture is added.
                                        uploadFileCount++;
                                        //调用水印
                                        String imgPath = APPUtils.drawTextToBitmap(AddOaNotifyActivity.this, result.get(0).getRealPath());
                                        // setImageTime, from the base class, receives the path
                                        // returned by drawTextToBitmap together with the grid list
                                        // and its adapter.
                                        setImageTime(AddOaNotifyActivity.this, imgPath, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                            break;
                        case 1:
                            // canChoosePhone, a base class flag, blocks gallery picking with a
                            // toast before any permission check.
                            if (canChoosePhone) {
                                if (getExternalStorage(2)) {
                                    /**判断启用存储权限*/
                                    //相册选取
                                    int choice = dataList.contains("000000")?dataList.size()-1:dataList.size() ;
                                    int num = 6 -(choice);
                                    PictureSelector.create(AddOaNotifyActivity.this).openGallery(SelectMimeType.ofImage())
                                            .setMaxSelectNum(num)
                                            .isDisplayCamera(false)
                                            .setSelectionMode(SelectModeConfig.MULTIPLE)
                                            .setImageEngine(GlideEngine.createGlideEngine())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    // baseImgList is reused as the pick buffer and is
                                                    // cleared before the empty-result return, so an
                                                    // empty result still leaves it empty.
                                                    baseImgList.clear();
                                                    if(result == null || result.size() == 0){
                                                        return;
                                                    }
                                                    for(LocalMedia media : result){
                                                        // Each picked file is passed through
                                                        // drawTextToBitmap, and the path it returns is what
                                                        // the grid shows.
                                                        String path = APPUtils.drawTextToBitmap(AddOaNotifyActivity.this,media.getRealPath()) ;
                                                        baseImgList.add(path) ;
                                                    }
                                                    if (baseImgList !=null && !baseImgList.isEmpty()) {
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
     * 存储权限
     * number = 2 相册权限,=1 相机权限
     */
    private boolean getExternalStorage(final int number) {
        // Returns at once: true when storage is already granted, otherwise the flag as it stood
        // before the dialog, because the dialog and the system request answer later. On that later
        // path, number decides what opens after a grant: 2 opens the gallery, any other value the
        // camera.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            // Agreeing in the explanatory dialog only sets the flag when the grant already exists;
            // otherwise it starts the system permission request.
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // Repeats the picker dialog's gallery or camera step, so the
                                    // user's original choice still runs once access is given.
                                    if (number == 2) {
                                        int choice = dataList.contains("000000")?dataList.size()-1:dataList.size() ;
                                        int num = 6 -(choice);
                                        PictureSelector.create(AddOaNotifyActivity.this).openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(num)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if(result == null || result.size() == 0){
                                                            return;
                                                        }
                                                        for(LocalMedia media : result){
                                                            String path = APPUtils.drawTextToBitmap(AddOaNotifyActivity.this,media.getRealPath()) ;
                                                            baseImgList.add(path) ;
                                                        }
                                                        if (baseImgList !=null && !baseImgList.isEmpty()) {
                                                            loadAdpater(baseImgList);
                                                        }
                                                    }
                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(AddOaNotifyActivity.this).openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        uploadFileCount++;
                                                        //调用水印
                                                        String imgPath = APPUtils.drawTextToBitmap(AddOaNotifyActivity.this, result.get(0).getRealPath());
                                                        setImageTime(AddOaNotifyActivity.this, imgPath, dataList, imageAdapter);
                                                    }
                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // When the user has asked never to be prompted again, the
                                    // app's permission settings page opens; in both branches the
                                    // flag ends false and a toast is shown.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(AddOaNotifyActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(AddOaNotifyActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });
        } else {
            externalStorage = true;
        }
        return externalStorage;
    }

    /**
     * 相机权限
     */
    private boolean getCamera() {
        // Same pattern as getExternalStorage for the camera permission: the current flag is
        // returned immediately, and a later grant opens the camera directly.
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Manifest.permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(AddOaNotifyActivity.this).openCamera(SelectMimeType.ofImage()).forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result == null || result.size() == 0) {
                                                return;
                                            }
                                            uploadFileCount++;
                                            //调用水印
                                            String imgPath = APPUtils.drawTextToBitmap(AddOaNotifyActivity.this, result.get(0).getRealPath());
                                            setImageTime(AddOaNotifyActivity.this, imgPath, dataList, imageAdapter);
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
                                        XXPermissions.startPermissionActivity(AddOaNotifyActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(AddOaNotifyActivity.this, "相机权限被拒绝");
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
        // A successful publish on the range screen passes RESULT_PUBLISHED on to the caller and
        // closes this screen.
        if(resultCode == RESULT_OK && requestCode == PUT_SUCCESS){
            setResult(ReceiptNotifyActivity.RESULT_PUBLISHED);
            finish();
        }
        // Any result code is accepted as long as data is present. The returned pictures replace
        // the grid list, the count becomes their number and the marker is appended last. Example:
        // three returned paths give [a, b, c, marker] with a count of 3.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            List<String> list = data.getStringArrayListExtra("imgUrl");
            if (list != null) {
                dataList.addAll(list);
            }
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String temp, Throwable arg3) {
        super.onTextFailure(requestCode, headers, temp, arg3);
        if(!dataList.contains("000000")){
            dataList.remove("000000");
        }
        // Closes the progress dialog after the base class has handled the failed request.
        dismissProgressDialog();
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                          ServiceException serviceException) {

    }

    /**
     * Appends newly picked paths and keeps the add cell last. Example: [a, marker] plus [x, y]
     * sets the count to 1 + 2 = 3, drops the marker to give [a, x, y], and since the size 3 is not
     * 6 puts it back as [a, x, y, marker]. At exactly six pictures no marker is added, so the add
     * cell disappears.
     */
    private void loadAdpater(List<String> mImgUrlList) {
        // The count is set to the total number of images in the grid after this pick.
        uploadFileCount = (dataList.contains("000000") ? dataList.size() - 1 : dataList.size()) + mImgUrlList.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(mImgUrlList);
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing a picture removes it by position; the add cell itself is never removed.
        String url = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(url)) {
            dataList.remove(position);
            // If the grid was full with no add cell, removing a picture brings the cell back at
            // the end.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            uploadFileCount -= 1;
            imageAdapter.update(dataList);
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}
