/*
 * Publishes a customer notification for one chosen community (xq): a title, body text, an optional
 * suspend date and up to six pictures from the camera or gallery. The community is preselected
 * from the LitePal record whose type is "AppWyCustNotify", or chosen in XqChooseActivity. Pictures
 * sit in the inherited dataList, where the string "000000" marks the grid's add cell. Submitting
 * validates the form, disables the button and copies dataList into baseImgList before calling
 * startUpImage. Once the base class calls endUpImg, httpPostData posts the form, and onTextSuccess
 * or onTextFailure re-enables the button and handles the reply.
 */
package com.quanotra.skxwy.activity.notify;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Xq;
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
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Description: 发布客户通知
 */
public class AddCustNotifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * Flag given to TextHandler so that the reply to the addCustNotify post reaches onTextSuccess
     * or onTextFailure with this value.
     */
    private static final int ADD_CUST_NOTIFY_CODE = 1;

    /**
     * Request code for XqChooseActivity; onActivityResult reads the "chooseXq" extra only for this
     * code with RESULT_OK.
     */
    private static final int CHOOSE_XQ_CODE = 111;
    private EditText edi_notice_content;
    private EditText notice_title;
    /**
     * Must be non-null before submit: onClick refuses to continue without it, and httpPostData
     * reads its id without a null check.
     */
    private Xq chooseXq;
    private TextView tv_xq;
    private TextView tv_time;
    /**
     * Cached community selection loaded in onCreate; stays null when no matching row exists.
     */
    private AssestChoose assestChoose;

    /**
     * Count of pictures the user holds, used to gate the add cell: camera results add one,
     * loadAdpater adds a gallery batch, long-press removal subtracts one, and the viewer result
     * resets it to the returned list size.
     */
    private int uploadFileCount = 0;
    /**
     * Upper bound checked only in onItemClick; the gallery itself is capped at six by the limit
     * computed from dataList.
     */
    private int uploadMaxCount = 9;
    private List<String> netPaths;

    /**
     * Storage permission outcome, written by getExternalStorage and its dialog and permission
     * callbacks; cameraStorage plays the same part for getCamera.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply with it makes this screen return
     * 211 and close.
     */
    public final static int PUT_SUCCESS = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_cust_notify);

        //读取缓存获取选中的小区
        List<AssestChoose> assestChooses = DataSupport.where("type=?", "AppWyCustNotify").find(AssestChoose.class);
        // Only the first matching row is used; with no rows assestChoose stays null and the user
        // must pick a community by hand.
        if (assestChooses != null && assestChooses.size() > 0) {
            assestChoose = assestChooses.get(0);
        }

        // Runs after the cache read because initView fills the community label from assestChoose.
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("发布客户通知");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_left).setText("取消");

        tv_xq = $TextView(R.id.tv_xq);

        // Builds an Xq from the cached id and name so a submit can go ahead without opening the
        // chooser; the darker text colour marks a real value rather than the prompt.
        if (assestChoose != null) {
            chooseXq = new Xq();
            chooseXq.setXqId(assestChoose.getXqId());
            chooseXq.setXqName(assestChoose.getXqName());

            tv_xq.setText(assestChoose.getXqName());
            tv_xq.setTextColor(getResources().getColor(R.color.black_de));
        }

        $LinearLayout(R.id.ll_xq).setOnClickListener(this);

        edi_notice_content = $EditText(R.id.edi_notice_content);
        notice_title = $EditText(R.id.notice_title);
        GridViewViewForScrollView gv_noticeImgs = (GridViewViewForScrollView) findViewById(R.id.gv_notice_imagelist); //获取控件
        $Button(R.id.btn_ok).setOnClickListener(this);
        // Seeds the grid with the add-cell sentinel; every later edit of dataList keeps or
        // restores this entry so the user can add pictures.
        dataList.add("000000");

        tv_time = $TextView(R.id.tv_time);
        tv_time.setOnClickListener(this);

        // The adapter is built on the same dataList instance, and each later change is pushed to
        // it through imageAdapter.update.
        imageAdapter = new UploadImageAdapter(AddCustNotifyActivity.this, dataList);

        gv_noticeImgs.setAdapter(imageAdapter); //设置Adapter到GridView
        gv_noticeImgs.setOnItemClickListener(this);
        gv_noticeImgs.setOnItemLongClickListener(this);
    }

    /**
     * 添加客户通知
     */
    private void httpPostData() {
        Intent intent = getIntent();

        // Starts from the shared base parameters and adds the login token from the cached user, so
        // APPCache.user must be set when this runs.
        RequestParams map = HttpClientUtils.getBaseRequestParams(this);
        map.put("tokenId", APPCache.user.getTokenId());//用户登录认证

        map.put("notifyTitle", notice_title.getText().toString().trim());
        map.put("notifyText", edi_notice_content.getText().toString().trim());

       // tv_time is always set by initView, so suspendDate is always sent and holds whatever text
       // the view shows: a picked date as yyyy-MM-dd, or its initial text if none was picked.
       if(tv_time!=null){
           map.put("suspendDate",tv_time.getText().toString());
       }

        // 添加图片合成字符串
        if (baseNetList != null)
            map.put("notifyImgs", JsonList.toJsonList(baseNetList));   //如果有选择图片则传给服务器

        List<String> list = new ArrayList<>();
        // The server takes a JSON list of community ids; this form sends one element, the id of
        // chooseXq, which onClick has already checked is non-null.
        list.add(chooseXq.getXqId());

        map.put("publishXqList", JsonList.toJsonList(list));

        // TextHandler routes the reply back to this activity's onTextSuccess or onTextFailure with
        // ADD_CUST_NOTIFY_CODE as the flag.
        HttpClientUtils.newClient().post("https://www.app-backend.example/rest/wy/work/notify/addCustNotify", map, new TextHandler(ADD_CUST_NOTIFY_CODE, this));
    }

    @Override
    public void onTextSuccess(int flag, Header[] headers, String content) {
        super.onTextSuccess(flag, headers, content);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Undoes the setClickable(false) from the submit click, whatever the result code.
        $Button(R.id.btn_ok).setClickable(true);
        // Restores the add cell if dataList lacks it, so the grid stays editable after a submit
        // attempt.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        ResultList result = gson.fromJson(content, new TypeToken<ResultList<?>>() {
        }.getType());
        // Code 1 means the notification was accepted: this screen returns RESULT_OK to its caller
        // and closes.
        if (result.getResultCode() == 1) {
            $Button(R.id.btn_ok).setClickable(true);
            showShortToast("提交成功");
            setResult(RESULT_OK);
            finish();
        } else if (-3 == result.getResultCode()) {
            // Code -3 sends the ACTION_LINKLIST broadcast with tab=close and closes this screen
            // without setting a result or showing a toast.
            Intent intents = new Intent("ACTION_LINKLIST");
            intents.putExtra("tab", "close");
            sendBroadcast(intents);
            finish();
        } else {
            // Any other code shows the server's own message and keeps the form open so it can be
            // submitted again.
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // Checks run in order: community, then title, then trimmed content. The first
                // missing value shows its toast and stops; return and break have the same effect
                // here. The title is checked untrimmed, so a title of only spaces passes this
                // check but is sent to the server as an empty string.
                String noticeText = edi_notice_content.getText().toString().trim();

                if (chooseXq == null) {
                    showShortToast("请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(notice_title.getText().toString())) {
                    showShortToast("请输入通知标题");
                    break;
                }
                if (TextUtils.isEmpty(noticeText)) {
                    showShortToast("请输入通知内容");
                    break;
                }

                // Blocks a second submit while pictures upload and the post is in flight; both
                // reply callbacks re-enable it.
                $Button(R.id.btn_ok).setClickable(false);

                // Snapshot of the grid for the upload step, taken as a new list so later grid
                // edits do not change it; it still includes the "000000" sentinel if present.
                baseImgList = new ArrayList<>(dataList);
                // The post itself is not sent here: httpPostData runs from endUpImg, after the
                // base class calls it.
                startUpImage();
                break;

            case R.id.ll_xq:
                startActivityForResult(new Intent(this, XqChooseActivity.class), CHOOSE_XQ_CODE);
                break;
            case R.id.tv_time:
                // The picker opens on today's date taken from the device calendar.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        //拼装返回时间
                        String startTime = year + "";
                        // DatePicker months are zero-based, so one is added before formatting.
                        int month = monthOfYear + 1;
                        String m = month + "";
                        if (month < 10) {
                            // Because m is a String, 0 + m concatenates: month 3 becomes "03", and
                            // day 5 becomes "05" the same way, giving year-03-05 in tv_time.
                            m = 0 + m;
                        }
                        String d = dayOfMonth + "";
                        if (dayOfMonth < 10) {
                            d = 0 + d;
                        }
                        startTime = startTime + "-" + m + "-" + d;
                        tv_time.setText(startTime);
                    }
                }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public void endUpImg() {
        // Called by the base class when the picture step ends; only then is the form posted, so
        // notifyImgs reflects baseNetList at that point.
        super.endUpImg();
        httpPostData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String file = (String) parent.getItemAtPosition(position);
        // Tapping the add cell opens the source dialog only while fewer than nine pictures are
        // counted. Tapping any other cell opens the full-size viewer, which gets dataList
        // including the sentinel and the tapped position.
        if ("000000".equals(file) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(AddCustNotifyActivity.this, true, dataList);
        } else if (!"000000".equals(file)) {    //查看大图

            // Started with request code 1011; onActivityResult rebuilds dataList from the list the
            // viewer returns.
            Intent i = new Intent(this, UpImageShowActivity.class);
            i.putStringArrayListExtra("imgUrl", dataList);
            i.putExtra("position", position);
            startActivityForResult(i, 1011);

        }
    }

    private void showPictureDailog(Context context, boolean hasContent, ArrayList<String> dataLists) {
        AlertDialog.Builder adlog = new AlertDialog.Builder(AddCustNotifyActivity.this);

        // Item indexes drive the switch below: 0 opens the camera, 1 opens the gallery and 2 only
        // closes the dialog.
        adlog.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
            switch (which) {
                case 0: // 拍照

                    // getExternalStorage returns at once. When permission is still missing it
                    // shows the explanation dialog and returns false, and its own grant callback
                    // then opens the camera instead.
                    if(getExternalStorage(1)) {
                            PictureSelector.create(this)
                                    .openCamera(SelectMimeType.ofImage())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result != null && result.size() != 0) {
                                                // One camera shot adds exactly one picture: the
                                                // count rises by one, and the path from
                                                // APPUtils.drawTextToBitmap is passed to the
                                                // inherited setImageTime with dataList and the
                                                // adapter.
                                                uploadFileCount++;
                                                LocalMedia localMedia = result.get(0);
                                                String fileName = APPUtils.drawTextToBitmap(AddCustNotifyActivity.this, localMedia.getRealPath());
                                                setImageTime(AddCustNotifyActivity.this, fileName, dataList, imageAdapter);
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                    }

                    break;
                case 1:
                    // canChoosePhone is an inherited flag; when it is false the gallery is refused
                    // with a toast.
                    if (canChoosePhone) {
                        if(getExternalStorage(2)){
                        // Free slots out of six, not counting the sentinel: with dataList [a, b,
                        // "000000"] the limit is 6 - 2 = 4, and with [a, b] it is also 4.
                        int limit = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .setMaxSelectNum(limit)
                                .isDisplayCamera(false)
                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public  void onResult(ArrayList<LocalMedia> result) {
                                        // baseImgList is reused as a scratch list for this pick;
                                        // it is cleared first so only the newly chosen paths reach
                                        // loadAdpater, and a cancelled or empty pick leaves the
                                        // grid unchanged.
                                        baseImgList.clear();
                                        if(result==null||result.size()==0){
                                            return;
                                        }
                                        for (LocalMedia media : result) {
                                            String fileName = APPUtils.drawTextToBitmap(AddCustNotifyActivity.this, media.getRealPath());
                                            baseImgList.add(fileName);
                                        }
                                        // Each chosen file goes through APPUtils.drawTextToBitmap,
                                        // and the returned paths are appended to the grid in one
                                        // batch.
                                        if (baseImgList != null && !baseImgList.isEmpty()) {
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
            }
        });
        adlog.create().show();
    }

    /**
     * Returns whether storage permission is usable now; switchStorage picks what the grant
     * callback opens, 2 for the gallery and any other value for the camera. When permission is
     * missing, the explanation dialog is shown and the method returns the current flag at once,
     * before the user answers.
     */
    private boolean getExternalStorage(int switchStorage) {
        // Permission.Group.STORAGE is the library's group of storage permissions; the dialog
        // appears only when not all of them are granted.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {//Permission.Group.STORAGE:包含为读写内部存储的一组危险权限
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                //开启权限请求框
                if (XXPermissions.isGranted(AddCustNotifyActivity.this, Permission.Group.STORAGE)) {
                    // If the permission is already granted when the user agrees, only the flag is
                    // set; no picker opens from this branch.
                    externalStorage = true;
                } else {
                    XXPermissions.with(AddCustNotifyActivity.this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // Repeats the picker flow of showPictureDailog once the system
                                    // grants access, so the user need not tap the add cell again.
                                    if (switchStorage == 2) {
                                        int limit = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                        PictureSelector.create(AddCustNotifyActivity.this)
                                                .openGallery(SelectMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                                .setMaxSelectNum(limit)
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
                                                        for (LocalMedia media : result) {
                                                            String fileName = APPUtils.drawTextToBitmap(AddCustNotifyActivity.this, media.getRealPath());
                                                            baseImgList.add(fileName);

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
                                        PictureSelector.create(AddCustNotifyActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result != null && result.size() != 0) {
                                                            uploadFileCount++;
                                                            LocalMedia localMedia = result.get(0);
                                                            String fileName = APPUtils.drawTextToBitmap(AddCustNotifyActivity.this, localMedia.getRealPath());
                                                            setImageTime(AddCustNotifyActivity.this, fileName, dataList, imageAdapter);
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
                                    // A permanent denial sends the user to the app's system
                                    // permission page; either kind of denial clears the flag and
                                    // shows the same toast.
                                    if (never) {
                                        externalStorage = false;
                                        //如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(AddCustNotifyActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(AddCustNotifyActivity.this, "相册权限被拒绝");

                                }
                            });
                }
            });
        } else {
            // Already granted: the flag is set and true is returned, so the caller opens the
            // picker itself.
            externalStorage = true;
        }
        // On the dialog path this is the flag's value before any answer, which the caller sees as
        // no permission yet.
        return externalStorage;
    }

    /**
     * Same flow as getExternalStorage for Permission.CAMERA alone: returns true at once if
     * granted; otherwise it shows the dialog, and a later grant opens the camera directly.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                //开启权限请求框
                if (XXPermissions.isGranted(AddCustNotifyActivity.this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(AddCustNotifyActivity.this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(AddCustNotifyActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result != null && result.size() != 0) {
                                                        uploadFileCount++;
                                                        LocalMedia localMedia = result.get(0);
                                                        String fileName = APPUtils.drawTextToBitmap(AddCustNotifyActivity.this, localMedia.getRealPath());
                                                        setImageTime(AddCustNotifyActivity.this, fileName, dataList, imageAdapter);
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
                                        //如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(AddCustNotifyActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(AddCustNotifyActivity.this, "相机权限被拒绝");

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
        // Only RESULT_OK replies are handled for PUT_SUCCESS and CHOOSE_XQ_CODE; a cancelled
        // chooser keeps the previous community.
        if (resultCode == RESULT_OK) {
           if (requestCode == PUT_SUCCESS) {
                setResult(211);
                finish();
            } else if (requestCode == CHOOSE_XQ_CODE) {
                // The chooser must return the selected Xq as the serializable extra "chooseXq";
                // its name replaces the prompt in tv_xq.
                Bundle data1 = data.getExtras();

                chooseXq = (Xq) data1.getSerializable("chooseXq");
                tv_xq.setText(chooseXq.getXqName());
                tv_xq.setTextColor(getResources().getColor(R.color.black_de));
            }
        }

        // Viewer replies are handled whatever the result code, as long as an Intent comes back:
        // its "imgUrl" list replaces the grid contents.
        if (requestCode == 1011 && data != null) {

            dataList.clear();
            ArrayList<String> strings = data.getStringArrayListExtra("imgUrl");
            if (strings != null) {
                dataList.addAll(strings);
            }

            // The count is reset to the returned list size before the sentinel is appended, so the
            // sentinel is not counted.
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }

    }

    @Override
    public void onTextFailure(int flag, Header[] headers, String content, Throwable throwable) {
        super.onTextFailure(flag, headers, content, throwable);
        $Button(R.id.btn_ok).setClickable(true);
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }

    /**
     * 加载
     */
    private void loadAdpater(List<String> netPaths) {

        // The count grows by the size of the new selection passed in.
        uploadFileCount += netPaths.size();
        // The sentinel is taken out first so the new paths land after the existing pictures, then
        // re-added at the end.
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(netPaths);
        // A grid of exactly six entries gets no add cell. Two pictures plus four picked make six
        // and leave it off; two plus one make three, so the sentinel follows as a fourth entry.
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String file = (String) parent.getItemAtPosition(position);

        // The sentinel cannot be removed. Removing a picture at six entries, where the add cell
        // was left off, brings the sentinel back so more can be added.
        if (!"000000".equals(file)) {
            //移除图片
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        // Returning true consumes the long press, so the same touch does not also fire onItemClick
        // and open the viewer.
        return true;
    }

    /**
     * These three methods satisfy OSSUitls.OSSUploadCallback; their bodies are empty, so upload
     * success, failure and progress reported through this interface change nothing on this screen.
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
