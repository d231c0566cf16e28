/*
 * Lists the inspection work plans for the chosen xqId and leads to the screens that act on them.
 * The chosen area is the first LitePal AssestChoose row of type "AppWyOB". It is read on create
 * and read again after XqChooseActivity returns OK. It can be null; then the list request leaves
 * out xqId and the scan button refuses to start. initData posts the list request and onTextSuccess
 * or onTextFailure ends it, while isRefresh stops pull-to-refresh from posting a second request
 * while one is pending.
 */
package com.quanotra.skxwy.activity.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.main.CaptureActivity;
import com.quanotra.skxwy.activity.parameter.ParameterMainActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.adapter.CheckPlanExpandableAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckMainActivity extends BaseActivity implements View.OnClickListener {
    private static final int CHOOSE_XQ_CODE = 11;
    private static final int GET_CHECK_WORK_LIST_CODE = 1;
    public static final int SUBMIT_INFO_CODE = 22;

    private PullToRefreshScrollView pull_sv;
    private TextView tv_title;
    /**
     * The chosen area. It stays null until the local table holds a row of type AppWyOB.
     */
    private AssestChoose mAssest;
    private View noContent;
    private ExpandableListView elv_check_list;
    private List<CheckWork> mWorkList;
    private TextView id_title_center;
    /**
     * True while no pull-started list request is pending. The pull listener clears it, and both
     * the success and failure callbacks set it back.
     */
    private boolean isRefresh=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_main);
        List<AssestChoose> mDbList = DataSupport.where("type=?","AppWyOB").find(AssestChoose.class);
        if(mDbList!=null && mDbList.size()!=0){
            mAssest = mDbList.get(0);
        }
        initView();
        initData();
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_title=$TextView(R.id.tv_title);
        if(mAssest!=null)
            tv_title.setText(mAssest.getXqName());
        $RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
        $LinearLayout(R.id.ll_read_history).setOnClickListener(this);//读取历史记录
        $LinearLayout(R.id.ll_qr_check).setOnClickListener(this);//扫码
        $LinearLayout(R.id.ll_equipment_record).setOnClickListener(this);
        pull_sv=(PullToRefreshScrollView)findViewById(R.id.pull_sv);
        pull_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull that arrives while a request is pending posts nothing. The pending
                // request's callback then ends the refresh animation.
                if(isRefresh){
                    initData();
                    isRefresh=false;
                }
            }
        });
        // The empty view is added to ll_list once and afterwards only shown or hidden. It is shown
        // when a successful reply has no plans.
        noContent = View.inflate(this, R.layout.no_content, null);
        LinearLayout ll_list = $LinearLayout(R.id.ll_list);
        ll_list.addView(noContent);
        noContent.setVisibility(View.GONE);//隐藏暂无记录

        if(mAssest!=null){
            tv_title.setText(mAssest.getXqName());
        }else{
            tv_title.setText("请选择小区");
        }
        elv_check_list=(ExpandableListView)findViewById(R.id.elv_check_list);
        // Group positions index mWorkList directly. This holds because onTextSuccess builds the
        // adapter from that same list.
        elv_check_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent=new Intent(CheckMainActivity.this, CheckeEquipmentInfoActivity.class);
                intent.putExtra("obId",mWorkList.get(groupPosition).getObId());
                intent.putExtra("order","1");
                intent.putExtra("typeId",mWorkList.get(groupPosition).getTypeId());
                startActivity(intent);
                // Returning true consumes the click, so the list skips its default expand/collapse
                // toggle. The expandGroup call keeps the tapped group open after opening the
                // detail screen.
                elv_check_list.expandGroup(groupPosition);
                return true;
            }
        });
    }
    private void initData() {
        showProgressDialog("");
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param=new JsonParam();
        // With no chosen area, simpleArgs is sent without any xqId.
        if(mAssest!=null){
            param.put("xqId",mAssest.getXqId());//小区
        }
        params.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.server.example/rest/om/workPlan/getWorkPlanList",params,new TextHandler(GET_CHECK_WORK_LIST_CODE,this));
    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson=new Gson();
        ResultList<CheckWork> result=gson.fromJson(response,new TypeToken<ResultList<CheckWork>>(){}.getType());
        if(requestCode==GET_CHECK_WORK_LIST_CODE) {
            // The refresh flag and animation are reset inside the branch for
            // GET_CHECK_WORK_LIST_CODE, which is the only code this screen posts.
            isRefresh=true;
            pull_sv.onRefreshComplete();
            if(result.getResultCode()==1){
                mWorkList = result.getResultList();
                // The adapter also receives the area's xqId, or null when no area is chosen.
                CheckPlanExpandableAdapter adapter = new CheckPlanExpandableAdapter(this, mWorkList, mAssest != null ? mAssest.getXqId() : null);
                elv_check_list.setAdapter(adapter);
                if (mWorkList != null) {
                    // Every group is expanded after each load; for example, three plans expand
                    // groups 0, 1 and 2.
                    for(int i=0;i<mWorkList.size();i++){
                        elv_check_list.expandGroup(i);
                    }
                }
                // A null or empty list shows the empty view, but the adapter is still set on the
                // list in both cases.
                if (mWorkList != null && mWorkList.size() != 0) {
                    noContent.setVisibility(View.GONE);//隐藏暂无记录
                } else {
                    noContent.setVisibility(View.VISIBLE);//显示暂无记录
                }
            }else if(-3==result.getResultCode()){
                Intent intent=new Intent("ACTION_LINKLIST");
                intent.putExtra("tab","close");
                sendBroadcast(intent);
                finish();
            }else{
                showShortToast(result.getResultMsg());
            }

        }
    }
    /**
     * Failure unblocks pull-to-refresh and stops the animation just as success does, so a later
     * pull can request again.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String response, Throwable throwable) {
        super.onTextFailure(requestCode, headers, response, throwable);
        isRefresh=true;
        pull_sv.onRefreshComplete();
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result reloads. Any OK request code triggers the reload below, not only the
        // area chooser's.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==CHOOSE_XQ_CODE){
                // The chooser's pick is read back from the local table rather than from the result
                // intent, and the title is updated to match it.
                List<AssestChoose> mDbList = DataSupport.where("type=?","AppWyOB").find(AssestChoose.class);
                if(mDbList!=null && mDbList.size()!=0){
                    mAssest = mDbList.get(0);
                    tv_title.setText(mAssest.getXqName());
                }
            }
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.rl_choose_xq://选择小区
                Intent intent1=new Intent(this,XqChooseActivity.class);
                intent1.putExtra("type","AppWyOB");
                startActivityForResult(intent1,CHOOSE_XQ_CODE);
                break;
            case R.id.ll_read_history://检查记录
                startActivity(new Intent(CheckMainActivity.this, CheckHistoryListActivity.class));
                break;
            case R.id.ll_qr_check://扫码
                // Scanning requires a chosen area, because its xqId is passed to CaptureActivity.
                if(mAssest==null){
                    showShortToast("请选择小区");
                    break;
                }
                Intent intent=new Intent(this,CaptureActivity.class);
                intent.putExtra("xqId",mAssest.getXqId());
                startActivity(intent);
                break;
            case R.id.ll_equipment_record:
                startActivity(new Intent(CheckMainActivity.this, ParameterMainActivity.class));
                break;
        }
    }
}
