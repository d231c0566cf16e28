/*
 * Shows a paged list of release records loaded from the server and filtered by the xqId and type
 * from the fragment arguments. Every load goes through sendRequest. Its reply comes back to
 * onTextSuccess or onTextFailure, which update the shared releaseList, the page counter and the
 * two paging flags, then refresh the adapter and switch the empty-content panel. Pull-down,
 * onRefresh, refresh and an OK activity result reload page 1, while pull-up and onLastItemVisible
 * ask for the next page only while canUpPullRefresh is true.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.release.AddReleaseActivity;
import com.quanotra.skxwy.activity.release.ReleaseDetailActivity;
import com.quanotra.skxwy.entity.Release;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.framework.view.ListViewForScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Fragment
 */
public class ReleaseFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	private View mView;
	private LinearLayout ll_no_content;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private ListViewForScrollView lv_list;
	/**
	 * Holds every page loaded since the last page-1 load and backs ReleaseAdapter directly, so
	 * each change must be followed by notifyDataSetChanged.
	 */
	private List<Release> releaseList = new ArrayList<Release>();
	private ReleaseAdapter releaseAdapter;
	private static final int REQUEST_CODE_RELEASE = 0;
	/**
	 * Sent as the status filter in every request, next to xqId; both are read again from the
	 * arguments on each onCreateView, and refresh can replace xqId.
	 */
	String type;
	String xqId;
	/**
	 * Set false when a request is sent and true again when its reply or failure arrives, so a
	 * pull-down during an outstanding request only ends the refresh animation instead of sending
	 * again.
	 */
	boolean isRefresh = true;
	/**
	 * Turned off when a page comes back with fewer than 10 items or none, which blocks further
	 * next-page loads; any page of 10 or more turns it back on.
	 */
	private boolean canUpPullRefresh = true;
	/**
	 * Number of the most recent page requested; onTextSuccess reads it to decide between replacing
	 * and appending.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		type = bundle.getString("type");
		xqId = bundle.getString("xqId");
		// Inflation, adapter setup and the first page-1 request happen only on the first call;
		// later calls reuse the cached view and its loaded rows.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_release, null);
			ll_no_content = $LinearLayout(mView, R.id.ll_no_content);
			lv_list = (ListViewForScrollView) mView.findViewById(R.id.lv_list);
			releaseAdapter = new ReleaseAdapter();
			lv_list.setAdapter(releaseAdapter);
			$TextView(mView, R.id.tv_no_content).setText("暂无物品放行");
			sendRequest(page);
		}
		// A reused view may still sit in the container of an earlier creation, and a view that
		// already has a parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (isRefresh) {
                    page = 1;
                    sendRequest(page);
                } else {
                	pull_refresh_scrollview.onRefreshComplete();
                }
                isRefresh = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (canUpPullRefresh) {
                    // Advanced before sending so onTextSuccess sees a page above 1 and appends;
                    // onTextFailure steps it back if the load fails.
                    page++;
                    sendRequest(page);
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh_scrollview.onRefreshComplete();
                    isRefresh = true;
                }
            }

        });
		return mView;
	}

	@Override
	protected void onFirstUserVisible() {

	}

	/**
	 * Switches the xqId filter and reloads from page 1; the old rows are cleared only once that
	 * reply succeeds.
	 */
	public void refresh(String xqId){
		page=1;
		this.xqId = xqId;
		sendRequest(1);
	}
	
	public void sendRequest(int page) {
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		// The token is added only when a user is cached; otherwise the request goes out without
		// it.
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		params.put("page", page);
		JsonParam param = new JsonParam();
		param.put("xqId", xqId);
		param.put("status", type);
		params.put("simpleArgs", param);
		// TextHandler hands the reply back to this fragment's onTextSuccess or onTextFailure with
		// REQUEST_CODE_RELEASE as the request code.
		HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/sr/release/getReleaseList", params,
				new TextHandler(REQUEST_CODE_RELEASE, this));
		isRefresh = false;
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Undoes the increment of a failed next-page load so the next pull-up asks for the same
		// page again; a failed page 3 leaves page at 2, and page 1 is never lowered.
		if (page > 1) {
			page--;
		}
		isRefresh = true;
		pull_refresh_scrollview.onRefreshComplete();
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseText) {
		super.onTextSuccess(requestCode, headers, responseText);
		ResultList result;
		Gson gson = new Gson();
		// When httpRequest returns false the method stops here and the body is not parsed.
		if (!httpRequest(gson, responseText)) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_RELEASE:
			result = gson.fromJson(responseText,
					new TypeToken<ResultList<Release>>() {
					}.getType());
			isRefresh = true;
			pull_refresh_scrollview.onRefreshComplete();
			if (result.getResultCode() == 1) {
				// Page 1 replaces the list; later pages are appended.
				if (page == 1) {
					releaseList.clear();
				}
				// A page shorter than 10 items counts as the last one: 7 items on page 3 stops
				// paging, while exactly 10 keeps it on.
				if(result.getResultList()==null||result.getResultList().size()<10)
					canUpPullRefresh = false;
				else
					canUpPullRefresh = true;
				if(result.getResultList()!=null)
					releaseList.addAll(result.getResultList());
				if(releaseAdapter!=null){
					releaseAdapter.notifyDataSetChanged();
				}else{
					releaseAdapter=new ReleaseAdapter();
				}
				// The empty panel depends on the whole accumulated list, so an empty later page
				// still leaves the earlier rows visible.
				if(releaseList.size()==0){
					ll_no_content.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}else{
					ll_no_content.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
				}
			}else if(-3==result.getResultCode()){
				Intent intent=new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				getActivity().sendBroadcast(intent);
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		// Same paging rule as pull-up, except that no onRefreshComplete call is made here.
		if(canUpPullRefresh){
			page++;
			sendRequest(page);
			isRefresh = false;
		}else{
			showShortToast("没有更多内容了");
			isRefresh = true;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		sendRequest(1);
	}
	
	private class ReleaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return releaseList.size();
		}

		@Override
		public Release getItem(int position) {
			return releaseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return releaseList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_release, null);
				holder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
				holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Release release = releaseList.get(position);
			// Room, type and status text come from transMap, while the colour is chosen from the
			// raw status code, so getStatus must not be null whenever transMap is present.
			if(release.getTransMap()!=null){
				holder.tv_room.setText(release.getTransMap().getBdunit()+"-"+release.getTransMap().getRoomId());
				holder.tv_type.setText(release.getTransMap().getReleaseType());
				holder.tv_status.setText(release.getTransMap().getStatus());
				if(release.getStatus().equals("2"))
					holder.tv_status.setTextColor(Color.RED);
				else if(release.getStatus().equals("4"))
					holder.tv_status.setTextColor(Color.BLUE);
				else if(release.getStatus().equals("1")||release.getStatus().equals("3"))
					holder.tv_status.setTextColor(Color.GREEN);
				else
					holder.tv_status.setTextColor(Color.parseColor("#777777"));
			}
			holder.tv_name.setText(release.getCustName());
			holder.tv_phone.setText(release.getCustTel());
			holder.tv_time.setText("计划出门日期"+release.getReleaseDate());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// Status 1 or 3 opens AddReleaseActivity in modify mode with the record's id
					// and number; any other status opens ReleaseDetailActivity with the id alone.
					if(release.getStatus().equals("1") || release.getStatus().equals("3")){
						intent = new Intent(getActivity(),AddReleaseActivity.class);
						intent.putExtra("type", "modify");
						intent.putExtra("id", release.getReleaseId());
						intent.putExtra("no", release.getReleaseNo());
					}else{
						intent = new Intent(getActivity(),ReleaseDetailActivity.class);
						intent.putExtra("id", release.getReleaseId());
					}
					// The request is started on the host activity with code 12, not on this
					// fragment.
					getActivity().startActivityForResult(intent, 12);
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		private TextView tv_room;
		private TextView tv_status;
		private TextView tv_type;
		private TextView tv_name;
		private TextView tv_phone;
		private TextView tv_time;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// An OK result reloads page 1 whatever the request code.
    	if(resultCode==Activity.RESULT_OK){
    		page=1;
    		sendRequest(1);
    	}
    }
	
}
