/*
 * Shows a form for acting on one release record in either an approval mode or a goods-release
 * mode, chosen by the "title" intent extra, and posts the decision to the server. Radio buttons
 * set a "1"/"0" result flag for the active mode, and a remark is required only when rejecting. In
 * release mode the user must take photos, kept in the base class's dataList with a "000000" entry
 * marking the add-photo tile. Pressing OK either posts at once in approval mode, or in release
 * mode confirms and calls startUpImage, and the endUpImg override then calls submitApprove. The
 * server reply comes back through onTextSuccess or onTextFailure.
 */
package com.quanotra.skxwy.activity.release;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.quanotra.skxwy.entity.ReleaseDetail;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.dialog.CommomDialog;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, grid item click and long-click listener, so each handler tells
 * events apart by view id or by item value.
 */
public class ReleaseHandleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    /**
     * Request code given to TextHandler; onTextSuccess compares against it to recognise the save
     * reply.
     */
    private static final int SUBMIT_RELEASE_CODE=1;

    private RadioButton rb_adopt,rb_reject;
    private EditText et_remark;
    private Button btn_ok;

    private GridView gv_imagelist;

    /**
     * Starts at "1", so a submission made without touching the radio buttons sends agree; only the
     * radio listeners change it, and only in approval mode.
     */
    private String approveResult = "1";//审核结果标识(0=未同意；1=同意)
    /**
     * Same "1"/"0" scheme for release mode; submitApprove sends whichever of the two flags matches
     * title.
     */
    private String releaseResult = "1";//放行结果标识

    /**
     * Record key read from the intent and sent as releaseId.
     */
    private String id;
    /**
     * Mode selector; every branch compares it with "审核" or "放行", and any other value leaves the OK
     * button doing nothing.
     */
    private String title;

    /**
     * Incremented on each camera result, decremented on long-press removal, and reset to the
     * returned list size in onActivityResult.
     */
    private int uploadFileCount = 0;// 已上传的照片数量
    /**
     * Limit checked in onItemClick: once uploadFileCount reaches 9, tapping the add tile opens
     * nothing.
     */
    private int uploadMaxCount = 9;// 最大可上传的照片数量

    /**
     * Permission outcome written by getExternalStorage and getCamera and returned by them; it is
     * updated inside dialog and permission callbacks, so it can still hold an older value when
     * returned.
     */
    private boolean cameraStorage=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasehandle);
        initView();
    }

    private void initView(){
        // The extras are read before any listener is attached, because every listener reads title.
        id=getIntent().getStringExtra("id");
        title=getIntent().getStringExtra("title");

        TextView tv_title=findViewById(R.id.id_title_center);


        //返回按钮
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);

        rb_adopt=findViewById(R.id.rb_adopt);
        // Only the newly checked state is acted on, so an unchecked event never writes a result
        // flag.
        rb_adopt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (title.equals("审核")){
                        approveResult="1";
                    }else if (title.equals("放行")){
                        releaseResult="1";
                    }
                }
            }
        });
        rb_reject=findViewById(R.id.rb_reject);
        // Rejecting writes "0" to the flag of the active mode, which makes the remark mandatory in
        // onClick.
        rb_reject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (title.equals("审核")){
                        approveResult="0";
                    }else if (title.equals("放行")){
                        releaseResult="0";
                    }
                }
            }
        });

        et_remark=$EditText(R.id.et_remark);

        //图片选择
        gv_imagelist=findViewById(R.id.gv_imagelist);
        // Marker entry for the add tile; the click, long-click, failure and activity-result code
        // all compare items against this exact string.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        //按钮
        btn_ok=$Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        // Approval mode hides the photo grid and its tip, so no photos are involved there. Release
        // mode relabels the result row, the buttons and the remark hint.
        if (title.equals("审核")){//放行条审核
            tv_title.setText("放行条审核");
            gv_imagelist.setVisibility(View.GONE);
            $TextView(R.id.tv_image_tip).setVisibility(View.GONE);
        }else if (title.equals("放行")){//物品放行
            tv_title.setText("物品放行");
            $TextView(R.id.tv_result).setText("放行结果");
            rb_adopt.setText("放行");
            rb_reject.setText("拒绝");
            et_remark.setHint("请输入放行描述(不超过140字)");
        }

        canChoosePhone = false;
    }

    /**
     * 所有点击事件监听
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.id_title_left:
                finish();
                break;

            case R.id.btn_ok:
                // In approval mode, a remark is checked only when rejecting; for example, an empty
                // remark with approveResult "1" goes straight to submitApprove.
                if (title.equals("审核")){
                    if (approveResult.equals("0")){
                        if (TextUtils.isEmpty(et_remark.getText().toString().trim())){
                            showShortToast("请输入审核描述");
                            return;
                        }else if (et_remark.getText().toString().trim().length()>140){
                            showShortToast("审核描述不超过140字");
                            return;
                        }
                    }
                    // The progress dialog is closed again in onTextSuccess or onTextFailure.
                    showProgressDialog("");
                    submitApprove();
                }else if (title.equals("放行")){
                    if (releaseResult.equals("0")){
                        if (TextUtils.isEmpty(et_remark.getText().toString().trim())){
                            showShortToast("请输入放行描述");
                            return;
                        }else if (et_remark.getText().toString().trim().length()>140){
                            showShortToast("放行描述不超过140字");
                            return;
                        }
                    }
                    // With a single entry, such as only the marker, there is no photo yet, so OK
                    // opens the camera instead of submitting. With more entries it asks for
                    // confirmation first.
                    if (dataList.size() == 1) {
                        // getExternalStorage can return false while its permission dialog is still
                        // open; on that path the camera is opened from onGranted instead.
                        if(getExternalStorage()){
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        if (result != null && result.size() != 0) {
                                            // onResult Callback
                                            uploadFileCount++;
                                            // The captured file's real path goes through
                                            // APPUtils.drawTextToBitmap, and the returned path,
                                            // not the raw capture, is what setImageTime receives
                                            // together with dataList and imageAdapter.
                                            String wmPath = APPUtils.drawTextToBitmap(ReleaseHandleActivity.this, result.get(0).getRealPath());
                                            setImageTime(ReleaseHandleActivity.this,wmPath, dataList, imageAdapter);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        }
                    } else if (dataList.size() > 1) {
                        secondaryConfirmation();
                    }

                }
                break;
        }
    }

    /***二次确认弹窗**/
    private void secondaryConfirmation() {
        // On confirm, baseImgList is set to the same dataList object rather than a copy, and
        // startUpImage is called. Submission then continues through endUpImg.
        CommomDialog dialog = new CommomDialog(this, R.style.dialogComment, "请确保已经拍摄车牌及物品照片", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    baseImgList = dataList;
                    startUpImage();
                }
            }
        });
        dialog.setNegativeButton("取消");
        dialog.setPositiveButton("提交");
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        //设置对话框大小
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dialog width is four fifths of the display width: a 1080 px display gives 864 px. The
        // attributes are read after show().
        params.width = getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        dialog.getWindow().setAttributes(params);
    }

    /***监听图片***/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Grid items are path strings, so the marker is recognised by string equality.
        String item = (String) adapterView.getItemAtPosition(position);
        // The marker tile opens the camera only while the photo count is under the limit. Tapping
        // it at the limit does nothing.
        if ("000000".equals(item) && uploadFileCount < uploadMaxCount) {
                // 强制拍照
                if(getExternalStorage()){
                    PictureSelector.create(this)
                            .openCamera(SelectMimeType.ofImage())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    if (result != null && result.size() != 0) {
                                        // onResult Callback
                                        uploadFileCount++;
                                        String wmPath = APPUtils.drawTextToBitmap(ReleaseHandleActivity.this, result.get(0).getRealPath());
                                        setImageTime(ReleaseHandleActivity.this,wmPath, dataList, imageAdapter);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
        } else if (!"000000".equals(item)) {
            // Any other tile opens the viewer with the whole dataList, marker included if present,
            // and the tapped position. The edited list returns under request code 1011 in
            // onActivityResult.
            Intent intent = new Intent(ReleaseHandleActivity.this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }

    }

    /**
     * If storage access is already granted, sets and returns true. Otherwise it shows an
     * explanation dialog and returns the flag's current value at once, without waiting for the
     * user.
     */
    private boolean getExternalStorage(){
        if (!XXPermissions.isGranted(this,Permission.Group.STORAGE)){
            StoragePermissionDialog pd=new StoragePermissionDialog(this);
            pd.show();
            pd.setCanceledOnTouchOutside(false);
            // After the user agrees, a grant that already exists only sets the flag and does not
            // open the camera. Otherwise permission is requested, and on a grant the camera is
            // opened directly from the callback.
            pd.setOnAgreeClickListener(()->{
                if (XXPermissions.isGranted(this,Permission.Group.STORAGE)){
                    cameraStorage=true;
                }else{
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage=true;
                                    PictureSelector.create(ReleaseHandleActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result != null && result.size() != 0) {
                                                        // onResult Callback
                                                        uploadFileCount++;
                                                        String wmPath = APPUtils.drawTextToBitmap(ReleaseHandleActivity.this, result.get(0).getRealPath());
                                                        setImageTime(ReleaseHandleActivity.this,wmPath, dataList, imageAdapter);
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // A permanent denial also opens the system permission settings
                                    // page; both denial branches clear the flag and show the same
                                    // toast.
                                    if (never) {
                                        cameraStorage=false;
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        XXPermissions.startPermissionActivity(ReleaseHandleActivity.this, permissions);
                                    } else {
                                        cameraStorage=false;
                                    }
                                    ToastUtils.showToast(ReleaseHandleActivity.this,"相册权限被拒绝");
                                }
                            });
                }

            });
        }else{
            cameraStorage=true;
        }
        return cameraStorage;
    }

    /**
     * Same flow as getExternalStorage, but for the CAMERA permission, with its own denial toast.
     */
    private boolean getCamera(){
        if (!XXPermissions.isGranted(this,Permission.CAMERA)){
            StoragePermissionDialog pd=new StoragePermissionDialog(this);
            pd.show();
            pd.setCanceledOnTouchOutside(false);
            pd.setOnAgreeClickListener(()->{
                if (XXPermissions.isGranted(this,Permission.CAMERA)){
                    cameraStorage=true;
                }else{
                    XXPermissions.with(this)
                            .permission(Permission.CAMERA)
                            .request(
                                    new OnPermissionCallback() {

                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            cameraStorage=true;
                                            PictureSelector.create(ReleaseHandleActivity.this)
                                                    .openCamera(SelectMimeType.ofImage())
                                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                        @Override
                                                        public void onResult(ArrayList<LocalMedia> result) {
                                                            if (result != null && result.size() != 0) {
                                                                // onResult Callback
                                                                uploadFileCount++;
                                                                String wmPath = APPUtils.drawTextToBitmap(ReleaseHandleActivity.this, result.get(0).getRealPath());
                                                                setImageTime(ReleaseHandleActivity.this,wmPath, dataList, imageAdapter);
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
                                                cameraStorage=false;
                                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                                XXPermissions.startPermissionActivity(ReleaseHandleActivity.this, permissions);
                                            } else {
                                                cameraStorage=false;
                                            }
                                            ToastUtils.showToast(ReleaseHandleActivity.this,"相机权限被拒绝");
                                        }
                                    });
                }

            });
        }else{
            cameraStorage=true;
        }
        return cameraStorage;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The marker tile ignores long presses; any other tile is removed.
        String item = (String) adapterView.getItemAtPosition(i);
        if (!"000000".equals(item)) {
            // Removal is by grid position, which relies on the adapter showing dataList in the
            // same order.
            dataList.remove(i);
            uploadFileCount--;
            // The marker is added back whenever it is missing after a removal, so the add tile
            // reappears.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        // Release mode never calls submitApprove from onClick; this override sends it after the
        // base behaviour has run.
        submitApprove();
    }

    /**
     * 发布提交审核
     */
    private void submitApprove(){
        // Base parameters plus tokenId, which is added only when a user is cached.
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user!=null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        JsonParam jsonParam=new JsonParam();
        jsonParam.put("releaseId",id);
        // The mode decides which result flag and which operationType ("approve" or "process") are
        // sent.
        if (title.equals("审核")){
            jsonParam.put("processResult",approveResult);
            jsonParam.put("operationType", "approve");
        }else if (title.equals("放行")){
            jsonParam.put("processResult",releaseResult);
            jsonParam.put("operationType", "process");

            if (baseNetList != null && baseNetList.size() > 0) {
                // The list's toString with brackets removed gives a comma-separated string: [a, b]
                // becomes "a, b". The field is sent only when the list is non-empty.
                jsonParam.put("tempImgUrls", baseNetList.toString().replace("[", "").replace("]", ""));
            }
        }
        // The trimmed remark is sent in both modes and can be empty when the result is agree.
        jsonParam.put("processInfo",et_remark.getText().toString().trim());
        params.put("simpleArgs",jsonParam);

        String url= "https://www.app-host.example/rest/wy/sr/release/saveRelease";
        // TextHandler carries SUBMIT_RELEASE_CODE back into onTextSuccess or onTextFailure.
        HttpClientUtils.newClient().post(url,params,new TextHandler(SUBMIT_RELEASE_CODE,this));
    }

    @Override
    public void onTextSuccess(int code, Header[] headers, String content) {
        super.onTextSuccess(code, headers, content);
        // Closes the progress dialog shown in onClick, whatever the reply is.
        dismissProgressDialog();
        Gson gson = new Gson();
        if (code == SUBMIT_RELEASE_CODE){
            Type type = new TypeToken<ResultList<ReleaseDetail>>() {
            }.getType();

            ResultList<ReleaseDetail> resultList = gson.fromJson(content, type);
            // Code 1 means success: a toast names the mode and outcome, RESULT_OK goes back to the
            // caller and the activity closes.
            if (resultList.getResultCode() == 1) {
                if (title.equals("审核")){
                    if (approveResult.equals("1")){
                        showShortToast("审核通过");
                    }else if (approveResult.equals("0")){
                        showShortToast("审核驳回");
                    }
                }else if (title.equals("放行")){
                    if (releaseResult.equals("1")){
                        showShortToast("放行通过");
                    }else if (releaseResult.equals("0")){
                        showShortToast("放行拒绝");
                    }
                }
                setResult(RESULT_OK);
                finish();
            }else if (resultList.getResultCode() == -3) {
                // Code -3 sends the "ACTION_LINKLIST" broadcast with tab "close" and leaves this
                // activity open.
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
            } else {
                // Any other code shows the server's own message.
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int code, Header[] headers, String content, Throwable error) {
        super.onTextFailure(code, headers, content, error);
        dismissProgressDialog();
        // Puts the marker back if it is missing, so the grid again offers the add tile after a
        // failed save.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a viewer result, dataList is rebuilt from the returned "imgUrl" list. For example,
        // three returned paths give uploadFileCount 3 and four entries once the marker is
        // appended.
        if (requestCode == 1011 && data != null) {
            dataList.clear();
            ArrayList<String> selectList = data.getStringArrayListExtra("imgUrl");
            if (selectList != null) {
                dataList.addAll(selectList);
            }
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }
}
