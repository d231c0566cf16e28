package com.quanotra.skxwy.framework.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled down to refresh. The list carries one empty header row, so the
 * positions handed to an item click listener are one past the index in the adapter's data. The
 * last-item listener is told when a scroll by the user comes to rest with the last row in view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible
						&& mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mLastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		View headerRow = new View(context);
		headerRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		lv.addHeaderView(headerRow, null, false);
		lv.setHeaderDividersEnabled(false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getChildCount();
		if (count == 0) {
			return true;
		}
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& lv.getChildAt(count - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}
}
