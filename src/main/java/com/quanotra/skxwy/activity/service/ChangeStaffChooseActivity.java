/*
 * A picker screen where the user chooses exactly one staff member or one position and hands it
 * back to the caller as the activity result. On start it shows staff saved locally through LitePal
 * as a history list. It then asks the server to refresh that history and, separately, fetches the
 * position list. Every server reply comes back through onTextSuccess, which tells replies apart by
 * the request code given to each TextHandler. mList is the list the adapter draws, and it is
 * re-pointed at history, search results or positions as the radio buttons, search and clear
 * actions change. Tapping a row toggles a single selection. The title-bar confirm button returns
 * the chosen row, saving a newly picked staff member to history first.
 */
package com.quanotra.skxwy.activity.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApprovePassActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as the callback for its own HTTP requests, so every request here names this activity in its
 * TextHandler.
 */
public class ChangeStaffChooseActivity extends BaseActivity implements View.OnClickListener,OSSUitls.OSSUploadCallback {

    /**
     * Replaced by a new list on each successful search, so mList has to be re-pointed at it
     * afterwards, not just notified.
     */
    private List<Staff> mSearchList = new ArrayList<Staff>();
    /**
     * Kept as the same list object and refilled in place with clear and addAll, so an mList that
     * already points at it sees refreshed or deleted rows.
     */
    private List<Staff> mHistoryList = new ArrayList<Staff>();
    /**
     * The adapter's data. It is always either one of the three source lists or a fresh empty list,
     * never a copy, so selection flags set through it land on the Staff objects of that source
     * list.
     */
    private List<Staff> mList = new ArrayList<Staff>();
    /**
     * Request codes handed to TextHandler and matched again in onTextSuccess to route each reply.
     */
    private final static int GET_SEARCH_STAFF_LIST_CODE = 1;
    private final static int DO_APPROVE_SUBMIT_CODE = 2;
    private final static int CHANGE_LOCAL_JOBS_STATUS_CODE = 3;
    private final static int GET_POSITION_CODE = 4;

    //搜索列表 1 历史记录，2 搜索结果
    private int nowListType = 1;
    //人员还是部门
    private boolean isDepartment=false;

    /**
     * Made visible when the search box gains focus, and this screen never hides it again.
     */
    private TextView btn_searcher;
    private ListView list_person;
    private EditText et_search;
    private LinearLayout ll_search;
    private MyApdapter adapter;
    private RadioButton rb_person,rb_department;
    /**
     * Stays null until the position request succeeds, which is why readers check it before use.
     */
    private List<Staff> departmentList;


    /**
     * Read from the launching intent's "order" extra, defaulting to 1 when the extra is absent.
     */
    private int order =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_person);
        // initView must run before getDepartment, because the position reply calls
        // adapter.notifyDataSetChanged and the adapter is only created in initView.
        initView();
    getDepartment();
    }

    public void getDepartment(){
        // Dismissed by whichever reply handler runs next, success or failure, even if that reply
        // belongs to another request.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // The token is added only when a user is cached; the other requests here read
        // APPCache.user without this guard.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/work/public/getPositionList",
                params, new TextHandler(GET_POSITION_CODE, this));
    }

    private void initView() {
        // Read here, but nothing else in this screen uses it.
        order= getIntent().getIntExtra("order",1);
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("人员或职位选择");
        ImageButton imbLeft = (ImageButton) findViewById(R.id.btn_title_left);
        imbLeft.setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setText("确定");
        $TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        btn_searcher = $TextView(R.id.btn_searcher);
        btn_searcher.setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        // Only changes the keyboard's action key, since no editor-action listener is set;
        // searching starts only from the search button.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");;
        list_person = (ListView) findViewById(R.id.list_person);
        ll_search= $LinearLayout(R.id.ll_search);
        // Loads every Staff row that earlier confirmations stored locally (see staff.save in
        // onClick).
        List<Staff> list = DataSupport.findAll(Staff.class);
        // The refresh request is only sent when there is history, so the server never gets an
        // empty id list.
        if (list!=null && list.size()>0){
            mHistoryList.addAll(list);
            changeHistStaffStatus();

        }else{
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
        }
        // Starts in history mode (nowListType 1), aliasing the history list.
        mList = mHistoryList;
        adapter = new MyApdapter();
        list_person.setAdapter(adapter);
        // Only the gain of focus matters; losing focus leaves the button as it is.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    btn_searcher.setVisibility(View.VISIBLE);
                }
            }
        });
        $LinearLayout(R.id.ll_to_null).setOnClickListener(this);
        rb_person=(RadioButton)findViewById(R.id.rb_person);
        rb_department =(RadioButton)findViewById(R.id.rb_department);
        // Only rb_person has a listener, so any uncheck of it is taken to mean position mode was
        // picked.
        rb_person.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){//选择了人员

                    isDepartment=false;
                    // Person mode restores whichever list was last shown: history when nowListType
                    // is 1, otherwise the last search results.
                    if (nowListType == 1) {
                        mList = mHistoryList;
                    } else {
                        mList = mSearchList;
                    }
                    // The search bar only applies to staff, so it is hidden in position mode.
                    ll_search.setVisibility(View.VISIBLE);
                }else{
                    isDepartment=true;
                    // Until positions arrive, position mode shows an empty list, not staff.
                    mList = departmentList != null ? departmentList : new ArrayList<Staff>();
                    ll_search.setVisibility(View.GONE);
                }
                // Chooses the empty-state text by mode. For example, in person mode after a search
                // with no hits, nowListType is 2, so the panel shows "无搜索结果".
                if (mList != null && mList.size() != 0) {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                } else {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                    if (isDepartment){
                        $TextView(R.id.tv_no_content).setText("暂无部门");
                    }else{
                        if (nowListType == 1) {
                            $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");
                        } else {
                            $TextView(R.id.tv_no_content).setText("无搜索结果");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the ids of all history rows to the server, and the reply
     * (CHANGE_LOCAL_JOBS_STATUS_CODE) replaces the history entries with fresh server data. Expects
     * APPCache.user to be set.
     */
    public void changeHistStaffStatus(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        String staffIds="";
        // Joins ids with commas and no trailing separator. For example, ids a, b and c give
        // "a,b,c".
        for (int i=0;i<mHistoryList.size();i++){
            if (i==0){
                staffIds=mHistoryList.get(i).getStaffId();
            }else{
                staffIds=staffIds+","+mHistoryList.get(i).getStaffId();
            }
        }
        params.put("simpleParam", staffIds);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/work/public/getStaffInfoList",
                params, new TextHandler(CHANGE_LOCAL_JOBS_STATUS_CODE, this));
    }

    /**
     * Always asks for page 1 only, with the raw search box text as the query.
     */
    public void getSearchList(){
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId",APPCache.user.getTokenId());
        params.put("page","1");
        params.put("simpleParam",et_search.getText().toString());
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/work/public/getStaffList",params,new TextHandler(GET_SEARCH_STAFF_LIST_CODE,this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
        super.onTextSuccess(statusCode, headers, responseString);
        dismissProgressDialog();
        Gson gson=new Gson();
        // statusCode carries the request code given to TextHandler, not an HTTP status. Each
        // branch treats resultCode 1 as success and -3 as a signal to broadcast ACTION_LINKLIST
        // with tab=close and finish. Any other code shows the server's message.
        switch (statusCode){
            case GET_SEARCH_STAFF_LIST_CODE:
                ResultList<Staff> resultList= gson.fromJson(responseString,new TypeToken< ResultList<Staff> >(){}.getType());
                if (resultList.getResultCode()==1){
                    // mList must be re-pointed because mSearchList is now a new object; notify
                    // alone would still show the old list.
                    mSearchList=resultList.getResultList();
                    nowListType = 2;
                    mList = mSearchList;
                    adapter.notifyDataSetChanged();
                    // The empty-state panel is toggled here, since the adapter shows nothing for
                    // an empty list.
                    if (mSearchList.size()==0){
                        $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_no_content).setText("无搜索结果");
                    }else{
                        $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                    }
                }else{
                    if (-3 == resultList.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        showShortToast(resultList.getResultMsg());
                    }
                }
                break;
            case CHANGE_LOCAL_JOBS_STATUS_CODE:
                ResultList<Staff> changeList = gson.fromJson(responseString,new TypeToken<ResultList<Staff>>() { }.getType());
                // The refreshed objects take the place of the ones loaded from the local store.
                // This is why the history delete keys on staffId rather than a local id.
                if (changeList.getResultCode()==1) {
                    mHistoryList.clear();
                    mHistoryList.addAll(changeList.getResultList());
                    // If search results are showing, the history is updated silently and appears
                    // when the user returns to it.
                    if (nowListType==1) {
                        mList = mHistoryList;
                        adapter.notifyDataSetChanged();
                    }
                }else if (-3 == changeList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(changeList.getResultMsg());
                }
                break;
            case DO_APPROVE_SUBMIT_CODE:
                ResultList result=gson.fromJson(responseString,new TypeToken<ResultList< ?>>() { }.getType());
                // On success, opens the pass screen, reports RESULT_OK to the caller and closes
                // this one.
                if (result.getResultCode()==1) {
                    startActivity(new Intent(ChangeStaffChooseActivity.this, ApprovePassActivity.class));
                    setResult(RESULT_OK);
                    finish();
                }else {
                    if (-3 == result.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
            case GET_POSITION_CODE:
                //部门
                ResultList<Staff>  resultList_p= gson.fromJson(responseString,new TypeToken< ResultList<Staff> >(){}.getType());
                // Positions are cached even when person mode is active, so switching to position
                // mode later shows them without a new request.
                if (resultList_p.getResultCode()==1){
                    departmentList=resultList_p.getResultList();
                    // Redraws only if position mode is already active; otherwise the list is
                    // picked up by the radio listener.
                    if (isDepartment) {
                        mList = departmentList;
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    if (-3 == resultList_p.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        showShortToast(resultList_p.getResultMsg());
                    }
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        // Any failed request, whatever its code, ends with the same generic toast.
        dismissProgressDialog();
        showShortToast("加载失败");
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            // Clears the query and goes back to history mode, with the matching empty-state text
            // if there is no history.
            case R.id.ll_to_null:
                et_search.setText("");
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
            case R.id.btn_searcher:
                // An empty query shows a prompt instead of sending a request.
                if (!TextUtils.isEmpty(et_search.getText().toString())){
                    getSearchList();
                }else{
                    showShortToast("请输入搜索姓名");
                }
                break;
            // Returns the first chosen row of the visible list. The row click handler keeps at
            // most one row chosen, so that row is the selection.
            case R.id.id_title_ringht:
                Boolean is_choose = false;
                for (Staff staff : mList){
                    if (staff.getIsChoose()){
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("choose_staff",staff);
                        intent.putExtras(bundle);
                        if (isDepartment){
                            intent.putExtra("targetType","Position");
                        }else{
                            intent.putExtra("targetType","Staff");
                        }
                        is_choose = true;
                        // The flag is cleared before save, so the stored copy and the object shown
                        // in the list are not left marked as chosen.
                        staff.setIsChoose(false);
                        //人员存到历史记录
                        if (!isDepartment) {
                            // Duplicates are found by staffId, and the scan runs to the end
                            // without breaking early. A staff member already in history is not
                            // saved a second time.
                            Boolean isHasInHistory = false;
                            for (Staff staff_h : mHistoryList) {
                                if (staff_h.getStaffId().equals(staff.getStaffId())) {
                                    isHasInHistory = true;
                                }
                            }
                            if (!isHasInHistory) {
                                staff.save();
                            }
                        }
                        setResult(RESULT_OK,intent);
                        finish();
                        // Leaves the for loop after the first match; the later break leaves the
                        // switch.
                        break;
                    }
                }
                // Reached with is_choose false only when no row in mList is chosen.
                if (!is_choose){
                    showShortToast("请选择后确定");
                }
                break;
        }
    }

    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException e,
                          ServiceException e1) {
    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest,
                          PutObjectResult putObjectResult) {
    }

    /**
     * Reads mList on every call, so re-pointing mList and calling notifyDataSetChanged is enough
     * to switch the displayed list.
     */
    class MyApdapter extends BaseAdapter{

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
            ViewHolder holder = null;
            // Inflates a row only when there is nothing to recycle; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(ChangeStaffChooseActivity.this, R.layout.item_search_staff_list, null);
                holder.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) convertView.findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) convertView.findViewById(R.id.tv_link_work);
                holder.rb_radio = (ImageView) convertView.findViewById(R.id.rb_radio);
                holder.tv_onJobStatus = (TextView)convertView.findViewById(R.id.tv_onJobStatus);
                holder.iv_onJobStatus = (ImageView)convertView.findViewById(R.id.iv_onJobStatus);
                holder.ll_position=(LinearLayout)convertView.findViewById(R.id.ll_position);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Staff staff = getItem(position);
            // Position mode shows the position name. positionBelong "2" is labelled 项目 and "3" is
            // labelled 分公司, and the label line is hidden when the value is empty.
            if (isDepartment){
                holder.tv_link_name.setText(staff.getPositionName());
                if (!TextUtils.isEmpty(staff.getPositionBelong())){
                    switch (staff.getPositionBelong()){
                        case "2":
                            holder.tv_link_department.setText("项目");
                            break;
                        case "3":
                            holder.tv_link_department.setText("分公司");
                            break;
                    }
                }
                if (TextUtils.isEmpty(staff.getPositionBelong())){
                    holder.tv_link_department.setVisibility(View.GONE);
                }else{
                    holder.tv_link_department.setVisibility(View.VISIBLE);
                }
                // Position rows hide the job line, which is why the staff branch must make it
                // visible again.
                holder.ll_position.setVisibility(View.GONE);
            }else {
                holder.tv_link_name.setText(staff.getStaffName());
                holder.tv_link_department.setText(staff.getTopOrgName());
                holder.tv_link_work.setText(staff.getPositionName());
                // A row recycled from position mode has these lines hidden.
                holder.tv_link_department.setVisibility(View.VISIBLE);
                holder.ll_position.setVisibility(View.VISIBLE);
            }
            //在姓名后显示在岗状态
            if (!TextUtils.isEmpty(staff.getOnJobStatus())) {
                switch (staff.getOnJobStatus()) {
                    case "out":
                        holder.tv_link_name.setText(staff.getStaffName() + "(脱岗)");
                        break;
                    case "busy":
                        holder.tv_link_name.setText(staff.getStaffName() + "(忙碌)");
                        break;
                    case "on":
                        holder.tv_link_name.setText(staff.getStaffName() + "(在岗)");
                        break;
                    default:
                        break;
                }
            }
            // The chosen state is drawn with an image, not a real RadioButton, so it has to be set
            // on every bind.
            if (staff.getIsChoose()){
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_true);
            }else {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_false);
            }
            // Enforces single selection. For example, if row 0 is chosen and row 2 is tapped, row
            // 0 is cleared and row 2 becomes chosen. Tapping row 2 again clears it, leaving
            // nothing chosen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i=0;i<mList.size();i++){
                        if (i==position){
                            if (!mList.get(position).getIsChoose()){
                                mList.get(position).setIsChoose(true);
                            }else{
                                mList.get(position).setIsChoose(false);
                            }
                        }else {
                            mList.get(i).setIsChoose(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            //对删除方法进行处理
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletion is offered only while local history is shown in person mode, where
                    // position refers to mHistoryList.
                    if (nowListType == 1 && !isDepartment) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeStaffChooseActivity.this);
                        builder.setTitle("温馨提醒");
                        builder.setMessage("确定要删除该条历史记录吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // By staffId, since the rows the server refresh put in place have no local id.
                                DataSupport.deleteAll(Staff.class, "staffId = ?", mHistoryList.get(position).getStaffId());
                                // Reloads the whole history from the local store rather than
                                // removing one entry, so the list matches the stored rows. The
                                // server-refreshed fields are replaced by the stored values.
                                List<Staff> list = DataSupport.findAll(Staff.class);
                                mHistoryList.clear();
                                if (list != null) {
                                    mHistoryList.addAll(list);
                                }
                                mList = mHistoryList;
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                    //返回true表示长按事件已被消费
                    return true;
                }
            });
            return convertView;
        }

    }

    /**
     * Holds one row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    class ViewHolder{
        private TextView tv_link_name;
        private TextView tv_link_department;
        private TextView tv_link_work;
        private TextView tv_onJobStatus;
        private ImageView rb_radio;
        private ImageView iv_onJobStatus;
        private LinearLayout ll_position;
    }

}
