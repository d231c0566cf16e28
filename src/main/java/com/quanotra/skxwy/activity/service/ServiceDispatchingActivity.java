/*
 * Lets the user dispatch a service request to inside staff or to an outside party, and posts the
 * dispatch to the server. initView wires the views and sets the default presence flag from the
 * "repairKind" extra. It then asks the server for the NEED_PRESENT dictionary, whose reply is
 * cached in chooseMapList so the presence popup can list its options later. Staff picked in
 * ApproveStaffChooseActivity come back through onActivityResult into staffInside, staffOut or
 * helpStaffList. The submit click checks the picks the current mode needs before
 * serviceDispatching builds the request, and both replies return through onTextSuccess, told apart
 * by task code.
 */
package com.quanotra.skxwy.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.StaffList;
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

/**
 * 服务派工
 *
 */

public class ServiceDispatchingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the multi-select helper pick; the single-person picks use the literal codes
	 * 1000 and 2000 instead.
	 */
	private static final int CHOOSE_COPY_PERSON = 101;
	// 提交的派工类型 1内部派工 2外部派工
	private int typeDispatching = 1;
	// 复制人
	private List<Staff> helpStaffList = new ArrayList<Staff>();
	/**
	 * Inner mode shows ll_inside_person and ll_help_person, while outer mode shows
	 * ll_outside_person and hides the helper section, as toggled by the radio listener in
	 * initView.
	 */
	private LinearLayout ll_outside_person;
	private LinearLayout ll_inside_person;
	private ImageView iv_outside_head;
	private TextView tv_outside_name;
	private ImageView iv_inside_head;
	private TextView tv_inside_name;
	private RadioButton rb_outside;
	private RadioButton rb_inside;
	private LinearLayout ll_copy_person_list;
	private LinearLayout ll_help_person;
	private Staff staffOut; // 选择的外部派工人员
	private Staff staffInside; // 选择的内部派工人员

	private String repairKind;// 服务类型 来判断是否需要到场
	/**
	 * Presence flag sent as "needPresent"; it starts as "1" or "0" from repairKind and is replaced
	 * by the code of whichever dictionary item the user picks.
	 */
	private String needPresent;
	private TextView tv_presence_requirement;
	private LinearLayout ll_presence_requirement;
	private LinearLayout ll_person_choose2;
	private LinearLayout ll_person_choose1;

	// 是否到场
	private static final String TYPE_KEY = "NEED_PRESENT";
	// 派工的code
	private static final int SERVICE_DISPATCH_CODE = 1;
	// 获取数据字典
	private static final int GET_NEED_PRESENT_CODE = 2;
	/**
	 * Dictionary items keyed by dictionary type; only TYPE_KEY is ever stored, and only after a
	 * successful reply, so the presence popup shows nothing before that.
	 */
	private Map<String, List<DictItem>> chooseMapList = new HashMap<String, List<DictItem>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_dispatching);
		initView();
	}

	private void initView() {
		// Read before the presence default below, which calls equals on it, so callers must supply
		// this extra.
		repairKind =  getIntent().getStringExtra("repairKind");
		TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
		tv_title_center.setText("服务派工");
		ImageButton btn_title_left = (ImageButton)findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		rb_inside = (RadioButton) findViewById(R.id.rb_inside);
		rb_outside = (RadioButton) findViewById(R.id.rb_outside);
		ll_outside_person = $LinearLayout(R.id.ll_outside_person);
		ll_inside_person = $LinearLayout(R.id.ll_inside_person);
		iv_outside_head = $ImageView(R.id.iv_outside_head);
		tv_outside_name = $TextView(R.id.tv_outside_name);
		iv_inside_head = $ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);
		ll_help_person = $LinearLayout(R.id.ll_help_person);
		// The helper section starts visible to match inner mode, which is the initial value of
		// typeDispatching.
		ll_help_person.setVisibility(View.VISIBLE);
		ll_copy_person_list = $LinearLayout(R.id.ll_copy_person_list);
		$ImageView(R.id.iv_add_person).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gv_imagelist);
		// 去附件图片显示
		gridView.setVisibility(View.GONE);
		// The title of the hidden attachment grid is hidden along with it.
		$TextView(R.id.tv_image_title).setVisibility(View.GONE);
		// Only rb_inside is listened to: checking it selects inner mode and unchecking it selects
		// outer mode, so typeDispatching follows this one button.
		rb_inside.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked){
				ll_inside_person.setVisibility(View.VISIBLE);
				ll_outside_person.setVisibility(View.GONE);
				ll_help_person.setVisibility(View.VISIBLE);
				typeDispatching = 1;
			}else{
				ll_inside_person.setVisibility(View.GONE);
				ll_outside_person.setVisibility(View.VISIBLE);
				ll_help_person.setVisibility(View.GONE);
				typeDispatching = 2;
			}
		});
		//选择人
		ll_person_choose1 = $LinearLayout(R.id.ll_person_choose1);
		ll_person_choose2 = $LinearLayout(R.id.ll_person_choose2);
		ll_person_choose1.setOnClickListener(this);
		ll_person_choose2.setOnClickListener(this);
		$Button(R.id.btn_submit).setOnClickListener(this);
		//是否需要到场
		ll_presence_requirement = $LinearLayout(R.id.ll_presence_requirement);
		ll_presence_requirement.setOnClickListener(this);
		tv_presence_requirement = $TextView(R.id.tv_presence_requirement);
		// 个人报修默认需要到场
		if (repairKind.equals("PersonalRepair")){
			tv_presence_requirement.setText("需要到场");
			needPresent = "1";
		}else {
			tv_presence_requirement.setText("无需到场");
			needPresent = "0";
		}
		// Fetched at startup so the presence options can be cached before the user taps the
		// presence row.
		getNeedPresent();
	}

	/**
	 * 服务派工
	 */
	public void serviceDispatching() {
		// The dialog is dismissed in onTextSuccess or onTextFailure when the reply arrives.
		showProgressDialog("", false);
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jsonParam = new JsonParam();
		// Inner mode sends the chosen staff plus helpers; outer mode sends the responsible staff
		// and the typed outside name instead, with no helpers.
		if (typeDispatching == 1) {
			jsonParam.put("servId", getIntent().getStringExtra("serviceId"));
			jsonParam.put("userStaff", staffInside.getStaffId());
			jsonParam.put("userType", "Inner");
			jsonParam.put("taskInfo", $EditText(R.id.rt_content).getText().toString());
			// Helper ids are joined with commas and no trailing separator, e.g. helpers A, B, C
			// give "A,B,C"; an empty helper list sends an empty string.
			String staffIds = "";
			for (int i = 0; i < helpStaffList.size(); i++) {
				if (i == 0) {
					staffIds = helpStaffList.get(i).getStaffId();
				} else {
					staffIds = staffIds + "," + helpStaffList.get(i).getStaffId();
				}
			}
			jsonParam.put("cooperateStaff", staffIds);
		} else {
			jsonParam.put("servId", getIntent().getStringExtra("serviceId"));
			jsonParam.put("userStaff", staffOut.getStaffId());
			jsonParam.put("userType", "Outer");
			jsonParam.put("taskInfo", $EditText(R.id.rt_content).getText().toString());
			jsonParam.put("userName", $EditText(R.id.et_out_staff).getText().toString());
		}
		// Added after the branch so both modes send the current presence flag.
		jsonParam.put("needPresent",needPresent);
		// All JSON fields travel as one "simpleArgs" parameter next to the token.
		params.put("simpleArgs", jsonParam);
		HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/sr/dispatchV2", params, new TextHandler(SERVICE_DISPATCH_CODE, ServiceDispatchingActivity.this));
	}

	@Override
	public void onTextSuccess(int taskId, Header[] headers, String content) {
		super.onTextSuccess(taskId, headers, content);
		dismissProgressDialog();
		Gson gson = new Gson();
		// Parsed once without an item type to read the code and message; the presence branch
		// parses again with DictItem so its list holds typed items.
		ResultList resultList = gson.fromJson(content, new TypeToken<ResultList>(){}.getType());
		if (taskId == SERVICE_DISPATCH_CODE) {
			// Code 1 is success: the caller receives RESULT_OK and this screen closes.
			if (resultList.getResultCode() == 1) {
				showShortToast("提交成功");
				setResult(Activity.RESULT_OK);
				finish();
			}else if (-3 == resultList.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
		} else if (taskId == GET_NEED_PRESENT_CODE){
			resultList = gson.fromJson(content, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (resultList.getResultCode() == 1) {
				List<DictItem> list = resultList.getResultList();
				// Replaces any list stored earlier under the same key.
				chooseMapList.put(TYPE_KEY,list);
			}else if (-3 == resultList.getResultCode()){
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else
				showShortToast(resultList.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int taskId, Header[] headers, String content, Throwable error) {
		super.onTextFailure(taskId, headers, content, error);
		// Both requests share this handler, so a failed dictionary load shows the same toast as a
		// failed dispatch.
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, or picks that return no data, leave the current selection unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				// Code 1000 comes from ll_person_choose1; the chosen staff replaces the inside
				// head and name, and the name switches to the normal text colour.
				case 1000:
					Staff staff = (Staff) bundle.getSerializable("choose_staff");
					ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
					tv_inside_name.setText(staff.getStaffName());
					tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
					staffInside = staff;
					break;
				// Code 2000 comes from ll_person_choose2 and fills the responsible staff used in
				// outer mode.
				case 2000:
					Staff staff1 = (Staff) bundle.getSerializable("choose_staff");
					ImageLoader.getInstance().displayImage(staff1.getIcon(), iv_outside_head);
					tv_outside_name.setText(staff1.getStaffName());
					tv_outside_name.setTextColor(getResources().getColor(R.color.text_6));
					staffOut = staff1;
					break;
				// Helpers are merged, not replaced: each returned staff is added only if no
				// current helper has the same staff id, so picking A,B and then B,C leaves A,B,C.
				case CHOOSE_COPY_PERSON:
					StaffList list = (StaffList) bundle.getSerializable("staffList");
					List<Staff> staffList = list.getStaffList();
					if (staffList != null && staffList.size() > 0) {
						for (Staff info : staffList) {
							boolean isHave = false;
							for (int i = 0; i < helpStaffList.size(); i++) {
								if (helpStaffList.get(i).getStaffId().equals(info.getStaffId())) {
									isHave = true;
									break;
								}
							}
							if (!isHave) {
								helpStaffList.add(info);
							}
						}
						// The list is redrawn only when the pick returned at least one staff.
						refreshPersonList();
					}
					break;
			}
		}
	}

	/**
	 * 刷新列表 删除人员
	 */
	public void refreshPersonList() {
		// Rows are rebuilt from scratch so that each delete listener's captured position matches
		// the current list order.
		ll_copy_person_list.removeAllViews();
		for (int i = 0; i < helpStaffList.size(); i++) {
			final int position = i;
			Staff info = helpStaffList.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.item_copy_person, null);
			ImageView iv_person_head = (ImageView) view.findViewById(R.id.iv_person_head);
			$TextView(view, R.id.tv_person_name).setText(info.getStaffName());
			ImageView img_delete_person = $ImageView(view, R.id.img_delete_person);
			// Staff without an icon URL get the default people drawable.
			if (info != null && !TextUtils.isEmpty(info.getIcon())) {
				ImageLoader.getInstance().displayImage(info.getIcon(), iv_person_head);
			} else {
				iv_person_head.setImageDrawable(getResources().getDrawable(R.drawable.default_people));
			}
			// Removing an entry shifts later entries down, so the whole list is redrawn to
			// recapture each row's position.
			img_delete_person.setOnClickListener(v -> {
                helpStaffList.remove(position);
                refreshPersonList();
            });
			ll_copy_person_list.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
			case R.id.iv_add_person:
				Intent intent = new Intent(ServiceDispatchingActivity.this, ApproveStaffChooseActivity.class);
				// The multi-select result is handled by the CHOOSE_COPY_PERSON branch, which reads
				// a StaffList under "staffList".
				intent.putExtra("selectType", "multi");
				startActivityForResult(intent, CHOOSE_COPY_PERSON);
				break;
			case R.id.btn_submit:
				//选择后 在提交
				if (typeDispatching == 1) {
					// Inner mode needs only the receiving staff; helpers are optional.
					if (staffInside == null) {
						showShortToast("请选择内部接单人");
						return;
					}
				} else if (typeDispatching == 2) {
					// Outer mode needs both the typed outside name and a chosen responsible staff,
					// checked in that order so the first missing one is reported.
					if (TextUtils.isEmpty($EditText(R.id.et_out_staff).getText().toString())) {
						showShortToast("请填写外部接单人");
						return;
					}
					if (staffOut == null) {
						showShortToast("请选择内部负责人");
						return;
					}
				}
				// Reached only when the current mode's checks pass.
				serviceDispatching();
				break;
			case R.id.ll_person_choose1:
				// 接单人
				Intent intent2 = new Intent(ServiceDispatchingActivity.this, ApproveStaffChooseActivity.class);
				startActivityForResult(intent2, 1000);
				break;
			case R.id.ll_person_choose2:
				// 负责人
				Intent intent3 = new Intent(ServiceDispatchingActivity.this, ApproveStaffChooseActivity.class);
				startActivityForResult(intent3, 2000);
				break;
			case R.id.ll_presence_requirement:
				showChoosePopupWindow(TYPE_KEY);
				break;
		}
	}

	/**
	 * 获取是否需要到场
	 */
	private void getNeedPresent() {
		// Without a cached user the request is skipped, which leaves chooseMapList empty, so
		// tapping the presence row then does nothing.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jsonParam = new JsonParam();
			// The dictionary type NEED_PRESENT selects the presence options.
			jsonParam.put("DictType",TYPE_KEY);
			params.put("simpleArgs", jsonParam);
			HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_NEED_PRESENT_CODE, ServiceDispatchingActivity.this));
		}
	}

	//显示条件分类
	private void showChoosePopupWindow(final String type) {
		// Does nothing until the dictionary has loaded; a loaded but empty list shows a toast
		// instead of the popup.
		if (!chooseMapList.isEmpty()&&chooseMapList.containsKey(type)){
			List<DictItem> dictItem = chooseMapList.get(type);
			if (dictItem.size() == 0){
				showShortToast("无内容");
			}else {
				// The chosen item's code becomes needPresent and its name replaces the row's
				// label.
				PopupSelectWindow.showItem(this, changeSelectorInfo(dictItem), (id, name, position) -> {
					tv_presence_requirement.setText(name);
					needPresent = id;
				});
			}
		}
	}

	// 转换 SelectorInfo
	private List<SelectorInfo> changeSelectorInfo(List<DictItem> dictList) {
		// Maps each item code to the selector id and each item name to its label, keeping order,
		// so the id the popup returns is the dictionary code.
		List<SelectorInfo> infoList = new ArrayList<>();
		for (int i = 0; i < dictList.size(); i++) {
			SelectorInfo selectorInfo = new SelectorInfo();
			selectorInfo.setId(dictList.get(i).getItemCode());
			selectorInfo.setName(dictList.get(i).getItemName());
			infoList.add(selectorInfo);
		}
		return infoList;
	}
}
