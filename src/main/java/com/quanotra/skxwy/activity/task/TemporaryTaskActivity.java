/*
 * Lets a user hand a task to an inner or outer assignee with a note and photos, either as a new
 * temporary dispatch or as an appointment of an existing task, chosen by the intent's "type"
 * extra. The rb_inside radio button sets typeDispatching and which assignee panel shows, and the
 * two assignee rows open a staff chooser whose result fills staffInside or staffOut. Photos live
 * in the inherited dataList, where a "000000" entry stands for the add tile, and uploadFileCount
 * tracks how many real photos were added. Submit validates the form, copies dataList into
 * baseImgList and calls startUpImage. When endUpImg runs it posts to the dispatch or appointment
 * endpoint, and onTextSuccess or onTextFailure handles the reply.
 */
package com.quanotra.skxwy.activity.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks on the title back area, the submit button and the two assignee rows, and to
 * short and long clicks on the photo grid tiles.
 */
public class TemporaryTaskActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
    //0 临时派工 //1 指派
    private int type;
    //1 内部接单人  //2 外部接单人
    private int typeDispatching = 1;
    private static final int TEMPORARY_DISPATCH_TASK_CODE = 1; //临时派工
    private static final int APPOINT_TASK_CODE = 2; //任务指派
    private TextView tv_inside_name, tv_outside_name;
    private ImageView iv_inside_head, iv_outside_head;
    private LinearLayout ll_person_choose1, ll_person_choose2;
    private LinearLayout ll_inside_person, ll_outside_person;
    private RadioButton rb_inside,rb_outside;

    /**
     * Filled only from the staff chooser's reply under request codes 1000 and 2000; each stays
     * null until a pick comes back, and submit refuses to send without the one the current mode
     * needs.
     */
    private Staff staffInside, staffOut;
    private GridView gv_imagelist;
    private List<String> netPaths;

    //上传图片
    private int uploadFileCount = 0;
    /**
     * Cap checked in onItemClick: the add tile opens the picture dialog only while uploadFileCount
     * is below this value.
     */
    private int uploadMaxCount = 9;

    /**
     * Set by getExternalStorage and getCamera, which also return them.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_dispatching);
        initView();
    }

    private void initView() {
        // Defaults to 0 when the extra is absent, so the screen opens as a temporary dispatch
        // unless the caller passes 1.
        type = getIntent().getIntExtra("type", 0);
        TextView title = (TextView) findViewById(R.id.id_title_center);
        TextView tv_image_title = $TextView(R.id.tv_image_title);
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        if (type == 0) {
            title.setText("临时派工");
        } else if (type == 1) {
            title.setText("委派");
            // Appointment mode hides the photo title and grid, so no photos can be added there,
            // though submit still runs through the same upload step.
            tv_image_title.setVisibility(View.GONE);
            gv_imagelist.setVisibility(View.GONE);
        }
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        rb_inside = (RadioButton) findViewById(R.id.rb_inside);
        rb_outside = (RadioButton) findViewById(R.id.rb_outside);
        ll_outside_person = $LinearLayout(R.id.ll_outside_person);
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        iv_outside_head = $ImageView(R.id.iv_outside_head);
        tv_outside_name = $TextView(R.id.tv_outside_name);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        $Button(R.id.btn_submit).setOnClickListener(this);
        // Only rb_inside has a listener: its unchecked state is taken to mean outer mode, so
        // typeDispatching becomes 2 and the outer assignee panel replaces the inner one.
        rb_inside.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    typeDispatching = 1;
                    ll_inside_person.setVisibility(View.VISIBLE);
                    ll_outside_person.setVisibility(View.GONE);
                } else {
                    typeDispatching = 2;
                    ll_inside_person.setVisibility(View.GONE);
                    ll_outside_person.setVisibility(View.VISIBLE);
                }
            }
        });
        ll_person_choose1 = $LinearLayout(R.id.ll_person_choose1);
        ll_person_choose2 = $LinearLayout(R.id.ll_person_choose2);
        ll_person_choose1.setOnClickListener(this);
        ll_person_choose2.setOnClickListener(this);
        // Seeds the grid with only the add tile, so a fresh screen shows one slot while
        // uploadFileCount stays 0.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
    }

    /**
     * Builds the appointment request from the launching intent's taskId, the chosen staff's id,
     * userType Inner or Outer, the note, and in outer mode the typed outer name. It reads
     * staffInside or staffOut directly, so it depends on the submit checks in onClick having
     * passed. Photo URLs go out as picUrlList from the inherited baseNetList, and the reply comes
     * back tagged APPOINT_TASK_CODE.
     */
    public void appointTask() {
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam args = new JsonParam();
        if (typeDispatching == 1) {
            args.put("taskId", getIntent().getStringExtra("taskId"));
            args.put("staffId", staffInside.getStaffId());
            args.put("userType", "Inner");
            args.put("taskDesc", $EditText(R.id.rt_content).getText().toString());
        } else {
            args.put("taskId", getIntent().getStringExtra("taskId"));
            args.put("staffId", staffOut.getStaffId());
            args.put("userType", "Outer");
            args.put("taskDesc", $EditText(R.id.rt_content).getText().toString());
            args.put("userName", $EditText(R.id.et_out_staff).getText().toString());
        }

        params.put("simpleArgs", args);
        TextHandler handler = new TextHandler(APPOINT_TASK_CODE, TemporaryTaskActivity.this);
        params.put("picUrlList", this.baseNetList);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/sr/task/appointTask", params, handler);
    }

    /**
     * Same shape as appointTask but with no taskId; photos are sent as imgList after
     * JsonList.toJsonList converts baseNetList, and the reply is tagged
     * TEMPORARY_DISPATCH_TASK_CODE.
     */
    public void dispatchingTask() {
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam args = new JsonParam();
        if (typeDispatching == 1) {
            args.put("staffId", staffInside.getStaffId());
            args.put("userType", "Inner");
            args.put("taskDesc", $EditText(R.id.rt_content).getText().toString());
        } else {
            args.put("staffId", staffOut.getStaffId());
            args.put("userType", "Outer");
            args.put("taskDesc", $EditText(R.id.rt_content).getText().toString());
            args.put("userName", $EditText(R.id.et_out_staff).getText().toString());
        }
        params.put("simpleArgs", args);
        params.put("imgList", JsonList.toJsonList(this.baseNetList));
        TextHandler handler = new TextHandler(TEMPORARY_DISPATCH_TASK_CODE, TemporaryTaskActivity.this);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/sr/task/dispatchTask", params, handler);
    }


    @Override
    public void onTextSuccess(int requestId, Header[] headers, String content) {
        super.onTextSuccess(requestId, headers, content);
        dismissProgressDialog();
        // The reply is parsed as a generic ResultList, so only its result code and message are
        // read below.
        ResultList<?> bean = new Gson().fromJson(content, new TypeToken<ResultList<?>>() {
        }.getType());
        // Re-enables the submit button that onClick disabled, so a rejected attempt can be sent
        // again.
        $Button(R.id.btn_submit).setClickable(true);
        switch (requestId) {
            case TEMPORARY_DISPATCH_TASK_CODE: {
                // Code 1 hands RESULT_OK back to the caller and closes the screen; code -3 sends
                // the ACTION_LINKLIST broadcast with tab=close and closes without RESULT_OK; any
                // other code shows the server's message and leaves the form open.
                if (bean.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == bean.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(bean.getResultMsg());
                }
                break;
            }
            // Handled exactly like the dispatch reply; only the request id differs.
            case APPOINT_TASK_CODE: {
                if (bean.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == bean.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(bean.getResultMsg());
                }
                break;
            }
        }
    }


    @Override
    public void onTextFailure(int requestId, Header[] headers, String content, Throwable e) {
        super.onTextFailure(requestId, headers, content, e);
        // A network failure also frees the submit button and the progress dialog so the user can
        // retry.
        $Button(R.id.btn_submit).setClickable(true);
        dismissProgressDialog();
        showShortToast("加载失败");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Staff picks count only on RESULT_OK with data; staff comes from the choose_staff extra
        // and stays null if the bundle is missing.
        if (resultCode == RESULT_OK && data != null) {
            Staff staff = null;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                staff = (Staff) bundle.getSerializable("choose_staff");
            }
            switch (requestCode) {
                // 1000 is the request code used by the inner row (ll_person_choose1); the pick's
                // icon and name are shown and it becomes staffInside.
                case 1000: {
                    //内部接单人的信息呈现（头像和姓名）
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    staffInside = staff;
                    break;
                }
                // 2000 is the request code used by ll_person_choose2 and fills staffOut, which
                // outer mode requires alongside the typed outer name.
                case 2000: {
                    //外部接单人信息呈现(头像和姓名)
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_outside_head);
                    tv_outside_name.setText(staff.getStaffName());
                    tv_outside_name.setTextColor(getResources().getColor(R.color.text_6));
                    staffOut = staff;
                    break;
                }
            }
        }
        // Reply from the image viewer started by onItemClick; this branch does not check the
        // result code. The returned imgUrl list replaces dataList, uploadFileCount is reset to its
        // size and the add tile is appended again, so three photos coming back give a count of 3
        // and four grid entries.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> list = data.getStringArrayListExtra("imgUrl");
            if (list != null)
                dataList.addAll(list);
            uploadFileCount = dataList.size();

            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }


    /**
     * Appends picked paths and keeps the add tile last. uploadFileCount is increased by the size of
     * this batch.
     */
    private void loadAdpater(List<String> paths) {
        // Example: dataList [A, 000000] plus paths [B, C] raises the count by 2 and gives [A, B,
        // C]; size 3 is not 6, so the add tile is appended, ending with four entries. When the
        // photos alone reach 6 entries, no add tile is appended.
        uploadFileCount += paths.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_submit: {
                // Checks run in this order: the assignee for the current mode, then in outer mode
                // the typed outer name before the picked staffOut, and finally the note. The first
                // missing item is shown as a toast and submit stops.
                if(typeDispatching == 1){
                    if(staffInside == null){
                        showShortToast("请选择内部接单人");
                        return;
                    }
                }else if(typeDispatching  == 2){
                    if (TextUtils.isEmpty($EditText(R.id.et_out_staff).getText().toString())) {
                        showShortToast("请填写外部接单人");
                        return;
                    } else if (staffOut == null) {
                        showShortToast("请选择内部负责人");
                        return;
                    }
                }
                if (TextUtils.isEmpty($EditText(R.id.rt_content).getText().toString())) {
                    showShortToast("请输入备注");
                    return;
                }
                // Stays disabled until onTextSuccess or onTextFailure re-enables it, so repeated
                // taps cannot start a second upload and post while one is running.
                $Button(R.id.btn_submit).setClickable(false);
                // baseImgList becomes a copy of dataList, not the same list object.
                this.baseImgList = new ArrayList<>(dataList);
                // startUpImage is inherited; the overridden endUpImg below is where the task
                // request is sent.
                startUpImage();
                break;
            }
            // Both rows open the same staff chooser; only the request code, 1000 or 2000, tells
            // onActivityResult which assignee to fill.
            case R.id.ll_person_choose1: {
                Intent intent = new Intent(TemporaryTaskActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.ll_person_choose2: {
                Intent intent = new Intent(TemporaryTaskActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, 2000);
                break;
            }
         }
    }

    /**
     * Picks the endpoint from the type read in initView: 0 calls dispatchingTask, 1 calls
     * appointTask, and any other value sends nothing.
     */
    @Override
    public void endUpImg() {
        super.endUpImg();
        if (type == 0) {
            //临时派工
            dispatchingTask();
        } else if (type == 1) {
            //任务指派
            appointTask();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Grid items are the path strings from dataList, with "000000" marking the add tile.
        String str = (String) adapterView.getItemAtPosition(i);
        // The add tile opens the photo source dialog only while fewer than uploadMaxCount photos
        // have been added; at the cap a tap on it does nothing. A tap on a photo opens
        // UpImageShowActivity with the whole list and the tapped position, and its reply returns
        // under 1011.
        if ("000000".equals(str) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(TemporaryTaskActivity.this, true, dataList);
        } else if (!"000000".equals(str)) {
            Intent intent = new Intent(TemporaryTaskActivity.this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", i);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Offers camera, gallery or cancel. Index 2, cancel, has no case and only closes the dialog.
     * The dataList parameter receives the list passed in by onItemClick, which is the inherited
     * field.
     */
    private void showPictureDailog(Context context, boolean delete, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialog, item) -> {
            switch (item) {
                case 0:
                    // The camera opens here only when getExternalStorage(1) returns true at once.
                    // When the permission dialog has to be shown, its grant callback opens the
                    // camera itself.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(TemporaryTaskActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result == null || result.size() == 0)
                                            return;

                                        // A camera shot adds one to the count, and the path
                                        // returned by APPUtils.drawTextToBitmap goes to
                                        // setImageTime together with dataList and the adapter.
                                        uploadFileCount++;
                                        String compressPath = APPUtils.drawTextToBitmap(TemporaryTaskActivity.this, result.get(0).getRealPath());
                                        setImageTime(TemporaryTaskActivity.this, compressPath, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    break;
                case 1:
                    // canChoosePhone is inherited; when it is false the gallery is refused with a
                    // toast.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // The gallery limit is 6 minus the photos already present, not
                            // counting the add tile: with [A, B, 000000], size 3 means 2 photos,
                            // so up to 4 more can be picked.
                            int max = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(TemporaryTaskActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(max)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // baseImgList serves as the scratch list for this pick and is
                                    // cleared first, even when nothing was chosen; onClick later
                                    // overwrites it with a copy of dataList.
                                    baseImgList.clear();
                                    if (result == null || result.size() == 0)
                                        return;

                                    for (LocalMedia media : result) {
                                        String compressPath = APPUtils.drawTextToBitmap(TemporaryTaskActivity.this, media.getRealPath());
                                        baseImgList.add(compressPath);
                                    }

                                    if (baseImgList == null || baseImgList.isEmpty()) return;
                                    // loadAdpater appends the batch, restores the add tile and
                                    // raises uploadFileCount by the batch size.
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

    /**
     * Returns true at once when storage access is already granted. Otherwise it shows
     * StoragePermissionDialog and returns the flag as it stands, because the agree click and the
     * permission request finish later. On grant, that callback opens the gallery for type 2 or the
     * camera for any other type, so the caller does not have to ask again.
     */
    private boolean getExternalStorage(int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(TemporaryTaskActivity.this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                // If access was granted while the dialog was open, only the flag is set and no
                // picker opens.
                if (XXPermissions.isGranted(TemporaryTaskActivity.this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    //检查权限
                    XXPermissions.with(TemporaryTaskActivity.this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> grantedList, boolean isAll) {
                            externalStorage = true;
                            if (type == 2) {
                                // Uses the same limit formula as the direct gallery path in
                                // showPictureDailog.
                                int max = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                PictureSelector.create(TemporaryTaskActivity.this)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setMaxSelectNum(max)
                                        .isDisplayCamera(false)
                                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                                        .setImageEngine(GlideEngine.createGlideEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        baseImgList.clear();
                                        if (result == null || result.size() == 0)
                                            return;

                                        for (LocalMedia media : result) {
                                            String compressPath = APPUtils.drawTextToBitmap(TemporaryTaskActivity.this, media.getRealPath());
                                            baseImgList.add(compressPath);
                                        }
                                        if (baseImgList == null || baseImgList.isEmpty()) return;
                                        loadAdpater(baseImgList);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else {
                                PictureSelector.create(TemporaryTaskActivity.this)
                                        .openCamera(SelectMimeType.ofImage())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                if (result == null || result.size() == 0)
                                                    return;

                                                uploadFileCount++;
                                                String compressPath = APPUtils.drawTextToBitmap(TemporaryTaskActivity.this, result.get(0).getRealPath());
                                                setImageTime(TemporaryTaskActivity.this, compressPath, dataList, imageAdapter);
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });

                            }

                        }

                        @Override
                        public void onDenied(List<String> deniedList, boolean isAll) {
                            // Both branches clear the flag. When isAll is true the app's
                            // permission settings page is opened, and the denial toast follows
                            // either way.
                            if (isAll)
                                externalStorage = false;
                            else
                                externalStorage = false;

                            if (isAll) {
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(TemporaryTaskActivity.this, deniedList);

                            }
                            ToastUtils.showToast(TemporaryTaskActivity.this, "相册权限被拒绝");
                        }
                    });
                }
            });
        } else
            externalStorage = true;
        return externalStorage;
    }

    /**
     * Follows the same pattern as getExternalStorage but for the camera permission: true at once
     * when granted, otherwise the dialog is shown and cameraStorage is returned as it stands, with
     * the grant callback opening the camera.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(TemporaryTaskActivity.this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(TemporaryTaskActivity.this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    //检查权限
                    XXPermissions.with(TemporaryTaskActivity.this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> grantedList, boolean isAll) {
                            cameraStorage = true;
                            PictureSelector.create(TemporaryTaskActivity.this)
                                    .openCamera(SelectMimeType.ofImage())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result == null || result.size() == 0)
                                                return;

                                            uploadFileCount++;
                                            String compressPath = APPUtils.drawTextToBitmap(TemporaryTaskActivity.this, result.get(0).getRealPath());
                                            setImageTime(TemporaryTaskActivity.this, compressPath, dataList, imageAdapter);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });


                        }

                        @Override
                        public void onDenied(List<String> deniedList, boolean isAll) {
                            // The flag is cleared either way; the settings page opens only when
                            // isAll is true, and the toast is shown in both cases.
                            if (isAll)
                                cameraStorage = false;
                            else
                                cameraStorage = false;

                            if (isAll) {
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(TemporaryTaskActivity.this, deniedList);

                            }
                            ToastUtils.showToast(TemporaryTaskActivity.this, "相机权限被拒绝");
                        }
                    });
                }
            });
        } else
            cameraStorage = true;
        return cameraStorage;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Long press removes a photo tile and ignores the add tile; position matches the dataList
        // index because the grid shows that list.
        String str = (String) adapterView.getItemAtPosition(position);
        if (!"000000".equals(str)) {
            dataList.remove(position);
            // Lowers the count by one and brings back the add tile if the list had none, so six
            // photos with no tile become five photos plus the tile. Returning true consumes the
            // long press so no click follows.
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }
}
