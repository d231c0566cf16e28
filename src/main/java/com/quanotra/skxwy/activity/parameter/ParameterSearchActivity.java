/*
 * Searches the equipment list of the stored community and shows it in a pull-to-refresh list, one
 * page per request. The search button or a pull-down requests page 1 and replaces the list, while
 * a pull-up asks for the next page and appends to it. Both go through sendRequest and come back to
 * onTextSuccess, where the request type tells the two apart. The flags isRefresh and canUp, set
 * from each response, decide whether the next pull-down or pull-up sends anything at all. Tapping
 * a row opens the equipment detail screen for that item.
 */
package com.quanotra.skxwy.activity.parameter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ParameterSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request types passed to TextHandler and echoed back to onTextSuccess: 0 replaces the list
	 * with page 1, and 1 appends a further page.
	 */
	protected static final int REQUEST_DOWN_CODE_NOTI = 0;
	private static final int REQUEST_UP_CODE_NOTI = 1;

	private PullToRefreshScrollView pull_refresh_scrollview; // 刷新
	private View noContent;
	/**
	 * Becomes true only after a replace response arrives and is cleared by each pull-down, so a
	 * pull-down reloads at most once per response and does nothing before the first search.
	 */
	private boolean isRefresh;
	/**
	 * True when the last replace page held 10 or more items, which is taken as a sign that another
	 * page may exist.
	 */
	private boolean canUp;

	private EditText et_search;
	private TextView btn_searcher;
	private ListView lv_list;

	/**
	 * Last page requested; it is reset to 1 for each search and pull-down reload and raised by one
	 * for each pull-up.
	 */
	private int page = 1;
	private List<CheckWork> mWorkList;
	private AssestChoose mAssest;
	private ParameterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter_search);
		// The first stored AssestChoose whose type is AppWyOB supplies the community id that
		// filters every search request.
		List<AssestChoose> list = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if( list != null && list.size() != 0){
			mAssest = list.get(0);
		}
		initView();
	}

	private void initView() {
		((TextView)findViewById(R.id.id_title_center)).setText("设备台账");
		((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		btn_searcher = $TextView(R.id.btn_searcher);
		btn_searcher.setOnClickListener(this);

		lv_list = $ListView(R.id.lv_list);
		// The empty-list view is added to ll_main once here and afterwards only shown or hidden
		// through its visibility.
		noContent = View.inflate(this, R.layout.no_content, null);
		$LinearLayout(R.id.ll_main).addView(noContent);
		noContent.setVisibility(View.GONE);

		et_search = $EditText(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// Focusing the search field reveals the search button; nothing here hides it again.
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_searcher.setVisibility(View.VISIBLE);
				}
			}
		});

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// BOTH enables the pull-down and pull-up gestures, each handled by the listener below.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (isRefresh) {
					page = 1;
					sendRequest(page, REQUEST_DOWN_CODE_NOTI);
				} else {
					pull_refresh_scrollview.onRefreshComplete();
				}
				// Cleared whether or not a request went out, so a second pull-down waits until a
				// replace response sets the flag again.
				isRefresh = false;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (canUp) {
					// The page is raised before the request is sent; for example, after a full
					// first page of 10 items the pull-up asks for page 2.
					page++;
					sendRequest(page, REQUEST_UP_CODE_NOTI);
				} else {
					showShortToast("没有更多内容了");
					pull_refresh_scrollview.onRefreshComplete();
				}
			}
		});

		$Button(R.id.btn_to_null).setOnClickListener(this);
	}

	private void sendRequest(int page, final int requestType) {
		// The token, the page number and a JSON object of filters are added on top of the base
		// params: the community id, status sent as an empty string, and the trimmed search text as
		// obMatch.
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		JsonParam tParam = new JsonParam();
		tParam.put("xqId", mAssest.getXqId());
		tParam.put("status", "");
		tParam.put("obMatch", et_search.getText().toString().trim());
		params.put("simpleArgs", tParam);
		HttpClientUtils.newClient().post("https://api.example/rest/om/workPlan/getObList", params, new TextHandler(requestType, this));
	}

	@Override
	public void onTextSuccess(int requestType, Header[] headers, String response) {
		super.onTextSuccess(requestType, headers, response);
		// The whole response is parsed as a ResultList of CheckWork before the request type is
		// checked; the result code then picks success, the close broadcast or an error toast.
		ResultList<CheckWork> mList = new Gson().fromJson(response, new TypeToken<ResultList<CheckWork>>() {
		}.getType());
		switch (requestType) {
		case REQUEST_DOWN_CODE_NOTI:
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			// A replace builds a new adapter over the fresh list. With 10 or more rows, canUp is
			// set so a pull-up may fetch more; with 7 rows paging stops, and with 0 rows the empty
			// view shows.
			if (mList.getResultCode() == 1) {
				mWorkList = mList.getResultList();
				adapter = new ParameterAdapter();
				lv_list.setAdapter(adapter);
				if( mWorkList == null || mWorkList.size() < 10){
					canUp = false;
				}else{
					canUp = true;
				}
				if(mWorkList == null || mWorkList.size() == 0){
					noContent.setVisibility(View.VISIBLE);
				}else{
					noContent.setVisibility(View.GONE);
				}
			}else if (-3 == mList.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else {
				showShortToast(mList.getResultMsg());
			}
			break;
		case REQUEST_UP_CODE_NOTI:
			pull_refresh_scrollview.onRefreshComplete();
			if (mList.getResultCode() == 1) {
				List<CheckWork> tList = mList.getResultList();
				// Appends into the same list the adapter already reads, so notifying the adapter
				// is enough to show the new rows.
				mWorkList.addAll(tList);
				if( adapter != null){
					adapter.notifyDataSetChanged();
				}
				// A short page ends paging: if page 2 returns 4 rows, canUp becomes false and the
				// next pull-up only shows a toast.
				if( tList.size() < 10){
					canUp = false;
				}
			}else if (-3 == mList.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			}else {
				showShortToast(mList.getResultMsg());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_searcher:
			// Request type 0 equals REQUEST_DOWN_CODE_NOTI, so this response replaces the list
			// instead of appending; a new search therefore starts at the first page.
			page = 1;
			sendRequest(page, 0);
			break;
		case R.id.btn_to_null:
			et_search.setText("");
			break;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private TextView tv_name;
		private TextView tv_position;
		private LinearLayout ll_status;
		private ImageView iv_status;
		private TextView tv_status;
	}

	/**
	 * Reads mWorkList directly, so it shows the list that onTextSuccess last replaced or appended
	 * to once it is notified or set again.
	 */
	public class ParameterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWorkList == null ? 0 : mWorkList.size();
		}

		@Override
		public CheckWork getItem(int position) {
			return mWorkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// cached in that view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				v = View.inflate(ParameterSearchActivity.this, R.layout.item_parameter_list, null);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				holder.tv_position = (TextView) v.findViewById(R.id.tv_position);
				holder.ll_status = (LinearLayout) v.findViewById(R.id.ll_status);
				holder.iv_status = (ImageView) v.findViewById(R.id.iv_status);
				holder.tv_status = (TextView) v.findViewById(R.id.tv_status);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			final CheckWork work = getItem(position);
			holder.tv_name.setText(work.getObName());
			holder.tv_position.setText(work.getObPosition());
			// Status 1 hides the status area; statuses 2, 3 and 4 each show it with their own
			// label, icon and text color.
			if ("1".equals(work.getStatus())) {
				holder.ll_status.setVisibility(View.GONE);
			} else if ("2".equals(work.getStatus())) {
				holder.ll_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("异常");
				holder.iv_status.setImageResource(R.drawable.icon_param_abnormal);
				holder.tv_status.setTextColor(Color.parseColor("#f8a824"));
			} else if ("3".equals(work.getStatus())) {
				holder.ll_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("停机");
				holder.iv_status.setImageResource(R.drawable.icon_disabled);
				holder.tv_status.setTextColor(Color.parseColor("#38adff"));
			} else if ("4".equals(work.getStatus())) {
				holder.ll_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("报废");
				holder.iv_status.setImageResource(R.drawable.icon_useless);
				holder.tv_status.setTextColor(Color.parseColor("#f26d7d"));
			}

			// A new listener is set on every bind so that a recycled row opens the item it now
			// shows, passing order 2 and that item's obId.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ParameterSearchActivity.this,CheckeEquipmentInfoActivity.class);
					intent.putExtra("order", "2");
					intent.putExtra("obId", work.getObId());
					startActivity(intent);
				}
			});
			return v;
		}

	}
}
