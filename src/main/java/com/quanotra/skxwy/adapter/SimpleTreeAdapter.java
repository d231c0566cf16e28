/*
 * Binds tree nodes to ListView rows, building on TreeListViewAdapter, which supplies mInflater,
 * mNodes, expandOrCollapse and onTreeNodeClickListener. Each row is inflated once and its child
 * views are cached in a ViewHolder stored as the view's tag. A tap on the icon area expands or
 * collapses the node at that position. A tap on the label passes the node to the click listener.
 * The divider is hidden on the last row.
 */
package com.quanotra.skxwy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.treeview.Node;
import com.quanotra.skxwy.treeview.TreeListViewAdapter;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T>
{

	/**
	 * Passes everything to the base adapter and rethrows its declared reflection exceptions
	 * unchanged.
	 */
	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(final Node node, final int position,
			View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, so inflating and view lookups
		// happen only for brand-new rows.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.tree_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			viewHolder.rl_image = (RelativeLayout) convertView
					.findViewById(R.id.rl_image);
			viewHolder.view = convertView.findViewById(R.id.view);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An icon of -1 means the node has no icon; the listener is cleared because a recycled row
		// may still hold one from an earlier node.
		if (node.getIcon() == -1)
		{
			viewHolder.icon.setVisibility(View.INVISIBLE);
			viewHolder.rl_image.setOnClickListener(null);
			viewHolder.rl_image.setClickable(false);
		} else
		{
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
			viewHolder.rl_image.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					expandOrCollapse(position);
				}
			});
		}
		// With 5 rows, positions 0 to 3 show the divider and position 4 hides it.
		if (position < getCount()-1) {//最后一项不显示分隔线
			viewHolder.view.setVisibility(View.VISIBLE);
		} else {
			viewHolder.view.setVisibility(View.GONE);
		}
		viewHolder.label.setText(node.getName());
		// A new listener is set on every bind, so the captured position always matches the row's
		// current node.
		viewHolder.label.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onTreeNodeClickListener != null)
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the four child views of a row so rebinding skips findViewById.
	 */
	private final class ViewHolder
	{
		ImageView icon;
		TextView label;
		RelativeLayout rl_image;
		View view;
	}
}
