/*
 * Backs a grouped ListView over the caller's list of SortLetter items, inflating item_letter_sort
 * rows and reusing them through a ViewHolder tag. A position's section is the first character of
 * its sort letter, taken as an int. getPositionForSection scans from the top for the first
 * position whose section matches without regard to case. getView shows the letter header only when
 * that first position is the row itself.
 */
package com.quanotra.skxwy.framework.view.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.skxwy.R;

import java.util.List;

/**
 * 按字母分组的列表：列表需已按 LetterComparator 排好序；每个字母的第一项上方显示该字母的标题。
 * 列表本身被保留（不复制），数据改变后需 notifyDataSetChanged。
 */
public class LetterSortAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<SortLetter> mList;

	public LetterSortAdapter(Context context, List<SortLetter> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; the other lookups index the list directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SortLetter getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 第 position 项所在分组的字母（分组字母的第一个字符） */
	public int getSectionForPosition(int position) {
		return mList.get(position).getSortLetter().charAt(0);
	}

	/** 分组字母为 section 的第一项的位置，没有时返回 -1 */
	public int getPositionForSection(int section) {
		// Linear scan, so each getView call can cost one pass over the list; with sorted input the
		// first match is the head of the group.
		for (int i = 0; i < getCount(); i++) {
			if (Character.toUpperCase(getSectionForPosition(i)) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_letter_sort, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter_sort_catalog);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_letter_sort_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortLetter item = getItem(position);
		// 该字母的第一项显示字母标题
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(item.getSortLetter());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(item.getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}
}
