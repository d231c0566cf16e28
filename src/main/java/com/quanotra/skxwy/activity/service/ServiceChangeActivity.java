/*
 * Lets the user forward, hang up or revoke a service, or revoke a task, choosing the mode from the
 * "type" intent extra. initView sets up the screen for that mode. In forward mode it also preloads
 * the last locally stored forward recipient through LitePal, and in hang-up mode it requests the
 * reason dictionary. onClick checks the input, disables the submit button and calls one of four
 * submit methods, and each posts a request tagged with a request code. onTextSuccess dispatches on
 * that code and re-enables the button; a successful forward saves or updates the recipient record
 * before the screen finishes with RESULT_OK.
 */
package com.quanotra.skxwy.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ChangeSendStaff;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 转发/挂起/撤销界面
 */
public class ServiceChangeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 被选择人头像
	 */
	private ImageView iv_inside_head;
	
	/**
	 * 被选择人名字
	 */
	private TextView tv_inside_name;
	
	/**
	 * 服务类型
	 */
	private String serviceType = "";
	/**
	 * 需求id
	 */
	private String xqId = "";
		
	// 选择组织人员
	private LinearLayout ll_inside_person;
		
	/**
	 * Holds the explanation text, sent as forwardInfo, hangupInfo, revokeInfo or processInfo
	 * depending on mode; in hang-up mode, picking a reason also overwrites it with the reason's
	 * name.
	 */
	private EditText rt_content;
		/**
	 * 被选择的人的对象
	 */
	private Staff staffInside;
	
	/**
	 * Request codes handed to each TextHandler and matched in onTextSuccess; they must stay
	 * distinct so each response reaches its own branch.
	 */
	private static final int CHNAGE_SERVICE_CODE = 1;
	private static final int REVOKE_SERVICE_CODE = 2;
	private static final int HANGE_UP_SERVICE_CODE = 3;
	private static final int TASK_REVOKE_SERVICE_CODE = 4;
	private static final int GET_SERV_CLOSE_RESON_CODE = 5;
	
	
	/**
	 * Sent as the dictionary type in getServCloseReson and also used as the key for caching the
	 * returned items in chooseMapList, so the request and the popup lookup must use the same
	 * value.
	 */
	private static final String TYPE_KEY = "SERV_CLOSE_RESON";//关闭原因
	private Map<String, List<DictItem>> chooseMapList = new HashMap<>();
	/**
	 * Assigned only in hang-up mode, which is also the only mode that wires the reason row whose
	 * selection callback writes to it.
	 */
	private TextView tv_presence_requirement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_change);
		initView();		
	}

	/**
	 * 界面控件初始化
	 */
	private void initView() {
		// Either extra may be null; the recipient preload below runs only when both serviceType
		// and xqId are non-empty.
		xqId = getIntent().getStringExtra("xqId");
		serviceType = getIntent().getStringExtra("serviceType");
		ll_inside_person = $LinearLayout(R.id.ll_inside_person);
		TextView textView = (TextView) findViewById(R.id.id_title_center);
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$LinearLayout(R.id.ll_person_choose1).setOnClickListener(this);
		iv_inside_head = $ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);
		// Hidden until a recipient is known, either from the stored record below or from the
		// chooser result in onActivityResult.
		tv_inside_name.setVisibility(View.GONE);
		rt_content = $EditText(R.id.rt_content);
		if ("change".equals(getIntent().getStringExtra("type"))){
			if(!TextUtils.isEmpty(serviceType)&&!TextUtils.isEmpty(xqId)){
				// Finds earlier forward records for this service type and requirement id; when
				// several match, the last one in the returned list is used.
				List<ChangeSendStaff> changeSendStaffs = DataSupport.where("servicetype=? and xqid= ?",serviceType,xqId).find(ChangeSendStaff.class);
				if(changeSendStaffs!=null&&changeSendStaffs.size()>0){
					ChangeSendStaff changeSendStaff=changeSendStaffs.get(changeSendStaffs.size() - 1);
					String staffid=changeSendStaff.getStaffId();
					String positionId=changeSendStaff.getPositionId();
					List<Staff> staffs;
					if(!TextUtils.isEmpty(staffid)){
						staffs = DataSupport.where("staffid=?",staffid).find(Staff.class);
					}else{
						// When the stored record has no staff id, a Staff holding only the
						// position fields is built instead, so the recipient is treated as a
						// position.
						staffs=new ArrayList<>();
						Staff staff=new Staff();
						staff.setPositionId(changeSendStaff.getPositionId());
						staff.setPositionName(changeSendStaff.getPositionName());
						staff.setPositionRankName(changeSendStaff.getPositionRankName());
						staffs.add(staff);
					}
					if(staffs!=null&&staffs.size()>0){
						Staff staff=staffs.get(staffs.size()-1);
						// A non-empty staff id makes this a person target, and anything else a
						// position target; toChangeSubmit later sends the staff id or the position
						// id to match.
						if(!TextUtils.isEmpty(staff.getStaffId())){
							this.targetType="Staff";
							if(!TextUtils.isEmpty(staff.getIcon())){
								ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
							}else{
								iv_inside_head.setImageResource(R.drawable.default_people);
							}
							tv_inside_name.setText(staff.getStaffName());
						}else{
							this.targetType="Position";
							iv_inside_head.setImageResource(R.drawable.default_people);
							tv_inside_name.setText(staff.getPositionName());
						}

						tv_inside_name.setVisibility(View.VISIBLE);
						tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
						// Setting staffInside here lets the user submit a forward without opening
						// the chooser at all.
						this.staffInside=staff;
					}
				}
			}
			textView.setText("转发");
			rt_content.setHint("请输入转发说明");
			$TextView(R.id.tv_choose_title).setText("接收人或职位");

		}else if ("hang_up".equals(getIntent().getStringExtra("type"))){
			textView.setText("挂起");
			rt_content.setHint("请输入挂起说明");
			// Reasons are requested as soon as the screen opens; until the response arrives,
			// tapping the reason row does nothing because showChoosePopupWindow returns while the
			// cache is empty.
			getServCloseReson();
			$LinearLayout(R.id.ll_processing_specification).setVisibility(View.VISIBLE);
			$LinearLayout(R.id.ll_processing_specification).setOnClickListener(v -> showChoosePopupWindow(TYPE_KEY));
			tv_presence_requirement = $TextView(R.id.tv_presence_requirement);
			ll_inside_person.setVisibility(View.GONE);
			
		}else if ("cancel_task".equals(getIntent().getStringExtra("type"))){
			textView.setText("撤销");
			rt_content.setHint("请输入撤销说明");
			ll_inside_person.setVisibility(View.GONE);
			
		}else {
			// A missing or unrecognised type falls through to here and behaves as a service
			// revoke, matching the final else branch in onClick.
			textView.setText("撤销");
			rt_content.setHint("请输入撤销说明");
			ll_inside_person.setVisibility(View.GONE);
		}
		
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$Button(R.id.btn_submit).setOnClickListener(this);
	}
	
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String str) {
		super.onTextSuccess(requestCode, headers, str);
		// The reason request never opened a progress dialog, so this dismiss only matters for the
		// submit requests.
		dismissProgressDialog();
		Gson gson = new Gson();
		// Parsed once with a wildcard type just to read the result code and message; the reason
		// list is parsed a second time below with DictItem typing.
		ResultList<?> result = gson.fromJson(str, new TypeToken<ResultList<?>>() {}.getType());
		switch (requestCode) {
		case CHNAGE_SERVICE_CODE://转发服务
			// Re-enables the button that onClick disabled before posting, so the user can retry
			// after a non-success result.
			$Button(R.id.btn_submit).setClickable(true);
			if (result.getResultCode() == 1) {
				if(!TextUtils.isEmpty(serviceType)&&!TextUtils.isEmpty(xqId)&&staffInside!=null){
					//更新数据库中最后一条转发记录
					List<ChangeSendStaff> changeSendStaffs = DataSupport.where("servicetype=? and xqid= ?",serviceType,xqId).find(ChangeSendStaff.class);
					// If a record exists, a new object carrying the same id copies xqId and
					// service type, takes the chosen recipient's ids (empty string instead of
					// null) and overwrites that row via update(id). Otherwise a new row is saved.
					// The next forward of the same service then preloads this recipient in
					// initView.
					if(changeSendStaffs!=null&&changeSendStaffs.size()>0){
						ChangeSendStaff changeSendStaff=changeSendStaffs.get(changeSendStaffs.size() - 1);
						ChangeSendStaff changeSendStaff1=new ChangeSendStaff();
						changeSendStaff1.setXqId(changeSendStaff.getXqId());
						changeSendStaff1.setServiceType(changeSendStaff.getServiceType());
						if(!TextUtils.isEmpty(staffInside.getStaffId())){
							changeSendStaff1.setStaffId(staffInside.getStaffId());
						}else{
							changeSendStaff1.setStaffId("");
						}
						if(!TextUtils.isEmpty(staffInside.getPositionId())){
							changeSendStaff1.setPositionId(staffInside.getPositionId());
						}else{
							changeSendStaff1.setPositionId("");
						}
						changeSendStaff1.setPositionName(staffInside.getPositionName());
						changeSendStaff1.setPositionRankName(staffInside.getPositionRankName());
						changeSendStaff1.setId(changeSendStaff.getId());
						changeSendStaff1.update(changeSendStaff.getId());
					}else{
						//数据库添加转发记录
						ChangeSendStaff changeSendStaff=new ChangeSendStaff();
						changeSendStaff.setServiceType(serviceType);
						changeSendStaff.setStaffId(staffInside.getStaffId());
						changeSendStaff.setPositionId(staffInside.getPositionId());
						changeSendStaff.setPositionName(staffInside.getPositionName());
						changeSendStaff.setPositionRankName(staffInside.getPositionRankName());
						changeSendStaff.setXqId(xqId);
						changeSendStaff.save();
					}
				}

				showShortToast("转发成功");
				setResult(RESULT_OK);
				finish();
			} else if(-3 == result.getResultCode()){
				Intent Intent = new Intent("ACTION_LINKLIST");
				Intent.putExtra("tab","close");
				sendBroadcast(Intent);
				finish();
			}else {
				// Any other code shows the server's message and keeps the screen open.
				showShortToast(result.getResultMsg());
			}
			break;
		case REVOKE_SERVICE_CODE://撤销服务
			$Button(R.id.btn_submit).setClickable(true);
			if (result.getResultCode() == 1) {
				showShortToast("撤销成功");
				setResult(RESULT_OK);
				finish();
			} else if(-3 == result.getResultCode()) {
				Intent Intent = new Intent("ACTION_LINKLIST");
				Intent.putExtra("tab","close");
				sendBroadcast(Intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case HANGE_UP_SERVICE_CODE://挂起服务
			$Button(R.id.btn_submit).setClickable(true);
			if (result.getResultCode() == 1) {
				showShortToast("挂起成功");
				setResult(RESULT_OK);
				finish();
			} else if(-3 == result.getResultCode()){
				Intent Intent = new Intent("ACTION_LINKLIST");
				Intent.putExtra("tab","close");
				sendBroadcast(Intent);
				finish();
			}else {
				showShortToast(result.getResultMsg());
			}
			break;
		case TASK_REVOKE_SERVICE_CODE:
			$Button(R.id.btn_submit).setClickable(true);
			if(result.getResultCode() == 1){
				showShortToast("撤销成功");
				setResult(RESULT_OK);
				finish();
			}else if(-3 == result.getResultCode()){
				Intent Intent = new Intent("ACTION_LINKLIST");
				Intent.putExtra("tab","close");
				sendBroadcast(Intent);
				finish();
			}else{
				showShortToast(result.getResultMsg());
			}
			break;
			case GET_SERV_CLOSE_RESON_CODE:
				// On success the returned items replace any list already cached under TYPE_KEY.
				// The button is not touched here because it was never disabled for this request.
				ResultList<DictItem> result1 = gson.fromJson(str, new TypeToken<ResultList<DictItem>>() {}.getType());
				if (result1.getResultCode() == 1) {
					List<DictItem> resultList = result1.getResultList();
					chooseMapList.put(TYPE_KEY, resultList);
				} else if(-3 == result1.getResultCode()) {
					Intent Intent = new Intent("ACTION_LINKLIST");
					Intent.putExtra("tab","close");
					sendBroadcast(Intent);
					finish();
				} else {
					showShortToast(result1.getResultMsg());
				}
				break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String str, Throwable error) {
		super.onTextFailure(requestCode, headers, str, error);
		// Runs for every failed request, including the reason-list one, so the button is
		// re-enabled even when it was never disabled.
		$Button(R.id.btn_submit).setClickable(true);
		dismissProgressDialog();
		showShortToast("加载失败");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without data, keeps the previous recipient and targetType
		// unchanged.
		if (resultCode == RESULT_OK && data != null) {
			// The chooser supplies targetType, which picks both the displayed name (staff name or
			// position name) and the id that toChangeSubmit sends.
			targetType = data.getStringExtra("targetType");
			Staff staff = (Staff)data.getExtras().getSerializable("choose_staff");
			if ("Staff".equals(targetType)) {
				if (!TextUtils.isEmpty(staff.getIcon())) {
					ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
				} else {
					iv_inside_head.setImageResource(R.drawable.default_people);
				}
				tv_inside_name.setText(staff.getStaffName());
				tv_inside_name.setVisibility(View.VISIBLE);
				tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
			} else {
				iv_inside_head.setImageResource(R.drawable.default_people);
				tv_inside_name.setText(staff.getPositionName());
				tv_inside_name.setVisibility(View.VISIBLE);
				tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
			}
			staffInside = staff;
		}		
	}
	
	/**
	 * Set to Staff or Position by the preload in initView or by the chooser result; null until one
	 * of those runs.
	 */
	private String targetType;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_person_choose1:
			//如果是转发选择转发人页面
			if ("change".equals(getIntent().getStringExtra("type"))){
				// Forward mode opens the forward chooser and passes the requirement id; other
				// modes open the approval chooser. Both use request code 1000, which
				// onActivityResult does not check.
				Intent intent3 = new Intent(ServiceChangeActivity.this, ChangeStaffChooseActivity.class);
				intent3.putExtra("xqId",getIntent().getStringExtra("xqId"));
				startActivityForResult(intent3, 1000);
			}else {
				startActivityForResult(new Intent(ServiceChangeActivity.this, ApproveStaffChooseActivity.class),1000);
			}
			break;
		case R.id.btn_submit:
			
			//判断各种提交条件
			//转发提交条件
			if(staffInside==null&&"change".equals(getIntent().getStringExtra("type"))){
				showShortToast("请选择接收人");
				return;
			}
			//非转发提交条件
			if(!"change".equals(getIntent().getStringExtra("type")) && TextUtils.isEmpty(rt_content.getText().toString().trim())){
				showShortToast(rt_content.getHint().toString().trim());
				return;
			}
			// Disabled before posting so repeated taps don't send duplicate requests;
			// onTextSuccess or onTextFailure re-enables it.
			$Button(R.id.btn_submit).setClickable(false);
			//按钮的点击事件
			//转发
			if("change".equals(getIntent().getStringExtra("type"))){
				toChangeSubmit();
			}else if("hang_up".equals(getIntent().getStringExtra("type"))){//挂起
				// Hang-up also needs a reason code chosen in the popup; the button is re-enabled
				// here because no request is sent.
				if(TextUtils.isEmpty(hangupReson)){
					$Button(R.id.btn_submit).setClickable(true);
					showShortToast("请选择挂起理由");
					return;
				}
				toHangeUp();
			}else if("cancel_task".equals(getIntent().getStringExtra("type"))){//任务撤销
				cancelTask();
			}else{//服务撤销
				toBackSubmit();
			}
			break;
		}
	}

	/**
	 * 服务挂起
	 */
	private void toHangeUp() {
		showProgressDialog("");
		// Each submit method builds the base params, adds tokenId from APPCache.user, wraps its
		// arguments in a JsonParam under simpleArgs and posts with its own request code.
		// APPCache.user must already be set when these run.
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());
		JsonParam simpleArgs = new JsonParam();
		// The service is identified by the serviceId extra, not by xqId, which is only used for
		// the local recipient records.
		simpleArgs.put("servId", getIntent().getStringExtra("serviceId"));
		simpleArgs.put("hangupInfo", rt_content.getText().toString().trim());
		simpleArgs.put("hangupReson", hangupReson);
		baseRequestParams.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://www.host.example/rest/wy/sr/hangup", baseRequestParams, new TextHandler(HANGE_UP_SERVICE_CODE, this));
	}

	/**
	 * 转发
	 */
	private void toChangeSubmit() {
		showProgressDialog("");
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("servId", getIntent().getStringExtra("serviceId"));
		// Person targets send the staff id as receiveUser and position targets send the position
		// id; targetType goes along so both ends agree which one it is.
		if ("Staff".equals(targetType)) {
			simpleArgs.put("receiveUser", staffInside.getStaffId());
		} else {
			simpleArgs.put("receiveUser", staffInside.getPositionId());
		}
		simpleArgs.put("forwardInfo", rt_content.getText().toString().trim());
		simpleArgs.put("targetType", targetType);
		baseRequestParams.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://www.host.example/rest/wy/sr/forward", baseRequestParams, new TextHandler(CHNAGE_SERVICE_CODE, this));
	}
	
	/**
	 * 撤销
	 */
	private void toBackSubmit() {
		showProgressDialog("");
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());		
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("servId", getIntent().getStringExtra("serviceId"));
		simpleArgs.put("revokeInfo", rt_content.getText().toString().trim());
		baseRequestParams.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://www.host.example/rest/wy/sr/revoke", baseRequestParams, new TextHandler(REVOKE_SERVICE_CODE, this));
	}
	
	/**
	 * 任务撤销
	 */
	private void cancelTask(){
		showProgressDialog("");
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());		
		JsonParam simpleArgs = new JsonParam();
		// Task revoke identifies its target by the taskId extra and sends the fixed busiType
		// revoke instead of a service id.
		simpleArgs.put("taskId", getIntent().getStringExtra("taskId"));
		simpleArgs.put("processInfo", rt_content.getText().toString().trim());
		simpleArgs.put("busiType", "revoke");
		baseRequestParams.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://www.host.example/rest/wy/sr/task/revokeTask", 
										baseRequestParams, new TextHandler(TASK_REVOKE_SERVICE_CODE, this));
	}
	/**
	 * 获取挂起原因
	 */
	private void getServCloseReson() {
		// With no user the request is skipped, so the reason cache stays empty and the reason row
		// does nothing.
		if (null == APPCache.user) {
			return;
		}
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("DictType",TYPE_KEY);
		baseRequestParams.put("simpleArgs", simpleArgs);
		HttpClientUtils.newClient().post("https://www.host.example/rest/wy/pub/getDictItemList", baseRequestParams,
				new TextHandler(GET_SERV_CLOSE_RESON_CODE, this));
	}

	private void showChoosePopupWindow(String typeKey) {
		// Returns silently while the cache is empty or lacks the key, for example before the
		// dictionary response arrives or after it failed; an empty list under the key shows a
		// toast instead.
		if(chooseMapList.isEmpty()){
			return;
		}
		if (!chooseMapList.containsKey(typeKey)) return;
		List<DictItem> resultList = chooseMapList.get(typeKey);
		if (resultList.size() == 0) {
			showShortToast("无内容");
			return;
		}
		PopupSelectWindow.showItem(this, changeSelectorInfo(resultList),
								 (codeValue, reason, position) -> {
			// A selection writes the reason name into both the explanation field and the reason
			// label, and stores its code in hangupReson, which onClick checks and toHangeUp sends.
			$EditText(R.id.rt_content).setText(reason);
			tv_presence_requirement.setText(reason);
			hangupReson = codeValue;
		});
	}

	private List<SelectorInfo> changeSelectorInfo(List<DictItem> resultList) {
		// Copies each DictItem's code and name, in list order, into a new SelectorInfo; an empty
		// input yields an empty list, though the caller returns before reaching that case.
		List<SelectorInfo> selectorInfos = new ArrayList<>();
		for (int i = 0; i < resultList.size(); i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			selectorInfo.setId(resultList.get(i).getItemCode());
			selectorInfo.setName(resultList.get(i).getItemName());
			selectorInfos.add(selectorInfo);
		}
		return selectorInfos;
	}

	/**
	 * 当前挂起原因
	 */
	private String hangupReson;
}
