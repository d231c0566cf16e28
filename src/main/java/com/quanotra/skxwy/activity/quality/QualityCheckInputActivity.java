/*
 * Collects the result of a quality check on one item and submits it. Intent extras supply the item
 * name, deadline, details text and base score. The user can mark a problem, enter a deduction,
 * pick a finish date and a responsible staff member, and attach photos. Photos live in the
 * inherited dataList, which the grid adapter shows, together with a "000000" placeholder entry
 * whose click opens the photo dialog. Pressing OK starts MyThread, which strips the placeholder,
 * uploads the photos through OSSUitls and signals mHandler. mHandler runs submitInfo on the main
 * thread, and the reply arrives in onTextSuccess or onTextFailure, both of which restore the
 * placeholder.
 */
package com.quanotra.skxwy.activity.quality;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 整改录入：
 */
public class QualityCheckInputActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request code given to TextHandler for the submit call; onTextSuccess acts on the parsed
     * reply only when statusCode equals this value.
     */
    private static final int SUBMIT_QUALITY_CHECK_CODE = 0X01;

    /**
     * Request code for ApproveStaffChooseActivity; onActivityResult matches it before reading the
     * chosen Staff from the result extras.
     */
    protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;

    /**
     * Set once in onCreate to the current time. The date picker always opens on this calendar's
     * year, month and day, because picking a date does not advance it.
     */
    private Calendar calendar;

    /**
     * Raised by one per camera shot and by the batch size in loadAdpater, and lowered by one per
     * long-click removal. onItemClick opens the photo dialog only while it is below uploadMaxCount
     * (12); the gallery picker separately caps the grid at six photos.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 12;
    /**
     * Starts as today's date text from DateTimeHelper, is replaced by the date picker's confirm
     * button, and is sent as finishDate.
     */
    private String finishDate;
    /**
     * Assigned on the MyThread background thread from OSSUitls.asyncUploadFiles; submitInfo adds
     * it as imgList only when it is non-null and non-empty.
     */
    private List<String> netPaths;  //用于存储上传成功后的图片
    private TextView tv_choose_time;
    private TextView tv_get_score;
    private TextView tv_item_name;
    private TextView tv_plan_time;
    private EditText edt_score;
    /**
     * Raw "initScore" extra, used both as the maximum deduction and as the base of the final
     * score. When it is empty or null, validation and submitInfo treat it as 0.
     */
    private String initScore;
    private ImageView iv_inside_head;
    private TextView tv_inside_name;
    private LinearLayout ll_reform;
    /**
     * Null until onActivityResult stores a pick; the OK button requires it when ifProblem is "1".
     */
    private Staff chooseStaff;
    private EditText edt_remark;
    /**
     * "2" means no problem and "1" means problem, matching the field notes in submitInfo; only the
     * pass checkbox changes it.
     */
    private String ifProblem = "2";
    private EditText edt_reform_require;
    private String itemInfo;
    /**
     * Written by getExternalStorage and getCamera and returned by them; see getExternalStorage for
     * when the value is final.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;
    private LinearLayout ll_display_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every lookup in initView reads from it.
        setContentView(R.layout.activity_reform_check_quality_input);
        calendar = Calendar.getInstance();
        initView();
    }

    private void initView(){
        ((TextView) findViewById(R.id.id_title_center)).setText("录入检查信息");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        GridViewViewForScrollView gv_imagelist =(GridViewViewForScrollView)findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);
        // Seeds the list with the placeholder alone, so the grid starts with one cell whose click
        // opens the photo dialog.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(QualityCheckInputActivity.this,dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        $LinearLayout(R.id.ll_reform_time).setOnClickListener(this);
        tv_choose_time = $TextView(R.id.tv_choose_time);
        String nowDate = DateTimeHelper.getNowDate();
        finishDate = nowDate;
        tv_choose_time.setText(nowDate);

        TextView tv_details = $TextView(R.id.tv_details);
        String overall = getIntent().getStringExtra("overall");
        itemInfo = getIntent().getStringExtra("itemInfo");
        // Hidden when there is no text, but setText still runs so the view holds whatever the
        // extra carried.
        if (TextUtils.isEmpty(itemInfo)) {
            tv_details.setVisibility(View.GONE);
        }
        tv_details.setText(itemInfo);

        tv_details.getLayoutParams();
        // Both specs are UNSPECIFIED with size 0, so the view measures at its natural size with no
        // width limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv_details.measure(widthMeasureSpec, heightMeasureSpec);
        // Width that one line of details text can use: the screen width less the view's left and
        // right padding.
        int maxWidth = APPUtils.getWidth(this) - tv_details.getPaddingLeft() - tv_details.getPaddingRight();
        TextPaint textPaint = new TextPaint();
        float textSize = 15; // 单位为sp
        textPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        float textWidth = textPaint.measureText(itemInfo == null ? "" : itemInfo);
        // Width of the whole text drawn on one line with the TextView's own paint; this value
        // decides below whether the details link is shown.
        float v = tv_details.getPaint().measureText(itemInfo == null ? "" : itemInfo);
        tv_item_name = $TextView(R.id.tv_item_name);
        tv_plan_time = $TextView(R.id.tv_plan_time);
        initScore = getIntent().getStringExtra("initScore");
        edt_score = $EditText(R.id.edt_score);
        tv_get_score = $TextView(R.id.tv_get_score);
        if (!TextUtils.isEmpty(initScore)) {
            // Parsing normalises the number's text, so "10" is shown as "最终得分10.0".
            tv_get_score.setText("最终得分"+Double.parseDouble(initScore));
        }else{
            tv_get_score.setText("最终得分0.0");
        }
        edt_score.setHint("最多扣分"+initScore+"分");
        edt_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String score = s.toString();
                if (!TextUtils.isEmpty(initScore)) {
                    if (!TextUtils.isEmpty(score)) {
                        try {
                            Double i = Double.parseDouble(initScore) - Double.parseDouble(score);
                            tv_get_score.setText("最终得分"+i);
                        } catch (NumberFormatException e) {
                            tv_get_score.setText("最终得分"+Double.parseDouble(initScore));
                        }
                    }else{
                        tv_get_score.setText("最终得分"+Double.parseDouble(initScore));
                    }
                }
            }
        });
        tv_item_name.setText(getIntent().getStringExtra("itemName"));
        tv_plan_time.setText("计划期限"+getIntent().getStringExtra("checkDate"));
        ll_display_details = $LinearLayout(R.id.ll_display_details);
        ll_display_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the item content screen, passing through this screen's own itemId extra.
                Intent intent = new Intent(QualityCheckInputActivity.this, QualityCheckContentActivity.class);
                intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
                startActivity(intent);
            }
        });
        // When overall is "0" the details link always shows. Otherwise it shows only when the text
        // is wider than two full lines; for example, with maxWidth 1000, a text width of 2100
        // exceeds 2000 and shows the link, while 1900 hides it.
        if ("0".equals(overall)) {
            ll_display_details.setVisibility(View.VISIBLE);
        }else {
            if (v > maxWidth * 2) {
                ll_display_details.setVisibility(View.VISIBLE);
            }else{
                ll_display_details.setVisibility(View.GONE);
            }
        }

        // The rectification section starts hidden to match the default ifProblem of "2".
        ll_reform = $LinearLayout(R.id.ll_reform);
        ll_reform.setVisibility(View.GONE);

        CheckBox cb_pass = (CheckBox) findViewById(R.id.cb_pass);
        // Checking marks the item as having a problem and reveals the rectification section.
        // Unchecking reverts both, but the fields keep what was typed, and submitInfo still sends
        // them.
        cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ifProblem = "1";
                    ll_reform.setVisibility(View.VISIBLE);
                }else {
                    ifProblem = "2";
                    ll_reform.setVisibility(View.GONE);
                }
            }
        });
        edt_reform_require = $EditText(R.id.edt_reform_require);
        edt_remark = $EditText(R.id.edt_remark);
        $LinearLayout(R.id.ll_inside_person);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        $LinearLayout(R.id.ll_person_choose1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The staff screen's result comes back in onActivityResult under
                // CHOOSE_PERSON_REQUEST_CODE.
                Intent intent = new Intent(QualityCheckInputActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent,CHOOSE_PERSON_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_reform_time:
                // The date-set listener is null; the positive button below is replaced instead, so
                // the date is read from the picker only when the user confirms.
                DatePickerDialog dialog = new DatePickerDialog(QualityCheckInputActivity.this,null, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();

                        // DatePicker months are zero-based, hence the +1. Parsing and
                        // re-formatting the "y-m-d" text zero-pads it, so month index 2 and day 5
                        // become "...-03-05".
                        String date = DateTimeHelper.formatDate(DateTimeHelper.formatString(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth(), "yyyy-MM-dd"), "yyyy-MM-dd");
                        finishDate = date;
                        tv_choose_time.setText(date);
                    }
                });
                dialog.show();
                break;
            case R.id.btn_ok:
                // Validation runs only in problem mode. A blank deduction counts as "0", text that
                // is not a number is refused, and a deduction above the base is refused; for
                // example, base 10 and deduction 12 shows the toast. A responsible person is also
                // required. No-problem mode goes straight to the upload.
                if ("1".equals(ifProblem)) {
                    String scoreText = edt_score.getText().toString().trim();
                    String s = TextUtils.isEmpty(edt_score.getText().toString().trim()) ? "0" : scoreText;
                    double i = !TextUtils.isEmpty(initScore) ? Double.parseDouble(initScore) : 0;
                    double deduction;
                    try {
                        deduction = Double.parseDouble(s);
                    } catch (NumberFormatException e) {
                        showShortToast("请输入扣分");
                        return;
                    }
                    if (deduction > i) {
                        showShortToast("最终得分不能小于0");
                        return;
                    }else if ("1".equals(ifProblem) && null ==chooseStaff) {
                        showShortToast("请选择责任人");
                        return;
                    }
                    // The progress dialog is not cancelable, and it stays up until onTextSuccess
                    // or onTextFailure dismisses it.
                    showProgressDialog("",false);
                    MyThread thread = new MyThread();
                    thread.start();
                } else {
                    showProgressDialog("",false);
                    MyThread thread = new MyThread();
                    thread.start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?>parent, View view, int pos, long id) {
        // A click on the placeholder while under the limit opens the camera or gallery dialog. A
        // click on a photo, or on the placeholder at the limit, opens UpImageShowActivity with the
        // whole list, placeholder included, under request code 1011.
        if("000000".equals((String)parent.getItemAtPosition(pos)) && uploadFileCount < uploadMaxCount){
            showPictureDailog(this,true,dataList);
        }else{
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", pos);
            startActivityForResult(intent, 1011);
        }
    }

    private void showPictureDailog(Context context,boolean allowTaking,ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = {"拍摄照片", "选择照片", "取消"};
        // Option index 0 takes a photo, 1 picks from the gallery and 2 only closes the dialog.
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0:
                    // True right away only when storage access is already granted. Otherwise the
                    // permission dialog opens, and after a grant its callback opens the camera
                    // itself because type is 1.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result != null && result.size() != 0) {
                                            uploadFileCount++;
                                            // The count rises before stamping. drawTextToBitmap
                                            // returns a new path, and that stamped file is what
                                            // enters the list through the inherited setImageTime.
                                            String newPath = APPUtils.drawTextToBitmap(QualityCheckInputActivity.this,result.get(0).getRealPath());
                                            setImageTime(QualityCheckInputActivity.this,newPath, dataList, imageAdapter);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    break;
                case 1:
                    //选择照片
                    if (canChoosePhone){
                        if (getExternalStorage(2)) {
                            // The remaining slots are six minus the real photos, leaving out the
                            // placeholder; for example, [a, b, "000000"] gives 6 - 2 = 4.
                            int i = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(i)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // baseImgList is shared state, so it is cleared on
                                            // each result to keep earlier picks from being
                                            // appended again by loadAdpater.
                                            baseImgList.clear();
                                            if (result != null && result.size() != 0) {
                                                for (LocalMedia localMedia : result) {
                                                    String path = APPUtils.drawTextToBitmap(QualityCheckInputActivity.this,localMedia.getRealPath());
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
                    }else {
                        showShortToast("不可选择照片");
                    }
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //获取文件读写权限
    private boolean getExternalStorage(final int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                // If access was granted while the explanation dialog was showing, pressing agree
                // only sets the flag and opens no picker.
                if (XXPermissions.isGranted(QualityCheckInputActivity.this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(QualityCheckInputActivity.this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            externalStorage = true;
                            if (type == 2) {
                                // The same six-slot limit as in showPictureDailog, recomputed at
                                // grant time from the current list.
                                int i = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                PictureSelector.create(QualityCheckInputActivity.this)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setMaxSelectNum(i)
                                        .isDisplayCamera(false)
                                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                baseImgList.clear();
                                                if (result != null && result.size() != 0) {
                                                    for (LocalMedia localMedia : result) {
                                                        String path = APPUtils.drawTextToBitmap(QualityCheckInputActivity.this,localMedia.getRealPath());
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
                            }else {
                                PictureSelector.create(QualityCheckInputActivity.this)
                                        .openCamera(SelectMimeType.ofImage())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                if (result != null && result.size() != 0) {
                                                    uploadFileCount++;
                                                    String newPath = APPUtils.drawTextToBitmap(QualityCheckInputActivity.this,result.get(0).getRealPath());
                                                    setImageTime(QualityCheckInputActivity.this,newPath, dataList, imageAdapter);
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
                            // A permanent denial also sends the user to the app's permission
                            // settings page; both branches clear the flag and show the toast.
                            if (never) {
                                externalStorage = false;
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(QualityCheckInputActivity.this, permissions);
                            } else {
                                externalStorage = false;
                            }
                            ToastUtils.showToast(QualityCheckInputActivity.this, "相册权限被拒绝");
                        }
                    });
                }
            });
        } else {
            externalStorage = true;
        }
        return externalStorage;
    }

    //获取相机权限
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(QualityCheckInputActivity.this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(QualityCheckInputActivity.this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            cameraStorage = true;
                            PictureSelector.create(QualityCheckInputActivity.this)
                                    .openCamera(SelectMimeType.ofImage())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result != null && result.size() != 0) {
                                                uploadFileCount++;
                                                String newPath = APPUtils.drawTextToBitmap(QualityCheckInputActivity.this,result.get(0).getRealPath());
                                                setImageTime(QualityCheckInputActivity.this,newPath, dataList, imageAdapter);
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
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(QualityCheckInputActivity.this, permissions);
                            } else {
                                cameraStorage = false;
                            }
                            ToastUtils.showToast(QualityCheckInputActivity.this, "相机权限被拒绝");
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
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CHOOSE_PERSON_REQUEST_CODE) {
            if (data == null) {
                return;
            }
            // The chosen Staff comes back as a Serializable under "choose_staff"; its icon and
            // name are shown and it is stored for validation and submission.
            Staff staff = (Staff) data.getExtras().getSerializable("choose_staff");
            ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
            tv_inside_name.setText(staff.getStaffName());
            tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
            chooseStaff = staff;
        }
        // The viewer returns the list it was given, possibly edited, under "imgUrl". The list is
        // rebuilt from it, and a placeholder is always appended at the end.
        if(requestCode == 1011 && null != data){
            dataList.clear();
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("imgUrl");
            if(stringArrayListExtra != null){
                dataList.addAll(stringArrayListExtra);
            }
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * 加载图片数据
     */
    private void loadAdpater(List<String> baseImgList) {
        uploadFileCount += baseImgList.size();
        if(dataList.contains("000000")){
            dataList.remove("000000");
        }
        dataList.addAll(baseImgList);
        if(dataList.size()!=6){
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing a photo removes it and lowers the count. The placeholder is re-added when
        // missing, which happens after the grid was full at six. Returning true consumes the long
        // press.
        if(!"000000".equals((String)parent.getItemAtPosition(position))){
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    /**
     * The activity's own OSS callbacks are empty; the upload passes MyThread as its callback
     * instead.
     */
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException,ServiceException serviceException) {

    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
    }

    /**
     * Runs the photo upload off the main thread. It removes the placeholder from dataList, so only
     * real paths are uploaded, stores the returned paths in netPaths, and only then messages
     * mHandler. The placeholder stays out of the list until onTextSuccess or onTextFailure puts it
     * back.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            if(dataList.contains("000000")){
                dataList.remove("000000");
            }
            //批量上传图片
            netPaths = OSSUitls.asyncUploadFiles(this,dataList, OSSUitls.addressArr[3]);
            // Sent after asyncUploadFiles returns, so submitInfo reads the netPaths value assigned
            // just above.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException,ServiceException serviceException) {
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        }

    }

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread. Any message triggers submitInfo, whatever its what value.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submitInfo();
        }
    };

    /**
     * Builds the submit request from the base params, the tokenId of the cached user, a simpleArgs
     * JSON object of the form fields and, when present, the uploaded image paths.
     */
    public void submitInfo() {
//        detailId：检查详情id
//        ifProblem：是否有问题  1-有问题 2-无问题
//        score：得分
//        initScore：初始分数
//        remark：描述状况
//        imgList：图片列表
//        finishDate：完成时间
//        zgRemark：整改要求
//        personUser：责任人
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(QualityCheckInputActivity.this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("detailId", getIntent().getStringExtra("detailId"));
        // Score is sent only in problem mode, as base minus deduction; base 10 minus 2.5 sends
        // 7.5, and a blank deduction sends the full base.
        if ("1".equals(ifProblem)) {
            String scoreText = edt_score.getText().toString().trim();
            String s = TextUtils.isEmpty(edt_score.getText().toString().trim()) ? "0" : scoreText;
            jsonParam.put( "score", (TextUtils.isEmpty(getIntent().getStringExtra("initScore")) ? 0 : Double.parseDouble(getIntent().getStringExtra("initScore"))) - (Double.parseDouble(s)));
        }
        // initScore is sent as the raw extra text, while score is computed as a number.
        jsonParam.put("initScore", getIntent().getStringExtra("initScore"));
        jsonParam.put("remark", edt_remark.getText().toString().trim());
        jsonParam.put("ifProblem", ifProblem);
        jsonParam.put("finishDate", finishDate);
        jsonParam.put("zgRemark", edt_reform_require.getText().toString().trim());
        // personUser is sent whenever a staff member was chosen, including after the problem box
        // was unchecked again.
        if (null != chooseStaff) {
            jsonParam.put("personUser", chooseStaff.getStaffId());
        }
        requestParams.put("simpleArgs", jsonParam);

        if (null != netPaths && netPaths.size() > 0) {
            requestParams.put("imgList", JsonList.toJsonList(netPaths));
        }
        // tokenId is left out of the log
        L.d("TAG",jsonParam.toString());
        // The reply reaches onTextSuccess or onTextFailure, tagged with SUBMIT_QUALITY_CHECK_CODE.
        HttpClientUtils.newClient().post("https://api.example/rest/qa/check/submit",requestParams,new TextHandler(SUBMIT_QUALITY_CHECK_CODE,this));
    }
    @Override
    public void onTextSuccess(int statusCode, Header[] headers,String responseString) {
        super.onTextSuccess(statusCode, headers, responseString);
        dismissProgressDialog();
        System.out.println(responseString);
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        Gson gson = new Gson();
        // The wildcard TypeToken parses only the envelope fields that are read here, resultCode
        // and resultMsg.
        Type type = new TypeToken<ResultList<?>>(){}.getType();
        ResultList list = gson.fromJson(responseString, type);
        if(statusCode == SUBMIT_QUALITY_CHECK_CODE){
            if(list.getResultCode() == 1){
                dismissProgressDialog();
                showShortToast("上传成功");
                setResult(RESULT_OK);
                finish();
            }else if(list.getResultCode() == -3){
                Intent intent_cast = new Intent("ACTION_LINKLIST");
                intent_cast.putExtra("tab","close");
                sendBroadcast(intent_cast);
                finish();
            }else{
                showShortToast(list.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("提交失败");
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }
}
