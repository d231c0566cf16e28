/*
 * Shows a ranking of fee-rate entries for one month, fetched from the server, and opens a detail
 * screen for one entry or for all of them. `onCreate` runs `initView`, which sets `chooseTime` to
 * the current month as "yyyy-MM". It then runs `getData`, which posts that month as both
 * `beginDate` and `endDate`. The reply comes back through `onTextSuccess`/`onTextFailure`, keyed
 * by `GET_WY_FEE_RATE_CODE`. On success the first entry fills the header totals and is removed,
 * and the remaining entries back `MyAdapter` and the item click listener, which both index the
 * shared `mList`. Picking a month in the date dialog updates `chooseTime` and calls `getData`
 * again.
 */
package com.quanotra.skxwy.activity.count.wy;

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
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 功能：收费统计详情
 */

public class WyChargeCountDatailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Month currently shown, formatted "yyyy-MM". It is sent as both request bounds and passed as
     * start_time and end_time to `WyFeeCountActivity`. `showChooseYearPopupWindow` would overwrite
     * it with a bare year.
     */
    private String chooseTime;
    private Calendar calendar;
    private ListView lv_list;
    /**
     * Holds the ranked rows from the last successful reply, after the totals entry is removed.
     * `MyAdapter` and the item click listener both read this same list, so a list position and a
     * row position point at the same entry.
     */
    private List<WyFeeRate> mList = new ArrayList<>();
    /**
     * Passed to `TextHandler` and matched again in `onTextSuccess` to route the reply.
     */
    private static final int GET_WY_FEE_RATE_CODE = 1;
    private TextView tv_start_end_time;
    private LinearLayout ll_start_end_time;
    private TextView tv_count_fee;
    /**
     * This and `tv_count_fee` form the header, showing the received and outstanding totals taken
     * from the first reply entry.
     */
    private TextView tv_count_fee1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_count_details);
        calendar = Calendar.getInstance();
        // `initView` must run before `getData`, because it sets `chooseTime`; otherwise both date
        // parameters would be null.
        initView();
        getData();
    }

    private void getData(){
        // `onTextSuccess` dismisses this dialog; `onTextFailure` here does not dismiss it itself.
        showProgressDialog("");
        // The shared base parameters get the cached user's token, and the query arguments travel
        // as one JSON value under "simpleArgs".
        RequestParams params = HttpClientUtils.getBaseRequestParams(WyChargeCountDatailsActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        // The same month value is used for both bounds, so each request covers exactly the chosen
        // period.
        param.put("beginDate",chooseTime);
        param.put("endDate",chooseTime);
        param.put("typeParam","DN");
        params.put("simpleArgs",param);
        L.e("params",""+params);
        // The request is asynchronous; the reply arrives on this activity's `onTextSuccess` or
        // `onTextFailure`, tagged with `GET_WY_FEE_RATE_CODE`.
        HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/report/ar/getWyFeeRateNew",params,new TextHandler(GET_WY_FEE_RATE_CODE,WyChargeCountDatailsActivity.this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // On failure only a toast appears; the list and header keep whatever the previous reply
        // put there.
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The reply is parsed into a `ResultList` before the request code is checked.
        ResultList<WyFeeRate> chargeCountDatails = gson.fromJson(responseString,new TypeToken<ResultList<WyFeeRate>>() {}.getType());
        switch (requestCode){
            case GET_WY_FEE_RATE_CODE:
                // A result code of 1 fills the screen. A code of -3 broadcasts a close request and
                // finishes this activity. Any other code shows the server's message.
                if (chargeCountDatails.getResultCode() == 1){
                    // The old list is emptied before the reference is replaced with the parsed
                    // one.
                    if (mList != null) {
                        mList.clear();
                    }
                    mList = chargeCountDatails.getResultList();
                    // A null or empty reply shows the no-content panel. A reply holding only the
                    // totals entry takes the else branch: the header is set and the list gets an
                    // adapter with zero rows.
                    if (mList == null || mList.size() == 0){
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    }else{
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        // the first entry holds the totals, the rest are the ranked items
                        tv_count_fee.setText("已收:￥"+mList.get(0).getRecAmount());
                        tv_count_fee1.setText("尚欠:￥"+mList.get(0).getNoRecAmount());
                        // The totals entry is removed after its amounts are read, so adapter
                        // position 0 is the first ranked item and is shown as rank 1.
                        mList.remove(0);
                        // A new adapter is created for every successful reply, so the list always
                        // shows the current `mList`.
                        MyAdapter myAdapter = new MyAdapter();
                        lv_list.setAdapter(myAdapter);
                    }
                }else if(-3 == chargeCountDatails.getResultCode()){
                    // Sends the "ACTION_LINKLIST" broadcast with tab "close" before closing this
                    // screen.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(chargeCountDatails.getResultMsg());
                }
                break;

            default:
                break;
        }
    }
    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        $TextView(R.id.tv_title).setText("项目收费率排名");
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        ll_start_end_time.setOnClickListener(this);
        getIntent();
        // The screen opens on the current month; the date dialog can change it later.
        chooseTime = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Splits "yyyy-MM" into year and month so the label reads year + "年" + month + "月".
        String[] mTime = chooseTime.split("-");
        tv_start_end_time.setText(mTime[0] + "年" + mTime[1] + "月");
        $TextView(R.id.tv_no_content).setText("暂无收费统计");
        $TextView(R.id.tv_read_details);
        $LinearLayout(R.id.ll_read_details).setOnClickListener(this);
        tv_count_fee = $TextView(R.id.tv_count_fee);
        tv_count_fee1 = $TextView(R.id.tv_count_fee1);
        lv_list = $ListView(R.id.lv_list);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // `position` indexes `mList` directly. This stays correct because the adapter
                   // reads the same list after the totals entry was removed.
                   WyFeeRate feeRate = mList.get(position);
                   Intent intent = new Intent(WyChargeCountDatailsActivity.this,WyFeeCountActivity.class);
                   intent.putExtra("start_time",chooseTime);
                   intent.putExtra("end_time",chooseTime);
                    // Passing the item's `xqId` and `xqName` narrows the detail request to that
                    // entry. "DN" makes the detail screen send the same `typeParam` as this one.
                    intent.putExtra("xqId",feeRate.getXqId());
                    intent.putExtra("xqName",feeRate.getXqName());
                    intent.putExtra("type","DN");
                   startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_start_end_time:
                // Declared final so the dialog listener below can capture it.
                final SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM");
                DateTimeDialogOnlyYMD dateTimeDialogOnlyYMD = new DateTimeDialogOnlyYMD(WyChargeCountDatailsActivity.this, new DateTimeDialogOnlyYMD.MyOnDateSetListener() {

                    @Override
                    public void onDateSet(Date startDate, int which) {
                        // The picked date is reduced to "yyyy-MM", shown as a year/month label,
                        // stored in `chooseTime` and refetched. The day part is dropped.
                        String format = mFormatter.format(startDate);
                        String[] split = format.split("-");
                        tv_start_end_time.setText(split[0] + "年" + split[1] + "月" );
                        chooseTime = String.valueOf(format);
                        getData();
                    }
                }, false,true,true);
                dateTimeDialogOnlyYMD.hideOrShow();
                break;
            case R.id.ll_read_details:
                // No `xqId` or `xqName` is sent, so the detail screen requests all entries and
                // labels itself "全部项目".
                Intent intent = new Intent(WyChargeCountDatailsActivity.this,WyFeeCountActivity.class);
                intent.putExtra("start_time",chooseTime);
                intent.putExtra("end_time",chooseTime);
                intent.putExtra("type","DN");
                startActivity(intent);
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Offers every year from the current one down to 2000, newest first. Choosing one sets
     * `chooseTime` to the bare year, shows only year + "年" and refetches.
     */
    private void showChooseYearPopupWindow() {
        List<SelectorInfo> selectorInfos = new ArrayList<>();
        int y = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = y; i >= 2000; i--) {
            SelectorInfo selectorInfo = new SelectorInfo(String.valueOf(i), String.valueOf(i));
            selectorInfos.add(selectorInfo);
        }
        if (selectorInfos.size() == 0) {
            showShortToast("无内容");
            return;
        }
        PopupSelectWindow.showItem(this, selectorInfos, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String value, String text, int position) {
                chooseTime = value;
                tv_start_end_time.setText(value + "年");
                getData();
            }
        });
    }

    /**
     * Reads `mList` on every call rather than keeping a copy, so its rows always reflect the list
     * field.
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
            ViewHolder mHolder;
            // A new row view is inflated only when no recycled view is given; its child views are
            // cached in a `ViewHolder` stored as the tag.
            if (convertView == null){
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(WyChargeCountDatailsActivity.this).inflate(R.layout.item_xq_count_details_list,null);
                mHolder.iv_term = (ImageView) convertView.findViewById(R.id.iv_term);
                mHolder.tv_term = (TextView) convertView.findViewById(R.id.tv_term);
                mHolder.tv_xq_name = (TextView) convertView.findViewById(R.id.tv_xq_name);
                mHolder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
                mHolder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
                mHolder.tv_fee_gone = (TextView) convertView.findViewById(R.id.tv_fee_gone);
                convertView.setTag(mHolder);
            }else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            WyFeeRate ResultBean = getItem(position);
            // Rank is position + 1: ranks 1 to 3 show medal icons, and any other rank shows the
            // number as text. Both views get their visibility set on every bind, because a
            // recycled row may carry the other state.
            String term = String.valueOf(position + 1);
            if ("1".equals(term)) {
                mHolder.iv_term.setVisibility(View.VISIBLE);
                mHolder.tv_term.setVisibility(View.GONE);
                mHolder.iv_term.setImageResource(R.drawable.icon_first);
            } else if ("2".equals(term)) {
                mHolder.iv_term.setVisibility(View.VISIBLE);
                mHolder.tv_term.setVisibility(View.GONE);
                mHolder.iv_term.setImageResource(R.drawable.icon_second);
            } else if ("3".equals(term)) {
                mHolder.iv_term.setVisibility(View.VISIBLE);
                mHolder.tv_term.setVisibility(View.GONE);
                mHolder.iv_term.setImageResource(R.drawable.icon_third);
            } else {
                mHolder.iv_term.setVisibility(View.GONE);
                mHolder.tv_term.setVisibility(View.VISIBLE);
                mHolder.tv_term.setText(term);
            }
            // Made visible on every bind so a reused row never keeps a hidden state.
            mHolder.tv_rate.setVisibility(View.VISIBLE);
            mHolder.tv_fee_gone.setVisibility(View.VISIBLE);
            mHolder.tv_rate.setText("收费率：" + ResultBean.getRate()+"%");
            mHolder.tv_fee_gone.setText("已收 ￥"+ResultBean.getRecAmount());
            mHolder.tv_xq_name.setText(ResultBean.getXqName());
            mHolder.tv_fee.setText("尚欠 ￥"+ResultBean.getNoRecAmount());
            return convertView;
        }
    }
    /**
     * Caches a row's child views so `getView` skips repeated `findViewById` calls on recycled
     * rows.
     */
    class ViewHolder{
        private ImageView iv_term;
        private TextView tv_term;
        private TextView tv_xq_name;
        private TextView tv_fee;
        private TextView tv_rate;
        private TextView tv_fee_gone;
    }
}
