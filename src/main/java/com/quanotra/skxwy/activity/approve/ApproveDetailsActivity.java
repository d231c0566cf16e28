/*
 * Shows one approval task and lets the user act on it. initView reads the task and leave
 * identifiers from the launching intent, binds the views, and posts a details request.
 * onTextSuccess uses the JSON reply to fill the initiator header, field list, attachments, image
 * grid, linked form and expandable approval flow. The same reply decides which actions appear: the
 * four-button tab for the current approver, and one title-bar action (revoke, recall, leave revoke
 * or leave cancel) set by the last matching rule. Each request carries one of five codes in its
 * TextHandler; result code 1 is success, -3 broadcasts ACTION_LINKLIST with a close tab and
 * finishes, and any other code toasts the server message.
 */
package com.quanotra.skxwy.activity.approve;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.leave.LeaveAddActivity;
import com.quanotra.skxwy.activity.leave.LeaveCancelActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.outwork.BaiduMapActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.activity.web.WorkWebActivity;
import com.quanotra.skxwy.adapter.ApproveAppendixImageAdapter;
import com.quanotra.skxwy.adapter.ApproveExpandableAdapter;
import com.quanotra.skxwy.entity.Approve;
import com.quanotra.skxwy.entity.ApproveDetails;
import com.quanotra.skxwy.entity.ApproveInfo;
import com.quanotra.skxwy.entity.Attach;
import com.quanotra.skxwy.entity.FieldInfosItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批详情
 */
public class ApproveDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes handed to each TextHandler; onTextSuccess switches on the same value to choose
	 * how to parse the reply, so the codes must stay distinct.
	 */
	private static final int GET_APPROVE_INFO_CODE = 1;
	private static final int SEND_REMAIND_CODE = 2;//催办
	private static final int LEAVE_REVOKE_CODE = 3;//假期撤销
	private static final int APPROVE_RECALL_CODE = 4;//审批撤回
	private static final int APPROVE_REVOKE_CODE = 5;//审批撤销
	private ExpandableListView elv_process;
	private ImageView iv_head,iv_data_type,iv_status;//审批状态：驳回
	private ListView list_details;
	private ListView list_appendix;
	private TextView tv_link_title;
	private TextView tv_table_title;
	private TextView tv_tree_title;
	private TextView tv_name;
	private TextView tv_position;
	private TextView tv_xq_name;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_pc_deal;
	private LinearLayout ll_map;
	private GridViewViewForScrollView gv_image_list;
	/**
	 * Taken first from the intent extra, then replaced by the instId in each successful details
	 * reply; the approval revoke request sends this value.
	 */
	private String instId;//实例Id
	private List<Approve> approveProcessList;//审批流程
	/**
	 * Sent as the task key by the details, remind and recall requests and forwarded to the
	 * approval-result and table screens.
	 */
	private String taskId= "20170117100021638223";
	private String linkTitle;
	/**
	 * Passed as the table screen's type extra; nothing in this class assigns it after
	 * initialisation, so that extra is an empty string.
	 */
	private String tableType="";
	/**
	 * Static, so its value is shared by every instance of this activity and by any other code
	 * reading it; each successful details reply overwrites it.
	 */
	public static Boolean isMyInitiate = false;//是否是我发起的
	/**
	 * Index of the flow step whose remind button was tapped; set just before remaind() and read
	 * when the remind reply arrives. A second tap before the first reply returns overwrites it, so
	 * the step updated is the one tapped last.
	 */
	private int remainPosition = 0;
	/**
	 * Also selects the title text and the leave-action rules and is sent as optionType in a leave
	 * revoke; the value "WorkFlowCc" suppresses the recall action.
	 */
	private String queryType="";//WorkFlowCc：抄送

	/**
	 * The leave fields come from the intent, while wfStatus comes from the details reply; a
	 * wfStatus of "1" is required for the approver tab, the revoke action and the PC-deal notice.
	 */
	private String qjId,xjId,bqId,qjStatus,bizEntityId,wfStatus;
	private ApproveExpandableAdapter approveProcessAdapter;
	/**
	 * Kept from the last details reply so the map click can read the sign coordinate after
	 * onTextSuccess has returned.
	 */
	private ApproveInfo.BusiInfoMap busiInfoMap;//地图标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_details);
		// initView both binds views and starts the network load, so it must run after
		// setContentView has inflated the layout.
		initView();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() inside initView return this new intent rather than the one
		// that first created the activity.
		setIntent(intent);
		// Hidden until the new details reply arrives; only result code 1 makes it visible again,
		// so the previous task's content stays hidden meanwhile.
		$LinearLayout(R.id.ll_main).setVisibility(View.GONE);
		// Null until a successful reply carrying a flow list has been handled.
		if (approveProcessList != null){
			approveProcessList.clear();
		}
		// Runs the whole setup again: views are looked up, listeners re-registered and a fresh
		// details request posted.
		initView();
	}

	private void initView() {

		// The initial taskId value is overwritten here by the intent extra, which may be null. The
		// same happens when onNewIntent calls this method again with the new intent.
		taskId = getIntent().getStringExtra("taskId");
		qjId = getIntent().getStringExtra("qjId");
		xjId = getIntent().getStringExtra("xjId");
		bqId = getIntent().getStringExtra("bqId");
		bizEntityId = getIntent().getStringExtra("bizEntityId");
		queryType = getIntent().getStringExtra("queryType");
		qjStatus = getIntent().getStringExtra("qjStatus");
		instId = getIntent().getStringExtra("instId");

		iv_status = $ImageView(R.id.iv_status);
		tv_pc_deal = $TextView(R.id.tv_pc_deal);
		iv_data_type = $ImageView(R.id.iv_data_type);
		TextView title = (TextView) findViewById(R.id.id_title_center);
		title.setText("审批详情");
		// The title starts as the generic approval title; for example queryType "XJ" replaces it
		// with the leave-cancel title, while an empty, null or other type keeps the default.
		if (!TextUtils.isEmpty(queryType)){
			if ("QJ".equals(queryType)){
				title.setText("请假详情");
			}
			if ("XJ".equals(queryType)){
				title.setText("销假详情");
			}
			if ("BQ".equals(queryType)){
				title.setText("补签详情");
			}
		}
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		// Routes to the id_title_left case in onClick, which finishes this screen.
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		// The four approver actions route to onClick; whether they are shown is decided later by
		// the details reply.
		$LinearLayout(R.id.ll_delegate).setOnClickListener(this);
		$LinearLayout(R.id.ll_jointly).setOnClickListener(this);
		$LinearLayout(R.id.ll_reject).setOnClickListener(this);
		$LinearLayout(R.id.ll_pass).setOnClickListener(this);

		ll_map = $LinearLayout(R.id.ll_map);
		iv_head = $ImageView(R.id.iv_head);

		tv_name = $TextView(R.id.tv_name);
		tv_xq_name = $TextView(R.id.tv_xq_name);
		tv_position = $TextView(R.id.tv_position);
		tv_time = $TextView(R.id.tv_time);
		tv_content = $TextView(R.id.tv_content);
		// The message extra is shown only when non-empty; otherwise tv_content keeps the
		// visibility the layout gives it.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("message"))){
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(getIntent().getStringExtra("message"));
		}
		list_details = $ListView(R.id.list_details);
		list_appendix = $ListView(R.id.list_appendix);
		tv_link_title = $TextView(R.id.tv_link_title);
		tv_tree_title = $TextView(R.id.tv_tree_title);
		tv_table_title = $TextView(R.id.tv_table_title);
		gv_image_list = (GridViewViewForScrollView) findViewById(R.id.gv_image_list);
		
		elv_process = (ExpandableListView) findViewById(R.id.elv_process);
		// Returning true consumes the tap, so the list's own expand/collapse toggle does not run;
		// tapping a group only expands it.
		elv_process.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				elv_process.expandGroup(groupPosition);//点击伸展组
				return true;
			}
		});
		// Called last, after all views are bound, because the reply handler writes into these
		// fields.
		getApproveDetails();
	}

	/**
	 * 审批撤销
	 */
	private void cancelApprove() {
		// Revokes the whole approval instance by instId, which holds the server's value once a
		// details reply has been handled; offered when the user started a flow whose wfStatus is
		// "1".
		showProgressDialog("");
		// Same request shape as every call here: the common base parameters, the cached user's
		// tokenId, and the call's own arguments wrapped as a JsonParam under simpleArgs.
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("instId", instId);
		params.put("simpleArgs", simpleArgs);

		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/work/approve/revoke",
				params, new TextHandler(APPROVE_REVOKE_CODE,ApproveDetailsActivity.this));
	}
	/**
	 * 审批撤回
	 */
	private void reCall() {
		// Recalls by taskId rather than instId; offered when the user neither started nor
		// currently processes the task and the screen was not opened with queryType "WorkFlowCc".
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("taskId", taskId);
		params.put("simpleArgs", simpleArgs);

		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/work/approve/recall",
				params, new TextHandler(APPROVE_RECALL_CODE,ApproveDetailsActivity.this));
	}
	/**
	 * 请假撤销
	 */
	private void leaveRevoke() {
		// Unlike the approval calls, identifies the record by bizEntityId and passes queryType
		// (QJ, XJ or BQ) as optionType, both taken from the launching intent.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		
		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("optionType", queryType);
		simpleArgs.put("bizEntityId", bizEntityId);
		params.put("simpleArgs", simpleArgs);

		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/clock/leave/revoke",
				params, new TextHandler(LEAVE_REVOKE_CODE,ApproveDetailsActivity.this));
	}

	/**
	 * 获取审批详情
	 */
	private void getApproveDetails() {
		// The progress dialog opened here is closed by the first statement of onTextSuccess or
		// onTextFailure.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("taskId",taskId);
		params.put("simpleArgs",simpleArgs);
		L.e("params", "taskId="+taskId);
		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/work/approve/getApprovInfo",
				params, new TextHandler(GET_APPROVE_INFO_CODE,ApproveDetailsActivity.this));
	}
	
	/**
	 * 催办
	 */
	public void remaind() {
		// Public so the flow adapter's remind callback can trigger it; the step index must already
		// be in remainPosition because the reply handler reads it.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam simpleArgs = new JsonParam();
		simpleArgs.put("taskId", taskId);
		params.put("simpleArgs", simpleArgs);

		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/work/approve/sendRemind",
				params, new TextHandler(SEND_REMAIND_CODE,ApproveDetailsActivity.this));
	}
	


	@Override
	public void onTextSuccess(int code, Header[] headers, String content) {
		super.onTextSuccess(code, headers, content);
		// Dismissed before any parsing, so the dialog closes even when the parse below returns
		// early.
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (code) {
			case GET_APPROVE_INFO_CODE:
				ResultList<ApproveInfo> approveInfoList;
				// A parse failure shows a data-error toast and returns, leaving ll_main as it was,
				// which is hidden after onNewIntent.
				try {
					approveInfoList = gson.fromJson(content, new TypeToken<ResultList<ApproveInfo>>() {}.getType());
				} catch (JsonSyntaxException e) {
					showShortToast("数据异常");
					return;
				}
				// Result code 1 means success: the content is revealed and every section below is
				// filled from the same ApproveInfo.
				if (approveInfoList.getResultCode() == 1) {
					$LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
					final ApproveInfo approveInfo = approveInfoList.getResultEntity();
					
					busiInfoMap = approveInfo.getBusiInfoMap();
					// Only a sign flag of "1" shows the map row and registers this activity as its
					// click listener.
					if ("1".equals(busiInfoMap.getSignFlag())){
						ll_map.setVisibility(View.VISIBLE);
						ll_map.setOnClickListener(this);
					}
					wfStatus = approveInfo.getWfStatus();
					// Overwrites the intent's instId, so cancelApprove uses the server's value
					// from here on.
					instId = approveInfo.getInstId();
					ImageLoader.getInstance().displayImage(approveInfo.getInitiateInfo().getIcon(), iv_head);
					tv_name.setText(approveInfo.getInitiateInfo().getStaffName());
					tv_xq_name.setText(approveInfo.getInitiateInfo().getOrgName());
					tv_position.setText(approveInfo.getInitiateInfo().getPosition());
					tv_time.setText(approveInfo.getInitiateInfo().getStayDate());
					
					String sex = approveInfo.getInitiateInfo().getSex();
					// Only "man" and "woman" set an icon; any other value leaves whatever the view
					// already shows.
					if ("man".equals(sex)) {
						$ImageView(R.id.iv_sex).setImageResource(R.drawable.icon_approve_man);
					} else if ("woman".equals(sex)) {
						$ImageView(R.id.iv_sex).setImageResource(R.drawable.icon_approve_female);
					}
					 
					// Each field title/value pair becomes one ApproveDetails row; a null or empty
					// field list hides the whole details block instead of setting an empty
					// adapter.
					List<ApproveDetails> newList = new ArrayList<>();
					List<FieldInfosItem> fieldInfos = approveInfo.getFieldInfos();
					if (fieldInfos != null) {
						for (FieldInfosItem details:fieldInfos) {
							newList.add(new ApproveDetails(details.getTitle(), details.getValue()));
						}
					}
					if (newList.size()>0) {
						list_details.setAdapter(new DatailsApdapter(newList));
					}else {
						$LinearLayout(R.id.ll_approve_details).setVisibility(View.GONE);
					}
					/*附件*/
					if (approveInfo.getListOfAttach() == null || approveInfo.getListOfAttach().size() == 0) {
						// Reached for a null and for an empty attachment list alike; both the
						// heading and the list are hidden.
						$TextView(R.id.tv_appendix_title).setVisibility(View.GONE);
						list_appendix.setVisibility(View.GONE);
					}else{
						$TextView(R.id.tv_appendix_title).setVisibility(View.VISIBLE);
						list_appendix.setVisibility(View.VISIBLE);
						list_appendix.setAdapter(new AppendixAdapter(approveInfo.getListOfAttach()));
					}
					/*链接表单*/
					if (!TextUtils.isEmpty(approveInfo.getLinkTitle()) || !TextUtils.isEmpty(approveInfo.getTableTitle()) 
							|| !TextUtils.isEmpty(approveInfo.getTreeTitle())) {
						// The form row appears if any of the three titles is non-empty. The icon
						// is set for link, then for table, so when both titles exist the table
						// icon is the one left showing.
						$LinearLayout(R.id.ll_form).setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(approveInfo.getLinkTitle())) {
							iv_data_type.setImageResource(R.drawable.icon_link_approval);
							// linkTitle stores the link URL from getLink, not its title; the form
							// click and the tv_link_title case both pass it as the url extra.
							linkTitle = approveInfo.getLink();
							tv_link_title.setText(approveInfo.getLinkTitle());
							tv_link_title.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(approveInfo.getTableTitle())) {
							iv_data_type.setImageResource(R.drawable.icon_approve_table);
							tv_table_title.setText(approveInfo.getTableTitle());
							tv_table_title.setVisibility(View.VISIBLE);
						}
						if (!TextUtils.isEmpty(approveInfo.getTreeTitle())) {
							tv_tree_title.setText(approveInfo.getTreeTitle());
							tv_tree_title.setVisibility(View.VISIBLE);
						}
						// The titles are checked again at click time; with both a link and a table
						// title present, the web screen and the table screen are started one after
						// the other.
						$LinearLayout(R.id.ll_form).setOnClickListener(new View.OnClickListener() {
							Intent intent;
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(approveInfo.getLinkTitle())) {
									intent = new Intent(ApproveDetailsActivity.this,WorkWebActivity.class);
									intent.putExtra("url", linkTitle);
									startActivity(intent);
								}
								if (!TextUtils.isEmpty(approveInfo.getTableTitle())) {
									intent = new Intent(ApproveDetailsActivity.this,ApproveTableActivity.class);
									intent.putExtra("taskId", taskId);
									intent.putExtra("type", tableType);
									intent.putExtra("title", tv_table_title.getText().toString());
									startActivity(intent);
								}
								if (!TextUtils.isEmpty(approveInfo.getTreeTitle())){}
							}
						});
					}
					/*我的审批*/
					String taskStatus = approveInfo.getTaskStatus();
					// The tab shows only for the current processor of a task that is not rejected
					// and has wfStatus "1". Example: taskStatus "10" hides delegate, countersign
					// and reject, leaving only pass; any other status shows all four.
					if (approveInfo.getIsMyProces() && !approveInfo.getIsReject() && "1".equals(wfStatus)) {
						$LinearLayout(R.id.ll_approve_tab).setVisibility(View.VISIBLE);
						if ("10".equals(taskStatus)){
							$LinearLayout(R.id.ll_delegate).setVisibility(View.GONE);
							$LinearLayout(R.id.ll_jointly).setVisibility(View.GONE);
							$LinearLayout(R.id.ll_reject).setVisibility(View.GONE);
						}else {
							$LinearLayout(R.id.ll_delegate).setVisibility(View.VISIBLE);
							$LinearLayout(R.id.ll_jointly).setVisibility(View.VISIBLE);
							$LinearLayout(R.id.ll_reject).setVisibility(View.VISIBLE);
						}
						
					}else {
						$LinearLayout(R.id.ll_approve_tab).setVisibility(View.GONE);
					}
					/*我的发起*/
					isMyInitiate = approveInfo.getIsMyInitiate();
					// The title-bar rules below run in order and each overwrites the text and
					// listener of the same view, so the last matching rule decides the action.
					// Example: a user-started running flow first gets revoke, and a QJ launch with
					// qjStatus "3" then replaces it with leave cancel.
					if (isMyInitiate && "1".equals(wfStatus)) {
						$TextView(R.id.tv_title_ringht).setText("撤销");
						$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
						$TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelApprove();
							}
						});
					}
					// Recall needs the user to be neither initiator nor processor, and is skipped
					// for screens opened with queryType "WorkFlowCc".
					if (!isMyInitiate && !approveInfo.getIsMyProces() && !"WorkFlowCc".equals(queryType)) {
						$TextView(R.id.tv_title_ringht).setText("撤回");
						$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
						$TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								reCall();
							}
						});
					}
					/*请假信息*/
					if ("QJ".equals(queryType) || "XJ".equals(queryType) || "BQ".equals(queryType)) {
						if ("3".equals(qjStatus)) {
						}
						// Statuses "5", "2" and "10" offer leave revoke for any of the three leave
						// types; status "3" offers leave cancel, and only for QJ.
						if ("5".equals(qjStatus) ||  "2".equals(qjStatus)  ||  "10".equals(qjStatus)) {
							$TextView(R.id.tv_title_ringht).setText("撤销");
							$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
							$TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									leaveRevoke();
								}
							});
						}
						if ("3".equals(qjStatus) && "QJ".equals(queryType)) {
							$TextView(R.id.tv_title_ringht).setText("销假");
							$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
							$TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ApproveDetailsActivity.this,LeaveCancelActivity.class);
									intent.putExtra("order", 1);
									intent.putExtra("qjId", qjId);
									intent.putExtra("bizEntityId", bizEntityId);
									// Request code 10000; a RESULT_OK from the leave-cancel screen
									// closes this screen through onActivityResult.
									startActivityForResult(intent,10000);
								}
							});
						}
					}
					/*驳回*/
					Boolean isReject = approveInfo.getIsReject();
					if (isReject) iv_status.setVisibility(View.VISIBLE);
					String bizCode = approveInfo.getBizCode();
					// The PC-deal notice needs a rejected, user-started flow with wfStatus "1"
					// whose bizCode is none of the seven listed codes; for a listed code the
					// notice is left untouched.
					if (isReject && isMyInitiate && !"BIZ0011".equals(bizCode) && !"BIZ0019".equals(bizCode) 
							&& !"BIZ0020".equals(bizCode) && !"BIZ0026".equals(bizCode) 
							&& !"BIZ0031".equals(bizCode) && !"BIZ0036".equals(bizCode)
							&& !"BIZ0037".equals(bizCode)
							&& "1".equals(wfStatus)) {
						tv_pc_deal.setVisibility(View.VISIBLE);
					}
					/*图片展示列表*/
					if (approveInfo.getListOfImage() != null && approveInfo.getListOfImage().size() >=0) {
						gv_image_list.setAdapter(new ApproveAppendixImageAdapter(approveInfo.getListOfImage(),ApproveDetailsActivity.this));
						gv_image_list.setVisibility(View.VISIBLE);
					} 
					// A tap opens the image viewer with the full URL list and the tapped index as
					// position.
					gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent;
							if (approveInfo.getListOfImage().size() > 0) {
								intent = new Intent(ApproveDetailsActivity.this, ImageShowActivity.class);
								intent.putStringArrayListExtra("imgUrl",approveInfo.getListOfImage());//图片
								intent.putExtra("position", position);
								startActivity(intent);
							}
						}
					});
					/*流程*/
					if (approveInfo.getListOfAppove() != null) {
						// approveProcessList keeps the list handed to the adapter; the remind
						// reply flags an entry in it and then calls notifyDataSetChanged.
						approveProcessList = approveInfo.getListOfAppove();
						approveProcessAdapter = new ApproveExpandableAdapter(this, approveProcessList);
							approveProcessAdapter.setOnRemaindListener(new ApproveExpandableAdapter.OnRemaindListener() {
							@Override
							public void onRemaind(int position) {
								remainPosition = position;
								remaind();
							}
						});
						elv_process.setAdapter(approveProcessAdapter);
						// Every group is expanded up front, matching the group-click listener,
						// which only ever expands.
						for (int i = 0; i < approveInfo.getListOfAppove().size(); i++) {
							elv_process.expandGroup(i);
						}
					}
				} else if(-3 == approveInfoList.getResultCode()){
					// Result code -3 is handled the same way in every branch: an ACTION_LINKLIST
					// broadcast with tab "close" is sent and this screen finishes.
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				}else {
					// Any other code shows the server's own message and leaves the screen as it
					// is.
					showShortToast(approveInfoList.getResultMsg());
				}
				break;
			case SEND_REMAIND_CODE:
				ResultList<?> resultRemaind = new Gson().fromJson(content,new TypeToken<ResultList<?>>() {}.getType());
					if (resultRemaind.getResultCode() == 1) {
						showShortToast("提醒成功！");
						// Marks the tapped step with remainGone "1" and redraws; the index comes
						// from remainPosition, set in the adapter callback.
						approveProcessList.get(remainPosition).setRemainGone("1");
						approveProcessAdapter.notifyDataSetChanged();
					} else if(-3 == resultRemaind.getResultCode()){
						Intent intent = new Intent("ACTION_LINKLIST");
						intent.putExtra("tab", "close");
						sendBroadcast(intent);
						finish();
					} else {
						showShortToast(resultRemaind.getResultMsg());
					}
				break;
			case LEAVE_REVOKE_CODE:
				ResultList<?> leaveRevoke = gson.fromJson(content, new TypeToken<ResultList<?>>() {}.getType());
				if (leaveRevoke.getResultCode() == 1) {
					showShortToast("撤销已提交");
					// RESULT_OK is set before finish, so a caller that started this screen for a
					// result receives it.
					setResult(RESULT_OK);
					finish();
				}else if(-3 == leaveRevoke.getResultCode()){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				}  else {
					showShortToast(leaveRevoke.getResultMsg());
				}
				break;
			case APPROVE_RECALL_CODE://审批撤回
				ResultList<?> reCall = gson.fromJson(content, new TypeToken<ResultList<?>>() {}.getType());
				if (reCall.getResultCode() == 1) {
					showShortToast("已撤回");
					setResult(RESULT_OK);
					finish();
				}else if(-3 == reCall.getResultCode()){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(reCall.getResultMsg());
				}
				break;
			case APPROVE_REVOKE_CODE://审批撤销
				ResultList<?> cancelApprove = gson.fromJson(content, new TypeToken<ResultList<?>>() {}.getType());
				if (cancelApprove.getResultCode() == 1) {
					showShortToast("已撤销");
					setResult(RESULT_OK);
					finish();
				}else if(-3 == cancelApprove.getResultCode()){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(cancelApprove.getResultMsg());
				}
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onTextFailure(int code, Header[] headers, String content, Throwable error) {
		// Used for all five requests: the dialog closes and a generic failure toast appears;
		// nothing is retried and the screen keeps whatever it already showed.
		super.onTextFailure(code, headers, content, error);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	/**
	 * List adapter over the name/content pairs built from the reply's field infos; rows are
	 * recycled through a holder kept in the view tag.
	 */
	class DatailsApdapter extends BaseAdapter{
		private List<ApproveDetails> mList;
		public DatailsApdapter(List<ApproveDetails> list) {
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public ApproveDetails getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DatailsViewHodler hodler;
			View view;
			// A row is inflated only when no recycled view is offered; a recycled row already
			// carries its holder in its tag, so the lookups are skipped.
			if (convertView == null) {
				hodler = new DatailsViewHodler();
				view = View.inflate(ApproveDetailsActivity.this, R.layout.item_approve_details,null);
				hodler.tv_ID = (TextView) view.findViewById(R.id.tv_ID);
				hodler.tv_content = (TextView) view.findViewById(R.id.tv_content);
				view.setTag(hodler);
			}else{
				view = convertView;
				hodler = (DatailsViewHodler) convertView.getTag();
			}
			ApproveDetails details = getItem(position);
			hodler.tv_ID.setText(details.getName());
			hodler.tv_content.setText(details.getContent());
			return view;
		}
		
	}
	
	/**
	 * Holds a details row's two text views so recycled rows skip findViewById.
	 */
	public class DatailsViewHodler{
		private TextView tv_ID;
		private TextView tv_content;
	}

	/**
	 * Lists attachments by name; tapping a row asks the system to view the attachment's URL.
	 */
	class AppendixAdapter extends BaseAdapter{
		private List<Attach> listOfAttach;

		public AppendixAdapter(List<Attach> listOfAttach) {
			this.listOfAttach = listOfAttach;
		}

		@Override
		public int getCount() {
			return listOfAttach.size();
		}

		@Override
		public Attach getItem(int position) {
			return listOfAttach.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AppendixViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new AppendixViewHolder();
				view = View.inflate(ApproveDetailsActivity.this, R.layout.item_approve_appendix,null);
				holder.iv_appendix = (ImageView) view.findViewById(R.id.iv_appendix);
				holder.tv_appendix = (TextView) view.findViewById(R.id.tv_appendix);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (AppendixViewHolder) convertView.getTag();
			}

			final Attach attach = getItem(position);
			holder.tv_appendix.setText(attach.getFjName());
			
			// The listener is attached on every getView call, so a recycled row opens the
			// attachment now at this position, not the one it showed before.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(attach.getFjUrl()));
					startActivity(intent);
				}
			});
			
			return view;
		}

	}
	/**
	 * Holds an attachment row's views so recycled rows skip findViewById.
	 */
	public class AppendixViewHolder{
		private ImageView iv_appendix;
		private TextView tv_appendix;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning RESULT_OK closes this screen too, whatever the request code (333 for
		// approver actions, 111, 10000 for leave cancel); other results keep it open.
		if (resultCode == RESULT_OK) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// The intent is prepared for ApproveResultActivity first and replaced by the cases that
		// open other screens. Action types: delegate 2, countersign 1, pass 3, reject 5, all
		// started with request code 333.
		Intent intent = new Intent(this,ApproveResultActivity.class);
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_delegate://转审	
			intent.putExtra("type", 2);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent,333);
			break;
		case R.id.ll_jointly://会签
			intent.putExtra("type", 1);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent,333);
			break;
		case R.id.ll_pass://通过
			intent.putExtra("type", 3);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent,333);
			break;
		case R.id.ll_reject://驳回
			intent.putExtra("type", 5);
			intent.putExtra("taskId", taskId);
			startActivityForResult(intent,333);
			break;
		case R.id.tv_title_ringht:
			intent = new Intent(this,LeaveAddActivity.class);
			intent.putExtra("qjId", qjId);
			intent.putExtra("bizEntityId", bizEntityId);
			startActivityForResult(intent,111);
			break;
		case R.id.tv_link_title:
			intent = new Intent(this,WorkWebActivity.class);
			intent.putExtra("url", linkTitle);
			startActivity(intent);
			break;
		case R.id.tv_table_title:
			intent = new Intent(this,ApproveTableActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("type", tableType);
			intent.putExtra("title", tv_table_title.getText().toString());
			startActivity(intent);
			break;
		case R.id.ll_map://查看签到位置
			// busiInfoMap comes from the details reply; the map row only gets this listener after
			// a reply whose sign flag is "1".
			intent = new Intent(this, BaiduMapActivity.class);
			intent.putExtra("signCoordinate", busiInfoMap.getSignCoordinate());
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
