/*
 * Lets a user fill in a leave request and post it to the server. A request has one or more rows,
 * each with a leave type, a start time, an end time and a day count, plus a reason, an optional
 * handover person and pictures. On creation it loads the leave-type dictionary. When the intent
 * carries an existing request id, it also loads that request's reason, pictures and rows, and the
 * submit changes from add to modify. Picture paths share the inherited dataList with a trailing
 * marker entry that the grid shows as its add tile. Submitting validates the rows, then MyThread
 * uploads local pictures off the main thread and signals mHandler, whose message runs leaveSubmit;
 * replies return by request code to onTextSuccess or onTextFailure.
 */
package com.quanotra.skxwy.activity.leave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.LeaveCollect;
import com.quanotra.skxwy.entity.LeaveInfo;
import com.quanotra.skxwy.entity.MyTime;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the listener for its own back, add-row and submit clicks, for taps and long-presses on
 * the picture grid, and as an upload callback.
 */
public class LeaveAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request codes given to each TextHandler so that onTextSuccess can tell which of the three
     * posts a reply belongs to.
     */
    private static final int GET_LEAVE_TYPE_CODE = 0;
    private static final int LEAVE_DOLEAVE_CODE = 1;
    private static final int GET_LEAVE_INFO_CODE = 2;
    /**
     * Request code for picking the handover person; the approver pick after a submit reply uses
     * 5000, and the picture preview screen uses 1011.
     */
    protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
    private ImageView iv_inside_head;
    private LinearLayout ll_inside_person;
    private TextView tv_inside_name;
    private List<DictItem> typeList;

    /**
     * Handover person from the chooser. It is sent as handedUser, and it is required once the rows
     * add up to 7 days or more.
     */
    private Staff chooseStaff;
    /**
     * Approver, set only after the server answers a submit with code -1 and other message 10001;
     * when present it is sent as approveUser and approveUserName.
     */
    private Staff chooseProcessStaff;

    /**
     * A non-empty qjId puts the screen in edit mode: existing data is loaded, and leaveSubmit
     * sends MODIFY together with qjId and bizEntityId.
     */
    private String qjId;
    private String bizEntityId;
    /**
     * Number of pictures counted against uploadMaxCount; tapping the add tile opens the picture
     * dialog only while this is below 9.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    private int type = 0;

    /**
     * Last outcome of the storage and camera permission flows; getExternalStorage and getCamera
     * return these fields as they stand.
     */
    private boolean externalStorage = false;
    private boolean cameraStorage = false;

    private TextView tv_title_ringht;
    /**
     * Rows of the request, one LeaveInfo each, shown by mLeaveAdapter and read in order by
     * leaveSubmit.
     */
    private LeaveAdapter mLeaveAdapter;
    private List<LeaveInfo> mLeaveList;

    private String typeLeave;
    private String startTime;
    private String endTime;
    /**
     * Sum of the day counts of the rows, reset to zero and rebuilt on each submit tap, then
     * compared with 7.
     */
    private double dateNum;

    /**
     * Remote picture URLs for the submit: those already remote, plus the paths MyThread got back
     * from the upload.
     */
    private List<String> netPaths;

    /**
     * Created with the activity on the main thread, so handleMessage runs there. MyThread sends it
     * one empty message after uploading, which moves leaveSubmit and its view reads back onto the
     * main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            leaveSubmit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_main);
        initView();
    }

    private void initView() {
        // Both extras are absent for a new request; only qjId decides the mode.
        qjId = getIntent().getStringExtra("qjId");
        bizEntityId = getIntent().getStringExtra("bizEntityId");

        TextView title = (TextView) findViewById(R.id.id_title_center);
        title.setText("申请请假");

        ImageButton back = (ImageButton) findViewById(R.id.btn_title_left);
        back.setVisibility(View.VISIBLE);
        $TextView(R.id.tv_cancel_explain).setVisibility(View.GONE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        GridViewViewForScrollView gv_img = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        // The marker entry is the grid's add tile. It is kept last in dataList, and the reply
        // handlers put it back whenever it is missing.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_img.setAdapter(imageAdapter);
        gv_img.setOnItemClickListener(this);
        gv_img.setOnItemLongClickListener(this);
        $Button(R.id.btn_submit).setOnClickListener(this);

        mLeaveList = new ArrayList<>();
        // In edit mode the rows come from the getLeaveInfo reply, so the list starts empty. A new
        // request starts with one blank row, which the adapter offers no delete control for.
        if (!TextUtils.isEmpty(qjId)) {
            getLeaveInfo();
        } else {
            mLeaveList.add(new LeaveInfo());
        }
        mLeaveAdapter = new LeaveAdapter();
        $ListView(R.id.lv_leave_item).setAdapter(mLeaveAdapter);
        $TextView(R.id.tv_add_leave).setOnClickListener(this);

        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        // The chosen staff comes back through onActivityResult under CHOOSE_PERSON_REQUEST_CODE as
        // the handover person.
        $LinearLayout(R.id.ll_person_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaveAddActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });

        // Shows the progress dialog that the first reply, success or failure, dismisses.
        getType();
    }

    /**
     * Asks for an existing request by qjId with query type QJ; the reply fills in the reason,
     * pictures and rows under GET_LEAVE_INFO_CODE.
     */
    private void getLeaveInfo() {
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());

        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("qjId", qjId);
        simpleArgs.put("queryType", "QJ");
        requestParams.put("simpleArgs", simpleArgs);

        HttpClientUtils.newClient().post("https://www.company.example/rest/wy/clock/leave/getLeaveInfo", requestParams, new TextHandler(GET_LEAVE_INFO_CODE, this));
    }

    /**
     * 请假提交
     */
    public void leaveSubmit() {
        // Builds the request from the current state. It runs from mHandler after uploads, and
        // again directly from onActivityResult once an approver is picked; in that case the
        // netPaths of the earlier upload are reused.
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        // Approver fields appear only after the server has asked for an approver and one was
        // chosen.
        if (chooseProcessStaff != null) {
            requestParams.put("approveUser", chooseProcessStaff.getStaffId());
            requestParams.put("approveUserName", chooseProcessStaff.getStaffName());
        }
        requestParams.put("tokenId", APPCache.user.getTokenId());
        requestParams.put("qjReason", $EditText(R.id.et_reason).getText().toString().trim());

        // An empty qjId means a new request (ADD); otherwise the stored ids are sent and the
        // option becomes MODIFY.
        if (TextUtils.isEmpty(qjId)) {
            requestParams.put("optionType", "ADD");
        } else {
            requestParams.put("qjId", qjId);
            requestParams.put("optionType", "MODIFY");
            requestParams.put("bizEntityId", bizEntityId);
        }

        if (chooseStaff != null) {
            requestParams.put("handedUser", chooseStaff.getStaffId());
        }

        // Each row becomes one object with type code, begin, end and the raw day text, in list
        // order; two rows give a two-entry array.
        JSONArray paramList = new JSONArray();
        for (int i = 0; i < mLeaveList.size(); i++) {
            JsonParam param = new JsonParam();

            LeaveInfo leaveInfo = mLeaveList.get(i);
            param.put("qjType", leaveInfo.getQjType());
            param.put("qjBeginDate", leaveInfo.getQjBeginDate());
            param.put("qjEndDate", leaveInfo.getQjEndDate());
            param.put("qjDays", leaveInfo.getQjDays());

            paramList.put(param);
        }
        // picUrlList is left out entirely when there are no pictures, rather than being sent
        // empty.
        if (netPaths != null && netPaths.size() > 0) {
            requestParams.put("picUrlList", JsonList.toJsonList(netPaths));
        }
        requestParams.put("qjDetailList", paramList);

        // The reply arrives under LEAVE_DOLEAVE_CODE. Success finishes with RESULT_OK, and code -1
        // with other message 10001 opens the approver chooser.
        HttpClientUtils.newClient().post("https://www.company.example/rest/wy/clock/leave/doLeave", requestParams, new TextHandler(LEAVE_DOLEAVE_CODE, this));
    }

    /**
     * Loads the leave-type dictionary into typeList; until the reply arrives, tapping a row's type
     * field does nothing.
     */
    public void getType() {
        showProgressDialog("");

        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());

        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("DictType", "QingJiaType");
        requestParams.put("simpleArgs", simpleArgs);

        HttpClientUtils.newClient().post("https://www.company.example/rest/wy/pub/getDictItemList", requestParams, new TextHandler(GET_LEAVE_TYPE_CODE, this));
    }

    /**
     * Lets the user pick a type for the row at position. A null typeList shows nothing, and an
     * empty one shows a toast. The chosen code goes to qjType, which is sent to the server, and
     * the name goes to qjTypeName, which the row displays.
     */
    private void showChoosePopupWindow(int position) {
        if (typeList != null) {
            if (typeList.size() > 0) {
                PopupSelectWindow.showItem(LeaveAddActivity.this, changeSelectorInfo(typeList), new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String id, String name, int range) {
                        // position is the row index captured when the popup opened; the same row
                        // object is changed and set back, then the list is redrawn.
                        LeaveInfo leaveInfo = mLeaveList.get(position);
                        leaveInfo.setQjType(id);
                        leaveInfo.setQjTypeName(name);
                        mLeaveList.set(position, leaveInfo);
                        mLeaveAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                showShortToast("无内容");
            }
        }
    }

    /**
     * Maps dictionary items to selector entries, with the item code as id and the item name as
     * name, keeping their order.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> levels) {
        List<SelectorInfo> temp = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            SelectorInfo x = new SelectorInfo();
            x.setId(levels.get(i).getItemCode());
            x.setName(levels.get(i).getItemName());
            temp.add(x);
        }
        return temp;
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        // Handles each successful post by request code. For all three requests, result code 1 is
        // success, while -3 broadcasts ACTION_LINKLIST with tab close and finishes the screen.
        super.onTextSuccess(requestCode, headers, result);
        L.d("TAG", result);
        dismissProgressDialog();

        // MyThread removes the marker before uploading, so it is put back here whatever the reply
        // is.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }

        Gson gson = new Gson();
        switch (requestCode) {
            case GET_LEAVE_TYPE_CODE:
                dismissProgressDialog();
                ResultList<DictItem> resultList1 = gson.fromJson(result, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                // On any other code typeList stays null, so the row type pickers stay inert.
                if (resultList1.getResultCode() == 1) {
                    typeList = resultList1.getResultList();
                } else if (resultList1.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList1.getResultMsg());
                }
                break;

            case GET_LEAVE_INFO_CODE:
                dismissProgressDialog();
                ResultList<LeaveCollect> resultList = gson.fromJson(result, new TypeToken<ResultList<LeaveCollect>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    LeaveCollect leaveCollect = resultList.getResultEntity();
                    $EditText(R.id.et_reason).setText(leaveCollect.getRemark());
                    // The marker is taken out so that the loaded URLs come before it, then
                    // appended again so it stays last.
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    dataList.addAll(leaveCollect.getPicUrlList());
                    dataList.add("000000");

                    imageAdapter.notifyDataSetChanged();
                    // Appended to the list that initView left empty in edit mode.
                    mLeaveList.addAll(leaveCollect.getQjDetailList());
                    mLeaveAdapter.notifyDataSetChanged();

                } else if (resultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;

            case LEAVE_DOLEAVE_CODE:
                dismissProgressDialog();
                // Only the result code and messages are read, so the entity type is left open.
                ResultList resultList2 = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                // Hands RESULT_OK to the starting activity before closing.
                if (resultList2.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (resultList2.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else if (-1 == resultList2.getResultCode()) {
                    // 跳转至审批人选择
                    if ("10001".equals(resultList2.getOtherMsg())) {
                        // 5000 routes the picked staff to chooseProcessStaff in onActivityResult,
                        // which resubmits at once without uploading again.
                        startActivityForResult(new Intent(LeaveAddActivity.this, ApproveStaffChooseActivity.class), 5000);
                        showShortToast(resultList2.getResultMsg());
                    } else {
                        showShortToast(resultList2.getResultMsg());
                    }
                } else {
                    showShortToast(resultList2.getResultMsg());
                }
                break;
        }
    }

    /**
     * Sets a row's begin time (type 1) or end time (any other type) from the hour-and-minute
     * popup. Afternoon adds 12 hours and 24 wraps to 0: 3 in the afternoon gives 15, 12 in the
     * afternoon gives 00, and 9 in the morning gives 09. The date uses the current year with the
     * popup's month and day, passed through DateTimeHelper's parse and format before the time is
     * appended.
     */
    private void showChooseTimePopupWindow(int type, int position) {
        new PopupSelectTimeWindow().showItem(LeaveAddActivity.this, new PopupSelectTimeWindow.OnSelectTimeListener() {
            @Override
            public void selectedData(MyTime date, String ap, String hour, String minute) {
                Calendar c = Calendar.getInstance();
                int h = Integer.valueOf(hour);
                if ("下午".equals(ap)) {
                    h = Integer.valueOf(hour) + 12;
                    if (h == 24) {
                        h = 0;
                    }
                }

                String hStr = "";
                if (h < 10) {
                    hStr = "0" + h;
                } else {
                    hStr = String.valueOf(h);
                }

                LeaveInfo leaveInfo = mLeaveList.get(position);
                String choose = c.get(Calendar.YEAR) + "-" + date.getMonth()
                        + "-" + date.getData();

                String time = DateTimeHelper.dateToStr(DateTimeHelper.strToDate(choose)) + " " + hStr + ":" + minute;
                if (type == 1) {
                    leaveInfo.setQjBeginDate(time);
                } else {
                    leaveInfo.setQjEndDate(time);
                }

                mLeaveList.set(position, leaveInfo);
                mLeaveAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles back, adding a row and submitting.
        switch (v.getId()) {
            case R.id.id_title_left://返回
                finish();
                break;

            case R.id.tv_add_leave:
                // New rows start blank, and the submit checks reject them until they are filled.
                mLeaveList.add(new LeaveInfo());
                mLeaveAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_submit://提交

                // The reason is checked before any row, and an empty or blank reason stops the
                // submit.
                if (TextUtils.isEmpty($EditText(R.id.et_reason).getText().toString().trim())) {
                    showShortToast("请输入申请理由");
                    return;
                }

                // Rows are checked in order, and the first gap stops the loop with its own toast.
                // Day counts are summed as the loop passes them: rows of 3 and 4.5 days give 7.5.
                dateNum = 0;
                boolean isAdd = true;
                for (int i = 0; i < mLeaveList.size(); i++) {
                    LeaveInfo item = mLeaveList.get(i);
                    String leaveType = item.getQjType();
                    String startTime = item.getQjBeginDate();
                    String endTime = item.getQjEndDate();
                    String qjDays = item.getQjDays();

                    if(TextUtils.isEmpty(leaveType)){
                        isAdd = false;
                        showShortToast("请选择请假类型");
                        break;
                    }

                    if (TextUtils.isEmpty(startTime)) {
                        isAdd = false;
                        showShortToast("请选择开始时间");
                        break;
                    }

                    if (TextUtils.isEmpty(endTime)) {
                        isAdd = false;
                        showShortToast("请选择结束时间");
                        break;
                    }

                    // The day count must parse as a number; text such as abc and an empty field
                    // both get the same toast.
                    if (!TextUtils.isEmpty(qjDays)) {

                        Double perNum;
                        try {
                            perNum = Double.parseDouble(qjDays);
                        } catch (NumberFormatException e) {
                            showShortToast("请填写请假天数");
                            isAdd = false;
                            break;
                        }

                        dateNum += perNum;
                    } else {
                        showShortToast("请填写请假天数");
                        isAdd = false;
                        break;
                    }
                }

                // A total of 7 or more days needs a handover person, so 7.5 days without one stops
                // here.
                if(dateNum >= 7 && chooseStaff==null){
                    showShortToast("7天以上需选择工作交接人");
                    return;
                }

                // The upload runs on MyThread, and submission follows through mHandler; the
                // progress dialog stays until a reply arrives.
                if (isAdd) {
                    showProgressDialog($Button(R.id.btn_submit), "", false);
                    MyThread thread = new MyThread();
                    thread.start();
                }

                break;

        }
    }

    /**
     * start 开始日期 end 结束日期
     */
    public Boolean timeThan(String start, String end) {
        // Returns true only when end is strictly earlier than start, with both in yyyy-MM-dd
        // HH:mm:ss form. Equal times give false, and an end one minute before the start gives
        // true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateStart = null, dateEnd = null;
        try {
            dateStart = format.parse(start);
            dateEnd = format.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateEnd.before(dateStart)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTextFailure(int i, Header[] headers, String result, Throwable arg3) {
        // Any failed post, whatever its code, restores the marker that MyThread may have removed,
        // then reports the failure.
        super.onTextFailure(i, headers, result, arg3);
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }

        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both staff pickers count only when they return RESULT_OK with data.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_PERSON_REQUEST_CODE && null != data) {
                Bundle bundle = data.getExtras();
                // choose_staff carries a serializable Staff; its icon and name replace the
                // placeholder in the handover row.
                Staff staff = (Staff) bundle.getSerializable("choose_staff");
                ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                tv_inside_name.setText(staff.getStaffName());
                tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                chooseStaff = staff;
            }

            // This is the approver pick made after the server asked for one; the request is resent
            // immediately with the same netPaths.
            if (requestCode == 5000 && data != null) {
                chooseProcessStaff = (Staff) data.getExtras().getSerializable("choose_staff");
                if (chooseProcessStaff != null) {
                    showProgressDialog("");
                    leaveSubmit();
                }
            }
        }

        // The preview screen returns the remaining picture list under imgUrl, whatever its result
        // code. That list replaces dataList, and the marker is appended last.
        if (requestCode == 1011 && null != data) {//图片列表页面返回
            dataList.clear();
            ArrayList<String> uriList1 = data.getStringArrayListExtra("imgUrl");
            if (uriList1 != null) {
                dataList.addAll(uriList1);
            }
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * Adds paths to the pictures already in dataList, then orders local files first, remote ones
     * after, and the marker last.
     * For example, a remote r, a local p and the marker become [p, r, marker].
     */
    private void loadAdpater(List<String> paths) {
        // The marker is taken out of both lists; the count is the number of pictures afterwards.
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths);
        // paths is cleared so that the caller's list, baseImgList, does not carry these into the
        // next gallery pick.
        paths.clear();
        uploadFileCount = dataList.size();

        List<String> netPics = new ArrayList<>();
        List<String> localPics = new ArrayList<>();
        for (String path : dataList) {
            // Anything starting with http counts as remote; MyThread splits by the same rule and
            // uploads only the rest.
            if (path.startsWith("http")) {
                netPics.add(path);
            } else {
                localPics.add(path);
            }
        }

        dataList.clear();
        dataList.addAll(localPics);
        dataList.addAll(netPics);

        dataList.add("000000");
        imageAdapter.update(dataList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's item at position is either a picture path or the marker.
        String path = (String) parent.getItemAtPosition(position);

        // The add tile opens the picture dialog only below 9 counted pictures. At 9, the add tile,
        // like any picture, opens the preview at that position, and its result comes back as 1011.
        if ("000000".equals(path) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Offers camera, gallery or cancel; the third choice has no case, so it only closes the
     * dialog.
     */
    private void showPictureDailog(final Context context, boolean isHead, final ArrayList<String> dataList) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, new DialogInterface.OnClickListener() {// 添加列表
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:

                        // getExternalStorage(1) returns true when storage is already granted.
                        // Otherwise it shows the permission dialog, and the camera is opened later
                        // from its grant callback.
                        if (getExternalStorage(1)) {
                            PictureSelector.create(LeaveAddActivity.this)
                                    .openCamera(SelectMimeType.ofImage())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            if (result == null || result.size() == 0) return;
                                            // A camera shot adds one to the count. The photo path
                                            // is processed by drawTextToBitmap, then handed to
                                            // setImageTime with the list and adapter.
                                            uploadFileCount++;
                                            String path = APPUtils.drawTextToBitmap(LeaveAddActivity.this, result.get(0).getRealPath());
                                            setImageTime(LeaveAddActivity.this, path, dataList, imageAdapter);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }

                        break;
                    case 1:
                        // 从手机相册获取图片
                        if (canChoosePhone) {
                            if (getExternalStorage(2)) {
                                // The gallery limit is 6 minus the pictures already listed, not
                                // counting the marker: with two pictures plus the marker, four
                                // more can be picked.
                                int maxSelectNum = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                PictureSelector.create(LeaveAddActivity.this)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setMaxSelectNum(maxSelectNum)
                                        .isDisplayCamera(false)
                                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(ArrayList<LocalMedia> result) {
                                                if (result == null || result.size() == 0) {
                                                    return;
                                                }
                                                // Each picked file goes through drawTextToBitmap and
                                                // collects in baseImgList; loadAdpater then merges
                                                // it into dataList and clears it.
                                                for (LocalMedia localMedia : result) {
                                                    String path = APPUtils.drawTextToBitmap(LeaveAddActivity.this, localMedia.getRealPath());
                                                    baseImgList.add(path);
                                                }
                                                if (null != baseImgList && !baseImgList.isEmpty()) {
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
                }
            }
        });
        builder.create().show();
    }

    /**
     * Returns whether storage access is available. When it is already granted, this returns true
     * at once. Otherwise it shows the explanation dialog and returns the field's present value
     * before the user answers. On agreement the system request runs, and a grant opens the gallery
     * for type 2, or the camera for any other type, from the callback.
     */
    private boolean getExternalStorage(final int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            final StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            // If the permission became granted while the dialog was open, only the flag is set,
            // and no picker opens.
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(LeaveAddActivity.this, Permission.Group.STORAGE)) {
                    externalStorage = true;
                } else {
                    XXPermissions.with(LeaveAddActivity.this)
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    externalStorage = true;
                                    if (type == 2) {
                                        // Same limit as in the dialog's gallery branch: 6 minus
                                        // the listed pictures, not counting the marker.
                                        int maxSelectNum = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                                        PictureSelector.create(LeaveAddActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(maxSelectNum)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0) {
                                                            return;
                                                        }
                                                        for (LocalMedia localMedia : result) {
                                                            String path = APPUtils.drawTextToBitmap(LeaveAddActivity.this, localMedia.getRealPath());
                                                            baseImgList.add(path);
                                                        }
                                                        if (null != baseImgList && !baseImgList.isEmpty()) {
                                                            loadAdpater(baseImgList);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    } else {
                                        PictureSelector.create(LeaveAddActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result == null || result.size() == 0) return;
                                                        uploadFileCount++;
                                                        String path = APPUtils.drawTextToBitmap(LeaveAddActivity.this, result.get(0).getRealPath());
                                                        setImageTime(LeaveAddActivity.this, path, dataList, imageAdapter);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                    // With doNotAskAgain the system prompt will not appear again,
                                    // so XXPermissions sends the user to the permission settings
                                    // page.
                                    if (doNotAskAgain) {
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(LeaveAddActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(LeaveAddActivity.this, "相册权限被拒绝");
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
     * Same flow as getExternalStorage, for the camera permission. It returns true at once when
     * granted; otherwise it shows the dialog, and a later grant opens the camera directly and
     * passes the shot through setImageTime.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            final StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
            storagePermissionDialog.show();
            storagePermissionDialog.setCanceledOnTouchOutside(false);
            storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(LeaveAddActivity.this, Permission.CAMERA)) {
                    cameraStorage = true;
                } else {
                    XXPermissions.with(LeaveAddActivity.this)
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    cameraStorage = true;
                                    PictureSelector.create(LeaveAddActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result == null || result.size() == 0) return;
                                                    uploadFileCount++;
                                                    String path = APPUtils.drawTextToBitmap(LeaveAddActivity.this, result.get(0).getRealPath());
                                                    setImageTime(LeaveAddActivity.this, path, dataList, imageAdapter);
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                    if (doNotAskAgain) {
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(LeaveAddActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(LeaveAddActivity.this, "相机权限被拒绝");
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
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // A long press on a picture removes the dataList entry at that grid position and lowers
        // the count; the add tile is ignored. Returning true consumes the press.
        String path = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(path)) {
            dataList.remove(position);
            uploadFileCount--;
            // Makes sure the add tile is present after a removal.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    /**
     * The activity's upload callbacks do nothing; MyThread passes itself to the uploader and uses
     * the returned list instead.
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    /**
     * Runs the picture upload off the main thread before submitting. It strips the marker and
     * splits dataList into remote URLs, which go into netPaths unchanged, and local paths. It
     * uploads the local ones to the first address in OSSUitls.addressArr, appends the returned
     * paths to netPaths, and signals mHandler. The reply handlers restore the marker.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();

            if (LeaveAddActivity.this.dataList.contains("000000")) {
                LeaveAddActivity.this.dataList.remove("000000");
            }

            LeaveAddActivity.this.netPaths = new ArrayList<>();
            List<String> calcelPaths = new ArrayList<>();
            for (String path : LeaveAddActivity.this.dataList) {
                if (path.startsWith("http")) {
                    LeaveAddActivity.this.netPaths.add(path);
                } else {
                    calcelPaths.add(path);
                }
            }
            // asyncUploadFiles gets this thread as its callback, and its returned list is used
            // directly; with no local pictures the list passed in is empty.
            List<String> paths = OSSUitls.asyncUploadFiles(this, calcelPaths, OSSUitls.addressArr[0]);
            LeaveAddActivity.this.netPaths.addAll(paths);

            // The message content is ignored; any message triggers leaveSubmit.
            LeaveAddActivity.this.mHandler.sendEmptyMessage(0);

        }

        /**
         * Per-file upload callbacks do nothing here; results come only from the returned list.
         */
        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {

        }

        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

        }
    }

    /**
     * Shows mLeaveList with one editable row each and writes edits straight back into the row's
     * LeaveInfo, so leaveSubmit reads the list without going through views.
     */
    class LeaveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLeaveList.size();
        }

        @Override
        public LeaveInfo getItem(int position) {
            return mLeaveList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A view is inflated once and reused through the holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(LeaveAddActivity.this, R.layout.item_leave_mian_list, null);
                holder.ll_cut = (LinearLayout) view.findViewById(R.id.ll_cut);
                holder.tv_leave_type = (TextView) view.findViewById(R.id.tv_leave_type);
                holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
                holder.tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
                holder.et_leave_day_num = (EditText) view.findViewById(R.id.et_leave_day_num);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The first row has no delete control, so it cannot be removed from here.
            if (position == 0) {
                holder.ll_cut.setVisibility(View.GONE);
            } else {
                holder.ll_cut.setVisibility(View.VISIBLE);
            }

            LeaveInfo leaveInfo = getItem(position);
            // An empty field shows a hint text in the hint colour; a filled one shows its value in
            // black_de.
            if (!TextUtils.isEmpty(leaveInfo.getQjTypeName())) {
                holder.tv_leave_type.setText(leaveInfo.getQjTypeName());
                holder.tv_leave_type.setTextColor(getResources().getColor(R.color.black_de));
            } else {
                holder.tv_leave_type.setText("请选择请假类型");
                holder.tv_leave_type.setTextColor(getResources().getColor(R.color.hint_text));
            }

            if (!TextUtils.isEmpty(leaveInfo.getQjBeginDate())) {
                holder.tv_start_time.setText(leaveInfo.getQjBeginDate());
                holder.tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
            } else {
                holder.tv_start_time.setText("请选择开始时间");
                holder.tv_start_time.setTextColor(getResources().getColor(R.color.hint_text));
            }

            if (!TextUtils.isEmpty(leaveInfo.getQjEndDate())) {
                holder.tv_end_time.setText(leaveInfo.getQjEndDate());
                holder.tv_end_time.setTextColor(getResources().getColor(R.color.black_de));
            } else {
                holder.tv_end_time.setText("请选择结束时间");
                holder.tv_end_time.setTextColor(getResources().getColor(R.color.hint_text));
            }

            // Listeners are rebound on every call so that they capture this call's position and
            // leaveInfo, even when a view is reused for another row.
            holder.ll_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a row shifts later rows up; the notify rebinds their listeners to
                    // the new positions.
                    mLeaveList.remove(position);
                    mLeaveAdapter.notifyDataSetChanged();
                }
            });

            holder.tv_leave_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoosePopupWindow(position);

                }
            });

            holder.tv_start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the row's QjBeginDate1 value when one is stored, and
                    // otherwise with an empty string; it hands back two values, and both are
                    // saved.
                    String oldTime = "";
                    if (!TextUtils.isEmpty(leaveInfo.getQjBeginDate1()))
                        oldTime = leaveInfo.getQjBeginDate1();

                    new DateTimePickDialogUtils(LeaveAddActivity.this, oldTime).setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
                        @Override
                        public void getTime(String time,String japanDate) {
                            leaveInfo.setQjBeginDate(time);
                            leaveInfo.setQjBeginDate1(japanDate);
                            mLeaveList.set(position, leaveInfo);
                            mLeaveAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });

            holder.tv_end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the start time, using QjEndDate1 to open the picker and saving both
                    // returned values to the end fields.
                    String oldTime = "";
                    if (!TextUtils.isEmpty(leaveInfo.getQjEndDate1()))
                        oldTime = leaveInfo.getQjEndDate1();

                    new DateTimePickDialogUtils(LeaveAddActivity.this, oldTime).setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
                        @Override
                        public void getTime(String time,String japanDate) {
                            leaveInfo.setQjEndDate(time);
                            leaveInfo.setQjEndDate1(japanDate);
                            mLeaveList.set(position, leaveInfo);
                            mLeaveAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });

            // A reused view still carries the previous row's watcher in its tag. It is removed
            // before setText, so writing this row's text does not overwrite the other row's day
            // count.
            if (holder.et_leave_day_num.getTag() instanceof TextWatcher) {
                holder.et_leave_day_num.removeTextChangedListener((TextWatcher) holder.et_leave_day_num.getTag());
            }

            // Set before the new watcher is added, so this call itself records nothing.
            holder.et_leave_day_num.setText(leaveInfo.getQjDays());

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the raw text into qjDays; parsing happens only on submit.
                    LeaveInfo leaveInfo = mLeaveList.get(position);
                    leaveInfo.setQjDays(s.toString());
                    mLeaveList.set(position, leaveInfo);
                }
            };

            holder.et_leave_day_num.addTextChangedListener(textWatcher);
            // Kept in the tag so that the next bind can remove this watcher.
            holder.et_leave_day_num.setTag(textWatcher);

            return view;
        }

        /**
         * Views of one row, looked up once at inflation.
         */
        class ViewHolder {
            private LinearLayout ll_cut;
            private TextView tv_leave_type, tv_start_time, tv_end_time;
            private EditText et_leave_day_num;
        }

    }
}
