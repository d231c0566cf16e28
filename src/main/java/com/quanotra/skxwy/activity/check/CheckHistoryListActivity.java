/*
 * Lists the work history of one piece of equipment, page by page, inside a pull-to-refresh scroll
 * view. onCreate takes the first locally stored AssestChoose of type AppWyOB, if any, for its
 * xqId, then requests page 1. Pulling down reloads page 1 and pulling up asks for the next page.
 * Both gestures go through initData with different request codes, so onTextSuccess knows whether
 * to replace mHistoryList or append to it. The shared page, canRefresh and canUp fields keep the
 * gestures consistent, and tapping a row opens CheckHistoryItemActivity for that row's task id.
 */
package com.quanotra.skxwy.activity.check;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WorkPlanInfo;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 巡检历史 Activity
 */
public class CheckHistoryListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshScrollView pull_sc;

	/**
	 * Blocks overlapping pull-down loads. It is cleared when a pull-down request is sent and set
	 * again by any reply to that request code, or by any failure.
	 */
	private boolean canRefresh = true;

	private View noContent;
	
	/**
	 * The two request codes tell onTextSuccess whether the reply replaces the list (down) or
	 * appends a page (up).
	 */
	private static final int GET_CHECK_WORK_HIST_LIST_DOWN_CODE = 1;
	protected static final int GET_CHECK_WORK_HIST_LIST_UP_CODE = 2;
	private HistoryAdapter adapter;
	/**
	 * One-based number of the page last requested; it is sent with every request.
	 */
	private int page=1;
	/**
	 * Set to false once a page arrives with fewer than 10 rows; only a pull-down reply can set it
	 * true again.
	 */
	private boolean canUp=true;
	private List<WorkPlanInfo.Equipment> mHistoryList;
	/**
	 * Null when no stored AssestChoose matched, in which case the request carries no xqId.
	 */
	private AssestChoose mAssest;
	private ListView lv_check_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_history_activity);
		// 跟随资产条件处理
		List<AssestChoose> assestList = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if (null != assestList && 0 != assestList.size()) {
			mAssest = assestList.get(0);
		}
		
		initView();
		initData(GET_CHECK_WORK_HIST_LIST_DOWN_CODE);
	}

	/**
	 * REQUEST_CODE is passed through TextHandler so the reply lands in the matching branch of
	 * onTextSuccess. The current value of page is sent as it stands.
	 */
	private void initData(int REQUEST_CODE) {
		showProgressDialog("");
		com.quanotra.skxwy.framework.httpclient.RequestParams params = HttpClientUtils.getBaseRequestParams(CheckHistoryListActivity.this);
		// 服务器 用户信息
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam js = new JsonParam();
		if (null != mAssest) {
			js.put("xqId", mAssest.getXqId());
		}
		// The equipment id comes from the launching intent's "obId" extra and is sent even when it
		// is absent.
		js.put("obId", getIntent().getStringExtra("obId"));
		params.put("simpleArgs", js);
		HttpClientUtils.newClient().post("https://www.app-server.example/rest/om/workPlan/getWorkPlanHisList", params,
				new TextHandler(REQUEST_CODE, CheckHistoryListActivity.this));
	}

	private void initView() {
		TextView tv_show = (TextView) findViewById(R.id.id_title_center);
		tv_show.setText("作业历史");
		ImageButton more_btn = (ImageButton) findViewById(R.id.btn_title_left);
		more_btn.setVisibility(View.VISIBLE);

		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		noContent = View.inflate(this, R.layout.no_content, null);
		LinearLayout nc_main = $LinearLayout(R.id.ll_main);
		TextView nc = $TextView(noContent, R.id.tv_no_content);
		nc.setText("暂无记录");
		nc_main.addView(noContent);
		noContent.setVisibility(View.GONE);

		pull_sc =  (PullToRefreshScrollView) findViewById(R.id.pull_sc);
		// Mode BOTH enables both the pull-down reload and the pull-up next-page gesture.
		pull_sc.setMode(PullToRefreshBase.Mode.BOTH);
		pull_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// If a pull-down is already in flight, no request is sent and the spinner is
				// closed at once.
				if(canRefresh){
					page=1;
					initData(GET_CHECK_WORK_HIST_LIST_DOWN_CODE);
					// 下来刷新不可用
					canRefresh = false;
				}else
					pull_sc.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// After a short page no request is sent; the user gets a toast and the spinner
				// closes.
				if(canUp){
					// The page counter moves before the request is sent and is rolled back if
					// the request fails.
					page++;
					initData(GET_CHECK_WORK_HIST_LIST_UP_CODE);
				}else{
					showShortToast("没有更多内容了");
					pull_sc.onRefreshComplete();
				}
			}
		});
		lv_check_list = $ListView(R.id.lv_check_list);
		
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		L.d("TAG", responseString);
		ResultList<WorkPlanInfo.Equipment> resultList = gson.fromJson(responseString,
				new TypeToken<ResultList<WorkPlanInfo.Equipment>>() {}.getType());
		switch (requestCode) {
		case GET_CHECK_WORK_HIST_LIST_DOWN_CODE:
			// Pull-down is re-enabled and the spinner closed whatever the result code is.
			canRefresh = true;
			pull_sc.onRefreshComplete();
			if (1 == resultList.getResultCode()) {
				// The list is replaced, not merged. The adapter reads the mHistoryList field
				// directly, so creating it once and then calling notifyDataSetChanged is enough.
				mHistoryList = resultList.getResultList();
				if (null == adapter) {
					adapter = new HistoryAdapter();
					lv_check_list.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// Ten rows is treated as a full page. For example, 7 rows sets canUp to false,
				// while exactly 10 keeps it true, so one more pull-up is allowed and may return no
				// rows.
				if(mHistoryList!=null && mHistoryList.size()<10)
					canUp=false;
				else
					canUp=true;
				// The "no records" placeholder shows when the reply list is null or empty, and
				// hides otherwise.
				if(mHistoryList==null || mHistoryList.size()==0)
					noContent.setVisibility(View.VISIBLE);
				else
					noContent.setVisibility(View.GONE);
				
			}else if(-3 == resultList.getResultCode()){
				Intent it = new Intent("ACTION_LINKLIST");
				it.putExtra("tab", "close");
				sendBroadcast(it);
				finish();
			}else
				showShortToast(resultList.getResultMsg());
			break;
		case GET_CHECK_WORK_HIST_LIST_UP_CODE:
			pull_sc.onRefreshComplete();
			if (1 == resultList.getResultCode()) {
				List<WorkPlanInfo.Equipment> result = resultList.getResultList();
				// Appends the new page to the existing list, so rows already shown stay in place.
				if (mHistoryList == null)
					mHistoryList = result;
				else
					mHistoryList.addAll(result);
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new HistoryAdapter();
					lv_check_list.setAdapter(adapter);
				}
				// A short page turns pull-up off; nothing in this branch turns it back on.
				if(result.size()<10)
					canUp=false;
			}else if(-3 == resultList.getResultCode()){
				Intent it = new Intent("ACTION_LINKLIST");
				it.putExtra("tab", "close");
				sendBroadcast(it);
				finish();
			}else
				showShortToast(resultList.getResultMsg());
		default:
			break;
		}
	
	}

	@Override
	public void onTextFailure(int requestCode, Header[] error, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, error, responseString, throwable);
		canRefresh = true;
		if (requestCode == GET_CHECK_WORK_HIST_LIST_UP_CODE)
			page--;
		pull_sc.onRefreshComplete();
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		}
	}
	
	/**
	 * Shows one history entry per row, read from mHistoryList.
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHistoryList == null ? 0 : mHistoryList.size();
		}

		@Override
		public WorkPlanInfo.Equipment getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = View.inflate(CheckHistoryListActivity.this, R.layout.item_child_history_ex, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
		
			final WorkPlanInfo.Equipment item = getItem(position);

			// The row title is the equipment name and position joined by one space.
			holder.tv_name.setText(item.getObName()+" "+item.getObPosition());
			holder.tv_time.setText(item.getCheckTime());
			
			// KEEP and CHECK set a type icon and clear the bracket label, while the other known
			// types show a bracketed label. Every branch writes tv_status because row views are
			// recycled and would otherwise keep the previous row's text.
			if ("KEEP".equals(item.getPlanType())) {
				holder.tv_status.setText("");
				holder.iv_type.setImageResource(R.drawable.icon_keep);
			}else if ("CHECK".equals(item.getPlanType())) {
				holder.tv_status.setText("");
				holder.iv_type.setImageResource(R.drawable.icon_check);
			}else if ("STOP".equals(item.getPlanType())) {
				holder.tv_status.setText("[停机]");;
			}else if ("START".equals(item.getPlanType())) {
				holder.tv_status.setText("[开机]");;
			}else if ("SCRAP".equals(item.getPlanType())) {
				holder.tv_status.setText("[报废]");;
			}else if ("REPAIR".equals(item.getPlanType())) {
				holder.tv_status.setText("[报修]");;
			}else if ("INSPECT".equals(item.getPlanType())) {
				holder.tv_status.setText("[检查]");;
			}else if ("LGSMT".equals(item.getPlanType())) {
				holder.tv_status.setText("[大修]");;
			}else if ("IMDMT".equals(item.getPlanType())) {
				holder.tv_status.setText("[中修]");;
			}else if ("REVOKE".equals(item.getPlanType())) {
				holder.tv_status.setText("[撤管]");;
			}else {
				holder.tv_status.setText("");
			}
			
			// For KEEP and CHECK, status "1" gets the green normal tag and any other value gets
			// the orange repair tag. Other types hide the icon and blank the tag so that a
			// recycled row shows no stale values.
			if("KEEP".equals(item.getPlanType()) || "CHECK".equals(item.getPlanType())){
				holder.iv_type.setVisibility(View.VISIBLE);
				if("1".equals(item.getStatus())){
					holder.tv_type.setText("正常");
					holder.tv_type.setTextColor(Color.parseColor("#24b915"));
				}else{
					holder.tv_type.setText("报修");
					holder.tv_type.setTextColor(Color.parseColor("#F9B478"));
				}
			}else{
				holder.tv_type.setText(" ");
				holder.iv_type.setVisibility(View.GONE);
			}
				
		
			// A new listener is set on each bind and captures this position's item, so a recycled
			// row opens the task it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CheckHistoryListActivity.this, CheckHistoryItemActivity.class);
					intent.putExtra("taskId", item.getTaskId());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
	
	/**
	 * Caches the child views of one recycled history row.
	 */
	class ChildViewHolder {
		private ImageView iv_type;
		private TextView tv_type;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_status;
	}

}
