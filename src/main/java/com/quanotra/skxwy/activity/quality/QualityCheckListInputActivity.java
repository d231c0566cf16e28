/*
 * Records one quality-check item's inspection result: a deducted score, rectification requirement,
 * remark, finish date, an assigned staff member and a photo grid. onCreate reads a QualityDetails
 * from the intent, and initView fills the form, prefilling it when the "flag" extra is
 * "checkUnSubmit". Photos live in the inherited dataList, which always carries a "000000" entry
 * drawn as the add-photo tile, and uploadFileCount tracks how many real images it holds.
 * Submitting starts MyThread, which uploads the images off the UI thread, stores the returned URLs
 * in netPaths and messages mHandler, which then runs submitInfo on the main thread. The HTTP reply
 * ends in onTextSuccess or onTextFailure.
 */
package com.quanotra.skxwy.activity.quality;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.QualityDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 质检检查表
 */
public class QualityCheckListInputActivity extends BaseActivity implements OnClickListener,
        OnItemLongClickListener, OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request code handed to TextHandler in submitInfo; onTextSuccess acts on the reply only when
     * its what argument equals this value.
     */
    private static final int SUBMIT_QUALITY_CHECK_CODE = 0x01;
    /**
     * Request code for the staff picker; onActivityResult reads the "choose_staff" extra only for
     * this code with RESULT_OK.
     */
    protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;

    /**
     * Set only while validating the submit button, where it must lie between 0 and 100 inclusive;
     * the text field, not this value, is what gets sent.
     */
    double inputDouble; //录入的扣分
    private LinearLayout ll_display_details; //查看详情
    /**
     * Only "checkUnSubmit" changes behaviour: it prefills saved images and fields, adds detailId
     * to the request and selects the modify endpoint instead of submit.
     */
    private String flag;
    private TextView tv_choose_time, tv_item_name, tv_plan_time;
    private TextView tv_inside_name;
    /**
     * Starts as the saved finish date and is replaced by the date picker; it is sent as
     * claimFinishTime even if it was never set.
     */
    private String finishDate;
    private EditText edt_score, edt_reform_require, edt_remark;
    private Calendar calendar;
    private QualityDetails qualityDetails;
    private ImageView iv_inside_head;
    /**
     * Stays null until the staff picker returns; when set, its id replaces the saved personUser in
     * the request.
     */
    private Staff chooseStaff; //选中的转派人

    /**
     * This counts saved images and images added through the picker. It is compared with uploadMaxCount before the
     * picker is opened again.
     */
    private int uploadFileCount = 0; //上传文件的次数
    /**
     * Checked only when the add tile is tapped; gallery picks are separately capped at 6 by
     * counting dataList entries.
     */
    private int uploadMaxCount = 12; //上传的最大个数
    /**
     * Overwritten by getIfOverall in initView; "1" makes the score mandatory on submit, and "0"
     * always shows the details link.
     */
    private String ifProblem = "2";

    /**
     * Written by MyThread on its background thread and read by submitInfo after the handler
     * message; the imgList parameter is added only when it has entries.
     */
    private List<String> netPaths; //上传后的网络路径
    /**
     * Return value of getExternalStorage; it is set from permission callbacks, so a grant made
     * through the dialog arrives after that method has already returned.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;

    /**
     * Created during construction of the activity, so this no-argument Handler posts to the main
     * thread; any message, whatever its what, triggers submitInfo, letting MyThread hand control
     * back to the thread that may read the EditTexts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submitInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reform_check_list_quality_input);
        calendar = Calendar.getInstance();
        // qualityDetails must be read before initView, which dereferences it throughout.
        qualityDetails = (QualityDetails) getIntent().getSerializableExtra("qualityDetails");
        initView();
    }

    /**
     * Wires every view and fills it from qualityDetails and the intent extras "flag", "effDate"
     * and "expDate".
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("录入检查信息"); //标题
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        // Callers must supply the "flag" extra, because later code calls equals on it directly.
        flag = getIntent().getStringExtra("flag");

        GridViewViewForScrollView gridView = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);

        // The add-photo tile goes in first here, ahead of saved images; loadAdapter and the image
        // viewer result later move it to the end of the list.
        dataList.add("000000");
        if (flag.equals("checkUnSubmit")) {
            for (String url : qualityDetails.getImgList()) {
                dataList.add(url);
                // Saved images count toward the 12-image limit, just like new ones.
                uploadFileCount++;
            }
        }
        imageAdapter = new UploadImageAdapter(this, dataList);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        $LinearLayout(R.id.ll_reform_time).setOnClickListener(this);
        tv_choose_time = $TextView(R.id.tv_choose_time);
        finishDate = qualityDetails.getFinishDate();
        if (!TextUtils.isEmpty(finishDate)) {
            tv_choose_time.setText(finishDate);
        }

        /**
         * 显示item内容,进行计算行数，若大于两行，则显示查看详情
         */
        TextView details = $TextView(R.id.tv_details);
        // Empty item info hides the text view; the text is still set and measured below.
        if (TextUtils.isEmpty(qualityDetails.getItemInfo())) {
            details.setVisibility(View.GONE);
        }
        details.setText(qualityDetails.getItemInfo());

        details.getLayoutParams();

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        details.measure(widthMeasureSpec, heightMeasureSpec);
        // Available line width is the screen width minus the view's horizontal padding.
        int textViewMaxWidth = APPUtils.getWidth(this) - details.getPaddingLeft() - details.getPaddingRight();

        // 获取内容的宽度
        TextPaint textPaint = new TextPaint();
        float scale = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(scale * 15);
        float textWidth = textPaint.measureText(qualityDetails.getItemInfo());
        // The width is taken with the TextView's own paint, so it matches the font the view really
        // draws with.
        textWidth = details.getPaint().measureText(qualityDetails.getItemInfo());

        tv_item_name = $TextView(R.id.tv_item_name);
        tv_plan_time = $TextView(R.id.tv_plan_time);
        edt_score = $EditText(R.id.edt_score);
        tv_item_name.setText(qualityDetails.getItemName());
        // A missing effDate or expDate extra is concatenated as the text "null".
        tv_plan_time.setText("计划期限:" + getIntent().getStringExtra("effDate") + "至" + getIntent().getStringExtra("expDate"));
        ll_display_details = $LinearLayout(R.id.ll_display_details);
        ll_display_details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityCheckListInputActivity.this, QualityCheckContentActivity.class);
                // QualityCheckContentActivity receives only the item id.
                intent.putExtra("itemId", qualityDetails.getItemId());
                startActivity(intent);
            }
        });
        ifProblem = qualityDetails.getIfOverall();
        if ("0".equals(ifProblem)) {
            ll_display_details.setVisibility(View.VISIBLE);
        } else {
            // Text wider than two full lines gets the details link; for example, with a 1080px
            // line and no padding, a 2500px string exceeds 2160 and shows the link, while a 2000px
            // string hides it.
            if (textWidth > textViewMaxWidth * 2) {
                ll_display_details.setVisibility(View.VISIBLE);
            } else {
                ll_display_details.setVisibility(View.GONE);
            }
        }

        edt_reform_require = $EditText(R.id.edt_reform_require);
        edt_remark = $EditText(R.id.edt_remark);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);

        if (flag.equals("checkUnSubmit")) { //未提交转派人姓名和图片
            ImageLoader.getInstance().displayImage(qualityDetails.getIcon(), iv_inside_head);
            tv_inside_name.setText(qualityDetails.getStaffName());
        }

        $LinearLayout(R.id.ll_person_choose1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityCheckListInputActivity.this, ApproveStaffChooseActivity.class);
                // The chosen staff comes back through onActivityResult under
                // CHOOSE_PERSON_REQUEST_CODE.
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });
        if (flag.equals("checkUnSubmit")) { //未提交不为空
            // When editing a saved entry, the remark, score and rectification text are restored
            // from qualityDetails.
            edt_remark.setText(qualityDetails.getRemark());
            edt_score.setText(qualityDetails.getLostScore());
            edt_reform_require.setText(qualityDetails.getRectifyReform());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title back button, the submit button and the finish-date row.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok: //提交信息
                // A score is required only when ifProblem is "1"; otherwise submitInfo sends "0"
                // for an empty field.
                if ("1".equals(ifProblem)) { //验证录入的扣分
                    String inputScore = edt_score.getText().toString().trim();
                    if (TextUtils.isEmpty(edt_score.getText().toString().trim())) {
                        showShortToast("请输入扣分");
                        return;
                    }
                    try {
                        // Text that is not a number gets the same prompt as an empty field.
                        inputDouble = Double.parseDouble(inputScore);
                    } catch (NumberFormatException e) {
                        showShortToast("请输入扣分");
                        return;
                    }
                    // Bounds are inclusive: 0 and 100 pass, while -0.5 and 100.5 are rejected.
                    if (inputDouble < 0) {
                        showShortToast("扣分不能小于0");
                        return;
                    } else if (inputDouble > 100) {
                        showShortToast("扣分不能大于100");
                        return;
                    }
                    // The dialog cannot be cancelled and is dismissed only by onTextSuccess or
                    // onTextFailure, so it stays up for the whole upload and submit.
                    showProgressDialog("", false);
                    // MyThread copies dataList in its constructor, which runs here on the UI
                    // thread.
                    new MyThread().start();
                } else { //直接提交
                    showProgressDialog("", false);
                    new MyThread().start();
                }
                break;
            case R.id.ll_reform_time: //选择时间
                // Opens at the calendar captured in onCreate, not at the last date picked; the
                // null listener means only the positive button below stores a date.
                DatePickerDialog builder = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                builder.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
                        // DatePicker months are zero-based, hence the +1; the string then passes
                        // through DateTimeHelper with the yyyy-MM-dd pattern before being stored.
                        String dateTime = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
                        String formatDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(dateTime, "yyyy-MM-dd"), "yyyy-MM-dd");
                        finishDate = formatDate; //设定时间
                        tv_choose_time.setText(formatDate);
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the tile while under 12 images opens the source chooser; tapping any photo, or
        // the tile at the limit, opens the viewer with the whole list, tile included.
        String imagePath = (String) parent.getItemAtPosition(position);
        if ("000000".equals(imagePath) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(QualityCheckListInputActivity.this, true, dataList);
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            // Request code 1011 is handled in onActivityResult, which replaces dataList with the
            // list the viewer returns.
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * The dataList parameter hides the field, but onItemClick passes that same field, so additions
     * here reach the grid's list.
     */
    private void showPictureDailog(Context context, boolean isCarmera, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(QualityCheckListInputActivity.this);
        // Index 0 opens the camera and 1 the gallery; "取消" has no case, so choosing it only closes
        // the dialog.
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
            switch (which) {
                case 0: //拍摄
                    // This returns true at once only when storage permission is already granted or
                    // an earlier call set the flag; otherwise the camera opens later from the
                    // permission callback.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(QualityCheckListInputActivity.this).openCamera(SelectMimeType.ofImage()).forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                if (result == null || result.size() == 0) {
                                    return;
                                }
                                // A photo taken with the camera raises the count by exactly one
                                // before setImageTime, an inherited method, receives the processed
                                // path.
                                uploadFileCount++;
                                // The path returned by drawTextToBitmap replaces the camera file
                                // path for everything that follows.
                                String real_path = APPUtils.drawTextToBitmap(QualityCheckListInputActivity.this, result.get(0).getRealPath());
                                setImageTime(QualityCheckListInputActivity.this, real_path, dataList, imageAdapter);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    break;
                case 1: //选择
                    // canChoosePhone, an inherited flag, gates the gallery option entirely.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // The tile is excluded from the count; for example, the tile plus 4
                            // photos gives size 5, so currentNum is 4 and up to 2 more may be
                            // picked.
                            int currentNum = dataList.contains("000000") ? dataList.size() - 1 : dataList.size(); //最大六张图片
                            if (currentNum >= 6) {
                                showShortToast("最多选择6张图片");
                                break;
                            }
                            PictureSelector.create(QualityCheckListInputActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(6 - currentNum)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(2)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result == null || result.size() == 0) {
                                                return;
                                            }

                                            // baseImgList is an inherited scratch list, cleared so
                                            // that an earlier selection is not added a second
                                            // time.
                                            baseImgList.clear();
                                            for (LocalMedia media : result) {
                                                String realPath = media.getRealPath();
                                                // Entries already starting with "http" are kept as
                                                // they are; local files go through drawTextToBitmap
                                                // first.
                                                if (!media.getRealPath().startsWith("http")) {
                                                    realPath = APPUtils.drawTextToBitmap(QualityCheckListInputActivity.this, realPath);
                                                }
                                                baseImgList.add(realPath);
                                            }

                                            // loadAdapter appends the tile to the list it
                                            // receives, so baseImgList holds the tile afterwards
                                            // until the next clear.
                                            if (baseImgList != null && !baseImgList.isEmpty()) {
                                                // loadAdapter adds this selection to the images
                                                // shown so far.
                                                loadAdapter(baseImgList);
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
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取外部存储权限
     */
    private boolean getExternalStorage(int type) {
        // When permission is missing, a StoragePermissionDialog is shown first; its agree button
        // either records an existing grant or asks for the permission, and on a grant the
        // requested action continues without a second tap.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog sd = new StoragePermissionDialog(this);
            sd.show();
            sd.setCanceledOnTouchOutside(false);
            sd.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            externalStorage = true;
                            // Type 2 continues with the gallery under the same 6-image cap; any
                            // other type opens the camera.
                            if (type == 2) {
                                int currentNum = dataList.contains("000000") ? dataList.size() - 1 : dataList.size(); //最大六张
                                if (currentNum >= 6) {
                                    showShortToast("最多选择6张图片");
                                    return;
                                }
                                PictureSelector.create(QualityCheckListInputActivity.this)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setMaxSelectNum(6 - currentNum)
                                        .isDisplayCamera(false)
                                        .setSelectionMode(2)
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                if (result == null || result.size() == 0) {
                                                    return;
                                                }

                                                baseImgList.clear();
                                                for (LocalMedia media : result) {
                                                    String realPath = media.getRealPath();
                                                    if (!media.getRealPath().startsWith("http")) {
                                                        realPath = APPUtils.drawTextToBitmap(QualityCheckListInputActivity.this, realPath);
                                                    }
                                                    baseImgList.add(realPath);
                                                }

                                                if (baseImgList != null && !baseImgList.isEmpty()) {
                                                    loadAdapter(baseImgList);
                                                }
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            } else { //拍摄
                                PictureSelector.create(QualityCheckListInputActivity.this).openCamera(SelectMimeType.ofImage()).forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result == null || result.size() == 0) {
                                            return;
                                        }
                                        uploadFileCount++;
                                        String real_path = APPUtils.drawTextToBitmap(QualityCheckListInputActivity.this, result.get(0).getRealPath());
                                        setImageTime(QualityCheckListInputActivity.this, real_path, dataList, imageAdapter);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // When the permission is denied permanently, the system settings page
                            // is opened, since another request could not show a prompt; both
                            // branches show the same toast.
                            if (never) {
                                externalStorage = false;
                                XXPermissions.startPermissionActivity(QualityCheckListInputActivity.this, permissions);
                            } else {
                                externalStorage = false;
                            }
                            ToastUtils.showToast(QualityCheckListInputActivity.this, "相册权限被拒绝");
                        }
                    });
                }
            });
        } else {
            externalStorage = true;
        }
        // The result reflects only what is known now; grants that arrive through the callbacks
        // above change the field later.
        return externalStorage;
    }

    /**
     * 获取相机权限
     */
    private boolean getCamera() {
        // Follows the same dialog-then-request pattern as getExternalStorage, but for the camera
        // permission, opening the camera directly once it is granted.
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            StoragePermissionDialog sd = new StoragePermissionDialog(this);
            sd.show();
            sd.setCanceledOnTouchOutside(false);
            sd.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            cameraStorage = true;
                            PictureSelector.create(QualityCheckListInputActivity.this).openCamera(SelectMimeType.ofImage()).forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    if (result == null || result.size() == 0) {
                                        return;
                                    }
                                    uploadFileCount++;
                                    String real_path = APPUtils.drawTextToBitmap(QualityCheckListInputActivity.this, result.get(0).getRealPath());
                                    setImageTime(QualityCheckListInputActivity.this, real_path, dataList, imageAdapter);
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
                                XXPermissions.startPermissionActivity(QualityCheckListInputActivity.this, permissions);
                            } else {
                                cameraStorage = false;
                            }
                            ToastUtils.showToast(QualityCheckListInputActivity.this, "相机权限被拒绝");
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
     * 获取数据并传入
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The staff pick is accepted only with RESULT_OK and a non-null intent; the choice is
        // shown and kept in chooseStaff for submitInfo.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PERSON_REQUEST_CODE && data != null) {
                Bundle bundle = data.getExtras();
                Staff staff = (Staff) bundle.getSerializable("choose_staff");
                ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                tv_inside_name.setText(staff.getStaffName());
                tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                chooseStaff = staff;
            }
        }
        // The viewer's result is applied whatever the result code, as long as an intent came back;
        // the returned list replaces dataList and the tile is appended last.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> imgList = data.getStringArrayListExtra("imgUrl");
            if (imgList != null) {
                dataList.addAll(imgList);
            }
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    //添加显示图片
    private void loadAdapter(List<String> paths) {
        // The count is raised by the number of new paths, so the 12-image limit in onItemClick
        // covers every image shown.
        uploadFileCount += paths.size(); //累加上传图片计数
        // remove(Object) takes out only the first tile, which is the only one the other paths
        // keep.
        if (dataList != null && dataList.size() > 0) {
            dataList.remove("000000");
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        // With dataList [tile, a] and paths [b, c], the count rises by 2 and the grid becomes [a,
        // b, c, tile]; the caller's list is changed too.
        paths.add("000000");
        dataList.addAll(paths);
        imageAdapter.update(dataList);
    }

    /**
     * 长按删除 图片
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String imagePath = (String) parent.getItemAtPosition(position);
        // A long press on the tile does nothing, but returning true still consumes it, so no click
        // follows.
        if ("000000".equals(imagePath)) {
        } else {
            // Removal is by position, which matches the grid because the adapter is built on this
            // same list.
            dataList.remove(position);
            uploadFileCount--;//图片计数下移
            if (!dataList.contains("000000")) {
                // Restores the tile if it is missing, so the user can always add photos again.
                dataList.add("000000");
            }
            imageAdapter.update(dataList);

        }
        return true;
    }

    //提交信息
    public void submitInfo() {
        // Builds the request: tokenId and an optional imgList sit at the top level, and the form
        // fields go as a JsonParam under simpleArgs.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        param.put("checkId", qualityDetails.getCheckId());
        param.put("xqId", qualityDetails.getXqId());
        param.put("itemId", qualityDetails.getItemId());
        if (flag.equals("checkUnSubmit")) { //未提交时为detailId
            param.put("detailId", qualityDetails.getDetailId());
        }
        String inputScore = edt_score.getText().toString().trim();
        // An empty score field is sent as "0".
        param.put("lostScore", TextUtils.isEmpty(edt_score.getText().toString().trim()) ? "0" : inputScore); //默认为0

        if (chooseStaff != null) {
            param.put("personUser", chooseStaff.getStaffId());
        } else {
            param.put("personUser", qualityDetails.getPersonUser());
        }

        param.put("claimFinishTime", finishDate);
        param.put("rectifyReform", edt_reform_require.getText().toString().trim());
        param.put("remark", edt_remark.getText().toString().trim());
        params.put("simpleArgs", param);

        // netPaths holds the URLs MyThread got from the upload; with none, imgList is left out of
        // the request entirely.
        if (netPaths != null && netPaths.size() > 0) {
            params.put("imgList", JsonList.toJsonList(netPaths));
        }
        L.e("params", "" + param);
        String url = "";
        // Editing a saved entry posts to doModifyWenTi, anything else to submit; TextHandler
        // routes the reply to this activity under SUBMIT_QUALITY_CHECK_CODE.
        if (getIntent().getStringExtra("flag").equals("checkUnSubmit")) {
            url = "https://api.app-server.example/rest/qa/check/doModifyWenTi";
            HttpClientUtils.newClient().post(url, params, new TextHandler(SUBMIT_QUALITY_CHECK_CODE, this));
        } else {
            url = "https://api.app-server.example/rest/qa/check/submit";
            HttpClientUtils.newClient().post(url, params, new TextHandler(SUBMIT_QUALITY_CHECK_CODE, this));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTextSuccess(int what, Header[] headers, String response) {
        super.onTextSuccess(what, headers, response);
        dismissProgressDialog();

        // Ensures the add tile is present again once the request has finished.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ResultList<?>>() {
        }.getType();
        // The reply is parsed as a generic ResultList; only its code and message are read below.
        ResultList<?> result = gson.fromJson(response, type);
        if (what == SUBMIT_QUALITY_CHECK_CODE) {
            // Code 1 reports success and finishes with RESULT_OK; code -3 broadcasts
            // ACTION_LINKLIST with tab "close" and finishes without setting a result; any other
            // code shows the server's message and leaves the form open.
            if (result.getResultCode() == 1) {
                dismissProgressDialog();
                showShortToast("上传成功");
                setResult(RESULT_OK);
                finish();
            } else if (result.getResultCode() == -3) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int what, Header[] headers, String content, Throwable error) {
        super.onTextFailure(what, headers, content, error);
        // A transport failure leaves the form and images in place so the user can submit again.
        dismissProgressDialog();
        showShortToast("提交失败");
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }

    /**
     * The activity's own upload callbacks do nothing; MyThread passes itself to the uploader, not
     * the activity.
     */
    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

    }


    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
    }


    //上传图片后提交信息的线程
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        /**
         * Copied when the thread is constructed, so later edits to dataList do not change what
         * this thread uploads.
         */
        private final ArrayList<String> uploadPaths = new ArrayList<>(dataList);

        @Override
        public void run() {
            super.run();
            // The "000000" entry is the add-photo tile, not a file. It is taken out of a copy made
            // when this thread is created, so only real image paths reach the upload and the
            // grid's list stays untouched.
            if (uploadPaths.contains("000000")) {
                uploadPaths.remove("000000");
            }
            // The upload target is OSSUitls.addressArr[3]; the returned list is stored in the
            // outer activity's field for submitInfo.
            netPaths = OSSUitls.asyncUploadFiles(this, uploadPaths, OSSUitls.addressArr[3]);
            L.e("netPaths", "netPaths = " + netPaths);
            // Posted only after netPaths is assigned, so submitInfo on the main thread builds the
            // request from the upload's result.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        }
    }
}
