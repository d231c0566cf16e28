/*
 * Collects an on-site confirmation for a task and submits it: a house-number photo taken with the
 * camera and stamped with the time, further photos in a grid, and a remark. The grid list holds a
 * "000000" marker entry: tapping it opens the capture dialog, tapping any other entry opens
 * UpImageShowActivity, and a long press removes a photo. getExternalStorage guards each picker,
 * and when storage permission still has to be requested it opens the picker itself from the grant
 * callback. On submit the house-number photo is uploaded to OSS first, then the grid paths go to
 * startUpImage, and the endUpImg override posts the form that onTextSuccess answers.
 */
package com.quanotra.skxwy.activity.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;
import com.quanotra.skxwy.util.photo.ImageUtil;
import com.quanotra.skxwy.util.photo.WaterMask;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 到场确认页面
 */
public class PresentAffirmActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Tag handed to TextHandler with the submit request; onTextSuccess parses only responses that
     * carry this what value.
     */
    private static final int FINISH_PRESENT_AFFIRM_CODE = 0x01;

    private EditText et_content;
    private GridView gv_imagelist;
    private ImageView iv_house_number;

    /**
     * Remote URL of the house-number photo, read from the OSS upload list on submit and sent as
     * imgUrl by finishPresentAffirm.
     */
    private String houseNumberImage;//门牌号照片
    /**
     * Local path of the stamped house-number photo; while it is empty, tapping the image opens the
     * camera instead of the viewer and submit is refused.
     */
    private String houseNumberWaterMaskImage;//水印门牌照片

    /**
     * Count of grid photos: captures and loadAdpater raise it, a long press lowers it, and the
     * 1011 viewer result resets it; onItemClick opens the capture dialog only while it is below
     * uploadMaxCount.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    /**
     * Result of the latest permission check; getExternalStorage returns it before the user answers
     * any permission dialog.
     */
    private boolean externalStorage = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_affirm);
        initView();


    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("到场确认");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        et_content = $EditText(R.id.et_content);
        iv_house_number = $ImageView(R.id.iv_house_number);
        iv_house_number.setOnClickListener(this);//上传图片



        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // Seeds dataList with the "000000" entry, so the first tile is the one onItemClick treats
        // as the capture slot.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        //提交
        $Button(R.id.tv_submit).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.iv_house_number://上传门牌照片
                // With no house-number photo yet, the camera result returns through
                // onActivityResult as request 99; otherwise the single photo opens in the viewer
                // and its result returns as 1012.
                if (TextUtils.isEmpty(houseNumberWaterMaskImage)){
                    // True only when storage permission is already held; otherwise the type 3
                    // branch of the grant callback opens this same camera later.
                    if (getExternalStorage(3)) {
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResultActivity(99);
                    }

                }else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(houseNumberWaterMaskImage);
                    //进入照片查看
                    Intent intent = new Intent(PresentAffirmActivity.this, UpImageShowActivity.class);
                    intent.putStringArrayListExtra("imgUrl", dataList);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 1012);
                }

                break;
            case R.id.tv_submit:
                if (TextUtils.isEmpty(houseNumberWaterMaskImage)){
                    showShortToast("请上传门牌号照片");
                    return;
                }
                // A size of one means dataList holds only the "000000" entry, so no grid photo has
                // been added.
                if (dataList == null || dataList.size() == 1) {
                    showShortToast("最少拍摄或选择一张照片");
                    return;
                }
               //门牌照片上传
                showProgressDialog("");
                List<String> data = new ArrayList<>();
                data.add(houseNumberWaterMaskImage);
                // The URL is read from the returned list at once; the grid upload and the submit
                // start only once the upload callback reports success.
                List list = OSSUitls.asyncUploadFiles(new OSSUitls.OSSUploadCallback() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        runOnUiThread(() -> {
                            // Goes on only when houseNumberImage was set from the returned list;
                            // e.g. [a, b, "000000"] yields [a, b] for startUpImage.
                            if (!TextUtils.isEmpty(houseNumberImage)){
                                // A copy of the grid list without the add-slot marker.
                                baseImgList = new ArrayList<>(dataList);
                                baseImgList.remove("000000");
                                // The form itself is sent from the endUpImg override, not here.
                                startUpImage();
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // A failed upload hides the progress dialog so submit can be tapped again.
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            showShortToast("上传失败");
                        });
                    }

                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                    }
                },data, OSSUitls.addressArr[0]);
                // Element 0 matches the single path placed in data.
                houseNumberImage = (String) list.get(0);//门牌照片Url

                break;

        }
    }

    /**
     * 图片操作
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        // The "000000" entry opens the capture dialog only while uploadFileCount is below 9; at 9
        // or more the tap does nothing. Any other entry opens the viewer with the whole dataList,
        // marker included, at the tapped position, and the 1011 result rebuilds the grid.
        if ("000000".equals(item) && uploadFileCount < uploadMaxCount) {//获取单个
            showPictureDailog(this, true, dataList);

        } else if (!"000000".equals(item)) {
            //进入照片查看
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);

        }

    }

    /**
     * 选择图片
     *
     * @param context
     * @param onclick
     */
    private void showPictureDailog(Context context, final boolean onclick, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {"拍摄照片", "选择照片", "取消"};
        // which is the tapped index: 0 captures, 1 picks from the gallery, and 2 (cancel) falls
        // through to default.
        builder.setItems(items, (dialog, which) -> {

            switch (which) {
                case 0:// 拍摄
                    // Each non-empty camera result adds one to uploadFileCount, is stamped by
                    // APPUtils.drawTextToBitmap, and the returned path goes to the four-argument
                    // setImageTime together with dataList and imageAdapter.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(PresentAffirmActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result == null || result.size() == 0) {
                                            return;
                                        }
                                        uploadFileCount++;
                                        String photoPath = APPUtils.drawTextToBitmap(PresentAffirmActivity.this, result.get(0).getRealPath());
                                        setImageTime(PresentAffirmActivity.this, photoPath, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    break;
                case 1:// 从相册中获取
                    // When canChoosePhone is false, only the toast is shown.
                    if (canChoosePhone) {
                        if (!getExternalStorage(2)) return;
                        // surplusSize counts real photos without the marker; e.g. [a, b, c,
                        // "000000"] gives 3, so maxSelectNum is 7 - 3 = 4, which agrees with
                        // loadAdpater dropping the marker at seven entries.
                        int surplusSize = 0;
                        if (dataList.contains("000000")) {
                            surplusSize = dataList.size() - 1;
                        } else {
                            surplusSize = dataList.size();
                        }
                        int maxSelectNum = (7 - surplusSize);
                        PictureSelector.create(PresentAffirmActivity.this)
                                .openGallery(SelectMimeType.ofImage())
                                .setMaxSelectNum(maxSelectNum)
                                .isDisplayCamera(false)
                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {

                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        // baseImgList is cleared before the empty check; each
                                        // picked file is stamped and appended in order, then
                                        // loadAdpater merges the batch into the grid.
                                        baseImgList.clear();
                                        if (result == null || result.size() == 0) {
                                            return;
                                        }
                                        for (LocalMedia photo : result) {
                                            String photoPath = APPUtils.drawTextToBitmap(PresentAffirmActivity.this, photo.getRealPath());
                                            baseImgList.add(photoPath);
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
                        showShortToast("不可选择照片");
                    }
                    break;

                default:
                    break;
            }

        });
        builder.create().show();
    }

    //权限申请
    private boolean getExternalStorage(int type) {
        // Returns true at once when the storage group is granted. Otherwise it shows
        // StoragePermissionDialog and returns externalStorage before the user answers. On a grant,
        // the callback opens the picker chosen by type: 2 the gallery with the same maxSelectNum
        // rule as showPictureDailog, 3 the camera whose result returns as request 99, and any
        // other value the camera that feeds the grid.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                // If the permission was granted while the dialog was open, only the flag is set
                // and no picker is opened.
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)){
                    externalStorage = true;
                }else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    if (type == 2) {
                                        int surplusSize = 0;
                                        if (dataList.contains("000000")) {
                                            surplusSize = dataList.size() - 1;
                                        } else {
                                            surplusSize = dataList.size();
                                        }
                                        int maxSelectNum = (7 - surplusSize);
                                        PictureSelector.create(PresentAffirmActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxSelectNum)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {

                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        for (LocalMedia photo : result) {
                                                            String photoPath = APPUtils.drawTextToBitmap(PresentAffirmActivity.this, photo.getRealPath());
                                                            baseImgList.add(photoPath);
                                                        }
                                                        if (baseImgList != null && !baseImgList.isEmpty()) {
                                                            loadAdpater(baseImgList);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    } else if (type == 3) {
                                        PictureSelector.create(PresentAffirmActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResultActivity(99);
                                    } else {
                                        PictureSelector.create(PresentAffirmActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        uploadFileCount++;
                                                        String photoPath = APPUtils.drawTextToBitmap(PresentAffirmActivity.this, result.get(0).getRealPath());
                                                        setImageTime(PresentAffirmActivity.this, photoPath, dataList, imageAdapter);
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // Each denial clears the flag and shows a toast; when never is
                                    // true, XXPermissions also opens the permission settings
                                    // screen.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(PresentAffirmActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(PresentAffirmActivity.this, "相册权限被拒绝");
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
     * Adds the picks to uploadFileCount, moves the marker behind them, and adds it back unless
     * exactly 7 entries remain. For example, [a, b, c, "000000"] plus four picks gives seven
     * photos and no marker, so the grid offers no further slot.
     */
    private void loadAdpater(List<String> paths) {
        uploadFileCount += paths.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        if (dataList.size() != 7) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    /**
     * 进入长按删除
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String photoPath = (String) parent.getItemAtPosition(position);
        // Removes the pressed photo by position, lowers uploadFileCount and puts the marker back
        // if a full grid had none; pressing the marker changes nothing. Returning true consumes
        // the long press, so onItemClick does not also fire.
        if (!"000000".equals(photoPath)) {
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
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer's returned list replaces dataList, uploadFileCount becomes its size, and the
        // marker is appended after it; with no intent data the grid is left as it was.
        if (requestCode == 1011) {//查看图片返回
            if (data != null) {
                dataList.clear();
                ArrayList<String> urlList = data.getStringArrayListExtra("imgUrl");
                if (urlList != null) {
                    dataList.addAll(urlList);
                }
                uploadFileCount = dataList.size();
                dataList.add("000000");
                imageAdapter.update(dataList);
            }
        }
        else if (requestCode == 99) {
            // Request 99 is the house-number camera shot; an empty selection keeps the current
            // photo.
            ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            if (selectList == null || selectList.size() == 0) {
                return;
            }
            // 图片选择结果回调
            String imagePath = selectList.get(0).getRealPath();
            setImageTime(imagePath);
        } else if (requestCode==1012){//打开门牌照片图片
            // An empty or absent list means the photo was removed in the viewer: the path is
            // cleared and the add image comes back, so the next tap opens the camera again.
            List<String> urlList = data.getStringArrayListExtra("imgUrl");
            if (urlList!=null&&urlList.size()!=0){
                houseNumberWaterMaskImage = urlList.get(0);//门牌号水印picture
                Bitmap bitmap = BitmapFactory.decodeFile(houseNumberWaterMaskImage);
                iv_house_number.setImageBitmap(bitmap);
            }else {
                houseNumberWaterMaskImage = null;
                iv_house_number.setImageResource(R.drawable.add_image);
            }

        }


    }

    /**
     * On a background thread, passes the decoded image, its path and the current time formatted as
     * yyyy-MM-dd HH:mm to WaterMask.draw, then records path as the house-number photo. Back on the
     * UI thread it decodes that file into iv_house_number and dismisses the progress dialog. In
     * this class only the request 99 result calls this overload.
     */
    public void setImageTime(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        showProgressDialog("");
        new Thread(() -> {
            WaterMask.WaterMaskParam param = new WaterMask.WaterMaskParam();
            String nowTime = DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm");
            param.txt.add(nowTime);

            WaterMask.draw(PresentAffirmActivity.this, ImageUtil.getBitmap(String.valueOf(path)), path, param);
            houseNumberWaterMaskImage = path;//门牌号水印picture

            runOnUiThread(() -> {
                Bitmap bitmap = BitmapFactory.decodeFile(houseNumberWaterMaskImage);
                iv_house_number.setImageBitmap(bitmap);
                dismissProgressDialog();
            });
        }).start();
    }



    @Override
    public void endUpImg() {
        super.endUpImg();
        finishPresentAffirm();
    }

    /**
     * 到场确认
     */
    private void finishPresentAffirm() {
        // Sends tokenId plus simpleArgs holding the taskId from the launching intent, the
        // house-number URL, the grid URLs and the trimmed remark. otherImgUrls is baseNetList's
        // string form with the brackets removed, e.g. [u1, u2] becomes "u1, u2", and it is left
        // out when baseNetList is null or empty.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("taskId", getIntent().getStringExtra("taskId"));
        jp.put("imgUrl", houseNumberImage);//门牌照片
        if (baseNetList!=null&&baseNetList.size()>0){
            jp.put("otherImgUrls", baseNetList.toString().replace("[","").replace("]","").trim());
        }
        jp.put("remark", et_content.getText().toString().trim());
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/sr/task/present", params, new TextHandler(FINISH_PRESENT_AFFIRM_CODE, this));
    }
    @Override
    public void onTextSuccess(int what, Header[] headers, String s) {
        super.onTextSuccess(what, headers, s);
        dismissProgressDialog();
        Gson gson = new Gson();
        if (what == FINISH_PRESENT_AFFIRM_CODE) {
            ResultList result = gson.fromJson(s, new TypeToken<ResultList<?>>() {
            }.getType());
            // Code 1 returns RESULT_OK to the caller and closes the screen; -3 broadcasts
            // ACTION_LINKLIST with tab close, then closes; any other code shows the server message
            // and keeps the form open.
            if (result.getResultCode() == 1) {
                showShortToast("提交成功");
                PresentAffirmActivity.this.setResult(RESULT_OK);
                PresentAffirmActivity.this.finish();
            } else if (-3 == result.getResultCode()) {
                dismissProgressDialog();
                Intent intents = new Intent("ACTION_LINKLIST");
                intents.putExtra("tab", "close");
                sendBroadcast(intents);
                finish();
            } else {
                dismissProgressDialog();
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int what, Header[] headers, String s, Throwable throwable) {
        super.onTextFailure(what, headers, s, throwable);
        // Any failed request hides the dialog and shows a toast, and the form stays filled in.
        dismissProgressDialog();
        showShortToast("加载失败");
    }
}
