/*
 * Shows, for the most recently stored clock point and a chosen day, how many staff fall into each
 * attendance-exception category, and lets the user open the staff list behind one category.
 * onCreate reads the point from the LitePal table and today's date, builds the views, then
 * getStaffClockNum posts both to the server. The reply arrives in onTextSuccess, which fills mList
 * and the total-exceptions label and attaches MyAdapter. location and chooseDate are the shared
 * state: picking another point in onActivityResult or another date in the date dialog updates them
 * and repeats the request. Tapping a row passes the category, its count and chooseDate to
 * ClockUnusualActivity.
 */
package com.quanotra.skxwy.activity.clock;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ClockPostion;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.StaffClock;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class ClockStaffCountActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request code given to TextHandler and matched in onTextSuccess to recognise the reply to
	 * getStaffClockNum.
	 */
	private static final int GET_ATTEND_ORG_CODE = 0;
	/**
	 * Category rows for the list, rebuilt from scratch on each successful reply; MyAdapter reads
	 * this field directly, so it must be filled before the adapter is attached.
	 */
	private List<StaffClock> mList;
	/**
	 * Clock point being counted; null when the LitePal table holds none, and then no request is
	 * sent.
	 */
	private ClockPostion location;
	private TextView tv_choose_date, tv_unusual_num;
	/**
	 * Day being queried: it is sent as queryDate and passed on to the detail screen, and starts as
	 * today.
	 */
	private String chooseDate;
	private ListView lv_staff_count;
	/**
	 * Seeds the date dialog; it is assigned only here, so the dialog opens on the screen's
	 * creation date rather than on the last pick.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_staff_count);
		location = DataSupport.findLast(ClockPostion.class);
		chooseDate = DateTimeHelper.getNowDate();
		initView();
		// With no stored point the screen stays empty until one is picked through the title's
		// right button.
		if (location != null) {
			getStaffClockNum();
		}
		calendar = Calendar.getInstance();
	}

	private void initView() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// The title shows the point's name only when a point is stored.
		if (location != null)
			$TextView(R.id.tv_clock_location).setText(
					"详细列表(" + location.getPointName() + ")");
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		tv_unusual_num = $TextView(R.id.tv_unusual_num);
		lv_staff_count = $ListView(R.id.lv_staff_count);
		tv_choose_date = $TextView(R.id.tv_choose_date);
		tv_choose_date.setText(chooseDate + " ▼");
		tv_choose_date.setOnClickListener(this);
	}

	/**
	 * 获取选中考勤点的异常数据统计
	 */
	private void getStaffClockNum() {
		// onTextSuccess closes this dialog when a reply arrives; the else branch below closes it
		// when no point is set.
		showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(ClockStaffCountActivity.this);
		// Reads the token from the cached user, so APPCache.user must be set before this screen
		// loads.
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam param = new JsonParam();
		if (location != null) {
			param.put("clockPointId", location.getPointId());
			param.put("queryDate", chooseDate);
			// Point id and date travel nested inside simpleArgs as one JsonParam, while tokenId is
			// a top-level parameter.
			params.put("simpleArgs", param);
			HttpClientUtils
					.newClient()
					.post("https://app.example/rest/wy/clock/getAttendOrgInfo",
							params, new TextHandler(GET_ATTEND_ORG_CODE, this));
		} else {
			showShortToast("请先选择考勤点");
			dismissProgressDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 11 triggers a reload; the chosen point is read back from the LitePal
		// table with findFirst rather than from the returned Intent.
		if (resultCode == 11) {
			location = DataSupport.findFirst(ClockPostion.class);
			if (location != null) {
				$TextView(R.id.tv_clock_location).setText(
						"详细列表(" + location.getPointName() + ")");
				// Changing the point resets the date to today before requesting again.
				chooseDate = DateTimeHelper.getNowDate();
				tv_choose_date.setText(chooseDate + " ▼");
				getStaffClockNum();
			}
		}
	}

	@Override
	public void onTextSuccess(int code, Header[] headers, String content) {
		super.onTextSuccess(code, headers, content);
		dismissProgressDialog();
		Gson gson = new Gson();
		if (code == GET_ATTEND_ORG_CODE) {
			// The first parse uses a wildcard type only to read the result code; on code 1 the
			// body is parsed again as a map of strings.
			ResultList<?> resultList = (ResultList<?>) gson.fromJson(content, new TypeToken<ResultList<?>>() {
					}.getType());
			if (resultList.getResultCode() == 1) {
				resultList = gson.fromJson(content, new TypeToken<ResultList<Map<String, String>>>() {
						}.getType());
				Map<String, String> entity = ((ResultList<Map<String, String>>) resultList)
						.getResultEntity();
				// Every key except YICHANG becomes a StaffClock in map iteration order; YICHANG's
				// value goes to the total label instead of the list.
				mList = new ArrayList<StaffClock>();
				for (String key : entity.keySet()) {
					if ("YICHANG".equals(key)) {// 总异常数不用加进去
						tv_unusual_num.setText(entity.get(key));
					} else {
						mList.add(new StaffClock(key, entity.get(key)));
					}
				}
				// This second pass puts the five known categories in a fixed display order: CHIDAO
				// 0, ZAOTUI 1, QINGJIA 2, QUEKA 3, KUANGGONG 4. set() needs those indices to
				// exist, so the map must carry at least five keys besides YICHANG. Example: keys
				// QUEKA, YICHANG, CHIDAO, ZAOTUI, QINGJIA, KUANGGONG first give [QUEKA, CHIDAO,
				// ZAOTUI, QINGJIA, KUANGGONG] and then [CHIDAO, ZAOTUI, QINGJIA, QUEKA,
				// KUANGGONG].
				for (String key : entity.keySet()) {
					StaffClock clock = new StaffClock(key,entity.get(key));
					if ("QUEKA".equals(key)) {// 缺卡，ZAOTUI早退，CHIDAO迟到，KUANGGONG旷工，QINGJIA请假
						mList.set(3, clock);
					}
					if ("CHIDAO".equals(key)) {
						mList.set(0, clock);
					}
					if ("ZAOTUI".equals(key)) {
						mList.set(1, clock);
					}
					if ("QINGJIA".equals(key)) {
						mList.set(2, clock);
					}
					if ("KUANGGONG".equals(key)) {
						mList.set(4, clock);
					}
				}
				// A new adapter on each reply makes the list show the freshly built mList.
				lv_staff_count.setAdapter(new MyAdapter());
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

	/**
	 * Renders one row per mList entry, choosing the icon, label and "人" count text from the
	 * entry's type name.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public StaffClock getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Each row view is inflated once and its children are cached in a ViewHolder on the
			// tag; recycled rows reuse them.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = View.inflate(ClockStaffCountActivity.this,
						R.layout.item_clock_staff_count, null);
				mHolder.iv_status = (ImageView) convertView
						.findViewById(R.id.iv_status);
				mHolder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				mHolder.tv_nums = (TextView) convertView
						.findViewById(R.id.tv_nums);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			final StaffClock clock = getItem(position);
			final int num;
			// Only the five known type names set the icon and text, so a row with another name
			// keeps whatever its recycled view last showed.
			if ("CHIDAO".equals(clock.getTypeName())) {
				mHolder.iv_status.setImageResource(R.drawable.checkin_icon_late);
				mHolder.tv_status.setText("迟到");
				mHolder.tv_nums.setText(clock.getNums() + "人");
			}
			if ("ZAOTUI".equals(clock.getTypeName())) {
				mHolder.iv_status
						.setImageResource(R.drawable.checkin_icon_earyback);
				mHolder.tv_status.setText("早退");
				mHolder.tv_nums.setText(clock.getNums() + "人");
			}
			if ("QINGJIA".equals(clock.getTypeName())) {
				mHolder.iv_status
						.setImageResource(R.drawable.checkin_icon_leave);
				mHolder.tv_status.setText("请假");
				mHolder.tv_nums.setText(clock.getNums() + "人");
			}
			if ("QUEKA".equals(clock.getTypeName())) {
				mHolder.iv_status
						.setImageResource(R.drawable.checkin_icon_absent);
				mHolder.tv_status.setText("缺卡");
				mHolder.tv_nums.setText(clock.getNums() + "人");
			}
			if ("KUANGGONG".equals(clock.getTypeName())) {
				mHolder.iv_status
						.setImageResource(R.drawable.checkin_icon_absenteeism);
				mHolder.tv_status.setText("旷工");
				mHolder.tv_nums.setText(clock.getNums() + "人");
			}
			// A non-empty count must be a decimal integer string, because Integer.valueOf throws
			// on anything else. A count above zero is coloured btn_blue and zero or less gets the
			// hint colour, but the row stays clickable even at zero.
			if (!TextUtils.isEmpty(clock.getNums())) {
				num = Integer.valueOf(clock.getNums());
				if(num > 0)
					mHolder.tv_nums.setTextColor(getResources().getColor(
											R.color.btn_blue));
				else
					mHolder.tv_nums.setTextColor(getResources().getColor(
							R.color.know_color_hint));
				// The detail screen reads these extras: the count as int "nums", the raw type key
				// as "type" and chooseDate as "date".
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent(ClockStaffCountActivity.this,
								ClockUnusualActivity.class);
						in.putExtra("nums", num);
						in.putExtra("type", clock.getTypeName());
						in.putExtra("date", chooseDate);
						startActivity(in);
					}
				});
			} else {
				mHolder.tv_nums.setTextColor(getResources().getColor(
						R.color.know_color_hint));
				// The listener is cleared because a recycled convertView may still hold one set
				// for another row.
				convertView.setOnClickListener(null);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_status;
			private TextView tv_status, tv_nums;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the point picker in selection mode with request code 11; the choice comes back
		// through onActivityResult.
		case R.id.id_title_ringht:
			Intent in = new Intent(this, ClockLocationManageActivity.class);
			in.putExtra("type", 1);// type等于1表示选择考勤点
			startActivityForResult(in, 11);
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.tv_choose_date:
			// The dialog gets no date-set callback; instead its positive button is replaced with
			// one that reads the picker directly.
			DatePickerDialog dateDialog = new DatePickerDialog(this, null,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DatePicker datePicker = ((DatePickerDialog) dialog)
									.getDatePicker();
							// DatePicker months are zero-based, hence the +1. The joined string is
							// parsed and re-formatted through DateTimeHelper with the yyyy-MM-dd
							// pattern before it is shown and stored.
							String date = datePicker.getYear()
									+ "-"
									+ (datePicker.getMonth() + 1)
									+ "-"
									+ datePicker.getDayOfMonth();
							date = DateTimeHelper.formatDate(
									DateTimeHelper.formatString(date, "yyyy-MM-dd"),
									"yyyy-MM-dd");
							tv_choose_date.setText(date + " ▼");
							chooseDate = date;
							getStaffClockNum();
						}
					});
			dateDialog.show();
			break;
		}
	}

}
