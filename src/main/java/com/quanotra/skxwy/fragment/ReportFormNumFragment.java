/*
 * Lists room meters passed in through the constructor or update, showing each one's room code,
 * meter code, status, optional install position and an icon for its kind. The int type chooses
 * both the value shown per row (last reading date for 0, reading count otherwise) and the screen a
 * tapped row opens. MyFormAdapter reads mList directly, so update swaps the list and notifies the
 * adapter together.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.mobileform.ReportFormDetailsActivity;
import com.quanotra.skxwy.activity.mobileform.ResidentFormInputActivity;
import com.quanotra.skxwy.entity.RoomMeter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportFormNumFragment extends BaseFragmet {

	private ListView report_form_list;
	// 0为居民表
	private int type;
	private MyFormAdapter adapter;
	private List<RoomMeter> mList;
	private String building;
	public ReportFormNumFragment(int type, List<RoomMeter> mList, String builing) {
		this.type = type;
		this.mList = mList;
		this.building=builing;
		
	}

	/**
	 * A fragment built this way has type 0, an empty list and a null building.
	 */
	public ReportFormNumFragment() {
		mList = new ArrayList<RoomMeter>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs onCreateView to have run first, since adapter is created there; called earlier it
	 * fails on the null adapter.
	 */
	public void update(List<RoomMeter> mList) {
		this.mList = mList;
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_list, null);
		report_form_list = (ListView) view.findViewById(R.id.report_form_list);
		initData();
		return view;
	}

	private void initData() {
		adapter = new MyFormAdapter();
		report_form_list.setAdapter(adapter);
		// 点击事件
		report_form_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Type 0 opens ResidentFormInputActivity and any other type
				// ReportFormDetailsActivity; both get the tapped meter as the roomMeter extra plus
				// the building, and the request is started on this fragment with code 11.
				if (type == 0) {
					intent = new Intent(getActivity(),ResidentFormInputActivity.class);
				} else {
					intent = new Intent(getActivity(),ReportFormDetailsActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("roomMeter", (Serializable) mList.get(position));
				intent.putExtras(bundle);
				intent.putExtra("building", building);
				startActivityForResult(intent, 11);
			}
		});
	}

	class MyFormAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public RoomMeter getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = View.inflate(getActivity(),
						R.layout.item_form_fragment_list, null);
				hodler.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
				hodler.iv_water = (ImageView) convertView
						.findViewById(R.id.iv_water);
				// Keeps the drawable the layout gave iv_water at inflation, so a recycled row that
				// last showed the air or gas icon can be switched back for a water meter.
				hodler.waterIcon = hodler.iv_water.getDrawable();
				hodler.iv_electric = (ImageView) convertView
						.findViewById(R.id.iv_electric);
				hodler.copy_result = (TextView) convertView
						.findViewById(R.id.copy_result);
				hodler.tv_join = (TextView) convertView
						.findViewById(R.id.tv_join);
				hodler.tv_copy_time = (TextView) convertView
						.findViewById(R.id.tv_copy_time);
				hodler.tv_copy_num = (TextView) convertView
						.findViewById(R.id.tv_copy_num);
				hodler.tv_install_address = (TextView) convertView
						.findViewById(R.id.tv_install_address);
				hodler.ll_install_address = (LinearLayout) convertView
						.findViewById(R.id.ll_install_address);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			RoomMeter roomMeter = getItem(position);
			hodler.tv_ID.setText(roomMeter.getRoomCode());
			hodler.copy_result.setText(roomMeter.getMeterCode());
			hodler.tv_join.setText(roomMeter.getBusiStatusName());
			// Rows without an install position hide the whole address line rather than showing
			// empty text.
			if (!TextUtils.isEmpty(roomMeter.getMeterInstallPosition())) {
				hodler.tv_install_address.setText(roomMeter
						.getMeterInstallPosition());
				hodler.ll_install_address.setVisibility(View.VISIBLE);
			} else {
				hodler.ll_install_address.setVisibility(View.GONE);
			}

			// Comparing from the constant side means a null meter kind falls through to the last
			// branch, which shows the electric image for it and for any other unlisted kind.
			if ("water".equals(roomMeter.getMeterKind())) {
				hodler.iv_water.setVisibility(View.VISIBLE);
				hodler.iv_electric.setVisibility(View.GONE);
				hodler.iv_water.setImageDrawable(hodler.waterIcon);
			} else if ("centralAirConditioning".equals(roomMeter
					.getMeterKind())) {
				hodler.iv_electric.setVisibility(View.GONE);
				hodler.iv_water.setVisibility(View.VISIBLE);
				hodler.iv_water.setImageResource(R.drawable.icon_air_details);
			} else if ("gas".equals(roomMeter.getMeterKind())) {
				hodler.iv_water.setVisibility(View.VISIBLE);
				hodler.iv_electric.setVisibility(View.GONE);
				hodler.iv_water.setImageResource(R.drawable.icon_fire);
			} else {
				hodler.iv_water.setVisibility(View.GONE);
				hodler.iv_electric.setVisibility(View.VISIBLE);
			}

			// Both fields get their visibility set on every bind, so a recycled row never shows
			// the date and the count at once.
			if (type == 0) {// 居民表
				hodler.tv_copy_time.setVisibility(View.VISIBLE);
				hodler.tv_copy_num.setVisibility(View.GONE);
				hodler.tv_copy_time.setText("上次抄表" + roomMeter.getReadingDate());
			}else {
				hodler.tv_copy_time.setVisibility(View.GONE);
				hodler.tv_copy_num.setVisibility(View.VISIBLE);
				hodler.tv_copy_num.setText("读表数 "+roomMeter.getAppNumber());
			}

			return convertView;
		}

	}

	class ViewHodler {
		private TextView tv_ID;
		private ImageView iv_water;
		/**
		 * Set once per inflated row and never replaced; the water branch restores this drawable.
		 */
		private android.graphics.drawable.Drawable waterIcon;
		private ImageView iv_electric;
		private TextView copy_result;
		private TextView tv_join;
		private TextView tv_copy_time;
		private TextView tv_copy_num;
		private LinearLayout ll_install_address;
		private TextView tv_install_address;

	}
}
