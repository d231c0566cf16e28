/*
 * Collects an inspection result (a business category from a server dictionary, a deadline date,
 * acceptance and rectification staff, remarks and photos) and posts it to the server. The "type"
 * extra decides the screen label and when photos are required: "plan" always needs them, and
 * "temp" needs them only once the problem box is checked. initView wires the views and requests
 * the dictionary, whose reply preselects the first business. On OK the form is validated, dataList
 * is copied into baseImgList and the inherited startUpImage runs; endUpImg then calls submitInfo,
 * and onTextSuccess routes both replies by request code. dataList holds photo paths plus a
 * "000000" entry that the grid treats as its add tile; after edits the code re-adds it, except
 * when a gallery batch fills the list to six entries.
 */
package com.quanotra.skxwy.activity.quality;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 临时巡查，日常巡查
 */
public class QualityAddTemporaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
    /**
     * ll_prolem is visible only while cb_pass is checked, and holds the rectification fields.
     */
    private LinearLayout ll_prolem, ll_person_choose, ll_inside_person, ll_acceptance_person_choose;
    private EditText edt_result;
    private CheckBox cb_pass;
    private Calendar calendar;
    private String reformTime;
    private EditText edit_details;
    /**
     * Counts photos added. It rises by one per camera shot and by the batch size per gallery pick,
     * and falls by one per long-press removal. onItemClick opens a picker only while it is below
     * uploadMaxCount.
     */
    private int uploadFileCount = 0;
    /**
     * The two staff-picker codes let onActivityResult tell the rectification choice from the
     * acceptance choice; both launch the same ApproveStaffChooseActivity.
     */
    private static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
    private static final int CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE = 10001;
    /**
     * HTTP request tag; TextHandler passes it back as "what" so onTextSuccess can tell a submit
     * reply from a dictionary reply.
     */
    private static final int ADD_QUALITY_CHECK_CODE = 1;
    /**
     * Rectification person. Required only when problemFlag is "1", and sent as personUser only
     * when set.
     */
    private Staff chooseStaff;
    /**
     * Acceptance person. The btn_ok check rejects null before the upload starts, and submitInfo
     * relies on that because it dereferences this without a check.
     */
    private Staff acceptanceChooseStaff;
    /**
     * Compared with uploadFileCount in onItemClick to stop the add tile from opening a picker.
     */
    private int uploadMaxCount = 9;
    /**
     * Holds an empty string until the dictionary response preselects its first item, so the
     * btn_ok check on it fails until a business is set.
     */
    private String chooseBelong = "";
    /**
     * Read from the intent. "plan" and "temp" are the values the code branches on; any other value
     * gets the temporary-inspection label and no photo requirement.
     */
    private String type;
    private static final int GET_BUSI_BELONG_COSE = 2;
    /**
     * Raw dictionary items from the GET_BUSI_BELONG_COSE reply; mBelongList is built from them.
     */
    private List<DictItem> belongList;
    private TextView tv_reform_time;
    private TextView tv_inside_name,tv_acceptance_inside_name;
    private ImageView iv_inside_head,iv_acceptance_inside_head;
    /**
     * String flag, "1" while cb_pass is checked and "0" otherwise. It is sent as problemFlag and
     * switches the extra validation on OK.
     */
    private String problemFlag = "0";
    /**
     * Popup entries whose ids are dictionary item codes. The list stays empty until the dictionary
     * reply arrives, and the attribute row refuses to open while it is empty.
     */
    private List<SelectorInfo> mBelongList;
    private TextView tv_photo_upload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quality);
        // type must be set before initView, which uses it for the task label and the photo-upload
        // hint.
        type = getIntent().getStringExtra("type");
        // Captured once and never updated, so the date picker always opens on the day the screen
        // was created, not on the last chosen date.
        calendar = Calendar.getInstance();
        initView();
    }

    /**
     * Binds views and listeners, seeds the image grid, sets the default deadline, and finally
     * starts the dictionary request.
     */
    private void initView(){
        TextView tvTitle = findViewById(R.id.id_title_center);
        // Any type other than "plan" is shown as a temporary inspection.
        String taskType = "plan".equals(type) ? "日常巡查":"临时巡查";
        $TextView(R.id.tv_task_type).setText(taskType);
        tvTitle.setText("录入结果");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        GridViewViewForScrollView gv_imagelist = findViewById(R.id.gv_imagelist);
        Button btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        // Seeds the grid with the add tile so an empty list still offers a way to add photos.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        LinearLayout ll_attribute = $LinearLayout(R.id.ll_attribute);
        ll_attribute.setOnClickListener(this);

        LinearLayout ll_choose_time = $LinearLayout(R.id.ll_choose_time);
        ll_choose_time.setOnClickListener(this);

        tv_reform_time = $TextView(R.id.tv_reform_time);
        TextView tv_attribute = $TextView(R.id.tv_attribute);
        edit_details = $EditText(R.id.edit_details);
        // The deadline defaults to today, so a form can be submitted without opening the date
        // picker.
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
        // The hint mirrors the OK validation: "plan" always requires photos, while other types
        // start with the optional hint.
        if ("plan".equals(type)){
            tv_photo_upload.setText("图片上传");
        }else{
            tv_photo_upload.setText("图片上传（可不传）");
        }
        // Both person rows open the same staff chooser; only the request code tells the results
        // apart.
        ll_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityAddTemporaryActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });

        ll_acceptance_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityAddTemporaryActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE);
            }
        });

        ll_prolem = $LinearLayout(R.id.ll_prolem);
        edt_result = $EditText(R.id.edt_result);
        cb_pass = findViewById(R.id.cb_pass);
        // Checking the box makes the rectification section and photos required. Unchecking
        // restores the optional photo hint only for "temp", since "plan" photos stay required.
        cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    problemFlag = "1";
                    ll_prolem.setVisibility(View.VISIBLE);
                    tv_photo_upload.setText("图片上传");
                }else{
                    problemFlag = "0";
                    ll_prolem.setVisibility(View.GONE);
                    if ("temp".equals(type)){
                        tv_photo_upload.setText("图片上传（可不传）");
                    }
                }
            }
        });

        //1、先获取数据字典
        getBelong();
    }

    /**
     * Sends the request only when a user is cached. Otherwise no request goes out, mBelongList
     * stays empty, the attribute row only shows a loading toast, and OK is refused for an empty
     * chooseBelong.
     */
    private void getBelong(){
        if(null != APPCache.user){
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam paramBody = new JsonParam();
            paramBody.put("DictType", "Check_busi");
            // The dictionary type name travels inside the simpleArgs JSON body, beside the token,
            // which is a plain request parameter.
            params.put("simpleArgs", paramBody);

            // TextHandler carries GET_BUSI_BELONG_COSE so the reply lands in the dictionary branch
            // of onTextSuccess.
            HttpClientUtils.newClient().post("https://app.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_BUSI_BELONG_COSE, this));
        }
    }

    /**
     * Called only from endUpImg, after the inherited image upload finishes. It assumes the OK
     * checks have passed and that APPCache.user is set.
     */
    private void submitInfo(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam paramBody = new JsonParam();
        // xqId is passed straight through from the launching intent.
        paramBody.put("xqId", getIntent().getStringExtra("xqId"));
        paramBody.put("busiBelong", chooseBelong);
        paramBody.put("finishDate", reformTime);
        paramBody.put("problemFlag", problemFlag);
        paramBody.put("taskType", type);
        // Always sent. The null check for it is done in onClick before the upload starts.
        paramBody.put("responsPerson", acceptanceChooseStaff.getStaffId());
        // On the no-problem path the rectification person may be unset, so personUser is left out
        // entirely rather than sent empty.
        if (chooseStaff != null){
            paramBody.put("personUser", chooseStaff.getStaffId());
        }
        // remark takes the result text and zgRemark takes the rectification requirement; both are
        // trimmed.
        paramBody.put("remark", edt_result.getText().toString().trim());
        paramBody.put("zgRemark", edit_details.getText().toString().trim());
        params.put("simpleArgs", paramBody);
        // baseNetList is an inherited list; imgList is added only when it has entries.
        if (baseNetList != null && baseNetList.size() > 0){
            params.put("imgList", JsonList.toJsonList(baseNetList));
        }

        // The reply comes back tagged ADD_QUALITY_CHECK_CODE.
        HttpClientUtils.newClient().post("https://app.example/rest/qa/check/add", params, new TextHandler(ADD_QUALITY_CHECK_CODE, this));
    }

    /**
     * Picking an entry stores its id (the dictionary item code) in chooseBelong and shows its
     * name. Nothing happens while the list is empty.
     */
    private void showChoosePopupWindow(){
        if (mBelongList != null && mBelongList.size()>0){
            PopupSelectWindow.showItem(this, mBelongList, new PopupSelectWindow.OnSelectItemListener() {
                @Override
                public void selectedData(String id, String name, int type) {
                    chooseBelong = id;
                    $TextView(R.id.tv_attribute).setText(name);
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // Checks run in order and the first failure shows its toast and returns, so the
                // user sees one message at a time.
                if (TextUtils.isEmpty(chooseBelong)){
                    showShortToast("请选择巡检业务");
                    return;
                }
                if (acceptanceChooseStaff == null){
                    showShortToast("请选择验收责任人");
                    return;
                }
                // Only a flagged problem requires a rectification person and a requirement text.
                if (("1").equals(problemFlag)){
                    if (chooseStaff == null){
                        showShortToast("请选择整改责任人");
                        return;
                    }
                    if (TextUtils.isEmpty(edit_details.getText().toString().trim())){
                        showShortToast("请输入整改要求描述");
                        return;
                    }
                }
                // Photos are required for "plan", or for "temp" with a problem. Example: type
                // "temp" with flag "0" skips the check, so a list holding only the tile can be
                // submitted.
                if ("plan".equals(type)||("1".equals(problemFlag) && "temp".equals(type))){
                    // A list that is empty or holds only the tile has no photos. Example:
                    // ["000000"] is rejected, while ["/a.jpg","000000"] passes.
                    if ((dataList.contains("000000") && dataList.size() == 1) || (dataList.size() == 0)){
                        showShortToast("请上传照片后提交");
                        return;
                    }
                }
                // The whole grid list, tile entry included, is handed to the inherited upload;
                // endUpImg continues to submitInfo once it is done.
                baseImgList.clear();
                baseImgList.addAll(dataList);
                startUpImage();
                break;
            case R.id.ll_attribute:
                if (mBelongList != null && mBelongList.size()>0){
                    showChoosePopupWindow();
                }else{
                    showShortToast("数据正在加载");
                    return;
                }
                break;
            case R.id.ll_choose_time:
                // Built with a null date listener; the positive button is replaced so the date is
                // read from the picker only when confirmed.
                DatePickerDialog datePicker = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker customerDatePicker = ((DatePickerDialog) dialog).getDatePicker();
                        // DatePicker months are zero-based, hence the +1. The text goes through
                        // DateTimeHelper with the yyyy-MM-dd pattern before it is stored in
                        // reformTime and shown.
                        String time = DateTimeHelper.formatDate(DateTimeHelper.formatString(customerDatePicker.getYear() + "-" + (customerDatePicker.getMonth()+1) + "-" + customerDatePicker.getDayOfMonth(), "yyyy-MM-dd"), "yyyy-MM-dd");
                        reformTime = time;
                        tv_reform_time.setText(time);
                    }
                });
                datePicker.show();
                break;
        }
    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        submitInfo();
    }

    @Override
    public void onTextSuccess(int what, Header[] headers, String responseString) {
        super.onTextSuccess(what, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList resultList;
        switch(what){
            case ADD_QUALITY_CHECK_CODE:
                // A wildcard ResultList is enough because only the code and message are read.
                resultList = gson.fromJson(responseString,new TypeToken<ResultList<?>>(){}.getType());
                // Code 1 returns RESULT_OK to the caller and closes the screen. Code -3 broadcasts
                // ACTION_LINKLIST with tab "close" and closes. Any other code shows the server
                // message and keeps the form open.
                if(resultList.getResultCode() == 1){
                    dismissProgressDialog();
                    showShortToast("上传成功");
                    setResult(RESULT_OK);
                    finish();
                }else if(resultList.getResultCode() == -3){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_BUSI_BELONG_COSE:
                // Each DictItem becomes a SelectorInfo of (itemCode, itemName) for the popup.
                resultList = gson.fromJson(responseString,new TypeToken<ResultList<DictItem>>(){}.getType());
                if(resultList.getResultCode() == 1){
                    belongList = resultList.getResultList();
                    for (DictItem item:belongList){
                        mBelongList.add(new SelectorInfo(item.getItemCode(),item.getItemName()));
                    }

                    // Preselects the first entry, so chooseBelong becomes non-empty as soon as a
                    // non-empty dictionary arrives and the OK check on it can pass.
                    if (mBelongList.size()>0){
                        chooseBelong = mBelongList.get(0).getId();
                        $TextView(R.id.tv_attribute).setText(mBelongList.get(0).getName());
                    }

                }
                else if(resultList.getResultCode() == -3){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(resultList.getResultMsg());
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int what, Header[] headers, String responseString, Throwable e) {
        super.onTextFailure(what, headers, responseString, e);
        dismissProgressDialog();
        showShortToast("提交失败");
        // Puts the add tile back if it was missing, for example when a gallery batch left the list
        // at six entries.
        if (!dataList.contains("000000")){
            dataList.add("000000");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String item = (String) adapterView.getItemAtPosition(i);
        if("000000".equals(item) && uploadFileCount < uploadMaxCount){
            if ("plan".equals(type)){
                // Returns true at once only when storage permission is already granted. Otherwise
                // a consent dialog is shown and the camera is opened from the grant callback
                // instead.
                if(getExternalStorage(1)){
                    PictureSelector.create(this)
                            .openCamera(SelectMimeType.ofImage())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    if (result != null && result.size() != 0) {//这个result就是你拍照的
                                        uploadFileCount++;
                                        // The shot is redrawn by APPUtils.drawTextToBitmap, and
                                        // the new path is handed with the list and adapter to the
                                        // inherited setImageTime.
                                        String imagePath = APPUtils.drawTextToBitmap(QualityAddTemporaryActivity.this, result.get(0).getRealPath());
                                        setImageTime(QualityAddTemporaryActivity.this, imagePath, dataList, imageAdapter);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }else {
                showPictureDailog(QualityAddTemporaryActivity.this,true,dataList);
            }

        }
        // The viewer gets the whole list, tile entry included, and the tapped position. Its result
        // comes back under 1011.
        if(!"000000".equals(item)){//显示大图
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl",dataList);
            intent.putExtra("position",i);
            startActivityForResult(intent, 1011);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PERSON_REQUEST_CODE) {
                if (data != null) {
                    // The chooser returns a Serializable Staff under "choose_staff". Its icon,
                    // name and text_6 colour replace the placeholder row.
                    Staff name = (Staff) data.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(name.getIcon(), iv_inside_head);
                    tv_inside_name.setText(name.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    chooseStaff = name;
                }
            }else if (requestCode == CHOOSE_ACCEPTANCE_PERSON_REQUEST_CODE){
                if (data != null) {
                    Staff name = (Staff) data.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(name.getIcon(), iv_acceptance_inside_head);
                    tv_acceptance_inside_name.setText(name.getStaffName());
                    tv_acceptance_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    acceptanceChooseStaff = name;
                }
            }
        }
        // The viewer returns the surviving paths. The list is rebuilt from them and the tile is
        // appended last, so it stays the final grid cell.
        if(requestCode == 1011){
            if(null != data){
                dataList.clear();
                ArrayList<String> imgList = data.getStringArrayListExtra("imgUrl");
                if(null != imgList){
                    dataList.addAll(imgList);
                }
                dataList.add("000000");
                imageAdapter.update(dataList);
            }
        }
    }
    /**
     * Appends freshly picked paths. The add tile is removed first so it stays last, then re-added
     * unless the list has exactly 6 entries. Example: 2 photos plus 3 picked gives 5, so the tile
     * returns as a sixth entry. uploadFileCount grows by the size of this batch.
     */
    private void loadAdpater(List<String> picPathList){
        uploadFileCount += picPathList.size();
        if (dataList.contains("000000")){
            dataList.remove("000000");
        }
        dataList.addAll(picPathList);
        if (dataList.size()!= 6){
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        String item = (String) adapterView.getItemAtPosition(i);
        if(!"000000".equals(item)){
            dataList.remove(i);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }
    /**
     * Dialog items map by index: 0 takes a photo, 1 opens the gallery, and 2 ("取消") matches no
     * case, so the dialog just closes. The dataList here is the list that onItemClick passes in,
     * the activity's own list.
     */
    private void showPictureDailog(Context context, boolean showCamera, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
            switch (which) {
                case 0:
                    // Same storage gate as the "plan" camera path; type 1 makes the grant callback
                    // open the camera.
                    if (getExternalStorage(1)){
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result != null && result.size() != 0) {//这个result就是你拍照的
                                            uploadFileCount++;
                                            String imagePath = APPUtils.drawTextToBitmap(QualityAddTemporaryActivity.this, result.get(0).getRealPath());
                                            setImageTime(QualityAddTemporaryActivity.this, imagePath, dataList, imageAdapter);
                                        }
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    break;
                case 1:
                    // canChoosePhone is an inherited flag that decides whether gallery picking is
                    // offered at all.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)){
                            // Caps the batch so photos never exceed six. The tile is not a photo,
                            // so its slot is added back. Example: 2 photos plus the tile gives
                            // size 3, then 6 - 3 + 1 = 4, for a total of 6.
                            int maxSelectNum = 6 - dataList.size();
                            if (dataList.contains("000000")) {
                                maxSelectNum += 1;
                            }
                            PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(maxSelectNum)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE) // 多选 or 单选
                                    .setImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // baseImgList is reused as a buffer for the redrawn
                                            // paths before they go to loadAdpater. OK clears it
                                            // again before the upload, so the two uses do not mix.
                                            baseImgList.clear();
                                            if (result != null && result.size() != 0) {
                                                for (LocalMedia media : result) {
                                                    String imagePath = APPUtils.drawTextToBitmap(QualityAddTemporaryActivity.this, media.getRealPath());
                                                    baseImgList.add(imagePath);
                                                }
                                                if (null != baseImgList && !baseImgList.isEmpty()) {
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
     * Hold the last permission outcome; the two getters return these fields.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;

    /**
     * When storage is already granted it returns true. Otherwise it shows the consent dialog and
     * returns whatever externalStorage holds at that moment. The grant callback then sets the
     * field and opens the gallery for typ 2, or the camera for any other typ.
     */
    private boolean getExternalStorage(int typ) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                // If permission was granted in the meantime, only the flag is set and no picker is
                // opened from this branch.
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    if (typ == 2) {
                                        // Same six-photo cap as the dialog's gallery path, applied
                                        // once the permission is granted.
                                        int maxSelectNum = 6 - dataList.size();
                                        if (dataList.contains("000000")) {
                                            maxSelectNum += 1;
                                        }
                                        PictureSelector.create(QualityAddTemporaryActivity.this).openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxSelectNum)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE) // 多选 or 单选
                                                .setImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if (result != null && result.size() != 0) {
                                                            for (LocalMedia media : result) {
                                                                String imagePath = APPUtils.drawTextToBitmap(QualityAddTemporaryActivity.this, media.getRealPath());
                                                                baseImgList.add(imagePath);
                                                            }
                                                            if (null != baseImgList && !baseImgList.isEmpty()) {
                                                                loadAdpater(baseImgList);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(QualityAddTemporaryActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result != null && result.size() != 0) {//这个result就是你拍照的
                                                            uploadFileCount++;
                                                            String imagePath = APPUtils.drawTextToBitmap(QualityAddTemporaryActivity.this, result.get(0).getRealPath());
                                                            setImageTime(QualityAddTemporaryActivity.this, imagePath, dataList, imageAdapter);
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
                                    // When the user chose never to be asked again, the system
                                    // permission settings page is opened. In both cases the flag
                                    // is cleared and a denial toast is shown.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(QualityAddTemporaryActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(QualityAddTemporaryActivity.this, "相册权限被拒绝");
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
     * Same consent pattern as getExternalStorage but for the CAMERA permission. On grant it sets
     * cameraStorage and opens the camera directly, adding the shot the same way as the other
     * camera paths.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    PictureSelector.create(QualityAddTemporaryActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result != null && result.size() != 0) {//这个result就是你拍照的
                                                        uploadFileCount++;
                                                        String imagePath = APPUtils.drawTextToBitmap(QualityAddTemporaryActivity.this, result.get(0).getRealPath());
                                                        setImageTime(QualityAddTemporaryActivity.this, imagePath, dataList, imageAdapter);
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // A permanent denial sends the user to the permission settings
                                    // page. Either way the flag is cleared and "相机权限被拒绝" is shown.
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(QualityAddTemporaryActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(QualityAddTemporaryActivity.this, "相机权限被拒绝");
                                }
                            });
                }
            });
        } else {
            cameraStorage = true;
        }
        return cameraStorage;
    }
}
