/*
 * Fetches a knowledge tree from the server once, when the view is first created, and flattens it
 * into a list of FileBean rows linked by parent id. The flattened list is handed to
 * SimpleTreeAdapter to be shown in a ListView. Tapping a node opens KnowledgeTitleListActivity
 * with that node's id and name. The progress dialog opened before the request is closed when a
 * successful reply arrives.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.konwledge.KnowledgeActivity;
import com.quanotra.skxwy.activity.konwledge.KnowledgeTitleListActivity;
import com.quanotra.skxwy.adapter.SimpleTreeAdapter;
import com.quanotra.skxwy.entity.FileBean;
import com.quanotra.skxwy.entity.Knowledge;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.treeview.Node;
import com.quanotra.skxwy.treeview.TreeListViewAdapter;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeListFragment extends BaseFragmet {

	private KnowledgeActivity mContext;
	private View mView;
	private ListView mTree;
	private TreeListViewAdapter mAdapter;
	private LinearLayout ll_no_content;
	/**
	 * Filled by addData in depth-first order and passed to the tree adapter.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();

	/** 知识树 **/
	private static final int KNOW_TREE_COSE = 0x01;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (KnowledgeActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and the request sent only once; later calls return the cached view.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_know_list, null);
			mTree = (ListView) mView.findViewById(R.id.id_tree);
			ll_no_content = (LinearLayout) mView
					.findViewById(R.id.ll_no_content);
			initData();
		}

		// The cached view is detached from any previous parent before being returned, because
		// attaching a view that already has a parent throws.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * 初始化获取数据
	 */
	private void initData() {
		mContext.showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		HttpClientUtils.newClient().post("https://app.example/rest/wy/know/getKnowTree", params, new TextHandler(
				KNOW_TREE_COSE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String response) {
		super.onTextSuccess(requestCode, headers, response);
		mContext.dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case KNOW_TREE_COSE:
			ResultList<Knowledge> list2 = gson.fromJson(response,
					new TypeToken<ResultList<Knowledge>>() {
					}.getType());
			System.out.println(response);
			// Result code 1 builds the tree, -3 broadcasts ACTION_LINKLIST with tab "close" and
			// finishes the activity, and other codes show the server's message.
			if (list2.getResultCode() == 1) {
				// The root entity itself is not listed; its id becomes the parent id of the
				// top-level rows.
				Knowledge knowledge = list2.getResultEntity();
				if (knowledge.getChildren() != null) {
					if (knowledge.getChildren().size() > 0) {
						addData(knowledge.getChildren(), knowledge.getId());
					}else {
						ll_no_content.setVisibility(View.VISIBLE);
					}
					
					// If the adapter constructor throws, the exception is printed and mAdapter
					// keeps its earlier value, which is then set on the list.
					try {
						mAdapter = new SimpleTreeAdapter<FileBean>(mTree,
								getActivity(), mDatas, 0);
						mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
							
							@Override
							public void onClick(Node node, int position) {
								// The node id and name are passed on as know_id and know_title.
								Intent intent = new Intent(getActivity(),KnowledgeTitleListActivity.class);
								intent.putExtra("know_id", node.getId());
								intent.putExtra("know_title", node.getName());
								startActivity(intent);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					mTree.setAdapter(mAdapter);
				} else {
					ll_no_content.setVisibility(View.VISIBLE);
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
	 * Depth-first and pre-order: each node is appended before its children. For example, root R
	 * with children A (child A1) and B gives [A(p=R), A1(p=A), B(p=R)]. Results are appended to
	 * mDatas, and the recursion goes as deep as the tree.
	 */
	public void addData(List<Knowledge> children, String pId) {
		for (int i = 0; i < children.size(); i++) {
			Knowledge knowledge = children.get(i);
			FileBean bean = new FileBean();
			// Each row keeps the server's node id and the id of the node it came under, which the
			// tree adapter uses to rebuild the hierarchy.
			bean.set_id(knowledge.getId());
			bean.setParentId(pId);
			bean.setName(knowledge.getText());
			mDatas.add(bean);

			// The method recurses only when a node has a non-empty child list, so leaf nodes end
			// the descent.
			if (knowledge.getChildren() != null
					&& knowledge.getChildren().size() > 0) {
				addData(knowledge.getChildren(), knowledge.getId());
			}
		}
	}

}
