/*
 * Shows a paged list of already-read messages, fetched by POST with a page number and the user's
 * token, inside a pull-to-refresh list. Creation builds the views and calls onRefresh, which asks
 * for page 1 with REQUEST_CODE_MESSAGE, while reaching the last row asks for the next page with
 * REQUEST_CODE_MESSAGE_UP. Both replies arrive in onTextSuccess, which parses a ResultList of
 * Message, replaces or extends the shared messageList and sets canUpPullRefresh from the page
 * size. The adapter reads messageList directly, picking a status icon per scene type and, for some
 * types, a click handler that opens a matching detail screen.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.exam.ExamExplainActivity;
import com.quanotra.skxwy.activity.notify.NotifyDetailsActivity;
import com.quanotra.skxwy.activity.notify.QuestionnaireActivity;
import com.quanotra.skxwy.activity.service.ServiceDetailsActivity;
import com.quanotra.skxwy.activity.task.TaskDetailsActivity;
import com.quanotra.skxwy.entity.Message;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

/** 历史消息 **/
public class HistoryMessageActivity extends BaseActivity implements
		OnRefreshListener<ListView>, OnLastItemVisibleListener,
		OnItemClickListener, OnClickListener {

	/**
	 * Request codes handed to TextHandler and read back as requestType, so one callback can tell a
	 * first-page load (replace the list) from a load-more (append to it).
	 */
	private final static int REQUEST_CODE_MESSAGE = 0;
	private final static int REQUEST_CODE_MESSAGE_UP = 1;
	private AsyncHttpClient mClient;

	private LayoutInflater mInflater;
	private FrameLayout mRootView;
	private PullToRefreshListView mPullToRefreshListView;
	boolean isRefresh = true;
	/**
	 * Page number sent to the server, starting at 1. A refresh resets it to 1, a load-more raises
	 * it before sending, and a load-more answered with an error code lowers it again so the next
	 * attempt asks for the same page.
	 */
	private int page;
	private MessageAdapter adapter;
	/**
	 * True only after a successful page held at least 10 items; it starts false, so scrolling to
	 * the end before any reply shows the no-more toast.
	 */
	boolean canUpPullRefresh;
	/**
	 * The adapter is created and bound on the first successful page-1 reply; later refreshes only
	 * notify it.
	 */
	private boolean isFirstRequest;
	/**
	 * Null until the first successful page-1 reply. Refresh replaces it, and load-more appends to
	 * it. The adapter reads it directly, so it must be set before the adapter exists.
	 */
	private List<Message> messageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_message);
		mClient = HttpClientUtils.newClient();
		mInflater = getLayoutInflater();
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("历史消息");
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
		// Clicks on the left title area reach onClick below, which closes the screen.
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		if (mRootView == null) {
			mRootView = (FrameLayout) findViewById(R.id.message_root);
		}
		// Inflated without a parent and then added to the root frame, which is also the frame the
		// empty-state view replaces.
		mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(
				R.layout.fragment_refersh_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView lv = mPullToRefreshListView.getRefreshableView();
		lv.setDividerHeight(DensityUtils.dip2px(this, 12.0F));
		registerForContextMenu(lv);
		isFirstRequest = true;
		mRootView.addView(mPullToRefreshListView);
		// Loads the first page at once; isRefresh starts true, so the gate in onRefresh lets this
		// call through.
		onRefresh(mPullToRefreshListView);
	}

	private void sendRequest(int page, int requestType) {
		// Without a logged-in user nothing is sent and no progress dialog appears; onRefresh then
		// leaves isRefresh true so a later pull can try again.
		if (APPCache.user != null) {
			showProgressDialog("");
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(HistoryMessageActivity.this);
			params.put("page", page);
			params.put("tokenId", APPCache.user.getTokenId());
			// The requestType given to TextHandler is the value that comes back in onTextSuccess
			// or onTextFailure.
			mClient.post("https://www.app-server.example/rest/wy/message/getReadedMsgList",
					params, new TextHandler(requestType, HistoryMessageActivity.this));
		}
	}

	@Override
	public void onTextSuccess(int requestType, Header[] headers, String response) {
		super.onTextSuccess(requestType, headers, response);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds Message
		// objects inside the ResultList instead of plain maps.
		Type type = new TypeToken<ResultList<Message>>() {
		}.getType();
		ResultList<Message> list = gson.fromJson(response, type);
		switch (requestType) {
		case REQUEST_CODE_MESSAGE:
			// Reopens the first-page gate whatever the result code is, so the next pull sends
			// again.
			isRefresh = true;
			if (list.getResultCode() == 1) {
				messageList = list.getResultList();
				// For example, 10 items sets canUpPullRefresh true and 7 sets it false. With 0
				// items, the whole root content is swapped for a no-content view, the list is
				// removed, and canUpPullRefresh is left unchanged.
				if (messageList.size() >= 10) {// 如果少于10，则其它数据不能再查询，防止多次请求无效数据
					canUpPullRefresh = true;
				} else if (messageList.size() == 0) {
					View noContent = mInflater.inflate(R.layout.no_content,
							mRootView, false);
					TextView no_content = $TextView(noContent,
							R.id.tv_no_content);
					no_content.setText("暂无历史消息");
					mRootView.removeAllViews();
					mRootView.addView(noContent);
				} else {
					canUpPullRefresh = false;
				}
				// The first success creates the adapter; messageList is already assigned above, so
				// getCount has a list to read.
				if (isFirstRequest) {
					adapter = new MessageAdapter(this);
					mPullToRefreshListView.setAdapter(adapter);
					isFirstRequest = false;
					mPullToRefreshListView.onRefreshComplete();
				} else {
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			} else if (-3 == list.getResultCode()) {
				// Result code -3 sends an ACTION_LINKLIST broadcast with tab set to close and
				// finishes this screen; the list is not touched.
				Intent intentClose = new Intent("ACTION_LINKLIST");
				intentClose.putExtra("tab", "close");
				sendBroadcast(intentClose);
				finish();
			} else {
				// Any other code shows the server's message and stops the spinner, and the list
				// that is already shown stays as it is.
				showShortToast(list.getResultMsg());
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		case REQUEST_CODE_MESSAGE_UP:// 加载更多
			if (list.getResultCode() == 1) {
				List<Message> moretaskList = list.getResultList();
				// messageList is non-null here: load-more is only sent while canUpPullRefresh is
				// true, and that is set only by a successful reply, after page 1 has assigned the
				// list.
				messageList.addAll(moretaskList);
				// For example, if page 3 returns 10 items, reaching the end asks for page 4; if it
				// returns 4 items, the next time the last row shows only the toast appears.
				if (moretaskList.size() >= 10) {
					canUpPullRefresh = true;
				} else {
					canUpPullRefresh = false;
				}
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
			} else if (-3 == list.getResultCode()) {
				Intent intentClose = new Intent("ACTION_LINKLIST");
				intentClose.putExtra("tab", "close");
				sendBroadcast(intentClose);
				finish();
			} else {
				showShortToast(list.getResultMsg());
				// Undoes the increment from onLastItemVisible so the failed page is asked for
				// again next time.
				page--;
				mPullToRefreshListView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestType, Header[] headers, String response, Throwable throwable) {
		super.onTextFailure(requestType, headers, response, throwable);
		// Only the first-page gate is reopened here; page and canUpPullRefresh keep their values.
		if (requestType == REQUEST_CODE_MESSAGE) isRefresh = true;
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onLastItemVisible() {
		if (canUpPullRefresh) {
			// page is raised before sending; the error-code branch of onTextSuccess lowers it
			// again.
			page++;
			sendRequest(page, REQUEST_CODE_MESSAGE_UP);
		} else {
			showShortToast("没有更多内容了");
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Gate for first-page loads. It is true initially, set false once a request is sent, and
		// set true again only when a REQUEST_CODE_MESSAGE response is parsed or fails. Pulls made
		// while a first-page request is pending send nothing.
		if (isRefresh == true) {
			// Do work to refresh the list here.
			String label = DateUtils.formatDateTime(
					HistoryMessageActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			// 更新刷新时间标题栏
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A refresh always restarts from the first page, and its reply replaces messageList
			// rather than appending to it.
			page = 1;
			sendRequest(page, REQUEST_CODE_MESSAGE);
			isRefresh = APPCache.user == null;
		}
	}

	/**
	 * Holds one row's looked-up views. It is stored on the row with setTag, so a recycled row
	 * skips findViewById.
	 */
	class ViewHolder {
		private TextView message_title;
		private TextView message_time;
		private ImageView message_type;
		private TextView message_details;
		private ImageButton imageButton1;
		private ImageView iv_type;
		private LinearLayout ll_display_details;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			// The left title area closes the screen.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Backed by the activity's messageList rather than its own copy, so reassigning or appending
	 * to that list followed by notifyDataSetChanged is what updates the rows.
	 */
	private class MessageAdapter extends BaseAdapter {

		private Context mContext;

		public MessageAdapter(Context context) {
			this.mContext = context;
		}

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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a fresh row is inflated and its holder is built; otherwise
			// the holder stored on the recycled row is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.message_list_item,
						null);
				holder.message_title = (TextView) convertView
						.findViewById(R.id.message_title);
				holder.message_time = (TextView) convertView
						.findViewById(R.id.message_time);
				holder.message_type = (ImageView) convertView
						.findViewById(R.id.message_type);
				holder.message_details = (TextView) convertView
						.findViewById(R.id.message_details);
				holder.imageButton1 = (ImageButton) convertView
						.findViewById(R.id.imageButton1);
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				holder.ll_display_details = (LinearLayout) convertView
						.findViewById(R.id.ll_display_details);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Message message = getItem(position);
			holder.message_title.setText(message.getSceneTypeName());
			holder.message_time.setText(message.getArriveDate());
			// Only a priority name equal to 紧急 shows the marker image. It is hidden otherwise,
			// because a recycled row may still show it from an earlier message.
			if ("紧急".equals(message.getMsgPriorName())) {
				holder.message_type.setVisibility(View.VISIBLE);
			} else {
				holder.message_type.setVisibility(View.GONE);
			}
			holder.message_details.setText(message.getPushContent());

			// Scene types in this list get icon_wait and all others get icon_over. The icon is set
			// on every bind, so recycled rows never keep a stale one.
			if ("SrHandler".equals(message.getSceneType())
					|| "SrOverrule".equals(message.getSceneType())
					|| "PubTaskAppoint".equals(message.getSceneType())
					|| "PubTaskSubmit".equals(message.getSceneType())
					|| "WorkFlowToDo".equals(message.getSceneType())
					|| "WorkFlowUrge".equals(message.getSceneType())
					|| "GoodsDelive".equals(message.getSceneType())
					|| "OaHtExf".equals(message.getSceneType())
					|| "OaHtFee".equals(message.getSceneType())
					|| "CustZxCheckApply".equals(message.getSceneType())
					|| "ArAdjustRevokeBefore".equals(message.getSceneType())
					|| "HrContract".equals(message.getSceneType())
					|| "HrZhuanZheng".equals(message.getSceneType())
					|| "QaCheckProblemFinish"
							.equals(message.getSceneType())
					|| "QaCheckProblemNoPass"
							.equals(message.getSceneType())
					|| "QualityCheck".equals(message.getSceneType())) {
				holder.iv_type.setImageResource(R.drawable.icon_wait);
			} else {
				holder.iv_type.setImageResource(R.drawable.icon_over);
			}

			// Every scene type in this list has a branch in the click listener below, so adding a
			// type here needs a matching branch there, or the row becomes clickable with no
			// action.
			if ("OaNotifyQues".equals(message.getSceneType())
					|| "WorkFlowToDo".equals(message.getSceneType())
					|| "CustNotifyPublish".equals(message.getSceneType())
					|| "OaNotify".equals(message.getSceneType())
					|| "PubTaskDeadlineMsg".equals(message.getSceneType())
					|| "PubTaskSubmit".equals(message.getSceneType())
					|| "PubTaskRevoke".equals(message.getSceneType())
					|| "PubTaskAppoint".equals(message.getSceneType())
					|| "PubTaskFinish".equals(message.getSceneType())
					|| "SrFinish".equals(message.getSceneType())
					|| "SrOverrule".equals(message.getSceneType())
					|| "SrHandler".equals(message.getSceneType())
					|| "StaffSrMsg".equals(message.getSceneType())
					|| "SrComplaintUp".equals(message.getSceneType())
					|| "PraiseReport".equals(message.getSceneType())
					|| "ServiceRemarkMsg".equals(message.getSceneType())
					|| "WorkFlowEnd".equals(message.getSceneType())
					|| "WorkFlowCc".equals(message.getSceneType())
					|| "OaNotifyTest".equals(message.getSceneType())) {
				holder.ll_display_details.setVisibility(View.VISIBLE);
				// Enabled state and listener are set on every bind because the row view may have
				// been disabled for an earlier message.
				convertView.setEnabled(true);
				// The listener captures this binding's final message, so a click opens the message
				// shown at the time of binding.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A questionnaire gets its arrival time, instance name as title and
						// business id as notifyId.
						if ("OaNotifyQues".equals(message.getSceneType())) {
							Intent intentQ = new Intent(mContext, QuestionnaireActivity.class);
							intentQ.putExtra("time", message.getArriveDate());
							intentQ.putExtra("title", message.getInstName());
							intentQ.putExtra("notifyId", message.getMsgBusiId());
							startActivity(intentQ);
						} else if ("WorkFlowToDo".equals(message.getSceneType()) 
								|| "WorkFlowEnd".equals(message.getSceneType()) 
								|| "WorkFlowCc".equals(message.getSceneType())) {
							// All three workflow types open the same approval screen, with the
							// scene type passed as queryType so that screen can tell them apart.
							Intent intentApprove = new Intent(mContext,
									ApproveDetailsActivity.class);
							intentApprove.putExtra("queryType",
									message.getSceneType());
							intentApprove.putExtra("taskId",
									message.getMsgBusiId());
							intentApprove.putExtra("message",
									message.getInstName());
							startActivity(intentApprove);
						} else if ("CustNotifyPublish"
								.equals(message.getSceneType())) {
							Intent intentDetails = new Intent(mContext,
									NotifyDetailsActivity.class);
							// FLAG_ACTIVITY_SINGLE_TOP reuses a details screen already on top
							// instead of stacking a second one.
							intentDetails
									.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intentDetails.putExtra("notifyId",
									message.getMsgBusiId());
							// Only customer notices carry notifyType; OA notices below send the
							// same id and url without it.
							intentDetails.putExtra("notifyType", "custNotify");
							intentDetails.putExtra("notifyUrl",
									message.getMsgUrl());
							startActivity(intentDetails);
						} else if ("OaNotify".equals(message.getSceneType())) {
							Intent intentOa = new Intent(mContext,
									NotifyDetailsActivity.class);
							intentOa.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intentOa.putExtra("notifyId", message
									.getMsgBusiId());
							intentOa.putExtra("notifyUrl", message.getMsgUrl());
							startActivity(intentOa);
						} else if ("PubTaskDeadlineMsg".equals(message.getSceneType())
								|| "PubTaskSubmit".equals(message.getSceneType()) 
								|| "PubTaskRevoke".equals(message.getSceneType())
								|| "PubTaskAppoint".equals(message.getSceneType()) 
								|| "PubTaskFinish".equals(message.getSceneType())) {
							Intent intentTask = new Intent(mContext,
									TaskDetailsActivity.class);
							intentTask.putExtra("taskId",
									message.getMsgBusiId());
							startActivity(intentTask);
						} else if ("SrFinish".equals(message.getSceneType())
								|| "SrOverrule".equals(message.getSceneType())
								|| "SrHandler".equals(message.getSceneType()) 
								|| "StaffSrMsg".equals(message.getSceneType())
								|| "SrComplaintUp".equals(message.getSceneType())
								|| "PraiseReport".equals(message.getSceneType())
								|| "ServiceRemarkMsg".equals(message.getSceneType())) {
							// Service-request and feedback types all pass the business id as
							// orderId.
							Intent intentService = new Intent(mContext,
									ServiceDetailsActivity.class);
							intentService.putExtra("orderId",
									message.getMsgBusiId());
							startActivity(intentService);
						} else if ("OaNotifyTest".equals(message.getSceneType())) {
							Intent intentExam = new Intent(mContext, ExamExplainActivity.class);
							intentExam.putExtra("notifyId", message.getMsgBusiId());
							startActivity(intentExam);
						}
					}
				});
			} else {
				holder.ll_display_details.setVisibility(View.GONE);
				// A recycled row may still hold a listener from an earlier message. A disabled
				// view does not perform clicks, so that listener cannot fire for this row.
				convertView.setEnabled(false);
			}
			return convertView;
		}

	}

	/**
	 * Left empty; row clicks are handled by the listeners set in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
