/*
 * Collects a feedback entry and posts it to the feedback service: a suggestion-or-problem choice,
 * text of up to 60 characters, and a grid of attached images. The grid is backed by the inherited
 * dataList, which keeps the placeholder string "000000" as an add tile after the real image paths.
 * Tapping the tile opens a camera-or-gallery dialog, tapping an image opens a preview whose result
 * replaces the list, and long-pressing an image removes it; uploadFileCount is raised, lowered or
 * reset alongside these changes. Submitting copies the list into baseImgList and calls the
 * inherited startUpImage. putFeed then runs from endUpImg, or from mHandler after MyThread's
 * upload, and the text callbacks either finish the screen or show the error.
 */
package com.quanotra.skxwy.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the grid's click and long-click listener, the title and submit buttons' click
 * listener, and an OSS upload callback, so all these events arrive on this one instance.
 */
public class FeedBankActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * Request code handed to TextHandler for the feedback POST; the text callbacks below do not
     * branch on it.
     */
    private static final int FEED_BACK_COSE = 0x01;

    private RadioGroup rg_feed;

    /**
     * When this button is checked, putFeed sends feedType "Suggest"; in any other state it sends
     * "Problem".
     */
    private RadioButton feed_bank;
    private RadioButton add_problem;
    private EditText et_feed;

    /*已上传图片的总数*/
    private int uploadFileCount = 0;
    /**
     * This limit of 9 gates only the add-tile tap in onItemClick; the gallery selection limit and
     * the point where the add tile is dropped both use 6.
     */
    private int uploadMaxCount = 9;
    /**
     * Receives the return value of OSSUitls.asyncUploadFiles when MyThread runs.
     */
    private List<String> netPaths;
    /**
     * Cleared once a submission starts, and onClick then ignores the submit button; nothing in
     * this class sets it back to true, so one activity instance submits at most once.
     */
    private boolean canAdd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_bank);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("意见反馈");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        rg_feed = (RadioGroup) findViewById(R.id.rg_feed);
        feed_bank = (RadioButton) findViewById(R.id.feed_bank);
        add_problem = (RadioButton) findViewById(R.id.add_pro);
        et_feed = $EditText(R.id.et_feed);
        GridViewViewForScrollView gvImageList = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_put).setOnClickListener(this);
        // The add tile is seeded before the adapter is built, so the grid opens showing a single
        // add cell.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gvImageList.setAdapter(imageAdapter);
        gvImageList.setOnItemClickListener(this);
        gvImageList.setOnItemLongClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // A tap on the add tile opens the picker only while fewer than 9 images are counted; at 9
        // or more the tap does nothing. Any other cell opens the preview with the whole list, add
        // tile included, under request code 1011, which onActivityResult matches.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(FeedBankActivity.this, true, dataList);
        } else if (!"000000".equals(img)) {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * 弹出拍照或选择照片的dialog
     */
    private void showPictureDailog(final Context context, boolean flag, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog items map by index: 0 opens the camera, 1 opens the gallery, and 2 (cancel)
        // falls to default and does nothing.
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
            switch (which) {
                case 0://拍摄照片
                    // getExternalStorage returns at once, with the flag's current value if it has
                    // to show its permission dialog. So the camera opens here only when storage is
                    // already granted; otherwise the permission callback opens the camera itself
                    // after the grant.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(FeedBankActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> list) {
                                        if (list == null || list.size() == 0) {
                                            return;
                                        }
                                        // Only the first result is used. The count is raised
                                        // before the path returned by APPUtils.drawTextToBitmap is
                                        // handed to the inherited setImageTime.
                                        uploadFileCount = uploadFileCount + 1;
                                        String imgPath = APPUtils.drawTextToBitmap(FeedBankActivity.this, list.get(0).getRealPath());
                                        setImageTime(FeedBankActivity.this, imgPath, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    break;
                case 1://选择照片
                    // canChoosePhone is inherited; when it is false, the gallery is not opened and
                    // only a toast is shown.
                    if (canChoosePhone) {
                        if (getExternalStorage((2))) {
                            // The gallery limit is 6 minus the real images already present. For
                            // example, dataList [a, b, "000000"] contains the tile, so the count
                            // is 3 - 1 = 2 and at most 4 more images can be picked.
                            int maxSelectNum = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(FeedBankActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(maxSelectNum)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(2)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> list) {
                                            // baseImgList is cleared even when nothing was picked.
                                            // Otherwise each picked image goes through
                                            // drawTextToBitmap, and the whole batch is added to
                                            // the grid at once by loadAdpater.
                                            baseImgList.clear();
                                            if (list == null || list.size() == 0) {
                                                return;
                                            }
                                            for (LocalMedia media : list) {
                                                String imgPath = APPUtils.drawTextToBitmap(FeedBankActivity.this, media.getRealPath());
                                                baseImgList.add(imgPath);
                                            }
                                            {
                                                if (baseImgList != null && !baseImgList.isEmpty()) {
                                                    loadAdpater(baseImgList);
                                                }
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
                default: // 取消
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * 相册权限
     */
    private boolean externalStorage = false;

    /**
     * Returns whether storage access is known to be granted. A type of 2 makes a later grant open
     * the gallery; any other type makes it open the camera, so the action still happens even
     * though this call has already returned.
     */
    private boolean getExternalStorage(int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            // Runs only after the user agrees in the explanation dialog. If permission was granted
            // meanwhile, only the flag is set and no picker opens; otherwise the storage group is
            // requested from the system.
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
                                    if (type == 2) {
                                        // Uses the same gallery limit as the direct path: 6 minus
                                        // the real images, with the add tile left out of the
                                        // count.
                                        int maxSelectNum = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                        PictureSelector.create(FeedBankActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxSelectNum)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(2)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> list) {
                                                        baseImgList.clear();
                                                        if (list == null || list.size() == 0) {
                                                            return;
                                                        }
                                                        for (LocalMedia media : list) {
                                                            String imgPath = APPUtils.drawTextToBitmap(FeedBankActivity.this, media.getRealPath());
                                                            baseImgList.add(imgPath);
                                                        }
                                                        {
                                                            if (baseImgList != null && !baseImgList.isEmpty()) {
                                                                loadAdpater(baseImgList);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(FeedBankActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> list) {
                                                        if (list == null || list.size() == 0) {
                                                            return;
                                                        }
                                                        uploadFileCount = uploadFileCount + 1;
                                                        String imgPath = APPUtils.drawTextToBitmap(FeedBankActivity.this, list.get(0).getRealPath());
                                                        setImageTime(FeedBankActivity.this, imgPath, dataList, imageAdapter);
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(FeedBankActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(FeedBankActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });

        } else {
            externalStorage = true;
        }
        // Reached before the dialog is answered whenever permission was missing, so the caller
        // sees the flag's earlier value.
        return externalStorage;
    }

    /**
     * 相机权限
     */
    private boolean cameraStorage = false;

    /**
     * Follows the same pattern as getExternalStorage for the CAMERA permission, but a grant always
     * opens the camera and feeds its first result into setImageTime.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, "android.permission.CAMERA")) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission("android.permission.CAMERA")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(FeedBankActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> list) {
                                                    if (list == null || list.size() == 0) {
                                                        return;
                                                    }
                                                    uploadFileCount = uploadFileCount + 1;
                                                    String imgPath = APPUtils.drawTextToBitmap(FeedBankActivity.this, list.get(0).getRealPath());
                                                    setImageTime(FeedBankActivity.this, imgPath, dataList, imageAdapter);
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
                                        XXPermissions.startPermissionActivity(FeedBankActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(FeedBankActivity.this, "相机权限被拒绝");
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
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Pressing the add tile does nothing. For an image, position is used directly as an index
        // into dataList, which the adapter was built from, and the count drops by one.
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount = uploadFileCount - 1;
            // Restores the add tile when it had been dropped, for example after the list reached 6
            // entries in loadAdpater.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        // Returning true consumes the long press for every cell, the add tile included.
        return true;
    }


    /**
     * 图片预览返回后更新图片列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview returns the surviving paths under "imgUrl". For example, [a, b] rebuilds
        // dataList as [a, b, "000000"] with uploadFileCount set to 2; a null list leaves only the
        // tile and a count of 0.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> list = data.getStringArrayListExtra("imgUrl");
            if (list != null) {
                dataList.addAll(list);
            }
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }


    private void putFeed() {
        // Builds the form from the inherited base parameters plus the cached user's tokenId, the
        // feed type, any uploaded picture URLs and the trimmed text.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        if (feed_bank.isChecked()) {
            params.put("feedType", "Suggest");
        } else {
            params.put("feedType", "Problem");
        }
        // picUrlList is sent only when baseNetList holds entries; JsonList turns those entries
        // into a JSON string.
        if (baseNetList != null && baseNetList.size() > 0) {
            String list = JsonList.toJsonList(baseNetList);
            params.put("picUrlList", list);
        }
        params.put("content", et_feed.getText().toString().trim());
        // TextHandler receives FEED_BACK_COSE and this activity, and the outcome is handled in
        // onTextSuccess or onTextFailure below.
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/user/feedBack", params, new TextHandler(FEED_BACK_COSE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // MyThread removes the add tile from dataList before uploading, so the tile is put back
        // here whatever the server answers.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        // A resultCode of 1 means success and closes the screen, -3 broadcasts a close request and
        // finishes, and any other code shows the server's resultMsg while the screen stays open.
        ResultList<?> list = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        if (list.getResultCode() == 1) {
            showShortToast("提交成功");
            finish();
        } else if (list.getResultCode() == -3) {
            // Sends the "ACTION_LINKLIST" broadcast with tab set to "close" before finishing, so
            // any receiver registered for that action is told to close.
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(list.getResultMsg());
        }
    }


    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable error) {
        super.onTextFailure(requestCode, headers, responseString, error);
        dismissProgressDialog();
        // The failure path restores the add tile for the same reason as the success path, then
        // shows a generic error toast.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("加载失败");

    }

    /**
     * 把选中的图片加入列表并刷新适配器
     */
    private void loadAdpater(List<String> paths) {
        // The count grows by the number of paths in this batch.
        uploadFileCount = uploadFileCount + paths.size();
        // The tile is taken out first so the new paths land right after the existing images, and
        // the tile is re-added at the end when there is room.
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        // The tile is left off only when the list holds exactly 6 images. For example, 2 existing
        // images plus 4 picked gives 6, so there is no add cell; 2 plus 3 gives 5, so the tile is
        // appended.
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_put://提交反馈
                // Ignores the button once a submission has started.
                if (!canAdd) {
                    return;
                }
                // Emptiness and length are checked on the untrimmed text, so surrounding spaces
                // count toward the 60-character limit, while putFeed sends the trimmed text.
                String content = et_feed.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showShortToast("请输入反馈信息");
                    return;
                }
                if (content.length() > 60) {
                    showShortToast("字数不能超过60字");
                    return;
                }
                // A copy, so baseImgList and dataList are separate list objects, add tile
                // included.
                baseImgList = new ArrayList<>(dataList);
                // The upload is started before canAdd is cleared; both steps happen in the same
                // click, so no second tap can get in between.
                startUpImage();
                canAdd = false;
                break;
            case R.id.id_title_left://关闭页面
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {

    }

    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

    }

    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {


        @Override
        public void run() {
            // Runs on its own thread. It strips the add tile from dataList before the list is
            // handed to the uploader, so only real paths are uploaded.
            super.run();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // The returned paths are stored in netPaths, and then the handler is signalled with
            // message 0 to send the form.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[3]);
            mHandler.sendEmptyMessage(0);
        }

        /**
         * These upload callbacks take no action; this thread only reacts after asyncUploadFiles
         * returns.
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

    @Override
    public void endUpImg() {
        super.endUpImg();
        putFeed();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the activity's. handleMessage therefore calls putFeed on that thread, whatever the message
     * content.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            putFeed();
        }
    };
}
