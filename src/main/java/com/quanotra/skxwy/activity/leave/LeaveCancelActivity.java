/*
 * Lets a user cancel all or part of a leave request: it loads the leave type choices and, when the
 * intent extra order is 1, the earlier request's reason, pictures and rows, shows them in an
 * editable list, and posts the cancellation. Pictures live in the shared dataList with a trailing
 * marker entry that acts as the add tile, and each method that changes the list takes the marker
 * out and puts it back. On submit, rows are checked against qjDayList, a worker thread uploads
 * local pictures and fills netPaths, and mHandler then calls cancelSubmit on the main thread.
 * Server replies come back through onTextSuccess, keyed by the task ids, and a reply asking for an
 * approver reopens the staff chooser and resubmits.
 */
package com.quanotra.skxwy.activity.leave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.LeaveCollect;
import com.quanotra.skxwy.entity.LeaveInfo;
import com.quanotra.skxwy.entity.MyTime;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 销假Activity
 * 
 */
public class LeaveCancelActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener ,
		OSSUitls.OSSUploadCallback{
	/**
	 * Task ids handed to TextHandler; onTextSuccess switches on them to tell the three replies
	 * apart.
	 */
	private static final int LEAVE_CANCEL_LEAVE_CODE = 1;
	private static final int GET_LEAVE_INFO_CODE = 2;
	private static final int GET_LEAVE_TYPE_CODE = 0;
	/**
	 * qjId names the leave being cancelled and goes into both the load and the submit requests;
	 * bizEntityId and xjId are read from the intent and sent unchanged by cancelSubmit.
	 */
	private String qjId, bizEntityId;
	private List<DictItem> typeList;
	private String typeLeave, startTime, endTime;
	private TextView tv_title_ringht;
	private LinearLayout ll_inside_person;
	private ImageView iv_inside_head;
	private TextView tv_inside_name;
	private LeaveAdapter mLeaveAdapter;
	/**
	 * Request code for the chooser opened from the person row; its result is handled in
	 * onActivityResult.
	 */
	protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
	/**
	 * Set in onActivityResult from the person row's chooser and shown in iv_inside_head and
	 * tv_inside_name.
	 */
	private Staff chooseStaff;
	/**
	 * Approver picked after the server asks for one; when set, cancelSubmit sends its id and name.
	 */
	private Staff chooseProcessStaff;
	/**
	 * Number of pictures counted toward uploadMaxCount. Camera shots add one, long-press removal
	 * subtracts one, and a gallery batch sets it to the pictures already listed plus the batch size.
	 */
	private int uploadFileCount = 0;
	/**
	 * Remote picture URLs sent as picUrlList; MyThread builds a new list on each submit, so it
	 * stays null until the first submit.
	 */
	private List<String> netPaths;
	/**
	 * With 9 as the limit, tapping the add tile opens the photo dialog only while uploadFileCount
	 * is below it.
	 */
	private int uploadMaxCount = 9;
	private String xjId;

	/**
	 * One LeaveInfo per row shown by LeaveAdapter; edits in a row write straight into these
	 * objects.
	 */
	private List<LeaveInfo> mLeaveList = new ArrayList<>();
	/**
	 * 1 means an existing request is loaded from the server; any other value starts with one blank
	 * row.
	 */
	private int order = 0;
	/**
	 * Filled only when leave info loads, one entry per detail row.
	 */
	private List<String> qjDayList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_main);
		initView();
	}

	/**
	 * Reads the extras, wires the title, picture grid, submit button and person row, then fires
	 * the requests. The picture list starts with only the marker entry, so the grid shows just the
	 * add tile. The add-row link and the inside-person block are hidden, so the row count comes
	 * from the loaded request or the single blank row.
	 */
	private void initView() {
		order = getIntent().getIntExtra("order", 0);
		qjId = getIntent().getStringExtra("qjId");
		bizEntityId = getIntent().getStringExtra("bizEntityId");
		xjId = getIntent().getStringExtra("xjId");
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("销假");
		ImageButton btn_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		GridViewViewForScrollView gv = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv.setAdapter(imageAdapter);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);

		$Button(R.id.btn_submit).setOnClickListener(this);

		// Rows for order 1 arrive later in onTextSuccess; the adapter is set up below right away
		// and refreshed when they land.
		if(order == 1) {
			getLeaveInfo();
		} else {
			LeaveInfo info = new LeaveInfo();
			mLeaveList.add(info);
		}
		mLeaveAdapter = new LeaveAdapter();
		ListView lv_leave_item = $ListView(R.id.lv_leave_item);
		lv_leave_item.setAdapter(mLeaveAdapter);
		TextView tv_add_leave = $TextView(R.id.tv_add_leave);
		tv_add_leave.setVisibility(View.GONE );
		ll_inside_person = $LinearLayout(R.id.ll_inside_person);
		ll_inside_person.setVisibility(View.GONE);
		iv_inside_head = $ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);

		$LinearLayout(R.id.ll_person_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveCancelActivity.this, ApproveStaffChooseActivity.class);
				startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
			}
		} );
		// The type list is requested whatever the order value; showChoosePopupWindow does nothing
		// until it arrives.
		getType();
	}

		/**
		 * 根据请假id获取请假信息
		 */
		private void getLeaveInfo(){
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam j1 = new JsonParam();
			j1.put("qjId", qjId);
			j1.put("queryType", "QJ");
			params.put("simpleArgs", j1);
			HttpClientUtils.newClient().post("https://www.app.example/rest/wy/clock/leave/getLeaveInfo",params, new TextHandler(GET_LEAVE_INFO_CODE, this));
	  	}
	/**
	 * 销假
	 */
	public void cancelSubmit() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (chooseProcessStaff != null) {
			params.put("approveUser", chooseProcessStaff.getStaffId());
			params.put("approveUserName", chooseProcessStaff.getStaffName());
		}
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("qjReason", $EditText(R.id.et_reason).getText().toString().trim());
		params.put("qjId", qjId);
		params.put("xjId", xjId);
		params.put("optionType", "ADD");
		params.put("bizEntityId", bizEntityId);
		JSONArray array = new JSONArray();
		for (int i = 0; i < mLeaveList.size(); i++) {
			JsonParam jsonParam = new JsonParam();
			LeaveInfo info = mLeaveList.get(i);
			jsonParam.put("qjType", info.getQjType());
			jsonParam.put("qjBeginDate", info.getQjBeginDate());
			jsonParam.put("qjEndDate", info.getQjEndDate());
			jsonParam.put("qjDays", info.getQjDays());
			array.put(jsonParam);
		}
		// The marker must not stay in dataList while the request is pending; onTextSuccess and
		// onTextFailure add it back.
		if (dataList.contains("000000")) {
			dataList.remove("000000");
		}
		// With no pictures, picUrlList is left out of the request instead of being sent empty.
		if (netPaths.size() > 0) {
			params.put("picUrlList", JsonList.toJsonList(netPaths));
		}
		params.put("qjDetailList", array);
		HttpClientUtils.newClient().post("https://www.app.example/rest/wy/clock/leave/cancleLeave", params, new TextHandler(LEAVE_CANCEL_LEAVE_CODE, this));
	}

	/**
	 * 获取请假类型列表
	 */
	public void getType() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam j1 = new JsonParam();
		// The reply is parsed as DictItem entries and kept in typeList.
		j1.put("DictType", "QingJiaType");
		params.put("simpleArgs", j1);
		HttpClientUtils.newClient().post("https://www.app.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_LEAVE_TYPE_CODE, this));
	}




	/**
	 * 展示弹窗
	 */
	private void showChoosePopupWindow(int position){
		if (typeList != null) {
			final List<SelectorInfo> typeData = changeSelectorInfo(typeList);
			if (typeData.size() > 0) {
				PopupSelectWindow.showItem(LeaveCancelActivity.this, typeData,
						new PopupSelectWindow.OnSelectItemListener() {
					@Override
					public void selectedData(String id, String text, int location) {
						LeaveInfo info = mLeaveList.get(position);
						info.setQjType(id);
						info.setQjTypeName(text);
						mLeaveList.set(position, info);
						mLeaveAdapter.notifyDataSetChanged();
						}
				});
			} else {
				showShortToast("无内容");
			}
		}
	}

	/**
	 * Keeps the order of items; each selector id is the item code and its name the item name.
	 */
	private List<SelectorInfo> changeSelectorInfo(List<DictItem> items) {
		List<SelectorInfo> infos = new ArrayList<SelectorInfo>();
		for (int i = 0; i < items.size(); i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			selectorInfo.setId(items.get(i).getItemCode());
			selectorInfo.setName(items.get(i).getItemName());
			infos.add(selectorInfo);
		}

		return infos;
	}

	@Override
	public void onTextSuccess(int taskId, Header[] headers, String rawJsonData) {
		super.onTextSuccess(taskId, headers, rawJsonData);
		dismissProgressDialog();
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		Gson gson = new Gson();
		switch (taskId) {
		case LEAVE_CANCEL_LEAVE_CODE:
			ResultList<?> rList1 = gson.fromJson(rawJsonData, new TypeToken<ResultList<?>>(){}.getType());
			if (1 == rList1.getResultCode()) {
				showShortToast("提交成功");
				setResult(RESULT_OK);
				finish();
			}else if (rList1.getResultCode() == -3){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else if (-1 == rList1.getResultCode()) {
				if ("10001".equals(rList1.getOtherMsg())) {
					Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
					startActivityForResult(intent, 5000);
					showShortToast( rList1.getResultMsg());
				} else {
					showShortToast(rList1.getResultMsg());
				}
			} else {
				showShortToast(rList1.getResultMsg());
			}
			break;

		case GET_LEAVE_TYPE_CODE:
			ResultList<DictItem> rList2 = gson.fromJson(rawJsonData, new TypeToken<ResultList<DictItem>>(){}.getType());
			if(rList2.getResultCode() == 1) {
				// Stored for showChoosePopupWindow; after a failed reply typeList stays null and
				// that popup does nothing.
				typeList = rList2.getResultList();
			}else if (rList2.getResultCode() == -3){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(rList2.getResultMsg());
			}
			break;
			case GET_LEAVE_INFO_CODE:
				ResultList<LeaveCollect> rList3 = gson.fromJson(rawJsonData, new TypeToken<ResultList<LeaveCollect>>(){}.getType());
				if(rList3.getResultCode() == 1) {
					LeaveCollect resultEntity = rList3.getResultEntity();
					$EditText(R.id.et_reason).setText(resultEntity.getQjReason());

					// Loaded pictures go before the marker so the add tile stays last.
					if (dataList.contains("000000")) {
						dataList.remove("000000");
					}
					dataList.addAll(resultEntity.getPicUrlList());
					dataList.add("000000");
					imageAdapter.notifyDataSetChanged();

					// mLeaveList is empty when order is 1, so appended rows line up index by index
					// with qjDayList, filled just below.
					mLeaveList.addAll(resultEntity.getQjDetailList());
					for (LeaveInfo info : resultEntity.getQjDetailList()) {
						qjDayList.add(info.getQjDays());
					}
					// Converts each stored begin and end from the yyyy-MM-dd HH:mm pattern to
					// yyyy年MM月dd日 HH:mm and keeps the result in QjBeginDate1 and QjEndDate1, which
					// seed the date pickers in LeaveAdapter.
					for (LeaveInfo info1 : mLeaveList) {
						String qjBeginDate1 = DateTimeHelper
								.formatDate(DateTimeHelper.formatString(info1.getQjBeginDate(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm");
						String qjEndDate1 = DateTimeHelper
								.formatDate(DateTimeHelper.formatString(info1.getQjEndDate(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm");
						info1.setQjBeginDate1(qjBeginDate1);
						info1.setQjEndDate1(qjEndDate1);
					}
					mLeaveAdapter.notifyDataSetChanged();
				}else if (rList3.getResultCode() == -3){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(rList3.getResultMsg());
				}
				break;
		default:
			break;
		}

	}

	/**
	 * 显示请选择时间弹出窗
	 */
	private void showChooseTimePopupWindow(final int type, final int position){
		final PopupSelectTimeWindow popupWindow = new PopupSelectTimeWindow();
		popupWindow.showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {
			@Override
			public void selectedData(MyTime time, String text1, String text2, String last) {
				Calendar calendar= Calendar.getInstance();
				String str;
				String str1;
				//上下午时间
				int timee = Integer.valueOf(text2);
				if ("下午".equals(text1)) {
					timee = Integer.valueOf(text2) + 12;
					if (timee == 24) {
						timee = 0;
					}
				}
				// Pads to two digits, so 9 becomes 09.
				if (timee < 10) {
					str = "0" + timee;
				} else {
					str = String.valueOf(timee);
				}
				LeaveInfo info = mLeaveList.get(position);
				// The date text goes through strToDate and dateToStr, then the hour and minutes
				// are appended after a space.
				str1 = DateTimeHelper.dateToStr(DateTimeHelper.strToDate(calendar.get(Calendar.YEAR) + "-" + time.getMonth() + "-" + time.getData())) + " " + str + ":" + last;
				if(type == 1) {
					info.setQjBeginDate(str1);
				} else {
					info.setQjEndDate(str1);
				}
				mLeaveList.set(position, info);
				mLeaveAdapter.notifyDataSetChanged();
			}
		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
			case R.id.tv_add_leave:
				LeaveInfo info = new LeaveInfo();
				mLeaveList.add(info);
				mLeaveAdapter.notifyDataSetChanged();
				break;
			// Submit checks the reason first, then each row in order, and stops at the first
			// failing row with its toast. Only when every row passes does it show the progress
			// dialog bound to the submit button and start MyThread to upload pictures.
			case R.id.btn_submit:
				String et_reason = $EditText(R.id.et_reason).getText().toString().trim();
				if (TextUtils.isEmpty(et_reason)) {
					showShortToast("请输入申请理由");
					return;
				}
				boolean isTrue = true;
				for (int i = 0; i < mLeaveList.size(); i++) {
					LeaveInfo info1 = mLeaveList.get(i);
					String qjType = info1.getQjType();
					String qjBeginDate = info1.getQjBeginDate();
					String qjEndDate = info1.getQjEndDate();
					String qjDays = info1.getQjDays();
					// Checks run type, begin, end, then days, so a row missing several shows only
					// the first message.
					if (TextUtils.isEmpty(qjType)) {
						showShortToast("请选择请假类型");
						isTrue = false;
						break;
					}
					if (TextUtils.isEmpty(qjBeginDate)) {
						showShortToast("请选择开始时间");
						isTrue = false;
						break;
					}
					if (TextUtils.isEmpty(qjEndDate)) {
						showShortToast("请选择结束时间");
						isTrue = false;
						break;
					}
					if (TextUtils.isEmpty(qjDays)) {
						showShortToast("请填写请假天数");
						isTrue = false;
						break;
					}
					// qjDayList holds the day count each row had when loaded, in the same order as
					// mLeaveList. A cancellation row may shorten the leave but not lengthen it, so
					// 1.5 against an original 2 passes and 2.5 fails. The original must be numeric
					// text; a row's days that is no number is refused with the days toast.
					Double otherInfo = Double.parseDouble(qjDayList.get(i));
					Double aDouble;
					try {
						aDouble = Double.valueOf(Double.parseDouble(mLeaveList.get(i).getQjDays()));
					} catch (NumberFormatException e) {
						showShortToast("请填写请假天数");
						isTrue = false;
						break;
					}
					if(aDouble>otherInfo){
						showShortToast("请假天数不能比原来多");
						isTrue = false;
						break;
					}
					Double.parseDouble(qjDays);

				}
				if (isTrue){
					showProgressDialog($Button(R.id.btn_submit),"",false);
					new MyThread().start();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Returns true only when bTime is strictly before aTime, both in yyyy-MM-dd HH:mm:ss; equal
	 * times give false. For example, aTime 10:00:00 and bTime 09:30:00 on the same day give true.
	 */
	public Boolean timeThan(String aTime, String bTime) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date arrTime = null;
		Date depTime = null;
		try {
			arrTime = df.parse(aTime);
			depTime = df.parse(bTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (depTime.before(arrTime)) {
			return true;
		}
		return false;
	}

	@Override
	public void onTextFailure(int requestType, Header[] headers, String str, Throwable throwable) {
		super.onTextFailure(requestType, headers, str, throwable);
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		dismissProgressDialog();
		showShortToast("请求失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Staff from the person row: shows the icon and name, switches the name to the text_6
			// colour and keeps the staff in chooseStaff.
			if (requestCode == CHOOSE_PERSON_REQUEST_CODE && data!= null) {
				Bundle extras = data.getExtras();
				Staff chooseStaff1 = (Staff) extras.getSerializable("choose_staff");
				ImageLoader.getInstance().displayImage(chooseStaff1.getIcon(), iv_inside_head);
				tv_inside_name.setText(chooseStaff1.getStaffName());
				tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
				chooseStaff = chooseStaff1;
			}
			// Approver requested by the server's -1/10001 reply: it is stored, then the
			// cancellation is sent again with the netPaths from the last upload.
			if (requestCode == 5000 && data != null) {
				Bundle extras = data.getExtras();
				chooseProcessStaff = (Staff) extras.getSerializable("choose_staff");
				showProgressDialog("");
				cancelSubmit();
			}
		}
		// The picture viewer's result is handled whatever resultCode is, as long as data came
		// back; its imgUrl list replaces dataList and the marker goes back at the end.
		if (requestCode == 1011
				&& data != null) {
			dataList.clear();
			ArrayList<String> imgUrl = data.getStringArrayListExtra("imgUrl");
			if (imgUrl != null)
				dataList.addAll(imgUrl);
			dataList.add("000000");
			imageAdapter.update(dataList);
		}

	}
	/**
	 * uploadFileCount is set to the pictures already listed plus this batch. The marker is added back
	 * unless the list holds exactly six entries.
	 */
	private void loadAdpater(List<String> paths) {
		uploadFileCount = (dataList.contains("000000") ? dataList.size() - 1 : dataList.size()) + paths.size();
		if (dataList.contains("000000")) {
			dataList.remove("000000");
		}
		dataList.addAll(paths);
		if (dataList.size() != 6) {
			dataList.add("000000");
		}
		imageAdapter.update(dataList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = (String) parent.getItemAtPosition(position);
		if ("000000".equals(item)) {
			if (uploadFileCount < uploadMaxCount) {
				showPictureDailog(this, true,dataList);
			} else {
				Intent intent = new Intent(this, UpImageShowActivity.class);
				intent.putStringArrayListExtra("imgUrl", dataList);
				intent.putExtra("position", position);
				startActivityForResult(intent, 1011);
			}
		} else {
			Intent intent = new Intent(this, UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}
	/**
	 * Offers camera, gallery or cancel. Each choice first calls getExternalStorage, which returns
	 * at once; when access was already there the picker opens here, otherwise the permission
	 * callback opens it. A camera shot goes through APPUtils.drawTextToBitmap and then
	 * setImageTime; gallery picks go through the same call and reach loadAdpater as one batch.
	 */
	private void showPictureDailog(Context context, boolean b,ArrayList<String> dataList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[] { "拍摄照片", "选择照片", "取消" }, (dialog, which) -> {
				switch (which) {
					case 0: //拍照
						if (getExternalStorage(1)) {
							PictureSelector.create(LeaveCancelActivity.this)
									.openCamera(SelectMimeType.ofImage())
									.forResult(new OnResultCallbackListener<LocalMedia>() {
										@Override
										public void onResult(ArrayList<LocalMedia> result) {
											if (result != null && result.size() != 0) {
												// The shot is counted before it is processed, so
												// onItemClick's limit check includes it.
												uploadFileCount++;
												String pic = APPUtils.drawTextToBitmap(LeaveCancelActivity.this, result.get(0).getRealPath());
												setImageTime(LeaveCancelActivity.this, pic, dataList, imageAdapter);
											}
										}

										@Override
										public void onCancel() {
										}
									});
						}
						break;
					case 1://相册
						if (canChoosePhone) {
							if (getExternalStorage(2)) {
								// Gallery picks are capped at 6 minus the pictures already listed:
								// 4 pictures plus the marker make size 5, so 2 more may be picked.
								int reCount =  6 - (dataList.contains("000000") ? (dataList.size() - 1) : dataList.size());
								PictureSelector.create(LeaveCancelActivity.this)
										.openGallery(SelectMimeType.ofImage())
										.setMaxSelectNum(reCount)
										.isDisplayCamera(false)
										.setSelectionMode(2)
										.setImageEngine(GlideEngine.createGlideEngine())
										.forResult(new OnResultCallbackListener<LocalMedia>() {
											@Override
											public void onResult(ArrayList<LocalMedia> result) {
												// baseImgList is cleared for each batch, so
												// loadAdpater gets only this selection.
												baseImgList.clear();
												if (result != null && result.size() != 0) {
													for (LocalMedia media : result) {
														String pic = APPUtils.drawTextToBitmap(LeaveCancelActivity.this, media.getRealPath());
														baseImgList.add(pic);
													}
													if (baseImgList != null && !baseImgList.isEmpty()) {
														loadAdpater(baseImgList);
													}
												}
											}

											@Override
											public void onCancel() {

											}

										});
							}
						} else {
							showShortToast("不可选择照片");
						}
						break;
					case 2://取消
						break;
					default:
						break;
				}
			});


		builder.create().show();
	}
	private boolean externalStorage = false;
	private boolean cameraStorage = false;
	/**
	 * Created on the main thread with the activity, so handleMessage runs there; MyThread signals
	 * it when uploads finish, and the message content is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelSubmit();
		}
	};

	/**
	 * Returns externalStorage straight away. If storage access is missing it shows
	 * StoragePermissionDialog and returns the flag's current value; the agree button either just
	 * sets the flag or requests access, and on grant opens the gallery for type 2 or the camera
	 * for any other type. A denial clears the flag, and a permanent denial also opens the system
	 * permission page.
	 */
	private boolean getExternalStorage(int type) {
		if (!XXPermissions.isGranted(this, Permission.Group.STORAGE) ) {
			final StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
			storagePermissionDialog.show();
			storagePermissionDialog.setCanceledOnTouchOutside(false);
			storagePermissionDialog.setOnAgreeClickListener(() -> {
				if (XXPermissions.isGranted(this, Permission.Group.STORAGE)){
					externalStorage = true;
				}else {
					XXPermissions.with(this)
							.permission(Permission.Group.STORAGE)
							.request(new OnPermissionCallback() {

								@Override
								public void onGranted(List<String> permissions, boolean all) {
									externalStorage = true;
									if (type == 2){
										int reCount =  6 - (dataList.contains("000000") ? (dataList.size() - 1) : dataList.size());
										PictureSelector.create(LeaveCancelActivity.this)
												.openGallery(SelectMimeType.ofImage())
												.setMaxSelectNum(reCount)
												.isDisplayCamera(false)
												.setSelectionMode(2)
												.setImageEngine(GlideEngine.createGlideEngine())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														baseImgList.clear();
														if (result != null && result.size() != 0) {
															for (LocalMedia media : result) {
																String pic = APPUtils.drawTextToBitmap(LeaveCancelActivity.this, media.getRealPath());
																baseImgList.add(pic);
															}
															if (baseImgList != null && !baseImgList.isEmpty()) {
																loadAdpater(baseImgList);
															}
														}
													}

													@Override
													public void onCancel() {

													}

												});
									}else {
										PictureSelector.create(LeaveCancelActivity.this)
												.openCamera(SelectMimeType.ofImage())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														if (result != null && result.size() != 0) {
															uploadFileCount++;
															String pic = APPUtils.drawTextToBitmap(LeaveCancelActivity.this, result.get(0).getRealPath());
															setImageTime(LeaveCancelActivity.this, pic, dataList, imageAdapter);
														}
													}

													@Override
													public void onCancel() {
													}
												});
									}

								}
								@Override
								public void onDenied(List<String> permissions, boolean never) {
									if (never) {
										externalStorage = false;
										XXPermissions.startPermissionActivity(LeaveCancelActivity.this, permissions);
									} else {
										externalStorage = false;
									}
									ToastUtils.showToast(LeaveCancelActivity.this,"相册权限被拒绝");
								}
							});
				}
			});
		} else {
			externalStorage = true;
		}

		return externalStorage;
	}

	/**
	 * Follows the same pattern as getExternalStorage, but for the camera permission and
	 * cameraStorage, and opens the camera once access is granted through the request.
	 */
	private boolean getCamera() {
		if (!XXPermissions.isGranted(this, "android.permission.CAMERA") ) {
			final StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
			storagePermissionDialog.show();
			storagePermissionDialog.setCanceledOnTouchOutside(false);
			storagePermissionDialog.setOnAgreeClickListener(() -> {
				if (XXPermissions.isGranted(this, "android.permission.CAMERA")){
					cameraStorage = true;
				}else {
					XXPermissions.with(this)
							.permission("android.permission.CAMERA")
							.request(new OnPermissionCallback() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									cameraStorage = true;
									PictureSelector.create(LeaveCancelActivity.this)
											.openCamera(SelectMimeType.ofImage())
											.forResult(new OnResultCallbackListener<LocalMedia>() {
												@Override
												public void onResult(ArrayList<LocalMedia> result) {
													if (result != null && result.size() != 0) {
														uploadFileCount++;
														String pic = APPUtils.drawTextToBitmap(LeaveCancelActivity.this, result.get(0).getRealPath());
														setImageTime(LeaveCancelActivity.this, pic, dataList, imageAdapter);
													}
												}

												@Override
												public void onCancel() {
												}
											});
								}
								@Override
								public void onDenied(List<String> permissions, boolean never) {
									if (never) {
										cameraStorage = false;
										XXPermissions.startPermissionActivity(LeaveCancelActivity.this, permissions);
									} else {
										cameraStorage = false;
									}
									ToastUtils.showToast(LeaveCancelActivity.this,"相机权限被拒绝");
								}
							});
				}
			});
		} else {
			cameraStorage = true;
		}
		return cameraStorage;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String item = (String) parent.getItemAtPosition(position);
		if (!"000000".equals(item)) {
			dataList.remove(position);
			uploadFileCount--;
			if (!dataList.contains("000000")) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		return true;
	}
	/**
	 * Binds one row per mLeaveList entry; edits in a row write into that LeaveInfo, so
	 * cancelSubmit reads them with no other syncing.
	 */
	class LeaveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLeaveList.size();
		}

		@Override
		public LeaveInfo getItem(int position) {
			return mLeaveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LeaveCancelActivity.this, R.layout.item_leave_mian_list, null);
				holder.ll_cut = (LinearLayout) convertView.findViewById(R.id.ll_cut);
				holder.tv_leave_type = (TextView) convertView.findViewById(R.id.tv_leave_type);
				holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
				holder.et_leave_day_num = (EditText) convertView.findViewById(R.id.et_leave_day_num);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The separator is hidden on the first row only.
			if(position == 0) {
				holder.ll_cut.setVisibility(View.GONE);
			} else {
				holder.ll_cut.setVisibility(View.VISIBLE);
			}
			final LeaveInfo info = getItem(position);
			if (!TextUtils.isEmpty(info.getQjTypeName())) {
				holder.tv_leave_type.setText(info.getQjTypeName());
				holder.tv_leave_type.setTextColor(getResources().getColor(R.color.black_de));
			} else {
				holder.tv_leave_type.setText("请选择请假类型");
				holder.tv_leave_type.setTextColor(getResources().getColor(R.color.hint_text));
			}
			if (!TextUtils.isEmpty(info.getQjBeginDate())) {
				holder.tv_start_time.setText(info.getQjBeginDate());
				holder.tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
			} else {
				holder.tv_start_time.setText("请选择开始时间");
				holder.tv_start_time.setTextColor(getResources().getColor(R.color.hint_text));
			}
			if (!TextUtils.isEmpty(info.getQjEndDate())) {
				holder.tv_end_time.setText(info.getQjEndDate());
				holder.tv_end_time.setTextColor(getResources().getColor(R.color.black_de));
			} else {
				holder.tv_end_time.setText("请选择结束时间");
				holder.tv_end_time.setTextColor(getResources().getColor(R.color.hint_text));
			}
			// Rows can't be deleted or retyped here: the delete icon stays hidden and tapping the
			// type only shows a toast.
			holder.iv_delete.setVisibility(View.GONE);
			holder.tv_leave_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShortToast("销假不能改变请假类型");
				}
			});

			holder.tv_start_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String time = "";
					// The picker starts from the display copy when there is one, else from empty
					// text; its callback stores both the request value and the display copy.
					if (!TextUtils.isEmpty(info.getQjBeginDate1())) {
						time = info.getQjBeginDate1();
					}
					DateTimePickDialogUtils dialogUtils = new DateTimePickDialogUtils(LeaveCancelActivity.this,time);
					dialogUtils.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
						@Override
						public void getTime(String time, String time2) {
							info.setQjBeginDate(time);
							info.setQjBeginDate1(time2);
							mLeaveList.set(position, info);
							mLeaveAdapter.notifyDataSetChanged();
						}
					});

				}
			});
			holder.tv_end_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String time = "";
					if (!TextUtils.isEmpty(info.getQjEndDate1())) {
						time = info.getQjEndDate1();
					}
					DateTimePickDialogUtils dialogUtils = new DateTimePickDialogUtils(LeaveCancelActivity.this,time);
					dialogUtils.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
						@Override
						public void getTime(String time, String time2) {
							info.setQjEndDate(time);
							info.setQjEndDate1(time2);
							mLeaveList.set(position, info);
							mLeaveAdapter.notifyDataSetChanged();
						}
					});

				}
			});
			// Rows are recycled, so the watcher from the previous binding is removed before
			// setText; otherwise setting this row's days would fire the old watcher and write them
			// into another position.
			if (holder.et_leave_day_num.getTag() instanceof TextWatcher) {
				holder.et_leave_day_num.removeTextChangedListener((TextWatcher) holder.et_leave_day_num.getTag());
			}
			holder.et_leave_day_num.setText(info.getQjDays());
			final TextWatcher textWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Looks the row up by the position captured when the view was bound and stores
					// the raw text; parsing waits for submit.
					LeaveInfo info = mLeaveList.get(position);
					info.setQjDays(editable.toString());
					mLeaveList.set(position, info);
				}
			};
			holder.et_leave_day_num.addTextChangedListener(textWatcher);
			holder.et_leave_day_num.setTag(textWatcher);

			return convertView;
		}
	}

	/**
	 * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private LinearLayout ll_cut;
		private TextView tv_start_time;
		private TextView tv_leave_type;
		private TextView tv_end_time;
		private EditText et_leave_day_num;
		private ImageView iv_delete;
	}

	/**
	 * Runs off the main thread: it drops the marker, keeps paths starting with http as they are,
	 * uploads the other, local paths through OSSUitls.asyncUploadFiles to the first entry of
	 * addressArr, and appends the returned paths after the kept URLs. It then posts to mHandler so
	 * that cancelSubmit runs on the main thread.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback{
		@Override
		public void run() {
			super.run();
			if (dataList.contains("000000")) {
				dataList.remove("000000");
			}
			List<String> locPaths = new ArrayList<>();
			netPaths = new ArrayList<>();
			for (String path : dataList) {
				if (path.startsWith("http")) {
					netPaths.add(path);
				} else {
					locPaths.add(path);
				}
			}
			List<String> netPath = OSSUitls.asyncUploadFiles(this, locPaths, OSSUitls.addressArr[0]);
			netPaths.addAll(netPath);
			mHandler.sendEmptyMessage(0);

		}

		/**
		 * The per-file callbacks have empty bodies; only the list returned by asyncUploadFiles
		 * feeds netPaths.
		 */
		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}
	}

	/**
	 * The activity's own upload callbacks also have empty bodies.
	 */
	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {

	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}
}
