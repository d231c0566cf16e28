/*
 * Records the result of one planned check offline. The plan's attributes are loaded from the local
 * LitePal tables into mList and shown as editable rows, and a photo grid is kept in dataList with
 * a trailing "000000" entry that acts as the add tile. Text and Number rows write into mList
 * through a TextWatcher, Date and Radio rows through a picker and a popup, and the repair checkbox
 * reveals the company and handling-staff choices. On submit, onClick copies visible text into
 * mList, checks required fields, strips the add tile and calls submitInfo. submitInfo serializes
 * everything with Gson into a CheckTasktLocal row, raises the matching Plan's check counter and
 * finishes with RESULT_OK.
 */
package com.quanotra.skxwy.activity.checklocal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.quanotra.skxwy.activity.check.PlanInstructionActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.CheckStaff;
import com.quanotra.skxwy.entity.CheckTasktLocal;
import com.quanotra.skxwy.entity.Company;
import com.quanotra.skxwy.entity.OptionItem;
import com.quanotra.skxwy.entity.Plan;
import com.quanotra.skxwy.entity.PlanAttr;
import com.quanotra.skxwy.entity.PlanInstruction;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 *  维护信息录入离线
 */
public class CheckInfoEntryLocalActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,OSSUitls.OSSUploadCallback {
	/**
	 * Free-text description; both submit branches reject an empty trimmed value, and submitInfo
	 * sends it as taskInfo.
	 */
	private EditText et_info_details;
	private LinearLayout ll_inside_person; //人员选择
	private ListView lv_info;
	private InfoAdapter adapter;
	/**
	 * Attributes of the plan whose id comes from the "id" extra, each carrying its OptionItem
	 * list; the adapter rows, the pickers and submit all read and write these same objects.
	 */
	private List<PlanAttr> mList;
	private ImageView iv_inside_head;
	private TextView tv_inside_name;
	private LinearLayout ll_person_choose; //选人
	private Button btn_submit;
	private LinearLayout ll_main;
	private CheckBox cb_repair;  //报修
	private LinearLayout ll_campany; // 自定义选工单功能
	private TextView tv_campany; 
	private List<Company> companyList;
	/**
	 * Set to "0" while the repair checkbox is checked and back to "1" when unchecked; sent as
	 * flagRepair, stored as isRepair, and "0" makes a chosen staff member mandatory on submit.
	 */
	private String flagRepair="1"; // 1 不出
	private TextView tv_other_plan;
	/**
	 * Null until a staff member comes back from the chooser; submitInfo adds repairUser only when
	 * this is non-null.
	 */
	private CheckStaff chooseStaff; // 选择的处理人员
	/**
	 * Filled from the company popup; if nothing was picked it stays null and is still put into
	 * simpleArgs under companyId.
	 */
	private String companyId;  //工单id
	/**
	 * Read from the "taskType" extra; an empty value or "INSPECT" sends submit through the
	 * attribute-checking branch, any other value through the shorter one.
	 */
	private String taskType;  // INSPECT - 巡检 REPAIR - 维修
	/**
	 * Passed to TextHandler by getInfoList; onTextSuccess parses only GET_COMPANY_CODE, so a reply
	 * with this code only dismisses the progress dialog and restores the add tile.
	 */
	private static final int GET_WORK_PLAN_ATTR_CODE=1;  //工单属性获取
	private static final int GET_SUBMIT_CHECK_INFO_CODE=2; //提交录入单
	private static final int GET_COMPANY_CODE=3;  //自定义工单功能点
	/**
	 * Request code for the staff chooser; onActivityResult reads its "choose_staff" extra only
	 * when the result is RESULT_OK.
	 */
	protected static final int CHOOSE_PERSON_CODE = 10000;
	/**
	 * Number of real photos in the grid: raised by one per camera shot, by the batch size in
	 * loadAdpater, lowered by one per long-press delete, and reset from the list after preview.
	 */
	private int uploadFileCount =0;  //上传的图片个数 
	/**
	 * onItemClick opens a picker from the add tile only while uploadFileCount is below this; the
	 * gallery limit is computed separately as six minus the photos present.
	 */
	private int uploadMaxCount = 9;  // 最大上传
	/**
	 * Receives the return value of OSSUitls.asyncUploadFiles when MyThread runs.
	 */
	private List<String> asyncUploadFiles; // 上传的图片地址
    private GridView gv_imagelist; // 上传的图片列表
	/**
	 * Cached result returned by getCamera; it changes inside permission callbacks, so a return
	 * value reflects only what was known at that moment.
	 */
	private boolean cameraStorage = false;  //相机权限是否已授予
	/**
	 * Cached result returned by getExternalStorage, updated the same way from the dialog and
	 * permission callbacks.
	 */
	private boolean externalStorage = false;  //存储权限是否已授予
	
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);
			// The layout must be set before initView, because every lookup there searches this
			// content view.
			setContentView(R.layout.activity_check_info_entry);
			initView();
	 }  
	private void initView() {
		 
		TextView id_title_center=(TextView)findViewById(R.id.id_title_center); // 头部
		id_title_center.setText("维护信息录入");
		ImageButton btn_title_left=(ImageButton)findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		ImageView iv_history=$ImageView(R.id.iv_history_image);
		iv_history.setImageResource(R.drawable.icon_notices_check);
		iv_history.setVisibility(View.VISIBLE);
		// The right title button opens the plan instruction screen through the id_title_ringht
		// case in onClick.
		RelativeLayout id_title_ringht=$RelativeLayout(R.id.id_title_ringht);
		id_title_ringht.setVisibility(View.VISIBLE);
		id_title_ringht.setOnClickListener(this);
		tv_other_plan = $TextView(R.id.tv_other_plan);
		
		
		btn_submit=$Button(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		ll_main=$LinearLayout(R.id.ll_main);
		// Main area and submit start hidden; initData, called at the end of initView, makes both
		// visible again.
		ll_main.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		iv_inside_head=$ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);
		et_info_details=$EditText(R.id.et_info_details);
		lv_info=$ListView(R.id.lv_info);
		cb_repair = (CheckBox)findViewById(R.id.cb_repair);
		ll_inside_person=$LinearLayout(R.id.ll_inside_person);
		// The staff row stays hidden until the repair checkbox is checked.
		ll_inside_person.setVisibility(View.GONE);
		ll_person_choose = $LinearLayout(R.id.ll_person_choose);
		ll_campany = $LinearLayout(R.id.ll_campany);
		ll_campany.setOnClickListener(this);
		tv_campany = $TextView(R.id.tv_campany);
		ll_person_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen staff returns through onActivityResult under CHOOSE_PERSON_CODE.
				Intent intent = new Intent(CheckInfoEntryLocalActivity.this,CheckStaffChooseActivity.class);
				startActivityForResult(intent, CHOOSE_PERSON_CODE);
			}
		});
		cb_repair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking repair shows the company and staff rows; unchecking hides them but
				// leaves chooseStaff and companyId as they were.
				if (isChecked) {
					flagRepair = "0";
					ll_campany.setVisibility(View.VISIBLE);
					ll_inside_person.setVisibility(View.VISIBLE);
				}else {
					flagRepair = "1";
					ll_campany.setVisibility(View.GONE);
					ll_inside_person.setVisibility(View.GONE);
				}
			}
		});

		 gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
		 // The add tile goes in first so an empty grid still shows one tappable cell.
		 dataList.add("000000"); // 添加按钮占位
		 imageAdapter = new UploadImageAdapter(this,dataList);
		 gv_imagelist.setAdapter(imageAdapter);
		 gv_imagelist.setOnItemClickListener(this);
		 gv_imagelist.setOnItemLongClickListener(this);
		 taskType = getIntent().getStringExtra("taskType");
		 
		 $LinearLayout(R.id.ll_on_plan).setVisibility(View.VISIBLE);
		 $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
		 // With this false, a tap on the add tile goes straight to the camera and skips the
		 // take-or-choose dialog.
		 canChoosePhone =false;
		 
		 // Attributes load before companies; neither depends on the other, and both read only
		 // local tables.
		 initData();
		 getCompany();
		 $LinearLayout(R.id.ll_stop_reason).setVisibility(View.GONE);
	}
   		private void getCompany() {
			// Companies saved locally under the "checkWorkId" extra; an empty result makes
			// showCompany return without a popup.
			companyList = DataSupport.where("checkwork_id=?", getIntent().getStringExtra("checkWorkId")).find(Company.class);
		}
	   	/**
	   	 * Builds a form request with tokenId and a JSON simpleArgs holding obId; the reply returns
	   	 * under GET_WORK_PLAN_ATTR_CODE.
	   	 */
	   	private void getInfoList() {
			showProgressDialog("");
			RequestParams params =HttpClientUtils.getBaseRequestParams(this);  //获取信息录入列表
			params.put("tokenId",APPCache.user.getTokenId());
			JsonParam param = new JsonParam();
			param.put("obId",getIntent().getStringExtra("obId"));
			params.put("simpleArgs", param);
			HttpClientUtils.newClient().post("https://api.example/rest/om/workPlan/getObAttrList",params,
					new TextHandler(GET_WORK_PLAN_ATTR_CODE, CheckInfoEntryLocalActivity.this));
		}
		private void initData() {
			ll_main.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.VISIBLE);
			// getIntExtra falls back to 0 when "id" is missing, so the query then looks for
			// plan_id "0".
			mList  = DataSupport.where("plan_id = ?", String.valueOf(getIntent().getIntExtra("id", 0))).find(PlanAttr.class);
			// One extra query per attribute fills its option list, which Radio rows later turn
			// into the popup choices.
			for (int i = 0; i < mList.size(); i++) {
				List<OptionItem> list = DataSupport.where("planattr_id= ?",
						String.valueOf(mList.get(i).getId())).find(OptionItem.class);
				mList.get(i).setOptionList(list);
			}
			if (mList != null && mList.size() > 0) {
				lv_info.setVisibility(View.VISIBLE);
			}
			// The adapter is created even for an empty list, in which case getCount is zero and no
			// rows appear.
			adapter = new InfoAdapter();
			lv_info.setAdapter(adapter);
		}
		/**
		 * Builds a map shaped like a server request (tokenId, simpleArgs, attrList, imgList), but
		 * stores it as JSON in a local CheckTasktLocal row instead of sending it.
		 */
		private void submitInfo() {
			Map<String,Object>params = new HashMap<>();
			params.put("tokenId", APPCache.user.getTokenId());
			Map<String,String>simpleArgs = new HashMap<>();
			simpleArgs.put("instanceId", getIntent().getStringExtra("instanceId"));
			simpleArgs.put("obId", getIntent().getStringExtra("obId"));
			simpleArgs.put("flagRepair",flagRepair);
			if (chooseStaff != null) {
			simpleArgs.put("repairUser", chooseStaff.getStaffId());
			}
			simpleArgs.put("taskType", taskType);
			simpleArgs.put("taskInfo", et_info_details.getText().toString().trim());
			simpleArgs.put("companyId", companyId);
			params.put("simpleArgs",simpleArgs);
			if (mList != null) {
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();
				// One attrId/attrValue pair per attribute in list order; for Radio rows attrValue
				// holds the option code, for Date rows the text returned by the picker.
				for (PlanAttr planAttr : mList) {
					Map<String,String> map = new HashMap<>();
					map.put("attrId", planAttr.getAttrId());
					map.put("attrValue", planAttr.getAttrValue());
					list.add(map);
				}
				params.put("attrList", list);
			}
			
			// remove(Object) drops only the first "000000", which is the single tile this list
			// keeps, so imgList carries photo paths only.
			if (dataList != null&& dataList.contains("000000")) {
				dataList.remove("000000");
			}
			
			// imgList is left out of the map entirely when there are no photos.
			if(dataList!=null&&dataList.size()>0){
				params.put("imgList",dataList);
			}
			//保存离线数据
			CheckTasktLocal checkLocal=new CheckTasktLocal();
			String json=new Gson().toJson(params);
			checkLocal.setInstanceId(getIntent().getStringExtra("instanceId"));
			checkLocal.setResult(json);
			checkLocal.setCheckTime(DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			checkLocal.setIsRepair(flagRepair);
			checkLocal.setObId(getIntent().getStringExtra("obId"));
			// If the save fails, nothing after this runs: no toast, no counter change, and the
			// activity stays open.
			checkLocal.save();
			if(checkLocal.isSaved()){
				//成功后改变值的状态
				List<Plan> lists=DataSupport.where("instanceid=?", getIntent().getStringExtra("instanceId")).find(Plan.class);
				// Needs at least one Plan row with this instanceId; the last one found has
				// checkTime raised by one, e.g. 2 becomes 3.
				Plan plan=lists.get(lists.size()-1);
				plan.setCheckTime(plan.getCheckTime()+1);
				plan.update(plan.getId());
				showShortToast("保存成功");
				// RESULT_OK tells the caller that a local record was written.
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
	
	@Override
	public void onTextSuccess(int code, Header[] headers, String responseString) {
		// The add tile is restored before anything else, because the submit path may have removed
		// it before a request.
		super.onTextSuccess(code, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		if(!dataList.contains("000000")){
			dataList.add("000000");
		}
			// Only the company reply is parsed; httpRequest must accept the response first, and a
			// resultCode of 1 replaces companyList.
			if (code ==GET_COMPANY_CODE) {  //自定义工单
				if (!httpRequest(gson, responseString)) {
					return;
				}
				ResultList<Company> resultList = gson.fromJson(responseString,
						new TypeToken<ResultList<Company>>() {}.getType());
				if (resultList.getResultCode() == 1) {
					companyList = resultList.getResultList();
				}
			}
	}
	@Override
	public void onTextFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onTextFailure(statusCode, headers, responseString, throwable);
		// Failure handling mirrors success: dismiss the dialog, put the add tile back if missing,
		// then show a toast.
		dismissProgressDialog();
		
		if(!dataList.contains("000000")){
			dataList.add("000000");
		}
		showShortToast("请求失败");
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Staff selection is accepted only with RESULT_OK and a non-null intent.
		if(resultCode == RESULT_OK){  // 选人
			if(requestCode == CHOOSE_PERSON_CODE && null !=data) {
				Bundle bundle = data.getExtras();
				CheckStaff staff = (CheckStaff) bundle.getSerializable("choose_staff");
				// Shows the chosen staff's icon and name and switches the name to the selected
				// text colour.
				ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
				tv_inside_name.setText(staff.getStaffName());
				tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
				chooseStaff = staff;
			}
		}
		
		//图片预览返回结果
		if(requestCode == 1011&& null !=data) {
        // The grid is rebuilt from the preview's "imgUrl" list, so photos removed there disappear
        // here and the count is reset to the new size.
        dataList.clear();
		List<String> lists = data.getStringArrayListExtra("imgUrl");
		if (lists!=null) {
			dataList.addAll(lists);
		}
		uploadFileCount = dataList.size();
		
		// The tile is appended even when six photos remain, unlike loadAdpater.
		dataList.add("000000");
		imageAdapter.update(dataList);
		
		}
	}
	/**
	 * Appends new paths in front of the add tile and leaves the tile out once the grid holds
	 * exactly six photos. For example, 2 present plus 4 picked gives 6 and no tile.
	 * uploadFileCount grows by the number just added, so it stays the total.
	 */
	private void loadAdpater(List<String> imgpaths) { 
        uploadFileCount += imgpaths.size();
        if(dataList.contains("000000")){
            dataList.remove("000000");
        }
        dataList.addAll(imgpaths);
        if(dataList.size()!=6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }


	//-----------------------自定义工单-----------------------
	 public void showCompany() {
			List<SelectorInfo> typeList = new ArrayList<SelectorInfo>();
			if (companyList != null) {
				for (Company company : companyList) {
					typeList.add(new SelectorInfo(company.getCompanyId(),
							company.getCompanyName()));
				}
			}
			if (typeList.size() == 0) {
				return;
			}
			
			PopupSelectWindow.showItem(this, typeList, new PopupSelectWindow.OnSelectItemListener() {
				@Override
				public void selectedData(String id, String name, int position) {
					tv_campany.setText(name);
					// The picked id is kept for submitInfo and the name is shown in the company
					// row.
					companyId = id;
				}
			});
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				// Stays true unless an attribute check fails, and only then does the inspect
				// branch go on to the other checks.
				boolean result = true;
		if (TextUtils.isEmpty(taskType)||"INSPECT".equals(taskType)) {// 运营巡检 外勤巡检
			 // Copies typed text from the on-screen rows into mList, pairing each child of
			 // lv_info with the mList item at its adapter position. Empty text leaves the stored
			 // value untouched, so an earlier value is kept.
			 for (int i = 0; i < lv_info.getChildCount(); i++) {
	                // Only rows on screen are read; rows scrolled away keep whatever the adapter's
	                // TextWatcher already wrote into mList. With the first visible position at 3,
	                // child 0 maps to mList item 3.
	                ViewGroup view=(ViewGroup) lv_info.getChildAt(i);
	                int index=lv_info.getFirstVisiblePosition()+i;
	                PlanAttr attr=mList.get(index);
	                if("Text".equals(attr.getAttrType())||"Number".equals(attr.getAttrType())){
	                    for (int j = 0; j < view.getChildCount(); j++) {
	                        View v1=view.getChildAt(j);
	                        if(v1 instanceof EditText){
	                            EditText editText=(EditText) v1;
	                            if(!TextUtils.isEmpty(editText.getText().toString().trim())){
	                                attr.setAttrValue(editText.getText().toString().trim());
	                                mList.set(index, attr);
	                            }
	                        }
	                    }
	                }
	            }
					// Date and Radio values are set only through their pickers, and Text and
					// Number values only through typed text. The first attribute with an empty
					// attrValue stops the submit and its name is shown in the toast.
					for (PlanAttr planAttr : mList) {  // 这里判空
						// The loop stops at the first blank attribute, so only one name is
						// reported per tap.
						if (TextUtils.isEmpty(planAttr.getAttrValue())) {
							showShortToast(planAttr.getAttrName()+ "为空");
							result = false;
							break;
						}
					}
					if (result) {
						// With repair checked, a handling staff member is required before any
						// photo or save step.
						if ("0".equals(flagRepair)&&chooseStaff == null) {
							showShortToast("请选择故障处理人");
							return;
						}
						// The description checks run before the add tile is removed, so an early
						// return leaves the grid unchanged.
						if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
							showShortToast("请输入信息描述");
							return ;
						}
						if (dataList != null&& dataList.contains("000000")) {
							dataList.remove("000000");
						}
						// Photos are demanded only when taskType is empty; "INSPECT" passes with
						// zero photos.
						if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
							showShortToast("请拍摄至少一张照片");
							// The tile is put back after the failed photo check so the user can
							// still add pictures.
							dataList.add("000000");
							dismissProgressDialog();
							return;
						}
						submitInfo();
					}
				}else { // 其他外勤任务
						// Here staff is required whenever taskType is "REPAIR", whatever the
						// checkbox state.
						if ("REPAIR".equals(taskType) && chooseStaff == null) {
						showShortToast("请选择故障处理人");
						return;
					}
						if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
							showShortToast("请输入信息描述");
							return ;
						}
						if (dataList != null&& dataList.contains("000000")) {
							dataList.remove("000000");
						}
						// In this branch taskType is non-empty, so this check does not stop
						// submission and zero photos are accepted.
						if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
							showShortToast("请拍摄至少一张照片");
							dataList.add("000000");
							dismissProgressDialog();
							return;
						}
					submitInfo();
				}
				break;
			case R.id.id_title_left:
				finish();
				break;
			case R.id.id_title_ringht: { 
				Intent intent= new Intent(this,PlanInstructionActivity.class);
				// Uses the first PlanInstruction stored for the "planId" extra; with none, the
				// screen opens without the extra.
				List<PlanInstruction> list =DataSupport.where("planid=?", getIntent().getStringExtra("planId")).find(PlanInstruction.class);
				if (list!=null&&list.size()>0) {
					intent.putExtra("planInstruction", list.get(0).getPlanInstruction());
				}
				startActivity(intent);
				}
				break;
			case R.id.ll_campany: // 选自定义工单
				showCompany();
				break;
			default:
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
			// The add tile opens a picker only below uploadMaxCount; a tap on the tile at the
			// limit, or on any photo, falls to the preview branch.
			if ("000000".equals((String) parent.getItemAtPosition(position)) && uploadFileCount < uploadMaxCount) {
				if (canChoosePhone){
					showPictureDailog(this, true, dataList);
				}else{
					// When storage is not yet granted this returns false and the permission
					// dialog's own callback opens the camera after a grant.
					if (getExternalStorage(1)){
					PictureSelector.create(this)
							.openCamera(SelectMimeType.ofImage())
							.forResult(new OnResultCallbackListener<LocalMedia>() {
								@Override
								public void onResult(ArrayList<LocalMedia> result) {
									// A cancelled or empty capture leaves the grid and count
									// untouched.
									if(result == null || result.size() == 0){
										return;
									}
									// The count rises before the path is handed to setImageTime
									// together with dataList and the grid adapter.
									uploadFileCount++;
									String drawTextToBitmap = APPUtils.drawTextToBitmap(CheckInfoEntryLocalActivity.this,
											result.get(0).getRealPath());
									setImageTime(CheckInfoEntryLocalActivity.this, drawTextToBitmap, dataList, imageAdapter);
								}
								@Override
								public void onCancel() {}
							});
				}
			  }
			}else { // 放大图片
				Intent intent = new Intent(CheckInfoEntryLocalActivity.this,UpImageShowActivity.class);
				// The preview receives the whole list, add tile included, and replies under
				// request code 1011.
				intent.putStringArrayListExtra("imgUrl", dataList);
				intent.putExtra("position", position);
				startActivityForResult(intent,1011);
			}
		}

	/**
	 * Returns at once with true when storage is already granted. Otherwise it shows the
	 * explanation dialog and returns the cached flag, usually false. After a later grant, flag 2
	 * opens the gallery and any other value the camera.
	 */
	private boolean getExternalStorage(int flag){
		if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
			// 显示权限申请授权提示框
			StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
			storagePermissionDialog.show();
			storagePermissionDialog.setCanceledOnTouchOutside(false);
			// Agreeing when the permission is already held only sets the flag; no picker opens
			// from this path.
			storagePermissionDialog.setOnAgreeClickListener(()->{
				//判断是否允许相册存储权限
				if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
					//  已经同意这个权限
					externalStorage = true;
				} else {
					XXPermissions.with(this)
							.permission(Permission.Group.STORAGE)
							.request(new OnPermissionCallback() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									//  已经同意这个权限
									externalStorage = true;
									if (flag == 2) {
										// Photos already present, not counting the tile.
										int size = dataList.size();
										if (dataList.contains("000000")) {
											size = size - 1;
										}
										//最多可添加6张图片
										int maxSelectNum = 6 - size;
										// The selection limit is six minus the photos present: 2
										// photos plus the tile gives size 3, then 2, so 4 more can
										// be picked.
										PictureSelector.create(CheckInfoEntryLocalActivity.this)
												.openGallery(SelectMimeType.ofImage())
												.setMaxSelectNum(maxSelectNum)
												.isDisplayCamera(false)
												.setSelectionMode(2) // 多选
												.setImageEngine(GlideEngine.createGlideEngine())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														// The shared batch list is cleared before use so
														// only this selection reaches loadAdpater, even when
														// the selection is empty.
														baseImgList.clear();
														if (result == null || result.size() == 0) {
															return;
														}
														for (LocalMedia media : result) {
															String drawTextToBitmap = APPUtils.drawTextToBitmap(CheckInfoEntryLocalActivity.this,
																	media.getRealPath());
															baseImgList.add(drawTextToBitmap);
														}
														if (baseImgList != null && !baseImgList.isEmpty()) {
															loadAdpater(baseImgList);
														}
													}
													@Override
													public void onCancel() {}
												});
									} else {
										PictureSelector.create(CheckInfoEntryLocalActivity.this)
												.openCamera(SelectMimeType.ofImage())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														if(result == null || result.size() == 0){
															return;
														}
														uploadFileCount++;
														String drawTextToBitmap = APPUtils.drawTextToBitmap(CheckInfoEntryLocalActivity.this,
																result.get(0).getRealPath());
														setImageTime(CheckInfoEntryLocalActivity.this, drawTextToBitmap, dataList, imageAdapter);
													}
													@Override
													public void onCancel() {}
												});
									}
								}
								@Override
								public void onDenied(List<String> permissions, boolean never) {
									// A permanent denial sends the user to the system permission
									// page; either way the flag is false and a toast follows.
									if (never) {
										externalStorage = false;
										XXPermissions.startPermissionActivity(CheckInfoEntryLocalActivity.this, permissions);
									} else {
										externalStorage = false;
									}
									ToastUtils.showToast(CheckInfoEntryLocalActivity.this, "相册权限被拒绝");
								}
							});
				}
			});
		} else {
			//  已经同意过这个权限
			externalStorage = true;
		}
		return externalStorage;
	}

	/**
	 * Same dialog-then-request pattern as getExternalStorage, but for the camera permission, and a
	 * grant always opens the camera.
	 */
	private boolean getCamera(){
		if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
			StoragePermissionDialog cameraPermissionDialog = new StoragePermissionDialog(this);
			cameraPermissionDialog.show();
			cameraPermissionDialog.setCanceledOnTouchOutside(false);
			cameraPermissionDialog.setOnAgreeClickListener(()->{
				if (XXPermissions.isGranted(this, Permission.CAMERA)) {
					cameraStorage = true;
				} else {
					XXPermissions.with(this)
							.permission(Permission.CAMERA)
							.request(new OnPermissionCallback() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									cameraStorage = true;
									PictureSelector.create(CheckInfoEntryLocalActivity.this)
											.openCamera(SelectMimeType.ofImage())
											.forResult(new OnResultCallbackListener<LocalMedia>() {
												@Override
												public void onResult(ArrayList<LocalMedia> result) {
													if(result == null || result.size() == 0){
														return;
													}
													uploadFileCount++;
													String drawTextToBitmap = APPUtils.drawTextToBitmap(CheckInfoEntryLocalActivity.this,
															result.get(0).getRealPath());
													setImageTime(CheckInfoEntryLocalActivity.this, drawTextToBitmap, dataList, imageAdapter);
												}
												@Override
												public void onCancel() {}
											});
								}
								@Override
								public void onDenied(List<String> permissions, boolean never) {
									if (never) {
										cameraStorage = false;
										XXPermissions.startPermissionActivity(CheckInfoEntryLocalActivity.this, permissions);
									} else {
										cameraStorage = false;
									}
									ToastUtils.showToast(CheckInfoEntryLocalActivity.this, "相机权限被拒绝");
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
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {  //长按删除
			// Long-pressing the tile does nothing; a photo is removed by its position and the tile
			// is re-added if a full grid had none.
			if (!"000000".equals((String) parent.getItemAtPosition(position))) {
				dataList.remove(position);
				uploadFileCount--;
				if (!dataList.contains("000000")) {
					dataList.add("000000");
				}
				imageAdapter.update(dataList);
			}
			// Returning true consumes the press so onItemClick does not also fire.
			return true;
		}
		
		//相机相册选择图片
		private void showPictureDailog(Context context, boolean isSingle, final ArrayList<String> path) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Index 0 takes a photo, index 1 picks from the gallery, and index 2 only closes the
			// dialog.
			builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
				if (which == 0) {   //拍照
					if (getExternalStorage(1)) {
						PictureSelector.create(this)
								.openCamera(SelectMimeType.ofImage())
								.forResult(new OnResultCallbackListener<LocalMedia>() {
									@Override
									public void onResult(ArrayList<LocalMedia> result) {
										if (result == null || result.size() == 0) {
											return;
										}
										uploadFileCount++;
										String drawTextToBitmap = APPUtils.drawTextToBitmap(CheckInfoEntryLocalActivity.this,
												result.get(0).getRealPath());
										setImageTime(CheckInfoEntryLocalActivity.this, drawTextToBitmap, path, imageAdapter);
									}
									@Override
									public void onCancel() {}
								});
					}
				} else if (which == 1) { //选择图片
					// The gallery choice is refused with a toast unless canChoosePhone is true.
					if (canChoosePhone) {  //允许选择相册内容
						if (getExternalStorage(2)) {
							int size = path.size();
							if (path.contains("000000")) {
								size = size - 1;
							}
							//最多可添加6张图片
							int maxSelectNum = 6 - size;
							// Same limit as in the permission callback: six minus the photos
							// already in the passed list.
							PictureSelector.create(this)
									.openGallery(SelectMimeType.ofImage())
									.setMaxSelectNum(maxSelectNum)
									.isDisplayCamera(false)
									.setSelectionMode(2) // 多选
									.setImageEngine(GlideEngine.createGlideEngine())
									.forResult(new OnResultCallbackListener<LocalMedia>() {
										@Override
										public void onResult(ArrayList<LocalMedia> result) {
											baseImgList.clear();
											if (result == null || result.size() == 0) {
												return;
											}
											for (LocalMedia media : result) {
												String drawTextToBitmap = APPUtils.drawTextToBitmap(CheckInfoEntryLocalActivity.this,
														media.getRealPath());
												baseImgList.add(drawTextToBitmap);
											}
											if (baseImgList != null && !baseImgList.isEmpty()) {
												loadAdpater(baseImgList);
											}
										}
										@Override
										public void onCancel() {}
									});
						}
					} else {
						showShortToast("不可选择照片");
					}
				}
			});
			builder.create().show();
		}
    //--------------------------------------------------------------------------------
    class InfoAdapter extends BaseAdapter {

		/**
		 * Raw text typed per adapter position, so a recycled row shows its own text instead of
		 * that of the row it last showed.
		 */
		private final Map<Integer, String> typedText = new HashMap<>();

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PlanAttr getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holders;
			// A new row gets one watcher shared by both edit fields; it reads the holder's current
			// position when text changes, so after recycling it writes to the row now shown.
			if (convertView == null) {
				holders = new ViewHolder();
				convertView = View.inflate(CheckInfoEntryLocalActivity.this, R.layout.item_check_info, null);
				holders.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holders.et_text = (EditText) convertView.findViewById(R.id.et_text);
				holders.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
				holders.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holders.et_num_text = (TextView) convertView.findViewById(R.id.et_num_text);
				// The layout's default time text and colour are captured once so blank Date and
				// Radio rows can be reset after recycling.
				holders.timeText = holders.tv_time.getText();
				holders.timeColor = holders.tv_time.getTextColors();
				final ViewHolder h = holders;
				TextWatcher watcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void afterTextChanged(Editable s) {
						// Raw text, even empty, is remembered, but mList is updated only for
						// non-blank text, so clearing a field keeps the earlier attrValue.
						typedText.put(h.position, s.toString());
						if (!TextUtils.isEmpty(s.toString().trim())) {
							mList.get(h.position).setAttrValue(s.toString().trim());
						}
					}
				};
				holders.et_text.addTextChangedListener(watcher);
				holders.et_num_text.addTextChangedListener(watcher);
				convertView.setTag(holders);
			} else {
				holders = (ViewHolder) convertView.getTag();
			}
			final PlanAttr attr = getItem(position);
			holders.tv_title.setText(attr.getAttrName());
			// The position must be set before the setText calls below, because they fire the
			// watcher, which would otherwise file this text under the row's previous position.
			holders.position = position;
			String typed = typedText.get(position);
			// A position with no saved text gives null here, which shows as an empty field.
			holders.et_text.setText(typed);
			holders.et_num_text.setText(typed);
			if ("Date".equals(attr.getAttrType())) {
				holders.ll_time.setVisibility(View.VISIBLE);
				holders.et_text.setVisibility(View.GONE);
				holders.et_num_text.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(attr.getAttrValue())) {
					holders.tv_time.setText(attr.getAttrValue());
					holders.tv_time.setTextColor(getResources().getColor(R.color.black_de));
				} else {
					holders.tv_time.setText(holders.timeText);
					holders.tv_time.setTextColor(holders.timeColor);
				}
			} else if ("Radio".equals(attr.getAttrType())) {
				holders.ll_time.setVisibility(View.VISIBLE);
				holders.et_text.setVisibility(View.GONE);
				holders.et_num_text.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(attr.getSelectValue())) {
					holders.tv_time.setText(attr.getSelectValue());
					holders.tv_time.setTextColor(getResources().getColor(R.color.black_de));
				} else {
					holders.tv_time.setText(holders.timeText);
					holders.tv_time.setTextColor(holders.timeColor);
				}
			} else if ("Text".equals(attr.getAttrType())) {
				holders.ll_time.setVisibility(View.GONE);
				holders.et_num_text.setVisibility(View.GONE);
				holders.et_text.setVisibility(View.VISIBLE);
				// normalValue, when present, is shown as the hint rather than filled in, so it
				// never counts as an entered value.
				if (!TextUtils.isEmpty(attr.getNormalValue())) {
					holders.et_text.setHint(attr.getNormalValue());
				} else {
					holders.et_text.setHint("请输入");
				}
			}else if("Number".equals(attr.getAttrType())){
				holders.ll_time.setVisibility(View.GONE);
				holders.et_num_text.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(attr.getNormalValue())) {
					holders.et_num_text.setHint(attr.getNormalValue());
				} else {
					holders.et_num_text.setHint("请输入");
				}
				holders.et_text.setVisibility(View.GONE);
			}
			// The listener is rebuilt on every bind so it captures this position's attribute; Text
			// and Number rows ignore the click.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("Date".equals(attr.getAttrType())) {
						showTime(position);
					} else if ("Radio".equals(attr.getAttrType())) {
						showChoosePopupWindow(attr.getOptionList(), position);
					}
				}
			});
			return convertView;
		}

	}
	class ViewHolder {
		private TextView tv_title;
		private EditText et_text;
		private LinearLayout ll_time;
		private TextView tv_time;
		private TextView et_num_text;
		private CheckBox cb_check;
		/**
		 * Updated on every bind; the shared TextWatcher relies on it to find the right mList item.
		 */
		private int position;
		private CharSequence timeText;
		private ColorStateList timeColor;

	}
	/** 时间 */
	public void showTime(final int position) {
		final PlanAttr planAttr = mList.get(position);
		String currentTime = planAttr.getAttrTime1();
		DateTimePickDialogUtils dateTimePickDialogUtil = new DateTimePickDialogUtils(this, currentTime);
		dateTimePickDialogUtil.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
			@Override
			public void getTime(String name, String date) {
				planAttr.setAttrValue(name);
				planAttr.setAttrTime1(date);
				mList.set(position, planAttr);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 选择框 */
	private void showChoosePopupWindow(List<OptionItem> mlists, final int position) {
		List<SelectorInfo> typeList = changeSelectorInfo(mlists);
		PopupSelectWindow.showItem(this, typeList, new PopupSelectWindow.OnSelectItemListener() {
			@Override
			public void selectedData(String id, String name, int position2) {
				PlanAttr planAttr = mList.get(position);
				planAttr.setSelectValue(name);
				planAttr.setAttrValue(id);
				mList.set(position, planAttr);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Maps each OptionItem to a selector item in order, itemCode as id and itemName as name.
	 */
	private List<SelectorInfo> changeSelectorInfo(List<OptionItem> mlist) {
		List<SelectorInfo> list = new ArrayList<SelectorInfo>();
		for (int i = 0; i < mlist.size(); i++) {
			SelectorInfo info = new SelectorInfo();
			info.setId(mlist.get(i).getItemCode());
			info.setName(mlist.get(i).getItemName());
			list.add(info);
		}
		return list;
	}
	/**
	 * These three upload callbacks of the activity have empty bodies, so nothing here reacts to
	 * progress or outcome.
	 */
	@Override
	public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
		
	}
	@Override
	public void onProgress(PutObjectRequest request, long currentSize,long totalSize) {
		
	}
	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		
	}
	//-----------------------------------------------------------------------------------

	//线程上传  上传照片
		public class MyThread extends Thread implements OSSUitls.OSSUploadCallback{
			@Override
			public void run() {
				super.run();
				if(dataList.contains("000000")){
					dataList.remove("000000");
				}
				asyncUploadFiles=OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
				mHandler.sendEmptyMessage(0);
			}
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				
			}
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				
			}
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				
			}
		}
		/**
		 * Created in a field initializer on the main thread, so handleMessage runs there; every
		 * message, whatever its content, leads to submitInfo.
		 */
		private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
		 			submitInfo(); // 进行信息录入
	        }
	    };
}
