/*
 * Lists service requests, fetched page by page and shown in a pull-to-refresh list. initView
 * inflates the list without attaching it and sends the first request. onTextSuccess then either
 * swaps the list into the service_root frame or replaces the frame with an empty-state view.
 * Requests tagged REQUEST_CODE_NOTI (first load, pull-down, return with RESULT_OK) reset the rows,
 * while REQUEST_CODE_MESSAGE_UP (last row reached) appends the next page. page, canUpPullRefresh
 * and isRefresh carry the paging state between these calls, and the inner ServiceAdapter reads the
 * myService field directly.
 */
package com.quanotra.skxwy.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.ServiceImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceBean;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CustomerServiceActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener{

	public static final int REQUEST_CODE_NOTI = 0;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * True when the last page had at least 10 items, which is taken to mean another page may
	 * exist; onLastItemVisible loads more only while it is set.
	 */
	private boolean canUpPullRefresh;
	private AsyncHttpClient mClient;
	private LayoutInflater mInflater;
	/**
	 * Frame that holds either the list or the empty-state view; it is cleared before each swap so
	 * only one of them shows.
	 */
	private FrameLayout mRootView;
	/**
	 * Sent as simpleParam on every list request; nothing shown here changes it from "0".
	 */
	private String type = "0";
	private ServiceAdapter serviceAdapter;
	/**
	 * Stays true until the first non-empty NOTI reply, which creates the adapter and attaches the
	 * list.
	 */
	private boolean isFirstRequest = true;
	private static final int REQUEST_CODE_MESSAGE_UP = 1;
	/**
	 * Current rows: a NOTI reply replaces the reference and a MESSAGE_UP reply appends to it. The
	 * adapter reads this field on each call, so a replaced list shows after notifyDataSetChanged.
	 */
	private List<ServiceBean> myService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		initView();
	}
	
	
	private void initView(){
		((TextView) findViewById(R.id.id_title_center)).setText("客户服务");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$ImageView(R.id.iv_history_image).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_history_image).setOnClickListener(this);
		$ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_add_image).setOnClickListener(this);
		if(mRootView == null){
			mRootView = (FrameLayout)findViewById(R.id.service_root);
		}
		// Inflated with no parent, so it is not on screen until a non-empty reply adds it to
		// mRootView.
		mPullToRefreshListView = (PullToRefreshListView)  mInflater.inflate(R.layout.fragment_refersh_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		registerForContextMenu(mPullToRefreshListView.getRefreshableView());
		isFirstRequest = true;
		// REQUEST_CODE_MESSAGE_UP equals 1, so this asks for page 1 and tags the reply as
		// REQUEST_CODE_NOTI, which is a full replace.
		sendRequest(REQUEST_CODE_MESSAGE_UP, REQUEST_CODE_NOTI);
	}
	
	public void refresh(){
		sendRequest(REQUEST_CODE_MESSAGE_UP, REQUEST_CODE_NOTI);
	}
	
	/**
	 * code is the page number sent. actionType is handed to TextHandler and comes back as `what`
	 * in onTextSuccess.
	 * REQUEST_CODE_NOTI replaces the list and REQUEST_CODE_MESSAGE_UP appends to it.
	 */
	public void sendRequest(int code, int actionType){
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if(APPCache.user!=null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		params.put("page", code);
		params.put("simpleParam", type);
		mClient.post("https://www.property-app.example/rest/wy/sr/getSrList", params, new TextHandler(actionType, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.iv_history_image:
			Intent intent = new Intent(this, SeviceHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_add_image:
			Intent intent2 = new Intent(this, AddServiceActivity.class);
			startActivityForResult(intent2, 11);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onLastItemVisible() {
		if (canUpPullRefresh) {
			// The pre-increment moves page before the call: from 1, the first load-more sends page
			// 2 and the next sends 3.
			sendRequest(++page, REQUEST_CODE_MESSAGE_UP);
		} else {
			showShortToast("没有更多内容了");
		}
	}

	/**
	 * isRefresh blocks overlapping pulls. It is cleared when a refresh starts and set again when
	 * a REQUEST_CODE_NOTI response succeeds or fails.
	 */
	boolean isRefresh = true;
	int page = 1;
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isRefresh) {
			String label = DateUtils.formatDateTime(this,
			System.currentTimeMillis(),
			DateUtils.FORMAT_SHOW_TIME
			| DateUtils.FORMAT_SHOW_DATE
			| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Starting again from page 1, so later load-more calls count up from here.
			page = 1;
			sendRequest(page, REQUEST_CODE_NOTI);
			isRefresh = false;
		}
	}
	
	@Override
	public void onTextFailure(int what, Header[] headers, String content, Throwable error) {
		super.onTextFailure(what, headers, content, error);
		// Only a failed NOTI re-enables pulling and stops the refresh indicator; a failed append
		// leaves the rows as they are.
		if (what == REQUEST_CODE_NOTI) {
			isRefresh = true;
			mPullToRefreshListView.onRefreshComplete();
		}
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int what, Header[] headers, String t) {
		super.onTextSuccess(what, headers, t);
		dismissProgressDialog();
		System.out.println(t);
		Gson gson = new Gson();
		// Both request kinds share the ResultList shape, so the reply is parsed once before
		// branching on what.
		ResultList<ServiceBean>	mList =gson.fromJson(t, new TypeToken<ResultList<ServiceBean>>(){}.getType());
		if (what == REQUEST_CODE_NOTI) {
			isRefresh = true;
			mPullToRefreshListView.onRefreshComplete();
			if(mList.getResultCode() == 1){
				myService = mList.getResultList();
				// Ten is the cutoff: 10 or more items keeps load-more on, 1 to 9 turns it off, and
				// 0 puts the empty view in the frame instead.
				if (myService.size() >= 10) {
					canUpPullRefresh = true;
				} else if (myService.size() == 0) {
					View view = mInflater.inflate(R.layout.no_content, mRootView, false);
					((TextView) view.findViewById(R.id.tv_no_content)).setText("暂无服务项");
					mRootView.removeAllViews();
					mRootView.addView(view);
				} else {
					canUpPullRefresh = false;
				}
				// The first non-empty reply builds the adapter; later ones only notify it, since
				// it already reads myService.
				if (isFirstRequest && myService.size() > 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					serviceAdapter = new ServiceAdapter();
					mPullToRefreshListView.setAdapter(serviceAdapter);
					isFirstRequest = false;
				} else if (myService.size() > 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					serviceAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			}else if(-3==mList.getResultCode()){
				// A resultCode of -3 sends an ACTION_LINKLIST broadcast with tab set to close for
				// a receiver elsewhere to handle; this screen stays open.
				Intent newTab = new Intent("ACTION_LINKLIST");
				newTab.putExtra("tab", "close");
				sendBroadcast(newTab);
			}else{
				showShortToast(mList.getResultMsg());
			}
			
		}else if(what == REQUEST_CODE_MESSAGE_UP){
			if(mList.getResultCode() == 1){
				List<ServiceBean> new_service_list = mList.getResultList();
				// New rows go onto the same list the adapter reads, so notifyDataSetChanged shows
				// them below the existing ones.
				myService.addAll(new_service_list);
				// Same 10-item rule as a reload: for example, a page of 4 items ends paging.
				if (new_service_list.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					canUpPullRefresh = false;
				}
				serviceAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			}else if(-3==mList.getResultCode()){
				Intent newTab = new Intent("ACTION_LINKLIST");
				newTab.putExtra("tab", "close");
				sendBroadcast(newTab);
			}else{
				showShortToast(mList.getResultMsg());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so a RESULT_OK from the add screen (started with 11) or any
		// other screen reloads from page 1 through onRefresh. That call does nothing while a
		// refresh is already running.
		if(resultCode == RESULT_OK){
			if(mPullToRefreshListView != null)
				onRefresh(mPullToRefreshListView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Keeps no data of its own: every call reads myService from the activity, so it sees whichever
	 * list that field currently holds.
	 */
	private class ServiceAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myService.size();
		}

		@Override
		public ServiceBean getItem(int position) {
			return myService.get(position);
		}

		@Override
		public long getItemId(int position) {
			return myService.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the holder kept in the view's tag spares repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CustomerServiceActivity.this,
						R.layout.item_customer_service, null);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ServiceBean item = getItem(position);
			holder.tv_type.setText(item.getSrItemName());
			holder.tv_time.setText(item.getOrderInfo().getCreateTime());
			holder.tv_status.setText(item.getOrderInfo().getStatusName());
			holder.tv_address.setText(item.getOrderInfo().getAssetId());
			holder.tv_content.setText(item.getOrderInfo().getOrderReqMsg());
			// Visibility is set in both branches because a recycled row keeps the state left by
			// its previous item.
			if(TextUtils.isEmpty(item.getOrderInfo().getOrderReqMsg()))
				holder.tv_content.setVisibility(View.GONE);
			else
				holder.tv_content.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(item.getOrderInfo().getAssetId()))
				holder.tv_address.setVisibility(View.GONE);
			else
				holder.tv_address.setVisibility(View.VISIBLE);
			if(item.getReqImgs() == null || item.getReqImgs().size()==0)
				holder.gv_image.setVisibility(View.GONE);
			else{
				holder.gv_image.setVisibility(View.VISIBLE);
				// A new image adapter on each bind, so a recycled grid never shows the previous
				// item's images.
				ServiceImageAdapter adapter = new ServiceImageAdapter(item.getReqImgs(), CustomerServiceActivity.this);
				holder.gv_image.setAdapter(adapter);
			}
			// A fresh listener on each bind; it opens the detail screen without passing the tapped
			// item.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CustomerServiceActivity.this, ServiceDetailsActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}


	}

	class ViewHolder {
		TextView tv_type, tv_time, tv_status, tv_address, tv_content;
		GridView gv_image;
	}
}
