/*
 * Shows one month of out-of-office records fetched from a server, with a month picker,
 * pull-to-refresh and a button that opens the add screen. initView builds the screen and starts
 * the first load for the current month. getData posts the request, and the response comes back
 * through onTextSuccess or onTextFailure. onTextSuccess replaces outWorkList, which MyAdapter
 * reads directly. The isRefresh flag and the shared chooseTime month string tie the pull gesture,
 * the picker and the reload after a child screen together.
 */
package com.quanotra.skxwy.activity.outwork;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.LeaveCollect;
import com.quanotra.skxwy.entity.OutWork;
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

/**
 * 外出记录列表界面
 */
public class OutWorkMainActivity extends BaseActivity implements View.OnClickListener {
	
	private View no_content;
	private LinearLayout ll_main;
	private ListView lv_list;
	private LinearLayout ll_start_end_time;
	private TextView tv_start_end_time;
	private PullToRefreshScrollView pull_refresh_scroll;
	private boolean isRefresh = true;
	private int page = 1;
	private boolean canDown = true;
	/**
	 * Month in "yyyy-MM" form; getData sends it as both the begin and the end date, so each
	 * request covers one calendar month.
	 */
	private String chooseTime;
	/**
	 * Keeps the last confirmed picker date, so the dialog reopens on that date.
	 */
	private Calendar calendar;
	/**
	 * 获取外出列表
	 */
	private static final int GET_OUT_WORK_LIST_CODE = 0x01;
	/**
	 * 申请外出
	 */
	private static final int ADD_WORK_OUT_REQUST_CODE = 0x64;
	private MyAdapter adapter;
	/**
	 * Replaced as a whole on each successful load; MyAdapter reads this field directly rather than
	 * keeping its own copy.
	 */
	private List<OutWork> outWorkList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_work_main);
		calendar = Calendar.getInstance(); 
		initView();
	}

	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		$TextView(R.id.tv_title).setText("外出");
		$ImageView(R.id.iv_add).setOnClickListener(this);
		
		// The empty-state view is appended to ll_main once here; later loads only toggle its
		// visibility against lv_list.
		no_content = View.inflate(OutWorkMainActivity.this, R.layout.no_content, null);
		TextView tv_no_content = (TextView) no_content.findViewById(R.id.tv_no_content);
		tv_no_content.setText("暂无外出记录");
		
		ll_main = $LinearLayout(R.id.ll_main);
		ll_main.addView(no_content);
		
		lv_list = $ListView(R.id.lv_list);
		
		ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
		ll_start_end_time.setOnClickListener(this);
		
		tv_start_end_time = $TextView(R.id.tv_start_end_time);
		// For example, a device date in March 2024 gives "2024-03", which becomes the first query
		// month.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
		chooseTime = simpleDateFormat.format(new Date());
		tv_start_end_time.setText(chooseTime);
		
		pull_refresh_scroll = (PullToRefreshScrollView)findViewById(R.id.refresh_scoll);
		pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// isRefresh blocks overlapping loads. It is cleared when a pull starts a load and
				// set again when the load answers or fails; a pull during a load just ends the
				// refresh animation.
				if(isRefresh) {
					page = 1;
					getData(page);
					isRefresh = false;
				} else {
					pull_refresh_scroll.onRefreshComplete();
				}
			}
			@Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {}
		});
		// The first load leaves isRefresh true, so a pull made while it runs also starts a reload.
		getData(1);
	}
	/**
	 * The token is added only when a cached user exists. The TextHandler is given this activity
	 * and GET_OUT_WORK_LIST_CODE, so the reply arrives in the onText callbacks below.
	 */
	public void getData(int pageNum) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(OutWorkMainActivity.this);
		if(APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		params.put("page", pageNum);
		JsonParam jp = new JsonParam();
		jp.put("wqBeginDate", chooseTime);
		jp.put("wqEndDate", chooseTime);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/clock/leave/getWaichuList", params, new TextHandler(GET_OUT_WORK_LIST_CODE, OutWorkMainActivity.this));
	}
	@Override
	public void onTextFailure(int code, Header[] headers, String datas, Throwable throwable) {
		super.onTextFailure(code, headers, datas, throwable);
		dismissProgressDialog();
		isRefresh = true;
		pull_refresh_scroll.onRefreshComplete();
		showShortToast("加载失败");
	}
	@Override
	public void onTextSuccess(int code, Header[] headers, String datas) {
		super.onTextSuccess(code, headers, datas);
		Gson gson = new Gson();
		dismissProgressDialog();
		isRefresh = true;
		pull_refresh_scroll.onRefreshComplete();
		ResultList<LeaveCollect> resultList = gson.fromJson(datas, new TypeToken<ResultList<LeaveCollect>>(){}.getType());
		if(resultList != null) {
			if(resultList.getResultCode()==1){
				LeaveCollect leaveCollect = resultList.getResultEntity();
				outWorkList = leaveCollect.getWqDetailList();
				// The count shows the number of records in this reply, which is page 1 of the
				// selected month.
				$TextView(R.id.tv_leave_nums).setText(String.valueOf(outWorkList.size()));
				if(outWorkList.size() == 0) {
					no_content.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				} else {
					no_content.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
				}
				// The adapter is created on the first success. Later calls only notify it, because
				// getCount and getItem read the newly assigned outWorkList.
				if(adapter==null){
					adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}else if(resultList.getResultCode() == -3){
				Intent intent1 = new Intent("ACTION_LINKLIST");
	    		intent1.putExtra("tab", "close");
	    		sendBroadcast(intent1);
	    		finish();
			}  else if(resultList.getResultCode() != 1) {
				showShortToast(resultList.getResultMsg());
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back://返回
			finish();
			break;
		case R.id.iv_add://添加
			startActivityForResult(new Intent(OutWorkMainActivity.this, AddOutWorkActivity.class), ADD_WORK_OUT_REQUST_CODE);
			break;
		case R.id.ll_start_end_time://开始结束时间
			
			// The listener passed to the constructor is null; the positive button is replaced
			// below so that one handler reads the picker.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePicker dp = ((DatePickerDialog)dialog).getDatePicker();
		            int year = dp.getYear();
		            int month = dp.getMonth();
		            int day = dp.getDayOfMonth();
		            calendar.set(Calendar.YEAR, year);
		            calendar.set(Calendar.MONTH, month);
		            calendar.set(Calendar.DAY_OF_MONTH, day);
		            String monthStr = "";
		            // DatePicker months start at 0, so month 8 becomes "09" and month 11 becomes
		            // "12".
		            if(month+1 < 10) {
		            	monthStr = "0"+(month+1);
		            } else {
		            	monthStr = String.valueOf(month+1);
		            }
		            String dayStr = "";
		            if(day < 10) {
		            	dayStr = "0"+day;
		            } else {
		            	dayStr = String.valueOf(day);
		            }
		            // A request is sent only when the year-month changes. Picking another day in
		            // the same month changes calendar but sends no request.
		            if(!chooseTime.equals(year+"-"+monthStr)) {
		            	tv_start_end_time.setText(year+"-"+monthStr);
		            	chooseTime = year+"-"+monthStr;
		            	getData(1);
		            }
				}
			});
			
			// 隐藏日选择器，只保留年月
			DatePicker dp = datePickerDialog.getDatePicker();
			if (dp != null) {
			    try {
			        // Reflection scans the fields declared on the picker's runtime class and hides
			        // any field named mDayPicker or mDaySpinner. If neither name is found, the
			        // full picker shows. Caught exceptions are only logged, and the dialog still
			        // opens.
			        Field[] dpf = dp.getClass().getDeclaredFields();
			        for (Field field : dpf) {
			            if (field.getName().equals("mDayPicker") 
			            		|| field.getName().equals("mDaySpinner")) {
			                field.setAccessible(true);
			                ((View) field.get(dp)).setVisibility(View.GONE);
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
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code reloads page 1 on RESULT_OK, both from the add screen and from the
		// details screen opened with 111.
		if(resultCode == Activity.RESULT_OK) {
			getData(1);
		}
	}
	
	/**
	 * Binds outWorkList into rows; getItemId is simply the position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return outWorkList.size();
		}

		@Override
		public OutWork getItem(int position) {
			return outWorkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = null;
			// Rows are recycled. A new row caches its child views in a ViewHolder stored as the
			// tag, and a reused row reads them back.
			if(convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(OutWorkMainActivity.this, R.layout.item_leave_list_item, null);
				holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
				holder.tv_days = (TextView) view.findViewById(R.id.tv_days);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
				holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
				holder.ll_work_clock = (LinearLayout) view.findViewById(R.id.ll_work_clock);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final OutWork info = getItem(position);
			holder.tv_type.setText("申请外出");
			// Each field is set on every bind so that a recycled row never keeps text from an
			// earlier record.
			holder.tv_days.setText("");
			holder.tv_status.setText(info.getWqStatusName());
			holder.tv_start_time.setText("开始时间 "+info.getWqBeginTime());
			holder.tv_end_time.setText("结束时间 "+info.getWqEndTime());
			// The clock area shows only when signFlag is "0" and the status name is "审批中". Both
			// branches set visibility because a recycled row may carry the previous state.
			if("0".equals(info.getSignFlag())&&"审批中".equals(info.getWqStatusName())){
				holder.ll_work_clock.setVisibility(View.VISIBLE);
			}else{
				holder.ll_work_clock.setVisibility(View.GONE);
			}
			holder.ll_work_clock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// The status colour depends only on status being "3"; every other value gets the
			// second colour.
			if("3".equals(info.getStatus())) {
				holder.tv_status.setTextColor(Color.parseColor("#85e094"));
			} else {
				holder.tv_status.setTextColor(Color.parseColor("#F5B62F"));
			}
			// Tapping a row opens ApproveDetailsActivity with the record's taskId. If that screen
			// returns RESULT_OK, onActivityResult reloads the list.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OutWorkMainActivity.this,ApproveDetailsActivity.class);
					intent.putExtra("taskId",info.getTaskId());
					startActivityForResult(intent,111);
				}
			});
			return view;
		}
		
	}
	
	class ViewHolder {
		private TextView tv_type;
		private TextView tv_days;
		private TextView tv_status;
		private TextView tv_start_time;
		private TextView tv_end_time;
		private LinearLayout ll_work_clock;
	}
}
