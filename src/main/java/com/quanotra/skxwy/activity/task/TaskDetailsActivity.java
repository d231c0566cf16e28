/*
 * Shows one service task's details, loaded by the taskId intent extra, and lets the assigned
 * worker act on it. getDetails posts a request whose text reply reaches onTextSuccess. That method
 * fills the header, customer, out-of-area address, fees, request images, follow-up list and parts
 * list, and decides which actions are offered. The action button opens a bottom popup whose items
 * start the finish, remark, temporary-task, arrival-confirmation or hang-up screens; their results
 * come back through onActivityResult, which either reloads the details or returns RESULT_OK and
 * closes. A camera photo is stamped with the current time on a worker thread and passed through
 * mHandler to the base activity's upload, and the endUpImg override posts the arrival
 * confirmation.
 */
package com.quanotra.skxwy.activity.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.activity.service.ServiceChangeActivity;
import com.quanotra.skxwy.activity.service.ServiceExchangeActivity;
import com.quanotra.skxwy.activity.service.ServiceRemarkActivity;
import com.quanotra.skxwy.adapter.PublicImageListAdapter;
import com.quanotra.skxwy.entity.AddressInfo;
import com.quanotra.skxwy.entity.PartsList;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceBaseInfo;
import com.quanotra.skxwy.entity.ServiceDetails;
import com.quanotra.skxwy.entity.ServiceProcessInfos;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.ToastUtils;
import com.quanotra.skxwy.util.photo.ImageUtil;
import com.quanotra.skxwy.util.photo.WaterMask;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered as the click listener for the title bar, the action button and the popup items, so
 * all of those clicks reach the single onClick below.
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to TextHandler for the details request; onTextSuccess switches on it to
     * parse the reply as ResultList<ServiceDetails>.
     */
    private static final int GET_TASK_DETAILS_CODE = 0;
    /**
     * Request code for the arrival-confirmation post made in endUpImg; a success reply shows a
     * toast and reloads the details.
     */
    private static final int ARRIVE_COMFIRE_CODE = 1;
    private TextView tv_staff_name, tv_telephone, tv_building, tv_time;
    private GridView gv_image_list;
    private Button btn_finish;
    private ListView lv_follow;
    private PopupWindow popupWindow;
    /**
     * beginProcessTime, taskType and taskState are copied from the last loaded base info:
     * beginProcessTime decides which popup items show, and taskType is forwarded to
     * TaskFinishActivity.
     */
    private String beginProcessTime, taskType, undoContent, taskState;
    private ImageView iv_feeback_dot;
    private TextView tv_book_time;
    private LinearLayout ll_service_parts, ll_out_side_service;
    /**
     * Starts empty but is replaced by the server's parts list on each successful load, and that
     * list may be null; PartsAdapter reads this field directly, so the adapter is set only after
     * it is checked.
     */
    private List<PartsList> partsLists = new ArrayList<PartsList>();
    private ListView lv_parts;
    /**
     * Assigned only when the reply has at least one follow-up entry; FollowAdapter reads this
     * field rather than a copy.
     */
    private List<ServiceProcessInfos> mProcessInfos;
    private TextView tv_address_name, tv_address_phone, tv_address;
    /**
     * addressInfo and baseInfo hold the last successful details reply; click and permission
     * handlers read them later, so they stay null until the first load succeeds.
     */
    private AddressInfo addressInfo;
    private ServiceBaseInfo baseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_custom_service_details);
        initView();
    }

    private void initView() {
        // The main content stays hidden until a details reply with result code 1 arrives, so a
        // failed load leaves only the title bar.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);
        $LinearLayout(R.id.ll_fee_result).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.id_title_center)).setText("任务详情");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        // The left title area is routed to onClick, which finishes the activity.
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_staff_name = (TextView) findViewById(R.id.tv_staff_name);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_building = (TextView) findViewById(R.id.tv_building);
        tv_time = (TextView) findViewById(R.id.tv_time);
        $TextView(R.id.tv_status).setVisibility(View.GONE);
        gv_image_list = (GridView) findViewById(R.id.gv_image_list);
        btn_finish = $Button(R.id.btn_finish);
        // Hidden by default; only a details load whose task state is waitProcess shows it, which
        // also means baseInfo is set by the time the popup can open.
        btn_finish.setVisibility(View.GONE);
        btn_finish.setOnClickListener(this);
        lv_follow = $ListView(R.id.lv_follow);
        tv_book_time = $TextView(R.id.tv_book_time);
        ll_service_parts = $LinearLayout(R.id.ll_service_parts);
        lv_parts = $ListView(R.id.lv_parts);
        ll_out_side_service = $LinearLayout(R.id.ll_out_side_service);
        tv_address_name = $TextView(R.id.tv_address_name);
        tv_address_phone = $TextView(R.id.tv_address_phone);
        tv_address = $TextView(R.id.tv_address);
        // Runs last because the reply handler writes into every view looked up above.
        getDetails();
    }

    private void getDetails() {
        // The dialog is dismissed in both onTextSuccess and onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(TaskDetailsActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The task id comes from the launching intent; every later request and child screen reads
        // the same extra, so the activity depends on the launcher supplying it.
        params.put("simpleParam", getIntent().getStringExtra("taskId"));
        String url = "https://service.example/rest/wy/sr/task/getServInfo";
        // The code carried by the TextHandler is what onTextSuccess and onTextFailure receive,
        // which lets one callback pair serve both requests.
        HttpClientUtils.newClient().post(url, params, new TextHandler(GET_TASK_DETAILS_CODE, TaskDetailsActivity.this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; a cancelled child screen leaves this page
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1001 comes from the remark and temporary-task screens, which only add
            // follow-up data, so the page reloads in place instead of closing.
            if (requestCode == 1001) {
                // 新增跟进后刷新
                getDetails();
            } else if (requestCode == 99) {
                // This is the camera capture result, started with request code 99 by the
                // permission callbacks near the end of the class.
                ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                if (result == null || result.size() == 0) {
                    // 取消回调
                    return;
                }
                // Only the first selected item is used; its real path is the file that gets
                // stamped and uploaded.
                String path = result.get(0).getRealPath();

                setImageTime(path);
            } else {
                // Any other request code (1002 finish, 1003 cancel, 103 arrival confirmation, 102
                // hang-up) changes the task's state, so the caller is told RESULT_OK and the page
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 添加路径时间水印
     */
    public void setImageTime(String path) {
        // An empty path means there is nothing to stamp; returning before showProgressDialog also
        // avoids a dialog that no message would dismiss.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        showProgressDialog("");
        // Decoding and redrawing the bitmap runs off the UI thread; the path is handed back
        // through mHandler so the progress dialog and the upload start run on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                WaterMask.WaterMaskParam p = new WaterMask.WaterMaskParam();
                // The watermark text is the current local time to the minute, in the yyyy-MM-dd
                // HH:mm pattern.
                String s = DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm");
                p.txt.add(s);

                Bitmap bit = ImageUtil.getBitmap(path + "");

                WaterMask.draw(TaskDetailsActivity.this, bit, path, p);
                //发信息更新数据
                Message msg = new Message();
                // handleMessage never checks what, so the path in obj is the only part of the
                // message that matters.
                msg.what = 1;
                msg.obj = path;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The handler is created when the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread; as an anonymous inner instance it holds a reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            dismissProgressDialog();
            //上传图片
            String msgStr = (String) msg.obj;
            // The stamped path is added to the base activity's image list before startUpImage is
            // called, so the upload picks it up.
            baseImgList.add(msgStr);
            startUpImage();
        }
    };

    /**
     * 图片处理完毕上传
     */

    @Override
    public void endUpImg() {
        super.endUpImg();
        // Builds the arrival-confirmation request: tokenId as a plain parameter, and a JSON
        // simpleArgs holding taskId plus, when the base activity's uploaded-URL list has entries,
        // the first URL as imgUrl.
        RequestParams params = HttpClientUtils.getBaseRequestParams(TaskDetailsActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam requestParam = new JsonParam();
        requestParam.put("taskId", getIntent().getStringExtra("taskId"));
        // With no uploaded URL the request is still sent, just without imgUrl.
        if (baseNetList != null && baseNetList.size() > 0) {
            requestParam.put("imgUrl", baseNetList.get(0));
        }
        params.put("simpleArgs", requestParam);
        String url = "https://service.example/rest/wy/sr/task/present";
        // Tagged with ARRIVE_COMFIRE_CODE so that onTextSuccess reloads the details on success.
        HttpClientUtils.newClient().post(url, params, new TextHandler(ARRIVE_COMFIRE_CODE, TaskDetailsActivity.this));
    }

    @Override
    public void onTextSuccess(int reqCode, Header[] heads, String rsp) {
        super.onTextSuccess(reqCode, heads, rsp);
        Gson gson = new Gson();
        // Dismissed before parsing so the dialog goes away for every request code and every result
        // code.
        dismissProgressDialog();
        ResultList<ServiceDetails> data;
        switch (reqCode) {
            case GET_TASK_DETAILS_CODE:
                // A TypeToken keeps the generic ServiceDetails type, which Gson would otherwise
                // lose to type erasure.
                data = gson.fromJson(rsp, new TypeToken<ResultList<ServiceDetails>>() {
                }.getType());
                // Result code 1 is success; -3 closes the page after sending the ACTION_LINKLIST
                // broadcast; any other code shows the server message.
                if (data.getResultCode() == 1) {
                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                    ServiceDetails serviceDetails = data.getResultEntity();
                    // These fields outlive this call, because the popup, the click handlers and
                    // the permission result read them later.
                    baseInfo = serviceDetails.getBaseInfo();
                    addressInfo = serviceDetails.getAddressInfo();
                    partsLists = serviceDetails.getPartsList();

                    // The reopened hint is shown only when this flag equals the string "1".
                    if ("1".equals(baseInfo.getIsRebuted())) {
                        $TextView(R.id.tv_if_open).setVisibility(View.VISIBLE);
                    }

                    taskState = baseInfo.getTaskState();

                    String status = baseInfo.getStatus();
                    beginProcessTime = baseInfo.getBeginProcessTime();
                    // The expected arrival time is shown only for a non-empty booking time, and
                    // otherwise it is hidden explicitly so that a reload can clear it.
                    if (!TextUtils.isEmpty(baseInfo.getOrderBookingTime())) {
                        tv_book_time.setVisibility(View.VISIBLE);
                        tv_book_time.setText("预计到场时间  " + baseInfo.getOrderBookingTime());
                    } else {
                        tv_book_time.setVisibility(View.GONE);
                    }

                    // Only the waitProcess state offers the action button, labelled 去处理;
                    // myDispatch and every other state hide it.
                    if ("waitProcess".equals(taskState)) {
                        $Button(R.id.btn_finish).setText("去处理");
                        btn_finish.setVisibility(View.VISIBLE);
                    } else if ("myDispatch".equals(taskState)) {
                        $Button(R.id.btn_finish).setVisibility(View.GONE);
                    } else {

                        $Button(R.id.btn_finish).setVisibility(View.GONE);
                    }
                    // The revoke entry in the title bar appears unless the service status is
                    // NONEED, DONE or CANNOT, or the task state is processed; for example, status
                    // DONE with task state waitProcess shows no revoke.
                    if ("NONEED".equals(status) || "DONE".equals(status)
                            || "CANNOT".equals(status) || "processed".equals(taskState)) {

                    } else {
                        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_title_ringht).setText("撤销");
                        $TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
                        // A click on the right title area opens ServiceChangeActivity in
                        // cancel_task mode with request code 1003.
                        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
                    }
                    taskType = baseInfo.getTaskType();
                    // LS tasks get a fixed type label here, and the composed label further down is
                    // skipped for them so that it does not overwrite this one.
                    if ("LS".equals(baseInfo.getTaskType())) {
                        $TextView(R.id.tv_type).setText("临时任务");
                    }
                    tv_staff_name.setText(baseInfo.getCustName());
                    tv_telephone.setText(baseInfo.getCustMobile());
                    // For the 品质检查 item the number is greyed out and no click listener is set, so
                    // it cannot be dialled.
                    if ("品质检查".equals(baseInfo.getSrItemName())) {
                        tv_telephone.setTextColor(getResources().getColor(R.color.text_9));
                    } else {
                        tv_telephone.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Request code 99 makes onRequestPermissionsResult dial the
                                // customer mobile once CALL_PHONE is granted.
                                ActivityCompat.requestPermissions(TaskDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 99);
                            }
                        });
                    }

                    tv_building.setText(baseInfo.getAssetName());
                    tv_time.setText(baseInfo.getReqTime());

                    // Each of these three rows is hidden when its value is empty, after its text
                    // has been set.
                    if (TextUtils.isEmpty(baseInfo.getCustName())) {
                        tv_staff_name.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(baseInfo.getCustMobile())) {
                        tv_telephone.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(baseInfo.getAssetName())) {
                        tv_building.setVisibility(View.GONE);
                    }

                    // 服务信息
                    if (!TextUtils.isEmpty(baseInfo.getOuterInfo())) {
                        $TextView(R.id.tv_out_info).setText(baseInfo.getOuterInfo());
                    } else {
                        $TextView(R.id.tv_out_info).setVisibility(View.GONE);
                    }

                    // 应收费用
                    $TextView(R.id.tv_receivable_fee).setText("￥" + serviceDetails.getFeeInfos().getInitAmout());
                    // 已收费用
                    $TextView(R.id.tv_received_fee).setText("￥" + serviceDetails.getFeeInfos().getPayAmount());
                    // 外出地址
                    if (baseInfo.getSrItemId().equals("SrOutRegion")) {
                        // Only SrOutRegion items show the out-of-area block; the contact text ends
                        // with a dash so that the separate phone view reads as its continuation,
                        // as in 联系人：name-phone.
                        tv_address_name.setText("联系人：" + addressInfo.getName() + "-");
                        tv_address_phone.setText(addressInfo.getMobile());
                        tv_address_phone.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Request code 101 makes onRequestPermissionsResult dial the
                                // address mobile instead of the customer's.
                                ActivityCompat.requestPermissions(TaskDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                            }
                        });// 电话点击触发
                        tv_address.setText("服务地址：" + addressInfo.getAddress());
                    } else {
                        // Every other item hides the whole out-of-area block.
                        ll_out_side_service.setVisibility(View.GONE);
                    }

                    String type = "";
                    if (!TextUtils.isEmpty(baseInfo.getSubitemName())) {
                        // Example label: item A, subitem B and order N1 give 【A】B | N1; without a
                        // subitem the label is 【A】N1.
                        type = "【" + baseInfo.getSrItemName() + "】" + baseInfo.getSubitemName() + " | " + baseInfo.getOrderNo();
                    } else {
                        type = "【" + baseInfo.getSrItemName() + "】" + baseInfo.getOrderNo();
                    }
                    if (!"LS".equals(baseInfo.getTaskType())) {
                        $TextView(R.id.tv_type).setText(type);
                    }
                    $TextView(R.id.tv_content).setText(baseInfo.getReqMsg());
                    if (TextUtils.isEmpty(baseInfo.getReqMsg())) {
                        $TextView(R.id.tv_content).setVisibility(View.GONE);
                    }

                    // The cast expects an ArrayList, which putStringArrayListExtra needs for the
                    // image viewer; the final local lets the click listener below reuse the same
                    // list.
                    final ArrayList<String> mimgList = (ArrayList<String>) serviceDetails.getReqImages();

                    gv_image_list.setAdapter(new PublicImageListAdapter(mimgList, TaskDetailsActivity.this, 15));
                    // An empty list keeps the adapter but hides the grid.
                    if (mimgList.size() == 0) {
                        gv_image_list.setVisibility(View.GONE);
                    }
                    gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Intent intd = new Intent(TaskDetailsActivity.this, ImageShowActivity.class);
                            intd.putStringArrayListExtra("imgUrl", mimgList);
                            // position is the tapped image's index, so ImageShowActivity opens on
                            // that image within the full list.
                            intd.putExtra("position", position);
                            startActivity(intd);
                        }
                    });
                    // With no follow-ups, the follow section, its list and the fee result block
                    // are hidden; otherwise FollowAdapter shows the list from mProcessInfos.
                    if (serviceDetails.getProcessInfos() == null || serviceDetails.getProcessInfos().size() == 0) {
                        $LinearLayout(R.id.ll_fee_result).setVisibility(View.GONE);
                        $LinearLayout(R.id.ll_service_follow).setVisibility(View.GONE);
                        $ListView(R.id.lv_follow).setVisibility(View.GONE);
                    } else {
                        $LinearLayout(R.id.ll_service_follow).setVisibility(View.VISIBLE);
                        $ListView(R.id.lv_follow).setVisibility(View.VISIBLE);
                        // Assigned before the adapter is created, because FollowAdapter reads this
                        // field.
                        mProcessInfos = serviceDetails.getProcessInfos();
                        $ListView(R.id.lv_follow).setAdapter(new FollowAdapter());
                    }
                    // Null or empty parts hide the parts section, so PartsAdapter is only built
                    // for a non-empty list.
                    if (partsLists == null || partsLists.size() == 0) {
                        ll_service_parts.setVisibility(View.GONE);
                    } else {
                        lv_parts.setAdapter(new PartsAdapter());
                    }
                } else if (-3 == data.getResultCode()) {
                    // 判断接口返回
                    Intent intents = new Intent("ACTION_LINKLIST");
                    // On -3 this page closes and ACTION_LINKLIST is broadcast with tab set to
                    // close.
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(data.getResultMsg());
                }
                break;
            case ARRIVE_COMFIRE_CODE:
                // Parsed with a wildcard type because only the result code and the message are
                // read.
                ResultList<?> arrive = gson.fromJson(rsp, new TypeToken<ResultList<?>>() {
                }.getType());
                // As with the details: 1 confirms, -3 leaves, any other code shows the message.
                if (arrive.getResultCode() == 1) {
                    showShortToast("已确认");
                    // Reloading after confirmation refreshes beginProcessTime, which decides the
                    // popup items the next time the popup opens.
                    getDetails();
                } else if (-3 == arrive.getResultCode()) {
                    Intent intents = new Intent("ACTION_LINKLIST");
                    intents.putExtra("tab", "close");
                    sendBroadcast(intents);
                    finish();
                } else {
                    showShortToast(arrive.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int arg0, Header[] heads, String errMsg, Throwable arg3) {
        super.onTextFailure(arg0, heads, errMsg, arg3);
        // A network failure on either request ends the dialog and shows the same load-failed
        // toast, and the page stays as it was.
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @SuppressLint("ViewHolder")
    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on view id; popup entries dismiss the popup themselves, while RESULT_OK from
        // the screens they open is handled in onActivityResult by request code.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_cancle:
                // popupWindow stays null until the action button has been pressed once.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.id_title_ringht:
                // 撤销任务申请
                intent = new Intent(TaskDetailsActivity.this, ServiceChangeActivity.class);
                intent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                intent.putExtra("type", "cancel_task");
                startActivityForResult(intent, 1003);
                break;
            case R.id.rl_feedback:
                intent = new Intent(TaskDetailsActivity.this, ServiceExchangeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_finish:
                // A new popup is built on every press, so the item visibility below always follows
                // the latest loaded data.
                View popView = LayoutInflater.from(TaskDetailsActivity.this).inflate(R.layout.popuwindow_task_deal, null);
                popupWindow = new PopupWindow(popView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                popView.findViewById(R.id.tv_cancle).setOnClickListener(this);
                popView.findViewById(R.id.ll_linearLayout1).setOnClickListener(this);
                popView.findViewById(R.id.ll_linearLayout2).setOnClickListener(this);
                popView.findViewById(R.id.ll_linearLayout3).setOnClickListener(this);
                popView.findViewById(R.id.ll_linearLayout4).setOnClickListener(this);
                // The hang-up item appears only for PG tasks.
                if (baseInfo != null && "PG".equals(baseInfo.getTaskType())) {
                    popView.findViewById(R.id.ll_linearLayout5).setVisibility(View.VISIBLE);
                    popView.findViewById(R.id.ll_linearLayout5).setOnClickListener(this);
                } else {
                    popView.findViewById(R.id.ll_linearLayout5).setVisibility(View.GONE);
                }
                // Before processing starts (empty beginProcessTime), needPresent "1" offers
                // arrival confirmation instead of finishing, any other non-empty value offers
                // finishing, and an empty value keeps the layout's own visibility; once processing
                // has begun, finishing is offered and confirmation is hidden.
                if (TextUtils.isEmpty(beginProcessTime)) {
                    if (!TextUtils.isEmpty(baseInfo.getNeedPresent())) {
                        if (baseInfo.getNeedPresent().equals("1")) {
                            popView.findViewById(R.id.ll_linearLayout4).setVisibility(View.VISIBLE);
                            popView.findViewById(R.id.ll_linearLayout1).setVisibility(View.GONE);
                        } else {
                            popView.findViewById(R.id.ll_linearLayout4).setVisibility(View.GONE);
                            popView.findViewById(R.id.ll_linearLayout1).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    popView.findViewById(R.id.ll_linearLayout4).setVisibility(View.GONE);
                    popView.findViewById(R.id.ll_linearLayout1).setVisibility(View.VISIBLE);
                }

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A fully transparent background drawable is set so that the outside-touch setting
                // can dismiss the popup.
                ColorDrawable dw = new ColorDrawable(0x0000);
                popupWindow.setBackgroundDrawable(dw);
                // The popup is anchored to the bottom of the root layout with no offset.
                popupWindow.showAtLocation($RelativeLayout(R.id.rl_main), Gravity.BOTTOM, 0, 0);
                // popupWindow显示的时候改变窗口背景,consume掉事件
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the whole window to 0.7 while the popup is up; the dismiss listener
                // restores 1.0, so every way of closing it, including an outside touch, brings
                // back full brightness.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                // 当关闭popupWindow的时候，恢复背景
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.ll_linearLayout1:
                intent = new Intent(TaskDetailsActivity.this, TaskFinishActivity.class);
                intent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                // The finish screen receives the repair kind, item id and task type from the last
                // load; its RESULT_OK under 1002 closes this page.
                intent.putExtra("repairKind", baseInfo.getRepairKind());
                intent.putExtra("srItemId", baseInfo.getSrItemId());
                intent.putExtra("task_type", taskType);
                startActivityForResult(intent, 1002);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_linearLayout2: // 添加备注
                intent = new Intent(TaskDetailsActivity.this, ServiceRemarkActivity.class);
                intent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                intent.putExtra("type", "task");
                // Results under 1001 reload this page rather than close it.
                startActivityForResult(intent, 1001);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_linearLayout3: // 申请任务
                intent = new Intent(TaskDetailsActivity.this, TemporaryTaskActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                // Shares request code 1001 with the remark screen, so a successful application
                // also reloads in place.
                startActivityForResult(intent, 1001);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_linearLayout4: // 到场确认
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                intent = new Intent(TaskDetailsActivity.this, PresentAffirmActivity.class);
                intent.putExtra("taskId", getIntent().getStringExtra("taskId"));
                // Under request code 103, RESULT_OK from the confirmation screen closes this page
                // through the default branch of onActivityResult.
                startActivityForResult(intent, 103);
                break;
            case R.id.ll_linearLayout5: // 任务挂起
                intent = new Intent(TaskDetailsActivity.this, ServiceChangeActivity.class);
                intent.putExtra("type", "hang_up");
                if (baseInfo != null) {
                    // The service id is added only when details have loaded; the hang-up screen
                    // answers under request code 102.
                    intent.putExtra("serviceId", baseInfo.getServId());
                }
                startActivityForResult(intent, 102);
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted, so the length check comes before
        // index 0. Code 99 dials the customer's mobile, 101 the out-of-area contact's.
        if ((requestCode == 99 || requestCode == 101) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The number is read from the last loaded details when the permission is granted, not
            // when it was requested.
            Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (requestCode == 99 ? baseInfo.getCustMobile() : addressInfo.getMobile())));
            startActivity(mIntent);
        }
    }

    /**
     * 跟进适配器
     */
    public class FollowAdapter extends BaseAdapter {

        /**
         * Counts the field directly; the adapter is only created after mProcessInfos holds a
         * non-empty list.
         */
        @Override
        public int getCount() {
            return mProcessInfos.size();
        }

        @Override
        public ServiceProcessInfos getItem(int position) {
            return mProcessInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, because the list has no stable ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in the tag, so a recycled row
            // skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TaskDetailsActivity.this, R.layout.item_service_follow, null);
                holder.iv_staff_head = (ImageView) convertView.findViewById(R.id.iv_staff_head);
                holder.view1 = convertView.findViewById(R.id.view1);
                holder.tv_staff_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
                holder.tv_do = (TextView) convertView.findViewById(R.id.tv_do);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.iv_service_del = (ImageView) convertView.findViewById(R.id.iv_service_del);
                holder.iv_service_pass = (ImageView) convertView.findViewById(R.id.iv_service_pass);
                holder.iv_service_edit = (ImageView) convertView.findViewById(R.id.iv_service_edit);
                holder.tv_add_deal_person = (TextView) convertView.findViewById(R.id.tv_add_deal_person);
                holder.gv_image_list = (GridView) convertView.findViewById(R.id.gv_image_list);
                holder.ll_follow_item = (LinearLayout) convertView.findViewById(R.id.ll_follow_item);
                holder.view2 = convertView.findViewById(R.id.view2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ServiceProcessInfos serviceProcessInfos = getItem(position);

            // view2 is hidden on the first row and view1 on the last; with three entries, row 0
            // shows only view1, row 1 shows both and row 2 shows only view2. Both branches set
            // visibility because rows are recycled.
            if (position == 0) {
                holder.view2.setVisibility(View.GONE);
            } else {
                holder.view2.setVisibility(View.VISIBLE);
            }
            if (position == mProcessInfos.size() - 1) {
                holder.view1.setVisibility(View.GONE);
            } else {
                holder.view1.setVisibility(View.VISIBLE);
            }

            // Set on every bind so that a recycled row never keeps another row's state.
            holder.ll_follow_item.setVisibility(View.VISIBLE);
            holder.tv_add_deal_person.setVisibility(View.GONE);
            holder.tv_staff_name.setText(serviceProcessInfos.getUserName());
            holder.tv_time.setText(serviceProcessInfos.getMsgTime());
            holder.tv_remark.setText(serviceProcessInfos.getMsgInfo());
            // The shared ImageLoader instance loads the avatar URL into the recycled image view.
            ImageLoader.getInstance().displayImage(serviceProcessInfos.getMsgUserIcon(), holder.iv_staff_head);
            final ArrayList<String> mMsg = (ArrayList<String>) serviceProcessInfos.getImages();
            // Each bind builds a new image adapter for this row's own image list.
            holder.gv_image_list.setAdapter(new PublicImageListAdapter(mMsg, TaskDetailsActivity.this, 40));
            holder.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // This position is the image index inside the row's grid; it shadows getView's
                    // row position.
                    Intent intd = new Intent(TaskDetailsActivity.this, ImageShowActivity.class);
                    intd.putStringArrayListExtra("imgUrl", mMsg);
                    intd.putExtra("position", position);
                    startActivity(intd);
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the view lookups of one follow-up row so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private ImageView iv_staff_head, iv_service_del, iv_service_pass, iv_service_edit;
        private TextView tv_staff_name, tv_do, tv_time, tv_remark, tv_add_deal_person;
        private GridView gv_image_list;
        private LinearLayout ll_follow_item;
        private View view1, view2;
    }

    /**
     * 配件适配器
     */
    public class PartsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads partsLists directly; the adapter is only set when that list is non-null and
            // non-empty.
            return partsLists.size();
        }

        @Override
        public PartsList getItem(int position) {
            return partsLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(TaskDetailsActivity.this, R.layout.item_parts, null);
                holder.tv_accessory_amount = (TextView) convertView.findViewById(R.id.tv_accessory_amount);
                holder.tv_accessory_type = (TextView) convertView.findViewById(R.id.tv_accessory_type);
                holder.tv_accessory_name = (TextView) convertView.findViewById(R.id.tv_accessory_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            PartsList item = getItem(position);
            holder.tv_accessory_name.setText(item.getPartsName());
            // Reset to visible first, because the no-brand, no-model case below makes it invisible
            // and the row may be recycled.
            holder.tv_accessory_type.setVisibility(View.VISIBLE);
            // Type text: brand only shows the brand, model only shows the model, and both give
            // brand|model (for example X|M1); with neither, the view is left invisible so the row
            // keeps its layout height.
            if (TextUtils.isEmpty(item.getBrandName()) && !TextUtils.isEmpty(item.getModel())) {
                holder.tv_accessory_type.setText(item.getModel());
            } else if (!TextUtils.isEmpty(item.getBrandName()) && TextUtils.isEmpty(item.getModel())) {
                holder.tv_accessory_type.setText(item.getBrandName());
            } else if (TextUtils.isEmpty(item.getBrandName()) && TextUtils.isEmpty(item.getModel())) {
                holder.tv_accessory_type.setText(" ");
                holder.tv_accessory_type.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_accessory_type.setText(item.getBrandName() + "|" + item.getModel());
            }
            if (item.getReferPrice() == 0 || item.getReferPrice() == 0 || item.getReferPrice() == 0) {
                // A zero reference price hides the amount; any other value is shown followed by 元.
                holder.tv_accessory_amount.setVisibility(View.GONE);
            } else {
                holder.tv_accessory_amount.setVisibility(View.VISIBLE);
                holder.tv_accessory_amount.setText(item.getReferPrice() + "元");
            }
            return convertView;
        }

    }

    class ViewHolders {
        private TextView tv_accessory_name, tv_accessory_type, tv_accessory_amount;
    }

    /**
     * Shared by both permission helpers below and written from their asynchronous callbacks.
     */
    private boolean cameraStorage = false;

    /**
     * Checks storage permission; when it is missing, a StoragePermissionDialog is shown first and
     * the system request is made only after the user agrees there.
     */
    private boolean getExternalStorage() {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(TaskDetailsActivity.this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // If permission was granted while the dialog was open, only the flag is set and the
            // camera is not opened; only the onGranted callback below opens it.
            dialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // Granting opens the camera through PictureSelector with
                                    // request code 99, whose result onActivityResult stamps and
                                    // uploads.
                                    cameraStorage = true;

                                    //打开相机拍照
                                    PictureSelector.create(TaskDetailsActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResultActivity(99);

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // never means the user blocked further prompts, so the app's
                                    // permission settings page is opened instead; both branches
                                    // clear the flag and show the denial toast.
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(TaskDetailsActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }

                                    ToastUtils.showToast(TaskDetailsActivity.this, "相册权限被拒绝");
                                }
                            });
                }
            });
        } else {
            cameraStorage = true;
        }
        // Returns the flag as it stands at this moment; when the dialog was shown, the user's
        // answer arrives later through the callbacks, so this value comes from an earlier check.
        return cameraStorage;
    }

    /**
     * Same flow as getExternalStorage but for the camera permission; it writes the same
     * cameraStorage flag, so each helper overwrites the other's result.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            StoragePermissionDialog dialog = new StoragePermissionDialog(TaskDetailsActivity.this);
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

                                    //打开相机拍照
                                    PictureSelector.create(TaskDetailsActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResultActivity(99);

                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(TaskDetailsActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    // Shown on every denial, after the settings page is opened
                                    // when further prompts are blocked.
                                    ToastUtils.showToast(TaskDetailsActivity.this, "相机权限被拒绝");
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
