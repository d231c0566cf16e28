/*
 * Shows one month of records fetched from the server as a list, with that month's total above it
 * and a placeholder when the list is empty. The month starts as the current one and changes
 * through a date dialog whose day field is hidden; a new month triggers a reload, as do
 * pull-to-refresh and a RESULT_OK return from the details screen. Every load goes through getData,
 * and its reply arrives in onTextSuccess or onTextFailure, which fill mList and bind a new
 * MyAdapter over it. The isRefresh flag is shared between the pull listener and both callbacks so
 * that a pull made while a request is pending starts no second request.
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
import com.quanotra.skxwy.entity.BuQian;
import com.quanotra.skxwy.entity.LeaveCollect;
import com.quanotra.skxwy.entity.ResultList;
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

public class RetroactiveListMainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_start_end_time;
    private ListView lv_list;

    /**
     * Replaced wholesale on each successful reply; MyAdapter reads this field directly rather than
     * holding its own copy.
     */
    private List<BuQian> mList;
    private TextView tv_leave_nums;
    /**
     * Passed to TextHandler and checked in onTextSuccess to recognise the list reply.
     */
    private static final int GET_BU_QIAN_LIST_CODE = 1;
    /**
     * Starts at the current time in initView and keeps the last date confirmed in the dialog, so
     * the dialog reopens on that date.
     */
    private Calendar calendar;
    /**
     * Month string in yyyy-MM form, sent as both the begin and the end date, so one request always
     * covers exactly one month.
     */
    private String chooseTime;
    private LinearLayout ll_start_end_time;
    private PullToRefreshScrollView scrollView;
    /**
     * True when a pull may start a request; the pull listener clears it and both response
     * callbacks set it back to true.
     */
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_list);
        initView();
        // Must run after initView, which sets chooseTime and the views the callbacks write to.
        getData();
    }

    /**
     * Dereferences APPCache.user without a check, so a logged-in user is a precondition; the
     * progress dialog shown here is dismissed in either callback.
     */
    private void getData() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        param.put("bqBeginDate", chooseTime);
        param.put("bqEndDate", chooseTime);
        requestParams.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/clock/leave/getBuqianList", requestParams,
                new TextHandler(GET_BU_QIAN_LIST_CODE, this));
    }

    @Override
    public void onTextFailure(int requestType, Header[] headers, String data, Throwable e) {
        super.onTextFailure(requestType, headers, data, e);
        showShortToast("加载失败");
        if (scrollView != null) {
            scrollView.onRefreshComplete();
        }
        // Re-arms pull-to-refresh after a failed load; without it every later pull would only
        // close the indicator.
        isRefresh = true;
        dismissProgressDialog();
    }

    @Override
    public void onTextSuccess(int requestType, Header[] headers, String result) {
        super.onTextSuccess(requestType, headers, result);
        dismissProgressDialog();
        ResultList<LeaveCollect> resultList;
        Gson gson = new Gson();
        // Runs before parsing so the pull indicator stops even if the JSON below cannot be read.
        scrollView.onRefreshComplete();
        resultList = gson.fromJson(result, new TypeToken<ResultList<LeaveCollect>>() {
        }.getType());
        if (requestType == GET_BU_QIAN_LIST_CODE) {
            //判断返回结果状态 如果返回不为1 则无数据
            isRefresh = true;
            // Code 1 fills the list; -3 broadcasts "close" on ACTION_LINKLIST and finishes; any
            // other code only shows the server message.
            if (resultList.getResultCode() == 1) {
                mList = resultList.getResultEntity().getBqDetailList();
                // A null list and an empty list are treated alike: the placeholder is shown and
                // the list is hidden.
                if (mList == null || mList.size() == 0) {
                    $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                } else {
                    $LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
                    lv_list.setVisibility(View.VISIBLE);

                    // A new adapter is bound instead of notifying the old one, because mList now
                    // points at a different list object.
                    MyAdapter myAdapter = new MyAdapter();
                    lv_list.setAdapter(myAdapter);
                }
                // Set whenever the code is 1, including when the list is empty.
                tv_leave_nums.setText(resultList.getResultEntity().getTotalDays());
            } else if (-3 == resultList.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        $LinearLayout(R.id.ll_header_backgroud).setBackgroundResource(R.drawable.icon_cancel_leave_background);
        $LinearLayout(R.id.ll_start_end_time).setBackgroundResource(R.drawable.icon_meter_count_year_bg);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scoll);
        // A pull calls getData only when isRefresh is true; otherwise it just closes the
        // indicator. isRefresh is then cleared in both cases until a response resets it.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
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
        $TextView(R.id.tv_title).setText("补签");

        $ImageView(R.id.iv_add).setOnClickListener(this);
        $TextView(R.id.tv_day_title).setText("本月补签次数");
        tv_leave_nums = $TextView(R.id.tv_leave_nums);

        // Defaults the month to the current one, so the first load covers this month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        chooseTime = sdf.format(new Date());
        tv_start_end_time.setText(chooseTime);

        $TextView(R.id.tv_no_content).setText("暂无补签");
        lv_list = $ListView(R.id.lv_list);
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
        // Reloads for any request code once the started screen returns RESULT_OK, which covers the
        // details screen opened with 333.
        if (resultCode == RESULT_OK) getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_start_end_time:
                DatePickerDialog datePickerDialog;
                // No date-set listener is given; the positive button below reads the picker
                // itself.
                datePickerDialog = new DatePickerDialog(this, null,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatePickerDialog datePickerDialog = (DatePickerDialog) dialog;
                                DatePicker datePicker = datePickerDialog.getDatePicker();//获取日期对象
                                int year = datePicker.getYear();    //年
                                int month = datePicker.getMonth();//月度
                                int day = datePicker.getDayOfMonth();//日
                                //把日历对象的日期设置成和日期对话框一致的日期
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, month);
                                calendar.set(Calendar.DAY_OF_MONTH, day);
                                // DatePicker months are zero-based, so index 8 gives m = 9 and the
                                // text "-09", while index 10 gives "-11".
                                int m = month + 1;
                                String showDate = year + "-" + (m < 10 ? "0" + m : String.valueOf(m));
                                if (day < 10) {
                                } else {
                                    String.valueOf(day);
                                }
                                // Reloads only when the month differs from the current one;
                                // confirming the same month leaves the list untouched.
                                if (chooseTime.equals(showDate)) {
                                } else {
                                    tv_start_end_time.setText(showDate);
                                    chooseTime = year + "-" + (m < 10 ? "0" + m : String.valueOf(m));
                                    getData();
                                }
                            }
                        });

                // Hides the day column by reading whichever private field holds it, mDayPicker or
                // mDaySpinner, through reflection. If neither field exists nothing is hidden;
                // access errors are only logged.
                DatePicker datePicker = datePickerDialog.getDatePicker();
                if (datePicker != null) {
                    try {
                        /* 去掉日 */
                        Field[] fields = datePicker.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                                field.setAccessible(true);
                                Object dayPicker = field.get(datePicker);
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
                datePickerDialog.setTitle(null);
                datePickerDialog.show();
                break;
            // Opens the arrears details screen with the chosen month as both the start and the
            // end.
            case R.id.ll_read_details:
                Intent intent1 = new Intent(this, XqArrearageDetiailsActivity.class);
                intent1.putExtra("start_time", chooseTime);
                intent1.putExtra("end_time", chooseTime);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }


    /**
     * Caches a row's text views via setTag so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_type;
        private TextView tv_days, tv_status, tv_start_time, tv_end_time;

    }

    /**
     * Read only while mList is non-empty, because an adapter is bound only in that case.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public BuQian getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            // Inflates only when the ListView has no recycled row to hand back.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(RetroactiveListMainActivity.this, R.layout.item_leave_list_item, null);
                vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                vh.tv_days = (TextView) convertView.findViewById(R.id.tv_days);
                vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                vh.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }


            final BuQian info = getItem(position);
            vh.tv_type.setText(info.getBqTypeName());
            vh.tv_status.setText(info.getBqStatusName());
            vh.tv_start_time.setText("补签时间 " + info.getBqBeginDate());
            // This list shows only the begin date, so the end-time view is always hidden.
            vh.tv_end_time.setVisibility(View.GONE);
            //根据审批状态给状态文字设置颜色
            if ("3".equals(info.getBqStatus())) {
                vh.tv_status.setTextColor(Color.parseColor("#85e094"));
            } else {
                vh.tv_status.setTextColor(Color.parseColor("#F5B62F"));
            }

            // The listener is set on every bind, so a recycled row always opens the item it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RetroactiveListMainActivity.this, ApproveDetailsActivity.class);
                    intent.putExtra("taskId", info.getTaskId());
                    intent.putExtra("bizEntityId", info.getBizEntityId());
                    intent.putExtra("bqId", info.getBqId());
                    intent.putExtra("qjStatus", info.getBqStatus());
                    intent.putExtra("queryType", "BQ");
                    // onActivityResult ignores this code and reloads on any RESULT_OK.
                    startActivityForResult(intent, 333);
                }
            });

            return convertView;
        }

    }
}
