/*
 * Lets a user record a renovation patrol for one room and submit it. onCreate builds the views and
 * then requests the check items; onTextSuccess fills patrolItemList and patrolId from that reply.
 * History patrols come from the intent and can have their status changed through a popup. Photos
 * are added to a grid backed by dataList, which keeps a "000000" entry for adding more. On
 * confirm, MyThread uploads the photos, mHandler calls submitInfo on the main thread, and
 * onTextSuccess handles the submit reply, telling the two replies apart by the flag given to
 * TextHandler.
 */
package com.quanotra.skxwy.activity.renovation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.RenoCheItemAdapter;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.HomeDetails;
import com.quanotra.skxwy.entity.RenovaCheckItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, grid-item and upload callback, and receives both HTTP replies through
 * onTextSuccess and onTextFailure.
 */
public class InspectionInputActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * Flags handed to TextHandler so onTextSuccess can tell the submit reply from the check-item
     * reply; the two values must stay distinct.
     */
    private static final int SUBMIT_ACCEPT_CODE = 1;//提交
    private static final int RENO_CHECK_ITEM_CODE = 2;//验收项

    private ListView lv_pro_list;
    private ListView lv_check_list;
    private RenoCheItemAdapter checkAdapter;
    private GridViewViewForScrollView gv_imagelist;
    /**
     * Number of photos the grid treats as chosen: each camera shot adds one, loadAdpater resets it
     * to the grid's photo total, a long-press removal subtracts one, and onItemClick compares it
     * with uploadMaxCount.
     */
    private int uploadFileCount = 0;
    /**
     * onItemClick opens the source dialog only while uploadFileCount is below this; once the count
     * is 9, tapping the "000000" entry opens the preview screen instead.
     */
    private int uploadMaxCount = 9;//最多可以上传的照片数量
    /**
     * History patrols from the intent, kept only when their status is "1" or "2"; the popup can
     * change a status, and every entry is sent back as hisPatrolList.
     */
    private List<HomeDetails.Patrol> proList = new ArrayList<>();
    private LinearLayout ll_history_pro;
    private ProAdapter adapter;
    /**
     * Sent as ifError. While it is "1", onClick requires a description of at most 300 characters.
     */
    private String ifError = "0";//1是有隐患
    /**
     * Only the stop-section checkbox changes it, and that listener is attached only for status
     * "4", so in every other case "0" is submitted.
     */
    private String ifReturnWork = "0";//是否恢复施工，1代表是，0或者空是不是
    private EditText et_details;
    private CheckBox cb_if_erro;
    /**
     * Written on the upload thread from OSSUitls.asyncUploadFiles and read by submitInfo; when it
     * is null or empty, no imgList parameter is sent.
     */
    private List<String> netPaths;//网络路径
    /**
     * Taken from the getPatrolItems reply; it stays null until that reply arrives, and submitInfo
     * sends whatever value it holds.
     */
    private String patrolId;
    private String roomName;//房屋编号
    /**
     * The same list object is shared with checkAdapter, so it is filled with addAll and edited in
     * place rather than replaced.
     */
    private List<RenovaCheckItem.PatrolItem> patrolItemList;
    /**
     * Last known permission outcomes. Both the synchronous checks and the later permission
     * callbacks set them, and getExternalStorage and getCamera return them.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info_input);
        // initView must run before the request, because the reply handler writes into
        // patrolItemList and checkAdapter, which initView creates.
        initView();
        getCheckItem();
    }

    /**
     * Posts the zxId from the intent to getPatrolItems; the reply arrives in onTextSuccess under
     * RENO_CHECK_ITEM_CODE.
     */
    private void getCheckItem() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // APPCache.user is dereferenced directly, so a user must be cached before this screen
        // opens; submitInfo relies on the same token.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/zx/busiZx/getPatrolItems", params, new TextHandler(RENO_CHECK_ITEM_CODE, this));
    }

    private void initView() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras. A
        // missing proList key gives null and leaves proList empty.
        List<HomeDetails.Patrol> listTemp = (List<HomeDetails.Patrol>) getIntent().getExtras().getSerializable("proList");
        if (listTemp != null) {
            for (HomeDetails.Patrol proInfo : listTemp) {
                // Example: incoming statuses "1", "4", "2" keep the first and third patrols and
                // drop the "4".
                if ("1".equals(proInfo.getStatus()) || "2".equals(proInfo.getStatus())) {
                    proList.add(proInfo);
                }
            }
        }

        TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
        tv_title_center.setText("巡查信息录入");
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_title_left);
        btn_back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);//返回按钮
        roomName = getIntent().getStringExtra("roomName");
        $TextView(R.id.tv_roomName).setText(roomName);

        //变更历史列表
        ll_history_pro = $LinearLayout(R.id.ll_history_pro);
        lv_pro_list = $ListView(R.id.lv_pro_list);
        // With no history patrols, the whole history block is hidden and adapter is never created;
        // its other use, in showChoosePopupWindow, is reached only from its own rows.
        if (proList != null && proList.size() > 0) {
            adapter = new ProAdapter();
            lv_pro_list.setAdapter(adapter);
        } else {
            ll_history_pro.setVisibility(View.GONE);
        }

        gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        cb_if_erro = (CheckBox) findViewById(R.id.cb_if_erro);
        // The listener reads et_details only when the user toggles the box, and by then et_details
        // has been assigned a few lines below.
        cb_if_erro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ifError = "1";
                    // The hint tells the user whether a description is needed; onClick enforces
                    // the same rule on submit.
                    et_details.setHint("巡查描述");
                } else {
                    ifError = "0";
                    et_details.setHint("巡查描述（非必填)");
                }
            }
        });
        et_details = $EditText(R.id.et_details);
        $Button(R.id.btn_ok).setOnClickListener(this);

        // The grid starts with one "000000" entry. Tapping it opens the photo source dialog, and
        // the code keeps it as the last element while there is room.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(InspectionInputActivity.this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        // Status "4" shows the stop time and the resume checkbox; any other value hides that
        // section.
        String zxStatus = getIntent().getStringExtra("zxStatus");
        CheckBox tv_return_work = (CheckBox) findViewById(R.id.tv_return_work);
        if ("4".equals(zxStatus)) {//暂停
            $LinearLayout(R.id.ll_stop).setVisibility(View.VISIBLE);
            $TextView(R.id.tv_stop_time).setText(getIntent().getStringExtra("stopTime"));
            tv_return_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ifReturnWork = "1";
                    } else {
                        ifReturnWork = "0";
                    }
                }
            });
        } else {
            $LinearLayout(R.id.ll_stop).setVisibility(View.GONE);
        }

        lv_check_list = $ListView(R.id.lv_check_item_list);
        // Starts empty; the check-item reply fills it in place.
        patrolItemList = new ArrayList<>();
        checkAdapter = new RenoCheItemAdapter(this, patrolItemList);
        lv_check_list.setAdapter(checkAdapter);
        initEvent();
    }

    /**
     * The adapter reports a row position and the new checked state, and the value is stored as "1"
     * or "0" on that item, so submitInfo can read it straight from patrolItemList.
     */
    private void initEvent() {
        checkAdapter.setOnChangeQuaListner(new RenoCheItemAdapter.OnChangeQuaListner() {
            @Override
            public void change(int position, Boolean checked) {
                if (checked) {
                    patrolItemList.get(position).setIfQualified("1");
                } else {
                    patrolItemList.get(position).setIfQualified("0");
                }
                // Redraws the rows so each one reflects the value now stored.
                checkAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * MyThread removes the "000000" entry before uploading, so it is restored here; otherwise a
     * failed submit would leave the grid without a way to add photos.
     */
    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseText, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseText, throwable);
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("请求失败");
    }

    /**
     * Gathers the form state into one request: simple fields go in simpleArgs, followed by the
     * uploaded image paths, the history statuses and each check item's result. Only mHandler calls
     * this, after the upload thread has set netPaths.
     */
    public void submitInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        jp.put("ifError", ifError);
        // The description is sent trimmed. When the hazard box is checked, onClick has already
        // rejected empty text and text longer than 300 characters.
        jp.put("patrolDesc", et_details.getText().toString().trim());
        jp.put("ifReturnWork", ifReturnWork);
        jp.put("patrolId", patrolId);
        params.put("simpleArgs", jp);

        if (netPaths != null && netPaths.size() > 0) {
            params.put("imgList", JsonList.toJsonList(netPaths));
        }
        // Each history patrol is sent as its patrolId plus its current status, including any
        // change made in the popup.
        if (proList != null && proList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < proList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("patrolId", proList.get(i).getPatrolId());
                    jsonObject.put("status", proList.get(i).getStatus());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            params.put("hisPatrolList", jsonArray);
        }

        // Each check item carries its patrolId, itemDefId and name. The array is sent only when
        // the server returned at least one item.
        if (patrolItemList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < patrolItemList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("patrolId", patrolItemList.get(i).getPatrolId());
                    jsonObject.put("itemDefId", patrolItemList.get(i).getItemDefId());
                    jsonObject.put("itemDefName", patrolItemList.get(i).getItemDefName());
                    //如果是空就传0
                    if (TextUtils.isEmpty(patrolItemList.get(i).getIfQualified())) {
                        jsonObject.put("ifQualified", "0");
                    } else {
                        jsonObject.put("ifQualified", patrolItemList.get(i).getIfQualified());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            params.put("patrolItemList", jsonArray);
        }

        // The reply comes back to onTextSuccess under SUBMIT_ACCEPT_CODE.
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/zx/busiZx/submitPatrol", params, new TextHandler(SUBMIT_ACCEPT_CODE, this));
    }

    /**
     * Both replies pass through here. The "000000" grid entry is restored first, for the same
     * reason as in onTextFailure, and then the reply is parsed according to the flag. Result code
     * 1 means success; -3 broadcasts ACTION_LINKLIST with tab=close and closes the screen; any
     * other code shows the server message.
     */
    @Override
    public void onTextSuccess(int flag, Header[] headers, String responseText) {
        super.onTextSuccess(flag, headers, responseText);
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        dismissProgressDialog();
        ResultList result;
        Gson gson = new Gson();
        switch (flag) {
            case SUBMIT_ACCEPT_CODE:
                // Only the code and message of the submit reply are read, so the entity type is
                // left unbound.
                result = gson.fromJson(responseText, new TypeToken<ResultList<?>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    showShortToast("提交成功");
                    // RESULT_OK tells the calling screen that a patrol was saved before this one
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getResultCode() == -3) {
                    Intent intentLinkList = new Intent("ACTION_LINKLIST");
                    intentLinkList.putExtra("tab", "close");
                    sendBroadcast(intentLinkList);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case RENO_CHECK_ITEM_CODE:
                result = gson.fromJson(responseText, new TypeToken<ResultList<RenovaCheckItem>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    // A null entity is ignored, which leaves the check list empty and patrolId
                    // null for the later submit.
                    RenovaCheckItem renovaCheckItem = (RenovaCheckItem) result.getResultEntity();
                    if (renovaCheckItem != null) {
                        patrolId = renovaCheckItem.getPatrolId();
                        // The rows are added into the list checkAdapter already holds, so
                        // notifyDataSetChanged is enough to show them.
                        patrolItemList.addAll(renovaCheckItem.getPatrolItemList());
                        checkAdapter.notifyDataSetChanged();
                        // Hides the list when the server returned no items.
                        if (patrolItemList.size() == 0) {
                            lv_check_list.setVisibility(View.GONE);
                        }
                    }
                } else if (result.getResultCode() == -3) {
                    Intent intentLinkList = new Intent("ACTION_LINKLIST");
                    intentLinkList.putExtra("tab", "close");
                    sendBroadcast(intentLinkList);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The description is required and length-checked only when the hazard box is
                // checked. For example, 400 characters pass when the box is unchecked but are
                // rejected when it is checked.
                if (cb_if_erro.isChecked() && TextUtils.isEmpty(et_details.getText().toString().trim())) {
                    showShortToast("请填写巡查描述");
                    return;
                }
                if (cb_if_erro.isChecked() && et_details.getText().toString().trim().length() > 300) {
                    showShortToast("巡查描述不得超过300字");
                    return;
                }
                //开启线程上传图片，上传成功后上传数据
                showProgressDialog("", false);
                new MyThread().start();
                break;
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    /**
     * Tapping the "000000" entry while uploadFileCount is below uploadMaxCount opens the source
     * dialog. Any other tap, including that entry once the count reaches the maximum, opens
     * UpImageShowActivity with the full list and the tapped index. Its result returns under
     * request code 1011.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("000000".equals((String) parent.getItemAtPosition(position)) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * 显示选择对话框
     *
     * @param mContext
     * @param iscamera
     */
    @SuppressLint("NewApi")
    private void showPictureDailog(Context mContext, final boolean iscamera, ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] str = {"拍摄照片", "选择照片", "取消"};
        builder.setItems(str, (dialog, which) -> {
            // Index 2 (cancel) has no case, so choosing it just closes the dialog.
            switch (which) {
                case 0://拍摄
                    // Goes ahead only if getExternalStorage reports permission right now. When
                    // permission has to be requested first, the camera is opened from the grant
                    // callback instead.
                    if (getExternalStorage(1)) {
                        PictureSelector.create(InspectionInputActivity.this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        //非原生相册
                                        if (result != null && result.size() != 0) {
                                            uploadFileCount++;
                                            //图片添加水印
                                            String imagePath = APPUtils.drawTextToBitmap(InspectionInputActivity.this, result.get(0).getRealPath());
                                            setImageTime(InspectionInputActivity.this, imagePath, dataList, imageAdapter);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }
                    break;
                case 1://相册
                    // When canChoosePhone is false, the gallery option shows only a toast.
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // The gallery limit is 6 minus the photos already in the grid, not
                            // counting the "000000" entry. Example: 2 photos plus that entry gives
                            // size 3, so 6 - (3 - 1) = 4 more can be picked.
                            int maxNum = 6;
                            if (dataList.contains("000000")) {
                                maxNum = 6 - (dataList.size() - 1);
                            } else {
                                maxNum = 6 - dataList.size();
                            }
                            PictureSelector.create(InspectionInputActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(maxNum)
                                    .isDisplayCamera(false) // camera in the list shows or not
                                    .setSelectionMode(2) // 多选
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Cleared first so that baseImgList holds only this
                                            // batch when it is handed to loadAdpater.
                                            baseImgList.clear();
                                            // Non-original graph returns
                                            if (result != null && result.size() != 0) {
                                                for (LocalMedia item : result) {
                                                    // Each picked image goes through drawTextToBitmap,
                                                    // and the path that call returns is the one that
                                                    // enters the grid and is later uploaded.
                                                    String imagePath = APPUtils.drawTextToBitmap(InspectionInputActivity.this, item.getRealPath());
                                                    baseImgList.add(imagePath);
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
     * 检查存储权限，授权后打开相机或相册
     */
    private boolean getExternalStorage(int type) {
        // Returns true at once when storage permission is already granted. Otherwise it shows
        // StoragePermissionDialog and returns the current flag immediately. The request starts
        // only after the user agrees, and on grant the callback itself opens the gallery for type
        // 2 or the camera for any other type.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                // If permission was granted while the dialog was open, only the flag is set here
                // and no picker is opened.
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    if (type == 2) {
                                        // Uses the same limit rule as the gallery branch of
                                        // showPictureDailog.
                                        int maxNum = 6;
                                        if (dataList.contains("000000")) {
                                            maxNum = 6 - (dataList.size() - 1);
                                        } else {
                                            maxNum = 6 - dataList.size();
                                        }
                                        PictureSelector.create(InspectionInputActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxNum)
                                                .isDisplayCamera(false) // camera in the list shows or not
                                                .setSelectionMode(2) // 多选
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        // Non-original graph returns
                                                        if (result != null && result.size() != 0) {
                                                            for (LocalMedia item : result) {
                                                                String imagePath = APPUtils.drawTextToBitmap(InspectionInputActivity.this, item.getRealPath());
                                                                baseImgList.add(imagePath);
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
                                        PictureSelector.create(InspectionInputActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        //非原生相册
                                                        if (result != null && result.size() != 0) {
                                                            uploadFileCount++;
                                                            //图片添加水印
                                                            String imagePath = APPUtils.drawTextToBitmap(InspectionInputActivity.this, result.get(0).getRealPath());
                                                            setImageTime(InspectionInputActivity.this, imagePath, dataList, imageAdapter);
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
                                    // never means the user blocked further prompts, so the
                                    // settings page for those permissions is opened; both branches
                                    // clear the flag and show the toast.
                                    if (never) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(InspectionInputActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(InspectionInputActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });
        } else {
            externalStorage = true;
        }
        return externalStorage;
    }

    private boolean getCamera() {
        // Follows the same flow as getExternalStorage, but for the camera permission alone: it
        // returns true at once when granted, and otherwise shows the dialog, makes the request and
        // opens the camera from the grant callback.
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
                                    PictureSelector.create(InspectionInputActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    //非原生相册
                                                    if (result != null && result.size() != 0) {
                                                        uploadFileCount++;
                                                        //图片添加水印
                                                        String imagePath = APPUtils.drawTextToBitmap(InspectionInputActivity.this, result.get(0).getRealPath());
                                                        setImageTime(InspectionInputActivity.this, imagePath, dataList, imageAdapter);
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // never means the system will not prompt again, so the
                                    // settings page is opened instead.
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(InspectionInputActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(InspectionInputActivity.this, "相机权限被拒绝");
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
        // Handles only a RESULT_OK reply to request 1011 from UpImageShowActivity. The grid list
        // is replaced with the returned imgUrl list and the "000000" entry is appended; a null
        // imgUrl leaves only that entry.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1011:
                    if (data != null) {
                        dataList.clear();
                        ArrayList<String> removeData = data.getStringArrayListExtra("imgUrl");
                        if (removeData != null) {
                            dataList.addAll(removeData);
                        }
                        dataList.add("000000");
                        imageAdapter.update(dataList);
                    }
                    break;
            }
        }
    }

    /**
     * Appends a gallery batch after the existing photos and moves the "000000" entry to the end,
     * unless the grid then holds exactly 6 items. Example: 2 photos plus a batch of 3 gives 5
     * photos, a count of 5, and the entry added back; a batch of 4 gives 6 photos and no entry.
     */
    private void loadAdpater(List<String> newlist) {
        // uploadFileCount is set to the total number of photos shown in the grid after this batch.
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(newlist);
        uploadFileCount = dataList.size();
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if ("000000".equals((String) parent.getItemAtPosition(position))) {
            //不操作
        } else {
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    /* 异步上传 */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        }

        @Override
        public void run() {
            super.run();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // netPaths is assigned here, before the message is sent, so submitInfo reads the list
            // produced by this call.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[3]);
            mHandler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submitInfo();
        }
    };

    /**
     * Offers statuses 1, 2 and 4 for one history row. The chosen value is written into that
     * patrol, and the row is redrawn. The row is found by the position captured when it was bound,
     * not by the popup's own index.
     */
    private void showChoosePopupWindow(final int position) {
        List<SelectorInfo> selectorInfos = new ArrayList<>();
        selectorInfos.add(new SelectorInfo("1", "未整改"));
        selectorInfos.add(new SelectorInfo("2", "整改中"));
        selectorInfos.add(new SelectorInfo("4", "整改完成"));
        PopupSelectWindow.showItem(InspectionInputActivity.this, selectorInfos, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String value, String text, int position1) {
                HomeDetails.Patrol pro = proList.get(position);
                pro.setStatus(value);
                proList.set(position, pro);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    //巡查历史状态列表
    class ProAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return proList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return proList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are reused through the ViewHolder tag, so every bind sets the text, the color
            // and both click listeners again, and a reused row never keeps the previous patrol's
            // values.
            if (convertView == null) {
                convertView = View.inflate(InspectionInputActivity.this, R.layout.item_home_check_pro, null);
                holder = new ViewHolder();
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.btn_display_details = (Button) convertView.findViewById(R.id.btn_display_details);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HomeDetails.Patrol pro = getItem(position);
            holder.tv_time.setText(pro.getPatrolDate());
            String zxStatus = pro.getStatus();
            // Any non-empty status that is not 1, 2 or 4 shows 正常 in grey; an empty status shows
            // 请选择.
            if (!TextUtils.isEmpty(pro.getStatus())) {
                holder.tv_status.setText(pro.getStatus());
                holder.tv_status.setTextColor(getResources().getColor(R.color.black_de));
                //1未整改，2整改中，4整改完成
                if ("1".equals(zxStatus)) {
                    holder.tv_status.setText("未整改");
                    holder.tv_status.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(zxStatus)) {
                    holder.tv_status.setText("整改中");
                    holder.tv_status.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(zxStatus)) {
                    holder.tv_status.setText("整改完成");
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.tv_status.setText("正常");
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.tv_status.setText("请选择");
                holder.tv_status.setTextColor(Color.parseColor("#a1a1a1"));
            }
            holder.btn_display_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InspectionInputActivity.this, CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId", pro.getPatrolId());
                    intent.putExtra("roomName", roomName);
                    startActivity(intent);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoosePopupWindow(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's views so getView can skip findViewById when a row is reused.
     */
    class ViewHolder {
        private TextView tv_time;
        private TextView tv_status;
        private Button btn_display_details;
    }
}
