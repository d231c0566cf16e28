/*
 * Collects and submits the result of one patrol inspection, planned ("plan") or temporary
 * ("temp"), for the xqId passed in the Intent. On start it asks the server for the inspection
 * business categories and preselects the first one. The user then sets the date, may tick the
 * problem box to open the rectification section and pick two staff members, and adds photos
 * through the camera or gallery. Submitting validates these fields and copies dataList into
 * baseImgList before calling the inherited startUpImage. The inherited endUpImg then calls
 * submitInfo, which posts the form with baseNetList. Both server replies return through
 * onTextSuccess, keyed by the request ids below.
 */
package com.quanotra.skxwy.activity.daycheck;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日常巡查提交界面
 */
public class DayCheckAddTemporaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Request id for the final submission; it is handed to TextHandler and matched in
     * onTextSuccess and onTextFailure.
     */
    private static final int ADD_QUALITY_CHECK_CODE = 1;
    /**
     * Request id for the business-category dictionary request made by getBelong.
     */
    private static final int GET_BUSI_BELONG_COSE = 2;
    //巡查时间
    private TextView tv_reform_time;
    //巡查结果
    private EditText edt_result;
    //发现问题时显示的整改布局
    private LinearLayout ll_prolem;
    private TextView tv_photo_upload;
    //整改要求描述
    private EditText edit_details;
    /**
     * Running photo count: each camera shot adds one, each gallery batch adds its size, each
     * long-press delete subtracts one. onItemClick only opens a picker while it is below
     * uploadMaxCount.
     */
    private int uploadFileCount = 0;
    /**
     * Upper bound checked against uploadFileCount in onItemClick. The gallery limit is computed
     * separately, from 6 minus the photos already in dataList.
     */
    private int uploadMaxCount = 9;
    /* 标记巡检业务选择的类目*/
    private String chooseBelong = "";
    /* 巡查类型：plan 日常巡查，temp 临时巡查*/
    private String type;
    /* 巡检业务列表*/
    private List<DictItem> belongList;
    /**
     * Popup entries built from belongList, one SelectorInfo per DictItem with the item code as id
     * and the item name as text. It is created empty in initView, so it is non-null before the
     * dictionary reply arrives.
     */
    private List<SelectorInfo> mBelongList;
    /* 巡检时间*/
    private String reformTime;
    private Calendar calendar;
    /* 发现问题选项*/
    private String problemFlag = "0";
    /**
     * Ticking this box sets problemFlag to "1" and shows ll_prolem. Submission then requires both
     * staff members, a rectification description and, for temporary checks, at least one photo.
     */
    private CheckBox cb_pass;
    private LinearLayout ll_inside_person;
    private ImageView iv_inside_head;
    private TextView tv_inside_name;
    private LinearLayout ll_person_choose;
    private LinearLayout ll_acceptance_person_choose;
    /**
     * Staff chosen through ll_person_choose (request CHOOSE_PERSON_REQUEST_CODE); it is sent as
     * personUser, and submission requires it when a problem is flagged.
     */
    private Staff chooseStaff;
    /**
     * Staff chosen through ll_acceptance_person_choose (request
     * CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE); it is sent as responsPerson.
     */
    private Staff acceptanceChooseStaff;
    private ImageView iv_acceptance_inside_head;
    private TextView tv_acceptance_inside_name;
    private static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
    private static final int CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE = 10001;
    /**
     * Last result of getExternalStorage and getCamera, which return these fields rather than a
     * local value.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;
    /**
     * 页面入口
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quality);
        // type must be read before initView, which uses it for the title, the photo label and the
        // photo rules.
        type = getIntent().getStringExtra("type");
        // Captured once, so the date picker always opens on the day this screen was created,
        // whatever date was picked before.
        calendar = Calendar.getInstance();
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.id_title_center);
        // Any type other than "plan", including a missing extra, is shown as a temporary check.
        String taskDiff = "plan".equals(type) ? "日常巡查" : "临时巡查";
        $TextView(R.id.tv_task_type).setText(taskDiff);
        tvTitle.setText("录入结果");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);
        // The "000000" entry is the grid's add tile: clicking it opens a picker, clicking any
        // other entry opens the preview, and long-press deletes only other entries. dataList
        // starts with just this tile.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        $LinearLayout(R.id.ll_attribute).setOnClickListener(this);
        $LinearLayout(R.id.ll_choose_time).setOnClickListener(this);
        tv_reform_time = $TextView(R.id.tv_reform_time);
        $TextView(R.id.tv_attribute);
        edit_details = $EditText(R.id.edit_details);
        // Defaults the inspection date to today; the date picker replaces it, and submitInfo sends
        // it as finishDate.
        reformTime = DateTimeHelper.getNowDate();
        tv_reform_time.setText(reformTime);
        mBelongList = new ArrayList<>();
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        ll_person_choose = $LinearLayout(R.id.ll_person_choose1);
        ll_acceptance_person_choose = $LinearLayout(R.id.ll_person_choose2);
        iv_acceptance_inside_head = $ImageView(R.id.iv_acceptance_head);
        tv_acceptance_inside_name = $TextView(R.id.tv_acceptance_name);
        tv_photo_upload = $TextView(R.id.tv_photo_upload);
        // Photos are mandatory for planned checks, so only temporary checks get the "may be
        // skipped" label.
        if ("plan".equals(type)) {
            tv_photo_upload.setText("图片上传");
        } else {
            tv_photo_upload.setText("图片上传（可不传）");
        }
        // Both staff pickers open the same chooser and are told apart only by the request code
        // that onActivityResult switches on.
        ll_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DayCheckAddTemporaryActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });
        ll_acceptance_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DayCheckAddTemporaryActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE);
            }
        });
        ll_prolem = $LinearLayout(R.id.ll_prolem);
        edt_result = $EditText(R.id.edt_result);
        cb_pass = findViewById(R.id.cb_pass);
        // Unticking hides ll_prolem but keeps any chosen staff and description; submitInfo still
        // sends them, because it checks only for null staff and not problemFlag.
        cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    problemFlag = "1";
                    ll_prolem.setVisibility(View.VISIBLE);
                    tv_photo_upload.setText("图片上传");
                } else {
                    problemFlag = "0";
                    ll_prolem.setVisibility(View.GONE);
                    // Planned checks keep the plain label in both states, so the label is only
                    // reset for temporary checks.
                    if ("temp".equals(type)) {
                        tv_photo_upload.setText("图片上传（可不传）");
                    }
                }
            }
        });
        // Called last, after every view used by the reply handler (tv_attribute, mBelongList) has
        // been set up.
        getBelong();
    }

    private void getBelong() {
        // With no logged-in user no request is made, so chooseBelong stays empty and the submit
        // button keeps showing the category prompt.
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jsonParam = new JsonParam();
            jsonParam.put("DictType", "Check_busi");
            params.put("simpleArgs", jsonParam);
            HttpClientUtils.newClient().post("https://www.service.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_BUSI_BELONG_COSE, this));
        }
    }

    /**
     * Called only from endUpImg, which runs after the upload that the submit button starts with
     * startUpImage.
     */
    private void submitInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("xqId", getIntent().getStringExtra("xqId"));
        jsonParam.put("busiBelong", chooseBelong);
        jsonParam.put("finishDate", reformTime);
        jsonParam.put("problemFlag", problemFlag);
        jsonParam.put("taskType", type);
        // The staff ids are added only when chosen. Validation in onClick enforces them only when
        // problemFlag is "1", so a check with no problem is usually sent without them.
        if (acceptanceChooseStaff != null) {
            jsonParam.put("responsPerson", acceptanceChooseStaff.getStaffId());
        }
        if (chooseStaff != null) {
            jsonParam.put("personUser", chooseStaff.getStaffId());
        }
        jsonParam.put("remark", edt_result.getText().toString().trim());
        jsonParam.put("zgRemark", edit_details.getText().toString().trim());
        params.put("simpleArgs", jsonParam);
        // imgList is sent only when baseNetList has entries; a temporary check with no problem may
        // be submitted with no images.
        if (baseNetList != null && baseNetList.size() > 0)
            params.put("imgList", JsonList.toJsonList(baseNetList));
        // 只记录业务参数，不记录 tokenId
        L.e("params", jsonParam + "");
        HttpClientUtils.newClient().post("https://www.service.example/rest/xj/add", params, new TextHandler(ADD_QUALITY_CHECK_CODE, this));
    }

    /**
     * The popup's callback stores the selected SelectorInfo id as chooseBelong and shows its name.
     * This overrides the default that onTextSuccess chose from the first dictionary item.
     */
    private void showChoosePopupWindow() {
        if (mBelongList != null) {
            PopupSelectWindow.showItem(
                    DayCheckAddTemporaryActivity.this, mBelongList,
                    new PopupSelectWindow.OnSelectItemListener() {
                        @Override
                        public void selectedData(String code, String chooseInfo, int position) {
                            chooseBelong = code;
                            $TextView(R.id.tv_attribute).setText(chooseInfo);
                        }
                    });
        }
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in a fixed order and stop at the first failure: category, then (only
                // with a problem flagged) acceptance staff, rectification staff and description,
                // then photos.
                if (TextUtils.isEmpty(chooseBelong)) {
                    showShortToast("请选择巡检业务");
                    return;
                }
                if ("1".equals(problemFlag)) {
                    if (acceptanceChooseStaff == null) {
                        showShortToast("请选择验收责任人");
                        return;
                    }
                    if (chooseStaff == null) {
                        showShortToast("请选择整改责任人");
                        return;
                    }
                    if (TextUtils.isEmpty(edit_details.getText().toString().trim())) {
                        showShortToast("请输入整改要求描述");
                        return;
                    }
                }
                // 日常巡查，或临时巡查发现问题时，必须上传照片
                if (("plan".equals(type) || ("1".equals(problemFlag) && "temp".equals(type)))
                        && ((dataList.contains("000000") && dataList.size() == 1) || (dataList.size() == 0))) {
                    // Reached when a photo is required and the grid holds nothing but the add
                    // tile, such as dataList ["000000"], or is empty. ["a.jpg","000000"] passes.
                    showShortToast("请上传照片后提交");
                    return;
                }
                // baseImgList is also used as scratch space by the gallery callbacks, so it is
                // cleared and refilled from dataList right before the upload starts.
                baseImgList.clear();
                baseImgList.addAll(dataList);
                startUpImage();
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_attribute://选择巡检
                // mBelongList is created in initView, so this branch normally opens the popup,
                // even if it is still empty while the dictionary request is in flight.
                if (mBelongList != null)
                    showChoosePopupWindow();
                else {
                    showShortToast("数据正在加载");
                }
                break;
            case R.id.ll_choose_time://选择任务时间
                // The date listener is null because the positive button below is replaced, and the
                // selection is read from the picker when that button is pressed.
                DatePickerDialog menu = new DatePickerDialog(this,
                        null,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                menu.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker date = ((DatePickerDialog) dialog).getDatePicker();
                        // DatePicker months are zero-based, so month index 2 becomes "3". The
                        // unpadded string, such as year-3-5, is then parsed and formatted again
                        // with yyyy-MM-dd by DateTimeHelper before it is stored.
                        String monstr = (date.getMonth() + 1) + "";
                        String daystr = date.getDayOfMonth() + "";
                        String time = date.getYear() + "-" + monstr + "-"
                                + daystr;
                        String times = DateTimeHelper.formatDate(DateTimeHelper.formatString(time, "yyyy-MM-dd"), "yyyy-MM-dd");
                        reformTime = times;
                        tv_reform_time.setText(times);
                    }
                });
                menu.show();
                break;
        }
    }

    /**
     * 图片上传结束后提交数据
     */
    @Override
    public void endUpImg() {
        // The parent's upload work runs first, and the form is posted only afterwards, so
        // baseNetList is read after the upload step has finished.
        super.endUpImg();
        submitInfo();
    }

    /**
     * http网络请求成功返回
     *
     * @param requestCode     对应创建RequestParams标识ID
     * @param headers    返回头数据List
     * @param value 返回result默认解析
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String value) {
        // requestCode is the id given to TextHandler and selects how value is parsed.
        super.onTextSuccess(requestCode, headers, value);
        // Both replies are parsed into ResultList by Gson: the submission with a wildcard type,
        // because only its code and message are read, and the dictionary with DictItem elements.
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList list;
        switch (requestCode) {
            case ADD_QUALITY_CHECK_CODE:
                list = gson.fromJson(value, new TypeToken<ResultList<?>>() {
                }.getType());
                // Result code 1 means success: the caller receives RESULT_OK and the screen
                // closes.
                if (list.getResultCode() == 1) {
                    dismissProgressDialog();
                    showShortToast("上传成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (list.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(list.getResultMsg());
                }
                break;
            case GET_BUSI_BELONG_COSE:
                list = gson.fromJson(value, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                if (list.getResultCode() == 1) {
                    // Each reply appends to mBelongList without clearing it; only one request is
                    // made, from initView.
                    belongList = list.getResultList();
                    for (DictItem item : belongList) {
                        SelectorInfo info = new SelectorInfo(item.getItemCode(), item.getItemName());
                        mBelongList.add(info);
                    }
                    // Preselects the first category, so the user can submit without opening the
                    // popup. For example, items [A, B] make A's code the chooseBelong.
                    if (mBelongList != null && mBelongList.size() > 0) {
                        chooseBelong = mBelongList.get(0).getId();
                        $TextView(R.id.tv_attribute).setText(mBelongList.get(0).getName());
                    }
                } else if (list.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(list.getResultMsg());
                }
                break;
        }
    }

    /**
     * 网络请求失败返回
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String value, Throwable throwable) {
        // The same "submission failed" toast is shown whichever request failed, the dictionary
        // request included.
        super.onTextFailure(requestCode, headers, value, throwable);
        dismissProgressDialog();
        showShortToast("提交失败");
        // Puts the add tile back if it is missing, for example when loadAdpater filled the grid to
        // exactly six entries, so the user can still change the photos after a failure.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }

    /**
     * 点击添加照片或预览照片
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Grid entries are path strings from dataList; position i indexes dataList directly, which
        // the preview and delete handlers rely on.
        String value = (String) adapterView.getItemAtPosition(i);
        if ("000000".equals(value) && uploadFileCount < uploadMaxCount) {
            // Planned checks can only use the camera; temporary checks get the camera or gallery
            // menu.
            if ("plan".equals(type)) {
                if (getExternalStorage(1)) {
                    PictureSelector.create(this)
                            .openCamera(SelectMimeType.ofImage())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    //检索相机返回的结果
                                    if (result != null && result.size() != 0) {
                                        // Only the first returned image is used. drawTextToBitmap
                                        // produces the path that is handed with dataList and the
                                        // adapter to the inherited setImageTime.
                                        uploadFileCount++;
                                        String paths = APPUtils.drawTextToBitmap(DayCheckAddTemporaryActivity.this, result.get(0).getRealPath());
                                        setImageTime(DayCheckAddTemporaryActivity.this, paths, dataList, imageAdapter);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                            });
                }
            } else {
                showPictureDailog(DayCheckAddTemporaryActivity.this, true, dataList);
            }
        }
        // Opens the preview at the tapped position with the whole dataList, add tile included;
        // onActivityResult handles request code 1011 when it returns.
        if (!"000000".equals(value)) {
            Intent intent = new Intent(DayCheckAddTemporaryActivity.this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", i);
            startActivityForResult(intent, 1011);
        }

    }

    /**
     * 调用照片
     */
    private void showPictureDailog(Context context, boolean isReport, ArrayList<String> arrayList) {
        // AlertDialog item lists close on any tap, so "取消" (index 2) needs no case of its own.
        String[] stringItems = {"拍摄照片", "选择照片", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(DayCheckAddTemporaryActivity.this);
        builder.setItems(stringItems, (dialog, which) -> {
            switch (which) {
                case 0:
                    if (getExternalStorage(1)) {
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        //检索相机返回的结果
                                        if (result != null && result.size() != 0) {
                                            uploadFileCount++;
                                            String paths = APPUtils.drawTextToBitmap(DayCheckAddTemporaryActivity.this, result.get(0).getRealPath());
                                            setImageTime(DayCheckAddTemporaryActivity.this, paths, arrayList, imageAdapter);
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
                    // with a toast and no permission prompt.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            int count;
                            // Allows up to six real photos, and the add tile is not counted. For
                            // example, ["a","b","000000"] gives 6 - (3 - 1) = 4.
                            if (arrayList.contains("000000")) {
                                count = 6 - (arrayList.size() - 1);
                            } else {
                                count = 6 - arrayList.size();
                            }
                            // With six photos already in the grid, count is 0 and the gallery is
                            // not opened.
                            if (count <= 0) {
                                showShortToast("不可选择照片");
                                break;
                            }
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(count)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Each picked image goes through drawTextToBitmap, and
                                            // the resulting paths are collected in baseImgList and
                                            // passed to loadAdpater.
                                            baseImgList.clear();
                                            if (result != null && result.size() != 0) {
                                                for (LocalMedia media : result) {
                                                    String path = APPUtils.drawTextToBitmap(DayCheckAddTemporaryActivity.this, media.getRealPath());
                                                    baseImgList.add(path);
                                                }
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
            }
        });
        builder.create().show();
    }

    /**
     * 是否有读取权限
     *
     * @return true false
     */
    private boolean getExternalStorage(final int s) {
        // If storage is already granted, the method returns true at once and the caller opens the
        // picker. Otherwise it shows the explanation dialog and returns externalStorage as it
        // stands at that moment; the picker is then opened from the grant callback, not by the
        // caller.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // The permission state is checked again when the user agrees, since it can change
            // while the dialog is open. The system request is made only if storage is still not
            // granted.
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // s selects what opens after a grant: 2 opens the gallery,
                                    // using the same six-photo count as the menu, and any other
                                    // value opens the camera.
                                    if (s == 2) {
                                        int count;
                                        if (dataList.contains("000000")) {
                                            count = 6 - (dataList.size() - 1);
                                        } else {
                                            count = 6 - dataList.size();
                                        }
                                        PictureSelector.create(DayCheckAddTemporaryActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(count)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if (result != null && result.size() != 0) {
                                                            for (LocalMedia media : result) {
                                                                String path = APPUtils.drawTextToBitmap(DayCheckAddTemporaryActivity.this, media.getRealPath());
                                                                baseImgList.add(path);
                                                            }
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
                                        PictureSelector.create(DayCheckAddTemporaryActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        //检索相机返回的结果
                                                        if (result != null && result.size() != 0) {
                                                            uploadFileCount++;
                                                            String paths = APPUtils.drawTextToBitmap(DayCheckAddTemporaryActivity.this, result.get(0).getRealPath());
                                                            setImageTime(DayCheckAddTemporaryActivity.this, paths, dataList, imageAdapter);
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
                                    // settings for the denied permissions; either way the flag is
                                    // cleared and a toast is shown.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(DayCheckAddTemporaryActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(DayCheckAddTemporaryActivity.this, "相册权限被拒绝");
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
     * Works like getExternalStorage, but for the camera permission: it shows the explanation
     * dialog when the permission is missing, and it opens the camera from the grant callback. It
     * returns cameraStorage as it stands when the method returns.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(DayCheckAddTemporaryActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    //检索相机返回的结果
                                                    if (result != null && result.size() != 0) {
                                                        uploadFileCount++;
                                                        String paths = APPUtils.drawTextToBitmap(DayCheckAddTemporaryActivity.this, result.get(0).getRealPath());
                                                        setImageTime(DayCheckAddTemporaryActivity.this, paths, dataList, imageAdapter);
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
                                        XXPermissions.startPermissionActivity(DayCheckAddTemporaryActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(DayCheckAddTemporaryActivity.this, "相机权限被拒绝");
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
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Staff results count only with RESULT_OK and data; the chosen Staff comes back as the
        // serializable extra "choose_staff".
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PERSON_REQUEST_CODE) {
                if (data != null) {
                    // The picked staff is shown with its icon and name, and the name colour
                    // changes to text_6. The object is then kept for validation and for
                    // submitInfo.
                    Staff staff = (Staff) data.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    chooseStaff = staff;
                }
            } else if (requestCode == CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE) {
                if (data != null) {
                    Staff staff = (Staff) data.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_acceptance_inside_head);
                    tv_acceptance_inside_name.setText(staff.getStaffName());
                    tv_acceptance_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    acceptanceChooseStaff = staff;
                }
            }
        }

        // The preview return is handled whatever the result code: dataList is rebuilt from the
        // returned "imgUrl" list, or left empty if there is none, and the add tile is appended.
        // uploadFileCount is not recomputed here.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> paths = data.getStringArrayListExtra("imgUrl");
            if (paths != null) {
                dataList.addAll(paths);
            }
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * Appends newly picked paths and moves the placeholder to the end. uploadFileCount grows by
     * the number of paths passed in.
     */
    private void loadAdpater(List<String> paths) {
        // The tile is removed before appending so that it ends up last. For example, four photos
        // plus two new ones make six entries, so no tile is added back and the grid is full.
        uploadFileCount += paths.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        // Any size other than six gets the tile back; the gallery count in showPictureDailog keeps
        // a normal flow at six photos or fewer.
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    /**
     * 长按删除照片
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
        String value = (String) parent.getItemAtPosition(i);
        if (!"000000".equals(value)) {
            // i is the position in dataList, so removing by index deletes exactly the pressed
            // photo. The tile is re-added only if it is missing, which happens when the grid had
            // been full.
            dataList.remove(i);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }
}
