/*
 * Shows a paged list of renovation records for one community, with filters by status and time
 * range. The chosen community is a LitePal record of type "AppWyDecoration"; it is loaded on
 * create and again after the picker screen returns. Each call to initData posts one page with the
 * current status and timeRange, tagged with a request code. onTextSuccess uses that code to either
 * replace the list (pull down) or append to it (pull up). The shared fields page, isRefresh and
 * canUp track paging between the pull callbacks and the response handlers. The filter popup writes
 * status and timeRange, then reloads page 1.
 */
package com.quanotra.skxwy.activity.renovation;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.RenovationItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.framework.view.FlowRadioGroup;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**装修管理*/
public class RenovationMainActivity extends BaseActivity implements View.OnClickListener
{
	private ListView lv_renovation_list;
	/**
	 * Request code for a first-page load; its response replaces renovationList.
	 */
	private static final int GET_ZX_LIST_DOWN_CODE = 1;
	/**
	 * Request code for a next-page load; its response appends to renovationList and may roll page
	 * back.
	 */
	private static final int GET_ZX_LIST_UP_CODE = 2;
	private AssestChoose mAssest;
	private TextView id_title_center;
	private TextView tv_num;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * One-based page number last requested; incremented before a pull-up request and decremented
	 * again if that request fails.
	 */
	private int page=1;
	/**
	 * False while a request started by a pull is in flight; a second pull-down is then refused.
	 * Every response path sets it back to true.
	 */
	private Boolean isRefresh=true;
	/**
	 * Becomes false once a pull-up returns fewer than 10 items, so further pull-ups only show a
	 * toast.
	 */
	private Boolean canUp=true;
	/**
	 * Read directly by RenovationAdapter, so replacing this reference and then notifying the
	 * adapter is enough to show a new page set.
	 */
	private List<RenovationItem> renovationList = new ArrayList<RenovationItem>();
	private RenovationAdapter adapter;
	private FlowRadioGroup fl_type_tab;
	private FlowRadioGroup fl_time_tab;
	private PopupWindow popuWindow;
	private View title;
	/**
	 * Status filter sent to the server: "ALL", "2", "5" or "4". These map to radio indexes 0 to 3
	 * in the popup.
	 */
	private String status="ALL";
	/**
	 * Time-range filter sent to the server: "0", "3", "7" or "30". These map to radio indexes 0 to
	 * 3 in the popup.
	 */
	private String timeRange="0";
	private LinearLayout ll_main;
	private View noContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renovation_main);
		// Without a stored community, no request is made and the empty-state view from initView
		// stays visible.
		List<AssestChoose> listA = DataSupport.where("type=?", "AppWyDecoration").find(AssestChoose.class);
		if (listA!=null&&listA.size()>0) {
			mAssest = listA.get(0);
			initData(page,GET_ZX_LIST_DOWN_CODE);
		}
		initView();
	}
	
	private void initView()
	{
		title=findViewById(R.id.title);
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("装修管理");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$ImageView(R.id.iv_choose_type).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		$LinearLayout(R.id.ll_xq_choose).setOnClickListener(this);
		lv_renovation_list = $ListView(R.id.lv_renovation_list);
		if (mAssest!=null) {
			$TextView(R.id.tv_xq_name).setText(mAssest.getXqName());
		}
		tv_num = $TextView(R.id.tv_num);
		ll_main = $LinearLayout(R.id.ll_main);
		// The empty-state view starts visible and the list starts hidden; the first successful
		// page-1 response swaps them.
		noContent = View.inflate(this, R.layout.no_content, null);
		$TextView(noContent,R.id.tv_no_content).setText("暂无内容");
		ll_main.addView(noContent);
		lv_renovation_list.setVisibility(View.GONE);
	
		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// page is reset even when the reload is refused, so the next pull-up asks for page
				// 2.
				page=1;
				if (isRefresh && mAssest!=null) {
					initData(page,GET_ZX_LIST_DOWN_CODE);
					isRefresh = false;
				}else{
					// Ends the refresh animation when no request is sent, since no response would
					// end it.
					pull_refresh_scrollview.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if(canUp && mAssest!=null){
					page++;
					initData(page,GET_ZX_LIST_UP_CODE);
					isRefresh = false;
				}else{
					showShortToast("没有更多内容了");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * Request code 222 returns from the detail screen and reloads page 1 with the current filters. Any
	 * other OK result comes from the community picker (333): the chosen record is read back from
	 * the database and the filters reset to ALL and 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that are not OK, such as a cancelled picker, leave the list and filters
		// unchanged.
		if (resultCode==RESULT_OK) {
			if (requestCode==222) {
				page=1;
				initData(page,GET_ZX_LIST_DOWN_CODE);
			}else{
				List<AssestChoose> listA = DataSupport.where("type=?", "AppWyDecoration").find(AssestChoose.class);
				if (listA!=null&&listA.size()>0) {
					mAssest = listA.get(0);
					status="ALL";
					timeRange="0";
					if (mAssest!=null) {
						$TextView(R.id.tv_xq_name).setText(mAssest.getXqName());
					}
					page=1;
					initData(1,GET_ZX_LIST_DOWN_CODE);
				}
			}
		}
	}

	/**
	 * Requires mAssest to be non-null, since its community id is read unconditionally. requestCode
	 * is handed to TextHandler and comes back to onTextSuccess or onTextFailure, which is how the
	 * response knows whether to replace or append.
	 */
	private void initData(int page,int requestCode)
	{
		showProgressDialog("");
		RequestParams params=HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam jsonParam=new JsonParam();
		jsonParam.put("xqId", mAssest.getXqId());
		jsonParam.put("status", status);
		jsonParam.put("timeRange", timeRange);
		// Community id and the two filters travel as one JSON object under simpleArgs; page and
		// tokenId are plain parameters.
		params.put("simpleArgs", jsonParam);
		HttpClientUtils.newClient().post("https://api.renovation.example/rest/wy/zx/busiZx/getZxList", params,new TextHandler(requestCode, this));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString)
	{
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		System.out.println(responseString);
		ResultList<RenovationItem> readValue = new Gson().fromJson(responseString, new TypeToken<ResultList<RenovationItem>>(){}.getType());
		switch (requestCode)
		{
		case GET_ZX_LIST_DOWN_CODE:
			isRefresh=true;
			pull_refresh_scrollview.onRefreshComplete();
			// Result code 1 is success; -3 closes this screen via a broadcast; anything else shows
			// the server message.
			if (readValue.getResultCode()==1) {
				// Replaces the list rather than appending, so a pull-down shows only page 1. canUp
				// is re-enabled because the filters or data may have changed.
				renovationList = readValue.getResultList();
				canUp=true;
				RenovationItem entity = readValue.getResultEntity();
				// The total count comes from resultEntity, not from the size of this page.
				tv_num.setText("全部数量  "+entity.getTotalCount());
				if (adapter==null) {
					adapter = new RenovationAdapter();
					lv_renovation_list.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
				// The empty-state and the list are shown exclusively of each other, based on this
				// page alone.
				if (renovationList.size()==0) {
					noContent.setVisibility(View.VISIBLE);
					lv_renovation_list.setVisibility(View.GONE);
				}else {
					noContent.setVisibility(View.GONE);
					lv_renovation_list.setVisibility(View.VISIBLE);
				}
			}else if (readValue.getResultCode()==-3) {
				// Broadcasts ACTION_LINKLIST with tab=close and then finishes this activity.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else {
				showShortToast(readValue.getResultMsg());
			}
			break;
		case GET_ZX_LIST_UP_CODE:
			isRefresh=true;
			pull_refresh_scrollview.onRefreshComplete();
			if (readValue.getResultCode()==1) {
				List<RenovationItem> list = readValue.getResultList();
				renovationList.addAll(list);
				// Pages are taken to hold 10 items. For example, 7 items means this was the last
				// page, so canUp becomes false; exactly 10 keeps paging on.
				if (list.size()<10) {
					canUp=false;
				}else{
					canUp=true;
				}
				// An empty page also disables paging and skips the adapter refresh, since nothing
				// was added.
				if (list.size()==0) {
					canUp = false;
					showShortToast("没有更多内容了");
				}else{
					if (adapter==null) {
						adapter = new RenovationAdapter();
						lv_renovation_list.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}
			}else if (readValue.getResultCode()==-3) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else {
				// Rolls back the increment made in onPullUpToRefresh so the same page is asked for
				// again next time.
				page--;
				showShortToast(readValue.getResultMsg());
			}
			break;
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable)
	{
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
		// Only a next-page request advanced page, so only that case is undone. A failed page-1
		// load leaves the shown list as it was.
		if (requestCode==GET_ZX_LIST_UP_CODE) {
			page--;
		}
		isRefresh=true;
		pull_refresh_scrollview.onRefreshComplete();
	}
	
	/**
	 * Displays renovationList through the ViewHolder pattern; getView reuses convertView and its
	 * tagged holder instead of inflating again.
	 */
	class RenovationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return renovationList.size();
		}

		@Override
		public RenovationItem getItem(int position) {
			return renovationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			if (convertView==null) {
				holder = new ViewHolder();
				view = View.inflate(RenovationMainActivity.this, R.layout.item_renovation_main, null);
				holder.tv_building = (TextView) view.findViewById(R.id.tv_building);
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				view.setTag(holder);
			}else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			final RenovationItem item = getItem(position);
			holder.tv_building.setText(item.getRoomName());
			// Statuses "2", "5" and "4" each set their own label, colour and date text; the date
			// shown depends on the status.
			if ("2".equals(item.getZxStatus())) {
				holder.tv_status.setText("装修中");
				holder.tv_status.setTextColor(Color.parseColor("#37c856"));
				holder.tv_time.setText("装修日期"+item.getZxDate());
			}else if ("5".equals(item.getZxStatus())) {
				holder.tv_status.setText("装修查验");
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
				holder.tv_time.setText("预约日期"+item.getAcceptAskDate());
			}else if ("4".equals(item.getZxStatus())) {
				holder.tv_status.setText("装修暂停");
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				holder.tv_time.setText("暂停日期"+item.getStopDate());
			}
			
			// A row click opens the detail screen with request code 222, so an OK result there
			// reloads page 1 through onActivityResult.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RenovationMainActivity.this, HomeDatailsActivity.class);
					intent.putExtra("zxId", item.getZxId());
					intent.putExtra("zxStatus", item.getZxStatus());
					intent.putExtra("stopTime", item.getStopDate());
					startActivityForResult(intent, 222);
				}
			});
			
			return view;
		}
	}
	
	class ViewHolder{
		private TextView tv_building;
		private TextView tv_status;
		private TextView tv_time;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The popup is created in onClick and may never exist, hence the null check before
		// dismissing it.
		if (popuWindow!=null) {
			popuWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.ll_xq_choose:
			// onActivityResult then reads the picked community back from the database, not from
			// the returned Intent.
			Intent intent = new Intent(this, XqChooseActivity.class);
			intent.putExtra("type", "AppWyDecoration");
			startActivityForResult(intent, 333);
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			View view = View.inflate(this, R.layout.popuwindow_zx_type, null);
			// A new full-screen popup is built on each open. The radios are preselected from the
			// current filters, for example status "5" checks index 2 and timeRange "30" checks
			// index 3.
			popuWindow = new PopupWindow(view, APPUtils.getWidth(this), APPUtils.getHeight(this), true);
			fl_type_tab = (FlowRadioGroup) view.findViewById(R.id.fl_type_tab);
			int tabS=0;
            if (!"ALL".equals(status)) {
    			if ("2".equals(status)) {
    				tabS=1;
    			}else if ("5".equals(status)) {
    				tabS=2;
    			}else if ("4".equals(status)) {
    				tabS=3;
    			}
            }
			RadioButton typeButton = (RadioButton) fl_type_tab.getChildAt(tabS);
			typeButton.setChecked(true);
			fl_time_tab = (FlowRadioGroup) view.findViewById(R.id.fl_time_tab);
			int timeTab=0;
			if (!"0".equals(timeRange)) {
				if ("3".equals(timeRange)) {
					timeTab=1;
				}else if ("7".equals(timeRange)) {
					timeTab=2;
				}else if ("30".equals(timeRange)) {
					timeTab=3;
				}
			}
            RadioButton timeTButton = (RadioButton) fl_time_tab.getChildAt(timeTab);
			timeTButton.setChecked(true);
			// btn_ok lives inside the popup view, so its click always follows this branch and
			// finds fl_type_tab and fl_time_tab set.
			view.findViewById(R.id.btn_ok).setOnClickListener(this);
			popuWindow.setFocusable(true);
            popuWindow.setOutsideTouchable(true);
            popuWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80065e8d")));
            popuWindow.showAsDropDown(title, 0, 0);
			break;
		case R.id.btn_ok:
			// The index of the checked radio is mapped back to a status code; this is the reverse
			// of the mapping used to preselect it.
			for(int i = 0; i < fl_type_tab.getChildCount(); i++){
	            RadioButton radioButton = (RadioButton) fl_type_tab.getChildAt(i);
	            if(radioButton.isChecked()){
	                switch (i) {
					case 0:
						status = "ALL";
						break;
					case 1:
						status = "2";
						break;
					case 2:
						status = "5";
						break;
					case 3:
						status = "4";
						break;
					}
	            }
	        }
			
			for(int i = 0; i < fl_time_tab.getChildCount(); i++){
	            RadioButton radioButton = (RadioButton) fl_time_tab.getChildAt(i);
	            if(radioButton.isChecked()){
	                switch (i) {
					case 0:
						timeRange = "0";
						break;
					case 1:
						timeRange = "3";
						break;
					case 2:
						timeRange = "7";
						break;
					case 3:
						timeRange = "30";
						break;
	            }
	        }
			}
			if(popuWindow!=null){
				popuWindow.dismiss();
			}
			// Any filter change restarts from page 1 with a replacing load.
			page=1;
			if (mAssest!=null) {
				initData(1,GET_ZX_LIST_DOWN_CODE);
			}
			break;
		}
	}
	
}
