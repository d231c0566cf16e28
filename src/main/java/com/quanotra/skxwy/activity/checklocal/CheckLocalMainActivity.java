/*
 * Shows the offline check-work list for the selected community, which is the first stored
 * AssestChoose row of type AppWyOB1. The list is built from the LitePal tables CheckWork, Plan,
 * PlanAttr and OptionItem. onCreate prefers local rows through initDataByLocal. Otherwise
 * initDataByOnline wipes the tables and posts a download, and onTextSuccess stores the reply and
 * re-reads it through initDataByLocal, so both paths show the same filtered list. CheckTasktLocal
 * rows mark finished checks still waiting for upload, and while any exist the screen blocks the
 * actions that would wipe them.
 */
package com.quanotra.skxwy.activity.checklocal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.main.CaptureActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.adapter.CheckPlanLocalExpandableAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.CheckStaff;
import com.quanotra.skxwy.entity.CheckTasktLocal;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.Company;
import com.quanotra.skxwy.entity.OptionItem;
import com.quanotra.skxwy.entity.Plan;
import com.quanotra.skxwy.entity.PlanAttr;
import com.quanotra.skxwy.entity.PlanInstruction;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class CheckLocalMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected community. While null, the title asks for a choice, the adapter receives a null
     * xqId, and the download is sent without xqId.
     */
    private AssestChoose mAssest;

    /**
     * GET_CHECK_WORK_LIST_CODE tags the download's TextHandler. CHOOSE_XQ_CODE, SUBMIT_INFO_CODE
     * and GET_OBID_REQUEST_CODE are matched against requestCode in onActivityResult.
     */
    private final static int GET_CHECK_WORK_LIST_CODE = 1;
    private static final  int CHOOSE_XQ_CODE = 11;
    private static final  int GET_OBID_REQUEST_CODE = 33;
    private static final  int GET_COMPANY_CODE = 44;
    public static final int SUBMIT_INFO_CODE = 22;
    private ExpandableListView elv_check_list;
    private TextView tv_title;
    /**
     * Works currently shown. Each reload replaces the whole list, and after a QR scan the scanned
     * work is moved to the head.
     */
    private List<CheckWork> mWorkList= new ArrayList<>();//检测任务列表
    private TextView id_title_center;
    private CheckPlanLocalExpandableAdapter checkPlanLocalExpandableAdapter;
    private boolean isRefresh = true;
    /**
     * Empty-state view, appended to ll_list in initView and shown only when a load leaves nothing
     * to list.
     */
    private View noContent;
    private List<Company> companyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_local_main);

        // XqChooseActivity is launched with this same type, and onActivityResult reads its choice
        // back through this same query.
        List<AssestChoose> assestChooses = DataSupport.where("type=?", "AppWyOB1").find(AssestChoose.class);
        if(assestChooses!=null&&assestChooses.size()!=0){
            mAssest  = assestChooses.get(0);
        }

        initView();
        // Local data wins. The server is asked only when no stored work has an unchecked plan and
        // no finished check is waiting for upload.
        List<CheckWork> checkWorkList = initDataByLocal();
        if(checkWorkList!=null&&checkWorkList.size()>0){
            mWorkList = checkWorkList;
            //代码列表行
            checkPlanLocalExpandableAdapter= new CheckPlanLocalExpandableAdapter(this, mWorkList, mAssest==null?null:mAssest.getXqId());
            elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);

            //默认全部展开
            for (int i=0;i<mWorkList.size();i++) {
                elv_check_list.expandGroup(i);
            }

        }else if(DataSupport.findAll(CheckTasktLocal.class).size()>0){
            noContent.setVisibility(View.VISIBLE);
        }else{
            initDataByOnline();
        }

    }


    private void initView(){
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);//退出补测

        //设置小区名
        tv_title=$TextView(R.id.tv_title);
        if (mAssest!=null){
            tv_title.setText(mAssest.getXqName());
        }

        $RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);//切换小区

        $LinearLayout(R.id.ll_read_history).setOnClickListener(this);//阅读记录
        $LinearLayout(R.id.ll_qr_check).setOnClickListener(this); //二维码检测
        $LinearLayout(R.id.ll_equipment_record).setOnClickListener(this);//设备录入
        noContent = View.inflate(this,R.layout.no_content,null);
        TextView tv_no_content = $TextView(noContent,R.id.tv_no_content);
        tv_no_content.setText("暂无任务");
        $LinearLayout(R.id.ll_list).addView(noContent);
        noContent.setVisibility(View.GONE);

        if(mAssest!=null){
            tv_title.setText(mAssest.getXqName());
        }else{
            tv_title.setText("请选择小区");
        }

        //得到展开列表
        elv_check_list = (ExpandableListView) findViewById(R.id.elv_check_list);

        // Returning true consumes group clicks, so the groups expanded after each load cannot be
        // collapsed by tapping them.
        elv_check_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                return true;
            }
        });

    }

    /**
     * Rebuilds the works from the database and attaches to each only the plans still to be
     * checked, meaning planRate is non-empty and checkTime is 0. Every kept plan gets its attrs
     * and their option items loaded, and works left with no plans are dropped. Example: a work
     * whose three plans have an empty rate, a set check time and neither comes back with one plan,
     * and a work whose plans all carry a check time is left out.
     */
    private List<CheckWork> initDataByLocal(){

        List<CheckWork> checkWorkList = DataSupport.findAll(CheckWork.class);
        for(int i = 0;i<checkWorkList.size();i++){
            // Children are found through the foreign-key columns checkwork_id, plan_id and
            // planattr_id, each compared with the parent's row id as a string.
            List<Plan> local_plans = DataSupport.where("checkwork_id= ?", String.valueOf(checkWorkList.get(i).getId())).find(Plan.class);
            if(local_plans!=null){
                //有计划的加入
                checkWorkList.get(i).setPlanList(new ArrayList<Plan>());

                for(int j= 0;j<local_plans.size();j++){
                    Plan plan=local_plans.get(j);
                    //有检测时间的不要
                    if(TextUtils.isEmpty(plan.getPlanRate())||plan.getCheckTime()!=0){
                        continue;
                    }
                    List<PlanAttr> planAttrs =  DataSupport.where("plan_id= ?", String.valueOf(plan.getId())).find(PlanAttr.class);
                    for(int k =0;k<planAttrs.size();k++){
                        List<OptionItem> optionItems = DataSupport.where("planattr_id= ?", String.valueOf(planAttrs.get(k).getId())).find(OptionItem.class);
                        planAttrs.get(k).setOptionList(optionItems);
                    }
                    local_plans.get(j).setAttrList(planAttrs);
                   checkWorkList.get(i).getPlanList().add(local_plans.get(j));
                }
            }
        }
        //去掉没有任务的
        List<CheckWork> listNew = new ArrayList<>();
        for(int i=0;i<checkWorkList.size();i++){
            CheckWork checkWork = checkWorkList.get(i);
            if(checkWork.getPlanList()!=null&&checkWork.getPlanList().size()>0){
                listNew.add(checkWork);
            }
        }


        return listNew;


    }

    // http请求之前清空本地数据，然后在保存

    private void initDataByOnline(){
        showProgressDialog("");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The network is checked before the deletes below, so with no connection the stored data
        // survives and only a toast is shown.
        if(activeNetworkInfo==null||!activeNetworkInfo.isAvailable()){
            showShortToast("当前无可用网络");
            dismissProgressDialog();
            return;
        }
        // Wipes every offline table, CheckTasktLocal included. Each caller in this class first
        // makes sure no CheckTasktLocal rows exist: onCreate and the equipment button check
        // directly, and the community change checks at its click.
        DataSupport.deleteAll(CheckWork.class);
        DataSupport.deleteAll(Plan.class);
        DataSupport.deleteAll(PlanAttr.class);
        DataSupport.deleteAll(CheckTasktLocal.class);
        DataSupport.deleteAll(OptionItem.class);
        DataSupport.deleteAll(Company.class);
        DataSupport.deleteAll(CheckStaff.class);
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
        baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        if(mAssest!=null){
            jsonParam.put("xqId",mAssest.getXqId());
        }


        baseRequestParams.put("simpleArgs", jsonParam);


        // The reply comes back through onTextSuccess or onTextFailure, tagged with
        // GET_CHECK_WORK_LIST_CODE.
        HttpClientUtils.newClient().post("https://www.vendor.example/rest/om/workPlan/offline/downloadData", baseRequestParams, new TextHandler(GET_CHECK_WORK_LIST_CODE, this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String msg) {
        super.onTextSuccess(statusCode, headers, msg);
        //关闭加载框
        dismissProgressDialog();
        // 返回查询列表
        Gson gson = new Gson();

        Log.d("TAG",msg);
        //返回的列表集合(如查询结果集合)
        ResultList<CheckWork> result= gson.fromJson(msg, new TypeToken<ResultList<CheckWork>>(){}.getType());

        // The inherited httpRequest decides from the raw body whether handling continues. When it
        // returns false, nothing below runs, and the tables stay as wiped before the request.
        if (!httpRequest(gson, msg)) {
            return;
        }
        // statusCode is compared with the code given to the TextHandler in initDataByOnline, not
        // with an HTTP status.
        if (statusCode==GET_CHECK_WORK_LIST_CODE) {
            isRefresh = true;
            CheckWork resultEntity = (CheckWork) result.getResultEntity();
            // Instructions and staff are written before resultCode is checked, so any reply that
            // gets past httpRequest stores them. The PlanInstruction table is replaced only when a
            // map is present; a map with two keys yields two rows.
            Map<String, String> planInfoMap = resultEntity.getPlanInfoMap();
            if (planInfoMap!=null){
                DataSupport.deleteAll(PlanInstruction.class);
                for (String key:planInfoMap.keySet()){
                    PlanInstruction planInstruction = new PlanInstruction(key, planInfoMap.get(key));
                    planInstruction.save();
                }
            }
            if (resultEntity.getStaffList()!=null){
                DataSupport.saveAll(resultEntity.getStaffList());
            }
            // A resultCode of 1 means the list parsed and should be stored.
            if(result.getResultCode() == 1){
                //解析数据成功
                //返回任务列表
                mWorkList = result.getResultList();
                //存本地
                DataSupport.deleteAll(CheckWork.class);
                //存储工作下的planlist 和 attrlist
                for(int i =0;i<mWorkList.size();i++){
                    // Saves bottom-up for each work: the option lists, then the attr lists, then
                    // the plans and companies, and finally all works at once.
                    CheckWork checkWork = mWorkList.get(i);
                    for(int j=0;j<checkWork.getPlanList().size();j++){
                        Plan plan = (Plan)checkWork.getPlanList().get(j);
                        for(int k=0;k<plan.getAttrList().size();k++){
                            DataSupport.saveAll(((PlanAttr) plan.getAttrList().get(k)).getOptionList());
                        }
                        DataSupport.saveAll(plan.getAttrList());
                    }
                    DataSupport.saveAll(checkWork.getPlanList());
                    DataSupport.saveAll(checkWork.getCompanyList());
                }
                DataSupport.saveAll(mWorkList);
                //重新从本地加载
                mWorkList = initDataByLocal();
                //代码列表行
                checkPlanLocalExpandableAdapter= new CheckPlanLocalExpandableAdapter(this, mWorkList, mAssest==null?null:mAssest.getXqId());
                elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);

                //默认全部展开
                for (int i=0;i<mWorkList.size();i++) {
                    elv_check_list.expandGroup(i);
                }

                if (mWorkList==null || mWorkList.size()==0) {
                    noContent.setVisibility(View.VISIBLE);
                } else {
                    noContent.setVisibility(View.GONE);
                }


            }else {
                // Code -3 sends the ACTION_LINKLIST broadcast with tab set to close and finishes
                // this screen. Any other code shows the server's resultMsg.
                if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else {
                    showShortToast(result.getResultMsg());
                }
            }
        }


    }



    @Override
    public void onTextFailure(int status, Header[] headers, String statusDesc, Throwable throwable) {
        super.onTextFailure(status, headers, statusDesc, throwable);
        // The tables were already wiped before the request, and the list is not rebuilt here.
        isRefresh = true;
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled; a cancelled chooser or scan changes nothing.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case CHOOSE_XQ_CODE://选择小区
                        // If no row is found, mAssest and the title keep their old values, but the
                        // data is still cleared and fetched again.
                        List<AssestChoose> assestChooses = DataSupport.where("type=?", "AppWyOB1").find(AssestChoose.class);
                        if (assestChooses!=null&&assestChooses.size()!=0) {
                            mAssest = assestChooses.get(0);
                            tv_title.setText(mAssest.getXqName());
                        }
                        //清空本地数据
                        DataSupport.deleteAll(CheckWork.class);
                        DataSupport.deleteAll(Plan.class);
                        DataSupport.deleteAll(PlanAttr.class);
                        DataSupport.deleteAll(CheckTasktLocal.class);
                        DataSupport.deleteAll(OptionItem.class);
                        DataSupport.deleteAll(Company.class);
                        DataSupport.deleteAll(CheckStaff.class);
                        initDataByOnline();//设备信息等数据
                        break;
                    case SUBMIT_INFO_CODE:
                        // Re-reading after a submit drops the plans that now have a check time,
                        // and the works left with none.
                        mWorkList = initDataByLocal();

                        //代码列表行
                        checkPlanLocalExpandableAdapter= new CheckPlanLocalExpandableAdapter(this, mWorkList, mAssest==null?null:mAssest.getXqId());
                        elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);

                        //默认全部展开
                        for (int i=0;i<mWorkList.size();i++) {
                            elv_check_list.expandGroup(i);
                        }
                        break;
                    case GET_OBID_REQUEST_CODE:
                        if (mWorkList!=null && checkPlanLocalExpandableAdapter!=null){
                            // An entry at index 0 with isSao "1" is the work pinned by the
                            // previous scan, and it is removed so pins do not pile up. Example:
                            // with [A pinned, B, C], scanning C removes A, marks C, clears the
                            // list, puts C first and then appends a fresh local reload.
                            if (mWorkList!=null && mWorkList.size() > 0 && "1".equals(mWorkList.get(0).getIsSao())) {
                                mWorkList.remove(0);
                            }
                            if (data!=null){
                                String obId = data.getStringExtra("obId");
                                CheckWork checkWorkLocal = null;
                                boolean isHave =  false;
                                for (CheckWork checkWork:mWorkList){
                                    if (obId.equals(checkWork.getObId())){
                                        checkWork.setIsSao("1");
                                        checkWorkLocal = checkWork;
                                        isHave = true;
                                        break;
                                    }
                                }
                                if (isHave){
                                    mWorkList.clear();
                                    mWorkList.add(checkWorkLocal);
                                    // The appended reload is read fresh from the database, so the
                                    // scanned work can show both pinned at the head and in its
                                    // usual place.
                                    mWorkList.addAll(initDataByLocal());
                                }else{
                                    // With no match, the list is rebuilt without the old pin and
                                    // with nothing moved to the front.
                                    showShortToast("离线数据没有该设备");
                                }
                            }

                            //代码列表行
                            checkPlanLocalExpandableAdapter= new CheckPlanLocalExpandableAdapter(this, mWorkList, mAssest.getXqId());
                            elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);

                            //默认全部展开
                            for (int i=0;i<mWorkList.size();i++) {
                                elv_check_list.expandGroup(i);
                            }
                        }

                    default:
                        break;
                }

                break;

            default:
                break;
        }
    }



    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.rl_back:  //设置返回
                finish();
                break;
            case R.id.rl_choose_xq: //选择小区
                // Choosing a community wipes every table, CheckTasktLocal included, in
                // onActivityResult, so it is refused while unsubmitted finished checks exist.
                if(DataSupport.findAll(CheckTasktLocal.class).size()>0){
                    showShortToast("检测到已完成任务未提交，请先提交");
                    break;
                }
                Intent intent_Xiaoqu = new Intent(this, XqChooseActivity.class);
                intent_Xiaoqu.putExtra("type","AppWyOB1");
                startActivityForResult(intent_Xiaoqu, CHOOSE_XQ_CODE);
                break;
            case R.id.ll_read_history:
                //阅读历史
                intent = new Intent(this, CheckUploadDataActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_qr_check://二维码检测
                // The scanner needs xqId. Its result comes back as the extra obId under
                // GET_OBID_REQUEST_CODE.
                if(mAssest==null){
                    showShortToast("请选择小区");
                    break;
                }
                //二维码
                intent = new Intent(this , CaptureActivity.class);
                intent.putExtra("xqId",mAssest.getXqId());
                // The type extra is set to local for this offline screen.
                intent.putExtra("type","local");
                startActivityForResult(intent, GET_OBID_REQUEST_CODE);
                break;
            case R.id.ll_equipment_record:
                // A re-download would wipe the tables. While finished checks are unsent, the
                // dialog offers CheckUploadDataActivity instead; otherwise the data is fetched
                // again at once.
                if(DataSupport.findAll(CheckTasktLocal.class).size()>0){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("检测到已完成任务未提交，是否前往提交");
                    dialog.setPositiveButton("去提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(CheckLocalMainActivity.this, CheckUploadDataActivity.class);
                            startActivity(intent);
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    initDataByOnline();//设备信息等数据
                }

                break;


            default:
                break;
        }

    }

    public void checkNet() {}
}
