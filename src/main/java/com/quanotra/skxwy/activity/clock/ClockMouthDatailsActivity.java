/*
 * Shows one month's attendance records from the ClockHistory passed in the launching intent's
 * extras under "clockHistory", listing them through an inner BaseAdapter. initView must run after
 * setContentView because it looks up views in that layout. Records are copied into mClockList and
 * each row is styled by the record's attend status, type and desc, with row views recycled through
 * a ViewHolder tag. Tapping a row opens ClockInfomationActivity with that ClockResult under
 * "clock", and the title-left area finishes the activity.
 */
package com.quanotra.skxwy.activity.clock;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ClockHistory;
import com.quanotra.skxwy.entity.ClockResult;

import java.util.ArrayList;
import java.util.List;

public class ClockMouthDatailsActivity extends BaseActivity implements
		OnClickListener {

	private ListView ll_details_list;
	/**
	 * The adapter reads only this list, so it is filled before the adapter is attached; it stays
	 * null when no history arrives, and then no adapter is set.
	 */
	private List<ClockResult> mClockList;
	private ClockHistory history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_mouth_details);
		initView();
	}

	private void initView() {
		// A missing "clockHistory" key gives a null history, which leaves the list without an
		// adapter and so empty.
		history = (ClockHistory) getIntent().getExtras().getSerializable(
				"clockHistory");
		TextView tv_title = (TextView) findViewById(R.id.id_title_center);
		tv_title.setText("当月考勤明细");
		ImageButton ib_left = (ImageButton) findViewById(R.id.btn_title_left);
		ib_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		ll_details_list = $ListView(R.id.lv_clock_list);

		if (history != null) {
			List<ClockResult> mList = history.getAttendStaffList();
			mClockList = new ArrayList<ClockResult>();
			// Records marked "YICHANG" are left out of the list
			for (int i = 0; i < mList.size(); i++) {
				if (!"YICHANG".equals(mList.get(i).getAttendDesc())) {
					mClockList.add(mList.get(i));
				}
			}
			ll_details_list.setAdapter(new MyClockAdapter());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	class MyClockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClockList.size();
		}

		@Override
		public ClockResult getItem(int position) {
			return mClockList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new ViewHolder();
				view = View.inflate(ClockMouthDatailsActivity.this,
						R.layout.item_clock_details_list, null);

				holder.view1 = view.findViewById(R.id.view1);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_work = (TextView) view.findViewById(R.id.tv_work);
				holder.tv_clock_status = (TextView) view
						.findViewById(R.id.tv_clock_status);
				// Captured once from the freshly inflated row so that a recycled row can be put
				// back to its layout colour before it is styled again.
				holder.defaultStatusColors = holder.tv_clock_status.getTextColors();
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			final ClockResult clock = getItem(position);

			holder.tv_time.setText(clock.getAttendDate());
			holder.tv_work.setText(clock.getAttendWeekDay());
			// Colour and text are reset first because a recycled view still carries the previous
			// item's values.
			holder.tv_clock_status.setTextColor(holder.defaultStatusColors);
			holder.tv_clock_status.setText(" ");

			String attendDesc = clock.getAttendDesc();
			// Status "2" gives the coloured text and the unnomal dot shape; status "1" gives the
			// nomal dot shape.
			if ("2".equals(clock.getAttendStatus())) {
				holder.tv_clock_status.setTextColor(Color
						.parseColor("#f9a678"));
				holder.view1.setBackgroundResource(R.drawable.dot_clock_unnomal_shape);
			} else if ("1".equals(clock.getAttendStatus())) {
				holder.view1.setBackgroundResource(R.drawable.dot_clock_nomal_shape);
			}			
			// Type "2" replaces whichever dot background was set above with a transparent colour,
			// so this check must come after the status branch.
			if ("2".equals(clock.getAttendType())) {
				holder.view1.setBackgroundColor(getResources().getColor(R.color.transparent));
			}	
			// Desc labels are shown only for type "1"; the ifs are separate but all compare the
			// same value, so at most one of them matches.
			if("1".equals(clock.getAttendType())){
				if ("QUEKA".equals(attendDesc)) {
					holder.tv_clock_status.setText("缺卡");
				} if ("CHIDAO".equals(attendDesc)) {
					holder.tv_clock_status.setText("迟到");
				} if ("ZAOTUI".equals(attendDesc)) {
					holder.tv_clock_status.setText("早退");
				} if ("QINGJIA".equals(attendDesc)) {
					holder.tv_clock_status.setText("请假");
				} if ("KUANGGONG".equals(attendDesc)) {
					holder.tv_clock_status.setText("旷工");
				}
			}
			// A "ZHENGCHANG" desc blanks the label whatever the type.
			if ("ZHENGCHANG".equals(attendDesc)) {
				holder.tv_clock_status.setText(" ");
			}
			// A new listener is set on each bind and captures this position's clock, so a recycled
			// view opens the item it now shows.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClockMouthDatailsActivity.this,
							ClockInfomationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("clock", clock);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return view;
		}
	}

	/**
	 * Caches the row's subviews and default status colours so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private TextView tv_time;
		private TextView tv_work;
		private TextView tv_clock_status;
		private View view1;
		private ColorStateList defaultStatusColors;
	}
}
