/*
 * Shows one month's collected and outstanding totals with a per-project list, and lets the user
 * pick another month or open a fee breakdown. initView sets chooseTime to the current month as
 * yyyy-MM, and getData posts that value as both the begin and the end date. onTextSuccess treats
 * the first returned row as the overall totals: it shows them in the header, removes that row and
 * lists the rest through MyAdapter. Picking a month in the date dialog replaces chooseTime and
 * calls getData again. The detail link and row taps hand chooseTime to WyFeeCountActivity, and the
 * row listener indexes the same trimmed mList as the adapter.
 */
package com.quanotra.skxwy.activity.count.xqarrear;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.count.wy.WyFeeCountActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WyFeeRate;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeDialogOnlyYMD;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 小区欠费主页面
 */
public class XqArrearageMainActivity extends BaseActivity implements View.OnClickListener{


    private ListView lv_list;
    /**
     * This is the request code given to TextHandler and matched in onTextSuccess's switch.
     */
    private static final int GET_WY_NO_REC_BY_YEAR_CODE = 1;
    /**
     * This list is shared by MyAdapter and the row click listener; after a successful load it no
     * longer contains the totals row.
     */
    private List<WyFeeRate> mList;
    private LinearLayout ll_start_end_time;//时间选择
    private TextView tv_start_end_time,tv_count_fee,tv_count_fee1;
    /**
     * initView and the date dialog set this to yyyy-MM text, and the year popup sets it to a bare
     * year. It is sent unchanged as both start and end.
     */
    private String chooseTime;//选择的时间
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_arrearage);
        initView();
        // getData reads chooseTime, so initView must set it first.
        getData();
    }

    private void getData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam paramInfo = new JsonParam();
        // The begin and end dates are the same value, so the report covers a single period.
        paramInfo.put("beginDate",chooseTime);
        paramInfo.put("endDate",chooseTime);
        paramInfo.put("typeParam","JQ");
        params.put("simpleArgs", paramInfo);
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/report/ar/getWyFeeRateNew", params, new TextHandler(GET_WY_NO_REC_BY_YEAR_CODE,this));
    }

    @Override
    public void onTextFailure(int code, Header[] headers, String response, Throwable throwable) {
        super.onTextFailure(code, headers, response, throwable);
        // The progress dialog is closed after the toast, and any list already shown stays on
        // screen.
        showShortToast("加载失败");
        dismissProgressDialog();
    }

    @Override
    public void onTextSuccess(int code, Header[] headers, String response) {
        super.onTextSuccess(code, headers, response);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The body is parsed before the request code is checked; a malformed body makes fromJson
        // throw here.
        ResultList<WyFeeRate> resultList = gson.fromJson(response,new TypeToken<ResultList<WyFeeRate>>(){}.getType());
        switch (code){
            case GET_WY_NO_REC_BY_YEAR_CODE:
                if(resultList.getResultCode() == 1){
                    mList = resultList.getResultList();
                    if(mList!= null && mList.size()!=0){
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        // Row 0 carries the totals. For example, if the server returns three rows,
                        // the header shows row 0's amounts and the list shows the other two.
                        tv_count_fee.setText("已收:￥"+mList.get(0).getRecAmount());
                        tv_count_fee1.setText("尚欠:￥"+mList.get(0).getNoRecAmount());
                        // Removing the totals row keeps each list position equal to its index in
                        // mList, which the item click listener relies on.
                        mList.remove(0);
                        MyAdapter adapter = new MyAdapter();
                        lv_list.setAdapter(adapter);

                    }else{
                        // An empty or null result resets both header totals to ￥0 and swaps the
                        // list for the placeholder.
                        $TextView(R.id.tv_count_fee).setText("已收:￥0");
                        tv_count_fee1.setText("尚欠:￥0");
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);

                        lv_list.setVisibility(View.GONE);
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

                break;
        }



    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        ll_start_end_time.setOnClickListener(this);
        getIntent();

        // This is the current month in the device's default time zone. Splitting on the dash gives
        // the year and month parts that are shown with 年 and 月.
        chooseTime = new SimpleDateFormat("yyyy-MM").format(new Date());
        String[] split = chooseTime.split("-");

        tv_start_end_time.setText(split[0]+"年"+split[1]+"月");

        $TextView(R.id.tv_no_content).setText("暂无尚欠统计");
        $TextView(R.id.tv_read_details);
        $LinearLayout(R.id.ll_read_details).setOnClickListener(this);
        tv_count_fee = $TextView(R.id.tv_count_fee);
        tv_count_fee1 = $TextView(R.id.tv_count_fee1);
        lv_list = $ListView(R.id.lv_list);
        calendar = Calendar.getInstance();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because the totals row was removed, row n maps directly to mList entry n.
                WyFeeRate item = mList.get(position);
                Intent intent = new Intent(XqArrearageMainActivity.this, WyFeeCountActivity.class);
                // Besides the month, this passes the tapped project's id and name, so the
                // breakdown covers that project only.
                intent.putExtra("start_time",chooseTime);
                intent.putExtra("end_time",chooseTime);
                intent.putExtra("xqId",item.getXqId());
                intent.putExtra("xqName",item.getXqName());
                intent.putExtra("type","JQ");
                startActivity(intent);
            }
        });



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_read_details:
                // No xqId or xqName is added here, so the breakdown screen gets no project filter.
                Intent intent = new Intent(this, WyFeeCountActivity.class);
                intent.putExtra("start_time",chooseTime);
                intent.putExtra("end_time",chooseTime);
                intent.putExtra("type","JQ");
                startActivity(intent);
                break;
            case R.id.ll_start_end_time:
                // The picked date is reformatted as yyyy-MM, so chooseTime keeps the same shape
                // that initView gives it.
                final SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM");
                new DateTimeDialogOnlyYMD(XqArrearageMainActivity.this, new DateTimeDialogOnlyYMD.MyOnDateSetListener () {
                    @Override
                    public void onDateSet(Date date, int type) {
                        String timeMsg = mFormatter.format(date);
                        String[] split = timeMsg.split("-");
                        tv_start_end_time.setText(split[0]+"年"+split[1]+"月");
                        chooseTime= String.valueOf(timeMsg);
                        // This reloads for the new month; the old list stays visible until the
                        // response replaces it.
                        getData();
                    }
                }, false, true, true).hideOrShow();

                break;
            case R.id.rl_back:
                finish();
                break;

        }
    }

    /**
     * 选择年
     */
    private void showChooseYearPopupWindow() {
        // One option is built per year, from the current year down to 2000 inclusive, with the
        // value and label both set to the year. A current year Y gives Y−1999 options.
        List<SelectorInfo> selectorInfos = new ArrayList<SelectorInfo>();
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        for (int i = year; i >= 2000; i--) {
            selectorInfos.add(new SelectorInfo(String.valueOf(i), String.valueOf(i)));
        }
        // The list is empty only when the device year is earlier than 2000.
        if (selectorInfos.size() != 0) {
            PopupSelectWindow.showItem(XqArrearageMainActivity.this, selectorInfos, new PopupSelectWindow.OnSelectItemListener() {
                @Override
                public void selectedData(String value, String label, int id) {
                    // A bare year replaces chooseTime, so the next request sends a four-digit year
                    // rather than yyyy-MM.
                    chooseTime= value;
                    tv_start_end_time.setText(value+"年");
                    getData();

                }
            });
        } else {
            showShortToast("无内容");
        }
    }

    /**
     * This adapter reads mList on every call, so it always reflects the list with the totals row
     * removed.
     */
    class MyAdapter extends BaseAdapter{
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

            ViewHolder holder;

            //convertView复用
            if(convertView == null){
                holder= new ViewHolder();
                //将layout转化为view对象
                convertView = LayoutInflater.from(XqArrearageMainActivity.this).inflate(R.layout.item_xq_count_details_list,null);
                holder.iv_term = (ImageView) convertView.findViewById(R.id.iv_term);
                holder.tv_term = (TextView) convertView.findViewById(R.id.tv_term);
                holder.tv_xq_name = (TextView) convertView.findViewById(R.id.tv_xq_name);
                holder.tv_fee = (TextView)convertView.findViewById(R.id.tv_fee);
                holder.tv_rate  = (TextView)convertView.findViewById(R.id.tv_rate);
                holder.tv_fee_gone = (TextView)convertView.findViewById(R.id.tv_fee_gone);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            // 绑定数据
            WyFeeRate feeRate = getItem(position);
            String index = String.valueOf(position+1);
            // Both optional views are made visible on every bind, so recycled rows show them too.
            holder.tv_rate.setVisibility(View.VISIBLE);
            // The rate is printed as the server returns it, with % appended and no rounding.
            holder.tv_rate.setText("收费率："+feeRate.getRate()+"%");
            holder.tv_xq_name.setText(feeRate.getXqName());
            holder.tv_fee_gone.setVisibility(View.VISIBLE);
            holder.tv_fee_gone.setText("已收 ￥"+feeRate.getRecAmount());
            holder.tv_fee.setText("尚欠 ￥"+feeRate.getNoRecAmount());
            return convertView;
        }
    }
    //类似缓存对象
    class ViewHolder{

        /**	 * 项目名称	 */
        private TextView tv_xq_name;
        /**	 * 费用	 */
        private TextView tv_fee;
        /**	 * 收费率	 */
        private TextView tv_rate;
        /**	 * 已收费用	 */
        private TextView tv_fee_gone;

        private ImageView iv_term;
        private TextView tv_term;

    }


}
