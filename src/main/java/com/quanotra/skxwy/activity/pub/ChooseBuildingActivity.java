/*
 * Lets the user pick a building unit inside a community (xq) and stores it in a local AssestChoose
 * record, for either the fee-receiving or the custom-notify flow. On creation it reads the first
 * "AppWyFeeReceive" record from LitePal. If that record has a community id, it requests the unit
 * list; otherwise it opens XqChooseActivity for a result. The server reply reaches onTextSuccess,
 * which fills mList and sets a new adapter, and tapping a row writes the unit id and name into the
 * record chosen by the "order" extra, then finishes. The canRefresh flag stops pull-to-refresh
 * from sending a second request while one is pending, and leaving while no unit is stored asks for
 * confirmation.
 */
package com.quanotra.skxwy.activity.pub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.skxwy.activity.notify.CustomNotifyMainActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Building;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 建筑物选择界面
 */

public class ChooseBuildingActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_change_xq;
    private TextView tv_now_xq;
    private ListView lv_building;
    /**
     * Record whose community id drives getBuilding: the fee-receiving record, or the notify record
     * after a row tap in order 2 or 4. It stays null when no fee-receiving record exists.
     */
    private AssestChoose mAssest;
    /**
     * Units from the latest successful reply; both MyAdapter and the row click handler index into
     * it directly by position.
     */
    private  List<Building> mList;
    private PullToRefreshScrollView pull_sc;
    /**
     * True while no building request is pending; pull-to-refresh clears it when it starts a
     * request, and either network callback sets it again.
     */
    private boolean canRefresh = true;
    /**
     * Placeholder with the empty-list text, shown instead of lv_building whenever mList is null or
     * empty.
     */
    private View noContent;
    private LinearLayout ll_main;
    /**
     * Serves both as the startActivityForResult code for XqChooseActivity and as the request code
     * given to TextHandler; onActivityResult does not check it, while onTextSuccess does.
     */
    private static final int GET_BUILDING_LIST_CODE = 1;
    /**
     * Result of the LitePal query for "AppWyFeeReceive" records; only its first element is ever
     * used.
     */
    private List<AssestChoose> assestData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_building);
        // Only the first matching record counts. An empty result or a record without a community
        // id sends the user to pick a community first.
        assestData = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
        if(assestData.size() > 0){
            mAssest = assestData.get(0);
            if (!TextUtils.isEmpty(mAssest.getXqId())){
                getBuilding();
            }else{
                Intent intent = new Intent(this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyFeeReceive");
                // The chosen community is read back from the database in onActivityResult, not
                // from the result intent.
                startActivityForResult(intent, GET_BUILDING_LIST_CODE);
            }

        }else{
            Intent intent = new Intent(this, XqChooseActivity.class);
            intent.putExtra("type", "AppWyFeeReceive");
            startActivityForResult(intent, GET_BUILDING_LIST_CODE);
        }
        // Runs after the branches above, so mAssest is already set or still null when the header
        // text is chosen.
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("项目选择");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_change_xq = $TextView(R.id.tv_change_xq);
        tv_change_xq.setOnClickListener(this);
        tv_now_xq = $TextView(R.id.tv_now_xq);
        if (mAssest == null){
            tv_now_xq.setText("请选择小区");
        }else{
            tv_now_xq.setText(mAssest.getXqName());
        }
        ll_main = $LinearLayout(R.id.ll_main);
        // The placeholder is added to ll_main once and is afterwards only toggled by visibility.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无可选单元");
        ll_main.addView(noContent);
        pull_sc = (PullToRefreshScrollView) findViewById(R.id.pull_sc);
        pull_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull while a request is pending only stops the spinner instead of sending a
                // duplicate request.
                if (canRefresh) {
                    getBuilding();
                    canRefresh = false;
                }else
                    pull_sc.onRefreshComplete();

            }
        });
         lv_building = $ListView(R.id.lv_building);
        // The screen starts in the empty state until a successful reply with units arrives.
        noContent.setVisibility(View.VISIBLE);
        lv_building.setVisibility(View.GONE);
        lv_building.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to mList because MyAdapter serves mList items in order.
                Building building = mList.get(position);
                // Orders 1 and 3 store the unit in the fee-receiving record, and 2 and 4 in the
                // notify record; 1 and 2 also open the matching home screen. Any other value, or
                // no extra, stores nothing and just finishes.
                if ("1".equals(getIntent().getStringExtra("order")) || "3".equals(getIntent().getStringExtra("order"))){
                    // The record is re-read from the database rather than taken from mAssest.
                    // get(0) requires at least one such row.
                    List<AssestChoose> assestData = DataSupport.where("type=?","AppWyFeeReceive").find(AssestChoose.class);
                    mAssest = assestData.get(0);
                    mAssest.setBuildingId(building.getUnitId());
                    mAssest.setBuildingName(building.getBdUnitName());
                    // Writes the changed unit fields back to the row with that id.
                    mAssest.update(mAssest.getId());
                    setResult(RESULT_OK);
                    if ("1".equals(getIntent().getStringExtra("order"))){
                        Intent intent = new Intent(ChooseBuildingActivity.this, MobileFeeHomeActivity.class);
                        startActivity(intent);
                    }
                }
                else if ("2".equals(getIntent().getStringExtra("order")) || "4".equals(getIntent().getStringExtra("order"))) {
                    // The notify flow reads its own record type, so an "AppWyCustNotify" row must
                    // already exist.
                    List<AssestChoose> assestData =DataSupport.where("type=?","AppWyCustNotify").find(AssestChoose.class);
                    mAssest = assestData.get(0);
                    mAssest.setBuildingId(building.getUnitId());
                    mAssest.setBuildingName(building.getBdUnitName());
                    mAssest.update(mAssest.getId());
                    setResult(RESULT_OK);
                    if ("2".equals(getIntent().getStringExtra("order"))) {
                        Intent intent = new Intent(ChooseBuildingActivity.this, CustomNotifyMainActivity.class);
                        startActivity(intent);
                    }
                }
                // Finishes in every order case, so the caller gets RESULT_OK whenever a record was
                // updated.
                finish();
            }
        });
    }

    /**
     * 根据小区id获取单元列表
     * getXqBdUnitList
     */

    public void getBuilding(){
        // Requires mAssest to be non-null. The dialog is dismissed in whichever callback handles
        // the reply.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam",mAssest.getXqId());
        HttpClientUtils.newClient().post("https://www.property-app.example/rest/wy/pub/getXqBdUnitList", params, new TextHandler(GET_BUILDING_LIST_CODE,this));
    }

    /******************************网络请求相关*********************************/
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String result, Throwable tr) {
        // Reopens the refresh gate so that a later pull can retry after a failure.
        super.onTextFailure(requestCode, headers, result, tr);
        pull_sc.onRefreshComplete();
        canRefresh = true;
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        super.onTextSuccess(requestCode, headers, result);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The gate is reopened before the reply is parsed.
        canRefresh = true;
        pull_sc.onRefreshComplete();
        // The body is parsed as a ResultList of Building before requestCode is checked.
        ResultList<Building> resultList = gson.fromJson(result, new TypeToken<ResultList<Building>>() {
        }.getType());
        if (requestCode == GET_BUILDING_LIST_CODE){
            // Result code 1 shows the units; -3 broadcasts ACTION_LINKLIST with tab=close and
            // closes this screen; any other code shows the server's message.
            if (resultList.getResultCode() == 1) {
                mList = resultList.getResultList();
                // A fresh adapter is set on every success, so the list reflects the new mList even
                // when it is empty.
                MyAdapter myAdapter =new  MyAdapter();
                lv_building.setAdapter(myAdapter);
                if (mList == null || mList.size() == 0) {
                    noContent.setVisibility(View.VISIBLE);
                    lv_building.setVisibility(View.GONE);
                } else {
                    noContent.setVisibility(View.GONE);
                    lv_building.setVisibility(View.VISIBLE);
                }
            } else if (-3 == resultList.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            }else {
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a community is picked, the stored unit is cleared because it belonged to the
        // previous community, and then the new community's units are requested.
        if(resultCode == RESULT_OK){
            assestData = DataSupport.where("type=?","AppWyFeeReceive").find(AssestChoose.class);
            if (assestData.size() > 0){
                mAssest = assestData.get(0);
                tv_now_xq.setText(mAssest.getXqName());
                mAssest.setBuildingId("");
                mAssest.setBuildingName("");
                mAssest.update(mAssest.getId());
                getBuilding();
            }
        }
        // The screen closes whenever no record is loaded or the shown community name is blank,
        // whatever the result code. The placeholder set in initView is not blank.
        if (mAssest == null || TextUtils.isEmpty(tv_now_xq.getText().toString().trim())){
            finish();
        }
    }

    /**
     * Confirmation for leaving without a stored unit: confirming finishes, and cancelling only
     * closes the dialog.
     */
    public void showMessage() {
        // 设置Title的内容
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提醒");
        builder.setMessage("您还未选择单元，是否返回？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 显示
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no stored record, the key falls through to default handling. Otherwise back is
        // consumed and either asks for confirmation (no unit id) or finishes.
        List<AssestChoose> mData =DataSupport.where("type=?","AppWyFeeReceive").find(AssestChoose.class);
        if (mData.size() > 0) {
            mAssest = mData.get(0);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (TextUtils.isEmpty(mAssest.getBuildingId())) {
                    showMessage();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 标题栏左按钮
            case R.id.id_title_left:
                // Same check as the back key, except that with no stored record this button does
                // nothing.
                List<AssestChoose> mData0 =DataSupport.where("type=?","AppWyFeeReceive").find(AssestChoose.class);
                if (mData0.size() > 0) {
                    mAssest = mData0.get(0);
                    if (TextUtils.isEmpty(mAssest.getBuildingId())) {
                        showMessage();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_change_xq:
                // Changing community takes the same result path as the first pick, so
                // onActivityResult clears the unit and reloads.
                Intent intent = new Intent(this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyFeeReceive");
                startActivityForResult(intent, GET_BUILDING_LIST_CODE);
                break;
        }
    }
    /**
     * Adapter over mList; getCount treats a null list as empty, and item ids are just positions.
     */
    class  MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Building getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their HolderView in the tag, so only new rows are inflated and
            // looked up.
            HolderView holderView = null;
            if (convertView ==null){
                holderView = new HolderView();
                convertView =View.inflate(ChooseBuildingActivity.this, R.layout.item_list_building,null);
                holderView.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
                convertView.setTag(holderView);
            }else {
                holderView = (HolderView) convertView.getTag();
            }
            Building building = getItem(position);
            holderView.tv_building_name.setText(building.getBdUnitName());
            return convertView;
        }
    }

    /**
     * Caches the row's name TextView on the row view's tag.
     */
    class  HolderView{
        private TextView tv_building_name;
    }
}
