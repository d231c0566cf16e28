/*
 * Lists per-community electricity, water and gas loss amounts for one month and lets the user
 * switch months. initView sets chooseTime to the current month, and getData sends it as both
 * beginDate and endDate. onTextSuccess stores the result in mList and either shows it through
 * MyAdapter or shows the empty-content panel instead. Choosing a month in YearAndMonthDialog
 * rewrites chooseTime and the header text, then reloads. Tapping a row opens
 * MeterCountDetailsActivity with chooseTime and that row's community id and name, so the details
 * cover the same month.
 */
package com.quanotra.skxwy.activity.count.meter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.count.xqarrear.XqArrearageDetiailsActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.MeterCountItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.dialog.YearAndMonthDialog;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeterCountMainActivity extends BaseActivity implements View.OnClickListener {
    private static final int METER_COUNT_LIST_CODE = 1;
    private ListView lv_list;
    private TextView tv_start_end_time;
    private LinearLayout ll_start_end_time;
    /**
     * Read directly by MyAdapter and by the row click listener, and replaced on every successful
     * load, so a row position always indexes the list currently shown.
     */
    private List<MeterCountItem> mList;
    private Calendar calendar;
    /**
     * A yyyy-MM month string shared by the request, the header text and the extras sent to the
     * detail and arrears screens.
     */
    private String chooseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_meter);
        initView();
        // initView must run first: it sets chooseTime and lv_list, which getData and its success
        // callback depend on.
        getData();
    }

    private void getData() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // The same month is sent as both begin and end, so each request covers exactly one month.
        jsonParam.put("beginDate", chooseTime);
        jsonParam.put("endDate", chooseTime);
        requestParams.put("simpleArgs", jsonParam);
       HttpClientUtils.newClient().post("https://app-server.example/rest/wy/report/meter/getMeterSummaryList", requestParams,
                new TextHandler(METER_COUNT_LIST_CODE,this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<MeterCountItem> resultList = gson.fromJson(responseString,new TypeToken<ResultList<MeterCountItem>>(){}.getType());
        // Only the list request code is handled. Any other code still closes the dialog and parses
        // the body, but changes nothing on screen.
        switch (requestCode) {
            case METER_COUNT_LIST_CODE:
                if (resultList.getResultCode() == 1) {
                    mList = resultList.getResultList();
                    // A null or empty result shows the empty-content panel and hides the list. One
                    // or more items do the reverse.
                    if (mList != null && mList.size() >= 1) {
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        // A new adapter is built on every load instead of notifying the old one.
                        // It reads mList, which was just replaced.
                        MyAdapter adapter = new MyAdapter();
                        lv_list.setAdapter(adapter);
                    } else {
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    }
                } else if (-3 == resultList.getResultCode()) {
                    Intent toLoginBroadcast = new Intent("ACTION_LINKLIST");
                    toLoginBroadcast.putExtra("tab", "close");
                    sendBroadcast(toLoginBroadcast);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;

        }
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        $LinearLayout(R.id.ll_header_backgroud).setBackgroundResource(R.drawable.meter_count_backgroud);
        $LinearLayout(R.id.ll_start_end_time).setBackgroundResource(R.drawable.icon_meter_count_year_bg);
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        ll_start_end_time.setOnClickListener(this);
        getIntent();
        $TextView(R.id.tv_title).setText("能源统计");
        // The pattern gives a four-digit year, a dash and a two-digit month, the same shape the
        // picker callback produces, so the server always receives one format.
        chooseTime = new SimpleDateFormat("yyyy-MM").format(new Date());//当前月份
        tv_start_end_time.setText(chooseTime);
        $TextView(R.id.tv_no_content).setText("暂无能源统计");
        lv_list = $ListView(R.id.lv_list);

        calendar = Calendar.getInstance();

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, matching MyAdapter.getItem, because the
                // list has no header rows.
                MeterCountItem item = mList.get(position);
                Intent intent = new Intent(MeterCountMainActivity.this, MeterCountDetailsActivity.class);
                intent.putExtra("start_time", chooseTime);
                intent.putExtra("end_time", chooseTime);
                intent.putExtra("xqId", item.getXqId());
                intent.putExtra("xqName", item.getXqName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_start_end_time:
                // This local Calendar hides the field, so the dialog always opens at today's date,
                // not at the month currently chosen.
                Calendar calendar = Calendar.getInstance();
                YearAndMonthDialog dialog = new YearAndMonthDialog(this, 0, new YearAndMonthDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so the +1 turns a picker value of 2 into
                        // month 3. The text built here is zero padded like the default, so month 3
                        // is sent as "-03".
                        chooseTime = year + "-" + (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1);
                        tv_start_end_time.setText(chooseTime);
                        // Reloads with the new month. The progress dialog and the empty-or-list
                        // switch run again.
                        getData();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            // Opens the arrears details with the chosen month as both start and end.
            case R.id.ll_read_details://欠费详情
                Intent intent = new Intent(this, XqArrearageDetiailsActivity.class);
                intent.putExtra("start_time", chooseTime);
                intent.putExtra("end_time", chooseTime);
                startActivity(intent);
                break;

        }
    }

    /**
     * Has no list of its own: every call reads the activity's current mList, so it must only be
     * set after mList is non-null.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MeterCountItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The first inflation of a row builds a holder and stores it as the view's tag.
            // Recycled rows reuse that holder, so the child views are looked up only once per row
            // view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MeterCountMainActivity.this).inflate(R.layout.item_xq_count_details_list, null);
                holder.iv_term = (ImageView) convertView.findViewById(R.id.iv_term);
                holder.tv_term = (TextView) convertView.findViewById(R.id.tv_term);
                holder.tv_xq_name = (TextView) convertView.findViewById(R.id.tv_xq_name);
                holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
                holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
                holder.tv_fee_gone = (TextView) convertView.findViewById(R.id.tv_fee_gone);

                holder.ll_meter = (LinearLayout) convertView.findViewById(R.id.ll_meter);
                holder.tv_electric = (TextView) convertView.findViewById(R.id.tv_electric);
                holder.tv_water = (TextView) convertView.findViewById(R.id.tv_water);
                holder.tv_gas = (TextView) convertView.findViewById(R.id.tv_gas);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MeterCountItem item = getItem(position);
            holder.tv_xq_name.setText(item.getXqName());
            // The row layout also carries fee fields. This screen shows the meter block with the
            // three loss amounts and hides the fee text. A recycled row is fully overwritten,
            // because every field set here is set for each position.
            holder.ll_meter.setVisibility(View.VISIBLE);
            holder.tv_electric.setText(item.getElectLossAmount());
            holder.tv_water.setText(item.getWaterLossAmount());
            holder.tv_fee.setVisibility(View.GONE);
            holder.tv_gas.setText(item.getGasLossAmount());
            return convertView;
        }
    }

    /**
     * Caches one row's child views for getView. Some fields belong to the shared row layout and
     * are never filled on this screen.
     */
    class ViewHolder {
        private ImageView iv_term;
        private TextView tv_term;
        private TextView tv_fee;
        private TextView tv_rate;
        private TextView tv_fee_gone;
        private TextView tv_xq_name;
        private LinearLayout ll_gas;
        private TextView tv_gas;
        private LinearLayout ll_meter;
        private TextView tv_electric;
        private TextView tv_water;
    }
}
