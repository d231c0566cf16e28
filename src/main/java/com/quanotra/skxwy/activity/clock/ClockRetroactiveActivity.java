/*
 * Lets a user file a new missed-punch request, or edit one when a "bqId" extra is present. The
 * request carries a date, a clock-in or clock-out type, a reason and optional photos. Picking a
 * date calls getClockHistory, and the reply fills tv_time with that day's shift and punch record.
 * Photos live in dataList, which always ends with the "000000" add tile. Submitting starts
 * MyThread, which uploads local photos and then posts to mHandler so getRetroactive sends the form
 * on the main thread. Every server reply comes back through onTextSuccess or onTextFailure, keyed
 * by the tag given to TextHandler.
 */
package com.quanotra.skxwy.activity.clock;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.BuQian;
import com.quanotra.skxwy.entity.ClockResult;
import com.quanotra.skxwy.entity.MyTime;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles clicks for the title back area, the date row and submit, item clicks and long clicks for
 * the photo grid, and OSS upload callbacks.
 */
public class ClockRetroactiveActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

	/**
	 * These tags go to each TextHandler and come back in onTextSuccess, where they choose the type
	 * used to parse the reply.
	 */
	private static final int GET_CLOCK_HISTORY_CODE = 1;
	private static final int BU_QIAN_CODE = 2;
	private static final int GET_BU_QIAN_INFO_CODE = 3;

	/**
	 * Only rb_start_work has a listener, so bqType follows its checked state: checked gives
	 * ClockIn and unchecked gives ClockOut.
	 */
	private RadioButton rb_start_work,rb_end_work;
	private EditText et_reason ;
	private TextView tv_time,tv_tv_start_time;  

	/**
	 * This attendance record comes from the "clock" extra and is shown when the screen opens.
	 */
	private ClockResult clock;
	/**
	 * Holds the last date picked in the date dialog, in DateTimeHelper's string format.
	 */
	private String chooseTime = "";
	/**
	 * A non-empty value switches the screen to edit mode, which prefills from the server and
	 * submits with optionType MODIFY.
	 */
	private String bqId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_retroactive);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("申请补签");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		rb_start_work = (RadioButton) findViewById(R.id.rb_start_work);
		rb_end_work = (RadioButton) findViewById(R.id.rb_end_work);
		rb_start_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bqType = "ClockIn";
				}else{
					bqType = "ClockOut";
				}
			}
		});
		et_reason = $EditText(R.id.et_reason);
		tv_time = $TextView(R.id.tv_time);
		tv_tv_start_time = $TextView(R.id.tv_tv_start_time);
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			clock = (ClockResult) extras.get("clock");
			// With no record in the extras, the shift line is hidden until a date is picked.
			if(clock!=null){
				tv_tv_start_time.setText(clock.getAttendDate());
				tv_tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
				String startTime = clock.getFinalPunchinTime();
				String endTime = clock.getFinalPunchoutTime();
				String punchIn = "";
				if (!TextUtils.isEmpty(clock.getPunchinTime())) {
					punchIn = clock.getPunchinTime();
				}
				// Punch-out falls back to punch-in, so the line shows whichever punch exists. For
				// example, a punch-in of 08:55 with no punch-out shows 08:55.
				String punchOut = "";
				if (!TextUtils.isEmpty(clock.getPunchoutTime())) {
					punchOut = clock.getPunchoutTime();
				} else {
					punchOut = punchIn;
				}
				tv_time.setText(clock.getAttendWeekDay() + " 班次 " + startTime + "至" + endTime + "\n" +
						"打卡记录 "+punchOut);
			}else{
				$TextView(R.id.tv_time).setVisibility(View.GONE);
			}
		}else{
			$TextView(R.id.tv_time).setVisibility(View.GONE);
		}

		$LinearLayout(R.id.ll_start_time).setOnClickListener(this);
		$Button(R.id.btn_submit).setOnClickListener(this);
		//上传
		GridViewViewForScrollView imglist = (GridViewViewForScrollView)findViewById(R.id.gv_imagelist);
		// This seeds the grid with only the add tile, so an empty form shows one "add photo" cell.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this,dataList);
		imglist.setAdapter(imageAdapter);
		imglist.setOnItemClickListener(this);
		imglist.setOnItemLongClickListener(this);
		// In edit mode the details request runs after the grid exists, because its reply adds the
		// saved photo URLs into dataList.
		bqId = getIntent().getStringExtra("bqId");
		if (!TextUtils.isEmpty(bqId)) {
			getBqDetails();
		}
	}

	/**
	 * Fetches an existing request for prefilling without showing a progress dialog. The reply is
	 * handled under GET_BU_QIAN_INFO_CODE.
	 */
	private void getBqDetails() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("bqId", getIntent().getStringExtra("bqId"));
		params.put("simpleArgs", jsonParam);
		HttpClientUtils.newClient().post("https://www.service.example/rest/wy/clock/leave/getBuqianInfo",
				params, new TextHandler(GET_BU_QIAN_INFO_CODE,
						ClockRetroactiveActivity.this));
	}

	/**
	 * Shows a progress dialog that onTextSuccess or onTextFailure dismisses. The reply under
	 * GET_CLOCK_HISTORY_CODE decides whether the date needs a correction.
	 */
	public void getClockHistory(String time) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("attendDate", time);
		params.put("simpleArgs", jsonParam);
		HttpClientUtils.newClient().post(
				"https://www.service.example/rest/wy/clock/getAttendStaffInfo", params,
				new TextHandler(GET_CLOCK_HISTORY_CODE,
						ClockRetroactiveActivity.this));
	}
	
	/**
	 * Builds the submit form from what the views show now, not from chooseTime. This means a date
	 * prefilled in edit mode is sent as well.
	 */
	public void getRetroactive() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// chooseStaff is set only after the server asks for an approver (resultCode -1 with
		// otherMsg 10001) and the staff picker returns one.
		if(chooseStaff!=null){
			params.put("approveUser", chooseStaff.getStaffId());
			params.put("approveUserName", chooseStaff.getStaffName());
		}
		params.put("tokenId", APPCache.user.getTokenId());
		String startTime = $TextView(R.id.tv_tv_start_time).getText().toString().trim();
		params.put("bqDate", startTime);
		String reason = $EditText(R.id.et_reason).getText().toString().trim();
		params.put("qjReason", reason);
		params.put("bqType", bqType);
		//修改
		if (!TextUtils.isEmpty(bqId)) {
			params.put("optionType", "MODIFY");
			params.put("bqId", bqId);
			params.put("bizEntityId",getIntent().getStringExtra("bizEntityId"));
		} else {
			params.put("optionType", "ADD");
		}
		// netPaths is filled by MyThread before it messages mHandler, so it already holds both the
		// kept URLs and the newly uploaded paths.
		if (netPaths != null && netPaths.size() > 0) {
			params.put("picUrlList", JsonList.toJsonList(netPaths));
		}
		
		HttpClientUtils.newClient().post("https://www.service.example/rest/wy/clock/leave/buQian",
				params, new TextHandler(BU_QIAN_CODE, this));
	}
	
	@Override
	public void onTextSuccess(int tag, Header[] headers, String result) {
		super.onTextSuccess(tag, headers, result);
		// Every reply dismisses the progress dialog, whichever request it answers.
		dismissProgressDialog();
		// The "000000" add-picture placeholder must stay in dataList, so every reply puts it back
		// if missing to keep the grid's add tile. The contains() check avoids a second tile.
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		Gson gson = new Gson();
		ResultList entityList = null;
		switch (tag) {
		case GET_CLOCK_HISTORY_CODE:
			entityList = gson.fromJson(result, new TypeToken<ResultList<ClockResult>>() {
			}.getType());
			// resultCode 1 means success. -3 broadcasts ACTION_LINKLIST with tab "close" and
			// finishes, in all three branches. Any other code shows the server message.
			if(entityList.getResultCode()==1){
				ClockResult info = (ClockResult) entityList.getResultEntity();
				String weekDay = info.getAttendWeekDay();
				if(TextUtils.isEmpty(weekDay)){
					weekDay = "";
				}
				String shiftStart = info.getFinalPunchinTime();
				String shiftEnd = info.getFinalPunchoutTime();
				if(TextUtils.isEmpty(shiftStart)){
					shiftStart = "无";
				}
				if(TextUtils.isEmpty(shiftEnd)){
					shiftEnd = "无";
				}
				String start = "";
				if (!TextUtils.isEmpty(info.getPunchinTime())) {
					start = info.getPunchinTime();
				}
				String end = start;
				if (!TextUtils.isEmpty(info.getPunchoutTime())) {
					end = info.getPunchoutTime();
				}
				// There are three outcomes. With no shift start or end, the day has no attendance.
				// With both punches present, nothing needs correcting. Otherwise the shift is
				// shown, with the punch-in used when the punch-out is missing.
				if(TextUtils.isEmpty(info.getFinalPunchinTime()) &&
						TextUtils.isEmpty(info.getFinalPunchoutTime())){
					showShortToast("该日期没有考勤记录");
					tv_time.setVisibility(View.GONE);
				}else if(!TextUtils.isEmpty(info.getPunchinTime())
						&& !TextUtils.isEmpty(info.getPunchoutTime())){
					showShortToast("该日期无需补签");
					tv_time.setVisibility(View.GONE);
				}else{
					tv_time.setText(weekDay + " 班次 " + shiftStart + "至" + shiftEnd +
							"\n打卡记录 "+ end);
					tv_time.setVisibility(View.VISIBLE);
				}
			}else if(-3==entityList.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else{
				showShortToast(entityList.getResultMsg());
			}
			break;
		case BU_QIAN_CODE:
			entityList = gson.fromJson(result, new TypeToken<ResultList<?>>() {
			}.getType());
			// A successful submit returns RESULT_OK to the caller and closes the screen.
			if(entityList.getResultCode()==1){
				showShortToast("提交成功");
				setResult(RESULT_OK);
				finish();
			} else if (-3 == entityList.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else if (-1 == entityList.getResultCode()){
				// Code 10001 means an approver is required. The chooser's result, request 5000,
				// resubmits with chosen staff attached.
				if("10001".equals(entityList.getOtherMsg())) {
					Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
					startActivityForResult(intent, 5000);
					showShortToast(entityList.getResultMsg());
				}else {
					showShortToast(entityList.getResultMsg());
				}
			} else {
				showShortToast(entityList.getResultMsg());
			}
			break;
		case GET_BU_QIAN_INFO_CODE:
			entityList = gson.fromJson(result, new TypeToken<ResultList<BuQian>>(){
			}.getType());
			if(entityList.getResultCode()==1){
				BuQian buQian = (BuQian) entityList.getResultEntity();
				tv_tv_start_time.setText(buQian.getBqDate());
				tv_tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
				et_reason.setText(buQian.getRemark());
				
				// Calling setChecked on rb_start_work also fires its listener. The explicit bqType
				// assignment keeps the value right even if the state does not change.
				if("ClockIn".equals(buQian.getBqType())){
					rb_start_work.setChecked(true);
					rb_end_work.setChecked(false);
					bqType = "ClockIn";
				}else if("ClockOut".equals(buQian.getBqType())){
					rb_start_work.setChecked(false);
					rb_end_work.setChecked(true);
					bqType = "ClockOut";
				}
				// A missing punch is shown as "无", so the line always has the form "record
				// in-out".
				String punchIn = "";
				if (TextUtils.isEmpty(buQian.getPunchinTime())) {
					punchIn = "无";
				} else {
					punchIn = buQian.getPunchinTime();
				}
				String punchOut = "";
				if (TextUtils.isEmpty(buQian.getPunchoutTime())) {
					punchOut = "无";
				} else {
					punchOut = buQian.getPunchoutTime();
				}
				
				tv_time.setText("打卡记录" + punchIn + "-" + punchOut);
				tv_time.setVisibility(View.VISIBLE);
				// The tile is removed before the saved URLs are added and then re-added, so it
				// stays last. uploadFileCount grows by the URL count so these photos count toward
				// the limit of nine.
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				dataList.addAll(buQian.getPicUrlList());
				uploadFileCount += buQian.getPicUrlList().size();
				dataList.add("000000");
				imageAdapter.notifyDataSetChanged();
			}else if(-3==entityList.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}
			else {
						showShortToast(entityList.getResultMsg());
					}
			break;
		default:
			break;
		}
	}
	
	/**
	 * This value is sent as bqType. It stays "ClockIn" until the radio button changes or an edit
	 * prefill sets it.
	 */
	private String bqType = "ClockIn";

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there.
	 * This lets MyThread hand off to getRetroactive after uploads without touching views off the
	 * main thread. The message content is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getRetroactive();
		}
	};

	/**
	 * 选择考勤时间
	 */
	private void showChooseTimePopupWindow() {
		PopupSelectTimeWindow window = new PopupSelectTimeWindow();
		window.showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {

			@Override
			public void selectedData(MyTime data, String time1, String time2, String time3) {
				Calendar nowDate = Calendar.getInstance();
				// Converts the popup's 12-hour value to 24-hour form. Afternoon 3 becomes 15, and
				// afternoon 12 becomes 24 and then 0. Only the month and day feed the date
				// request.
				int hint = Integer.valueOf(time2);
				if ("下午".equals(time1)) {
					hint = Integer.valueOf(time2) + 12;
					if (hint == 24) {
						hint = 0;
					}
				}
				String strHour = "";
				if (hint < 10) {
					strHour = "0" + time2;
				} else {
					strHour = String.valueOf(hint);
				}
				// The year is always the current one. The month and day come from the popup, and
				// the date goes through strToDate and dateToStr to normalise its format.
				String toDay = DateTimeHelper.dateToStr(DateTimeHelper.strToDate(nowDate.get(Calendar.YEAR) + "-" + data.getMonth() + "-" + data.getData()));
				getClockHistory(toDay);
				$TextView(R.id.tv_tv_start_time).setText(toDay);
				$TextView(R.id.tv_tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
			}
		});
	}

	/**
	 * 每次上传后才修改次数
	 */
	private int uploadFileCount = 0;
	/**
	 * 图片上传数量
	 */
	private int uploadMaxCount = 9;

	/**
	 * 选取图片触发进入
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is a camera shot, 111 is a gallery pick and 5000 is the approver chooser. 1011 is
		// handled below, outside the RESULT_OK check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 200:
					if (PictureSelector.obtainSelectorList(data) == null
						|| PictureSelector.obtainSelectorList(data).size() == 0) {
						return;
					}
					List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
					// The count goes up before the stamped image is added, so the add tile sees
					// the new total on the next tap.
					uploadFileCount = uploadFileCount + 1;
					//添加时间戳
					String bitmap = APPUtils.drawTextToBitmap(this, selectList.get(0).getCompressPath());
					setImageTime(this, bitmap, dataList, imageAdapter);
					break;
				case 111:
					if (PictureSelector.obtainSelectorList(data) == null
						|| PictureSelector.obtainSelectorList(data).size() == 0) {
						return;
					}
					// Gallery thumbnails are appended to baseImgList, which keeps entries from
					// earlier picks. loadAdpater then rebuilds the grid from that whole list.
					for (LocalMedia media : PictureSelector.obtainSelectorList(data)) {
						String bitmap1 = APPUtils.getCacheImageThumbnail(this, media.getCompressPath());
						baseImgList.add(bitmap1);
					}
					if (baseImgList == null || baseImgList.isEmpty()) {
						return;
					}
					loadAdpater(baseImgList);
					break;
				case 5000:
					if (data != null) {
						// If the chooser returns no staff, nothing is submitted. Otherwise the
						// form is resent with the approver fields.
						chooseStaff = (Staff) data.getExtras().getSerializable("choose_staff");
						if (chooseStaff == null) {
							return;
						}
						showProgressDialog("");
						getRetroactive();
					}
					break;
			}
		}
		// The image viewer returns its possibly edited list under "imgUrl". The grid is replaced
		// with it and the add tile is appended again.
		if (requestCode == 1011) {
			if (data == null) {
				return;
			}
			dataList.clear();
			ArrayList<String> imgUrl = data.getStringArrayListExtra("imgUrl");
			if (imgUrl != null) {
				dataList.addAll(imgUrl);
			}
			dataList.add("000000");
			imageAdapter.update(dataList);
		}
	}

	/**
	 * 加载OSS上传图片适配器
	 * @param bitArray
	 */
	private void loadAdpater(List<String> bitArray){
		// uploadFileCount becomes the size of the list passed in, not the size of dataList.
		uploadFileCount = bitArray.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		if (bitArray.contains("000000")) {
			bitArray.remove("000000");
		}
		dataList.addAll(bitArray);
		//网络图片放在后面
		List<String> netImg = new ArrayList<>();
		List<String> loadImg  = new ArrayList<>();
		// Local paths go first and "http" URLs after them, with the tile last. For example, [url,
		// /a.jpg] becomes [/a.jpg, url, "000000"].
		for (String s:dataList) {
			if (s.startsWith("http")) {
				netImg.add(s);
			} else {
				loadImg.add(s);
			}
		}
		dataList.clear();
		dataList.addAll(loadImg);
		dataList.addAll(netImg);
		dataList.add("000000");
		imageAdapter.update(dataList);
	}

	/**
	 * Set only by the approver chooser result and read when the form is built.
	 */
	private Staff chooseStaff;
	/**
	 * MyThread assigns this on its worker thread. getRetroactive reads it after mHandler receives
	 * the message.
	 */
	private List<String> netPaths;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_start_time:
			Calendar cal = Calendar.getInstance();
			int cYear = cal.get(Calendar.YEAR);
			int cMonth = cal.get(Calendar.MONTH);
			int cDay = cal.get(Calendar.DAY_OF_MONTH);
			// The listener is null, so the date is read from the picker when the positive button
			// is pressed.
			final DatePickerDialog mDialog = new DatePickerDialog(ClockRetroactiveActivity.this, null, cYear, cMonth, cDay);
			mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePicker mDatePicker = mDialog.getDatePicker();
					int mDay = mDatePicker.getDayOfMonth();
					int mMonth = mDatePicker.getMonth();
					int mYear = mDatePicker.getYear();
					// DatePicker months are zero-based. For example, month index 2 becomes "3"
					// here before the string is normalised by strToDate and dateToStr.
					String pickDate = DateTimeHelper.dateToStr(DateTimeHelper.strToDate(mYear + "-" + (mMonth + 1) + "-" + mDay));
					chooseTime = pickDate;
					$TextView(R.id.tv_tv_start_time).setText(chooseTime);
					$TextView(R.id.tv_tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
					getClockHistory(chooseTime);
					dialog.dismiss();
				}
			});
			mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mDialog.show();
			break;
		case R.id.btn_submit:
			String dateStr = $TextView(R.id.tv_tv_start_time).getText().toString().trim();
			String reason = $EditText(R.id.et_reason).getText().toString().trim();
			// The date text is also rejected if it still shows its "请选择日期" placeholder, meaning no
			// date has been chosen.
			if(TextUtils.isEmpty(dateStr) || "请选择日期".equals(dateStr)){
				showShortToast("请选择日期");
				return;
			}
			if(TextUtils.isEmpty(reason)){
				showShortToast("请输入申请理由");
				return;
			}
     		String toDay = DateTimeHelper.getNowDate();
			// Submission goes ahead only when timeCompare returns false for the chosen date
			// against today. A true result shows a "cannot correct this date" toast.
			boolean b = DateTimeHelper.timeCompare(dateStr, toDay, "yyyy-MM-hh");
			if (!b) {
				// The submit button is passed in while the dialog shows. The dialog is dismissed
				// in whichever response callback runs.
				showProgressDialog($Button(R.id.btn_submit),"",false);
				// Photo uploads run on a separate thread. MyThread copies dataList when it is
				// constructed here on the main thread.
				new MyThread().start();
			}else{
				showShortToast("选择时间不可补签");
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int tag, Header[] headers, String result, Throwable error) {
		super.onTextFailure(tag, headers, result, error);
		// A failure dismisses the dialog, restores the add tile and shows a generic toast. The
		// request is not retried.
		dismissProgressDialog();
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		showShortToast("请求失败");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String filePath = (String) parent.getItemAtPosition(position);
		// The add tile cannot be removed. Any other item is removed by position and the count is
		// lowered so another photo can be added.
		if (!"000000".equals(filePath)) {
			dataList.remove(position);
			uploadFileCount--;
			imageAdapter.update(dataList);
		}
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**
	 * 拍照（结果按 200 处理）或从相册选取（结果按 111 处理），都在 onActivityResult 中接收。
	 */
	private void showPictureDailog(Context context, final boolean isCamera, ArrayList<String> imgList) {
		// The third option does nothing. Picking an item closes the dialog.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setItems(new CharSequence[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
			// The camera option works only when isCamera is true.
			if (which == 0 && isCamera) {
				PictureSelector.create(this).openCamera(SelectMimeType.ofImage()).forResultActivity(200);
			} else if (which == 1) {
				// The gallery allows only the remaining slots. For example, with four photos
				// already it allows nine minus four, which is five.
				PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
						.setMaxSelectNum(uploadMaxCount - uploadFileCount)
						.setImageEngine(GlideEngine.createGlideEngine()).forResult(111);
			}
		});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//进入选取图片
		String filePath = (String) parent.getItemAtPosition(position);
		// The tile opens the picker only while fewer than nine photos are counted. At the limit,
		// tapping the tile opens the viewer instead.
		if ("000000".equals(filePath) && (uploadFileCount < uploadMaxCount)) {
			//上传图片
			showPictureDailog(this, true, dataList);
		} else {
			//大图查看
			Intent intent = new Intent(this, UpImageShowActivity.class);
			// The viewer receives the full list, including the tile, and the tapped position. Its
			// result returns through request 1011.
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}

	/**
	 * These activity-level OSS callbacks have empty bodies. MyThread takes upload results from the
	 * return value of asyncUploadFiles.
	 */
	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {

	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

	}

	/**
	 * Runs the photo upload off the main thread. It then triggers submission through mHandler, so
	 * getRetroactive runs only after netPaths is complete.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
		// Copied on the UI thread when the thread is created, so run() does not touch dataList.
		private final List<String> pics = new ArrayList<>(dataList);

		@Override
		public void run() {
			super.run();
			// The add tile is removed so it is never treated as a file to upload.
			if (pics.contains("000000")) {
				pics.remove("000000");
			}
			// netPaths is replaced on each run. Entries starting with "http" are sent again as
			// they are, and all other entries are uploaded.
			netPaths = new ArrayList<>();
			List<String> imgList = new ArrayList<>();
			for (String s:pics) {
				if (s.startsWith("http")) {
					netPaths.add(s);
				} else {
					imgList.add(s);
				}
			}
			//OSS上传图片
			List<String> ossPaths = OSSUitls.asyncUploadFiles(this, imgList, OSSUitls.addressArr[0]);
			// Paths returned by the upload are added after the kept URLs, so the server receives
			// existing photos first.
			netPaths.addAll(ossPaths);
			// This message runs getRetroactive on the main thread. The progress dialog from submit
			// stays up until the reply arrives.
			mHandler.sendEmptyMessage(0);
		}

		/**
		 * These callback bodies are empty. The thread passes itself to asyncUploadFiles as the
		 * callback.
		 */
		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

		}
	}
}
