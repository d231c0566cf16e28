/*
 * Shows the outstanding-fee breakdown for one project, or for all projects, over a date range
 * passed in the launching Intent. onCreate reads the extras and sets up the layout in initView,
 * then getItemFee posts the range, the fixed type JQ and an optional project id. The text
 * callbacks close the progress dialog, and onTextSuccess parses a ResultList of WyFeeRate into
 * mList. MyAdapter reads mList on every call, so an adapter is only attached after mList holds at
 * least one row.
 */
package com.quanotra.skxwy.activity.count.xqarrear;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WyFeeRate;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 项目欠费明细
 */
public class XqArrearageDetiailsActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_xq_name,tv_charge_canal;
    private ListView lv_list;
    /**
     * These are copied from the Intent extras in initView; xqId and xqName may be null, which
     * means no single project is selected.
     */
    private String xqId,xqName,start_time,end_time;
    /**
     * This is the request code handed to TextHandler; onTextSuccess compares against it to
     * recognise this screen's response.
     */
    private static final int GET_WY_NO_REC_BY_ITEM_CODE = 1;
    /**
     * Rows from the last successful response, shared with MyAdapter, which reads size and items
     * from here on every call.
     */
    private List<WyFeeRate> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_income_total);
        // initView must run before getItemFee, because the request reads the extras that initView
        // stores.
        initView();
        getItemFee();
    }

    private void initView() {
        Intent intent = getIntent();
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        xqId = intent.getStringExtra("xqId");
        xqName = intent.getStringExtra("xqName");

        //设置标题栏和中间列表栏标题
        $TextView(R.id.tv_list_name).setText("尚欠列表");
        $TextView(R.id.tv_title).setText("项目尚欠详情");
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);

        $TextView(R.id.tv_no_content).setText("暂无尚欠");
        tv_charge_canal = $TextView(R.id.tv_charge_canal);
        tv_charge_canal.setVisibility(View.GONE);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        // Without a project name the header reads 全部项目, matching a request that carries no xqId.
        if(!TextUtils.isEmpty(xqName)) {
            tv_xq_name.setText(xqName);
        } else {
            tv_xq_name.setText("全部项目");
        }
        lv_list = $ListView(R.id.lv_list);

    }

    public void getItemFee(){
        // The dialog stays up until onTextFailure or onTextSuccess dismisses it.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam paramInfo = new JsonParam();
        paramInfo.put("beginDate",start_time);
        paramInfo.put("endDate",end_time);
        paramInfo.put("year",end_time);
        paramInfo.put("typeParam","JQ");
        // xqId is only added when it is non-empty, so a missing id leaves the request with no
        // project filter instead of an empty one.
        if(!TextUtils.isEmpty(xqId)) {
            paramInfo.put("xqId",xqId);
        }
        // All report fields travel as one simpleArgs JSON entry beside the session token.
        params.put("simpleArgs", paramInfo);
        L.e("params",""+params);

        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/report/ar/getWyFeeRateDtNew", params, new TextHandler(GET_WY_NO_REC_BY_ITEM_CODE,this));

    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        dismissProgressDialog();
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
        super.onTextSuccess(statusCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The first parameter is compared with the code given to TextHandler, so here it acts as a
        // request identifier rather than an HTTP status.
        if(statusCode == GET_WY_NO_REC_BY_ITEM_CODE){
            System.out.println(responseString);
            // The anonymous TypeToken subclass keeps the generic WyFeeRate element type for Gson;
            // a malformed body makes fromJson throw.
            ResultList<WyFeeRate> resultList = gson.fromJson(responseString,new TypeToken<ResultList<WyFeeRate>>(){}.getType());
            if(statusCode == GET_WY_NO_REC_BY_ITEM_CODE){
                if(resultList.getResultCode() == 1){
                    mList = resultList.getResultList();
                    // A null or empty list attaches no adapter, so getCount is never called on a
                    // null mList; the ll_no_content placeholder is shown instead.
                    if(mList!= null && mList.size()!=0){
                        MyAdapter adapter = new MyAdapter();
                        lv_list.setAdapter(adapter);

                    }else{
                        lv_list.setVisibility(View.VISIBLE);
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    }
                }else if(-3 == resultList.getResultCode()){
                    // Any receiver registered for ACTION_LINKLIST gets tab=close before this
                    // screen finishes.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(resultList.getResultMsg());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_back){
            finish();
        }
    }

    /**
     * getCount dereferences mList, so this adapter must not be attached while mList is null.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public WyFeeRate getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHodler hodler;

            //convertView复用
            if(convertView == null){
                hodler= new ViewHodler();
                //将layout转化为view对象
                convertView = View.inflate(XqArrearageDetiailsActivity.this, R.layout.item_income_details, null);
                hodler.tv_fee_name = (TextView)convertView.findViewById(R.id.tv_fee_name);
                hodler.tv_fee = (TextView)convertView.findViewById(R.id.tv_fee);
                convertView.setTag(hodler);
            }else{
                hodler= (ViewHodler) convertView.getTag();
            }
            // 绑定数据
            WyFeeRate feeRate = getItem(position);
            // The colours are set on each bind, so every row, whether new or recycled, is drawn
            // the same way.
            hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.black_de));
            hodler.tv_fee.setTextColor(getResources().getColor(R.color.black_de));
            hodler.tv_fee_name.setText(feeRate.getItemType());
            // The amount is shown exactly as getNoRecAmount returns it, with only the yen sign in
            // front.
            hodler.tv_fee.setText("￥"+feeRate.getNoRecAmount());
            return convertView;
        }
    }
    //类似缓存对象
    class ViewHodler{
        /**	 * 费用名称	 */
        private TextView tv_fee_name;
        /**	 * 费用	 */
        private TextView tv_fee;
    }

}
