/*
 * Lists inspection tasks saved in the local LitePal database, lets the user select some, and
 * uploads the selected ones to the server one at a time, deleting each from the database once its
 * response is accepted. The selection is kept in mapChoose as list positions, shared by row
 * clicks, the select-all box, row deletion and the upload batch. A batch runs as a loop:
 * SubmitThread finds the next selected position from nowPosition, parses its stored JSON into
 * result and uploads its images, then posts message 0 so submitInfo sends the request on the main
 * thread. onTextSuccess deletes the sent task and starts a new SubmitThread for the next one. The
 * batch ends through endBatch when no selected task is left, the last row was sent, or a response
 * is rejected.
 */
package com.quanotra.skxwy.activity.checklocal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.CheckTasktLocal;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.CheckeLocalData;
import com.quanotra.skxwy.entity.Plan;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as the click listener for the submit button and the title back area, and receives the
 * submit responses in onTextSuccess.
 */
public class CheckUploadDataActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_histoty;
    private CheckBox cb_all_choose;
    private TextView tv_submit;

    private LocalCheckHistAdapter adapter;
    private DialogInterface dialog;
    private Staff chooseStaff;
    /**
     * Request code for the staff chooser; onActivityResult does not compare against it, so any OK
     * result that carries data triggers a resubmit.
     */
    protected static final int CHOOSE_PERSON_CODE = 100;
    private AlertDialog.Builder dialogChooseStaff;
    private List<CheckTasktLocal> taskList;
    /**
     * Selected rows: each key is a position in taskList and the value is always true, so the
     * presence of a key alone means selected. Keys go stale whenever taskList is reloaded, which
     * is why deletion remaps them and endBatch clears them.
     */
    private Map<Integer, Boolean> mapChoose = new HashMap();
    /**
     * Position in taskList of the task being submitted; SubmitThread moves it forward to the next
     * selected key, and onTextSuccess moves it one past a sent task.
     */
    private int nowPosition = 0;
    private boolean isRun = true;
    /**
     * Parsed payload of the task at nowPosition, written by SubmitThread and read by submitInfo
     * once message 0 arrives.
     */
    private CheckeLocalData result;
    private SubmitThread submitThread;
    /**
     * Created on the main thread while the activity is constructed, so this handler runs its
     * messages on the main looper; SubmitThread uses it to return to the UI thread for the network
     * call and for endBatch, which touches views.
     */
    private Handler checkHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // No selected task is left after the last one sent: the batch ends here.
                    endBatch();
                    break;
                case 0:
                    submitInfo();
                    break;
                // Message 1 opens the staff-choice dialog, whose result leads back to submitInfo
                // through onActivityResult.
                case 1:
                    showDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_local_data_up);
        // initView must run first because initData writes to tv_submit, cb_all_choose and
        // lv_histoty, which are looked up there.
        initView();
        initData();
    }

    private void initData() {
        // Each reload builds fresh task objects; the CheckWork and Plan attached below are set in
        // memory only, and nothing here saves them.
        taskList = DataSupport.findAll(CheckTasktLocal.class);
        for (int i = 0; i < taskList.size(); i++) {
            CheckTasktLocal checkTasktLocal = taskList.get(i);
            // When several CheckWork rows share the obId, the last one returned is used; the same
            // holds for Plan by instanceId below.
            List<CheckWork> checkWorks = DataSupport.where("obid=?", checkTasktLocal.getObId()).find(CheckWork.class);
            if (checkWorks.size() > 0) {
                checkTasktLocal.setCheckWork(checkWorks.get(checkWorks.size() - 1));
            }
            List<Plan> plans = DataSupport.where("instanceid=?", checkTasktLocal.getInstanceId()).find(Plan.class);
            if (plans.size() > 0) {
                checkTasktLocal.setPlan(plans.get(plans.size() - 1));
            }

        }
        // With nothing to submit, the submit button and select-all box are hidden and the empty
        // view is shown; initData never makes them visible again.
        if (taskList == null || taskList.size() == 0) {
            tv_submit.setVisibility(View.GONE);
            cb_all_choose.setVisibility(View.GONE);
            no_content_view.setVisibility(View.VISIBLE);
        }
        // A new adapter is set on every call, so the list redraws from the reloaded taskList and
        // the current mapChoose.
        adapter = new LocalCheckHistAdapter();
        lv_histoty.setAdapter(adapter);
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        // The back area carries the click, which onClick handles by finishing the activity.
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        id_title_center.setText("巡检记录");
        cb_all_choose = (CheckBox) findViewById(R.id.cb_all_choose);
        cb_all_choose.setVisibility(View.VISIBLE);
        lv_histoty = $ListView(R.id.lv_histoty);
        tv_submit = $TextView(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        setNoContentView("暂无可提交任务");
        initEvent();
    }

    /**
     * Called from a row's long press with that row's position; the dialog's single item deletes
     * that task.
     */
    public void showDeletItem(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"删除该条数据"};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is deleted by database id, then the whole list is reloaded. Selected
                // rows below it move up one place, and their keys with them.
                CheckTasktLocal all = taskList.get(position);
                DataSupport.delete(CheckTasktLocal.class, all.getId());
                // Example: with rows 0, 2 and 3 selected and row 2 deleted, key 2 is dropped, 3
                // becomes 2 and 0 stays, giving {0, 2}, which point at the same tasks after the
                // reload.
                Map<Integer, Boolean> kept = new HashMap();
                for (Integer key : mapChoose.keySet()) {
                    if (key != position) {
                        kept.put(key > position ? key - 1 : key, true);
                    }
                }
                mapChoose = kept;
                initData();
            }

        });
        builder.show();
    }

    private void initEvent() {
        cb_all_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int i;
                // Unchecking also happens when a row click breaks a full selection: with three
                // rows selected and row 1 tapped, mapChoose is already {0, 2}, the loop below
                // finds the gap at 1, and both stay selected. Only a direct uncheck while every
                // row is selected clears them all.
                if (!isChecked) {
                    // Only clear the selection when every item was selected
                    boolean isRemoveAll = true;
                    for (i = 0; i < taskList.size(); i++) {
                        if (!mapChoose.containsKey(i)) {
                            isRemoveAll = false;
                            break;
                        }
                    }
                    if (isRemoveAll) {
                        for (i = 0; i < taskList.size(); i++) {
                            if (mapChoose.containsKey(i)) {
                                mapChoose.remove(i);
                            }
                        }
                    }
                } else {
                    // Checking selects every row; a row click only calls setChecked(true) when all
                    // rows are already selected, so in that case this adds nothing.
                    for (i = 0; i < taskList.size(); i++) {
                        if (!mapChoose.containsKey(i)) {
                            mapChoose.put(i, true);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Submission needs an active network that reports itself available; otherwise only
                // a toast is shown and no thread starts.
                ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    // At least one key within taskList's range must be selected; keys at or beyond
                    // the list size do not count.
                    boolean isNoChoose = true;
                    for (int i = 0; i < taskList.size(); i++) {
                        if (mapChoose.containsKey(i)) {
                            isNoChoose = false;
                            break;
                        }
                    }
                    if (isNoChoose) {
                        showShortToast("请选择要上传的数据");
                        return;
                    }
                    // The progress dialog stays up for the whole batch and is dismissed only in
                    // endBatch.
                    showProgressDialog("", false);
                    // The scan starts from nowPosition, which is 0 after onCreate or endBatch, so
                    // the first thread covers the whole list.
                    submitThread = new SubmitThread();
                    submitThread.start();

                } else {
                    showShortToast("当前无可用网络");
                    dismissProgressDialog();
                }
                break;
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    /**
     * Request code given to TextHandler for the submit post and matched in onTextSuccess.
     */
    private static final int GET_SUBMIT_CHECK_INFO_CODE = 1;

    /**
     * Builds the form for the task held in result and posts it; it does nothing when result is
     * null, so it must run after SubmitThread has parsed a task.
     */
    private void submitInfo() {

        if (result != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            // simpleArgs is sent as one JsonParam holding the task's identifying fields, copied
            // from the stored payload.
            JsonParam simple = new JsonParam();
            simple.put("instanceId", result.getSimpleArgs().getInstanceId());
            simple.put("obId", result.getSimpleArgs().getObId());
            simple.put("flagRepair", result.getSimpleArgs().getFlagRepair());
            simple.put("repairUser", result.getSimpleArgs().getRepairUser());
            simple.put("companyId", result.getSimpleArgs().getCompanyId());
            simple.put("taskInfo", result.getSimpleArgs().getTaskInfo());
            params.put("simpleArgs", simple);
            List<CheckeLocalData.Attr> attr = result.getAttrList();
            // Each attribute becomes an object with attrId and attrValue; attrList is left out
            // when the payload has none, and an empty list is sent as an empty array.
            if (attr != null) {
                JSONArray jsonList = new JSONArray();
                JSONObject jsonObject;
                for (CheckeLocalData.Attr i : attr) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("attrId", i.getAttrId());
                        jsonObject.put("attrValue", i.getAttrValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonList.put(jsonObject);
                }
                params.put("attrList", jsonList);
            }
            // By this point imgList holds the list SubmitThread set from the upload call; it is
            // sent only when non-empty.
            if(result.getImgList() != null&& result.getImgList().size() > 0){
                params.put("imgList", JsonList.toJsonList(result.getImgList()));
            }
            HttpClientUtils.newClient().post("https://www.app-server.example/rest/om/workPlan/submitWorkPlan", params, new TextHandler(GET_SUBMIT_CHECK_INFO_CODE, this));
        }

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        Gson gson = new Gson();
        // httpRequest, inherited from the base activity, decides whether the response counts as
        // accepted; only then is the task removed locally.
        if (httpRequest(gson, response)) {
            switch (requestCode) {
                case GET_SUBMIT_CHECK_INFO_CODE:
                    // mapChoose keys and nowPosition are positions in taskList, which is not
                    // reloaded until the batch ends, so they still match the list shown when
                    // submitting began. Both are reset when it ends.
                    DataSupport.delete(CheckTasktLocal.class, taskList.get(nowPosition).getId());
                    // Example: with 4 rows and rows 1 and 3 selected, row 1 is sent, nowPosition
                    // becomes 2, the next thread finds 3, and after 3 is sent nowPosition equals
                    // size - 1, so the batch ends here with the toast. With only rows 0 and 1
                    // selected, nowPosition becomes 2 after row 1, the thread finds nothing, and
                    // message 3 ends the batch without a toast.
                    if (nowPosition == taskList.size() - 1) {
                        endBatch();
                        Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    } else {
                        nowPosition++;
                        // A new thread object is needed because a Thread can be started only once.
                        new SubmitThread().start();

                    }
                    break;


            }
        } else {
            // On a rejected response the remaining selected tasks are not sent.
            endBatch();
        }
    }

    /**
     * Ends a batch: the list is reloaded from the database, so the positions the batch used in
     * nowPosition and mapChoose no longer match it and are dropped.
     */
    private void endBatch() {
        nowPosition = 0;
        mapChoose.clear();
        initData();
        dismissProgressDialog();
    }

    /**
     * Each SubmitThread prepares exactly one task, or signals that none is left, and then returns;
     * onTextSuccess starts the next one.
     */
    class SubmitThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            Gson gson = new Gson();
            // Prepare the next selected task, uploading its images first
            boolean found = false;
            // The scan starts at nowPosition, so after a task sent at position p it resumes at p +
            // 1 and skips unselected rows.
            for (int i = nowPosition; i < taskList.size(); i++) {
                if (mapChoose.containsKey(i)) {
                    found = true;
                    CheckTasktLocal checkTasktLocal = taskList.get(i);
                    // The task's result column holds the JSON of a CheckeLocalData, which becomes
                    // the shared result field.
                    result = gson.fromJson(checkTasktLocal.getResult(), new TypeToken<CheckeLocalData>() {

                    }.getType());
                    nowPosition = i;
                    if (result.getImgList() != null && result.getImgList().size() > 0) {
                        // asyncUploadFiles gets the local image list and the first upload address,
                        // and the list it returns replaces imgList, so the request sends the
                        // returned entries rather than the stored ones.
                        baseNetList = OSSUitls.asyncUploadFiles(this, result.getImgList(), OSSUitls.addressArr[0]);
                        result.setImgList(baseNetList);
                    }
                    // No network request is made on this thread: message 0 hands control to
                    // submitInfo on the main thread.
                    checkHandler.sendEmptyMessage(0);
                    break;
                }
            }
            if (!found) {
                checkHandler.sendEmptyMessage(3);
            }
            interrupted();
        }

        /**
         * The thread is passed as the upload callback, but none of its three callbacks acts; the
         * batch moves on only through the handler messages sent from run.
         */
        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

        }
    }

    /**
     * The dialog cannot be cancelled, so its only way out is the button that opens the staff
     * chooser with CHOOSE_PERSON_CODE.
     */
    public void showDialog() {
        dialogChooseStaff = new AlertDialog.Builder(this);
        dialogChooseStaff.setMessage("该计划还未选择处理人，选择处理人后自动提交");
        dialogChooseStaff.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(CheckUploadDataActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_CODE);
            }
        });
        dialogChooseStaff.setCancelable(false);
        dialogChooseStaff.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or missing data leaves the batch where it was; an OK result stores
        // the chosen staff and resubmits the current result.
        if (resultCode == RESULT_OK && data != null) {
            // getExtras is read without a null check, so the result intent must carry extras
            // holding a Serializable Staff under choose_staff.
            chooseStaff = (Staff) data.getExtras().getSerializable("choose_staff");
            if (dialog != null) {
                dialog.dismiss();
            }
            submitInfo();
        }
    }

    /**
     * Draws the taskList rows and handles their clicks; the position is the only link between a
     * row, taskList and mapChoose.
     */
    class LocalCheckHistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            if (taskList != null) {
                size = taskList.size();
            }
            return size;
        }

        @Override
        public CheckTasktLocal getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, matching how mapChoose keys the rows.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through ViewHolder, so every field is set again on each call,
            // including the check mark visibility and the type icon.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CheckUploadDataActivity.this).inflate(R.layout.item_local_check_hist, parent, false);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.tv_check_time = (TextView) convertView.findViewById(R.id.tv_check_time);
                viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CheckTasktLocal item = getItem(position);
            // Expects initData to have attached a CheckWork and a Plan to every task; both are
            // read without checks.
            CheckWork checkWork = item.getCheckWork();
            viewHolder.tv_name.setText(checkWork.getObName() + "   " + checkWork.getObCode());
            viewHolder.tv_position.setText("位置：" + checkWork.getObPosition());
            viewHolder.tv_check_time.setText("记录时间" + item.getCheckTime());


            if (mapChoose.containsKey(position)) {
                viewHolder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_choose.setVisibility(View.GONE);
            }
            // Only the plan type CHECK gets the check icon; any other type, including null, gets
            // the keep icon.
            if ("CHECK".equals(item.getPlan().getPlanType())) {
                viewHolder.iv_type.setImageResource(R.drawable.icon_check);
            } else {
                viewHolder.iv_type.setImageResource(R.drawable.icon_keep);
            }




            // The listeners are set again on each bind, so a recycled view acts on its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mapChoose.containsKey(position)) {
                        mapChoose.remove(position);
                    } else {
                        mapChoose.put(position, true);
                    }
                    // After the toggle, the select-all box mirrors whether every row is selected;
                    // setChecked calls initEvent's listener only when the state actually changes.
                    boolean isChooseAll = true;
                    for (int i = 0; i < taskList.size(); i++) {
                        if (!mapChoose.containsKey(i)) {
                            isChooseAll = false;
                            break;
                        }
                    }
                    if (isChooseAll) {
                        cb_all_choose.setChecked(true);
                    } else {
                        cb_all_choose.setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            });
            // Returning true consumes the long press, so the click listener does not also toggle
            // the selection.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showDeletItem(position);
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's views after a single findViewById pass and is stored as the row's tag.
     */
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_position;
        private TextView tv_check_time;
        private ImageView iv_choose;
        private ImageView iv_type;
    }
}
