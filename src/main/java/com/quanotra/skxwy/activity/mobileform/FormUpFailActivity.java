/*
 * Shows the meter files stored locally with upfail "1", with "RoomMeter" files in the resident
 * list and all other kinds in the public list, and re-uploads them one by one when the retry
 * button is tapped. upLoadDate builds the readings payload for meterList.get(position) from the
 * stored rows linked to that file and posts it. On success, onTextSuccess clears the file's fail
 * flag, advances position and uploads the next file; after the last file or on an error it reloads
 * both lists through updateList. The retry click and the reply handler share the position and
 * meterList fields.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.PublicMeter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.RoomMeter;
import com.quanotra.skxwy.entity.XqMeterItem;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.ListViewForScrollView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class FormUpFailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index into meterList of the file being uploaded; reset to 0 when a run finishes or the
	 * server reports an error.
	 */
	private int position;
	private ListViewForScrollView lv_public;
	private ListViewForScrollView lv_resident;
	/**
	 * 居民的集合
	 */
	private List<XqMeterItem> mList2;
	/**
	 * 表册集合
	 */
	private List<XqMeterItem> meterList;
	private static final int UP_XQ_METER_FILE_LIST_CODE = 0;
	/**
	 * 公共表册的集合
	 */
	private List<XqMeterItem> mList1;
	/**
	 * adapter shows mList1 (public) and adapter2 shows mList2 (resident); both hold these exact
	 * list objects.
	 */
	private FormAdapter adapter2;
	private FormAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_form_up_fail);
		initView();
		initData();
	}


	private void initData() {
		mList1 = new ArrayList<>();
		mList2 = new ArrayList<>();
		// Any kind other than "RoomMeter", including CpMeter and HtMeter, lands in the public list
		// here.
		meterList = DataSupport.where("upfail=?", "1").find(XqMeterItem.class);
		for (XqMeterItem item : meterList) {
			if ("RoomMeter".equals(item.getFileKind())) {
				mList2.add(item);
			} else {
				mList1.add(item);
			}
		}
		adapter = new FormAdapter(mList1);
		adapter2 = new FormAdapter(mList2);
		lv_public.setAdapter(adapter);
		lv_resident.setAdapter(adapter2);
		//设置条目数量
		$TextView(R.id.tv_type_resident).setText("居民（" + mList2.size() + "）");
		$TextView(R.id.tv_type_public).setText("公共（" + mList1.size() + "）");
		// Headers are only ever hidden, so a section that empties during this screen's life never
		// shows again.
		if (mList1.size() == 0) {
			$TextView(R.id.tv_type_public).setVisibility(View.GONE);
		}
		if (mList2.size() == 0) {
			$TextView(R.id.tv_type_resident).setVisibility(View.GONE);
		}
	}

	private void upLoadDate(int position) {
		// Precondition: position < meterList.size(); the retry click checks that the list is
		// non-empty before calling.
		XqMeterItem item = meterList.get(position);
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("fileKind", item.getFileKind());
		JSONArray array = new JSONArray();
		//居民的
		if ("RoomMeter".equals(item.getFileKind())) {
			// Meter rows belong to the file through the xqmeteritem_id column, matched against the
			// file's local id.
			List<RoomMeter> roomMeters = DataSupport.where("xqmeteritem_id=?", String.valueOf(item.getId())).find(RoomMeter.class);
			for (RoomMeter roomMeter : roomMeters) {
				//如果数量为空，或者两个数量相等，那么将改条抄表记录排出在外得到条目
				if (TextUtils.isEmpty(roomMeter.getAppNumber()) || (roomMeter.getAppNumber().equals(roomMeter.getCurNumber()))) {
					continue;
				}
				JSONObject object = new JSONObject();
				try {
					object.put("meterId", roomMeter.getMeterId());
					object.put("appNumber", roomMeter.getAppNumber());
				} catch (JSONException e) {
					// If put throws, the stack trace is printed and the object is still added to
					// the array, possibly without some fields.
					e.printStackTrace();
				}
				array.put(object);
			}

		} else {
			//公共的
			List<PublicMeter> publicMeters = DataSupport.where("xqmeteritem_id=?", String.valueOf(item.getId())).find(PublicMeter.class);
			item.setPublicMeter(publicMeters);
			for (PublicMeter publicMeter : publicMeters) {
				JSONObject object = new JSONObject();
				try {
					object.put("meterId", publicMeter.getMeterId());
					object.put("appNumber", publicMeter.getAppNumber());
					// Public meters are always sent, each carrying both appNumber and
					// appEndNumber, with no filtering.
					object.put("appEndNumber", publicMeter.getAppEndNumber());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(object);
			}
		}
		params.put("meterList", array);

		HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/upXqMeterFile", params, new TextHandler(UP_XQ_METER_FILE_LIST_CODE, this));

	}

	public void updateList() {
		// mList1 and mList2 are cleared and refilled rather than replaced, because the adapters
		// keep references to those same lists.
		meterList.clear();
		mList2.clear();
		mList1.clear();
		meterList = DataSupport.where("upfail=?", "1").find(XqMeterItem.class);
		for (XqMeterItem item : meterList) {
			if ("RoomMeter".equals(item.getFileKind())) {
				mList2.add(item);
			} else {
				mList1.add(item);
			}
		}
		adapter.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		if (mList1.size() == 0) {
			$TextView(R.id.tv_type_public).setVisibility(View.GONE);
		}
		if (mList2.size() == 0) {
			$TextView(R.id.tv_type_resident).setVisibility(View.GONE);
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String json) {
		super.onTextSuccess(requestCode, headers, json);
		Gson gson = new Gson();
		// Parsed with a wildcard type, since only the result code and no list content is read
		// here.
		Type meterType = new TypeToken<ResultList<?>>() {
		}.getType();
		ResultList<?> meterList = gson.fromJson(json, meterType);
		switch (requestCode) {
			case UP_XQ_METER_FILE_LIST_CODE:
				if (meterList.getResultCode() == 1) {
					//将该条改为上传成功
					XqMeterItem xqItem = this.meterList.get(position);
					// An empty upFail makes the row stop matching the "upfail=1" query, so it
					// drops out when the lists reload.
					xqItem.setUpFail("");
					xqItem.update(xqItem.getId());
					position++;
					// With 2 failed files, the success at position 0 uploads position 1, and the
					// success at position 1 ends the run and reloads the lists.
					if (position < this.meterList.size()) {
						upLoadDate(position);
					} else {
						position = 0;
						dismissProgressDialog();
						this.showShortToast("上传完成");
						updateList();
					}


				} else if (meterList.getResultCode() == 3) {
					this.position = 0;
					dismissProgressDialog();
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					this.finish();
				} else {
					// On an error the lists are reloaded, so files already uploaded in this run
					// disappear and the rest stay listed.
					this.position = 0;
					dismissProgressDialog();
					this.showShortToast("上传失败");
					updateList();
				}

				break;

		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String json, Throwable throwable) {
		super.onTextFailure(requestCode, headers, json, throwable);
		// A network failure only shows a toast; position keeps its value, so the next retry tap
		// resumes from the same file.
		this.showShortToast("网络请求失败");
	}

	private void initView() {
		this.$ImageView(R.id.iv_finish).setOnClickListener(this);
		lv_public = (ListViewForScrollView) findViewById(R.id.lv_public);
		lv_resident = (ListViewForScrollView) findViewById(R.id.lv_resident);
		this.$TextView(R.id.tv_upload_again).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_finish:
				this.finish();
				break;
			case R.id.tv_upload_again:
				//重新上传
				if (meterList.size() > 0) {
					showProgressDialog("");
					upLoadDate(position);
				} else {
					this.showShortToast("暂无上传项");
				}

				break;
		}
	}

	/**
	 * Adapter over whichever list it was given; it reads that list on every call, so refilling the
	 * list and calling notifyDataSetChanged updates the rows.
	 */
	class FormAdapter extends BaseAdapter {
		private List<XqMeterItem> mList;

		public FormAdapter(List<XqMeterItem> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public XqMeterItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = View.inflate(FormUpFailActivity.this, R.layout.item_report_form, null);
				hodler.id_view = convertView.findViewById(R.id.id_view);
				hodler.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
				hodler.tv_finish_num = (TextView) convertView.findViewById(R.id.tv_finish_num);
				hodler.tv_un_do_num = (TextView) convertView.findViewById(R.id.tv_un_do_num);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}

			//设置数据
			XqMeterItem item = getItem(position);
			// id_view is hidden for the first row and shown for every later row.
			if (position == 0) {
				hodler.id_view.setVisibility(View.GONE);
			} else {
				hodler.id_view.setVisibility(View.VISIBLE);
			}
			hodler.tv_building_name.setText(item.getFileName());
			hodler.tv_finish_num.setText(item.getMeterReadNum());    //抄表完成情况
			hodler.tv_un_do_num.setText(item.getMeterUnReadNum());        //抄表未完成情况

			return convertView;


		}
	}

	class ViewHodler {
		private TextView tv_building_name;
		private TextView tv_finish_num;
		private TextView tv_un_do_num;
		private View id_view;
	}
}
