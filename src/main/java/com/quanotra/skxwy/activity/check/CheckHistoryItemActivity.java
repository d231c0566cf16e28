/*
 * Shows the details of one finished work task. On creation it posts the "taskId" extra from the
 * launching intent, together with the cached user token, to the history-info endpoint. The
 * asynchronous text callback then parses the reply into a CheckHistItem and fills the equipment,
 * remark, attribute, repair-handling and image sections. The attribute rows are kept in the
 * attrList field, which the inner CheckAdapter reads to feed the history ListView, so that list
 * shows nothing until a successful reply has set the field. Tapping an image in either grid opens
 * ImageShowActivity on the whole image list at the tapped position.
 */
package com.quanotra.skxwy.activity.check;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.adapter.ApproveAppendixImageAdapter;
import com.quanotra.skxwy.entity.CheckHistItem;
import com.quanotra.skxwy.entity.PlanAttr;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WorkPlanInfo;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CheckHistoryItemActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_main;
	private View noContent;
	private List<WorkPlanInfo.Equipment> resultList;
	private LinearLayout ll_context;
	/**
	 * Request code handed to TextHandler and matched in onTextSuccess; it is the only request this
	 * screen sends.
	 */
	private static final int GET_CHECK_HISTORY_INFO_CODE = 0;
	private LinearLayout ll_remark;
	private TextView tv_remark;
	/**
	 * Attribute rows from the last successful reply; CheckAdapter reads this field directly and
	 * treats null as zero rows.
	 */
	private List<PlanAttr> attrList;
	private ListView lv_history;
	private GridView gv_image_dispose;
	private GridView gv_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because the reply handler writes into the views that
		// initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_history_item);
		initView();
		initData();
	}

	private void initView() {
		TextView tv_show = (TextView) findViewById(R.id.id_title_center);
		tv_show.setText("作业详情");
		ImageButton more_btn = (ImageButton) findViewById(R.id.btn_title_left);
		more_btn.setVisibility(View.VISIBLE);

		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		ll_main = $LinearLayout(R.id.ll_main);
		// The whole detail area stays hidden until a reply with result code 1 arrives, so a failed
		// or rejected load leaves only the title bar visible.
		ll_main.setVisibility(View.GONE);

		ll_context = $LinearLayout(R.id.ll_context);
		// The empty-state placeholder is inflated, labelled and attached under ll_main, but starts
		// hidden.
		noContent = View.inflate(this, R.layout.no_content, null);
		TextView csl1 = $TextView(noContent, R.id.tv_no_content);
		csl1.setText("暂无记录");
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);
		
		ll_remark = $LinearLayout(R.id.ll_remark);
		tv_remark = $TextView(R.id.tv_remark);
		gv_image = (GridView) findViewById(R.id.gv_image);
		gv_image_dispose = (GridView) findViewById(R.id.gv_image_dispose);
		
		lv_history = $ListView(R.id.lv_history);
	}

	private void initData() {
		// The progress dialog is dismissed in both onTextSuccess and onTextFailure, whichever one
		// ends the request.
		showProgressDialog("");
		com.quanotra.skxwy.framework.httpclient.RequestParams params = HttpClientUtils.getBaseRequestParams(CheckHistoryItemActivity.this);
		// 服务器 用户信息
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam js = new JsonParam();
		// The task id is the extra that CheckHistoryListActivity puts on the intent from the
		// tapped history row.
		js.put("taskId", getIntent().getStringExtra("taskId"));
		params.put("simpleArgs", js);
		
		// TextHandler routes the result back to this activity's onTextSuccess or onTextFailure,
		// carrying GET_CHECK_HISTORY_INFO_CODE.
		HttpClientUtils.newClient().post("https://www.app-server.example/rest/om/workPlan/getWorkPlanHisInfo",
				params, new TextHandler(GET_CHECK_HISTORY_INFO_CODE, CheckHistoryItemActivity.this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The body is parsed before the request code is checked. ResultList wraps a result code, a
		// message and a single entity, which is cast to CheckHistItem below.
		ResultList<CheckHistItem> resultList = gson.fromJson(responseString,
				new TypeToken<ResultList<CheckHistItem>>() {}.getType());
		switch (requestCode) {
		case GET_CHECK_HISTORY_INFO_CODE:
			if(resultList.getResultCode()==1){
				ll_main.setVisibility(View.VISIBLE);
				CheckHistItem ci = (CheckHistItem) resultList.getResultEntity();
				WorkPlanInfo.Equipment obDetail = ci.getObDetail();
				
				// Name and code are joined with no separator between them.
				$TextView(R.id.tv_name_id).setText(obDetail.getObName()+obDetail.getObCode());
				if( !TextUtils.isEmpty(ci.getTaskInfo())){
					ll_remark.setVisibility(View.VISIBLE);
					tv_remark.setText(ci.getTaskInfo());
				}
				String status="";
				// Status codes "1" to "5" each map to a fixed label. Any other value, including
				// null, leaves status empty, so the line shows only its prefix.
				if("1".equals(obDetail.getStatus()))
					status="正常";
				else if("2".equals(obDetail.getStatus()))
					status="报修";
				else if ("3".equals(obDetail.getStatus()))
					status="停机";
				else if ("4".equals(obDetail.getStatus()))
					status="报废";
				else if ("5".equals(obDetail.getStatus()))
					status="撤管";
				
				// The repair icon is shown only when flagRepair equals "0"; any other value,
				// including null, hides it.
				if ("0".equals(ci.getFlagRepair()))
					$ImageView(R.id.iv_repair).setVisibility(View.VISIBLE);
				else
					$ImageView(R.id.iv_repair).setVisibility(View.GONE);
				
				$TextView(R.id.tv_status).setText("设备状态："+status);
			
				String CheckType="撤管";
				// The plan type is mapped to a label the same way; an unknown or null type ends in
				// the final else and yields an empty label.
				String type = obDetail.getPlanType();
				
				if("CHECK".equals(type))
					CheckType="巡检";
				else if("KEEP".equals(type))
					CheckType="维保";
				else if("STOP".equals(type))
					CheckType="停机";
				else if("START".equals(type))
					CheckType="开机";
				else if("SCRAP".equals(type))
					CheckType="报废";
				else if ("REPAIR".equals(type))
					CheckType="报修";
				else if ("INSPECT".equals(type))
					CheckType="检查";
				else if ("LGSMT".equals(type))
					CheckType="大修";
				else if ("IMDMT".equals(type))
					CheckType="中修";
				else if ("REVOKE".equals(type))
					CheckType="撤管";
				else 
				CheckType="";
				
				$TextView(R.id.tv_check_status).setText("作业类型："+CheckType);
				$TextView(R.id.tv_lco).setText("设备位置："+obDetail.getObPosition());
				$TextView(R.id.tv_power).setText("设备功率:"+obDetail.getObPower());
				$TextView(R.id.tv_model).setText("安装型号："+obDetail.getObModel());
				$TextView(R.id.tv_install_time).setText("设备时间："+obDetail.getObUseDate());
				$TextView(R.id.tv_factory).setText("制造厂家："+obDetail.getObFactory());
				$TextView(R.id.tv_check_person).setText("作业人："+obDetail.getCheckUser());
				$TextView(R.id.tv_check_time).setText("作业时间："+obDetail.getCheckTime());
				//凭据
				attrList = ci.getAttrList();
				// The record heading is hidden only when there are no attributes and no task info.
				// For example, an empty attrList with a non-empty task info keeps the heading.
				if((attrList==null || attrList.size()==0) && TextUtils.isEmpty(ci.getTaskInfo()))
					$TextView(R.id.tv_keep_hist).setVisibility(View.GONE);
				
				//加载凭据信息
				CheckAdapter ca = new CheckAdapter();
				// The adapter is set after attrList is assigned, so its first getCount already
				// sees the new rows.
				lv_history.setAdapter(ca);
				
				CheckHistItem.RepairInfo repairInfo = ci.getRepairInfo();
				String ss="";
				if(repairInfo != null) {
					if("TODO".equals(repairInfo.getStatus()))
						ss="待处理";
					else if("DONE".equals(repairInfo.getStatus()))
						ss="处理完成";
					else if("NONEED".equals(repairInfo.getStatus()))
						ss = "无需处理";
					else if("CANNOT".equals(repairInfo.getStatus()))
						ss = "无法处理";
				}
				
				// The handling section is hidden when there is no repair info at all, or when its
				// date, text, user and status are all empty.
				if(repairInfo == null 
						|| (TextUtils.isEmpty(repairInfo.getRepairDate()) && TextUtils.isEmpty(repairInfo.getRepairInfo())
								&& TextUtils.isEmpty(repairInfo.getRepairUser()) && TextUtils.isEmpty(repairInfo.getStatus())))
					$LinearLayout(R.id.ll_deal_details).setVisibility(View.GONE);
				
				if(repairInfo != null) {
					$TextView(R.id.tv_details_status).setText(ss);
					$TextView(R.id.tv_name).setText(repairInfo.getRepairUser());
					$TextView(R.id.tv_details_time).setText(repairInfo.getRepairDate());
					$TextView(R.id.tv_details_content).setText(repairInfo.getRepairInfo());
					
					if(repairInfo.getImgList()!=null && repairInfo.getImgList().size()>0){
						gv_image_dispose.setVisibility(View.VISIBLE);
						gv_image_dispose.setAdapter(new ApproveAppendixImageAdapter(repairInfo.getImgList(), this));
						// The URLs are copied into an ArrayList because putStringArrayListExtra
						// takes that type. The copy is final so that the anonymous listener can
						// capture it.
						final ArrayList<String>	mImgList = new ArrayList<String>();
						mImgList.addAll(repairInfo.getImgList());
						gv_image_dispose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(CheckHistoryItemActivity.this,ImageShowActivity.class);
								intent.putStringArrayListExtra("imgUrl", mImgList);
								// The grid position is used directly as the index into the list,
								// which is valid because the grid adapter was built from the same
								// list.
								intent.putExtra("position", position);
								startActivity(intent);
							}
						});
					}
				}
				
				if(ci.getImgList()!=null && ci.getImgList().size()>0){
					gv_image.setVisibility(View.VISIBLE);
					gv_image.setAdapter(new ApproveAppendixImageAdapter(ci.getImgList(), this));
					final ArrayList<String>	mImgList = new ArrayList<String>();
					mImgList.addAll(ci.getImgList());
					gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(CheckHistoryItemActivity.this,ImageShowActivity.class);
							intent.putStringArrayListExtra("imgUrl", mImgList);
							intent.putExtra("position", position);
							startActivity(intent);
				}
			});
		}
				
			}else if(-3 == resultList.getResultCode()){
				Intent it = new Intent("ACTION_LINKLIST");
				it.putExtra("tab", "close");
				sendBroadcast(it);
				finish();
			}else
				showShortToast(resultList.getResultMsg());
			break;
		default:
			break;
		}
	
	}

	@Override
	public void onTextFailure(int requestCode, Header[] error, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, error, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back area is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		}
	}

	/**
	 * Binds one PlanAttr per row, showing its name and its value.
	 */
	class CheckAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return attrList == null ? 0 : attrList.size();
		}

		@Override
		public PlanAttr getItem(int position) {
			// There is no null check here; the list calls this only for positions below getCount,
			// which is 0 when attrList is null.
			return attrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its views cached in a ViewHolder tag; recycled rows
			// reuse that holder, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CheckHistoryItemActivity.this, R.layout.item_check_history, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PlanAttr item = getItem(position);
			
			holder.tv_name.setText(item.getAttrName());
			holder.tv_content.setText(item.getAttrValue());
			return convertView;
		}
	}

	/**
	 * Caches the child views of one recycled attribute row.
	 */
	class ViewHolder {
		private TextView tv_name;
		private ImageView iv_img;
		private TextView tv_content;
	}
	

}
