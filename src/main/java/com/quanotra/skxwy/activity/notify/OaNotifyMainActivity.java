/*
 * Shows a paged list of administrative notices in a pull-to-refresh list and opens each one in a
 * detail or questionnaire screen. Page 1 loads on creation, on pull, after a successful mark-read
 * reply and when a launched screen returns RESULT_PUBLISHED, while reaching the last item appends
 * the next page. All requests share mClient and land in onTextSuccess, which tells them apart by
 * request code. The fields page, isRefresh and canUpPullRefresh keep reloads from overlapping and
 * stop paging once the server runs out of items.
 */
package com.quanotra.skxwy.activity.notify;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.OaNotify;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class OaNotifyMainActivity extends BaseActivity implements
			PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener,View.OnClickListener {
	
	private PullToRefreshListView mPullToRefreshListView;
	private List<OaNotify> notifyList;
	private AsyncHttpClient mClient;
	/**
	 * Holds the last page requested. It is reset to 1 on refresh and raised before a load-more
	 * request. It is lowered again when that request fails or returns an error message, so the
	 * same page is retried: if loading page 3 fails, page goes back to 2 and the next scroll asks
	 * for 3 again.
	 */
	private int page = 1;
	/**
	 * Holds the list view and, when page 1 is empty, a no-content view that is found again later
	 * by its layout-id tag.
	 */
	private FrameLayout mRootView;
	private LayoutInflater mInflater;
	private NotifyAdapter adapter;
	/**
	 * Stays true until the first successful page-1 reply, which creates and attaches the adapter;
	 * later replies only notify it.
	 */
	private boolean isFirstRequest;
	private static final int SIGN_READ_MESSAGE=1;
	private static final int REQUEST_CODE_NOTIFY = 0;
	private static final int GET_UP_NOTIFY_CODE = 2;

	private ImageButton btn_title_left;
	private ImageButton btn_title_ringht;
	private PopupWindow popupWindow;
	/**
	 * Turned off when page 1 has fewer than 10 items or a later page comes back empty, after which
	 * onLastItemVisible shows a toast instead of requesting more.
	 */
	private Boolean canUpPullRefresh = true;
	
	   @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_oa_notify);
			mClient = HttpClientUtils.newClient();
			mInflater = getLayoutInflater();
			initView();
		}

		private void initView() {
			((TextView)findViewById(R.id.id_title_center)).setText("行政通知");
			btn_title_left =(ImageButton)findViewById(R.id.btn_title_left);
			btn_title_left.setVisibility(View.VISIBLE);
			$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
			$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
			btn_title_ringht =(ImageButton)findViewById(R.id.btn_title_ringht);
			if (mRootView == null) {
				mRootView = (FrameLayout) findViewById(R.id.notice_root);
			}
			mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(
					R.layout.fragment_refersh_list, null);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			registerForContextMenu(mPullToRefreshListView.getRefreshableView());
			isFirstRequest = true;
			mRootView.addView(mPullToRefreshListView);
			// The first load goes through onRefresh so it sets the same isRefresh guard and
			// last-updated label as a pull by the user.
			onRefresh(mPullToRefreshListView);
		}
		
		//阅读消息
		private void signReadNotifyRequest(String messageId) {
			if (APPCache.user != null) {
				RequestParams params = HttpClientUtils.getBaseRequestParams(this);
				params.put("tokenId", APPCache.user.getTokenId());
				params.put("simpleParam", messageId);
				// The reply comes back as SIGN_READ_MESSAGE and, on success, reloads page 1
				// through onRefresh.
				mClient.post("https://www.service-host.example/rest/wy/message/markMsgReaded",params, new TextHandler(SIGN_READ_MESSAGE, this));		
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the result code is checked, so any launched screen that returns
			// RESULT_PUBLISHED triggers a reload, whatever request code it was started with.
			if (resultCode == ReceiptNotifyActivity.RESULT_PUBLISHED) {
				onRefresh(mPullToRefreshListView);
			}
		}
		
		private void sendRequest(int upPage,int requestType) {
			if (APPCache.user != null) {
				// The progress dialog is shown only when a request is really sent, and both reply
				// callbacks dismiss it.
				showProgressDialog("");
				RequestParams params = HttpClientUtils.getBaseRequestParams(this);
				params.put("tokenId", APPCache.user.getTokenId());
				params.put("page", upPage);
				mClient.post("https://www.service-host.example/rest/wy/work/notify/getNotifyList", params, new TextHandler(
						requestType, this));
			}
		}

		@Override
		public void onTextSuccess(int requestType,Header[] headers,String t) {
			super.onTextSuccess(requestType,headers,t);
			dismissProgressDialog();
			// Every reply, including the mark-read reply, is parsed as a notice list so the result
			// code and message are read the same way for all request types.
			ResultList<OaNotify> list = new Gson().fromJson(t,
					new TypeToken<ResultList<OaNotify>>() {}.getType());
			switch (requestType) {
			case REQUEST_CODE_NOTIFY:
				// Any page-1 reply reopens the refresh guard, whatever its result code.
				isRefresh=true;
				if (list.getResultCode() == 1) {
					notifyList = list.getResultList();
					// An other-message value of "1" shows the title-bar add button, and its click
					// listener is attached only here, so the publish popup cannot open before such
					// a reply.
					if("1".equals(list.getOtherMsg())){
						$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
						btn_title_ringht.setVisibility(View.VISIBLE);
						btn_title_ringht.setImageResource(R.drawable.icon_add);
					}
					// Reset on every successful page-1 reply so a refresh re-enables paging that
					// an earlier short or empty page had turned off.
					canUpPullRefresh = true;
					View emptyView = mRootView.findViewWithTag(R.layout.no_content);
					if (emptyView != null) {
						mRootView.removeView(emptyView);
					}
					// An empty first page shows the no-content layout over the list view.
					if (notifyList.size() == 0) {
						View contentView = mInflater.inflate(R.layout.no_content, mRootView, false);
						contentView.setTag(R.layout.no_content);
						mRootView.addView(contentView);
					} else if (notifyList.size() < 10) {
						canUpPullRefresh = false;
					}
					// The adapter reads the notifyList field on every call, so replacing the list
					// above and calling notifyDataSetChanged is enough for later refreshes.
					if (isFirstRequest) {
						adapter = new NotifyAdapter();
						mPullToRefreshListView.setAdapter(adapter);
						isFirstRequest = false;
						mPullToRefreshListView.onRefreshComplete();
					} else {
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				} else if(-3==list.getResultCode()){
				    Intent intent=new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				}else {
					showShortToast(list.getResultMsg());
				}
				break;
			case SIGN_READ_MESSAGE:
				if (list.getResultCode() == 1) {
					onRefresh(mPullToRefreshListView);
				} else if(-3==list.getResultCode()){
				    Intent intent=new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				}else {
					showShortToast(list.getResultMsg());
				}
				break;
			case GET_UP_NOTIFY_CODE:	
				if (list.getResultCode() == 1) {
					// Appending relies on notifyList and adapter already having been set by a
					// successful page-1 reply.
					List<OaNotify> resultList = list.getResultList();
					if (resultList.size()>0) {
						notifyList.addAll(resultList);
						adapter.notifyDataSetChanged();
					}else {
						canUpPullRefresh = false;
					}
				} else if(-3==list.getResultCode()){
				    Intent intent=new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					// Undoes the page increase from onLastItemVisible so the failed page is
					// requested again on the next scroll.
					page--;
					showShortToast(list.getResultMsg());
				}
				break;
            }
		}
		
		class ViewHoder {
			private ImageView iv_image;
			private TextView tv_notify;
			private TextView tv_data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		@Override
		public void onTextFailure(int requestType,Header[] headers, String t,Throwable error) {
			super.onTextFailure(requestType,headers, t, error);
			dismissProgressDialog();
			// A failed page-1 request reopens the refresh guard and stops the pull indicator,
			// while a failed load-more only rolls back page.
			if (requestType == REQUEST_CODE_NOTIFY) {
				isRefresh = true;
				mPullToRefreshListView.onRefreshComplete();
			} else if (requestType == GET_UP_NOTIFY_CODE) {
				page--;
			}
		}
		
		class NotifyAdapter extends BaseAdapter{
			

			@Override
			public int getCount() {
				return notifyList.size();
			}

			@Override
			public OaNotify getItem(int position) {
				return notifyList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHoder holder;
				if (convertView == null) {
					holder = new ViewHoder();
					convertView = mInflater.inflate(R.layout.item_list_notify, null);
					holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
					holder.tv_notify = (TextView) convertView.findViewById(R.id.tv_notify);
					holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
					convertView.setTag(holder);
				} else {
					// Reused rows carry their holder in the tag, so the three child views are
					// looked up once per row view.
					holder = (ViewHoder) convertView.getTag();
				}
				final OaNotify mOaNotify = getItem(position);
				// Rows without an image URL get the default drawable, which also replaces an image
				// left on a reused row.
				if(!TextUtils.isEmpty(mOaNotify.getNewsImgUrl())){
					ImageLoader.getInstance().displayImage(mOaNotify.getNewsImgUrl(),holder.iv_image);
				}else {
					holder.iv_image.setImageResource(R.drawable.default_notify);
				}
				holder.tv_notify.setText(mOaNotify.getNotifyTitle());
				holder.tv_data.setText(mOaNotify.getPublishDate());
				// A new listener is set on each bind so the captured mOaNotify always matches the
				// row's current position.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The mark-read request goes out before the next screen opens, and its
						// success reloads page 1 in the background.
						signReadNotifyRequest(mOaNotify.getNotifyId());
						Intent intent;
						// These four notice types open the questionnaire screen with extra time,
						// title and type "1"; every other type opens the detail screen, and both
						// get the shared extras below.
						if ("Wy-Ques".equals(mOaNotify.getNotifyType())||"Wy-Vote".equals(mOaNotify.getNotifyType())||"Wy-Test".equals(mOaNotify.getNotifyType())||"Cust-Survey".equals(mOaNotify.getNotifyType())) {
							intent = new Intent(OaNotifyMainActivity.this,QuestionnaireActivity.class);
							intent.putExtra("time", mOaNotify.getPublishDate());
							intent.putExtra("title", mOaNotify.getNotifyTitle());
							intent.putExtra("type", "1");
						} else {
							 intent = new Intent(OaNotifyMainActivity.this,NotifyDetailsActivity.class);
						}
						intent.putExtra("notifyId", mOaNotify.getNotifyId());
						intent.putExtra("title", mOaNotify.getNotifyTitle());
						intent.putExtra("commentNum", mOaNotify.getCommentNum());
						intent.putExtra("notifyUrl", mOaNotify.getHtmlUrl());
						intent.putExtra("isReadTrack", mOaNotify.getIsReadTrack());
						intent.putExtra("isComment", mOaNotify.getIsComment());
						startActivityForResult(intent, GET_UP_NOTIFY_CODE);
					}
				});
				return convertView;
			}
			
		}

		/**
		 * Blocks overlapping reloads. onRefresh sends page 1 only while this is true and then
		 * clears it, and the page-1 reply or failure sets it again.
		 */
		boolean isRefresh=true;
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if(isRefresh==true){
			String label = DateUtils.formatDateTime(
					OaNotifyMainActivity.this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			page = 1;
			sendRequest(page,REQUEST_CODE_NOTIFY);
			// With no cached user sendRequest sends nothing, so the pull indicator is stopped here
			// and isRefresh stays true for the next attempt.
			if (APPCache.user != null) {
				isRefresh = false;
			} else {
				refreshView.onRefreshComplete();
			}
			}
		}

		@Override
		public void onLastItemVisible() {
			if (canUpPullRefresh) {
				page++;
				sendRequest(page, GET_UP_NOTIFY_CODE);
			} else {
				showShortToast("没有更多内容了");
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The popup is created only when the add button is pressed, so it may still be null
			// here.
			if (popupWindow!=null) {
				popupWindow.dismiss();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
			case R.id.id_title_ringht:
				//界面
				View inflate = mInflater.inflate(R.layout.apply_popwindow, null);
				popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
				$LinearLayout(inflate, R.id.ll_notice).setOnClickListener(this);
				$LinearLayout(inflate, R.id.ll_vote).setOnClickListener(this);
				$LinearLayout(inflate, R.id.ll_receipt).setOnClickListener(this);
				// A background drawable on the focusable popup lets a touch outside it close it.
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				popupWindow.setFocusable(true);
				int[] location = new int[2];
				mRootView.getLocationOnScreen(location);
				// Places the popup from the root view's top-right corner in screen coordinates: x
				// is the root's left plus its width, and y is its top.
				popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, location[0]+mRootView.getWidth(),location[1]);
				break;
			case R.id.ll_notice :
				Intent intent1 = new Intent(this,AddOaNotifyActivity.class);
				// All three publishing screens use request code 212, and onActivityResult reloads
				// the list only when one returns RESULT_PUBLISHED.
				startActivityForResult(intent1, 212);
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				break;
			case R.id.ll_vote :
				Intent intent2 = new Intent(this,PutVoteActivity.class);
				startActivityForResult(intent2, 212);
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				break;
			case R.id.ll_receipt :
				Intent intent3 = new Intent(this,ReceiptNotifyActivity.class);
				startActivityForResult(intent3, 212);
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				break;
		
			}	
		}
	}
