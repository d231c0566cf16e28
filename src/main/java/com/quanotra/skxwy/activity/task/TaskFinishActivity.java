/*
 * Lets a worker close out a task by entering a remark, optionally taking up to nine photos, and,
 * for some repair kinds, entering service and other fees that are summed live into a total.
 * Submitting checks the inputs, disables the button and hands the photo list to the inherited
 * upload step; endUpImg then posts the finish request with the remark, the fee fields and any
 * uploaded picture URLs. The photo grid is backed by the inherited dataList, where a "000000"
 * entry marks the add slot and uploadFileCount counts real photos. The server reply either closes
 * the screen or shows its message, and a success or failure reply re-enables the submit button.
 */
package com.quanotra.skxwy.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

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
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskFinishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request id given to TextHandler for the finish call; with this single request, onTextSuccess
     * and onTextFailure do not branch on it.
     */
    private static final int FINISH_TASK_CODE = 1;

    private EditText et_content;
    private GridView gv_imagelist;
    private EditText et_fee_service;
    private EditText et_fee_other;

    private TextView tv_total_fee;

    private RadioButton rb_un_receive;
    /**
     * 1 means fees are charged and 0 means none; sent as hasFee, and only when it is 1 does
     * onClick check the fee fields and finishTask send them.
     */
    private int type = 1;
    /**
     * Holds the sum rounded to two decimals by getTatolFee, so the value checked on submit matches
     * the value shown.
     */
    private Double totalFee = 0.0d;

    /**
     * Counts real photos, not the "000000" add slot; the add slot opens the camera only while this
     * is below uploadMaxCount.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;

    /**
     * Sent as flagRec: "0" while rb_un_receive is checked, "1" once it is unchecked.
     */
    private String hasReceive = "0";

    private List<String> netPaths;

    /**
     * Shared result of the two permission helpers; it is also set from their asynchronous
     * callbacks, so its value can change after the helper has already returned.
     */
    private boolean cameraStorage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_remark);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("任务完成");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.tv_submit).setOnClickListener(this);
        et_content = $EditText(R.id.et_content);
        // The footer and fee block show only for a "PersonalRepair" repairKind or an
        // "SrLife"/"SrOutRegion" srItemId; otherwise type becomes 0, so submit skips every fee
        // check and sends hasFee 0.
        if ("PersonalRepair".equals(getIntent().getStringExtra("repairKind")) || "SrLife".equals(getIntent().getStringExtra("srItemId")) || "SrOutRegion".equals(getIntent().getStringExtra("srItemId"))) {
            $LinearLayout(R.id.ll_foot).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_fee).setVisibility(View.VISIBLE);
            type = 1;
        } else {
            $LinearLayout(R.id.ll_foot).setVisibility(View.GONE);
            type = 0;
        }
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // Seeds the list with only the add slot before the adapter is built, so the grid starts
        // with a single tile.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        et_fee_service = $EditText(R.id.et_fee_service);
        et_fee_other = $EditText(R.id.et_fee_other);

        tv_total_fee = $TextView(R.id.tv_total_fee);
        // Before any fee is typed this shows "￥0.0" from Double's own string form; the first edit
        // switches it to the two-decimal form.
        tv_total_fee.setText("￥" + totalFee);

        rb_un_receive = (RadioButton) findViewById(R.id.rb_un_receive);
        rb_un_receive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the not-received option gives "0"; any other state gives "1".
                if (isChecked) {
                    hasReceive = "0";
                } else {
                    hasReceive = "1";
                }
            }
        });

        et_fee_service.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, so the total tracks each keystroke in either field.
                getTatolFee();
            }
        });

        et_fee_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getTatolFee();
            }
        });

        ((RadioButton) findViewById(R.id.rb_none_fee)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Choosing no fee sets type to 0 and hides the fee block; typed fee text stays in
                // the fields but is not sent while type is 0.
                if (isChecked) {
                    type = 0;
                    $LinearLayout(R.id.ll_fee).setVisibility(View.GONE);
                } else {
                    type = 1;
                    $LinearLayout(R.id.ll_fee).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Adds the two fee fields, treating an empty field as 0 and unparsable text as 0 through
     * parseFee, then rounds to two decimals; for example "12.5" and "3" give 15.5, shown as
     * "￥15.50".
     */
    public void getTatolFee() {
        String serviceFeeStr = et_fee_service.getText().toString();
        String otherFeeStr = et_fee_other.getText().toString();
        Double totalServiceFei = 0.0d;
        Double totalOtherFei = 0.0d;
        if (!TextUtils.isEmpty(serviceFeeStr)) {
            totalServiceFei = parseFee(serviceFeeStr);
        }
        if (!TextUtils.isEmpty(otherFeeStr)) {
            totalOtherFei = parseFee(otherFeeStr);
        }
        totalFee = totalServiceFei + totalOtherFei;
        DecimalFormat df = new DecimalFormat("0.00");
        String nowFeeTotal = df.format(totalFee);
        // Parsing the formatted string stores the rounded sum; for example a service fee of
        // "0.001" becomes "0.00", so totalFee is 0.0 and the total check in onClick rejects it.
        totalFee = Double.parseDouble(nowFeeTotal);
        tv_total_fee.setText("￥" + nowFeeTotal);
    }

    /**
     * Text that is not yet a valid number, such as a lone point, counts as zero.
     */
    private double parseFee(String fee) {
        try {
            return Double.parseDouble(fee);
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    /**
     * Runs after the image upload finishes and builds the finish request; the fee block is added
     * only when type is 1.
     */
    public void finishTask() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("taskId", getIntent().getStringExtra("taskId"));
        params.put("processDesc", $TextView(R.id.et_content).getText().toString());
        params.put("hasFee", String.valueOf(type));
        if (type == 1) {
            // When both fees are filled both amounts are sent; otherwise only the filled one is,
            // so an empty field is left out rather than sent as 0.
            if (!TextUtils.isEmpty(et_fee_service.getText().toString()) && !TextUtils.isEmpty(et_fee_other.getText().toString())) {
                params.put("servFeeAmount", parseFee(et_fee_service.getText().toString()));
                params.put("otherFeeAmount", parseFee(et_fee_other.getText().toString()));
            } else if (!TextUtils.isEmpty(et_fee_service.getText().toString())) {
                params.put("servFeeAmount", parseFee(et_fee_service.getText().toString()));
            } else if (!TextUtils.isEmpty(et_fee_other.getText().toString())) {
                params.put("otherFeeAmount", parseFee(et_fee_other.getText().toString()));
            }
            params.put("otherFeeDesc", $EditText(R.id.et_fee_details).getText().toString());
            // Description and received flag go whenever fees apply, even if the description is
            // empty because only the service fee was entered.
            params.put("flagRec", hasReceive);
        }
        params.put("busiType", "finish");
        // picUrlList is included only when baseNetList has entries, so a task finished without
        // photos sends no such field.
        if (baseNetList != null && baseNetList.size() > 0) {
            params.put("picUrlList", JsonList.toJsonList(baseNetList));
        }
        // TextHandler takes this activity as its callback target, and the reply arrives in
        // onTextSuccess or onTextFailure below.
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/sr/task/finishTask", params, new TextHandler(FINISH_TASK_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestId, Header[] headers, String content) {
        super.onTextSuccess(requestId, headers, content);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Puts the add slot back if it is no longer in dataList, so the grid still offers it if
        // the screen stays open after an error.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        $Button(R.id.tv_submit).setClickable(true);
        // Parsed with a wildcard element type because only resultCode and resultMsg are read here.
        ResultList<?> resultList = gson.fromJson(content, new TypeToken<ResultList<?>>() {
        }.getType());
        int resultCode = resultList.getResultCode();
        // Code 1 returns RESULT_OK and closes; code -3 broadcasts ACTION_LINKLIST with tab "close"
        // and closes without a result; any other code only shows the server message.
        if (resultCode == 1) {
            showShortToast("提交成功");
            setResult(RESULT_OK);
            finish();
        } else if (-3 == resultCode) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            String errormsg = resultList.getResultMsg();
            showShortToast(errormsg);
        }
    }

    @Override
    public void onTextFailure(int requestId, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestId, headers, content, error);
        // Re-enables submit, which onClick disabled before the upload, so the user can try again.
        $Button(R.id.tv_submit).setClickable(true);
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_submit:
                // Checks run in this order: remark present, then (with fees) at least one fee,
                // then a description when the other fee is filled, then a total above 0; the first
                // failure shows its message and stops.
                if (TextUtils.isEmpty($TextView(R.id.et_content).getText().toString())) {
                    showShortToast("请输入备注信息");
                    return;
                }
                if (type == 1) {
                    if (TextUtils.isEmpty(et_fee_service.getText().toString().trim()) && TextUtils.isEmpty(et_fee_other.getText().toString().trim())) {
                        showShortToast("服务费和其他费用至少填一项");
                        return;
                    } else if (!TextUtils.isEmpty(et_fee_other.getText().toString().trim()) && TextUtils.isEmpty($EditText(R.id.et_fee_details).getText().toString().trim())) {
                        showShortToast("请输入其他费用描述");
                        return;
                    }
                    if (totalFee <= 0) {
                        showShortToast("合计应收款必须大于0");
                        return;
                    }
                }
                // Disabled so a second tap cannot start another upload; onTextSuccess and
                // onTextFailure turn it back on.
                $Button(R.id.tv_submit).setClickable(false);
                // baseImgList is pointed at the same list object, not a copy, so the upload step
                // sees the add slot as well as the photos.
                baseImgList = dataList;
                startUpImage();
                break;
        }
    }


    @Override
    public void endUpImg() {
        super.endUpImg();
        finishTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = (String) parent.getItemAtPosition(position);
        // The camera opens only while fewer than uploadMaxCount photos are counted; at nine,
        // tapping the add slot does nothing.
        if ("000000".equals(path) && uploadFileCount < uploadMaxCount) { //点击+号
            // On first use without storage permission this returns false after showing the dialog,
            // and the grant callback inside getExternalStorage opens the camera itself.
            if (getExternalStorage()) {
                PictureSelector.create(this)
                        .openCamera(SelectMimeType.ofImage())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // An empty or missing result returns before the count is raised,
                                // so a cancelled capture leaves uploadFileCount unchanged.
                                if (result == null || result.size() == 0) return;
                                uploadFileCount++;
                                // The photo's real path goes through APPUtils.drawTextToBitmap,
                                // and the path it returns is what setImageTime adds to dataList.
                                String realPath = APPUtils.drawTextToBitmap(TaskFinishActivity.this, result.get(0).getRealPath());
                                setImageTime(TaskFinishActivity.this, realPath, dataList, imageAdapter);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } else if (!"000000".equals(path)) {
            // Any real photo opens the viewer with the whole list and the tapped index;
            // onActivityResult handles the 1011 reply.
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Returns at once with the current cameraStorage value, while the dialog and the permission
     * request finish later. When the agree button finds the permission already granted it only
     * sets the flag, so the user taps the add slot again to reach the camera.
     */
    private boolean getExternalStorage() {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(TaskFinishActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result == null || result.size() == 0) return;
                                                    uploadFileCount++;
                                                    String realPath = APPUtils.drawTextToBitmap(TaskFinishActivity.this, result.get(0).getRealPath());
                                                    setImageTime(TaskFinishActivity.this, realPath, dataList, imageAdapter);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // When the user chose never to be asked again, the app's
                                    // permission settings page is opened; in both cases the flag
                                    // is cleared and a toast is shown.
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(TaskFinishActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(TaskFinishActivity.this, "相册权限被拒绝");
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
     * Same flow as getExternalStorage but for the camera permission, and it writes the same
     * cameraStorage flag, so each helper's result can overwrite the other's.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(TaskFinishActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result == null || result.size() == 0) return;
                                                    uploadFileCount++;
                                                    String realPath = APPUtils.drawTextToBitmap(TaskFinishActivity.this, result.get(0).getRealPath());
                                                    setImageTime(TaskFinishActivity.this, realPath, dataList, imageAdapter);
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
                                        XXPermissions.startPermissionActivity(TaskFinishActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(TaskFinishActivity.this, "相机权限被拒绝");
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
        String url = (String) parent.getItemAtPosition(position);
        // A long press on the add slot does nothing, so the count never drops for it; a photo is
        // removed by its position and the count goes down by one.
        if (!"000000".equals(url)) {
            dataList.remove(position);
            uploadFileCount--;
            // The add slot is appended again if it was missing, for example when the list was
            // full.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves the grid as it was; otherwise the list returned by the viewer
        // replaces it completely.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> imgUrls = data.getStringArrayListExtra("imgUrl");
            if (imgUrls != null) {
                dataList.addAll(imgUrls);
            }
            // The count is taken before the add slot is appended; for example three returned
            // photos give uploadFileCount 3 and a list of four entries.
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }


    /**
     * Appends the given paths after taking out the add slot, then puts the add slot back unless
     * the list then holds exactly 6 entries; for example 4 existing photos plus 2 new ones leave 6
     * and no add slot.
     */
    private void replaceImageList(List<String> path) {
        // The count grows by the size of the given list.
        uploadFileCount += path.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(path);
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }
}
