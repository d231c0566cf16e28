/*
 * Lists the user's collected knowledge entries, fetched page by page from the server, and lets a
 * long press remove one from the collection. onCreateView requests page 1, and TextHandler passes
 * each reply back to onTextSuccess with the request code that was sent. That code picks the
 * branch: a first-page load, a removal result or an appended page. The fields mKnowList, page,
 * canUpPullRefresh and isRefresh are shared between those branches and the scroll and refresh
 * callbacks. Local LitePal Know records mirror the collected state in isCollec. The type value "1"
 * or "0" does not change the request; it only changes the dialog text, the click extras and
 * whether confirming a delete sends anything.
 */
package com.quanotra.skxwy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.konwledge.KnowledgeActivity;
import com.quanotra.skxwy.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.skxwy.entity.Know;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowColllectFragment extends BaseFragmet implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Request codes given to TextHandler and matched in onTextSuccess. Each must be distinct.
	 */
	public static final int GET_COLLECT_KNOW_LIST_COSE = 0;
	private static final int CANCEL_COLLECT_KNOW_COSE = 1;
	private static final int REQUEST_CODE_KNOW_UP = 2;

	private KnowledgeActivity mContext;
	private AsyncHttpClient mClient;
	private MyAdapter adapter;
	private boolean canUpPullRefresh;
	private PullToRefreshListView mPullToRefreshListView;
	private List<Know> mKnowList;
	private boolean isFirstRequest = true;
	/**
	 * Blocks a second pull-down refresh until the first-page reply for the previous one arrives.
	 */
	boolean isRefresh = true;
	/**
	 * The last page requested for load-more. It starts at 1, rises in onLastItemVisible and is
	 * rolled back when a page request fails.
	 */
	int page = 1;
	private LayoutInflater mInflater;
	private LinearLayout ll_no_content; // 无内容
	private FrameLayout mRootView;
	private View mView;
	/**
	 * Row index chosen in the confirm dialog, read again when the removal reply arrives.
	 */
	private int deletePosition = 0;
	private String type;

	/**
	 * @param type
	 *            0.历史 1.收藏
	 */
	public KnowColllectFragment(String type) {
		this.type = type;
		// Kept in the arguments too, so a fragment that the system restores has its type.
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	public KnowColllectFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
		mContext = (KnowledgeActivity) getActivity();
		mClient = HttpClientUtils.newClient();
		mInflater = getActivity().getLayoutInflater();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is inflated once and reused when the view is recreated.
		if (mView == null) {
			mView = inflater
					.inflate(R.layout.fragment_menu_apply, null);
		}
		// A view can have only one parent, so the old container must release it before it is
		// returned again.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		// 需要判断当前是显示加载异常还是加载内容
		if (mRootView == null) {
			// Host frame whose single child is swapped between the pull-to-refresh list and the
			// no-content view.
			mRootView = (FrameLayout) mView.findViewById(R.id.message_root);
		}
		// A new list view is inflated each time and isFirstRequest and page are reset, so the
		// first reply attaches it and creates a fresh adapter, and load-more goes on from page 1.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list,
				null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView); // 注册上下文菜单
		isFirstRequest = true;
		page = 1;
		getCollection(1, GET_COLLECT_KNOW_LIST_COSE); // 获取收藏知识库列表
		return mView;
	}

	/**
	 * The confirm button sends a removal only when type is "1", and records the position first so
	 * the reply can find the row.
	 */
	private void showMessage(String message, final int position) {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提醒").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Know know = mKnowList.get(position);
						if ("1".equals(type)) { // 取消收藏
							deletePosition = position;
							collectKnow(know.getKnowId());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 收藏知识库
	 * 
	 * @param knowId -
	 *            知识库id
	 * @return: void
	 */
	public void collectKnow(String knowId) {
		// Shows a progress dialog that the CANCEL_COLLECT_KNOW_COSE branch dismisses first. The
		// request posts the id inside simpleArgs with type "0".
		mContext.showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp=new JsonParam();
		jp.put("type", "0");
		jp.put("id", knowId);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post(
				"https://www.appserver.example/rest/wy/know/collecKnow", params,
				new TextHandler(CANCEL_COLLECT_KNOW_COSE, this));
	}

	/**
	 * 获取知识库收藏列表
	 * 
	 * @param page
	 *            -页号
	 * @param requestCode
	 *            -返回码
	 * @return: void
	 */
	public void getCollection(int page, int requestCode) {
		// The reply code decides how the result is used: GET_COLLECT_KNOW_LIST_COSE replaces the
		// list, and REQUEST_CODE_KNOW_UP appends to it.
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		HttpClientUtils.newClient().post(
				"https://www.appserver.example/rest/wy/know/getCollecKnowList", params,
				new TextHandler(requestCode, this));
	}

	/**
	 * In every branch, resultCode 1 means success and -3 sends the ACTION_LINKLIST broadcast with
	 * tab "close". Any other code shows the server message.
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		List<Know> list;
		switch (requestCode) {
		case GET_COLLECT_KNOW_LIST_COSE: // 获取收藏列表数据
			// Re-arms onRefresh as soon as any first-page reply arrives, whether or not it
			// succeeded.
			isRefresh = true;
			ResultList<Know> resultList2 = gson.fromJson(responseString,
					new TypeToken<ResultList<Know>>() {
					}.getType());
			if (resultList2.getResultCode() == 1) {
				mKnowList = resultList2.getResultList();
				// Ten or more items count as a full page, so more may follow. For example, 10
				// items set canUpPullRefresh true and 7 set it false. An empty reply leaves the
				// flag as it was and shows the no-content view.
				if (mKnowList.size() >= 10) {
					canUpPullRefresh = true;
				} else if (mKnowList.size() == 0) {
					View noContentView = mInflater.inflate(R.layout.no_content, mRootView, false);
					TextView tv_no_content = $TextView(noContentView, R.id.tv_no_content);
					tv_no_content.setText("暂无收藏");
					mRootView.removeAllViews();
					mRootView.addView(noContentView);
				} else {
					canUpPullRefresh = false;
				}
				// The first non-empty reply attaches the list and creates the adapter. Later
				// replies reuse the adapter, which reads the mKnowList field on every call, so it
				// sees the newly assigned list after notifyDataSetChanged.
				if (isFirstRequest && mKnowList.size() > 0) {
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					adapter = new MyAdapter();
					mPullToRefreshListView.setAdapter(adapter);
					isFirstRequest = false;
				} else {
					if (mKnowList.size() > 0) {
						mRootView.removeAllViews();
						mRootView.addView(mPullToRefreshListView);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				}

				// Each locally stored Know gets isCollec "1" when its knowId appears in mKnowList
				// as just received. It gets "0" only when this page is the whole collection, since
				// an entry on a later page is still collected. Cost is history size times list size.
				if (mKnowList.size() > 0) {
					// 根据收藏情况，历史记录的收藏标识会改变
					List<Know> history = DataSupport.findAll(Know.class);
					for (Know know : history) {
						boolean flag = false;
						for (Know knows : mKnowList) { // 遍历收藏知识库列表
							if (know.getKnowId().equals(knows.getKnowId())) {
								flag = true;
							}
						}
						if (flag) {
							know.setIsCollec("1");
						} else if (!canUpPullRefresh) {
							know.setIsCollec("0");
						}
						// Writes each local record back by its id, including records whose flag
						// did not change.
						know.update(know.getId());
					}
				}
			} else if (-3 == resultList2.getResultCode()) {
				if (mContext != null) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			} else {
				showShortToast(resultList2.getResultMsg());
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		// The row removed is deletePosition, which showMessage set just before sending the
		// request.
		case CANCEL_COLLECT_KNOW_COSE: // 返回数据
			mContext.dismissProgressDialog();
			ResultList<Know> resultList = gson.fromJson(responseString,
					new TypeToken<ResultList<Know>>() {
					}.getType());
			if (resultList.getResultCode() == 1) {
				if (resultList.getResultCode() == 1) {
					// The entry is read before it is removed so its knowId is still available for
					// the local update below.
					Know know = mKnowList.get(deletePosition);
					showShortToast("删除成功");
					mKnowList.remove(deletePosition);
					if(mKnowList.size() == 0){
						// Once the last row is removed, the frame switches to the no-content view.
						mPullToRefreshListView.setVisibility(View.GONE);
						View noContentView = mInflater.inflate(R.layout.no_content, mRootView, false);
						TextView tv_no_content = $TextView(noContentView, R.id.tv_no_content);
						tv_no_content.setText("暂无收藏");
						mRootView.removeAllViews();
						mRootView.addView(noContentView);
					}
				    adapter.notifyDataSetChanged();
				    // 将收藏的知识库再知识库历史数据库置为未收藏
				    List<Know> list2 = DataSupport.where("knowid=?", know.getKnowId()).find(Know.class);
					if(list2 != null && list2.size() > 0){
						Know know2 = list2.get(0);
						know2.setIsCollec("0");
						know2.update(know2.getId());
					}
					// Signals the host activity's handler with message 0 after the local record
					// has been updated.
					mContext.mHandler.sendEmptyMessage(0);
				}
			} else if (-3 == resultList.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				getActivity().sendBroadcast(intent);
				// Unlike the other -3 branches, this one also finishes the host activity.
				getActivity().finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
			break;
		case REQUEST_CODE_KNOW_UP: // 上拉刷新——访问下一页
			ResultList<Know> resultList3 = gson.fromJson(responseString,
					new TypeToken<ResultList<Know>>() {
					}.getType());
			if (resultList3.getResultCode() == 1) {
				list = resultList3.getResultList();
				// Appends the new page to the shown list. canUpPullRefresh then depends only on
				// this page's size.
				mKnowList.addAll(list); // 知识库数据
				if (list.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					canUpPullRefresh = false;
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else if (-3 == resultList3.getResultCode()) {
				if (mContext != null) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			} else {
				showShortToast(resultList3.getResultMsg());
				// Undoes the increment from onLastItemVisible so the next scroll asks for the same
				// page again. For example, page goes 2 to 3, the request fails and page goes back
				// to 2, so the next attempt asks for 3 again.
				--page;
			}
			break;
		}
	}

	/**
	 * Checks the shown list, not the local table, before offering to clear.
	 */
	public void deletAllHistory() {
		if (mKnowList.size() > 0) {
			showDeleteMessage();
		} else {
			showShortToast("无历史记录");
		}
	}

	private void showDeleteMessage() {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提醒").setMessage("确定清空历史记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes every local Know row. The shown list and the server are left
						// unchanged.
						DataSupport.deleteAll(Know.class);
						showShortToast("删除成功");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onLastItemVisible() {
		// 当前pageIndex
		if (canUpPullRefresh) {
			// Increments before the request, so page always holds the number of the page just
			// asked for.
			++page;
			getCollection(page, REQUEST_CODE_KNOW_UP);
		} else {
			showShortToast("没有更多内容了");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isRefresh) {
			String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
					DateUtils.FORMAT_ABBREV_ALL);
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A refresh restarts paging from page 1, and the reply replaces mKnowList.
			page = 1;
			getCollection(page, GET_COLLECT_KNOW_LIST_COSE); // 访问第一页数据

			isRefresh = false;
		}
	}

	/**
	 * Reads mKnowList on every call instead of keeping its own copy.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKnowList.size();
		}

		@Override
		public Know getItem(int i) {
			return mKnowList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, because rows carry no stable key.
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView vh;
			if (convertView == null) {
				vh = new HolderView();
				convertView = View.inflate(getActivity(), R.layout.list_item, null);
				vh.tv_title = (TextView) convertView.findViewById(R.id.id_treenode_label); // 标题
				vh.view = convertView.findViewById(R.id.view);
				vh.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
				vh.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
				vh.iv_load = (ImageView) convertView.findViewById(R.id.iv_load);
				convertView.setTag(vh);
			} else {
				vh = (HolderView) convertView.getTag();
			}
			final Know mKnow = getItem(position);
			vh.tv_title.setText(mKnow.getKnowTitle());
			vh.tv_catalog_name.setText(mKnow.getCatalogName());
			// The divider is hidden on the last row only.
			if (position < mKnowList.size() - 1) {
				vh.view.setVisibility(View.VISIBLE);
			} else {
				vh.view.setVisibility(View.GONE);
			}
			vh.icon.setVisibility(View.GONE);
			// iv_load marks rows that have an article URL. Only those rows open content when
			// clicked.
			if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
				vh.iv_load.setVisibility(View.VISIBLE);
			} else {
				vh.iv_load.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
						Intent intent = new Intent(getActivity(),
								KnowledgeContentActivity.class);
						// A collection entry is always passed as collected. A history entry passes
						// its stored isCollec value.
						if ("1".equals(type)) {
							intent.putExtra("isCollec", "1");
						} else if ("0".equals(type)) {
							intent.putExtra("isCollec", mKnow.getIsCollec());
						}
						intent.putExtra("knowId", mKnow.getKnowId());
						intent.putExtra("title", mKnow.getKnowTitle());
						intent.putExtra("url", mKnow.getKnowUrl());
						// When type is "1", the entry is saved locally if no row with its knowId
						// exists yet, so opening it also records it locally.
						if ("1".equals(type)) {
							// 先查询数据中有无该知识库
							List<Know> list = DataSupport
									.where("knowid=?", mKnow.getKnowId())
									.find(Know.class);
							if (list == null || list.size() == 0) {
								mKnow.save();
							}
						}
						startActivity(intent);
					} else {
						showShortToast("无文章内容");
					}

				}
			});
			// position is captured when the row is bound, so the dialog targets the item shown at
			// that time.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if ("1".equals(type)) {
						showMessage("确定删除该条收藏吗？", position);
					} else {
						showMessage("确定删除该条历史记录吗？", position);
					}
					// Returning true consumes the long press so the row's click listener does not
					// also fire.
					return true;
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Row clicks are handled by the listeners that getView sets on each row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Row view references cached through setTag, so a recycled row skips findViewById.
	 */
	class HolderView {
		private TextView tv_title; // 主题
		private TextView tv_catalog_name; // 知识库名称
		private ImageView iv_load; // 文章链接标识
		private ImageView icon; // 展开按钮
		private View view; // 分割线
	}
}
