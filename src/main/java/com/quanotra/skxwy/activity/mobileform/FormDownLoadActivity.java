/*
 * Fetches the list of meter files for the xqId passed in the intent, drops any file already saved
 * in the LitePal database, and lets the user tick rows and download the ticked files one at a
 * time. getFormList posts the list request, and onTextSuccess handles each reply according to its
 * request code. The download click fills chooseDown and calls downMeterFile. Each download reply
 * saves its meters, advances downPosition and calls downMeterFile again until the queue is used
 * up, then returns RESULT_OK and finishes. The map field, keyed by list position, is shared by the
 * row check boxes, chooseAll and both click handlers.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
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
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class FormDownLoadActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_building;
	private TextView xq_name;
	/**
	 * Request codes let onTextSuccess tell the list reply from the two kinds of download reply,
	 * since all three share one callback.
	 */
	private static final int GET_XQ_METER_FILE_LIST_CODE = 1;
	/**
	 * 下载居民表册
	 */
	private static final int DOWN_XQ_METER_FILE_LIST_ROOM_CODE = 3;
	/**
	 * 下载公共表册
	 */
	private static final int DOWN_XQ_METER_FILE_LIST_PUBLIC_CODE = 2;
	/**
	 * Server list minus files already stored locally; its positions are the keys used in map and
	 * by the adapter.
	 */
	private List<XqMeterItem> mList = new ArrayList<>();
	private MyAdapter adapter = new MyAdapter();
	//用来存放被选中记录
	private Map<Integer, Boolean> map = new HashMap<>();
	/**
	 * Download queue built on each tv_download click; downPosition is the index of the item being
	 * fetched and goes back to 0 when the queue finishes or a reply reports an error.
	 */
	private List<XqMeterItem> chooseDown;
	private int downPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_download);
		initView();

	}


	private void initView() {
		this.$LinearLayout(R.id.ll_finish).setOnClickListener(this);
		$TextView(R.id.xq_name).setText(getIntent().getStringExtra("xqName"));
		this.$ImageView(R.id.iv_all_choose).setOnClickListener(this);
		this.$TextView(R.id.tv_download).setOnClickListener(this);
		xq_name = $TextView(R.id.xq_name);
		lv_building = $ListView(R.id.lv_building);
		// Loading starts as soon as the views are bound; the reply arrives in onTextSuccess under
		// GET_XQ_METER_FILE_LIST_CODE.
		getFormList();
	}

	private void getFormList() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", getIntent().getStringExtra("xqId"));
		HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/getXqMeterFileList", params, new TextHandler(GET_XQ_METER_FILE_LIST_CODE, this));
	}

	/**
	 * 下载单个表册
	 */
	public void downMeterFile() {
		// Precondition: chooseDown is non-empty and downPosition < chooseDown.size(); the download
		// click returns early on an empty queue, and the reply handlers check the bound before
		// calling again.
		XqMeterItem item = chooseDown.get(downPosition);
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam json = new JsonParam();
		json.put("fileKind", item.getFileKind());
		json.put("fileId", item.getFileId());
		// fileKind and fileId travel together as one JSON object under simpleArgs, so the server
		// knows both which file to send and its kind.
		params.put("simpleArgs", json);
		//如果是居民表册
		if ("RoomMeter".equals(item.getFileKind()) || "CpMeter".equals(item.getFileKind()) || "HtMeter".equals(item.getFileKind())) {
			// RoomMeter, CpMeter and HtMeter files post to the same URL as the others; only the
			// request code differs, which makes onTextSuccess parse the reply as RoomMeter rows
			// rather than PublicMeter rows.
			HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/downXqMeterFile", params, new TextHandler(DOWN_XQ_METER_FILE_LIST_ROOM_CODE, this));
		} else {
			//公共表册
			HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/downXqMeterFile", params, new TextHandler(DOWN_XQ_METER_FILE_LIST_PUBLIC_CODE, this));
		}

	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String json) {
		super.onTextSuccess(requestCode, headers, json);
		Gson gson = new Gson();
		switch (requestCode) {
			case GET_XQ_METER_FILE_LIST_CODE:
				dismissProgressDialog();
				Type meterType = new TypeToken<ResultList<XqMeterItem>>() {
				}.getType();
				ResultList<XqMeterItem> meterList = gson.fromJson(json, meterType);
				// Code 1 is success; -3 broadcasts ACTION_LINKLIST with tab=close and finishes;
				// anything else shows the server's message.
				if (meterList.getResultCode() == 1) {
					mList = meterList.getResultList();
					// Removes any server item whose fileId+fileKind string equals that of a stored
					// item, e.g. fileId "12" with kind "RoomMeter" gives key "12RoomMeter"; i--
					// rechecks the slot the removal shifted the next item into.
					List<XqMeterItem> all = DataSupport.findAll(XqMeterItem.class);
					for (int i = 0; i < mList.size(); i++) {
						XqMeterItem xqMeterItem = mList.get(i);
						for (int j = 0; j < all.size(); j++) {
							XqMeterItem dbXqItem = all.get(j);
							if ((xqMeterItem.getFileId() + xqMeterItem.getFileKind()).equals(dbXqItem.getFileId() + dbXqItem.getFileKind())) {
								mList.remove(i);
								i--;
								break;
							}
						}
					}
					// Binding the adapter here, after filtering, makes the ListView show only
					// files not yet downloaded.
					adapter = new MyAdapter();
					lv_building.setAdapter(adapter);
					if (mList.size() == 0) {
						// The empty placeholder appears only when every server item was already
						// stored or the server returned none.
						$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
					}

				} else if (meterList.getResultCode() == -3) {
					dismissProgressDialog();
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					this.finish();
				} else {
					// The progress dialog was already dismissed at the top of this case, so every
					// branch leaves it closed.
					this.showShortToast(meterList.getResultMsg());
				}

				break;
			//公共表册
			case DOWN_XQ_METER_FILE_LIST_PUBLIC_CODE:
				Type toItemType2 = new TypeToken<ResultList<PublicMeter>>() {
				}.getType();
				ResultList<PublicMeter> resultList = gson.fromJson(json, toItemType2);
				if (resultList.getResultCode() == 1) {
					List<PublicMeter> publicMeterList = resultList.getResultList();
					// The meters are saved, attached to the queued item, and then the item itself
					// is saved; the saved item is what later list loads match on to hide this
					// file.
					DataSupport.saveAll(publicMeterList);
					chooseDown.get(downPosition).setPublicMeter(publicMeterList);
					chooseDown.get(downPosition).save();
					// With 3 queued items, positions 0 and 1 trigger the next request, and after
					// position 2 downPosition reaches 3 and the else branch ends the run.
					downPosition++;
					if (downPosition < chooseDown.size()) {
						downMeterFile();
					} else {
						downPosition = 0;
						// Clears the queue and the selection, then closes with RESULT_OK; files
						// saved before an error stay in the database.
						chooseDown.clear();
						dismissProgressDialog();
						this.showShortToast("下载完成");
						for (int i = 0; i < mList.size(); i++) {
							//清除选中状态
							if (map != null && map.containsKey(i)) {
								map.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
						setResult(RESULT_OK);
						finish();
					}
				} else if (resultList.getResultCode() == -3) {
					dismissProgressDialog();
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					this.finish();
				} else {
					dismissProgressDialog();
					// On an error the chain stops; files downloaded earlier in this run remain
					// saved, and the next click rebuilds the queue from scratch.
					downPosition = 0;
					this.showShortToast(resultList.getResultMsg());
				}


				break;
			//居民
			case DOWN_XQ_METER_FILE_LIST_ROOM_CODE:
				Type toItemType = new TypeToken<ResultList<RoomMeter>>() {
				}.getType();
				ResultList<RoomMeter> roomList = gson.fromJson(json, toItemType);
				if (roomList.getResultCode() == 1) {
					// Same flow as the public branch, with rows stored through setRoomMeter.
					DataSupport.saveAll(roomList.getResultList());
					chooseDown.get(downPosition).setRoomMeter(roomList.getResultList());
					chooseDown.get(downPosition).save();
					downPosition++;
					if (downPosition < chooseDown.size()) {
						downMeterFile();
					} else {
						downPosition = 0;
						chooseDown.clear();
						dismissProgressDialog();
						this.showShortToast("下载完成");
						for (int i = 0; i < mList.size(); i++) {
							//清除选中状态
							if (map != null && map.containsKey(i)) {
								map.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
						setResult(RESULT_OK);
						finish();
					}
				} else if (roomList.getResultCode() == -3) {
					dismissProgressDialog();
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					this.finish();
				} else {
					dismissProgressDialog();
					downPosition = 0;
					this.showShortToast(roomList.getResultMsg());
				}


				break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_finish:
				this.finish();
				break;
			case R.id.iv_all_choose:
				// Looks only at rows currently on screen: each row's second child is scanned for a
				// CheckBox, and one unchecked box is enough to set isAllChoose to false.
				boolean isAllChoose = true;
				for (int i = 0; i < lv_building.getChildCount(); i++) {
					ViewGroup viewGroup = (ViewGroup) lv_building.getChildAt(i);
					ViewGroup viewGroup1 = (ViewGroup) viewGroup.getChildAt(1);
					for (int j = 0; j < viewGroup1.getChildCount(); j++) {
						if (viewGroup1.getChildAt(j) instanceof CheckBox) {
							if (!((CheckBox) viewGroup1.getChildAt(j)).isChecked()) {
								isAllChoose = false;
								break;
							}
						}
					}
					if (!isAllChoose) {
						break;
					}
				}
				// Toggle: if any visible box is unchecked, every position is selected; if all
				// visible boxes are checked, every position is cleared.
				chooseAll(!isAllChoose);
				break;
			//全部下载的情况考虑
			case R.id.tv_download:
				// If every position is in map and every visible row is checked, the whole of mList
				// is queued. Otherwise the positions in map are queued. With no rows at all,
				// isAllDown is true and mList is queued as is.
				chooseDown = new ArrayList<>();
				boolean isAllDown = map.size() == mList.size();
				for (int i = 0; i < lv_building.getChildCount(); i++) {
					ViewGroup viewGroup = (ViewGroup) lv_building.getChildAt(i);
					ViewGroup viewGroup1 = (ViewGroup) viewGroup.getChildAt(1);
					for (int j = 0; j < viewGroup1.getChildCount(); j++) {
						if (viewGroup1.getChildAt(j) instanceof CheckBox) {
							if (!((CheckBox) viewGroup1.getChildAt(j)).isChecked()) {
								isAllDown = false;
								break;
							}
						}
					}
					if (!isAllDown) {
						break;
					}
				}
				//获取到选中的表册数据
				if (isAllDown) {
					//下载的是全部
					for (XqMeterItem item : mList) {
						chooseDown.add(item);
					}

				} else {
					// HashMap key order is not list order, so the queue may be fetched in a
					// different order from the screen.
					Set<Integer> integers = map.keySet();
					for (Integer i : integers) {
						chooseDown.add(mList.get(i));
					}
				}
				if (chooseDown.size() == 0) {
					this.showShortToast("请选择下载项");
					return;
				}
				//判断本地是否已存在该楼栋
				List<XqMeterItem> localList = DataSupport.findAll(XqMeterItem.class);
				// A single match among the queued items aborts the whole download, so nothing is
				// fetched in that case.
				boolean local = false;
				for (int i = 0; i < chooseDown.size(); i++) {
					XqMeterItem xqMeterItem = chooseDown.get(i);
					for (int j = 0; j < localList.size(); j++) {
						XqMeterItem localItem = localList.get(j);
						if ((xqMeterItem.getFileId() + xqMeterItem.getFileKind()).equals(localItem.getFileId() + localItem.getFileKind())) {
							local = true;
							break;
						}
					}
					if (local) {
						break;
					}
				}
				if (local) {
					this.showShortToast("本地数据中已存在选中楼栋，请先清空该楼栋数据");
					chooseDown.clear();
					return;
				} else {
					// The request goes out before the dialog is shown; later items are requested
					// from onTextSuccess, not from here.
					downMeterFile();
					showProgressDialog("数据下载中");
				}

				break;

		}
	}

	/**
	 * Reads the outer mList field on every call, so it follows the list even after it is
	 * reassigned in onTextSuccess.
	 */
	class MyAdapter extends BaseAdapter {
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
			ViewHolder hodler;
			// Recycled rows reuse their holder; fresh rows inflate the layout and cache their
			// child views in the tag.
			if (convertView == null) {
				hodler = new ViewHolder();
				convertView = View.inflate(FormDownLoadActivity.this, R.layout.item_choose_building_download, null);
				hodler.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
				hodler.tv_before_time = (TextView) convertView.findViewById(R.id.tv_before_time);
				hodler.tv_finish_num = (TextView) convertView.findViewById(R.id.tv_finish_num);
				hodler.tv_undo_num = (TextView) convertView.findViewById(R.id.tv_undo_num);
				hodler.cb_checked_building = (CheckBox) convertView.findViewById(R.id.cb_checked_building);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}
			//设置数据
			XqMeterItem item = getItem(position);
			hodler.tv_building_name.setText(item.getFileName());
			String formatDate = "";
			// lastReadDate is parsed as "yyyy-MM-dd HH:mm:ss" and redisplayed as date only; an
			// empty value leaves the text empty.
			if (!TextUtils.isEmpty(item.getLastReadDate())) {
				formatDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(item.getLastReadDate(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd");
			}
			hodler.tv_before_time.setText(formatDate);				//上次抄息日期
			hodler.tv_finish_num.setText(item.getMeterReadNum());			//抄表完成情况
			hodler.tv_undo_num.setText(item.getMeterUnReadNum());        //抄表未完成情况

			final CheckBox cb = hodler.cb_checked_building;
			// Tapping anywhere on the row flips the check box, which in turn fires the check
			// listener below and updates map.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cb.isChecked()) {
						cb.setChecked(false);
					} else {
						cb.setChecked(true);
					}
				}
			});
			// The listener is replaced before setChecked is called further down; in the other
			// order, a recycled row's old listener would add or remove the previous position's key
			// in map.
			hodler.cb_checked_building.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						map.put(position, true);
					} else {
						map.remove(position);
					}
				}
			});

			//判断选中和没有选中的
			if (map != null && map.containsKey(position)) {
				hodler.cb_checked_building.setChecked(true);
			} else {
				hodler.cb_checked_building.setChecked(false);
			}


			return convertView;


		}
	}

	class ViewHolder {
		private TextView tv_building_name;
		private TextView tv_before_time;
		private TextView tv_finish_num;
		private TextView tv_undo_num;
		private CheckBox cb_checked_building;
	}

	/**
	 * Adds or removes keys 0 to mList.size()-1 in map, then redraws so each visible check box is
	 * reset from map in getView.
	 */
	public void chooseAll(boolean isAll) {
		for (int i = 0; i < mList.size(); i++) {
			if (isAll) {
				map.put(i, true);
			} else {
				//清除选中状态
				if (map != null && map.containsKey(i)) {
					map.remove(i);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
