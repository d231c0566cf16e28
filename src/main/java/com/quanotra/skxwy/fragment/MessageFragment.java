package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.HistoryMessageActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.entity.ApproveMsg;
import com.quanotra.skxwy.entity.Message;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.Constant;
import com.quanotra.skxwy.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页第一个标签：未读消息列表（下拉刷新、上拉加载下一页），标题栏右边进入历史消息。
 * 点击一条消息交给 MainActivity.getuiMessage，和推送一样按 sceneType 打开对应界面并标记已读
 * （不认识的类型弹出内容，点“已读”再标记）；标记成功后 MainActivity 调 refresh 刷新本列表。
 */
public class MessageFragment extends BaseFragmet implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {

	private static final int REQUEST_CODE_MESSAGE = 0;
	private static final int REQUEST_CODE_MESSAGE_UP = 1;

	/** 有对应界面的消息类型（与 MainActivity.getuiMessage 的路由一致），显示“查看详情” */
	private static final Set<String> DETAIL_TYPES = new HashSet<String>(Arrays.asList(
			"OaNotifyQues", "WorkFlowToDo", "CustNotifyPublish", "OaNotify", "PubTaskDeadlineMsg",
			"PubTaskSubmit", "PubTaskRevoke", "PubTaskAppoint", "PubTaskFinish", "SrFinish",
			"SrOverrule", "SrHandler", "StaffSrMsg", "SrComplaintUp", "PraiseReport",
			"ServiceRemarkMsg", "WorkFlowEnd", "WorkFlowCc", "OaNotifyTest"));
	/** 待办类消息用“待处理”图标，其余用“已完成”图标（同历史消息） */
	private static final Set<String> WAIT_TYPES = new HashSet<String>(Arrays.asList(
			"SrHandler", "SrOverrule", "PubTaskAppoint", "PubTaskSubmit", "WorkFlowToDo",
			"WorkFlowUrge", "GoodsDelive", "OaHtExf", "OaHtFee", "CustZxCheckApply",
			"ArAdjustRevokeBefore", "HrContract", "HrZhuanZheng", "QaCheckProblemFinish",
			"QaCheckProblemNoPass", "QualityCheck"));

	private Activity mContext;
	private LayoutInflater mInflater;
	private View mView;
	private FrameLayout mRootView;
	private PullToRefreshListView mPullToRefreshListView;
	private View mNoContentView;
	private MessageAdapter adapter;
	private final Gson gson = new Gson();

	/** 列表显示用的消息 */
	private final List<Message> messageList = new ArrayList<Message>();
	/** 同一批消息（下标一一对应），带 msgId，点击时交给推送路由 */
	private final List<ApproveMsg> routeList = new ArrayList<ApproveMsg>();
	private int page = 1;
	/** 下拉刷新的闸门：发出第一页请求时关，收到答复或失败时开 */
	private boolean isRefresh = true;
	private boolean canUpPullRefresh;

	/**
	 * 标记已读后刷新列表（BaseActivity 发 GETUI_MESSAGE，tab 为 message）。
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "message".equals(intent.getStringExtra("tab"))) {
				refresh();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mInflater = getActivity().getLayoutInflater();
		IntentFilter filter = new IntentFilter("GETUI_MESSAGE");
		// 只收本应用内的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_message, null);
			$TextView(mView, R.id.id_title_center).setText("消息");
			// 首页标签，没有返回
			$RelativeLayout(mView, R.id.id_title_left).setVisibility(View.GONE);
			TextView tv_title_ringht = $TextView(mView, R.id.tv_title_ringht);
			tv_title_ringht.setVisibility(View.VISIBLE);
			tv_title_ringht.setText("历史消息");
			$RelativeLayout(mView, R.id.id_title_ringht).setOnClickListener(this);

			mRootView = (FrameLayout) mView.findViewById(R.id.message_root);
			mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			ListView lv = mPullToRefreshListView.getRefreshableView();
			lv.setDividerHeight(DensityUtils.dip2px(mContext, 12.0F));
			adapter = new MessageAdapter();
			mPullToRefreshListView.setAdapter(adapter);
			mRootView.addView(mPullToRefreshListView);

			mNoContentView = mInflater.inflate(R.layout.no_content, mRootView, false);
			$TextView(mNoContentView, R.id.tv_no_content).setText("暂无新消息");
			// 空页面也能刷新
			mNoContentView.setOnClickListener(this);
		}
		// 第一次显示和每次切回本标签都取第一页
		refresh();
		// 缓存的 View 可能还挂在上一次的容器上，返回前先取下
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * 重新取第一页，替换整个列表（MainActivity 标记已读成功后调用）。
	 */
	public void refresh() {
		if (mView == null || getActivity() == null) {
			return;
		}
		page = 1;
		sendRequest(page, REQUEST_CODE_MESSAGE);
	}

	private void sendRequest(int pageIndex, int requestCode) {
		// 未登录时不请求
		if (APPCache.user == null) {
			mPullToRefreshListView.onRefreshComplete();
			isRefresh = true;
			return;
		}
		if (requestCode == REQUEST_CODE_MESSAGE) {
			isRefresh = false;
		}
		RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", pageIndex);
		HttpClientUtils.newClient().post(Constant.MESSAGE_UNREAD_GET_LIST_URL, params,
				new TextHandler(requestCode, this));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isRefresh) {
			String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refresh();
		} else {
			refreshView.onRefreshComplete();
		}
	}

	@Override
	public void onLastItemVisible() {
		// 上一页满 10 条才取下一页
		if (canUpPullRefresh) {
			canUpPullRefresh = false;
			sendRequest(page + 1, REQUEST_CODE_MESSAGE_UP);
		} else if (!messageList.isEmpty()) {
			showShortToast("没有更多内容了");
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String response) {
		super.onTextSuccess(requestCode, headers, response);
		if (mView == null || getActivity() == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_MESSAGE) {
			isRefresh = true;
		}
		mPullToRefreshListView.onRefreshComplete();
		ResultList<Message> shown;
		ResultList<ApproveMsg> routes;
		try {
			shown = gson.fromJson(response, new TypeToken<ResultList<Message>>() {
			}.getType());
			routes = gson.fromJson(response, new TypeToken<ResultList<ApproveMsg>>() {
			}.getType());
		} catch (RuntimeException e) {
			showShortToast("加载失败");
			return;
		}
		if (shown == null || routes == null) {
			showShortToast("加载失败");
			return;
		}
		if (shown.getResultCode() == 1) {
			List<Message> pageShown = shown.getResultList() == null ? new ArrayList<Message>() : shown.getResultList();
			List<ApproveMsg> pageRoutes = routes.getResultList() == null ? new ArrayList<ApproveMsg>() : routes.getResultList();
			if (requestCode == REQUEST_CODE_MESSAGE) {
				page = 1;
				messageList.clear();
				routeList.clear();
			} else {
				page++;
			}
			messageList.addAll(pageShown);
			routeList.addAll(pageRoutes);
			canUpPullRefresh = pageShown.size() >= Constant.pageSize;
			adapter.notifyDataSetChanged();
			showList(!messageList.isEmpty());
		} else if (-3 == shown.getResultCode()) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			mContext.sendBroadcast(intent);
		} else {
			if (requestCode == REQUEST_CODE_MESSAGE_UP) {
				canUpPullRefresh = true;
			}
			showShortToast(shown.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String message, Throwable error) {
		super.onTextFailure(requestCode, headers, message, error);
		if (mView == null || getActivity() == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_MESSAGE) {
			isRefresh = true;
		} else {
			canUpPullRefresh = true;
		}
		mPullToRefreshListView.onRefreshComplete();
		showShortToast("加载失败");
	}

	/** 有消息时显示列表，没有时换成空页面 */
	private void showList(boolean hasData) {
		View want = hasData ? mPullToRefreshListView : mNoContentView;
		if (want.getParent() != mRootView) {
			mRootView.removeAllViews();
			mRootView.addView(want);
		}
	}

	/** 把消息交给首页的推送路由：打开对应界面并标记已读 */
	private void openMessage(int position) {
		if (position < 0 || position >= routeList.size()) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).getuiMessage(gson.toJson(routeList.get(position)));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mNoContentView) {
			refresh();
			return;
		}
		switch (v.getId()) {
		case R.id.id_title_ringht:
			startActivity(new Intent(mContext, HistoryMessageActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mContext.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
	}

	class ViewHolder {
		private TextView message_title;
		private TextView message_time;
		private ImageView message_type;
		private TextView message_details;
		private ImageView iv_type;
		private LinearLayout ll_display_details;
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Message getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
				holder.message_title = (TextView) convertView.findViewById(R.id.message_title);
				holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
				holder.message_type = (ImageView) convertView.findViewById(R.id.message_type);
				holder.message_details = (TextView) convertView.findViewById(R.id.message_details);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.ll_display_details = (LinearLayout) convertView.findViewById(R.id.ll_display_details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Message message = getItem(position);
			holder.message_title.setText(message.getSceneTypeName());
			holder.message_time.setText(message.getArriveDate());
			holder.message_type.setVisibility("紧急".equals(message.getMsgPriorName()) ? View.VISIBLE : View.GONE);
			holder.message_details.setText(message.getPushContent());
			holder.iv_type.setImageResource(WAIT_TYPES.contains(message.getSceneType())
					? R.drawable.icon_wait : R.drawable.icon_over);
			holder.ll_display_details.setVisibility(DETAIL_TYPES.contains(message.getSceneType())
					? View.VISIBLE : View.GONE);
			// 每一条都可点：有界面的打开界面，其余弹出内容标记已读
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMessage(position);
				}
			});
			return convertView;
		}
	}
}
