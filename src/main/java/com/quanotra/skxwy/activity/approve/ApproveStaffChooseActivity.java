/*
 * Lets the user pick one or several staff members, starting from a locally stored history of
 * earlier picks and switching to server search results on demand. The adapter always reads mList,
 * which points either at mHistoryList or at the latest search result, and nowListType records
 * which one is shown. Selection marks live on the Staff objects themselves and are toggled by row
 * taps in the adapter. Confirming either hands the chosen staff back to the caller through
 * setResult, or, when started with order 2, submits an approval naming the chosen person and opens
 * ApprovePassActivity on success. People newly chosen are saved to the local database, history
 * statuses are refreshed from the server at start, and history rows can be deleted by long press.
 */
package com.quanotra.skxwy.activity.approve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.StaffList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 审批人员选择
 * 支持单选和多选
 */
public class ApproveStaffChooseActivity extends BaseActivity implements View.OnClickListener,OSSUitls.OSSUploadCallback{

    /**
     * Holds the most recent search result; it is assigned the same list object as mList when a
     * search succeeds.
     */
    private List<Staff> mSearchList = new ArrayList<>();
    private List<Staff> mHistoryList = new ArrayList<>(); // 查询历史人员记录
    /**
     * Assigned by reference and never copied, so while history is shown it is the very same object
     * as mHistoryList and changes to one are seen through the other.
     */
    private List<Staff> mList = new ArrayList<>();

    private static final int GET_SEARCH_STAFF_LIST_CODE = 1;//人员查询列表请求码
    private static final int DO_APPROVE_SUBMIT_CODE = 2; //审批列表请求码。
    private static final int CHANGE_LOCAL_JOBS_STATUS_CODE = 3; //同步更改本地保存的历史记录的在离岗状态

    private TextView btn_searcher; //搜索按钮
    private EditText et_search; //搜索框
    private ListView list_person;
    /**
     * 1 means the history list is shown, 2 means a search result is shown; the status refresh and
     * the long-press delete act only when it is 1.
     */
    private int nowListType = 1;  //当前列表类型 由哪部分数据转化而来
    /**
     * With value 2 a single-choice confirm submits an approval instead of returning the chosen
     * person; any other value returns the result.
     */
    private int order = 1; //执行当前操作类型 跳转

    /**
     * Is null when the caller passes no "selectType" extra; every check uses "multi".equals, so
     * null behaves as single choice.
     */
    private String selectType = ""; //选择类型   选择类型  multi 代表选择多个    默认为空 选择单个
    private MyApdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_person);

        initView();

    }

    /**
     * 初始化ui和如何处理
     *
     * */
    private void initView() {
        order = getIntent().getIntExtra("order",1);
        selectType = getIntent().getStringExtra("selectType");

        ((TextView) findViewById(R.id.id_title_center)).setText("人员选择");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setText("确定");
        $TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        btn_searcher = $TextView(R.id.btn_searcher); //搜索按钮
        btn_searcher.setOnClickListener(this);
        et_search = $EditText(R.id.et_search); //搜索框
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND); //设置输入法动作类型
        $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");

        list_person = $ListView(R.id.list_person);

        //本地查询数据库做历史记录。
        List<Staff> staffs = DataSupport.findAll(Staff.class);
        // An empty history shows the no-content panel and skips the status request; otherwise the
        // stored rows are shown and their on-duty status is asked for.
        if (staffs != null && staffs.size() > 0){
            mHistoryList.addAll(staffs);
            changeHistStaffStatus();
        } else {
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
        }
        mList = mHistoryList;
        adapter = new MyApdapter();
        list_person.setAdapter(adapter);

        //输入框获取焦点
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search button is only ever made visible here, never hidden again.
                if (hasFocus){
                    //获取焦点 显示搜索按键
                    btn_searcher.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping this panel clears the search and brings the history list back (see onClick).
        $LinearLayout(R.id.ll_to_null).setOnClickListener(this);

    }

    /***
     * 更改显示的历史在离岗状态
     */
    public void changeHistStaffStatus(){
        // Joins the staffIds of all history entries with commas, e.g. ids 12, 15 and 20 give
        // "12,15,20"; the reply is handled under CHANGE_LOCAL_JOBS_STATUS_CODE in onTextSuccess.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        StringBuffer sb = new StringBuffer();
        for(int i=0;i< mHistoryList.size();i++){
            if(i ==0){
                sb.append(mHistoryList.get(i).getStaffId());
            }else{sb.append(","+mHistoryList.get(i).getStaffId());}
        }
        params.put("simpleParam", sb.toString());
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/public/getStaffInfoList", params, new TextHandler(CHANGE_LOCAL_JOBS_STATUS_CODE, this));
    }

    /**
     * 根据姓名搜索人员
     */
    public void getSearchList(){
        // Asks only for page 1 of matches, sending the search box text unchanged as simpleParam.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", "1");
        params.put("simpleParam", et_search.getText().toString());
        com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils.newClient().post("https://app.example/rest/wy/work/public/getStaffList", params, new TextHandler(GET_SEARCH_STAFF_LIST_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        // In the first two cases a result code of 1 is success, -3 broadcasts ACTION_LINKLIST with
        // tab=close and closes this screen, and anything else shows the server's message.
        Gson gson = new Gson();
        ResultList<Staff> result;
        List<Staff> array;
        switch (requestCode) {
            case GET_SEARCH_STAFF_LIST_CODE:
                result = gson.fromJson(content, new TypeToken<ResultList<Staff>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    array = result.getResultList();
                    // From here on the adapter shows the search result and nowListType is 2, so a
                    // late status refresh will not replace what is on screen.
                    mSearchList = array;
                    nowListType = 2;
                    mList = array;
                    adapter.notifyDataSetChanged();
                    if (mSearchList.size() == 0) {
                        $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_no_content).setText("无搜索结果");
                    } else {
                        $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case DO_APPROVE_SUBMIT_CODE:
                ResultList<?> proResult = gson.fromJson(content, new TypeToken<ResultList<?>>() {
                }.getType());
                if (proResult.getResultCode() == 1) {
                    // Approval accepted: the pass screen is opened and the caller gets RESULT_OK
                    // with no data.
                    startActivity(new Intent(this, ApprovePassActivity.class));
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == proResult.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(proResult.getResultMsg());
                }
                break;
            case CHANGE_LOCAL_JOBS_STATUS_CODE:
                // The result code is not checked here; the history list is replaced wholesale by
                // the server's copies, and the display switches only if history is the current
                // view, otherwise the refreshed copies appear after the search is cleared.
                result = gson.fromJson(content, new TypeToken<ResultList<Staff>>() {}.getType());
                mHistoryList.clear();
                mHistoryList.addAll(result.getResultList());
                if(nowListType == 1){
                    mList = mHistoryList;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }



    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        // Runs for a failure of any request code, so the same toast covers search, submit and
        // status refresh.
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * 单选
     * */
    public void singelChoose(){
        // Scans mList in order and acts only on the first marked person, because the break ends
        // the loop; in single mode the adapter keeps at most one mark, so this is the one the user
        // picked.
        boolean isSelect = false;
        for (Staff staff: mList){
            if (staff.getIsChoose()){
                isSelect = true;
                //返回Intent
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("choose_staff", staff);
                intent.putExtras(bundle);
                staff.setIsChoose(false);

                //判断是否已在历史记录中
                //不在则保存到本地
                boolean isHist = false;
                // Matches by staffId against the history list, so choosing someone already stored
                // does not add a second database row.
                for(Staff histStaff:mHistoryList){
                    if(histStaff.getStaffId().equals(staff.getStaffId())){
                        isHist=true;
                    }
                }

                if(!isHist){
                staff.save();
                }
                //如果为审批类型下场，则进行审批相关操作
                if (order == 2){
                    showProgressDialog("");
                    RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                    params.put("approveUser", staff.getStaffId()); //审批人ID
                    params.put("approveUserName", staff.getStaffName());  //审批人姓名
                    params.put("tokenId", APPCache.user.getTokenId());
                    // taskId, approval result and comment are passed in by the activity that
                    // opened this screen.
                    params.put("taskId", getIntent().getStringExtra("taskId"));
                    params.put("approveResult", getIntent().getStringExtra("type")); //审批结果
                    params.put("approveComment", getIntent().getStringExtra("approveComment")); //审批说明

                    //本地添加的图片先删除
                    ArrayList<String> picList =   getIntent().getStringArrayListExtra("imgList");
                    // The "000000" entry is removed from the list before it is handed to the
                    // upload.
                    if(picList.contains("000000")){
                        picList.remove("000000");
                    }
                    //阿里云图片上传
                    List<String> networkList = OSSUitls.asyncUploadFiles(this, picList, OSSUitls.addressArr[0]);
                    if (networkList != null && networkList.size() > 0) {
                        params.put("filePaths", JsonList.toJsonList(networkList));
                    }

                    HttpClientUtils.newClient().post("https://app.example/rest/wy/work/approve/doApproveSubmit", params, new TextHandler(DO_APPROVE_SUBMIT_CODE, this));
                } else {
                    // Outside approval mode the chosen Staff goes back to the caller under the
                    // "choose_staff" key.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
        // Reached with isSelect false only when no row in the shown list is marked.
        if (!isSelect){
            showShortToast("请选择人员");
        }
    }

    /**
     * 多选
     * */
    public void multiChoose(){
        // Gathers every marked person in list order, clears each mark and stores people not yet in
        // history; with nothing marked it still returns an empty StaffList with RESULT_OK.
        List<Staff> staffs_case = new ArrayList<>();
        for (Staff staff: mList){
            if (staff.getIsChoose()){
                staffs_case.add(staff);
                staff.setIsChoose(false);

                boolean isHist = false;
                for(Staff histStaff:mHistoryList){
                    if(histStaff.getStaffId().equals(staff.getStaffId())){
                        isHist=true;
                    }
                }

                if(!isHist){
                    staff.save();
                }
            }
        }
        //返回Intent
        StaffList staffList = new StaffList();
        staffList.setStaffList(staffs_case);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("staffList", staffList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_searcher:
                // An empty search box sends no request and only shows a hint.
                if(!TextUtils.isEmpty(et_search.getText().toString())){
                    /** 根据关键字查询员工*/
                    getSearchList();
                }else{
                    showShortToast("请输入搜索姓名");
                }
                break;
            case R.id.id_title_left://返回
                finish();
                break;
            case R.id.id_title_ringht://确定
                if("multi".equals(selectType)){
                    multiChoose();
                }else{
                    singelChoose();
                }
                break;
            case R.id.ll_to_null:
                //清空EditText 然后赋值为历史列表
                et_search.setText("");
                // Switches the view back to history and restores the matching empty-state text.
                nowListType = 1;
                mList = mHistoryList;
                adapter.notifyDataSetChanged();
                if (mHistoryList.size() == 0) {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                    $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");
                } else {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * Reads mList on every call, so reassigning mList and calling notifyDataSetChanged is enough
     * to switch between history and search results.
     */
    class MyApdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Staff getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            if (convertView == null){
                view = View.inflate(ApproveStaffChooseActivity.this, R.layout.item_search_staff_list, null);
                holder = new ViewHolder();
                holder.tv_link_name = (TextView) view.findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) view.findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) view.findViewById(R.id.tv_link_work);
                holder.rb_radio = (ImageView) view.findViewById(R.id.rb_radio);
                holder.tv_onJobStatus = (TextView) view.findViewById(R.id.tv_onJobStatus);
                holder.iv_onJobStatus = (ImageView) view.findViewById(R.id.iv_onJobStatus);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Staff staff = getItem(position);
            holder.tv_link_name.setText(staff.getStaffName());
            holder.tv_link_department.setText(staff.getTopOrgName());
            holder.tv_link_work.setText(staff.getPositionName());
            // The name gets a status suffix for "on", "out" and "busy"; any other value leaves the
            // plain name.
            if(!TextUtils.isEmpty(staff.getOnJobStatus())){
                switch (staff.getOnJobStatus()) {
                    case "on":
                        holder.tv_link_name.setText(staff.getStaffName()+"(在岗)");
                        break;
                    case "out":
                        holder.tv_link_name.setText(staff.getStaffName()+"(脱岗)");
                        break;
                    case "busy":
                        holder.tv_link_name.setText(staff.getStaffName()+"(忙碌)");
                        break;
                }
            }
            if (staff.getIsChoose()) {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_true);
            } else {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_false);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped row; in single mode every other row is unmarked, e.g.
                    // with A marked, tapping B marks B and clears A, while in multi mode A stays
                    // marked.
                    for (int i = 0; i < mList.size(); i++) {
                        if (i == position) {
                            if (!mList.get(position).getIsChoose()){
                                mList.get(position).setIsChoose(true);
                            } else{
                                mList.get(position).setIsChoose(false);
                            }
                        } else {
                            //为多选时 1。选择其他部分不改变状态 2.点击状态刷新
                            if (!"multi".equals(selectType)){
                                mList.get(i).setIsChoose(false);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener(){

                @Override
                public boolean onLongClick(View v) {
                    // Only offered on the history view, because the delete below indexes
                    // mHistoryList with this row's position.
                    if(nowListType == 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ApproveStaffChooseActivity.this);
                        builder.setTitle("温馨提醒");
                        builder.setMessage("确定要删除该条历史记录吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored row of the person at this position by staffId (after
                                // the status refresh the list holds the server's copies, which carry no
                                // database id), then reloads the table so the list matches the stored rows.
                                DataSupport.deleteAll(Staff.class, "staffId = ?", mHistoryList.get(position).getStaffId());
                                List<Staff> staffs = DataSupport.findAll(Staff.class);
                                if(staffs != null){
                                    mHistoryList.clear();
                                    mHistoryList.addAll(staffs);
                                    mList = mHistoryList;
                                    adapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                    return true;
                }

            });
            return view;
        }
    }

    class ViewHolder {
        private TextView tv_link_name, tv_link_department, tv_link_work,tv_onJobStatus;
        private ImageView rb_radio,iv_onJobStatus;
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

    }
}
