/*
 * Shows the user's leave records for one month, chosen as a year-month string and sent as both the
 * begin and the end of the query. getData posts the request, and onTextSuccess parses
 * ResultList<LeaveCollect>, putting its detail list into mList for the adapter and its total days
 * into the header. A pull on the scroll view reloads, gated by isRefresh so that a pull made while
 * a load is pending closes without a request. Picking a different month in the date dialog
 * reloads, and so does a started screen returning RESULT_OK. Rows open the approval detail screen
 * and the add icon opens the leave form, both for result.
 */
package com.quanotra.skxwy.activity.leave;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.count.xqarrear.XqArrearageDetiailsActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.LeaveCollect;
import com.quanotra.skxwy.entity.LeaveInfo;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LeaveListMainActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_start_end_time;
    private ListView lv_list;
    private Calendar calendar;
    /**
     * The only request code sent; the success switch handles just this case.
     */
    private static final int GET_LEAVE_LIST_CODE = 1;
    private PullToRefreshScrollView scrollView;
    private TextView tv_start_end_time;
    /**
     * Replaced by each successful reply. A fresh MyAdapter reads it directly, so it must be
     * assigned before the adapter is set.
     */
    private List<LeaveInfo> mList;
    private TextView tv_leave_nums;
    /**
     * Selected month as year, dash and two-digit month, matching the "yyyy-MM" format used in
     * initView.
     */
    private String chooseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_list);
        initView();
        getData();
    }

    /**
     * Depends on initView having run: chooseTime, scrollView and lv_list are set there, and
     * onCreate calls this right after it.
     */
    private void getData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Dereferences APPCache.user directly, so a logged-in user is required.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        // Both bounds get the same month string, so one request covers the single chosen month.
        simpleArgs.put("qjBeginDate",chooseTime);
        simpleArgs.put("qjEndDate",chooseTime);
        params.put("simpleArgs", simpleArgs);
        // A new client is made on every load.
        AsyncHttpClient mClient = HttpClientUtils.newClient();
        mClient.post("https://www.appserver.example/rest/wy/clock/leave/getLeaveList", params, new TextHandler(GET_LEAVE_LIST_CODE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Closes the pull indicator and re-enables pulls so a failed load can be retried by
        // pulling again.
        if (scrollView!=null) scrollView.onRefreshComplete();
        isRefresh = true;
        showShortToast("加载失败");
        dismissProgressDialog();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        System.out.println(responseString);
        // The indicator is closed before parsing and for any request code, so it closes even when
        // the result code is an error.
        scrollView.onRefreshComplete();
        ResultList<LeaveCollect> list = gson.fromJson(responseString, new TypeToken<ResultList<LeaveCollect>>(){}.getType());
        switch (requestCode) {
            case GET_LEAVE_LIST_CODE:
                isRefresh = true;
                if (list.getResultCode() == 1) {
                    // The records come from the result entity's detail list, not from the result
                    // list itself.
                    mList = list.getResultEntity().getQjDetailList();
                    // A null or empty list shows the "no leave" panel and hides the list;
                    // otherwise the reverse.
                    if (mList == null || mList.size() ==0) {
                        ($LinearLayout(R.id.ll_no_content)).setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    }else {
                        ($LinearLayout(R.id.ll_no_content)).setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        // A new adapter on each successful load; it holds no data of its own and
                        // reads mList.
                        MyAdapter adapter = new MyAdapter();
                        lv_list.setAdapter(adapter);
                    }
                    tv_leave_nums.setText(list.getResultEntity().getTotalDays());
                } else if (-3 == list.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(list.getResultMsg());
                }
                break;
        }
    }

    /**
     * Shared by the pull listener and both reply callbacks. It is cleared after every pull and set
     * back to true when a reply or failure arrives.
     */
    private boolean isRefresh = true;

    private void initView() {
        ($RelativeLayout(R.id.rl_back)).setOnClickListener(this);
        $LinearLayout(R.id.ll_header_backgroud).setBackgroundResource(R.drawable.icon_leave_background);
        $LinearLayout(R.id.ll_start_end_time).setBackgroundResource(R.drawable.icon_meter_count_year_bg);
        scrollView = (PullToRefreshScrollView) (findViewById(R.id.refresh_scoll));
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull made while a load is pending is closed at once without sending another
                // request.
                if (isRefresh) {
                    getData();
                } else {
                    scrollView.onRefreshComplete();
                }
                isRefresh = false;
            }
        });
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        ll_start_end_time.setOnClickListener(this);
        getIntent();
        $TextView(R.id.tv_title).setText("请假");
        $ImageView(R.id.iv_add).setOnClickListener(this);
        $TextView(R.id.tv_day_title).setText("本月请假天数");
        tv_leave_nums = $TextView(R.id.tv_leave_nums);
        // The current month is shown and becomes the filter for the first load that onCreate
        // starts after initView.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        chooseTime = sdf.format(new Date());
        tv_start_end_time.setText(chooseTime);
        $TextView(R.id.tv_no_content).setText("暂无请假");
        lv_list = $ListView(R.id.lv_list);
        // Starts at the current date; the dialog opens on it and is moved to each confirmed pick.
        calendar = Calendar.getInstance();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is reloaded on RESULT_OK; both screens started for result use 111.
        if (resultCode == RESULT_OK) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_read_details://详情
                // Passes the chosen month as both start and end time to the detail screen.
                Intent intent = new Intent(LeaveListMainActivity.this, XqArrearageDetiailsActivity.class);
                intent.putExtra("start_time",chooseTime);
                intent.putExtra("end_time",chooseTime);
                startActivity(intent);
                break;
            case R.id.ll_start_end_time://选择时间
                // No date-set listener is given. The positive button is replaced instead, and its
                // handler reads the values straight from the dialog's picker.
                DatePickerDialog dialog = new DatePickerDialog(LeaveListMainActivity.this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year;
                        String monthstr, daystr;
                        DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
                        year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // DatePicker months are zero-based, so one is added and the result padded
                        // to two digits: month 2 becomes "03" and month 11 becomes "12".
                        if (month + 1 < 10) {
                            monthstr = "0" + (month + 1);
                        } else {
                            monthstr = String.valueOf(month + 1);
                        }
                        if (day < 10) {
                            daystr = String.valueOf(day);
                        } else {
                            daystr = String.valueOf(day);
                        }
                        // Only a change of month reloads; picking another day in the same month
                        // changes nothing but the calendar.
                        if (!chooseTime.equals(year + "-" + monthstr)) {
                            tv_start_end_time.setText(year + "-" + monthstr);
                            chooseTime = year + "-" + monthstr;
                            getData();
                        }
                    }
                });
                DatePicker datePicker = dialog.getDatePicker();
                if (datePicker!=null){
                    // hide the day column so only year and month can be picked
                    try {
                        // The picker's runtime class is scanned for either of two field names, and
                        // any match is hidden. If neither exists, the day column stays visible,
                        // and reflection errors are only logged before the dialog is shown.
                        Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
                        for (Field datePickerField : datePickerfFields) {
                            if (datePickerField.getName().equals("mDayPicker")||datePickerField.getName().equals("mDaySpinner")) {

                                datePickerField.setAccessible(true);
                                Object dayPicker = datePickerField.get(datePicker);
                                ((View) dayPicker).setVisibility(View.GONE);
                            }
                        }
                    } catch (SecurityException e) {
                        Log.e("ERROR", e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Log.e("ERROR", e.getMessage());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                dialog.setTitle(null);
                dialog.show();
                break;
            case R.id.iv_add:
                //添加请假
                Intent intent1 = new Intent(LeaveListMainActivity.this, LeaveAddActivity.class);
                // Started for result, so a RESULT_OK return from the form reloads the list through
                // onActivityResult.
                startActivityForResult(intent1, 111);
                break;
        }
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Called only on an adapter created after mList was found non-empty.
            return mList.size();
        }

        @Override
        public LeaveInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated only when no recycled view is offered, with child views cached
            // in a ViewHolder tag.
            ViewHolder holder ;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(LeaveListMainActivity.this, R.layout.item_leave_list_item, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_days = (TextView) convertView.findViewById(R.id.tv_days);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final LeaveInfo info = getItem(position);
            holder.tv_type.setText(info.getQjTypeName());
            holder.tv_days.setText(info.getQjDays() + "天");
            holder.tv_status.setText(info.getQjStatusName());
            holder.tv_start_time.setText("开始时间 " + info.getQjBeginDate());
            holder.tv_end_time.setText("结束时间 " + info.getQjEndDate());
            // Status "3" is drawn green; any other status, null included, is drawn amber.
            if ("3".equals(info.getQjStatus())){
                holder.tv_status.setTextColor(Color.parseColor("#85e094"));
            }else {
                holder.tv_status.setTextColor(Color.parseColor("#F5B62F"));
            }
            // The listener is set on every bind so it captures this position's LeaveInfo rather
            // than a recycled row's old item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LeaveListMainActivity.this, ApproveDetailsActivity.class);
                    intent.putExtra("taskId",info.getTaskId());
                    intent.putExtra("bizEntityId",info.getBizEntityId());
                    intent.putExtra("qjId", info.getQjId());
                    intent.putExtra("qjStatus", info.getQjStatus());
                    intent.putExtra("queryType", info.getBusiType());
                    // Uses the same request code 111 as the add form, so a RESULT_OK return from
                    // the detail screen also reloads the list.
                    startActivityForResult(intent,111);
                }
            });
            return convertView;
        }
    }
    
    /**
     * Child views of one inflated row, cached so rebinding avoids findViewById.
     */
    class ViewHolder{
        private TextView tv_type;
        private TextView tv_days;
        private TextView tv_status;
        private TextView tv_end_time;
        private TextView tv_start_time;
    }
}
