/*
 * Lets the user close out a service job: they pick a required close reason, enter a remark,
 * optionally mark the fee as received, attach photos and submit. On creation the activity asks the
 * server for the close-reason dictionary, and the reason popup only opens once that list has
 * arrived. On submit, a MyThread background thread uploads the attached images through OSSUitls,
 * stores the returned paths in netPaths and posts to mHandler, which sends the finish request.
 * Both server replies come back to onTextSuccess, which tells them apart by request code, and
 * canAdd blocks a second submit until a reply or failure arrives.
 */
package com.quanotra.skxwy.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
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
import com.luck.picture.lib.config.SelectModeConfig;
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
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：服务完成
 */
public class ServiceFinishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * Request codes passed to TextHandler so onTextSuccess can tell the two replies apart.
     */
    private static final int FINISH_SEIVICE_CODE = 0x01;
    private static final int GET_SERV_CLOSE_RESON_CODE = 2;
    /**
     * Used both as the DictType sent to the dictionary request and as the key under which the
     * returned items are kept in chooseMapList.
     */
    private static final String TYPE_KEY = "SERV_CLOSE_RESON";

    private GridView gv_imagelist;
    private RadioButton rb_un_receive;
    private CheckBox cb_close;

    /**
     * Set by MyThread to the list that OSSUitls.asyncUploadFiles returns, just before it posts to
     * mHandler.
     */
    private List<String> netPaths;

    /**
     * Number of real images attached, kept in step with dataList by the camera, gallery,
     * long-click and viewer paths; onItemClick opens the picker only while it is below
     * uploadMaxCount.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    // 是否已收费：0-未收 1-已收
    private String hasReceive = "0";

    /**
     * Submit guard: onClick clears it before starting the upload, and onTextSuccess and
     * onTextFailure set it back, so only one submit can be in flight.
     */
    private boolean canAdd = true;
    // finish 或 close，由 cb_close 的勾选决定
    private String isClose = "finish";
    private TextView tv_presence_requirement;

    /**
     * Set by the permission helpers; each helper returns its flag at once, before any permission
     * callback has run.
     */
    private boolean cameraStorage = false;
    private boolean externalStorage = false;

    /**
     * Maps a dictionary type to its items; an entry exists only after the dictionary request
     * returned result code 1.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<>();
    /**
     * Holds the first argument of the popup selection callback; submit is refused while it is
     * empty.
     */
    private String reason;

    /**
     * Built when the activity is created, so the callback runs on the main looper; MyThread posts
     * an empty message here after uploading, which moves the finish request off the upload thread.
     * Returning false lets the message also reach the Handler's own handleMessage.
     */
    private Handler mHandler = new Handler(msg -> {
        finishService();
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_finish);

        initView();
    }



    private void initView() {
        // Fee of the service as text, read once to decide whether the fee radio group is shown.
        String initFee = getIntent().getStringExtra("initFee");
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("服务完成");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);

        $Button(R.id.tv_submit).setOnClickListener(this);

        // "000000" is the sentinel entry that the grid shows as the add-image cell; clicking it
        // opens the photo dialog, and the other code paths keep it as the last entry while fewer
        // than six images are attached.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        // The image grid starts hidden; nothing in this activity makes it visible again.
        gv_imagelist.setVisibility(View.GONE);

        cb_close = (CheckBox) findViewById(R.id.cb_close);
        // Checked sends finishType "close", unchecked "finish"; the default matches the unchecked
        // state.
        cb_close.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) isClose = "close";
            else isClose = "finish";
        });



        // initFee must be empty or numeric, since Double.parseDouble throws on other text. For
        // example "0" keeps the group hidden and hasReceive at "0", while "12.5" shows it.
        if (!TextUtils.isEmpty(initFee) && Double.valueOf(Double.parseDouble(initFee)) > 0) {
            RadioGroup rg_fee = (RadioGroup) findViewById(R.id.rg_fee);
            rg_fee.setVisibility(View.VISIBLE);
            rb_un_receive = (RadioButton) findViewById(R.id.rb_un_receive);
            // Only the "not received" button is watched: when it is checked the value is "0", and
            // when another button in the group takes the check it becomes "1".
            rb_un_receive.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) hasReceive = "0";
                else hasReceive = "1";
            });
        }

        // Starts loading the close reasons at once so the popup has data by the time the user taps
        // the reason row.
        getServCloseReson();
        $LinearLayout(R.id.ll_processing_specification).setOnClickListener(
                view -> showChoosePopupWindow(TYPE_KEY));

        tv_presence_requirement = $TextView(R.id.tv_presence_requirement);
    }


    /**
     * Reads the service id from the "serviceId" extra, the remark from et_info, and the reason,
     * fee flag and finish type from fields; the reply arrives in onTextSuccess under
     * FINISH_SEIVICE_CODE.
     */
    private void finishService() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("servId", getIntent().getStringExtra("serviceId"));
        simpleArgs.put("remark", $EditText(R.id.et_info).getText().toString());
        simpleArgs.put("reason", reason);
        simpleArgs.put("isFeePaid", hasReceive);
        simpleArgs.put("finishType", isClose);
        params.put("simpleArgs", simpleArgs);
        HttpClientUtils.newClient().post("https://service.example/rest/wy/sr/doFinish", params, new TextHandler(FINISH_SEIVICE_CODE, this));

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        // The progress dialog and canAdd are reset before the switch, so they are reset for every
        // request code and result code.
        super.onTextSuccess(requestCode, headers, content);
        dismissProgressDialog();
        canAdd = true;
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_SERV_CLOSE_RESON_CODE:
                Type type = new TypeToken<ResultList<DictItem>>() {
                }.getType();
                ResultList<DictItem> result = gson.fromJson(content, type);
                // Code 1 stores the reason list. Code -3 sends an "ACTION_LINKLIST" broadcast with
                // tab "close" and closes the screen. Any other code shows the server message.
                if (result.getResultCode() == 1) {
                    List<DictItem> l = result.getResultList();

                    chooseMapList.put(TYPE_KEY, l);
                } else
                if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            case FINISH_SEIVICE_CODE:
                // A wildcard element type is enough because only the result code and message are
                // read.
                Type type1 = new TypeToken<ResultList<?>>() {
                }.getType();
                ResultList<?> listResult = gson.fromJson(content, type1);

                if (listResult.getResultCode() == 1) {
                    showShortToast("提交成功");
                    // RESULT_OK tells the launching screen that the service was finished.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (listResult.getResultCode() == -3) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(listResult.getResultMsg());
                    }
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable arg3) {
        super.onTextFailure(requestCode, headers, content, arg3);
        canAdd = true;
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_submit:
                // Ignores taps while a submit is still waiting for its reply.
                if (!canAdd) return;

                if (TextUtils.isEmpty(reason)) {
                    showShortToast("请选择处理说明");
                    return;
                }

                // et_info is read as a TextView, which works because an EditText is a TextView;
                // choosing a reason also fills this field, so it is usually non-empty after a
                // selection.
                if (TextUtils.isEmpty($TextView(R.id.et_info).getText().toString())) {
                    showShortToast("请输入备注信息");
                    return;
                }
                // The order matters: the guard and the progress dialog are set before the thread
                // starts, and the thread's message to mHandler later triggers finishService.
                canAdd = false;
                showProgressDialog("", false);
                MyThread myThread = new MyThread();
                myThread.start();
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = (String) parent.getItemAtPosition(position);


        // A tap on the add cell when the limit is reached does nothing; a tap on any image opens
        // the viewer.
        if ("000000".equals(url) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else if (!"000000".equals(url)) {
            //查看大图 可删除
            Intent intent = new Intent(this, UpImageShowActivity.class);
            // The viewer gets the whole dataList, placeholder included, and its result comes back
            // in onActivityResult under request code 1011.
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);

        }
    }

    /**
     * Item indexes are 0 for camera, 1 for gallery and 2 for cancel; cancel has no case, so the
     * dialog just closes.
     */
    private void showPictureDailog(Context context, boolean showCamera, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] imgItems = new String[]{"拍摄照片", "选择照片", "取消"};
        builder.setItems(imgItems, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    // getExternalStorage(1) returns true only if storage access is already
                    // granted; otherwise it shows the permission dialog, returns false, and its
                    // grant callback opens the camera itself.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(ServiceFinishActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result == null || result.size() == 0) {
                                            return;
                                        }
                                        // The count is raised before setImageTime adds the stamped
                                        // image path to dataList through the adapter.
                                        uploadFileCount++;
                                        // drawTextToBitmap returns the path of a new image built
                                        // from the captured file, and that path is what gets
                                        // listed and uploaded.
                                        String newImgPath = APPUtils.drawTextToBitmap(ServiceFinishActivity.this, result.get(0).getRealPath());
                                        setImageTime(ServiceFinishActivity.this, newImgPath, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                    }
                    break;
                case 1:
                    // canChoosePhone comes from BaseActivity and decides whether gallery picking
                    // is allowed at all.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // Free slots out of six, not counting the placeholder; for example [a,
                            // b, "000000"] gives 6 - 2 = 4.
                            int count = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(ServiceFinishActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(count) // 最大张数，单选则默认为1
                                    .isDisplayCamera(false)//是否显示拍照
                                    .setSelectionMode(SelectModeConfig.MULTIPLE) // 多选 or 单选
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Cleared before each batch so only the images from
                                            // this pick are passed on to loadAdpater.
                                            baseImgList.clear();
                                            if (result == null || result.size() == 0) {
                                                return;
                                            }
                                            for (LocalMedia localMedia : result) {
                                                String path = APPUtils.drawTextToBitmap(ServiceFinishActivity.this, localMedia.getRealPath());
                                                baseImgList.add(path);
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
            }
        });
        builder.create().show();
    }

    //-----------------------------------------权限部分------------------------------//
    private boolean getExternalStorage(int flag) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog permissionDialog = new StoragePermissionDialog(ServiceFinishActivity.this);
            permissionDialog.show();
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setOnAgreeClickListener(() -> {
                //申请特殊权限
                if (XXPermissions.isGranted(ServiceFinishActivity.this, Permission.Group.STORAGE)) {
                    // If the permission became granted before "agree" was tapped, only the flag is
                    // set and no picker opens; the user has to choose the option again.
                    externalStorage = true;
                } else {
                    XXPermissions.with(ServiceFinishActivity.this)
                            // 申请多个权限
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    if (flag == 2) {
                                        // Same free-slot count as the direct gallery path, so both
                                        // routes cap a batch the same way.
                                        int count = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                        PictureSelector.create(ServiceFinishActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(count) // 最大张数，单选则默认为1
                                                .isDisplayCamera(false)//是否显示拍照
                                                .setSelectionMode(SelectModeConfig.MULTIPLE) // 多选 or 单选
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        for (LocalMedia localMedia : result) {
                                                            String path = APPUtils.drawTextToBitmap(ServiceFinishActivity.this, localMedia.getRealPath());
                                                            baseImgList.add(path);
                                                        }
                                                        if (baseImgList != null && !baseImgList.isEmpty())
                                                            loadAdpater(baseImgList);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(ServiceFinishActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                            uploadFileCount++;
                                            String newImgPath = APPUtils.drawTextToBitmap(ServiceFinishActivity.this, result.get(0).getRealPath());
                                            setImageTime(ServiceFinishActivity.this, newImgPath, dataList, imageAdapter);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // On a permanent denial the system settings page for the app
                                    // is opened; both branches clear the flag and show the same
                                    // toast.
                                    if (never) {
                                        externalStorage = false;
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(ServiceFinishActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(ServiceFinishActivity.this, "相册权限被拒绝");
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
     * Same deferred pattern as getExternalStorage, for the camera permission: it returns the
     * current flag, and when it has to ask, the grant callback opens the camera.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog permissionDialog = new StoragePermissionDialog(ServiceFinishActivity.this);
            permissionDialog.show();
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setOnAgreeClickListener(() -> {
                //申请特殊权限
                if (XXPermissions.isGranted(ServiceFinishActivity.this, Permission.CAMERA)) {
                    // Already granted by the time of the tap, so only the flag is set and no
                    // camera is opened here.
                    cameraStorage = true;
                } else {
                    XXPermissions.with(ServiceFinishActivity.this)
                            // 申请单个权限
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(ServiceFinishActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {

                                                    if (result == null || result.size() == 0) {
                                                        return;
                                                    }

                                        // Same handling as the other camera paths: count the
                                        // image, stamp it, then add it to the list.
                                        uploadFileCount++;
                                        String newImgPath = APPUtils.drawTextToBitmap(ServiceFinishActivity.this, result.get(0).getRealPath());
                                        setImageTime(ServiceFinishActivity.this, newImgPath, dataList, imageAdapter);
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
                                        XXPermissions.startPermissionActivity(ServiceFinishActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(ServiceFinishActivity.this, "相机权限被拒绝");
                                }
                            });
                }
            });
        } else {
            cameraStorage = true;
        }
        return cameraStorage;
    }
    //-----------------------------------------权限部分------------------------------//


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing the add cell does nothing, but true is still returned, so the press counts
        // as handled.
        String url = (String) parent.getItemAtPosition(position);

        if (!"000000".equals(url)) {
            // Removes the image and makes sure the add cell exists again; for example six images
            // with no placeholder become five images plus the placeholder.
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
        // Replaces the list with the images the viewer returns, resets the count to their number
        // and always appends the placeholder; a null result Intent leaves the list unchanged.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("imgUrl");
            if (stringArrayListExtra != null)
                dataList.addAll(stringArrayListExtra);
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * uploadFileCount grows by the size of this batch. The placeholder is moved to the end and
     * left out when the list holds exactly 6.
     */
    private void loadAdpater(List<String> paths) {
        uploadFileCount += paths.size();
        // Example: [a, "000000"] plus five new paths gives six images and no placeholder, while
        // [a, "000000"] plus [b] gives [a, b, "000000"].
        if (dataList.contains("000000")) {//包含添加图片
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    private void getServCloseReson() {
        // Without a logged-in user no request is made, so the reason list stays empty and the
        // popup never opens.
        if (APPCache.user == null) return;
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("DictType", TYPE_KEY);
        params.put("simpleArgs", simpleArgs);
        // The reply is handled in onTextSuccess under GET_SERV_CLOSE_RESON_CODE.
        HttpClientUtils.newClient().post("https://service.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_SERV_CLOSE_RESON_CODE, this));
    }


    private void showChoosePopupWindow(String typeKey) {
        // Returns without any message while the dictionary has not loaded; an empty loaded list
        // shows a toast instead.
        if (chooseMapList.isEmpty() || !chooseMapList.containsKey(typeKey))
            return;
        List<DictItem> data = chooseMapList.get(typeKey);
        if (data.size() == 0) {
            showShortToast("无内容");
            return;
        }
        // The second callback argument is written both to the remark field and to the reason
        // label, and the first is stored as reason for submit.
        PopupSelectWindow.showItem(ServiceFinishActivity.this, changeSelectorInfo(data), (selectorInfo, selectorData, position) -> {
            $EditText(R.id.et_info).setText(selectorData);
            tv_presence_requirement.setText(selectorData);
            ServiceFinishActivity.this.reason = selectorInfo;
        });

    }

    /**
     * Keeps the dictionary order and maps each item code to the selector id and each item name to
     * the selector name.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> temp) {
        List<SelectorInfo> tempReturn = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(temp.get(i).getItemCode());
            selectorInfo.setName(temp.get(i).getItemName());
            tempReturn.add(selectorInfo);
        }
        return tempReturn;
    }

    /**
     * The activity's own upload callbacks do nothing; MyThread passes itself, not the activity, to
     * the upload.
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
     * Runs the image upload off the main thread and then hands control back to the main looper
     * through mHandler.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // The placeholder is removed from the shared dataList so that only real image paths
            // are given to the uploader.
            if (dataList.contains("000000"))
                dataList.remove("000000");
            // netPaths is written on this thread before the message is sent, so it is already set
            // when finishService runs.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            mHandler.sendEmptyMessage(0);
        }

        /**
         * Upload progress and result callbacks for this thread do nothing; completion is signalled
         * only by the message after asyncUploadFiles returns.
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
