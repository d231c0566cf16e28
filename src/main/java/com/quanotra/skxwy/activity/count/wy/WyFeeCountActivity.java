/*
 * Shows fee-rate detail rows for a period, and optionally one entry, passed in by the ranking
 * screen through intent extras. `initView` reads start_time, end_time, `xqId` and `xqName` from
 * the intent, so it must run before `getItemFee` builds the request from them. `getItemFee` posts
 * the dates, a `typeParam` chosen from the "type" extra and, only when present, `xqId`.
 * `onTextSuccess` parses the reply into `mList` and either binds `MyAdapter` or shows the
 * no-content panel.
 */
package com.quanotra.skxwy.activity.count.wy;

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
 * 功能：收费详情
 */

public class WyFeeCountActivity extends BaseActivity implements View.OnClickListener{

    private ListView lv_list;
    private String start_time;
    private String end_time;
    /**
     * Replaced by each successful reply; `MyAdapter` reads it on every call.
     */
    private List<WyFeeRate> mList;
    /**
     * Passed to `TextHandler` and matched in `onTextSuccess`.
     */
    private static final int GET_WY_FEE_RATE_MONTH_CODE = 1;
    private String xqId;
    private TextView tv_charge_canal;
    private TextView tv_xq_name;
    private String xqName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_income_total);
        initView();
        getItemFee();
    }

    private void initView() {
        Intent intent = getIntent();
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        xqId = intent.getStringExtra("xqId");
        xqName = intent.getStringExtra("xqName");
        $TextView(R.id.tv_title).setText("项目收费率详情");
        $TextView(R.id.tv_list_name).setText("项目收费率列表");
        $TextView(R.id.tv_no_content).setText("暂无物业收费");
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_charge_canal = $TextView(R.id.tv_charge_canal);
        // The charge-channel label is hidden on this screen.
        tv_charge_canal.setVisibility(View.GONE);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        // A missing or empty name shows "全部项目"; this is the case when the ranking screen's
        // read-details button opened this screen without `xqId`.
        if (!TextUtils.isEmpty(xqName)){
            tv_xq_name.setText(xqName);
        }else {
            tv_xq_name.setText("全部项目");
        }
        lv_list = $ListView(R.id.lv_list);
        // Removing the divider leaves the spacing between rows to the row layout.
        lv_list.setDivider(null);
    }

    /**
     * 请求网络数据
     */
    public void getItemFee(){
        // `onTextSuccess` dismisses this dialog; this class has no failure override of its own.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(WyFeeCountActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("beginDate",start_time);
        jsonParam.put("endDate",end_time);
        // The "type" extra must be present, because calling `equals` on a missing extra throws a
        // `NullPointerException`. "DN" is sent through unchanged, and any other value sends "JQ".
        if (getIntent().getStringExtra("type").equals("DN")){
            jsonParam.put("typeParam","DN");
        }else{
            jsonParam.put("typeParam","JQ");
        }
        // `xqId` is added only when non-empty, so a launch without it leaves the request
        // unfiltered by entry.
        if (!TextUtils.isEmpty(xqId)){
            jsonParam.put("xqId",xqId);
        }
        params.put("simpleArgs",jsonParam);
        L.e("params",""+params);
        HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/report/ar/getWyFeeRateDtNew",params,new TextHandler(GET_WY_FEE_RATE_MONTH_CODE,WyFeeCountActivity.this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode){
            case GET_WY_FEE_RATE_MONTH_CODE:
                System.out.println(responseString);
                // Only the result list is read from the reply.
                ResultList<WyFeeRate> wyFeeRateList = gson.fromJson(responseString,new TypeToken<ResultList<WyFeeRate>>() {}.getType());
                mList = wyFeeRateList.getResultList();
                // A non-empty list gets a new adapter. A null or empty one shows the no-content
                // panel while the list stays visible with its previous adapter, if any.
                if (mList != null && mList.size() != 0){
                    MyAdapter myAdapter = new MyAdapter();
                    lv_list.setAdapter(myAdapter);
                }else {
                    lv_list.setVisibility(View.VISIBLE);
                    $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Caches one row's child views, stored as the row's tag.
     */
    class ViewHodler{
        private TextView tv_fee_type;
        private TextView tv_fee_rate;
        private TextView tv_rec_amount;
        private TextView tv_due_amount;
        private TextView tv_no_rec_amount;
        private TextView tv_adj_amount;
    }
    public class MyAdapter extends BaseAdapter{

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            if (convertView == null){
                hodler = new ViewHodler();
                // The row is inflated without a parent, and each child is found only once, on
                // first inflation.
                convertView = View.inflate(WyFeeCountActivity.this, R.layout.item_wy_charge_details,null);
                hodler.tv_fee_type = (TextView) convertView.findViewById(R.id.tv_fee_type);
                hodler.tv_fee_rate = (TextView) convertView.findViewById(R.id.tv_fee_rate);
                hodler.tv_rec_amount= (TextView) convertView.findViewById(R.id.tv_rec_amount);
                hodler.tv_due_amount= (TextView) convertView.findViewById(R.id.tv_due_amount);
                hodler.tv_no_rec_amount = (TextView) convertView.findViewById(R.id.tv_no_rec_amount);
                hodler.tv_adj_amount = (TextView) convertView.findViewById(R.id.tv_adj_amount);
                convertView.setTag(hodler);
            }else {
                hodler = (ViewHodler) convertView.getTag();
            }
            WyFeeRate ResultBean = getItem(position);
            // Item type and month are joined with no separator between them.
            hodler.tv_fee_type.setText(ResultBean.getItemType()+ResultBean.getMonth());
            // Every amount gets a label and the ￥ sign; the rate gets a trailing percent sign.
            hodler.tv_fee_rate.setText("收费率 " +ResultBean.getRate() + "%");
            hodler.tv_rec_amount.setText("已收 ￥" + ResultBean.getRecAmount());
            hodler.tv_due_amount.setText("应收 ￥" + ResultBean.getDueAmount());
            hodler.tv_no_rec_amount.setText("尚欠 ￥" + ResultBean.getNoRecAmount());
            hodler.tv_adj_amount.setText("调整 ￥" + ResultBean.getAdjAmount());
            return convertView;
        }
    }
}
