/*
 * Shows one of two lists of knowledge articles in one screen, chosen by the type argument: "1"
 * loads the user's collection from the server, and any other value loads the browsing history
 * stored locally with LitePal. Both sources fill the shared mList field, which the inner MyAdapter
 * reads on every call, so replacing or shrinking mList and then notifying the adapter is how the
 * list refreshes. Network replies come back through onTextSuccess, keyed by the request code
 * passed to each TextHandler. Long-pressing a row opens a confirm dialog that removes the item
 * either on the server (collection) or in the local table (history).
 */
package com.quanotra.skxwy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowHistoryFragment extends BaseFragmet {

	private KnowledgeActivity mContext;
	private View mView;
	private ListView know_title_list;
	/**
	 * Created on the first non-empty load and then reused, so later loads only call
	 * notifyDataSetChanged.
	 */
	private MyAdapter adapter;
	/**
	 * Shared by both modes: server results in collection mode, local rows (reversed) in history
	 * mode.
	 */
	private List<Know> mList;
	private LinearLayout ll_no_content;
	/** 获取收藏知识列表 **/
	private static final int GET_COLLECT_KNOW_LIST_COSE = 0x00;
	/** 移除收藏知识列表 **/
	private static final int CANCEL_COLLECT_KNOW_COSE = 0x01;

	/**
	 * Row index remembered between the confirm dialog and the asynchronous removal reply, which
	 * uses it to drop the row from mList.
	 */
	private int deletePosition = 0;
	/** 1:代表收藏，其他:代表历史 **/
	private String type;

	public KnowHistoryFragment(String type) {
		this.type = type;
		// Kept in the arguments too, so a fragment that the system restores has its type.
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	public KnowHistoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
		mContext = (KnowledgeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached in mView, so the data request runs only once per fragment
		// instance, not on every onCreateView.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_knowledge_history, null);
			know_title_list = (ListView) mView
					.findViewById(R.id.know_title_list);
			ll_no_content = $LinearLayout(mView, R.id.ll_no_content);
			TextView tv_no_content = $TextView(mView, R.id.tv_no_content);
			if ("1".equals(type)) {
				getCollection();
				tv_no_content.setText("暂无收藏");
			} else {
				getHistoryKnow();
				tv_no_content.setText("暂无历史记录");
			}

		}

		// A cached view may still be attached to the previous container; it is detached first
		// because Android throws when a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * 提示信息
	 * 
	 * @param message
	 */
	private void showMessage(String message, final int position) {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提醒")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In collection mode the item is removed from mList only after the server
						// confirms, so the position is stored here for that later reply.
						Know know = mList.get(position);
						if ("1".equals(type)) {
							deletePosition = position;
							collectKnow(know.getKnowId());
						} else {
							// History rows are deleted by their local database id, and the list is
							// then reloaded from the table instead of being edited in place.
							DataSupport.delete(Know.class, know.getId());
							showShortToast("删除成功");
							getHistoryKnow();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 对话框消失
					}
				}).show();

	}

	/**
	 * 收藏和移除收藏
	 * 
	 * @param knowId
	 */
	public void collectKnow(String knowId) {
		// The progress dialog opened here is closed in the CANCEL_COLLECT_KNOW_COSE branch of
		// onTextSuccess.
		mContext.showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		// The request carries type "0" and the article's knowId, and its reply is routed to the
		// CANCEL_COLLECT_KNOW_COSE branch.
		jp.put("type", "0");
		jp.put("id", knowId);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/know/collecKnow", params, new TextHandler(
				CANCEL_COLLECT_KNOW_COSE, this));
	}

	public void getHistoryKnow() {
		// Reads every Know row in the table; the reverse puts the last row returned first.
		mList = DataSupport.findAll(Know.class);
		Collections.reverse(mList);
		// With no rows, the list is hidden and the empty-content layout is shown in its place.
		if (mList != null && mList.size() > 0) {
			if (adapter == null) {
				adapter = new MyAdapter();
				know_title_list.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			know_title_list.setVisibility(View.VISIBLE);
			ll_no_content.setVisibility(View.GONE);
		} else {
			know_title_list.setVisibility(View.GONE);
			ll_no_content.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the request is sent here; the list is filled when GET_COLLECT_KNOW_LIST_COSE arrives in
	 * onTextSuccess.
	 */
	public void getCollection() {
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		HttpClientUtils.newClient().post("https://app.example/rest/wy/know/getCollecKnowList", params, new TextHandler(
				GET_COLLECT_KNOW_LIST_COSE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String response) {
		super.onTextSuccess(requestCode, headers, response);
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_COLLECT_KNOW_LIST_COSE:
			ResultList<Know> list = gson.fromJson(response,
					new TypeToken<ResultList<Know>>() {
					}.getType());
			// Result code 1 fills the list, -3 broadcasts ACTION_LINKLIST with tab "close" and
			// finishes the host activity, and any other code shows the server's message.
			if (list.getResultCode() == 1) {
				mList = list.getResultList();
				if (mList != null && mList.size() > 0) {
					if (adapter == null) {
						adapter = new MyAdapter();
						know_title_list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					know_title_list.setVisibility(View.VISIBLE);
					ll_no_content.setVisibility(View.GONE);
				} else {
					know_title_list.setVisibility(View.GONE);
					ll_no_content.setVisibility(View.VISIBLE);
				}
			} else if (-3 == list.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else {
				showShortToast(list.getResultMsg());
			}

			break;
		case CANCEL_COLLECT_KNOW_COSE:
			mContext.dismissProgressDialog();
			@SuppressWarnings("unchecked")
			ResultList<Know> list2 = gson.fromJson(response,
					new TypeToken<ResultList<Know>>() {
					}.getType());
			if (list2.getResultCode() == 1) {
				if (list2.getResultCode() == 1) {
					// The item is read before it is removed so that its knowId can still be used
					// to update the local copy.
					Know know = mList.get(deletePosition);
					showShortToast("删除成功");
					mList.remove(deletePosition);
					// Removing the last row switches the screen to the empty-content layout.
					if (mList.size() == 0) {
						know_title_list.setVisibility(View.GONE);
						ll_no_content.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					
					
					// A local history row with the same knowId is marked isCollec "0", so opening
					// it from history no longer reports it as collected.
					List<Know> findAlls = DataSupport.where("knowid=?",know.getKnowId()).find(Know.class);
					if(findAlls != null && findAlls.size()>0){
						Know k = findAlls.get(0);
						k.setIsCollec("0");
						k.update(k.getId());
					}
					// Sends an empty message with what = 0 to the host activity's handler once the
					// removal has finished.
					mContext.mHandler.sendEmptyMessage(0);
				} 
			} else if (-3 == list2.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else {
				showShortToast(list2.getResultMsg());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the outer mList directly instead of keeping its own copy, so it always shows whatever
	 * list the fragment holds at the time.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Know getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView = null;
			// Rows are recycled: a new row is inflated and its views cached in a HolderView tag
			// only when convertView is null.
			if (null == convertView) {
				holderView = new HolderView();
				convertView = View.inflate(getActivity(), R.layout.list_item,
						null);
				holderView.tv_title = (TextView) convertView
						.findViewById(R.id.id_treenode_label);
				holderView.view = convertView.findViewById(R.id.view);
				holderView.icon = (ImageView) convertView
						.findViewById(R.id.id_treenode_icon);
				holderView.tv_catalog_name = (TextView) convertView
						.findViewById(R.id.tv_catalog_name);
				holderView.iv_load = (ImageView) convertView
						.findViewById(R.id.iv_load);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			final Know mKnow = getItem(position);
			holderView.tv_title.setText(mKnow.getKnowTitle());
			holderView.tv_catalog_name.setText(mKnow.getCatalogName());
			// The load icon appears only for articles that have a URL, the same test the click
			// handler uses to allow opening.
			if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
				holderView.iv_load.setVisibility(View.VISIBLE);
			} else {
				holderView.iv_load.setVisibility(View.GONE);
			}

			// The divider view is shown on every row except the last; with 3 rows, positions 0 and
			// 1 show it and position 2 hides it.
			if (position < mList.size() - 1) {
				holderView.view.setVisibility(View.VISIBLE);
			} else {
				holderView.view.setVisibility(View.GONE);
			}

			holderView.icon.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mKnow.getKnowUrl())) {
						Intent k_Intent = new Intent(getActivity(),
								KnowledgeContentActivity.class);
						// isCollec is "1" in collection mode, is copied from the stored row when
						// type is "0", and is left out for any other type.
						if ("1".equals(type)) {
							k_Intent.putExtra("isCollec", "1");
						} else if ("0".equals(type)) {
							k_Intent.putExtra("isCollec", mKnow.getIsCollec());
						}

						k_Intent.putExtra("knowId", mKnow.getKnowId());
						k_Intent.putExtra("title", mKnow.getKnowTitle());
						k_Intent.putExtra("url", mKnow.getKnowUrl());
						if ("1".equals(type)) {
							// In collection mode, opening an article saves it to the local table
							// unless a row with that knowId already exists, which adds it to the
							// history list.
							List<Know> findAll = DataSupport.where("knowid=?",mKnow.getKnowId()).find(Know.class);
							if(findAll==null || findAll.size()==0){
								mKnow.save();
							}
						}
						startActivity(k_Intent);
					} else {
						showShortToast("无文章内容");
					}

				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Both modes go through showMessage with the row position; only the prompt
					// text differs.
					if ("1".equals(type)) {
						// 收藏
						showMessage("确定删除该条收藏吗？", position);
					} else {
						// 历史记录
						showMessage("确定删除该条历史记录吗？", position);
					}

					return true;
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the child views of one row so that recycled rows skip findViewById.
	 */
	class HolderView {
		private TextView tv_title;
		private View view;
		private ImageView icon, iv_load;
		private TextView tv_catalog_name;
	}

	/**
	 * 全部清除历史
	 */
	public void deletAllHistory() {
		// The confirm dialog appears only when the current list has items.
		if (mList.size() > 0) {
			showDeleteMessage();
		} else {
			showShortToast("无历史记录");
		}

	}

	/**
	 * 提示信息
	 */
	private void showDeleteMessage() {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提醒")
				.setMessage("确定清空历史记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears every Know row in the local table and then reloads, which leaves
						// the empty-content layout showing.
						DataSupport.deleteAll(Know.class);
						showShortToast("删除成功");
						getHistoryKnow();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 对话框消失
					}
				}).show();

	}

}
